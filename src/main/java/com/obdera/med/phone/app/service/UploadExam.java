/*
 * Pushes locally stored exam attempts to the exam server, then pulls the user's exam records back
 * into the local database. upload reads recent unsynced score rows with selectRecordScore and
 * their per-question answers with selectRecordAnswer. It builds JSON through answers, paperScore
 * and paperScores and sends one signed GET request. On a code 1 reply it marks each local row with
 * the server's id through updateRecoredStatus. After a code 1 reply, after a network error, or
 * when there is nothing to upload, it calls getOnlineExamRecord, which writes the fetched scores
 * and answers inside one transaction per paper.
 */
package com.obdera.med.phone.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.entity.Record;
import com.obdera.med.phone.exam.entity.ScoreInfo;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.service.PaperService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadExam {

	private static final String TAG = "SYNC";

	/**
	 * The context argument is not kept, so instances hold no state.
	 */
	public UploadExam(Context context) {

	}

	/**
	 * The varargs argument is not read; the user id from PageExtra drives both the local query and
	 * the request signature.
	 */
	public void upload(String... strings) {
		String user_id = PageExtra.getUid();
		ArrayList<JSONObject> paperScores = new ArrayList<JSONObject>();
		ArrayList<ScoreInfo> scoreInfos = selectRecordScore(user_id);
		if (!scoreInfos.isEmpty()) {
			for (ScoreInfo scoreInfo : scoreInfos) {
				ArrayList<Record> answers = selectRecordAnswer(scoreInfo
						.getPaperScoreID());
				// isNumeric accepts the empty string because its pattern allows zero digits, so
				// the isEmpty test is what drops empty ids; "105" passes, while "" and "10a" are
				// left out of the upload even though their answers were already queried.
				if (!TextUtils.isEmpty(scoreInfo.getSiteCourseID())
						&& isNumeric(scoreInfo.getSiteCourseID())) {// sitecouse是数字才是有效数据
					JSONObject paperScore = paperScore(scoreInfo,
							answers(answers));
					paperScores.add(paperScore);
				}
			}
			// Even when every row was filtered out, the request is still sent, with an empty
			// paperScores array.
			Map<String, String> map = new HashMap<String, String>();
			// The date, such as 2020-03-15, is both sent as time and mixed into pkey, so the
			// server can recompute the signature from the same fields.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date());
			String Pkey = "";
			// Two domain values sign with PERSONAL_KEY3 and a literal "1" between user id and
			// date; every other domain signs with PERSONAL_KEY4 and no "1".
			if ("@chinaacc.com".equals(BaseApplication.domain)
					|| "@zikao365.com".equals(BaseApplication.domain)) {
				Pkey = MD5.getMD5(user_id
						+ "1"
						+ time
						+ BaseConfig.getInstance().getConfig()
								.getProperty("PERSONAL_KEY3"));
			} else {
				Pkey = MD5.getMD5(user_id
						+ time
						+ BaseConfig.getInstance().getConfig()
								.getProperty("PERSONAL_KEY4"));
			}
			map.put("userID", user_id);
			map.put("pkey", Pkey);
			map.put("time", time);
			map.put("platformSource", "1");
			// The scores travel as one query parameter holding a JSON string of the form
			// {"paperScores":[...]}.
			map.put("paperScores", paperScores(paperScores));
			String api = BaseConfig.getInstance().getConfig()
					.getProperty("examapi")
					+ BaseConfig.getInstance().getConfig()
							.getProperty("EXAM_QZ_PAPERSCORESUBMIT_INTERFACE");
			String url = StringUtil.getRequestUrl(api, map);
			Logger.v(TAG, "exam qz paper score submit\n\turl:" + url);
			Request<String> request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							Logger.v(TAG, "exam qz paper score submit\n\tresult:"
									+ result);
							try {
								// A reply without "code", or with a code other than 1, ends here
								// without fetching online records.
								if (result != null && result.contains("code")) {
									JSONObject j = new JSONObject(result);
									if (j.getInt("code") == 1) {
										JSONArray array = j
												.getJSONArray("result");
										int length = array.length();
										for (int i = 0; i < length; i++) {
											JSONObject object = array
													.getJSONObject(i);
											// Each entry pairs the local row id (paperOldScoreID)
											// with the server id (paperNewScoreID); storing it in
											// synstatus keeps selectRecordScore from picking that
											// row again.
											String paperNewScoreID = object
													.getString("paperNewScoreID");
											String paperOldScoreID = object
													.getString("paperOldScoreID");
											updateRecoredStatus(
													paperNewScoreID,
													paperOldScoreID);
										}
										// The fetch starts only after every status update in the
										// loop has run.
										getOnlineExamRecord();
									}
								}
							} catch (Exception e) {
								// A parse failure, such as a missing key in one entry, leaves the
								// remaining entries unmarked and skips getOnlineExamRecord.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.e("SYNC", "提交用户做题记录错误" + error.toString());
							// A network failure still triggers the download, so server records are
							// fetched even when the upload did not go through.
							getOnlineExamRecord();
						}
					});
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			Logger.v("SYNC", "没有做题记录");
			getOnlineExamRecord();
		}
	}

	public ArrayList<ScoreInfo> selectRecordScore(String uid) {
		ArrayList<ScoreInfo> scoreInfos = new ArrayList<ScoreInfo>();
		// Only rows of uid with a null synstatus and created less than 7 days ago in local time
		// are returned; a row created 8 days ago gives a julianday difference of 8 and is never
		// uploaded. The inner join also drops scores whose paper has no qz_paper row.
		String sql = "select a.paperViewid,a.sitecourseid,a.totalscore,a.paperscore,a.spendtime,a._id,b.centerid,a.createtime from qz_member_paper_score as a inner join qz_paper as b on a.paperviewid = b.paperviewid where a.synstatus is null and julianday(datetime('now','localtime'))-julianday(a.CreateTime)< 7 and a.userid = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,
				new String[] { String.valueOf(uid) });
		while (cursor.moveToNext()) {
			ScoreInfo scoreInfo = new ScoreInfo();
			// The getString indexes follow the select column order, so changing the select list
			// means changing these indexes.
			scoreInfo.setPaperViewID(cursor.getString(0));
			scoreInfo.setSiteCourseID(cursor.getString(1));
			scoreInfo.setTotalScore(cursor.getString(2));
			scoreInfo.setPaperScore(cursor.getString(3));
			scoreInfo.setSpendtime(cursor.getString(4));
			scoreInfo.setPaperScoreID(cursor.getString(5));
			scoreInfo.setCenterID(cursor.getString(6));
			scoreInfo.setCreateTime(cursor.getString(7));
			scoreInfo.setUserID(uid);
			scoreInfos.add(scoreInfo);
		}
		cursor.close();
		return scoreInfos;
	}

	public ArrayList<Record> selectRecordAnswer(String paperScoreId) {
		ArrayList<Record> records = new ArrayList<Record>();
		// The id comes from the _id column read by selectRecordScore.
		String sql = "select questionid,useranswer,userscore from qz_member_paper_question where paperscoreid = "
				+ paperScoreId;
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Record record = new Record();
			record.setQuestionID(cursor.getString(0));
			record.setUserAnswer(cursor.getString(1));
			record.setUserScore(cursor.getString(2));
			records.add(record);
		}
		cursor.close();
		return records;
	}

	/**
	 * Writes the server's score id into synstatus of the local row whose _id is paperOldScoreID; a
	 * non-null synstatus is what excludes the row from later uploads.
	 */
	public static void updateRecoredStatus(String paperScoreId,
			String paperOldScoreID) {
		String sql = "update qz_member_paper_score set synstatus = "
				+ DatabaseUtils.sqlEscapeString(paperScoreId) + " where _id = "
				+ DatabaseUtils.sqlEscapeString(paperOldScoreID);
		DatabaseUtil.getInstance().execSQL(sql);
	}

	/**
	 * Both autoScore and lastScore carry the local total score; if a put throws, the error is
	 * printed and the partly filled object is returned.
	 */
	public static JSONObject paperScore(ScoreInfo scoreInfo, JSONArray answers) {
		JSONObject paperScore = new JSONObject();
		try {
			paperScore.put("paperScoreID", scoreInfo.getPaperScoreID());
			paperScore.put("paperViewID", scoreInfo.getPaperViewID());
			paperScore.put("siteCourseID", scoreInfo.getSiteCourseID());
			paperScore.put("autoScore", scoreInfo.getTotalScore());
			paperScore.put("lastScore", scoreInfo.getTotalScore());
			paperScore.put("paperScore", scoreInfo.getPaperScore());
			paperScore.put("spendTime", scoreInfo.getSpendtime());
			paperScore.put("centerID", scoreInfo.getCenterID());
			paperScore.put("createTime", scoreInfo.getCreateTime());
			paperScore.put("userID", scoreInfo.getUserID());
			paperScore.put("answers", answers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paperScore;
	}

	/**
	 * On failure this returns an empty string, which upload still sends as the paperScores
	 * parameter.
	 */
	public static String paperScores(ArrayList<JSONObject> paperScores) {
		JSONObject jPaperScores = new JSONObject();
		JSONArray scoreArrays = new JSONArray();
		try {
			for (JSONObject paperScore : paperScores) {
				scoreArrays.put(paperScore);
			}
			jPaperScores.put("paperScores", scoreArrays);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jPaperScores.toString();
	}

	/**
	 * Each record becomes one object of questionID, userAnswer and userScore; an exception stops
	 * the loop and returns the entries built so far.
	 */
	public static JSONArray answers(ArrayList<Record> records) {
		JSONArray answer = new JSONArray();
		try {
			for (Record record : records) {
				JSONObject jobject = new JSONObject();
				jobject.put("questionID", record.getQuestionID());
				jobject.put("userAnswer", record.getUserAnswer());
				jobject.put("userScore", record.getUserScore());
				answer.put(jobject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return answer;
	}

	/**
	 * matches() needs the whole string to be zero or more digits: "2019" and "" give true, "-1"
	 * and "1.5" give false; a null argument would throw in matcher, which the isEmpty check in
	 * upload prevents.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * The signature here always uses PERSONAL_KEY3 without the "1", whatever the domain, and time
	 * comes from DateUtil.getString rather than the yyyy-MM-dd format used in upload.
	 */
	public void getOnlineExamRecord() {
		HashMap<String, String> map = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		String userID = PageExtra.getUid();
		String Pkey = MD5.getMD5(userID
				+ time
				+ BaseConfig.getInstance().getConfig()
						.getProperty("PERSONAL_KEY3"));
		map.put("userID", userID);
		map.put("courseID", "");
		map.put("paperScoreIDs", PaperService.getPaperScoreIds(userID));
		map.put("pkey", Pkey);
		map.put("time", time);
		map.put("platformSource", "1");
		String api = BaseConfig.getInstance().getConfig()
				.getProperty("examapi")
				+ BaseConfig.getInstance().getConfig()
						.getProperty("EXAM_QZ_SYNPAPERSCOREBATCH_INTERFACE");
		String url = StringUtil.getRequestUrl(api, map);
		Logger.v(TAG, "get online exam record\n\turl:" + url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Logger.v(TAG, "get online exam record\n\tresult:" + result);
						try {
							JSONObject object = new JSONObject(result);
							String code = object.getString("code");
							// code is read with getString, so a numeric 1 in the reply also
							// matches "1".
							if ("1".equals(code)) {
								JSONArray paperScores = object
										.getJSONArray("paperScores");
								int paperScoresNums = paperScores.length();
								for (int i = 0; i < paperScoresNums; i++) {
									JSONObject iObject = paperScores
											.getJSONObject(i);
									ScoreInfo scoreInfo = new ScoreInfo();
									scoreInfo.setPaperViewID(iObject
											.getString("paperViewID"));
									scoreInfo.setSiteCourseID(iObject
											.getString("siteCourseID"));
									scoreInfo.setTotalScore(iObject
											.getString("autoScore"));
									scoreInfo.setPaperScore(iObject
											.getString("paperScore"));
									scoreInfo.setSpendtime(iObject
											.getString("spendTime"));
									scoreInfo.setPaperScoreID(iObject
											.getString("paperScoreID"));
									scoreInfo.setCenterID(iObject
											.getString("centerID"));
									scoreInfo.setCreateTime(iObject
											.getString("createTime"));
									JSONArray answers = iObject
											.getJSONArray("answers");
									int answersNums = answers.length();
									// A paper with an empty answers array is skipped entirely, and
									// no score row is inserted for it.
									if (answersNums > 0) {
										// The score row and all its question rows commit together;
										// the finally block always ends the transaction, so an
										// exception before setTransactionSuccessful rolls back
										// this paper, and a JSONException also stops the later
										// papers.
										DatabaseUtil.getInstance()
												.beginTransaction();
										try {
											// The returned local id links every QuestionResult of
											// this paper to the new score row.
											int scoreId = ExamService
													.insertPaperResult(
															scoreInfo,
															scoreInfo
																	.getSiteCourseID(),
															PageExtra.getUid());
											for (int j = 0; j < answersNums; j++) {
												JSONObject jObject = answers
														.getJSONObject(j);
												QuestionResult recordInfo = new QuestionResult();
												recordInfo.setPaperScoreID(scoreId);
												recordInfo.setQuestionID(jObject
														.getString("questionID"));
												recordInfo.setUserAnswer(jObject
														.getString("userAnswer"));
												recordInfo.setUserScore(jObject
														.getString("userScore"));
												try {
													// A score above zero marks the answer correct
													// (result 1), while zero or less marks it wrong and
													// adds an error-question entry; "2.5" gives 1 and
													// "0" gives 0. An unparsable score is printed, and
													// this code then sets no result.
													if (Float.parseFloat(recordInfo
															.getUserScore()) > 0) {
														recordInfo.setResult(1);
													} else {
														recordInfo.setResult(0);
														ExamService
																.insertErrorQuestion(
																		scoreInfo
																				.getSiteCourseID(),
																		0,
																		scoreInfo
																				.getPaperViewID(),
																		recordInfo
																				.getQuestionID(),
																		recordInfo
																				.getUserAnswer(),
																		PageExtra
																				.getUid());
													}
												} catch (NumberFormatException e) {
													e.printStackTrace();
												}
												// The done-question and question-result rows are
												// written for every answer, correct or not.
												ExamService.insertDoneQuestion(
														scoreInfo
																.getPaperViewID(),
														PageExtra.getUid(),
														recordInfo.getQuestionID(),
														recordInfo.getResult());
												ExamService
														.insertQuestionResult(recordInfo);
											}
											DatabaseUtil.getInstance()
													.setTransactionSuccessful();
										} finally {
											DatabaseUtil.getInstance()
													.endTransaction();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A download failure is only logged and is not retried.
						Logger.i(TAG, "获取做题记录失败"+error.toString());
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
}
