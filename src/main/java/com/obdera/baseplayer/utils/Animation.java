/*
 * Builds six 500 ms translate animations that move a top view 80 pixels up, a right view 80 pixels
 * right and a bottom view 80 pixels down, plus the reverse of each. registerListener attaches Show
 * and Hide listeners so each non-null view ends VISIBLE or INVISIBLE. show and hide then run the
 * matching animation on every registered view. registerListener must be called first, or nothing
 * is animated.
 */
package com.obdera.baseplayer.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.baseplayer.listener.HideAnimationListener;
import com.obdera.baseplayer.listener.ShowAnimationListener;

public class Animation {

    private static final int DURATION = 500;
    private TranslateAnimation showTop;
    private TranslateAnimation hideTop;
    private TranslateAnimation showRight;
    private TranslateAnimation hideRight;
    private TranslateAnimation showControl;
    private TranslateAnimation hideControl;

    private View title;
    private View tools;
    private View control;
    public Animation(){
        if (this.showTop == null) {
            // Starts 80 pixels above the view's laid-out position and ends on it; hideTop does the
            // reverse.
            this.showTop = new TranslateAnimation(0, 0, -80, 0);
            this.showTop.setDuration(DURATION);
        }
        if (this.hideTop == null) {
            this.hideTop = new TranslateAnimation(0, 0, 0, -80);
            this.hideTop.setDuration(DURATION);
        }
        if (this.showRight == null) {
            this.showRight = new TranslateAnimation(80,0,0,0);
            this.showRight.setDuration(DURATION);
        }
        if (this.hideRight == null) {
            this.hideRight = new TranslateAnimation(0, 80,0,0);
            this.hideRight.setDuration(DURATION);
        }
        if (this.showControl == null) {
            this.showControl = new TranslateAnimation(0,0,80,0);
            this.showControl.setDuration(DURATION);
        }
        if (this.hideControl == null) {
            this.hideControl = new TranslateAnimation(0,0,0,80);
            this.hideControl.setDuration(DURATION);
        }
    }
    /**
     * The parameters come in the order top, bottom, right. Listeners are set on shared animation
     * objects, so a later call replaces the targets of earlier ones.
     */
    public void registerListener(View _top,View _bottom,View _right){
        title = _top;
        tools = _right;
        control = _bottom;
        if (tools != null) {
            hideRight.setAnimationListener(new HideAnimationListener(tools));
            showRight.setAnimationListener(new ShowAnimationListener(tools));
        }

        if (title != null) {
            hideTop.setAnimationListener(new HideAnimationListener(title));
            showTop.setAnimationListener(new ShowAnimationListener(title));
        }
        if (control != null) {
            hideControl.setAnimationListener(new HideAnimationListener(control));
            showControl.setAnimationListener(new ShowAnimationListener(control));
        }

    }
    
    public void show(){
        if (control != null) {
            control.startAnimation(showControl);
        }
        if (title != null) {
            title.startAnimation(showTop);
        }
        if (tools != null) {
            tools.startAnimation(showRight);
        }
    }

    public void hide(){
        if (control != null) {
            control.startAnimation(hideControl);
        }
        if (title != null) {
            title.startAnimation(hideTop);
        }
        if (tools != null) {
            tools.startAnimation(hideRight);
        }
    }
    /**
     * Unlike show and hide, these two have no null check, so a right view must have been
     * registered.
     */
    public void showTools(){
        tools.startAnimation(showRight);
    }
    public void hideTools(){
        tools.startAnimation(hideRight);
    }

}
