/*
 * Robolectric tests of MainActivity's screen. Each starts the activity through launch, drives its
 * public view fields or the WebView's clients, and checks the outcome through Robolectric shadows.
 * launch is also used by the ad and push tests. installWebViewProvider must run before launch in
 * the file-chooser test, because it replaces the platform's WebView provider.
 */
package com.fenrovia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

/** The screen's jobs, each through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume, and a null intent gives the
        // default launch intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Draining the main looper runs work the activity posted during startup, so the assertions
        // see its results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loadedUrl(MainActivity activity) {
        // This is the last URL handed to loadUrl, not a page actually fetched.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsPortalWithDeviceIdAndShowsBanner() {
        MainActivity activity = launch(null);
        String prefix = MainActivity.WEB_VIEW_BASE_URL + "?devid=";
        assertTrue(loadedUrl(activity).startsWith(prefix));
        // The device ID after "devid=" must not be empty.
        assertTrue(loadedUrl(activity).length() > prefix.length());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getBuiltInZoomControls());
        assertFalse(activity.webView.getSettings().getAllowFileAccess());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(1, activity.adView.getChildCount());
    }

    @Test
    public void linksStayInWebViewAndProgressDrivesBarAndHistoryMenus() {
        MainActivity activity = launch(null);
        activity.menuIcon.performClick();
        String link = "https://www.app-portal.example/offers.php";
        // Returning true means the client handles the link itself; the next line checks that it
        // loaded the link in this WebView.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, link));
        assertEquals(link, loadedUrl(activity));
        // Two history entries with the link current mean back is possible and forward is not,
        // which the menu items must reflect once loading reaches 100.
        shadowOf(activity.webView).pushEntryToHistory(MainActivity.WEB_VIEW_BASE_URL);
        shadowOf(activity.webView).pushEntryToHistory(link);

        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Progress below 100 shows the bar at that value; 100 hides it.
        assertEquals(40, activity.progressBar.getProgress());
        chrome.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(activity.back.isEnabled());
        assertFalse(activity.forward.isEnabled());
    }

    @Test
    public void titleTapLoadsBaseUrl() {
        MainActivity activity = launch(null);
        activity.appTitle.performClick();
        // The exact match means the title loads the base URL without the devid query.
        assertEquals(MainActivity.WEB_VIEW_BASE_URL, loadedUrl(activity));
    }

    @Test
    public void menuOpensClosesAndItemsActOnWebView() throws Exception {
        MainActivity activity = launch(null);
        shadowOf(activity.webView).pushEntryToHistory(MainActivity.WEB_VIEW_BASE_URL);
        shadowOf(activity.webView).pushEntryToHistory(MainActivity.WEB_VIEW_BASE_URL + "?page=2");
        activity.menuIcon.performClick();
        assertTrue(activity.popupWindow.isShowing());
        assertEquals(View.VISIBLE, activity.menuIconClose.getVisibility());
        assertEquals(View.GONE, activity.menuIcon.getVisibility());
        // performClick runs the listener even while the icon is GONE, so this checks the
        // listener's toggling, not what a user could tap.
        activity.menuIcon.performClick();
        assertFalse(activity.popupWindow.isShowing());

        activity.menuIcon.performClick();
        activity.menuIconClose.performClick();
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(View.VISIBLE, activity.menuIcon.getVisibility());

        activity.menuIcon.performClick();
        activity.back.performClick();
        assertFalse(activity.popupWindow.isShowing());
        // After back, the menu icon stays hidden at first; it only reappears after the sleep and a
        // looper drain, with the close icon hidden again.
        assertEquals(View.GONE, activity.menuIcon.getVisibility());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.menuIcon.getVisibility());
        assertEquals(View.GONE, activity.menuIconClose.getVisibility());

        activity.menuIcon.performClick();
        activity.forward.performClick();
        activity.menuIcon.performClick();
        activity.refresh.performClick();
        assertFalse(activity.popupWindow.isShowing());
        // Each menu item is expected to call its WebView action exactly once, whatever the history
        // allows.
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(activity.webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void shareOpensChooserWithPortalText() {
        MainActivity activity = launch(null);
        activity.shareIcon.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is checked by a fragment only, so the rest of the string may change
        // freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("list building & lead capture"));
    }

    @Test
    public void infoOpensInformationPopup() {
        MainActivity activity = launch(null);
        activity.infoIcon.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationPopup.class.getName(), intent.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(InformationPopup.class, intent).setup().get();
        ViewGroup content = popup.findViewById(android.R.id.content);
        // The popup's layout is expected to have the information text as its first view.
        assertEquals(popup.getString(R.string.information_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void notificationUrlOpensBrowserAndFinishesButEmptyUrlStartsNormally() {
        String url = "https://www.app-portal.example/news.php";
        MainActivity activity = launch(new Intent().putExtra("NotificationClickURL", url));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        // With a URL extra, the activity hands off to the browser and finishes without building
        // the WebView, so the field stays null.
        assertTrue(activity.isFinishing());
        assertNull(activity.webView);

        // An empty URL counts as no URL, so the portal loads as on a normal launch.
        activity = launch(new Intent().putExtra("NotificationClickURL", ""));
        assertFalse(activity.isFinishing());
        assertTrue(loadedUrl(activity).startsWith(MainActivity.WEB_VIEW_BASE_URL + "?devid="));
    }

    /** Stands in for the device's WebView provider, which turns a chooser's result into Uris. */
    private static void installWebViewProvider() {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class},
                (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        // FileChooserParams.parseResult goes through the provider's statics, so after this it
        // answers from the proxy above.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    @Test
    public void fileInputHandsPickedFileOrNullBackAndToastsWithoutChooser() {
        installWebViewProvider();
        MainActivity activity = launch(null);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        final Uri[][] answers = new Uri[2][];
        final int[] calls = {0};
        // Each callback value goes into the next slot, and calls counts how many times the
        // callback was invoked.
        ValueCallback<Uri[]> callback = value -> answers[calls[0]++] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };

        Uri picked = Uri.parse("content://media/picked.jpg");
        // true means a picker activity was started for a result.
        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, answers[0]);

        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params));
        // A cancel with no data must still invoke the callback, with null, so the page's file
        // input is released.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(answers[1]);

        // With activity checking on, an intent that no activity resolves makes
        // startActivityForResult throw, which here must give false and the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.webView, callback, params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeDeletesInterstitialImageAndPopup() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Mode 0 is MODE_PRIVATE; this makes an empty file under the name the activity is expected
        // to delete.
        activity.openFileOutput("InterstitialAd.png", 0).close();
        File image = activity.getFileStreamPath("InterstitialAd.png");
        assertTrue(image.exists());
        // The menu is opened first, so destroy must also dismiss the popup.
        activity.menuIcon.performClick();
        controller.destroy();
        assertFalse(image.exists());
        assertFalse(activity.popupWindow.isShowing());
        // PushListenerService checks this static field before calling loadAds.
        assertNull(MainActivity.mainActivity);
    }
}
