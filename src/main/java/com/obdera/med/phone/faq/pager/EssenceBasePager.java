/*
 * Shows a course's featured questions in a pull-to-refresh expandable list, reading local storage
 * first and going online only when needed. getNetData starts a background local read, which posts
 * SUCCESS or FAIL to the handler; the first FAIL starts one network request, and a non-empty
 * network reply leads to another local read rather than to direct display. The isRefresh and
 * isLoadMore flags record which gesture is pending, decide whether the full-page loading view is
 * used, and are cleared when the matching header or footer is finished. Paging keeps startIndex at
 * 0 and grows endIndex, so each load replaces the whole list.
 */
package com.obdera.med.phone.faq.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.adapter.FaqMainListAdapter;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.task.GetEssenceRequest;
import com.obdera.med.phone.faq.ui.FaqDetailsActivity;
import com.obdera.med.phone.faq.ui.widget.FaqDataController;
import com.obdera.med.phone.faq.ui.widget.FaqMainAdapterInterface;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.faq.view.commonusePull.PullToRefreshLayout;
import com.obdera.med.phone.user.view.LoadErrLayout;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 精华
 */
@SuppressLint("HandlerLeak")
public class EssenceBasePager extends BasePager{

	private LinearLayout essenceLinearLayout;           //布局
	private ExpandableListView expandableListView;     // 展示答疑列表
	private PullToRefreshLayout pullToRefreshLayout;   // 刷新
	private FaqMainListAdapter adapter;                // 适配器
	private LoadErrLayout loadErrLayout;               // 加载错误提示界面
	private LoadingLayout loadingLayout;               // 进度提示界面
	private FaqApiUtil apiUtil;                        // url工具类
	private String url;                                // 请求url
	private String subjectID;                          // 课程ID
	private String version;                            // 版本号
	/**
	 * Both bounds become strings for the local query and the request URL. No shown code changes
	 * startIndex from 0, so the window only grows from the front.
	 */
	private int startIndex = 0;                        // 开始索引 
	/**
	 * Each load-more adds 30 (30, 60, 90…), and a pull-to-refresh puts it back to 30.
	 */
	private int endIndex = 30;                         // 结束索引
	private boolean isRefresh;                         // 是否在刷新
	private boolean isLoadMore;                        // 是否在加载更多
	/**
	 * 数据
	 */
	private List<QuestionParent> questions;
	/**
	 * This is the list instance handed to the adapter. It is refilled in place with clear and
	 * addAll, so notifyDataSetChanged makes the new rows show.
	 */
	private List<QuestionParent> mDatas = new ArrayList<QuestionParent>();
	/**
	 * 是否只加载一次网络数据
	 */
	private boolean onlyOneNetData = true;
	/**
	 * 加载完成
	 */
	private static final int SUCCESS = 321;
	/**
	 * 加载失败
	 */
	private static final int FAIL = 123;
	/**
	 * Tag attached to each request added to the application's request queue.
	 */
	private static final String TAG = "EssenceActivity";
	
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the creating
	 * thread. That lets the background read hand results to code that touches views.
	 */
	private Handler handler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The full-page loading view is hidden unless a pull-to-refresh is pending.
				if(!isRefresh||isLoadMore){
					loadingLayout.onFinish();
				}
				questions = (List<QuestionParent>) msg.obj;
				localSuccess(questions);
				break;
			case FAIL:
				/**
				 * 从本地获取数据失败
				 * 只从网络获取一次数据
				 */
				if(onlyOneNetData){
					// Clearing the flag before the request stops a loop: empty store → FAIL →
					// network → non-empty reply → local read → still empty → FAIL now does
					// nothing.
					onlyOneNetData = false;
					onlineQuestions();
				}
				break;

