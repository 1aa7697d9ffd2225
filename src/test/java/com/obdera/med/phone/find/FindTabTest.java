/*
 * Drives the discovery tab under Robolectric against the Backend replacement. Each test sets the
 * login state in PageExtra, then opens the tab or a bare FindActivity. It simulates a shake with
 * two accelerometer readings and checks the "waiting" and "prize" dialog fragments that follow.
 * shake shows the waiting dialog and prize then waits for the server's answer to appear as the
 * prize fragment, so tests call shake before prize. Other tests cover the random-question page and
 * pausing or recreating the activity in the middle of a shake.
 */
package com.obdera.med.phone.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.TabMainActivity;
import com.obdera.med.phone.player.utils.ShakeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Course;

/** The discovery tab's jobs against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
	/**
	 * JUnit builds a new instance for each test, so these fields always read the application of
	 * that test's Robolectric environment.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

	@Before
	public void start() throws Exception {
		// Runs before every test, so each test starts with the backend up and the shake listener
		// rebound.
		Backend.start();
		// the listener is a singleton bound to the first context: bind it to this test's device
		ShakeListener.sensor1 = null;
		// Registers an accelerometer on the shadow SensorManager so that getDefaultSensor in shake
		// has a sensor to build events for.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void shakeShowsThePrizeOfTheDaysShakeAndItsButtonsAct() throws Exception {
		login("1002");
		// Tab index 2 opens the main activity on the tab that currentTab then returns as the
		// FindActivity.
		TabMainActivity main = AppDriver.open(new Intent(app, TabMainActivity.class).putExtra(TabMainActivity.EXTRA_TAB_INDEX, 2));
		FindActivity find = (FindActivity) AppDriver.currentTab(main);
		shake();
		// The waiting fragment is checked right after the shake, before any idling long enough for
		// the server's answer.
		assertTrue(find.getSupportFragmentManager().findFragmentByTag("waiting") != null);
		View prize = prize(find);
		assertNull(find.getSupportFragmentManager().findFragmentByTag("waiting"));
		prize.findViewById(R.id.ok).performClick();
		// getNextStartedActivity takes the intent fired by the ok button off the shadow's queue.
		assertEquals(RandomQuestionActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		// Runs pending main-looper tasks so the dialog's dismissal has taken effect before the
		// fragment check.
		AppDriver.idle(0);
		assertNull(find.getSupportFragmentManager().findFragmentByTag("prize"));
		// the second shake of the day gives the next prize in the seed's order: a teacher's word
		shake();
		prize = prize(find);
		// The second prize is looked for among all texts in the dialog, not at a fixed view.
		assertTrue(AppDriver.texts(prize).contains("---汉 张仲景"));
		prize.findViewById(R.id.cancle).performClick();
		AppDriver.idle(0);
		assertNull(find.getSupportFragmentManager().findFragmentByTag("prize"));
	}

	@Test
	public void refusedShakeShowsTheServersMessageAndLetsTheUserShakeAgain() throws Exception {
		// An empty uid and a logged-out state make the backend refuse the shake.
		PageExtra.setUid("");
		PageExtra.setLogin(false);
		TabMainActivity main = AppDriver.open(new Intent(app, TabMainActivity.class).putExtra(TabMainActivity.EXTRA_TAB_INDEX, 2));
		FindActivity find = (FindActivity) AppDriver.currentTab(main);
		shake();
		AppDriver.idle(1000);
		AppDriver.until(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the waiting dialog must be gone, and the next shake must show it
		// again, so the shake is re-armed.
		assertNull(find.getSupportFragmentManager().findFragmentByTag("waiting"));
		shake();
		assertTrue(find.getSupportFragmentManager().findFragmentByTag("waiting") != null);
	}

	@Test
	public void randomQuestionIsJudgedAndEarnsGold() throws Exception {
		login("1003");
		RandomQuestionActivity page = AppDriver.open(new Intent(app, RandomQuestionActivity.class));
		ListView options = (ListView) page.findViewById(R.id.options);
		// Options load asynchronously, so clicks wait until the list has rows.
		AppDriver.until(() -> options.getChildCount() > 0);
		// Submitting with nothing chosen only gives a toast.
		page.findViewById(R.id.submit).performClick();
		assertEquals("请答题后再提交", ShadowToast.getTextOfLatestToast());
		// Clicks the row of each answer letter, mapping A to 0 through D to 3; an answer "BD"
		// clicks positions 1 and 3.
		for (char letter : page.question.getAnswer().toCharArray()) {
			int position = "ABCD".indexOf(letter);
			options.performItemClick(options.getChildAt(position), position, position);
		}
		page.findViewById(R.id.submit).performClick();
		View result = page.findViewById(R.id.result);
		AppDriver.until(() -> result.getVisibility() == View.VISIBLE);
		String text = AppDriver.texts(result).get(0);
		// Passing text as the message shows the actual result text if the prefix check fails.
		assertTrue(text, text.startsWith("回答正确\n正确答案: " + page.question.getAnswer() + "\n获得金币2个"));
	}

	/**
	 * Sets the uid, the sid that Course.sidOf gives for it, and the login flag, which is the state
	 * the pages read from PageExtra.
	 */
	private static void login(String uid) {
		PageExtra.setUid(uid);
		PageExtra.setSid(Course.sidOf(uid));
		PageExtra.setLogin(true);
	}

	/** Tilts the device to the left as a shake does, from level (the listener drops readings within 70 ms real time of the last). */
	private void shake() throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Each 100 ms real-time sleep is longer than the 70 ms window, so neither reading is
		// dropped.
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		Thread.sleep(100);
		// Gravity moves from z to x: x goes from 0 to 9.5 while z falls from 9.8 to 2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.5f, 0, 2f}).build());
		// Runs what the listener posted, so the waiting dialog is up when shake returns.
		AppDriver.idle(0);
	}

	/** Waits out the shake sound and the server, then returns the prize dialog's view. */
	private static View prize(FindActivity find) throws InterruptedException {
		AppDriver.idle(1000);
		// until polls for the fragment, and the following idle lets its dialog be created so
		// getDialog is not null.
		AppDriver.until(() -> find.getSupportFragmentManager().findFragmentByTag("prize") != null);
		AppDriver.idle(0);
		return ((DialogFragment) find.getSupportFragmentManager().findFragmentByTag("prize")).getDialog().getWindow().getDecorView();
	}

	@Test
	public void aPrizeArrivingAfterTheScreenIsLeftIsShownWithoutACrash() throws Exception {
		login("1001");
		ActivityController<FindActivity> controller = Robolectric.buildActivity(FindActivity.class).setup();
		FindActivity find = controller.get();
		shake();
		// Pauses, saves state and stops the activity before the answer arrives. In the support
		// library, a plain fragment commit after onSaveInstanceState throws IllegalStateException,
		// and this is the case under test.
		controller.pause().saveInstanceState(new Bundle()).stop();
		prize(find);
		assertNull(find.getSupportFragmentManager().findFragmentByTag("waiting"));
	}

	@Test
	public void aShownPrizeSurvivesRecreationAndItsCancelStillClosesIt() throws Exception {
		login("1005");
		ActivityController<FindActivity> controller = Robolectric.buildActivity(FindActivity.class).setup();
		shake();
		List<String> shown = AppDriver.texts(prize(controller.get()));
		// recreate destroys and rebuilds the activity; the prize fragment restored from saved
		// state must show the same texts and keep a working cancel button.
		FindActivity find = controller.recreate().get();
		View prize = prize(find);
		assertEquals(shown, AppDriver.texts(prize));
		prize.findViewById(R.id.cancle).performClick();
		AppDriver.idle(0);
		assertNull(find.getSupportFragmentManager().findFragmentByTag("prize"));
	}

	@Test
	public void aShakeCutOffByRecreationLeavesNoWaitingDialog() throws Exception {
		login("1005");
		ActivityController<FindActivity> controller = Robolectric.buildActivity(FindActivity.class).setup();
		shake();
		// The recreation comes right after the shake and before the server's answer, so the new
		// activity must not inherit a waiting dialog.
		FindActivity find = controller.recreate().get();
		AppDriver.idle(1000);
		assertNull(find.getSupportFragmentManager().findFragmentByTag("waiting"));
	}
}
