/*
 * Static helpers whose shared state lives in the app's preferences file: the install's device ID,
 * and the push token with its received and sent flags. getGCMRegistrationToken ties the others
 * together. On a worker thread it obtains or reuses the token, builds the form with
 * getUniqueDeviceID, posts it through sendHttpsPOSTRequest, and records success only when the
 * portal's answer matches exactly. openURLInBrowser stands alone and needs no prior call.
 */
package com.fenrovia.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static helpers that MainActivity calls: the device ID, the browser hand-off, the portal's HTTPS
 * POST and the push registration.
 */
public class Utilities {

    private static final String TAG = "Utilities";
    /**
     * Preference key under which the generated device ID is kept.
     */
    private static final String SN_DEVICE_ID = "DeviceID";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * A random ID made on the first call and kept in the preferences, so it stays the same for
     * this install.
     */
    public static synchronized String getUniqueDeviceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
        // The method is synchronized on the class, so the UI thread and the registration thread
        // calling it for the first time at once cannot each create and store a different UUID.
        String deviceID = preferences.getString(SN_DEVICE_ID, null);
        if (deviceID == null) {
            deviceID = UUID.randomUUID().toString();
            // commit finishes before the ID is returned, so any later call on any thread reads
            // this same value.
            preferences.edit().putString(SN_DEVICE_ID, deviceID).commit();
        }
        return deviceID;
    }

    public static void openURLInBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Posts the parameters form-encoded, in the map's order, and returns the answer's body, or
     * null when the request fails.
     */
    public static String sendHttpsPOSTRequest(String url, LinkedHashMap<String, String> parameters) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // URLEncoder writes a space as "+" and escapes reserved characters, so {devid: "a
                // b", name: "X&Y"} becomes "devid=a+b&name=X%26Y". A null key or value throws
                // here, and the method then returns null.
                body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            // A URL that is not https makes this cast throw, and the method returns null.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Without setDoOutput the connection would not accept the request body written below.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status, getInputStream throws, so an error page also comes back as
            // null rather than as its text.
            InputStream in = connection.getInputStream();
            // The "\A" delimiter matches only at the start of input, so the whole body is read as
            // one token; an empty body yields "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return answer;
        } catch (Exception ex) {
            Log.e(TAG, "sendHttpsPOSTRequest(): " + ex.toString());
            return null;
        }
    }

    /**
     * On a background thread: gets a push token (or reuses the one received before), registers it
     * with the portal, and records when the portal answered SUCCESS.
     */
    public static void getGCMRegistrationToken(final String email, final Context context) {
        // Network calls are not allowed on the main thread, so this returns at once. The outcome
        // is visible only through the preference flags.
        new Thread(new Runnable() {
            public void run() {
                try {
                    SharedPreferences preferences = context.getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
                    String token = preferences.getString(MainActivity.SN_GCM_REG_ID, "");
                    // A token is fetched only while the received flag is unset, so a token stored
                    // earlier (for example "earlier-token") is posted unchanged, even if it is
                    // empty.
                    if (!preferences.getBoolean(MainActivity.SN_IS_GCM_REG_ID_RECEIVED, false)) {
                        token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                        // Token and received flag go in one commit, so a post that fails
                        // afterwards retries with this same token rather than registering again.
                        preferences.edit().putString(MainActivity.SN_GCM_REG_ID, token)
                                .putBoolean(MainActivity.SN_IS_GCM_REG_ID_RECEIVED, true).commit();
                    }

                    // LinkedHashMap keeps the insertion order, so the body is always appid, devid,
                    // regId, email, name in that order.
                    LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                    parameters.put(MainActivity.PACKAGE_PARAMETER, context.getPackageName());
                    parameters.put(MainActivity.DEVICE_ID_PARAMETER, getUniqueDeviceID(context));
                    parameters.put(MainActivity.GCM_REG_ID_PARAMETER, token);
                    parameters.put(MainActivity.GCM_EMAIL_PARAMETER, email);
                    parameters.put(MainActivity.NAME_PARAMETER, Build.MODEL);

                    // The whole answer must equal MainActivity.SUCCESS exactly. A null answer
                    // (failed request or null email) or any other text leaves the sent flag as it
                    // was.
                    if (MainActivity.SUCCESS.equals(sendHttpsPOSTRequest(MainActivity.GCM_REG_API, parameters))) {
                        preferences.edit().putBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, true).commit();
                    }
                } catch (Exception ex) {
                    // If register throws, nothing has been stored, so the next call tries to
                    // register again.
                    Log.e(TAG, "getGCMRegistrationToken(): " + ex.toString());
                }
            }
        }).start();
    }
}
