/*
 * Animation listener that, when an animation ends, clears the animation from its target view and
 * sets the view INVISIBLE. The view then stays hidden instead of snapping back.
 */
package com.obdera.baseplayer.listener;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {
	private View target;

	/**
	 * * 构造器 * @param target 将要隐藏的view
	 */
	public HideAnimationListener(View target) {
		this.target = target;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// 当动画结束时，清除动画，将target隐藏掉
		target.clearAnimation();
		target.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
