/*
 * Shows a non-cancellable prize dialog whose layout and text depend on the shakeCode of the
 * ShakeBean it was created with. The bean travels in the fragment arguments, so onCreate still
 * finds it after the framework recreates the fragment through the empty constructor. Button clicks
 * go to an OnDialogClickListener, which is set through setListener or taken from the host
 * activity. The fragment never calls dismiss itself, so closing the dialog is left to that
 * listener.
 */
package com.obdera.med.phone.find;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * SDK>=11
 * 奖项弹窗
 */
@TargetApi(11)
public class PrizeFragment extends DialogFragment {

	private DisplayImageOptions mOptions;
	private AnimateFirstDisplayListener animateFirstListener;

	private ShakeBean mShakeBean;
	
	public PrizeFragment(){
	}
	
	/**
	 * Stores the bean as a Serializable argument rather than in a field, so it is restored when
	 * the system rebuilds the fragment.
	 */
	public PrizeFragment(ShakeBean shakeBean){
		Bundle args = new Bundle();
		args.putSerializable("shakeBean", shakeBean);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment gets the bean back from its arguments and the listener from its host.
		mShakeBean = (ShakeBean) getArguments().getSerializable("shakeBean");
		if(mListener == null && getActivity() instanceof OnDialogClickListener){
			mListener = (OnDialogClickListener) getActivity();
		}
		// Back presses and outside touches do not close the dialog.
		setCancelable(false);
		// Head images are downsampled by powers of two and fall back to head_gender_boy when
		// loading fails.
		mOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnFail(R.drawable.head_gender_boy)
		.build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the title bar and makes the window background transparent, so only the inflated
		// layout shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
		getDialog().getWindow().setWindowAnimations(R.style.style_anim_pop);

		View v;
		// Codes 1 to 5 pick a prize layout; any other code, including the 6 that Parser uses when
		// shakeCode is missing, falls to the nothing layout.
		switch(mShakeBean.shakeCode){
		//摇奖：考试题目
		case 1:
			v = inflater.inflate(R.layout.dialog_prize_ques, null); 
			v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK reports the prize and then also fires onCancleClick, so the host closes
					// the dialog the same way it does for cancel.
					if(mListener != null){
						mListener.onOkClick(mShakeBean);
						mListener.onCancleClick();
					}
				}
			});
			break;
		
		//摇奖：论坛金币
		case 2:
			v = inflater.inflate(R.layout.dialog_prize_bbscoin, null); 
			TextView tvCoin = (TextView)v.findViewById(R.id.coin);
			tvCoin.setText(String.format("论坛金币%s个", 
					mShakeBean.value == null ? "0" : mShakeBean.value));
			break;
			
		//摇奖：附近的人信息
		case 3:
			v = inflater.inflate(R.layout.dialog_prize_nearpeople, null); 
			
			TextView tvName = (TextView)v.findViewById(R.id.tvName);
			tvName.setText(mShakeBean.username);
			
			ImageView ivHead = (ImageView)v.findViewById(R.id.ivHead);
			String uri = mShakeBean.iconUrl;
			if(!TextUtils.isEmpty(uri)){
				// With no icon URL, the ImageView keeps whatever image its layout sets.
				ImageLoader.getInstance().displayImage(uri, ivHead, mOptions, animateFirstListener);
			}
			
			v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onOkClick(mShakeBean);
						mListener.onCancleClick();
					}
				}
			});
			break;
		
		//摇奖：名师名言
		case 4:
			v = inflater.inflate(R.layout.dialog_prize_techword, null); 
			TextView tvWord = (TextView)v.findViewById(R.id.word);
			TextView tvAuthor = (TextView)v.findViewById(R.id.author);
			// Html.fromHtml lets the quote and author carry markup; the author line reads
			// ---country author.
			tvWord.setText(Html.fromHtml(mShakeBean.teacherWord));
			tvAuthor.setText(Html.fromHtml(String.format("---%s %s", mShakeBean.country, mShakeBean.author)));
			break;
			
		//摇奖：学习卡
		case 5:
			v = inflater.inflate(R.layout.dialog_prize_studycard, null); 
			TextView tvCard = (TextView)v.findViewById(R.id.card);
			tvCard.setText(String.format("%s元学习卡", 
					mShakeBean.value == null ? "0" : mShakeBean.value));
			break;

		//摇奖：无
		default:
			v = inflater.inflate(R.layout.dialog_prize_nothing, null); 
			break;
		}
		
		// Every layout above must contain a view with id cancle, since this lookup runs for all
		// codes.
		v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onCancleClick();
				}
			}
		});
		
		return v;
	}

	//~~~图片加载动画效果Start
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Replaces the loaded bitmap with a rounded version from BitmapManager before it is
			// shown.
			Bitmap image = BitmapManager.getInstance().toRoundBitmap(loadedImage);
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(image);
		}
	}
	//~~~图片加载动画效果End
	
	//~~~监听Start
	private OnDialogClickListener mListener;
	public void setListener(OnDialogClickListener l){
		mListener = l;
	}
	
	public interface OnDialogClickListener{
		public void onOkClick(ShakeBean shakeBean);
		public void onCancleClick();
	}
	//~~~监听End
	
}
