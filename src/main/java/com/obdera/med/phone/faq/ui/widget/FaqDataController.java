/*
 * Gathers the FAQ screens' data work in one object bound to an Activity. Each local database read
 * except localQuestion runs on a new thread and reports through the caller's Handler. It sends a
 * Message whose what is one of the success or fail codes below, and it puts the result list in obj
 * only on success. Each network call builds a URL with FaqApiUtil, wraps it in a Volley request
 * and adds it to the application's queue, then reports through one of the callback fields. The
 * matching setter must therefore be called before the request, or the listener reaches a null
 * field. uploadData instead starts a submit task that reports through the given Handler.
 */
package com.obdera.med.phone.faq.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.service.MajorService;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.faq.entity.Category;
import com.obdera.med.phone.faq.entity.ChapterInput;
import com.obdera.med.phone.faq.entity.FaqChapterInfo;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.service.CategoryService;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.task.GetAllUserQuestionRequest;
import com.obdera.med.phone.faq.task.GetChapterRequest;
import com.obdera.med.phone.faq.task.GetQuestionRequest;
import com.obdera.med.phone.faq.task.MySubjectRequest;
import com.obdera.med.phone.faq.task.QuestionSubmitTask;
import com.obdera.med.phone.faq.task.UploadAmrTask;
import com.obdera.med.phone.faq.task.UploadImageTask;
import com.obdera.med.phone.faq.util.FaqApiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDataController {

	/**
	 * Used as the log tag and passed along when some requests are queued; it holds the simple name
	 * of BaseActivity, not of this class.
	 */
	private static final String TAG = BaseActivity.class.getSimpleName();
	private Activity context;
	//LocalQuestion
	public static final int SUCCESS = 10;
	/**
	 * Each success/fail pair is a Message.what value for one local query: success messages carry
	 * the non-empty result list in obj, and fail messages carry nothing, covering both a null and
	 * an empty result.
	 */
	public static final int FAIL = 20;
	//DarfData
	public static final int DRAF_SUCCESS = 30;
	public static final int DRAF_FAIL = 40;
	//MySubeject
	public static final int SUBJECT_SUCCESS = 50;
	public static final int SUBJECT_FAIL = 60;
	
	public static final int CATEGORY_SUCCESS = 909;
	public static final int CATEGORY_FAIL = 1001;
	//本地所有问题
	public static final int ALL_QUES_SUCCESS = 707;
	public static final int ALL_QUES_FAIL = 808;
	//请求topic
	public static final int TOPIC_SUCCESS = 505;
	public static final int TOPIC_FAIL = 606;
	//获取专业
	public static final int MAJORY_SUCCESS = 1101;
	public static final int MAJORY_FAIL = 1102;
	/**
	 * Receives the result of onLineAllQuestion only.
	 */
	private FaqRequestInterface<List<Question>> listcallback;
	
	/**
	 * Shared by getFaqFreeCount, whetherSupportVoice and faqCheckNumber; when calls overlap, each
	 * response goes to whichever callback is set at the moment it arrives.
	 */
	private FaqRequestInterface<String> stringcallback;
	
	/**
	 * Receives the map from getMyCourses.
	 */
	private FaqRequestInterface<Map<String, Object>> mapcallback;
	
	/**
	 * Receives the chapter info from faqChapter.
	 */
	private FaqRequestInterface<FaqChapterInfo> faqChapterInfo;

	/**
	 * Receives onlineQuestions results together with the type string passed to that call.
	 */
	private FaqRequestParent faqRequestParent;

	private FaqEssenceParent faqEssenceParent;
	
	private FaqApiUtil api;

	/**
	 * 
	 * @param faqEssenceParent
	 *            精华回调
	 */
	public void setFaqEssenceParent(FaqEssenceParent faqEssenceParent) {
		this.faqEssenceParent = faqEssenceParent;
	}

	/**
	 * 
	 * @param listcallback
	 *            返回List<Question>的接口数据
	 */
	public void setListcallback(FaqRequestInterface<List<Question>> listcallback) {
		this.listcallback = listcallback;
	}

	/**
	 * 
	 * @param stringcallback
	 *            返回String的接口数据
	 */
	public void setStringcallback(FaqRequestInterface<String> stringcallback) {
		this.stringcallback = stringcallback;
	}

	/**
	 * 
	 * @param mapcallback
	 *            返回Map数据接口数据
	 */
	public void setMapcallback(FaqRequestInterface<Map<String, Object>> mapcallback) {
		this.mapcallback = mapcallback;
	}

	/**
	 * 
	 * @param faqChapterInfo
	 *            返回章节页数接口数据
	 */
	public void setFaqChapterInfo(FaqRequestInterface<FaqChapterInfo> faqChapterInfo) {
		this.faqChapterInfo = faqChapterInfo;
	}
	
	/**
	 * @param context上下文
	 * FaqDataController
	 * 数据主要服务操作类
	 */
	public FaqDataController(Activity context) {
		// The Activity is kept so it can be passed to the URL builder, request classes and upload
		// tasks that take a context.
		this.context = context;
		api = new FaqApiUtil();
	}

	public void setFaqRequestParent(FaqRequestParent faqRequestParent) {
		this.faqRequestParent = faqRequestParent;
	}
	
	/**
	 * 
	 * @param handler
	 * @param uid
	 * 获取课程代码
	 */
	public void getMySubject(final Handler handler, final String uid) {
		// The query runs on a worker thread, and the caller's handleMessage runs on the thread the
		// Handler belongs to, not on this worker.
		new Thread() {
			public void run() {
				List<Subject> mySubjects = MySubjectService
						.selectMySubjects(uid);
				Message m = new Message();
				if (mySubjects != null && mySubjects.size() > 0) {
					m.what = SUBJECT_SUCCESS;
					m.obj = mySubjects;
				} else {
					m.what = SUBJECT_FAIL;
				}
				handler.sendMessage(m);
			}
		}.start();	
	}
	
	/**
	 * @param handler
	 * @param startIndex
	 * @param maxcount
	 * @param uid
	 * 本地数据最新问题
	 */
	public void localQuestion(final Handler handler, final int startIndex,final int maxcount,final String uid) {
		// Unlike the other local reads, this runs on the calling thread and blocks it until the
		// query ends; the paging ints are sent as strings, so 0 and 20 become "0" and "20".
		List<QuestionParent> questions = QuestionService.getQuestions(uid,
				String.valueOf(startIndex),String.valueOf(maxcount));
		Message m = new Message();
		if (questions != null && questions.size() > 0) {
			m.what = SUCCESS;
			m.obj = questions;
		} else {
			m.what = FAIL;
		}
		handler.sendMessage(m);
	}

	/**
	 * @param handler
	 * @param uid
	 * 获取本地草稿箱数据。
	 */
	public void getDarftLists(final Handler handler,final String uid) {
		new Thread() {
			public void run() {
				List<Question> qs = QuestionService.getAllQuestions(uid);
				Message message = new Message();
				if (qs != null && qs.size() > 0) {
					message.what = DRAF_SUCCESS;
					message.obj = qs;
				} else {
					message.what = DRAF_FAIL;
				}
				handler.sendMessage(message);
			}

		}.start();
	}

	/**
	 * 
	 * @param handler
	 * @param boardID
	 * 检索本地数据专栏名称。
	 */
	public void localCategory(final Handler handler,
			final String boardID) {
		new Thread() {
			public void run() {
				List<Category> category = CategoryService
						.getCategorys(boardID);
				Message m = new Message();
				if (category != null && category.size() > 0) {
					m.what = CATEGORY_SUCCESS;
					m.obj = category;
				} else {
					m.what = CATEGORY_FAIL;
				}
				handler.sendMessage(m);
			}
		}.start();
	}
	

	/**
	 * @param handler
	 * 获取我的专业
	 */
	public void localMajors(final Handler handler) {
		new Thread() {
			public void run() {
				List<Major> majors = MajorService.getMajors();
				Message message = new Message();
				if (majors != null && majors.size() > 0) {
					message.what = MAJORY_SUCCESS;
					message.obj = majors;
				} else {
					message.what = MAJORY_FAIL;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * @param q 问题对象
	 * 更新已经读过的问题。
	 */
	public void updateRead(final Question q) {
		new Thread() {
			public void run() {
				// Writes "1" through updateQuestionRead only when isRead returns exactly 1; any
				// other result leaves the question untouched.
				if(QuestionService.isRead(q)==1){
					QuestionService
					.updateQuestionRead(q, "1");
				}
			}
		}.start();

	}

	/**
	 * @param q 问题对象
	 * @param uid 
	 * 删除草稿数据。
	 */
	public void deleteDraft(final Question q,final String uid) {
		new Thread() {
			public void run() {
				// Passes the uid, the question's time and two fixed string values; getTime is the
				// only thing read from the question.
				QuestionService.deleteDraft(uid,q
						.getTime(), "2", "3");
			}
		}.start();
	}
	
	/**
	 * @param sid
	 * 获取我的课程。
	 */
	public void getMyCourses(String sid){
		String url = api.MySubject(context, sid);
		// MySubjectRequest takes the error listener before the success listener, the reverse of
		// the order used by the other request classes here.
		MySubjectRequest mySubjectRequest = new MySubjectRequest(url, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mapcallback.failCallBack();
			}
		}, new Listener<Map<String,Object>>() {
			@Override
			public void onResponse(Map<String, Object> response) {
				mapcallback.successCallBack(response);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(mySubjectRequest);
	}
	
	/**
	 * @param uid
	 * 获取剩余次数
	 */
	public void getFaqFreeCount(String uid){
		String url = api.faqFreeTimes(uid);
		JsonObjectRequest jOR = new JsonObjectRequest(
				Request.Method.GET, url,
				null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
						try {
							String code = response
							.getString("code");
							// Only code "1" counts as success, and faqCnt is then sent as text, so
							// 5 becomes "5". A missing field makes getString or getInt throw, and
							// the catch turns that into failCallBack; the catch also covers an
							// exception thrown inside successCallBack itself.
							if ("1".equals(code)) {
								int faqCnt = response
										.getInt("faqCnt");
								String string = String
										.valueOf(faqCnt);
								stringcallback.successCallBack(string);
							} else {
								stringcallback.failCallBack();
							}
						} catch (Exception e) {
							e.printStackTrace();
							stringcallback.failCallBack();
						}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stringcallback.failCallBack();
			}
		});
		BaseApplication.getInstance().addToRequestQueue(
				jOR, TAG);
	}
	
	/**
	 * @param mDatas
	 * @param isChange
	 * @param SIZE
	 * @param courseID
	 * @param uid
	 * @param type
	 * 获取在线问题。
	 */
	public void onlineQuestions(List<QuestionParent> mDatas,boolean isChange,int SIZE,String courseID,final String uid,final String type){
		// The type string plays no part in the URL; it is only handed back to faqRequestParent so
		// the receiver can tell which call answered.
		String url = api.FaqMainApi(uid, mDatas, isChange, SIZE, courseID);
		GetQuestionRequest request = new GetQuestionRequest(
				url,
				new Listener<List<QuestionParent>>() {
					@Override
					public void onResponse(
							List<QuestionParent> response) {
						faqRequestParent.successCallBack(response, type);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						faqRequestParent.failCallBack();
					}
				}, context);
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
	

	/**
	 * @param q
	 * @param mData
	 * @param examsp
	 * @return 由偏好设置与问题内容组成的提交数据
	 */
	public Map<String, String> DrfatData(final Question q,Map<String, String> mData,SharedPreferences examsp){
		Map<String,String> strs = (Map<String, String>) examsp.getAll();
		// When the preferences are empty, the passed mData is returned unchanged, with no title or
		// content added.
		if(strs!=null&&strs.size()>0){
			 mData = new HashMap<String, String>();
			for(Map.Entry<String, String> entry:strs.entrySet()){
				mData.put(entry.getKey(), entry.getValue());
			}
			String content =q.getContent();
			// Content under 20 characters becomes the whole title, and longer content is cut to
			// its first 19 characters, so a 20-character text yields a 19-character title.
			// getContent must not return null here.
			if(content.length()<20){
				if(mData!=null)
					mData.put("title", content);
			}else{
				if(mData!=null)
					mData.put("title", content.substring(0, 19));
			}
			if(mData!=null)
				mData.put("content",content );
			return mData;
		}
		return mData;
	}

	/**
	 * @param handler
	 * @param q
	 * @param mData
	 * @param lastTime
	 * 上传问题数据。
	 */
	public void uploadData(Handler handler,Question q,Map<String, String> mData,String lastTime,ChapterInput chapterInput,int type) {
		// Only one task runs per call. An image path takes priority, so a question with both an
		// image and an audio path goes through UploadImageTask, and only a question with neither
		// goes straight to QuestionSubmitTask. Each task receives mData through execute.
		if (q.getImagePath() != null) {
			new UploadImageTask(context, handler,
					q.getImagePath(), q,
					lastTime,chapterInput,type)
					.execute(mData);
		} else if (q.getAmrPath() != null) {
			new UploadAmrTask(context, handler,
					q.getAmrPath(), q,
					lastTime,chapterInput,type)
					.execute(mData);
		} else {
			new QuestionSubmitTask(context, handler, q,lastTime,chapterInput,type)
					.execute(mData);
		}

	}
	
	/**
	 * @param boardID
	 * 判断用户是专业否可以录音
	 */
	public void whetherSupportVoice(String boardID){
		String url =api.faqIfSupportAmr(boardID);
		JsonObjectRequest jSR = new JsonObjectRequest(
				Request.Method.GET, url,
				null, new Listener<JSONObject>() {
					@Override
					public void onResponse(
							JSONObject response) {
						try {
							String code = response
									.getString("code");
							// Success needs code "1" and a non-empty isVoice inside resultValue;
							// that string is passed on as is, and the caller decides what it
							// means.
							if ("1".equals(code)) {
								String isVoice = response.getJSONObject("resultValue").getString("isVoice");
								if (isVoice != null
										&& !"".equals(isVoice)) {
									stringcallback.successCallBack(isVoice);
								}else{
									stringcallback.failCallBack();
								}
							}else{
								stringcallback.failCallBack();
							}
						} catch (Exception e) {
							e.printStackTrace();
							stringcallback.failCallBack();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						stringcallback.failCallBack();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(jSR);
		
	}
	
	/**
	 * @param category
	 * 获取章节信息。
	 */
	public void faqChapter(Category category){
		// Both ids are turned into strings by concatenation with an empty string before being
		// placed in the URL.
		String url =new FaqApiUtil().faqChapterApi(category.getId()+"",category.getListID()+"");
		Logger.i(TAG, "ChapterApiUrl : "+ url);
		GetChapterRequest request = new GetChapterRequest(url,
				new Listener<FaqChapterInfo>() {
					@Override
					public void onResponse(FaqChapterInfo response) {
						faqChapterInfo.successCallBack(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						faqChapterInfo.failCallBack();
					}
				},context);
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	

	/**
	 * @param code
	 * @param category
	 * 校验问题。
	 */
	public void faqCheckNumber(String code,Category category){
		String url =new FaqApiUtil().faqCheckNumber(code,category.getListID()+"");
		Logger.i(TAG, "checkNumberApiUrl : "+url);
		// 章节页码校验请求
		JsonObjectRequest jSR = new JsonObjectRequest(
				url, null,new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The local code shadows the method's code parameter, so what is forwarded
						// is the server's value, not the one the caller sent.
						try {
							// Any code is passed to successCallBack, so the caller must judge the
							// value itself; failCallBack fires on a network error or a missing code.
							String code = response.getString("code");
							stringcallback.successCallBack(code);
						} catch (JSONException e) {
							e.printStackTrace();
							stringcallback.failCallBack();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						stringcallback.failCallBack();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(jSR);
	}
	
	/**
	 * @param handler
	 * @param que
	 * @param startIndex
	 * @param maxCount
	 * 获取本地所有数据
	 */
	public void localAllQuestion(final Handler handler,final QuestionParent que,final String startIndex,final String maxCount){
		new Thread() {

			public void run() {
				// Sends ALL_QUES_SUCCESS with the questions read for que, or ALL_QUES_FAIL;
				// startIndex and maxCount are passed through as the strings given.
				List<Question> allQs = QuestionService.getUserQuestions(que,startIndex, maxCount);
				Message m = new Message();
				if (allQs != null && allQs.size() > 0) {
					m.what = ALL_QUES_SUCCESS;
					m.obj = allQs;
				} else {
					m.what = ALL_QUES_FAIL;
				}
				handler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * @param mDatas
	 * @param mQuestion
	 * @param isChange
	 * 获取在线的更多数据。
	 */
	public void onLineAllQuestion(Context mContext, List<Question> mDatas,QuestionParent mQuestion,boolean isChange){
		// Asks for 30 questions per request, using the course id and question number taken from
		// mQuestion.
		String url = new FaqApiUtil().FaqTopicApi(mDatas, isChange, 30, mQuestion.getCourseID(), mQuestion.getqNo());
		GetAllUserQuestionRequest request = new GetAllUserQuestionRequest(url, new Listener<List<Question>>() {

			@Override
			public void onResponse(List<Question> response) {
				// A null response is reported as failure, while an empty list still counts as
				// success.
				if(response!=null){
					listcallback.successCallBack(response);
				}else{
					listcallback.failCallBack();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listcallback.failCallBack();
			}
		}, context);
		BaseApplication.getInstance().addToRequestQueue(request,TAG);
	}
	
	//请求结果的回调
	public interface FaqRequestParent {
		void successCallBack(List<QuestionParent> questionParent,String types);
		void failCallBack();
	}
	
	//请求结果的回调
	public interface FaqEssenceParent {
		void successCallBack(List<QuestionParent> questionParent);
		void failCallBack();
	}
	
}
