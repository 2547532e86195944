/* Stand-in for AppMetrica Push's FCM handler, which no registry here serves. A message is
 * AppMetrica's when its data holds the key "yamp"; its keys "title", "text" and "payload" fill the
 * notification, and "silent" = "true" broadcasts the payload (ACTION_SILENT_PUSH, to this app) in
 * place of a notification. A tap on the notification opens the app with ACTION_OPEN and the
 * payload in EXTRA_PAYLOAD. Other messages are left alone. */
package com.yandex.metrica.push.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.Map;

public class MetricaMessagingService {
    public static final String ACTION_OPEN = "com.yandex.metrica.push.action.OPEN";
    public static final String ACTION_SILENT_PUSH = "com.yandex.metrica.push.action.SILENT_PUSH";
    public static final String EXTRA_PAYLOAD = ".extra.payload";
    private static final String CHANNEL = "appmetrica_push";
    private static String token;

    public void processToken(Context context, String token) {
        MetricaMessagingService.token = token;
        Log.i(YandexMetricaPush.TAG, "token " + token);
    }

    public void processPush(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (!data.containsKey("yamp")) {
            return;
        }
        Log.i(YandexMetricaPush.TAG, "push " + data);
        String payload = data.get("payload");
        String pkg = context.getPackageName();
        if ("true".equals(data.get("silent"))) {
            context.sendBroadcast(new Intent(ACTION_SILENT_PUSH).setPackage(pkg).putExtra(EXTRA_PAYLOAD, payload));
            return;
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(pkg)
                .setAction(ACTION_OPEN).putExtra(EXTRA_PAYLOAD, payload);
        int id = data.hashCode();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "AppMetrica", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getResources().getIdentifier("notification_icon", "drawable", pkg))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
