/*
 * Exercises the course shop end to end. The home menu leads to the major list, and a major leads
 * to its subject page (ChooseSubjectAndCourseActivity), whose buy buttons fill the cart. The cart
 * page (HasSelectedActivity) quotes the order and takes payment. Before each test the backend is
 * restarted and PageExtra's session is cleared to logged out; after each test every activity
 * AppDriver opened is destroyed. checkout chains login, subjects, a buy click and the cart button.
 * Results are checked in the views, in the backend cart through Shop, and in the local
 * course_user_course table.
 */
package com.obdera.med.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.ui.HomeActivity;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.app.ui.TabMainActivity;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.app.util.LoginShopingUtil;
import com.obdera.med.phone.shopping.cart.LoginedShoppingCart;
import com.obdera.med.phone.user.ui.ChatMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import backend.Backend;
import backend.Course;
import backend.Shop;

/** The course shop's jobs (majors, subjects and courses, cart, checkout and payment) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The Robolectric application, used to build intents, read string resources and get system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		// Destroys every activity AppDriver opened, so no screen from one test stays alive into
		// the next.
		AppDriver.destroyOpened();
	}

	@Before
	public void start() throws Exception {
		Backend.start();
		// An empty uid and sid with login set to false make each test begin logged out. Tests that
		// need a user call login themselves.
		PageExtra.setUid("");
		PageExtra.setSid("");
		PageExtra.setLogin(false);
	}

	@Test
	public void majorsDownloadAndOpenTheirSubjectPage() throws Exception {
		HomeActivity home = AppDriver.open(new Intent(app, HomeActivity.class));
		AppDriver.clickRow(home.getWindow().getDecorView(), "选课中心");
		MajorAreaListActivity majors = AppDriver.next(home);
		View root = majors.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "执业药师") != null);
		// The subject page is not opened here. Its intent is read back instead, to check that the
		// major id 102 and the major name travel as extras.
		AppDriver.clickRow(root, "执业药师");
		Intent next = shadowOf(majors).getNextStartedActivity();
		assertEquals(ChooseSubjectAndCourseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, next.getIntExtra("Major_Id", -1));
		assertEquals("执业药师", next.getStringExtra("Major_Name"));
	}

	@Test
	public void subjectPageShowsPricesAndTheBuyButtonsThreeStates() throws Exception {
		login("1002");
		// Records course 3001 as owned by 1002 through CourseUserCourseService. This gives the buy
		// button its 已购买 state without any purchase.
		CourseUserCourseService.insertUserCourse("1002", "3001", 1, "2099-12-31 00:00:00", "801");
		ChooseSubjectAndCourseActivity page = subjects(101, "临床执业医师");
		View root = page.getWindow().getDecorView();
		assertEquals("已购买", buy(root, "临床执业医师内科学精讲").getText().toString());
		assertEquals("380.0", ((TextView) AppDriver.row(AppDriver.find(root, "临床执业医师外科学精讲"))
				.findViewById(R.id.price)).getText().toString());
		buy(root, "临床执业医师外科学精讲").performClick();
		// Lets the posted cart update run before the button's count is read.
		AppDriver.idle(100);
		assertEquals("购物车(1)", cartButton(page).getText().toString());
		// The cart is checked in LoginedShoppingCart for 1002 as well, not only in the button
		// label.
		assertTrue(new LoginedShoppingCart(app, "1002").contains("3002"));
		// A second click on the same course takes it out of the cart, so the count goes from 1
		// back to 0.
		buy(root, "临床执业医师外科学精讲").performClick();
		AppDriver.idle(100);
		assertEquals("购物车(0)", cartButton(page).getText().toString());
		assertFalse(new LoginedShoppingCart(app, "1002").contains("3002"));
	}

	@Test
	public void cartButtonWarnsOfflineAndAsksLoggedOutUsersToLogInWhoseCartJoinsTheirs() throws Exception {
		ChooseSubjectAndCourseActivity page = subjects(102, "执业药师");
		// start() cleared the session, so this course, 3004, goes into the cart while the user is
		// logged out.
		buy(page.getWindow().getDecorView(), "执业药师药学专业知识（一）").performClick();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info so it can be restored. Setting null makes the app see no
		// connection.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		cartButton(page).performClick();
		assertEquals(app.getString(R.string.global_no_internet), toast());
		// While offline, the cart button only shows the no-internet toast and opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(network).setActiveNetworkInfo(online);
		cartButton(page).performClick();
		// Once online but still logged out, the button opens an ExitDialog asking the user to log
		// in. Its ok button starts LoginActivity, with HasSelectedActivity as the CLASS_EXTRA
		// screen to return to.
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertEquals("请先登录", dialog.getExitView().title.getText().toString());
		dialog.getExitView().ok.performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(HasSelectedActivity.class, login.getSerializableExtra("CLASS_EXTRA"));
		login("1002");
		AppDriver.open(new Intent(app, HasSelectedActivity.class));
		// Opening the cart after logging in sends the course chosen while logged out to 1002's
		// backend cart. The wait ends only when that cart is exactly {3004}.
		AppDriver.until(() -> Shop.cart("1002").equals(Set.of("3004")));
	}

	@Test
	public void accountPaymentOpensTheCoursesOnlyOncePaid() throws Exception {
		HasSelectedActivity cart = checkout("1003", 102, "执业药师", "执业药师药事管理与法规");
		// The single course 3005 is quoted at 300.00, and the backend cart already holds it before
		// any payment.
		assertTrue(orderInfo(cart).contains("应付: 300.00元"));
		assertEquals(Set.of("3005"), Shop.cart("1003"));
		// This first attempt comes before Shop.markPaid, so the order is still unpaid. The app
		// toasts 支付未完成 and starts no activity.
		cart.findViewById(R.id.pay_account).performClick();
		AppDriver.until(() -> "支付未完成".equals(toast()));
		assertNull(shadowOf(cart).getNextStartedActivity());
		// Marks 1003's order as paid in the backend, so the same button succeeds the second time.
		assertTrue(Shop.markPaid("1003"));
		cart.findViewById(R.id.pay_account).performClick();
		// peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
		// below still returns it.
		AppDriver.until(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent tab = shadowOf(cart).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(1, tab.getIntExtra("EXTRA_TAB_INDEX", -1));
		// The owned-course row may appear only after the tab starts, so the test waits for it
		// before it reopens the subject page.
		AppDriver.until(() -> owned("1003", "3005"));
		View root = subjects(102, "执业药师").getWindow().getDecorView();
		assertEquals("已购买", buy(root, "执业药师药事管理与法规").getText().toString());
	}

	@Test
	public void alipayAndUnionPayLeaveTheOrderUnpaidWhenTheClientsDoNotPay() throws Exception {
		HasSelectedActivity cart = checkout("1002", 101, "临床执业医师", "临床执业医师妇产科学精讲");
		assertTrue(orderInfo(cart).contains("应付: 260.00元"));
		// AliPay.pay answers resultStatus 4000 and never reports success, so this order stays
		// unpaid.
		cart.findViewById(R.id.pay_alipay).performClick();
		AppDriver.until(() -> "支付未完成".equals(toast()));
		// Clears the first 支付未完成 toast, so the next wait can pass only on a new toast from
		// UnionPay.
		ShadowToast.reset();
		cart.findViewById(R.id.pay_unionpay).performClick();
		AppDriver.until(() -> "支付未完成".equals(toast()));
		assertNull(shadowOf(cart).getNextStartedActivity());
		// Neither failed payment empties the backend cart, which still holds 3003.
		assertEquals(Set.of("3003"), Shop.cart("1002"));
	}

	@Test
	public void deletingACourseRemovesItOnTheServer() throws Exception {
		HasSelectedActivity cart = checkout("1001", 101, "临床执业医师", "临床执业医师外科学精讲");
		View root = cart.getWindow().getDecorView();
		assertEquals(Set.of("3002"), Shop.cart("1001"));
		// The cart holds one course, so only one 删除 button is on the page.
		AppDriver.find(root, "删除").performClick();
		AppDriver.until(() -> AppDriver.find(root, "购物车中还没有课程") != null);
		assertTrue(Shop.cart("1001").isEmpty());
		// The course is gone from both the backend cart and the local LoginedShoppingCart.
		assertFalse(new LoginedShoppingCart(app, "1001").contains("3002"));
	}

	@Test
	public void checkoutWithAnEmptyCartAsksToChooseCoursesAndOffersTheServiceChat() throws Exception {
		login("1002");
		HasSelectedActivity cart = AppDriver.open(new Intent(app, HasSelectedActivity.class));
		// Uses a wait of its own rather than checkout, because an empty cart may never show order
		// text. Only the loading view turning GONE marks the load as finished.
		AppDriver.until(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
		cart.findViewById(R.id.pay_account).performClick();
		assertEquals(app.getString(R.string.buy_no_course), toast());
		assertNull(shadowOf(cart).getNextStartedActivity());
		// On the cart page, bar_right opens the service chat instead of the cart.
		cartButton(cart).performClick();
		assertEquals(ChatMsgActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutOpensTheMajorsIntroduction() throws Exception {
		ChooseSubjectAndCourseActivity page = subjects(101, "临床执业医师");
		// The about button on the 内科学 row starts the introduction page.
		AppDriver.row(AppDriver.find(page.getWindow().getDecorView(), "内科学")).findViewById(R.id.about).performClick();
		Intent intro = shadowOf(page).getNextStartedActivity();
		// Here the major id travels as a String extra, unlike the int Major_Id that the subject
		// page receives.
		assertEquals("101", intro.getStringExtra("Major_Id"));
		ShoppingIntroduceActivity introduce = AppDriver.open(intro);
		// The introduction is loaded once its two images are in intro_images.
		AppDriver.until(() -> ((ViewGroup) introduce.findViewById(R.id.intro_images)).getChildCount() == 2);
	}

	@Test
	public void examBuyPromptOpensTheMajorsCourses() throws Exception {
		login("1001");
		PageExtra.setMajorid("102");
		// A bare Activity is enough to host the alert dialog that LoginShopingUtil shows.
		Activity exam = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginShopingUtil(exam).checkLoginAndBuy(false);
		// With a user logged in, checkLoginAndBuy(false) shows an alert, and its negative button
		// leads to the major's courses.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the click's posted work, so that its startActivity is recorded before the intent is
		// read.
		AppDriver.idle(0);
		Intent buy = shadowOf(exam).getNextStartedActivity();
		assertEquals(ChooseSubjectAndCourseActivity.class.getName(), buy.getComponent().getClassName());
		// The intent carries the major set through PageExtra.setMajorid above, here 102.
		assertEquals(102, buy.getIntExtra("Major_Id", -1));
	}

	/**
	 * Logs in on the client side by putting uid and the session id from Course.sidOf into
	 * PageExtra.
	 */
	private static void login(String uid) {
		PageExtra.setUid(uid);
		PageExtra.setSid(Course.sidOf(uid));
		PageExtra.setLogin(true);
	}

	/** The subject page of a major once its courses have arrived. */
	private ChooseSubjectAndCourseActivity subjects(int majorId, String majorName) throws Exception {
		Intent intent = new Intent(app, ChooseSubjectAndCourseActivity.class);
		intent.putExtra("Major_Id", majorId);
		intent.putExtra("Major_Name", majorName);
		ChooseSubjectAndCourseActivity page = AppDriver.open(intent);
		View root = page.getWindow().getDecorView();
		// Prices are shown as text such as 380.0, so any text ending in .0 shows that the course
		// list has arrived.
		AppDriver.until(() -> AppDriver.texts(root).stream().anyMatch(text -> text.endsWith(".0")));
		return page;
	}

	/** The user puts one course in the cart on the subject page and opens the cart; returns once it is synced and quoted. */
	private HasSelectedActivity checkout(String uid, int majorId, String majorName, String course) throws Exception {
		login(uid);
		ChooseSubjectAndCourseActivity page = subjects(majorId, majorName);
		buy(page.getWindow().getDecorView(), course).performClick();
		cartButton(page).performClick();
		HasSelectedActivity cart = AppDriver.next(page);
		// The cart loads and quotes asynchronously. Returning once loading is GONE and the order
		// info is non-empty lets callers read the quote and pay at once.
		AppDriver.until(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE && !orderInfo(cart).isEmpty());
		return cart;
	}

	private static TextView buy(View root, String course) {
		// Finds the row that holds the course title, then its bug_it view, which is the buy button
		// whose text shows its state.
		return (TextView) AppDriver.row(AppDriver.find(root, course)).findViewById(R.id.bug_it);
	}

	private static TextView cartButton(Activity page) {
		// The title bar's right button: the cart button with its count on subject pages, and the
		// chat button on the cart page.
		return (TextView) page.findViewById(R.id.bar_right);
	}

	private static String orderInfo(Activity cart) {
		return ((TextView) cart.findViewById(R.id.order_info)).getText().toString();
	}

	/** The text of the latest toast (the shop's toasts carry an icon and a text view). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Joins all texts in the toast's view. It returns null when no toast has been shown, which
		// the callers' "literal".equals checks handle.
		return toast == null ? null : String.join("", AppDriver.texts(toast.getView()));
	}

	private static boolean owned(String uid, String courseId) {
		// try-with-resources closes the cursor. Any matching row for the pair counts as owned.
		try (Cursor c = DatabaseUtil.getInstance().rawQuery(
				"select * from course_user_course where courseId = ? and uid = ?", new String[] { courseId, uid })) {
			return c.getCount() > 0;
		}
	}
}
