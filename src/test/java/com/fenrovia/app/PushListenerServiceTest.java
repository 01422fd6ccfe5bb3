/*
 * Push tests. deliver puts the message fields into an Intent, starts PushListenerService with it,
 * then drains the main looper, and each test checks the dialog, the preference or the notification
 * that follows. A running MainActivity from launch is what lets ad flags show an ad at once.
 */
package com.fenrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Push messages, delivered through the GcmListenerService stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {

    private static void deliver(Intent message) {
        // The "from" extra names the sender; startCommand passes flags 0 and start ID 1.
        Robolectric.buildService(PushListenerService.class, message.putExtra("from", "portal")).create().startCommand(0, 1);
        // The looper drain runs whatever the message posted to the main thread, such as showing
        // the ad dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialFlagWhileRunningShowsAdAndClearsFlag() {
        MainActivityTest.launch(null);
        // Flag values arrive as strings, and "true" parses to true.
        deliver(new Intent().putExtra("isShowIntersNow", "true"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The one-shot flag is back to false once the ad has shown.
        assertFalse(AdsAndPortalTest.preferences().getBoolean("isShowIntersNow", true));
    }

    @Test
    public void messageNotificationTapOpensUrl() {
        String url = "https://www.app-portal.example/offer.php";
        deliver(new Intent().putExtra("message", "New offer").putExtra("NotificationClickURL", url));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // The title is the app_name string.
        assertEquals("Fenrovia", shadowOf(notifications.get(0)).getContentTitle());
        assertEquals("New offer", shadowOf(notifications.get(0)).getContentText());

        // The pending intent's saved intent is what a tap would start, so launching it stands in
        // for tapping the notification.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        MainActivity activity = MainActivityTest.launch(tap);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(activity.isFinishing());
    }
}
