/*
 * Fetches a URL with a plain HTTP GET and returns the body as a UTF-8 string, or null when the
 * status isn't 200 or the request fails. The map overload builds a query string from its entries
 * and delegates to the single-argument form. When the host name can't be resolved, addresses for
 * it are fetched through IpGetter, the first one replaces the host in the URL, and the request is
 * retried through the volley ex client with the original host passed alongside.
 */
package com.obdera.med.phone.shopping.api;

import android.util.Log;

import com.android.volley.ex.IpGetter;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClient {
	private static final String TAG = HttpClient.class.getSimpleName();

	public static String getRequest(String url) {
		DefaultHttpClient httpclient = null;
		try {
			// 是连接超时
			HttpParams httpParams = new BasicHttpParams();
			// Both timeouts are in milliseconds, so 100000 allows 100 seconds to connect and 100
			// seconds waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParams, 100000);
			// 是请求的响应超时
			HttpConnectionParams.setSoTimeout(httpParams, 100000);
			httpclient = new DefaultHttpClient(httpParams);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				// Releases the connection without reading the body; the method then falls through
				// to return null.
				httpget.abort();
				Log.e(TAG, String.valueOf(response.getStatusLine().getStatusCode()));
			}
		} catch (UnknownHostException e) {
			// 域名无法解析时，改用获取到的ip直接请求
			IpGetter getter = new IpGetter();
			String host = getHostFormUrl(url);
			List<String> ips = getter.getIPs(host);
			// An empty address list leaves the request failed, and null is returned.
			if (ips.size() > 0) {
				String ip = ips.get(0);
				// Only the first occurrence of the host in the URL is replaced.
				url = url.replaceFirst(host, ip);
				com.android.volley.ex.HttpClient client = new com.android.volley.ex.HttpClient();
				return client.getJson(url, host);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 获取Url的host.
	 */
	private static String getHostFormUrl(String url) {
		// A null or malformed URL gives an empty string instead of an exception.
		String host = "";
		if (null == url)
			return host;
		try {
			URL mUrl = new URL(url);
			host = mUrl.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return host;
	}

	/**
	 * 请求 json
	 */
	public static String getRequest(String url, Map<String, String> map) {
		// Each entry is appended as &key=value, then the first & becomes ?, so entries a=1 and b=2
		// give url?a=1&b=2 in the map's iteration order. An empty map leaves the URL as it was.
		// Spaces anywhere in the result are sent as %20.
		String param = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			param += "&" + entry.getKey() + "=" + entry.getValue();
		}
		param = param.replaceFirst("&", "?");
		url = (url + param).replaceAll(" ", "%20");
		return getRequest(url);
	}
}
