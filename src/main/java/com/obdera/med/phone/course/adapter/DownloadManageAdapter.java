/*
 * Shows downloaded courses as rows of a title and a cover image loaded through Universal Image
 * Loader. The constructor prepares one shared DisplayImageOptions that uses the default class
 * icon. getView reuses an Item holder and hides rows whose title is null. For the cover it picks
 * between loading the URL, cancelling the load, or setting the default icon.
 */
package com.obdera.med.phone.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.course.entity.CwareDownload;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 下载管理界面课程列表内容适配器
 */
public class DownloadManageAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ImageLoader mImageLoader;
	private List<CwareDownload> mCwaresList;
	/**
	 * Shared by all rows. The default icon stands in while loading, for an empty URI and on
	 * failure. Results are cached in memory and on disk, and the view is reset before each load so
	 * a recycled row does not keep the previous cover while loading.
	 */
	private DisplayImageOptions mDisplayImageOptions;

	public DownloadManageAdapter(Context ctx,
			List<CwareDownload> cwaresList) {
		this.inflater = LayoutInflater.from(ctx);
		this.mCwaresList = cwaresList;
		// 初始化该课程的图片
		mImageLoader = ImageLoader.getInstance();
		// 获取默认显示的Logo图片
		int defLogo = R.drawable.main_class_icon;
		// imageLoader显示图片的参数设置
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(defLogo).showImageForEmptyUri(defLogo)
				.showImageOnFail(defLogo).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
				.build();
	}

	@Override
	public int getCount() {
		return mCwaresList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < mCwaresList.size() ? (Object) mCwaresList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position < mCwaresList.size() ? (long) position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The Item holder is made with the inflated view and kept in its tag, so getTag on a
		// recycled view is cast back to Item.
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.download_manage_item, null);
			item.grid_title_text = (TextView) convertView
					.findViewById(R.id.download_cware_name);
			item.grid_class_teaimg = (ImageView) convertView
					.findViewById(R.id.grid_class_teaimg);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		CwareDownload cware = (CwareDownload) mCwaresList.get(position);

		// INVISIBLE keeps the row's space, unlike GONE. Both views are made visible again in the
		// other branch because rows are recycled.
		if (cware.getDownloadTitle() == null) {
			// 无标题时隐藏该项内容
			item.grid_title_text.setVisibility(View.INVISIBLE);
			item.grid_class_teaimg.setVisibility(View.INVISIBLE);
		} else {
			item.grid_title_text.setVisibility(View.VISIBLE);
			item.grid_class_teaimg.setVisibility(View.VISIBLE);
			item.grid_title_text.setText(cware.getDownloadTitle());

			String imgUrl = cware.getCwareImg();
			// An empty URL sets the default icon directly. A non-empty URL that
			// ImageUtil.isImageFile rejects cancels any pending load and shows the default icon.
			if (StringUtil.isNotNull(imgUrl)) {
				if (ImageUtil.isImageFile(imgUrl)) {
					try {
						// Exceptions thrown while starting the load are printed and not rethrown.
						mImageLoader.displayImage(imgUrl,
								item.grid_class_teaimg, mDisplayImageOptions,
								null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mImageLoader.displayImage(null, item.grid_class_teaimg,
							mDisplayImageOptions, null);
				}
			} else {
				item.grid_class_teaimg
						.setImageResource(R.drawable.main_class_icon);
			}
		}
		return convertView;
	}
}
