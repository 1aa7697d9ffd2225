package com.obdera.download.file;

/**
 * 设置回调的接口
 */
public interface ICallbackListener {
    // 回调成功
    public void setOnSucess(ISuccessListener success);

    // 回调错误
    public void setOnError(IErrorListener error);
}
