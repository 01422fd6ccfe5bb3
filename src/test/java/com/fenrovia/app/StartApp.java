package com.fenrovia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenrovia.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app; MainActivity is started as the launcher icon starts it,
 * and what the screen holds is printed, beside the portal stand-in's log of the push registration. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Title: " + activity.appTitle.getText());
        for (ImageView icon : new ImageView[] {activity.menuIcon, activity.menuIconClose, activity.shareIcon, activity.infoIcon}) {
            System.out.println("Icon " + icon.getContentDescription() + ": " + (icon.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        System.out.println("Banner ad: " + (activity.adView.isShown() && activity.adView.getChildCount() > 0 ? "shown" : "not shown"));
        String registration = AdsAndPortalTest.received("registerappuser.php", Utilities.getUniqueDeviceID(activity));
        System.out.println("Push registration reached the portal stand-in: " + (registration != null));
    }
}
