/*
 * Pull-to-refresh container laid out as header strip, content view filling the remaining height,
 * then footer strip. onInterceptTouchEvent watches each gesture and takes it over once it moves
 * past the touch slop in a direction the mode allows while the content is at that edge;
 * onTouchEvent then updates the strip and, on release, either hides it or starts a refresh.
 * mRefreshing blocks new pulls until onRefreshComplete. Subclasses supply the content view and the
 * two edge checks.
 */
package com.obdera.med.phone.faq.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载的容器: 中间是可刷新的控件, 上下各一个加载布局. 控件已拉到顶(底)时继续下(上)拉,
 * 超过加载布局的高度松手即进入刷新并回调监听器, 刷新完由onRefreshComplete收起.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	/** 分别回调下拉和上拉 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mReleaseDistance;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	/** 当前拖动的加载布局, 没有拖动为null */
	private LoadingLayout mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, e.g. density 2.0 gives 120px of drag needed before release starts a
		// refresh.
		mReleaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		// Created inside the super constructor path, so a subclass's createRefreshableView runs
		// before the subclass's own fields are initialised.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the content take all space the visible strips leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 建立中间的可刷新控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 控件已在顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 控件已在底部, 可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** 一次刷新完成: 收起加载布局 */
	public final void onRefreshComplete() {
		// Clears the flag that makes onInterceptTouchEvent ignore touches, so pulling works again.
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh is running or pulling is disabled, touches pass straight to the content.
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// Each new gesture starts with no strip chosen, measured from this DOWN point.
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive dy means the finger moved down, e.g. DOWN at y=100 and MOVE at y=140 gives
			// dy=40.
			float dy = event.getY() - mDownY;
			// Pulling down is checked first, so if both edges are ready and the move passes the
			// slop downward, the header wins.
			if (dy > mTouchSlop && mMode.canPullDown() && isReadyForPullDown()) {
				mPulling = mHeaderLayout;
			} else if (-dy > mTouchSlop && mMode.canPullUp() && isReadyForPullUp()) {
				mPulling = mFooterLayout;
			}
			break;
		default:
			break;
		}
		// Once a strip is chosen, every later event of the gesture goes to onTouchEvent instead of
		// the content.
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPulling == null) {
			// With no strip chosen, only claim DOWN, and only when pulling is enabled.
			return event.getAction() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED;
		}
		// Distance is measured from the original DOWN point, not from where the slop was passed,
		// e.g. DOWN at 100 and MOVE at 230 gives 130, past a 120px release distance.
		float distance = Math.abs(event.getY() - mDownY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mPulling.pull(distance >= mReleaseDistance);
			return true;
		case MotionEvent.ACTION_UP:
			// The strip is kept locally because mPulling is cleared before the listener runs.
			LoadingLayout pulled = mPulling;
			mPulling = null;
			// Released too soon: hide the strip and fire nothing.
			if (distance < mReleaseDistance) {
				pulled.reset();
				return true;
			}
			// Set before the callback, so touches are ignored until the listener calls
			// onRefreshComplete.
			mRefreshing = true;
			pulled.refreshing();
			if (mOnRefreshListener2 != null) {
				// The header means a pull down; the footer means a pull up.
				if (pulled == mHeaderLayout) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture hides the strip without refreshing.
			mPulling.reset();
			mPulling = null;
			return true;
		default:
			return true;
		}
	}
}
