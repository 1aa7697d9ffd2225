/*
 * Posts a question to the server on a background thread and reports the outcome to a Handler as
 * SUCCESS or FAILED. doInBackground takes one of two routes. It can send a map the caller passed
 * to execute. Otherwise it builds the map from the Question, the current uid and user name and the
 * ChapterInput, and code chooses the endpoint. onPostExecute runs on the main thread and parses
 * the JSON reply. It writes the returned ids and create time into the map and the Question,
 * deletes the draft and stores the question as submitted. A null, unparsable or non-"1" reply goes
 * to saveQuestion, which marks the question unsubmitted and may store it as a draft.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.ChapterInput;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.faq.util.UploadUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSubmitTask extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private Map<String, String> mParams;
	private Question mQuestion;
	private Handler mHandler;
	/**
	 * Used when execute gets no map: "1", empty or null picks the common question path and "2" the
	 * topic path. "3" posts nothing, so the result is null and saveQuestion runs.
	 */
	private String code;
	private ChapterInput chapterInput;

	public static final int FAILED = 0;
	public static final int SUCCESS = 1;
	/**
	 * Read only in saveQuestion: a value of 4, with the subject flag set and a real course id,
	 * makes a failed question be stored as a draft.
	 */
	private int TYPE;

	public QuestionSubmitTask(Context context, Handler handler, Question mQuestion,
			String code, ChapterInput chapterInput,int TYPE) {
		super();
		this.mHandler = handler;
		this.mContext = context;
		this.mQuestion = mQuestion;
		this.code = code;
		this.chapterInput = chapterInput;
		this.TYPE = TYPE;
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		String json = null;

		// A map passed to execute wins over code, and its "Jy_url" key picks the player endpoint
		// over the topic one.
		if (params != null && (mParams = params[0]) != null) {// 上传到服务器的参数
			FaqApiUtil faqApiUtil;
			String url;
			if (mParams.get("Jy_url") != null) {
				faqApiUtil = new FaqApiUtil();
				url = faqApiUtil.faqUploadTextPlayer();
				Logger.i("submit_play_url = ",
						StringUtil.getRequestUrl(url, mParams));
			} else {
				faqApiUtil = new FaqApiUtil();
				url = faqApiUtil.faqUploadTextTopic();
				Logger.i("submit_question_url = ",
						StringUtil.getRequestUrl(url, mParams));
			}
			json = UploadUtil.postWithString(url, mParams, "utf-8");
		} else {//进入正常逻辑
			if ("1".equals(code) || "".equals(code) || code == null) {
				// 正常问答
				FaqApiUtil faqApiUtil = new FaqApiUtil();
				String uid = PageExtra.getUid();
				String userName = PageExtra.getUserName();

				// 1.0封装参数
				mParams = faqApiUtil.faqCommonMaps(uid, userName, mQuestion,
						chapterInput);
				// 2.0请求URL
				String url = faqApiUtil.faqUploadTextCommon();
				Logger.i("submit_nomal_url = ",
						StringUtil.getRequestUrl(url, mParams));
				// 3.0请求返回的值
				json = UploadUtil.postWithString(url, mParams, "utf-8");

			} else if ("2".equals(code)) {
				// 主题问答
				String uid = PageExtra.getUid();
				String userName = PageExtra.getUserName();
				// The topic path reads chapterInput, so it must be non-null here. Title and
				// content are added on top of the map FaqTopicMaps returns.
				FaqApiUtil faqApiUtil = new FaqApiUtil();
				// 封装参数
				mParams = faqApiUtil.FaqTopicMaps(uid, userName, mQuestion, 20,
						chapterInput.getQuestionNum(),
						chapterInput.getChapterNum());
				// 添加标题
				mParams.put("title", mQuestion.getTitle());
				// 添加content
				mParams.put("content", mQuestion.getContent());
				String url = faqApiUtil.faqUploadTextTopic();
				Logger.i("submit_question_url = ",
						StringUtil.getRequestUrl(url, mParams));
				// 请求
				json = UploadUtil.postWithString(url, mParams, "utf-8");
			} else if ("3".equals(code)) {
				// 课程问答
			}
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("code");

				if (code != null && "1".equals(code)) {
					// When faqID is itself a JSON object, the ids are read from inside it. Two
					// fields mean only createTime and faqID, so parentID is empty. More fields
					// also supply topicID as the parent. Otherwise the ids sit at the top level of
					// the reply.
					if (result.contains("\"faqID\":{\"")) {
						JSONObject object = obj.getJSONObject("faqID");
						if (object.length() == 2) {
							mParams.put("createTime",
									object.getString("createTime"));
							mParams.put("questionID", object.getString("faqID"));
							mParams.put("parentID", "");
						} else {
							mParams.put("createTime",
									object.getString("createTime"));
							mParams.put("questionID", object.getString("faqID"));
							mParams.put("parentID", object.getString("topicID"));
						}
						if (!mParams.get("parentID").equals("")) {
							mQuestion.setTopicId(mParams.get("parentID"));
						}
						// 草稿箱状态已提交，草稿箱列表需删除此题，去掉未上传状态
						QuestionService.deleteDraft(PageExtra.getUid(),
								mQuestion.getTime(), "2", "1");

						mQuestion.setId(Integer.parseInt(mParams
								.get("questionID")));
						String getqNo = mQuestion.getqNo();
						// A missing, empty or literal "null" question number becomes "0", and any
						// other value is kept.
						if (getqNo == null || "".equals(getqNo)
								|| "null".equals(getqNo)) {
							mQuestion.setqNo("0");
						} else {
							mQuestion.setqNo(mQuestion.getqNo());
						}
						// 已提交
						mQuestion.setIsSubmit("1");
						// The time is overwritten only after deleteDraft, which needs the original
						// local time to find the draft.
						mQuestion.setTime(mParams
								.get("createTime"));
						mQuestion.setUid(PageExtra.getUid());
						QuestionService.insertQuestionMap(null, mQuestion, "2");
						Message m = mHandler.obtainMessage(SUCCESS);
						mHandler.sendMessage(m);
					} else {
						// topicID is required on this path; if it is missing, the JSONException
						// sends the question to saveQuestion instead.
						mParams.put("createTime", obj.getString("createTime"));
						mParams.put("questionID", obj.getString("faqID"));
						mParams.put("parentID", obj.getString("topicID"));
						mQuestion.setTopicId(mParams.get("parentID"));
						// 草稿箱状态已提交，草稿箱列表需删除此题，去掉未上传状态
						QuestionService.deleteDraft(PageExtra.getUid(),
								mQuestion.getTime(), "2", "1");
						mQuestion
						.setTime(mParams.get("createTime"));

						mQuestion.setId(Integer.parseInt(mParams
								.get("questionID")));
						// 已提交
						mQuestion.setIsSubmit("1");
						mQuestion.setTeacher("");
						String getqNo = mQuestion.getqNo();
						if (getqNo == null || "".equals(getqNo)
								|| "null".equals(getqNo)) {
							mQuestion.setqNo("0");
						} else {
							mQuestion.setqNo(mQuestion.getqNo());
						}
						mQuestion.setUid(PageExtra.getUid());
						QuestionService.insertQuestionMap(null, mQuestion, "2");
						Message m = mHandler.obtainMessage(SUCCESS);
						mHandler.sendMessage(m);
					}
				} else {
					saveQuestion();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveQuestion();
			}
		} else {
			saveQuestion();
		}

		super.onPostExecute(result);
	}

	/**
	 * Marks the question unsubmitted and sends FAILED with a message text. The local store is
	 * updated only when the user's subject flag is set, the course id is not null, empty or "0",
	 * and TYPE is 4.
	 */
	private void saveQuestion() {

		// 提交失败，保存到草稿箱
		String content = mQuestion.getContent();
		// Content is cut at the first "<img", so "text<img src=...>" becomes "text", and any
		// markup after it is dropped as well.
		if (content.contains("<img")) {
			mQuestion
					.setContent(content.substring(0, content.indexOf("<img")));
		}
		// 未提交
		mQuestion.setIsSubmit("2");
		mQuestion.setAnswer(null);
		mQuestion.setHasAnswer(0);
		mQuestion.setId(mQuestion.get_id());
		mQuestion.setTime(mQuestion.getTime());
		mQuestion.setFloorNumber("0");
		Message m = mHandler.obtainMessage(FAILED);
		m.obj = "提交失败，保存到草稿箱";
		mHandler.sendMessage(m);
		mQuestion.setUid(PageExtra.getUid());
		if (Preference.getInstance_2().readIsSubject(PageExtra.getUid())) {
			if (null != mQuestion.getCourseID()
					&& !"".equals(mQuestion.getCourseID())
					&& !"0".equals(mQuestion.getCourseID())
					&& TYPE == 4) {
				QuestionService.deleteDraft(PageExtra.getUid(),
						mQuestion.getTime(), "2", "1");
				QuestionService.insertQuestionMap(null, mQuestion, "2");
			}
		}
	}
}
