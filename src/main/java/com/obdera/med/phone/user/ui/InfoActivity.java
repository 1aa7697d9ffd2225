package com.obdera.med.phone.user.ui;

import android.app.Activity;

/**
 * 考试资讯(InfoPager的宿主), 内容随其所在模块加入.
 */
public class InfoActivity extends Activity {
}
