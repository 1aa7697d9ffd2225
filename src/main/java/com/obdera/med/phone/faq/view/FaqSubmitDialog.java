/*
 * Loading-style dialog built from a caller-supplied layout that must contain loadingImageView,
 * id_tv_loadingmsg and id_ll_loadingLinearLayout. initView hands the image to
 * AnimationFactory.rotate with the stored context; setMessage and setIcon change the text and the
 * container background afterwards.
 */
package com.obdera.med.phone.faq.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.user.util.AnimationFactory;

/*
 * 提问dialog，带图片与信息
 */
public class FaqSubmitDialog extends BaseDialog {
	private Context context;
	private int resLayout;



	public FaqSubmitDialog(Context context, int theme, int resource) {
		super(context, theme, resource);
		this.context = context;
		this.resLayout = resource;
	}

	@Override
	public void setContainerView() {
		setContentView(resLayout);

	}

	@Override
	public void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		//动画
		AnimationFactory.rotate(context, imageView);
	
	}

	public void setMessage(CharSequence text) {
		TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tv.setText(text);
	}

	public void setIcon(int drawble) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.id_ll_loadingLinearLayout);
		// drawble is a drawable resource id and replaces the whole container background.
		ll.setBackgroundResource(drawble);
	}
}
