package com.obdera.med.phone.shopping.ui;

import android.app.Activity;

/**
 * 专业列表(专业id为65时登录页打开它, extra Major_Id). 内容由选课中心一项补上.
 */
public class MajorAreaListActivity extends Activity {
}
