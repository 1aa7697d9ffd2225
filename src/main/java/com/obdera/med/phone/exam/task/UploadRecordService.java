/*
 * Uploads the user's unsynced exam scores and marks each uploaded score locally with the server's
 * id. doInBackground reads scores from the last 7 days whose synstatus is null via
 * selectRecordScore, and each score's answers via selectRecordAnswer. It builds JSON through
 * answers, paperScore and paperScores, and posts it as one form field through postWithString.
 * parseResult then writes the server's new id into synstatus of each matching local row through
 * updateRecoredStatus. That removes the row from later selections. The POST runs on the calling
 * thread, and Android rejects network calls on the main thread.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.exam.entity.Record;
import com.obdera.med.phone.exam.entity.ScoreInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传答题记录
 */
@SuppressWarnings("deprecation")
public class UploadRecordService {
	private Context context;

	public UploadRecordService(Context context) {
		this.context = context;
	}

	/**
	 * Runs synchronously and can block for up to the connect and read timeouts of postWithString.
	 */
	public void doInBackground(String userID) {
		String url=BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_PAPERSCORESUBMIT_INTERFACE");
		HashMap<String, String> map = new HashMap<String, String>();
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		String time = simple.format(new Date());
		String Pkey = "";
		// The signature scheme matches the download service, except that the literal "1" stands
		// where the course id would be.
		if (!"@chinaacc.com".equals(BaseApplication.domain) && !"@zikao365.com".equals(BaseApplication.domain)) {
			Pkey = MD5.getMD5((userID +time+ BaseConfig.getInstance().getConfig()
					.getProperty("PERSONAL_KEY4")));
		}
		else{
			Pkey = MD5.getMD5((userID +"1"+time+ BaseConfig.getInstance().getConfig()
					.getProperty("PERSONAL_KEY3")));
		}
		map.put("userID", userID);
		map.put("pkey", Pkey);
		map.put("time", time);
		map.put("platformSource", "1");
		String m = (BaseConfig.getInstance().getConfig().getProperty("examapi")+url);
		ArrayList<JSONObject> paperScores = new ArrayList<JSONObject>();
		ArrayList<ScoreInfo> scoreInfos = selectRecordScore(userID);
		for (ScoreInfo scoreInfo: scoreInfos) {
			ArrayList<Record> answers = selectRecordAnswer( scoreInfo.getPaperScoreID());
			// Scores whose siteCourseID is empty or not all digits are left out of the upload,
			// after their answers have already been queried. For example, "123" is kept and "12a"
			// is skipped.
			if(TextUtils.isEmpty(scoreInfo.getSiteCourseID()) || !isNumeric(scoreInfo.getSiteCourseID())){
				continue;
			}
			JSONObject paperScore = paperScore(scoreInfo,answers(answers));
			paperScores.add(paperScore);
		}
		// With no eligible scores this still posts {"paperScores":[]}.
		map.put("paperScores", paperScores(paperScores));
		// A null encoding makes postWithString use UTF-8. A null result means a non-200 status or
		// an exception, and in that case nothing is marked.
		String result = UploadRecordService.postWithString(m,map,null);
		if(result != null){
			parseResult(result);
		}
	}
	
