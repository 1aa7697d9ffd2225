/*
 * Lists news items with title, creation time and a read or unread label for one user id. The read
 * label comes from ChatMsgService.hasRead for the uid and the item's URL, not from the News
 * object, so a row changes only after the service has recorded the read. addNews either appends a
 * page or swaps in a new list. startDetail marks an item read through the service, refreshes the
 * list and opens a detail screen with the item attached.
 */
package com.obdera.med.phone.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.user.entity.News;
import com.obdera.med.phone.user.service.ChatMsgService;
import com.obdera.med.phone.user.ui.NewsDetailActivity;

import java.util.List;

public class NewsListAdapter extends BaseAdapter
{
	private Context context;
	public List<News> news;
	private String uid;

	public NewsListAdapter(Context context, String uid, List<News> news)
	{
		this.context = context;
		this.news = news;
		this.uid = uid;
	}

	@Override
	public int getCount()
	{
		return news.size();
	}

	@Override
	public Object getItem(int position)
	{
		return news.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = View.inflate(context, R.layout.news_item, null);
		}
		// The holder is created lazily from the tag, so fresh and recycled views both end up
		// carrying a NewsItem.
		NewsItem item = (NewsItem) convertView.getTag();
		if (null == item)
		{
			item = new NewsItem();
			item.newsTitle = (TextView) convertView.findViewById(R.id.new_title);
			item.creatTime = (TextView) convertView.findViewById(R.id.update_time);
			item.hasRead = (TextView) convertView.findViewById(R.id.has_read_text);
			convertView.setTag(item);
		}
		News newss = news.get(position);
		item.newsTitle.setText(newss.getTitle());
		// A result of 0 shows "未阅读"; any other value shows "已阅读".
		item.hasRead.setText(ChatMsgService.hasRead(uid, newss.getUrl()) == 0 ? "未阅读" : "已阅读");
		item.creatTime.setText(newss.getCreateTime());
		return convertView;
	}

	/**
	 * With loadFlag true and an existing list, the new page is appended to the same list object;
	 * otherwise the given list replaces it, including when the current one is null.
	 */
	public void addNews(List<News> newsData, boolean loadFlag)
	{
		if (news != null && loadFlag)
		{
			news.addAll(newsData);
		}
		else
		{
			news = newsData;
		}
		notifyDataSetChanged();
	}

	public void startDetail(int position)
	{
		startDetail(position, NewsDetailActivity.class);
	}

	/**
	 * 标记为已读并打开新闻详情页
	 * 
	 * @param position
	 * @param clz
	 */
	public void startDetail(int position, Class clz)
	{
		News news1 = news.get(position);
		news1.setHasRead(1);
		// The read mark is stored for this uid and URL before refreshing, so the hasRead lookup in
		// getView sees it when rows rebind.
		ChatMsgService.updateNews(uid, news1.getUrl());
		notifyDataSetChanged();
		// The context must be an Activity, since it is cast to start the screen; the News travels
		// in the intent under the key "NEWS".
		Intent intent = new Intent(context, clz);
		intent.putExtra("NEWS", news1);
		((Activity) context).startActivity(intent);
	}

	class NewsItem
	{
		public TextView newsTitle;
		public TextView hasRead;
		public TextView creatTime;
	}

}
