/*
 * Reads and writes the local User table: account id, name, encrypted password and last login time.
 * Reads decrypt the password with AES. The key is chosen per account: a preference flag for that
 * id makes the id itself the key, and otherwise the caller's Key is used. Database errors in the
 * writes and in hasUser are printed and swallowed, so callers get no failure signal.
 */
package com.obdera.med.phone.app.service;

import android.database.Cursor;

import com.obdera.frame.crypto.AES;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 用户操作
 * 
 * 
 */

public class UserService {

	/**
	 * 查找指定账户
	 * 
	 * @param UserID
	 *            账号
	 * @return 账户信息
	 */
	public static User readUser(String UserID, String Key) {
		// Returns null when UserID is empty or no row matches.
		User user = null;
		Cursor cursor = null;
		if (StringUtil.isNotNull(UserID)) {
			String selectSql = "select _id,UserName,UserPsw from User where _id = ?";
			cursor = DatabaseUtil.getInstance().rawQuery(selectSql,
					new String[] { UserID });
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					user = new User();
					user.setUid(cursor.getString(0));
					user.setName(cursor.getString(1));
					String psw = cursor.getString(2);
					String PSW = "";
					// The password stays empty when the column is empty, when no key applies, or
					// when decryption throws.
					if (StringUtil.isNotNull(psw)) {
						try {
							boolean booleanKey = Preference.getInstance_2()
									.getChangEncryptPsw(UserID);
							// With the flag set the account id is the AES key, for example user
							// "u1" decrypts with "u1". Otherwise Key is used, but only if it is
							// non-empty.
							if (booleanKey) {
								PSW = AES.decrypt(UserID, psw);
							} else if (StringUtil.isNotNull(Key)) {
								PSW = AES.decrypt(Key, psw);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					user.setPsw(PSW);
				}
			}

			cursor.close();
		}
		return user;
	}

	/**
	 * 查找所有账户
	 * 
	 * @return 账户集合
	 */
	public static List<User> readUsers(String UserID, String Key) {
		// Returns null rather than an empty list when the table has no rows.
		List<User> users = null;
		String selectSql = "select _id,UserName,UserPsw from User";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(selectSql, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				users = new ArrayList<User>();
				do {
					User user = new User();
					user.setUid(cursor.getString(0));
					user.setName(cursor.getString(1));
					String PSW_NEW = "";
					try {
						// Each row's own flag and user ID are applied; without the flag the
						// caller's Key is used.
						boolean booleanKey = Preference.getInstance_2()
								.getChangEncryptPsw(cursor.getString(0));
						if (booleanKey) {
							PSW_NEW = AES.decrypt(cursor.getString(0), cursor.getString(2));
						} else if (StringUtil.isNotNull(Key)) {
							PSW_NEW = AES.decrypt(Key, cursor.getString(2));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					user.setPsw(PSW_NEW);
					users.add(user);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return users;
	}

	/**
	 * 判断账户是否存在
	 * 
	 * @param UserID
	 *            用户账号
	 * @return 存在true 不存在false
	 */
	public static boolean hasUser(String UserID) {
		boolean result = false;
		// Null is replaced so the query always has a non-null bound argument.
		if (UserID == null) {
			UserID = "";
		}
		String selectSql = "select _id from User where _id = ?";
		try {
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(selectSql,
					new String[] { UserID });
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 插入用户
	 * 
	 * @param UserID
	 * @param UserName
	 * @param PSW
	 */
	public static void insertUser(String UserID, String UserName, String PSW) {
		// A failed insert, such as one with an existing _id, is only printed, so callers should
		// check hasUser first when that matters.
		String inserSql = "insert into User(_id,UserName,UserPsw)  values (?,?,?)";
		try {
			DatabaseUtil.getInstance().execSQL(inserSql,
					new String[] { UserID, UserName, PSW });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改账户信息
	 * 
	 * @param psw
	 *            新的密码
	 */
	public static void updateUser(String user, String psw) {

		// readUser passes this column to AES.decrypt, so psw must be written in that encrypted
		// form, not as plain text.
		String selectSql = "update User set UserPsw =? where _id = ?";
		try {
			DatabaseUtil.getInstance().execSQL(selectSql,
					new String[] { psw, user });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户登录时间
	 * 
	 * @param user
	 *            用户账号
	 * @param updateTime
	 *            登录时间
	 */
	public static void updateUserLastLoginTime(String user, String updateTime) {
		try {
			String selectSql = "update User set LastLoginTime = ? where _id = ?";
			DatabaseUtil.getInstance().execSQL(selectSql,
					new String[] { updateTime, user });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 根据最近登录时间查询最近登录用户
	 * 
	 * @return 最近登录的用户id
	 */
	public static String selectUserId() {
		String userId = "";
		// Picks the row with the greatest stored LastLoginTime. Ordering compares the stored
		// values, so times written by updateUserLastLoginTime need one consistent, sortable
		// format.
		String selectSql = "select _id from USER order by LastLoginTime desc limit 1";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(selectSql, null);
		// An empty table leaves the result as an empty string.
		if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
			userId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return userId;
	}
}
