package com.norrorex.app;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start here: `mvn -q test -Dtest=AppRun -Dcalls=FILE`. Starts the app in Robolectric,
 * then takes FILE a line at a time: a plugin call {"pluginId","methodName","options"}, a new intent
 * {"intent":{"action","extras"}} for the running activity, an FCM message {"fcm":{data}} or token
 * {"fcmToken":".."} for FirebaseMessagingMasterService. Prints each script the bridge sends to the
 * WebView ("<") and what the stand-ins under stubs/ log ("#").
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static final List<String> STAND_INS = List.of("Adapty", "AppMetricaPush", "Crisp", "Pushwoosh", "RuStoreReview");

    @Test
    public void run() throws Exception {
        AppHarness app = new AppHarness();
        int sent = 0;
        int logged = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            JSONObject in = new JSONObject(line);
            if (in.has("intent")) {
                JSONObject spec = in.getJSONObject("intent");
                Intent intent = new Intent(app.activity, MainActivity.class).setAction(spec.optString("action", null));
                strings(spec.optJSONObject("extras")).forEach(intent::putExtra);
                app.controller.newIntent(intent);
            } else if (in.has("fcm")) {
                app.fcm().onMessageReceived(AppHarness.message(strings(in.getJSONObject("fcm"))));
            } else if (in.has("fcmToken")) {
                app.fcm().onNewToken(in.getString("fcmToken"));
            } else {
                String method = in.getString("methodName");
                String id = app.post(in.getString("pluginId"), method, String.valueOf(in.optJSONObject("options")));
                app.settle();
                if (!method.equals("addListener")) { // a listener is answered by its events only
                    app.await(id, 10_000);
                }
            }
            app.pump(300);
            for (; sent < app.sent.size(); sent++) {
                System.out.println("< " + app.sent.get(sent));
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logged < logs.size(); logged++) {
                if (STAND_INS.contains(logs.get(logged).tag)) {
                    System.out.println("# " + logs.get(logged).tag + ": " + logs.get(logged).msg);
                }
            }
        }
    }

    private static Map<String, String> strings(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
