/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: a plain Activity, so
 * that the game's activity starts on the host. The engine's scenes and renderer are not part of it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
