/*
 * Backs a two-level expandable list in which each group row is a subject from the constructor's
 * cursor and each child row is one of that subject's courses, queried on demand through the
 * database helper by the group's subject_id. Group rows show the subject name rendered from HTML,
 * and their about view opens the introduce screen with the row's major_id as a string extra. Child
 * rows show course name and price, and their buy view is styled from the pay state helper's state
 * for the course id. Tapping the buy view adds or removes the course through that helper, rebinds
 * the rows, and broadcasts a cart-change action.
 */
package com.obdera.med.phone.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.med.phone.shopping.ui.ShoppingIntroduceActivity;
import com.obdera.med.phone.shopping.util.PayStateHelper;

public class SubjectAndCourseCursorAdapter extends ResourceCursorTreeAdapter {

	private Context context;
	private ShoppingDbParsableHelper dbHelper;
	private PayStateHelper payStateHelper;

	public SubjectAndCourseCursorAdapter(Context context, Cursor cursor) {
		// 基类的构造方法中已经处理了cursor
		super(context, cursor, R.layout.item_subject_and_course_group,
				R.layout.item_subject_and_course_child);
		this.context = context;
		dbHelper = new ShoppingDbParsableHelper(context);
		// The uid is read once here and handed to the helper for the adapter's whole lifetime.
		payStateHelper=new PayStateHelper(context,PageExtra.getUid());
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		Cursor cursor = null;
		if (groupCursor != null) {
			int subjectId = groupCursor.getInt(groupCursor
					.getColumnIndex("subject_id"));
			cursor = dbHelper.queryCourses(subjectId);
		}
		return cursor;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView about = (TextView) view.findViewById(R.id.about);
		if (cursor != null) {
			// Kept final so the click listener below holds this row's id even after the cursor
			// moves on to bind other rows.
			final int major_id = cursor.getInt(cursor.getColumnIndex("major_id"));//专业id
			title.setText(Html
					.fromHtml(cursor.getString(cursor
							.getColumnIndex("subject_name")).trim()));
			about.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubjectAndCourseCursorAdapter.this.context,
							ShoppingIntroduceActivity.class);
					intent.putExtra("Major_Id", String.valueOf(major_id));
					SubjectAndCourseCursorAdapter.this.context.startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		TextView tvTitle = (TextView) view.findViewById(R.id.class_name);
		TextView tvPrice = (TextView) view.findViewById(R.id.price);
		TextView btnBuy = (TextView) view.findViewById(R.id.bug_it);
		String courseId = null;
		String title = null;
		float price = 0f;
		if (cursor != null) {
			courseId = cursor.getString(cursor.getColumnIndex("course_id"));
			title = cursor.getString(cursor.getColumnIndex("course_name"));
			price = cursor.getFloat(cursor.getColumnIndex("price"));
		}
		tvTitle.setText(Html.fromHtml(title.trim()));
		tvPrice.setText(String.valueOf(price));
		setState(btnBuy, courseId);
	}

	private void setState(TextView btnBuy, final String courseId) {
		String state=payStateHelper.getState(courseId);
		// "Y" means purchased and shows a white, non-clickable label; "N" shows the remove style
		// and deletes on tap; any other value, including null, shows the add style and adds on
		// tap.
		if ("Y".equals(state)) {// 已支付
			btnBuy.setText("已购买");
			btnBuy.setBackgroundColor(Color.WHITE);
			// Views are recycled, so a listener attached by an earlier binding stays on this view;
			// turning clickability off is what keeps taps from triggering it.
			btnBuy.setClickable(false);
		} else if("N".equals(state)){
			btnBuy.setText("");
			btnBuy.setBackgroundResource(R.drawable.selector_xuanke_add);
			btnBuy.setClickable(true);
			btnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payStateHelper.delete(courseId);
					// Rebinding redraws this button from the updated state, and the broadcast lets
					// listeners for shopping_cart_change refresh their own views.
					notifyDataSetChanged();
					Intent intent=new Intent("shopping_cart_change");
					context.sendBroadcast(intent);
				}
			});
		}else {
			btnBuy.setText("");
			btnBuy.setBackgroundResource(R.drawable.selector_xuanke_shopping);
			btnBuy.setClickable(true);
			btnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payStateHelper.add(courseId);
					notifyDataSetChanged();
					Intent intent=new Intent("shopping_cart_change");
					context.sendBroadcast(intent);
				}
			});
		}
	}

}
