package com.obdera.med.phone.user.ui;

import android.app.Activity;

/**
 * 客服中心(ChatMsgView的宿主), 内容随其所在模块加入.
 */
public class ChatMsgActivity extends Activity {
}
