/*
 * Wraps an ImageButton so that a click runs one of two adapter callbacks, chosen by a
 * have/no-image flag set through setHave. An adapter must be set before the first click or onClick
 * throws, and setAdapter itself rejects null. The other methods forward image and background
 * setters to the button and run a frame animation on its image. setBackground(String) loads a
 * fixed-size bitmap from the path and rounds its corners with radius 20.
 */
package com.obdera.med.phone.faq.util;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

public class RoundCornerWidget implements View.OnClickListener {

	ImageButton mBtn;

	RoundCornerWidgetAdapter mAdapter;

	/**
	 * Stays false until setHave(true), so clicks go to doWhenNo until then.
	 */
	boolean mHave;

	public RoundCornerWidget(ImageButton button) {
		mBtn = button;
		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mAdapter == null) {
			throw new RuntimeException("CameraWidget未添加的adapter!");
		} else if (mHave)
			mAdapter.doWhenHave();
		else
			mAdapter.doWhenNo();

	}

	public void setVisibility(int visible) {
		mBtn.setVisibility(visible);
	}

	public boolean isHava() {
		return mHave;
	}

	public void setHave(boolean b) {
		mHave = b;
		return;
	}

	/**
	 * 每个CameraWidget一个Adapter
	 * 
	 * @param adapter
	 */
	public void setAdapter(RoundCornerWidgetAdapter adapter) {
		if (adapter != null)
			mAdapter = adapter;
		else
			throw new RuntimeException("CameraWidget:添加的adapter为null!");
	}

	public void setImageDrawable(Drawable dra) {
		mBtn.setImageDrawable(dra);
	}

	public void setImageResource(int res) {
		mBtn.setImageResource(res);

	}

	public void setImageBitmap(Bitmap bm) {
		mBtn.setImageBitmap(bm);
	}

	public void setBackground(String imgPath) {
		Bitmap bitmap = BitmapUtil.getFixSizeBitmap(imgPath);
		Bitmap roundBp = BitmapUtil.getRoundedCornerBitmap(bitmap, 20.0F);
		Drawable drawable = BitmapUtil.bitmap2Drawable(roundBp);
		mBtn.setBackgroundDrawable(drawable);
	}

	public void setBackground(int resid) {
		mBtn.setBackgroundResource(resid);
	}

	public void setBackground(Drawable background) {
		mBtn.setBackgroundDrawable(background);
	}

	private AnimationDrawable mAnimationDrawable;

	public void startAnimation(int resId) {
		mBtn.setImageResource(resId);
		// resId must name an AnimationDrawable, or this cast throws ClassCastException.
		mAnimationDrawable = (AnimationDrawable) mBtn.getDrawable();
		mAnimationDrawable.start();
	}

	public void stopAnimation() {
		// The image is cleared first, so the button shows only its background. Calling this before
		// any startAnimation throws after the image has been cleared.
		mBtn.setImageDrawable(null);
		if (mAnimationDrawable == null) {
			throw new RuntimeException("CameraWidget:mAnimationDrawable为null!");
		} else {
			boolean anim = mAnimationDrawable.isRunning();
			if (anim) {
				mAnimationDrawable.stop();
			}
		}
	}

	/**
	 * CameraWidget的适配器,当有image和无image状态分别做不同的事件
	 * 
	 * 
	 */
	public interface RoundCornerWidgetAdapter {
		/**
		 * 当无image做的事
		 * 
		 */
		public void doWhenNo();

		/**
		 * 当有image做的事
		 * 
		 */
		public void doWhenHave();
	}

}
