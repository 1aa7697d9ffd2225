/*
 * Works out a course's pay state for one user: "Y" if course_user_course has a row for the course
 * and uid, "N" if the course is not owned but is in the cart, and "" otherwise. The constructor
 * picks a logged-in cart for a non-empty uid and an unlogged cart otherwise. add and delete build
 * a cart Item from the local course and subject rows through getItemByCourseId. setState applies
 * getState to each CourseCell.
 */
package com.obdera.med.phone.shopping.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.shopping.bean.CourseCell;
import com.obdera.med.phone.shopping.cart.Item;
import com.obdera.med.phone.shopping.cart.LoginedShoppingCart;
import com.obdera.med.phone.shopping.cart.ShoppingCart;
import com.obdera.med.phone.shopping.cart.UnloginShoppingCart;
import com.obdera.med.phone.shopping.data.ShoppingDbParsableHelper;

import java.util.List;

/**
 * 课程支付状态判断的帮助类
 * 
 */
public class PayStateHelper {
	private String uid;
	private ShoppingDbParsableHelper dbHelper;
	private ShoppingCart cart;

	public PayStateHelper(Context context, String uid) {
		this.uid = uid;
		dbHelper = new ShoppingDbParsableHelper(context);
		if (TextUtils.isEmpty(uid)) {
			cart = new UnloginShoppingCart(context);
		} else {
			cart = new LoginedShoppingCart(context, uid);
		}
	}

	/** 根据courseId 和 uid判读该课程是否是你的课程 */
	public boolean isMyCourse(String courseId, String uid) {
		// Runs on the DatabaseUtil singleton rather than dbHelper; any matching row counts as
		// owned.
		String sql = "select * from course_user_course where courseId = ? and uid = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, new String[] { courseId, uid });
		// A null cursor counts as not owned, and the cursor is closed on both paths.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/** 根据内部的uid已经courseId 判断该课程的支付状态 */
	public String getState(String courseId) {
		boolean isMyCourse = false;
		// An empty uid skips the ownership check, so users who are not logged in only ever get "N"
		// or "".
		if (!TextUtils.isEmpty(uid)) {
			// The id is trimmed for both lookups, so " 12 " is checked as "12".
			isMyCourse = isMyCourse(courseId.trim(), uid);
		}
		boolean isInShoppingCart = false;
		String payState = "";
		if (isMyCourse) {
			payState = "Y";
		} else {
			// 只有不是你的课程的时候才需要判读是否在购物车里
			isInShoppingCart = cart.contains(courseId.trim());
			if (isInShoppingCart) {
				payState = "N";
			}
		}
		return payState;
	}

	public String getState(int courseId) {
		return getState(String.valueOf(courseId));
	}

	/** 根据课程id将课程加入购物车 */
	public void add(String courseId) {
		Item item = getItemByCourseId(courseId);
		// An unknown id, or a course whose subject row is missing, yields null, and the cart is
		// left unchanged.
		if (item != null) {
			cart.add(item);
		}
	}

	/** 根据课程id移除购物车内该课程 */
	public void delete(String courseId) {
		Item item = getItemByCourseId(courseId);
		if (item != null) {
			cart.delete(item);
		}
	}

	/** 根据课程的id 得到课程的数据 */
	public Item getItemByCourseId(String courseId) {
		Item item = null;
		if (!TextUtils.isEmpty(courseId)) {
			Cursor c = dbHelper.queryCourse(courseId);
			// Only the first matching course row is read; its cursor is closed before the subject
			// query, and every cursor is closed on every path.
			if (null != c && c.moveToFirst()) {
				int subjectID = c.getInt(c.getColumnIndex("subject_id"));
				String title = c.getString(c.getColumnIndex("course_name"));
				float price = c.getFloat(c.getColumnIndex("price"));
				c.close();
				Cursor cs = dbHelper.querySubject(subjectID);
				if (null != cs && cs.moveToFirst()) {
					String subjectName = cs.getString(cs.getColumnIndex("subject_name"));
					cs.close();
					item = new Item();
					item.setCloseDate("");
					item.setCourseId(String.valueOf(courseId));
					item.setDispOrder(-1);
					item.setPayState("");
					// The cast truncates the price, so 99.9 becomes 99.
					item.setPrice((int) price);
					// The subject name fills both the sub-course name and the subject name.
					item.setSubCourseName(subjectName);
					item.setSubjectID(subjectID);
					item.setSubjectName(subjectName);
					item.setTitle(title);
				} else if (null != cs) {
					cs.close();
				}
			} else if (null != c) {
				c.close();
			}
		}
		return item;
	}

	/** 修改List<CourseCell>中课程的支付状态 */
	public List<CourseCell> setState(List<CourseCell> list) {
		// Each cell is updated in place, and the same list is returned.
		for (CourseCell cc : list) {
			String courseId = cc.getCourseId();
			cc.setPayState(getState(courseId));
		}
		return list;
	}
}
