/*
 * Runs the customer-service chat screen. onCreate asks for the locally stored messages, which
 * arrive through the handler as CHAT_SUCCESS, and then asks for the service time. Only when that
 * time arrives does the screen request the unread count and the first history page, and it keeps
 * the time in serviceTime for every later request and upload. Sending first stores a message
 * locally, queues its id in sending, and uploads it. On success the handler polls that queue to
 * delete the local copy and reloads page 1. Pulling down prepends older pages to msgs, the list
 * the adapter shows.
 */
package com.obdera.med.phone.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.app.util.ToastMaker;
import com.obdera.med.phone.user.adapter.ChatMsgAdapter;
import com.obdera.med.phone.user.entity.ChatMsg;
import com.obdera.med.phone.user.entity.ChatMsgViewType;
import com.obdera.med.phone.user.request.ChatMsgSubmitTask;
import com.obdera.med.phone.user.service.ChatMsgService;
import com.obdera.med.phone.user.ui.widget.ChatMsgDataController;
import com.obdera.med.phone.user.ui.widget.ChatMsgView;
import com.obdera.med.phone.user.util.SoftinputReceiver;
import com.obdera.med.phone.user.view.ChatListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 客服中心: 先显示本地未发出的消息, 取得客服服务器时间后取未读回复数和聊天记录(下拉看更早的一页),
 * 发送文字.
 */
