/*
 * Shows the courseware of the subject held in PageExtra as a pull-to-refresh expandable list, and
 * uses PageExtra.isBuy() to choose paid or free courseware. onCreateView builds the list and calls
 * query once. query creates the adapter, adds a footer row that opens RecordActivity and starts
 * the first load. When that load is empty, or the cache for tag is due, request reloads the
 * adapter with the RequestTypeImpl loader; pull-to-refresh and the error layout's retry also go
 * through request. Both paths end in setAdapter, which keeps the shown groups in datas so the
 * child click handler can map positions to a Cware.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.med.phone.app.adapter.CwareListAdapter;
import com.obdera.med.phone.app.entity.CwareList;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.ui.RecordActivity;
import com.obdera.med.phone.app.util.MobclickListener;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.ui.VideoActivity;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.List;

public class CwareFragment extends BaseFragment {
	EListView listView;

	CwareListAdapter adapter;

	/**
	 * Groups currently bound to the list. The child click handler reads it, and so does request's
	 * error path, to tell whether anything is on screen. setAdapter replaces it, and it becomes
	 * null when a request returns null data.
	 */
	List<CwareList> datas = new ArrayList<CwareList>();

	LoadErrLayout errLayout;

	/**
	 * Cache key that query builds from the API address for the current paid or free type plus the
	 * subject id and user id, so cache state is checked and marked per subject and user.
	 */
	String tag = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout container2 = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		listView = new EListView(getActivity());
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		errLayout = getErrLayout();
		container2.addView(listView);
		listView.setGroupIndicator(null);
		listView.setDivider(null);
		// Only pull-down refresh is on; with paging off, onLoadMore is left empty.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		// The first load uses the query type that matches the paid flag; PageExtra must already
		// hold the subject and user ids, because query builds tag from them.
		query(PageExtra.isBuy() ? QueryType.Query_Cware
				: QueryType.Query_FreeCware);
		listView.setXListViewListener(new EListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.detectAvailable(getActivity())) {
					request(true,
							PageExtra.isBuy() ? RequestTypeImpl.Cware
									: RequestTypeImpl.Free_Cware);
				} else {
					// When offline, the pull is ended at once so the progress header does not stay
					// visible.
					listView.hiddenProgressTitle();
				}
			}

			public void onLoadMore() {

			}
		}, 90768);
		errLayout.onRetry(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NetUtil.detectAvailable(getActivity())) {
					// Hides the error layout before request shows the loading state; a tap does
					// nothing when there is no network.
					errLayout.setVisibility(View.GONE);
					request(false,
							PageExtra.isBuy() ? RequestTypeImpl.Cware
									: RequestTypeImpl.Free_Cware);
				}
			}
		});
		
		listView.setOnChildClickListener(new MobclickListener(getActivity(), "tabclassroomSubjectSourse") {
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				try {
				// Taps before any data arrives are ignored. Group and child positions index
				// straight into datas, and any exception, such as one from a null mobileOpen, is
				// caught and printed.
				if (datas != null && !datas.isEmpty()) {
					Cware cware = (Cware) datas.get(groupPosition).getCwares()
							.get(childPosition);
					if (cware != null) {
						
						// Only courseware whose mobileOpen is exactly "1" opens VideoActivity,
						// passed as the cware_extra extra; any other value shows a short "not yet
						// available" toast (duration 0 is Toast.LENGTH_SHORT).
						if(cware.getMobileOpen().equals("1")){
							Intent intent = new Intent(getActivity(),
									VideoActivity.class);
							intent.putExtra("cware_extra", cware);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), "课程暂未开通，正在制作中，敬请期待", 0).show();
						}
					}
				}} catch (Exception e) {
					e.printStackTrace();
				}
				// Delegates to MobclickListener with this listener's event key, and its return
				// value becomes the click result.
				return super.onChildClick(parent, v, groupPosition,
						childPosition, id);
			}
		});
		return container2;
	}

	private void setAdapter(List<CwareList> datas) {
		this.datas = datas;
		listView.setAdapter(adapter);
		if (adapter.getGroupCount() > 0) {
			listView.expandGroup(0);
		}
	}

	private void query(EnumType enumType) {
		onLoading();
		tag = new RequestApiImpl(getActivity()).getApi(PageExtra.isBuy() ? RequestTypeImpl.Cware
				: RequestTypeImpl.Free_Cware)
				+ PageExtra.getSubjectid() + PageExtra.getUid();
		adapter = new CwareListAdapter(getActivity(), enumType) {
			@Override
			public void onChanged() {
				super.onChanged();
				// First-load result. With data, the list is shown at once and is then refreshed as
				// a pull, which keeps it visible, but only when online and ApiCache.isUpdateCache
				// reports tag due. With no data, a full-screen loading request runs if online;
				// otherwise the offline error is shown.
				List<CwareList> queryDatas = (List<CwareList>) getData();
				if (queryDatas != null && !queryDatas.isEmpty()) {
					onFinish();
					setAdapter(queryDatas);
					if (NetUtil.detectAvailable(getActivity())
							&& ApiCache.isUpdateCache(1, tag)) {
						request(true,
								PageExtra.isBuy() ? RequestTypeImpl.Cware
										: RequestTypeImpl.Free_Cware);
					}
				} else {
					if (NetUtil.detectAvailable(getActivity())) {
						request(false,
								PageExtra.isBuy() ? RequestTypeImpl.Cware
										: RequestTypeImpl.Free_Cware);
					} else {
						onFinish();
						onErr("网络断开,请连接后重试");
					}
				}
			}
		};
		// The footer reuses the adapter's group row holder with its icon hidden, and it is added
		// before any setAdapter call, which older ListView versions require for footer views.
		CwareListAdapter.CwareGroupItemHolder itemHolder = adapter.new CwareGroupItemHolder();
	    itemHolder.icon.setVisibility(View.GONE);
	    itemHolder.name.setText("听课记录");
		View view = itemHolder.getView();
		listView.addFooterView(view);
		view.setOnClickListener(new MobclickListener(getActivity(), "tabclassroomSubjectRecord") {
			@Override
			public void onClick(View v) {
				super.onClick(v);
			    getActivity().startActivity(new Intent(getActivity(),RecordActivity.class));
			}
		});
		adapter.start();
	}

	private void request(boolean pull, EnumType typeImpl) {
		if (pull) {
			listView.showProgressTitle();
		} else {
			onLoading();
		}
		// Drops earlier observers before the loader switches to the request type, so only the
		// observer registered below reacts to this load.
		adapter.unregisterObservers();
		adapter.resetLoader(typeImpl);
		adapter.registerDataObserver(new AsyncObserver() {
			@Override
			public void onError(Throwable ex) {
				onFinish();
				listView.hiddenProgressTitle();
				// A failed refresh keeps the existing rows on screen without notice; the error
				// layout and toast appear only when nothing is shown.
				if (datas == null || datas.isEmpty()) {
					onErr("数据加载失败,请稍后重试");
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								CourseFragment.ERR_TOAST_TEXT, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onChanged() {
				listView.hiddenProgressTitle();
				onFinish();
				List<CwareList> requestDatas = (List<CwareList>) adapter
						.getData();
				if (requestDatas != null && !requestDatas.isEmpty()) {
					// Only a non-empty result marks tag through ApiCache.setNowCacheFlag; an empty
					// one shows the no-courseware error and toast instead.
					ApiCache.setNowCacheFlag(tag);
				} else {
					onErr("暂无课件信息");
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								CourseFragment.ERR_TOAST_TEXT, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Runs in both cases, so an empty or null result replaces whatever was shown
				// before.
				setAdapter(requestDatas);
			}
		});
		adapter.start();
	}

	/**
	 * Always turns the error layout on; the retry handler is what hides it again.
	 */
	private void onErr(String msg) {
		errLayout.onErr(true);
		errLayout.setErrText(msg);
	}

}
