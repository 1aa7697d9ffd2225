/*
 * Lists the finished downloads of one courseware, re-read from the local database on every resume,
 * as a mix of chapter rows and Video rows. A normal tap on a Video opens the player with the whole
 * list and the tapped position. In edit mode a tap toggles the row's check flag instead. The
 * delete button removes the checked files and download rows, reloads the list, and closes the
 * screen when nothing is left. The edit flag lives here and is pushed into the adapter's field
 * when it changes.
 */
package com.obdera.med.phone.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.download.down.DownloadManager;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.adapter.DownloadEndAdapter;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.service.VideoService;
import com.obdera.med.phone.player.PlayController;

import java.util.ArrayList;

/**
 * 一个课件已下载的视频(由DownloadingPager打开, 带 classTitle, cwareID, cwareurl, cwid, subjectID):
 * 点击播放, 编辑时选中删除.
 */
public class DownloadEndActivity extends Activity {
	private String cwareID, cwareUrl, cwID, subjectID, title;
	private ArrayList partAndVideos;
	private DownloadEndAdapter adapter;
	private ListView listView;
	private TextView editButton;
	private View deleteButton;
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_end_layout);
		Intent intent = getIntent();
		title = intent.getStringExtra("classTitle");
		cwareID = intent.getStringExtra("cwareID");
		cwareUrl = intent.getStringExtra("cwareurl");
		cwID = intent.getStringExtra("cwid");
		subjectID = intent.getStringExtra("subjectID");
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.download_list);
		editButton = (TextView) findViewById(R.id.download_edit);
		deleteButton = findViewById(R.id.download_delete);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = !isEdit;
				editButton.setText(isEdit ? "完成" : "编辑");
				deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				// The adapter reads is_edit directly. An adapter rebuilt by showList gets the
				// current flag through its constructor instead.
				adapter.is_edit = isEdit;
				adapter.notifyDataSetChanged();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				// Chapter rows ignore taps; only Video items react.
				if (!(item instanceof Video)) {
					return;
				}
				if (isEdit) {
					((Video) item).setChecked(!((Video) item).isChecked());
					adapter.notifyDataSetChanged();
				} else {
					// The position counts chapter rows too. The same mixed list is sent as videos,
					// so the index points into that list.
					play(position);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showList();
	}

	private void showList() {
		// Each call re-queries and replaces the adapter, so check flags set on the old items are
		// dropped.
		partAndVideos = VideoService.selectDownloadEndVideo(cwareID, KeyUtil.getKeyAndroidId(this), PageExtra.getUid(),
				subjectID);
		adapter = new DownloadEndAdapter(this, partAndVideos, isEdit);
		listView.setAdapter(adapter);
	}

	private void play(int position) {
		Intent intent = new Intent(this, PlayController.class);
		intent.putExtra("index", position);
		intent.putExtra("cwID", cwID);
		intent.putExtra("cwareID", cwareID);
		intent.putExtra("cName", title);
		intent.putExtra("cwareUrl", cwareUrl);
		intent.putExtra("subjectID", subjectID);
		intent.putExtra("videos", partAndVideos);
		startActivity(intent);
	}

	/** 删除选中视频的文件和下载记录; 课件下没有视频时关闭 */
	private void deleteSelected() {
		for (Object item : partAndVideos) {
			if (item instanceof Video && ((Video) item).isChecked()) {
				Video video = (Video) item;
				FileUtil.delete(video.getDownloadPath());
				// The database row is keyed by the unformatted video id, while the file path comes
				// from the Video itself.
				CourseDownloadService.deleteDownload(cwareID, StringUtil.unformatVid(video.getVideoID()));
			}
		}
		showList();
		// Checked after the reload, so it reflects what remains in the database.
		if (partAndVideos.isEmpty()) {
			finish();
		}
	}
}
