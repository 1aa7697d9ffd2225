/*
 * Reads and writes course video data in the local SQLite database through the DatabaseUtil
 * singleton. It covers video rows, chapters (parts), download state, play history and favorites.
 * Several methods return one mixed ArrayList in which each chapter name (a String) comes right
 * before that chapter's Video objects, so callers tell headers from videos with instanceof. Stored
 * media URLs are passed through AES.decrypt with androidid before they are put on a Video. Videos
 * are hidden by a deleted counter rather than removed, and only the five-argument selectVideo
 * filters on that counter.
 */
package com.obdera.med.phone.course.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.crypto.AES;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.entity.VideoPart;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoService {

	/**
	 * 删除视频
	 * 
	 * @param InnerCwareID
	 */
	public static void deleteVideo(String InnerCwareID) {
		// Soft delete: the deleted counter of every video row in this courseware goes up by one,
		// so calling it twice leaves 2. The five-argument selectVideo hides rows whose counter is
		// 1 or more, and insertVideo sets it back to 0.
		try {
			String arg[] = { InnerCwareID };
			String sql = "update CWARE_INNERLISTVIDEO set deleted = deleted+1 where InnerCwareID = ?";
			DatabaseUtil.getInstance().execSQL(sql, arg);
		} catch (Exception e) {
			// A database error is only printed, so the caller cannot tell whether any row changed.
			e.printStackTrace();
		}
	}

	/**
	 * 获取是否限制视频长度0：不限制
	 * 
	 * @param videoid
	 */
	public static boolean hasLength(String videoid, String cwareID) {
		// Returns true only when a matching row exists and its length column is exactly 0. A
		// missing row or any non-zero length gives false.
		boolean hasLength = false;
		String[] arg = { videoid, cwareID };
		String sql = "select length from CWARE_INNERLISTVIDEO where _id = ? and InnerCwareID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// The row is matched on both video id and courseware id, so the same video id under
		// another courseware is not found.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			int length = cursor.getInt(0);
			if (length == 0) {// 视频长度不限制
				hasLength = true;
			}
		}
		cursor.close();
		return hasLength;
	}

	/**
	 * 根据视频id是否有视频
	 * 
	 * @param videoid
	 */
	public static boolean hasVideo(String videoid, String InnerCwareID) {
		boolean hasVideo = false;
		String[] arg = { videoid, InnerCwareID };
		String sql = "select _id from CWARE_INNERLISTVIDEO where _id = ? and InnerCwareID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// Counts the row whatever its deleted counter is, so a soft-deleted video still reports
		// true.
		if (cursor.getCount() > 0) {
			hasVideo = true;
		}
		cursor.close();
		return hasVideo;
	}

	/**
	 * 有课件ID
	 * 
	 * @param CwareID
	 */
	public static boolean hasCwareID(String CwareID) {
		boolean hasCwareID = false;
		String[] arg = { CwareID };
		// True when at least one video row of any deleted state belongs to this courseware.
		String sql = "select _id from CWARE_INNERLISTVIDEO where InnerCwareID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0) {
			hasCwareID = true;
		}
		cursor.close();
		return hasCwareID;
	}

	/**
	 * 保存视频
	 */
	public static void insertVideo(String InnerCwareID, String videoid, String videoName, int length, String audiourl, String videourl,
			String videoHDurl, int type, int isDownload, String partid, String demotype, String zipaudiourl, String zipvideourl,
			String zipvideoHDurl) {
		// Works as an upsert: it updates the row keyed by (videoid, InnerCwareID) and inserts only
		// when the update changed no row. UpdateTime is set to the current time on every call.
		String time = DateUtil.getString(new Date());
		String table = "CWARE_INNERLISTVIDEO";
		String where = "_id= ? and InnerCwareID = ?";
		String[] args = { videoid, InnerCwareID };
		ContentValues values = new ContentValues();
		values.put("_id", videoid);
		values.put("InnerCwareID", InnerCwareID);
		values.put("VideoName", videoName);
		values.put("length", length);
		values.put("UpdateTime", time);
		values.put("Type", type);
		values.put("IsDownload", isDownload);
		values.put("partid", partid);
		values.put("demotype", demotype);
		// Each URL is added only when non-empty, so an update never overwrites a stored URL with a
		// blank. For example, an update with audiourl "" and videourl "x" changes videourl and
		// leaves audiourl as it was.
		if (!TextUtils.isEmpty(audiourl)) {
			values.put("audiourl", audiourl);
		}
		if (!TextUtils.isEmpty(videourl)) {
			values.put("videourl", videourl);
		}
		if (!TextUtils.isEmpty(videoHDurl)) {
			values.put("videoHDurl", videoHDurl);
		}
		if (!TextUtils.isEmpty(zipaudiourl)) {
			values.put("zipaudiourl", zipaudiourl);
		}
		if (!TextUtils.isEmpty(zipvideourl)) {
			values.put("zipvideourl", zipvideourl);
		}
		if (!TextUtils.isEmpty(zipvideoHDurl)) {
			values.put("zipvideohdurl", zipvideoHDurl);
		}
		// Writing 0 here clears any soft delete left by deleteVideo, so saving a deleted video
		// makes it visible again.
		values.put("deleted", 0);
		int can = DatabaseUtil.getInstance().update(table, values, where, args);
		// No existing row was updated, so every URL column is put, including empty or null ones,
		// and the full row is inserted.
		if (can <= 0) {
			values.put("audiourl", audiourl);
			values.put("videourl", videourl);
			values.put("videoHDurl", videoHDurl);
			values.put("zipaudiourl", zipaudiourl);
			values.put("zipvideourl", zipvideourl);
			values.put("zipvideohdurl", zipvideoHDurl);
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	/**
	 * 获取章节和视频数据（video_part、cware_innerlistvideo、history、cware_user_favorite）
	 * 
	 * @param CwareID
	 */
	public static ArrayList selectPartAndVideo(String CwareID, String androidid, String uid, String subjectid) {
		// Stays null for an empty CwareID or when the courseware has no chapters. Callers must
		// handle null, not just an empty list.
		ArrayList partAndVideos = null;

		if (StringUtil.isEmpty(CwareID)) {
			return partAndVideos;
		}

		List<VideoPart> videoParts = selectPart(CwareID);
		ArrayList<Video> videos = null;
		int videoPartsCount = 0;
		if (videoParts != null) {
			videoPartsCount = videoParts.size();
		}
		if (videoParts != null && videoPartsCount > 0) {
			partAndVideos = new ArrayList();

			for (int i = 0; i < videoPartsCount; i++) {
				VideoPart videoPart = videoParts.get(i);
				String partid = videoPart.getPartID();
				String partname = videoPart.getPartName();
				// The chapter name goes in before its videos even when the chapter has none, so a
				// header can be followed directly by the next header.
				partAndVideos.add(partname);
				try {
					// An IllegalStateException is only printed. In that case videos is not
					// reassigned for this chapter.
					videos = selectVideo(CwareID, partid, androidid, uid, subjectid);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				if (videos != null) {
					int videoCount = videos.size();
					for (int j = 0; j < videoCount; j++) {
						partAndVideos.add(videos.get(j));
					}
				}
			}
		}
		return partAndVideos;
	}

	/**
	 * 历史记录获取章节和视频数据
	 * 
	 * @param CwareID
	 */
	public static ArrayList selectPartAndVideoForHistory(String CwareID, String androidid, String uid) {
		// Unlike selectPartAndVideo, this version always returns a list, empty when no chapter
		// entries exist.
		ArrayList partAndVideos = new ArrayList();
		// When the courseware has no chapters, selectPartForHistory returns one entry with part id
		// "-1" and the courseware name. That makes selectVideoForHistory load the videos whose
		// partid is null.
		ArrayList<VideoPart> videoParts = selectPartForHistory(CwareID);
		if (videoParts != null && videoParts.size() > 0) {
			for (int i = 0; i < videoParts.size(); i++) {
				VideoPart videoPart = videoParts.get(i);
				String partid = videoPart.getPartID();
				String partname = videoPart.getPartName();
				ArrayList<Video> videos = null;
				// Called with a null or empty uid, this still runs. getlastVideoIDByCwareID then
				// simply matches no history row.
				videos = selectVideoForHistory(CwareID, partid, androidid, uid);
				partAndVideos.add(partname);
				if (videos != null) {
					for (int j = 0; j < videos.size(); j++) {
						partAndVideos.add(videos.get(j));
					}
				}
			}
		} else {
			return partAndVideos;
		}
		return partAndVideos;
	}

	/**
	 * 获取下载 章节和视频
	 * 
	 * @param CwareID
	 */
	public static ArrayList selectDownloadPartAndVideo(String CwareID, String androidid, String uid, String subjectid) { // 章节集合
		// Builds the list for the download screen. Each Video also carries download size, total
		// size, media type, status and path taken from the download table.
		ArrayList partAndVideos = new ArrayList();
		List<VideoPart> videoParts = selectPart(CwareID);
		if (videoParts != null) {
			int partSize = videoParts.size();
			if (partSize < 1) {
				return null;
			}
			ArrayList<Video> videos = null;
			for (int i = 0; i < partSize; i++) {
				VideoPart videoPart = videoParts.get(i);
				String partid = videoPart.getPartID();
				String partname = videoPart.getPartName();
				try {
					videos = selectVideo(CwareID, partid, androidid, uid, subjectid);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				Map<String, Object> map;
				if (videos != null) {
					int videoSize = videos.size();
					if (videoSize > 0) {
						// A chapter header is added only when the chapter has at least one video,
						// so empty chapters do not appear here.
						partAndVideos.add(partname);
					}
					for (int j = 0; j < videoSize; j++) {
						// The download table is queried with the id after StringUtil.unformatVid,
						// not with the formatted id that selectVideo stored on the Video.
						map = selectDownload(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID()));
						// 赋值
						if (map != null) {
							videos.get(j).setMediaType((Integer) map.get("Type"));
							videos.get(j).setDownloadSize((Integer) map.get("downloadsize"));
							videos.get(j).setFileSize((Integer) map.get("size"));
							// This path from getDownloadPath is overwritten a few lines below by
							// the Path column of the same download row, so the map value is the
							// one that remains.
							videos.get(j).setDownloadPath(getDownloadPath(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID())));
							int isDownload = (Integer) map.get("isDownload");
							// A stored isDownload of 0 becomes status 4, and any other value is
							// copied as is. For example 0 becomes 4, 1 stays 1, and 2 stays 2.
							if (isDownload == 0) {
								videos.get(j).setDownloadStatus(4);
							} else {
								videos.get(j).setDownloadStatus(isDownload);
							}
							videos.get(j).setDownloadPath((String) map.get("Path"));
						}
						// A video with no download row is still listed, keeping whatever status
						// selectVideo gave it.
						partAndVideos.add(videos.get(j));
					}
				}
			}
		} else { // 无章节
			// Without chapters, the two-argument selectVideo lists every video of the courseware
			// in _id order, with no chapter headers and no deleted filter.
			ArrayList<Video> videos = selectVideo(CwareID, androidid);
			if (videos != null) {
				int videoSize = videos.size();
				for (int j = 0; j < videoSize; j++) {
					Map<String, Object> map = selectDownload(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID()));
					if (map != null) {
						videos.get(j).setMediaType((Integer) map.get("Type"));
						videos.get(j).setDownloadSize((Integer) map.get("downloadsize"));
						videos.get(j).setFileSize((Integer) map.get("size"));
						videos.get(j).setDownloadPath(getDownloadPath(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID())));
						int isDownload = (Integer) map.get("isDownload");
						if (isDownload == 0) {
							videos.get(j).setDownloadStatus(4);
						} else {
							videos.get(j).setDownloadStatus(isDownload);
						}
						videos.get(j).setDownloadPath((String) map.get("Path"));
					}
					partAndVideos.add(videos.get(j));
				}
			}
		}

		return partAndVideos;
	}

	/**
	 * 获取下载完成 章节和视频
	 * 
	 * @param CwareID
	 */
	public static ArrayList selectDownloadEndVideo(String CwareID, String androidid, String uid, String subjectId) { // 章节集合
		// Same shape as selectDownloadPartAndVideo, but limited to finished downloads. In the
		// chapter branch the SQL filters on IsDownload = 1, and in the no-chapter branch a check
		// on isDownload does the filtering.
		ArrayList partAndVideos = new ArrayList();
		List<VideoPart> videoParts = selectPart(CwareID);
		if (videoParts != null) {
			int partSize = videoParts.size();
			if (partSize < 1) {
				return null;
			}
			ArrayList<Video> videos = null;

			for (int i = 0; i < partSize; i++) {
				VideoPart videoPart = videoParts.get(i);
				String partid = videoPart.getPartID();
				String partname = videoPart.getPartName();
				try {
					// selectDownEndVideo already keeps only rows with b.IsDownload = 1, so every
					// video here has a finished download row.
					videos = selectDownEndVideo(CwareID, partid, androidid, uid, subjectId);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				Map<String, Object> map;
				if (videos != null) {
					int videoSize = videos.size();
					if (videoSize > 0) {
						partAndVideos.add(partname);
					}
					for (int j = 0; j < videoSize; j++) {
						map = selectDownload(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID()));
						// 赋值
						if (map != null) {
							videos.get(j).setMediaType((Integer) map.get("Type"));
							videos.get(j).setDownloadSize((Integer) map.get("downloadsize"));
							videos.get(j).setFileSize((Integer) map.get("size"));
							videos.get(j).setDownloadPath(getDownloadPath(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID())));
							int isDownload = (Integer) map.get("isDownload");
							if (isDownload == 0) {
								videos.get(j).setDownloadStatus(4);
							} else {
								videos.get(j).setDownloadStatus(isDownload);
							}
							videos.get(j).setDownloadPath((String) map.get("Path"));
						}
						partAndVideos.add(videos.get(j));
					}
				}
			}
		} else {
			// No chapters: all videos are loaded and the check below keeps only those with a
			// download row whose isDownload is 1.
			ArrayList<Video> videos = selectVideo(CwareID, androidid);
			if (videos != null) {
				int videoSize = videos.size();
				for (int j = 0; j < videoSize; j++) {
					Map<String, Object> map = selectDownload(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID()));
					if (map != null) {
						videos.get(j).setMediaType((Integer) map.get("Type"));
						videos.get(j).setDownloadSize((Integer) map.get("downloadsize"));
						videos.get(j).setFileSize((Integer) map.get("size"));
						videos.get(j).setDownloadPath(getDownloadPath(CwareID, StringUtil.unformatVid(videos.get(j).getVideoID())));
						int isDownload = (Integer) map.get("isDownload");
						if (isDownload == 0) {
							videos.get(j).setDownloadStatus(4);
						} else {
							videos.get(j).setDownloadStatus(isDownload);
						}

						videos.get(j).setDownloadPath((String) map.get("Path"));
					}
					// The map null check comes first, so a video with no download row is skipped
					// rather than causing an unboxing failure.
					if (map != null && (Integer) map.get("isDownload") == 1) {
						partAndVideos.add(videos.get(j));
					}
				}
			}
		}
		return partAndVideos;
	}

	/**
	 * Returns null when the courseware has no video rows. Soft-deleted rows are included and no
	 * history or favorite data is attached.
	 */
	public static ArrayList<Video> selectVideo(String cwareID, String androidid) {
		ArrayList<Video> videos = null;
		String arg[] = { cwareID };
		String sql = "select b._id as videoid,b.VideoName as name,b.length,b.audiourl,b.videourl,b.videoHDurl,b.zipaudiourl,b.zipvideourl,b.zipvideoHDurl from cware_innerlistvideo as b where b.InnerCwareID = ? order by b._id asc";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			videos = new ArrayList<Video>();
			do {
				Video video = new Video();
				video.setCwareID(cwareID);
				video.setVideoID(cursor.getString(0));
				video.setVideoName(cursor.getString(1));
				video.setLength(cursor.getInt(2));
				// The three stream URLs share one try, so a decrypt failure on the first leaves
				// the later ones unset on this Video. The three zip URLs are handled the same way
				// in their own try.
				try {
					video.setAudioUrl(AES.decrypt(androidid, cursor.getString(3)));
					video.setVideoUrl(AES.decrypt(androidid, cursor.getString(4)));
					video.setVideoHDUrl(AES.decrypt(androidid, cursor.getString(5)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setZipAudioUrl(AES.decrypt(androidid, cursor.getString(6)));
					video.setZipVideoUrl(AES.decrypt(androidid, cursor.getString(7)));
					video.setZipVideoHDUrl(AES.decrypt(androidid, cursor.getString(8)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				videos.add(video);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return videos;
	}

	/**
	 * 获取视频的下载信息
	 * 
	 * @param cwareID
	 *            课件ID
	 * @param videoid
	 *            视频ID
	 */
	public static Map<String, Object> selectDownload(String cwareID, String videoid) {
		// Returns null when no download row exists. Otherwise the map holds downloadsize, size,
		// Type and isDownload as Integer and Path as String, which is the casts the download list
		// builders rely on.
		String arg[] = { cwareID, videoid };
		String sql = "select downloadsize,size,Type,isDownload,Path from download where cwareID = ? and _id = ?";
		Map<String, Object> map = null;
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			map = new HashMap<String, Object>();
			map.put("downloadsize", cursor.getInt(0));
			map.put("size", cursor.getInt(1));
			map.put("Type", cursor.getInt(2));
			map.put("isDownload", cursor.getInt(3));
			map.put("Path", cursor.getString(4));
		}
		cursor.close();
		return map;
	}

	/**
	 * 获取章节数据
	 * 
	 * @param CwareID
	 */
	public static List<VideoPart> selectPart(String CwareID) {
		// Returns null rather than an empty list when the courseware has no chapters, so every
		// caller checks for null first.
		ArrayList<VideoPart> videoParts = null;
		String arg[] = { CwareID };
		String sql = "select CwareID,PartID,PartName from video_part where CwareID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			videoParts = new ArrayList<VideoPart>();
			do {
				VideoPart videoPart = new VideoPart();
				videoPart.setCwareID(cursor.getString(cursor.getColumnIndex("CwareID")));
				videoPart.setPartID(cursor.getString(cursor.getColumnIndex("PartID")));
				videoPart.setPartName(cursor.getString(cursor.getColumnIndex("PartName")));
				videoParts.add(videoPart);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return videoParts;
	}

	/**
	 * 获取历史记录章节，无章节时以课件本身作为章节
	 * 
	 * @param CwareID
	 */
	public static ArrayList<VideoPart> selectPartForHistory(String CwareID) {
		ArrayList<VideoPart> videoParts = null;
		String arg[] = { CwareID };
		// Same chapter query as selectPart. The difference is the fallback below, used when it
		// finds nothing.
		String sql = "select CwareID,PartID,PartName from video_part where CwareID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			videoParts = new ArrayList<VideoPart>();
			do {
				VideoPart videoPart = new VideoPart();
				videoPart.setCwareID(cursor.getString(cursor.getColumnIndex("CwareID")));
				videoPart.setPartID(cursor.getString(cursor.getColumnIndex("PartID")));
				videoPart.setPartName(cursor.getString(cursor.getColumnIndex("PartName")));
				videoParts.add(videoPart);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// With no chapters, the courseware itself stands in as a single chapter. If the CWARE
		// table has no row for this id either, an empty list is returned.
		if (videoParts == null || videoParts.isEmpty()) {
			sql = "select _id,CwareName from CWARE where _id = ?";
			cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
			videoParts = new ArrayList<VideoPart>();
			// A fresh cursor starts before the first row, so moveToNext alone visits every row,
			// and a courseware with no row adds nothing.
			while (cursor.moveToNext()) {
				VideoPart videoPart = new VideoPart();
				videoPart.setCwareID(cursor.getString(cursor.getColumnIndex("_id")));
				// "-1" is the marker that selectVideoForHistory checks to run its query for videos
				// whose partid is null.
				videoPart.setPartID("-1");
				videoPart.setPartName(cursor.getString(cursor.getColumnIndex("CwareName")));
				videoParts.add(videoPart);
			}
			cursor.close();
			return videoParts;
		}
		return videoParts;
	}

	/**
	 * 获取已下载完成的视频数据
	 * 
	 * @param cwareID
	 * @param partid
	 * @return videos
	 */
	public static ArrayList<Video> selectDownEndVideo(String cwareID, String partid, String androidid, String uid, String subjectId) {
		ArrayList<Video> videos = null;
		// The order must match the placeholders: uid and subjectId for the history join, uid for
		// the favorite join, then cwareID and partid for the WHERE clause.
		String arg[] = { uid, subjectId, uid, cwareID, partid };
		// The WHERE filter on b.IsDownload = 1 drops any video without a finished download row,
		// even though download is left-joined. Soft-deleted videos are not filtered here.
		String sql = "select distinct a._id as videoid,a.VideoName,a.length,a.audiourl,a.videourl,a.videoHDurl,a.zipaudiourl,a.zipvideourl,a.zipvideoHDurl,a.demotype,b.path,b.IsDownload,c.LastPlayPosition,d._id from "
				+ "cware_innerlistvideo as a "
				+ "left join download as b on a.InnerCwareID = b.cwareid and a._id = b._id "
				+ " left join history as c on a.InnerCwareID = c.cwareid and a._id = c._id and c.uid = ? and c.subjectid = ? "
				+ " left join cware_user_favorite as d on a.InnerCwareID = d.cwareid and a._id = d.vid and d.uid = ? "
				+ " where a.InnerCwareID = ? and a.partid = ? and b.IsDownload=1 order by a._id asc";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// The id of the latest history entry, or "" when there is none. It goes through formatVid
		// so it compares in the same form as each row's id below.
		String lastVideoID = getlastVideoIDByCwareID(cwareID, uid);
		lastVideoID = StringUtil.formatVid(lastVideoID);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			videos = new ArrayList<Video>();
			do {
				Video video = new Video();
				String videoID = cursor.getString(0);// 视频ID
				videoID = StringUtil.formatVid(videoID);
				video.setVideoID(videoID);
				video.setCwareID(cwareID);// 课件ID
				if (lastVideoID.equals(videoID)) {// 是不是最后观看的视频
					video.setLastPlay(true);
				} else {
					video.setLastPlay(false);
				}
				video.setVideoName(cursor.getString(1));// 视频名称
				video.setLength(cursor.getInt(2));// 视频长度
				try {
					// Null or empty stored URLs become "" instead of being decrypted. Only a
					// non-empty value is passed to AES.decrypt.
					if (StringUtil.isNotNull(cursor.getString(3))) {
						video.setAudioUrl(AES.decrypt(androidid, cursor.getString(3)));
					} else {
						video.setAudioUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(4))) {
						video.setVideoUrl(AES.decrypt(androidid, cursor.getString(4)));// 流媒体视频地址
					} else {
						video.setVideoUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(5))) {
						video.setVideoHDUrl(AES.decrypt(androidid, cursor.getString(5)));// 流媒体视频高清地址
					} else {
						video.setVideoHDUrl("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (StringUtil.isNotNull(cursor.getString(6))) {
						video.setZipAudioUrl(AES.decrypt(androidid, cursor.getString(6)));// 压缩音频地址
					} else {
						video.setZipAudioUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(7))) {
						video.setZipVideoUrl(AES.decrypt(androidid, cursor.getString(7)));// 压缩视频地址
					} else {
						video.setZipVideoUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(8))) {
						video.setZipVideoHDUrl(AES.decrypt(androidid, cursor.getString(8)));// 压缩视频高清地址
					} else {
						video.setZipVideoHDUrl("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				video.setDemotype(cursor.getString(9));
				// The download path is copied only when the status is 1 and the path column is not
				// null.
				video.setDownloadStatus(cursor.getInt(11));
				if (video.getDownloadStatus() == 1) {// 如果下载完成
					if (!cursor.isNull(10)) {// 获取下载路径
						video.setDownloadPath(cursor.getString(10));
					}
				}
				// A non-null LastPlayPosition means a history row for this user and subject
				// joined, so the video is marked as played and given its saved position.
				if (!cursor.isNull(12)) {// 是否有过播放记录
					video.setLastPosition(cursor.getInt(12));// 最后播放的进度
					video.setHasPlay(true);// 有过播放
				}
				// Only the presence of a favorite row for this uid matters. Its id value is not
				// used.
				if (!cursor.isNull(13)) {// 是否收藏
					video.setFavoriteStatus(1);// 收藏
				}
				if (StringUtil.isNotNull(video.getVideoName())) {
					video.setVideoName(video.getVideoName());
				}
				videos.add(video);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return videos;
	}

	/**
	 * 获取视频数据
	 * 
	 * @param cwareID
	 * @param partid
	 * @return videos
	 */
	public static ArrayList<Video> selectVideo(String cwareID, String partid, String androidid, String uid, String subjectId) {
		ArrayList<Video> videos = null;
		// The parameter order follows the placeholders: uid and subjectId for history, uid for
		// favorites, then cwareID and partid.
		String arg[] = { uid, subjectId, uid, cwareID, partid };
		// Left joins keep every chapter video even when it has no download, history or favorite
		// row, in which case columns 10 to 13 are null. Only rows whose deleted counter is below 1
		// or null are returned.
		String sql = "select distinct a._id as videoid,a.VideoName,a.length,a.audiourl,a.videourl,a.videoHDurl,a.zipaudiourl,a.zipvideourl,a.zipvideoHDurl,a.demotype,b.path,b.IsDownload,c.LastPlayPosition,d._id from "
				+ "cware_innerlistvideo as a "
				+ "left join download as b on a.InnerCwareID = b.cwareid and a._id = b._id "
				+ " left join history as c on a.InnerCwareID = c.cwareid and a._id = c._id and c.uid = ? and c.subjectid = ? "
				+ " left join cware_user_favorite as d on a.InnerCwareID = d.cwareid and a._id = d.vid and d.uid = ? "
				+ " where a.InnerCwareID = ? and a.partid = ? and (a.deleted<1 or a.deleted is null) order by a._id asc";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// Computed once per call rather than per row. With no history, "" matches no formatted id,
		// so no video is marked as last played.
		String lastVideoID = getlastVideoIDByCwareID(cwareID, uid);
		lastVideoID = StringUtil.formatVid(lastVideoID);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			videos = new ArrayList<Video>();
			do {
				Video video = new Video();
				String videoID = cursor.getString(0);// 视频ID
				videoID = StringUtil.formatVid(videoID);
				video.setVideoID(videoID);
				video.setCwareID(cwareID);// 课件ID
				if (lastVideoID.equals(videoID)) {
					video.setLastPlay(true);
				} else {
					video.setLastPlay(false);
				}
				video.setVideoName(cursor.getString(1));// 视频名称
				video.setLength(cursor.getInt(2));// 视频长度
				try {
					if (StringUtil.isNotNull(cursor.getString(3))) {
						video.setAudioUrl(AES.decrypt(androidid, cursor.getString(3)));
					} else {
						video.setAudioUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(4))) {
						video.setVideoUrl(AES.decrypt(androidid, cursor.getString(4)));// 流媒体视频地址
					} else {
						video.setVideoUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(5))) {
						video.setVideoHDUrl(AES.decrypt(androidid, cursor.getString(5)));// 流媒体视频高清地址
					} else {
						video.setVideoHDUrl("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (StringUtil.isNotNull(cursor.getString(6))) {
						video.setZipAudioUrl(AES.decrypt(androidid, cursor.getString(6)));// 压缩音频地址
					} else {
						video.setZipAudioUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(7))) {
						video.setZipVideoUrl(AES.decrypt(androidid, cursor.getString(7)));// 压缩视频地址
					} else {
						video.setZipVideoUrl("");
					}

					if (StringUtil.isNotNull(cursor.getString(8))) {
						video.setZipVideoHDUrl(AES.decrypt(androidid, cursor.getString(8)));// 压缩视频高清地址
					} else {
						video.setZipVideoHDUrl("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				video.setDemotype(cursor.getString(9));
				// Column 11 comes from the left-joined download table. The path in column 10 is
				// used only for status 1.
				video.setDownloadStatus(cursor.getInt(11));
				if (video.getDownloadStatus() == 1) {// 如果下载完成
					if (!cursor.isNull(10)) {// 获取下载路径
						video.setDownloadPath(cursor.getString(10));
					}
				}
				if (!cursor.isNull(12)) {// 是否有过播放记录
					video.setLastPosition(cursor.getInt(12));// 最后播放的进度
					video.setHasPlay(true);// 有过播放
				}
				if (!cursor.isNull(13)) {// 是否收藏
					video.setFavoriteStatus(1);// 收藏
				}
				if (StringUtil.isNotNull(video.getVideoName())) {
					video.setVideoName(video.getVideoName());
				}
				videos.add(video);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return videos;
	}

	/**
	 * 获取已下载视频的路径
	 * 
	 * @param cwareID
	 * @param videoid
	 */
	public static String getDownloadPath(String cwareID, String videoid) {
		// Returns a path only for a finished download (IsDownload = 1). It is null when the row is
		// missing or the download is unfinished.
		String path = null;
		String[] arg = { cwareID, videoid };
		String sql = "select path from download where  CwareID = ? and _id = ? and IsDownload = 1";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	/**
	 * 该视频是否已经下载
	 * 
	 * @param cwareID
	 * @param videoid
	 */
	public static int hasDownload(String cwareID, String videoid) {
		// Returns 1 when a finished download row exists and 0 otherwise. Unfinished downloads
		// count as 0.
		int downloadStatus = 0;
		String[] arg = { cwareID, videoid };
		String sql = "select * from download where  CwareID = ? and _id = ? and IsDownload = 1";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0) {
			downloadStatus = 1;
		}
		cursor.close();
		return downloadStatus;
	}

	/**
	 * 获取课件下的视频 用在历史记录
	 * 
	 * @param cwareID
	 * @param partid
	 */
	public static ArrayList<Video> selectVideoForHistory(String cwareID, String partid, String androidid, String uid) {
		// Loads one chapter's videos for the history view. Each Video is then overlaid with its
		// saved history through getHistoryByCwareIDAndVideoID.
		ArrayList<Video> videos = null;
		String arg[] = { cwareID, partid };
		String sql = "select b._id as videoid,b.VideoName as name,b.length,b.audiourl,b.videourl,b.videoHDurl,b.zipaudiourl,b.zipvideourl,b.zipvideoHDurl,b.length,b.demotype from cware_innerlistvideo as b where b.InnerCwareID = ? and b.partid = ? order by b._id asc";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// Unlike the other loaders, neither this id nor the row ids are passed through formatVid,
		// so the raw stored values are compared.
		String lastVideoID = getlastVideoIDByCwareID(cwareID, uid);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			videos = new ArrayList<Video>();
			do {
				Video video = new Video();
				String videoID = cursor.getString(0);
				video.setVideoID(videoID);
				if (lastVideoID.equals(videoID)) {// 是不是最后观看的视频
					video.setLastPlay(true);
				} else {
					video.setLastPlay(false);
				}
				video.setVideoName(cursor.getString(1));
				video.setLength(cursor.getInt(2));
				String audiourlString = cursor.getString(3);
				// Each URL has its own try, so one failed decrypt blanks only that URL and leaves
				// the others intact.
				try {
					video.setAudioUrl(AES.decrypt(androidid, audiourlString));
				} catch (Exception e) {
					e.printStackTrace();
					video.setAudioUrl("");
				}
				String videourlString = cursor.getString(4);
				try {
					video.setVideoUrl(AES.decrypt(androidid, videourlString));// 流媒体视频地址
				} catch (Exception e) {
					e.printStackTrace();
					video.setVideoUrl("");
				}
				String videoHDurlString = cursor.getString(5);
				try {
					video.setVideoHDUrl(AES.decrypt(androidid, videoHDurlString));// 流媒体视频高清地址
				} catch (Exception e) {
					e.printStackTrace();
					video.setVideoHDUrl("");
				}

				String zipAudiourlString = cursor.getString(6);
				try {
					video.setZipAudioUrl(AES.decrypt(androidid, zipAudiourlString));// 压缩音频地址
				} catch (Exception e) {
					e.printStackTrace();
					video.setZipAudioUrl("");
				}
				String zipVideourlString = cursor.getString(7);
				try {
					video.setZipVideoUrl(AES.decrypt(androidid, zipVideourlString));// 压缩视频地址
				} catch (Exception e) {
					e.printStackTrace();
					video.setZipVideoUrl("");
				}
				String zipVideoHDurlString = cursor.getString(8);
				try {
					video.setZipVideoHDUrl(AES.decrypt(androidid, zipVideoHDurlString));// 压缩视频高清地址
				} catch (Exception e) {
					e.printStackTrace();
					video.setZipVideoHDUrl("");
				}

				// Column 9 selects length a second time, so the value matches what column 2 set.
				video.setLength(cursor.getInt(9));
				video.setDemotype(cursor.getString(10));
				// Returns the same Video, updated only when a history row exists for this user.
				video = getHistoryByCwareIDAndVideoID(video, cwareID, uid);
				videos.add(video);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// The fallback runs only for part "-1". It replaces the
		// list only when it finds rows, so an earlier non-empty result stays if it finds none.
		if ("-1".equals(partid)) {
			// Selects the videos of this courseware that have no partid. This query does not
			// select demotype, which is why it is set to "0" below.
			sql = "select b._id as videoid,b.VideoName as name,b.length,b.audiourl,b.videourl,b.videoHDurl,b.zipaudiourl,b.zipvideourl,b.zipvideoHDurl,b.length from cware_innerlistvideo as b where b.InnerCwareID = ? and b.partid is null order by b._id asc";
			String arg1[] = { cwareID };
			cursor = DatabaseUtil.getInstance().rawQuery(sql, arg1);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				videos = new ArrayList<Video>();
				do {
					Video video = new Video();
					String videoID = cursor.getString(0);
					video.setVideoID(videoID);
					if (lastVideoID.equals(videoID)) {// 是不是最后观看的视频
						video.setLastPlay(true);
					} else {
						video.setLastPlay(false);
					}
					video.setVideoName(cursor.getString(1));
					video.setLength(cursor.getInt(2));
					try {
						if (StringUtil.isNotNull(cursor.getString(3))) {
							video.setAudioUrl(AES.decrypt(androidid, cursor.getString(3)));
						} else {
							video.setAudioUrl("");
						}

						if (StringUtil.isNotNull(cursor.getString(4))) {
							video.setVideoUrl(AES.decrypt(androidid, cursor.getString(4)));// 流媒体视频地址
						} else {
							video.setVideoUrl("");
						}

						if (StringUtil.isNotNull(cursor.getString(5))) {
							video.setVideoHDUrl(AES.decrypt(androidid, cursor.getString(5)));// 流媒体视频高清地址
						} else {
							video.setVideoHDUrl("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (StringUtil.isNotNull(cursor.getString(6))) {
							video.setZipAudioUrl(AES.decrypt(androidid, cursor.getString(6)));// 压缩音频地址
						} else {
							video.setZipAudioUrl("");
						}

						if (StringUtil.isNotNull(cursor.getString(7))) {
							video.setZipVideoUrl(AES.decrypt(androidid, cursor.getString(7)));// 压缩视频地址
						} else {
							video.setZipVideoUrl("");
						}

						if (StringUtil.isNotNull(cursor.getString(8))) {
							video.setZipVideoHDUrl(AES.decrypt(androidid, cursor.getString(8)));// 压缩视频高清地址
						} else {
							video.setZipVideoHDUrl("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					video.setLength(cursor.getInt(9));
					video.setDemotype("0");
					// Unplayed videos keep hasPlay unset and the URLs decrypted here, while played
					// ones get the overlay.
					video = getHistoryByCwareIDAndVideoID(video, cwareID, uid);
					videos.add(video);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return videos;
	}

	/**
	 * 根据课件id获取最后观看的视频
	 * 
	 * @param cwareID
	 * @param uid
	 */
	private static String getlastVideoIDByCwareID(String cwareID, String uid) {
		// The newest History row for this courseware and user wins because of the HistoryTime DESC
		// order. It returns "" instead of null when none exists, so callers can call equals on it
		// directly.
		String vId = null;
		String sql = "select _id from History where CwareID = ? and Uid = ? order by HistoryTime desc";
		String[] arg = { cwareID, uid };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			vId = cursor.getString(0);
			cursor.close();
		} else {
			cursor.close();
			vId = "";
		}
		return vId;
	}

	/**
	 * 获取最新更新的历史记录
	 * 
	 * @param uid
	 */
	public static History getLastHistory(String uid) {
		// Returns null when uid is empty, when no history row passes the joins, or when the query
		// throws. Inner joins mean a history entry is reported only if its video, courseware,
		// subject and user course rows all exist.
		String sql;
		History history = null;
		if (!TextUtils.isEmpty(uid)) {
			try {
				sql = "select a._id,a.CwareID,a.LastPlayPosition,a.HistoryTime,b.videoname,c.cwarename,c.cwid,c.cwareurl,d.name,d.cid  "
						+ " from History as a "
						+ " inner join cware_innerlistvideo as b on a.cwareid = b.innercwareid and a._id = b._id "
						+ " inner join cware as c on c._id = b.innercwareid "
						+ " inner join subject as d on d.cid=e.courseid " + " inner join course_user_course as e on e.courseid=a.subjectid and e.uid = a.uid "
						+ " where a.Uid = ? " + " order by a.HistoryTime desc";
				String[] arg = { uid };
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
				// Only the first row is read, which is the newest history entry because of the
				// HistoryTime DESC order.
				if (cursor.moveToNext()) {
					history = new History();
					history.setVideoid(cursor.getInt(0));
					history.setCwareid(cursor.getInt(1));
					history.setProgress(cursor.getInt(2));
					history.setTime(cursor.getString(3));
					history.setVideoName(cursor.getString(4));
					history.setCwareName(cursor.getString(5));
					history.setCwID(cursor.getString(6));
					history.setCwareUrl(cursor.getString(7));
					history.setSubjectName(cursor.getString(8));
					history.setSubjectID(cursor.getString(9));
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return history;
	}

	/**
	 * 根据videoID获取视频在List中的Index值
	 * 
	 * @param arrayList
	 * @param videoId
	 */
	public static int getVideoIndexPostion(ArrayList arrayList, int videoId) {
		// Finds the position of the Video whose numeric id equals videoId in a mixed header/video
		// list. Returns 0 both for a match at position 0 and for no match or a null list.
		int index = 0;
		if (arrayList != null) {
			Object object;
			for (int i = 0; i < arrayList.size(); i++) {
				object = arrayList.get(i);
				if (object instanceof Video) {
					Video video = (Video) object;
					try {
						String str = video.getVideoID();
						// Only all-digit ids are compared. For example, "0012" becomes 12 and
						// matches videoId 12, while an id containing letters is skipped. A digit
						// string too large for int throws, is caught, and that entry is skipped.
						if (str.matches("[0-9]+")) {
							Integer vId = Integer.valueOf(str);
							if (vId.intValue() == videoId) {
								index = i;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return index;
	}

	/**
	 * 根据VideoID获取视频在list中的位置
	 * 
	 * @param arrayList
	 * @param videoId
	 */
	public static int getVideoPostionByVideoId(ArrayList arrayList, String videoId) {
		// Returns 1, not -1, when no Video matches, so "not found" looks like a real position.
		// arrayList must not be null.
		int index = 1;
		Object object;
		for (int i = 0; i < arrayList.size(); i++) {
			object = arrayList.get(i);
			if (object instanceof Video) {
				Video video = (Video) object;
				// Exact string comparison, so a formatted id and an unformatted one do not match.
				if (video.getVideoID().equals(videoId)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 获取历史记录中的视频
	 * 
	 * @param video
	 * @param cwareID
	 * @param uid
	 */
	private static Video getHistoryByCwareIDAndVideoID(Video video, String cwareID, String uid) {
		// Reads the user's history row for this video, joined to its video row. Without such a row
		// the Video is returned unchanged.
		String arg[] = { cwareID, uid, video.getVideoID() };
		String sql = "select distinct(a._id) as _id, a.LastPlayPosition as LastPlayPosition,b.VideoName as VideoName,b.videourl as videourl,b.audiourl as audiourl, b.IsDownload as IsDownload ,b.length as length"
				+ " from History as a , Cware_InnerListVideo as b" + " where a._id = b._id" + " and a.CwareID = b.InnerCwareID"
				+ " and a.CwareID =? and a.Uid = ? and a._id=?" + " order by b._id";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			video.setVideoID(cursor.getString(0));// 视频的ID
			video.setLastPosition(cursor.getInt(1));// 视频的播放进度
			video.setVideoName(cursor.getString(2));// 视频的名称
			// Download path and status come from separate queries on the download table. The path
			// is null and the status 0 unless the download is finished.
			video.setDownloadPath(getDownloadPath(cwareID, video.getVideoID()));
			video.setDownloadStatus(hasDownload(cwareID, video.getVideoID()));
			video.setLength(cursor.getInt(6));// 视频长度
			// Marks the video as played because a matching history row exists, whatever position
			// it stores.
			video.setHasPlay(true);
		}
		cursor.close();
		return video;
	}
}
