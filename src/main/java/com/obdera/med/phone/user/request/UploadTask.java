/*
 * Uploads one image file through SimpleAsyncTask and reports the URL the server returns.
 * doInBackground posts the file at the given path to the FAQ upload endpoint, along with extra
 * form fields from getExtras. onPostExecute reads the "result" field of the JSON reply. It calls
 * onSucess with a non-empty value, or onFail when the reply is empty, lacks the field or is not
 * JSON.
 */
package com.obdera.med.phone.user.request;

import android.text.TextUtils;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.faq.util.UploadUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 *
 */
public class UploadTask extends SimpleAsyncTask<String, String> {
    public interface UploadCallBack {
        void onSucess(String url);

        void onFail();
    }

    /**
     * May be null, and then the outcome is dropped on both paths.
     */
    public UploadCallBack callBack;

    public UploadTask(UploadCallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(String result) {
        String uploadUrl = parse(result);
        if (callBack != null && !TextUtils.isEmpty(uploadUrl)) {
            callBack.onSucess(uploadUrl);
        } else if (callBack != null) callBack.onFail();
    }

    @Override
    public String doInBackground(String path) {
        return UploadUtil.postImage(new FaqApiUtil().faqUploadImageApi(), getExtras(), path);
    }

    private Map<String, String> getExtras() {

        Map<String, String> params = new HashMap<String, String>();
        // The same time string is sent and also hashed into securecode, so both fields must come
        // from this one value.
        String time = DateUtil.getString(new Date());

        params.put("origin", "FAQ");
        params.put("time", time);
        params.put("securecode", MD5.md54Picture("UPLOAD_SECRET_KEY" + "FAQ" + time, 16));
        // A fresh random value on each call. It is not part of securecode.
        params.put("random", String.valueOf(new Random().nextLong()));
        return params;
    }

    private String parse(String result) {
        // An empty default means any parse problem leads to onFail.
        String url = "";
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("result")) {
                    url = jsonObject.getString("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return url;
    }
}
