/*
 * Handles the broadcast sent when a notification is tapped. It dismisses the notification named by
 * the push_id extra, relaunches the app named by the package extra with the info and extra_info
 * extras copied over, and then forwards info to Unity. Every exception on this path is caught and
 * only logged, so a failed launch leaves the notification dismissed while nothing is opened.
 */
package com.britetix.localpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PushAction extends BroadcastReceiver {
    public static final String TAG = "PushAction";
    /**
     * Name of the Unity GameObject that receives the info string, and the method called on it.
     */
    public static final String UnityObject = "PushAction";
    public static final String UnityFuncion = "OnOpenFromNotification";
    private static void ShowLog(String message)
    {
        Log.d(TAG, message);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            ShowLog("GetIntentData info:"+intent.getStringExtra("info"));
            ShowLog("GetIntentData package:"+intent.getStringExtra("package"));
            ShowLog("GetIntentData extra_info:"+intent.getStringExtra("extra_info"));

            String info = intent.getStringExtra("info");
            String package_name = intent.getStringExtra("package");
            
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a push_id extra the default -10000 is cancelled, which matches nothing
            // unless a notification uses that id.
            notificationManager.cancel(intent.getIntExtra("push_id", -10000));
            if (package_name != null)
            {
                PackageManager pm = context.getPackageManager();
                // Returns null when the package has no launcher activity; the exception that
                // follows is caught below.
                final Intent notificationIntent = pm.getLaunchIntentForPackage(package_name);
                notificationIntent.setPackage(null);
                notificationIntent.putExtra("info", info);
                notificationIntent.putExtra("extra_info", intent.getStringExtra("extra_info"));
                // NEW_TASK is needed to start an activity from a receiver context; SINGLE_TOP
                // reuses the activity if it is already on top.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(notificationIntent);
                // Only non-null info is sent to Unity, after the activity start has been
                // requested.
                if(info!=null)
                    UnityPlayer.UnitySendMessage(UnityObject, UnityFuncion, info );
            }
        }
        catch (Exception e)
        {
            ShowLog("PushActionException:" + e.getMessage());
        }
    }

}
