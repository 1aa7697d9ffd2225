/*
 * Refreshes one courseware's video data from the network and reports it through a status-bar
 * notification. The constructor resolves cwareID from cwID. Only when the context, cwID, the
 * resolved cwareID and cwareName are all present does it create the Handler and build the
 * notification, and building the notification starts the request. So constructing the object is
 * enough to begin the update. A successful response is handed to a VideoThread with mHandler, and
 * message 8 from that work changes the notification text to "done". showNotify and cancelNotify
 * use fields that are set only when that guard passes.
 */
package com.obdera.med.phone.course.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.SplashActivity;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.task.MyVideoRequest;
import com.obdera.med.phone.course.task.VideoThread;

import java.util.HashMap;

/**
 * 课件更新，并在状态栏通知更新状态
 *
 */
@SuppressLint("HandlerLeak")
public class VideoUpdateNotify {
    protected String TAG = "VideoUpdateNotify";
    /**
     * Fixed id, so every instance posts to, replaces and cancels the same notification.
     */
    private int notifyId = 201;//通知的唯一标识
    private Notification notification = null;
    private NotificationManager manager = null;
    private Context context;
    private Handler mHandler;
    private String cwID;
    private String cwareID;
    private String cwareName;

    public VideoUpdateNotify(Context context, String cwID, String cwareName) {
        this.context = context;
        this.cwID = cwID;
        this.cwareID = CourseDownloadService.selectCwareIDByCwID(cwID);
        this.cwareName = cwareName;
        if (context != null && StringUtil.isNotNull(cwID) && StringUtil.isNotNull(cwareID) && StringUtil.isNotNull(cwareName)) {
            // Runs before initNotify so that mHandler exists before the request can answer. The
            // no-argument Handler binds to the calling thread's Looper, so the object must be
            // built on a thread that has one, such as the main thread.
            handleMessage();
            initNotify();
        }
    }

    private void initNotify() {
        // Builds the notification but does not post it. Nothing appears until showNotify or
        // updateProgressBar calls notify.
        notification = new Notification(R.drawable.ic_launcher, cwareName, System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifi_msg_layout);
        notification.contentView.setImageViewResource(R.id.notify_imageView, R.drawable.ic_launcher);
        notification.contentView.setTextViewText(R.id.notify_textView, cwareName);
        notification.contentView.setTextViewText(R.id.msg_textView, "更新中");
        Intent intent = new Intent(Intent.ACTION_MAIN);
    /*Android操作系统是基于linux内核构建的，为了更容易管理app,
      每一个app运行时都会指定在一个linux用户帐号下,
      每一个app的数据备份都会存放在一个数据存在区.
      一个app启动后，系统会为它分配一个Task用来存放app的页面，
      在Manifest中android:launchMode属性可以设置activity是在单独Task运行还是多个activity共用一个Task。*/
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, SplashActivity.class);
    /*FLAG_ACTIVITY_NEW_TASK：在新的Task中启动此Activity（若Task已存在则将其带到前台）。
    FLAG_ACTIVITY_RESET_TASK_IF_NEEDED：需要时重置该Task，像从桌面启动app一样。 */
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 means all instances share one PendingIntent, and an existing matching
        // one is reused as is (immutable, as Android 12 and later require).
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // manager must be set before requestVideo, because the request's callbacks lead to
        // updateProgressBar, which posts through it.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        requestVideo();
    }

    /**
     * 显示状态栏通知
     *
     * @param text 显示的内容
     */
    public void showNotify(String text) {
        notification.contentView.setTextViewText(R.id.msg_textView, text);
        manager.notify(notifyId, notification);
    }

    /**
     * 更新进度条
     */
    public void updateProgressBar(String info) {
        try {
            // Builds a new RemoteViews each time instead of editing the old one. Any exception,
            // such as a null manager after a failed guard, is swallowed, and the notification is
            // left as it was.
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifi_msg_layout);
            notification.contentView.setImageViewResource(R.id.notify_imageView, R.drawable.ic_launcher);
            notification.contentView.setTextViewText(R.id.notify_textView, cwareName);
            notification.contentView.setTextViewText(R.id.msg_textView, info);
            manager.notify(notifyId, notification);
        } catch (Exception e) {
        }
    }

    /**
     * 取消通知
     */
    public void cancelNotify() {
        // Fails if the constructor's guard did not pass, because manager is then still null.
        manager.cancel(notifyId);
    }

    protected void handleMessage() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 8 is handled. Every other message is ignored.
                switch (msg.what) {
                    case 8:
                        updateProgressBar("更新完成！");
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void requestVideo() {
        MyVideoRequest request = new MyVideoRequest(cwID, new Response.Listener<HashMap>() {
            @Override
            public void onResponse(HashMap hashMap) {
                // With a null map or no "videos" entry, nothing happens at all: no thread is
                // started, no toast is shown and the notification is not changed.
                if (hashMap != null && hashMap.get("videos") != null
                        && StringUtil.isNotNull(cwareID)) {
                    // The key joins the path, the user id and cwID. For example, uid "12" and cwID
                    // "34" give "/Course/getCourseDetail1234".
                    ApiCache.setNowCacheFlag("/Course/getCourseDetail" + PageExtra.getUid() + cwID);
                    // The work runs off the main thread and gets mHandler so that it can report
                    // completion back to the handler's thread.
                    new Thread(new VideoThread(context, mHandler, hashMap, cwareID)).start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.i(TAG, volleyError.toString());
                // A failed request only logs and shows a toast. Any notification already posted
                // keeps its current text.
                MyToast.showAtCenter(context, "抱歉，更新课件失败，请重试");
            }
        });
        // The tag lets the Volley queue recognise requests from this class as a group.
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

}
