/*
 * Uploads the image at path in the background with origin "FAQ", then continues the submission
 * chain. A non-empty returned URL is appended to the content as an img tag. The task then hands
 * off to UploadAmrTask if the question has an audio path, otherwise straight to
 * QuestionSubmitTask, passing the same map along. A null reply, a JSON error or an empty URL leads
 * to saveQuestion, which sends FAILED and may store a draft.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.crypto.MD5;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.ChapterInput;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.faq.util.UploadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传图片任务
 * 
 */
public class UploadImageTask extends
		AsyncTask<Map<String, String>, Void, String> {
	private Handler handler;
	private String path;
	private Question question;
	private Context con;
	private String code;
	private Map<String, String> mmap;
	private ChapterInput chapterInput;

	private int TYPE;

	// 失败标识
	public static final int UPLOAD_IMAGE_FAIL_FAIL = 22;
	public static final int UPLOAD_IMAGE_FAIL = 21;
	/**
	 * Sent as soon as the image URL arrives, before any audio upload or submit, so a later failure
	 * still sends FAILED after it.
	 */
	public static final int IMAGE_SUCCESS = 999;

	public UploadImageTask(Context con, Handler handler, String path,
			Question question, String code, ChapterInput chapterInput,int TYPE) {
		super();
		this.handler = handler;
		this.path = path;
		this.question = question;
		this.con = con;
		this.code = code;
		this.chapterInput = chapterInput;
		this.TYPE = TYPE;
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		mmap = params[0];
		FaqApiUtil faqApiUtil = new FaqApiUtil();
		String url = faqApiUtil.faqUploadImageApi();
		String time = faqApiUtil.getTime();

		Map<String, String> map = new HashMap<String, String>();
		// The securecode depends on this origin, so changing it also changes the signature sent.
		String origin = "FAQ";
		map.put("origin", origin); // 基本固定
		map.put("time", time);
		String securecode = MD5.md54Picture("YOUR_SECURE_KEY" + origin + time, 16);

		map.put("securecode", securecode);

		String json = UploadUtil.postImage(url, map, path);

		if (json==null) {
			json=null;
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);

				// With a "code" key, only "1" with a non-empty result succeeds, and "-1" or "0"
				// save a draft. Any other code value also saves a draft.
				if (object.has("code")) {
					String _code = object.getString("code");
					if (_code != null) {
						if ("1".equals(_code)) {
							// 成功
							String url = object.getString("result");
							if (url != null && !"".equals(url)) {
								setContent(url);
							} else {
								saveQuestion();
							}
						} else if ("-1".equals(_code)) {
							saveQuestion();
						} else if ("0".equals(_code)) {
							saveQuestion();
						} else {
							saveQuestion();
						}
					} else {
						saveQuestion();
					}
				} else {
					// Without a "code" key, a non-empty "result" alone counts as success; a
					// missing "result" throws and the question is saved as a draft.
					String url = object.getString("result");
					if (url != null && !"".equals(url)) {
						setContent(url);
					} else {
						saveQuestion();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				saveQuestion();
			}
		} else {
			saveQuestion();
		}
	}

	private void setContent(String url) {
		Message m = handler.obtainMessage(IMAGE_SUCCESS);
		handler.sendMessage(m);
		// For example, content "hi" and url "u" become "hi<img src="u"/>".
		String content = question.getContent() + "<img src=\"" + url + "\"/>";
		question.setContent(content);

		if (mmap != null)
			mmap.put("content", content);
		question.setTime(question.getTime());
		// Uploading the image first puts the img tag before the cdel_voice tag that UploadAmrTask
		// appends.
		if (question.getAmrPath() != null) {
			new UploadAmrTask(con, handler, question.getAmrPath(), question, code,chapterInput,TYPE)
					.execute(mmap);
		} else {
			new QuestionSubmitTask(con, handler, question, code, chapterInput,TYPE).execute(mmap);

		}
	}

	/**
	 * Unlike the other two saveQuestion methods, this one leaves the content as it is and does not
	 * cut it at "<img". The draft is stored under the same subject flag, course id and TYPE 4
	 * rule.
	 */
	private void saveQuestion() {
		question.setContent(question.getContent());
		question.setAnswer(null);
		question.setHasAnswer(0);
		question.setIsSubmit("2");
		question.setUid(PageExtra.getUid());
		question.setAmrPath(question.getAmrPath());
		question.setImagePath(question.getImagePath());
		question.setTime(question.getTime());
		question.setFloorNumber("0");

		Message m = handler.obtainMessage(QuestionSubmitTask.FAILED);
		handler.sendMessage(m);

		if (Preference.getInstance_2().readIsSubject(PageExtra.getUid())) {
			if (null != question.getCourseID() && !"".equals(question.getCourseID())
					&& !"0".equals(question.getCourseID())
					&& TYPE == 4) {
				QuestionService.deleteDraft(PageExtra.getUid(),
						question.getTime(), "2", "1");
				QuestionService.insertQuestionMap(null, question, "2");
			}
		}

	}
}
