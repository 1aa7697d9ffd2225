/*
 * Static helpers that show Android toasts: short, long or centred on screen. The short and long
 * shortcuts all pass through the two three-argument show methods. Every path shows a toast only
 * when UiUtil.isMainThread() returns true; from any other thread the call does nothing, with no
 * error and no queueing.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obdera.frame.utils.UiUtil;

/**
 * 统一定制toast
 * 
 */
public class MyToast {

    /**
     * 展示一个Toast
     * 
     * @param context
     * @param resId
     */
    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 展示一个Toast
     * 
     * @param context
     * @param content
     */
    public static void show(Context context, CharSequence content) {
        show(context, content, Toast.LENGTH_SHORT);
    }

    /**
     * 展示长时间的Toast
     * 
     * @param context
     * @param resId
     */
    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * 展示长时间的Toast
     * 
     * @param context
     * @param content
     */
    public static void showLong(Context context, CharSequence content) {
        show(context, content, Toast.LENGTH_LONG);
    }

    /**
     * Toast显示在屏幕中央
     * 
     * @param context
     * @param content
     */
    public static void showAtCenter(Context context, CharSequence content) {
        if (UiUtil.isMainThread()) {
            Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            // Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen
            // instead of its default place.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Toast显示在屏幕中央
     * 
     * @param context
     * @param resId
     */
    public static void showAtCenter(Context context, int resId) {
        if (UiUtil.isMainThread()) {
            Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Shared path for resource-id toasts; duration is passed straight to Toast, normally
     * LENGTH_SHORT or LENGTH_LONG.
     */
    public static void show(Context context, int resId, int duration) {
        if (UiUtil.isMainThread()) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * Same as the resource-id version but takes the text itself.
     */
    public static void show(Context context, CharSequence content, int duration) {
        if (UiUtil.isMainThread()) {
            Toast.makeText(context, content, duration).show();
        }
    }

}
