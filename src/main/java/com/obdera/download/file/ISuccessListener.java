package com.obdera.download.file;

/**
 * 回调成功接口
 */
public interface ISuccessListener {
    /**
     * 成功回调方法
     */
    public void onSucess(String... s);
}
