/*
 * Requests and checks Android runtime permissions named in one dash-separated string passed in
 * from Unity. requestPermission drops empty and already-granted names and stores the rest in
 * mPermissionStr, with their rationale state in perms. It then asks Android with request code 0,
 * and OverrideUnityActivity interprets that result from the same static fields. hasPermission and
 * hasPermissionUserRequest only check grants, and below Marshmallow they count everything as
 * granted.
 */
package net.velsarix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class PermissionManager {


    /**
     * Maps a permission name to whether a rationale was due before it was requested; entries from
     * earlier calls stay in the map.
     */
    public static HashMap<String,Boolean> perms=new HashMap<>();
    /**
     * Holds only the names still ungranted from the latest requestPermission call.
     */
    public static String[] mPermissionStr;

    public static void requestPermission(String permissions){
        // Runtime permissions start at Marshmallow, so older devices get OLDER_SDK and no dialog.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "OLDER_SDK");
            return;
        }
        String[] mPermission = ParseStringToArray(permissions);
        if(mPermission == null){
            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "PERMISSION_NOT_EXITS");
            return;
        }
        if(mPermission.length > 0) {
            int countPermission = 0;
            for (int i=0;i<mPermission.length;++i) {
                if(mPermission[i].equals("") || hasPermission(mPermission[i])){
                    // Empty and granted entries are blanked and counted so the copy below skips
                    // them. For example, 3 asked with 1 granted gives a 2-element mPermissionStr.
                    mPermission[i] = "";
                    countPermission++;
                }
            }
            // With the input "" the split yields one empty entry, which counts 1 of 1, so
            // PERMISSION_ACTIVE_ALL is sent without any dialog.
            if(countPermission >= mPermission.length){
                UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "PERMISSION_ACTIVE_ALL");
            }else{
            PermissionManager.mPermissionStr = new String[mPermission.length-countPermission];
            int index = 0;
            for(int i=0;i<mPermission.length;++i){
                if(!mPermission[i].equals("") && mPermission[i] != null){
                    PermissionManager.mPermissionStr[index] = mPermission[i] ;
                    // The rationale state is recorded before the dialog so the result handler can
                    // compare it with the state after the user answers.
                    PermissionManager.perms.put(PermissionManager.mPermissionStr[index], UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(PermissionManager.mPermissionStr[index]));
                    index++;
                }
            }
              // Request code 0 is the only code OverrideUnityActivity classifies in detail.
              UnityPlayer.currentActivity.requestPermissions(PermissionManager.mPermissionStr, 0);
            }
        } else {
            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "PERMISSION_NOT_EXITS");
        }
    }


    public static String[] ParseStringToArray(String permissions){
        // With "A--B" the split gives A, an empty entry and B; the empty entry is skipped later. A
        // trailing dash adds nothing, because split drops trailing empty strings.
        return permissions.split("-");
    }

    public static boolean hasPermission(String permission) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        if(UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }

    public void RequestActive(){
    }

    /**
     * Returns false at the first non-empty name that is not granted, so true means every listed
     * permission is held.
     */
    public static boolean hasPermissionUserRequest(String permission){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        String[] mPermission = ParseStringToArray(permission);
        if(mPermission == null || mPermission.length == 0){
            return true;
        }
        Context c = UnityPlayer.currentActivity.getApplicationContext();
        for(int i=0;i<mPermission.length;++i){
            if(!mPermission[i].equals("") && mPermission[i] != null){
                if(c.checkCallingOrSelfPermission(mPermission[i])!= PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }
}