public class ChatMsgActivity extends Activity implements ChatmsgRequestType {
	/**
	 * Messages per history request. A reply shorter than this turns pull-to-refresh off, because
	 * there is nothing older to fetch.
	 */
	private static final int PAGE_SIZE = 10;
	private String uid;
	private ChatMsgView chatView;
	private ChatMsgDataController controller;
	private ChatMsgAdapter adapter;
	/**
	 * The adapter was given this exact list, so it is only ever changed in place and then followed
	 * by notifyDataSetChanged.
	 */
	private final List<ChatMsg> msgs = new ArrayList<ChatMsg>();
	/** 客服服务器时间, 每次请求的ptime */
	private String serviceTime;
	/**
	 * The highest history page loaded so far. A full reload resets it to 1, and it grows only when
	 * an older page comes back non-empty.
	 */
	private int page = 1;
	/** 发送中的本地消息id, 按发送顺序(发送任务依次执行) */
	private final LinkedList<String> sending = new LinkedList<String>();
	private final Handler handler = new ChatHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!PageExtra.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		uid = PageExtra.getUid();
		setContentView(R.layout.chat_msg_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chatView = new ChatMsgView(this);
		((FrameLayout) findViewById(R.id.chat_content)).addView(chatView);
		chatView.setBitmap();
		chatView.serviceGone();
		adapter = new ChatMsgAdapter(this, msgs, Preference.getInstance_2().readImageUrl(uid), GETALLCHAT);
		chatView.setAdapter(adapter);
		chatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(chatView.getContent());
			}
		});
		chatView.setXListViewListener(new ChatListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Asks for the page after the highest one loaded. For example, with page 2 this
				// requests page 3 with 10 messages.
				controller.getUserAllMsg(serviceTime, page + 1, PAGE_SIZE, HISTORY_GETALLCHAT);
			}

			@Override
			public void onLoadMore() {
			}
		}, HISTORY_GETALLCHAT);
		new SoftinputReceiver(this).onReceiver(new SoftinputReceiver.OnSoftStateListener() {
			@Override
			public void onSoftHide() {
			}

			@Override
			public void onSoftDisplay() {
				chatView.setSelection();
			}
		});
		initController();
		// Local messages are requested before the service time so they can show while the network
		// calls run. The handler adds them only if msgs is still empty.
		controller.localGetChatMsg(handler);
		controller.getServiceTime(GETSERVICE_TIME);
	}

	private void initController() {
		controller = new ChatMsgDataController(this, uid, PageExtra.getUserName());
		controller.setServiceTimeCallBack(new ChatMsgDataController.ServiceTimeCallBack() {
			@Override
			public void stringTime(String stringTime, int type) {
				// serviceTime is set before the follow-up requests that depend on it. send refuses
				// to run while it is still null.
				serviceTime = stringTime;
				controller.getUnreadCount(stringTime);
				controller.getUserAllMsg(stringTime, 1, PAGE_SIZE, GETALLCHAT);
			}

			@Override
			public void stringTimefail() {
				ToastMaker.makeToast(ChatMsgActivity.this, ToastMaker.ToastType.WARNING, R.string.global_loading_error_retry);
			}
		});
		controller.setUnReadCountCallBack(new ChatMsgDataController.UnReadCountCallBack() {
			@Override
			public void unReadCount(String count) {
				Preference.getInstance_2().writeChatCount(uid, count);
				// parse turns a non-numeric count into 0, so such a count takes the else branch
				// and records serviceTime as the last time. A count of "3" fetches page 1 with a
				// page size of 3, which returns all unread replies at once.
				int unread = parse(count);
				if (unread > 0) {
					controller.getUnreadMsg(serviceTime, 1, unread, GETUNREAD);
				} else {
					Preference.getInstance_2().writeLastTime(uid, serviceTime);
				}
			}
		});
		controller.setRequestCallBack(new ChatMsgDataController.RequestCallBack() {
			@Override
			public void successCallBack(List<ChatMsg> msgList, String time, int type) {
				chatView.stopRefresh();
				// Unread replies only fill the service banner and record the time. They never
				// touch msgs.
				if (type == GETUNREAD) {
					// 新回复在客服栏里提示, 看过即记下本次时间
					if (!msgList.isEmpty()) {
						chatView.setServiceMessage("您有" + msgList.size() + "条新回复：" + msgList.get(msgList.size() - 1).getAnswer());
						chatView.serviceVisible();
					}
					Preference.getInstance_2().writeLastTime(uid, time);
					return;
				}
				// A full reload rebuilds msgs as this server page followed by the locally stored,
				// unsent messages. This keeps pending messages at the bottom. Copying name into
				// text matches how send fills a new message.
				if (type == GETALLCHAT) {
					page = 1;
					msgs.clear();
					msgs.addAll(ChatMsgService.selectChatMsg(uid));
					for (ChatMsg msg : msgs) {
						msg.setText(msg.getName());
					}
					msgs.addAll(0, msgList);
				} else {
					// page advances only when the older page has messages. An empty reply can
					// therefore be retried with the same page number.
					if (!msgList.isEmpty()) {
						page++;
					}
					msgs.addAll(0, msgList);
				}
				chatView.setPullRefreshEnable(msgList.size() >= PAGE_SIZE);
				adapter.notifyDataSetChanged();
				if (type == GETALLCHAT) {
					chatView.setSelection();
				} else {
					// Passes the number of messages just prepended, which is now the index of the
					// message that was first before the load.
					chatView.setSelection(msgList.size());
				}
			}

			@Override
			public void failCallBack() {
				chatView.stopRefresh();
				ToastMaker.makeToast(ChatMsgActivity.this, ToastMaker.ToastType.WARNING, R.string.global_loading_error_retry);
			}
		});
	}

	/** 发送一条消息: 先作为未发出的消息存在本地并显示, 发送成功后重新取记录 */
	private void send(String content) {
		if (content.length() == 0) {
			ToastMaker.makeToast(this, ToastMaker.ToastType.WARNING, "请输入您要咨询的问题");
			return;
		}
		// Without a service time the message cannot be dated. The method asks for the time again
		// and drops this attempt, so the user has to press send again.
		if (serviceTime == null) {
			ToastMaker.makeToast(this, ToastMaker.ToastType.WARNING, R.string.global_loading_error_retry);
			controller.getServiceTime(GETSERVICE_TIME);
			return;
		}
		ChatMsg msg = new ChatMsg();
		msg.setUserid(uid);
		// The "local" prefix plus the current milliseconds gives an id separate from server ids.
		// deleteChatMsg later uses this id to remove the row.
		msg.setChatmsgid("local" + System.currentTimeMillis());
		msg.setName(content);
		// The title keeps at most the first 20 characters. A 25-character message gets a
		// 20-character title.
		msg.setTitle(content.length() > 20 ? content.substring(0, 20) : content);
		msg.setText(content);
		// 签名用的是服务器时间, 消息时间须与它相同
		msg.setDate(serviceTime);
		msg.setIsComMeg(ChatMsgViewType.IMVT_TO_MSG);
		ChatMsgService.insterChatMsg(msg);
		msgs.add(msg);
		adapter.notifyDataSetChanged();
		chatView.setSelection();
		chatView.setClearInput();
		// The id is queued before the upload starts, so each result the handler polls matches the
		// oldest message still pending.
		sending.add(msg.getChatmsgid());
		controller.uploadText(serviceTime, handler, msg);
	}

	/**
	 * Trims before parsing, so " 3 " gives 3; anything that is not an integer gives 0.
	 */
	private static int parse(String count) {
		try {
			return Integer.parseInt(count.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 本地消息(CHAT_SUCCESS)先显示; 发送结果: 成功(或已提交过)后删去本地的这条并重新取记录.
	 */
	static class ChatHandler extends Handler {
		private final ChatMsgActivity activity;

		ChatHandler(ChatMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Local messages are added only into an empty list. If a full reload arrived first, it
			// already included them, and adding them here would duplicate them.
			case ChatMsgDataController.CHAT_SUCCESS:
				if (activity.msgs.isEmpty()) {
					for (ChatMsg chatMsg : (List<ChatMsg>) msg.obj) {
						chatMsg.setText(chatMsg.getName());
						activity.msgs.add(chatMsg);
					}
					activity.adapter.notifyDataSetChanged();
					activity.chatView.setSelection();
				}
				break;
			case ChatMsgSubmitTask.SUCCESS:
				activity.sent();
				break;
			case ChatMsgSubmitTask.REPETITION:
				ToastMaker.makeToast(activity, ToastMaker.ToastType.WARNING, "请勿重复提交");
				activity.sent();
				break;
			// FAILED drops the pending id without deleting the stored row. The message therefore
			// stays local and reappears at the bottom on the next full reload.
			case ChatMsgSubmitTask.FAILED:
				activity.sending.poll();
				ToastMaker.makeToast(activity, ToastMaker.ToastType.ERR, "发送失败，请稍后重试");
				break;
			default:
				break;
			}
		}
	}

	/** 服务器已收到: 删去这条本地消息, 重新取记录 */
	private void sent() {
		// Polls the oldest pending id, which relies on submit results arriving in the same order
		// the messages were sent.
		ChatMsgService.deleteChatMsg(uid, sending.poll());
		controller.getUserAllMsg(serviceTime, 1, PAGE_SIZE, GETALLCHAT);
	}
}