			default:
				break;
			}
		};
	};

	public EssenceBasePager(Context mContext, PublicObject subject) {
		super(mContext, subject);
	}
	
	public FaqMainListAdapter getAdapter() {
		return adapter;
	}

	/*
	 * ==========================================
	 * 								接口
	 * ==========================================
	 */
	private FaqDataController.FaqEssenceParent faqEssenceListener = new FaqDataController.FaqEssenceParent() {
		// A null reply is treated as a failure. An empty reply shows a message with no retry
		// button. Otherwise the store is read again, and that read fills the list.
		public void successCallBack(List<QuestionParent> response) {
			if (response != null) {
				if (response.size() == 0) {
					setRefresh();
					loadErrLayout.setErrText("本课程无答疑精华");
					loadErrLayout.showRetryBtn(false);
					loadErrLayout.onErr(true);
				}else {
					localQuestion();
				}
			} else {
				fillDataFail();
			}
		}
		public void failCallBack() {
			fillDataFail();
		}
	};
	


	
	
	/**
	 * An empty reply only finishes the pending header or footer. A load-more finishes the footer
	 * and reads locally. Any other reply replaces the list.
	 */
	private void onlineSuccess(List<QuestionParent> response){
		if (response.size() == 0) {
			setRefresh();
			setScorll();
		} else if (isLoadMore) {
			loadmoreFinish(0);
			localQuestion();
		}else{
			if(isRefresh){
				mDatas.clear();
				setRefresh();
			}
			mDatas.clear();
			mDatas.addAll(response);
			setAdapter(mDatas);
		}
	}
	
	/**
	 * Both branches replace the whole list, which matches the paging window growing from index 0.
	 * The load-more branch finishes the footer; the other branch finishes a pending refresh
	 * header.
	 */
	private void localSuccess(List<QuestionParent> questions){
		if (isLoadMore) {
			loadmoreFinish(0);
			isLoadMore = false;
			mDatas.clear();
			mDatas.addAll(questions);
			setAdapter(mDatas);
		} else {
			setRefresh();
			mDatas.clear();
			mDatas.addAll(questions);
			setAdapter(mDatas);
		}
	}

	private void localQuestion() {
		 // The store read runs off the main thread, and its result reaches the UI only through the
		 // handler.
		 new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				localQuestion(handler, startIndex, endIndex, subjectID);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// When offline, the refresh header is finished with type 1, the failure code.
				if(!NetUtil.detectAvailable(mContext)){
					refreshFinish(1);
				}
			}
			 
		 }.execute();
		
	}

	/**
	 * Runs on the caller's thread and reports through the given handler. A null result and an
	 * empty one both send FAIL.
	 */
	public void localQuestion(final Handler handler,final int startIndex,final int endIndex,final String subjectID) {
			List<QuestionParent> questions = QuestionService.getEssences(subjectID,startIndex + "",endIndex + "");
			Message m = new Message();
			if(questions != null && questions.size() > 0){
				m.what = SUCCESS;
				m.obj = questions;
			}else{
				m.what = FAIL;
			}
			handler.sendMessage(m);
	}
	
	@Override
	public void initData() {
		subjectID = subject.getSubjectID();
		try {
			// If the lookup throws, version stays null and still goes into the request URL.
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		apiUtil = new FaqApiUtil();
	}


	@Override
	public View initView() {
		essenceLinearLayout = (LinearLayout) View.inflate(mContext, R.layout.faq_essence_activity, null);
		return essenceLinearLayout;
	}

	@Override
	public void getNetData() {
		localQuestion();
	}

	@Override
	public void handleLocalData() {
	}

	// 数据
	public void setAdapter(List<QuestionParent> mDatas) {
		// The adapter is made once; later fills just notify it, because it holds the same mDatas
		// list.
		if (adapter == null) {
			adapter = new FaqMainListAdapter(mContext, mDatas,true);
			expandableListView.setAdapter(adapter);
			// 点一条精华打开详情(组头在精华里不可点)
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
					// The group index picks the question; the child index is passed on but not
					// used for the lookup.
					onMoreBtnClickListener.adapterOperate(v, group, child);
					return true;
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
		// Groups are expanded again after every fill.
		adapter.ExpandGroup(expandableListView, mDatas);
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void findViews() {
			expandableListView = (ExpandableListView) view.findViewById(R.id.content_view);
			pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
			loadErrLayout = (LoadErrLayout) view.findViewById(R.id.LoadErrLayout);
			loadingLayout = (LoadingLayout) view.findViewById(R.id.LoadingLayout);
	}

	@Override
	public void setListners() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh resets the window to 0–30 and prefers the network, falling back to a
				// local read when offline.
				isRefresh = true;
				isLoadMore = false;
				startIndex = 0;
				endIndex = 30;
				if(NetUtil.detectAvailable(mContext)){
					onlineQuestions();
				}else{
					localQuestion();
				}
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isLoadMore = true;
				isRefresh = false;
				// For example, two load-mores after a refresh ask for 0–90.
				endIndex += 30;
				onlineQuestions();
			}
		});
		
		loadErrLayout.onRetry(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retry hides the error view and sends the request again with the current flags.
				loadErrLayout.onErr(false);
				onlineQuestions();
			}
		});
	}
	
	private void onlineQuestions() {
		if(NetUtil.detectAvailable(mContext)){
			// The loading view is only for loads that no gesture started, since a gesture has its
			// own header or footer.
			if(!isRefresh&&!isLoadMore){
				loadingLayout.onLoading();
			}
			url = apiUtil.EssenceApi(subjectID,startIndex + "",endIndex + "",version);
			GetEssenceRequest request = new GetEssenceRequest(url, new Response.Listener<List<QuestionParent>>() {
				@Override
				public void onResponse(List<QuestionParent> response) {
					if(!isRefresh&&!isLoadMore){
						loadingLayout.onFinish();
					}
					faqEssenceListener.successCallBack(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(!isRefresh&&!isLoadMore){
						loadingLayout.onFinish();
					}
					loadError();
					faqEssenceListener.failCallBack();
				}
			}, mContext, subjectID);
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
		}else{
			// When offline, any pending header or footer is closed as failed before the toast.
			fillDataFail();
			MyToast.show(mContext, "请连接网络");
		}
	}
	/**
	 * 详情回调
	 */
	private FaqMainAdapterInterface onMoreBtnClickListener = new FaqMainAdapterInterface() {
		@Override
		public void adapterOperate(View v, int postion, int extra) {
			// postion is a group index into mDatas, so the list must still hold the rows that are
			// on screen.
			QuestionParent questionParent = mDatas.get(postion);
			if(questionParent != null){
				Intent intent = new Intent(mContext, FaqDetailsActivity.class);
				intent.putExtra("question",questionParent);
				intent.putExtra("isessence",true);
				mContext.startActivity(intent);
			}
		}
	};
	/**
	 * Unlike the empty-course message, this error view offers a retry button.
	 */
	protected void loadError() {
		loadErrLayout.setLoadImage(R.drawable.expression_cry);
		loadErrLayout.setErrText("点击刷新，重新加载");
		loadErrLayout.setRetryImage(R.drawable.btn_refresh);
		loadErrLayout.showRetryBtn(true);
		loadErrLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		loadErrLayout.setRetryText("刷新");
		loadErrLayout.onErr(true);
	}
	/**
	 * The NullPointerException catch means a call made before findViews only logs, instead of
	 * crashing.
	 */
	public void refreshFinish(int type) {//type=1, 加载失败
		try {
			pullToRefreshLayout.refreshFinish(type);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * type 0 marks success. There is no null guard here, so the layout must already be found.
	 */
	public void loadmoreFinish(int type) {//type=1, 加载失败
		pullToRefreshLayout.loadmoreFinish(type);
	}
	/**
	 * 刷新与加载更多监听
	 */
	private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Same reset-and-fetch steps as the listener installed in setListners.
			isRefresh = true;
			isLoadMore = false;
			startIndex = 0;
			endIndex = 30;
			if(NetUtil.detectAvailable(mContext)){
				onlineQuestions();
			}else{
				localQuestion();
			}
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			isRefresh = false;
			endIndex += 30;
			onlineQuestions();
		}
	};
	
	/**
	 * Finishes a pending load-more as a success and clears its flag.
	 */
	private void setScorll(){
		if(isLoadMore){
			loadmoreFinish(0);
			isLoadMore = false;
		}
	}
	
	/**
	 * Finishes a pending refresh as a success and clears its flag.
	 */
	private void setRefresh(){
		if(isRefresh){
			refreshFinish(0);
			isRefresh = false;
		}
	}
	/**
	 * Closes whichever gesture is pending with failure code 1 and clears its flag, so the next
	 * gesture starts clean.
	 */
	private void fillDataFail() {
		if(isRefresh){
			refreshFinish(1);
			isRefresh = false;
		}
		if(isLoadMore){
			loadmoreFinish(1);
			isLoadMore = false;
		}
	}
}
