/*
 * Course list screen built on BaseFragment: below the base loading and error views it adds an
 * empty-tip view and a swipe list. Loading starts with a local query through a SubjectListAdapter.
 * When logged in, that data is shown and refreshed from the network, or fetched from the network
 * if there is none. request() switches the adapter to a network loader; on failure it parses local
 * data and treats some response codes as a logout. onErr alone decides which of empty view, retry
 * layout and list is visible. onResume uses the static uid and the observer-set onChange flag to
 * pick a light refresh or a full re-query.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.adapter.SubjectListAdapter;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.parser.CourseParser;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.app.ui.CourseActivity;
import com.obdera.med.phone.app.ui.widget.SwipeListView;
import com.obdera.med.phone.app.ui.widget.holder.EmptyViewHolder;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment {
	/**
	 * User id the current data was loaded for; onResume compares it with PageExtra.getUid() to
	 * spot a user switch, and onDestroy clears it.
	 */
	public static String uid = "";

	public static String ERR_TOAST_TEXT = "更新数据失败，建议注销重新登录!";

	SubjectListAdapter adapter;

	LoadErrLayout errLayout;

	SwipeListView listView;

	/**
	 * Last subject list from a query or local parse; setAdapter records it here.
	 */
	List<Subject> datas = new ArrayList<Subject>();

	/**
	 * Listen subjects for the current user from MySubjectService, reloaded in onCreateView and in
	 * every later onResume.
	 */
	List<Subject> extraDatas = new ArrayList<Subject>();

	ContentObserver observer;

	View empty;

	TextView tv_tip;

	/**
	 * True until the first onResume, which is skipped because onCreateView already started
	 * loading.
	 */
	boolean flag = true;

	/**
	 * Set by DataObserver when observerUri content changes; forces a full re-query at the next
	 * onResume.
	 */
	boolean onChange = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		uid = PageExtra.getUid();
		LinearLayout layout = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		// Loaded before handleData because setAdapter passes extraDatas to the adapter.
		queryExtraDatas();

		LinearLayout content = (LinearLayout) View.inflate(getActivity(),
				R.layout.course_layout, null);
		listView = (SwipeListView) content.findViewById(R.id.swipe_list);
		listView.setSwipeMode(3);
		// Left offset is 70% of screen width, e.g. 1080 px gives 756.
		listView.setOffsetLeft((float) (getResources().getDisplayMetrics().widthPixels * 0.7));
		empty = new EmptyViewHolder(getActivity()).getView();
		errLayout = getErrLayout();
		empty.setVisibility(View.GONE);
		tv_tip = (TextView) empty.findViewById(R.id.tv_tip);
		layout.addView(empty);
		layout.addView(content);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);

		handleData();

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Pull refresh needs both network and login; otherwise the progress title is just
				// hidden again.
				if (NetUtil.detectAvailable(getActivity()) && PageExtra.isLogin()) {
					request(true);
				} else {
					listView.hiddenProgressTitle();
				}
			}

			public void onLoadMore() {
			}
		}, 58234);

		// Retry hides the error layout and runs a non-pull request, which shows the base loading
		// view instead.
		errLayout.onRetry(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (NetUtil.detectAvailable(getActivity())) {
					if (PageExtra.isLogin()) {
						errLayout.setVisibility(View.GONE);
						request(false);
					} else {
						Toast.makeText(getActivity(), "您尚未登录",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return layout;
	}

	private void handleData() {
		if (PageExtra.isLogin()) {
			queryHasLogin();
		} else {
			queryNotLogin();
		}
	}

	private void queryHasLogin() {

		query(new Response.Listener<List<Subject>>() {
			@Override
			public void onResponse(List<Subject> response) {
				if (response == null || response.isEmpty()) {
					if (NetUtil.detectAvailable(getActivity())) {
						// 如果本地无数据,但是有网络,联网请求数据
						request(false);
					} else {
						// Changing uid makes the next onResume see a mismatch, unless the current
						// uid is "uidd", and query again.
						uid="uidd";
						Toast.makeText(getActivity(), "请检查网络连接",
								Toast.LENGTH_SHORT).show();
						onErr(false, true, "", "本地没有课程数据");
					}
				} else {
					onErr(false, false, "", "");
					setAdapter(response);
					// Cached data is already on screen, so the network refresh runs in pull mode
					// with only the list's progress title.
					if (NetUtil.detectAvailable(getActivity())) {
						request(true);
					}
				}
			}
		});
	}

	private void queryNotLogin() {

		query(new Response.Listener<List<Subject>>() {

			@Override
			public void onResponse(List<Subject> response) {
				// Not logged in: the empty tip hides the list even though the adapter is still
				// set.
				onErr(true, false, "您尚未登录", "");
				setAdapter(response);
			}
		});
	}

	/**
	 * Each call replaces the adapter; its onChanged hides loading and passes the loaded data to
	 * the listener once start() completes.
	 */
	private void query(Response.Listener<List<Subject>> listener) {
		onLoading();
		adapter = new SubjectListAdapter(getActivity(), QueryType.Query_Course) {
			@Override
			public void onChanged() {
				CourseFragment.this.onFinish();
				List<Subject> queryDatas = (List<Subject>) getData();
				if (listener != null) {
					listener.onResponse(queryDatas);
				}
			}
		};
		adapter.start();
	}

	private void queryExtraDatas() {
		extraDatas = MySubjectService.getListenSubjects(PageExtra.getUid());
	}

	private void request(boolean pull) {

		if (pull) {
			listView.showProgressTitle();
		} else {
			onLoading();
		}
		// Old observers are removed before switching to the network loader, so only the observer
		// below gets this result.
		adapter.unregisterObservers();
		adapter.resetLoader(RequestTypeImpl.Subject);
		adapter.registerDataObserver(new AsyncObserver() {

			@Override
			public void onError(Throwable ex) {
				listView.hiddenProgressTitle();
				CourseFragment.this.onFinish();

				try {
					// Falls back to the locally parsed course list; if parsing throws, datas keeps
					// its previous value.
					datas = (List<Subject>) RawParserFactory
							.getInstance()
							.getParserByDataType(QueryType.Query_Course.name())
							.parseObject(getActivity(), null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (datas == null || datas.isEmpty()) {
					onErr(false, true, "", "数据加载失败");
				} else {
					onErr(false, false, "", "");
					adapter.setLoaderData(datas);
				}
				// The failure toast shows even when local data could be displayed.
				Toast.makeText(getActivity(), ERR_TOAST_TEXT, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onChanged() {

				listView.hiddenProgressTitle();
				CourseFragment.this.onFinish();
				List<Subject> requestDatas = (List<Subject>) adapter.getData();

				// Null means no list was produced; an empty list is a valid answer handled in the
				// else branch.
				if (requestDatas == null) {
					// The local query below parses again and clears REQUEST_CODE, so it is read first.
					String code = CourseParser.REQUEST_CODE;
					try {
						datas = (List<Subject>) RawParserFactory
								.getInstance()
								.getParserByDataType(
										QueryType.Query_Course.name())
								.parseObject(getActivity(), null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (datas == null || datas.isEmpty()) {
						// 重新登录/登录
						if ("-9".equals(code)
								|| "-3".equals(code)
								|| "0".equals(code)
								|| "-1".equals(code)) {
							onErr(true, false, "您尚未登录", "");
							PageExtra.setLogin(false);
							uid = "uid";
							((CourseActivity) getActivity()).onResume();
						} else {
							onErr(false, true, "", "数据加载失败");
						}
					} else {
						onErr(false, false, "", "");
						adapter.setLoaderData(datas);
					}
					Toast.makeText(getActivity(), ERR_TOAST_TEXT, Toast.LENGTH_SHORT).show();
				} else {
					// An empty result reads as "no courses bought" when logged in, otherwise "not
					// logged in".
					String emptyText = PageExtra.isLogin() ? "您尚未购买任何课程"
							: "您尚未登录";
					onErr(requestDatas.isEmpty(), false, emptyText, "");
					setAdapter(requestDatas);
				}
			}
		});
		adapter.start();

	}

	/**
	 * The list is visible only when both flags are false; e.g. onErr(true, false, ...) shows the
	 * empty tip and hides both retry layout and list.
	 */
	private void onErr(boolean showEmptyView, boolean showRetryLayout,
			String emptyMsg, String errMsg) {

		// 如果是空,如果是错误
		if (showEmptyView) {
			empty.setVisibility(View.VISIBLE);
			tv_tip.setText(emptyMsg);
		} else {
			empty.setVisibility(View.GONE);
		}

		if (showRetryLayout) {
			errLayout.setVisibility(View.VISIBLE);
			errLayout.setErrText(errMsg);
		} else {
			errLayout.setVisibility(View.GONE);
		}

		if (showEmptyView || showRetryLayout) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The list goes into datas, while the adapter itself is given extraDatas and bound to the list
	 * view.
	 */
	private void setAdapter(List queryDatas) {
		datas = queryDatas;

		adapter.setDatas(extraDatas);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (flag) {
			flag = false;
		} else {
			String tempUid = PageExtra.getUid();
			queryExtraDatas();
			if (PageExtra.isLogin()) {
				// Same user and no content change: only extraDatas are swapped in and redrawn;
				// otherwise a full query runs.
				if (uid.equals(tempUid) && !onChange) {
					adapter.setDatas(extraDatas);
					adapter.notifyDataSetChanged();
				} else {
					uid = tempUid;
					onChange = false;
					queryHasLogin();
				}
			} else {
				uid = tempUid;
				queryNotLogin();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.unregisterObservers();
		}
		if (observer != null) {
			// Paired with the registration in onActivityCreated.
			getActivity().getContentResolver().unregisterContentObserver(
					observer);
		}
		uid = "";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		observer = new DataObserver();
		// Passing true also reports changes to URIs below observerUri.
		getActivity().getContentResolver().registerContentObserver(CourseActivity.observerUri, true, observer);
	}

	private class DataObserver extends ContentObserver {

		public DataObserver() {
			// The Handler is created on the UI thread here, so onChange runs there as well.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			onChange = true;
		}
	}
}
