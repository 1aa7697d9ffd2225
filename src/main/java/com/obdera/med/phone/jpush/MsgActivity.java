package com.obdera.med.phone.jpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: 收到的推送消息, 最新的在前, 未读的标题加粗. 点一条看全文并记为已读, 长按删除.
 */
public class MsgActivity extends Activity {
	private final MsgAdapter adapter = new MsgAdapter();
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cware_activity);
		((TextView) findViewById(R.id.title)).setText("消息");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewGroup content = (ViewGroup) findViewById(R.id.cware_content);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		empty = new TextView(this);
		empty.setText(R.string.msg_empty);
		empty.setGravity(Gravity.CENTER);
		content.addView(list);
		content.addView(empty);
		list.setEmptyView(empty);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(adapter.getItem(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delete(adapter.getItem(position));
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		adapter.msgs = MsgService.getMsgs(PageExtra.getUid());
		adapter.notifyDataSetChanged();
	}

	private void open(MsgService.Msg msg) {
		MsgService.setRead(msg.id);
		refresh();
		new AlertDialog.Builder(this).setTitle(msg.title).setMessage(msg.content + "\n\n" + msg.time)
				.setPositiveButton("确定", null).show();
	}

	private void delete(final MsgService.Msg msg) {
		new AlertDialog.Builder(this).setTitle(R.string.msg_delete).setMessage(msg.title)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MsgService.delete(msg.id);
						refresh();
					}
				}).setNegativeButton("取消", null).show();
	}

	private class MsgAdapter extends BaseAdapter {
		List<MsgService.Msg> msgs = new ArrayList<MsgService.Msg>();

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public MsgService.Msg getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return msgs.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: View.inflate(MsgActivity.this, android.R.layout.simple_list_item_2, null);
			MsgService.Msg msg = msgs.get(position);
			TextView title = (TextView) view.findViewById(android.R.id.text1);
			title.setText(msg.title + "  " + msg.time);
			title.setTypeface(null, msg.read ? Typeface.NORMAL : Typeface.BOLD);
			((TextView) view.findViewById(android.R.id.text2)).setText(msg.content);
			return view;
		}
	}
}
