/*
 * Shows a non-cancelable, title-less dialog for one shake result, with a layout and text chosen by
 * the result's code. The constructor sets up the window and the image options, then builds the
 * content once through createView. Clicks go to an OnDialogClickListener that the caller attaches
 * with setListener. The dialog does not dismiss itself anywhere in this class.
 */
package com.obdera.med.phone.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.ShakeBean;
import com.obdera.med.phone.user.util.BitmapManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class PrizeDialog extends Dialog {

	private Context context;
	private ShakeBean mShakeBean;
	private OnDialogClickListener mListener;
	private DisplayImageOptions mOptions;
	private AnimateFirstDisplayListener animateFirstListener;

	public PrizeDialog(Context context, ShakeBean bean) {
		super(context);
		this.context = context;
		this.mShakeBean = bean;
		// The window feature must be requested before setContentView, which is why the content
		// view is built last in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().setWindowAnimations(R.style.style_anim_pop);
		// The back key cannot dismiss the dialog, so the cancel button wired in createView is the
		// way out.
		setCancelable(false);
		// These options and the listener below must exist before createView, because code 3 uses
		// both to load the avatar.
		mOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnFail(R.drawable.head_gender_boy).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		View v = createView();
		setContentView(v);
	}

	/**
	 * create different views for shake codes
	 * 
	 * @return the content view for the current shake code
	 */
	private View createView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		View.OnClickListener listener;
		// Codes 1 to 5 each have their own layout, and any other value falls to the "nothing"
		// layout. Every layout must have a view with id cancle, since it is looked up after the
		// switch without a null check. Codes 1 and 3 also need an ok view.
		switch (mShakeBean.shakeCode) {
		case 1:
			v = inflater.inflate(R.layout.dialog_prize_ques, null);
			listener = new View.OnClickListener() {
				// mListener is read at click time, so setListener may be called after
				// construction. With no listener, the button does nothing.
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onOkClick(mShakeBean);
						mListener.onCancleClick();
					}
				}
			};
			v.findViewById(R.id.ok).setOnClickListener(listener);
			break;
		case 2:
			v = inflater.inflate(R.layout.dialog_prize_bbscoin, null);
			TextView tvCoin = (TextView) v.findViewById(R.id.coin);
			tvCoin.setText(String.format("论坛金币%s个",
					mShakeBean.value == null ? "0" : mShakeBean.value));
			break;
		case 3:
			v = inflater.inflate(R.layout.dialog_prize_nearpeople, null);
			TextView name = (TextView) v.findViewById(R.id.tvName);
			name.setText(mShakeBean.username);
			ImageView ivHead = (ImageView) v.findViewById(R.id.ivHead);
			String imgUri = mShakeBean.iconUrl;
			// With an empty URL, the layout's own image stays in place. A failed load shows the
			// head_gender_boy drawable.
			if (!TextUtils.isEmpty(imgUri)) {
				ImageLoader.getInstance().displayImage(imgUri, ivHead,
						mOptions, animateFirstListener);
			}
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onOkClick(mShakeBean);
						mListener.onCancleClick();
					}
				}
			};
			v.findViewById(R.id.ok).setOnClickListener(listener);
			break;
		case 4:
			v = inflater.inflate(R.layout.dialog_prize_techword, null);
			TextView tvWord = (TextView) v.findViewById(R.id.word);
			TextView tvAuthor = (TextView) v.findViewById(R.id.author);
			tvWord.setText(Html.fromHtml(mShakeBean.teacherWord));
			// An empty author leaves the line blank. Otherwise the country and the author are
			// joined after a dash prefix and rendered as HTML.
			tvAuthor.setText(TextUtils.isEmpty(mShakeBean.author) ? "" : Html
					.fromHtml(String.format("---%s %s", mShakeBean.country,
							mShakeBean.author)));
			break;
		case 5:
			v = inflater.inflate(R.layout.dialog_prize_studycard, null);
			TextView tvCard = (TextView) v.findViewById(R.id.card);
			tvCard.setText(String.format("%s元学习卡",
					mShakeBean.value == null ? "0" : mShakeBean.value));
			break;
		default:
			v = inflater.inflate(R.layout.dialog_prize_nothing, null);
			break;
		}
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancleClick();
				}
			}
		};
		v.findViewById(R.id.cancle).setOnClickListener(listener);
		return v;
	}

	/**
	 * Overrides the loader's display step: the loaded bitmap is rounded first, then set on the
	 * target view by hand.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Bitmap image = BitmapManager.getInstance().toRoundBitmap(
					loadedImage); // 圆角图片
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(image);
		}
	}

	public void setListener(OnDialogClickListener listener) {
		this.mListener = listener;
	}

	public interface OnDialogClickListener {
		void onOkClick(ShakeBean bean);

		void onCancleClick();
	}

}
