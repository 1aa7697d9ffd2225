package com.android.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.RequestQueue;

import java.io.File;

/**
 * Public Volley's Volley with the vendor's extra member UserAgent (the agent the queue's requests
 * and the app's own downloads send): the queue is built as public Volley builds it.
 */
public class Volley {
	public static String UserAgent = "volley/0";

	public static RequestQueue newRequestQueue(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			UserAgent = packageName + "/" + info.versionCode;
		} catch (Exception e) {
			// keep the default agent
		}
		RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
