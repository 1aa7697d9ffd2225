/*
 * Fetches the user's paper scores for one course from the exam server and stores them locally as
 * score, answer, done-question and wrong-question rows. doInBackground signs and builds a GET
 * request and puts it on the application's Volley queue. The request receives this instance.
 * parseSynPaperScore reads the user and course ids that doInBackground stored in the public
 * fields, so doInBackground must run first. A network error sends message -1 to the handler. A
 * reply with code "1" writes a sync timestamp to a preference keyed by course and user.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.entity.ScoreInfo;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.service.PaperService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步答题记录
 */
public class UpdateRecordService {
	public UpdateRecordService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	private Context context;
	public String uid;
    public String sitecourseid;
    public String subjectId;
	private Handler handler;

	/**
	 * This method does not block: it builds the URL and enqueues the request, and the reply is
	 * handled later by UpdateRecordRequest.
	 */
	public void doInBackground(String subjectID,String userID,String sitecourseid) {
		this.subjectId = subjectID;
		this.uid = userID;
		this.sitecourseid = sitecourseid;
		HashMap<String, String> map = new HashMap<String, String>();
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		String time = simple.format(new Date());
		String Pkey = "";
		// For the two listed domains the signature also includes the course id and uses
		// PERSONAL_KEY3. Every other domain hashes userID + time + PERSONAL_KEY4, concatenated
		// with no separators.
		if (!"@chinaacc.com".equals(BaseApplication.domain) && !"@zikao365.com".equals(BaseApplication.domain)) {
			Pkey = MD5.getMD5((userID +time+ BaseConfig.getInstance().getConfig()
					.getProperty("PERSONAL_KEY4")));
		}
		else{
			Pkey = MD5.getMD5((userID +sitecourseid+time+ BaseConfig.getInstance().getConfig()
					.getProperty("PERSONAL_KEY3")));
		}
		map.put("userID", userID);
		map.put("courseID", sitecourseid);
		map.put("paperScoreIDs", PaperService.getPaperScoreIds(sitecourseid,userID));
		map.put("pkey", Pkey);
		map.put("time", time);
		map.put("platformSource", "1");

		// Each pair is prefixed with "&" and the first "&" then becomes "?". For example,
		// {userID=7, time=t} gives "&userID=7&time=t", then "?userID=7&time=t". HashMap order is
		// unspecified, and values are not URL-encoded beyond the space replacement below.
		String url = "";
		Map.Entry<String, String> entity;
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			entity = it.next();
			url += "&" + entity.getKey() + "=" + entity.getValue();
		}
		url = url.replaceFirst("&", "?");
		String m = (BaseConfig.getInstance().getConfig().getProperty("examapi")
				+ BaseConfig.getInstance().getConfig()
						.getProperty("EXAM_QZ_SYNPAPERSCORE_INTERFACE") + url)
				.replaceAll(" ", "%20");

		// Any Volley failure is reported to the caller only as an empty message -1.
		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-1);
			}
		};
		UpdateRecordRequest request = new UpdateRecordRequest(handler, this, m,
				ErrorListener);
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 下载数据
	 * @param result 
	 */
	public void parseSynPaperScore(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			String code = obj.getString("code");

			// Any other code writes nothing and leaves the sync timestamp unchanged.
			if ("1".equals(code)) {
				JSONArray paperScores = obj.getJSONArray("paperScores");

				int paperScoresNums = paperScores.length();
				for (int i = 0; i < paperScoresNums; i++) {
					JSONObject iObject = paperScores.getJSONObject(i);

					ScoreInfo scoreInfo = new ScoreInfo();
					scoreInfo.setPaperViewID(iObject.getString("paperViewID"));
					scoreInfo.setSiteCourseID(iObject.getString("siteCourseID"));
					// The server's autoScore is stored as the local total score.
					scoreInfo.setTotalScore(iObject.getString("autoScore"));
					scoreInfo.setPaperScore(iObject.getString("paperScore"));
					scoreInfo.setSpendtime(iObject.getString("spendTime"));
					scoreInfo.setPaperScoreID(iObject.getString("paperScoreID"));
					scoreInfo.setCenterID(iObject.getString("centerID"));
					scoreInfo.setCreateTime(iObject.getString("createTime"));

					JSONArray answers = iObject.getJSONArray("answers");

					int answersNums = answers.length();
					// A paper with an empty answers array is skipped entirely, and no score row is
					// inserted for it.
					if (answersNums > 0) {
						// Each paper gets its own transaction, so its score row and answer rows
						// commit together. endTransaction sits in finally, so the transaction is
						// closed even if a JSONException escapes mid-paper. That exception then
						// reaches the outer catch and stops the remaining papers.
						DatabaseUtil.getInstance().beginTransaction();
						try {
						// The returned local id, not the server's paperScoreID, links each answer
						// row to this score.
						int scoreId = ExamService.insertPaperResult(scoreInfo,this.sitecourseid,this.uid);
						QuestionResult recordInfo;
						for (int j = 0; j < answersNums; j++) {
							JSONObject jObject = answers.getJSONObject(j);
							recordInfo = new QuestionResult();
							recordInfo.setPaperScoreID(scoreId);
							recordInfo.setQuestionID(jObject
									.getString("questionID"));
							recordInfo.setUserAnswer(jObject
									.getString("userAnswer"));
							recordInfo.setUserScore(jObject
									.getString("userScore"));
							// A score above zero counts as correct, so "0.5" gives result 1. A
							// score of "0" gives result 0 and is also recorded as a wrong
							// question. A non-numeric score only prints the stack trace and leaves
							// the result unset.
							try {
								if (Float.parseFloat(recordInfo.getUserScore()) > 0) {
									recordInfo.setResult(1);
								} else {
									recordInfo.setResult(0);
									ExamService.insertErrorQuestion(this.sitecourseid,0,scoreInfo.getPaperViewID(),recordInfo.getQuestionID(),recordInfo.getUserAnswer(),this.uid);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							ExamService.insertDoneQuestion(scoreInfo.getPaperViewID(),this.uid,
									recordInfo.getQuestionID(),
									recordInfo.getResult());
							ExamService.insertQuestionResult(recordInfo);
						}
						DatabaseUtil.getInstance().setTransactionSuccessful();
						} finally {
							DatabaseUtil.getInstance().endTransaction();
						}
					}
				}

				// The key joins course and user with no separator: course "12" and user "34" give
				// "update-exam-record-1234".
				ExamPreference examPreference = new ExamPreference(context);
				examPreference.writeString("update-exam-record-"
						+ this.sitecourseid + this.uid, DateUtil
						.getString(new Date()));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
