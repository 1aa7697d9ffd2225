/*
 * Shows a list of question-bank centers that are always read from PaperService for the current
 * subject id and user id. A main-thread Handler is built before the view is inflated and is then
 * given to the CenterController in onActivityCreated, so the controller's messages come back into
 * handleMessage. Each message, local or network, ends with the list redrawn from local data. A
 * network result only decides whether the ApiCache flag is set. Success and fault messages also
 * stop the list's pull-refresh state.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.service.PaperService;
import com.obdera.med.phone.exam.task.CenterRequest;
import com.obdera.med.phone.exam.ui.CenterController;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;

/**
 * 题库列表
 *
 */
public class CenterFragment extends Fragment{
    private Activity context;
    /** 数据加载进度条 */
    private LoadingLayout loading_dialog;
    /** 处理题库消息的handler */
    private Handler handler;
    /** 题库列表控制器 */
    private CenterController centerController;

    public static final int CENTER_LOCAL = 21;// 获取本地题库列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Only creates the handler; it has to exist before onActivityCreated, which passes it to
        // the controller.
        updateUI();//更新UI
        View view = inflater.inflate(R.layout.exam_center_listview, null);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler's branches call centerController, which is only assigned here.
        centerController = new CenterController(getActivity(), handler);
    }

    private void findViews(View view) {
        loading_dialog = (LoadingLayout) view.findViewById(R.id.loading_center);
        // Stays hidden until showloadingDataDialog; both show and hide rely on findViews having
        // run.
        loading_dialog.setVisibility(View.GONE);
    }
    public void showloadingDataDialog() {

        loading_dialog.setVisibility(View.VISIBLE);
        loading_dialog.onLoading();
    }

    public void hideloadingDataDialog() {

        loading_dialog.onFinish();
        loading_dialog.setVisibility(View.GONE);
    }
    protected void updateUI() {
        // A Handler built without a Looper binds to the calling thread, here the UI thread, so
        // handleMessage may update views.
        handler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case CENTER_LOCAL:// 获取本地题库

                        // The local case never touches the network; it just redisplays stored
                        // centers.
                        centerController.updateListView(PaperService.getCenters(PageExtra.getSubjectid(), PageExtra.getUid()));
                        break;
                    case CenterRequest.CENTER_SUCCESS:// 联网获取题库，sucess
                        // The cast assumes the sender put an ArrayList of Center in obj; a null or
                        // empty list skips the cache flag.
                        ArrayList<Center> result = (ArrayList<Center>) msg.obj;
                        if (result != null && !result.isEmpty()) {
                            // Cache key is the configured interface value followed by subject id
                            // and uid, e.g. value "P", subject "12", uid "34" gives "P1234".
                            ApiCache.setNowCacheFlag(BaseConfig
                                    .getInstance().getConfig()
                                    .getProperty("EXAM_QZ_CENTER_INTERFACE")
                                    + PageExtra.getSubjectid()
                                    + PageExtra.getUid());
                        }
                        // The shown list is re-read from PaperService; msg.obj only served to
                        // decide the cache flag above.
                        result = PaperService.getCenters(PageExtra.getSubjectid(), PageExtra.getUid());

                        centerController.updateListView(result);
                        // 本地没有题库数据
                        if (result.isEmpty()) {
                            MyToast.show(context, R.string.exam_center_null);
                        }
                        centerController.centerListView.stopRefresh();
                        centerController.centerListView.hiddenProgressTitle();
                        break;
                    case CenterRequest.CENTER_FAULT:// 联网获取题库，其他失败
                        // On failure it falls back to whatever centers are stored locally.
                        centerController.updateListView(PaperService
                                .getCenters(PageExtra.getSubjectid(), PageExtra.getUid()));
                        centerController.centerListView.stopRefresh();
                        centerController.centerListView.hiddenProgressTitle();
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);

            }
        };
    }

}
