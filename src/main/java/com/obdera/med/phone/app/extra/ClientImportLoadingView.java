/*
 * Controller for the import loading panel. The constructor inflates client_import_loading_layout
 * and injects its views without replacing the activity's content view. The loading bar image moves
 * through three states: a waiting icon, an animated progress drawable, and a connection icon.
 * showLoadingBar starts the animation, and hiddenLoadingBar stops it and switches to the
 * connection icon. Other helpers set the loading message and the captchas and wifi labels, and
 * show or hide the state row.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;

@InjectLayout(value = R.layout.client_import_loading_layout)
public class ClientImportLoadingView extends AnnotationManager {

	@InjectView(R.id.client_import_loading_bar)
	private ImageView loadingBar;
	@InjectView(R.id.client_import_loading_text)
	private TextView loadingText;
	@InjectView(R.id.client_import_captchas)
	private TextView captchas;
	@InjectView(R.id.client_import_wifi)
	private TextView wifi;
	@InjectView(R.id.ll_all_state)
	private LinearLayout ll_all_state;

	public ClientImportLoadingView(Context context) {
		super(context);
		this.inject(context);
	}

	@Override
	protected boolean isForActivityContentView() {
		return false;
	}

	public void setLoadingBefore() {
		visble(loadingBar);
		loadingBar.setImageResource(R.drawable.pcsync_waiting);
	}

	public void setLoadingAfter() {
		visble(loadingBar);
		loadingBar.setImageResource(R.drawable.pcsync_connection);
	}

	/**
	 * The cast assumes client_import_loading_progress yields an AnimationDrawable; start is posted
	 * to the view's message queue so it runs after the current call returns instead of inline.
	 */
	public void showLoadingBar() {
		loadingBar.setImageResource(R.drawable.client_import_loading_progress);
		final AnimationDrawable animationDrawable = (AnimationDrawable) loadingBar
				.getDrawable();
		loadingBar.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
	}

	/**
	 * The instanceof check skips stop when the bar holds a static icon, for example after
	 * setLoadingBefore.
	 */
	public void hiddenLoadingBar() {
		Drawable drawable = loadingBar.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingBar
					.getDrawable();
			animationDrawable.stop();
		}
		setLoadingAfter();
	}

	public void importAllStateVisible() {
		visble(ll_all_state);
	}

	public void setLoadingTextGone() {
		gone(loadingText);
	}

	public void importAllStateGone() {
		gone(ll_all_state);
	}

	/**
	 * Shows the label first because setLoadingTextGone may have hidden it.
	 */
	public void setLoadingText(CharSequence text) {
		visble(loadingText);
		setText(loadingText, text);
	}

	public void setCaptchasText(CharSequence text) {
		setText(captchas, text);
	}

	public void setWifiText(CharSequence text) {
		setText(wifi, text);
	}

}
