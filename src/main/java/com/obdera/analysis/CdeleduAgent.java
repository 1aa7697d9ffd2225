/*
 * Records user and course events from the host app into local SQLite tables and later uploads
 * them, all through static methods on one shared state. Each record method returns at once when
 * collection is off, logs and returns if a required argument is empty, and lazily creates the
 * run-time info and the table services. It then fills an entity with the app key, device id,
 * current date and website name, and passes it to the matching service. uploadAppCollectData works
 * on a background thread: it reads every table, sends operation records and run-time records as
 * two separate uploads, and clears the tables when an upload reports success. init should run
 * first, because context, webType and mobileSystem are set there and every record method reads
 * them.
 */
package com.obdera.analysis;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.db.AppRunTimeInfoDbService;
import com.obdera.analysis.db.DbHelper;
import com.obdera.analysis.db.DeleteInfoDbService;
import com.obdera.analysis.db.DownloadVideoInfoDbService;
import com.obdera.analysis.db.NoteInfoDbService;
import com.obdera.analysis.db.OperatInfoDbService;
import com.obdera.analysis.db.PreventUserInfoDbService;
import com.obdera.analysis.db.UserAnswerInfoDbService;
import com.obdera.analysis.db.UserBuyBookInfoDbService;
import com.obdera.analysis.db.UserBuyClassInfoDbService;
import com.obdera.analysis.db.UserDoProblemInfoDbService;
import com.obdera.analysis.db.UserLoginDbService;
import com.obdera.analysis.db.UserRegisterDbService;
import com.obdera.analysis.db.VideoInfoDbService;
import com.obdera.analysis.db.VideoPlayInfoDbService;
import com.obdera.analysis.entity.ActionType;
import com.obdera.analysis.entity.AppRunTimeInfo;
import com.obdera.analysis.entity.DeleteInfo;
import com.obdera.analysis.entity.DoaminType;
import com.obdera.analysis.entity.DownloadVideoInfo;
import com.obdera.analysis.entity.MobileSystem;
import com.obdera.analysis.entity.NoteInfo;
import com.obdera.analysis.entity.OperatInfo;
import com.obdera.analysis.entity.PreventUserInfo;
import com.obdera.analysis.entity.UserAnswerInfo;
import com.obdera.analysis.entity.UserBuyBookInfo;
import com.obdera.analysis.entity.UserBuyClassInfo;
import com.obdera.analysis.entity.UserDoProblemInfo;
import com.obdera.analysis.entity.UserLoginInfo;
import com.obdera.analysis.entity.UserRegisterInfo;
import com.obdera.analysis.entity.VideoInfo;
import com.obdera.analysis.entity.VideoPlayInfo;
import com.obdera.analysis.task.RequestResponse;
import com.obdera.analysis.task.UploadAppInfo;
import com.obdera.analysis.task.UploadMobileInfo;
import com.obdera.analysis.util.JsonUtil;
import com.obdera.analysis.util.Logger;
import com.obdera.analysis.util.NetUtil;
import com.obdera.analysis.util.StringUtil;
import com.obdera.analysis.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心类
 */
public class CdeleduAgent {

	/**
	 * Set only by init; initDB, AppRunTimeInfo.getInstance and the upload thread all read this
	 * shared value, so calls made before init receive whatever it holds then.
	 */
	public static Context context;

	/**
	 * Log tag used by every Logger call here; bookUserBuy passes the same text as a literal
	 * instead of this constant.
	 */
	public static final String TAG = "analysis";

	// 手机系统
	public static MobileSystem mobileSystem;
	// 设备的运行时信息
	private static AppRunTimeInfo appRunTimeInfo = null;

	/**
	 * Only stored by setDebugMode and returned by getDebugMode; nothing else in this class reads
	 * it.
	 */
	private static boolean isDebug = false;
	/**
	 * Defaults to true. Every record method returns early when it is false. setDeviceType,
	 * exitLogin and uploadAppCollectData do not check it, so rows stored earlier are still
	 * uploaded.
	 */
	private static boolean isCollectInfo = true;

	// 域名
	private static DoaminType webType;

	// 创建所有表的数据库操作类对象
	static UserRegisterDbService userRegisterDbService = null;
	/**
	 * These services stay null until initDB creates them. Every record method calls initDB just
	 * before using its service, so none of them depends on init having run first.
	 */
	static UserLoginDbService userLoginDbService = null;
	static PreventUserInfoDbService preventUserInfoDbService = null;
	static VideoInfoDbService videoInfoDbService = null;
	static VideoPlayInfoDbService videoPlayInfoDbService = null;
	static NoteInfoDbService noteInfoDbService = null;
	static OperatInfoDbService operatInfoDbService = null;
	static DeleteInfoDbService deleteInfoDbService = null;
	static DownloadVideoInfoDbService downloadVideoInfoDbService = null;
	static UserDoProblemInfoDbService userDoProblemInfoDbService = null;
	static UserAnswerInfoDbService userAnswerInfoDbService = null;
	static UserBuyClassInfoDbService userBuyClassInfoDbService = null;
	static UserBuyBookInfoDbService userBuyBookInfoDbService = null;
	/**
	 * Serves the run-time table. It is updated by setDeviceType and loginUser and is refilled
	 * after each upload. deleteAllTableContent clears its table; deleteOperatTableContent does
	 * not.
	 */
	static AppRunTimeInfoDbService appRunTimeInfoDbService = null;

	/**
	 * Everything here is static, so the class is never instantiated.
	 */
	private CdeleduAgent() {
	}

