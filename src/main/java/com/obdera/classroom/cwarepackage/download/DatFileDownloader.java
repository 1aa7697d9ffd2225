/*
 * Connects to one URL and writes the response body as videofile.dat, AES-encrypted with the given
 * Android ID as key input, inside the directory held in filename. The progress hooks are empty, so
 * the only result is reDownloadEncryptFile's boolean.
 */
package com.obdera.classroom.cwarepackage.download;

import com.obdera.download.multithread.BaseFileDownloader;
import com.obdera.frame.crypto.AES;

import java.io.File;
import java.io.InputStream;

/**
 * Description:dat文件下载器
 */

public class DatFileDownloader extends BaseFileDownloader{
	private String androidid;


	public DatFileDownloader(String downloadUrl, String saveDir, String android_id) {
		this.downloadUrl = downloadUrl;
		// The save directory goes into the inherited filename field and is later the parent of
		// videofile.dat.
		filename = saveDir;
		androidid = android_id;
	}


	@Override
	public void saveLengthAndUpdate() {
		
	}
	
	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		
	}


	/**
	 * 下载dat文件，加密，保存在本地
	 * @return
	 * @throws Exception
	 */
	public boolean reDownloadEncryptFile () throws Exception {
		boolean isSuccess = false; 
		//连接到指定网络地址
		boolean isConnect = connect(downloadUrl);
		if (!isConnect) {
			// A failed connect returns false without creating the file.
			return isSuccess;
		}
		File encryptFile = new File(filename,"videofile.dat"); 
		InputStream is = conn.getInputStream();
		if (is != null) {
			try {
				isSuccess = AES.encryptFileWithDownload(is, encryptFile, androidid); 
			} finally {
				is.close();
				conn.disconnect();
			}
		}
		// Stays false when the connection gave no input stream.
		return isSuccess; 
	}
}
