/*
 * Builds rows for a chat list in which each ChatMsg shows the user's own message and, when
 * present, a reply from the other side in the same row. The constructor decodes two avatars once
 * and rounds them with BitmapManager, and every getView call reuses those bitmaps. The int type
 * passed at construction decides which header parts of every row are visible. getView inflates a
 * new row on each call and fills both halves from one message.
 */
package com.obdera.med.phone.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.util.ImageUtils;
import com.obdera.med.phone.user.entity.ChatMsg;
import com.obdera.med.phone.user.util.BitmapManager;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter
{

	private List<ChatMsg> chatDatas;
	private Context context;
	/**
	 * Display mode fixed at construction; getView compares it against 100, 200, 300 and 400 to
	 * show or hide parts of every row.
	 */
	private int type;
	private Bitmap decodeResource;
	private Bitmap decodeResourceMe;

	public ChatMsgAdapter(Context context, List<ChatMsg> chatDatas, String selfPic, int type)
	{
		this.context = context;
		this.chatDatas = chatDatas;
		this.type = type;
		decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.me_img_kehead);
		decodeResource = BitmapManager.getInstance().toRoundBitmap(decodeResource);
		// selfPic is handed to ImageUtils.compressImageFile; when that yields null, the bundled
		// default drawable is decoded instead before the rounding step.
		decodeResourceMe = ImageUtils.compressImageFile(selfPic);
		if (decodeResourceMe == null)
		{
			decodeResourceMe = BitmapFactory.decodeResource(context.getResources(), R.drawable.me_img_moren01);
		}
		decodeResourceMe = BitmapManager.getInstance().toRoundBitmap(decodeResourceMe);
	}

	@Override
	public int getCount()
	{
		return chatDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return chatDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A message whose getIsComMeg() is 0 is view type 0 and any other value is type 1, which
		// matches the two types declared below.
		ChatMsg chatMsg = chatDatas.get(position);
		if (chatMsg.getIsComMeg() == 0)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChatMsg chatMsg = chatDatas.get(position);

		// A fresh row is inflated on every call and convertView is not reused, so no visibility
		// state from an earlier row carries over.
		View view = View.inflate(context, R.layout.chatting_item_msg_text_left, null);
		LinearLayout question_me = (LinearLayout) view.findViewById(R.id.question_me);
		ImageView head_portrait_service_me = (ImageView) view.findViewById(R.id.head_portrait_service_me);
		TextView tv_sendtime_me = (TextView) view.findViewById(R.id.tv_sendtime_me);
		TextView tv_sendtime_lately = (TextView) view.findViewById(R.id.tv_sendtime_lately);
		TextView tv_chatcontent_me = (TextView) view.findViewById(R.id.tv_chatcontent_me);

		LinearLayout answer_service = (LinearLayout) view.findViewById(R.id.answer_service);
		ImageView head_portrait_service = (ImageView) view.findViewById(R.id.head_portrait_service);
		TextView tv_sendtime_service = (TextView) view.findViewById(R.id.tv_sendtime_service);
		TextView tv_chatcontent_service = (TextView) view.findViewById(R.id.tv_chatcontent_service);

		// Type 100 hides the user's question block; any other value shows it.
		if (type == 100)
		{
			question_me.setVisibility(View.GONE);
		}
		else
		{
			question_me.setVisibility(View.VISIBLE);

		}
		// Only type 300 shows the tv_sendtime_lately line; 200 and 400 hide it, and any other
		// value leaves the layout's own setting.
		if (type == 200)
		{
			tv_sendtime_lately.setVisibility(View.GONE);
		}
		else if (type == 300)
		{
			tv_sendtime_lately.setVisibility(View.VISIBLE);
		}
		else if (type == 400)
		{
			tv_sendtime_lately.setVisibility(View.GONE);
		}

		if (null != decodeResourceMe)
		{
			head_portrait_service_me.setImageBitmap(decodeResourceMe);
		}
		tv_sendtime_me.setText(chatMsg.getDate());
		tv_chatcontent_me.setText(chatMsg.getText());

		String answer = chatMsg.getAnswer();
		// The reply half is filled only for a non-null, non-empty answer, and inside that branch
		// its own timestamp is hidden, so only the date from getDate() appears in the row.
		if ((null != answer) && !"".equals(answer))
		{
			answer_service.setVisibility(View.VISIBLE);
			if (null != decodeResource)
			{
				head_portrait_service.setImageBitmap(decodeResource);

			}
			tv_sendtime_service.setVisibility(View.GONE);
			tv_chatcontent_service.setText(answer);
		}

		return view;

	}
}
