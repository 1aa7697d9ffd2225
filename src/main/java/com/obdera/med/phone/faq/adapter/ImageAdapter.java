/*
 * Shows answer pictures in a Gallery from a local file cache. Each item is an image path or URL,
 * and its last segment after "/" names a file under the configured imagepath folder on external
 * storage. A missing file starts a background ImageUtil.loadWriteBitmap into that path. The cell
 * then decodes whatever file is there at that moment.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 回答页图片展示适配器类
 */
public class ImageAdapter extends BaseAdapter {
	private ArrayList<String> arrayList;
	private Context context;
	private String imagePath;

	public ImageAdapter(Context context, ArrayList<String> arrayList) {
		this.arrayList = arrayList;
		this.context = context;
		imagePath = Environment.getExternalStorageDirectory() + File.separator + BaseConfig.getInstance().getConfig().getProperty("imagepath")
				+ File.separator;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void startTouch(final String path) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		final String picStr = arrayList.get(position);
		// For example, "a/b/pic.jpg" becomes imagePath + "pic.jpg"; a string with no "/" is used
		// whole, because lastIndexOf returns −1.
		final String path = imagePath
				+ picStr.substring(picStr.lastIndexOf("/") + 1, picStr.length());
		File file = new File(path);
		if (!file.exists()) {
			 new Thread(new Runnable() {
				@Override
				public void run() {
					ImageUtil.loadWriteBitmap(picStr, path);
					}
			}).start();
		}
		// A sample size of 4 divides each dimension by 4, so a 1600×1200 file decodes to 400×300,
		// a sixteenth of the pixels.
		BitmapFactory.Options option = new BitmapFactory.Options();
		// 按1/4采样缩小图片
		option.inSampleSize = 4;
		// decodeFile returns null while the file is absent, leaving the cell blank until getView
		// runs again.
		Bitmap bm = BitmapFactory.decodeFile(path, option);
		imageView.setImageBitmap(bm);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTouch(path);
			}
		});
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The cell has a fixed size of 163 by 106 pixels, and FIT_XY stretches the bitmap to fill
		// it.
		imageView.setLayoutParams(new Gallery.LayoutParams(163, 106));
		return imageView;
	}
}
