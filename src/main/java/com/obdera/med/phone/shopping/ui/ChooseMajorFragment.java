/*
 * Shows the majors stored in the local database and, on a tap, opens the subject and course
 * chooser for that major. The list always reads from a database cursor. A pull-to-refresh, or an
 * empty table, runs a background task that downloads the major list as JSON, has the database
 * helper store it, and then queries the table again. isRefreshing blocks taps while a download
 * runs, and the host activity must be a BaseTitleActivity, because its loading indicator is called
 * through a cast.
 */
package com.obdera.med.phone.shopping.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.ex.HttpClient;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.shopping.adapter.MajorCursorAdapter;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.med.phone.shopping.util.ToastUtil;

public class ChooseMajorFragment extends ListFragment {

	private XListView xlv;
	private AsyncTask<Void, Void, Void> mTaskGetMajors;
	private ShoppingDbParsableHelper dbHelper;
	private Cursor cursor;
	private MajorCursorAdapter adapter;
	private XListView.IXListViewListener xlvListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getMajorsFromNet();
		}

		// Loading more is turned off in onCreateView, so this callback does nothing.
		@Override
		public void onLoadMore() {
		}
	};
	/**
	 * Counts the downloads started because the table was empty; pull-to-refresh does not add to
	 * it.
	 */
	int netQueryCount = 0;
	boolean isRefreshing = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist before updateLV, which queries it straight away.
		dbHelper = new ShoppingDbParsableHelper(getActivity());
		// 读取本地数据库中的数据
		updateLV();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, null);
		xlv = (XListView) v.findViewById(android.R.id.list);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(false);
		xlv.setXListViewListener(xlvListener, 0);
		return v;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// After changeCursor this is the cursor updateLV queried last, so closing it releases
			// the current query.
			Cursor cursor = adapter.getCursor();
			if (cursor != null)
				cursor.close();
		}
		if (dbHelper != null) {
				dbHelper.close();
		}
		if (mTaskGetMajors != null)
			mTaskGetMajors.cancel(true);
		mTaskGetMajors = null;
		super.onDestroy();
	}

	public void updateLV() {
		if (cursor != null)
			cursor.close();
		cursor = null;
		cursor = dbHelper.queryAllMajors();
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				if (adapter == null && getActivity() != null) {
					adapter = new MajorCursorAdapter(getActivity(), cursor,
							true);
				} else if (adapter != null) {
					adapter.changeCursor(cursor);
				}
				setListAdapter(adapter);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				// With netQueryCount at 0 or 1 a download starts, and from the third empty read on
				// none does; each download ends by calling updateLV, so an empty reply would
				// otherwise fetch again without end.
				cursor.close();
				// 查询数据库中数据为0的话，自动从网络刷新
				if (netQueryCount++ < 2) {
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity())
								.hideLoadingProgress();
						((BaseTitleActivity) getActivity())
								.showLoadingProgress();
					}
					getMajorsFromNet();
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(isRefreshing) return;
		super.onListItemClick(l, v, position, id);
		id--;
		Intent intent = new Intent(getActivity(),
				ChooseSubjectAndCourseActivity.class);
		Cursor cursor = dbHelper.queryAllMajors();
		int majorId = -1;
		String majorName = null;
		if (cursor != null) {
			// List positions run one ahead of cursor rows, so position 1 reads cursor row 0. A
			// position outside the cursor leaves majorId at -1 and majorName null, and both are
			// still sent.
			if (cursor.moveToPosition(position - 1)) {
				majorId = cursor.getInt(cursor.getColumnIndex("major_id"));
				majorName = cursor.getString(cursor
						.getColumnIndex("major_name"));
			}
			cursor.close();
		}
		intent.putExtra("Major_Id", majorId);
		intent.putExtra("Major_Name", majorName);
		startActivity(intent);
	}

	private void getMajorsFromNet() {
		// Set before the network check and cleared on both paths, so taps work again once the
		// download finishes or is skipped for lack of a connection.
		isRefreshing = true;
		if (NetUtil.detectAvailable(getActivity())) {
			// Only the newest task is kept; cancel(true) may interrupt the older task's background
			// thread.
			if (mTaskGetMajors != null) {
				mTaskGetMajors.cancel(true);
			}
			mTaskGetMajors = null;
			mTaskGetMajors = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Void doInBackground(Void... params) {
						String url = Api.getAllMajorUrl();
						// Runs off the main thread; parseMajors writes the reply into the
						// database, which onPostExecute reads back through updateLV.
						String json = new HttpClient().getJson(url);
						dbHelper.parseMajors(json);
						return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if(xlv != null)
						xlv.stopRefresh();
					updateLV();
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
					}
					isRefreshing = false;
				}
			};
			mTaskGetMajors.execute();
		} else {
			// 没有网络的情况
			if (getActivity() != null)
				((BaseTitleActivity) getActivity()).hideLoadingProgress();
			if(xlv != null)
				xlv.stopRefresh();
			if (getActivity() != null)
				ToastUtil.showToast(getActivity(), ToastUtil.ToastType.NET_WARN);
			isRefreshing = false;
		}
	}
}
