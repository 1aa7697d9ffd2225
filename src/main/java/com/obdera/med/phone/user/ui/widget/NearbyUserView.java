/*
 * Wraps a pull-to-refresh grid screen with a title bar, a loading overlay, an error layout with
 * retry, and a progress dialog, so an activity can drive the page through simple calls. The class
 * annotation names its layout and each annotated field names the view id it maps to; most methods
 * then just forward to those views. A caller runs initGridView before setAdapter or getGridView,
 * then switches among setLoading, setReload and setNormal as a load starts, fails or succeeds.
 */
package com.obdera.med.phone.user.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.refresh.PullToRefreshBase;
import com.obdera.med.phone.faq.refresh.PullToRefreshGridView;
import com.obdera.med.phone.faq.view.FaqSubmitDialog;
import com.obdera.med.phone.user.view.InjectContent;
import com.obdera.med.phone.user.view.InjectView;
import com.obdera.med.phone.user.view.InjectViewManager;
import com.obdera.med.phone.user.view.LoadErrLayout;

@InjectContent(R.layout.nearby_user_layout)
public class NearbyUserView extends InjectViewManager {
    @Override
    protected boolean isForActivityContentView() {
        return true;
    }

    @InjectView(R.id.pull_refresh_grid)
    private PullToRefreshGridView mPullRefreshGridView;

    private GridView mGridView;

    /**
     * Must run before setAdapter and getGridView, because mGridView stays null until it is read
     * here from the refresh widget. With this mode only a pull from the bottom end fires the
     * refresh listener.
     */
    public void initGridView(){
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<GridView> listener2){
        mPullRefreshGridView.setOnRefreshListener(listener2);
    }

    /**
     * The adapter goes on the inner grid, while item clicks are set on the refresh wrapper in
     * setOnItemClickListener.
     */
    public void setAdapter(ListAdapter adapter){
        mGridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mPullRefreshGridView.setOnItemClickListener(listener);
    }

    public PullToRefreshGridView getmPullRefreshGridView(){
        return mPullRefreshGridView;
    }

    public GridView getGridView(){
        return mGridView;
    }

    /**
     * Call when each refresh started by the listener finishes, to end the wrapper's refreshing
     * state.
     */
    public void onRefreshComplete () {
        mPullRefreshGridView.onRefreshComplete();
    }

    @InjectView(R.id.bar_title)
    private TextView titlebarText;
    @InjectView(R.id.bar_right)
    private TextView rightButton;
    @InjectView(R.id.bar_left)
    private TextView leftButton;
    @InjectView(R.id.loading)
    private RelativeLayout loading;
    @InjectView(R.id.error)
    private LoadErrLayout error;
    private FaqSubmitDialog fd;

    /**
     * Hides both the loading and error overlays, the same view state that setNormal gives.
     */
    public void initParams() {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titlebarText.setText(title);
        rightButton.setVisibility(View.GONE);
    }

    public void setLeftButtonOnclick(View.OnClickListener l) {
        // Enlarges the left button's touch area through UiUtil before the listener is attached,
        // and clears the button's text.
        UiUtil.expandViewTouchDelegate(leftButton, 0, 0, 0, 100);
        leftButton.setOnClickListener(l);
        leftButton.setText("");
    }

    /**
     * 正在加载进度
     */
    public void setLoading() {
        loading.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        // The scanning image gets a freshly loaded animation on each call, so repeated calls
        // restart it from the beginning.
        View ivScanning = loading.findViewById(R.id.ivScanning);
        Animation animation = AnimationUtils.loadAnimation(
                loading.getContext(), R.anim.scaning);
        ivScanning.startAnimation(animation);
    }

    /**
     * 加载失败，重新加载
     */
    public void setReload() {
        // Shows the error layout, whose text, retry text and click handler come from setErrText,
        // setRetryText and setRetryListener.
        loading.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * 加载成功，显示内容
     */
    public void setNormal() {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    @Deprecated
    public void setLoadText(CharSequence text) {
    }

    public void setErrText(CharSequence text) {
        error.setErrText(text);
    }

    public void setRetryText(CharSequence text) {
        error.setRetryText(text);
    }

    public void setRetryListener(View.OnClickListener l) {
        error.onRetry(l);
    }

    public void showLoadingDialog(String message) {
        // Each call builds a new dialog and overwrites fd, so only the latest dialog can be
        // cancelled by hideLoadingDialog. The message is set after show().
        fd = new FaqSubmitDialog(mContext, R.style.MyDialogStyle,
                R.layout.custom_progress_dialog);
        fd.show();
        fd.setMessage(message);
    }

    public void hideLoadingDialog() {
        // If no dialog was shown, fd is null and the NullPointerException is caught and printed.
        // Because fd is cleared after a cancel, a second call takes that same path.
        try {
            fd.cancel();
            fd = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
