package com.obdera.med.phone.app.ui;

import android.app.Activity;

/**
 * 优惠活动通知(首页登录后显示一次), 内容随其所在模块加入.
 */
public class DiscountActivity extends Activity {
}
