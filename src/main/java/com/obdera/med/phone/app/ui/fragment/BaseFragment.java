/*
 * Builds a full-size vertical container holding a loading view above a load-error view, both put
 * into their idle state, for subclasses to extend by calling super.onCreateView and appending
 * their own views. onLoading and onFinish forward to the loading view, and getErrLayout hands the
 * error view to subclasses so they can show or hide it.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdera.med.phone.user.view.LoadErrLayout;
import com.obdera.med.phone.user.view.LoadingLayout;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    private LoadErrLayout errLayout;
    private LoadingLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 加载错误
        errLayout = new LoadErrLayout(getActivity());
        errLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 正在加载
        loadingLayout = new LoadingLayout(getActivity());
        loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 初始化界面
        loadingLayout.onFinish();
        errLayout.onErr(false);
        // Child order fixes the layout: loading view first, error view second, and any views a
        // subclass adds go below both.
        layout.addView(loadingLayout);
        layout.addView(errLayout);
        return layout;
    }

    public void onLoading() {
        // The field is only set in onCreateView, so a call made before the view exists is ignored
        // instead of throwing.
        if (loadingLayout != null) {
            loadingLayout.onLoading();
        }
    }

    public void onFinish() {
        if (loadingLayout != null) {
            loadingLayout.onFinish();
        }
    }

    /**
     * Subclasses use this to toggle visibility, set error text and attach a retry listener.
     */
    public LoadErrLayout getErrLayout() {
        return errLayout;
    }
}
