/* Stand-in for Pushwoosh's FCM helper, which no registry here serves. A message is Pushwoosh's when
 * its data holds the key "pushwoosh"; its keys "title" and "message" fill the notification, whose
 * tap opens the app with all of the message's data as a JSON string in the extra
 * PUSH_RECEIVE_EVENT. */
package com.pushwoosh.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.Pushwoosh;

import org.json.JSONObject;

import java.util.Map;

public final class PushwooshFcmHelper {
    public static final String EXTRA_PUSH = "PUSH_RECEIVE_EVENT";
    private static final String CHANNEL = "pushwoosh";

    private PushwooshFcmHelper() {
    }

    public static boolean isPushwooshMessage(RemoteMessage message) {
        return message.getData().containsKey("pushwoosh");
    }

    public static void onTokenRefresh(String token) {
        Pushwoosh.getInstance().setPushToken(token);
    }

    public static void onMessageReceived(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        Log.i(Pushwoosh.TAG, "push " + data);
        String pkg = context.getPackageName();
        Intent open = context.getPackageManager().getLaunchIntentForPackage(pkg)
                .putExtra(EXTRA_PUSH, new JSONObject(data).toString());
        int id = data.hashCode();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Pushwoosh", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getResources().getIdentifier("pw_notification", "drawable", pkg))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
