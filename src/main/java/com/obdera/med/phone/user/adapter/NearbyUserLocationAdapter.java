/*
 * Fills a grid of nearby users, each cell showing a name, a distance bucket and an avatar loaded
 * from a URL with Universal Image Loader. The constructor builds one shared DisplayImageOptions
 * and one load listener that every cell uses. getView reuses cells through the ViewHolder kept in
 * each view's tag. When an image finishes loading, the listener replaces it with a round copy, so
 * avatars from the network show as circles, while the default drawable set for an empty URL is
 * shown without rounding.
 */
package com.obdera.med.phone.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdera.frame.log.Logger;
import com.obdera.med.phone.R;
import com.obdera.med.phone.user.entity.UserLocation;
import com.obdera.med.phone.user.util.BitmapManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class NearbyUserLocationAdapter extends BaseAdapter implements ListAdapter
{
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoadingListener animateFirstListener;
	private Context context;
	private LayoutInflater inflater;
	private List<UserLocation> list;

	public NearbyUserLocationAdapter(List<UserLocation> list, Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		mImageLoader = ImageLoader.getInstance();
		// The same drawable is shown while loading, for an empty URI and on failure, and getView
		// also sets it directly when the URL is empty.
		int defaultImageId = R.drawable.head_gender_boy;
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(defaultImageId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(defaultImageId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultImageId) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading() // 设置图片在下载前是否重置，复位
				.build();

		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// The cell is inflated and its child views looked up only the first time; recycled views
		// bring their ViewHolder back through getTag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.nearby_user_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.user_distance);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.head_image);
			convertView.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = list.get(positon).getIconUrl();
		Logger.i("info", "position:" + positon + "  url:" + url);
		// A null or empty URL skips the loader; exceptions from displayImage are only printed, so
		// one bad URL does not stop the name and distance from being filled.
		if (!TextUtils.isEmpty(url))
		{
			try
			{
				mImageLoader.displayImage(url, viewHolder.photo, mDisplayImageOptions, animateFirstListener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			viewHolder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.head_gender_boy));
		}

		viewHolder.name.setText(list.get(positon).getUsername());
		// getLocation() is parsed as whole metres; if it is null or not an integer, parsing throws
		// and the 100000 default stays, which lands in the "10km以外" bucket.
		int distance = 100000;
		try
		{
			distance = Integer.parseInt(list.get(positon).getLocation());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Buckets are upper bounds checked in ascending order, so the first limit above the
		// distance wins: 250 fails < 100 but passes < 300 and shows "300m内"; exactly 1000 shows
		// "2km内"; a negative value shows "100m内".
		if (distance < 100)
		{
			viewHolder.distance.setText("100m内");
		}
		else if (distance < 300)
		{
			viewHolder.distance.setText("300m内");
		}
		else if (distance < 500)
		{
			viewHolder.distance.setText("500m内");
		}
		else if (distance < 700)
		{
			viewHolder.distance.setText("700m内");
		}
		else if (distance < 1000)
		{
			viewHolder.distance.setText("1km内");
		}
		else if (distance < 2000)
		{
			viewHolder.distance.setText("2km内");
		}
		else if (distance < 3000)
		{
			viewHolder.distance.setText("3km内");
		}
		else if (distance < 5000)
		{
			viewHolder.distance.setText("5km内");
		}
		else if (distance < 7000)
		{
			viewHolder.distance.setText("7km内");
		}
		else if (distance < 10000)
		{
			viewHolder.distance.setText("10km内");
		}
		else if (distance >= 10000)
		{
			viewHolder.distance.setText("10km以外");
		}
		else
		{
			viewHolder.distance.setText("未知");
		}

		return convertView;
	}

	// 显示监听器：加载完成后把头像裁成圆形
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// The round bitmap from BitmapManager replaces the loaded one in the target view,
			// which the cast expects to be an ImageView, as getView passes.
			Bitmap roundBitmap = BitmapManager.getInstance().toRoundBitmap(loadedImage);
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(roundBitmap);
		}
	}

	/**
	 * Holds the three child views of a cell so recycled cells skip findViewById.
	 */
	static class ViewHolder
	{
		TextView name;
		TextView distance;
		ImageView photo;
	}

}
