/*
 * Keeps the app's persisted settings and per-user values in one SharedPreferences object, mSP,
 * which is inherited from AppPreference and reached through the lazily created singleton returned
 * by getInstance_2. Each read method returns the stored value, or a fixed default when the key is
 * absent. Each write method opens an Editor, puts one value and calls commit, which writes to disk
 * before returning. Some keys are plain constants. Others are built by joining a user id (usually
 * trimmed) with a suffix constant, or a prefix constant with the id, so the same setting is kept
 * separately for each user. The video-type reads chain their defaults: the play and download types
 * fall back to the general type, which falls back to a device-capability check.
 */
package com.obdera.med.phone.app.config;

import android.content.SharedPreferences.Editor;

import com.obdera.chinaacc.lplayer.utils.CPUUtils;
import com.obdera.frame.extra.AppPreference;
import com.obdera.frame.utils.StringUtil;

/**
 * 首选项Preference工具类,可以封装所有的存储key和默认值的设置. 所有存储名称定义在此类中，别的地方不能再次定义！
 */
public class Preference extends AppPreference {
	/**
	 * Cached singleton; it stays null until the first getInstance_2 call, and it is protected so
	 * subclasses in the package can reach it.
	 */
	protected static Preference INSTANCE = null;
	private static final String USE_3G = "use3g";
	/**
	 * Text-size levels for papers, ordered from smallest to largest; readPaperTextSize returns
	 * PAPER_TEXT_SIZE_BIG (2) when nothing is stored.
	 */
	public static final int PAPER_TEXT_SIZE_SMALL = 0;
	public static final int PAPER_TEXT_SIZE_NORMAL = 1;
	public static final int PAPER_TEXT_SIZE_BIG = 2;
	public static final int PAPER_TEXT_SIZE_BIGER = 3;
	/**
	 * 动弹更新时间
	 */
	private static String LAST_UPLOAD_TIME = "last_upload_time";
	private static String SETTING_UPDATE = "SettingUpdate";

	private static String WHEN_UPDATE = "WhenUpdate";
	private static String IS_LOGIN = "is_login";
	private static String SID = "sid";
	private static String NAME = "name";
	private static String SUBJECTID = "subjectId";
	private static String TOPICID = "topicid";
	private static String BOARDID = "boardid";
	private static String HAS_COURSE = "hasCourse";
	private static String IS_FREE_USER = "isFreeUser";
	private static String IS_EDIT_SETTING = "is_edit_setting";
	private static String IMPORT_PATH = "importpath";
	private static String MEDIA_CHECK = "mediacheck";
	private static String PLAY_CHECK = "playcheck";
	private static String AUTO_LOGIN = "auto_login";
	private static String ACTIVATION_COVER = "activation_cover";
	private static String DISTURB_CHECK = "readDisturbCheck";
	private static String SAVE_PSW = "save_psw";
	private static String COURSE_FONT_SIZE = "course_font_size";
	private static final String SUBJECTNAME = "subjectName";
	/**
	 * Used as a suffix after the trimmed uid in writeLastTime/readLastTime, so uid " 42 " maps to
	 * the key "42lastfreshtime".
	 */
	private static String LAST_TIME = "lastfreshtime";
	private static String QUESTION_LIST_LAST_UPDATE_TIME = "question_list_last_update_time";
	private static String PLAY_SPEED = "Play_speed";
	private static String RECEIVE_MSG = "is_receive_msg";
	private static String VIDEO_TYPE = "video_type";
	private static String PLAY_VIDEO_TYPE = "play_video_type";
	private static String USE_RGB = "use_rgb_display";
	private static String DOWNLOAD_VIDEO_TYPE = "download_video_type";
	private static String IS_CONVERT_IMAGE_MD5 = "is_convert_image_md5";
	private static String IS_USE_SYS_MEDIAPLAYER = "isUseSysMediaPlayer_New";
	private static String IS_LOGOUT = "is_logout";
	private static String NEWS_SUBSCRIBE = "news_subscribe";
	/**
	 * IMAGE_URL, FULL_NAME, FREE_TIMES and CHAT_COUNT below are also uid suffixes rather than
	 * whole keys.
	 */
	private static String IMAGE_URL = "image_url";
	private static String FULL_NAME = "full_name";
	private static String FREE_TIMES = "freeTimes";
	private static String CHAT_COUNT = "chat_count";
	private static final String NEARBYUSER = "nearby_user";
	private static final String IS_SUBJECT = "is_subject";
	private static final String LAST_ITEM = "last_item";
	private static final String FAQ_MAJOR_UPDATE_TIME = "faq_major_update_time";
	private static final String IS_DOWNLOAD_EXT_SD = "is_download_ext_sd";
	public static final String EXTRA_SUBJECT_ID = "extra-subject_id";
	public static final String EXTRA_SUBJECT_NAME = "extra-subject-name";
	public static final String EXTRA_BUY = "extra-buy";
	public static final String EXTRA_LOGIN = "extra-login";
	public static final String EXTRA_UID = "extra-uid";
	public static final String EXTRA_SID = "extra-sid";
	public static final String EXTRA_MID = "extra-mid";
	public static final String EXTRA_TID = "extra-tid";
	public static final String EXTRA_BID = "extra-bid";
	private static final String SHOW_GUIDE = "show_guide";
	private static final String IS_CHANGE_ENCRYPT_PSW = "is_change_encrypt_psw";
	private static final String IS_DOWN = "is_down";
	private static final String CHROMINANCE = "chrominance";
	private static final String FIRST_LOGIN_TIME = "first_login_time";

