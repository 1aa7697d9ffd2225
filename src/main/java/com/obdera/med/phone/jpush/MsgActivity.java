package com.obdera.med.phone.jpush;

import android.app.Activity;

/**
 * 消息列表界面, 内容随其所在模块加入.
 */
public class MsgActivity extends Activity {
}
