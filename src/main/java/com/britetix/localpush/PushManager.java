/*
 * Schedules and shows local notifications described by JSON, called from Unity through the static
 * Unity* wrappers. RegisterPushNotification parses the JSON into NotificationData and makes sure a
 * channel exists. It then either shows the notification at once or sets an RTC_WAKEUP alarm whose
 * broadcast hands the same JSON back to onReceive. OnProcessCreateNotication fills in a default
 * channel and group, then picks one of two builders: a text-only one that uses the app icon, or
 * one that first fetches a picture and logo on an AsyncTask and finishes in a callback on the main
 * thread. Both builders choose a layout or style by type and post with notification_id, which also
 * keys the alarm and the tap PendingIntent.
 */
package com.britetix.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushManager extends BroadcastReceiver
{
    /**
     * Devices below this API level get no notification: RegisterPushNotification returns early,
     * and UnityGetMinSdkSupport reports the same value to Unity.
     */
    private final static int MIN_SDK_SUPPORT = 16;
    private static final String GROUP = "GROUP";

    /**
     * Used when the JSON gives a null or empty channel_id, both when the channel is created and
     * when the builder is made, so the two always name the same channel.
     */
    private static final String DEFAULT_CHANNEL_ID =   "Push";
    /**
     * Fallback for setGroup when the JSON gives a null or empty group.
     */
    private static final String DEFAULT_GROUP =   "Group";


    private	static final String TAG = "PushManager";
    /**
     * Lazily made by getInstance for the immediate path in RegisterPushNotification; onReceive
     * runs on whatever instance receives the broadcast, which need not be this one.
     */
    private static PushManager s_instance = null;
    /**
     * Gates every ShowLog call; it starts on and only SetLog changes it.
     */
    private static boolean isLog = true;
    /**
     * Intent extra key for the raw notification JSON, written by RegisterPushNotification and read
     * back by onReceive.
     */
    public static  String NOTIFICATION_DATA = "jsonData";
    /**
     * The most recently registered callback. Each RequestBitmap copies it when made, so
     * overlapping downloads each report to their own caller.
     */
    private static DownloadCallback downloadCallBack;
    /**
     * RemoteViews for the custom layouts, held on the instance and overwritten by each
     * notification that builds them.
     */
    RemoteViews contentViewBig;
    RemoteViews contentViewSmall;


    /**
     * A public no-argument constructor lets the system create this receiver when a broadcast
     * arrives.
     */
    public PushManager()
    {

    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards; there is no
     * locking.
     */
    public static PushManager getInstance()
    {
        if(s_instance == null)
        {
            s_instance = new PushManager();
        }

        return s_instance;
    }

    @Override
    public void onReceive(final Context context, Intent i)
    {
        ShowLog("PushManager onReceive");
        final String jsonData = i.getStringExtra(NOTIFICATION_DATA);
        if(jsonData != null && jsonData.length()>0)
        {
            ShowLog("PushManager onReceive Begin");
            OnProcessCreateNotication(context,jsonData);
        }
    }

    /**
     * Each Unity* method forwards to its Context or Activity version with
     * UnityPlayer.currentActivity, so it relies on Unity having set that activity before the call.
     */
    public static void UnityCreateNotificationChannel(String channelId,String channelName,String description)
    {
        CreateNotificationChannel(UnityPlayer.currentActivity,channelId,channelName,description);
    }

    public static void UnityRegisterPushNotification(String json)
    {
        RegisterPushNotification(UnityPlayer.currentActivity,json);
    }

    public static void UnityCancelNotificationById(int pushId)
    {
        CancelNotificationById(UnityPlayer.currentActivity,pushId);
    }

    public static void UnityClearAllShowingNotification()
    {
        ClearAllShowingNotification(UnityPlayer.currentActivity);
    }


    public  static String UnityGetIntentData(String key)
    {
        return GetIntentData(UnityPlayer.currentActivity,key);
    }


    public static void UnitySetLog(boolean isLog)
    {
        SetLog(isLog);
    }
    /**
     * Reads a string extra from the intent that started the activity. It returns an empty string
     * instead of null for a missing intent, a missing key or any exception, so the Unity side
     * always receives a string.
     */
    public  static String GetIntentData(Activity activity,String key)
    {
        try
        {
            Intent intent = activity.getIntent();
            if(intent == null)
            {
                return "";
            }
            String data = intent.getStringExtra(key);
            return data == null ? "" : data;
        }
        catch (Exception e)
        {
            ShowLog("GetIntentData Exception:" + e.getMessage());
            return "";
        }

    }

    /**
     * Does nothing below API 26, where channels don't exist. Creating a channel whose id already
     * exists only updates its name and description, so calling this on every registration keeps
     * the channel without resetting the user's settings for it.
     */
    public static void CreateNotificationChannel(Context context,String channelId,String nameChannel,String description)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            try
            {
                // The result of this lookup is discarded; the channel below is created whether or
                // not it already exists.
                notificationManager.getNotificationChannel(channelId);
            }
            catch (Exception e)
            {
                ShowLog("Get Channel exception:" + e.getMessage());
            }



            try
            {

                ShowLog("Get Channel for Oreo:" + channelId);
                String channelIdReal = (channelId == null || channelId.length() < 1) ? DEFAULT_CHANNEL_ID : channelId;

                // IMPORTANCE_DEFAULT sets the channel's initial importance; later calls with the
                // same id don't change it.
                NotificationChannel channel = new NotificationChannel(channelIdReal, nameChannel, NotificationManager.IMPORTANCE_DEFAULT);

                try
                {
                    channel.setDescription(description);
                    notificationManager.createNotificationChannel(channel);
                }
                catch (Exception e)
                {
                    ShowLog("CreateNotificationChannel exception:" + e.getMessage());
                }
            }
            catch (Exception e)
            {
                ShowLog("CreateNotificationChannel exception:" + e.getMessage());
            }

        }
    }

    /**
     * Every failure, including malformed JSON, is caught and only logged, so a Unity caller gets
     * no error back.
     */
    public static void RegisterPushNotification(Context context,String paramJsonData)
    {
        try
        {
            if (Build.VERSION.SDK_INT < MIN_SDK_SUPPORT)
            {
                ShowLog("Can not create Local push for Android SDK < " + MIN_SDK_SUPPORT);
                return;
            }
            Gson gson = new Gson();
            // Gson returns null for null or empty input, so the next line then throws a
            // NullPointerException, which the outer catch logs.
            NotificationData notificationData = gson.fromJson(paramJsonData,NotificationData.class);

            // This only logs; OnProcessCreateNotication checks type again and returns there for
            // zero or below.
            if(notificationData.type <= 0)
            {
                ShowLog("Can not push with type message is lower than 0 ");
            }


            // Channel name and description are fixed here; only the id comes from the JSON.
            CreateNotificationChannel(context,notificationData.channel_id,"Push Notification","Push In Game");


            // The request code is notification_id. Registering the same id again replaces the
            // earlier alarm, because FLAG_CANCEL_CURRENT swaps the PendingIntent and its extras.
            // CancelNotificationById can match the alarm by that id alone.
            Intent pushIntent = new Intent(context, PushManager.class);
            pushIntent.putExtra(NOTIFICATION_DATA, paramJsonData);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationData.notification_id,
                    pushIntent, PendingIntent.FLAG_CANCEL_CURRENT);


            // A delay of zero or less skips the alarm and builds the notification right away on
            // the singleton.
            if(notificationData.after_second <=0)
            {
                getInstance().OnProcessCreateNotication(context,paramJsonData);
            }
            else
            {
                long currentTime = System.currentTimeMillis();
                ShowLog("Time now:" + currentTime);
                // after_second is in seconds; for example, 90 gives currentTime + 90000 ms.
                long time = currentTime + (1000 * notificationData.after_second);
                ShowLog("Time Invoke:" + time);


                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
                // RTC_WAKEUP counts wall-clock time and wakes the device; from API 19 on, set is
                // inexact, so the system may deliver the broadcast somewhat later.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, broadcast);
                ShowLog("CreateNormalLocalPush:Finish");
            }


        }
        catch (Exception e)
        {
            ShowLog("RegisterPushNotification exception:" + e.getMessage());
        }
    }

    /**
     * Cancels only a pending alarm, not a notification already on screen. PendingIntent matching
     * ignores extras, so an intent with the same component and request code pushId matches the one
     * RegisterPushNotification scheduled.
     */
    public static void CancelNotificationById(Context context,int pushId)
    {
        ShowLog("CancelNotificationById:" + pushId);
        try
        {
            Intent pushIntent = new Intent(context, PushManager.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,pushId,pushIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if(pendingIntent != null)
            {
                alarmManager.cancel(pendingIntent);
            }
        }
        catch (Exception e)
        {
            ShowLog("CancelNotificationById exception:" + e.getMessage() + "," + pushId);
        }
    }

    /**
     * Removes every notification this app is showing; alarms still scheduled stay and will post
     * later.
     */
    public  static void ClearAllShowingNotification(Context context)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }

    public static void SetLog(boolean isLog)
    {
        PushManager.isLog = isLog;
    }

    /**
     * Debug-level logging under the PushManager tag, skipped entirely when isLog is false.
     */
    private static void ShowLog(String content)
    {
        if(isLog)
        {
            Log.d(TAG,content);
        }
    }

    /**
     * Shared by the immediate path and onReceive, so the JSON is parsed again here whichever way
     * it arrived.
     */
    private void OnProcessCreateNotication(Context context,String paramJsonData)
    {
        ShowLog(paramJsonData);
        Gson gson = new Gson();
        NotificationData notificationData = gson.fromJson(paramJsonData,NotificationData.class);

        if(notificationData.type <= 0)
        {
            ShowLog("Can not push with type message is lower than 0 ");
        }

        // The defaults are written back into the data object, so both builders and the JSON that
        // GetInAppPendingIntent serialises see the filled values.
        if(notificationData.channel_id == null || notificationData.channel_id.length() < 1)
        {
            notificationData.channel_id = DEFAULT_CHANNEL_ID;
        }

        if(notificationData.group == null || notificationData.group.length() < 1)
        {
            notificationData.group = DEFAULT_GROUP;
        }



        if(notificationData == null || notificationData.type <=0)
        {
            return;
        }

        // A URL of five characters or fewer counts as absent. For example, url_image "a.png" (5)
        // goes to the text-only path, while "ab.png" (6) goes to the download path, where a name
        // without "http" is loaded from assets.
        if(notificationData.url_image != null && notificationData.url_image.length() > 5 || (notificationData.url_image_logo != null && notificationData.url_image_logo.length() > 5))
        {
            OnCreatePushAfterDownloadImage(context,notificationData);
        }
        else
        {
            OnCreatePushWithInfoOnly(context,notificationData);
        }
    }


    /**
     * Builds a notification with no fetched images: the app's manifest icon serves as large icon
     * and as logo in custom layouts. The layout or style is chosen by data.type, and the tap
     * target comes from GetInAppPendingIntent.
     */
    private void OnCreatePushWithInfoOnly(Context context,NotificationData data)
    {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int iconId = appInfo.icon;
        PendingIntent pendingIntent = null;
        // app_icon must name a drawable in this package; getIdentifier returns 0 when no resource
        // matches, and that 0 then becomes the small icon.
        if(data.app_icon != null && data.app_icon.length()>0)
        {
            try
            {
                iconId = context.getResources().getIdentifier(data.app_icon,"drawable",context.getPackageName());
        }
            catch (Exception e)
            {
                ShowLog("Get Icon Exception:" + e.getMessage());
            }
        }
        // The large icon always decodes the manifest icon, even when app_icon changed the small
        // icon.
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), appInfo.icon);



        Notification.Builder builder = NewBuilder(context,data.channel_id)
                .setSmallIcon(iconId)
                .setLargeIcon(logoBitmap)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true);

        if(data.title != null && data.title.length() >0)
        {
            builder.setContentTitle(data.title);
        }

        if(data.content != null && data.content.length() >0)
        {
            builder.setContentText(data.content);
        }

        if(data.sound != null && data.sound.length()>0)
        {
            Uri alarmSound =   Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" +  context.getResources().getIdentifier(data.sound , "raw", context.getPackageName()));
            builder.setSound(alarmSound);
        }

        if(data.is_vibrate)
        {
            // The pattern is {delay, vibrate} in milliseconds: wait 1 s, then vibrate for 1 s.
            long[] pattern =  {1000,1000};
            builder.setVibrate(pattern );
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Notifications sharing the same group string are bundled together; below API 24 no
            // group is set.
            builder.setGroup(data.group);
        }



        switch (data.type)
        {

            // PUSH_NORMAL and CUSTOM_UI use expanded big text. With a button they stop here. Without
            // one they continue into CUSTOM_UI_2 and get its custom layout instead.
            case NotificationType.PUSH_NORMAL:
            case NotificationType.CUSTOM_UI:
            {
                pendingIntent = GetInAppPendingIntent(context,data);
                Notification.BigTextStyle bigBuilder = new Notification.BigTextStyle();
                bigBuilder.bigText(data.content).setSummaryText(data.content);
                builder.setStyle(bigBuilder);

                if(data.button_name != null && data.button_name.length() >0)
                {
                    int iconButton = context.getApplicationInfo().icon;

                    // icon_button values 1 to 6 pick a bundled icon; any other value keeps the app
                    // icon chosen above.
                    switch(data.icon_button)
                    {
                        case 1:
                            iconButton = R.drawable.push_icon_1;
                            break;
                        case 2:
                            iconButton = R.drawable.push_icon_2;
                            break;
                        case 3:
                            iconButton = R.drawable.push_icon_3;
                            break;
                        case 4:
                            iconButton = R.drawable.push_icon_4;
                            break;
                        case 5:
                            iconButton = R.drawable.push_icon_5;
                            break;
                        case 6:
                            iconButton = R.drawable.push_icon_6;
                            break;
                    }
                    // The button fires the same PendingIntent that a tap on the body gets when
                    // is_touch_all is set.
                    builder.addAction(iconButton,data.button_name,pendingIntent);
                    break;
                }
                // Without a button this falls through to the custom_s2_small layout
            }

            case NotificationType.CUSTOM_UI_2:
            {
                // The layout has title, text and button_name views; one view serves both the
                // collapsed and the expanded state.
                RemoteViews screenView = new RemoteViews(context.getPackageName(), R.layout.custom_s2_small);

                screenView.setTextViewText(R.id.title,data.title);
                screenView.setTextViewText(R.id.text,data.content);
                screenView.setTextViewText(R.id.button_name,data.button_name);


                builder.setCustomContentView(screenView)
                        .setCustomBigContentView(screenView);
                pendingIntent = GetInAppPendingIntent(context,data);
                break;
            }
            // CUSTOM_BY_APP and CUSTOM_BY_APP_EXPAND inflate the layout named by layout_small. The
            // layout must contain the title, text, image_app and extra_text_1..3 ids used below.
            case NotificationType.CUSTOM_BY_APP:
            case NotificationType.CUSTOM_BY_APP_EXPAND:
            {

                String layoutSmall =  data.layout_small;
                try
                {
                    // layout_small must name a layout in this package. Any exception in this block
                    // is only logged, and the notification is still posted with the plain title,
                    // text and icon set earlier.
                    int layoutID = context.getResources().getIdentifier(layoutSmall, "layout",context.getPackageName());

                    RemoteViews screenView = new RemoteViews(context.getPackageName(), layoutID);
                    screenView.setTextViewText(R.id.title,data.title);
                    screenView.setTextViewText(R.id.text,data.content);
                    screenView.setImageViewBitmap(R.id.image_app,logoBitmap);



                    screenView.setTextViewText(R.id.extra_text_1,data.extra_text_1);
                    screenView.setTextViewText(R.id.extra_text_2,data.extra_text_2);
                    screenView.setTextViewText(R.id.extra_text_3,data.extra_text_3);

                    builder.setCustomContentView(screenView)
                            .setCustomBigContentView(screenView);
                }
                catch (Exception e)
                {
                    ShowLog("Create CUSTOM_BY_APP exception:" + e.getMessage());
                }
                pendingIntent = GetInAppPendingIntent(context,data);
                break;
            }

            // Types not matched above get the small custom layout, with the manifest icon as logo.
            default:
            {
                contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);
                contentViewSmall.setTextViewText(R.id.title,data.title);
                contentViewSmall.setTextViewText(R.id.text,data.content);
                contentViewSmall.setImageViewBitmap(R.id.image_app,logoBitmap);

                builder.setCustomContentView(contentViewSmall)
                        .setCustomBigContentView(contentViewSmall);
                pendingIntent = GetInAppPendingIntent(context,data);
                break;
            }
        }

        // Without is_touch_all, a tap on the body has no target; only an action button, where one
        // was added, carries the PendingIntent.
        if(data.is_touch_all)
        {
            builder.setContentIntent(pendingIntent);
        }


        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // notification_id is also the notify id, so a later notification with the same id replaces
        // this one on screen.
        manager.notify(data.notification_id, builder.build());

        ShowLog("Prepare finish for OnCreatePushWithInfoOnly Finish");


    }


    /**
     * Starts the image fetch and builds the notification inside the callback, which AsyncTask runs
     * on the main thread after the fetch ends. The anonymous callback captures context and data.
     * Here any non-empty url_image passes the guard, while url_image_logo must be longer than five
     * characters.
     */
    private void OnCreatePushAfterDownloadImage(Context context,NotificationData data)
    {

        if((data.url_image != null && data.url_image.length() > 0) || (data.url_image_logo != null && data.url_image_logo.length() > 5))
        {

            RequestDownloadBitmap(data.url_image,data.url_image_logo,new DownloadCallback(){
                @Override
                public void onSuccess(Object object)
                {
                    ApplicationInfo appInfo = context.getApplicationInfo();
                    int iconId = appInfo.icon;
                    if(data.app_icon != null && data.app_icon.length()>0)
                    {
                        try
                        {
                            iconId = context.getResources().getIdentifier(data.app_icon,"drawable",context.getPackageName());
                        }
                        catch (Exception e)
                        {
                            ShowLog("Get Icon Exception:" + e.getMessage());
                        }
                    }

                    // A null result means a download threw in RequestBitmapData. An empty
                    // ResultDownload lets the asset fallback below still fill both images.
                    ResultDownload result = (ResultDownload) object;
                    if(result == null)
                    {
                        result = new ResultDownload();
                    }


                    // Names without "http" were skipped by the download and are read from the
                    // app's assets here, overwriting the result fields.
                    CheckFromAssetStream(context,result,data.url_image,data.url_image_logo);


                    Bitmap pictureBitmap = result.bitmapImage;
                    Bitmap logoBitmap = result.bitmapLogo;

                    Notification.Builder builder = NewBuilder(context,data.channel_id)
                            .setSmallIcon(iconId)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setWhen(System.currentTimeMillis())
                            .setShowWhen(true)
                            .setAutoCancel(true);

                    // On this path the large icon is the fetched picture, not the app icon, and it
                    // stays unset when no picture loaded.
                    if(pictureBitmap != null)
                    {
                        builder.setLargeIcon(pictureBitmap);
                    }

                    if(data.title != null && data.title.length() >0)
                    {
                        builder.setContentTitle(data.title);
                    }

                    if(data.content != null && data.content.length() >0)
                    {
                        builder.setContentText(data.content);
                    }

                    if(data.sound != null && data.sound.length()>0)
                    {
                        ShowLog("Set Sound:" +data.sound);
                        Uri alarmSound =   Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" +  context.getResources().getIdentifier(data.sound , "raw", context.getPackageName()));
                        builder.setSound(alarmSound);
                    }

                    if(data.is_vibrate)
                    {
                        long[] pattern =  {1000,1000};
                        builder.setVibrate(pattern );
                    }

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        builder.setGroup(data.group);
                    }

                    PendingIntent pendingIntent = null;
                    // This switch has no default, so a type without a case keeps only the plain
                    // builder fields and a null pendingIntent.
                    switch (data.type)
                    {
                        // PUSH_NORMAL and PUSH_IMAGE_INSIDE get big-picture or media style. With a
                        // button they stop here. Without one they continue into CUSTOM_UI's small
                        // custom layout.
                        case NotificationType.PUSH_NORMAL:
                        case NotificationType.PUSH_IMAGE_INSIDE:
                        {
                            BuildImageOrMedia(context,data,builder,pictureBitmap);
                            pendingIntent = GetInAppPendingIntent(context,data);
                            if(data.button_name != null && data.button_name.length() >0)
                            {
                                // Here an icon_button outside 1 to 6 falls back to push_icon_4,
                                // not to the app icon as in the text-only path.
                                int iconButton = R.drawable.push_icon_4;

                                switch(data.icon_button)
                                {
                                    case 1:
                                        iconButton = R.drawable.push_icon_1;
                                        break;
                                    case 2:
                                        iconButton = R.drawable.push_icon_2;
                                        break;
                                    case 3:
                                        iconButton = R.drawable.push_icon_3;
                                        break;
                                    case 4:
                                        iconButton = R.drawable.push_icon_4;
                                        break;
                                    case 5:
                                        iconButton = R.drawable.push_icon_5;
                                        break;
                                    case 6:
                                        iconButton = R.drawable.push_icon_6;
                                        break;
                                }
                                builder.addAction(iconButton,data.button_name,pendingIntent);
                                break;
                            }
                            // Without a button this falls through to the small custom layout
                        }

                        case NotificationType.CUSTOM_UI:
                        {
                            // The logo is set only when one loaded; otherwise the image view is
                            // left as the layout defines it.
                            contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);
                            contentViewSmall.setTextViewText(R.id.title,data.title);
                            contentViewSmall.setTextViewText(R.id.text,data.content);
                            if(logoBitmap != null)
                            {
                                contentViewSmall.setImageViewBitmap(R.id.image_app,logoBitmap);
                            }

                            builder.setCustomContentView(contentViewSmall)
                                    .setCustomBigContentView(contentViewSmall);
                            pendingIntent = GetInAppPendingIntent(context,data);

                            break;
                        }

                        case NotificationType.CUSTOM_UI_EXPAND:
                        {
                            // Separate collapsed and expanded layouts; only the expanded one gets
                            // the picture at image_pic.
                            contentViewBig = new RemoteViews(context.getPackageName(), R.layout.custom_notification_big);
                            contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);

                            contentViewBig.setTextViewText(R.id.title,data.title);
                            contentViewSmall.setTextViewText(R.id.title,data.title);

                            contentViewBig.setTextViewText(R.id.text,data.content);
                            contentViewSmall.setTextViewText(R.id.text,data.content);

                            if(pictureBitmap != null)
                            {
                                contentViewBig.setImageViewBitmap(R.id.image_pic,pictureBitmap);
                            }

                            if(logoBitmap != null)
                            {
                                contentViewBig.setImageViewBitmap(R.id.image_app,logoBitmap);
                                contentViewSmall.setImageViewBitmap(R.id.image_app,logoBitmap);
                            }

                            builder.setCustomContentView(contentViewSmall)
                                    .setCustomBigContentView(contentViewBig);

                            pendingIntent = GetInAppPendingIntent(context,data);
                            break;
                        }
                        case NotificationType.CUSTOM_UI_2:
                        {
                            // The layout is looked up by name in the app's package rather than
                            // through R.layout.
                            int layoutSmallID = context.getResources().getIdentifier("custom_s2_small", "layout",context.getPackageName());

                            RemoteViews screenView = new RemoteViews(context.getPackageName(), layoutSmallID);
                            screenView.setTextViewText(R.id.title,data.title);
                            screenView.setTextViewText(R.id.text,data.content);
                            screenView.setTextViewText(R.id.button_name,data.button_name);


                            builder.setCustomContentView(screenView)
                                    .setCustomBigContentView(screenView);
                            pendingIntent = GetInAppPendingIntent(context,data);
                            break;
                        }
                        case NotificationType.CUSTOM_BY_APP:
                        {

                            // layout_small must name a layout in this package; any failure is only
                            // logged, and the notification posts with the plain fields.
                            String layoutSmall =  data.layout_small;
                            try
                            {
                                int layoutID = context.getResources().getIdentifier(layoutSmall, "layout",context.getPackageName());

                                RemoteViews screenView = new RemoteViews(context.getPackageName(), layoutID);
                                screenView.setTextViewText(R.id.title,data.title);
                                screenView.setTextViewText(R.id.text,data.content);
                                if(logoBitmap != null)
                                {
                                    screenView.setImageViewBitmap(R.id.image_app,logoBitmap);
                                }
                                screenView.setTextViewText(R.id.extra_text_1,data.extra_text_1);
                                screenView.setTextViewText(R.id.extra_text_2,data.extra_text_2);
                                screenView.setTextViewText(R.id.extra_text_3,data.extra_text_3);

                                builder.setCustomContentView(screenView)
                                        .setCustomBigContentView(screenView);
                            }
                            catch (Exception e)
                            {
                                ShowLog("Create CUSTOM_BY_APP Image exception:" + e.getMessage());
                            }
                            pendingIntent = GetInAppPendingIntent(context,data);
                            break;
                        }
                        // Like CUSTOM_BY_APP, but also inflates layout_big for the expanded view,
                        // which receives the picture and logo.
                        case NotificationType.CUSTOM_BY_APP_EXPAND:
                        {

                            String layoutSmall =  data.layout_small;
                            String layoutBig =  data.layout_big;
                            try
                            {
                                int layoutID = context.getResources().getIdentifier(layoutSmall, "layout",context.getPackageName());

                                RemoteViews screenView = new RemoteViews(context.getPackageName(), layoutID);
                                screenView.setTextViewText(R.id.title,data.title);
                                screenView.setTextViewText(R.id.text,data.content);
                                screenView.setTextViewText(R.id.extra_text_1,data.extra_text_1);
                                screenView.setTextViewText(R.id.extra_text_2,data.extra_text_2);
                                screenView.setTextViewText(R.id.extra_text_3,data.extra_text_3);


                                // layout_big is resolved the same way as layout_small and must
                                // hold the same text ids plus image_pic and image_app.
                                int layoutIDBig = context.getResources().getIdentifier(layoutBig, "layout",context.getPackageName());

                                RemoteViews screenViewBig = new RemoteViews(context.getPackageName(), layoutIDBig);
                                screenViewBig.setTextViewText(R.id.title,data.title);
                                screenViewBig.setTextViewText(R.id.text,data.content);
                                screenViewBig.setTextViewText(R.id.extra_text_1,data.extra_text_1);
                                screenViewBig.setTextViewText(R.id.extra_text_2,data.extra_text_2);
                                screenViewBig.setTextViewText(R.id.extra_text_3,data.extra_text_3);

                                if(pictureBitmap != null)
                                {
                                    screenViewBig.setImageViewBitmap(R.id.image_pic,pictureBitmap);
                                }
                                if(logoBitmap != null)
                                {
                                    screenViewBig.setImageViewBitmap(R.id.image_app,logoBitmap);
                                }

                                builder.setCustomContentView(screenView)
                                        .setCustomBigContentView(screenViewBig);

                            }
                            catch (Exception e)
                            {
                                ShowLog("Create CUSTOM_BY_APP Image exception:" + e.getMessage());
                            }

                            pendingIntent = GetInAppPendingIntent(context,data);
                            break;
                        }
                    }

                    //General Action

                    if(data.is_touch_all)
                    {
                        // pendingIntent is still null for types with no case above, which leaves
                        // the body without a tap target.
                        builder.setContentIntent(pendingIntent);
                    }

                    NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                    // Posting replaces any notification already showing with the same
                    // notification_id.
                    manager.notify(data.notification_id, builder.build());




                }
            });

        }

    }

    /**
     * Treats each non-empty name without "http" as a path inside the APK's assets folder. An
     * IOException, such as a missing file, is logged and leaves that field as it was. Data that
     * BitmapFactory can't decode sets the field to null.
     */
    private void CheckFromAssetStream(Context context, ResultDownload result, String urlImage, String urlLogo)
    {

        if(urlImage != null && urlImage.length()>0  && urlImage.contains("http") ==false)
        {
            try
            {
                AssetManager assetManager = context.getAssets();
                InputStream stream = assetManager.open(urlImage);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                result.bitmapImage = bitmap;
            }
            catch (IOException ex)
            {
                ShowLog("Load StreamingAsset Error:" + ex.getMessage());
            }
        }


        if(urlLogo != null && urlLogo.length()>0  && urlLogo.contains("http") ==false)
        {
            try
            {
                AssetManager assetManager = context.getAssets();
                InputStream stream = assetManager.open(urlLogo);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                result.bitmapLogo = bitmap;
            }
            catch (IOException ex)
            {
                ShowLog("Load StreamingAsset Error:" + ex.getMessage());
            }
        }
    }


    /**
     * A url_redirect longer than five characters opens that URI with ACTION_VIEW under request
     * code 0. Otherwise a broadcast to PushAction carries the whole data as JSON plus extra_info,
     * the package name and push_id. The broadcast uses notification_id as request code with
     * FLAG_UPDATE_CURRENT, so each notification id keeps its own latest extras.
     */
    private PendingIntent GetInAppPendingIntent(Context context,NotificationData notificationData)
    {
        PendingIntent pendingIntent = null;

        if(notificationData.url_redirect != null && notificationData.url_redirect.length()>5)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationData.url_redirect));
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }
        else
        {
            String jsonData = new Gson().toJson(notificationData);
            Intent pushIntent = new Intent(context, PushAction.class);
            pushIntent.putExtra("info", jsonData);
            pushIntent.putExtra("extra_info", notificationData.extra_info);
            pushIntent.putExtra("package", context.getPackageName());
            pushIntent.putExtra("push_id",notificationData.notification_id);
            pendingIntent = PendingIntent.getBroadcast(context, notificationData.notification_id, pushIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    /**
     * The channel constructor exists from API 26; older devices take the plain one.
     */
    private static Notification.Builder NewBuilder(Context context,String channelId)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context,channelId) : new Notification.Builder(context);
    }

    /**
     * PUSH_NORMAL shows the picture in the expanded view; the null cast selects the Bitmap
     * overload of bigLargeIcon and hides the large icon there. PUSH_IMAGE_INSIDE uses MediaStyle,
     * and other types leave the style unset.
     */
    private  void BuildImageOrMedia(Context context,NotificationData data,Notification.Builder builder,Bitmap pictureBitmap)
    {
        switch (data.type)
        {
            case NotificationType.PUSH_NORMAL:
            {
                Notification.BigPictureStyle bigBuilder = new Notification.BigPictureStyle();
                bigBuilder.bigPicture(pictureBitmap).bigLargeIcon((Bitmap) null);
                builder.setStyle(bigBuilder);
                break;
            }
            case NotificationType.PUSH_IMAGE_INSIDE:
            {
                builder.setStyle(new Notification.MediaStyle());
                break;
            }
            default:
            {
                break;
            }
        }
    }


    /**
     * Lets Unity check the API level RegisterPushNotification requires before calling it.
     */
    public static int UnityGetMinSdkSupport()
    {
        return MIN_SDK_SUPPORT;
    }

    /**
     * Replaces the shared static callback before starting the task, which keeps its own copy. The
     * third argument is unused by doInBackground.
     */
    private void RequestDownloadBitmap(String urlImage,String urlLogo, DownloadCallback callBack)
    {
        downloadCallBack = callBack;
        // execute runs tasks one at a time on AsyncTask's shared serial executor, so fetches for
        // several notifications queue rather than run in parallel.
        new RequestBitmap().execute(urlImage,urlLogo,"");
    }

    //Download the notification's picture and logo in the background
    public class RequestBitmap extends AsyncTask<String, String, ResultDownload>
    {
        // Taken when the task is made, so overlapping downloads each reach their own notification.
        private final DownloadCallback callBack = downloadCallBack;

        /**
         * Runs on a background thread, where network access is allowed.
         */
        @Override
        protected ResultDownload doInBackground(String... params)
        {
            return RequestBitmapData(params[0],params[1]);
        }

        /**
         * AsyncTask calls this on the main thread with the result of doInBackground, which is null
         * when either download threw.
         */
        @Override
        protected void onPostExecute(ResultDownload result)
        {
            if(callBack != null)
            {
                callBack.onSuccess(result);
            }
        }

    }

    /**
     * Fetches the picture, then the logo, with HttpURLConnection; a URL is fetched only when it is
     * longer than five characters and contains "http". An exception in either step returns null,
     * which also discards a picture already decoded. The callback then relies on assets alone.
     * Bytes that decodeStream can't decode leave that field null without an exception.
     */
    private ResultDownload RequestBitmapData(String urlImage,String urlLogo)
    {
        ResultDownload result = new ResultDownload();
        try
        {
            if(urlImage != null && urlImage.length() > 5 && urlImage.contains("http"))
            {
                URL url = new URL(urlImage);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                result.bitmapImage = BitmapFactory.decodeStream(connection.getInputStream());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        try
        {
            if(urlLogo != null && urlLogo.length() > 5 && urlLogo.contains("http"))
            {
                URL url = new URL(urlLogo);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                result.bitmapLogo = BitmapFactory.decodeStream(connection.getInputStream());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return result;
    }
}