	/**
	 * 初始化方法
	 * 
	 * @param context
	 * @param webType
	 * @param mobileSystem
	 */
	public static void init(Context context, DoaminType webType,
			MobileSystem mobileSystem) {
		// Any exception here is printed and swallowed, so a failed init leaves the fields set
		// before the failure and nothing after it.
		try {
			CdeleduAgent.context = context;
			CdeleduAgent.mobileSystem = mobileSystem;
			// When no domain is given the field keeps its earlier value, which is null until a
			// non-null domain has been passed.
			if (webType == null || "".equals(webType)) {
				Logger.e(TAG, "域名为空，请调用init方法中传入域名！");
			} else {
				CdeleduAgent.webType = webType;
			}
			// The table services are created before the run-time info, so later calls find both
			// ready.
			initDB(context);
			// Built only once. A later init call with a different system does not rebuild it;
			// setDeviceType changes the system instead.
			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo
						.getInstance(CdeleduAgent.context,
								CdeleduAgent.mobileSystem);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置设备类型
	 * 
	 * @param mobileSystem
	 */
	public static void setDeviceType(MobileSystem mobileSystem) {
		// If the run-time info doesn't exist yet, it is built from the argument rather than from
		// the field, because the field is only assigned a few steps later.
		try {
			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			// Needed so that appRunTimeInfoDbService is non-null before updateMobileSystem is
			// called on it.
			initDB(context);
			CdeleduAgent.mobileSystem = mobileSystem;
			// The system is held as a string of its numeric value. For example, a value of 2 is
			// stored as "2".
			appRunTimeInfo.setMobileSystem(mobileSystem.getValues() + "");
			// Writes the same change to the run-time table, so the stored row and the in-memory
			// object agree until the next upload rebuilds the row.
			appRunTimeInfoDbService.updateMobileSystem(mobileSystem);
			Logger.i(TAG, "设置设备类型为：" + mobileSystem.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置调试模式
	 * 
	 * @param isDebug
	 */
	public static void setDebugMode(boolean isDebug) {
		// Only the flag is stored; logging in this class goes through Logger in the same way
		// either way.
		CdeleduAgent.isDebug = isDebug;
	}

	/**
	 * 得到调试模式的值
	 * 
	 * @return isDebug
	 */
	public static boolean getDebugMode() {
		// Returns the last value passed to setDebugMode, or false if it was never called.
		return CdeleduAgent.isDebug;
	}

	/**
	 * 是否收集应用信息
	 * 
	 * @param isCollectInfo
	 */
	public static void setIsCollectInfo(boolean isCollectInfo) {
		// Turning this off makes every record method a no-op from then on; it does not clear data
		// already stored.
		CdeleduAgent.isCollectInfo = isCollectInfo;
	}

	/**
	 * 用户注册时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param mobile
	 *            手机号
	 * @param username
	 *            用户名
	 */
	public static void registerUser(String userid, String mobile,
			String username) {
		// Only userid and username are required; mobile is stored as given, which may be null or
		// empty.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(userid)) {
				Logger.e(TAG, "registerUser()中uid不可为空");
				return;
			} else if (StringUtil.isEmpty(username)) {
				Logger.e(TAG, "registerUser()中userName不可为空");
				return;
			}

			// Built lazily in case init was skipped; it supplies the app key and device id that
			// tag every record.
			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			// Creates any missing table service; after it runs, userRegisterDbService is non-null
			// unless its constructor failed and the error was swallowed.
			initDB(context);
			UserRegisterInfo userRegisterInfo = new UserRegisterInfo();
			userRegisterInfo.setAppkey(appRunTimeInfo.getAppKey());
			userRegisterInfo.setDatatype("register");
			userRegisterInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			// Latitude is always stored as an empty string by every record method here.
			userRegisterInfo.setLatitude("");
			userRegisterInfo.setMobile(mobile);
			// The registration date is taken from the clock when this method runs, not passed in
			// by the caller.
			userRegisterInfo.setRegisterdate(TimeUtil.getCurrentDate());
			userRegisterInfo.setUserid(userid);
			userRegisterInfo.setUsername(username);
			// Reads the name of the domain set in init.
			userRegisterInfo.setWebsite(CdeleduAgent.webType.getName());
			userRegisterDbService.insertUserRegisterInfo(userRegisterInfo);
			Logger.i(TAG, "收集用户注册信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户登录时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param username
	 *            用户名
	 */
	public static void loginUser(String userid, String username) {
		// Besides inserting a login row, this makes userid the current user in the run-time info,
		// both in memory and in its table.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(userid)) {
				Logger.e(TAG, "loginUser()中uid不可为空");
				return;
			} else if (StringUtil.isEmpty(username)) {
				Logger.e(TAG, "loginUser()中userName不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			UserLoginInfo userLoginInfo = new UserLoginInfo();
			userLoginInfo.setAppkey(appRunTimeInfo.getAppKey());
			userLoginInfo.setDatatype("login");
			userLoginInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			userLoginInfo.setLatitude("");
			userLoginInfo.setLogindate(TimeUtil.getCurrentDate());
			userLoginInfo.setUserid(userid);
			userLoginInfo.setUsername(username);
			userLoginInfo.setWebsite(CdeleduAgent.webType.getName());
			userLoginDbService.insertUserLoginInfo(userLoginInfo);
			// Memory is set first and the table second, so if the database update throws, the
			// in-memory uid has already changed.
			appRunTimeInfo.setUid(userid);
			appRunTimeInfoDbService.updateUid(userid);
			Logger.i(TAG, "收集用户登录信息");
			Logger.i(TAG, "设置用户登录ID成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集被阻止登录的用户信息
	 * 
	 * @param userid
	 *            用户id
	 * @param username
	 *            用户名
	 */
	public static void preventUserLogin(String userid, String username) {

		// Unlike the other record methods, this one copies the device details (network, system,
		// model, system version, app version, operator) into the row and sets no website.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(userid)) {
				Logger.e(TAG, "preventUserLogin()中uid不可为空");
				return;
			} else if (StringUtil.isEmpty(username)) {
				Logger.e(TAG, "preventUserLogin()中userName不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			PreventUserInfo preventUserInfo = new PreventUserInfo();
			preventUserInfo.setA_datatype("prevent_user");
			preventUserInfo.setB_userid(userid);
			preventUserInfo.setC_username(username);
			preventUserInfo.setD_appkey(appRunTimeInfo.getAppKey());
			// These getters read values captured when the run-time info was built, so they
			// describe the device at that time, not at this call.
			preventUserInfo.setE_network(appRunTimeInfo.getNetType());
			preventUserInfo.setF_system(appRunTimeInfo.getMobileSystem());
			preventUserInfo.setG_model(appRunTimeInfo.getMobileModel());
			preventUserInfo.setH_systemversion(appRunTimeInfo.getSystemVersion());
			preventUserInfo.setI_appversion(appRunTimeInfo.getAppVersion());
			preventUserInfo.setJ_operator(appRunTimeInfo.getOperator());
			// 暂时为空
			preventUserInfo.setK_latitude("");
			preventUserInfo.setL_deviceid(appRunTimeInfo.getDeviceId());
			preventUserInfo.setM_operatedate(TimeUtil.getCurrentDate());
			preventUserInfoDbService.insertPreventUserInfo(preventUserInfo);
			Logger.i(TAG, "收集被阻止登录用户信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录状态时调用
	 */
	public static void exitLogin() {
		// Runs even when collection is off. Only the in-memory uid is cleared; the stored run-time
		// row keeps the last id written by loginUser.
		try {
			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			appRunTimeInfo.setUid("");
			Logger.i(TAG, "退出登录，清空用户ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户打开课件时调用——视频操作和笔记（视频播放）
	 * 
	 * @param userid
	 *            用户id
	 * @param cwareid
	 *            课件标识 （必填）
	 * @param videoid
	 *            点播视频的视频标识 （必填）
	 * @param isCharge
	 *            课件是否收费 （必填）
	 * @param beginTime
	 *            开始播放时间 （必填）
	 * @param requestUrl
	 *            请求播放地址 （必填）
	 */
	public static void courseUserPlayVideoRecord(String userid, String cwareid,
			String videoid, boolean isCharge, String beginTime,
			String requestUrl) {
		// userid is not checked and may be empty, for example when nobody is logged in.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserPlayVideoRecord()中cwareid不可为空");
				return;
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserPlayVideoRecord()中videoid不可为空");
				return;
			} else if (StringUtil.isEmpty(isCharge + "")) {
				Logger.e(TAG, "courseUserPlayVideoRecord()中isCharge不可为空");
				return;
			} else if (StringUtil.isEmpty(beginTime)) {
				Logger.e(TAG, "courseUserPlayVideoRecord()中beginTime不可为空");
				return;
			} else if (StringUtil.isEmpty(requestUrl)) {
				Logger.e(TAG, "courseUserPlayVideoRecord()中requestUrl不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setAppkey(appRunTimeInfo.getAppKey());
			videoInfo.setBeginningtime(beginTime);
			videoInfo.setCwareid(cwareid);
			videoInfo.setDatatype("videoplay_video");
			videoInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			// The boolean is stored as the text "true" or "false".
			videoInfo.setIscharge(isCharge + "");
			videoInfo.setLatitude("");
			videoInfo.setOperdate(TimeUtil.getCurrentDate());
			videoInfo.setRequestutl(requestUrl);
			// The URL type is fixed to "http" whatever requestUrl holds.
			videoInfo.setUrltype("http");
			videoInfo.setUserid(userid);
			videoInfo.setVideoid(videoid);
			videoInfo.setWebsite(CdeleduAgent.webType.getName());
			// The datatype tag "videoplay_video" is what separates these start rows from the
			// "videoplay_play" rows written when playback ends.
			videoInfoDbService.insertVideoInfo(videoInfo);
			Logger.i(TAG, "收集用户看课视频信息");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 正常结束或用户手动结束时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param cwareid
	 *            课件标识 （必填）
	 * @param videoid
	 *            点播视频的视频标识 （必填）
	 * @param endTime
	 *            播放结束时间 （必填）
	 * @param playlen
	 *            播放视频时长 （必填）
	 * @param requestUrl
	 *            请求地址 （必填）
	 */
	public static void courseUserPlayVideoPositionRecord(String userid,
			String cwareid, String videoid, String endTime, String playlen,
			String requestUrl) {
		// Pairs with courseUserPlayVideoRecord. The caller supplies endTime and playlen as
		// strings, and they are stored without parsing or range checks.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG,
						"courseUserPlayVideoPositionRecord()中cwareid不可为空");
				return;
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG,
						"courseUserPlayVideoPositionRecord()中videoid不可为空");
				return;
			} else if (StringUtil.isEmpty(endTime)) {
				Logger.e(TAG,
						"courseUserPlayVideoPositionRecord()中endTime不可为空");
				return;
			} else if (StringUtil.isEmpty(playlen)) {
				Logger.e(TAG,
						"courseUserPlayVideoPositionRecord()中playlen不可为空");
				return;
			} else if (StringUtil.isEmpty(requestUrl)) {
				Logger.e(TAG,
						"courseUserPlayVideoPositionRecord()中requestUrl不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
			videoPlayInfo.setAppkey(appRunTimeInfo.getAppKey());
			videoPlayInfo.setEndtime(endTime);
			videoPlayInfo.setCwareid(cwareid);
			videoPlayInfo.setDatatype("videoplay_play");
			videoPlayInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			videoPlayInfo.setPlaylen(playlen);
			videoPlayInfo.setLatitude("");
			videoPlayInfo.setOperdate(TimeUtil.getCurrentDate());
			videoPlayInfo.setRequestutl(requestUrl);
			videoPlayInfo.setUserid(userid);
			videoPlayInfo.setVideoid(videoid);
			videoPlayInfo.setWebsite(CdeleduAgent.webType.getName());
			videoPlayInfoDbService.insertVideoPlayInfo(videoPlayInfo);
			Logger.i(TAG, "收集用户看课信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户记笔记时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param cwareid
	 *            课件标识 （必填）
	 * @param videoid
	 *            点播视频的视频标识 （必填）
	 * @param playposition
	 *            播放位置 （必填）
	 * @param notecontent
	 *            笔记内容 （必填）
	 * @param jyid
	 *            笔记id（必填）
	 * @param requestUrl
	 *            请求地址
	 */
	public static void courseUserNoteRecord(String userid, String cwareid,
			String videoid, String playposition, String notecontent,
			String jyid, String requestUrl) {
		// Every argument except userid and requestUrl must be non-empty. The first empty one is
		// logged and stops the call.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserNoteRecord()中cwareid不可为空");
				return;
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserNoteRecord()中videoid不可为空");
				return;
			} else if (StringUtil.isEmpty(playposition)) {
				Logger.e(TAG, "courseUserNoteRecord()中playposition不可为空");
				return;
			} else if (StringUtil.isEmpty(notecontent)) {
				Logger.e(TAG, "courseUserNoteRecord()中notecontent不可为空");
				return;
			} else if (StringUtil.isEmpty(jyid)) {
				Logger.e(TAG, "courseUserNoteRecord()中jyid不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			NoteInfo noteInfo = new NoteInfo();
			noteInfo.setAppkey(appRunTimeInfo.getAppKey());
			noteInfo.setPlayposition(playposition);
			noteInfo.setCwareid(cwareid);
			noteInfo.setDatatype("videoplay_note");
			noteInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			// Removes every tab, newline and carriage return so the note fits on one line in
			// storage and upload. For example, "a\tb\r\nc" becomes "abc". Spaces are kept.
			noteInfo.setNotecontent(notecontent.replaceAll("\t|\n|\r", ""));
			noteInfo.setJyid(jyid);
			noteInfo.setLatitude("");
			noteInfo.setOperdate(TimeUtil.getCurrentDate());
			noteInfo.setRequestutl(requestUrl);
			noteInfo.setUserid(userid);
			noteInfo.setVideoid(videoid);
			noteInfo.setWebsite(CdeleduAgent.webType.getName());
			noteInfoDbService.insertNoteInfo(noteInfo);
			Logger.i(TAG, "收集用户笔记信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户对视频操作时调用，ActionType为枚举类型
	 * 
	 * @param userid
	 *            用户id
	 * @param cwareid
	 *            课件标识 （必填）
	 * @param videoid
	 *            点播视频的视频标识 （必填）
	 * @param actionType
	 *            对视频进行操作的类型
	 * @param beforeTime
	 *            操作视频点播前的时间 （必填）
	 * @param afterTime
	 *            操作视频点播后的时间
	 * @param speedNum
	 *            视频播放快慢速度 （选填）
	 * @param effect
	 *            视频效果 （选填）
	 * @param lighter
	 *            屏幕亮度 （选填）
	 * @param requestUrl
	 *            请求地址
	 */
	public static void courseUserActionRecord(String userid, String cwareid,
			String videoid, ActionType actionType, String beforeTime,
			String afterTime, String speedNum, String effect, String lighter,
			String requestUrl) {
		// This check sits outside the try block, unlike in the other record methods, but the
		// effect is the same: return before doing any work.
		if (!isCollectInfo) {
			return;
		}
		try {
			// Checks run in order and only the first failure is logged. The extra fields depend on
			// actionType: CHANGE_SPEED needs speedNum; CHANGE_VIDEO_EFFECT, VOLUME and
			// SET_FRONT_OR_BG need effect; SET_COLOR needs lighter. For example, VOLUME with an
			// empty effect logs the volume message and stores nothing, while VOLUME with an empty
			// speedNum is accepted.
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserActionRecord()中cwareid不可为空");
				return;
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserActionRecord()中videoid不可为空");
				return;
			} else if (StringUtil.isEmpty(beforeTime)) {
				Logger.e(TAG, "courseUserActionRecord()中beforeTime不可为空");
				return;
			} else if (actionType
					.equals(ActionType.CHANGE_SPEED)
					&& StringUtil.isEmpty(speedNum)) {
				Logger.e(TAG, "courseUserActionRecord()中speedNum不可为空");
				return;
			} else if (actionType.equals(ActionType.CHANGE_VIDEO_EFFECT)
					&& StringUtil.isEmpty(effect)) {
				Logger.e(TAG, "视频效果切换：courseUserActionRecord()中effect不可为空");
				return;
			} else if (actionType.equals(ActionType.VOLUME)
					&& StringUtil.isEmpty(effect)) {
				Logger.e(TAG, "设置音量：courseUserActionRecord()中effect不可为空");
				return;
			} else if (actionType.equals(ActionType.SET_FRONT_OR_BG)
					&& StringUtil.isEmpty(effect)) {
				Logger.e(TAG, "设置字体和背景颜色：courseUserActionRecord()中effect不可为空");
				return;
			} else if (actionType.equals(ActionType.SET_COLOR)
					&& StringUtil.isEmpty(lighter)) {
				Logger.e(TAG, "courseUserActionRecord()中lighter不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			OperatInfo operatInfo = new OperatInfo();
			operatInfo.setAppkey(appRunTimeInfo.getAppKey());
			// The action is stored as its numeric value in text form, not as the enum name.
			operatInfo.setOperatetype(actionType.getValues() + "");
			operatInfo.setBeforetime(beforeTime);
			operatInfo.setAftertime(afterTime);
			// 暂时为空
			operatInfo.setContrast("");
			operatInfo.setEffect(effect);
			operatInfo.setLighter(lighter);
			// 暂时为空
			operatInfo.setSaturation("");
			// Optional fields are stored as given, so actions that don't use speed, effect or
			// lighter store whatever the caller passed, null included.
			operatInfo.setSpeednum(speedNum);
			operatInfo.setCwareid(cwareid);
			operatInfo.setDatatype("videoplay_operate");
			operatInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			operatInfo.setLatitude("");
			operatInfo.setOperdate(TimeUtil.getCurrentDate());
			operatInfo.setRequestutl(requestUrl);
			operatInfo.setUserid(userid);
			operatInfo.setVideoid(videoid);
			operatInfo.setWebsite(CdeleduAgent.webType.getName());
			operatInfoDbService.insertOperatInfo(operatInfo);
			Logger.i(TAG, "收集用户笔记信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户删除视频记录时调用——比如：在客户端删除指定课件id的视频后调用此方法
	 * 
	 * @param userid
	 *            用户id
	 * @param cwareid
	 *            课件标识 （必填）
	 * @param videoid
	 *            点播视频的视频标识 （必填）
	 */
	public static void courseUserDeleteVideoRecord(String userid,
			String cwareid, String videoid) {
		// Records a video the user deleted on the client. It requires cwareid and videoid only.
		try {
			if (!isCollectInfo) {
				return;
			}

			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserDeleteVideoRecord()中cwareid不可为空");
				return;
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserDeleteVideoRecord()中videoid不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			DeleteInfo deleteInfo = new DeleteInfo();
			deleteInfo.setAppkey(appRunTimeInfo.getAppKey());
			deleteInfo.setCwareid(cwareid);
			deleteInfo.setDatatype("videoplay_del");
			// The delete date and the operation date come from two separate TimeUtil calls made
			// back to back.
			deleteInfo.setDeldate(TimeUtil.getCurrentDate());
			deleteInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			deleteInfo.setLatitude("");
			deleteInfo.setOperdate(TimeUtil.getCurrentDate());
			deleteInfo.setUserid(userid);
			deleteInfo.setVideoid(videoid);
			deleteInfo.setWebsite(CdeleduAgent.webType.getName());
			deleteInfoDbService.insertDeleteInfo(deleteInfo);
			Logger.i(TAG, "收集用户删除视频信息");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户下载视频时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param cwareid
	 *            课件标识 （必填）
	 * @param videoid
	 *            点播视频的视频标识 （必填）
	 */
	public static void courseUserDownloadVideoRecord(String userid,
			String cwareid, String videoid) {
		// Same shape as the delete record, with the datatype tag "videoplay_down" and a download
		// date in place of the delete date.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserDownloadVideoRecord()中cwareid不可为空");
				return;
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserDownloadVideoRecord()中videoid不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			DownloadVideoInfo downloadInfo = new DownloadVideoInfo();
			downloadInfo.setAppkey(appRunTimeInfo.getAppKey());
			downloadInfo.setCwareid(cwareid);
			downloadInfo.setDatatype("videoplay_down");
			downloadInfo.setDowndate(TimeUtil.getCurrentDate());
			downloadInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			downloadInfo.setLatitude("");
			downloadInfo.setOperdate(TimeUtil.getCurrentDate());
			downloadInfo.setUserid(userid);
			downloadInfo.setVideoid(videoid);
			downloadInfo.setWebsite(CdeleduAgent.webType.getName());
			downloadVideoInfoDbService.insertDownloadVideoInfo(downloadInfo);
			Logger.i(TAG, "收集用户下载视频信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户做题时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param courseid
	 *            课程id （必填）
	 * @param paperid
	 *            试卷id ，选填
	 * @param pointid
	 *            知识点id ，选填
	 * @param unitid
	 *            章节id ，选填
	 * @param questionid
	 *            问题id （必填）
	 * @param isFav
	 *            是否收藏 （是填true， 否填false）（必填）
	 */
	public static void examUserRecord(String userid, String courseid,
			String paperid, String pointid, String unitid, String questionid,
			Boolean isFav) {
		// paperid, pointid and unitid are optional and stored as given, so they may be null.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(courseid)) {
				Logger.e(TAG, "examUserRecord()中courseid不可为空");
				return;
			} else if (StringUtil.isEmpty(questionid)) {
				Logger.e(TAG, "examUserRecord()中questionid不可为空");
				return;
			} else if (StringUtil.isEmpty(isFav.toString())) {
				Logger.e(TAG, "examUserRecord()中favid不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			UserDoProblemInfo userDoProblemInfo = new UserDoProblemInfo();
			userDoProblemInfo.setAppkey(appRunTimeInfo.getAppKey());
			userDoProblemInfo.setCourseid(courseid);
			userDoProblemInfo.setDatatype("qz");
			userDoProblemInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			userDoProblemInfo.setExamdate(TimeUtil.getCurrentDate());
			userDoProblemInfo.setQuestionid(questionid);
			// The favourite flag is stored as "true" or "false".
			userDoProblemInfo.setFavid(isFav.toString());
			userDoProblemInfo.setLatitude("");
			userDoProblemInfo.setOperdate(TimeUtil.getCurrentDate());
			userDoProblemInfo.setPaperid(paperid);
			userDoProblemInfo.setPointid(pointid);
			userDoProblemInfo.setUnitid(unitid);
			userDoProblemInfo.setUserid(userid);
			userDoProblemInfo.setWebsite(CdeleduAgent.webType.getName());
			userDoProblemInfoDbService
					.insertUserDoProblemInfo(userDoProblemInfo);
			Logger.i(TAG, "收集用户做题信息");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户做电子书习题时调用 {ebookID：电子书ID，paperverwid：试卷编号，chaptered：章ID，
	 * sectionid：节ID，questionid：问题ID，useranswer：答案}
	 * 
	 * */
	public static void examEbookRecord(String userid, String ebookID,
			String paperverwid, String chaptered, String sectionid,
			String questionid, String useranswer) {
		// Reuses the question-practice entity with other meanings for its fields: courseid holds
		// ebookID, paperid holds paperverwid, pointid holds chaptered, unitid holds sectionid and
		// favid holds the user's answer. paperverwid is the only optional one.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(ebookID)) {
				Logger.e(TAG, "examEbookRecord()中ebookID不可为空");
				return;
			} else if (StringUtil.isEmpty(chaptered)) {
				Logger.e(TAG, "examEbookRecord()中chaptered不可为空");
				return;
			} else if (StringUtil.isEmpty(sectionid)) {
				Logger.e(TAG, "examEbookRecord()中sectionid不可为空");
				return;
			} else if (StringUtil.isEmpty(questionid)) {
				Logger.e(TAG, "examEbookRecord()中questionid不可为空");
				return;
			} else if (StringUtil.isEmpty(useranswer)) {
				Logger.e(TAG, "examEbookRecord()中useranswer不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			UserDoProblemInfo userDoProblemInfo = new UserDoProblemInfo();
			userDoProblemInfo.setAppkey(appRunTimeInfo.getAppKey());
			userDoProblemInfo.setCourseid(ebookID);
			// The "ebook_qz" tag is what distinguishes these rows from the "qz" rows written by
			// examUserRecord, since both share a table service.
			userDoProblemInfo.setDatatype("ebook_qz");
			userDoProblemInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			userDoProblemInfo.setExamdate(TimeUtil.getCurrentDate());
			userDoProblemInfo.setQuestionid(questionid);
			userDoProblemInfo.setFavid(useranswer);
			userDoProblemInfo.setLatitude("");
			userDoProblemInfo.setOperdate(TimeUtil.getCurrentDate());
			userDoProblemInfo.setPaperid(paperverwid);
			userDoProblemInfo.setPointid(chaptered);
			userDoProblemInfo.setUnitid(sectionid);
			userDoProblemInfo.setUserid(userid);
			userDoProblemInfo.setWebsite(CdeleduAgent.webType.getName());
			// Unlike every other record method, this one calls update rather than insert, so
			// whether a new row appears depends on updateUserDoProblemInfo.
			userDoProblemInfoDbService
					.updateUserDoProblemInfo(userDoProblemInfo);
			Logger.i(TAG, "收集用户做题信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户在线答疑时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param contentType
	 *            内容类型（必填）
	 * @param chapterid
	 *            章标识 ，选填
	 * @param pageid
	 *            页标识 ，选填
	 * @param themeid
	 *            主题（知识点）标识 ，选填
	 * @param siteCourseid
	 *            课程视频标识 （必填）
	 * @param floorNum
	 *            楼层(发贴的顺序号)，选填
	 */
	public static void faqUserRecord(String userid, String contentType,
			String chapterid, String pageid, String themeid,
			String siteCourseid, String floorNum) {
		// Only contentType and siteCourseid are required. The chapter, page, theme and floor
		// values are stored as given.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(contentType)) {
				Logger.e(TAG, "faqUserRecord()中contentType不可为空");
				return;
			} else if (StringUtil.isEmpty(siteCourseid)) {
				Logger.e(TAG, "faqUserRecord()中siteCourseid不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			UserAnswerInfo userAnswerInfo = new UserAnswerInfo();
			userAnswerInfo.setAppkey(appRunTimeInfo.getAppKey());
			userAnswerInfo.setChapterid(chapterid);
			userAnswerInfo.setContenttype(contentType);
			userAnswerInfo.setDatatype("faq");
			userAnswerInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			userAnswerInfo.setFloor(floorNum);
			userAnswerInfo.setLatitude("");
			userAnswerInfo.setOperdate(TimeUtil.getCurrentDate());
			userAnswerInfo.setPageid(pageid);
			userAnswerInfo.setSitecourseid(siteCourseid);
			userAnswerInfo.setThemeid(themeid);
			userAnswerInfo.setUserid(userid);
			userAnswerInfo.setWebsite(CdeleduAgent.webType.getName());
			userAnswerInfoDbService.insertUserAnswerInfo(userAnswerInfo);
			Logger.i(TAG, "收集用户答疑信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户购课时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param subjectid
	 *            课程所属学科id
	 * @param courseid
	 *            课程id
	 */
	public static void courseUserBuy(String userid, String subjectid,
			String courseid) {
		// Both subjectid and courseid are required. The pay date and the operation date are both
		// set from the clock at this call.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(subjectid)) {
				Logger.e(TAG, "courseUserBuy()中subjectid不可为空");
				return;
			} else if (StringUtil.isEmpty(courseid)) {
				Logger.e(TAG, "courseUserBuy()中courseid不可为空");
				return;
			}

			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			UserBuyClassInfo userBuyClassInfo = new UserBuyClassInfo();
			userBuyClassInfo.setAppkey(appRunTimeInfo.getAppKey());
			userBuyClassInfo.setCourseid(courseid);
			userBuyClassInfo.setDatatype("paycourse");
			userBuyClassInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			userBuyClassInfo.setLatitude("");
			userBuyClassInfo.setOperdate(TimeUtil.getCurrentDate());
			userBuyClassInfo.setPaydate(TimeUtil.getCurrentDate());
			userBuyClassInfo.setSubjectid(subjectid);
			userBuyClassInfo.setUserid(userid);
			userBuyClassInfo.setWebsite(CdeleduAgent.webType.getName());
			userBuyClassInfoDbService.insertUserBuyClassInfo(userBuyClassInfo);
			Logger.i(TAG, "收集用户购课信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户购书时调用
	 * 
	 * @param userid
	 *            用户id
	 * @param bookid
	 *            购书id
	 */
	public static void bookUserBuy(String userid, String bookid) {
		// bookid is the only required argument; userid may be empty.
		try {
			if (!isCollectInfo) {
				return;
			}
			if (StringUtil.isEmpty(bookid)) {
				Logger.e(TAG, "bookUserBuy()中bookid不可为空");
				return;
			}
			if (appRunTimeInfo == null)
				appRunTimeInfo = AppRunTimeInfo.getInstance(context,
						mobileSystem);
			initDB(context);
			UserBuyBookInfo userBuyBookInfo = new UserBuyBookInfo();
			userBuyBookInfo.setAppkey(appRunTimeInfo.getAppKey());
			userBuyBookInfo.setBookid(bookid);
			userBuyBookInfo.setDatatype("paybook");
			userBuyBookInfo.setDeviceid(appRunTimeInfo.getDeviceId());
			userBuyBookInfo.setLatitude("");
			userBuyBookInfo.setOperdate(TimeUtil.getCurrentDate());
			userBuyBookInfo.setPaydate(TimeUtil.getCurrentDate());
			userBuyBookInfo.setUserid(userid);
			userBuyBookInfo.setWebsite(CdeleduAgent.webType.getName());
			userBuyBookInfoDbService.insertUserBuyBookInfo(userBuyBookInfo);
			Logger.i("analysis", "收集用户购书信息");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传应用操作信息以及应用启动信息，app启动时调用此方法即可。
	 * 1、有网络时查询所有应用操作信息表，有记录则上传，上传成功后清空各表；
	 * 2、有应用启动信息则上传，成功后清空并插入本次启动信息，无记录则直接插入本次启动信息；
	 * 3、无网络时直接插入本次应用启动信息。
	 */
	public static void uploadAppCollectData() {
		// The work runs on a new thread, so this returns at once. The catch here only covers
		// starting the thread; exceptions inside run are not caught by it.
		try {
			new Thread() {
				public void run() {
					// Without a network connection, nothing is read or uploaded; only the current
					// launch is recorded, in the else branch.
					if (NetUtil.detectAvailable(CdeleduAgent.context)) {
						initDB(CdeleduAgent.context);
						List<Object> dataInfos = new ArrayList<Object>();
						// The table reads are grouped into one transaction on the DbHelper
						// database and committed right after the last read.
						final SQLiteDatabase db = DbHelper
								.getInstance(CdeleduAgent.context);
						db.beginTransaction();
						Logger.i(TAG, "开始查找数据");
						ArrayList<UserRegisterInfo> userRegisterInfos = userRegisterDbService
								.getUserRegisterInfos();
						ArrayList<UserLoginInfo> userLoginInfos = userLoginDbService
								.getUserLoginInfos();
						ArrayList<PreventUserInfo> preventUserInfos = preventUserInfoDbService
								.getPreventUserInfos();
						ArrayList<VideoInfo> videoInfos = videoInfoDbService
								.getVideoInfos();
						ArrayList<VideoPlayInfo> videoPlayInfos = videoPlayInfoDbService
								.getVideoPlayInfos();
						ArrayList<NoteInfo> noteInfos = noteInfoDbService
								.getNoteInfos();
						ArrayList<OperatInfo> opreatInfos = operatInfoDbService
								.getOperatInfos();
						ArrayList<DeleteInfo> deleteInfos = deleteInfoDbService
								.getDeleteInfos();
						ArrayList<DownloadVideoInfo> downloadVideoInfos = downloadVideoInfoDbService
								.getDownloadVideoInfos();
						ArrayList<UserDoProblemInfo> userDoProblemInfos = userDoProblemInfoDbService
								.getUserDoProblemInfos();
						ArrayList<UserAnswerInfo> userAnswerInfos = userAnswerInfoDbService
								.getUserAnswerInfos();
						ArrayList<UserBuyClassInfo> userBuyClassInfos = userBuyClassInfoDbService
								.getUserBuyClassInfos();
						ArrayList<UserBuyBookInfo> userBuyBookInfos = userBuyBookInfoDbService
								.getUserBuyBookInfos();
						ArrayList<AppRunTimeInfo> appRunTimeInfos = appRunTimeInfoDbService
								.getAppRunTimeInfos();
						// setTransactionSuccessful must come before endTransaction, or the
						// transaction is rolled back. Here it only wraps reads, so nothing is
						// written either way.
						db.setTransactionSuccessful();
						db.endTransaction();
						// Operation records from the thirteen tables are appended in a fixed
						// order, registration first and book purchases last. Run-time records are
						// left out because they go in their own upload.
						if (userRegisterInfos.size() != 0)
							dataInfos.addAll(userRegisterInfos);
						if (userLoginInfos.size() != 0)
							dataInfos.addAll(userLoginInfos);
						if (preventUserInfos.size() != 0)
							dataInfos.addAll(preventUserInfos);
						if (videoInfos.size() != 0)
							dataInfos.addAll(videoInfos);
						if (videoPlayInfos.size() != 0)
							dataInfos.addAll(videoPlayInfos);
						if (noteInfos.size() != 0)
							dataInfos.addAll(noteInfos);
						if (opreatInfos.size() != 0)
							dataInfos.addAll(opreatInfos);
						if (deleteInfos.size() != 0)
							dataInfos.addAll(deleteInfos);
						if (downloadVideoInfos.size() != 0)
							dataInfos.addAll(downloadVideoInfos);
						if (userDoProblemInfos.size() != 0)
							dataInfos.addAll(userDoProblemInfos);
						if (userAnswerInfos.size() != 0)
							dataInfos.addAll(userAnswerInfos);
						if (userBuyClassInfos.size() != 0)
							dataInfos.addAll(userBuyClassInfos);
						if (userBuyBookInfos.size() != 0)
							dataInfos.addAll(userBuyBookInfos);
						// The app-info request is made only when at least one operation record
						// exists. For example, if every operation table is empty, only the
						// run-time step below runs.
						if (dataInfos.size() != 0) {
							String appInfoJson = JsonUtil
									.getAppInfoJson(dataInfos);
							UploadAppInfo uploadAppInfo = new UploadAppInfo(
									appInfoJson,
									new RequestResponse() {
										@Override
										public void Success(String result) {
											// Only the literal reply "false" counts as failure.
											// Any other reply clears every operation table; the
											// run-time table is left to its own upload.
											if (!result.equals("false")) {
												deleteOperatTableContent();
												Logger.i(TAG,
														"清空所有应用操作信息数据");
											}
										}

										// On failure nothing is cleared, so the same records are
										// read and sent again on the next call.
										@Override
										public void Error() {
										}
									});
							// The app-info request starts before the run-time request. Its success
							// clears every operation table, but not the run-time table.
							uploadAppInfo.doRequest();
							Logger.i(TAG, "开始上传应用操作信息");
						} else {
							Logger.i(TAG, "未检测应用操作信息数据，未上传");
						}
						// Run-time rows are uploaded whenever any exist, whatever happened to the
						// operation records.
						if (appRunTimeInfos.size() != 0) {
							UploadMobileInfo uploadMobileInfo = new UploadMobileInfo(
									appRunTimeInfos, new RequestResponse() {
										@Override
										public void Success(String result) {
											// The table is cleared first and then refilled with
											// the current launch. The order matters: inserting
											// first would let the clear remove the new row.
											appRunTimeInfoDbService
													.clearTableAppRunTimeInfo();
											Logger.i(TAG, "清空应用启动信息");
											appRunTimeInfoDbService
													.insertAppRunTimeInfo();
											Logger.i(TAG, "插入本次应用启动信息");
										}

										// On failure the old run-time rows stay and the current
										// launch is not inserted, so this launch isn't recorded as
										// a row.
										@Override
										public void Error() {
										}
									});
							uploadMobileInfo.doRequest();
							Logger.i(TAG, "开始上传应用启动信息数据");
						} else {
							Logger.i(TAG, "未检测到应用启动信息数据，未上传，并插入本次启动信息");
							// With no stored run-time rows there is nothing to upload, so the
							// current launch becomes the first row.
							appRunTimeInfoDbService.insertAppRunTimeInfo();
						}
					} else {
						// This branch does not call initDB, so appRunTimeInfoDbService must
						// already exist, for example from init or an earlier record call.
						appRunTimeInfoDbService.insertAppRunTimeInfo();
						Logger.i(TAG, "没有网络，插入本次应用启动信息");
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有表的所有数据
	 */
	static void deleteAllTableContent(SQLiteDatabase db) {
		// Clears all fourteen tables, the run-time table included, in declaration order. An
		// exception from one clear skips the ones after it. The services must already have been
		// created by initDB.
		try {
			userRegisterDbService.clearTableUserRegisterInfo();
			userLoginDbService.clearTableUserLoginInfo();
			preventUserInfoDbService.clearTablePreventUserInfo();
			videoInfoDbService.clearTableVideoInfo();
			videoPlayInfoDbService.clearTableVideoPlayInfo();
			noteInfoDbService.clearTableNoteInfo();
			operatInfoDbService.clearTableOperatInfo();
			deleteInfoDbService.clearTableDeleteVideoInfo();
			downloadVideoInfoDbService.clearTableDownloadVideoInfo();
			userDoProblemInfoDbService.clearTableUserDoProblemInfo();
			userAnswerInfoDbService.clearTableUserAnswerInfo();
			userBuyClassInfoDbService.clearTableUserBuyClassInfo();
			userBuyBookInfoDbService.clearTableUserBuyBookInfo();
			appRunTimeInfoDbService.clearTableAppRunTimeInfo();
			Logger.i(TAG, "清空所有表数据");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有应用操作信息表的数据（不含应用启动信息表）
	 */
	private static void deleteOperatTableContent() {
		// Clears the thirteen operation tables only, leaving the run-time table alone, because the
		// run-time rows are cleared and refilled separately by their own upload callback.
		try {
			userRegisterDbService.clearTableUserRegisterInfo();
			userLoginDbService.clearTableUserLoginInfo();
			preventUserInfoDbService.clearTablePreventUserInfo();
			videoInfoDbService.clearTableVideoInfo();
			videoPlayInfoDbService.clearTableVideoPlayInfo();
			noteInfoDbService.clearTableNoteInfo();
			operatInfoDbService.clearTableOperatInfo();
			deleteInfoDbService.clearTableDeleteVideoInfo();
			downloadVideoInfoDbService.clearTableDownloadVideoInfo();
			userDoProblemInfoDbService.clearTableUserDoProblemInfo();
			userAnswerInfoDbService.clearTableUserAnswerInfo();
			userBuyClassInfoDbService.clearTableUserBuyClassInfo();
			userBuyBookInfoDbService.clearTableUserBuyBookInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化所有表操作类对象
	 * 
	 * @param context
	 */
	static void initDB(Context context) {
		// Each service is built once, on the first call that finds it null. Later calls do nothing
		// for existing services, so the context used is the one passed the first time. Services
		// that fail to construct stay null until a later call.
		try {
			if (userRegisterDbService == null)
				userRegisterDbService = new UserRegisterDbService(context);
			if (userLoginDbService == null)
				userLoginDbService = new UserLoginDbService(context);
			if (preventUserInfoDbService == null)
				preventUserInfoDbService = new PreventUserInfoDbService(context);
			if (videoInfoDbService == null)
				videoInfoDbService = new VideoInfoDbService(context);
			if (videoPlayInfoDbService == null)
				videoPlayInfoDbService = new VideoPlayInfoDbService(context);
			if (noteInfoDbService == null)
				noteInfoDbService = new NoteInfoDbService(context);
			if (operatInfoDbService == null)
				operatInfoDbService = new OperatInfoDbService(context);
			if (deleteInfoDbService == null)
				deleteInfoDbService = new DeleteInfoDbService(context);
			if (downloadVideoInfoDbService == null)
				downloadVideoInfoDbService = new DownloadVideoInfoDbService(
						context);
			if (userDoProblemInfoDbService == null)
				userDoProblemInfoDbService = new UserDoProblemInfoDbService(
						context);
			if (userAnswerInfoDbService == null)
				userAnswerInfoDbService = new UserAnswerInfoDbService(context);
			if (userBuyClassInfoDbService == null)
				userBuyClassInfoDbService = new UserBuyClassInfoDbService(
						context);
			if (userBuyBookInfoDbService == null)
				userBuyBookInfoDbService = new UserBuyBookInfoDbService(context);
			if (appRunTimeInfoDbService == null)
				appRunTimeInfoDbService = new AppRunTimeInfoDbService(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
