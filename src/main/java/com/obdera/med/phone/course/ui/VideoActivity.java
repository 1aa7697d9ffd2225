package com.obdera.med.phone.course.ui;

import android.app.Activity;

/**
 * 课件视频列表界面, 内容随其所在模块加入.
 */
public class VideoActivity extends Activity {
}
