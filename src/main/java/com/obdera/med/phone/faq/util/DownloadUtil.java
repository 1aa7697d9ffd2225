package com.obdera.med.phone.faq.util;

import com.obdera.frame.utils.ImageUtil;

/**
 * 在后台线程把一个地址下载到本地文件(答疑语音边播边存).
 */
public class DownloadUtil {
	private final String url;
	private final String localPath;

	public DownloadUtil(String url, String localPath) {
		this.url = url;
		this.localPath = localPath;
	}

	public void startDownlaod() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageUtil.download(url, localPath);
			}
		}).start();
	}
}
