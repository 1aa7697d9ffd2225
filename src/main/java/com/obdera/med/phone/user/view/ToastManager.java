/*
 * Builder-style toast settings (image id, message text or string id, gravity) that create turns
 * into a short Toast whose custom view comes from inject.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager extends InjectViewManager {

	protected int resId = 0;
	protected int stringId = 0;
	protected CharSequence message;
	/**
	 * Centred by default, with zero x and y offsets applied in create.
	 */
	protected int gravity = Gravity.CENTER;
	protected Context context;

	public ToastManager(Context context) {
		this.context = context;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public ToastManager setImage(int resId) {
		this.resId = resId;
		return this;
	}

	public ToastManager setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public ToastManager setMessage(int stringId) {
		this.stringId = stringId;
		return this;
	}

	public void show() {
		try {
			create().show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public Toast create() {
		Toast toast = new Toast(context);
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(inject(context));
		return toast;
	}

	@Override
	protected boolean isForActivityContentView() {
		return false;
	}
}
