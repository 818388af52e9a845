/*
 * Stand-in for the dserv SDK's CheckTool, which no registry here serves. Its service and native
 * library are not rebuilt: init only logs.
 */
package cn.play.dserv;

import android.content.Context;
import android.util.Log;

public final class CheckTool {
    private CheckTool() {
    }

    public static void init(Context context) {
        Log.i("CheckTool", "init " + context.getPackageName());
    }
}
