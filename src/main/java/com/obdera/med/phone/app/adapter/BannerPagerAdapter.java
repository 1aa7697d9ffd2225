/*
 * Feeds a ViewPager of banner images whose items come from a list loader started with the Banner
 * request type. When the loader reports a change or an error, one row view is inflated per current
 * item and kept in views, indexed by page position. instantiateItem then fills the view at that
 * position with the item's image and click link and adds it to the pager, and destroyItem removes
 * it again.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.course.entity.Information;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图片的adapter
 */
public class BannerPagerAdapter extends PagerListLoaderAdapter<Information> {

    private List<View> views = new ArrayList<View>();
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;

    public BannerPagerAdapter(Context context) {
        super(RequestTypeImpl.Banner);
        this.init(context);
    }

    private Context context;

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        mImageLoader = ImageLoader.getInstance();
        int defaultImageId = R.drawable.course_img_banner;
        // Uses the banner drawable as the placeholder, for empty URLs and on failure. Images are
        // cached in memory and on disk, scaled exactly, and the view is reset before each load.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(defaultImageId)
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading().build();
    }

    @Override
    public void onChanged() {
        // Views are inflated before delegating to the parent, so the views list already covers
        // getCount() positions at that point.
        addView();
        super.onChanged();
    }

    @Override
    public void onError(Throwable ex) {
        // The error path inflates views the same way, so every counted position still has a view.
        addView();
        super.onError(ex);
    }

    private void addView() {
        for (int i = 0; i < getCount(); i++) {
            View view = View.inflate(this.context,
                    R.layout.home_information_item, null);
            views.add(view);
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A null item still returns the stored view but does not attach it to the pager.
        Information infor = (Information) mListLoader.getItem(position);
        if (infor != null) {
            String img = infor.getImageurl();
            if (!TextUtils.isEmpty(img)) {
                try {
                    ImageView imageview = (ImageView) views.get(position)
                            .findViewById(R.id.imageview);
                    mImageLoader.displayImage(img, imageview, mDisplayImageOptions, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 有链接的图片点击后用浏览器打开链接
            final String link = infor.getPath();
            if (!TextUtils.isEmpty(link)) {
                // Only items with a non-empty path get a listener, which opens that path with an
                // ACTION_VIEW intent.
                views.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                });
            }
            ((ViewPager) container).addView(views.get(position), 0);

        }
        return views.get(position);
    }

}
