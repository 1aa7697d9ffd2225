/*
 * Lists recommended apps loaded by a ListModel for the recommend request type, showing each app's
 * name and an icon fetched by Universal Image Loader. Rows without an image address show a bundled
 * placeholder. A shared listener fades in each image the first time its address finishes loading,
 * tracking seen addresses in a static list across all instances.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.adapter.BaseListLoaderAdapter;
import com.obdera.frame.bean.MoreAppInfo;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.model.ListModel;
import com.obdera.med.phone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * “推荐下载”列表 适配器
 */
public class RecommendAdapter extends BaseListLoaderAdapter<MoreAppInfo> {

	public RecommendAdapter(Context context) {
		super(context, new ListModel<MoreAppInfo>(RequestType.REQUEST_RECOMMEND));
	}

	@Override
	protected ViewHolder onCreateViewHolder() {
		return new RecommendItemHolder();
	}

	@Override
	protected void onBindViewHolder(ViewHolder holder, MoreAppInfo data) {
		RecommendItemHolder rholder = (RecommendItemHolder) holder;
		if (data == null) {
			return;
		}
		// The name is parsed as HTML, so markup in it is rendered rather than shown as text.
		rholder.name.setText(Html.fromHtml(data.getAppName()));
		String imgUrl = data.getAppUrl();
		if (!TextUtils.isEmpty(imgUrl)) {
			// The stub image shows while loading and on failure, and results are cached in memory
			// and on disk.
			ImageLoader.getInstance().displayImage(imgUrl, rholder.icon,
					options, animateFirstListener);
		} else {
			rholder.icon.setImageResource(R.drawable.recommend_app1);
		}

	}

	class RecommendItemHolder extends ViewHolder<Object, Object> {
		TextView name;
		ImageView icon;

		public RecommendItemHolder() {
			super(View.inflate(mContext, R.layout.list_item, null));
			name = (TextView) mRootView.findViewById(R.id.app_name);
			icon = (ImageView) mRootView.findViewById(R.id.app_icon);
		}

	}

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.recommend_app1)
			.showImageOnFail(R.drawable.recommend_app1).cacheInMemory()
			.cacheOnDisc().build();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares it, and synchronized so callbacks on different
		 * threads can add to it. Entries are added here and never removed, so a later load of a
		 * seen address shows without fading.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives null and is skipped, so it is neither animated nor recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first completion for an address fades in over 1000 ms and records it; later
				// completions for the same address display at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
