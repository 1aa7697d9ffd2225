/*
 * View controller for the login screen. isForActivityContentView returns true, so
 * AnnotationManager.inject sets the inflated login_layout as the content view of an Activity
 * context. setLayoutParams sizes the title block from a given height. updateLayout(true) hides the
 * title and shows the keyboard-hide bar, and false reverses this. Getters expose the user-name and
 * password fields and their text.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;

@InjectLayout(value = R.layout.login_layout)
public class LoginViewController extends loginAndRegisterBaseView {

	@InjectView(R.id.back)
	private View back;

	@InjectView(R.id.title)
	private View title;

	@InjectView(R.id.softinput_hide)
	private View hide;

	@InjectView(R.id.userNameEditText)
	private EditText userNameEditText;

	@InjectView(R.id.pswEditText)
	private EditText userpswEditText;

	@InjectView(R.id.register_btn)
	private Button registerBtn;

	@InjectView(R.id.leftButton)
	private Button backButton;

	@InjectView(R.id.login_btn_submit)
	private Button loginBtnSubmit;

	@InjectView(R.id.getBackPwd)
	private TextView getBackPwd;

	public LoginViewController(Context context) {
		super(context);
	}

	@Override
	protected boolean isForActivityContentView() {
		return true;
	}

	/**
	 * The title gets full width and a third of the given height, for example 1200 gives 400.
	 */
	@Override
	protected void setLayoutParams(int height) {
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height / 3));
	}

	/**
	 * Each branch widens the touch area of a different back control: back when open is true,
	 * backButton otherwise.
	 */
	@Override
	protected void updateLayout(boolean open) {
		if (open) {
			title.setVisibility(View.GONE);
			hide.setVisibility(View.VISIBLE);
			UiUtil.expandViewTouchDelegate(back, 0, 0, 0, 120);
		} else {
			title.setVisibility(View.VISIBLE);
			hide.setVisibility(View.GONE);
			UiUtil.expandViewTouchDelegate(backButton, 0, 0, 0, 120);
		}
	}

	/**
	 * Routes these five controls to mContext, which must implement View.OnClickListener.
	 */
	public void setOnClickLisntener() {
		setListener(loginBtnSubmit, backButton, registerBtn, back, getBackPwd);
	}

	/**
	 * Returns the EditText's live Editable rather than a String, so later typing changes it.
	 */
	@Override
	public CharSequence getText() {
		return userNameEditText.getText();
	}

	public EditText getUserNameEditText() {
		return userNameEditText;
	}
	
	public EditText getUserpswEditText(){
		return userpswEditText;
	}

	public String getUserName() {
		return userNameEditText.getText().toString();
	}

	public String getUserpsw() {
		return userpswEditText.getText().toString();
	}

	public void nameRequestFocus() {
		userNameEditText.requestFocus();
	}

	public void pswRequestFocus() {
		userpswEditText.requestFocus();
	}
	
}
