/*
 * Checks startup: the Robolectric application is the app's ModelApplication and is registered as
 * BaseApplication's instance, and SplashActivity, after AppDriver.idle(2000), starts
 * TabMainActivity with fromSplash set to true and finishes itself.
 */
package com.obdera.med.phone.app.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToTheMainTabs() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getInstance());
		assertTrue(BaseApplication.getInstance() instanceof ModelApplication);
		Activity splash = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		AppDriver.idle(2000);
		// AppDriver.next gives the activity the splash started.
		TabMainActivity main = AppDriver.next(splash);
		assertTrue(splash.isFinishing());
		assertTrue(main.getIntent().getBooleanExtra("fromSplash", false));
	}
}
