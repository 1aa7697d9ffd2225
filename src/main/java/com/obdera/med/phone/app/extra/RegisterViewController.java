/*
 * Wraps the registration screen: the injected layout supplies fields for real name, user name,
 * password and phone, plus submit and back buttons and a title view. Callers read the entered
 * strings through the getters, move focus to a chosen field, and attach the submit and back click
 * handling through setListener. When the soft input is shown, updateLayout hides the title so the
 * form keeps its space, and setLayoutParams sizes the title from the screen height.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;

@InjectLayout(R.layout.register_layout)
public class RegisterViewController extends loginAndRegisterBaseView {
	@InjectView(R.id.realnameEditText)
	private EditText realnameEditText;
	@InjectView(R.id.userNameEditText)
	private EditText userNameEditText;
	@InjectView(R.id.userPasswordEditText)
	private EditText userPasswordEditText;
	@InjectView(R.id.callPhoneEditText)
	private EditText callPhoneEditText;
	@InjectView(R.id.register_btn)
	private Button registerBtnSubmit;
	@InjectView(R.id.leftButton)
	private Button backButton;
	@InjectView(R.id.title)
	private View title;
	@InjectView(R.id.softinput_hide)
	private View hide;



	public RegisterViewController(Context context) {
		super(context);
	}

	@Override
	protected boolean isForActivityContentView() {
		return true;
	}

	@Override
	protected void setLayoutParams(int screenHeight) {
		// The title height is a third of screenHeight with integer division, so 1920 gives 640 and
		// 1000 gives 333, while the width matches the parent.
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 3));
		// Only the last of the four extra touch margins is non-zero, so just one side of the back
		// button's hit area grows, by 120.
		UiUtil.expandViewTouchDelegate(backButton, 0, 0, 0, 120); // 增大
	}

	@Override
	protected void updateLayout(boolean isShow) {
		// GONE removes the title from the layout entirely, so the fields move up while the
		// keyboard is shown; VISIBLE puts it back when the keyboard hides.
		if (isShow) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public CharSequence getText() {
		return null;
	}

	
	

	public void setOnClickLisntener() {
		setListener(registerBtnSubmit, backButton);
	}

	/**
	 * Only the user name field receives this listener; the other three fields have no focus
	 * callback.
	 */
	public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
		userNameEditText.setOnFocusChangeListener(listener);
	}
	public void nameRequestFocus(){
		userNameEditText.requestFocus();
	}

	public void pswRequestFocus(){
		userPasswordEditText.requestFocus();
	}

	public void realNameRequestFocus(){
		realnameEditText.requestFocus();
	}

	public void callPhoneRequestFocus(){
		callPhoneEditText.requestFocus();
	}

	/**
	 * These getters return the live field text as a String, which is an empty string when nothing
	 * has been typed.
	 */
	public String getUserName() {
		return userNameEditText.getText().toString();
	}

	public String getUserpsw() {
		return userPasswordEditText.getText().toString();
	}
	public String getRealUserName(){
		return realnameEditText.getText().toString();
	}
	public String getCallPhone(){
		return callPhoneEditText.getText().toString();
	}

	/**
	 * The color int is applied to the user name field only.
	 */
	public void setColor(int i) {
		userNameEditText.setTextColor(i);
	}

}
