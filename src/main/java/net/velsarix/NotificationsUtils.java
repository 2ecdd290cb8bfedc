/*
 * Reports whether the app may post notifications, using the application context of Unity's current
 * activity. From KitKat on, it reads the post-notification app op for this app's uid and package
 * through AppOpsManager and reflection. Below KitKat, or when any reflective step throws, the
 * default of true is returned.
 */
package net.velsarix;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationsUtils {


    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean CheckEnableNotification() {
        // Starting at true makes older SDKs and every caught exception report notifications as
        // enabled.
        boolean result = true;
       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
           AppOpsManager mAppOps = (AppOpsManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
           ApplicationInfo appInfo = UnityPlayer.currentActivity.getApplicationContext().getApplicationInfo();
           String pkg = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
           int uid = appInfo.uid;
           Class appOpsClass = null;
           try {
               // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
               appOpsClass = Class.forName(AppOpsManager.class.getName());
               Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
               Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
               // OP_POST_NOTIFICATION is read as a static field, so the object passed to get plays
               // no part in the value.
               int value = (int) opPostNotificationValue.get(Integer.class);
               Integer mode = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
               // Only MODE_ALLOWED gives true, so modes such as ignored or errored report
               // notifications as disabled.
               result = (mode == AppOpsManager.MODE_ALLOWED);
            }catch(Exception e){

            }
       }
        return result;
    }

}
