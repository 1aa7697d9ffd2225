/*
 * Downloads one HTTP resource with several threads, each fetching a fixed-size byte range into one
 * shared file, and resumes from per-thread progress kept by FileService. download() is the entry
 * point: it calls connectAndGetFileSize, which builds the record key by AES-encrypting the
 * address, connects (falling back to alternative IPs from a lookup service), reads the content
 * length, loads saved progress and then calls the subclass hook saveLengthAndUpdate. download()
 * then pre-sizes the file, starts a DownloadThread for each unfinished block and polls every
 * updateFrequency ms, restarting threads that report errors and calling
 * doBusinessAndUpdatePercent. Threads report back through the synchronized append and update,
 * which share downloadSize, threadidAndLength and the stored records.
 */
package com.obdera.download.multithread;

import android.content.Context;

import com.android.volley.ex.HttpClient;
import com.android.volley.toolbox.Volley;
import com.obdera.download.down.BaseFile;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多线程断点续传下载类 <br>
 * 下载流程 <br>
 * 1、 通过connectAndGetFileSize() connect() 获取文件大小<br>
 * 2、 通过getData(encryptDownloadUrl) 获取每条线程下载点的长度 <br>
 * 3、 计算已下载的长度后调用saveLengthAndUpdate<br>
 * 4、 通过判断文件是否存在和大小来判断，从0开始下载还是断点续传<br>
 * 5、 通过各线程是否完成做下载完成的判断<br>
 * 6、 处理业务，通过继承类实现<br>
 */
