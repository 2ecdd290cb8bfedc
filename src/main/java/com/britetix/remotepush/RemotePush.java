/*
 * Turns incoming Firebase Cloud Messaging messages that carry a marker in their data "type" field
 * into local notifications. Messages without that marker go to the default service handling. For
 * marked messages, the JSON in "json_data" is parsed with Gson into NotificationData, given a
 * fresh id, serialized again and passed to PushManager. Any exception along that path is logged
 * and the message is dropped.
 */
package com.britetix.remotepush;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.britetix.localpush.NotificationData;
import com.britetix.localpush.PushManager;

public class RemotePush extends FirebaseMessagingService   {
    private static final String TAG = "AmanotesFirebasePush";
    Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        String pushType = remoteMessage.getData().get("type");
        // A missing "type" key, or a type without the marker in any letter case, is left to the
        // superclass.
        if(pushType == null || !pushType.toLowerCase().contains("amanotes"))
        {
            super.onMessageReceived(remoteMessage);
            return;
        }
        try
        {
            String notifyJson = remoteMessage.getData().get("json_data");
            // A payload of 10 characters or fewer is dropped without any logging.
            if(notifyJson == null || notifyJson.length() <= 10)
                return;
            Gson gson = new Gson();
            NotificationData mNotify = gson.fromJson(notifyJson, NotificationData.class);
            if(mNotify.type <= 0)
            {
                ShowLog("Can not push with type message is lower than 0 ");
                return;
            }
            // The id comes from the clock, so each message gets its own notification slot. The
            // modulo keeps the value in 0 to Integer.MAX_VALUE - 1 before the int cast. For
            // example, 5,000,000,000 ms gives 705,032,706.
            mNotify.notification_id = (int) (System.currentTimeMillis()%Integer.MAX_VALUE);
            PushManager.RegisterPushNotification(this, gson.toJson(mNotify));
        }
        catch (Exception ex)
        {
            Log.e("Amanotes Push", "AmanotesFirebasePush Exception:" + ex.getMessage());
        }

    }

    private static void ShowLog(String message)
    {
        Log.d(TAG, message);
    }

}
