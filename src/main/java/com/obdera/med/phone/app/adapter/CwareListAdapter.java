/*
 * Backs an expandable list whose groups are CwareList entries and whose children are the Cware
 * items inside each. The data comes from the loader-based parent adapter, which calls the holder
 * factories and bind hooks here. Group rows show the year with a fixed suffix and an expand or
 * collapse icon; child rows show the item name, a remote image and an open or closed style. The
 * number of visible groups is capped by purchase state, and images fade in only the first time
 * each URL finishes loading in the process.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.impl.EnumType;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.CwareList;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Cware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CwareListAdapter extends ExpandableListLoaderAdapter<CwareList> {

    public CwareListAdapter(Context context, EnumType enumType) {
        super(context, enumType);
        initImageLoader();
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private ImageLoadingListener animateFirstListener;

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // 初始化options
        int defaultImageId = R.drawable.main_class_icon;
        // The placeholder, empty-URL and failure images are all the default class icon. Loaded
        // images are cached in memory and on disk and scaled exactly to the view.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(defaultImageId)
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading().build();

        animateFirstListener = new AnimateFirstDisplayListener();
    }

    @Override
    public int getGroupCount() {
        // Caps groups at two when PageExtra.isBuy() is true and at one otherwise. For example, 5
        // loaded groups show as 2 or 1, while 0 stays 0.
        int count = super.getGroupCount();
        // 限制显示的分组数量
        if (PageExtra.isBuy()) {
            if (count > 2) {
                count = 2;
            }
        } else if (count > 1) {
            count = 1;
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CwareList> datas = (List<CwareList>) getData();
        // Returns 0 when the data is missing or the group's item list is null or empty, so no
        // child positions are offered for that group.
        if (datas == null || datas.isEmpty()) {
            return 0;
        } else {
            if (datas.get(groupPosition).getCwares() == null
                    || datas.get(groupPosition).getCwares().isEmpty()) {
                return 0;
            } else {
                return datas.get(groupPosition).getCwares().size();
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<CwareList> datas = (List<CwareList>) getData();
        if (datas == null) {
            return null;
        } else {
            // Indexes straight into the group's list with no range or null check, relying on
            // positions that came from getChildrenCount.
            return datas.get(groupPosition).getCwares().get(childPosition);
        }
    }

    @Override
    protected ViewHolder onCreateGroupHolder() {
        return new CwareGroupItemHolder();
    }

    @Override
    protected ViewHolder onCreateChildHolder() {
        return new CwareChildItemHolder();
    }

    @Override
    protected void onBindGroupHolder(ViewHolder holder, CwareList groupData) {
        CwareGroupItemHolder cfh = (CwareGroupItemHolder) holder;
        if (groupData != null) {
            cfh.name.setText(groupData.getYear() + "课程");
            // The icon follows the holder's expanded state.
            if (holder.expanded())
                cfh.icon.setImageResource(R.drawable.course_icon_moveq);
            else
                cfh.icon.setImageResource(R.drawable.course_icon_downq);
        }
    }

    @Override
    protected void onBindChildHolder(ViewHolder holder, CwareList groupData, Object childData) {
        CwareChildItemHolder cch = (CwareChildItemHolder) holder;
        if (childData != null && childData instanceof Cware) {
            Cware ware = (Cware) childData;
            cch.name.setText(ware.getCwareName());
            String imageUrl = ware.getCwareImg();
            // A non-empty URL loads with the fade-in listener. An empty one still goes through the
            // loader, so the empty-URI default image is shown.
            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    imageLoader.displayImage(imageUrl, cch.getImageView(), displayImageOptions,
                            animateFirstListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imageLoader.displayImage(imageUrl, cch.getImageView(), displayImageOptions);
            }
            // Only the exact string "1" counts as open: black name, arrow shown. Any other value
            // shows the main_class_open image, hides the arrow and greys the name.
            cch.show(ware.getMobileOpen().equals("1"));
        }
    }

    private class CwareChildItemHolder extends ViewHolder<CwareList, Cware> {
        /**
         * These field initializers run only after the super constructor, which receives the
         * inflated row, has returned.
         */
        TextView name = (TextView) mRootView.findViewById(R.id.teachername);
        ImageView teacher_img = (ImageView) mRootView.findViewById(R.id.teacher_img);
        ImageView main_class_open = (ImageView) mRootView.findViewById(R.id.main_class_open);
        View arrow = mRootView.findViewById(R.id.arrow);

        public CwareChildItemHolder() {
            super(View.inflate(CwareListAdapter.this.mContext, R.layout.cware_item, null));
        }

        public void show(boolean change) {
            if (change) {
                main_class_open.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                name.setTextColor(Color.BLACK);
            } else {
                main_class_open.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
                name.setTextColor(Color.parseColor("#777777"));
            }

        }

        public ImageView getImageView() {
            return teacher_img;
        }
    }

    public class CwareGroupItemHolder extends ViewHolder<CwareList, Cware> {
        public TextView name = (TextView) mRootView.findViewById(R.id.major_name);
        public ImageView icon = (ImageView) mRootView.findViewById(R.id.group_icon);

        public CwareGroupItemHolder() {
            super(View.inflate(CwareListAdapter.this.mContext, R.layout.major_group_item, null));
        }
    }

    /**
     * The static list is shared by every listener and adapter, so a URI fades in once per process
     * no matter which list shows it. The synchronized wrapper synchronizes each single list call.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Runs a 1000 ms fade the first time a URI finishes loading and records the
                    // URI, so later loads show without animation.
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
