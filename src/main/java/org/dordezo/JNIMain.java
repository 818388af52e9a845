/*
 * Serves as the Java-side hub that native code reaches through static accessors. onCreate stores
 * the host activity and this instance in static fields, builds a Handler, creates the LxBilling
 * item and forwards onCreate to it. Each later lifecycle callback is forwarded to every entry of
 * the item list in insertion order. Utility methods expose SIM and device identifiers, vibration,
 * URL opening and SMS sending. Toast and waiting-dialog requests are posted as messages, so the
 * Handler shows them on its own thread, and SMS send results return to native code through
 * SendSMSResultCackback. onCreate must run before anything else, because every other method reads
 * the static activity or the Handler.
 */
package org.dordezo;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class JNIMain implements JNIInterface {
    // Singleton object.
    private static Activity _mainActivity = null;
    /**
     * Set only in onCreate, so every static getter returns null until then.
     */
    private static JNIMain _javaObject = null;
    /**
     * Built in onCreate; showToastMsg and waitingDialog throw NullPointerException if called
     * before that.
     */
    private Handler mHandler = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Lets sendSMS register the two receivers once, and lets onDestroy unregister them only if
     * they were registered.
     */
    private boolean _smsReceiversRegistered = false;
    private static final int HANDLER_SHOW_TOAST = 3;
    private static final int HANDLER_SHOW_WAITTING = 4;
    private static final int HANDLER_HIDE_WAITTING = 5;

    /**
     * Components that receive every forwarded lifecycle callback, in insertion order.
     */
    private List<JNIInterface> _jniItemList = new ArrayList<JNIInterface>();

    public static Object getMainActivity() {
        return _mainActivity;
    }

    public static String getMainActivityName() {
        // Returns the package name rather than an activity name, the same value getAPKPackageName
        // reads through ApplicationInfo.
        return _mainActivity.getPackageName();
    }

    public static Object getJavaObject() {
        return _javaObject;
    }

    public static JNIMain sharedInstance() {
        return _javaObject;
    }

    public Activity getActivity() {
        return _mainActivity;
    }

    static public String getAPKPackageName() {
        return _mainActivity.getApplicationInfo().packageName;
    }

    public void onCreate(Activity _activity) {

        _mainActivity = _activity;
        _javaObject = this;

        // The no-argument Handler constructor binds to the Looper of the thread calling onCreate,
        // so all toast and dialog work runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    Toast toast = Toast.makeText(_mainActivity, (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.setMargin(0, -0.1f);
                    toast.show();
                    break;
                case HANDLER_SHOW_WAITTING:
                    // Dismisses any dialog already showing first, so at most one waiting dialog is
                    // live and none is left without a reference.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    Bundle bundle = msg.getData();
                    String strTitle = bundle.getString("title");
                    String strMsg = bundle.getString("msg");
                    // Indeterminate and not cancelable, so the user cannot close it with Back;
                    // only a HANDLER_HIDE_WAITTING message removes it.
                    mProgressDialog = ProgressDialog.show(_mainActivity, strTitle, strMsg, true, false);
                    break;
                case HANDLER_HIDE_WAITTING:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                default:
                    break;
                }
            }
        };

        // Added before the loop below, so LxBilling receives onCreate with the same activity.
        _jniItemList.add(new LxBilling());

        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onCreate(_mainActivity);
        }
        // Keeps the screen on for as long as this window is visible.
        _mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onResume() {

        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onResume();
        }
    }

    public void onPause() {
        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClose() {
        System.out.println("121===JNIMain销毁中...=====0000000000000000000000=================");
        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onClose();
        }
    }

    public void onStart() {
        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onStart();
        }
    }

    public void onStop() {
        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onStop();
        }
    }

    public void onDestroy() {
        for (int idx = 0; idx < _jniItemList.size(); ++idx) {
            _jniItemList.get(idx).onDestroy();
        }
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if (_smsReceiversRegistered) {
            _mainActivity.unregisterReceiver(_Message_Sent);
            _mainActivity.unregisterReceiver(_Message_Delivered);
            _smsReceiversRegistered = false;
        }
    }

    public String getName() {
        return "JNIMain";
    }

    // start global functions
    private static native void SendSMSResultCackback(String string);

    /**
     * Matches the IMSI prefix: 46000 or 46002 gives 1, 46001 gives 2, 46003 gives 3, and a null
     * IMSI or any other prefix gives 0. For example, "46002…" returns 1.
     */
    public int getSimProvider() {
        int ret = 0;

        TelephonyManager iPhoneManager = (TelephonyManager) _mainActivity.getSystemService(_mainActivity.TELEPHONY_SERVICE);
        String imsi = iPhoneManager.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                ret = 1;
            } else if (imsi.startsWith("46001")) {
                ret = 2;
            } else if (imsi.startsWith("46003")) {
                ret = 3;
            }
        }
        return ret;
    }

    public String getDeviceId() {
        TelephonyManager iPhoneManager = (TelephonyManager) _mainActivity.getSystemService(_mainActivity.TELEPHONY_SERVICE);
        // 返回唯一的用户ID，就是subscriber id。对于GSM网络来说，就是
        // IMSI号；对于CDMA网络来说是CDMA号。
        String imsi = iPhoneManager.getSubscriberId();
        // Fallback chain: subscriber ID first, then device ID, then "NA". A null, empty or
        // "unknown" value counts as missing at each step.
        if (imsi != null && imsi.length() > 0 && !"unknown".equals(imsi)) {

        } else {
            imsi = iPhoneManager.getDeviceId();
            if (imsi != null && imsi.length() > 0 && !"unknown".equals(imsi)) {

            } else {
                imsi = "NA";
            }
        }
        return imsi;
    }

    /**
     * 返回字符串的字符个数
     */
    public int utf8Length(String u8String) {
        // String.length counts UTF-16 code units, so a character outside the Basic Multilingual
        // Plane counts as 2.
        return u8String.length();
    }

    public void Vibrate(int viberatetype, int milliseconds) {

        Vibrator vib = (Vibrator) _mainActivity.getSystemService(_mainActivity.VIBRATOR_SERVICE);

        // Type 0 vibrates for the given milliseconds. Type 1 ignores milliseconds and plays the
        // fixed pattern. Any other type does nothing.
        switch (viberatetype) {
        case 0:
            vib.vibrate(milliseconds);
            break;
        case 1:
            long[] pattern = {
                    0, 200, 100, 200
            }; // OFF/ON/OFF/ON...
            // Repeat index -1 plays the pattern once: wait 0, on 200, off 100, on 200, for 500 ms
            // in total.
            vib.vibrate(pattern, -1);
            break;
        default:
            break;
        };
    }

    public void showToastMsg(String _text) {

        // Only queues the text, so callers on any thread hand the toast to the Handler's thread.
        Message msg = new Message();
        msg.what = HANDLER_SHOW_TOAST;
        msg.obj = _text;
        mHandler.sendMessage(msg);
    }

    public void openUrl(String _url) {
        Log.d("openUrl", _url);
        Uri uri = Uri.parse(_url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no installed app handles the URI.
        _mainActivity.startActivity(it);
    }

    public void waitingDialog(int bShow, String strTitle, String strMsg) {
        Message message = mHandler.obtainMessage();
        Bundle bl = new Bundle();
        bl.putString("title", strTitle);

        bl.putString("msg", strMsg);
        message.setData(bl);
        // Any positive bShow shows the dialog; zero or a negative value hides it. Title and
        // message are packed in both cases, but the hide branch ignores them.
        if (bShow > 0) {
            message.what = HANDLER_SHOW_WAITTING;
        } else {
            message.what = HANDLER_HIDE_WAITTING;
        }
        mHandler.sendMessage(message);
    }

    public void sendSMS(String phoneNumber, String message) {
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

        // create the sentIntent parameter
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // With request code 0, flags 0 and an identical Intent, the same PendingIntent is returned
        // on every send.
        PendingIntent sentPI = PendingIntent.getBroadcast(_mainActivity, 0, sentIntent, 0);

        // create the deilverIntent parameter
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent deliverPI = PendingIntent.getBroadcast(_mainActivity, 0, deliverIntent, 0);

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
        // Receivers are registered on the first send and kept until onDestroy.
        if (!_smsReceiversRegistered) {
            _mainActivity.registerReceiver(_Message_Sent, new IntentFilter(SENT_SMS_ACTION));
            _mainActivity.registerReceiver(_Message_Delivered, new IntentFilter(DELIVERED_SMS_ACTION));
            _smsReceiversRegistered = true;
        }
    }

    private BroadcastReceiver _Message_Sent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // RESULT_OK is reported to native code as "1", and any other result code as "0".
            switch (getResultCode()) {
            case Activity.RESULT_OK:
                SendSMSResultCackback("1");
                break;
            default:
                SendSMSResultCackback("0");
                break;
            }
        }
    };

    private BroadcastReceiver _Message_Delivered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    // end global functions
}
