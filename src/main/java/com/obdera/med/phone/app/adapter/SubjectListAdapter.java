/*
 * Feeds a swipeable list of subjects in two sections: the user's own subjects from the list
 * loader, then up to five trial subjects held in extraDatas, each section under its own title row.
 * getCount, getItemViewType, isEnabled and getView each work out the same row layout from the two
 * list sizes, so any change to the position mapping must be made in all of them. getView builds a
 * fresh holder for each row and passes onBindViewHolder either a real subject or a temporary one
 * that carries a section title. Delete and open clicks on item rows call back into the hosting
 * CourseActivity and into the SwipeListView given through setListView.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.frame.adapter.BaseListLoaderAdapter;
import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.impl.EnumType;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.app.ui.CourseActivity;
import com.obdera.med.phone.app.ui.CwareActivity;
import com.obdera.med.phone.app.ui.widget.SwipeListView;
import com.obdera.med.phone.app.util.MobclickListener;
import com.obdera.med.phone.course.entity.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdapter extends BaseListLoaderAdapter<Subject> {

	/**
	 * Row kinds returned by getItemViewType; TYPE_DESC marks a section title row, and
	 * getViewTypeCount returns 2 to cover both.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_DESC = 1;
	private List<Subject> extraDatas = new ArrayList<Subject>();//试听课程
	private SwipeListView listView;
	/**
	 * Caps the trial section at five rows; trial subjects past this limit are never counted, typed
	 * or drawn.
	 */
	private final static int MAX_COUNT = 5;

    public SubjectListAdapter(Context context,EnumType type) {
        super(context, new ListModelImpl<Subject>(type));
    }

    @Override
    protected ViewHolder onCreateViewHolder() {
        return null;
    }

    /**
     * Keeps the given list itself, not a copy, so removals by the delete handler also change the
     * caller's list; a null or empty list hides the trial section.
     */
    public void setDatas(List<Subject> list){
        extraDatas = list;
    }

	/**
	 * Must be set before any delete or open click, since both handlers call methods on this list
	 * view.
	 */
	public void setListView(SwipeListView listView) {
		this.listView = listView;
	}

    /**
     * Sets the main own-subject section; trial subjects arrive only through setDatas.
     */
    @Override
    public void setLoaderData(List<Subject> t) {
        mListLoader.setData(t);
    }

    /**
     * Counts one title plus each own subject, then, if there are trial subjects, a second title
     * plus up to MAX_COUNT of them. Example: 3 own and 7 trial subjects give 3 + 1 + 5 + 1 = 10
     * rows; no own and 7 trial give 5 + 1 = 6; with neither list the count is 0.
     */
    @SuppressWarnings("unchecked")
	@Override
	public int getCount(){
        List<Subject> datas = (List<Subject>)getData();
        int count = 0;
        if(datas != null && !datas.isEmpty()){
            if(extraDatas == null || extraDatas.isEmpty()){
                count = datas.size() + 1;
            }else{
                int size = extraDatas.size();
                if(size > MAX_COUNT){
                    size = MAX_COUNT;
                }
                count = datas.size() + 1 + size + 1;
            }
        }else{
            if(extraDatas == null || extraDatas.isEmpty()){
                count = 0;
            }else{
                int size = extraDatas.size();
                if(size > MAX_COUNT){
                    size = MAX_COUNT;
                }
                count = size + 1;
            }
        }
		return count;
	}

	/**
	 * Title rows sit at position 0 and, when both sections exist, at own count + 1 (position 4
	 * with 3 own subjects); every other row is TYPE_ITEM.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getItemViewType(int position) {
        List<Subject> datas = (List<Subject>)getData();
        int type = 0;
        if(datas != null && !datas.isEmpty()){
            if(position == 0 || (extraDatas != null && !extraDatas.isEmpty() && position == datas.size() + 1)){
                type = TYPE_DESC;
            }
        }else{
            if(extraDatas != null && !extraDatas.isEmpty() && position == 0){
                type = TYPE_DESC;
            }
        }
        return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Title rows are never enabled. When there are own subjects, only trial rows (position at
	 * least own count + 2) return true, so own-subject rows return false; with only trial subjects
	 * every item row returns true, and with neither the base class decides.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (getItemViewType(position) == TYPE_DESC) {
			return false;
		}

		if (getItemViewType(position) == TYPE_ITEM) {
			@SuppressWarnings("unchecked")
			List<Subject> datas = (List<Subject>)getData();

            if (datas != null && !datas.isEmpty()) {
                return extraDatas != null && !extraDatas.isEmpty() && position >= datas.size() + 2;
            }else{
                if (extraDatas != null && !extraDatas.isEmpty()) {
                    return true;
                }
            }
		}

		return super.isEnabled(position);
	}

    /**
     * Adds one to skip the title row at position 0, then has the list view close and dismiss that
     * row before refreshing the data set.
     */
    public void notifyItemRemove(int groupPosition) {
        listView.closeAnimate(groupPosition + 1);
        listView.dismiss(groupPosition + 1);
        notifyDataSetChanged();
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, final Subject data) {

        // Title rows also come here, with a temporary subject whose name is the section heading,
        // so only the name is set for SubjectItemDescHolder.
        if(data != null){
            if(holder instanceof SubjectItemHolder){

                final SubjectItemHolder itemHolder = (SubjectItemHolder) holder;

                itemHolder.name.setText(data.getName());

                itemHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the subject from extraDatas, deletes it for the current user
                        // through MySubjectService, and runs the activity's onResume; the context
                        // must be a CourseActivity or the cast throws.
                        extraDatas.remove(data);
                        notifyItemRemove(itemHolder.getGroupPosition());
                        MySubjectService.delete(data.getSId(), PageExtra.getUid());
                        ((CourseActivity)mContext).onResume();
                    }
                });

                // The click tag set in getView goes both to MobclickListener and to setModel,
                // which tells own-subject opens apart from trial opens before CwareActivity
                // starts.
                itemHolder.clickView.setOnClickListener(new MobclickListener(mContext,itemHolder.clickTag) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        ((CourseActivity) mContext).setModel(data, itemHolder.clickTag);
                        mContext.startActivity(new Intent(mContext, CwareActivity.class));
                        listView.resetScrolling();
                    }
                });
            }else if(holder instanceof SubjectItemDescHolder){
                final SubjectItemDescHolder itemHolder  = (SubjectItemDescHolder)holder;
                itemHolder.name.setText(data.getName());
            }
        }
    }

	/**
	 * Creates a new holder on every call instead of reusing convertView, then maps the position to
	 * a list index using the same layout as getCount.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		List<Subject> datas = (List<Subject>) super.getData();
		switch (getItemViewType(position)) {
		case TYPE_ITEM:
            holder = new SubjectItemHolder();
            if(datas != null && !datas.isEmpty()){
                if(extraDatas != null && !extraDatas.isEmpty()){
                    // Own-subject rows fill positions 1 to n, so index = position - 1; the row at
                    // position n ends the section and gets the closing line.
                    if(position <= datas.size()){
                        int index = position - 1;

                        if(index >= 0){
                            if(position == datas.size()){
                                ((SubjectItemHolder)holder).changeLine(true);
                            }else{
                                ((SubjectItemHolder)holder).changeLine(false);
                            }
                            ((SubjectItemHolder)holder).clickTag = "tabclassroomClassList";
                            onBindViewHolder(holder, datas.get(index));
                        }
                    }else if(position >= datas.size() + 2){
                        int index = position - datas.size() - 2;
                        if(extraDatas.size() >= MAX_COUNT){
                            if(index == MAX_COUNT - 1){
                                ((SubjectItemHolder)holder).changeLine(true);
                            }else{
                                ((SubjectItemHolder)holder).changeLine(false);
                            }
                        }else{
                            if(index == extraDatas.size() - 1){
                                ((SubjectItemHolder)holder).changeLine(true);
                            }else{
                                ((SubjectItemHolder)holder).changeLine(false);
                            }
                        }
                        ((SubjectItemHolder)holder).clickTag = "tabclassroomTryClassList";
                        onBindViewHolder(holder, extraDatas.get(index));

                    }
                }else{
                    int index = position - 1;
                    if(index >= 0){
                        if(position == datas.size()){
                            ((SubjectItemHolder)holder).changeLine(true);
                        }else{
                            ((SubjectItemHolder)holder).changeLine(false);
                        }
                        ((SubjectItemHolder)holder).clickTag = "tabclassroomClassList";
                        onBindViewHolder(holder, datas.get(index));
                    }
                }
            }else{
                if(extraDatas != null && !extraDatas.isEmpty()){
                    int index = position - 1;
                    if(index >= 0){
                        if(extraDatas.size() >= MAX_COUNT){
                            if(index == MAX_COUNT - 1){
                                ((SubjectItemHolder)holder).changeLine(true);
                            }else{
                                ((SubjectItemHolder)holder).changeLine(false);
                            }
                        }else{
                            if(index == extraDatas.size() - 1){
                                ((SubjectItemHolder)holder).changeLine(true);
                            }else{
                                ((SubjectItemHolder)holder).changeLine(false);
                            }
                        }
                        ((SubjectItemHolder)holder).clickTag = "tabclassroomTryClassList";
                        onBindViewHolder(holder, extraDatas.get(index));
                    }
                }
            }
			break;
		case TYPE_DESC:
            holder = new SubjectItemDescHolder();
            if(datas != null && !datas.isEmpty()){
                if(position == 0){
                    Subject subject = new Subject();
                    subject.setName("我的课程");
                    onBindViewHolder(holder,subject);
                }else if(position == datas.size() + 1){
                    Subject subject = new Subject();
                    subject.setName("我试听过的课程");
                    onBindViewHolder(holder, subject);
                }
            }else{
                if(position == 0){
                    Subject subject = new Subject();
                    subject.setName("我试听过的课程");
                    onBindViewHolder(holder,subject);
                }
            }
			break;
		}
        // Stores the list position as both group and child position; the delete handler reads the
        // group position back for notifyItemRemove.
        holder.setPosition(position, position);
        return holder.getView();
	}

	/**
	 * Item row with a name, a delete button and a click area; its field initializers run after the
	 * super constructor call, so the lookups search the inflated subject_item layout.
	 */
	private class SubjectItemHolder extends ViewHolder<Subject,Object> {

		public TextView name = (TextView)mRootView.findViewById(R.id.subject_name);
        public String clickTag = "tabclassroomClassList";
        public View line = mRootView.findViewById(R.id.line);
        public View line2 = mRootView.findViewById(R.id.line2);
        public TextView delete = (TextView)mRootView.findViewById(R.id.tv_delete);
        public View clickView = mRootView.findViewById(R.id.clickView);

		public SubjectItemHolder() {
            super(View.inflate(mContext , R.layout.subject_item,null));
		}

        /**
         * The last row of a section shows line2 and hides line; every other row does the reverse.
         */
        public void changeLine(boolean isLast){
            if(isLast){
                line.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
            }else{
                line2.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
            }
        }
	}

    /**
     * Title row that shows only the section name, taken from the subject_item_desc layout.
     */
    private class SubjectItemDescHolder extends ViewHolder<Subject, Object>{

        public TextView name = (TextView)mRootView.findViewById(R.id.suject_desc);

        public SubjectItemDescHolder(){
            super(View.inflate(mContext,R.layout.subject_item_desc,null));
        }

    }

}
