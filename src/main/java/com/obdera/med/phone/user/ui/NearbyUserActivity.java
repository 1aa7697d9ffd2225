package com.obdera.med.phone.user.ui;

import android.app.Activity;

/**
 * 附近的同学(NearbyUserView的宿主), 内容随其所在模块加入.
 */
public class NearbyUserActivity extends Activity {
}
