package com.norrorex.app;

import static com.norrorex.app.AppHarness.assertLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * Opened pushes, Pushwoosh, FCM fan-out. In that order: Branch and Pushwoosh keep
 * their state for the process, and Branch follows only the first app's activity.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest {
    private AppHarness app;

    @Before
    public void start() throws Exception {
        // Turns on the AppMetrica and Analytics logs that assertLogged reads.
        AppHarness.logSdkCalls();
        app = new AppHarness();
    }

    /**
     * Every notification posted so far, read from the shadow of the NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf(app.activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Opens each notification on the channel by handing the running activity the Intent saved in
     * the notification's content PendingIntent. It then pumps 300 ms so the events this causes
     * land in app.sent.
     */
    private void tap(String channel) throws InterruptedException {
        for (Notification notification : notifications()) {
            if (notification.getChannelId().equals(channel)) {
                app.controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
            }
        }
        app.pump(300);
    }

    @Test
    public void b_pushwooshRegistersOnlyWithATokenThenUpdatesAndResets() throws Exception {
        app.assertReply("\"success\":true", "Pushwoosh", "registerForPushNotifications", "{}");
        // Before any token exists, registration is reported to AppMetrica as pushwoosh_init with
        // the no-token reason.
        assertLogged("AppMetrica",
                "Event received: pushwoosh_init. With value: No push token: Firebase has not delivered one");
        // A token delivered through the FCM service lets the second registration report success.
        app.fcm().onNewToken("token-1");
        app.call("Pushwoosh", "registerForPushNotifications", "{}");
        assertLogged("AppMetrica", "Event received: pushwoosh_init. With value: success");

        app.call("Pushwoosh", "updateProfile", "{\"id\":\"u1\",\"email\":\"a@b.c\",\"stage\":\"s2\"}");
        // The tags carry the given stage plus defaults for fields not sent:
        // isDailyNotificationsActive false and isNotificationPermissionGranted "unknown".
        assertLogged("Pushwoosh", "user id u1\nemail a@b.c\ntags {\"stage\":\"s2\",\"isDailyNotificationsActive\":false,"
                + "\"isNotificationPermissionGranted\":\"unknown\"}\n");
        app.call("Pushwoosh", "reset", "{}");
        assertTrue(AppHarness.log("Pushwoosh").endsWith("unregister\nuser id " + com.pushwoosh.Pushwoosh.getInstance().getHwid() + "\n"));
    }

    @Test
    public void c_fcmMessagesAndTokensReachEveryHandler() throws Exception {
        // listen returns the addListener callback id. Events for that listener reuse the id, so
        // find gives the latest one.
        String received = app.listen("PushNotifications", "pushNotificationReceived");
        String registration = app.listen("PushNotifications", "registration");
        app.fcm().onNewToken("token-2");
        // "yamp" marks an AppMetrica message. The same message must also reach the
        // PushNotifications listener.
        app.fcm().onMessageReceived(AppHarness.message(Map.of("yamp", "1", "title", "Week 12", "payload", "p1")));
        app.pump(300);
        // The one token is expected to reach the JS registration listener, AppMetricaPush and
        // Pushwoosh.
        assertTrue(app.find(registration).contains("\"data\":{\"value\":\"token-2\"}"));
        assertTrue(app.find(received).contains("\"title\":\"Week 12\""));
        assertLogged("AppMetricaPush", "token token-2");
        assertLogged("Pushwoosh", "push token token-2");
        assertEquals(1, notifications().size()); // AppMetrica's, and none from Pushwoosh
        assertEquals("appmetrica_push", notifications().get(0).getChannelId());

        // A "pushwoosh" message is expected to add a second notification and reach the same JS
        // listener.
        app.fcm().onMessageReceived(AppHarness.message(Map.of("pushwoosh", "1", "title", "Hello")));
        app.pump(300);
        assertEquals(2, notifications().size());
        assertTrue(app.find(received).contains("\"title\":\"Hello\""));

        // A silent AppMetrica message is expected to go out as a broadcast rather than a
        // notification. The first recorded broadcast carries the payload, and the manifest must
        // route it to SilentPushReceiver.
        app.fcm().onMessageReceived(AppHarness.message(Map.of("yamp", "1", "silent", "true", "payload", "p2")));
        Intent silent = shadowOf(app.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("p2", silent.getStringExtra(".extra.payload"));
        assertEquals(SilentPushReceiver.class.getName(),
                app.activity.getPackageManager().queryBroadcastReceivers(silent, 0).get(0).activityInfo.name);
    }

    @Test
    public void a_openedPushesReachJs() throws Exception {
        app.listen("BranchDeepLinks", "initError");
        String appMetrica = app.listen("AppMetrica", "openPushNotification");
        String pushwoosh = app.listen("Pushwoosh", "openPushNotification");
        app.fcm().onMessageReceived(AppHarness.message(Map.of("yamp", "1", "payload", "{\"screen\":\"week\"}")));
        tap("appmetrica_push");
        // The AppMetrica payload reaches JS as a string under data.data, so its JSON is escaped.
        assertTrue(app.find(appMetrica).contains("\"data\":{\"data\":\"{\\\"screen\\\":\\\"week\\\"}\"}"));
        app.fcm().onMessageReceived(AppHarness.message(Map.of("pushwoosh", "1", "link", "/a/1")));
        tap("pushwoosh");
        // The reply's JSON escapes each slash, so "/a/1" appears as "\/a\/1".
        assertTrue(app.find(pushwoosh).contains("\"link\":\"\\/a\\/1\""));
        // Opening pushes must not make Branch send an "Intra-app linking" error to JS.
        assertFalse(app.sent.toString(), app.sent.toString().contains("Intra-app linking"));

        // An OPEN intent with no payload is still expected to notify the listener, with empty
        // data.
        app.controller.newIntent(new Intent("com.yandex.metrica.push.action.OPEN"));
        app.pump(300);
        assertTrue(app.find(appMetrica).endsWith("\"data\":{}})"));
        // Clearing sent makes find return null unless the next intent produces a new event.
        app.sent.clear();
        app.controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "not json"));
        app.pump(300);
        // A PUSH_RECEIVE_EVENT extra that is not JSON must produce no Pushwoosh event.
        assertNull(app.find(pushwoosh));
    }
}
