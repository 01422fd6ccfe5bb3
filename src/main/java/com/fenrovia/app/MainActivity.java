/*
 * Hosts a WebView on the portal's index page with a device id query parameter, a popup menu for
 * back, forward and refresh, share and info actions, and banner, interstitial and rewarded video
 * ads. onCreate either passes a notification click URL on and finishes, or wires the views, starts
 * the page load and the ads. Any exception in onCreate is logged, and the setup steps after it are
 * skipped. Ad loading is gated by flags in the "Preferences" shared preferences file, and the
 * one-shot interstitial and video flags are written back to false after use. Page file choosers
 * keep the WebView's callback in a field until onActivityResult answers it.
 */
package com.fenrovia.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.LinkedHashMap;

public class MainActivity extends Activity implements View.OnClickListener, RewardedVideoAdListener {

    private final String TAG = "MainActivity";

    /**
     * Endpoints and request field names; DEVICE_ID_PARAMETER, for example, forms the "?devid=..."
     * suffix of the start URL and a POST field in onRewarded.
     */
    protected static final String GCM_REG_API = "https://www.app-portal.example/registerappuser.php";
    protected static final String PACKAGE_PARAMETER = "appid";
    protected static final String DEVICE_ID_PARAMETER = "devid";
    protected static final String GCM_REG_ID_PARAMETER = "regId";
    protected static final String GCM_EMAIL_PARAMETER = "email";
    protected static final String NAME_PARAMETER = "name";
    protected static final String SUCCESS = "Success";
    protected static final String NOTIFICATION_CLICK_URL_BUNDLE_TAG = "NotificationClickURL";
    /**
     * Keys in the Preferences file, all read with a default of false: IS_ADS_ENABLED gates the
     * banner and interstitial, and the two SHOW_NOW keys ask for a single interstitial or video.
     */
    protected static final String IS_ADS_ENABLED = "isAdsEnabled";
    protected static final String IS_SHOW_INTERSTITIAL_NOW = "isShowIntersNow";
    protected static final String IS_SHOW_VIDEO_NOW = "isShowVideoNow";
    protected static final String AD_REWARD_PARAMETER = "adRewardPoints";
    protected static final String AD_TYPE_PARAMETER = "adType";
    protected static final String PREFRENCE_FILE_NAME = "Preferences";
    /**
     * SN_IS_GCM_REG_ID_SENT_TO_SERVER is checked in onCreate; while it is false, a registration
     * token is requested on every creation.
     */
    protected static final String SN_GCM_REG_ID = "GcmRegID";
    protected static final String SN_IS_GCM_REG_ID_RECEIVED = "IsGcmRegIDReceived";
    protected static final String SN_IS_GCM_REG_ID_SENT_TO_SERVER = "IsGcmRegIDSentToServer";
    protected static final String AD_ID_PARAMETER = "adId";
    protected static final String REPORT_VIDEO_API = "https://www.app-portal.example/adcompleted.php";
    /**
     * Name of a file in app-private storage that onDestroy deletes.
     */
    protected static final String INTERSTIAL_AD_IMAGE = "InterstitialAd.png";

    /**
     * onCreate loads this with a devid parameter, while a tap on the app title reloads it without
     * one.
     */
    protected static final String WEB_VIEW_BASE_URL = "https://www.app-portal.example/index.php";
    private final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * The video unit id is also sent to the server as adId when a reward is granted.
     */
    private final String VIDEO_AD_UNIT_ID = "YOUR_VIDEO_AD_UNIT_ID";
    private final String ADS_APPLICATION_ID = "YOUR_ADS_APPLICATION_ID";

    LinearLayout mainView;
    AdView adView;
    LinearLayout customAdLayout;
    ImageView menuIcon;
    ImageView menuIconClose;
    WebView webView;
    TextView appTitle;
    ProgressBar progressBar;
    ImageView shareIcon;
    ImageView infoIcon;

    View popupView;
    PopupWindow popupWindow;
    TextView back;
    TextView forward;
    TextView refresh;

