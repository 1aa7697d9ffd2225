/*
 * Cart and checkout screen for a logged-in user. onCreate shows the stored cart at once and then
 * syncs it through CartServer. The cart calls CartServer on worker threads, and CartServer posts
 * results back with runOnUiThread. Every list change goes through showItems, which drops the old
 * quote and requests a new one. The pay buttons need a non-empty cart and a received quote.
 * PayCallback handles the outcome for all three payment methods, and UnionPay's result arrives
 * through onActivityResult.
 */
package com.obdera.med.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ex.HttpClient;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.bean.OrderBean;
import com.obdera.med.phone.shopping.cart.IShoppingCart;
import com.obdera.med.phone.shopping.cart.Item;
import com.obdera.med.phone.shopping.cart.LoginedShoppingCart;
import com.obdera.med.phone.shopping.cart.Util;
import com.obdera.med.phone.shopping.core.OrderGetter;
import com.obdera.med.phone.shopping.impl.AccountPayImpl;
import com.obdera.med.phone.shopping.impl.AliPayImpl;
import com.obdera.med.phone.shopping.impl.OrderGetImpl;
import com.obdera.med.phone.shopping.impl.UnionPayImpl;
import com.obdera.med.phone.shopping.parse.ShoppingParser;
import com.obdera.med.phone.shopping.util.PageUtils;
import com.obdera.med.phone.shopping.util.ToastUtil;
import com.obdera.pay.v1.AccountPayer;
import com.obdera.pay.v1.UnionPayer;
import com.obdera.pay.v2.AliPayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选课程(购物车与结算): 与服务器同步购物车, 可删除课程; 按所选课程取订单报价, 再以账户, 支付宝或银联支付.
 * 支付成功后重新获取"我的课程", 进入课程页. 右上角进入客服中心.
 */
