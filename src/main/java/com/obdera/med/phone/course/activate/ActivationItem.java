/*
 * Row view holder that ActivationAdapter stores as a row's tag to skip repeated lookups.
 */
package com.obdera.med.phone.course.activate;

import android.widget.ProgressBar;
import android.widget.TextView;

class ActivationItem {
	public TextView nameTextView;
	public TextView infoTextView;
	public ProgressBar loadingProgressBar;
}