	public void parseResult(String result){
		try {
			// A body without the text "code" is ignored, and any parse or database exception is
			// printed and swallowed.
			if(result.contains("code")){
			JSONObject j = new JSONObject(result);
			int code = j.getInt("code");
			// paperOldScoreID echoes the local _id that was sent as paperScoreID, and
			// paperNewScoreID becomes that row's synstatus.
			if(code==1){
				JSONArray jResult = j.getJSONArray("result");
				int resultnum = jResult.length();
				for (int i = 0; i < resultnum; i++) {
					JSONObject iObject = jResult.getJSONObject(i);
					String paperNewScoreID = iObject.getString("paperNewScoreID");
					String paperOldScoreID = iObject.getString("paperOldScoreID");
					//修改答题记录状态
					updateRecoredStatus(paperNewScoreID,paperOldScoreID);
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询用户7天内未同步的成绩记录
	 * @param uid
	 */
	public ArrayList<ScoreInfo> selectRecordScore(String uid){
		ArrayList<ScoreInfo> scoreInfos = new ArrayList<ScoreInfo>();
		// The age check compares julianday values in local time, strictly under 7 days. The inner
		// join drops scores that have no matching qz_paper row. Column order fixes the getString
		// indices 0 to 7, and a._id (index 5) becomes paperScoreID.
		String sql = "select a.paperViewid,a.sitecourseid,a.totalscore,a.paperscore,a.spendtime,a._id,b.centerid,a.createtime from qz_member_paper_score as a inner join qz_paper as b on a.paperviewid = b.paperviewid where a.synstatus is null and julianday(datetime('now','localtime'))-julianday(a.CreateTime)< 7 and a.userid = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, new String[] { String.valueOf(uid) });
		ScoreInfo scoreInfo;
		while (cursor.moveToNext()) {
			scoreInfo = new ScoreInfo();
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
	
	/**
	 * Takes the local score _id and returns all answer rows for it.
	 */
	public ArrayList<Record> selectRecordAnswer(String paperScoreId){
		ArrayList<Record> records = new ArrayList<Record>();
		String sql = "select questionid,useranswer,userscore from qz_member_paper_question where paperscoreid = ?";
		Cursor cursor  =DatabaseUtil.getInstance().rawQuery(sql, new String[] { String.valueOf(paperScoreId) });
		Record record;
		while(cursor.moveToNext()){
			record = new Record();
			record.setQuestionID(cursor.getString(0));
			record.setUserAnswer(cursor.getString(1));
			record.setUserScore(cursor.getString(2));
			records.add(record);
		}
		cursor.close();
		return records;
	}
	
	/**
	 * 根据paperScoreID更新更新导出答题记录的状态
	 * @param paperScoreId
	 */
	public static void updateRecoredStatus(String paperScoreId,String paperOldScoreID){
		// Both values are quoted with sqlEscapeString because the statement is built as text
		// rather than with bound arguments.
		String sql = "update qz_member_paper_score set synstatus = " + DatabaseUtils.sqlEscapeString(paperScoreId)
				+ " where _id = " + DatabaseUtils.sqlEscapeString(paperOldScoreID);
		DatabaseUtil.getInstance().execSQL(sql);
	}

	/**
	 * If an exception occurs, the records added before it are still returned.
	 */
	public static JSONArray answers(ArrayList<Record> records){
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
	
	public static JSONObject paperScore(ScoreInfo s, JSONArray answers){
		JSONObject paperScore = new JSONObject();
		try {
			paperScore.put("paperScoreID", s.getPaperScoreID());
			paperScore.put("paperViewID", s.getPaperViewID());
			paperScore.put("siteCourseID", s.getSiteCourseID());
			// The local total score is sent as both autoScore and lastScore, and the download side
			// reads autoScore back into the total score.
			paperScore.put("autoScore", s.getTotalScore());
			paperScore.put("lastScore", s.getTotalScore());
			paperScore.put("paperScore", s.getPaperScore());
			paperScore.put("spendTime", s.getSpendtime());
			paperScore.put("centerID", s.getCenterID());
			paperScore.put("createTime", s.getCreateTime());
			paperScore.put("userID", s.getUserID());
			paperScore.put("answers", answers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paperScore;
	}
	
	/**
	 * Wraps the list as {"paperScores":[...]}, and returns "" if building the JSON fails.
	 */
	public static String paperScores(ArrayList<JSONObject> paperScores){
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
	 * Sends the map as an application/x-www-form-urlencoded POST, with a 10-second connect timeout
	 * and a 10-second read timeout.
	 */
	public static String postWithString(String url, Map<String, String> m,
			String encoding) {
		if (!StringUtil.isNotNull(encoding)) {
			encoding = "UTF-8";
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (m != null) {
			Map.Entry<String, String> entity;
			Iterator<Map.Entry<String, String>> it = m.entrySet().iterator();
			while (it.hasNext()) {
				entity = it.next();
				nvps.add(new BasicNameValuePair(entity.getKey(), entity
						.getValue()));
			}
		}
		DefaultHttpClient httpClient = null;

		try {
			// 设置连接超时和 Socket 超时
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, encoding));
			HttpResponse response = httpClient.execute(httppost);
			// Only status 200 returns a body, which is always decoded as UTF-8 whatever encoding
			// was used for the request. Any other status aborts the request and returns null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String sResponse = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				return sResponse;
			} else {
				httppost.abort();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A new client is built and its connection manager shut down on every call, so
			// connections are never reused.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Matches only when the whole string is digits. The empty string also matches, so callers test
	 * emptiness separately.
	 */
	public static boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   Matcher isNum = pattern.matcher(str);
		 
		   return isNum.matches();
	}

}
