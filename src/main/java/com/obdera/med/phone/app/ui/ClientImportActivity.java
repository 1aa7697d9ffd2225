package com.obdera.med.phone.app.ui;

import android.app.Activity;

/**
 * 客户端互传界面, 内容随下载模块加入.
 */
public class ClientImportActivity extends Activity {
}
