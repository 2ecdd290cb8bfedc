/*
 * Robolectric tests for the local push path. Each test builds a NotificationData, serializes it
 * with Gson and passes it to PushManager.UnityRegisterPushNotification. It then checks what the
 * shadow NotificationManager and AlarmManager hold. The tests expect a zero delay to post at once.
 * Notifications that wait on a picture download are polled for instead. A positive delay must
 * schedule an RTC_WAKEUP alarm, and firing that alarm posts the notification. Other tests cover
 * channels, cancelling, clearing, tapping, launch intent data and the log switch, each against a
 * fresh UnityPlayerActivity2 set up by launchGame.
 */
package com.britetix.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.soldavo.magictiles.UnityPlayerActivity2;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private UnityPlayerActivity2 activity;
    /**
     * These shadows expose what was posted and scheduled through this test's activity, so
     * assertions can read them directly.
     */
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void launchGame() {
        // setupActivity runs create, start and resume, so the game activity is live before any
        // PushManager call is made.
        activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds a payload whose title, content and extra_info all carry the id. For example, id 20
     * gives title "Title 20", which lets assertions tell notifications apart.
     */
    private static NotificationData data(int id, int type, long afterSecond) {
        NotificationData data = new NotificationData();
        data.notification_id = id;
        data.type = type;
        data.after_second = afterSecond;
        data.title = "Title " + id;
        data.content = "Content " + id;
        data.extra_info = "extra " + id;
        return data;
    }

    /**
     * The entry point takes the payload as a JSON string, so the object is serialized with Gson
     * first.
     */
    private static void register(NotificationData data) {
        PushManager.UnityRegisterPushNotification(new Gson().toJson(data));
    }

    /**
     * Reads the style class name that a Notification.Builder records in the extras, for example
     * BigTextStyle's class name.
     */
    private static String template(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s in all. Each round idles the main looper
     * so work posted after a download can run. Returns null if the notification never appears.
     */
    private Notification awaitNotification(int id) throws InterruptedException {
        for (int i = 0; i < 500 && notifications.getNotification(id) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notifications.getNotification(id);
    }

    @Test
    public void channelIsCreatedWithPushForEmptyId() {
        // An empty id is expected to fall back to the channel id "Push", while a named id is used
        // as given.
        PushManager.UnityCreateNotificationChannel("", "Game", "News from the game");
        PushManager.UnityCreateNotificationChannel("events", "Events", "Event news");

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("News from the game", manager.getNotificationChannel("Push").getDescription());
        assertEquals("Event news", manager.getNotificationChannel("events").getDescription());
    }

    @Test
    public void immediateNotificationIsBuiltPerType() {
        // Every payload here has delay 0, so each notification must already be posted when
        // register returns; no waiting is done.
        NotificationData withButton = data(1, NotificationType.PUSH_NORMAL, 0);
        withButton.button_name = "Play";
        // An icon_button of 2 is expected to select the drawable push_icon_2 for the action.
        withButton.icon_button = 2;
        register(withButton);
        register(data(3, NotificationType.CUSTOM_UI, 0));
        register(data(5, NotificationType.CUSTOM_UI_2, 0));
        NotificationData byApp = data(8, NotificationType.CUSTOM_BY_APP_EXPAND, 0);
        // For this type the small layout is looked up by the resource name in layout_small, here
        // custom_notification_big.
        byApp.layout_small = "custom_notification_big";
        register(byApp);
        register(data(4, NotificationType.CUSTOM_UI_EXPAND, 0));

        Notification button = notifications.getNotification(1);
        assertEquals(Notification.BigTextStyle.class.getName(), template(button));
        assertEquals("Play", button.actions[0].title.toString());
        assertEquals(R.drawable.push_icon_2, button.actions[0].getIcon().getResId());
        assertEquals("Push", button.getChannelId());
        // CUSTOM_UI and CUSTOM_UI_2 are expected to share the custom_s2_small layout, while
        // CUSTOM_UI_EXPAND uses custom_notification_small.
        assertEquals(R.layout.custom_s2_small, notifications.getNotification(3).contentView.getLayoutId());
        assertEquals(R.layout.custom_s2_small, notifications.getNotification(5).contentView.getLayoutId());
        assertEquals(R.layout.custom_notification_big, notifications.getNotification(8).contentView.getLayoutId());
        assertEquals(R.layout.custom_notification_small, notifications.getNotification(4).contentView.getLayoutId());
    }

    @Test
    public void delayedNotificationComesWhenAlarmFires() {
        // before and after bracket the registration call, because the trigger time is computed
        // from the current time inside it. A delay of 90 seconds becomes 90000 ms added to that
        // time, so the trigger must fall inside the bracketed window shifted by 90000.
        long before = System.currentTimeMillis();
        register(data(20, NotificationType.CUSTOM_UI_2, 90));
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 90000 && alarm.getTriggerAtMs() <= after + 90000);
        // Nothing is shown until the alarm fires.
        assertNull(notifications.getNotification(20));

        // fireAlarm sends the alarm's PendingIntent. Idling the main looper lets that broadcast
        // reach its receiver before the check.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title 20", notifications.getNotification(20).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void payloadsThatTheCodeRejectsShowNothing() {
        // Two cases are expected to post nothing: a NONE type, and a broadcast to PushManager that
        // carries no payload extras.
        register(data(30, NotificationType.NONE, 0));
        new PushManager().onReceive(activity, new Intent(activity, PushManager.class));

        assertEquals(0, notifications.size());
    }

    @Test
    public void imageNotificationsUseDownloadedAndAssetPictures() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/test/assets/picture.png"));
        // Port 0 lets the system pick a free port on the loopback address, and the URL is then
        // built from the bound port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the test PNG with its exact length so the download receives a complete image.
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
        try {
            NotificationData bigPicture = data(41, NotificationType.PUSH_NORMAL, 0);
            bigPicture.url_image = url;
            bigPicture.button_name = "Look";
            // A PUSH_IMAGE_INSIDE payload with a logo URL is expected to use MediaStyle; the
            // PUSH_NORMAL one with url_image uses BigPictureStyle.
            NotificationData media = data(42, NotificationType.PUSH_IMAGE_INSIDE, 0);
            media.url_image_logo = url;
            media.button_name = "Listen";
            register(bigPicture);
            register(media);
            // Picture notifications appear only after their download finishes, which is why these
            // use polling instead of a direct read.
            Notification picture = awaitNotification(41);
            assertEquals(Notification.BigPictureStyle.class.getName(), template(picture));
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
            assertEquals(Notification.MediaStyle.class.getName(), template(awaitNotification(42)));

            NotificationData expand = data(44, NotificationType.CUSTOM_UI_EXPAND, 0);
            // A bare name rather than a URL, which the test's name treats as an asset picture. The
            // logo still comes over HTTP. The result must keep both custom layouts and carry a
            // large icon.
            expand.url_image = "picture.png";
            expand.url_image_logo = url;
            register(expand);
            Notification layouts = awaitNotification(44);
            assertEquals(R.layout.custom_notification_small, layouts.contentView.getLayoutId());
            assertEquals(R.layout.custom_notification_big, layouts.bigContentView.getLayoutId());
            assertNotNull(layouts.getLargeIcon());
        } finally {
            // Stopping in finally releases the port and server thread even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void cancelledNotificationNeverComes() {
        // A 60 s delay schedules an alarm, which cancelling by id must disarm.
        register(data(50, NotificationType.CUSTOM_UI_2, 60));

        PushManager.UnityCancelNotificationById(50);

        // Sends whatever alarms remain. A cancelled PendingIntent throws CanceledException on
        // send, and that is the expected outcome.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            try {
                alarm.operation.send();
            } catch (PendingIntent.CanceledException expected) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(50));
    }

    @Test
    public void clearAllRemovesShowingNotifications() {
        register(data(60, NotificationType.CUSTOM_UI_2, 0));
        register(data(61, NotificationType.CUSTOM_UI, 0));
        // Both payloads have delay 0, so both are showing before the clear.
        assertEquals(2, notifications.size());

        PushManager.UnityClearAllShowingNotification();

        assertEquals(0, notifications.size());
    }

    @Test
    public void intentDataComesFromLaunchIntent() {
        // A second activity is started with an info extra, and UnityGetIntentData is expected to
        // read extras from that launch intent.
        Intent launch = new Intent(activity, UnityPlayerActivity2.class).putExtra("info", "{\"a\":1}");
        Robolectric.buildActivity(UnityPlayerActivity2.class, launch).setup();

        assertEquals("{\"a\":1}", PushManager.UnityGetIntentData("info"));
        // A missing key is expected to yield an empty string, not null.
        assertEquals("", PushManager.UnityGetIntentData("missing"));
    }

    @Test
    public void setLogFalseSilencesPushManager() {
        // This assertion also pins the reported minimum SDK value at 16.
        assertEquals(16, PushManager.UnityGetMinSdkSupport());
        PushManager.UnitySetLog(false);
        // The log switch is static state, so finally turns it back on even when the assertion
        // fails.
        try {
            register(data(70, NotificationType.CUSTOM_UI_2, 0));
            assertTrue(ShadowLog.getLogsForTag("PushManager").isEmpty());
        } finally {
            PushManager.UnitySetLog(true);
        }
        // With logging on again, the same kind of call must write under the PushManager tag. That
        // shows the earlier silence came from the switch.
        register(data(71, NotificationType.CUSTOM_UI_2, 0));
        assertFalse(ShadowLog.getLogsForTag("PushManager").isEmpty());
    }

    @Test
    public void tapOpensGameAndTellsUnity() throws Exception {
        register(data(80, NotificationType.CUSTOM_UI_2, 0));
        Notification shown = notifications.getNotification(80);

        // Sending the content intent simulates a tap, and idling the looper lets its effects run.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // After the tap the notification must be gone. The game must also be started with
        // extra_info and the full payload JSON under info, and that same JSON must reach
        // PushAction.OnOpenFromNotification, seen through UnityPlayer's UnitySendMessage log line.
        assertNull(notifications.getNotification(80));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("extra 80", opened.getStringExtra("extra_info"));
        String info = opened.getStringExtra("info");
        assertEquals(80, new Gson().fromJson(info, NotificationData.class).notification_id);
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(l -> l.msg.equals("UnitySendMessage PushAction.OnOpenFromNotification: " + info)));

        // With url_redirect set, the content intent must be an ACTION_VIEW on that URL.
        NotificationData link = data(81, NotificationType.CUSTOM_UI_2, 0);
        link.url_redirect = "https://example.org/event";
        register(link);
        Intent view = shadowOf(notifications.getNotification(81).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link.url_redirect), view.getData());
    }

    @Test
    public void initPayloadsAreAccepted() {
        NotificationData button = new NotificationData();
        // These payloads are built through the Init helpers instead of setting fields directly.
        button.InitChannel("events");
        button.InitPushWithButton(90, 0, "Daily", "Come back", "daily", "Play");
        register(button);
        NotificationData later = new NotificationData();
        // The delay of 30 makes 91 the single scheduled alarm. Meanwhile 90, with delay 0, shows
        // at once on the "events" channel with its "Play" button.
        later.InitPushOpenLink(91, 30, "Event", "Starts soon", "event", "", "https://example.org", "Open");
        register(later);

        Notification shown = notifications.getNotification(90);
        assertEquals("events", shown.getChannelId());
        assertEquals("Play", shown.actions[0].title.toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
