/*
 * Binds each cursor row to the shopping_major_item layout. The major_name column is shown as
 * trimmed HTML, and the major_id column is stored as the TextView's Integer tag.
 */
package com.obdera.med.phone.shopping.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;

/**
 * 科目列表
 */

public class MajorCursorAdapter extends ResourceCursorAdapter {

	public MajorCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, R.layout.shopping_major_item, c, autoRequery);
	}

	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView) view.findViewById(R.id.major_name);
		// The cursor must supply both major_id and major_name, since getColumnIndex returns -1 for
		// an absent column.
		tv.setTag(cursor.getInt(cursor.getColumnIndex("major_id")));
		tv.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("major_name"))
				.trim()));
	}

}