public abstract class BaseFileDownloader {
    private static final String TAG = "BaseFileDownloader";
    protected Context context;
    //是否暂停
    protected boolean isPause = false;
    /**
     * Polled by each DownloadThread before every write; true makes the threads leave their read
     * loop, and download() then keeps the stored progress records instead of deleting them.
     */
    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }
    
    // 下载文件名
    protected String filename;
    // 进度
    protected int percent;
    /**
     * Only read by getIPs, which adds its school and site ids to the IP lookup when
     * isSpecialSubject() is true.
     */
    protected BaseFile baseFile;
    // 下载地址
    protected String downloadUrl;
    // 下载保存路径
    protected String downloadPath;
    
    // 线程数
    protected int threadNum;
    // 下载完成量
    protected int downloadSize = 0;
    // 是否继续下载
    protected boolean isContinueDownload = true;
    // 更新频率
    protected int updateFrequency = 1000;
    // 文件总大小
    protected int fileSize = 0;
    // 每条线程下载的大小
    protected int block;
    // 存放各线程的id和已下载文件长度
    protected Map<Integer, Integer> threadidAndLength = new ConcurrentHashMap<Integer, Integer>();
    // 下载的线程对象
    private DownloadThread[] threads;
    // 下载文件对象
    protected File saveFile;
    // 保存下载记录的业务类
    protected FileService fileService;

    // 域名 Host
    private String domain = "";
    // ip地址
    private String ip = "";
    /**
     * Filled by getIPs(true) by splitting the returned ip value on '#'; ipAgain tries the entries
     * in order.
     */
    private String[] ips;
    // 加密后的下载地址
    private String encryptDownloadUrl = "";
    

    /*
     * 获取文件的大小
     */
    public int getFileSize() {
        // Zero until connectAndGetFileSize reads the content length; DownloadThread uses it to
        // clamp the end of its range.
        return fileSize;
    }

    /**
     * 累计已下载大小
     * 
     * @param size
     */
    protected synchronized void append(int size) {
        // Called by every DownloadThread after each write; synchronized because += on the shared
        // total is not atomic across threads.
        downloadSize += size;
    }

    /**
     * 更新指定线程最后下载的位置
     * 
     * @param threadId
     *            线程id
     * @param pos
     *            最后下载的位置
     */
    protected synchronized void update(int threadId, int pos) {
        // The stored value is the count written inside the thread's own block, not an absolute
        // file position, and it is persisted under encryptDownloadUrl on every call so a later run
        // can resume from it.
        threadidAndLength.put(threadId, pos);
        fileService.update(encryptDownloadUrl, threadId, pos);
    }

    /**
     * Shared by connect, getNextConnection and connectAndGetFileSize; the last one reads the
     * content length from whichever connection last succeeded.
     */
    protected HttpURLConnection conn = null;

    /**
     * 连接下载地址，失败时换ip重试，zip请求多个ip
     * 
     * @param downloadUrl
     *            下载的地址
     * @throws Exception
     */
    public boolean connect(String downloadUrl) throws Exception {
        // Any response other than 200, or any exception, falls back to ipAgain, which may replace
        // the downloadUrl field with an IP-based address and set domain for the Host header.
        boolean isSuccess = false;
        URL url = new URL(downloadUrl);
        Logger.i(TAG, "下载地址：" + downloadUrl);

        try {
            // The lookup also throws for an unresolvable host, which sends control into the catch
            // and so to the IP fallback.
            Logger.i(TAG, "ip地址" + InetAddress.getByName(url.getHost()).getHostAddress());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", downloadUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", Volley.UserAgent);
            // Asks for an unencoded body so the content length read later matches the number of
            // bytes written to disk.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();

            int code = conn.getResponseCode();
            Logger.i(TAG, "响应码" + code);
            if (code == 200) {
                isSuccess = true;
            } else {
                Logger.d(TAG, "换IP重试连接");
                isSuccess = ipAgain(downloadUrl, url, isSuccess);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "换IP重试连接");
            isSuccess = ipAgain(downloadUrl, url, isSuccess);
        }
        // On success the connection stays open so connectAndGetFileSize can read its content
        // length; only a failed one is released here.
        if (!isSuccess && conn != null) {
            conn.disconnect();
        }
        return isSuccess;

    }

    /**
     * @throws JSONException
     * @throws MalformedURLException
     * @throws IOException
     * @throws ProtocolException
     */
    private boolean ipAgain(String downloadUrl, URL url, boolean isSuccess) throws JSONException, MalformedURLException,
            IOException, ProtocolException {
        // Addresses containing .zip fetch a list of IPs and try each until one answers 200; others
        // fetch a single server IP and try it once. If no IP is available the incoming isSuccess
        // is returned unchanged.
        if (downloadUrl.contains(".zip")) {
            // 尝试多个ip
            getIPs(true);
            if (ips != null && ips.length != 0) {
                for (int i = 0; i < ips.length; i++) {
                    ip = ips[i];
                    isSuccess = getNextConnection(downloadUrl, url);
                    if (isSuccess) {
                        break;
                    }
                }
            }
        } else {
            getIPs(false);
            if (StringUtil.isNotNull(ip)) {
                isSuccess = getNextConnection(downloadUrl, url);
            }
        }
        return isSuccess;
    }

    private boolean getNextConnection(String downloadUrl, URL url) throws MalformedURLException, IOException,
            ProtocolException {
        // The new address is built from the original address and ip and kept in the downloadUrl
        // field, so download() and every DownloadThread reuse it, while domain keeps the original
        // host.
        this.downloadUrl = StringUtil.getIPUrlByDomain(downloadUrl, ip);
        Logger.i(TAG, "ip地址=" + this.downloadUrl);
        domain = url.getHost();
        URL url1 = new URL(this.downloadUrl);
        boolean z = false;
        try {
            // Releases the previous attempt before the shared conn field is reused.
            if (conn != null) {
                conn.disconnect();
            }
            conn = (HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", this.downloadUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", Volley.UserAgent);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Sends the original host name so the server reached by IP still sees the name that
            // was requested.
            conn.setRequestProperty("Host", domain);
            conn.connect();
            Logger.i(TAG, "响应码" + conn.getResponseCode());
            // Any exception leaves z false, so ipAgain moves on to the next IP.
            z = (conn.getResponseCode() == 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }
    
    /**
     * 获取备用下载ip
     * @param isZip
     * @throws JSONException
     */
        private void getIPs(boolean isZip) throws JSONException {
            // The request is signed with pkey, an MD5 of platformSource, the current time string
            // and a fixed suffix; the random parameter makes every query string different.
            String time = DateUtil.getString(new Date());
            String platformSource = "1";
            String pkey = MD5
                    .getMD5(new StringBuilder(String.valueOf(platformSource)).append(time).append("YOUR_PKEY_SALT")
                            .toString());

            Map<String, String> params = new HashMap<String, String>();
            params.put("time", time);
            params.put("pkey", pkey);
            params.put("platformSource", platformSource);
            params.put("random", String.valueOf(new Random().nextLong()));
            if (baseFile.isSpecialSubject()) {
                params.put("schoolID", baseFile.getSchoolID());
                params.put("siteID", baseFile.getSiteID());
            }
            String getIpUrl;
            if(isZip){
                getIpUrl = StringUtil.getRequestUrl("http://manage.mobile.vendor.example/analysisApi/getDownIp.shtm", params);
                }else {
                    getIpUrl = StringUtil.getRequestUrl("http://manage.mobile.vendor.example/analysisApi/getServerIP.shtm", params);
                }

            String response = new HttpClient().getJson(getIpUrl);
            JSONObject json = new JSONObject(response);

            // Only code 1 changes state; otherwise ips and ip keep whatever values they already
            // held.
            if (json.optInt("code") == 1) {
                if(isZip){
                ips = json.optString("ip").split("#");
                }else {
                    ip = json.optString("serverIp");
                }
            } 
            
        }

    /**
     * 加密下载地址，连接并获取文件大小，读取断点续传记录
     * 
     * @throws Exception
     */
    private void connectAndGetFileSize() throws Exception {
        try {
            // 加密下载地址作为下载记录的key
            if (downloadUrl.contains("?")) {
                int len = downloadUrl.indexOf("?");
                encryptDownloadUrl = AES.encrypt(KeyUtil.getKeyAndroidId(context),
                        downloadUrl.substring(0, len));
            } else {
                encryptDownloadUrl = AES.encrypt(KeyUtil.getKeyAndroidId(context), downloadUrl);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        /*
         * 断点续传，获取各线程id和线程已经下载大小
         */
        threads = new DownloadThread[threadNum];
        // connect receives the downloadUrl field and may rewrite it to an IP-based address before
        // returning.
        if (!connect(downloadUrl)) {
            throw new Exception("responseCode not equal 200 ");
        }
        // 获取文件大小
        fileSize = conn.getContentLength();
        conn.disconnect();
        if (fileSize <= 0)
            throw new RuntimeException("Unkown file size ");
        Logger.i(TAG, "文件名：" + filename);
        //开辟路径
        if (StringUtil.isNotNull(downloadPath)) {
            FileUtil.createFolder(downloadPath);
            
            saveFile = new File(downloadPath, filename);
            
        }
        //保存下载记录的业务类
        fileService = new FileService(context);
        //文件不存在或大小变化时，清除下载记录

        if (saveFile.exists()) {
            if (saveFile.length() != fileSize) {
                Logger.w(TAG,"文件大小变化，上次%", saveFile.length());
                saveFile.delete();
                fileService.delete(encryptDownloadUrl);
            }
        } else {
            fileService.delete(encryptDownloadUrl);
        }

        Map<Integer, Integer> logdata = fileService.getData(encryptDownloadUrl);
        // 如果存在线程信息，从数据库取真实线程下载量
        if (logdata.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
                threadidAndLength.put(entry.getKey(), entry.getValue());
            }
        }
        // 如果已有下载任务
        if (threadidAndLength.size() == threads.length) {
            // 计算已经下载量
            for (int i = 0; i < threads.length; i++) {
                downloadSize += threadidAndLength.get(i + 1);
            }
        }
        // Ceiling division, e.g. fileSize 10 with 3 threads gives block 4, so the blocks start at
        // 0, 4 and 8.
        block = (fileSize % threads.length) == 0 ? fileSize / threads.length : fileSize / threads.length + 1;
        // fileSize is known to be positive here, so the division is defined.
        percent = (int) (((float) downloadSize / getFileSize()) * 100);
        Logger.i(TAG, "文件总大小" + fileSize + "，下载块大小" + block);
        saveLengthAndUpdate();
    }
    /**
     * 保存已下载长度并更新
     */
    public abstract void saveLengthAndUpdate();

    /**
     * 开启多个线程下载
     * 
     */
    public void download() throws Exception {
        connectAndGetFileSize();
        // 创建本地文件，并开辟与下载文件同样大小的空间
        RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
        if (fileSize > 0) {
            randOut.setLength(fileSize);
        }
        randOut.close();
        URL url = new URL(downloadUrl);
        // Without a record for every thread, all threads start from 0 and the running total is
        // reset.
        if (threadidAndLength.size() != threads.length) {
            threadidAndLength.clear();
            for (int i = 0; i < threads.length; i++) {
                threadidAndLength.put(i + 1, 0);
            }
            downloadSize = 0;
        }
        for (int i = 0; i < threads.length; i++) {
            int downLength = threadidAndLength.get(i + 1);
            // 该线程未完成下载时,分配任务
            if (downLength < block && downloadSize < fileSize) {
                threads[i] = new DownloadThread(this, url, downloadPath, filename, block,
                        threadidAndLength.get(i + 1), i + 1, domain);
                threads[i].setPriority(7);
                threads[i].start();
            } else {
                threads[i] = null;
            }
        }
        // 不论是否下载成功，都修改下载列表
        fileService.delete(encryptDownloadUrl);
        fileService.save(encryptDownloadUrl, threadidAndLength);
        // Each round sleeps updateFrequency ms (1000 by default) and continues while any started
        // thread is not finished; a thread with isError set is replaced by a new one that resumes
        // from its last reported length in threadidAndLength.
        while (isContinueDownload) {
            Thread.sleep(updateFrequency);
            isContinueDownload = false;
            for (int i = 0; i < threads.length; i++) {
                if (threads[i] != null && !threads[i].isFinish()) {
                    isContinueDownload = true;
                    // 如果下载失败,再重新下载
                    if (threads[i].isError()) {
                        threads[i] = new DownloadThread(this, url, downloadPath, filename, block,
                                threadidAndLength.get(i + 1), i + 1, domain);
                        threads[i].setPriority(7);
                        threads[i].start();
                    }
                }
            }
            percent = (int) (((float) downloadSize / (float) fileSize) * 100);
            Logger.i(TAG, "已下载" + downloadSize + "，百分比" + percent);
            // 更新下载进度并处理业务
            doBusinessAndUpdatePercent();
        }
        // After a completed download the records are removed; after a pause they are kept so the
        // next call resumes.
        if (!isPause) {
            fileService.delete(encryptDownloadUrl);
        }
        //下载完成或暂停时关闭fileService
        if(percent>=100 || isPause){
            closeFileService();
        }
    }

    /**
     * Called after every polling round with percent and downloadSize already updated; an exception
     * from it ends download().
     */
    public abstract void doBusinessAndUpdatePercent() throws Exception;
    
    //关闭fileService
    public void closeFileService(){
        // The null check covers a call made before connectAndGetFileSize created the service.
        if(fileService != null){
            fileService.close();
        }
    }

}
