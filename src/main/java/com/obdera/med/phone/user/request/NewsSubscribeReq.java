/*
 * Fetches the user's subscribed news topics with a GET request. The URL is the configured
 * "courseapi" base plus "NEWS_SUBCRIBE_INTERFACE", with the params appended by
 * StringUtil.getRequestUrl. parseData turns the reply into topics through NewsUtil.getSubList and
 * writes them back, as JSON from NewsUtil.createJson, into Preference. A null topic list or any
 * exception becomes a ParseError for the error listener. Otherwise the list is delivered as the
 * success value.
 */
package com.obdera.med.phone.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.faq.task.BaseRequest;
import com.obdera.med.phone.user.util.NewsUtil;

import java.util.List;
import java.util.Map;

public class NewsSubscribeReq extends BaseRequest<List<Topic>> {

	public NewsSubscribeReq(Map<String, String> params, Response.ErrorListener errListener,
			Response.Listener<List<Topic>> successlistener) {
		super(Method.GET, StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
				.getProperty("courseapi") + BaseConfig.getInstance().getConfig()
				.getProperty("NEWS_SUBCRIBE_INTERFACE"), params), errListener, successlistener);
		// This fixed address is only logged. The request itself uses the configured URL passed to
		// super.
		String url = "http://member.example/mobile/classroom/subscribe/getSubscribeSubjectList.shtm";
		Logger.i("NewsSubcribeRequest", StringUtil.getRequestUrl(url, params));
	}

	@Override
	protected Response<List<Topic>> parseNetworkResponse(NetworkResponse response) {
		try {
			List<Topic> topics = null;
			if (response != null) {
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				topics = parseData(json);
			}
			if (topics == null) {
				return Response.error(new ParseError());
			} else {
				return Response.success(topics, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}

	private List<Topic> parseData(String json) {
		Logger.i("NewsSubcribeRequest backData", json);
		List<Topic> topics = NewsUtil.getSubList(json);
		// The write runs before parseNetworkResponse checks for null, so whatever getSubList
		// returned is stored, null included.
		Preference.getInstance_2().writeNewsSubScribe(NewsUtil.createJson(topics));
		return topics;
	}

}
