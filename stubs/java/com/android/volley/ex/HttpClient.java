package com.android.volley.ex;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Volley extension's blocking HTTP client, which is not in public Volley: a GET
 * on the calling thread (never the main one) through HttpURLConnection. Returns the UTF-8 body on
 * HTTP 200, else null.
 */
public class HttpClient {

	public String getJson(String url) {
		return getJson(url, null);
	}

	/** GET by address, naming the original host in the Host header (the JDK sends it when sun.net.http.allowRestrictedHeaders is set). */
	public String getJson(String url, String host) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (host != null) {
				connection.setRequestProperty("Host", host);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
