/*
 * Keeps subject categories in the local faq_category table, keyed by category ID plus course ID,
 * and reads them back per course or by category ID.
 */
package com.obdera.med.phone.faq.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.faq.entity.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryService {

	/**
	 * 向数据库插入分类列表
	 * 
	 * @param category
	 */
	public static void insertCategory(Category category) {
		String[] arg = new String[] { category.getId() + "",
				category.getCourseID() + "" };
		// Delete then insert makes the write an upsert on the category and course pair, so saving
		// the same category twice leaves one row.
		String sql = "delete from faq_category where categoryID =? and courseID = ?";
		DatabaseUtil.getInstance().execSQL(sql, arg);
		sql = "insert into faq_category(categoryID,categoryName,courseID,listid) values(?,?,?,?)";
		String[] args = new String[] { category.getId() + "",
				category.getName(), category.getCourseID() + "",
				category.getListID() + "" };
		DatabaseUtil.getInstance().execSQL(sql, args);
	}
	/**
	 * 从数据库获取科目分类表
	 * 
	 */
	public static List<Category> getCategorys(String courseID) {
		// Returns an empty list, never null, when the course has no stored categories.
		List<Category> lists = new ArrayList<Category>();
		String sql = "select * from faq_category where courseID=?";
		String[] arg = new String[] { courseID };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			Category category = new Category();
			int categoryID = cursor.getInt(cursor.getColumnIndex("categoryID"));
			int cID = cursor.getInt(cursor.getColumnIndex("courseID"));
			int listID = cursor.getInt(cursor.getColumnIndex("listid"));
			String categoryName = cursor.getString(cursor
					.getColumnIndex("categoryName"));
			//去除练习中心
			if (!"练习中心".equals(categoryName)) {
				category.setId(categoryID);
				category.setCourseID(cID);
				category.setListID(listID);
				category.setName(categoryName);
				lists.add(category);
			}
		}
		cursor.close();
		return lists;
	}

	/**
	 * 根据categoryID 从数据库中获取categoryName
	 * 
	 */
	public static String getCategoryName(String categoryID) {
		String name = "";
		String sql = "select categoryName from faq_category where categoryID= ?";
		String[] args = new String[] { String.valueOf(categoryID) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		// A category ID can be stored under several courses; only the first row's name is taken,
		// and an empty string means no match.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				name = cursor.getString(cursor.getColumnIndex("categoryName"));
			}
		}
		cursor.close();
		return name;
	}

}
