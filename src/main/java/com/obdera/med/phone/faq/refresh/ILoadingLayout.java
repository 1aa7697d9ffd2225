package com.obdera.med.phone.faq.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 加载布局接口
 * 
 * 
 */
public interface ILoadingLayout {
	/**
	 * 设置拖拽布局的下拉文字
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新中的文字
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置释放拖拽布局的文字label
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置最后更新label
	 * 
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置文字字体
	 * 
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * 设置加载等候的drawable
	 * 
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
}
