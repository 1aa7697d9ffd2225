package com.obdera.med.phone.shopping.ui;

import android.app.Activity;

/**
 * 选科目和课程(购买); 登录页和购买入口按extra Major_Id(int)打开. 内容由选课中心一项补上.
 */
public class ChooseSubjectAndCourseActivity extends Activity {
}
