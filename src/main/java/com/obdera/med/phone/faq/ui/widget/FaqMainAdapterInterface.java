/*
 * Callback for adapter row actions, given the view, position and an int type.
 */
package com.obdera.med.phone.faq.ui.widget;

import android.view.View;

public interface FaqMainAdapterInterface {

	public void adapterOperate(View v, int position, int type);

}
