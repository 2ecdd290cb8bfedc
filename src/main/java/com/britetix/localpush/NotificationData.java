/*
 * Holds the settings of one local notification as public fields, which callers may set directly or
 * through the Init methods. Every Init method marks the push as PUSH_NORMAL and sends the shared
 * id, delay, title, content and extra info through InitPushInfoOnly, then adds its own image,
 * button or redirect fields on top. GetChannelID fills in a default channel name the first time it
 * finds none.
 */
package com.britetix.localpush;

public class NotificationData {
    /**
     * Defaults to 1 until an Init method overwrites it.
     */
    public long after_second = 1;

    public String app_icon = "";
    public int notification_id;
    public String channel_id;
    public String title;
    public String content;
    public String extra_info; // data from unity
    public String extra_text_1 = "";
    public String extra_text_2 = "";
    public String extra_text_3 = "";

    public String url_image;
    public String url_redirect;
    public String button_name;
    public String url_image_logo;
    /**
     * A value of -1 is the default when no button icon is set.
     */
    public int icon_button = -1;

    public String sound;
    public boolean is_vibrate;

    public boolean is_touch_all = true; // is push open app when touch notification

    public String layout_big = "custom_notification_big";
    public String layout_small = "custom_notification_small";

    /**
     * Holds a NotificationType code; it starts at 0, which is NONE, until an Init method sets
     * PUSH_NORMAL.
     */
    public int type = 0;
    public String group;
    public void InitChannel(String channel_id)
    {
        this.channel_id = channel_id;
    }
    public String GetChannelID()
    {
        // A null or empty id is replaced by "Notification" and stored, so every later call returns
        // that same value without taking this branch.
        if(this.channel_id == null || this.channel_id.length()<1)
        {
            this.channel_id = "Notification";
        }
        return this.channel_id;
    }
    /**
     * Sets the fields every push needs; the other Init methods call this first and then add their
     * extra fields.
     */
    public void InitPushInfoOnly(int push_id, long after_second, String title, String content, String extraInfo)
    {
        this.type = NotificationType.PUSH_NORMAL;
        this.notification_id = push_id;
        this.title = title;
        this.content = content;
        this.extra_info = extraInfo;
        this.after_second = after_second;
    }

    public void InitPushWithButton(int push_id, long after_second, String title, String content, String extraInfo, String button_name)
    {
        // Passes the current after_second, so InitPushInfoOnly leaves the delay unchanged; the
        // argument is stored two lines later, so the final delay is the value given here.
        InitPushInfoOnly(push_id, this.after_second, title, content, extraInfo);
        this.type = NotificationType.PUSH_NORMAL;
        this.after_second = after_second;
        this.button_name = button_name;
    }

    public void InitPushWithImage(int push_id, long after_second, String title, String content, String extraInfo, String url_image)
    {
        // Unlike the button variant, the delay argument goes straight through, so no later
        // assignment is needed.
        InitPushInfoOnly(push_id, after_second, title, content, extraInfo);
        this.type = NotificationType.PUSH_NORMAL;
        this.url_image = url_image;
    }

    public void InitPushWithImageAndButton(int push_id, long after_second, String title, String content, String extraInfo, String url_image, String button_name)
    {
        InitPushInfoOnly(push_id, after_second, title, content, extraInfo);
        this.type = NotificationType.PUSH_NORMAL;
        this.url_image = url_image;
        this.button_name = button_name;
    }

    public void InitPushOpenLink(int push_id, long after_second, String title, String content, String extraInfo, String url_image, String url_redirect, String button_name)
    {
        this.type = NotificationType.PUSH_NORMAL;
        // As in InitPushWithButton, the old delay is passed here and the argument is written at
        // the end of the method, so the result is the same.
        InitPushInfoOnly(push_id, this.after_second,title, content, extraInfo);
        this.url_image = url_image;

        this.url_redirect = url_redirect;
        this.button_name = button_name;
        this.after_second = after_second;
    }
}
