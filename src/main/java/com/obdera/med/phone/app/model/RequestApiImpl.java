/*
 * Builds request URLs for RequestTypeImpl constants by joining a base endpoint from getApi with
 * query parameters. Each call to getRequestUrl starts with a fresh random number, platformSource
 * "1" and the current time. It then adds per-type values from PageExtra, the app version or the
 * constant's arg. It also adds a pkey: an MD5 of chosen values, the time and a key read from the
 * properties in pro. Other EnumType values fall back to the superclass, as they do in getApi.
 */
package com.obdera.med.phone.app.model;

import android.content.Context;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.Arg;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RequestApiImpl extends RequestApi {
	public final static String TAG = "RequestApi";
	/**
	 * Public and mutable. While true, every built URL, pkey included, is logged at debug level,
	 * and log prints stack traces.
	 */
	public static boolean isDebug = true;

	public RequestApiImpl(Context context) {
		super(context);
	}

	@Override
	public String getRequestUrl(EnumType requestType) {
		// Stays empty for a constant with no case, such as Default, and that empty string is
		// logged and returned.
		String url = "";
		if (requestType instanceof RequestTypeImpl) {
			RequestTypeImpl type = (RequestTypeImpl) requestType;
			// The same string is sent as a parameter and hashed into pkey, so both must come from
			// this single value.
			String ptime = DateUtil.getString(new Date());// 传入时间，参与生成pkey
			Map<String, String> datas = new HashMap<String, String>();
			// A new Random is made on each call; nextLong may be negative, so the value can start
			// with a minus sign.
			datas.put("random", String.valueOf(new Random().nextLong()));// 随机数
			datas.put("platformSource", "1");// 手机传1
			// Read from the shared field on the enum constant, not passed in, so the caller must
			// set type.arg before the URL is built.
			Arg arg = type.arg;
			String pkey = "";
			String uid = "";
			switch (type) {
			case Free_Cware:// 获免费课件
				// Values are joined with no separator, in this order: subject id, time, key.
				pkey = MD5.getMD5(PageExtra.getSubjectid() + ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				datas.put("ptime", ptime);
				datas.put("courseID", PageExtra.getSubjectid());
				datas.put("version", String.valueOf(PhoneUtil.getVerCode(context)));
				// The two-argument getRequestUrl inherited from RequestApi combines the base and
				// the parameters.
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Cware:// 购买课件
				pkey = MD5.getMD5(PageExtra.getSid() + PageExtra.getSubjectid() + ptime + pro.getProperty("PERSONAL_KEY3"));
				// Parameter names differ by endpoint and must match exactly: this case sends
				// "time", Free_Cware sends "ptime" and Video sends "Ptime".
				datas.put("time", ptime);
				datas.put("courseID", PageExtra.getSubjectid());
				datas.put("sid", PageExtra.getSid());
				datas.put("pkey", pkey);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Video:// 获取章节列表
				// classid is added only when arg is set, and it is not part of this pkey.
				if (arg != null)
					datas.put("classid", arg.arg1());// 购买课件id
				// Uses getMD5Asp rather than getMD5, and puts the key before the time.
				pkey = MD5.getMD5Asp(pro.getProperty("PERSONAL_KEY1") + ptime);
				datas.put("Pkey", pkey);
				datas.put("Ptime", ptime);
				datas.put("sid", PageExtra.getSid());
				datas.put("type", "0");
				// Buyers send GetType "2" with their user name; everyone else sends GetType "1"
				// and no name.
				if(PageExtra.isBuy()){
					datas.put("GetType", "2");
					datas.put("UserName", PageExtra.getUserName());
				}else{datas.put("GetType", "1");}
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Class_Sequence:// 课件顺序
				datas.put("time", ptime);
				pkey = MD5.getMD5(ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Major:// 获取用户免费
				String subjectStr = "0";
				// The literal "0" is both hashed and sent as deviceID.
				pkey = MD5.getMD5(subjectStr + ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				datas.put("time", ptime);
				datas.put("deviceID", subjectStr);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case User_Load:// 上传用户头像
				String url2 = "";
				// Without an arg, imgurl is sent empty and the hash covers uid, an empty string,
				// the time and the key.
				if (arg != null)
					url2 = arg.arg1();
				uid = PageExtra.getUid();
				pkey = MD5.getMD5(uid + url2 + ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				datas.put("time", ptime);
				datas.put("uid", uid);
				datas.put("imgurl", url2);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case History_Upload:// 上传听课记录
				String history = "";
				if (arg != null)
					history = arg.arg1();
				// History cases hash with PERSONAL_KEY rather than PERSONAL_KEY3.
				pkey = MD5.getMD5(history + ptime + pro.getProperty("PERSONAL_KEY"));
				datas.put("pkey", pkey);
				datas.put("ptime", ptime);
				datas.put("history", history);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Get_Record:// 获取听课记录
				uid = PageExtra.getUid();
				String cid = PageExtra.getSubjectid();
				pkey = MD5.getMD5(uid + cid + ptime + pro.getProperty("PERSONAL_KEY"));
				datas.put("pkey", pkey);
				datas.put("ptime", ptime);
				datas.put("uid", PageExtra.getUid());
				datas.put("courseid", PageExtra.getSubjectid());
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Subject:// 我的课程
				pkey = MD5.getMD5(PageExtra.getSid() + ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				datas.put("time", ptime);
				datas.put("sid", PageExtra.getSid());
				datas.put("version", String.valueOf(PhoneUtil.getVerCode(context)));
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Banner:// 广告位
				String imgpx = "";
				String appkey = PhoneUtil.getAppKey(context);
				// imgpx is always empty here, so the hash is in effect appkey plus time plus key.
				pkey = MD5.getMD5(imgpx + appkey + ptime + pro.getProperty("PERSONAL_KEY1"));
				datas.put("pkey", pkey);
				datas.put("time", ptime);
				datas.put("imgpx", imgpx);
				datas.put("appkey",appkey); //手机标识
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Course_State:// 获取用户学习信息
					// Sends the version name, where Free_Cware and Subject send the numeric
					// version code.
					datas.put("version", PhoneUtil.getVerName(context));
					datas.put("time", ptime);
					datas.put("uid", PageExtra.getUid());
					datas.put("courseID", PageExtra.getSubjectid());
					pkey = MD5.getMD5(PageExtra.getUid() + PageExtra.getSubjectid() + ptime + pro.getProperty("PERSONAL_KEY3"));
					datas.put("pkey", pkey);
					url = getRequestUrl(getApi(requestType), datas);
				break;
			case My_Exam:// 我的考试
				String uid1 = PageExtra.getUid();
				String version = PhoneUtil.getVerName(context);
				datas.put("time", ptime);
				datas.put("uid", PageExtra.getUid());
				datas.put("version", version);
				// platformSource is always "1" from the start of the method, so the hash covers
				// uid, "1", version, time and key.
				pkey = MD5.getMD5(uid1 + datas.get("platformSource") + version + ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case User_Study_State:// 更多听课记录（用户听课时长）
				String uid2 = PageExtra.getUid();
				String version2 = PhoneUtil.getVerName(context);
				datas.put("time", ptime);
				datas.put("uid", PageExtra.getUid());
				datas.put("version", version2);
				pkey = MD5.getMD5(uid2 + datas.get("platformSource") + version2 + ptime + pro.getProperty("PERSONAL_KEY3"));
				datas.put("pkey", pkey);
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case Course_History_Upload:// 上传听课记录
				// arg is not null-checked here, so it must be set. A null arg throws
				// NullPointerException, which getRequest catches before returning null.
				pkey = MD5.getMD5(arg.arg1() + ptime + pro.getProperty("PERSONAL_KEY"));
				datas.put("pkey", pkey);
				datas.put("ptime", ptime);
				datas.put("history", arg.arg1());
				url = getRequestUrl(getApi(requestType), datas);
				break;
			case History_Online:// 获取听课记录
				uid = PageExtra.getUid();
				cid = PageExtra.getSubjectid();
				pkey = MD5.getMD5(uid + cid + ptime + pro.getProperty("PERSONAL_KEY"));
				datas.put("pkey", pkey);
				datas.put("ptime", ptime);
				datas.put("uid", PageExtra.getUid());
				datas.put("courseid", PageExtra.getSubjectid());
				url = getRequestUrl(getApi(requestType), datas);
				break;
			}
			// Logs the type's desc next to the URL, including empty URLs.
			if (isDebug) Logger.d(TAG, type.desc + " url=" + url);
		} else {
			url = super.getRequestUrl(requestType);
		}
		return url;
	}

	@Override
	public String getApi(EnumType type) {
		// Each case joins a host property and a path property. A missing property is joined as the
		// text "null".
		String api = "";
		if (type instanceof RequestTypeImpl) {
			RequestTypeImpl requestType = (RequestTypeImpl) type;
			switch (requestType) {
			case Free_Cware:// 免费课件
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_SUBJECT_INTERFACE");
				break;
			case Cware:// 购买课件
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_CWARE_INTERFACE");
				break;
			case Video:// 获取章节列表
				// The path is a literal; only the host comes from properties.
				api = api + pro.getProperty("cwareapi") + "/Course/getCourseDetail";
				break;
			case Class_Sequence:// 课件顺序
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_GET_CWARE_CLASS_NAME");
				break;
			case Major:// 获取用户免费
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_MAJOR_INTERFACE");
				break;
			case User_Load:// 上传用户头像
				api = api + pro.getProperty("courseapi") + pro.getProperty("USER_UPLOAD_INFO");
				break;
			case History_Upload:// 上传听课记录
				// History_Upload and Course_History_Upload use the same endpoint.
				api = api + pro.getProperty("examapi") + pro.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
				break;
			case Get_Record:// 获取听课记录
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_HISTORY_GETNEXTBEGINETIME_INTERFACE");
				break;
			case Subject:// 我的课程
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_MYSUBJECT_INTERFACE");
				break;
			case Banner:// 广告位
				api = api + pro.getProperty("analysisapi") + pro.getProperty("COURSE_INFORMATION_INTERFACE");
				break;
			case Course_State:// 获取用户学习信息
				api = api + pro.getProperty("courseapi") + pro.getProperty("USER_COURSE_REPORT");
				break;
			case My_Exam:// 我的考试
				api = api + pro.getProperty("courseapi") + pro.getProperty("MY_EXAM");
				break;
			case User_Study_State:// 更多听课记录（用户听课时长）
				api = api + pro.getProperty("courseapi") + pro.getProperty("USER_STUDY_TIME");
				break;
			case Course_History_Upload:// 上传听课记录
				api = api + pro.getProperty("examapi") + pro.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
				break;
			case History_Online:// 获取听课记录
				// History_Online and Get_Record use the same endpoint.
				api = api + pro.getProperty("courseapi") + pro.getProperty("COURSE_HISTORY_GETNEXTBEGINETIME_INTERFACE");
				break;
			}
			// Removes whitespace around the joined values, such as trailing spaces on a property.
			api = api.trim();
		} else {
			api = super.getApi(type);
		}
		return api;
	}

	/**
	 * Reports only while isDebug is set and only when the throwable has a message; one with a null
	 * message is dropped silently.
	 */
	public static void log(Throwable e) {
		if (isDebug) {
			if (e != null && e.getMessage() != null) {
				e.printStackTrace();
				Logger.i(TAG, e.getMessage() + "--");
			}
		}
	}
}
