/*
 * Shows one News item, passed as the Serializable extra "NEWS". Its subject name becomes the title
 * and its url loads in a WebView.
 */
package com.obdera.med.phone.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.user.entity.News;
import com.obdera.med.phone.user.util.NewsUtil;

/**
 * 一条考试资讯: 在网页中打开它的地址(extra "NEWS").
 */
public class NewsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_activity);
		News news = (News) getIntent().getSerializableExtra("NEWS");
		((TextView) findViewById(R.id.title)).setText(news.getSubjectName());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.news_web);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(news.getUrl());
	}

	@Override
	protected void onDestroy() {
		// NewsUtil.deleteCache runs whenever this screen is destroyed.
		NewsUtil.deleteCache(this);
		super.onDestroy();
	}
}
