/*
 * Runs under Robolectric with native graphics, so screens draw into real bitmaps. It opens the
 * splash screen, advances the clock, and builds the activity the splash started. It then clicks
 * each tab bar child in turn and places that tab's activity in the tab content. After each step it
 * prints the window's visible texts and saves a PNG.
 */
package com.obdera.med.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.obdera.med.phone.app.ui.SplashActivity;
import com.obdera.med.phone.app.ui.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start command (see README): starts the backend replacement, launches the launcher, follows
 * it into the main tabs, visits each tab, prints each screen's texts and writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity splash = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		show(splash, "splash");
		// Moves the main looper clock 2000 ms forward, so tasks the splash posted with delays up
		// to that length run before next reads what it started.
		AppDriver.idle(2000);
		TabMainActivity main = AppDriver.next(splash);
		ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.tab_bar);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).performClick();
			AppDriver.currentTab(main);
			// Waits in real time, not virtual time, because network replies come from other
			// threads before they are posted to the main looper.
			AppDriver.settle(1500);
			show(main, "tab" + i + "-" + main.getTabHost().getCurrentTabTag());
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		android.view.View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): "
				+ AppDriver.texts(root) + " -> " + AppDriver.screenshot(root, name));
	}
}
