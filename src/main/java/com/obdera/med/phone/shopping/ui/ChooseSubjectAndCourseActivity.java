/*
 * Lists the subjects and courses of one major, with a cart button whose label shows how many items
 * the cart holds. The count is refreshed on every resume and on every shopping_cart_change
 * broadcast. The receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the activity.
 */
package com.obdera.med.phone.shopping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.shopping.cart.LoginedShoppingCart;
import com.obdera.med.phone.shopping.cart.UnloginShoppingCart;

/**
 * 选科目和课程(购买): 专业下的科目和课程, 右上角为购物车及其中课程数. 以extra Major_Id(int)和Major_Name打开,
 * extras原样作为ChooseSubjectAndCourseFragment的参数.
 */
public class ChooseSubjectAndCourseActivity extends BaseTitleActivity {

	/** 购物车变化(课程页的购买按钮)时刷新课程数 */
	private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCartCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("Major_Name"));
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(new ShoppingCarClickListener(this));
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it. Adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new ChooseSubjectAndCourseFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.shopping_content, fragment).commit();
		}
		registerReceiver(cartReceiver, new IntentFilter("shopping_cart_change"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCartCount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	private void showCartCount() {
		String uid = PageExtra.getUid();
		// TextUtils.isEmpty is true for null or "", which counts as not logged in, so the local
		// unlogged cart is counted; otherwise the logged-in cart for that uid is counted.
		int count = TextUtils.isEmpty(uid) ? new UnloginShoppingCart(this).show().size()
				: new LoginedShoppingCart(this, uid).show().size();
		rightView.setText("购物车(" + count + ")");
	}
}
