/*
 * Checks THService's reminder tick. When the stored reward time has passed, notifying is on and no
 * skip is pending, a run of nofity_check_task posts notification 888 and moves the stored time to
 * the current time plus INTERVAL. When notifying is off, a due run moves the time without posting
 * anything. runFirstTick uses preventRewardNotifyOneTime so that its one run acts on nothing. A
 * delay of -1000 makes the stored time already past, and 60000 keeps it in the future.
 */
package org.dordezo.LianXiaoGameJS_ZhNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class THServiceTest {
    /**
     * The step the task adds to the current time after a due run, whether or not it posted a
     * notification.
     */
    private static final long INTERVAL = 86520000L;
    private THService service;
    private ShadowNotificationManager notifications;

    @Before
    public void create() {
        // Creates the service through its lifecycle; the tests then run nofity_check_task by hand.
        service = Robolectric.setupService(THService.class);
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Leaves no tick to skip, as after the service's first tick. */
    private void runFirstTick() {
        THService.preventRewardNotifyOneTime();
        // This run posts nothing and leaves the stored time as it was, even when the time is
        // already due.
        service.nofity_check_task.run();
    }

    @Test
    public void dueAndOnRemindsAfterSkippedTickAndMovesNextTime() {
        THService.setNextRewardText(service, "reward waits");
        // Puts the due time one second in the past.
        THService.setNextRewardTimeDelay(service, -1000);
        long stored = THService.getNextRewardNofityTime(service);
        runFirstTick();
        assertNull(notifications.getNotification(888));
        assertEquals(stored, THService.getNextRewardNofityTime(service));

        // The run is now due and notifying is on: it posts with the app name as title and the
        // stored text, then moves the time on.
        service.nofity_check_task.run();
        Notification notification = notifications.getNotification(888);
        assertEquals("LianXiaoGameJS", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("reward waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(THService.getCurrentTime() + INTERVAL, THService.getNextRewardNofityTime(service));
    }

    @Test
    public void notDueOrOffPostsNothing() {
        runFirstTick();
        // One minute in the future is not due, so the next run leaves the stored time unchanged.
        THService.setNextRewardTimeDelay(service, 60000);
        long stored = THService.getNextRewardNofityTime(service);
        service.nofity_check_task.run();
        assertEquals(stored, THService.getNextRewardNofityTime(service));

        // Notifying is off and the time is due: nothing is posted, but the time still moves on by
        // INTERVAL.
        THService.setNotifyEnable(service, 0);
        THService.setNextRewardTimeDelay(service, -1000);
        service.nofity_check_task.run();
        assertNull(notifications.getNotification(888));
        assertEquals(THService.getCurrentTime() + INTERVAL, THService.getNextRewardNofityTime(service));
    }

    @Test
    public void settingsDefaultWhenNeverStored() {
        // Without stored values the service gives a time of 0, notifying on (1) and a built-in
        // text.
        assertEquals(0, THService.getNextRewardNofityTime(service));
        assertEquals(1, THService.isNotifyEnable(service));
        assertEquals("\u8d76\u5feb\u8fdb\u5165\u6e38\u620f\u8fdb\u884c\u6311\u6218\u5427,\u4f60\u5c06\u6709\u610f\u5916\u60ca\u559c", THService.getNextRewardText(service));
    }
}
