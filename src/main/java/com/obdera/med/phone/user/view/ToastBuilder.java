/*
 * Toast content built from the toast layout. After the parent inflates the layout and injects the
 * image and message views, the image and text stored in ToastManager are applied to them.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.phone.R;

@InjectContent(R.layout.toast)
public class ToastBuilder extends ToastManager {
	@InjectView(R.id.image)
	ImageView imageView;
	@InjectView(R.id.message)
	TextView tv_message;

	public ToastBuilder(Context context) {
		super(context);
	}

	@Override
	public View inject(Context context) {
		View view = super.inject(context);
		// Zero means unset for both ids. A string resource id wins over a plain message, and with
		// neither set the message text is null.
		if (resId != 0) {
			imageView.setImageResource(resId);
		}

		if (stringId != 0) {
			tv_message.setText(context.getResources().getString(stringId));
		} else {
			tv_message.setText(message);
		}
		return view;
	}
}
