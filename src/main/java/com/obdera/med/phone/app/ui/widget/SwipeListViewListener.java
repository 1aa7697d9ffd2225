package com.obdera.med.phone.app.ui.widget;

/**
 * 定义SwipeListView的一些事件
 */
public interface SwipeListViewListener {
	/**
	 * 当列表项打开后
	 */
    void onOpened(int position, boolean toRight);

    /**
     * 当列表项关闭后
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 当列表的选项改变时
     */
    void onListChanged();

    /**
     * 当列表项向左或右移动时
     */
    void onMove(int position, float x);

    /**
     * 当列表项开始打开时
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 当列表项开始关闭时
     */
    void onStartClose(int position, boolean right);

    /**
     * 当前视图被点击时
     */
    void onClickFrontView(int position);

    /**
     * 当后视图被点击时
     */
    void onClickBackView(int position);

    /**
     * 当列表项被移除时
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * 当第一行的列表项正显示在屏幕上时
     */
    void onFirstListItem();

    /**
     * 当最后一行的列表项正显示在屏幕上时
     */
    void onLastListItem();

    /**
     * 当开始选择多个列表项时
     */
    void onChoiceStarted();

    /**
     * 当结束选择多个列表项时
     */
    void onChoiceEnded();

    /**
     * 当用户正在选择列表项时
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * 当列表项的滑动模式改变时
     */
    int onChangeSwipeMode(int position);
}
