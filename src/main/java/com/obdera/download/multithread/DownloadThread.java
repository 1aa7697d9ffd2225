/*
 * Fetches one block of the file with an HTTP Range request and writes it at that block's offset in
 * the shared save file, reporting each write back to BaseFileDownloader through update and append.
 * Thread n (1-based) covers bytes block*(n-1) to block*n-1 and resumes at downloadedLength inside
 * that block. The downloader polls isFinish and isError to decide whether to keep waiting or start
 * a replacement thread.
 */
package com.obdera.download.multithread;

import com.android.volley.toolbox.Volley;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载单条线程类 <br>
 * 从指定位置开始下载分配给本线程的部分
 */
public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    // 下载地址
    private URL downUrl;
    // 已下载的长度
    private int downloadedLength;
    // 每条线程下载的大小
    private int block;
    // 所属的下载器
    private BaseFileDownloader downloader;
    // 该线程的id
    private int threadId = -1;
    /**
     * Set once the read loop ends, whether the stream ran out or a pause stopped it.
     */
    private boolean isFinish = false;
    private File saveFile;
    // 下面情况下，置true,默认false,如果未完成，下载器根据这个来判断重新下载。
    // 1、连接网络异常，2、写文件异常（文件被占用、安全卡关闭）
    private boolean isError = false;
    // 访问的域名
    private String domain = "";

    /*
     * 
     * 构建下载线程业务类
     * 
     * @param downloader 下载的业务类<br> 每条线程只负责这些位置的下载<br> int downLength 已下载的长度<br>
     * int threadId 线程id<br> String domain 访问的域名<br>
     */
    public DownloadThread(BaseFileDownloader downloader, URL downUrl, String saveDir, String filename, int block,
            int downLength, int threadId, String domain) {
        // downLength is the count already written inside this block, not a file position, and
        // saveDir with filename must name the file download() pre-sized.
        this.downUrl = downUrl;
        this.block = block;
        this.downloader = downloader;
        this.threadId = threadId;
        this.downloadedLength = downLength;
        this.domain = domain;
        saveFile = new File(saveDir, filename);
    }

    @Override()
    public void run() {

        if (downloadedLength < block) {// 未下载完成
            // 计算开始位置
            int startPos = block * (threadId - 1) + downloadedLength;
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) downUrl.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", downUrl.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                // 计算结束位置
                int endPos = block * threadId - 1;
                if (endPos > downloader.getFileSize()) {
                    endPos = downloader.getFileSize();
                }
                conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                conn.setRequestProperty("User-Agent", Volley.UserAgent);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Host is sent only when domain passes StringUtil.isNotNull; getNextConnection
                // sets it to the original host when it switches to an IP address.
                if(StringUtil.isNotNull(domain)){
                    conn.setRequestProperty("Host", domain);
                }
                Logger.i(TAG, "线程id" + threadId + "开始位置" + startPos + "，结束位置" + endPos);
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                // isError lets the downloader's polling loop start a replacement thread.
                isError = true;
                return;
            }

            InputStream inStream = null;
            RandomAccessFile threadfile = null;
            try {
                int code = conn.getResponseCode();
                Logger.i(TAG, "线程id" + threadId + "，响应码=" + code);
                // Only 206 Partial Content shows the range was honoured; a 200 response would
                // carry the body from byte 0, not from startPos.
                if (code == 206) {
                    inStream = conn.getInputStream();
                    // 每次读取100K
                    byte[] buffer = new byte[1024 * 100];
                    int offset = 0;
                    // rwd mode pushes each content write through to storage before write returns.
                    threadfile = new RandomAccessFile(this.saveFile, "rwd");
                    threadfile.seek(startPos);
                    while ((offset = inStream.read(buffer, 0, 1024 * 100)) != -1) {
                        // Pause is checked before each write, so the bytes of the last read are
                        // dropped and the saved length covers only bytes actually written.
                        if (downloader.isPause()) 
                            break;
                        threadfile.write(buffer, 0, offset);
                        downloadedLength += offset;
                        // 更新该线程的下载位置
                        downloader.update(threadId, downloadedLength);
                        // 累计已下载大小
                        downloader.append(offset);
                    }
                    threadfile.close();
                    inStream.close();
                    isFinish = true;
                } else {
                    Logger.w(TAG, "线程id" + threadId + "，异常状态码" + code);
                }

            }
            catch (OutOfMemoryError e) {
                // OutOfMemoryError is not an Exception, so it needs its own catch to set isError
                // and let the downloader retry.
                e.printStackTrace();
                isError = true;
                Logger.e(TAG, "线程id" + threadId + "，异常" + e.toString());
            }
            catch (Exception e) {// 如果在使用过程中抛错误，置状态为true
                e.printStackTrace();
                isError = true;
                Logger.e(TAG, "线程id" + threadId + "，异常" + e.toString());

            }
            finally {
                // Runs on every path, so the file, the stream and the connection are released even
                // after a failure; closeQuietly skips nulls and only logs close errors.
                closeQuietly(threadfile);
                closeQuietly(inStream);
                conn.disconnect();
            }
        }

    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载是否完成
     */
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * 下载是否出错
     */
    public boolean isError() {
        return isError;
    }

    /**
     * 已经下载的内容大小
     * 
     * @return 该线程已下载的长度
     */
    public long getDownloadedLength() {
        // Includes the resumed count passed to the constructor plus every byte this thread has
        // written since.
        return downloadedLength;
    }

}
