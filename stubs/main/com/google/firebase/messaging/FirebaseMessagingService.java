// Stand-in for Firebase Messaging's service: a plain Service whose onMessageReceived the app
// overrides; a run does Firebase's part by creating the service and handing it a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
