/*
 * Adds nothing to XListView except two constructors and two listener interfaces that extend
 * XListView's own. ChatMsgActivity can therefore pass a ChatListView.IXListViewListener wherever
 * an XListView listener is expected.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.obdera.frame.widget.XListView;

/**
 * 客服聊天的消息列表: 即XListView(下拉刷新头、加载更多的底部), 回调沿用它的.
 */
public class ChatListView extends XListView {

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表滚动回调 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
	}

	/** 刷新与加载更多回调 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
