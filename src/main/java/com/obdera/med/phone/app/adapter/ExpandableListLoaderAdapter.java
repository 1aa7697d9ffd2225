/*
 * Adapts a list loader to an expandable list: each loaded item becomes a group, while the child
 * count and child lookup come from the subclass. The constructor registers the adapter as the
 * loader's observer, so once start() runs, every onChanged or onError callback refreshes the list
 * through notifyDataSetChanged. Row views are created by the subclass factory methods, reused
 * through a ViewHolder kept as the convertView tag, and then filled by the subclass bind methods.
 * When finished, call onDestory, which invalidates the list before tearing down the loader.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.Arg;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.model.ListModel;
import com.obdera.med.phone.app.model.ListModelImpl;

public abstract class ExpandableListLoaderAdapter<D> extends BaseExpandableListAdapter implements AsyncObserver {
    protected ListModel mLoader;
    protected Context mContext;

    public ExpandableListLoaderAdapter(Context context, EnumType type) {
        super();
        mLoader = new ListModelImpl<D>(type);
        mContext = context;
        // Registering before any start() call means the first load result already reaches
        // onChanged.
        mLoader.registerDataSetObserver(this);
    }

    public ExpandableListLoaderAdapter(Context context, ListModel listLoaderImpl) {
        super();
        mLoader = listLoaderImpl;
        mContext = context;
        mLoader.registerDataSetObserver(this);
    }

    public void resetLoader(EnumType type) {
        mLoader.reset(type);
    }

    public void unregisterObservers() {
        mLoader.unregisterObservers();
    }

    public void registerDataObserver(AsyncObserver observer) {
        mLoader.registerDataSetObserver(observer);
    }

    public void setArg(Arg arg) {
        mLoader.setArg(arg);
    }

    public int getGroupCount() {
        return mLoader.getCount();
    }

    public Object getGroup(int groupPosition) {
        Object obj = null;
        // Any failure in the loader lookup, such as a position outside the loaded data, is printed
        // and becomes a null group, so bind methods must accept null group data.
        try {
            obj = mLoader.getItem(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable ex) {
        notifyDataSetChanged();
    }

    public void start() {
        mLoader.start();
    }

    public Object getData() {
        return mLoader.getData();
    }


    public void onDestory() {
        // Marks the current rows as no longer valid before the loader behind them is destroyed.
        notifyDataSetInvalidated();
        mLoader.destory();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A convertView is reused only when its tag is a ViewHolder; any other view gets a fresh
        // holder from onCreateGroupHolder.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = onCreateGroupHolder();
        }

        // The expanded state is stored before binding so onBindGroupHolder can read it, for
        // example to choose an arrow icon.
        holder.setExpanded(isExpanded);
        D groupData = (D) getGroup(groupPosition);
        holder.setDataAtPosition(groupData, null);
        onBindGroupHolder(holder, groupData);
        return holder.getView();
    }


    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = onCreateChildHolder();
        }

        // Child rows record their group and child positions in the holder before binding.
        holder.setPosition(groupPosition, childPosition);
        D groupData = (D) getGroup(groupPosition);
        Object childData = getChild(groupPosition, childPosition);
        holder.setDataAtPosition((D) getGroup(groupPosition), childData);
        onBindChildHolder(holder, groupData, childData);
        return holder.getView();
    }

    protected abstract void onBindChildHolder(ViewHolder holder, D groupData, Object childData);

    protected abstract void onBindGroupHolder(ViewHolder holder, D groupData);

    protected abstract ViewHolder onCreateChildHolder();

    protected abstract ViewHolder onCreateGroupHolder();
}
