/*
 * Robolectric tests that seed the app's preferences, launch MainActivity and check the ad dialogs,
 * the flags left behind, and the POST requests PortalServer records. Portal requests are sent from
 * background threads, so received and awaitSentToServer poll for up to ten seconds instead of
 * asserting at once. preferences and received are also used by PushListenerServiceTest and
 * StartApp.
 */
package com.fenrovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.fenrovia.portal.PortalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** Interstitial and rewarded video ads, and push registration, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPortalTest {

    @BeforeClass
    public static void startPortal() throws Exception {
        // start returns at once when the server is already listening, so other classes calling it
        // as well is harmless.
        PortalServer.start();
    }

    static SharedPreferences preferences() {
        // Tests seed and read this file by literal file and key names, not by MainActivity's
        // constants.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    /** Waits up to ten seconds for the portal to receive a request to this page from this device. */
    static String received(String page, String deviceId) throws Exception {
        // 100 rounds of 100 ms give the ten seconds.
        for (int i = 0; i < 100; i++) {
            // Iterating a synchronizedList needs its own lock, since server threads add to the
            // list concurrently.
            synchronized (PortalServer.requests) {
                for (String request : PortalServer.requests) {
                    // The trailing space after the page name means only that exact path matches,
                    // and the devid filter ignores requests from other installs.
                    if (request.startsWith("/" + page + " ") && request.contains("devid=" + deviceId)) {
                        return request;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void awaitSentToServer() throws Exception {
        // The flag is set by the registration thread; a timeout is not a failure here, since the
        // caller asserts the flag itself.
        for (int i = 0; i < 100 && !preferences().getBoolean("IsGcmRegIDSentToServer", false); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void oneShotFlagShowsInterstitialAndIsCleared() {
        preferences().edit().putBoolean("isShowIntersNow", true).commit();
        MainActivityTest.launch(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The default of true makes this pass only if the key exists and is false, not if it was
        // merely removed.
        assertFalse(preferences().getBoolean("isShowIntersNow", true));
    }

    @Test
    public void adsEnabledShowsInterstitialAndNoFlagShowsNone() {
        MainActivityTest.launch(null);
        // Fresh preferences carry no flag, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        preferences().edit().putBoolean("isAdsEnabled", true).commit();
        MainActivityTest.launch(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Unlike the one-shot flags, isAdsEnabled is not cleared by showing the ad.
        assertTrue(preferences().getBoolean("isAdsEnabled", false));
    }

    @Test
    public void rewardedVideoIsShownOnceAndRewardReported() throws Exception {
        preferences().edit().putBoolean("isShowVideoNow", true).commit();
        MainActivity activity = MainActivityTest.launch(null);
        assertFalse(preferences().getBoolean("isShowVideoNow", true));
        String deviceId = Utilities.getUniqueDeviceID(activity);
        // The expected body is the reward report for 10 points, which the portal then credits to
        // this device.
        assertEquals("/adcompleted.php devid=" + deviceId + "&adId=YOUR_VIDEO_AD_UNIT_ID&adType=points&adRewardPoints=10",
                received("adcompleted.php", deviceId));
        assertEquals(10, (int) PortalServer.points.get(deviceId));

        // A notification tapped while the video loads must not lose its reward.
        PortalServer.requests.clear();
        preferences().edit().putBoolean("isShowVideoNow", true).commit();
        // This activity is created but not resumed, so any work it posts waits for the idle call
        // below.
        Robolectric.buildActivity(MainActivity.class).create();
        // The notification-opened activity is created and destroyed before the looper is idled,
        // and the first activity's reward must still be reported afterwards.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NotificationClickURL", "https://www.app-portal.example/")).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(received("adcompleted.php", deviceId));
    }

    @Test
    public void firstLaunchRegistersTokenAndLaterLaunchPostsNothing() throws Exception {
        MainActivity activity = MainActivityTest.launch(null);
        String deviceId = Utilities.getUniqueDeviceID(activity);
        awaitSentToServer();
        assertTrue(preferences().getBoolean("IsGcmRegIDSentToServer", false));
        assertTrue(preferences().getBoolean("IsGcmRegIDReceived", false));
        String token = preferences().getString("GcmRegID", "");
        assertFalse(token.isEmpty());
        // The email is expected empty and the token and model URL-encoded, matching the order
        // Utilities builds the form in.
        assertEquals("/registerappuser.php appid=com.fenrovia.app&devid=" + deviceId + "&regId=" + URLEncoder.encode(token, "UTF-8")
                + "&email=&name=" + URLEncoder.encode(Build.MODEL, "UTF-8"), received("registerappuser.php", deviceId));

        PortalServer.requests.clear();
        MainActivityTest.launch(null);
        // With the sent flag set by the first launch, nothing is posted; this assertion waits out
        // the full ten seconds.
        assertNull(received("registerappuser.php", deviceId));
    }

    @Test
    public void tokenReceivedBeforeIsReused() throws Exception {
        preferences().edit().putString("GcmRegID", "earlier-token").putBoolean("IsGcmRegIDReceived", true).commit();
        MainActivity activity = MainActivityTest.launch(null);
        assertTrue(received("registerappuser.php", Utilities.getUniqueDeviceID(activity)).contains("&regId=earlier-token&"));
        awaitSentToServer();
        assertTrue(preferences().getBoolean("IsGcmRegIDSentToServer", false));
    }

    @Test
    public void errorAnswerLeavesRegistrationUnsent() throws Exception {
        // The received flag with an empty token skips register, so the empty token itself is
        // posted.
        preferences().edit().putString("GcmRegID", "").putBoolean("IsGcmRegIDReceived", true).commit();
        MainActivity activity = MainActivityTest.launch(null);
        assertTrue(received("registerappuser.php", Utilities.getUniqueDeviceID(activity)).contains("&regId=&"));
        // The portal answers with an error for a missing regId, and the half-second gives the
        // worker time to handle that answer before the flag is checked.
        Thread.sleep(500);
        assertFalse(preferences().getBoolean("IsGcmRegIDSentToServer", false));
    }
}
