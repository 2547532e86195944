/*
 * Firebase messaging service that hands each incoming push and each new token to several handlers
 * in turn: the Capacitor push-notifications base class, then AppMetrica, then Pushwoosh. Messages
 * go to Pushwoosh only when its helper identifies them as Pushwoosh messages, while tokens go to
 * all three.
 */
package com.norrorex.app;

import com.capacitorjs.plugins.pushnotifications.MessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.firebase.PushwooshFcmHelper;
import com.yandex.metrica.push.firebase.MetricaMessagingService;

public class FirebaseMessagingMasterService extends MessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        new MetricaMessagingService().processPush(this, remoteMessage);
        if (PushwooshFcmHelper.isPushwooshMessage(remoteMessage)) {
            PushwooshFcmHelper.onMessageReceived(this, remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        new MetricaMessagingService().processToken(this, token);
        PushwooshFcmHelper.onTokenRefresh(token);
    }
}
