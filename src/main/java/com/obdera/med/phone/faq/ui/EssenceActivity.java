package com.obdera.med.phone.faq.ui;

import android.app.Activity;

/**
 * 答疑精华(EssenceBasePager的宿主), 内容随其所在模块加入.
 */
public class EssenceActivity extends Activity {
}
