package com.norrorex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as Android does and plays the web side: what AppRun and the tests share. */
public class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Bridge bridge;
    /** Every script the bridge has sent to the WebView, in order. */
    public final List<String> sent = new ArrayList<>();
    private final WebView webView;
    private final MessageHandler jsBridge;
    private FirebaseMessagingMasterService fcm;
    private String lastSeen;
    private int callbacks;

    public AppHarness() throws PackageManager.NameNotFoundException {
        // Android's part that Robolectric leaves out: install-time permissions and manifest providers
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = activity.getBridge();
        webView = bridge.getWebView();
        jsBridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    }

    /** The FCM service as Firebase starts it. */
    public FirebaseMessagingMasterService fcm() {
        if (fcm == null) {
            fcm = Robolectric.buildService(FirebaseMessagingMasterService.class).create().get();
        }
        return fcm;
    }

    /** An FCM data message as Firebase delivers it. */
    public static RemoteMessage message(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m" + data.hashCode());
        data.forEach(bundle::putString);
        return new RemoteMessage(bundle);
    }

    /** Sends a plugin call as Capacitor's JS does and gives its callback id. */
    public String post(String pluginId, String methodName, String options) {
        String id = "cb" + (++callbacks);
        jsBridge.postMessage("{\"callbackId\":\"" + id + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\""
                + methodName + "\",\"options\":" + options + "}");
        return id;
    }

    /** Waits until the plugin thread has run what was posted so far, then for the main looper. */
    public void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        bridge.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        pump(100);
    }

    /** Posts a call and waits up to ten seconds for its reply, or null. */
    public String call(String pluginId, String methodName, String options) throws InterruptedException {
        return await(post(pluginId, methodName, options), 10_000);
    }

    /** Calls a plugin method and checks that its reply holds the expected text. */
    public void assertReply(String expected, String pluginId, String methodName, String options) throws InterruptedException {
        String reply = call(pluginId, methodName, options);
        assertTrue(pluginId + "." + methodName + " " + options + ": " + reply, reply != null && reply.contains(expected));
    }

    public String listen(String pluginId, String eventName) throws InterruptedException {
        String id = post(pluginId, "addListener", "{\"eventName\":\"" + eventName + "\"}");
        pump(200);
        return id;
    }

    /** The last script sent for this callback id, waiting up to ms for the first. */
    public String await(String callbackId, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        String found;
        while ((found = find(callbackId)) == null && System.currentTimeMillis() < end) {
            pump(10);
        }
        return found;
    }

    /** The last script sent for this callback id, or null. */
    public String find(String callbackId) {
        String found = null;
        for (String js : sent) {
            if (js.contains("\"callbackId\":\"" + callbackId + "\"")) {
                found = js;
            }
        }
        return found;
    }

    /** Turns on the logs of what AppMetrica and Analytics receive (they send nothing visible here). */
    public static void logSdkCalls() {
        Application app = RuntimeEnvironment.getApplication();
        YandexMetrica.activate(app, YandexMetricaConfig.newConfigBuilder(app.getString(R.string.appmetrica_api_key)).withLogs().build());
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        ComponentName analytics = new ComponentName(app, AppMeasurementService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(analytics, Robolectric.buildService(AppMeasurementService.class)
                .create().get().onBind(new Intent("com.google.android.gms.measurement.START").setComponent(analytics)));
    }

    /** What was logged under this tag, a line each. */
    public static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** Checks that what was logged under this tag holds the expected text. */
    public static void assertLogged(String tag, String expected) {
        assertTrue(log(tag), log(tag).contains(expected));
    }

    /** Runs the main looper task by task for about ms, keeping each script the bridge sends. */
    public void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            while (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
                String js = shadowOf(webView).getLastEvaluatedJavascript();
                if (js != null && js != lastSeen) {
                    sent.add(js);
                    lastSeen = js;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
