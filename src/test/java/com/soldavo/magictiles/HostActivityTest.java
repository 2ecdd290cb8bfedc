package com.soldavo.magictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void startShowsUnityPlayerAndClearsNotificationsOnResume() {
        ActivityController<UnityPlayerActivity2> controller = Robolectric.buildActivity(UnityPlayerActivity2.class).create();
        UnityPlayerActivity2 activity = controller.get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification.Builder(activity, "Push").setSmallIcon(activity.getApplicationInfo().icon).build());

        assertEquals(1, shadowOf(manager).size());

        controller.start().resume().visible();

        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(0, shadowOf(manager).size());
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.equals("pause")));
    }
}
