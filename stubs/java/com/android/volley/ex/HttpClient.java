package com.android.volley.ex;

import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's Volley extension (not in public Volley): a blocking GET that returns
 * the body as text, or null when the request fails. With a host, the URL names a server IP and
 * the host goes in the Host header.
 */
public class HttpClient {

	public String getJson(String url) {
		return getJson(url, null);
	}

	public String getJson(String url, String host) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestProperty("User-Agent", Volley.UserAgent);
			if (host != null) {
				conn.setRequestProperty("Host", host);
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
