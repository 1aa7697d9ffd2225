package com.obdera.med.phone.faq.refresh;

import android.view.View;

/**
 * 空布局的接口
 * 
 * 
 */
public interface EmptyViewMethodAccessor {
	/**
	 * 设置空布局
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 内部设置空布局
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
}
