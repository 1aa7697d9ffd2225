/*
 * Lists majors with their topics in an expandable list. When a topic is tapped, the chosen major
 * and topic are stored in PageExtra, where CwareFragment reads the subject id, user id and paid
 * flag, and then CwareActivity opens. query runs a first load with the Query_Major adapter.
 * request reloads the same adapter with the RequestTypeImpl.Major loader when that load is empty
 * or the cache for tag is due; on failure it puts the earlier datas back into the loader.
 * setAdapter keeps datas in step with the bound list so that child positions index into it.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.app.adapter.MajorListAdapter;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.ui.CwareActivity;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.List;

public class MajorFragment extends BaseFragment {
	MajorListAdapter adapter;

	List<Major> datas = new ArrayList<Major>();

	LoadErrLayout errLayout;

	String tag = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout container2 = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		errLayout = getErrLayout();
		// The cache key is just the API address for RequestTypeImpl.Major. It is set before query
		// runs because query's first-load callback reads it.
		tag = new RequestApiImpl(getActivity()).getApi(RequestTypeImpl.Major);
		final ExpandableListView listView = new ExpandableListView(
				getActivity());
		container2.addView(listView);
		listView.setGroupIndicator(null);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		query(listView);
		errLayout.onRetry(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NetUtil.detectAvailable(getActivity())) {
					// Hides the error layout, and request then shows the loading state; a tap does
					// nothing when offline.
					errLayout.onErr(false);
					request(listView);
				}
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (datas != null && !datas.isEmpty()) {
					Major major = datas.get(groupPosition);
					Topic topic = (Topic) major.getTopics().get(childPosition);
					// PageExtra must be filled before CwareActivity starts, since CwareFragment
					// reads the subject id, user id and isBuy from it when it builds its list.
					setModel(major, topic);
					getActivity().startActivity(
							new Intent(getActivity(), CwareActivity.class));
				}
				// Always consumes the click, even when datas is empty.
				return true;
			}
		});
		return container2;
	}

	private void setModel(Major major, Topic topic) {
		if (major != null) {
			PageExtra.setMajorid(major.getId());
		}
		if (topic != null) {
			String name = topic.getCourseName();
			// The display name falls back to tname when courseName is null or empty; for example,
			// courseName "" with tname "X" stores "X".
			if (TextUtils.isEmpty(name)) {
				name = topic.getTname();
			}
			PageExtra.setTopicid(topic.getTid());
			PageExtra.setSubjectid(topic.getCourseID());
			PageExtra.setSubjectName(name);
			// The paid flag comes from CourseUserCourseService for the logged-in uid and is forced
			// to false when logged out, which makes CwareFragment load the free courseware list.
			if (PageExtra.isLogin()) {
				PageExtra.setBuy(CourseUserCourseService.hasBuyThisCourse(
						topic.getCourseID(), PageExtra.getUid()));
			} else {
				PageExtra.setBuy(false);
			}
		}
	}

	private void query(final ExpandableListView listView) {
		onLoading();
		adapter = new MajorListAdapter(getActivity(), QueryType.Query_Major) {
			@Override
			public void onChanged() {
				super.onChanged();
				List<Major> queryDatas = (List<Major>) getData();
				// With cached data shown, loading ends here unless the network is up and tag is
				// due. In that case request shows loading again until its observer calls onFinish.
				if (queryDatas != null && !queryDatas.isEmpty()) {
					setAdapter(queryDatas, listView);
					if (NetUtil.detectAvailable(getActivity())
							&& ApiCache.isUpdateCache(1, tag)) {
						request(listView);
					} else {
						onFinish();
					}
				} else {
					if (NetUtil.detectAvailable(getActivity())) {
						request(listView);
					} else {
						onFinish();
						onErr(true, "网络断开,请连接后重试");
					}
				}
			}
		};
		adapter.start();
	}

	private void request(final ExpandableListView listView) {
		onLoading();
		adapter.unregisterObservers();
		adapter.resetLoader(RequestTypeImpl.Major);
		adapter.registerDataObserver(new AsyncObserver() {
			@Override
			public void onError(Throwable ex) {
				onFinish();
				// On failure, the majors shown before are fed back into the loader and the error
				// layout is hidden, so the list keeps its old rows; the error appears only when
				// there is nothing to show.
				if (datas != null && !datas.isEmpty()) {
					onErr(false, "");
					adapter.setLoaderData(datas);
				} else {
					onErr(true, "数据加载失败,请稍后重试");
				}
			}

			@Override
			public void onChanged() {
				onFinish();
				List<Major> requestDatas = (List<Major>) adapter.getData();
				// A null result is treated like a failure. An empty, non-null list is a real
				// answer: it shows the no-course error and does not restore the old rows.
				if (requestDatas == null) {
					if (datas != null && !datas.isEmpty()) {
						onErr(false, "");
						adapter.setLoaderData(datas);
					} else {
						onErr(true, "数据加载失败,请稍后重试");
					}
				} else if (!requestDatas.isEmpty()) {
					// Only a non-empty success marks tag in ApiCache.
					ApiCache.setNowCacheFlag(tag);
					onErr(false, "");
					setAdapter(requestDatas, listView);
				} else {
					onErr(true, "没有课程数据");
				}
			}
		});
		adapter.start();
	}

	private void onErr(boolean err, String msg) {
		errLayout.onErr(err);
		errLayout.setErrText(msg);
	}

	/**
	 * Stores the list before binding, so child click positions index into the same data the
	 * adapter shows.
	 */
	private void setAdapter(List<Major> datas, ExpandableListView listView) {
		this.datas = datas;
		listView.setAdapter(adapter);
	}

}
