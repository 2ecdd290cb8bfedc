// Stand-in for Firebase's push service, which no registry reached here serves and whose server
// can't be had. A started intent's extras become a RemoteMessage handed to onMessageReceived;
// the base handling only logs the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Logs here; Firebase's own base method does nothing.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived (base) from " + remoteMessage.getFrom() + ": " + remoteMessage.getData());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
