/*
 * Animation listener that sets its target view VISIBLE when an animation ends, the counterpart of
 * HideAnimationListener. Unlike that class it does not clear the animation. Start and repeat
 * events are ignored.
 */
package com.obdera.baseplayer.listener;

import android.view.View;
import android.view.animation.Animation;

public class ShowAnimationListener implements Animation.AnimationListener {
	private View target;  
    
    /** 
     * 构造器 
     * @param target 将要显示的view 
     */  
    public ShowAnimationListener(View target) {  
        this.target = target;  
    }  
    @Override  
    public void onAnimationEnd(Animation animation) {  
        // 当动画结束时，将target显示出来  
        target.setVisibility(View.VISIBLE);  
    }  
  
    @Override  
    public void onAnimationRepeat(Animation animation) {  
    }  
  
    @Override  
    public void onAnimationStart(Animation animation) {  
    }  
}
