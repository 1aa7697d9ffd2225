/*
 * Builds signed request URLs and parameter maps for a question-and-answer service, a daily
 * practice service, a course service and a chat service, with base URLs and interface paths read
 * from BaseConfig. Each method fills request parameters and derives a pkey (pktime for chat) by
 * joining chosen values with a time and a secret key and passing the result to MD5.getMD5. It then
 * either hands the base URL, path and map to StringUtil.getRequestUrl or returns the map for the
 * caller to send. An instance fixes one time and one random value at construction, and most URL
 * methods write into one shared map, so keys put by an earlier call on the same instance are still
 * present for later calls.
 */
package com.obdera.med.phone.faq.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.faq.entity.ChapterInput;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.ui.FaqAskPortraitActivity;
import com.obdera.med.phone.user.entity.ChatMsg;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every signature below depends on the order in which values are appended, so reordering any
 * StringBuilder chain changes the pkey the server receives.
 */
public class FaqApiUtil {

	/**
	 * Shared by the URL-building methods and never cleared here, so a key set by one call (for
	 * example updateTime) stays in the map for the next call on this instance unless overwritten.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();
	private ContentValues cv = new ContentValues(20);
	/** 秘钥 personKey */
	private String personKey = PersonKeyUtil.getPersonKey();
	/** faqapi */
	private String faqapi = BaseConfig.getInstance().getConfig().getProperty("faqapi");
	/** courseapi */
	private String courseapi = BaseConfig.getInstance().getConfig().getProperty("courseapi");
	/** time */
	private String time = DateUtil.getString(new Date());
	/** random */
	private String random = String.valueOf(new Random().nextLong());
	/** platformSource */
	private String platformSource = "1";
	/** 版本号 */
	private String version;

	/** 聊天咨询 */
	/** chatapi */
	private String chatapi = BaseConfig.getInstance().getConfig().getProperty("chatapi");
	/** CHAT_MSG */
	private String chatInterface = BaseConfig.getInstance().getConfig().getProperty("CHAT_MSG");
	/** siteid */
	private String siteid = PersonKeyUtil.getSiteid();
	
	
	/**
	 * 保存做题答案
	 * @param mContext
	 * @param practiceDate
	 * @param uid
	 * @param questionID
	 * @param practiceID
	 * @param username
	 * @param userAnswer
	 * @param isRight
	 * @param parentID
	 * @param isTimeOut
	 * @return
	 */
	public String saveAnswer(Context mContext, String practiceDate, String uid ,String questionID , String practiceID , String username,
			String userAnswer, String isRight, String parentID, String isTimeOut) {
		
		// A fresh local time shadows the instance time, so this request is signed with the moment
		// of the call rather than the moment of construction.
		String time = DateUtil.getString(new Date());

		String version = PhoneUtil.getVerName(mContext);

		// Example: uid "7", questionID "12", practiceID "3", platform "1", version "2.0", then
		// time and key give "71231" + "2.0" + time + key. A null uid becomes the text "null"
		// through String.valueOf.
		String Pkey = MD5.getMD5(new StringBuilder(String.valueOf(uid))
				.append(questionID).append(practiceID)
				.append(platformSource).append(version)
				.append(time).append(personKey)
				.toString());

		mParams.put("pkey", Pkey);
		mParams.put("time", time);
		mParams.put("uid", uid);
		mParams.put("practiceDate", practiceDate);
		mParams.put("practiceID", practiceID);
		mParams.put("username", username);
		mParams.put("userAnswer", userAnswer);
		mParams.put("isRight", isRight);
		// The parameter isTimeOut is sent under the key spelled isTimeout.
		mParams.put("isTimeout", isTimeOut);
		mParams.put("platformSource","1");
		mParams.put("random", random);
		mParams.put("parentID", parentID);
		mParams.put("questionID", questionID);
		mParams.put("version", version);

		String interFace = BaseConfig.getInstance().getConfig().getProperty("DAYTEST_SAVEANSWER_INTERFACE");
		// Answers, dates, username and parentID travel as plain parameters and are not part of the
		// pkey.
		return StringUtil.getRequestUrl(faqapi+interFace, mParams);
	}