	/**
	 * Returns the same object as getInstance_2, typed as the base class for callers that only need
	 * the AppPreference methods.
	 */
	public static AppPreference getInstance() {

		return Preference.getInstance_2();
	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call;
	 * nothing in this class sets INSTANCE back to null.
	 */
	public static Preference getInstance_2() {
		if (INSTANCE == null) {
			INSTANCE = new Preference();
		}

		return INSTANCE;
	}

	public String readSubjectName() {
		// Returns "" rather than null when no subject name has been saved.
		return mSP.getString(SUBJECTNAME, "");
	}

	public void writeSubjectName(String subjectName) {
		Editor editor = mSP.edit();
		editor.putString(SUBJECTNAME, subjectName);
		editor.commit();
	}

	public String readUserName() {
		return mSP.getString(NAME, "");
	}

	public void writeUserName(String name) {
		Editor editor = mSP.edit();
		editor.putString(NAME, name);
		editor.commit();
	}

	public String readWhenUpdate() {
		// When the key has never been written, this returns a fixed date-formatted string instead
		// of "", so callers always get a parseable value.
		return mSP.getString(WHEN_UPDATE, "2013-04-01");
	}

	public void writeWhenUpdate(String when) {
		Editor editor = mSP.edit();
		editor.putString(Preference.WHEN_UPDATE, when);
		editor.commit();
	}

	public String readSettingUpdate() {
		// Same fixed default as readWhenUpdate, but stored under its own key, so the two
		// timestamps change independently.
		return mSP.getString(SETTING_UPDATE, "2013-04-01");
	}

	public void writeSettingUpdate(String when) {
		Editor editor = mSP.edit();
		editor.putString(Preference.SETTING_UPDATE, when);
		editor.commit();
	}

	public boolean readIsLogin() {
		// A false default means a fresh install reads as logged out until writeIsLogin(true)
		// commits.
		return mSP.getBoolean(IS_LOGIN, false);
	}

	public void writeIsLogin(boolean islogin) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_LOGIN, islogin);
		editor.commit();
	}

	public String readSID() {
		return mSP.getString(SID, "");
	}

	public void writeSID(String sid) {
		Editor editor = mSP.edit();
		editor.putString(SID, sid);
		editor.commit();
	}

	public String readSubjectID() {
		return mSP.getString(SUBJECTID, "");
	}

	public void writeSubjectID(String subjectid) {
		Editor editor = mSP.edit();
		editor.putString(SUBJECTID, subjectid);
		editor.commit();
	}

	public String readTopicID() {
		return mSP.getString(TOPICID, "");
	}

	public void writeTopicID(String topicid) {
		Editor editor = mSP.edit();
		editor.putString(TOPICID, topicid);
		editor.commit();
	}

	public String readBoardID() {
		return mSP.getString(BOARDID, "");
	}

	public void writeBoardID(String boardid) {
		Editor editor = mSP.edit();
		editor.putString(BOARDID, boardid);
		editor.commit();
	}

	public Boolean readIsFreeUser() {
		// getBoolean returns a primitive that is boxed here, so the Boolean result is never null.
		return mSP.getBoolean(IS_FREE_USER, false);
	}

	public void writeIsFreeUser(boolean isFreeUser) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_FREE_USER, isFreeUser);
		editor.commit();
	}

	public Boolean readHasCourse() {
		return mSP.getBoolean(HAS_COURSE, false);
	}

	public void writeHasCourse(boolean hasCourse) {
		Editor editor = mSP.edit();
		editor.putBoolean(HAS_COURSE, hasCourse);
		editor.commit();
	}

	public String readLastUploadTime() {
		return mSP.getString(LAST_UPLOAD_TIME, "");
	}

	public boolean readActivationCover() {
		// Defaults to true, so the value is true until writeActivationCover(false) is committed.
		return mSP.getBoolean(ACTIVATION_COVER, true);
	}

	public boolean readSetting() {
		return mSP.getBoolean(IS_EDIT_SETTING, false);
	}

	public boolean readAutoLogin() {
		return mSP.getBoolean(AUTO_LOGIN, false);
	}

	
	/**
	 * Stores the current wall-clock time in milliseconds. getTopLastUpdateTime returns 0 until
	 * this runs, so "now minus last update" then equals the full epoch time.
	 */
	public void setTopLastUpdateTime() {
		Editor editor = mSP.edit();
		editor.putLong(QUESTION_LIST_LAST_UPDATE_TIME, System.currentTimeMillis());
		editor.commit();
	}

	public long getTopLastUpdateTime() {
		return mSP.getLong(QUESTION_LIST_LAST_UPDATE_TIME, 0);
	}

	public boolean readSavePsw() {
		return mSP.getBoolean(SAVE_PSW, true);
	}

	public int readMediaCheck() {
		return mSP.getInt(MEDIA_CHECK, 0);
	}
	/**
	 * Removing the key, rather than writing 0, makes readMediaCheck fall back to its default of 0
	 * again.
	 */
	public void removedMediaCheck() {
		mSP.edit().remove(MEDIA_CHECK).commit();
	}

	public boolean readUse3G() {
		return mSP.getBoolean(USE_3G, true);
	}

	public void writeLastUploadTime(String date) {
		Editor editor = mSP.edit();
		editor.putString(LAST_UPLOAD_TIME, date);
		editor.commit();
	}

	/**
	 * The caller supplies the fallback path, which is returned unchanged when no import path has
	 * been stored.
	 */
	public String readImportPath(String path) {
		return mSP.getString(IMPORT_PATH, path);
	}

	/**
	 * The key is the uid string itself. writeCwareIdsbyUid and the two-argument writeFAQCourse
	 * write to that same key, so this returns whichever of them committed last.
	 */
	public String readFAQCourse(String uid) {
		return mSP.getString(uid, "");
	}

	public int readCourseFontSize() {
		return mSP.getInt(COURSE_FONT_SIZE, 1);
	}

	public String readVideoType() {
		// With no stored type, the default is computed on each call from
		// CPUUtils.isHDVideoSupport: true yields "1" and false yields "0".
		return mSP.getString(VIDEO_TYPE, CPUUtils.isHDVideoSupport() ? "1" : "0");// 0
																			// 流畅
																			// 1高清
	}

	public String readPlayVideoType() {
		// readVideoType runs as the argument before the lookup, so the capability check happens
		// even when a play type is stored. Example: nothing stored and HD supported gives "1"; a
		// stored "0" gives "0".
		return mSP.getString(PLAY_VIDEO_TYPE, readVideoType());// 0
																// 流畅
																// 1高清
	}

	public String readDownloadVideoType() {
		// Falls back the same way as readPlayVideoType, but the download type is stored and
		// changed separately from the play type.
		return mSP.getString(DOWNLOAD_VIDEO_TYPE, readVideoType());// 0
																	// 流畅
																	// 1高清
	}

	public void writeCourseFontSize(int fontSize) {
		Editor editor = mSP.edit();
		editor.putInt(COURSE_FONT_SIZE, fontSize);
		editor.commit();
	}

	/**
	 * This single-argument overload writes FAQ_MAJOR_UPDATE_TIME, the same key as
	 * writeFAQMajorUpdateTime. It does not touch the uid-keyed entry used by the two-argument
	 * overload.
	 */
	public void writeFAQCourse(String time) {
		Editor editor = mSP.edit();
		editor.putString(FAQ_MAJOR_UPDATE_TIME, time);
		editor.commit();
	}

	public void writeFAQMajorUpdateTime(String time) {
		Editor editor = mSP.edit();
		editor.putString(FAQ_MAJOR_UPDATE_TIME, time);
		editor.commit();
	}

	public void writeActivationCover(boolean cover) {
		Editor editor = mSP.edit();
		editor.putBoolean(ACTIVATION_COVER, cover);
		editor.commit();
	}

	public void writeSetting(boolean is_edit) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_EDIT_SETTING, is_edit);
		editor.commit();
	}

	public void writeSavePsw(boolean save_psw) {
		Editor editor = mSP.edit();
		editor.putBoolean(SAVE_PSW, save_psw);
		editor.commit();
	}

	public void writeAutoLogin(boolean autoLogin) {
		Editor editor = mSP.edit();
		editor.putBoolean(AUTO_LOGIN, autoLogin);
		editor.commit();
	}

	public void writeImportPath(String path) {
		Editor editor = mSP.edit();
		editor.putString(IMPORT_PATH, path);
		editor.commit();
	}

	public void writeMediaCheck(int media) {
		Editor editor = mSP.edit();
		editor.putInt(MEDIA_CHECK, media);
		editor.commit();
	}

	public void writePlayCheck(boolean bool) {
		Editor editor = mSP.edit();
		editor.putBoolean(PLAY_CHECK, bool);
		editor.commit();
	}

	public boolean readPlayCheck() {
		return mSP.getBoolean(PLAY_CHECK, true);
	}

	public boolean readDisturbCheck() {
		return mSP.getBoolean(DISTURB_CHECK, false);
	}

	public void writeDisturbCheck(boolean bool) {
		Editor editor = mSP.edit();
		editor.putBoolean(DISTURB_CHECK, bool);
		editor.commit();
	}
	
	public boolean readIsReceiveMsg() {
		return mSP.getBoolean(RECEIVE_MSG, true);
	}

	public void writeIsReceiveMsg(boolean bool) {
		Editor editor = mSP.edit();
		editor.putBoolean(RECEIVE_MSG, bool);
		editor.commit();
	}

	public void writeUse3G(boolean b) {
		Editor editor = mSP.edit();
		editor.putBoolean(USE_3G, b);
		editor.commit();
	}

	/**
	 * Writes under the raw uid key, with no prefix or trimming, in the same namespace as
	 * readFAQCourse.
	 */
	public void writeCwareIdsbyUid(String uid, String CwareIds) {
		Editor editor = mSP.edit();
		editor.putString(uid, CwareIds);
		editor.commit();
	}

	public void writeFAQCourse(String uid, String value) {
		Editor editor = mSP.edit();
		editor.putString(uid, value);
		editor.commit();
	}

	public void writeVideoType(String type) {
		Editor editor = mSP.edit();
		editor.putString(VIDEO_TYPE, type);
		editor.commit();
	}

	public void writePlayVideoType(String type) {
		Editor editor = mSP.edit();
		editor.putString(PLAY_VIDEO_TYPE, type);
		editor.commit();
	}

	public void writeDownloadVideoType(String type) {
		Editor editor = mSP.edit();
		editor.putString(DOWNLOAD_VIDEO_TYPE, type);
		editor.commit();
	}

	
	/**
	 * The show flags below use literal keys ("main", "CourseCware", and so on). Each reads 0 until
	 * its write method stores 1, and no method here stores anything other than 1, so each flag
	 * changes only once.
	 */
	public int readMainShow() {
		return mSP.getInt("main", 0);
	}

	
	public void writeMainShow() {
		Editor editor = mSP.edit();
		editor.putInt("main", 1);
		editor.commit();
	}

	
	public int readCourseCwareShow() {
		return mSP.getInt("CourseCware", 0);
	}

	
	public void writeCourseCwareShow() {
		Editor editor = mSP.edit();
		editor.putInt("CourseCware", 1);
		editor.commit();
	}

	
	public int readCourseVideoShow() {
		return mSP.getInt("CourseVideo", 0);
	}

	public void writeCourseVideoShow() {
		Editor editor = mSP.edit();
		editor.putInt("CourseVideo", 1);
		editor.commit();
	}

	
	public int readDownCwareShow() {
		return mSP.getInt("DownCware", 0);
	}

	public void writeDownCwareShow() {
		Editor editor = mSP.edit();
		editor.putInt("DownCware", 1);
		editor.commit();
	}

	
	public int readDownloadShow() {
		return mSP.getInt("download", 0);
	}

	
	public void writeDownloadShow() {
		Editor editor = mSP.edit();
		editor.putInt("download", 1);
		editor.commit();
	}

	
	public int readExamShow() {
		return mSP.getInt("exam", 0);
	}

	
	public void writeExamShow() {
		Editor editor = mSP.edit();
		editor.putInt("exam", 1);
		editor.commit();
	}

	
	public int readMajorShow() {
		return mSP.getInt("major", 0);
	}

	
	public void writeMajorShow() {
		Editor editor = mSP.edit();
		editor.putInt("major", 1);
		editor.commit();
	}

	
	public int readPlayerShow() {
		return mSP.getInt("player", 0);
	}

	
	public void writePlayerShow() {
		Editor editor = mSP.edit();
		editor.putInt("player", 1);
		editor.commit();
	}

	private static String SELECTED_COURSE_IDS = "selected_course_ids";
	private static String SELECTED_COURSE_IDS_ON_NET = "selected_course_ids_on_net";
	private static String SELECTED_COURSE_TO_DELETE = "selected_course_to_delete";

	/**
	 * The key is the prefix followed by the untrimmed uid. Example: uid "42" gives
	 * "selected_course_ids42", while " 42" would give a different key.
	 */
	public String readSelectCourseIds(String uid) {
		return mSP.getString(SELECTED_COURSE_IDS + uid, "");
	}

	public void writeSelectCourseIds(String uid, String courseIds) {
		Editor editor = mSP.edit();
		editor.putString(SELECTED_COURSE_IDS + uid, courseIds);
		editor.commit();
	}

	// /////////////////////// 点选
	public String readSelectCourseIdsOnNet(String uid) {
		// Kept apart from the local selection by its own prefix, with the same untrimmed-uid key
		// rule.
		return mSP.getString(SELECTED_COURSE_IDS_ON_NET + uid, "");
	}

	public void writeSelectCourseIdsOnNet(String uid, String courseIds) {
		Editor editor = mSP.edit();
		editor.putString(SELECTED_COURSE_IDS_ON_NET + uid, courseIds);
		editor.commit();
	}

	// /////////////////////// 删除
	public String readSelectCourseIds2delete(String uid) {
		// A third per-user list with its own prefix, so writing it leaves the other two selections
		// unchanged.
		return mSP.getString(SELECTED_COURSE_TO_DELETE + uid, "");
	}

	public void writeSelectCourseIds2delete(String uid, String courseIds) {
		Editor editor = mSP.edit();
		editor.putString(SELECTED_COURSE_TO_DELETE + uid, courseIds);
		editor.commit();
	}

	public int readPaperTextSize() {
		// Uses a literal key rather than a constant, and defaults to PAPER_TEXT_SIZE_BIG (2).
		return mSP.getInt("paper_text_size", PAPER_TEXT_SIZE_BIG);
	}

	public void writePaperTextSize(int size) {
		Editor editor = mSP.edit();
		editor.putInt("paper_text_size", size);
		editor.commit();
	}

	private static String FAQ_UPDATE_TIME = "faq_update_time";

	public long readFaqUpdateTime() {
		// Defaults to 1, not 0, when no FAQ update time has been written.
		return mSP.getLong(FAQ_UPDATE_TIME, 1);
	}

	public void writeFaqUpdateTime(long time) {
		Editor editor = mSP.edit();
		editor.putLong(FAQ_UPDATE_TIME, time);
		editor.commit();
	}
	/**
	 * 读取播放速度
	 * @return
	 */
	public int readPlaySpeed() {
		
		// Defaults to 1 when no speed has been saved.
		return mSP.getInt(PLAY_SPEED, 1);

	}

	public void writePlaySpeed(int speed) {
		Editor editor = mSP.edit();
		editor.putInt(PLAY_SPEED, speed);
		editor.commit();
	}

	public void writePlayChrominance(int chrominance) {
		Editor editor = mSP.edit();
		editor.putInt(CHROMINANCE, chrominance);
		editor.commit();
	}

	public int readPlayChrominance() {
		// Returns -1 when nothing has been written.
		return mSP.getInt(CHROMINANCE, -1);
	}

	

	public void writeIsConvertImageMD5(boolean b) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_CONVERT_IMAGE_MD5, b);
		editor.commit();
	}

	
	public boolean readIsConvertImageMD5() {
		// Defaults to true, so the value is true until writeIsConvertImageMD5(false) is committed.
		return mSP.getBoolean(IS_CONVERT_IMAGE_MD5, true);
	}

	
	public void writeIsUseSysMediaPlayer(boolean value) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_USE_SYS_MEDIAPLAYER, value);
		editor.commit();
	}

	
	public boolean readIsUseSysMediaPlayer() {
		// The key name differs from the constant's name, so values saved under any other key name
		// are not read here; the default is true.
		return mSP.getBoolean(IS_USE_SYS_MEDIAPLAYER, true);
	}

	
	public void writeIsLogout(boolean value) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_LOGOUT, value);
		editor.commit();
	}

	public boolean readIsLogout() {
		return mSP.getBoolean(IS_LOGOUT, false);
	}

	
	public void writeNewsSubScribe(String values) {
		Editor editor = mSP.edit();
		editor.putString(NEWS_SUBSCRIBE, values);
		editor.commit();
	}

	public String readNewsSubScribe() {
		return mSP.getString(NEWS_SUBSCRIBE, "");
	}

	
	public void writeImageUrl(String uid, String url) {
		// Writes only when the url passes StringUtil.isNotNull and is not the literal text "null";
		// otherwise the previously stored URL is left in place. The uid must be non-null because
		// trim is called on it.
		if (StringUtil.isNotNull(url) && !"null".equals(url)) {
			Editor editor = mSP.edit();
			editor.putString(uid.trim() + IMAGE_URL, url);
			editor.commit();
		}
	}

	public String readImageUrl(String uid) {
		String url = mSP.getString(uid.trim() + IMAGE_URL, "");
		// A stored literal "null" is mapped to "", so callers see "" both for a missing URL and
		// for that text.
		if ("null".equals(url)) {
			url = "";
		}
		return url;
	}

	
	public void writeFullName(String uid, String fullName) {
		Editor editor = mSP.edit();
		editor.putString(uid.trim() + FULL_NAME, fullName);
		editor.commit();
	}

	public String readFullName(String uid) {
		String fullName = mSP.getString(uid.trim() + FULL_NAME, "");
		// writeFullName has no filter, so the text "null" can be stored; this read masks it as "".
		if ("null".equals(fullName)) {
			fullName = "";
		}
		return fullName;
	}

	public void writeFreeTimes(String uid, String freeTims) {
		Editor editor = mSP.edit();
		editor.putString(uid.trim() + FREE_TIMES, freeTims);
		editor.commit();
	}

	public String readFreeTimes(String uid) {
		// Unlike the image URL and full-name reads, no "null" mapping is done here.
		return mSP.getString(uid.trim() + FREE_TIMES, "");
	}

	public void writeLastTime(String uid, String lastTime) {
		Editor editor = mSP.edit();
		editor.putString(uid.trim() + LAST_TIME, lastTime);
		editor.commit();
	}

	public String readLastTime(String uid) {
		return mSP.getString(uid.trim() + LAST_TIME, "");
	}

	public void writeChatCount(String uid, String count) {
		Editor editor = mSP.edit();
		editor.putString(uid.trim() + CHAT_COUNT, count);
		editor.commit();
	}

	public String readChatCount(String uid) {
		return mSP.getString(uid.trim() + CHAT_COUNT, "");
	}

	
	public Boolean readNearbyUser(String uid) {
		// Per-user flag under the trimmed uid plus suffix. It defaults to false and is boxed into
		// a Boolean that is never null.
		return mSP.getBoolean(uid.trim() + NEARBYUSER, false);
	}

	
	public void writeNearbyUser(String uid, boolean isOpen) {
		Editor editor = mSP.edit();
		editor.putBoolean(uid.trim() + NEARBYUSER, isOpen);
		editor.commit();
	}

	public boolean readIsSubject(String uid) {
		return mSP.getBoolean(uid.trim() + IS_SUBJECT, false);
	}

	public void writeIsSubject(String uid, boolean isSubject) {
		Editor editor = mSP.edit();
		editor.putBoolean(uid.trim() + IS_SUBJECT, isSubject);
		editor.commit();
	}

	
	public void writeLastItem(int lastitem) {
		Editor editor = mSP.edit();
		editor.putInt(LAST_ITEM, lastitem);
		editor.commit();
	}

	public int readLastItem() {
		// Returns -1 when no item has been recorded.
		return mSP.getInt(LAST_ITEM, -1);
	}

	public void writeShowGuide(boolean showGuide) {
		Editor editor = mSP.edit();
		editor.putBoolean(SHOW_GUIDE, showGuide);
		editor.commit();
	}

	public boolean readShowGuide() {
		// Defaults to true, so the value is true until writeShowGuide(false) is committed.
		return mSP.getBoolean(SHOW_GUIDE, true);
	}

	
	public void writeDownloadExtSD(boolean is_download_ext_sd) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_DOWNLOAD_EXT_SD, is_download_ext_sd);
		editor.commit();
	}

	
	public boolean readDownloadExtSD() {
		// Defaults to true when the user has never chosen.
		return mSP.getBoolean(IS_DOWNLOAD_EXT_SD, true);
	}

	/**
	 * These generic overrides act on the same mSP as the named methods, so they share one key
	 * namespace. For example, saveString("sid", v) changes what readSID returns.
	 */
	@Override
	public void saveString(String key, String value) {
		Editor editor = mSP.edit();
		editor.putString(key, value);
		editor.commit();

	}

	@Override
	public String getString(String key, String defaultValue) {
		return mSP.getString(key, defaultValue);
	}

	@Override
	public void saveBoolean(String key, boolean value) {
		Editor editor = mSP.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {

		return mSP.getBoolean(key, defaultValue);
	}

	/**
	 * A per-user flag under the trimmed uid plus suffix; the uid must be non-null.
	 */
	public void setChangEncryptPsw(String uid, boolean value) {
		Editor editor = mSP.edit();
		editor.putBoolean(uid.trim() + IS_CHANGE_ENCRYPT_PSW, value);
		editor.commit();

	}

	public boolean getChangEncryptPsw(String uid) {

		// Returns false when the flag was never set for this uid.
		return mSP.getBoolean(uid.trim() + IS_CHANGE_ENCRYPT_PSW, false);
	}

	public Boolean readIsDown() {
		return mSP.getBoolean(IS_DOWN, false);
	}

	public void writeIsDown(boolean isDown) {
		Editor editor = mSP.edit();
		editor.putBoolean(IS_DOWN, isDown);
		editor.commit();
	}

	public boolean readUseRGB() {
		return mSP.getBoolean(USE_RGB, false);
	}

	public void writeUseRGB(boolean b) {
		Editor editor = mSP.edit();
		editor.putBoolean(USE_RGB, b);
		editor.commit();
	}

	/**
	 * 用户第一次登录的时间, 没有记录时为""
	 */
	public String readFirstLoginTime(String uid) {
		// The uid is not trimmed here, and string concatenation turns a null uid into the text
		// "null". So a null uid reads the key "nullfirst_login_time" instead of throwing.
		return mSP.getString(uid + FIRST_LOGIN_TIME, "");
	}

	/**
	 * Uses the same untrimmed-uid key as readFirstLoginTime; a uid with surrounding spaces gets an
	 * entry separate from its trimmed form.
	 */
	public void writeFirstLoginTime(String uid, String time) {
		Editor editor = mSP.edit();
		editor.putString(uid + FIRST_LOGIN_TIME, time);
		editor.commit();
	}
}
