/*
 * Singleton helper over Apache HttpClient. Each call creates its own DefaultHttpClient, so
 * connections are not reused between calls. postUrlContent form-encodes a map as UTF-8, resends on
 * HTTP 408, and returns the body or null. The two GET methods append the parameters as a query
 * string; one returns the decoded body, the other the raw stream.
 */
package com.obdera.analysis.util;

import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 
 * @ClassName: HttpUtil
 * @Description: Http请求工具类
 * 
 */
public class HttpUtil {

	/**
	 * Built eagerly when the class loads.
	 */
	private static HttpUtil httpUtil = new HttpUtil();
	private static final String TAG = "analysis";

	private HttpUtil() {
	}

	/**
	 * 获取单例方法
	 * 
	 * @return
	 */
	public static HttpUtil getInstance() {
		return httpUtil;
	}

	/**
	 * 设置LinkedList
	 * 
	 * @param param
	 * @return
	 */
	private List<BasicNameValuePair> setParams(Map<String, String> param) {
		// Pairs follow the map's key iteration order; for a HashMap, the order of the form fields
		// is unspecified.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// 设置post过去的参数
		Set<String> keySet = param.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			params.add(new BasicNameValuePair(key, param.get(key)));
		}
		return params;
	}

	/**
	 * 发送Post请求
	 * 
	 * @param baseUrl
	 * @param paramMap
	 * @return
	 */
	public String postUrlContent(String baseUrl, Map<String, String> paramMap) {
		List<BasicNameValuePair> params = setParams(paramMap);
		// Used only for the log line; the body is encoded separately below with the same UTF-8
		// pairs, so the log matches the sent text.
		String param = URLEncodedUtils.format(params, "UTF-8");
		HttpPost httpPost = new HttpPost(baseUrl);
		Logger.i(TAG, "url:" + baseUrl + "?" + param);
		String result = null;
		HttpClient httpClient = null;
		int retryNum = 0;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpClient = new DefaultHttpClient();
			// 10000 ms applies to both connecting and socket reads; exceeding either throws, which
			// the catch turns into null.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接超时请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = httpClient.execute(httpPost);

			// Trace: a 408 sets retryNum to 1 and resends; a second 408 makes retryNum 2 and
			// returns null, so at most two sends. A 200 at any point breaks out. Any other status
			// returns null without reading the body.
			while (true) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					break;
				else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
					if (++retryNum == 2) {
						Logger.i(TAG, "请求超时重试"+retryNum+"次!该次不再请求!");
						return null;
					}
					Logger.i(TAG, "请求超时重试" + retryNum + "次!");
					response = httpClient.execute(httpPost);
				} else {
					return null;
				}
			}
			
			// Decodes using the charset the response declares, falling back to the library
			// default.
			result = EntityUtils.toString(response.getEntity());
			Logger.i(TAG, "result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Also runs on the early null returns inside the loop, closing the client's
			// connections on those paths.
			httpClient.getConnectionManager().shutdown();
			Logger.i(TAG, "请求结束，释放资源!");
		}
		return result;
	}

	/**
	 * Returns the body on 200, null on any other status, and the literal "error" on an exception,
	 * so callers must check for both. The body is decoded as UTF-8 regardless of headers.
	 */
	public String getUrlContent(String baseUrl, List<BasicNameValuePair> params) {
		String param = URLEncodedUtils.format(params, "UTF-8");
		HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
		Logger.i(TAG, "url:" + baseUrl + "?" + param);
		InputStream is = null;
		String responseData = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "statusCode:" + statusCode);
			// A non-200 status falls through to the finally block and then the null return at the
			// end.
			if (statusCode == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				byte[] data = StreamTools.getBytes(is);
				responseData = new String(data, "utf-8");
				Logger.i(TAG, "responseData:" + responseData);
				return responseData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * On 200, returns the live entity stream and leaves the client open so the stream can still be
	 * read; the caller must read and close it. On other statuses or an exception, it shuts the
	 * client down and returns null.
	 */
	public InputStream getUrlInputStream(String baseUrl,
			List<BasicNameValuePair> params) {
		String param = URLEncodedUtils.format(params, "UTF-8");
		HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
		Logger.i(TAG, "url:" + baseUrl + "?" + param);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				return is;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return null;
	}

}
