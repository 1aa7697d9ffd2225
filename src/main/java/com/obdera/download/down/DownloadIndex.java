package com.obdera.download.down;

import java.io.Serializable;

/**
 * 下载任务索引：课件ID(arg1) + 视频ID(arg2)
 */
public class DownloadIndex implements Serializable {
	private static final long serialVersionUID = 1L;
	private String arg1;// 课件ID
	private String arg2;// 视频ID

	public DownloadIndex(String arg1, String arg2) {
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	public String getArg1() {
		return arg1;
	}

	public String getArg2() {
		return arg2;
	}

	// 队列查找(contains/remove)靠两个ID相等
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadIndex)) {
			return false;
		}
		DownloadIndex other = (DownloadIndex) o;
		return same(arg1, other.arg1) && same(arg2, other.arg2);
	}

	@Override
	public int hashCode() {
		int h = arg1 == null ? 0 : arg1.hashCode();
		return 31 * h + (arg2 == null ? 0 : arg2.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
