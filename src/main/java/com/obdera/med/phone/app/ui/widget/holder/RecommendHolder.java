/*
 * Shows a horizontal list of recommended apps with a loading bar, and hands a tapped entry to an
 * AppRecommandInstaller. The constructor inflates the layout and wires the tap handler. getAppInfo
 * must be called to load data, and it does nothing when no network is available. Each load builds
 * a new adapter, which is attached to the list only once its data arrives.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdera.frame.bean.MoreAppInfo;
import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.tool.AppRecommandInstaller;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.adapter.RecommendAdapter;
import com.obdera.med.phone.user.view.HorizontalListView;

/**
 * 推荐
 * 
 */
public class RecommendHolder extends ViewHolder<Object, Object> {
	private HorizontalListView appList;
	private View loadingBar;
	private Context context;
	private RecommendAdapter adapter;
	private AppRecommandInstaller installer;

	public RecommendHolder(Context context) {
		super(View.inflate(context, R.layout.app_recommend, null));
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		appList = (HorizontalListView) mRootView.findViewById(R.id.app_list);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingBar = mRootView.findViewById(R.id.loading_bar);
		installer = new AppRecommandInstaller(context);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// adapter is null until getAppInfo has run, so earlier taps are ignored. Any
					// exception, including a failed cast of the item, is printed and swallowed.
					if (adapter != null) {
						installer.setItem((MoreAppInfo) adapter.getItem(position));
						installer.installerApp();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getAppInfo() {
		if (NetUtil.detectAvailable(context)) {
			loadingBar.setVisibility(View.VISIBLE);
			// Each call replaces the adapter. Both success and error hide the loading bar, but
			// only success attaches the adapter to the list.
			adapter = new RecommendAdapter(context) {
				@Override
				public void onChanged() {
					loadingBar.setVisibility(View.GONE);
					appList.setAdapter(this);
					super.onChanged();
				}

				@Override
				public void onError(Throwable ex) {
					loadingBar.setVisibility(View.GONE);
					super.onError(ex);
				}
			};
			adapter.start();
		}
	}
}
