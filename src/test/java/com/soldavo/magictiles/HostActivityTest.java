/*
 * Robolectric tests of UnityPlayerActivity2, the activity hosting the UnityPlayer view, and of
 * NotifyActivity, which relays notification taps. They check view setup and lifecycle forwarding,
 * clearing notifications on resume, the id hand-off from a tap and the one-shot id list kept in
 * preferences. They also check the country code, the music source given to NativeAudioPlayer,
 * forwarding of new intents to MessageForwardingService, and the bridge checks that only log. The
 * logged helper matches a log entry by tag and exact text, which is how calls into UnityPlayer are
 * observed.
 */
package com.soldavo.magictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ama.NativeAudioPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    /**
     * Needs an exact message match; a partial match does not count.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void startShowsUnityPlayerAndClearsNotificationsOnResume() {
        // Only create runs here, so a notification can be posted before resume and its removal on
        // resume can be seen.
        ActivityController<UnityPlayerActivity2> controller = Robolectric.buildActivity(UnityPlayerActivity2.class).create();
        UnityPlayerActivity2 activity = controller.get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification.Builder(activity, "Push").setSmallIcon(activity.getApplicationInfo().icon).build());
        assertEquals(1, shadowOf(manager).size());

        controller.start().resume().visible();

        // The UnityPlayer must be the first child of the content view. Its constructor records the
        // building activity in currentActivity.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(0, shadowOf(manager).size());
        // Pausing is expected to forward to UnityPlayer.pause, which logs "pause".
        controller.pause();
        assertTrue(logged("UnityPlayer", "pause"));
    }

    @Test
    public void tapRelayStoresIdForLinkedNotify() {
        UnityPlayerActivity2 game = Robolectric.setupActivity(UnityPlayerActivity2.class);
        // -1 is the value before any tap is relayed.
        assertEquals(-1, game.LinkedNotify());

        // Id 0 is used so the result differs from the default -1.
        Intent tap = new Intent(game, NotifyActivity.class).putExtra("id", 0);
        NotifyActivity relay = Robolectric.buildActivity(NotifyActivity.class, tap).create().get();

        // The relay finishes itself and starts the game without FLAG_ACTIVITY_NO_HISTORY. The
        // tapped id then becomes visible through LinkedNotify on the already running game
        // activity.
        assertTrue(relay.isFinishing());
        Intent opened = shadowOf(relay).getNextStartedActivity();
        assertEquals(UnityPlayerActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertEquals(0, game.LinkedNotify());
    }

    @Test
    public void getPrefNotifyReturnsIdsOnce() {
        UnityPlayerActivity2 activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        // commit writes synchronously, so the value is in place before GetPrefNotify reads it.
        activity.getSharedPreferences("notify_cache", Context.MODE_PRIVATE).edit().putString("ids", "3,9").commit();

        assertEquals("3,9", activity.GetPrefNotify());
        // The first read returns the stored list and clears it, so a second read gives an empty
        // string.
        assertEquals("", activity.GetPrefNotify());
    }

    @Test
    public void countryCodeFromNetworkElseLocale() {
        UnityPlayerActivity2 activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setNetworkCountryIso("vn");
        // A network ISO code is returned twice, joined by a comma.
        assertEquals("vn,vn", activity.UnityGetCountryCode());

        shadowOf(telephony).setNetworkCountryIso("");
        // With no network code, the default locale's country code and display name are used, which
        // under Robolectric's default en-US gives "US,United States".
        assertEquals("US,United States", activity.UnityGetCountryCode());
    }

    @Test
    public void musicPlayerGetsFileOrAssetSource() throws Exception {
        UnityPlayerActivity2 activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        // A 123-byte temp file, so the reported length can be checked against the file size.
        File song = File.createTempFile("song", ".ogg");
        Files.write(song.toPath(), new byte[123]);

        // A file source is passed as its own path, with offset 0 and the whole file length.
        assertTrue(activity.UnityLoadMusicPlayer(song.getPath(), false, ""));
        assertEquals(song.getPath(), NativeAudioPlayer.path);
        assertEquals(0, NativeAudioPlayer.offset);
        assertEquals(123, NativeAudioPlayer.length);

        // An asset source is passed as the package file path, at the asset's offset inside it and
        // with its 64-byte length. A missing asset makes the call return false.
        assertTrue(activity.UnityLoadMusicPlayer("", true, "song.mp3"));
        assertEquals(activity.getPackageResourcePath(), NativeAudioPlayer.path);
        assertTrue(NativeAudioPlayer.offset > 0);
        assertEquals(64, NativeAudioPlayer.length);

        assertFalse(activity.UnityLoadMusicPlayer("", true, "missing.mp3"));

        // NativeAudioPlayer's static fields hold the last values received, so each call can be
        // checked right after it.
        activity.UnityPlayAtPostion(1500L, 0.5f, 30f);
        assertEquals(1500L, NativeAudioPlayer.position);
        assertEquals(0.5f, NativeAudioPlayer.volume, 0f);
        assertEquals(30f, NativeAudioPlayer.limitLength, 0f);
        // Playing muted at start is expected to mean position 0 and volume 0.
        activity.UnityPlayMuteAtStart();
        assertEquals(0L, NativeAudioPlayer.position);
        assertEquals(0f, NativeAudioPlayer.volume, 0f);
    }

    @Test
    public void newIntentIsForwardedToMessaging() {
        ActivityController<UnityPlayerActivity2> controller = Robolectric.buildActivity(UnityPlayerActivity2.class).setup();
        Intent intent = new Intent().setData(Uri.parse("game://open")).putExtra("info", "payload");

        // The new intent must be forwarded to MessageForwardingService with the messaging RECEIVE
        // action, keeping its data URI and extras.
        controller.newIntent(intent);

        Intent forwarded = shadowOf(controller.get()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("payload", forwarded.getStringExtra("info"));
        assertEquals(Uri.parse("game://open"), forwarded.getData());
    }

    @Test
    public void bridgeChecksWriteLog() {
        // UnityTest and the static TestStatic only log fixed messages under the "Unity" tag, which
        // the assertions match exactly.
        Robolectric.setupActivity(UnityPlayerActivity2.class).UnityTest();
        UnityPlayerActivity2.TestStatic();

        assertTrue(logged("Unity", "Test Native"));
        assertTrue(logged("Unity", "Unity TestStatic Ne Java"));
    }
}
