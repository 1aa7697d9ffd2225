/*
 * Shows a major's introduction as a vertical series of images. onCreate builds the URL from the
 * string extra Major_Id and queues a request on the app's shared Volley queue while showing
 * progress. The response is parsed into a map with urls and msg. show then adds one ImageView per
 * URL, loaded by ImageLoader, or shows msg when the list is empty. A network error shows the
 * no-internet text instead.
 */
package com.obdera.med.phone.shopping.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.R;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.parse.ShoppingParser;

import java.util.List;
import java.util.Map;

/**
 * 专业介绍: 以extra Major_Id(字符串)取介绍图片并依次显示; 没有时显示服务器的说明.
 */
public class ShoppingIntroduceActivity extends BaseTitleActivity {
	private ViewGroup images;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("专业介绍");
		View content = LayoutInflater.from(this).inflate(R.layout.shopping_introduce,
				(ViewGroup) findViewById(R.id.shopping_content));
		images = (ViewGroup) content.findViewById(R.id.intro_images);
		message = (TextView) content.findViewById(R.id.intro_msg);
		showLoadingProgress();
		String url = Api.getIntroduceUrl(getIntent().getStringExtra("Major_Id"));
		// Volley delivers both listeners on the main thread, so views are updated directly. Each
		// listener hides the progress first.
		BaseApplication.getInstance().getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideLoadingProgress();
				show(ShoppingParser.parseIntroduce(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingProgress();
				message.setText(R.string.global_no_internet);
			}
		}));
	}

	@SuppressWarnings("unchecked")
	private void show(Map<String, Object> introduce) {
		List<String> urls = (List<String>) introduce.get("urls");
		if (urls.isEmpty()) {
			message.setText((String) introduce.get("msg"));
			return;
		}
		for (String url : urls) {
			// Inflating with the container but attachToRoot false applies the container's layout
			// params, and addView then attaches the view. Images appear in URL order.
			ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.shopping_introduce_image, images,
					false);
			images.addView(image);
			ImageLoader.getInstance().displayImage(url, image);
		}
	}
}
