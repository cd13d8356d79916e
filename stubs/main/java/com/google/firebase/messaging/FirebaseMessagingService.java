/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no support-library-era Firebase
 * is served): the service a push message is delivered to, with onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
