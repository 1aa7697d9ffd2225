/*
 * Shows the user's exams grouped by major in a list where every group stays expanded. query binds
 * whatever the Query_Exam load returns and then, whenever the network is up, calls request, which
 * reloads the same adapter with the RequestTypeImpl.My_Exam loader; there is no cache check, so
 * that reload follows every first load while online. onErr shows the error layout only when no
 * rows are displayed.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.app.adapter.ExamListAdapter;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.List;

public class MyExamFragment extends BaseFragment {
	ExpandableListView listView;

	ExamListAdapter adapter;

	LoadErrLayout err;

	List<Major> datas = new ArrayList<Major>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout container2 = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		err = getErrLayout();
		listView = new ExpandableListView(getActivity());
		listView.setGroupIndicator(null);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		container2.addView(listView);
		// Consuming every group click stops groups from collapsing, since setAdapter expands all
		// of them.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		err.onRetry(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtil.detectAvailable(getActivity())) {
					err.onErr(false);
					onLoading();
					// request does not show the loading state itself, so the retry handler calls
					// onLoading first.
					request();
				}
			}
		});
		query();
		return container2;
	}

	private void query() {
		onLoading();
		adapter = new ExamListAdapter(getActivity(), QueryType.Query_Exam) {
			@Override
			public void onChanged() {
				super.onChanged();
				List<Major> majors = (List<Major>) getData();
				if (majors != null && !majors.isEmpty()) {
					setAdapter(majors);
					// The loading state begun at the start of query stays on while request runs,
					// and its observer ends it with onFinish.
					if (NetUtil.detectAvailable(getActivity())) {
						request();
					} else {
						onFinish();
					}
				} else {
					if (NetUtil.detectAvailable(getActivity())) {
						request();
					} else {
						// Passing null makes onErr show the error layout.
						onErr("网络中断", null);
					}
				}
			}
		};
		adapter.start();
	}

	private void onErr(String msg, List<Major> datas) {
		// The error layout appears only when the given list is null or empty; otherwise only its
		// text changes and the shown rows stay visible.
		err.onErr(datas == null || datas.isEmpty());
		err.setErrText(msg);
	}

	private void request() {
		adapter.unregisterObservers();
		adapter.resetLoader(RequestTypeImpl.My_Exam);
		adapter.registerDataObserver(new AsyncObserver() {
			@Override
			public void onError(Throwable ex) {
				onFinish();
				// Passes the shown datas, so a failed refresh over existing rows leaves the list
				// in place.
				onErr("很抱歉,数据加载失败,请稍后重试", datas);
			}

			@Override
			public void onChanged() {
				onFinish();
				// Binds the result whatever it is, including an empty or null list.
				setAdapter((List<Major>) adapter.getData());
			}
		});
		adapter.start();
	}

	private void setAdapter(List<Major> datas) {
		this.datas = datas;
		// Check info is set from the same list before binding; then each group is expanded.
		adapter.setCheckInfo(datas);
		listView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Passes cleanup to the adapter and does nothing if query never created it.
	 */
	public void destory() {
		if (adapter != null) {
			adapter.destory();
		}
	}

	/**
	 * Returns false until query has created the adapter.
	 */
	public boolean isSelected() {
		return adapter != null && adapter.isSelected();
	}
}
