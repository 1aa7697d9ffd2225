/*
 * Covers an Activity's whole window with a web-page advertisement. It slips this layout between
 * the window's decor view and the existing content, then places a full-size WebView over that
 * content.
 */
package com.obdera.frame.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 广告页
 * 
 */
public class AdvertiseLayout extends FrameLayout {

	private Context context;

	private String adUrl;

	public AdvertiseLayout(Context context, String url) {
		this(context, null, url);
	}

	public AdvertiseLayout(Context context, AttributeSet attrs, String url) {
		this(context, attrs, 0, url);
	}

	public AdvertiseLayout(Context context, AttributeSet attrs, int defStyle,
			String url) {
		super(context, attrs, defStyle);
		this.context = context;
		this.adUrl = url;
	}

	/**
	 * 显示广告页
	 * 
	 */
	public void showAdvertisement() {
		// The stored context must be an Activity or this cast throws. The old content is detached
		// first because a view can have only one parent.
		ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		View oldView = decorView.getChildAt(0);
		decorView.removeView(oldView);
		decorView.addView(this);
		// The old content is added before the WebView, so the WebView, added last, is drawn above
		// it.
		addView(oldView);
		WebView wv = new WebView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wv.setLayoutParams(lp);
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv.loadUrl(adUrl);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView.
				return false;
			}
		});
		addView(wv);
	}

}
