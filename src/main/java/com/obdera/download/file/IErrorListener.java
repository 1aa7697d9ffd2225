package com.obdera.download.file;

/**
 * 回调异常接口
 */
public interface IErrorListener {
    /**
     * 错误回调方法
     */
    public void onError(String s);
}
