/*
 * Saves a cware's video parts into video_part and skips any part whose CwareID and PartID pair is
 * already stored.
 */
package com.obdera.med.phone.course.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.course.entity.VideoPart;

import java.util.ArrayList;
import java.util.Date;

public class VideoPartService {

	public static boolean hasPart(VideoPart part) {
		boolean hasVideo = false;
		String[] arg = { part.getCwareID(),part.getPartID() };
		String sql = "select * from video_part where CwareID = ? and PartID=?";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// The row count is the only thing used.
		if (c.getCount() > 0) {
			hasVideo = true;
		}
		c.close();
		return hasVideo;
	}

	/**
	 * Sets CwareID on each caller-owned part before the existence check. A null list does nothing.
	 */
	public static void insertAllPart(ArrayList<VideoPart> list,String CwareID) {
		if (list != null) {
			for (VideoPart part:list) {
				part.setCwareID(CwareID);
				if (!hasPart(part)) {
					insertPart(part);
				}
			}
		}

	}

	public static void insertPart(VideoPart part) {
		try {
			DateUtil.getString(new Date());
			String sql = "insert into video_part (CwareID,PartID,PartName) " +
					"values (?,?,?)";
			String[] arg2 = { part.getCwareID(),part.getPartID(),part.getPartName() };
			DatabaseUtil.getInstance().execSQL(sql, arg2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
