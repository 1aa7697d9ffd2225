/*
 * Pull-to-refresh list whose header, footer and drag handling all live in the nested PullHelper.
 * The list forwards each touch event to the helper before its own handling. The helper grows or
 * shrinks the header and footer by changing their layout parameters. When the user releases past a
 * threshold it calls onRefresh or onLoadMore. It then keeps a busy flag set until the caller calls
 * stopRefresh or stopLoadMore. Refresh completion times are stored in SharedPreferences under a
 * caller-chosen key.
 */
package com.obdera.frame.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * 构造时即加入一个刷新头, 所以列表第一行数据的位置是1(点击时position-1取数据);
 * 加载更多的底部在setAdapter时加入. 每个刷新键记住上次刷新完成的时间, 显示在刷新头里.
 */
public class XListView extends ListView {

	/**
	 * Holds all pull state; every public method here only forwards to it.
	 */
	private final PullHelper mPuller;

	public XListView(Context context) {
		super(context);
		mPuller = new PullHelper(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPuller = new PullHelper(this);
	}

	/**
	 * 下拉刷新是否可用; 不可用时刷新头不显示(showProgressTitle仍可显示它).
	 */
	public void setPullRefreshEnable(boolean enable) {
		mPuller.setPullRefreshEnable(enable);
	}

	/**
	 * 上拉(或点击底部)加载更多是否可用.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPuller.setPullLoadEnable(enable);
	}

	/**
	 * @param key 刷新键, 按它记录上次刷新时间
	 */
	public void setXListViewListener(IXListViewListener listener, int key) {
		// The key becomes its decimal string, so key 3 and keys {"3"} read and write the same
		// stored time.
		mPuller.setListener(listener, String.valueOf(key));
	}

	/**
	 * @param keys 几段拼成的刷新键, 如接口号加科目ID
	 */
	public void setXListViewListener(IXListViewListener listener, String[] keys) {
		// joinKeys turns {"101","7"} into "101_7". A null array gives a null key, so no time is
		// shown and none is saved.
		mPuller.setListener(listener, PullHelper.joinKeys(keys));
	}

	/**
	 * Same as setXListViewListener, but takes the base RefreshListener type directly.
	 */
	public void setRefreshListener(RefreshListener listener, int key) {
		mPuller.setListener(listener, String.valueOf(key));
	}

	public void setRefreshListenerByKeys(RefreshListener listener, String[] keys) {
		mPuller.setListener(listener, PullHelper.joinKeys(keys));
	}

	/**
	 * 显示"正在刷新"的刷新头, 不回调onRefresh(调用方自己发请求).
	 */
	public void showProgressTitle() {
		mPuller.showRefreshing();
	}

	/**
	 * 同showProgressTitle.
	 */
	public void startRefresh() {
		mPuller.showRefreshing();
	}

	/**
	 * 收起刷新头, 记下本次刷新时间.
	 */
	public void hiddenProgressTitle() {
		// Collapses the header even if no refresh is running; the time is saved only if one was
		// running.
		mPuller.stopRefresh();
	}

	public void stopRefresh() {
		mPuller.stopRefresh();
	}

	/**
	 * 结束加载更多, 底部恢复"查看更多".
	 */
	public void stopLoadMore() {
		// Only resets the footer text while a load is running; it does not hide the footer or
		// change whether loading is enabled.
		mPuller.stopLoadMore();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, 且须在setAdapter之前
		mPuller.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees the event first, and the superclass result is always returned, so normal
		// scrolling continues during a pull.
		mPuller.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新回调.
	 */
	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * 刷新回调(与RefreshListener相同, 两种写法都可传给列表).
	 */
	public interface IXListViewListener extends RefreshListener {
	}

	/**
	 * 刷新头、加载底部及拖动逻辑, XListView与EListView共用.
	 */
	static final class PullHelper {
		/**
		 * Header and footer display states. mHeaderState starts at -1 so that the first
		 * setHeaderState(STATE_NORMAL) call is not skipped by its equality check.
		 */
		private static final int STATE_NORMAL = 0;
		private static final int STATE_READY = 1;
		private static final int STATE_LOADING = 2;

		/** 回弹时长(毫秒) */
		private static final int SCROLL_DURATION = 400;
		/** 拖动阻尼: 手指移动距离与刷新头伸展距离之比 */
		private static final float OFFSET_RADIO = 1.8f;
		/** 保存各刷新键上次刷新时间的首选项文件 */
		private static final String PREF_NAME = "xlistview_refresh_time";

		private final ListView mList;
		/**
		 * Values are epoch milliseconds, keyed by mTimeKey.
		 */
		private final SharedPreferences mPref;

		private final LinearLayout mHeaderContainer;
		private final LinearLayout mHeaderContent;
		private final TextView mHeaderArrow;
		private final ProgressBar mHeaderProgress;
		private final TextView mHeaderHint;
		private final TextView mHeaderTime;
		/**
		 * 60 dp: a release beyond this height starts a refresh, and the header is held at this
		 * height while refreshing.
		 */
		private final int mHeaderContentHeight;

		private final LinearLayout mFooter;
		private final LinearLayout mFooterContent;
		private final ProgressBar mFooterProgress;
		private final TextView mFooterHint;
		/** 上拉超过此距离松手即加载更多 */
		private final int mLoadMoreDelta;

		/**
		 * Kept so that a new drag or reset can cancel a running rebound; otherwise the animator
		 * and the drag would both keep writing the same layout params.
		 */
		private ValueAnimator mHeaderAnimator;
		private ValueAnimator mFooterAnimator;
		private RefreshListener mListener;
		private String mTimeKey;
		private boolean mEnablePullRefresh = true;
		private boolean mEnablePullLoad;
		/**
		 * mRefreshing and mLoading block repeat callbacks until stopRefresh, stopLoadMore or
		 * setPullLoadEnable clears them.
		 */
		private boolean mRefreshing;
		private boolean mLoading;
		/**
		 * Until the footer is added, isAtBottom is false and upward pulls are ignored.
		 */
		private boolean mFooterAdded;
		private int mHeaderState = -1;
		/**
		 * -1 means no gesture is being tracked; onTouchEvent then takes the position from the
		 * first event it sees.
		 */
		private float mLastY = -1;

		PullHelper(ListView list) {
			mList = list;
			Context context = list.getContext();
			// A single private preferences file is shared by every list in the app, so two lists
			// with the same key share one stored time.
			mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// Uses the list's own density, for example 60 dp at density 2 gives 120 px.
			mHeaderContentHeight = dp(60);
			mLoadMoreDelta = dp(50);

			// 刷新头: 外层随列表测量, 内层容器的高度即露出的高度, 内容固定高度贴底
			LinearLayout header = new LinearLayout(context);
			header.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mHeaderContainer = new LinearLayout(context);
			mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
			mHeaderContainer.setGravity(Gravity.BOTTOM);
			// The container starts at height 0, so the header takes no space until it is pulled.
			header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0));

			mHeaderContent = new LinearLayout(context);
			mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
			mHeaderContent.setGravity(Gravity.CENTER);
			mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));

