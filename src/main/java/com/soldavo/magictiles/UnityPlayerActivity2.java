/*
 * Hosts the Unity player as the main activity and offers public helpers: notification-tap and
 * cached-id lookups, country detection, music loading and playback through NativeAudioPlayer, and
 * permission results sent back through UnitySendMessage. Lifecycle, focus, configuration and input
 * events are forwarded to the UnityPlayer built in onCreate, so every later callback depends on
 * that field being set there. NotifyActivity writes the static isTapNotify before it starts this
 * activity, and LinkedNotify reads it. Each resume also clears every notification this app has
 * shown.
 */
package com.soldavo.magictiles;

import Ama.NativeAudioPlayer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import net.velsarix.PermissionManager;

public class UnityPlayerActivity2 extends Activity
{
    /**
     * Assigned in onCreate and used without null checks by every lifecycle and input override, so
     * it must be set before any of them run.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Id of the notification that launched the app, or -1 when there is none. NotifyActivity sets
     * it from its intent's "id" extra, and it keeps that value until the next write.
     */
    public static int isTapNotify = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Only acts when a player is already held, quitting it first so two players never run at
        // once.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // The player view fills the whole window and takes focus so that key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        Log.w("Unity", "Unity Access Here");
        Log.d("Unity", "getPackageResourcePath: " + getPackageResourcePath());

    }

    /**
     * Read-and-clear: returns the "ids" string from the "notify_cache" preferences, or "" if it is
     * absent, then wipes the whole file. commit writes synchronously, so a second call returns ""
     * until something stores ids again.
     */
    public String GetPrefNotify(){
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("notify_cache",MODE_PRIVATE);
        String notifyIdList = preferences.getString("ids","");
        SharedPreferences.Editor editorAfter = preferences.edit();
        editorAfter.clear();
        editorAfter.commit();
        Log.w("Unity", "restoredTextAfter: " + notifyIdList);
        return notifyIdList;
    }

    public int LinkedNotify(){
        return UnityPlayerActivity2.isTapNotify;
    }

    /**
     * The new intent is only relayed: its extras and data are sent to the messaging forwarding
     * service under the RECEIVE action. setIntent is not called, so getIntent() still returns the
     * launch intent.
     */
    @Override protected void onNewIntent(Intent intent)
    {
        // Forward the intent to Firebase messaging
        Intent propagatedIntent = new Intent(this,MessageForwardingService.class);
        propagatedIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        propagatedIntent.putExtras(intent);
        propagatedIntent.setData(intent.getData());
        startService(propagatedIntent);
    }

    public void UnityTest(){
        Log.w("Unity", "Test Native");
    }

    // Returns the locale country code and display name
    @SuppressWarnings("deprecation")
    private String[] GetCountryInfo(){
        String codeInfo;
        String displayCountry;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeInfo = mUnityPlayer.getContext().getResources().getConfiguration().getLocales().get(0).getCountry();
            displayCountry = mUnityPlayer.getContext().getResources().getConfiguration().getLocales().get(0).getDisplayCountry();
        } else {
            codeInfo = mUnityPlayer.getContext().getResources().getConfiguration().locale.getCountry();
            displayCountry = mUnityPlayer.getContext().getResources().getConfiguration().locale.getDisplayCountry();
        }
        return new String[] { codeInfo, displayCountry };
    }

    /**
     * Always yields "code,name" or "". The network country ISO is used when present and is
     * repeated on both sides, e.g. "us,us". Otherwise the locale fallback gives e.g. "US,United
     * States", and "" is returned if that fallback throws.
     */
    public String UnityGetCountryCode(){
        Log.w("Unity", "GetCountryCode Native");
        String countryCode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = telephonyManager.getNetworkCountryIso();
            Log.w("Unity", "GetCountryCode1:" + countryCode + "," + countryCode);
        }
        catch (Exception ex){
            Log.w("Unity", "GetCountryCode Telephone Exception:"+ex.getMessage());
        }
        // Reached when the network ISO is empty or the telephony lookup threw, since countryCode
        // then still holds "".
        if(countryCode.length() < 1){
            try {
                Log.w("Unity", "GetCountryCode Native");
                String[] countryInfo = GetCountryInfo();
                countryCode = countryInfo[0];
                String national = countryInfo[1];
                Log.w("Unity", "GetCountryCode:" + countryCode + "," + national);
                countryCode += ",";
                countryCode += national;
                return countryCode;
            }
            catch (Exception ex){
                Log.w("Unity", "GetCountryCode Exception:"+ex.getMessage());
                return "";
            }
        }
        // Repeating the code keeps the two-part comma format that the fallback branch returns.
        return (countryCode + "," +countryCode);
    }

    @Override protected void onDestroy ()
    {
        // The player is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        try
        {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Any failure to clear notifications is ignored so that resuming is never interrupted.
            notificationManager.cancelAll();
        }
        catch(Exception ex)
        {

        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// Multi-character key events go straight to the player. All others take normal dispatch
    	// and reach onKeyDown or onKeyUp, which inject them too.
    	if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
    		return mUnityPlayer.injectEvent(event);
    	return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Two sources. A file on disk is read whole, with offset 0 and the file size. An asset named
     * songName is located inside the installed package, with path set to the package file plus the
     * asset's start offset and length. Returns true only if the player setup call completes
     * without throwing; an exception, such as openFd failing on the asset, returns false.
     */
    public boolean UnityLoadMusicPlayer(String filePath, boolean useLocalData, String songName)
    {
        String path = "";
        int fileAoffset = 0;
        int fileAlength = 0;
        boolean isSucess = false;
        Log.d("Unity","UnityLoadMusicPlayer, filePath: " + filePath + "\t" +"isLocal: " + useLocalData + "\t" +"songName: " + songName);
        try
        {
            if(useLocalData == false)
            {
                File file = new File(filePath);
                fileAlength = (int)file.length();
                fileAoffset = 0;
                path = filePath;
            }
            else
            {
                AssetFileDescriptor fd = getAssets().openFd(songName);
                fileAoffset = (int)fd.getStartOffset();
                fileAlength = (int)fd.getLength();
                path = getPackageResourcePath();
                // Offset and length were copied out above, so the descriptor can be closed here.
                // The player receives only path, offset and length.
                try {
                    ParcelFileDescriptor fda = fd.getParcelFileDescriptor();
                    fda.close();
                } catch (IOException e) {
                    Log.e("Unity","Close error");
                }
            }
            Log.d("Unity","UnityLoadMusicPlayer, path: " + path + "\t" +"fileAoffset: " + fileAoffset + "\t" +"fileAlength: " + fileAlength);
            NativeAudioPlayer.onSettingMusicPlayer(path,fileAoffset,fileAlength);
            isSucess = true;
        }
        catch (Exception e)
        {
            Log.e("UnityError","UnityLoadMusicPlayer" + e.getMessage());
            isSucess = false;
        }
        return isSucess;
    }

    public void UnityPlayAtPostion(long position ,float volume,float limitLength)
    {
        Log.d("UNITY","Unity UnityPlayAtPostion:"+position+","+volume+","+limitLength);
        NativeAudioPlayer.onPlayAtPosition(position,volume,limitLength);
    }

    public void UnityPlayMuteAtStart() {
        Log.d("UNITY", "Unity UnityPlayMuteAtStart");
        // Same call as UnityPlayAtPostion, starting at position 0 with volume 0.
        NativeAudioPlayer.onPlayAtPosition(0L, 0.0f, 1.0f);
    }

    public static void TestStatic()
    {
        Log.e("Unity","Unity TestStatic Ne Java");
    }


    /**
     * Reports the result of request code 0 to the "UniAndroidPermission" object as
     * USER_REPOSNE_YES, USER_REPOSNE_NO, NERVER_ASK_ACTIVED or OTHER. Below API 23 nothing is
     * sent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        if (permissions == null || grantResults == null) {
            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "OTHER");
            return;
        }
        switch (requestCode) {
            case 0:
                boolean permitted = false;
                if (grantResults.length > 0) {
                    // The first grant or deny decides. A grant sends YES and leaves the loop. A
                    // deny returns at once, after the rationale check below.
                    for (int res = 0; res < grantResults.length; res++) {
                        if (grantResults[res] == PackageManager.PERMISSION_GRANTED) {
                            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE_YES");
                            permitted = true;
                            break;
                        } else if (grantResults[res] == PackageManager.PERMISSION_DENIED) {
                            for (int i = 0; i < permissions.length; i++) {
                                // After a denial, a permission with no rationale to show means the
                                // system will not ask again, so one such permission is enough for
                                // NERVER_ASK_ACTIVED.
                                if (!UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permissions[i])) {
                                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "NERVER_ASK_ACTIVED");
                                    return;
                                }
                            }
                            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE_NO");
                            return;
                        }

                    }


                    // Falls back to the flags in PermissionManager.perms. Any requested permission
                    // marked true sends YES. Otherwise NERVER_ASK_ACTIVED is sent when none of
                    // them has a rationale to show, and NO when at least one does.
                    if (!permitted) {
                        for (int i = 0; i < PermissionManager.mPermissionStr.length; i++) {
                            if (PermissionManager.perms.get(PermissionManager.mPermissionStr[i])) {
                                permitted = true;
                                break;
                            }
                        }

                        if (permitted) {
                            UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE_YES");
                        } else {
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
                                UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "USER_REPOSNE_NO");
                            }
                        }
                    }
                } else {
                    // An empty result array, which Android gives when the request is interrupted,
                    // is reported as NERVER_ASK_ACTIVED.
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "NERVER_ASK_ACTIVED");
                }

                break;

            default:
                // Any other request code only reports OTHER.
                UnityPlayer.UnitySendMessage("UniAndroidPermission", "RequestPermissionResult", "OTHER");
        }
    }
}
