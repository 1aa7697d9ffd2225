/*
 * Shows subjects (Topic rows) grouped by Major, each with a switch that marks whether the user
 * follows it. The followed set lives in the static infoMap, keyed by major id, group position and
 * topic id and mapped to the row's position. setCheckInfo seeds it from each topic's stored check
 * flag, and switch changes add or remove entries. destory writes every topic's state through
 * UserSubjectService and then clears both static collections. Because infoMap and datas are
 * static, all instances share them until onDestory runs, so setCheckInfo belongs before the rows
 * are shown and destory last.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.impl.EnumType;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.service.UserSubjectService;
import com.obdera.med.phone.app.ui.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamListAdapter extends MajorListAdapter {

    public ExamListAdapter(Context context, EnumType enumType) {
        super(context, enumType);
    }

    private class ExamChildItemHolder extends ViewHolder<Major, Topic> {
        TextView name = (TextView) mRootView.findViewById(R.id.tv_name);
        View line = mRootView.findViewById(R.id.line);
        View line2 = mRootView.findViewById(R.id.line2);
        SwitchButton switchButton = (SwitchButton) mRootView
                .findViewById(R.id.switch_button);

        public ExamChildItemHolder() {
            super(View.inflate(ExamListAdapter.this.mContext, R.layout.my_exam_child_item, null));
        }

        public void changeLine(boolean change) {
            if (change) {
                line.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
            } else {
                line2.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
            }
        }

    }

    private class ExamGroupItemHolder extends ViewHolder<Major, Topic> {

        TextView name = (TextView) mRootView.findViewById(R.id.suject_desc);

        public ExamGroupItemHolder() {
            super(View.inflate(ExamListAdapter.this.mContext, R.layout.subject_item_desc, null));
            // The 35 dp top and bottom margins are converted to pixels for the current screen and
            // rounded; at a density of 2.0 that is 70 px each.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) name
                    .getLayoutParams();
            int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                    ExamListAdapter.this.mContext.getResources().getDisplayMetrics()));
            lp.topMargin = margin;
            lp.bottomMargin = margin;

        }

    }

    /**
     * Holds one entry per followed topic; a key present means the switch is on.
     */
    private static Map<String, Position> infoMap = new HashMap<String, Position>();
    private static List<Major> datas = new ArrayList<Major>();

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Always builds a new holder and inflates a fresh row, ignoring convertView, then binds it
        // through the child hook.
        ViewHolder<Major, Object> holder = onCreateChildHolder();
        holder.setPosition(groupPosition, childPosition);
        Major groupData = (Major) getGroup(groupPosition);
        Object childData = getChild(groupPosition, childPosition);
        holder.setDataAtPosition((Major) getGroup(groupPosition), childData);
        onBindChildHolder(holder, groupData, childData);
        return holder.getView();
    }


    @Override
    protected ViewHolder onCreateChildHolder() {
        return new ExamChildItemHolder();
    }

    @Override
    protected ViewHolder onCreateGroupHolder() {
        return new ExamGroupItemHolder();
    }

    @Override
    protected void onBindChildHolder(ViewHolder holder, Major groupData,
                                     final Object childData) {
        final ExamChildItemHolder ch = (ExamChildItemHolder) holder;
        if (childData != null) {
            Topic top = (Topic) childData;
            ch.name.setText(top.getTname());
            // The last child of a group shows line2 instead of line; with 3 topics only child 2
            // does.
            ch.changeLine(holder.getChildPosition() == groupData.getTopics()
                    .size() - 1);
            final int groupPosition = holder.getGroupPosition();
            final int childPosition = holder.getChildPosition();
            // Including the group position keeps the same topic under two groups, or the same
            // major at two positions, as separate entries. Major "m1" at position 0 with topic
            // "t3" gives "m1-0-t3".
            final String key = getKey(groupData.getId(), top.getTid(),
                    groupPosition);
            // Runs before the listener is attached to this freshly made switch, so restoring the
            // state here does not reach the handler below.
            turnOnAtPosition(new Position(groupPosition, childPosition),
                    ch.switchButton);
            ch.switchButton
                    .setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {

                        @Override
                        public void onStateChanged(boolean isOn) {
                            if (isOn) {
                                // Switching on adds the entry only once; a repeated on-event keeps
                                // the existing position.
                                if (!infoMap.containsKey(key)) {
                                    infoMap.put(key, new Position(
                                            groupPosition, childPosition));
                                }
                            } else {
                                if (infoMap.containsKey(key)) {
                                    // Refuses to drop the last followed topic across all groups.
                                    // The entry stays, turnOnAtPosition finds it and flips the
                                    // switch back on, and a toast asks for at least one subject.
                                    if (infoMap.size() > 1) {
                                        infoMap.remove(key);
                                    } else if (infoMap.size() == 1) {
                                        turnOnAtPosition(new Position(
                                                        groupPosition,
                                                        childPosition
                                                        ), ch.switchButton
                                        );
                                        Toast.makeText(mContext, "至少关注一个科目",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @SuppressWarnings("rawtypes")
    private void turnOnAtPosition(Position position, SwitchButton switchButton) {
        // Only ever turns the switch on. It matches by group and child position rather than by
        // key, and does nothing when the map is empty.
        if (infoMap == null || infoMap.size() <= 0) {
            return;
        }
        for (java.util.Map.Entry entry : infoMap.entrySet()) {
            Position sonPosition = (Position) entry.getValue();
            if (position.groupPosition == sonPosition.groupPosition
                    && position.childPosition == sonPosition.childPosition) {
                switchButton.turnOn();
            }
        }
    }

    public void setCheckInfo(List<Major> queryDatas) {
        if (queryDatas == null) {
            return;
        }
        // Keeps a reference to the caller's list, so the clear in onDestory empties that list too.
        // Entries already present are not overwritten, and a topic whose flag is false never
        // removes one.
        datas = queryDatas;
        for (int groupPosition = 0; groupPosition < queryDatas.size(); groupPosition++) {
            Major major = queryDatas.get(groupPosition);
            List<Topic> childList = major.getTopics();
            for (int child = 0; child < childList.size(); child++) {
                Topic topic = childList.get(child);
                String key = getKey(major.getId(), topic.getTid(), groupPosition);
                if (topic.isCheck() && !infoMap.containsKey(key)) {
                    infoMap.put(key, new Position(groupPosition, child));
                }
            }
        }
    }

    private String getKey(String groupId, String childId, int groupPosition) {
        return groupId + "-" + groupPosition + "-" + childId;
    }

    @Override
    protected void onBindGroupHolder(ViewHolder holder, Major groupData) {
        ExamGroupItemHolder gh = (ExamGroupItemHolder) holder;
        if (groupData != null) {
            gh.name.setText(groupData.getName());
        }
    }

    public void destory() {
        update();

    }

    /**
     * True while at least one topic is switched on.
     */
    public boolean isSelected() {
        return (infoMap != null && infoMap.size() > 0);
    }

    public static class Position {
        public int groupPosition = 0;
        public int childPosition = 0;

        public Position(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
    }

    @Override
    public void onDestory() {
        infoMap.clear();
        datas.clear();
    }

    /**
     * 当用户改变科目选择时,更新数据库
     */
    private void update() {
        // Writes a state for every topic in datas, true when its key is in infoMap and false
        // otherwise, using the current PageExtra uid. Groups that are null or have no topic list
        // are skipped.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        String uid = PageExtra.getUid();
        for (int groupPosition = 0; groupPosition < datas.size(); groupPosition++) {
            Major major = datas.get(groupPosition);
            if (major == null || major.getTopics() == null) {
                continue;
            }
            List<Topic> childList = major.getTopics();
            for (int child = 0; child < childList.size(); child++) {
                Topic topic = childList.get(child);
                String key = getKey(major.getId(), topic.getTid(), groupPosition);
                boolean isCheck = infoMap.containsKey(key);
                UserSubjectService.updateUserSubjectChecked(topic.getTid(),
                        uid, isCheck);
            }
        }

        // Clears the shared map and data once written, so a later instance starts empty until
        // setCheckInfo runs again.
        onDestory();
    }
}
