package org.dordezo;

import android.app.Activity;
import android.content.Intent;

/**
 * An item that JNIMain keeps and hands each lifecycle call of the host activity on to.
 */
public interface JNIInterface {
    public void onCreate(Activity _activity);

    public void onResume();

    public void onPause();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onClose();

    public void onStart();

    public void onStop();

    public void onDestroy();

    public String getName();
}
