/*
 * Shows a fixed list of HomeInfo entries, each row with an image and a name. A holder object
 * cached in the row view's tag lets recycled rows skip the findViewById lookups. The list is given
 * at construction and the adapter never changes it.
 */
package com.obdera.med.phone.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.HomeInfo;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter {
    private ArrayList<HomeInfo> homeInfos;
    final class VideoItem {
        public ImageView itemImage;
        public TextView itemName;
        public TextView itemContent;
    }
    private LayoutInflater inflater;

    public HomeListAdapter(Activity activity, ArrayList<HomeInfo> homeInfos) {
        this.homeInfos = homeInfos;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
        return homeInfos == null ? 0 : homeInfos.size();
    }

    @Override
    public Object getItem(int position) {

        // Positions past the end give null rather than throwing; for example, with three entries,
        // position 5 returns null here and id 0 below.
        return position < homeInfos.size() ? homeInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position < homeInfos.size() ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        VideoItem videoitem = null;
        // Only a fresh inflation creates a VideoItem; recycled rows take theirs from the tag
        // below.
        if (convertView == null) {
            videoitem = new VideoItem();
            item = inflater.inflate(R.layout.home_list_item, null);
            videoitem.itemImage = (ImageView) item.findViewById(R.id.itemImage);
            videoitem.itemName = (TextView) item.findViewById(R.id.itemName);
            videoitem.itemContent = (TextView) item.findViewById(R.id.itemContent);
            item.setTag(videoitem);
        }
        Object object = item.getTag();
        if (object instanceof VideoItem) {
            videoitem = (VideoItem) item.getTag();
        }
        HomeInfo homeInfo = homeInfos.get(position);
        videoitem.itemName.setText(homeInfo.getName());
        videoitem.itemImage.setImageResource(homeInfo.getImage());
        // The content line is hidden on every row, so only the image and the name show.
        videoitem.itemContent.setVisibility(View.GONE);
        return item;
    }

}
