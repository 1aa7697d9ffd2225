/*
 * Uploads the audio file at path to the upload endpoint in the background, then continues the
 * question submission. If the reply has a "result" key, its URL is appended to the content inside
 * cdel_voice tags and a QuestionSubmitTask starts with the same map. Otherwise saveQuestion marks
 * the question unsubmitted, sends FAILED and may store it as a draft. mMap carries the caller's
 * map forward so the updated content reaches the submit request.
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

public class UploadAmrTask extends AsyncTask<Map<String, String>, Void, String> {
	private Handler handler;
	private String path;
	private Question question;
	private Context con;
	private String code;
	/**
	 * The map passed to execute, which may be null; QuestionSubmitTask then builds its own
	 * parameters from the question.
	 */
	private Map<String, String> mMap;
	private ChapterInput chapterInput;
	private int TYPE;

	// 成功标识
	public static final int AMR_SUCCESS = 998;

	public UploadAmrTask(Context con, Handler handler, String path,
			Question question, String code, ChapterInput chapterInput, int TYPE) {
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

		mMap = params[0];

		FaqApiUtil faqApiUtil = new FaqApiUtil();
		String url = faqApiUtil.faqUploadImageApi();
		String time = faqApiUtil.getTime();

		Map<String, String> map = new HashMap<String, String>();
		String origin = "MEDIA";
		map.put("origin", origin);// 类型基本是固定的
		map.put("time", time);
		// The securecode is derived from origin and time, so it is computed after both are fixed
		// and sent with them.
		String securecode = MD5.md54Picture("YOUR_SECURE_KEY" + origin + time, 16);

		map.put("securecode", securecode);

        String imageurl =UploadUtil.postAmr(url, map, path);
		
        if (imageurl==null) {
            imageurl=null;
        }
        return imageurl;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				// Only the presence of a "result" key is checked, and its value is used as the URL
				// even when empty.
				if (result.contains("\"result\"")) {
					String url = object.getString("result");
					setContent(url);
				} else {
					saveQuestion();
				}
			} catch (Exception e) {
				e.printStackTrace();
				saveQuestion();
			}
		} else {
			saveQuestion();
		}
	}

	/**
	 * AMR_SUCCESS is sent before the submit task runs, so the handler gets it even when the final
	 * submit fails.
	 */
	private void setContent(String url) {
		Message m = handler.obtainMessage(AMR_SUCCESS);
		handler.sendMessage(m);
		// 将成功返回的url放到question
		String content = question.getContent() + "<cdel_voice>" + url
				+ "</cdel_voice>";
		// For example, content "hi" and url "u" become "hi<cdel_voice>u</cdel_voice>".
		question.setContent(content);

		if (mMap != null) {
			// The map is updated too, because a caller-supplied map is what QuestionSubmitTask
			// posts instead of the question.
			mMap.put("content", content);
		}
		question.setTime(question.getTime());
		new QuestionSubmitTask(con, handler, question, code, chapterInput,TYPE).execute(mMap);

	}

	private void saveQuestion() {
		String content = question.getContent();
		// Content is cut at the first "<img". Unlike QuestionSubmitTask, this sends FAILED without
		// a message text and only then may store the draft.
		if (content.contains("<img")) {
			question.setContent(content.substring(0, content.indexOf("<img")));
		}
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
				QuestionService.insertQuestionMap(null, question,
						"2");
			}
		}

	}
}
