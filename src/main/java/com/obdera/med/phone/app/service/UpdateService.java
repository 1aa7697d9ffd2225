/*
 * Brings an existing SQLite database up to the current schema, then restores download records.
 * alterTable overrides the base class hook and runs one check per table. Each check reads the
 * table's CREATE statement from sqlite_master, lowercases it, and issues ALTER TABLE ADD COLUMN
 * for each expected column name missing from that text. Because SQLite rewrites that stored
 * statement after each added column, a second run adds nothing. After the checks,
 * updateDownloadTable copies download rows from an internal-storage database when the live one is
 * on external storage. It then scans every SD card's download folder to write a record for each
 * video file found.
 */
package com.obdera.med.phone.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.BaseUpdateDBService;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.course.service.CourseDownloadService;

import java.io.File;

/**
 * 数据库升级：检查各表结构，补充缺失的字段，并恢复下载记录
 */
public class UpdateService extends BaseUpdateDBService {
	// 组件标记
	private static final String TAG = "UpdateService";

	/**
	 * The base class keeps the context as mContext, which updateDownloadTable later uses to find
	 * the internal files directory.
	 */
	public UpdateService(Context context) {
		super(context);
	}

	/**
	 * 检查COURSE_USER_COURSE表是否需要添加字段
	 */
	private void checkCourseUserCourse() {
		// sqlite_master compares tbl_name as a case-sensitive string, so both upper- and
		// lower-case spellings are listed; the ALTER statements below can use either case because
		// SQLite resolves table names without regard to case.
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='COURSE_USER_COURSE' or tbl_name='course_user_course'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		// When the table does not exist, no row comes back and nothing is altered; the cursor is
		// still closed below. Only the first matching row is read.
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// Lowercasing the stored statement lets a column declared as EndDate or ENDDATE count
			// as present, so it is not added twice, which SQLite would reject as a duplicate
			// column.
			if (!createSql.toLowerCase().contains("enddate")) {
				sql = "alter table course_user_course add column enddate TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("boardid")) {
				sql = "ALTER TABLE COURSE_USER_COURSE add column boardid TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("deleted")) {
				sql = "alter table course_user_course add column deleted NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		// Closing here, after the branch, releases the cursor whether or not a row was found.
		cursor.close();
	}

	/**
	 * 检查CWARE表是否需要添加字段
	 */
	private void checkCware() {
		// Three spellings are matched with IN, because a tbl_name stored as Cware would not equal
		// either all-upper or all-lower text.
		String sql = "SELECT  sql FROM sqlite_master where tbl_name in ('CWARE','cware','Cware')";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// The test is a substring match on the whole statement, so the column counts as
			// present if its name appears anywhere in the CREATE text.
			if (!createSql.toLowerCase().contains("cid")) {
				sql = "alter table cware add column cid TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("mobileopen")) {
				sql = "ALTER TABLE CWARE add column mobileopen TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查CWARE_DETAIL表是否需要添加字段
	 */
	private void checkCwareDetail() {
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='CWARE_DETAIL' or tbl_name='cware_detail'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("videotype")) {
				// Columns are added with mixed-case names, but the check above compares against
				// lowercase text, so videoType is found on the next run.
				sql = "alter table cware_detail add column videoType TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("cwareclassid")) {
				sql = "alter table cware_detail add column cwareClassID NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查视频下载表是否需要添加字段
	 */
	private void checkDownload() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='download' or tbl_name='DOWNLOAD'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// A plain contains("size") would be true as soon as downloadsize exists, so the
			// word-boundary regex is used instead. For example, with "create table download (id
			// integer, downloadsize numeric)" there is no boundary between "download" and "size",
			// the match fails, and size is added. (?s) lets the dots span line breaks in a
			// multi-line CREATE statement.
			if (!createSql.toLowerCase().matches("(?s).*\\bsize\\b.*")) {
				sql = "alter table download add column size NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			// This check needs no word boundary because no other expected name contains
			// downloadsize.
			if (!createSql.toLowerCase().contains("downloadsize")) {
				sql = "alter table download add column downloadsize NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZMemberFavQues表是否需要添加一个字段
	 */
	private void checkQZMemberFavQues() {
		// Only the upper-case table name is queried here, so a table stored as qz_member_fav_ques
		// returns no row and is left unchanged.
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='QZ_MEMBER_FAV_QUES'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("paperviewid")) {
				sql = "alter table QZ_MEMBER_FAV_QUES add column paperViewID NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZPaper是否要添加字段
	 */
	private void checkQZPaper() {
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='QZ_PAPER'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			// Each of the six checks below is independent, so a table missing several columns gets
			// them all in one pass, added in this order.
			if (!createSql.toLowerCase().contains("paperid")) {
				sql = "alter table QZ_PAPER add column paperID INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("paperviewid")) {
				sql = "alter table QZ_PAPER add column paperViewID INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("paperviewname")) {
				sql = "alter table QZ_PAPER add column paperViewName TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("sequence")) {
				sql = "alter table QZ_PAPER add column sequence INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("paperopenstatus")) {
				sql = "alter table QZ_PAPER add column paperOpenStatus INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("quesnum")) {
				sql = "alter table QZ_PAPER add column quesNum INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZQuestion是否要进行修改
	 */
	private void checkQZQuestion() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='qz_question' or tbl_name='QZ_QUESTION'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("splitscore")) {
				sql = "ALTER TABLE qz_question add column splitScore INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查QZCenter是否要进行修改
	 */
	private void checkQZCenter() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='qz_center' or tbl_name='QZ_CENTER'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("sitecourseid")) {
				sql = "ALTER TABLE qz_center add column sitecourseid NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查TopicSubject是否要进行修改
	 */
	private void checkTopicSubject() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='topic_subject' or tbl_name='TOPIC_SUBJECT'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("disporder")) {
				sql = "ALTER TABLE topic_subject add column dispOrder NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查FaqQuestion是否要添加字段
	 */
	private void checkFaqQuestion() {
		// This table has the longest list of added columns, fifteen in all, each following the
		// same test-then-alter pattern with its own declared type.
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='FAQ_QUESTION' or tbl_name='faq_question'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("teachername")) {
				sql = "ALTER TABLE faq_question add column teacherName TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("source")) {
				sql = "ALTER TABLE faq_question add column source VARCHAR(100)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("isanswer")) {
				sql = "ALTER TABLE faq_question add column isAnswer INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("armimage")) {
				sql = "ALTER TABLE faq_question add column armImage VARCHAR(50)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			// qno is tested before qnoname and cno before cnoname, so which columns exist decides
			// which of these substring tests succeed.
			if (!createSql.toLowerCase().contains("qno")) {
				sql = "ALTER TABLE faq_question add column qNo VARCHAR(20)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("cno")) {
				sql = "ALTER TABLE faq_question add column cNo VARCHAR(20)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("qnoname")) {
				sql = "ALTER TABLE faq_question add column qNoName TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("cnoname")) {
				sql = "ALTER TABLE faq_question add column cNoName TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("istopic")) {
				sql = "ALTER TABLE faq_question add column isTopic INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("tipicid")) {
				sql = "ALTER TABLE faq_question add column tipicId VARCHAR(20)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("essential")) {
				sql = "ALTER TABLE faq_question add column essential INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("faqtype")) {
				sql = "ALTER TABLE faq_question add column faqtype VARCHAR(20)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("floornumber")) {
				sql = "ALTER TABLE faq_question add column floorNumber INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("boardname")) {
				sql = "ALTER TABLE faq_question add column boardName VARCHAR(100)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("subjectid")) {
				sql = "ALTER TABLE faq_question add column subjectid VARCHAR(100)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查FaqAnswer是否要添加字段
	 */
	private void checkFaqAnswer() {
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='FAQ_ANSWER' or tbl_name='faq_answer'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("answerimagepath")) {
				sql = "ALTER TABLE faq_answer add column answerImagePath VARCHAR(50)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("subjectid")) {
				sql = "ALTER TABLE faq_answer add column subjectid VARCHAR(50)";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查FaqCourse是否要添加字段
	 */
	private void checkFaqCourse() {
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='FAQ_COURSE' or tbl_name='faq_course'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("userid")) {
				sql = "ALTER TABLE faq_course add column userID INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查faqCategory是否要添加字段
	 */
	private void checkFaqCategory() {
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='FAQ_CATEGORY' or tbl_name='faq_category'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("listid")) {
				sql = "ALTER TABLE faq_category add column listid INTEGER";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查 user表 是否修改表结构
	 */
	private void checkUser() {
		// USER is matched in two spellings only; the ALTER uses the upper-case name, which SQLite
		// accepts for a table stored as user.
		String sql = "SELECT sql FROM sqlite_master where tbl_name='user' or tbl_name='USER'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("coursename")) {
				sql = "ALTER TABLE USER add column CourseName TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("courseid")) {
				sql = "ALTER TABLE USER add column CourseID TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查 course_user_cware 是否修改表结构
	 */
	private void checkCourseUserCware() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='COURSE_USER_CWARE' or tbl_name='course_user_cware'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("mobileopen")) {
				sql = "ALTER TABLE COURSE_USER_CWARE add column mobileopen TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("deleted")) {
				sql = "ALTER TABLE COURSE_USER_CWARE add column deleted NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查 history表 是否修改表结构
	 */
	private void checkHistory() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='history' or tbl_name='HISTORY'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("subjectid")) {
				sql = "ALTER TABLE history add column subjectid TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("synstatus")) {
				sql = "ALTER TABLE history add column synstatus NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 检查 cware_innerlistvideo 是否修改表结构
	 */
	private void checkCwareInnerListVideo() {
		// Like checkCware, this uses IN with three spellings so that a mixed-case stored name is
		// also found.
		String sql = "SELECT  sql FROM sqlite_master where tbl_name in ('cware_innerlistvideo','CWARE_INNERLISTVIDEO','Cware_InnerListVideo')";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("deleted")) {
				sql = "ALTER TABLE cware_innerlistvideo add column deleted NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("videohdurl")) {
				sql = "ALTER TABLE cware_innerlistvideo add column videoHDurl TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("videoname_part")) {
				sql = "ALTER TABLE cware_innerlistvideo add column videoname_part TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			// This substring test for length runs against the whole CREATE text, so any other
			// column whose name includes length counts as a match.
			if (!createSql.toLowerCase().contains("length")) {
				sql = "alter table cware_innerlistvideo add column length NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("partid")) {
				sql = "ALTER TABLE cware_innerlistvideo add column partid TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("demotype")) {
				sql = "ALTER TABLE cware_innerlistvideo add column demotype TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("zipvideohdurl")) {
				sql = "ALTER TABLE cware_innerlistvideo add column zipvideohdurl TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("zipvideourl")) {
				sql = "ALTER TABLE cware_innerlistvideo add column zipvideourl TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
			if (!createSql.toLowerCase().contains("zipaudiourl")) {
				sql = "ALTER TABLE cware_innerlistvideo add column zipaudiourl TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZMemberPaperScore是否要修改
	 */
	private void checkQZMemberPaperScore() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='qz_member_paper_score' or tbl_name='QZ_MEMBER_PAPER_SCORE'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("paperscoreid")) {
				sql = "ALTER TABLE qz_member_paper_score add column paperscoreid NUMERIC";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 检查 topic表 是否修改表结构
	 */
	private void checkTopic() {
		String sql = "SELECT sql FROM sqlite_master where tbl_name='topic' or tbl_name='TOPIC'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String createSql = cursor.getString(0);
			if (!createSql.toLowerCase().contains("boardid")) {
				sql = "ALTER TABLE topic add column boardid TEXT";
				DatabaseUtil.getInstance().execSQL(sql);
			}
		}
		cursor.close();

	}

	/**
	 * 数据库更新
	 */
	@Override
	protected void alterTable() throws Exception {
		// Each check opens and closes its own cursor and does not depend on the others, so their
		// order here does not matter. All of them run before updateDownloadTable, so the download
		// table already has its added columns when rows are copied or recovered. Any exception
		// thrown by a check propagates to the caller through the throws clause.
		checkUser();
		checkHistory();
		checkCourseUserCourse();
		checkCourseUserCware();
		checkCwareInnerListVideo();
		checkCware();
		checkCwareDetail();
		checkDownload();
		checkQZMemberFavQues();
		checkQZMemberPaperScore();
		checkQZPaper();
		checkQZCenter();
		checkQZQuestion();
		checkFaqQuestion();
		checkFaqAnswer();
		checkTopicSubject();
		checkFaqCourse();
		checkFaqCategory();
		checkTopic();
		// 恢复下载
		updateDownloadTable();
	}

	/**
	 * 恢复下载,把下载的视频文件恢复到数据库中
	 */
	private void recoveryDownload(String[] alldbpaths, String olddbpath) {
		// Recovered records are tied to the last user id saved in preferences. Without one, or
		// without a configured database path, nothing is recovered.
		String lastuid = PreferenceManager.getLastUid();
		if (StringUtil.isEmpty(lastuid) || StringUtil.isEmpty(olddbpath)) {
			return;
		}
		// downloadpath is a path relative to each storage root, read from the shared
		// configuration.
		String downloadpath = BaseConfig.getInstance().getConfig()
				.getProperty("downloadpath");
		// Each entry of alldbpaths is treated as a storage root, and the same relative download
		// path is looked up under every one of them.
		for (String sdkey : alldbpaths) {

			File downloadFile = new File(sdkey + File.separator + downloadpath);
			if (!downloadFile.exists()) {
				continue;
			}
			// 更新所有课件
			File[] cwares = downloadFile.listFiles();
			// listFiles returns null when the path is not a readable directory, which is why null
			// is checked as well as an empty array.
			if (cwares == null || cwares.length == 0) {
				continue;
			}
			for (File cware : cwares) {
				String cwareid = cware.getName();
				// Plain files and hidden entries are skipped, so only visible directories are
				// taken as course-ware folders.
				if (!cware.isDirectory() || cware.isHidden()) {
					continue;
				}
				// 更新所有视频
				File[] videos = cware.listFiles();
				for (File video : videos) {
					if (!video.isDirectory() || video.isHidden()) {
						continue;
					}
					String videoid = video.getName();
					File serializableFile = new File(video, "videofile.dat");

					File videoFile = new File(video, "videofile.mp4");
					// A video directory counts only if its mp4 file exists. Its size alone decides
					// the recorded length, and no check is made that the download finished.
					if (!videoFile.exists()) {
						continue;
					}
					// The mp4's byte length is passed in both final arguments, so for a
					// 5,000,000-byte file both values are 5000000. The video directory's absolute
					// path is passed as the storage location.
					CourseDownloadService.recoveryDownload(cwareid, videoid, 0,
							lastuid, 1, video.getAbsolutePath(),
							videoFile.length(), videoFile.length());
					Logger.i(TAG, "从文件恢复下载记录" + "cwareid=" + cwareid + ",videoid="
							+ videoid);
				}
			}
		}
	}

	/**
	 * 升级数据库后，如果下载模块在SD卡，则把旧下载库的数据迁移到SD
	 * 
	 */
	private void updateDownloadTable() {
		// The live database's file name is used to find a database of the same name in internal
		// storage.
		String oldDbname = DBHelper.getInstance().getmDbname();
		// getFilesDir is the app's internal storage directory, against which the live database's
		// directory is compared.
		String nowDbpath = mContext.getFilesDir().getAbsolutePath();
		// 数据库在SD卡上且不在内置存储目录，则把内置存储中的下载数据拷贝过去
		if (DBHelper.getInstance().mIsonsd
				&& !DBHelper.getInstance().getmDbPathName().equals(nowDbpath)) {
			copyDownloadToSD(nowDbpath + File.separator + oldDbname);
		}
		// 恢复下载，把下载过的视频数据写回数据库
		String[] alldbpaths = SDCardUtil.getAllSD();
		if (alldbpaths == null || alldbpaths.length == 0) {
			return;
		}
		String olddbpath = BaseConfig.getInstance().getConfig()
				.getProperty("dbpath");
		// The dbpath setting must be non-empty for recovery to run; recoveryDownload repeats the
		// same test on its argument.
		if (!StringUtil.isEmpty(olddbpath)) {
			recoveryDownload(alldbpaths, olddbpath);
		}
	}

	/**
	 * 把内置存储中旧数据库里的下载记录迁移到当前使用的数据库
	 * 
	 */
	private void copyDownloadToSD(String olddbfile) {
		// An empty path returns at once; a path whose file does not exist is also skipped by the
		// existence check below.
		if (StringUtil.isEmpty(olddbfile)) {
			return;
		}
		File dbfile = new File(olddbfile);
		if (dbfile.exists()) {
			SQLiteDatabase db = null;
			try {
				// The old file is opened read-write, and insertDownload is called only when the
				// handle is open and writable.
				db = SQLiteDatabase.openDatabase(olddbfile, null,
						SQLiteDatabase.OPEN_READWRITE);
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					// The old database handle is passed to insertDownload, which moves its
					// download rows into the current database.
					CourseDownloadService.insertDownload(db);
					// Closing here makes isOpen false, so the finally block does not close the
					// handle a second time.
					db.close();
				}

			} catch (Exception e) {
				// Failures are printed and swallowed, so a damaged or locked old database does not
				// stop alterTable from finishing.
				e.printStackTrace();
			} finally {
				// The finally block closes the handle when an exception is thrown after opening or
				// the writable check fails.
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

	}

}
