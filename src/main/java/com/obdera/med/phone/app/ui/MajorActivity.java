/*
 * Shows the trial-course screen: it reuses CwareActivity's title-bar layout and puts a
 * MajorFragment in cware_content.
 */
package com.obdera.med.phone.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.fragment.MajorFragment;

/**
 * 试听课程: 按专业列出科目.
 */
public class MajorActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CwareActivity.setTitleBar(this, "试听课程");
		// The fragment is added only on first creation; after recreation it is restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.cware_content, new MajorFragment()).commit();
		}
	}
}
