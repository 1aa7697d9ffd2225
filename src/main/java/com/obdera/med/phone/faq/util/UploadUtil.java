package com.obdera.med.phone.faq.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 上传文件(multipart/form-data)或表单参数, POST到接口, 返回接口的响应内容.
 */
public class UploadUtil {
	private static final String BOUNDARY = "----obderaUploadBoundary";
	private static final String LINE_END = "\r\n";
	private static final int TIMEOUT = 20000;

	/**
	 * 上传图片: params作为表单字段, 图片作为字段file; 失败或HTTP状态不是200返回null.
	 */
	public static String postImage(String url, Map<String, String> params, String filePath) {
		return postFile(url, params, filePath, "image/jpeg");
	}

	/** 上传语音(amr), 同postImage */
	public static String postAmr(String url, Map<String, String> params, String filePath) {
		return postFile(url, params, filePath, "audio/amr");
	}

	/** 以表单(application/x-www-form-urlencoded)POST参数; 失败或HTTP状态不是200返回null. */
	public static String postWithString(String url, final Map<String, String> params, final String charset) {
		return post(url, "application/x-www-form-urlencoded; charset=" + charset, new Body() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				StringBuilder body = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
								.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
					}
				}
				out.write(body.toString().getBytes(charset));
			}
		});
	}

	private static String postFile(String url, final Map<String, String> params, String filePath, final String type) {
		final File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		return post(url, "multipart/form-data; boundary=" + BOUNDARY, new Body() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						out.write(("--" + BOUNDARY + LINE_END
								+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
								+ LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
					}
				}
				out.write(("--" + BOUNDARY + LINE_END
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: " + type + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			}
		});
	}

	/** 请求体: 写入连接的输出流 */
	private interface Body {
		void writeTo(OutputStream out) throws IOException;
	}

	/** POST到url, 请求体由body写入; 失败或HTTP状态不是200返回null. */
	private static String post(String url, String contentType, Body body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按UTF-8读完响应 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
