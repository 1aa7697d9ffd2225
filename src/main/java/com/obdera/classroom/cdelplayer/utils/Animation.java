/*
 * Slides a player's top bar, bottom control bar and right tool panel in and out by 80 pixels over
 * 500 ms. The constructor builds one show and one hide TranslateAnimation per edge.
 * registerListener must run before the other methods: it binds the three views and attaches
 * Show/HideAnimationListener to each animation of a non-null view. show and hide then start the
 * matching animation on every bound view, and showTools/hideTools drive only the right panel.
 */
package com.obdera.classroom.cdelplayer.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.baseplayer.listener.HideAnimationListener;
import com.obdera.baseplayer.listener.ShowAnimationListener;

public class Animation {
    /**
     * Length of every animation, in milliseconds.
     */
    private static final int DURATION = 500;
    private TranslateAnimation showTop;
    private TranslateAnimation hideTop;
    private TranslateAnimation showRight;
    private TranslateAnimation hideRight;
    private TranslateAnimation showControl;
    private TranslateAnimation hideControl;
    private View tools;
    private View title;
    private View control;

    public Animation() {
        if (showTop == null) {
            // Offsets are pixel deltas from the view's own position. The top bar enters from 80 px
            // above and leaves upward.
            showTop = new TranslateAnimation(0f, 0f, -80f, 0f);// (移动的起始横坐标，移动的结束横坐标，移动的起始纵坐标，移动的结束纵坐标)
            showTop.setDuration(DURATION);
        }
        if (hideTop == null) {
            hideTop = new TranslateAnimation(0f, 0f, 0f, -80f);// (移动的起始横坐标，移动的结束横坐标，移动的起始纵坐标，移动的结束纵坐标)
            hideTop.setDuration(DURATION);
        }
        if (showRight == null) {
            // The right panel enters from 80 px to the right and leaves to the right.
            showRight = new TranslateAnimation(80f, 0f, 0f, 0f);// (移动的起始横坐标，移动的结束横坐标，移动的起始纵坐标，移动的结束纵坐标)
            showRight.setDuration(DURATION);
        }
        if (hideRight == null) {
            hideRight = new TranslateAnimation(0, 80, 0, 0);// (移动的起始横坐标，移动的结束横坐标，移动的起始纵坐标，移动的结束纵坐标)
            hideRight.setDuration(DURATION);
        }
        if (showControl == null) {
            // The control bar enters from 80 px below and leaves downward.
            showControl = new TranslateAnimation(0f, 0f, 80f, 0f);// (移动的起始横坐标，移动的结束横坐标，移动的起始纵坐标，移动的结束纵坐标)
            showControl.setDuration(DURATION);
        }
        if (hideControl == null) {
            hideControl = new TranslateAnimation(0f, 0f, 0f, 80f);// (移动的起始横坐标，移动的结束横坐标，移动的起始纵坐标，移动的结束纵坐标)
            hideControl.setDuration(DURATION);
        }

    }

    /**
     * The parameter order is top, bottom, right, but they are stored as title, control and tools
     * respectively.
     */
    public void registerListener(View _top, View _bottom, View _right) {
        this.title = _top;
        this.tools = _right;
        this.control = _bottom;
        // Listeners are attached only for views that are present; the animations of a null view
        // get no listener.
        if (tools != null) {
            hideRight.setAnimationListener(new HideAnimationListener(this.tools));
            showRight.setAnimationListener(new ShowAnimationListener(this.tools));
        }
        if (title != null) {
            hideTop.setAnimationListener(new HideAnimationListener(this.title));
            showTop.setAnimationListener(new ShowAnimationListener(this.title));
        }

        if (control != null) {
            hideControl.setAnimationListener(new HideAnimationListener(this.control));
            showControl.setAnimationListener(new ShowAnimationListener(this.control));
        }
    }

    /**
     * Each view runs its own animation instance, so the three slides start together and finish
     * together.
     */
    public void show() {
        if (control != null) {
            control.startAnimation(showControl);
        }
        if (title != null) {
            title.startAnimation(showTop);
        }
        if (this.tools != null) {
            tools.startAnimation(showRight);
        }
    }

    public void hide() {
        if (control != null) {
            control.startAnimation(hideControl);
        }
        if (title != null) {
            title.startAnimation(hideTop);
        }
        if (this.tools != null) {
            tools.startAnimation(hideRight);
        }
    }

    public void showTools() {
    	// Requires registerListener to have been given a non-null right view; otherwise this
    	// throws NullPointerException.
    	tools.startAnimation(showRight);
    }

    public void hideTools() {
    	tools.startAnimation(hideRight);
    }
}
