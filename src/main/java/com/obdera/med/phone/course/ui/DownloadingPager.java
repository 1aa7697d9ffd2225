/*
 * Shows a subject's downloaded courseware for the current user in a list and opens a detail screen
 * when an entry is tapped. initView inflates the page and keeps its root, and findViews looks up
 * the list inside that root, so initView must run first. initData loads cwareList from
 * CourseDownloadService and attaches a fresh adapter. The click listener reads that same cwareList
 * by position, so findViews and initData must both have run before a tap.
 */
package com.obdera.med.phone.course.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.adapter.DownloadManageAdapter;
import com.obdera.med.phone.course.entity.CwareDownload;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.PublicObject;

import java.util.ArrayList;

/**
 * 下载管理正在下载
 */
public class DownloadingPager extends BasePager {
    private LayoutInflater inflater;
    private View container;
    /**
     * Shared by updateCwareList and the click listener. A row position is used directly as an
     * index here, so the adapter must be built from this same list.
     */
    private ArrayList<CwareDownload> cwareList;
    private DownloadManageAdapter downloadManageAdapter;
    private ListView cwareListView;

    public DownloadingPager(Context mContext, PublicObject subject) {
        super(mContext, subject);
    }

    /**
     * 更新课件列表
     */
    private void updateCwareList() {
        // The list view always gets a new adapter. With a null or empty list, an empty adapter is
        // attached so that no stale items remain.
        if (cwareList != null && cwareList.size() > 0) {
            downloadManageAdapter = new DownloadManageAdapter(mContext, cwareList);
            cwareListView.setAdapter(downloadManageAdapter);
        } else {
            downloadManageAdapter = new DownloadManageAdapter(mContext, new ArrayList<CwareDownload>());
            cwareListView.setAdapter(downloadManageAdapter);
        }
    }

    @Override
    public View initView() {
        inflater = LayoutInflater.from(mContext);
        container = inflater.inflate(R.layout.download_manage_page, null);
        return container;
    }

    @Override
    public void initData() {
        // Entries are filtered by the page's subject and the logged-in user id. The result may be
        // null or empty, and updateCwareList handles both.
        cwareList = CourseDownloadService.getDownloadedCwares(subject.getSubjectID(),
                PageExtra.getUid());
        updateCwareList();
    }

    @Override
    public void getNetData() {

    }

    @Override
    public void handleLocalData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void findViews() {
        // container is set only by initView, so that call must come first.
        cwareListView = (ListView) container.findViewById(R.id.cwareListView);
    }

    @Override
    public void setListners() {
        cwareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the list is null or empty, the adapter is empty and no row can be tapped,
                // so position always falls inside cwareList.
                CwareDownload cware = cwareList.get(position);
                // Only the exact string "1" opens the screen. Any other value shows the "mobile
                // open off" toast instead.
                if (cware.getMobileOpen().equals("1")) {
                    // Passes the courseware's ids, title, url and total count, plus the page's
                    // subject id, to the detail activity.
                    Intent intent = new Intent(mContext, DownloadEndActivity.class);
                    intent.putExtra("classNum", cware.getTotalNum());
                    intent.putExtra("classTitle", cware.getDownloadTitle());
                    intent.putExtra("cwareID", cware.getCwareID());
                    intent.putExtra("cwareurl", cware.getCwareUrl());
                    intent.putExtra("cwid", cware.getCwID());
                    intent.putExtra("subjectID", subject.getSubjectID());
                    mContext.startActivity(intent);
                } else {
                    MyToast.showAtCenter(mContext, R.string.course_mobile_open_off);
                }
            }
        });
    }

}
