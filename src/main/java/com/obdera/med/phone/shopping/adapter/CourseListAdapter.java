/*
 * Binds a list of CourseCell rows to the shopping_center_item layout. Each row shows the title as
 * HTML, the price with a 元 suffix, and a buy button whose look and clickability follow the pay
 * state. Button clicks go to the listener given to setListener, along with the backing list and
 * the row position.
 */
package com.obdera.med.phone.shopping.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.shopping.bean.CourseCell;

import java.util.List;

/**
 * 单列的科目表
 */

public class CourseListAdapter extends BaseAdapter {

	private Context context;
	private BtnBuyClickListener mBtnBuyClickListener;
	/**
	 * Held by reference as passed in; getCount reads its size on each call.
	 */
	private List<CourseCell> list;

	/**
	 * 构造函数
	 * 
	 * @param courseList
	 */
	public CourseListAdapter(Context context, List<CourseCell> courseList) {
		this.context = context;
		this.list = courseList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CourseCell cell = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shopping_center_item,
					null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.class_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.price);
		TextView btnBuy = (TextView) convertView.findViewById(R.id.bug_it);
		tvTitle.setText(Html.fromHtml(cell.getTitle().trim()));
		float fprice = cell.getPrice();
		String sprice = fprice + "元";
		// Whole prices drop the decimal. 12.0 shows "12元" and 12.5 shows "12.5元".
		if (fprice == (int) fprice) {
			sprice = (int) fprice + "元";
		}
		tvPrice.setText(sprice);
		String payState = cell.getPayState();
		// "Y" shows 已购买 on white and disables the button. "N" uses course_btn_selected, and any
		// other value, including null, uses course_btn_choose.
		if ("Y".equals(payState)) {
			btnBuy.setText("已购买");
			btnBuy.setBackgroundColor(0xffffffff);
			btnBuy.setClickable(false);
		} else if ("N".equals(payState)) {
			btnBuy.setText("");
			btnBuy.setBackgroundResource(R.drawable.course_btn_selected);
			btnBuy.setClickable(true);
		} else {
			btnBuy.setText("");
			btnBuy.setBackgroundResource(R.drawable.course_btn_choose);
			btnBuy.setClickable(true);
		}
		// A fresh listener is attached on every bind because recycled rows take on a new position.
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnBuyClickListener.onClick(v, list, position);
			}
		});
		// setOnClickListener makes a view clickable again, so the pay-state rule is reapplied
		// after it.
		btnBuy.setClickable(!"Y".equals(payState));
		return convertView;
	}

	/**
	 * 设置回调接口
	 * 
	 * @param listener
	 */
	public void setListener(BtnBuyClickListener listener) {
		this.mBtnBuyClickListener = listener;
	}

}
