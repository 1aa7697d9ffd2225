package com.obdera.download.multithread;

/**
 * 下载控制类
 */
public interface BaseDownloadControler<D> {

    /**
     * 暂停下载
     */
    void pauseDownload(D d);
    
    /**
     * 开始下载
     */
    void startDownload(D d);
    
    /**
     * 删除下载文件
     */
    void deleteDownloadFile(D d);
}
