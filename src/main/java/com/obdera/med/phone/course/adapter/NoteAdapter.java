/*
 * Lists notes by their content and sends taps on each row's delete, see-course, edit and content
 * views to one OnItemButtonClick, along with the row position. Only the row at indexShowBtn shows
 * its delete and see-course bar. setIndexShowBtn changes that row, but the list must be redrawn to
 * show it.
 */
package com.obdera.med.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.course.entity.Note;

import java.util.List;

/**
 * 笔记adapter
 * 
 * 
 */
public class NoteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Note> notes;
	/**
	 * -1 matches no position, so by default every row hides the button bar.
	 */
	private int indexShowBtn = -1;
	private OnItemButtonClick onItemButtonClick;

	public NoteAdapter(Activity context, List<Note> notes) {
		this.notes = notes;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return (notes == null ? 0 : notes.size());
	}

	@Override
	public Note getItem(int position) {
		return (position < notes.size() ? notes.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return (position < notes.size() ? position : 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Note note = notes.get(position);
		VideoItem videoitem = null;
		// The holder is created only when a view is inflated; recycled views bring theirs back
		// through the tag.
		if (convertView == null) {
			videoitem = new VideoItem();
			convertView = inflater.inflate(R.layout.player_note_item, null);
			videoitem.noteText = (TextView) convertView
					.findViewById(R.id.noteText);

			convertView.setTag(videoitem);
		}

		Object o = convertView.getTag();
		if (o instanceof VideoItem) {
			videoitem = (VideoItem) convertView.getTag();
		}
		videoitem.noteText.setText(note.getContent());
		// Visibility is set in both branches because a recycled view may still show the bar from
		// the position it last held.
		if (position == indexShowBtn) {
			convertView.findViewById(R.id.delete_see_course).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.delete_see_course).setVisibility(
					View.GONE);
		}

		// The four listeners are replaced on every bind so they capture the current position. Each
		// calls onItemButtonClick directly, so it must be set before any tap.
		convertView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemButtonClick.onDeleteBtnClick(position, v);
					}
				});
		convertView.findViewById(R.id.see_course).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemButtonClick.onSeeCourseBtnClick(position, v);
					}
				});
		convertView.findViewById(R.id.edit_note).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemButtonClick.onEditNoteBtnClick(position, v);
					}
				});
		convertView.findViewById(R.id.noteText).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemButtonClick.onContentClick(position, v);
					}
				});
		return convertView;
	}

	/**
	 * 编辑/删除/跳转 接口
	 * 
	 * 
	 */
	public interface OnItemButtonClick {
		public void onDeleteBtnClick(int position, View v);// 删除笔记

		public void onEditNoteBtnClick(int position, View v);// 编辑笔记

		public void onSeeCourseBtnClick(int position, View v);// 播放笔记指定视频位置

		public void onContentClick(int position, View v);// 笔记点击
	}

	public void setOnItemButtonClick(OnItemButtonClick onItemButtonClick) {
		this.onItemButtonClick = onItemButtonClick;
	}

	/**
	 * Only stores the index; rows change after the next redraw.
	 */
	public void setIndexShowBtn(int indexShowBtn) {
		this.indexShowBtn = indexShowBtn;
	}

	final class VideoItem {
		public TextView noteText;
	}
}
