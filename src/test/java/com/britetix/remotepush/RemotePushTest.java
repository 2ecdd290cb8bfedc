/*
 * Robolectric tests for RemotePush, the messaging service that turns data messages into
 * notifications. The message helper builds a RemoteMessage from a Bundle. Its getData drops
 * "from", so the service sees only the type and json_data entries. A message whose type equals
 * MARKED_TYPE and whose JSON is a full NotificationData must be shown, under an id other than the
 * one in that JSON. The other messages tested must show nothing.
 */
package com.britetix.remotepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.britetix.localpush.NotificationData;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    /**
     * Only messages with this type value are expected to be turned into notifications.
     */
    private static final String MARKED_TYPE = "amanotes_local";

    private static RemoteMessage message(String type, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("type", type);
        bundle.putString("json_data", json);
        return new RemoteMessage(bundle);
    }

    @Test
    public void markedMessagesBecomeNotificationsWithFreshIds() throws InterruptedException {
        // setupService runs onCreate, so the service has a context to fetch the notification
        // manager from.
        RemotePush service = Robolectric.setupService(RemotePush.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationData data = new NotificationData();
        // The payload has id 7 and delay 0, so it is shown at once on receipt.
        data.InitPushInfoOnly(7, 0, "Event", "Starts now", "event");
        String json = new Gson().toJson(data);

        service.onMessageReceived(message(MARKED_TYPE, json));
        Thread.sleep(5); // a later message, so a later millisecond
        service.onMessageReceived(message(MARKED_TYPE, json));

        // Both copies stay active, so each got its own id and neither reused 7 from the payload;
        // equal ids would have left one notification.
        StatusBarNotification[] shown = manager.getActiveNotifications();
        assertEquals(2, shown.length);
        assertNotEquals(7, shown[0].getId());
        assertNotEquals(7, shown[1].getId());
    }

    @Test
    public void otherMessagesPostNothing() {
        RemotePush service = Robolectric.setupService(RemotePush.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        // The first message has an unmarked type. The second is marked, but its JSON has only a
        // type, with no title, content or delay.
        service.onMessageReceived(message("promo", "{\"type\":1,\"after_second\":0}"));
        service.onMessageReceived(message(MARKED_TYPE, "{\"type\":1}"));

        assertEquals(0, notifications.size());
        // Exactly one entry is expected under the tag that the base onMessageReceived logs with.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseMessaging").size());
    }
}
