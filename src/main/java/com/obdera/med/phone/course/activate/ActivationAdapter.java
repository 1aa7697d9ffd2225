/*
 * Binds a list of Activation records to activation_item rows, each showing a name and a status
 * text. getView reuses the row's ActivationItem tag when there is one. It then writes the name and
 * either the record's info or a status-specific string, and shows the progress bar only for status
 * 4.
 */
package com.obdera.med.phone.course.activate;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.activate.Activation;
import com.obdera.med.phone.R;

import java.util.List;

public class ActivationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Resources rs;
	private List<Activation> activations;

	public ActivationAdapter(Context context, List<Activation> activations) {
		this.inflater = LayoutInflater.from(context);
		this.activations = activations;
		rs = context.getResources();
	}

	@Override
	public int getCount() {
		return activations.size();
	}

	@Override
	public Activation getItem(int position) {
		// Indices at or past the end return null instead of throwing; negative indices are not
		// guarded.
		return position < activations.size() ? activations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, and 0 for positions past the end.
		return position < activations.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivationItem activationItem = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activation_item, null);
		}

		// The tag is checked with instanceof, so a recycled view carrying any other tag, or none,
		// gets a fresh holder and has its child views looked up again.
		Object obj = convertView.getTag();
		if (obj instanceof ActivationItem) {
			activationItem = (ActivationItem) convertView.getTag();
		}
		if (activationItem == null) {
			activationItem = new ActivationItem();
			convertView.setTag(activationItem);
			activationItem.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			activationItem.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			activationItem.loadingProgressBar = (ProgressBar) convertView.findViewById(R.id.loadingProgressBar);
		}

		// Unlike getItem, this indexes the list directly, so position must be within range.
		Activation activation = activations.get(position);
		activationItem.nameTextView.setText(activation.getName());
		// Info text is the default; the switch below overwrites it for the listed statuses, while
		// any other status, such as 3 or 9, keeps it.
		activationItem.infoTextView.setText(activation.getInfo() + "");
		// Reset on every bind because a recycled row may still show the bar from an earlier status
		// 4 row.
		activationItem.loadingProgressBar.setVisibility(View.GONE);
		switch (activation.getStatus()) {
		case 1:
			activationItem.infoTextView.setText(rs.getString(R.string.import_success));
			break;
		case 2:
			activationItem.infoTextView.setText(rs.getString(R.string.import_fail));
			break;
		case 4:
			activationItem.infoTextView.setText(rs.getString(R.string.import_now));
			activationItem.loadingProgressBar.setVisibility(View.VISIBLE);
			break;
		case 5:
			activationItem.infoTextView.setText(rs.getString(R.string.import_fail));
			break;
		case 6:
			activationItem.infoTextView.setText(rs.getString(R.string.import_network_error));
			break;
		case 7:
			activationItem.infoTextView.setText(rs.getString(R.string.import_not_buy));
			break;
		case 8:
			activationItem.infoTextView.setText(rs.getString(R.string.import_file_error));
			break;
		case 10:
			activationItem.infoTextView.setText(rs.getString(R.string.import_no_space));
			break;
		case 11:
			activationItem.infoTextView.setText(rs.getString(R.string.import_unzip_fail0));
			break;
		case 12:
			activationItem.infoTextView.setText(rs.getString(R.string.import_unzip_fail1));
			break;
		case 13:
			activationItem.infoTextView.setText(rs.getString(R.string.import_unzip_fail2));
			break;
		case 14:
			activationItem.infoTextView.setText(rs.getString(R.string.import_unzip_fail3));
			break;
		}
		return convertView;
	}
}
