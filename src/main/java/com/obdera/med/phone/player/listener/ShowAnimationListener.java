/*
 * Makes a view VISIBLE when an animation on it ends. Unlike the hiding listener, it leaves the
 * view's animation attached. Start and repeat callbacks do nothing.
 */
package com.obdera.med.phone.player.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * 显示动画监听
 */
 public class ShowAnimationListener implements Animation.AnimationListener {
    
    private View target;
    
    public ShowAnimationListener(View target) {
        this.target = target;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
         
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        target.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
         
    }

}