public class HasSelectedActivity extends BaseTitleActivity implements View.OnClickListener {
	private LoginedShoppingCart cart;
	private ArrayAdapter<Item> adapter;
	private TextView orderInfo;
	/**
	 * Null until the quote for the list now shown arrives. Because showItems resets it, payment is
	 * blocked until a fresh quote exists.
	 */
	private OrderBean orderBean;
	private OrderGetter orderGetter;
	/**
	 * Kept so that onActivityResult can hand the UnionPay result to the payer that started the
	 * payment.
	 */
	private UnionPayer unionPayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("已选课程");
		rightView.setText("客服");
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
		View content = LayoutInflater.from(this).inflate(R.layout.shopping_has_selected,
				(ViewGroup) findViewById(R.id.shopping_content));
		orderInfo = (TextView) content.findViewById(R.id.order_info);
		content.findViewById(R.id.pay_account).setOnClickListener(this);
		content.findViewById(R.id.pay_alipay).setOnClickListener(this);
		content.findViewById(R.id.pay_unionpay).setOnClickListener(this);
		// Resource id 0 is never inflated, because getView is overridden to build rows in
		// bindItem.
		adapter = new ArrayAdapter<Item>(this, 0) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				return bindItem(getItem(position), view, parent);
			}
		};
		ListView list = (ListView) content.findViewById(R.id.selected_list);
		list.setEmptyView(content.findViewById(R.id.selected_empty));
		list.setAdapter(adapter);
		cart = new LoginedShoppingCart(this, PageExtra.getUid());
		cart.setShoppingCartInterface(new CartServer());
		// The local contents are shown before the sync, so the list is not blank while waiting;
		// onSyncDone replaces them.
		showItems(cart.show());
		showLoadingProgress();
		cart.sync();
	}

	private View bindItem(final Item item, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(this).inflate(R.layout.shopping_has_selected_item, parent, false);
		}
		((TextView) view.findViewById(R.id.class_name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.subject_name)).setText(item.getSubjectName());
		((TextView) view.findViewById(R.id.price)).setText(item.getPrice() + "元");
		// The listener is set again on each bind, so on a recycled row a click deletes the item
		// that row now shows, not an earlier one.
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingProgress();
				cart.deleteOnServer(item);
			}
		});
		return view;
	}

	/** 显示课程并重新报价 */
	private void showItems(List<Item> items) {
		adapter.clear();
		adapter.addAll(items);
		orderBean = null;
		orderInfo.setText("");
		// Clearing the old getter's callback stops a late quote for the previous list from
		// overwriting the state for this list.
		if (orderGetter != null) {
			orderGetter.setCallback(null);
		}
		// For an empty cart no quote is requested, so orderBean stays null and the pay buttons
		// show the empty-cart toast.
		if (items.isEmpty()) {
			return;
		}
		// The quote uses the ids of exactly the items just added to the adapter.
		orderGetter = new OrderGetter(new OrderGetImpl(PageExtra.getUid(), Util.getIds(items)));
		orderGetter.setCallback(new OrderGetter.OrderGetCallback() {
			@Override
			public void onGetOrderSuc(Object object) {
				orderBean = (OrderBean) object;
				orderInfo.setText("总价: " + orderBean.getSumcost() + "元  优惠: " + orderBean.getDiscountMoney()
						+ "元\n应付: " + orderBean.getPayMoney() + "元");
			}

			@Override
			public void onGetOrderFal(Object object) {
				orderInfo.setText("订单获取失败");
			}
		});
		orderGetter.get();
	}

	@Override
	public void onClick(View v) {
		if (v == rightView) {
			PageUtils.gotoCustomerServiceCenter(this);
			return;
		}
		// The checks run in order: customer service first, then empty cart, then missing quote.
		// Only a valid pay button shows the progress.
		List<Item> items = cart.show();
		if (items.isEmpty()) {
			ToastUtil.showToast(this, ToastUtil.ToastType.NO_SELECT_COURSE);
			return;
		}
		if (orderBean == null) {
			ToastUtil.showToast(this, "订单获取失败");
			return;
		}
		String uid = PageExtra.getUid();
		switch (v.getId()) {
		case R.id.pay_account:
			AccountPayer accountPayer = new AccountPayer(new AccountPayImpl(uid));
			accountPayer.setCallback(new PayCallback());
			accountPayer.pay();
			break;
		case R.id.pay_alipay:
			AliPayer aliPayer = new AliPayer(this, new AliPayImpl(uid, orderBean.getPayMoney()));
			aliPayer.setCallback(new PayCallback());
			aliPayer.pay();
			break;
		case R.id.pay_unionpay:
			// 订单以其课程标识, 与报价时相同
			unionPayer = new UnionPayer(this, new UnionPayImpl(this, PageExtra.getSid(), Util.getIds(items),
					orderBean.getPayMoney()));
			unionPayer.setCallback(new PayCallback());
			unionPayer.pay();
			break;
		default:
			// Unknown views return here, before the progress is shown, so no spinner is left
			// running.
			return;
		}
		// The progress stays visible until a PayCallback method hides it.
		showLoadingProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the UnionPay request code is forwarded. A missing Intent is passed on as a null
		// result rather than skipped.
		if (requestCode == UnionPayer.REQUEST_CODE && unionPayer != null) {
			unionPayer.onPayResult(data == null ? null : data.getStringExtra("pay_result"));
		}
	}

	/**
	 * One class serves all three payers, so success and failure behave the same whatever the
	 * payment method.
	 */
	private class PayCallback implements AccountPayer.AccountPayCallback, AliPayer.AliPayCallback,
			UnionPayer.UnionPayCallback {

		@Override
		public void onPaySuc() {
			hideLoadingProgress();
			ToastUtil.showToast(HasSelectedActivity.this, "支付成功");
			// On success the subject and course list is fetched again and the cart is resynced
			// before My Courses opens and this screen closes.
			new ShoppingCarClickListener(HasSelectedActivity.this).getSubject();
			cart.sync();
			PageUtils.gotoMyCoursePage(HasSelectedActivity.this);
			finish();
		}

		@Override
		public void onPayFal() {
			hideLoadingProgress();
			ToastUtil.showToast(HasSelectedActivity.this, "支付未完成");
		}
	}

	/** 购物车的服务器端: 在LoginedShoppingCart的工作线程中调用, 完成后回到界面线程 */
	private class CartServer implements IShoppingCart {

		@Override
		public List<? extends Item> syncOnServer(String uid, List<Item> oldData) {
			// The local item ids are posted, and the server's view of the cart comes back.
			String json = new HttpClient().getJson(Api.getSyncCartUrl(uid, Util.getIds(oldData)));
			// 网络失败时保留本地的课程
			return json == null ? oldData : ShoppingParser.parseSyncSelectCourse(json);
		}

		@Override
		public boolean deleteOnServer(String uid, List<Item> items) {
			// An empty delete list counts as success and sends no request.
			if (items.isEmpty()) {
				return true;
			}
			String json = new HttpClient().getJson(Api.getDeleteCartUrl(uid, Util.getIds(items)));
			try {
				// Only a JSON reply with code "1" counts as deleted. No reply, any other code or
				// unparsable JSON all give false.
				return json != null && "1".equals(new JSONObject(json).optString("code"));
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public boolean deleteOnServer(String uid, Item item) {
			// The single-item form wraps the list form. It shows a failure toast through
			// runOnUiThread because it runs on a worker thread.
			List<Item> items = new ArrayList<Item>();
			items.add(item);
			boolean deleted = deleteOnServer(uid, items);
			if (!deleted) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(HasSelectedActivity.this, ToastUtil.ToastType.DELETE_COURSE_FAIL);
					}
				});
			}
			return deleted;
		}

		@Override
		public void onSyncDone(final List<Item> cells) {
			// Posted to the UI thread because the cart calls this from its worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingProgress();
					showItems(cells);
				}
			});
		}

		@Override
		public void onDeleteDone() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingProgress();
					showItems(cart.show());
					// The broadcast lets a screen listening for shopping_cart_change, such as
					// ChooseSubjectAndCourseActivity, refresh its cart count.
					sendBroadcast(new Intent("shopping_cart_change"));
				}
			});
		}
	}
}
