/*
 * Builds eight 500 ms slide animations once and plays them on three views. The title view slides
 * 80 px from the top, the tools view 80 px from the right and the control view 80 px from the
 * bottom, while a second pair moves the tools view 300 px sideways. registerListener must run
 * before show, hide or any single-view method, because it stores the views those methods animate
 * and attaches a Show or Hide listener to each animation.
 */
package com.obdera.med.phone.player.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.med.phone.player.listener.HideAnimationListener;
import com.obdera.med.phone.player.listener.ShowAnimationListener;

public class Animation {

	private View control;
	private View tools;
	private View title;

	private TranslateAnimation showTop;
	private TranslateAnimation hideTop;
	private TranslateAnimation showRight;
	private TranslateAnimation hideRight;
	private TranslateAnimation showControl;
	private TranslateAnimation hideControl;
	private TranslateAnimation showList;
	private TranslateAnimation hideList;
	private static final int DURATION = 500;

	public Animation() {
		if (showTop == null) {
			// Deltas are absolute pixels: showTop starts 80 px above the resting place (fromY -80)
			// and ends at 0. Each hide animation is its show partner with from and to swapped.
			showTop = new TranslateAnimation(0f, 0f, -80f, 0f);
			showTop.setDuration(DURATION);
		}
		if (hideTop == null) {
			hideTop = new TranslateAnimation(0f, 0f, 0f, -80f);
			hideTop.setDuration(DURATION);
		}
		if (showRight == null) {
			showRight = new TranslateAnimation(80f, 0f, 0f, 0f);
			showRight.setDuration(DURATION);
		}
		if (hideRight == null) {
			hideRight = new TranslateAnimation(0f, 80f, 0f, 0f);
			hideRight.setDuration(DURATION);
		}
		if (showControl == null) {
			showControl = new TranslateAnimation(0f, 0f, 80f, 0f);
			showControl.setDuration(DURATION);
		}
		if (hideControl == null) {
			hideControl = new TranslateAnimation(0f, 0f, 0f, 80f);
			hideControl.setDuration(DURATION);
		}
		
		if (showList == null) {
			showList = new TranslateAnimation(300f, 0f, 0f, 0f);
			showList.setDuration(DURATION);
		}
		if (hideList == null) {
			hideList = new TranslateAnimation(0f, 300f, 0f, 0f);
			hideList.setDuration(DURATION);
		}
	}

	public void registerListener(View _title, View _tools, View _control) {
		this.title = _title;
		this.tools = _tools;
		this.control = _control;
		// Each listener wraps the view its animation runs on, so the tools view gets listeners
		// from both the right pair and the list pair.
		hideRight.setAnimationListener(new HideAnimationListener(tools));
		showRight.setAnimationListener(new ShowAnimationListener(tools));

		hideTop.setAnimationListener(new HideAnimationListener(title));
		showTop.setAnimationListener(new ShowAnimationListener(title));

		hideControl.setAnimationListener(new HideAnimationListener(control));
		showControl.setAnimationListener(new ShowAnimationListener(control));
		
		hideList.setAnimationListener(new HideAnimationListener(tools));
		showList.setAnimationListener(new ShowAnimationListener(tools));
	}

	/**
	 * All three animations start together and share DURATION, so they end together.
	 */
	public void show() {
		control.startAnimation(showControl);
		title.startAnimation(showTop);
		tools.startAnimation(showRight);
	}

	public void hide() {
		control.startAnimation(hideControl);
		title.startAnimation(hideTop);
		tools.startAnimation(hideRight);
	}

	public void showTools() {
		tools.startAnimation(showRight);
	}

	public void hideTools() {
		tools.startAnimation(hideRight);
	}
	
	/**
	 * Moves the same tools view as showTools, but from 300 px to the right instead of 80.
	 */
	public void showList() {
		tools.startAnimation(showList);
	}

	public void hideList() {
		tools.startAnimation(hideList);
	}
}
