/*
 * Runs the game as a Cocos2d-x activity. It loads the native libraries once when the class loads,
 * creates a JNIMain helper in onCreate and starts THService. Each later lifecycle event and
 * activity result goes to that helper after the superclass handles it, except onDestroy, which
 * calls the helper first.
 */
package org.dordezo.LianXiaoGameJS_ZhNew;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.dordezo.JNIMain;

public class LianXiaoGameJS extends Cocos2dxActivity {

	private JNIMain jniMainObject = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        jniMainObject = new JNIMain();
        jniMainObject.onCreate(this);
        startService(new Intent(this, THService.class));

    }
    
    
    static {
    	 // These loads run once at class load, before onCreate or any other instance method.
    	 System.loadLibrary("LianXiaoGameJS");
    	 System.loadLibrary("bspatch");
    	 System.loadLibrary("dserv");
         System.loadLibrary("egamepay_dr2");
    }
    
    @Override
	public void onPause() {
		super.onPause();
		jniMainObject.onPause();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		jniMainObject.onResume();
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		jniMainObject.onStart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		jniMainObject.onStop();
	}
    
    public void onDestroy() {
    	jniMainObject.onDestroy();
        super.onDestroy();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	jniMainObject.onActivityResult(requestCode, resultCode, data);
	}
}
