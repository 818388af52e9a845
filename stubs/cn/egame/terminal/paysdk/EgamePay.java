/*
 * Stand-in for the egame pay SDK, which no registry here serves. Billing is not rebuilt: pay takes
 * no money and answers unpaid (payFailed with ERROR_UNPAID), unless a test's own call to
 * answerNextPay sets the answer of the next pay. exit asks the player in a plain dialog.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

public final class EgamePay {
    public static final int PAID = 0;
    public static final int UNPAID = 1;
    public static final int CANCELLED = 2;
    public static final int ERROR_UNPAID = -1;

    private static int nextAnswer = UNPAID;

    private EgamePay() {
    }

    /** For a test only: the answer of the next pay, after which pay answers unpaid again. */
    public static void answerNextPay(int answer) {
        nextAnswer = answer;
    }

    public static void init(Activity activity) {
        Log.i("EgamePay", "init " + activity.getPackageName());
    }

    public static void pay(Activity activity, Map params, EgamePayListener listener) {
        int answer = nextAnswer;
        nextAnswer = UNPAID;
        Log.i("EgamePay", "pay " + params + " answer " + answer);
        if (answer == PAID) {
            listener.paySuccess(params);
        } else if (answer == CANCELLED) {
            listener.payCancel(params);
        } else {
            listener.payFailed(params, ERROR_UNPAID);
        }
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }
}
