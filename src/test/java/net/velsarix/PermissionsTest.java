/*
 * Robolectric tests of PermissionManager's static helpers and of how the two host activities
 * report permission answers. PermissionManager takes permission names joined by "-". Answers go
 * back through UnityPlayer.UnitySendMessage, whose log line lastAnswer reads. The shadow
 * application grants permissions, and the shadow package manager sets the rationale flag that
 * separates a plain refusal from a "never ask" one. The final test ties
 * NotificationsUtils.CheckEnableNotification to the POST_NOTIFICATION app-op mode.
 */
package net.velsarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.soldavo.magictiles.UnityPlayerActivity2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Takes the latest UnityPlayer log entry and returns the text after the first ": ". For a line
     * such as "UnitySendMessage A.B: OTHER", that gives "OTHER".
     */
    private static String lastAnswer() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.indexOf(": ") + 2);
    }

    /**
     * Sets what shouldShowRequestPermissionRationale reports for this permission.
     */
    private static void rationale(String permission, boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    @Test
    public void requestPermissionAsksOnlyForMissingOnes() {
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        rationale(AUDIO, true);

        // CAMERA is already granted, so only AUDIO may be requested, with request code 0.
        PermissionManager.requestPermission(CAMERA + "-" + AUDIO);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[] {AUDIO}, request.requestedPermissions);
        // perms is expected to hold true for AUDIO, the permission whose rationale flag was set
        // true.
        assertTrue(PermissionManager.perms.get(AUDIO));
        // A doubled separator leaves an empty name, which must not change what is requested.
        PermissionManager.requestPermission(CAMERA + "--" + AUDIO);
        assertArrayEquals(new String[] {AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        PermissionManager.requestPermission(CAMERA + "-" + AUDIO);
        // Once every named permission is granted, no request is made and PERMISSION_ACTIVE_ALL is
        // reported instead.
        assertEquals("PERMISSION_ACTIVE_ALL", lastAnswer());
    }

    @Test
    public void hostActivityReportsEachAnswer() {
        UnityPlayerActivity2 activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        PermissionManager.requestPermission(CAMERA);
        String[] asked = {CAMERA};

        // With code 0, a grant gives USER_REPOSNE_YES. A denial gives USER_REPOSNE_NO when a
        // rationale would be shown, and NERVER_ASK_ACTIVED when it would not. An empty result
        // array is also expected to report NERVER_ASK_ACTIVED.
        activity.onRequestPermissionsResult(0, asked, new int[] {GRANTED});
        assertEquals("USER_REPOSNE_YES", lastAnswer());
        rationale(CAMERA, true);
        activity.onRequestPermissionsResult(0, asked, new int[] {DENIED});
        assertEquals("USER_REPOSNE_NO", lastAnswer());
        rationale(CAMERA, false);
        activity.onRequestPermissionsResult(0, asked, new int[] {DENIED});
        assertEquals("NERVER_ASK_ACTIVED", lastAnswer());
        activity.onRequestPermissionsResult(0, asked, new int[0]);
        assertEquals("NERVER_ASK_ACTIVED", lastAnswer());
        // Any request code other than 0 reports OTHER, whatever the result.
        activity.onRequestPermissionsResult(5, asked, new int[] {GRANTED});
        assertEquals("OTHER", lastAnswer());
    }

    @Test
    public void overrideActivityReportsEachAnswer() {
        OverrideUnityActivity activity = Robolectric.setupActivity(OverrideUnityActivity.class);
        rationale(CAMERA, false);
        PermissionManager.requestPermission(CAMERA);
        String[] asked = {CAMERA};

        // OverrideUnityActivity reports USER_REPOSNE both for a grant and for a denial with
        // rationale. Only a denial without rationale gives NERVER_ASK_ACTIVED.
        activity.onRequestPermissionsResult(0, asked, new int[] {GRANTED});
        assertEquals("USER_REPOSNE", lastAnswer());
        activity.onRequestPermissionsResult(0, asked, new int[] {DENIED});
        assertEquals("NERVER_ASK_ACTIVED", lastAnswer());
        rationale(CAMERA, true);
        activity.onRequestPermissionsResult(0, asked, new int[] {DENIED});
        assertEquals("USER_REPOSNE", lastAnswer());
        activity.onRequestPermissionsResult(3, asked, new int[] {DENIED});
        assertEquals("OTHER", lastAnswer());
    }

    @Test
    public void hasPermissionUserRequestNeedsEveryNamedPermission() {
        Robolectric.setupActivity(UnityPlayerActivity2.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);

        // Empty names from "--" are ignored, so granted CAMERA alone passes. Adding ungranted
        // AUDIO fails, because every named permission is needed.
        assertTrue(PermissionManager.hasPermissionUserRequest(CAMERA + "--"));
        assertFalse(PermissionManager.hasPermissionUserRequest(CAMERA + "-" + AUDIO));
    }

    @Test
    public void notificationCheckFollowsAppOp() {
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity2.class);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int uid = activity.getApplicationInfo().uid;
        String op = AppOpsManager.OPSTR_POST_NOTIFICATION;

        // The mode is set for this app's uid and package, the pair the check is expected to read:
        // MODE_ALLOWED gives true and MODE_IGNORED gives false.
        shadowOf(appOps).setMode(op, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(NotificationsUtils.CheckEnableNotification());
        shadowOf(appOps).setMode(op, uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(NotificationsUtils.CheckEnableNotification());
    }
}
