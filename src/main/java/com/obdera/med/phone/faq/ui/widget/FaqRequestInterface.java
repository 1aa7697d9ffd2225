/*
 * Generic result callback: success receives the typed result, failure receives nothing.
 */
package com.obdera.med.phone.faq.ui.widget;

public interface FaqRequestInterface<T> {
	public void successCallBack(T object);
	
	public void failCallBack();
}
