/*
 * Callback with one hook, for the dialog's negative action.
 */
package com.obdera.med.phone.faq.view;

public interface DialogCallBack {
	/**
	 * 点击取消按钮调用方法
	 */
	public void negative();
}
