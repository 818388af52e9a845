/*
 * Checks how LxBilling turns a payment code into an EgamePay request and acts on the answer. It
 * also checks LxBilling's exit dialog and that JNIMain's onClose reaches LxBilling. The
 * NativeLxBilling shadow replaces the native paySuccess1 callback to record codes, and it counts
 * onClose calls. pay() hands a code to onPayment and waits for EgamePay's log line, which shows
 * the params map with its toolsAlias. EgamePay answers unpaid unless answerNextPay has set an
 * answer for the next pay only.
 */
package org.dordezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import org.dordezo.LianXiaoGameJS_ZhNew.LianXiaoGameJS;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LxBillingTest.NativeLxBilling.class)
public class LxBillingTest {
    /** Stands in for the native side that LxBilling hands a paid code to, and sees onClose reach the item. */
    @Implements(LxBilling.class)
    public static class NativeLxBilling extends ShadowActivity {
        /**
         * Cleared in launch; closed is never reset, so its test compares against the count taken
         * before the call.
         */
        static final List<String> paid = new ArrayList<>();
        static int closed;

        @Implementation
        protected static void paySuccess1(String code) {
            paid.add(code);
        }

        /**
         * Each call on the LxBilling item adds one, which shows that JNIMain's onClose was passed
         * on to it.
         */
        @Implementation
        public void onClose() {
            closed++;
        }
    }

    private Activity activity;
    private LxBilling billing;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LianXiaoGameJS.class).setup().get();
        // Taken after setup, so this is the object created while the activity launched.
        billing = (LxBilling) LxBilling.getJavaObject();
        NativeLxBilling.paid.clear();
    }

    /** Pays as native code does and waits until iapHandler has handed the request to EgamePay. */
    private String pay(String code) throws InterruptedException {
        // Counts the existing log lines, so the first line beyond this count marks this request.
        int before = ShadowLog.getLogsForTag("EgamePay").size();
        billing.onPayment(code);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EgamePay");
        // Polls up to 500 rounds of 10 ms, about 5 s, and idles the main looper each round so work
        // posted there runs. If no new line appears, the latest earlier line, if there is one, is
        // returned instead.
        for (int i = 0; i < 500 && logs.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            logs = ShadowLog.getLogsForTag("EgamePay");
        }
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void unpaidShowsErrorAndReachesNoNative() throws InterruptedException {
        // With the default unpaid answer, SC_JB_2 maps to TOOL3, a toast shows the error code, and
        // native code gets nothing.
        assertTrue(pay("SC_JB_2").contains("toolsAlias=TOOL3"));
        assertEquals("支付失败，错误码:" + EgamePay.ERROR_UNPAID, ShadowToast.getTextOfLatestToast());
        assertTrue(NativeLxBilling.paid.isEmpty());
    }

    @Test
    public void paidHandsOriginalCodeToNative() throws InterruptedException {
        // Paid once: native code receives the code that was passed in, not its toolsAlias.
        EgamePay.answerNextPay(EgamePay.PAID);
        pay("LB_LB_2");
        assertEquals(List.of("LB_LB_2"), NativeLxBilling.paid);
    }

    @Test
    public void cancelledShowsToast() throws InterruptedException {
        // A cancelled payment shows a toast and does not reach native code.
        EgamePay.answerNextPay(EgamePay.CANCELLED);
        pay("SC_JB_0");
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(NativeLxBilling.paid.isEmpty());
    }

    @Test
    public void codesMapToChargingPoints() throws InterruptedException {
        // SC_LB_3 maps to TOOL8, while SC_LB_0, LB_LB_0 and an unknown code all fall to TOOL5.
        assertTrue(pay("SC_LB_3").contains("toolsAlias=TOOL8"));
        assertTrue(pay("SC_LB_0").contains("toolsAlias=TOOL5"));
        assertTrue(pay("LB_LB_0").contains("toolsAlias=TOOL5"));
        assertTrue(pay("UNKNOWN").contains("toolsAlias=TOOL5"));
    }

    @Test
    public void exitDialogCancelKeepsGameRunning() {
        // Called by reflection; it opens EgamePay's exit dialog, where the negative button calls
        // the listener's cancel.
        ReflectionHelpers.callInstanceMethod(billing, "exitGame");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onCloseReachesEveryItem() {
        int before = NativeLxBilling.closed;
        JNIMain.sharedInstance().onClose();
        assertEquals(before + 1, NativeLxBilling.closed);
    }
}
