/*
 * Builds a tab strip bound to a ViewPager of BasePager pages, plus a popup grid of subject names
 * for jumping straight to a page. The constructor stores the page and subject lists, then init
 * inflates both layouts and builds the popup and its slide animations, and setListener wires the
 * adapter and listeners. Finally, the first page loads its data. Opening the popup hides the tab
 * strip and slides the grid; closing runs the reverse slide, and 500 ms later a Handler shows the
 * strip again and dismisses the popup. Selecting a page loads its data and stops playback on its
 * neighbours.
 */
package com.obdera.med.phone.faq.indicator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.MyExamActivity;
import com.obdera.med.phone.faq.pager.EssenceBasePager;
import com.obdera.med.phone.faq.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部科目指示器工具类
 */
@SuppressLint("InflateParams")
public class CommonIndicatorBindViewPager implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private View view;
    private PagerSlidingTabStrip indicator;
    private ViewPager viewPager;
    private Context mContext;
    private List<BasePager> pages;
    private List<PublicObject> subjects;
    private ImageView arrowIcon;
    private PopupWindow pw;
    private View layout;
    private GridView gv;
    private RelativeLayout rootLayout;
    private RelativeLayout rlLayout;
    private LinearLayout ll_indicator;
    private ImageView arrowIconEdit;
    private TextView editBtn;
    private TranslateAnimation in;
    private TranslateAnimation out;
    private FrameLayout flLayout;
    private View line_top;
    /**
     * Bound to the Looper of the thread that builds this object; both messages are posted by
     * hidePop with a 500 ms delay matching the out animation, message 22 swapping the edit bar
     * back for the tab strip and message 11 dismissing the popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                if (pw != null) {
                    pw.dismiss();
                }
            } else if (msg.what == 22) {
                rlLayout.setVisibility(View.INVISIBLE);
                ll_indicator.setVisibility(View.VISIBLE);
            }
        }
    };
    private TitleDialogAdapter apdater;
    protected int currentItem;

    public PagerSlidingTabStrip getIndicator() {
        return indicator;
    }

    public void setIndicator(PagerSlidingTabStrip indicator) {
        this.indicator = indicator;
    }

    public CommonIndicatorBindViewPager(Context mContext,
                                        List<BasePager> pages, List<PublicObject> subjects) {
        super();
        this.mContext = mContext;
        setPages(pages);
        setSubjects(subjects);
        init();
        setListener();
        // ViewPager does not report the initial page through onPageSelected, so the first page's
        // data is requested here; an empty pages list makes this throw IndexOutOfBoundsException.
        pages.get(0).getNetData();
    }

    private void setListener() {
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pages, subjects);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        arrowIcon.setOnClickListener(this);
        arrowIconEdit.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        gv.setOnItemClickListener(this);
        // Set on the popup's root, which init makes focusable so it can get key events; a back key
        // press while the popup shows starts the closing animation, and returning false lets the
        // event go on.
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (null != pw && pw.isShowing()) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        hidePop();
                    }
                }
                return false;
            }
        });

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pages.get(position).getNetData();
                // Assumes pages next to an EssenceBasePager are also EssenceBasePager; with 5
                // pages, selecting 2 stops pages 1 and 3, while selecting 0 stops only page 1.
                if (pages.get(position) instanceof EssenceBasePager) {
                    if (position > 0) {
                        EssenceBasePager pagerTemp = (EssenceBasePager) pages
                                .get(position - 1);
                        stopAmr(pagerTemp);
                    }
                    if (position < pages.size() - 1) {
                        EssenceBasePager pagerAdd = (EssenceBasePager) pages
                                .get(position + 1);
                        stopAmr(pagerAdd);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Walks pager, adapter and adapter util, returning quietly if any link is null, and stops
     * audio and animation only when something is playing.
     */
    private void stopAmr(EssenceBasePager pagerTemp) {
        if (null == pagerTemp) {
            return;
        }
        if (null == pagerTemp.getAdapter()) {
            return;
        }
        if (null == pagerTemp.getAdapter().getAdapterUtil()) {
            return;
        }
        // 执行停止播放动作
        if (pagerTemp.getAdapter().getAdapterUtil().isPlaying()) {
            pagerTemp.getAdapter().getAdapterUtil().stopAmr();
            pagerTemp.getAdapter().getAdapterUtil().stopAnimation();
        }
    }

    /**
     * Returns -1 only when no pager exists; after construction init has always set it.
     */
    public int getCurrentPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }

    public List<BasePager> getPages() {
        return pages;
    }

    public void setPages(List<BasePager> pages) {
        this.pages = pages;
    }

    public List<PublicObject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<PublicObject> subjects) {
        this.subjects = subjects;
    }

    @SuppressLint("NewApi")
    private void init() {
        view = View.inflate(mContext, R.layout.indicator_layout, null);
        line_top = view.findViewById(R.id.line_top);
        ll_indicator = (LinearLayout) view.findViewById(R.id.ll_indicator);
        indicator = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_edit_cate);
        UiUtil.expandViewTouchDelegate(arrowIcon, 10, 10, 10, 10);
        flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);

        layout = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.indicator_title_dialog, null);
        rootLayout = (RelativeLayout) layout.findViewById(R.id.root_layout);
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        arrowIconEdit = (ImageView) layout.findViewById(R.id.iv_edit_cate2);
        UiUtil.expandViewTouchDelegate(arrowIconEdit, 10, 10, 10, 10);
        editBtn = (TextView) layout.findViewById(R.id.tv_edit);
        rlLayout = (RelativeLayout) layout.findViewById(R.id.rl_layout);

        gv = (GridView) layout.findViewById(R.id.gv_title_container);
        // setOverScrollMode exists from API level 9, hence the SDK_INT above 8 guard.
        if (Build.VERSION.SDK_INT > 8) {
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Titles are added in subject order so grid position i matches pager page i, which
        // onItemClick relies on when it uses the grid position as a page index.
        List<String> pageTitle = new ArrayList<String>();
        if (null != subjects && subjects.size() > 0) {
            for (int i = 0; i < subjects.size(); i++) {
                pageTitle.add(subjects.get(i).getSubjectName());
            }

        }
        apdater = new TitleDialogAdapter(pageTitle, mContext, 0);
        gv.setAdapter(apdater);

        // The last argument makes the popup focusable so it receives the back key; it fills the
        // screen width and height.
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);
        in = new TranslateAnimation(0, 0, flLayout.getBottom()
                - (int) Math.ceil(pageTitle.size() / 4.0) * 130,
                flLayout.getBottom());
        in.setDuration(500);
        out = new TranslateAnimation(0, 0, flLayout.getBottom(),
                flLayout.getBottom()
                        - (int) Math.ceil(pageTitle.size() / 4.0) * 130);
        out.setDuration(500);
    }

    public TextView getEditBtn() {
        return editBtn;
    }

    public View getRootView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_cate:
                // Highlights the current page's title in the grid before the popup opens.
                int currentPosition = viewPager.getCurrentItem();
                displaySelectedTitle(currentPosition);
                showPop();
                break;

            case R.id.tv_edit:
                hidePop();
                // mContext must be an Activity; any other Context makes these casts throw
                // ClassCastException.
                Intent intent = new Intent((Activity) mContext, MyExamActivity.class);
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.indicator_activity_in,
                        R.anim.indicator_activity_out);
                break;
            case R.id.iv_edit_cate2:
                hidePop();
                break;
        }
    }

    public void notifyDataSetChanged() {

    }

    /**
     * The tint is cleared at once, but the strip reappears and the popup closes only after the 500
     * ms out animation; messages due at the same time are handled in the order posted, so 22 runs
     * before 11.
     */
    public void hidePop() {
        gv.startAnimation(out);
        this.handler.sendEmptyMessageDelayed(22, 500);
        layout.setBackgroundColor(0);
        this.handler.sendEmptyMessageDelayed(11, 500);
    }

    public void showPop() {
        ll_indicator.setVisibility(View.INVISIBLE);
        // ARGB colour with alpha 0xa0, a partly transparent grey behind the grid.
        layout.setBackgroundColor(0xa0b2b2b2);
        rlLayout.setVisibility(View.VISIBLE);
        gv.startAnimation(in);
        // Anchors the popup below line_top, which sits above the tab strip row.
        pw.showAsDropDown(line_top);
    }

    private void displaySelectedTitle(int position) {
        if (apdater != null) {
            apdater.setCurrentPosition(position);
            apdater.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The grid position is used directly as the page index; the selected title is highlighted,
        // then the popup closes.
        viewPager.setCurrentItem(position);
        displaySelectedTitle(position);
        hidePop();
    }

}