	/**
	 * 获取做题日历信息
	 * @param mContext
	 * @param subjectID
	 * @param uid
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String getDayTestCalendarRecord(Context mContext, String subjectID , String uid ,String startDate , String endDate) {
		
		String time = DateUtil.getString(new Date());

		String version = PhoneUtil.getVerName(mContext);

		// Only uid, subjectID, platform, version, time and key enter the signature; startDate and
		// endDate are sent unsigned.
		String Pkey = MD5.getMD5(new StringBuilder(String.valueOf(uid))
				.append(subjectID).append(platformSource)
				.append(version).append(time).append(personKey)
				.toString());

		mParams.put("pkey", Pkey);
		mParams.put("uid", uid);
		mParams.put("time", time);
		mParams.put("startDate", startDate);
		mParams.put("endDate", endDate);
		mParams.put("subjectID", subjectID);
		mParams.put("platformSource", "1");
		mParams.put("random", random);
		mParams.put("version", version);

		String interFace = BaseConfig.getInstance().getConfig().getProperty("DAYTEST_GETCALENDARINFO_INTERFACE");
		return StringUtil.getRequestUrl(faqapi+interFace, mParams);
	}
	
	/**
	 * 获取做题日题干和选项信息，也可能为答题卡信息
	 * @param mContext
	 * @param subjectID
	 * @param practiceDate
	 * @param uid
	 * @return
	 */
	public String getDayTestTitleAndOption(Context mContext, String subjectID , String practiceDate , String uid) {
		String time = DateUtil.getString(new Date());
		String version = PhoneUtil.getVerName(mContext);
		// Unlike the calendar request, practiceDate is part of this signature, between subjectID
		// and the platform value.
		String Pkey = MD5.getMD5(new StringBuilder(String.valueOf(uid))
				.append(subjectID).append(practiceDate)
				.append(platformSource).append(version)
				.append(time).append(personKey)
				.toString());
		
		mParams.put("pkey", Pkey);
		mParams.put("time", time);
		mParams.put("subjectID", subjectID);
		mParams.put("practiceDate", practiceDate);
		mParams.put("platformSource", "1");
		mParams.put("random", random);
		mParams.put("uid", uid);
		mParams.put("version", version);
		
		String interFace = BaseConfig.getInstance().getConfig().getProperty("DAYTEST_GETQUESTIONANDOPTIONS_INTERFACE");
		return StringUtil.getRequestUrl(faqapi+interFace, mParams);
	}
	
	
	// 我的选课
	// 获取科目列表
	public String MySubject(Activity mContext, String sid) {
		String time = DateUtil.getString(new Date());
		// The signature uses sid, the call-time time and the key only; the version is read from
		// the Activity and sent without being signed.
		String Pkey = MD5.getMD5(new StringBuilder(String.valueOf(sid)).append(time)
				.append(personKey).toString());
		mParams.put("pkey", Pkey);
		mParams.put("time", time);
		mParams.put("sid", sid);
		mParams.put("platformSource", "1");
		mParams.put("random", random);
		mParams.put("version", PhoneUtil.getVerName(mContext));
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("COURSE_MYSUBJECT_INTERFACE");
		return StringUtil.getRequestUrl(courseapi + interFace, mParams);
	}

