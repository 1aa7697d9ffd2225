/*
 * Shows the listening-record screen: CwareActivity's title-bar layout with a RecordFragment in
 * cware_content.
 */
package com.obdera.med.phone.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.fragment.RecordFragment;

/**
 * 听课记录.
 */
public class RecordActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CwareActivity.setTitleBar(this, "听课记录");
		// The fragment is added only on first creation; after recreation it is restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.cware_content, new RecordFragment()).commit();
		}
	}
}
