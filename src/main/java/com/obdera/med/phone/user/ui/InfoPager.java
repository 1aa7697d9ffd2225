/*
 * Shows a pull-to-refresh list of news items for one subject, fetched page by page through a
 * signed Volley request. getNetData shows the loading layer and starts a refresh. A refresh resets
 * the page window to 1..20, a load-more moves both bounds up by twenty, and loadFlag records which
 * of the two started the request. Each response passes through Parser, which also stores every
 * parsed item in the local News table, and then into updateNewsList, which creates or extends the
 * adapter and keeps load-more on only after a full page. A failure shows a toast when items are
 * already listed and a retry page otherwise.
 */
package com.obdera.med.phone.user.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.util.ToastMaker;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.user.adapter.NewsListAdapter;
import com.obdera.med.phone.user.entity.News;
import com.obdera.med.phone.user.service.ChatMsgService;
import com.obdera.med.phone.user.util.NewsUtil;
import com.obdera.med.phone.user.view.LoadErrLayout;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPager extends BasePager {
	private static final String TAG = "InfoPager";
	/**
	 * Serves as both the page step and the size a response must reach for load-more to stay
	 * enabled.
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;
	private LoadingLayout layerProgress;
	private LoadErrLayout loadErrPage;
	private XListView mListView;
	private NewsListAdapter mAdapter;
	/**
	 * Set false by a refresh and true by a load-more; updateNewsList passes it to the adapter and
	 * uses it to keep an existing list on screen when a later page holds no news.
	 */
	private boolean loadFlag=false;
	/**
	 * Holds the page window sent to the server; onRefresh resets it and onLoadMore shifts both
	 * ends by DEFAULT_PAGE_SIZE, e.g. 1,20 then 21,40.
	 */
	private int startIndex = 1, endIndex = DEFAULT_PAGE_SIZE;
	
	public InfoPager(Context context, PublicObject subject) {
		super(context, subject);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void findViews() {
		layerProgress = (LoadingLayout) view.findViewById(R.id.layerProgress);
		loadErrPage = (LoadErrLayout) view.findViewById(R.id.load_err);
		mListView = (XListView) view.findViewById(R.id.lv);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter != null) {
					mAdapter.startDetail(position - 1);
				}

			}

		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				InfoPager.this.onRefresh();
			}

			@Override
			public void onLoadMore() {
				// The window moves before loadNews reads it and is not moved back on failure, so a
				// retry from the error page asks for this same window.
				startIndex += DEFAULT_PAGE_SIZE;
				endIndex += DEFAULT_PAGE_SIZE;
				loadFlag = true;
				loadNews();
			}
		}, new String[]{TAG});
	}

	@Override
	public void setListners() {
	}

	@Override
	public void initData() {
	}

	@Override
	public View initView() {
		return inflater.inflate(R.layout.info_list, null);
	}

	@Override
	public void getNetData() {
		// The loading layer is hidden again in both the success and the error callback.
		showLoadingLayer();
		onRefresh();
	}

	@Override
	public void handleLocalData() {
	}
	
	/**
	 * null or empty data leaves the list unchanged. A first element that is not News means the
	 * parser returned only a response code, so the empty view is shown instead, unless a
	 * load-more finds a list already shown.
	 */
	private void updateNewsList(List datas) {
		if (datas == null || datas.isEmpty()) {

		} else {
			Object object = datas.get(0);
			if (object instanceof News) {
				if (mAdapter == null) {
					mAdapter = new NewsListAdapter(mContext, PageExtra.getUid(),
							datas);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.addNews(datas,loadFlag);
				}
			}else if(!loadFlag||mAdapter==null){
				setEmptyView();
			}

		}
		// Runs for every input, so a null result or a list holding only a response code (size 1)
		// turns load-more off.
		hiddenLoadMore(datas);
	}

	private void loadNews() {

		String subjectId = subject.getSubjectID();
		String url = Api.getMySubjectExamInfo(subjectId, startIndex, endIndex);
		Log.v(TAG, url);

		// Each callback ends with stopRefresh, which closes whichever pull indicator started the
		// request.
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v(TAG, response);
						hideLoadingLayer();
						// The result is null, a code-only list or a News list, and updateNewsList
						// handles all three.
						List<Object> list = Parser.parseMySubjectExamInfo(response);
						updateNewsList(list);
						stopRefresh();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(TAG, error.toString());
						hideLoadingLayer();
						// A failure turns load-more off; a later refresh turns it back on if a
						// full page arrives.
						hiddenLoadMore(null);
						showErr();
						stopRefresh();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	private void stopRefresh(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void hiddenLoadMore(List<Object> datas){
		// For example, twenty items keep load-more on and nineteen turn it off.
		if(datas!=null&&datas.size()>=DEFAULT_PAGE_SIZE){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
	}
	
	private void showErr(){
		// With items already listed, the failure is reported only by a toast and the list stays
		// visible; otherwise the list is replaced by the error page.
		if(mAdapter!=null&&mAdapter.news.size()>0){
			ToastMaker.makeToast(mContext, ToastMaker.ToastType.WARNING, R.string.global_loading_error_retry);
		}else{
			loadErrPage.onRetry(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Restores the list, then reloads with the current page window, not from the
					// first page.
					hiddErr();
					loadNews();
				}

				});
			mListView.setVisibility(View.GONE);
			loadErrPage.setLoadImage(R.drawable.expression_cry);
			loadErrPage.setErrText("点击刷新，重新加载");
			loadErrPage.setRetryImage(R.drawable.btn_refresh);
			loadErrPage.showRetryBtn(true);
			loadErrPage.setRetryTextColorSelector(R.color.daytext_refresh_selector);
			loadErrPage.setRetryText("刷新");
			loadErrPage.onErr(true);
		}
	}
	/**
	 * Hides the retry button, so this page offers no way to reload.
	 */
	private void setEmptyView(){
		mListView.setVisibility(View.GONE);
		loadErrPage.onErr(true);
		loadErrPage.showRetryBtn(false);
		loadErrPage.setErrText("资讯信息暂未开通");
	}
	
	/**
	 * After this runs, the error page's retry listener opens NewsSubscribeActivity instead of
	 * reloading; showErr installs the reload listener again the next time it builds the retry
	 * page.
	 */
	private void hiddErr(){
		mListView.setVisibility(View.VISIBLE);
		loadErrPage.onErr(false);
		mListView.showProgressTitle();
		loadErrPage.onRetry(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startScribeActivity();
			}

			});
	}
	
	private void startScribeActivity(){
		 Intent intent = new Intent(mContext,NewsSubscribeActivity.class);
		 mContext.startActivity(intent);
	 }
	
	/**
	 * Starts over from the first page; a false loadFlag marks the response as a first page for
	 * updateNewsList.
	 */
	private void onRefresh() {
		startIndex = 1;
		endIndex = DEFAULT_PAGE_SIZE;
		loadFlag = false;
		loadNews();
	}
	
	/** 显示加载中界面 */
	private void showLoadingLayer() {
		layerProgress.setVisibility(View.VISIBLE);
	}
	
	/** 隐藏加载中界面 */
	private void hideLoadingLayer() {
		layerProgress.setVisibility(View.GONE);
	}

	
	static class Api {
		public static String getMySubjectExamInfo(String majorIds, int startIndex, int  endIndex){
			String time = DateUtil.getString(new Date());
			String SSOPrivateKey = BaseConfig.getInstance().getConfig().getProperty(
					"PERSONAL_KEY3");
			
			// The signature is the MD5 of startIndex, endIndex, majorIds, the current time string
			// and a configured key, joined with no separator; for example, 1, 20 and majorIds m
			// start the input with "120m". The time parameter sent below is the same string hashed
			// here.
			String pkey = MD5.getMD5(String.valueOf(startIndex)+ String.valueOf(endIndex)+ majorIds+ time+ SSOPrivateKey);
			Log.v(TAG, "pkey:"+pkey);
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("majorIDs", majorIds);
			map.put("startIndex", String.valueOf(startIndex));
			map.put("endIndex", String.valueOf(endIndex));
			// A fresh random long is added to every URL, so two requests for the same window still
			// differ.
			map.put("random", String.valueOf(new Random().nextLong()));
			String site = BaseConfig.getInstance().getConfig().getProperty("courseapi");
			String api = BaseConfig.getInstance().getConfig().getProperty("GET_MY_SUBJECT_EXAM_INFO");
			// The base site and the endpoint path both come from configuration and are joined
			// directly.
			String url = site+api;
			return StringUtil.getRequestUrl(url, map);
		}
	}
	
	static class Parser{
		
		/**
		 * Returns null for empty input, for a code other than 1 or 2, or for a JSON error before
		 * the list exists. Code 1 with an array gives News items, and code 1 without an array, or
		 * code 2, gives a one-element list holding the code string.
		 */
		public static List<Object> parseMySubjectExamInfo(String json){
			Log.v(TAG, json);
			List<Object> datas=null;
			if(!TextUtils.isEmpty(json)){
				try {
					JSONObject object = new JSONObject(json);
					String code = object.optString("code");
					if("1".equals(code)){
						datas = new ArrayList<Object>();
						JSONArray array = object.optJSONArray("subjectExamInfoList");
						if(array!=null){
							// A JSONException on one entry, such as a missing title, ends the
							// loop; items parsed before it are still returned because datas
							// already exists.
							for(int i=0;i<array.length();i++){
								JSONObject subject = array.getJSONObject(i);
								News news = new News();
								news.setTitle(subject.getString("title"));
								news.setCreateTime(NewsUtil.formartDate(subject.getString("uptime")));
								news.setUrl(subject.getString("filepath"));
								news.setSubjectName(subject.getString("classname"));
								// row is optional and defaults to an empty string, while the
								// getString fields above throw when absent.
								news.setId(subject.optString("row", ""));
								// Each parsed item is also saved locally, and insertNews skips it
								// if this uid already has its url.
								ChatMsgService.insertNews(PageExtra.getUid(), news);
								datas.add(news);
							}
						}else{
							datas = new ArrayList<Object>();
							datas.add(code);
						}
					}else if("2".equals(code)){
						datas = new ArrayList<Object>();
						datas.add(code);
					}
				} catch (JSONException e) {
					Log.v(TAG, e.toString());
					e.printStackTrace();
				}
			}
			return datas;
		}
	}
	
}
