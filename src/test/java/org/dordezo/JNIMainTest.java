/*
 * Drives the game activity under Robolectric and checks the JNIMain helpers that native code
 * calls: telephony lookups, vibration, toasts, URLs, progress dialogs and SMS sending. Each test
 * starts from launch, which brings the activity up and takes the JNIMain singleton. Telephony
 * values are set on the activity's shadow TelephonyManager, and the results are then read back
 * through jni. The NativeJNIMain shadow replaces JNIMain's static SMS callback and records each
 * result in a static list, so the SMS tests clear that list first.
 */
package org.dordezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.dordezo.LianXiaoGameJS_ZhNew.LianXiaoGameJS;
import org.dordezo.LianXiaoGameJS_ZhNew.THService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JNIMainTest.NativeJNIMain.class)
public class JNIMainTest {
    /** Stands in for the native side that receives the SMS result. */
    @Implements(JNIMain.class)
    public static class NativeJNIMain {
        /**
         * Keeps results in the order the broadcasts deliver them, so the list also checks order.
         */
        static final List<String> smsResults = new ArrayList<>();

        /**
         * Replaces JNIMain's callback so the SMS receivers can run without a native library, and
         * records the result string unchanged.
         */
        @Implementation
        protected static void SendSMSResultCackback(String result) {
            smsResults.add(result);
        }
    }

    /**
     * Held so that tests can drive later lifecycle steps, such as pause, stop and destroy, on the
     * same activity.
     */
    private ActivityController<LianXiaoGameJS> controller;
    private Activity activity;
    private JNIMain jni;

    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the activity's start and every telephony read in the tests run
        // with phone-state permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup runs create, start and resume, so whatever the activity sets up at launch is in
        // place before any test.
        controller = Robolectric.buildActivity(LianXiaoGameJS.class).setup();
        activity = controller.get();
        jni = JNIMain.sharedInstance();
    }

    /**
     * Looks up the service on each call; values set through this shadow are what jni's telephony
     * getters return below.
     */
    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Runs the tasks queued on the main looper; tests call it before checking toasts, dialogs or
     * broadcast results that arrive through that looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSetsUpBridgeBillingScreenStatisticsAndReminder() {
        // Pausing first puts both a resume and a pause entry in the EgameAgent log checked below.
        controller.pause();
        assertSame(activity, JNIMain.getMainActivity());
        assertEquals("org.dordezo.LianXiaoGameJS_ZhNew", JNIMain.getAPKPackageName());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(LxBilling.getJavaObject());
        String log = ShadowLog.getLogsForTag("EgameAgent").toString();
        assertTrue(log, log.contains("session resumed") && log.contains("session paused"));
        // Launch must have started THService; getNextStartedService returns the earliest start
        // that has not yet been read.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(THService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void simProviderFollowsImsiPrefix() {
        // Paired case by case with providers: "460001" and "460021" give 1, "460011" gives 2,
        // "460031" gives 3, and any other prefix or a null IMSI gives 0.
        String[] imsis = {"460001", "460021", "460011", "460031", "310260", null};
        int[] providers = {1, 1, 2, 3, 0, 0};
        for (int i = 0; i < imsis.length; i++) {
            telephony().setSubscriberId(imsis[i]);
            // The IMSI serves as the assertion message, so a failure names its case.
            assertEquals(imsis[i], providers[i], jni.getSimProvider());
        }
    }

    @Test
    public void deviceIdFallsBackFromSubscriberToDeviceToNA() {
        // Order of lookup: the subscriber ID first, then the device ID when the subscriber ID
        // reads "unknown", then "NA" when the device ID is empty.
        telephony().setSubscriberId("460001234");
        telephony().setDeviceId("86000111");
        assertEquals("460001234", jni.getDeviceId());
        telephony().setSubscriberId("unknown");
        assertEquals("86000111", jni.getDeviceId());
        telephony().setDeviceId("");
        assertEquals("NA", jni.getDeviceId());
    }

    @Test
    public void utf8LengthCountsCharacters() {
        // Counts characters, not bytes: the two CJK characters plus "ab" give 4, while UTF-8 would
        // encode them in 8 bytes.
        assertEquals(4, jni.utf8Length("连消ab"));
    }

    @Test
    public void vibrateRunsForTimeOrPattern() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Mode 0 vibrates for the given time, here 300 ms.
        jni.Vibrate(0, 300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Mode 1 plays a pattern once (repeat -1), and the shadow reports 500 ms rather than the
        // 999 that was passed.
        jni.Vibrate(1, 999);
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void toastShowsText() {
        // The toast only appears after idle.
        jni.showToastMsg("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlStartsViewIntent() {
        // Expects an ACTION_VIEW intent, started from the activity, that carries the parsed URL.
        jni.openUrl("http://localhost/game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://localhost/game"), intent.getData());
    }

    @Test
    public void waitingDialogShowsReplacesAndHides() {
        // Mode 1 shows a dialog. A second mode-1 call dismisses the first dialog and shows a new
        // ProgressDialog with the new message. Mode 0 hides the dialog and accepts a null title
        // and message.
        jni.waitingDialog(1, "t1", "m1");
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        jni.waitingDialog(1, "t2", "m2");
        idle();
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("m2", shadowOf(second).getMessage());
        assertTrue(second.isShowing());
        jni.waitingDialog(0, null, null);
        idle();
        assertFalse(second.isShowing());
    }

    @Test
    public void sendSmsSendsAndReportsResult() {
        NativeJNIMain.smsResults.clear();
        // Sends through the default SmsManager, whose shadow keeps the parameters of the last text
        // sent.
        jni.sendSMS("10086", "body");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("body", sent.getText());
        Application app = RuntimeEnvironment.getApplication();
        // Each result code goes out as its own ordered SENT_SMS_ACTION broadcast, with idle
        // between them so the receiver handles one before the next. RESULT_OK reports "1" and a
        // generic failure reports "0".
        for (int code : new int[] {Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE}) {
            app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, code, null, null);
            idle();
        }
        assertEquals(List.of("1", "0"), NativeJNIMain.smsResults);
    }

    @Test
    public void sendSmsTwiceReportsOnceAndReleasesReceiversOnDestroy() {
        NativeJNIMain.smsResults.clear();
        jni.sendSMS("10086", "one");
        // A second send before any result comes back must not leave two SENT receivers, each
        // reporting the one broadcast.
        jni.sendSMS("10086", "two");
        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        idle();
        assertEquals(List.of("1"), NativeJNIMain.smsResults);
        // Destroy must unregister the receivers for both the SENT and DELIVERED actions.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("SENT_SMS_ACTION") || r.intentFilter.hasAction("DELIVERED_SMS_ACTION")));
    }
}
