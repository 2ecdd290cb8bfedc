/*
 * Holds the picture and logo bitmaps from one download request.
 */
package com.britetix.localpush;

import android.graphics.Bitmap;

public class ResultDownload
{
    public Bitmap bitmapImage;
    public Bitmap bitmapLogo;
}
