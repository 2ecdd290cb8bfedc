/*
 * Turns the Android result of a runtime permission request into a status string sent to the Unity
 * object UniAndroidPermission. Request code 0 is the one PermissionManager.requestPermission uses.
 * Its results are judged against PermissionManager.mPermissionStr and perms, so that call must
 * have run first to fill them. Any other request code reports OTHER.
 */
package net.velsarix;

import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class OverrideUnityActivity extends UnityPlayerActivity {

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.d("Unity","onRequestPermissionsResult");
    // The superclass handler runs before the result is forwarded to Unity.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 0:
        // Android gives empty result arrays when the request interaction is interrupted, and that
        // case falls through to NERVER_ASK_ACTIVED.
        if (grantResults.length > 0) {
          boolean isAllow = false;
          for (int i = 0; i < grantResults.length; i++) {
            // One grant among the results is enough to report USER_REPOSNE.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
              UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE");
              isAllow = true;
              break;
            }
          }

          // With nothing granted, perms tells whether any of these permissions wanted a rationale
          // before the dialog; if one did, the denial is treated as a plain user response.
          if (!isAllow) {
            for (int i = 0; i < PermissionManager.mPermissionStr.length; i++) {
              if (PermissionManager.perms.get(PermissionManager.mPermissionStr[i]).booleanValue()) {
                isAllow = true;
                break;
              }
            }
            if (isAllow) {
              UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE");
            } else {
              // A permission denied with never ask again shows no rationale before the request or
              // after it. This loop then finds none, and NERVER_ASK_ACTIVED is sent.
              boolean noRationaleShown = true;
              for (int i = 0; i < PermissionManager.mPermissionStr.length; i++) {
                if (UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(PermissionManager.mPermissionStr[i])) {
                  noRationaleShown = false;
                  break;
                }
              }
              if (noRationaleShown) {
                UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "NERVER_ASK_ACTIVED");
              } else {
                UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE");
              }
            }
          }
        } else {
          UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "NERVER_ASK_ACTIVED");
        }
        break;
      default:
        UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "OTHER");
        break;
     }
    }
  }
