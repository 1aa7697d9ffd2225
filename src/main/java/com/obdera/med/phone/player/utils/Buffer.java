/*
 * An ImageView that spins around its own centre once per second, endlessly and at constant speed,
 * after loadingRotate is called.
 */
package com.obdera.med.phone.player.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 播放器缓冲中的旋转图标.
 */
public class Buffer extends ImageView {

	public Buffer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始旋转(已在旋转则不重来) */
	public void loadingRotate() {
		// Starts a new rotation only when none is attached or the attached one has ended, so
		// repeated calls do not restart the spin from 0 degrees.
		if (getAnimation() == null || getAnimation().hasEnded()) {
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			startAnimation(rotate);
		}
	}
}
