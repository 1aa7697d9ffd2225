/*
 * Setup hooks: install the layout, then initialise views found in it.
 */
package com.obdera.med.phone.faq.view;

public interface DialogInterface {

	/**
	 * 进行view设置
	 */
	public void setContainerView();

	/**
	 * 初始化view
	 */
	public void initView();
}
