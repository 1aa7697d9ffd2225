package com.obdera.med.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.entity.PageExtra;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Course;

/** Does the host's part for Robolectric: builds started activities and tab children, renders screens. */
public class AppDriver {
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Builds and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		idle(0);
		return controller.get();
	}

	/**
	 * Destroys the activities opened since the last call, as leaving them would: a screen whose
	 * cursors the garbage collector finalizes in any order may touch a freed cursor window.
	 */
	public static void destroyOpened() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
	}

	/** Logs a backend user in as the login screen leaves it: the user's session, known to the backend. */
	public static void login(String uid) {
		PageExtra.setUid(uid);
		PageExtra.setSid(Course.sidOf(uid));
		PageExtra.setLogin(true);
		Course.registerSession(Course.sidOf(uid), uid);
	}

	/** The class name of the activity that the given one started last. */
	public static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Builds the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return open(intent);
	}

	/** Builds the current tab's activity as a child of the tab activity and shows it in the tab content. */
	public static Activity currentTab(TabActivity tabs) throws Exception {
		TabHost tabHost = tabs.getTabHost();
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(controller.get()).setParent(tabs);
		controller.setup();
		idle(0);
		View decor = controller.get().getWindow().getDecorView();
		controller.get().getWindowManager().removeViewImmediate(decor);
		ViewGroup content = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(decor);
		return controller.get();
	}

	/** Runs the main looper's due tasks, after moving the clock on by the given milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (network replies and queries arrive on it), at most 10 s. */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle(0);
		}
	}

	/** Runs the main looper for the given real time, so that replies in flight arrive. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle(0);
		}
	}

	/** The texts of all visible TextViews under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	/** The first visible TextView under a view whose text is the given one, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row (direct child of an AdapterView) that holds a view. */
	public static View row(View view) {
		while (!(view.getParent() instanceof android.widget.AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Clicks the list item (a ListView row) that holds the given text. */
	public static void clickRow(View root, String text) {
		View row = row(find(root, text));
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The number of rows a query returns from the app's database. */
	public static int count(String sql) {
		try (Cursor c = DatabaseUtil.getInstance().rawQuery(sql, null)) {
			return c.getCount();
		}
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Lays out and draws a view to target/screens/name.png. */
	public static File screenshot(View view, String name) throws Exception {
		int width = view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
