/*
 * Builds the help section of the settings screen. The constructor binds the layout's rows and
 * shows or hides the log-sending row according to the global debug flag. setOnClickListener passes
 * all six rows to the base class's click handling, and callers then invoke clearChche or setDebug
 * in response. clearChche works on a background thread: it wipes the API cache, deletes local
 * database files when no database is open, rebuilds tables and then posts a success toast.
 * setDebug flips Logger.isDebug and keeps the log row and its divider visible exactly when the
 * flag is on, the same rule the constructor applies.
 */
package com.obdera.med.phone.app.extra;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdera.frame.bean.AppInfo;
import com.obdera.frame.bean.DeviceInfo;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.FileLogger;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.service.UpdateService;
import com.obdera.med.phone.app.util.ToastMaker;

import java.io.File;

/**
 * 设置-帮助
 * 
 */
@InjectLayout(R.layout.setting_help_centre_layout)
public class SettingHelpView extends AnnotationManager {

    @InjectView(R.id.questionButton)
    private RelativeLayout questionButton;
    @InjectView(R.id.flowButton)
    private RelativeLayout flowButton;
    @InjectView(R.id.clear_cache)
    private RelativeLayout clearCache;
    @InjectView(R.id.online_check)
    private RelativeLayout online_check;
    @InjectView(R.id.debugButton)
    private RelativeLayout debugButton;
    @InjectView(R.id.logButton)
    private RelativeLayout logButton;

    @InjectView(R.id.send_log_line)
    private View send_log_line;

    public SettingHelpView(Context context) {
        super(context);
        // The fields are filled by inject, so it must run before any of them is touched; the
        // branch below then mirrors the current debug flag.
        this.inject(context);
        if (!Logger.isDebug) {
            this.logButton.setVisibility(View.GONE);
            send_log_line.setVisibility(View.GONE);
        } else {
            this.logButton.setVisibility(View.VISIBLE);
            send_log_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isForActivityContentView() {
        return false;
    }

    @Override
    public void setOnClickListener() {
        // The log row is registered even when hidden, but it cannot be tapped while GONE.
        this.setListener(this.questionButton, this.flowButton,
                this.clearCache, this.online_check, this.debugButton, this.logButton);

    }

    /**
     * 清除缓存
     */
    public void clearChche() {
        try {
            // The cache and database work runs on a new thread so the UI thread is not blocked,
            // and the result toast is posted back through runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    ApiCache.init(mContext);
                    ApiCache.clearAllCache();

                    // Database files are deleted only when the helper reports no open database;
                    // with an open one this whole block is skipped and the files stay.
                    if (DBHelper.getInstance().getDatabase() == null) {
                        String dbpath = mContext.getFilesDir().getAbsolutePath()
                                + File.separator + DBHelper.getInstance().getmDbname();
                        File file = new File(dbpath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // 外部存储内db数据
                        if (SDCardUtil.detectEXTSDMounted()) {
                            // The external copy is looked for only when external storage is
                            // mounted, at the external storage root, then the dbpath config
                            // property, then the database name.
                            dbpath = Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + BaseConfig
                                            .getInstance()
                                            .getConfig()
                                            .getProperty("dbpath")
                                    + File.separator
                                    + DBHelper.getInstance().getmDbname();
                            file = new File(dbpath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        // Once both files are removed, the helper is asked for the database again
                        // before updateTable runs.
                        DBHelper.getInstance().getDatabase();
                    }

                    // updateTable runs on every clear, whether or not any files were deleted
                    // above.
                    UpdateService service = new UpdateService(mContext);
                    // 更新数据库
                    service.updateTable();

                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastMaker.makeToast(mContext, ToastMaker.ToastType.SUCC,
                                    R.string.setting_clear_cache_success);
                        }

                    });

                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
            ToastMaker.makeToast(mContext, ToastMaker.ToastType.ERR,
                    R.string.setting_clear_cache_fail);
        }
    }

    /**
     * 调试模式
     */
    public void setDebug(String TAG) {
        // Each call toggles the flag: it inverts Logger.isDebug, updates both rows, shows the
        // matching toast and returns.
        if (Logger.isDebug) {
            Logger.isDebug = false;
            logButton.setVisibility(View.GONE);
            send_log_line.setVisibility(View.GONE);
            com.obdera.frame.widget.MyToast.showAtCenter(mContext, "调试模式已关闭");
            return;
        } else {
            Logger.isDebug = true;
            // Each switch to debug adds another FileLogger, and the off branch only clears the
            // flag and hides the rows. Device and app info are then logged under the caller's TAG.
            Logger.addLogger(new FileLogger(mContext));
            Logger.i(TAG, DeviceInfo.print(mContext));
            Logger.i(TAG, AppInfo.print(mContext));
            logButton.setVisibility(View.VISIBLE);
            send_log_line.setVisibility(View.VISIBLE);
            MyToast.showAtCenter(mContext, "调试模式已打开");
            return;
        }
    }

}
