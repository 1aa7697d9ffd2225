/*
 * Shows the subjects and courses of one major as an always-expanded list, reading them from the
 * local shopping database and downloading them when they are missing. The major id comes from the
 * fragment arguments under "Major_Id". On each resume, initCourseDb checks that the major has
 * subjects and that each subject has courses, and if not it starts a CourseGetter download. The
 * download callbacks hide the loading indicator, stop pull-to-refresh, and on success re-run the
 * check and updateLV, which puts a fresh subject cursor into the adapter. onDestroy flags a
 * running getter and closes the cursors and the helper.
 */
package com.obdera.med.phone.shopping.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obdera.chinaacc.lplayer.utils.Log;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.shopping.adapter.SubjectAndCourseCursorAdapter;
import com.obdera.med.phone.shopping.core.CourseGetter;
import com.obdera.med.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.med.phone.shopping.impl.SubjectAndCourseGetImpl;
import com.obdera.med.phone.shopping.util.ToastUtil;
import com.obdera.med.phone.shopping.util.ViewUtils;

/**
 * 选择职业后进入的课程列表
 * 
 */
public class ChooseSubjectAndCourseFragment extends Fragment {

	private EListView exlv;
	private ShoppingDbParsableHelper dbHelper;
	private Cursor cursorSubjs;
	private SubjectAndCourseCursorAdapter adapter;
	private CourseGetter mGetter;
	/**
	 * Counts automatic downloads started by initCourseDb; because of the post-increment, checks at
	 * 0 and 1 pass and later ones fail, so at most two such downloads happen per fragment
	 * instance, while pull-to-refresh goes around this counter.
	 */
	int getMajorsFromNetCount = 0;
	/**
	 * Without a major id the refresh has nothing to load, so it only stops the refresh state of
	 * the pull header.
	 */
	private EListView.IXListViewListener xlvListener = new EListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			int majorId = getMajorId();
			if (majorId != -1) {
				getSubjectAndCourseByMajorId(majorId);
			} else if (exlv != null) {
				exlv.stopRefresh();
			}
		}

		@Override
		public void onLoadMore() {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same helper serves the local queries and the SubjectAndCourseGetImpl that the
		// download uses, and it is closed in onDestroy.
		dbHelper = new ShoppingDbParsableHelper(getActivity());
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// closes the subject cursor and every course cursor the adapter opened for it
			adapter.changeCursor(null);
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		if (mGetter != null) {
			mGetter.cancle = true;
		}
		mGetter = null;
		super.onDestroy();
	}

	/**
	 * 检查该major下是否存在subject和course 不存在则从网络获取
	 */
	private void initCourseDb() {
		int majorId = getMajorId();
		Cursor cursorSubjs, cursorCours;
		if (majorId != -1) {
			cursorSubjs = dbHelper.querySubjects(majorId);
			if (cursorSubjs != null) {
				if (cursorSubjs.getCount() > 0) {
					cursorSubjs.moveToFirst();
					// Stops at the first subject with no courses; one download by major id covers
					// every subject, so the remaining subjects are not checked.
					while (!cursorSubjs.isAfterLast()) {
						cursorCours = null;
						try {
							int subjectId = cursorSubjs.getInt(cursorSubjs
									.getColumnIndex("subject_id"));
							cursorCours = dbHelper.queryCourses(subjectId);
							if (cursorCours == null || cursorCours.getCount() <= 0) {
								// The activity's loading progress is hidden and then shown before
								// the download; it is hidden again in either callback, or right
								// away when offline.
								if (getMajorsFromNetCount++ < 2) {
									if (getActivity() != null) {
										((BaseTitleActivity) getActivity())
												.hideLoadingProgress();
										((BaseTitleActivity) getActivity())
												.showLoadingProgress();
									}
									getSubjectAndCourseByMajorId(majorId);
								}
								// The early return skips the close at the end of the loop, so the
								// subject cursor is closed here; the finally block still closes
								// the course cursor.
								cursorSubjs.close();
								return;
							}
						} finally {
							if (cursorCours != null) {
								cursorCours.close();
							}
						}

						cursorSubjs.moveToNext();
					}
					cursorSubjs.close();
				} else {
					cursorSubjs.close();
					if (getMajorsFromNetCount++ < 2) {
						if (getActivity() != null) {
							((BaseTitleActivity) getActivity()).hideLoadingProgress();
							((BaseTitleActivity) getActivity()).showLoadingProgress();
						}
						getSubjectAndCourseByMajorId(majorId);
					}
					return;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the check may start an asynchronous download, and the list shows what is
		// already stored; a successful download calls updateLV again.
		initCourseDb();
		updateLV();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_subject_and_course, null);
		exlv = (EListView) view.findViewById(R.id.exlv);
		exlv.setPullRefreshEnable(true);
		exlv.setPullLoadEnable(false);
		exlv.setXListViewListener(xlvListener, 0);
		return view;
	}

	public void updateLV() {
		int majorId = getMajorId();
		if (majorId != -1) {
			String majoName = this.dbHelper.queryMajorName(majorId);
			if (majoName != null) {
				if (getActivity() != null) {
					((BaseTitleActivity) getActivity()).setTitle(majoName);
				}
			}
			// The previous subject cursor is closed and replaced with a fresh query, so the list
			// reflects rows written by a download.
			if (cursorSubjs != null) {
				cursorSubjs.close();
			}
			cursorSubjs = null;
			cursorSubjs = dbHelper.querySubjects(majorId);
			if (cursorSubjs != null) {
				int count = cursorSubjs.getCount();
				if (count > 0) {
					if (adapter == null) {
						adapter = new SubjectAndCourseCursorAdapter(getActivity(), cursorSubjs);
					} else {
						adapter.changeCursor(cursorSubjs);
					}
					exlv.setAdapter(adapter);
					// 屏蔽收缩列表的点击 使其不能收起
					exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							return true;// 点击无效
						}
					});
					ViewUtils.expandAllGroups(exlv, adapter);
				} else {
					// With zero subjects the new cursor is dropped and the adapter keeps whatever
					// it showed before.
					Log.d("shop", "chooose subject and course cursor count is 0");
					cursorSubjs.close();
					cursorSubjs = null;
				}
			}
		}
	}

	/**
	 * Returns -1 when there are no arguments or no "Major_Id" int; every caller treats -1 as
	 * nothing to load.
	 */
	private int getMajorId() {
		int majorId = -1;
		Bundle bundle = getArguments();
		if (bundle != null) {
			majorId = bundle.getInt("Major_Id", -1);
		}

		return majorId;
	}

	private void getSubjectAndCourseByMajorId(int majorId) {
		// Offline, no download starts: the indicator and the refresh are stopped and a network
		// warning is shown.
		if (NetUtil.detectAvailable(getActivity())) {
			// A previous getter is flagged and replaced, so the fragment holds only the newest
			// getter and its callbacks.
			if (mGetter != null) {
				mGetter.cancle = true;
			}
			mGetter = null;
			mGetter = new CourseGetter(new SubjectAndCourseGetImpl(dbHelper, majorId));
			mGetter.setCallback(new CourseGetter.CourseGetCallback() {

				@Override
				public void onGetCourseSuc(Object obj) {
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
					}
					if (exlv != null) {
						exlv.stopRefresh();
					}
					// If data is still missing after the download, initCourseDb may start another,
					// which the counter limits to two automatic attempts in total.
					initCourseDb();
					updateLV();
				}

				@Override
				public void onGetCourseFal(Object obj) {
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity()).hideLoadingProgress();
					}
					if (exlv != null) {
						exlv.stopRefresh();
					}
					ToastUtil.showToast(getActivity(), "数据获取失败");
				}
			});
			mGetter.get();
		} else {
			if (getActivity() != null) {
				((BaseTitleActivity) getActivity()).hideLoadingProgress();
			}
			if (exlv != null) {
				exlv.stopRefresh();
			}
			ToastUtil.showToast(getActivity(), ToastUtil.ToastType.NET_WARN);
		}
	}
}