    private InterstitialAd interstitial;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Read each time loadGoogleBannerAds runs, so a change takes effect on the next loadAds call;
     * any value other than 1 leaves the choice to IS_ADS_ENABLED.
     */
    public static int loadbanner = 1; // set 1 to always show the banner ad
    /**
     * Assigned in loadVideoAds before the video listener is registered, so onRewardedVideoAdLoaded
     * finds it set.
     */
    SharedPreferences sharedPreferences;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null between destruction and the next
     * creation.
     */
    protected static MainActivity mainActivity = null;

    /**
     * On a notification launch only the static reference, ad initialisation and the browser
     * hand-off happen; otherwise the views, WebView, ads and token request are set up in that
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Set before the notification check, so it holds this instance even on the launch path
            // that finishes right away.
            mainActivity = this;

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, ADS_APPLICATION_ID);

            // Stays true unless the intent carries a non-empty click URL, in which case all view
            // wiring is skipped because the activity is finishing.
            boolean run = true;

            Bundle extras = getIntent().getExtras();
            if(extras != null){
                String clickURL = extras.getString(NOTIFICATION_CLICK_URL_BUNDLE_TAG);
                if(!TextUtils.isEmpty(clickURL)){
                    run = false;
                    handleNotificationAction(clickURL);
                }
            }

            if(run){
                mainView = findViewById(R.id.mainView);
                adView = findViewById(R.id.adView);
                customAdLayout = findViewById(R.id.customAdLayout);
                menuIcon = findViewById(R.id.menuIcon);
                menuIconClose = findViewById(R.id.menuIconClose);
                webView = findViewById(R.id.webView);
                appTitle = findViewById(R.id.appTitle);
                progressBar = findViewById(R.id.loading);
                shareIcon = findViewById(R.id.shareIcon);
                infoIcon = findViewById(R.id.infoIcon);

                appTitle.setOnClickListener(this);
                menuIcon.setOnClickListener(this);
                menuIconClose.setOnClickListener(this);
                shareIcon.setOnClickListener(this);
                infoIcon.setOnClickListener(this);

                //We need to get a LayoutInflater instance and then call its inflate function
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the menu is not part of the activity layout; it
                // becomes the PopupWindow content the first time the menu icon is tapped.
                popupView = layoutInflater.inflate(R.layout.menu_popup, null);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setAllowFileAccess(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowContentAccess(true);

                // For example, a device id of abc gives index.php?devid=abc.
                webView.loadUrl(WEB_VIEW_BASE_URL + "?" + DEVICE_ID_PARAMETER + "=" + Utilities.getUniqueDeviceID(this));

                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView instead of passing it to another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // At 100 the bar is hidden and the back and forward items are refreshed, since the
                // history has changed once a page finishes.
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                        if (progress >= 100) {
                            progressBar.setVisibility(View.GONE);
                            enableDisableBackForwardMenus();
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                        }
                    }

                    // For Lollipop 5.0+ Devices
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
                    {
                        // A request that is still open is resolved with no file before the new
                        // callback replaces it, so the page is not left waiting.
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }

                        uploadMessage = filePathCallback;

                        // The intent is built from the page's own accept types and modes.
                        Intent intent = fileChooserParams.createIntent();
                        try
                        {
                            startActivityForResult(intent, REQUEST_SELECT_FILE);
                        } catch (ActivityNotFoundException e)
                        {
                            // Clearing the field and returning false tells the WebView no chooser
                            // was shown, so it does not wait for a result.
                            uploadMessage = null;
                            Toast.makeText(MainActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                            return false;
                        }
                        return true;
                    }

                    // Legacy WebView file chooser callback
                    protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
                    {
                        // All three legacy overloads keep a single-URI callback, limit the picker
                        // to images and use FILECHOOSER_RESULTCODE, which the pre-Lollipop branch
                        // of onActivityResult answers.
                        mUploadMessage = uploadMsg;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);
                    }

                    // Legacy WebView file chooser callback
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
                    {
                        mUploadMessage = uploadMsg;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                    }

                    // Legacy WebView file chooser callback
                    protected void openFileChooser(ValueCallback<Uri> uploadMsg)
                    {
                        mUploadMessage = uploadMsg;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                    }
                });

                loadAds();
                // The token request runs on every creation until the sent-to-server flag becomes
                // true.
                if(!getSharedPreferences(PREFRENCE_FILE_NAME, Context.MODE_PRIVATE).getBoolean(SN_IS_GCM_REG_ID_SENT_TO_SERVER, false)){
                    Utilities.getGCMRegistrationToken("", this);
                }
            }
        }catch(Exception ex){
            Log.e(TAG, "onCreate(): " + ex.toString());
        }
    }

    /**
     * If opening the URL throws, finish is skipped and the activity stays open with only its
     * layout, since onCreate did no view wiring on this path.
     */
    private void handleNotificationAction(String clickURL) {
        try{
            Utilities.openURLInBrowser(clickURL, this);
            finish();
        }
        catch(Exception e){
            Log.e(TAG, "handleNotificationAction(): " + e.toString());
        }
    }

