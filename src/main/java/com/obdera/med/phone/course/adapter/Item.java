/*
 * Holds a title TextView and an ImageView so a row's views are looked up once.
 */
package com.obdera.med.phone.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Item {
	public TextView grid_title_text;
	public ImageView grid_class_teaimg;
}
