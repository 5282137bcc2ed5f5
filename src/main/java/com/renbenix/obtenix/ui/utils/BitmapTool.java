/*
 * Helpers for a full-screen ImageView: one decodes a resource at a reduced size, and one sizes the
 * view to the screen.
 */
package com.renbenix.obtenix.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.util.GetDisplayDPI;

public class BitmapTool {

    /** 按屏幕大小缩小解码图片(避免大图占内存)，设给 ImageView */
    public static void loadbitmap(ImageView imageView, int resId, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; inScaled false keeps outWidth and outHeight in the
        // resource's own pixels, not scaled for screen density.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        int sampleSize = 1;
        // Doubles the sample size while both halved sides still cover the screen: 4320x7680 on a
        // 1080x1920 screen goes 1, 2, 4 and stops, giving 1080x1920.
        while (options.outWidth / (sampleSize * 2) >= dm.widthPixels
                && options.outHeight / (sampleSize * 2) >= dm.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        imageView.setImageBitmap(bitmap);
    }

    /** ImageView 大小设为整个屏幕 */
    public static void clipping(ImageView imageView, Activity activity) {
        GetDisplayDPI display = new GetDisplayDPI(activity);
        display.getDpi();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = display.getScreenWidth();
        params.height = display.getScreenHeight();
        // Handing the params back through setLayoutParams makes the view lay out again with the
        // new size.
        imageView.setLayoutParams(params);
    }
}