    /**
     * Posting to the UI thread makes this callable from any thread; the banner, interstitial and
     * video loaders then run in that order.
     */
    public void loadAds(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadGoogleBannerAds();
                loadGoogleInterstitialAds();
                loadVideoAds();
            }
        });
    }

    /**
     * Either the preference or loadbanner == 1 makes the banner load and show; otherwise the view
     * is hidden.
     */
    private void loadGoogleBannerAds() {
        try{
            boolean isAdsEnabled = getSharedPreferences(PREFRENCE_FILE_NAME, Context.MODE_PRIVATE).getBoolean(IS_ADS_ENABLED, false);
            if(isAdsEnabled || loadbanner==1){
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            }else{
                adView.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            Log.e(TAG, "loadGoogleBannerAds(): " + ex.toString());
        }
    }

    /**
     * A new InterstitialAd is built on each call, and its listener shows it as soon as it loads
     * instead of holding it for later.
     */
    private void loadGoogleInterstitialAds() {
        try{
            // Create the interstitial.

            SharedPreferences sharedPreferences = getSharedPreferences(PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);

            boolean isAdsEnabled = sharedPreferences.getBoolean(IS_ADS_ENABLED, false);
            boolean isShowIntersNow = sharedPreferences.getBoolean(IS_SHOW_INTERSTITIAL_NOW, false);

            if(isAdsEnabled || isShowIntersNow){
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);

                AdRequest adRequest = new AdRequest.Builder().build();

                // Load ads into Interstitial Ads
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        if(interstitial != null && interstitial.isLoaded()) {
                            interstitial.show();
                            // Only the one-shot flag is cleared; when the ad is allowed by
                            // IS_ADS_ENABLED alone, every loadAds call shows another interstitial.
                            if(isShowIntersNow){
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(IS_SHOW_INTERSTITIAL_NOW, false);
                                // commit writes synchronously, so the flag is already false if
                                // loadAds runs again right away.
                                editor.commit();
                            }
                        }
                    }

                    // Failures are only logged; no new load is attempted.
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.d(TAG, "errorCode: " + errorCode);
                    }
                });
            }
        }catch(Exception ex){
            Log.e(TAG, "loadGoogleInterstitialAds(): " + ex.toString());
        }
    }

    byte [] buffer;

    /**
     * Only starts the load; the video is shown from onRewardedVideoAdLoaded, with this activity as
     * the listener.
     */
    private void loadVideoAds() {
        try{
            sharedPreferences = getSharedPreferences(PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);

            boolean isShowVideoNow = sharedPreferences.getBoolean(IS_SHOW_VIDEO_NOW, false);

            if(isShowVideoNow){
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                mRewardedVideoAd.setRewardedVideoAdListener(this);

                mRewardedVideoAd.loadAd(VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
            }
        }catch(Exception ex){
            Log.e(TAG, "loadVideoAds(): " + ex.toString());
        }
    }

    /**
     * Dispatches by view id for the header icons and the popup items alike; any exception is
     * logged rather than passed on.
     */
    public void onClick(View v) {
        try{
            int id = v.getId();

            if (id == R.id.appTitle) {
                if(webView != null) {
                    // The reload uses the bare base URL, without the devid parameter onCreate
                    // added.
                    webView.loadUrl("about:blank");
                    webView.loadUrl(WEB_VIEW_BASE_URL);
                }
            } else if (id == R.id.menuIcon) {
                // The menu icon toggles: a tap while the popup is showing only dismisses it.
                boolean display = true;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    display = false;
                }
                if(display){
                    // Popup items are looked up once and cached, while their listeners are set
                    // again on every open.
                    if(back == null)
                        back = popupView.findViewById(R.id.back);
                    if(forward == null)
                        forward = popupView.findViewById(R.id.forward);
                    if(refresh == null)
                        refresh = popupView.findViewById(R.id.refresh);

                    back.setOnClickListener(this);
                    forward.setOnClickListener(this);
                    refresh.setOnClickListener(this);
                    // get the screen location of the view the popup is anchored to
                    int[] location = new int[2];
                    menuIcon.getLocationOnScreen(location);

                    // create a popup window
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Screen height minus the main layout's height, for example 1920 - 1800 = 120,
                    // which makes the vertical offset location[1] - 130.
                    int mLayoutHeight = displayMetrics.heightPixels-mainView.getMeasuredHeight();

                    // Width is fixed at 150 dp through convertToPx; height wraps the content.
                    popupWindow = new PopupWindow(popupView, convertToPx(150), WindowManager.LayoutParams.WRAP_CONTENT);
                    // A background drawable lets outside touches dismiss the popup.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(menuIcon, location[0], location[1]-(mLayoutHeight+10));
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Every dismissal, including those from back, forward and refresh,
                            // swaps the icons back after one second; the sleep runs on a worker
                            // thread and the view change is posted to the UI thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    try{
                                        Thread.sleep(1000);
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try{
                                                    menuIconClose.setVisibility(View.GONE);
                                                    menuIcon.setVisibility(View.VISIBLE);
                                                }catch(Exception ex){
                                                    Log.e(TAG, "onClick(): " + ex.toString());
                                                }
                                            }
                                        });
                                    }catch(Exception ex){
                                        Log.e(TAG, "onClick(): " + ex.toString());
                                    }
                                }
                            }).start();
                        }
                    });
                }

                // Runs even when the tap only dismissed the popup; the dismiss listener then
                // restores the menu icon a second later.
                menuIconClose.setVisibility(View.VISIBLE);
                menuIcon.setVisibility(View.GONE);
            } else if (id == R.id.menuIconClose) {
                dismissPopupWindow();
                menuIconClose.setVisibility(View.GONE);
                menuIcon.setVisibility(View.VISIBLE);
            }else if(id == R.id.back){
                // Back and forward update the item states right away, and onProgressChanged
                // updates them again when the page finishes.
                webView.goBack();
                dismissPopupWindow();
                enableDisableBackForwardMenus();
            }else if(id == R.id.forward){
                webView.goForward();
                dismissPopupWindow();
                enableDisableBackForwardMenus();
            }else if(id == R.id.refresh){
                webView.reload();
                dismissPopupWindow();
            }else if(id == R.id.shareIcon){
                share();
            }else if(id == R.id.infoIcon){
                showInformationPopup();
            }
        }catch(Exception ex){
            Log.e(TAG, "onClick(): " + ex.toString());
        }
    }

    /**
     * Dismissing fires the listener set in onClick, so the icon swap follows here too.
     */
    private void dismissPopupWindow() {
        try{
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }catch(Exception ex){
            Log.e(TAG, "dismissPopupWindow(): " + ex.toString());
        }
    }

    /**
     * After super, the cached image file is deleted, the popup closed and the ads and WebView
     * destroyed, so none of them calls back into this instance; then the static reference is
     * cleared.
     */
    @Override
    protected void onDestroy() {
        try{
            super.onDestroy();
            // deleteFile returns false when the file does not exist and does not throw.
            deleteFile(INTERSTIAL_AD_IMAGE);
            dismissPopupWindow();
            // Releases the ads and the page, so that no callback reaches this destroyed activity.
            if(adView != null) adView.destroy();
            if(mRewardedVideoAd != null) mRewardedVideoAd.destroy(this);
            if(webView != null) webView.destroy();

            // set the mainActivity to null
            mainActivity = null;
        }catch(Exception ex){
            Log.e(TAG, "onDestroy(): " + ex.toString());
        }
    }

    /**
     * The back and forward items are null until the popup has been opened once, so before that
     * this does nothing.
     */
    private void enableDisableBackForwardMenus(){
        try{
            if(this.webView != null){
                if(back != null){
                    if(webView.canGoBack()){
                        back.setEnabled(true);
                    }else{
                        back.setEnabled(false);
                    }
                }

                if(forward != null){
                    if(webView.canGoForward()){
                        forward.setEnabled(true);
                    }else{
                        forward.setEnabled(false);
                    }
                }
            }
        }catch(Exception ex){
            Log.e(TAG, "enableDisableBackForwardMenus(): " + ex.toString());
        }
    }

    private void showInformationPopup() {
        Intent intent = new Intent(this, InformationPopup.class);
        startActivity(intent);
    }

    /**
     * Sends a fixed plain-text message with the app name as subject through a system chooser.
     */
    private void share(){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, "Expand your business with a helpful list building & lead capture marketing tool https://www.app-portal.example/index.php.");
        startActivity(Intent.createChooser(i, getText(R.string.share_title).toString()));
    }

    /**
     * The 0.5 rounds to the nearest pixel before the cast truncates; for example, 150 dp at
     * density 1.33 is 199.5, which becomes 200.
     */
    public int convertToPx(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Runs the POST on a new thread to keep network work off the UI thread; the LinkedHashMap
     * keeps the fields in the order devid, adId, adType, adRewardPoints, with the amount sent as
     * text.
     */
    @Override
    public void onRewarded(final RewardItem rewardItem) {
        new Thread(new Runnable() {
            public void run() {
                
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put(DEVICE_ID_PARAMETER, Utilities.getUniqueDeviceID(MainActivity.this));
                parameters.put(AD_ID_PARAMETER, VIDEO_AD_UNIT_ID);
                parameters.put(AD_TYPE_PARAMETER, rewardItem.getType());
                parameters.put(AD_REWARD_PARAMETER, ""+rewardItem.getAmount());

                Utilities.sendHttpsPOSTRequest(REPORT_VIDEO_API, parameters);
            }
        }).start();
    }

    /**
     * The remaining listener callbacks need no action but must be present to meet the interface.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    /**
     * The one-shot flag is cleared even when isLoaded is false and nothing is shown.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }

        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(IS_SHOW_VIDEO_NOW, false);
            editor.commit();
        } catch (Exception ex) {
            Log.e(TAG, "onRewardedVideoAdLoaded(): " + ex.toString());
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * The path is chosen by API level: Lollipop and above answer the multi-URI callback, older
     * devices answer the single-URI one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(Build.VERSION.SDK_INT >= LOLLIPOP_API_LEVEL){
            if(requestCode==REQUEST_SELECT_FILE)
            {
                // With no open request, such as a repeat result, the result is dropped.
                if (uploadMessage == null)
                    return;
                // parseResult returns null when the user cancels, which tells the page that no
                // file was chosen.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        }else{
            if(requestCode==FILECHOOSER_RESULTCODE)
            {
                if (null == mUploadMessage)
                    return;
                Uri result=null;
                // A cancelled pick or missing data gives a null result to the page.
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }else
            {
                // On older devices, any other request code shows this toast.
                Toast.makeText(getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Open single-URI request from the legacy chooser overloads; it is null when none is open.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE=1;
    protected static final int LOLLIPOP_API_LEVEL = Build.VERSION_CODES.LOLLIPOP;

    /**
     * Open multi-URI request from onShowFileChooser; cleared once answered or when no chooser
     * could start.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Distinct from FILECHOOSER_RESULTCODE (1), so the two chooser paths can be told apart.
     */
    public static final int REQUEST_SELECT_FILE = 100;

}