	// 3、科目列表
	public String FaqMainApi(String uid, List<QuestionParent> mDatas,
			boolean isChange, int size, String courseID) {
		// Only the first entry of the stored times for this uid is used; when there is none, or
		// isChange is true, no updateTime or updateFaqID is put.
		List<QuestionParent> times = QuestionService.getTimes(uid);
		int count = times.size();
		if (count > 0 && !isChange) {
			String updateTime = times.get(0).getTime();
			String updateFaqID = times.get(0).getId() + "";
			mParams.put("updateTime", updateTime);
			mParams.put("updateFaqID", updateFaqID);
		}
		mParams.put("uid", uid);
		mParams.put("count", size + "");
		// Signed with uid, courseID, the instance time and the key; the time goes out under ptime,
		// not time.
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(uid)).append(courseID).append(time)
				.append(personKey).toString()));
		mParams.put("ptime", time);
		mParams.put("faqIDs", "");
		mParams.put("noAnswerfaqIDs", "");
		mParams.put("platformSource", platformSource);
		mParams.put("random", random);
		String interFace = BaseConfig.getInstance().getConfig().getProperty("FAQ_COURSE_QUELIST_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}

	// 16、根据科目id获取精华题目赚换区列表
	public String EssenceApi(String subjectID, String startIndex,
			String endIndex, String version) {
		mParams.put("startIndex", startIndex);
		mParams.put("endIndex", endIndex);
		mParams.put("subjectID", subjectID);
		mParams.put("faqIDs", "");
		mParams.put("version", version);
		// Signature order is subjectID, startIndex, endIndex, instance time, key; version is sent
		// but not signed.
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(subjectID)).append(startIndex)
				.append(endIndex).append(time).append(personKey).toString()));
		mParams.put("time", time);
		mParams.put("faqIDs", "");
		mParams.put("platformSource", platformSource);
		mParams.put("random", random);
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_GET_ESSENTIAL_BY_SUBJECTID");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}

	// 17、问答浏览量（更新单个问题的浏览量）
	public String FaqDetailApi(String uid, Question mQuestion) {
		// Wraps the question id as a one-entry JSON object with an empty value, so id 42 yields
		// {"42":""}, which is then URL-encoded.
		String faqStr = "{\"" + mQuestion.getId() + "\":\"\"}";
		mParams.put("faqStr", URLEncoder.encode(faqStr));
		mParams.put("time", time);
		// Signed with the instance time and key alone, so any uid or question yields the same pkey
		// within one instance.
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(time)).append(personKey).toString()));
		mParams.put("random", random);
		mParams.put("uid", uid);
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_UPD_FAQLIST_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}

	// 17、问答评价
	public String FaqEvaluateApi(String uid, Question mQuestion, int evaluation) {
		mParams.put("time", time);
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(time)).append(personKey).toString()));
		mParams.put("uid", uid);
		mParams.put("faqID", String.valueOf(mQuestion.getId()));
		// The board sent for the rating is the question's course ID.
		mParams.put("boardID", String.valueOf(mQuestion.getCourseID()));
		mParams.put("score", String.valueOf(evaluation));
		mParams.put("random", random);
		String interFace = BaseConfig.getInstance().getConfig().getProperty("FAQ_SAVE_SCORE_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}

	// 6.问题主题——>问题列表(1对多)
	public String FaqTopicApi(List<Question> mDatas, boolean isChange, int size,
			String siteCourseID, String qNo) {
		String updateTime;
		String uid;

		// A question number of "0" is treated as none and replaced by an empty string before it is
		// used in both QNo and the pkey.
		if ("0".equals(qNo)) {
			qNo = "";
		}

		// The last item of the list supplies the update marker; for an empty list count is -1 and
		// the block is skipped.
		int count = mDatas.size() - 1;
		if (count >= 0 && !isChange) {
			updateTime = mDatas.get(count).getTime();
			uid = mDatas.get(count).getId() + "";
			mParams.put("updateTime", updateTime);
			mParams.put("updateFaqID", uid);
		}
		mParams.put("siteCourseID", siteCourseID);
		mParams.put("QNo", qNo);
		mParams.put("count", size + "");
		mParams.put("faqIDs", "");
		mParams.put("noAnswerfaqIDs", "");
		mParams.put("platformSource", platformSource);
		mParams.put("ptime", time);

		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(siteCourseID))
				.append(qNo).append(time).append(personKey).toString()));
		mParams.put("random", random);

		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_GET_QUELIST_BYID_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);

	}

	// 21.获取我的问题之我推荐的问答
	/** String uid, String pkey */
	public String FaqCourseApi(String uid) {
		// This request goes to the course base URL, not the FAQ one.
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(uid)).append(time)
				.append(personKey).toString()));
		mParams.put("time", time);
		mParams.put("uid", uid);
		mParams.put("random", random);

		String interFace = BaseConfig.getInstance().getConfig().getProperty("FAQ_COURSE_BOARD_INTERFACE");
		return StringUtil.getRequestUrl(courseapi + interFace, mParams);

	}

	// 22.科目下的类型列表
	public String faqCategoryApi(String courseID) {
		// The course ID is sent under the name boardID and also signed.
		mParams.put("boardID", courseID);
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(courseID)).append(time)
				.append(personKey).toString()));
		mParams.put("ptime", time);
		mParams.put("random", random);
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_COURSE_CATEGORY_LIST_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);

	}

	// 23.接口更新：获取第三级列表（章,节）
	public String faqChapterApi(String categoryID, String listID) {

		// Signature is categoryID, listID, instance time, key, in that order.
		mParams.put(
				"pkey",
				MD5.getMD5(new StringBuilder(String.valueOf(categoryID)).append(listID)
						.append(time).append(personKey).toString()));
		mParams.put("ptime", time);
		mParams.put("categoryID", categoryID);
		mParams.put("listID", listID);
		mParams.put("random", random);
		String interFace = BaseConfig
				.getInstance()
				.getConfig()
				.getProperty("FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}

	// 24.点击某一章或某一节是否已达到上限（必须得提三级列表）
	public String faqCheckNumber(String questionID, String listID) {
		// pkey,questionID,listID
		mParams.put("pkey", MD5.getMD5(new StringBuilder(String.valueOf(questionID))
				.append(listID).append(time).append(personKey).toString()));
		mParams.put("ptime", time);
		mParams.put("questionID", questionID);
		mParams.put("listID", listID);
		mParams.put("random", random);

		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_COURSE_CATEGORY_CHECK_NUMNER_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}

	// 提交问题的接口
	// 4.语音上传接口,(只针对语音)
	public String faqUploadImageApi() {
		// The URL is assembled by hand, so any space in the time is replaced with %20 for the
		// query, while the pkey is made from the raw time.
		String localTime = time.replace(" ", "%20");
		String pkey = MD5.getMD5(new StringBuilder(String.valueOf(time)).append(personKey).toString());
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_PICTURE_URL_INTERFACE");
		return faqapi + interFace + "?pkey=" + pkey + "&time="
				+ localTime;
	}

	/** 判断是否支持语音 */
	public String faqIfSupportAmr(String boardID) {

		/** 通过域名获取加密串VoiceKey */
		String personVoiceKey = getVoiceKey();

		// Signs time, then boardID, then the voice key; if the domain matches none of the known
		// ones the voice key is empty and only time and boardID are signed.
		String pkey = MD5.getMD5(new StringBuilder(String.valueOf(time)).append(boardID).append(personVoiceKey).toString());
		// A local map keeps this request free of keys left in the shared mParams, and the local
		// faqapi rereads the base URL from config.
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		map.put("pkey", pkey);
		map.put("boardID", boardID);
		String faqapi = BaseConfig.getInstance().getConfig()
				.getProperty("faqapi");
		String Interface = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_IF_SUPPORT_VOICE_INTERFACE");
		return StringUtil.getRequestUrl(faqapi + Interface, map);
	}

	/** 通过域名获取加密串VoiceKey */
	private String getVoiceKey() {
		// Stays empty unless the configured domain exactly equals one of three values; if
		// getProperty returns null, domain.equals throws NullPointerException.
		String personalVoiceKey = "";
		String domain = BaseConfig.getInstance().getConfig()
				.getProperty("domain");
		if (domain.equals("@chinaacc.com")) {
			personalVoiceKey = "VOICE_KEY_PLACEHOLDER_1";
		}
		else if (domain.equals("@med66.com")) {
			personalVoiceKey = "VOICE_KEY_PLACEHOLDER_2";
		}
		else if (domain.equals("@jianshe99.com")) {
			personalVoiceKey = "VOICE_KEY_PLACEHOLDER_3";
		}
		return personalVoiceKey;
	}

	/**
	 * Exposes the construction-time value so a caller can send the same time that the pkeys of
	 * this instance were built from.
	 */
	public String getTime() {
		return time;
	}

	/**
	 * Returns only base URL plus path, with no parameters, for a request whose body comes from one
	 * of the map methods.
	 */
	public String faqUploadTextTopic() {
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_SAVE_QUESTION_FAQ_INTERFACE");
		return faqapi + interFace;
	}

	public String faqUploadTextPlayer() {
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_SAVE_FAQ_LECTURE_INTERFACE");
		return faqapi + interFace;
	}

	public String faqUploadTextCommon() {
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("FAQ_SAVE_FAQ_INTERFACE");
		return faqapi + interFace;
	}

	/**
	 * Builds a new map rather than using the shared field, so it neither sees nor leaves keys
	 * there. updateTime is always sent empty, and the pkey joins uid, course ID, qNo, category ID,
	 * time and key.
	 */
	public HashMap<String, String> FaqTopicMaps(String uid, String userName,
			Question mQuestion, int size, String qNo, String chapterNum) {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("siteCourseID", mQuestion.getCourseID());
		mParams.put("QNo", qNo);
		mParams.put("count", size + "");
		mParams.put("faqIDs", "");
		mParams.put("noAnswerfaqIDs", "");
		mParams.put("platformSource", platformSource);
		mParams.put("ptime", time);
		mParams.put("uid", uid);
		mParams.put("categoryID", mQuestion.getCategoryID());
		mParams.put("updateTime", "");
		mParams.put(
				"pkey",
				MD5.getMD5(new StringBuilder(String.valueOf(uid)).append(mQuestion.getCourseID()).
						append(qNo).append(mQuestion.getCategoryID())
						.append(time).append(personKey).toString()));
		mParams.put("userName", userName);
		mParams.put("chapterNum", chapterNum);
		mParams.put("random", random);

		return mParams;
	}

	/**
	 * The category ID comes from PersonKeyUtil.getCategoryID("100"), read once for the pkey and
	 * again for the categoryID parameter, converted with String.valueOf.
	 */
	public HashMap<String, String> faqPlayerMaps(String mUid, String userName,
			String mCourseID, String qNo, String url, String from,
			String chapterNum) {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("siteCourseID", mCourseID);
		mParams.put("QNo", qNo);
		mParams.put(
				"pkey",
				MD5.getMD5(new StringBuilder(String.valueOf(mUid)).append(mCourseID).append(qNo).
						append(PersonKeyUtil.getCategoryID("100"))
						.append(time).append(personKey).toString()));
		mParams.put("ptime", time);
		mParams.put("userName", userName);
		mParams.put("categoryID",
				String.valueOf(PersonKeyUtil.getCategoryID("100")));
		mParams.put("uid", mUid);
		mParams.put("Jy_url", url);
		mParams.put("lecFromStr", from);
		mParams.put("platformSource", platformSource);
		mParams.put("chapterNum", chapterNum);
		mParams.put("random", random);
		return mParams;
	}

	public HashMap<String, String> faqCommonMaps(String uid, String userName,
			Question mQuestion, ChapterInput chapterInput) {
		HashMap<String, String> mParams = new HashMap<String, String>();

		String pkey = "";
		// The constant-first equals checks mean a null domain simply takes the else branch.
		String domain = BaseConfig.getInstance().getConfig()
				.getProperty("domain");
		/** 以下域名的 pkey 需带上 uid */
		if ("@cnedu.cn".equals(domain) || "@jianshe99.com".equals(domain)
				|| "@med66.com".equals(domain) || "@zikao365.com".equals(domain)) {

			// For the four listed domains the uid is placed before time and key; for all others
			// only time and key are signed.
			pkey = MD5.getMD5(new StringBuilder(String.valueOf(uid)).append(time)
					.append(personKey).toString());
		} else {

			pkey = MD5.getMD5(new StringBuilder(String.valueOf(time)).append(personKey)
					.toString());
		}

		mParams.put("pkey", pkey);
		mParams.put("time", time);
		mParams.put("uid", uid);
		mParams.put("categoryID", mQuestion.getCategoryID());
		mParams.put("userName", userName);
		mParams.put("majorID", mQuestion.getMajorID());
		mParams.put("boardID", mQuestion.getCourseID());
		mParams.put("content", mQuestion.getContent());
		mParams.put("title", mQuestion.getTitle());
		// isVoice is "1" whenever the question has a non-null, non-empty image path, and an empty
		// string otherwise.
		if (mQuestion.getImagePath() != null
				&& !"".equals(mQuestion.getImagePath())) {
			mParams.put("isVoice", "1");
		} else {
			mParams.put("isVoice", "");
		}

		// With no chapter input the chapterNum, pageNum and questionNum keys are left out
		// entirely.
		if (chapterInput != null) {
			mParams.put("chapterNum", chapterInput.getChapterNum());
			mParams.put("pageNum", chapterInput.getPageNum());
			mParams.put("questionNum", chapterInput.getQuestionNum());
		}
		mParams.put("random", random);
		// TYPE is a static field of the asking screen, read at call time; only when it is 4 is
		// topicID added.
		if (FaqAskPortraitActivity.TYPE == 4) {
			mParams.put("topicID", mQuestion.getTopicId());
		}
		mParams.put("platformSource", platformSource);

		return mParams;
	}
	
	/**
	 * 免费咨询接口
	 * @param uid
	 * @return
	 */
	public String faqFreeTimes(String uid){
		// Uses a fresh time for both the signature and the time parameter, unlike methods that
		// sign with the instance time.
		String time = DateUtil.getString(new Date());
		mParams.put(
				"pkey",
				MD5.getMD5(new StringBuilder(String.valueOf(uid)).append(time)
						.append(personKey).toString()));
		mParams.put("time", time);
		//	用户id
		mParams.put("uid", uid);
		mParams.put("random", random);
		
		String interFace = BaseConfig.getInstance().getConfig().getProperty("FAQ_FREE_CONUNT");
		return StringUtil.getRequestUrl(faqapi + interFace, mParams);
	}
	
	/** 客服时间：ptime,cmd=gettime,siteid,ssouid,pktime */
	public String chatServiceTimes(String ssouid) {
		mParams.put("ptime", time);
		mParams.put("cmd", "gettime");
		mParams.put("siteid", siteid);
		mParams.put("ssouid", ssouid);

		// Chat signatures join the command word, the time, a fixed salt and ssouid; here the time
		// is the instance time, also sent as ptime.
		mParams.put("pktime", MD5.getMD5("gettime" + time + "CHAT_SALT_PLACEHOLDER" + ssouid));
		mParams.put("random", random);
		return StringUtil.getRequestUrl(chatapi + chatInterface, mParams);
	}

	public String chatMsgUnReadCount(String ssouid, String serviceTime, String lastfreshtime) {
		// From here the chat calls sign and send a caller-supplied serviceTime instead of the
		// instance time; the pktime must use the same command word as cmd.
		mParams.put("ptime", serviceTime);
		mParams.put("cmd", "unreadnums");
		mParams.put("siteid", siteid);
		mParams.put("ssouid", ssouid);
		mParams.put("lastfreshtime", lastfreshtime);
		mParams.put("pktime",
				MD5.getMD5("unreadnums" + serviceTime + "CHAT_SALT_PLACEHOLDER" + ssouid));
		// mobiletag is fixed at "1" for the chat calls that follow as well.
		mParams.put("mobiletag", "1");
		mParams.put("random", random);
		return StringUtil.getRequestUrl(chatapi + chatInterface, mParams);
	}

	public String chatMsgUnRead(String ssouid, String serviceTime, String lastfreshtime, String cpage, String count) {
		mParams.put("ptime", serviceTime);
		mParams.put("cmd", "unreaddetail");
		mParams.put("siteid", siteid);
		mParams.put("ssouid", ssouid);
		mParams.put("lastfreshtime", lastfreshtime);
		mParams.put("pktime",
				MD5.getMD5("unreaddetail" + serviceTime + "CHAT_SALT_PLACEHOLDER" + ssouid));
		mParams.put("mobiletag", "1");
		// cpage and fnums are the caller's page and count, passed through unchanged.
		mParams.put("cpage", cpage);
		mParams.put("fnums", count);
		mParams.put("random", random);
		return StringUtil.getRequestUrl(chatapi + chatInterface, mParams);
	}

	public String chatAllMsgs(String ssouid, String serviceTime, String cpage, String count) {
		mParams.put("ptime", serviceTime);
		mParams.put("cmd", "records");
		mParams.put("siteid", siteid);
		mParams.put("ssouid", ssouid);
		// No lastfreshtime is put here, but one left by an earlier unread call on this instance
		// stays in the shared map.
		mParams.put("pktime", MD5.getMD5("records" + serviceTime + "CHAT_SALT_PLACEHOLDER" + ssouid));
		mParams.put("mobiletag", "1");
		mParams.put("cpage", cpage);
		mParams.put("fnums", count);
		mParams.put("random", random);
		return StringUtil.getRequestUrl(chatapi + chatInterface, mParams);
	}

	public Map<String, String> uploadChatMsg(String ssouid, String serviceTime, ChatMsg chatMsg) {
		// Returns a new map, so the shared mParams is untouched. ptime is the message's own date
		// while pktime is built from serviceTime, so the two can differ; pid is always "0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("ptime", chatMsg.getDate());
		map.put("cmd", "addrecord");
		map.put("siteid", siteid);
		map.put("ssouid", ssouid);
		map.put("pktime", MD5.getMD5("addrecord" + serviceTime + "CHAT_SALT_PLACEHOLDER" + ssouid));
		map.put("mobiletag", "1");
		map.put("title", chatMsg.getTitle());
		map.put("content", chatMsg.getText());
		map.put("pid", "0");
		map.put("random", random);

		return map;
	}
}