			mHeaderArrow = new TextView(context);
			mHeaderArrow.setText("↓");
			mHeaderArrow.setTextColor(Color.GRAY);
			mHeaderArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mHeaderArrow.setGravity(Gravity.CENTER);
			mHeaderContent.addView(mHeaderArrow, new LinearLayout.LayoutParams(dp(30),
					LinearLayout.LayoutParams.WRAP_CONTENT));

			mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(30), dp(30)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER);
			texts.setPadding(dp(10), 0, 0, 0);
			mHeaderHint = new TextView(context);
			mHeaderHint.setTextColor(Color.GRAY);
			mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			texts.addView(mHeaderHint);
			mHeaderTime = new TextView(context);
			mHeaderTime.setTextColor(Color.GRAY);
			mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mHeaderTime.setVisibility(View.GONE);
			texts.addView(mHeaderTime);
			mHeaderContent.addView(texts);
			setHeaderState(STATE_NORMAL);
			// Not selectable, and added here in the constructor so that it comes before any
			// setAdapter call.
			list.addHeaderView(header, null, false);
			list.setHeaderDividersEnabled(false);
			list.setFooterDividersEnabled(false);

			// 加载更多的底部: 内容的下边距即上拉露出的距离
			mFooter = new LinearLayout(context);
			mFooter.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mFooterContent = new LinearLayout(context);
			mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
			mFooterContent.setGravity(Gravity.CENTER);
			// The footer is pulled up by changing its content's bottom margin, which starts at 0;
			// this padding only sets its resting size.
			mFooterContent.setPadding(0, dp(12), 0, dp(12));
			mFooter.addView(mFooterContent, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mFooterProgress.setVisibility(View.GONE);
			mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
			mFooterHint = new TextView(context);
			mFooterHint.setTextColor(Color.GRAY);
			mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mFooterHint.setPadding(dp(8), 0, 0, 0);
			mFooterContent.addView(mFooterHint);
			// A tap goes through the same guards as a pull: nothing happens while loading or when
			// loading is disabled.
			mFooterContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			setFooterState(STATE_NORMAL);
			// 默认不可加载更多
			mFooterContent.setVisibility(View.GONE);
		}

		/**
		 * Null elements come out as "null" because of StringBuilder.append, and an empty array
		 * gives "".
		 */
		static String joinKeys(String[] keys) {
			if (keys == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < keys.length; i++) {
				if (i > 0) {
					sb.append('_');
				}
				sb.append(keys[i]);
			}
			return sb.toString();
		}

		/**
		 * Refreshes the time text at once, so the header shows the new key's stored time before
		 * the next pull.
		 */
		void setListener(RefreshListener listener, String timeKey) {
			mListener = listener;
			mTimeKey = timeKey;
			updateTime();
		}

		void setPullRefreshEnable(boolean enable) {
			mEnablePullRefresh = enable;
			updateHeaderVisibility();
		}

		void setPullLoadEnable(boolean enable) {
			// Both branches clear mLoading. Enabling resets the footer to its normal text.
			// Disabling drops any pulled margin to 0 without animation.
			mEnablePullLoad = enable;
			if (enable) {
				mLoading = false;
				setFooterState(STATE_NORMAL);
				mFooterContent.setVisibility(View.VISIBLE);
			} else {
				mLoading = false;
				setFooterBottomMargin(0);
				mFooterContent.setVisibility(View.GONE);
			}
		}

		void addFooter() {
			if (!mFooterAdded) {
				mFooterAdded = true;
				mList.addFooterView(mFooter, null, false);
			}
		}

		/**
		 * Marks a refresh as running without calling onRefresh, cancels any rebound and pins the
		 * header at full content height.
		 */
		void showRefreshing() {
			mRefreshing = true;
			setHeaderState(STATE_LOADING);
			updateHeaderVisibility();
			cancel(mHeaderAnimator);
			setHeaderVisibleHeight(mHeaderContentHeight);
		}

		/**
		 * The time is saved only when a refresh was running and a key is set. commit writes
		 * synchronously. With mRefreshing now false, resetHeaderHeight animates the header back to
		 * 0.
		 */
		void stopRefresh() {
			if (mRefreshing) {
				mRefreshing = false;
				if (mTimeKey != null) {
					mPref.edit().putLong(mTimeKey, System.currentTimeMillis()).commit();
				}
				updateTime();
				setHeaderState(STATE_NORMAL);
			}
			resetHeaderHeight();
		}

		void stopLoadMore() {
			if (mLoading) {
				mLoading = false;
				setFooterState(STATE_NORMAL);
			}
		}

		/**
		 * 处理拖动; 列表仍须把事件交给父类滚动.
		 */
		void onTouchEvent(MotionEvent ev) {
			// Handles a gesture whose first event seen here is not ACTION_DOWN, which could
			// otherwise produce a huge deltaY from a stale position.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// ACTION_MASK removes the pointer index so that multi-touch actions still match these
			// cases.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// deltaY > 0 means the finger moved down. Once the header is partly open, moving
				// up is allowed too, so the user can push it back. The header branch takes
				// priority over the footer branch.
				if (mEnablePullRefresh && !mRefreshing && mList.getFirstVisiblePosition() == 0
						&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					// 在顶部下拉: 伸展刷新头
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && !mLoading && isAtBottom()
						&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
					// 在底部上拉: 抬高加载底部
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				// Example: with 120 px content, releasing at 150 px starts a refresh, and the
				// reset animates from 150 to 120. Releasing at 100 px animates to 0.
				if (mList.getFirstVisiblePosition() == 0) {
					if (mEnablePullRefresh && !mRefreshing
							&& getHeaderVisibleHeight() > mHeaderContentHeight) {
						mRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				if (isAtBottom()) {
					// Loads more only when the footer margin has gone past 50 dp; shorter pulls
					// just spring back.
					if (mEnablePullLoad && !mLoading && getFooterBottomMargin() > mLoadMoreDelta) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
			}
		}

		/**
		 * getCount includes the header and footer views, so this is true when the footer row is
		 * the last one visible.
		 */
		private boolean isAtBottom() {
			return mFooterAdded && mList.getCount() > 0
					&& mList.getLastVisiblePosition() == mList.getCount() - 1;
		}

		private void startLoadMore() {
			if (!mEnablePullLoad || mLoading) {
				return;
			}
			// Set before calling the listener, so a second tap or pull made during onLoadMore is
			// ignored.
			mLoading = true;
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}

		private void updateHeaderHeight(float delta) {
			cancel(mHeaderAnimator);
			// Moving up can make this negative; setHeaderVisibleHeight clamps it to 0.
			int height = (int) delta + getHeaderVisibleHeight();
			if (getHeaderVisibleHeight() == 0 && height > 0) {
				// 刚露出时刷新"上次更新"的相对时间
				updateTime();
			}
			setHeaderVisibleHeight(height);
			if (!mRefreshing) {
				// While a refresh runs, the loading display is kept whatever the height.
				setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
			}
			// Keeps the list scrolled to the header while it grows, so the drag opens the header
			// instead of scrolling the rows.
			mList.setSelection(0);
		}

		private void resetHeaderHeight() {
			int height = getHeaderVisibleHeight();
			if (height == 0) {
				if (!mRefreshing) {
					setHeaderState(STATE_NORMAL);
					updateHeaderVisibility();
				}
				return;
			}
			// 正在刷新且刷新头没有超出内容高度时保持不动
			if (mRefreshing && height <= mHeaderContentHeight) {
				return;
			}
			int finalHeight = mRefreshing ? mHeaderContentHeight : 0;
			cancel(mHeaderAnimator);
			mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight);
			mHeaderAnimator.setDuration(SCROLL_DURATION);
			mHeaderAnimator.setInterpolator(new DecelerateInterpolator());
			mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each animated value goes through setHeaderVisibleHeight, so reaching 0 also
					// restores the normal state when not refreshing.
					setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
				}
			});
			mHeaderAnimator.start();
		}

		private void updateFooterHeight(float delta) {
			cancel(mFooterAnimator);
			int margin = getFooterBottomMargin() + (int) delta;
			if (!mLoading) {
				// Above mLoadMoreDelta the footer shows its release prompt; while loading, its
				// text is left unchanged.
				setFooterState(margin > mLoadMoreDelta ? STATE_READY : STATE_NORMAL);
			}
			setFooterBottomMargin(margin);
		}

		private void resetFooterHeight() {
			int margin = getFooterBottomMargin();
			if (margin > 0) {
				cancel(mFooterAnimator);
				// The footer always springs back to 0, even while loading; only the header stays
				// open during its busy state.
				mFooterAnimator = ValueAnimator.ofInt(margin, 0);
				mFooterAnimator.setDuration(SCROLL_DURATION);
				mFooterAnimator.setInterpolator(new DecelerateInterpolator());
				mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setFooterBottomMargin((Integer) animation.getAnimatedValue());
					}
				});
				mFooterAnimator.start();
			}
		}

		private static void cancel(ValueAnimator animator) {
			if (animator != null) {
				animator.cancel();
			}
		}

		/**
		 * Read from the layout params rather than the measured height, so the value is correct
		 * before the next layout pass.
		 */
		private int getHeaderVisibleHeight() {
			return mHeaderContainer.getLayoutParams().height;
		}

		private void setHeaderVisibleHeight(int height) {
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
			// setLayoutParams is called only when the height changes, which avoids a relayout on
			// every move event that brings no change.
			if (lp.height != height) {
				lp.height = height;
				mHeaderContainer.setLayoutParams(lp);
			}
			if (height == 0 && !mRefreshing) {
				setHeaderState(STATE_NORMAL);
				updateHeaderVisibility();
			}
		}

		private int getFooterBottomMargin() {
			return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
		}

		private void setFooterBottomMargin(int margin) {
			if (margin < 0) {
				margin = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
			if (lp.bottomMargin != margin) {
				lp.bottomMargin = margin;
				mFooterContent.setLayoutParams(lp);
			}
		}

		/**
		 * 下拉刷新不可用时隐藏刷新头内容, 正在刷新时除外.
		 */
		private void updateHeaderVisibility() {
			// INVISIBLE rather than GONE, so the content stays in the layout with its fixed
			// height.
			mHeaderContent.setVisibility(mEnablePullRefresh || mRefreshing ? View.VISIBLE : View.INVISIBLE);
		}

		private void setHeaderState(int state) {
			// Skips the update when the state is unchanged, so a move event does not reset the
			// texts and visibilities.
			if (state == mHeaderState) {
				return;
			}
			mHeaderState = state;
			if (state == STATE_LOADING) {
				mHeaderArrow.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText("正在刷新...");
			} else {
				mHeaderProgress.setVisibility(View.GONE);
				mHeaderArrow.setVisibility(View.VISIBLE);
				if (state == STATE_READY) {
					mHeaderArrow.setText("↑");
					mHeaderHint.setText("松开刷新");
				} else {
					mHeaderArrow.setText("↓");
					mHeaderHint.setText("下拉刷新");
				}
			}
		}

		/**
		 * Unlike the header, this has no unchanged-state check and reapplies the texts on every
		 * call.
		 */
		private void setFooterState(int state) {
			if (state == STATE_LOADING) {
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterHint.setText("正在加载...");
			} else {
				mFooterProgress.setVisibility(View.GONE);
				mFooterHint.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
			}
		}

		/**
		 * 按刷新键显示上次刷新时间; 没有刷新键时不显示.
		 */
		private void updateTime() {
			if (mTimeKey == null) {
				mHeaderTime.setVisibility(View.GONE);
				return;
			}
			// Defaults to 0 when the key has never been saved, which formatTime shows as "尚未更新".
			long time = mPref.getLong(mTimeKey, 0);
			mHeaderTime.setText("上次更新：" + formatTime(time));
			mHeaderTime.setVisibility(View.VISIBLE);
		}

		private static String formatTime(long time) {
			if (time <= 0) {
				return "尚未更新";
			}
			// Examples: 30 s ago gives "刚刚", 150 s gives "2分钟前", 7200 s gives "2小时前". A day or
			// more ago, or a time in the future, shows the absolute date.
			long seconds = (System.currentTimeMillis() - time) / 1000;
			if (seconds < 0) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
			}
			if (seconds < 60) {
				return "刚刚";
			}
			if (seconds < 60 * 60) {
				return seconds / 60 + "分钟前";
			}
			if (seconds < 24 * 60 * 60) {
				return seconds / (60 * 60) + "小时前";
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
		}

		private int dp(float value) {
			// Adds 0.5 to round: 60 dp at density 1.5 is 90 + 0.5, which truncates to 90 px.
			return (int) (value * mList.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
