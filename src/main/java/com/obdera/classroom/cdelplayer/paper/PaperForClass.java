package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;
import android.webkit.WebView;

/**
 * 播放器旁的讲义.
 */
public class PaperForClass extends WebView {

	public PaperForClass(Context context) {
		super(context);
	}
}
