package com.obdera.med.phone.course.ui;

import android.app.Activity;

/**
 * 我的下载界面, 内容随其所在模块加入.
 */
public class DownloadManageActivity extends Activity {
}
