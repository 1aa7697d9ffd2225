/*
 * Posts one chat message off the UI thread and reports the outcome to a Handler as an int code.
 * doInBackground takes the first parameter map, joins the configured "chatapi" base and "CHAT_MSG"
 * path into one URL, logs the full request URL and posts the map as UTF-8 form data.
 * onPostExecute, which AsyncTask runs on the main thread, reads the reply's "ret" field. It maps
 * "1" to SUCCESS, "2" to REPETITION and any other value to FAILED.
 */
package com.obdera.med.phone.user.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.faq.util.UploadUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 发送聊天信息处理类
 * 
 */
public class ChatMsgSubmitTask extends AsyncTask<Map<String, String>, Void, String> {

    /**
     * Set as a side effect of the check in doInBackground, so it holds the map of the latest run.
     */
    private Map<String, String> mParams;
    private Handler mHandler;
    /**
     * These are the handler's what codes. Only what is set, so no message carries a payload.
     */
    public static final int SUCCESS = 1;// 成功的状态
    public static final int FAILED = 0;// 失败的状态
    public static final int REPETITION = 2;// 重复提交的状态

    /**
     * The handler must be non-null, since onPostExecute sends to it on every path.
     */
    public ChatMsgSubmitTask(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(Map<String, String>... params) {
        String result = null; // 定义接收到网络数据的字符串
        // Only params[0] is used. With no map or a null map, result stays null and the handler
        // later gets FAILED.
        if ((null != params) && ((mParams = params[0]) != null)) {
            String chatapi = BaseConfig.getInstance().getConfig().getProperty("chatapi");
            String interFace = BaseConfig.getInstance().getConfig().getProperty("CHAT_MSG");
            // Plain concatenation, so the configured path must carry whatever separator the base
            // lacks.
            String url = chatapi + interFace;
            Logger.i("chat_submit_url = ", StringUtil.getRequestUrl(url, mParams));
            result = UploadUtil.postWithString(url, mParams, "utf-8");
        }
        return (result != null) ? result : null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result, malformed JSON or a missing "ret" sends FAILED to the handler.
        if (result == null) {
            mHandler.sendEmptyMessage(FAILED);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                String ret = json.getString("ret");
                if (ret != null) {
                    Message m;
                    if ("1".equals(ret)) {
                        // The msg text only replaces the local result handed to super. The SUCCESS
                        // message itself carries no text.
                        result = json.getString("msg"); // 提交成功时返回聊天 ID 提交失败时返回错误说明
                        m = mHandler.obtainMessage(SUCCESS);
                    } else if ("2".equals(ret)) {
                        m = mHandler.obtainMessage(REPETITION);
                    } else {
                        m = mHandler.obtainMessage(FAILED);
                    }
                    mHandler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(FAILED);
            }
        }
        super.onPostExecute(result);
    }

}
