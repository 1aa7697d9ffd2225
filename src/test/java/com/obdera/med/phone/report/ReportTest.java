package com.obdera.med.phone.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.CwareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Course;

/** The subject page's stats header and the study report against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void start() throws Exception {
		Backend.start();
	}

	@Test
	public void subjectPageShowsItsStatsOnTheBlueBand() throws Exception {
		login("1001");
		CwareActivity page = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), CwareActivity.class));
		View root = page.getWindow().getDecorView();
		View band = (View) AppDriver.find(root, "效果评估").getParent().getParent();
		assertEquals(page.getResources().getColor(R.color.title_bg, null), ((ColorDrawable) band.getBackground()).getColor());
	}

	private static void login(String uid) {
		PageExtra.setUid(uid);
		PageExtra.setSid(Course.sidOf(uid));
		PageExtra.setLogin(true);
		Course.registerSession(Course.sidOf(uid), uid);
		PageExtra.setSubjectid("3001");
		PageExtra.setSubjectName("内科学");
		PageExtra.setBuy(true);
	}
}
