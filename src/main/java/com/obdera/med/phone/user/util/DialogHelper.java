/*
 * Builds and shows two-button alert dialogs. Every public helper picks its title, message and
 * button labels and passes them to showDialog. Only a positive click reaches the caller's
 * DialogClickListener; the negative button just closes the dialog.
 */
package com.obdera.med.phone.user.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obdera.med.phone.R;

public class DialogHelper {
    public interface DialogClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    /**
     * The negative button gets a null listener, so onNegativeClick is never invoked from here. A
     * null listener makes the positive button only close the dialog. The dialog is shown at once
     * and not returned, so callers cannot dismiss it themselves.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, String negativeText, final DialogClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null) {
                    listener.onPositiveClick();
                }
            }
        }).setNegativeButton(negativeText, null).show();
    }

    public static void showBuyDialog(Context context, DialogClickListener listener) {
        String message = context.getString(R.string.shopping_sorry_need_buy);
        showDialog(context, "提示", message, "立刻购买", "暂不", listener);
    }

    public static void showLoginDialog(Context context, DialogClickListener listener) {
        String message = context.getString(R.string.course_not_buy_course_video_content);
        showLoginDialog(message, context, listener);
    }

    /**
     * This overload takes the message first so callers can supply their own text; the other
     * overload fills it from a course string resource.
     */
    public static void showLoginDialog(String message, Context context, DialogClickListener listener) {
        showDialog(context, "提示",message, "登录", "取消", listener);
    }

    /**
     * 显示导入对话框
     */
    public static void showImportDialog(final Context context, final DialogClickListener listener) {
        String message = context.getString(R.string.course_import_tip);
        String negativeText = context.getString(R.string.course_import_next);
        String positiveText = context.getString(R.string.course_import_now);
        // The title is an empty string here, while the other helpers pass a fixed title.
        showDialog(context, "", message, positiveText, negativeText, listener);
    }

    /**
     * 退出登录
     */
    public static void showLogoutDialog(Context context, DialogClickListener listener ){
        // This message is written inline rather than loaded from string resources.
        showDialog(context, "提示", "您的下载课程和学习记录须在登录状态下使用,是否继续退出?", "继续退出", "取消", listener);
    }

    /**
     * 邻近随身学
     */
    public static  void showNearByDialog(Context context, DialogClickListener listener){
        String message = context.getString(R.string.lbs_is_goto_nearby);
        showDialog(context, "提示", message, "是", "否", listener);
    }
}
