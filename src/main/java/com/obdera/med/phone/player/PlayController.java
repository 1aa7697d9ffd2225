package com.obdera.med.phone.player;

import android.app.Activity;

/**
 * 播放器界面, 内容随其所在模块加入.
 */
public class PlayController extends Activity {
}
