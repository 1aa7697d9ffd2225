/*
 * Loads and shows the list of exam paper centers for one subject, and opens a paper when a row is
 * tapped. The constructor resolves the subject id, wires the XListView, and then starts the load.
 * Progress is reported through the shared Handler: CENTER_LOCAL is sent before any network check,
 * and CENTER_FAULT is sent when the request fails. A network fetch runs when the API cache reports
 * an update or when PaperService has no stored centers. Pull-to-refresh always refetches from the
 * network.
 */
package com.obdera.med.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.fragment.CenterFragment;
import com.obdera.med.phone.exam.adapter.CenterAdapter;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.service.PaperService;
import com.obdera.med.phone.exam.task.CenterRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 试卷中心控制类
 */
public class CenterController implements AdapterView.OnItemClickListener {

    /** 当前Activity */
    private Activity context;
    /** 课程id */
    private String subjectID;
    /** listview */
    public XListView centerListView;

    /**
     * The Handler receives the CENTER_LOCAL and CENTER_FAULT signals, and it is also handed to
     * CenterRequest, so the UI side learns every load outcome from this one object.
     */
    private Handler handler;

    public CenterController(Activity activity, Handler msgHandler) {
        this.context = activity;
        this.handler = msgHandler;
        Intent intent = activity.getIntent();
        subjectID = intent.getStringExtra("subjectID");
        // The intent extra takes priority, and PageExtra's subject is used only when the extra is
        // null or empty.
        if (StringUtil.isEmpty(subjectID))
            subjectID = PageExtra.getSubjectid();
        // findViews must run before startCenterTask, because a network fetch calls
        // centerListView.showProgressTitle and needs the list view to be already assigned.
        findViews();
        startCenterTask(subjectID);
    }

    /**
     * 初始化
     */
    public void findViews() {
        centerListView = (XListView) context.findViewById(R.id.examCenterListView);
        centerListView.setOnItemClickListener(this);
        centerListView.setPullRefreshEnable(true);
        centerListView.setPullLoadEnable(false);
        // Pull-to-refresh reuses the subjectID field resolved in the constructor, not a per-call
        // argument. Load-more is disabled above, so onLoadMore is left empty.
        centerListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getCenterFromNet(subjectID);
            }

            @Override
            public void onLoadMore() {
            }
        }, new String[] { 1108 + subjectID });
    }

    /**
     * 更新列表
     */
    public void updateListView(ArrayList<Center> centerList) {
        // A new adapter is built on every call, replacing the whole list content instead of
        // appending to it.
        CenterAdapter centerAdapter = new CenterAdapter(context, centerList);
        centerListView.setAdapter(centerAdapter);
        if (centerList != null && !centerList.isEmpty()) {
        }
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The cast requires the list adapter to return Center items. The Center is then passed as
        // the "center" extra to PaperActivity.
        Center center = (Center) adapter.getItem(position);
        Intent intent;
        intent = new Intent(context, PaperActivity.class);
        intent.putExtra("center", center);
        context.startActivity(intent);
    }

    /**
     * 开启试卷中心请求服务器的任务
     */

    public void startCenterTask(String courseId) {
        if (StringUtil.isNotNull(courseId)) {
            // CENTER_LOCAL is sent first, so the handler is signalled even when the device is
            // offline and no request is made.
            handler.sendEmptyMessage(CenterFragment.CENTER_LOCAL);
            // 接口是否更新
            boolean isUpdate = false;
            if (NetUtil.detectAvailable(context)) {
                // The cache key combines the center interface path, the course id and the user id,
                // so each user and course pair is tracked separately.
                isUpdate = ApiCache.isUpdateCache(1,
                        BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_CENTER_INTERFACE") + courseId
                                + PageExtra.getUid());
                // A fetch also happens when the cache reports no update but nothing is stored
                // locally for this course and user, for example on the first run.
                if (isUpdate || PaperService.getCenters(courseId, PageExtra.getUid()).isEmpty()) {
                    getCenterFromNet(courseId);
                }
            } else {
                // Offline, only a toast is shown and the stored data stays as it is.
                MyToast.showAtCenter(context, R.string.global_no_internet);
            }
        }
    }

    /** 从网络获取试卷中心 */
    public void getCenterFromNet(String courseId) {
        centerListView.showProgressTitle();
        // 参数
        Map<String, String> map = new HashMap<String, String>();
        // pkey
        String Pkey = "";
        // The date is formatted as a day string, and that same string is sent as the time
        // parameter, so both values stay identical within one request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(new Date());
        // For the two listed domains the hash covers the user id, course id, day and the
        // PERSONAL_KEY3 property. The user id is the empty string for non-buyers, so their hash is
        // just course id + day + property. Any other domain hashes only the day and PERSONAL_KEY4.
        if ("@site-one.example".equals(BaseApplication.domain) || "@site-two.example".equals(BaseApplication.domain)) {
            String userID = "";
            if (PageExtra.isBuy()) {
                // 购买者 才能访问 字段值
                userID = PageExtra.getUid();
            }
            Pkey = MD5.getMD5(userID + courseId + time + BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
        } else {
            Pkey = MD5.getMD5(time + BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY4"));
        }
        //参数设置
        map.put("courseID", courseId);
        map.put("pkey", Pkey);
        map.put("time", time);
        // 如果购买
        if (PageExtra.isBuy()) {
            map.put("userID", PageExtra.getUid());
        }
        map.put("platformSource", "1");
        // The random long makes each request URL distinct.
        map.put("random", String.valueOf(new Random().nextLong()));
        // url
        String url = BaseConfig.getInstance().getConfig().getProperty("examapi")
                + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_CENTER_INTERFACE");
        // 拼参数
        url = StringUtil.getRequestUrl(url, map);
        // Success handling is left to CenterRequest, which holds the handler. On error, a toast is
        // shown and CENTER_FAULT is sent, so the listener must be able to reach both the context
        // and the handler.
        BaseApplication.getInstance().addToRequestQueue(
                new CenterRequest(handler, context, url, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyToast.show(context.getApplicationContext(), R.string.exam_center_fault);
                        handler.sendEmptyMessage(CenterRequest.CENTER_FAULT);
                    }
                }));
    }
}
