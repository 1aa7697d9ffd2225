/*
 * Hides a view once an animation on it finishes. The view's animation is cleared and it is set
 * INVISIBLE, so it keeps its layout space. Start and repeat callbacks do nothing.
 */
package com.obdera.med.phone.player.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * 隐藏动画监听
 */
 public  class HideAnimationListener implements Animation.AnimationListener {
    private View target;
    
    public HideAnimationListener(View target) {
        this.target = target;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    	
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        target.clearAnimation();
        target.setVisibility(View.INVISIBLE);
       
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
