/*
 * Downloads exam data from the configured exam API and writes it to the local database: the
 * centers of a course, the papers of a center, the simulated-exam parts, and the questions,
 * options and paper-question links of a paper view. Each fetch builds a parameter map whose pkey
 * is an MD5 of request fields, today's date and a configured key, with fields and key chosen by
 * BaseApplication.domain. getWithStream sends that map as a GET query, and each caller makes up to
 * three attempts while it returns null. The paper and question fetches first check ApiCache and
 * the local data, and go to the network only when the cache is due or nothing is stored. Writes
 * run inside DatabaseUtil transactions, and each successful paper or question load stamps its
 * cache key.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Environment;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.entity.PaperQuestion;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.entity.QuestionOption;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.service.InsertService;
import com.obdera.med.phone.exam.service.PaperService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAllPaperService {
	/**
	 * Passed to the parsers and to the network availability check.
	 */
	private Context context;

	public UpdateAllPaperService(Context context) {
		this.context = context;
	}

	/**
	 * 更新章节内容
	 * 
	 * @param courseID
	 * @return
	 */
	public ArrayList<Center> startCenterTask(final String courseID) {
		// Always empty, so the server is asked for centers without an update-time filter.
		String updateTime = "";
		// 解析请求数据
		String ptime;
		Map<String, String> map = new HashMap<String, String>();
		// The pkey includes this date string, so the key changes each calendar day on the device
		// clock.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		ptime = df.format(new Date());
		String Pkey;
		// 如果是會計域名，将采用用户旧Pkey
		if ("@chinaacc.com".equals(BaseApplication.domain)
				|| "@zikao365.com".equals(BaseApplication.domain)) {
			// For the two listed domains the key is MD5(uid + courseID + date + PERSONAL_KEY3).
			Pkey = MD5.getMD5(PageExtra.getUid()
					+ courseID
					+ ptime
					+ BaseConfig.getInstance().getConfig()
							.getProperty("PERSONAL_KEY3"));
		} else {
			// For every other domain the key covers only the date and PERSONAL_KEY4, not the
			// course or user.
			Pkey = MD5.getMD5(ptime
					+ BaseConfig.getInstance().getConfig()
							.getProperty("PERSONAL_KEY4"));
		}
		map.put("courseID", courseID);
		map.put("updateTime", updateTime);
		map.put("pkey", Pkey);
		map.put("time", ptime);
		map.put("userID", PageExtra.getUid());
		map.put("platformSource", "1");

		InputStream inputStream = getWithStream(
				BaseConfig.getInstance().getConfig().getProperty("examapi")
						+ BaseConfig.getInstance().getConfig()
								.getProperty("EXAM_QZ_CENTER_INTERFACE"),
				map);
		// i counts attempts: the loop adds at most two more, three in total, and stops as soon as
		// one returns a stream.
		int i = 1;

		while (inputStream == null && i < 3) {
			inputStream = getWithStream(
					BaseConfig.getInstance().getConfig()
							.getProperty("examapi")
							+ BaseConfig.getInstance().getConfig()
									.getProperty("EXAM_QZ_CENTER_INTERFACE"),
					map);
			i++;
		}
		ArrayList<Center> centers = null;
		if (inputStream != null) {// 请求成功
			 centers = CenterRequest.parseCenter(context, inputStream);
			// Stored centers are replaced only when the parse yields a non-empty list, so an empty
			// or failed response leaves the old rows in place.
			if (centers != null && !centers.isEmpty()) {
				DatabaseUtil.getInstance().beginTransaction();

				// Old centers for this course and user are deleted first, so centers the server no
				// longer lists disappear.
				InsertService.deleteCenter(courseID,
						map.get("userID"));
				for (Center center : centers) {
					InsertService.updateCenter(center);
				}
				DatabaseUtil.getInstance().setTransactionSuccessful();
				DatabaseUtil.getInstance().endTransaction();
			}

		}
		// Null when all three attempts fail or the parser returns null.
		return centers;
	}

	/***
	 * 更新试卷数据
	 * 
	 * @param centerID
	 * @return
	 */
	public ArrayList<Paper> startPaperTask(String centerID) {
		ArrayList<Paper> papers = null;
		// The network path is taken when the cache entry for interface name plus centerID is due,
		// or when no paper view is stored for this center and user; otherwise the stored rows are
		// returned without a request.
		if (ApiCache
				.isUpdateCache(1,
						BaseConfig.getInstance().getConfig()
								.getProperty("EXAM_QZ_PAPER_INTERFACE")
								+ centerID)
				|| !PaperService.hasPaperView(centerID, PageExtra.getUid())) {

		} else {
			papers = PaperService.getpaperView(centerID, PageExtra.getUid());
			return papers;
		}
		// 解析请求数据
		Map<String, String> map = new HashMap<String, String>();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String ptime = df.format(new Date());
		String Pkey;
		// 如果是會計域名，将采用用户旧Pkey
		if (!"@chinaacc.com".equals(BaseApplication.domain)
				&& !"@zikao365.com".equals(BaseApplication.domain)) {
			// Note the reversed domain test: here the other domains use MD5(centerID + date +
			// PERSONAL_KEY4), while the two listed domains use MD5(centerID + "1" + date +
			// PERSONAL_KEY3).
			Pkey = MD5.getMD5(centerID
					+ ptime
					+ BaseConfig.getInstance().getConfig()
							.getProperty("PERSONAL_KEY4"));
		} else {
			Pkey = MD5.getMD5(centerID
					+ "1"
					+ ptime
					+ BaseConfig.getInstance().getConfig()
							.getProperty("PERSONAL_KEY3"));
		}

		map.put("pkey", Pkey);
		map.put("time", ptime);
		map.put("centerID", centerID);
		map.put("platformSource", "1");
		InputStream inputStream = getWithStream(
				BaseConfig.getInstance().getConfig().getProperty("examapi")
						+ BaseConfig.getInstance().getConfig()
								.getProperty("EXAM_QZ_PAPER_INTERFACE"),
				map);
		int i = 1;

		while (inputStream == null && i < 3) {
			inputStream = getWithStream(
					BaseConfig.getInstance().getConfig()
							.getProperty("examapi")
							+ BaseConfig.getInstance().getConfig()
									.getProperty("EXAM_QZ_PAPER_INTERFACE"),
					map);
			i++;
		}
		if (inputStream != null) {// 请求成功
			papers = PaperRequest.parseQzPaper(inputStream, context, centerID);
			if (papers != null && !papers.isEmpty()) {
				DatabaseUtil.getInstance().beginTransaction();
				InsertService pInsertService = new InsertService();
				// Deletes every stored paper of the center before the new list is inserted.
				pInsertService.deletePaper(centerID);
				for (Paper paper : papers) {
					InsertService.updatePaper(paper, centerID);
				}
				DatabaseUtil.getInstance().setTransactionSuccessful();
				DatabaseUtil.getInstance().endTransaction();
			}
			// The part fetch and the cache stamp run whenever any response arrived, even if the
			// parsed paper list is null or empty, so the next call within the cache period reads
			// local data.
			startPaperPartTask(centerID);
			ApiCache.setNowCacheFlag(BaseConfig.getInstance().getConfig()
					.getProperty("EXAM_QZ_PAPER_INTERFACE") + centerID);
		}

		return papers;
	}

	/***
	 * 更新试卷的仿真考试的部分
	 * 
	 * @param centerID
	 */
	private void startPaperPartTask(String centerID) {
		// Always empty; the map built here only passes centerID and this value on.
		String updateTime = "";
		// 解析请求数据
		Map<String, String> map = new HashMap<String, String>();
		map.put("centerID", centerID);
		map.put("updateTime", updateTime);
		map.put("platformSource", "1");
		updateQzPaperPart(map.get("centerID"), updateTime);
	}

	/***
	 * 解析仿真考试
	 * 
	 * 
	 * @param centerID
	 * @param updateTime
	 */
	public void updateQzPaperPart(String centerID, String updateTime) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("centerID", centerID);
		map.put("updateTime", updateTime);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String ptime = df.format(new Date());
		String Pkey;
		// 如果是 會計域名，要採用用戶舊的 Pkey
		if ("@chinaacc.com".equals(BaseApplication.domain)
				|| "@zikao365.com".equals(BaseApplication.domain)) {
			// The listed domains sign centerID, date and PERSONAL_KEY3; the others sign only the
			// date and PERSONAL_KEY4.
			Pkey = MD5.getMD5(centerID
					+ ptime
					+ BaseConfig.getInstance().getConfig()
							.getProperty("PERSONAL_KEY3"));
		} else {
			Pkey = MD5.getMD5(ptime
					+ BaseConfig.getInstance().getConfig()
							.getProperty("PERSONAL_KEY4"));
		}
		map.put("pkey", Pkey);
		map.put("time", ptime);
		map.put("platformSource", "1");
		// The cast holds because getWithStream returns either a ByteArrayInputStream or null.
		ByteArrayInputStream inputStream = (ByteArrayInputStream) getWithStream(
				BaseConfig.getInstance().getConfig().getProperty("examapi")
						+ BaseConfig.getInstance().getConfig()
								.getProperty("EXAM_QZ_PAPERPART_INTERFACE"),
				map);
		int i = 1;

		while (inputStream == null && i < 3) {
			inputStream = (ByteArrayInputStream) getWithStream(
					BaseConfig.getInstance().getConfig()
							.getProperty("examapi")
							+ BaseConfig.getInstance().getConfig()
									.getProperty("EXAM_QZ_PAPERPART_INTERFACE"),
					map);
			i++;
		}
		if (inputStream != null) {// 请求成功
			// Nothing is written when all three attempts fail.
			Parser.parseQzPaperPart(inputStream, context);
		}
	}

	/***
	 * 获取试卷中的习题
	 * 
	 * @param strPaperViewID
	 *            paperView id
	 * 
	 * @param paperID
	 *            paper id
	 */
	public void startQuestionTask(String strPaperViewID, int paperID) {
		// 是否存在数据
		ArrayList<String> exisIDs = ExamService.getExamQuestionIds(paperID);
		// Offline, the method returns without touching stored questions.
		if (NetUtil.detectAvailable(context)) {
			// A fetch happens when the cache entry for interface name plus paper-view id is due,
			// or when the paper has no stored question ids yet.
			if (ApiCache.isUpdateCache(
					1,
					BaseConfig
							.getInstance()
							.getConfig()
							.getProperty(
									"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE")
							+ strPaperViewID) || exisIDs.isEmpty()) {

				Map<String, String> map = new HashMap<String, String>();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String ptime = df.format(new Date());
				String Pkey;
				// 如果是會計域名，将采用用户旧Pkey
				if ("@chinaacc.com".equals(BaseApplication.domain)
						|| "@zikao365.com".equals(BaseApplication.domain)) {
					// For the listed domains the key is MD5(paperViewID + "1" + date +
					// PERSONAL_KEY3); otherwise MD5(paperViewID + date + PERSONAL_KEY4).
					Pkey = MD5.getMD5(strPaperViewID
							+ "1"
							+ ptime
							+ BaseConfig.getInstance().getConfig()
									.getProperty("PERSONAL_KEY3"));
				} else {
					Pkey = MD5.getMD5(strPaperViewID
							+ ptime
							+ BaseConfig.getInstance().getConfig()
									.getProperty("PERSONAL_KEY4"));
				}
				map.put("pkey", Pkey);
				map.put("time", ptime);
				map.put("paperViewID", strPaperViewID);
				map.put("platformSource", "1");
				InputStream inputStream = getWithStream(
						BaseConfig.getInstance().getConfig()
								.getProperty("examapi")
								+ BaseConfig
										.getInstance()
										.getConfig()
										.getProperty(
												"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"),
						map);
				int i = 1;
				while (inputStream == null && i < 3) {
					inputStream = getWithStream(
							BaseConfig.getInstance().getConfig()
									.getProperty("examapi")
									+ BaseConfig
											.getInstance()
											.getConfig()
											.getProperty(
													"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"),
							map);
					i++;
				}
				if (inputStream != null) {
					// The whole parse runs in one transaction, so all question, option and link
					// inserts are committed together.
					DatabaseUtil.getInstance().beginTransaction();
					try {
						String result = getString(inputStream);
						// The cache is stamped only when parsing reports success, so a failed
						// parse leads to a new fetch on the next call.
						if (parseQuestionResult(result)) {
							ApiCache.setNowCacheFlag(BaseConfig.getInstance()
									.getConfig()
									.getProperty(
											"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE")
									+ strPaperViewID);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after a caught exception as well, so rows written before a failure
					// are committed.
					DatabaseUtil.getInstance().setTransactionSuccessful();
					DatabaseUtil.getInstance().endTransaction();
				}
			}
		}

	}

	/**
	 * inputStream to String
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String getString(InputStream inputStream) {
		// Decodes with the platform default charset; getWithStream produced the bytes as UTF-8.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			// readLine drops line breaks, so a body of "a" newline "b" becomes "ab"; this is
			// harmless for JSON.
			while ((line = reader.readLine()) != null) {
				sb.append(line);

			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returns null on a read error; parseQuestionResult then fails inside its own try and
			// returns false.
			return null;
		}
		return sb.toString();
	}

	/***
	 * 解析习题
	 * 
	 * @param qResult
	 *            内容
	 * @return boolean true 解析插入成功 false 解析插入失败
	 */
	public static boolean parseQuestionResult(String qResult) {
		boolean blResult = false;
		try {
			InsertService pInsertService = new InsertService();
			// Image root is the external storage path plus the configured imagepath folder.
			String imageRootPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator
					+ BaseConfig.getInstance().getConfig()
							.getProperty("imagepath");
			JSONObject qObject = new JSONObject(qResult);
			String strCode = qObject.getString("code");
			// Any code other than "1" returns false without writing anything.
			if ("1".equals(strCode)) {
				JSONArray questionInfoList = qObject
						.getJSONArray("questionInfoList");
				int qInfoNums = questionInfoList.length();
				for (int i = 0; i < qInfoNums; i++) {
					Question question = new Question();
					JSONObject jsonObject = questionInfoList.getJSONObject(i);

					question.setId(jsonObject.getString("questionID"));
					question.setParentID(jsonObject.getString("parentID"));
					question.setQuesTypeID(jsonObject.getInt("quesTypeID"));
					question.setQuesViewType(jsonObject
							.getString("quesViewType"));
					// -------content--------
					HashMap<String, Object> map1 = Parser
							.replaceWithDownload(
									jsonObject.getString("content"),
									imageRootPath);
					question.setContent(jsonObject.getString("content"));

					for (Map.Entry<String, String> m : ((HashMap<String, String>) map1
							.get("map")).entrySet()) {
						ImageUtil.download(m.getKey(), m.getValue());
					}
					// -------answer-------
					map1 = Parser.replaceWithDownload(
							jsonObject.getString("answer"), imageRootPath);
					question.setAnswer(jsonObject.getString("answer"));

					for (Map.Entry<String, String> m : ((HashMap<String, String>) map1
							.get("map")).entrySet()) {
						ImageUtil.download(m.getKey(), m.getValue());
					}
					// --------analysis-------
					map1 = Parser.replaceWithDownload(
							jsonObject.getString("analysis"), imageRootPath);
					question.setAnalysis(jsonObject.getString("analysis"));

					for (Map.Entry<String, String> m : ((HashMap<String, String>) map1
							.get("map")).entrySet()) {
						ImageUtil.download(m.getKey(), m.getValue());
					}
					// limitMinute, splitScore, status and modifyStatus are optional: a missing one
					// is logged and skipped, while any other missing field aborts the whole parse.
					try {
						question.setLimitMinute(jsonObject
								.getString("limitMinute"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A score that is not a number throws NumberFormatException, ending the parse
					// with false.
					float score = Float.valueOf(jsonObject.getString("score"));
					question.setScore(score);
					question.setCreateTime(jsonObject.getString("createTime"));
					try {
						question.setSplitScore(jsonObject.optLong("splitScore"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						question.setStatus(jsonObject.getString("status"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					question.setCreator(jsonObject.getString("creator"));
					try {
						question.setModifyStatus(jsonObject
								.getString("modifyStatus"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					InsertService.updateQuestion(question);
				}
				// ----------QuestionOption------
				JSONArray questionOptionList = qObject
						.getJSONArray("questionOptionList");
				int qOptionNums = questionOptionList.length();
				for (int i = 0; i < qOptionNums; i++) {
					QuestionOption qOption = new QuestionOption();
					JSONObject jsonObject = questionOptionList
							.getJSONObject(i);
					qOption.setQuestionId(jsonObject.getString("questionID"));
					// --------qOption过滤
					HashMap<String, Object> map1 = Parser
							.replaceWithDownload(
									jsonObject.getString("quesOption"),
									imageRootPath);
					qOption.setQuesOption(jsonObject.getString("quesOption"));

					for (Map.Entry<String, String> m : ((HashMap<String, String>) map1
							.get("map")).entrySet()) {
						ImageUtil.download(m.getKey(), m.getValue());
					}
					qOption.setSequence(jsonObject.getString("sequence"));
					qOption.setQuesValue(jsonObject.getString("quesValue"));

					InsertService.updateQuestionOptoion(qOption);
				}
				// --------paperQuestionList----
				JSONArray paperQuestionList = qObject
						.getJSONArray("paperQuestionList");
				int paperQuestionNums = paperQuestionList.length();
				for (int i = 0; i < paperQuestionNums; i++) {
					PaperQuestion paperQuestion = new PaperQuestion();
					JSONObject jsonObject = paperQuestionList.getJSONObject(i);
					paperQuestion.setQuestionID(jsonObject
							.getString("questionID"));
					paperQuestion.setPaperID(jsonObject.getString("paperID"));
					paperQuestion.setPartID(jsonObject.getString("partID"));
					paperQuestion.setParentID(jsonObject.getString("parentID"));
					paperQuestion.setLimitMinute(jsonObject
							.getString("limitMinute"));
					paperQuestion.setScore(jsonObject.getString("score"));
					paperQuestion.setSequence(jsonObject.getString("sequence"));
					paperQuestion
							.setCreateTime(jsonObject.getString("createTime"));
					paperQuestion.setSplitScore(jsonObject
							.getString("splitScore"));
					paperQuestion.setCreator(jsonObject.getString("creator"));
					InsertService.updatePaperQuestion(paperQuestion);
				}
				// True only when all three arrays were read and inserted without an exception.
				blResult = true;

			}
		} catch (Exception e) {
			// Rows inserted before the failure are not removed here.
			e.printStackTrace();
			return blResult;
		}
		return blResult;
	}

	/**
	 * 使用HttpGet方法获取InputStream
	 * 
	 * @param url
	 * @param paramMap
	 * @return
	 */
	public static InputStream getWithStream(String url,
			Map<String, String> paramMap) {
		DefaultHttpClient httpclient = null;
		String param = "";

		// Each entry adds "&key=value"; values are appended as given, without URL encoding.
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			param += new StringBuilder().append("&").append(entry.getKey())
					.append("=").append(entry.getValue()).toString();
		}

		// Turns the first "&" into "?", so {courseID=5, time=t} gives "?courseID=5&time=t" in
		// HashMap order; an empty map leaves the URL unchanged.
		param = param.replaceFirst("&", "?");
		// Only spaces are escaped in the final URL.
		url = new StringBuilder().append(url).append(param).toString()
				.replaceAll(" ", "%20");

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are 10 seconds each, so one attempt can take about 20
			// seconds, and three attempts about a minute.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);

			if (response.getStatusLine().getStatusCode() == 200) {
				String buf = null;

				// The body is read fully into memory, so the returned stream stays readable after
				// the connection manager is shut down in finally.
				buf = EntityUtils.toString(response.getEntity(), "UTF-8");

				ByteArrayInputStream bIn = new ByteArrayInputStream(
						buf.getBytes("UTF-8"));

				return bIn;
			} else {
				// Any non-200 status aborts the request and falls through to return null, like an
				// exception does.
				httpget.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
