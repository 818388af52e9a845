/*
 * Stand-in for the egame statistics SDK, which no registry here serves: it logs the session's
 * resume and pause and sends nothing.
 */
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

public final class EgameAgent {
    private EgameAgent() {
    }

    public static void onResume(Context context) {
        Log.i("EgameAgent", "session resumed: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("EgameAgent", "session paused: " + context.getClass().getName());
    }
}
