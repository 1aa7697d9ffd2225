/*
 * Local SQLite storage for two tables, reached through the shared DatabaseUtil instance: chat_msg
 * rows keyed by userid plus chatmsgid, and News rows looked up by uid plus url. Chat inserts
 * remove any row with the same pair first and then notify observers of the static uri. News
 * inserts first call hasNews and skip a url already stored, so a stored row's hasRead flag
 * survives repeated downloads. Queries copy each cursor row, by column name, into a fresh entity,
 * and every cursor is closed before the method returns.
 */
package com.obdera.med.phone.user.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.user.entity.ChatMsg;
import com.obdera.med.phone.user.entity.News;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgService {
	/**
	 * Used only as the key passed to notifyChange after a chat insert, so observers registered on
	 * it learn that chat_msg changed.
	 */
	public static Uri uri = Uri.parse("content://chatmsg/insert");
	/**
	 * 插入每一条聊天
	 * 
	 * @param chatmsg
	 */
	public static void insterChatMsg(ChatMsg chatmsg) {
		// Deleting before inserting turns the call into an upsert on userid plus chatmsgid, so
		// calling it twice with the same message leaves exactly one row for that pair.
		String delSql = "delete from chat_msg where userid=? and chatmsgid=?";
		String insertSql = "insert into chat_msg(userid,chatmsgid,name,date,picpath,selfpic,iscommeg,issubmit) values(?,?,?,?,?,?,?,?)";

		String[] delArgs = { chatmsg.getUserid(), chatmsg.getChatmsgid() };
		// The two int flags become strings by appending an empty string, because every bind value
		// here travels in one String array.
		String[] insertArgs = { chatmsg.getUserid(), chatmsg.getChatmsgid(),
				chatmsg.getName(), chatmsg.getDate(), chatmsg.getPicPath(),
				chatmsg.getSelfPic(), chatmsg.getIsComMeg() + "",
				chatmsg.getIsSubmit() + "" };

		DatabaseUtil.getInstance().execSQL(delSql, delArgs);
		DatabaseUtil.getInstance().execSQL(insertSql, insertArgs);

		// Notification comes after both statements, so an observer that re-queries already sees
		// the new row.
		BaseApplication.mContext.getContentResolver().notifyChange(uri, null);
	}

	public static void deleteChatMsg(String userid, String chatmsgid) {
		String sql = "delete from chat_msg where userid=? and chatmsgid=?";
		String[] args = { userid, chatmsgid };
		DatabaseUtil.getInstance().execSQL(sql, args);
	}

	public static void deleteChatMsg(String userid, String chatmsgid,
			String issubmit) {
		// Unlike the two-argument form, a row is removed only if its issubmit also matches; for
		// example, passing "0" leaves a row stored with issubmit 1 in place.
		String sql = "delete from chat_msg where userid=? and chatmsgid=? and issubmit=?";
		String[] args = { userid, chatmsgid, issubmit };
		DatabaseUtil.getInstance().execSQL(sql, args);
	}
	/**
	 * 查询某个人的所有聊天记录
	 * 
	 * @param userid
	 *            用户的id
	 * @return 消息的集合
	 */
	public static List<ChatMsg> selectChatMsg(String userid) {
		List<ChatMsg> lists = new ArrayList<ChatMsg>();
		ChatMsg chatMsg = null;
		// Rows come back in ascending order of the stored date value, so the oldest message is
		// first.
		String sql = "select * from chat_msg where userid=? order by date asc";
		String[] arg = { userid };
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			chatMsg = new ChatMsg();
			chatMsg.setUserid(c.getString(c.getColumnIndex("userid")));
			chatMsg.setChatmsgid(c.getString(c.getColumnIndex("chatmsgid")));
			chatMsg.setName(c.getString(c.getColumnIndex("name")));
			chatMsg.setDate(c.getString(c.getColumnIndex("date")));
			chatMsg.setPicPath(c.getString(c.getColumnIndex("picpath")));
			chatMsg.setSelfPic(c.getString(c.getColumnIndex("selfpic")));
			chatMsg.setIsComMeg(c.getInt(c.getColumnIndex("iscommeg")));
			chatMsg.setIsSubmit(c.getInt(c.getColumnIndex("issubmit")));
			lists.add(chatMsg);
		}
		c.close();
		return lists;

	}
	/**
	 * 查询某个人的部分聊天记录
	 * 
	 * @param userid
	 *            用户的id
	 * @return 消息的集合
	 */
	public static List<ChatMsg> selectChatMsg(String userid, String firstNumber,
			String countNumber) {
		List<ChatMsg> lists = new ArrayList<ChatMsg>();
		ChatMsg chatMsg = null;
		
		// firstNumber is the number of rows skipped and countNumber the most rows returned, in
		// SQLite's LIMIT offset,count form; for example, "20","10" yields rows 21 to 30 in date
		// order.
		String sql = "select * from chat_msg where userid=? order by date asc limit ?,?";
		String[] arg = { userid, firstNumber, countNumber };
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			chatMsg = new ChatMsg();
			chatMsg.setUserid(c.getString(c.getColumnIndex("userid")));
			chatMsg.setChatmsgid(c.getString(c.getColumnIndex("chatmsgid")));
			chatMsg.setName(c.getString(c.getColumnIndex("name")));
			chatMsg.setDate(c.getString(c.getColumnIndex("date")));
			chatMsg.setPicPath(c.getString(c.getColumnIndex("picpath")));
			chatMsg.setSelfPic(c.getString(c.getColumnIndex("selfpic")));
			chatMsg.setIsComMeg(c.getInt(c.getColumnIndex("iscommeg")));
			chatMsg.setIsSubmit(c.getInt(c.getColumnIndex("issubmit")));
			lists.add(chatMsg);
		}
		c.close();
		return lists;

	}
	
	/**
	 * 查询资讯
	 */
	
	public static List<News> selsectNews(String uid, int startIndex, int endIndex){
		List<News> lists = new ArrayList<News>();
		News news = null;
		// The two ints fill SQLite's LIMIT offset,count, so endIndex is used as a row count rather
		// than an end position: 1 and 20 skip one row and return up to twenty.
		String sql = "select * from News where uid=? order by createTime asc limit ?,?";
		String[] arg = { uid,startIndex+"",endIndex+"" };
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			news = new News();
			news.setContent(c.getString(c.getColumnIndex("content")));
			news.setCreateTime(c.getString(c.getColumnIndex("createTime")));
			news.setHasRead(c.getInt(c.getColumnIndex("hasRead")));
			news.setSubjectName(c.getString(c.getColumnIndex("subjectName")));
			news.setTitle(c.getString(c.getColumnIndex("title")));
			news.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
			news.setUrl(c.getString(c.getColumnIndex("url")));
			lists.add(news);
		}
		c.close();
		return lists;
	}
	
	/**
	 * 插入资讯
	 */
	public static void insertNews(String uid, News news){
		// An existing row for the same uid and url is left untouched, so its hasRead is not
		// overwritten by the incoming value.
		if(!hasNews(uid, news.getUrl()))
		{
			String sql = "insert into NEWS(uid,url,title,updateTime,content,createTime,subjectName,hasRead)values(?,?,?,?,?,?,?,?)";
			String[] arg ={uid,news.getUrl(), news.getTitle(), news.getUpdateTime(), news.getContent(),news.getCreateTime(),news.getSubjectName(), news.getHasRead()+""};
			DatabaseUtil.getInstance().execSQL(sql, arg);
		}
	}
	
	/**
	 * Returns true when at least one News row matches uid and url; moveToFirst returns false on an
	 * empty result.
	 */
	public static boolean  hasNews(String uid, String url){
		boolean result = false;
		String sql = "select * from News where uid=? and url=?";
		String[] arg = {uid, url};
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if(cursor.moveToFirst())
		   result =  true;
		cursor.close();
		
		return result;
		
	}
	
	public static int hasRead(String uid, String url){
		String sql = "select hasRead from News where uid=? and url=?";
		String[] arg = {uid, url};
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// When no row matches, the method returns 0.
		int hasRead=0;
		if(cursor.getColumnCount()>0&&cursor.moveToFirst()){
			hasRead = cursor.getInt(cursor.getColumnIndex("hasRead"));
			
		}
		
		cursor.close();
		return hasRead;
	}
	
	public static void updateNews(String uid, String url){
		String[] arg = {uid, url};
		ContentValues values = new ContentValues();
		String wehre = "uid=? and url=?";
		// Sets hasRead to 1 on every News row for this uid and url, after which hasRead returns 1
		// for them.
		values.put("hasRead", 1);
		DatabaseUtil.getInstance().update("News", values, wehre, arg);
		
	}
	

}
