/*
 * Builds ViewPager pages from a list of page descriptions, each holding a title, a Fragment class
 * and a Bundle of arguments, added in display order through addPager. When the pager needs a page,
 * getItem instantiates a new fragment of the stored class by name and passes it the stored Bundle.
 * getPageTitle and getCount read the same list.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndicatorAdapter extends FragmentPagerAdapter {
    List<PagerInfo> infos = new ArrayList<PagerInfo>();
    Context context;

    public IndicatorAdapter(Context context, FragmentManager mgr) {
        super(mgr);
        this.context = context;
    }

    /**
     * Pages appear in the order they are added. Adding one after the pager is attached changes
     * getCount, which the pager only notices after notifyDataSetChanged.
     */
    public void addPager(String title, Class<? extends Fragment> fragment,
                         Bundle bundle) {
        PagerInfo info = new PagerInfo(title, fragment, bundle);
        infos.add(info);
    }

    @Override
    public Fragment getItem(int position) {
        PagerInfo info = infos.get(position);
        // A new instance is made on each call; FragmentPagerAdapter calls this only when the
        // manager does not already hold the fragment for that position.
        Fragment fragment = Fragment.instantiate(context, info.getFragment().getName(), info.getBundle());
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PagerInfo info = infos.get(position);
        return info.getTitle();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    /**
     * Holds one page's description, fixed at construction.
     */
    private class PagerInfo {
        private String title;
        private Class<? extends Fragment> fragment;
        private Bundle bundle;

        public PagerInfo(String title, Class<? extends Fragment> fragment,
                         Bundle bundle) {
            this.title = title;
            this.fragment = fragment;
            this.bundle = bundle;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends Fragment> getFragment() {
            return fragment;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }
}
