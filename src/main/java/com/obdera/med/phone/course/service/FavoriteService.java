/*
 * Checks, adds and removes a user's favorite videos in cware_user_favorite, matched by video id,
 * cware id and uid.
 */
package com.obdera.med.phone.course.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;

public class FavoriteService {

	
	public static boolean hasFavorite(String vid, String cwareid,String uid) {
		// Starts true and turns false only for a null cursor or zero rows, so one or more matching
		// rows count as a favorite.
		boolean haveHistory = true;
		String[] arg = { vid, cwareid,uid };
		String sql = "select _id from cware_user_favorite " +
				"where vid = ? and cwareid = ? and Uid = ?";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (c == null || c.getCount() <= 0) {
			haveHistory = false;
		}
		if (c != null) {
			c.close();
		}
		return haveHistory;
		
		

	}
	
	
	/**
	 * The arguments are ordered vid, uid, cwareid, unlike hasFavorite. No existence check is made
	 * here, and errors are printed and swallowed.
	 */
	public static void insertFavorite(String vid,String uid,String cwareid) {
		try {
		
			String[] arg = { vid, uid, cwareid };
			String sql = "insert into cware_user_favorite(vid,uid,cwareid) " +
					"values(?,?,?)";
			DatabaseUtil.getInstance().execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Removes every row matching all three values. Takes the same argument order as
	 * insertFavorite.
	 */
	public static void deleteFavorite(String vid,String uid,String cwareid) {
		try {
			String[] arg = { vid, uid, cwareid };
			String sql = "delete from cware_user_favorite " +
					"where vid = ? and uid = ? and cwareid = ?";
			DatabaseUtil.getInstance().execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
