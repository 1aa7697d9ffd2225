/*
 * Chat screen view built on BaseRelative: initViews inflates chat_msg_layout, adds it as a child
 * and then looks up the message list, input box, submit button and service panel. The other
 * methods forward to these child views, so they all assume initViews has run, since the fields are
 * null before then. Callers use it to attach listeners, read and clear the input, stop list
 * refresh or load-more, show or hide the service panel and scroll the list.
 */
package com.obdera.med.phone.user.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.view.BaseRelative;
import com.obdera.med.phone.user.adapter.ChatMsgAdapter;
import com.obdera.med.phone.user.util.BitmapManager;
import com.obdera.med.phone.user.view.ChatListView;

public class ChatMsgView extends BaseRelative {
	private View view;
	private ChatListView chat_listview;
	private LinearLayout submit;
	private EditText input;

	private LinearLayout answer_service;
	private ImageView head_portrait_service;
	private RelativeLayout ll_que;
	private TextView tv_chatcontent_service;
	public ChatMsgView(Context context) {
		super(context);
	}

	@Override
	protected void initViews(Context context) {
		// Inflated with no parent and then added by hand, so it becomes a child of this view.
		view = View.inflate(context, R.layout.chat_msg_layout, null);
		addView(view);
		// Has to follow addView, because findViewById searches only views already attached below
		// this one.
		findViews();
	}

	private void findViews() {
		// chat_listview must be assigned first, because the next three calls go through it.
		chat_listview = (ChatListView) findViewById(R.id.chat_question_answer_lv);
		// Both pull gestures start disabled; callers can enable them later through the overridden
		// setters.
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
		setSelection();

		submit = (LinearLayout) findViewById(R.id.submit);
		input = (EditText) findViewById(R.id.input);
		answer_service = (LinearLayout) findViewById(R.id.answer_service);
		head_portrait_service = (ImageView) findViewById(R.id.head_portrait_service);
		ll_que = (RelativeLayout) findViewById(R.id.ll_que);
		tv_chatcontent_service  = (TextView) findViewById(R.id.tv_chatcontent_service_message);

	}

	/**
	 * Only the submit button gets the listener; taps elsewhere on this view are not routed to it.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		submit.setOnClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.chat_listview.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(ChatListView.OnXScrollListener listener) {
		this.chat_listview.setOnScrollListener(listener);
	}

	/**
	 * type is passed straight to the list's listener registration.
	 */
	public void setXListViewListener(ChatListView.IXListViewListener listener,
									 int type) {
		this.chat_listview.setXListViewListener(listener, type);
	}

	/**
	 * Trimmed, so an input of only spaces returns an empty string.
	 */
	public String getContent() {
		return input.getText().toString().trim();
	}

	public void setClearInput() {
		this.input.setText("");
	}

	public void stopRefresh() {
		chat_listview.stopRefresh();
	}

	public void stopLoadMore() {
		chat_listview.stopLoadMore();
	}

	@Override
	public void setPullRefreshEnable(boolean b) {
		chat_listview.setPullRefreshEnable(b);
	}

	@Override
	public void setPullLoadEnable(boolean b) {
		chat_listview.setPullLoadEnable(b);
	}

	public void setAdapter(ChatMsgAdapter adapter) {
		chat_listview.setAdapter(adapter);
	}


	/**
	 * 服务状态可见
	 */
	public void serviceVisible() {
		visble(answer_service);
	}

	/**
	 * 服务状态不可见
	 */
	public void serviceGone() {
		gone(answer_service);
	}




	/**
	 * Decodes the bundled avatar drawable, rounds it with BitmapManager and shows it in the
	 * service panel's head image.
	 */
	public void setBitmap() {
		Bitmap decodeResource = BitmapFactory.decodeResource(getResources(),
				R.drawable.me_img_kehead);
		Bitmap bit = BitmapManager.getInstance().toRoundBitmap(decodeResource);
		head_portrait_service.setImageBitmap(bit);
	}


	/**
	 * 设置listvie 跳转到最下面一个
	 */
	public void setSelection() {
		// Scrolls to index count minus one; for example, 10 rows select index 9.
		chat_listview.setSelection(chat_listview.getCount()-1);
	}

	/**
	 * 设置listvie 跳转到指定位置
	 */
	public void setSelection(int index) {
		chat_listview.setSelection(index);
	}

	/**
	 隐藏提问输入区域
	 */
	public void setQuestionEditGone() {
		gone(ll_que);
	}


	/**
	 * Puts msg into the service panel's message text through the BaseRelative setText helper.
	 */
	public void setServiceMessage(String msg){
		setText(tv_chatcontent_service,msg);
	}
}
