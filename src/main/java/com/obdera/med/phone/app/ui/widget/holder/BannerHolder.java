/*
 * Shows an auto-rotating image banner. The constructor sizes the ViewPager from the screen width
 * and starts loading data through a BannerPagerAdapter. When data arrives, the list is stored and
 * the adapter attached. One Handler runnable then advances the page after 5 s and every 15 s after
 * that, wrapping to the first page. It runs only while the pager is attached to a window and has
 * more than one item. Every scheduling point removes pending callbacks first, so at most one is
 * queued.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.adapter.BannerPagerAdapter;
import com.obdera.med.phone.course.entity.Information;

import java.util.List;

public class BannerHolder extends ViewHolder<Object, Object> {

	int currentItem;

	ViewPager viewpager;

	Handler countDownTimer = new Handler();

	Runnable delayedRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// With 3 items on index 2 this gives (2 + 1) % 3 = 0, so it wraps to the first
				// page. Any exception is printed and skips the repost, which stops the rotation.
				currentItem = (viewpager.getCurrentItem() + 1) % informations.size();
				viewpager.setCurrentItem(currentItem, true);
				countDownTimer.postDelayed(delayedRunnable, 15000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public BannerHolder(Context context) {
		super(View.inflate(context, R.layout.home_top_information_view, null));
		viewpager = (ViewPager) mRootView.findViewById(R.id.viewpager);
		viewpager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				countDownTimer.removeCallbacks(delayedRunnable);
				if (informations != null && informations.size() > 1)
					countDownTimer.postDelayed(delayedRunnable, 5000);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				countDownTimer.removeCallbacks(delayedRunnable);
			}
		});
		// The height keeps a 188:480 ratio to the width, so a 1080 px screen gives 1080 * 188 /
		// 480 = 423 px.
		viewpager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PhoneUtil
				.getScreenWidth(context)
				* 188 / 480));
		request(context);
	}

	void request(Context context) {
		BannerPagerAdapter adapter = new BannerPagerAdapter(context) {
			public void onChanged() {
				super.onChanged();
				informations = (List<Information>) getData();
				updateBanner(this);
			}

			public void onError(Throwable ex) {
				super.onError(ex);
				// On error the list keeps its earlier value. If nothing has loaded yet,
				// updateBanner returns without attaching the adapter.
				updateBanner(this);
			}
		};
		adapter.start();
	}

	List<Information> informations;

	void updateBanner(BannerPagerAdapter adapter) {
		if (informations == null)
			return;
		viewpager.setAdapter(adapter);
		countDownTimer.removeCallbacks(delayedRunnable);
		// A null window token means the pager is not attached yet. Its attach listener starts the
		// timer later instead.
		if (informations.size() > 1 && viewpager.getWindowToken() != null)
			countDownTimer.postDelayed(delayedRunnable, 5000);
	}
}
