/*
 * Abstract base for one page in the indicator's ViewPager. The constructor keeps the context and
 * subject, creates a LayoutInflater, then calls initView, findViews, setListners and initData in
 * that order.
 */
package com.obdera.med.phone.faq.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BasePager implements View.OnClickListener {
    protected Context mContext;
    protected LayoutInflater inflater;
    protected View view;
    protected PublicObject subject;
    protected boolean is_loading;

    public BasePager(Context mContext, PublicObject subject) {
        this.mContext = mContext;
        this.subject = subject;
        inflater = LayoutInflater.from(mContext);
        // These abstract hooks run inside the superclass constructor, before subclass field
        // initializers, so subclass fields still hold default values during them.
        view = initView();
        findViews();
        setListners();
        initData();
    }

    public View getRootView() {
        return view;
    }

    public abstract View initView();

    public abstract void findViews();

    public abstract void setListners();

    public abstract void initData();

    /**
     * Not called by the constructor; the indicator class calls it for the first page and again on
     * each page selection.
     */
    public abstract void getNetData();

    public abstract void handleLocalData();

}
