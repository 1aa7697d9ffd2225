/*
 * Stores per-user notes in the cware_user_note table through the shared DatabaseUtil instance,
 * each row keyed by CwareID, VideoID, NodeID and UserID and holding a title and content.
 * insertNote works as an upsert: it checks hasNote first, then calls updateNote or runs an insert,
 * and insertNotes applies it to each note in order. Every method prints and swallows its
 * exceptions, so callers see a failure only as a null list or a false check.
 */
package com.obdera.med.phone.player.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.course.entity.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteService {
	/**
	 * Returns this user's notes for one courseware and video, sorted by NodeID ascending. An empty
	 * list means no rows were found, while null means the query or a read failed.
	 */
	public static ArrayList<Note> readNotes(String Cwareid, String videoid,
			String uid) {
		ArrayList<Note> notes = null;
		try {
			String sql = "select CwareID,VideoID,UserID,NodeID,title,content from cware_user_note where CwareID=? and VideoID =? and UserID = ? order by NodeID asc";
			final Cursor c = DatabaseUtil.getInstance().rawQuery(sql,
					new String[] { Cwareid, videoid, uid });
			notes = new ArrayList<Note>();
			while (c.moveToNext()) {
				Note note = new Note();
				note.setCwareID(c.getString(c.getColumnIndex("CwareID")));
				note.setVideoID(c.getString(c.getColumnIndex("VideoID")));
				note.setUserid(c.getString(c.getColumnIndex("UserID")));
				note.setNodeID(c.getString(c.getColumnIndex("NodeID")));
				note.setTitle(c.getString(c.getColumnIndex("title")));
				note.setContent(c.getString(c.getColumnIndex("content")));
				notes.add(note);
			}
			c.close();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// Null, rather than the partly filled list, lets a caller tell a failed read from
				// a video with no notes.
				notes = null;
			} catch (Exception e1) {
				// 如果报错，则直接置 null
				notes = null;
			}
		}
		return notes;
	}

	/**
	 * True only when at least one row matches all four key columns. Any exception yields false,
	 * which sends insertNote to the insert branch.
	 */
	public static boolean hasNote(Note note) {
		boolean hasNote = true;
		try {
			String sql = "select * from cware_user_note where CwareID=? and VideoID =? and NodeID=? and UserID = ?";
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,
					new String[] { note.getCwareID(), note.getVideoID(),
							note.getNodeID(), note.getUserid() });
			if (cursor == null || cursor.getCount() <= 0) {
				// 不存在
				hasNote = false;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			hasNote = false;
		}
		return hasNote;
	}

	public static void insertNotes(List<Note> notes) {
		if (notes != null) {
			for (int i = 0; i < notes.size(); i++) {
				Note note = notes.get(i);
				insertNote(note);
			}
		}
	}

	/**
	 * The lookup matches the full four-column key, so a second call with the same key overwrites
	 * the title and content instead of adding a row.
	 */
	public static void insertNote(Note note) {
		if (hasNote(note)) {
			updateNote(note);
		} else {
			String sql = "insert into cware_user_note(CwareID,VideoID,NodeID,UserID,title,content)  values (?,?,?,?,?,?)";
			try {
				DatabaseUtil.getInstance().execSQL(
						sql,
						new String[] { note.getCwareID(), note.getVideoID(),
								note.getNodeID(), note.getUserid(),
								note.getTitle(), note.getContent() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteNote(Note note) {
		String sql = "delete from cware_user_note where CwareID = ? and VideoID=? and NodeID=? and UserID=?";
		try {
			DatabaseUtil.getInstance().execSQL(
					sql,
					new String[] { note.getCwareID(), note.getVideoID(),
							note.getNodeID(), note.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateNote(Note note) {
		// Title and content come first in the bound array because their placeholders come before
		// the four key placeholders in the SQL.
		String sql = "update cware_user_note set title =?,content=? where CwareID = ? and VideoID=? and NodeID=? and UserID=?";
		try {
			DatabaseUtil.getInstance().execSQL(
					sql,
					new String[] { note.getTitle(), note.getContent(),
							note.getCwareID(), note.getVideoID(),
							note.getNodeID(), note.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
