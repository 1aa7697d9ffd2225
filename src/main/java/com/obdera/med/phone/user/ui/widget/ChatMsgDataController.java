/*
 * Loads and sends chat messages for one user, through Volley requests to the chat service and
 * through the local message store, and hands results to listeners or Handlers. The constructor
 * builds ssouid from the username plus the configured "domain" property, and every remote URL is
 * built from it. getServiceTime reports through ServiceTimeCallBack, getUnreadCount through
 * UnReadCountCallBack, and getUnreadMsg and getUserAllMsg share one request builder that reports
 * through RequestCallBack. These callbacks are called without null checks, so the matching setter
 * must run before the request is queued. localGetChatMsg and uploadText use a caller-supplied
 * Handler instead.
 */
package com.obdera.med.phone.user.ui.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.user.entity.ChatMsg;
import com.obdera.med.phone.user.request.ChatMsgSubmitTask;
import com.obdera.med.phone.user.request.GetChatMsgRequest;
import com.obdera.med.phone.user.request.GetChatTimeRequest;
import com.obdera.med.phone.user.service.ChatMsgService;
import com.obdera.med.phone.user.ui.ChatMsgActivity;

import java.util.List;
import java.util.Map;

public class ChatMsgDataController {

    /**
     * Message.what code that localGetChatMsg sends when the local store has no messages for the
     * uid.
     */
    public static final int CHAT_FAIL = 888;

    /**
     * Message.what code sent with the message list in Message.obj.
     */
    public static final int CHAT_SUCCESS = 999;

    /**
     * Used for log lines and also as the Volley request tag, so these requests are queued under
     * the chat activity's simple name.
     */
    private static final String TAG = ChatMsgActivity.class.getSimpleName();
    private String uid;
    /**
     * Chat-service identity, the username with the configured domain text appended, and the key in
     * every remote URL.
     */
    private String ssouid;

    private ServiceTimeCallBack serviceTimeCallBack;
    private UnReadCountCallBack unReadCountCallBack;
    private RequestCallBack requestCallBack;

    /**
     * uid keys the Preference last-refresh time and the local message store, while username only
     * feeds ssouid.
     */
    public ChatMsgDataController(Activity context, String uid, String username) {
        super();
        this.uid = uid;
        ssouid = username + BaseConfig.getInstance().getConfig().getProperty("domain");
    }

    /**
     * type is not sent to the server; it comes back unchanged in stringTime so the caller can tell
     * which request finished.
     */
    public void getServiceTime(final int type) {
        String url =  new FaqApiUtil().chatServiceTimes(ssouid);
        GetChatTimeRequest request = new GetChatTimeRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null body is reported through stringTimefail, the same as a network
                // error.
                if (StringUtil.isNotNull(response)) {
                    serviceTimeCallBack.stringTime(response, type);
                } else {
                    serviceTimeCallBack.stringTimefail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                serviceTimeCallBack.stringTimefail();
            }
        });

        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * The query also carries the last refresh time saved in Preference for uid, so the count
     * covers what arrived since then.
     */
    public void getUnreadCount(final String serviceTime) {

        String url = new FaqApiUtil().chatMsgUnReadCount(ssouid, serviceTime,
                Preference.getInstance_2().readLastTime(uid));
        Logger.i(TAG, "getUnreadCountTime:"+Preference.getInstance_2().readLastTime(uid));
        GetChatTimeRequest request = new GetChatTimeRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A failure is only logged, so unReadCountCallBack hears nothing when the count
                // cannot be read.
                if (StringUtil.isNotNull(response)) {
                    unReadCountCallBack.unReadCount(response);
                } else {
                    Logger.e(TAG, "获取未读个数失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "获取未读个数失败");
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }


    /**
     * Request parameters come from FaqApiUtil; the submit task runs asynchronously and gets the
     * Handler for reporting.
     */
    public void uploadText(String servicetime, Handler handler, ChatMsg chatMsg) {
        Map<String, String> map = new FaqApiUtil().uploadChatMsg(ssouid, servicetime, chatMsg);

        new ChatMsgSubmitTask(handler).execute(map);

    }

    /**
     * numStart and numEnd are sent as decimal strings to bound the message range, and the lookup
     * is limited to messages after the stored last refresh time.
     */
    public void getUnreadMsg(final String serviceTime, int numStart, int numEnd, final int type) {


        String lastfreshtime = Preference.getInstance_2().readLastTime(uid);
        String url = new FaqApiUtil().chatMsgUnRead(ssouid, serviceTime, lastfreshtime, numStart + "", numEnd + "");
        GetChatMsgRequest request = getChatmsgRequest(url, serviceTime, type);
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Same flow as getUnreadMsg but without the last refresh time, so the range is taken over all
     * of the user's messages.
     */
    public void getUserAllMsg(final String serviceTime, int numStart, int numEnd, final int type) {
        String url = new FaqApiUtil().chatAllMsgs(ssouid, serviceTime, numStart + "", numEnd + "");
        GetChatMsgRequest request = getChatmsgRequest(url, serviceTime, type);
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Shared by both message fetches; serviceTime and type are handed back untouched in
     * successCallBack.
     */
    private GetChatMsgRequest getChatmsgRequest(String url, final String serviceTime, final int type) {
        GetChatMsgRequest request = new GetChatMsgRequest(url, new Response.Listener<List<ChatMsg>>() {
            @Override
            public void onResponse(List<ChatMsg> response) {

                // Only a null list is a failure here; an empty list is still passed to
                // successCallBack.
                if (response != null) {
                    requestCallBack.successCallBack(response, serviceTime, type);
                } else {
                    requestCallBack.failCallBack();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestCallBack.failCallBack();
            }
        });
        return request;
    }

    /**
     * Reads the local store on a new thread so the query stays off the caller's thread, then posts
     * the result to the Handler's own thread.
     */
    public void localGetChatMsg(final Handler handler) {
        new Thread() {
            public void run() {
                List<ChatMsg> msgLists = ChatMsgService.selectChatMsg(uid);
                Message message = new Message();

                // Unlike the remote path, an empty list is reported as CHAT_FAIL, with no obj.
                if (msgLists != null && msgLists.size() > 0) {
                    message.what = ChatMsgDataController.CHAT_SUCCESS;
                    message.obj = msgLists;
                } else {
                    message.what = ChatMsgDataController.CHAT_FAIL;
                }
                handler.sendMessage(message);

            }
        }.start();

    }


    /**
     * type in stringTime is the value the caller passed to getServiceTime.
     */
    public interface ServiceTimeCallBack {
        public void stringTime(String stringTime, int type);

        public void stringTimefail();
    }

    /**
     * The count arrives as the raw response text.
     */
    public interface UnReadCountCallBack {
        public void unReadCount(String count);
    }

    /**
     * Receives the list together with the serviceTime and type given to the fetch.
     */
    public interface RequestCallBack {

        public void successCallBack(List<ChatMsg> msgList, String serviceTime, int type);

        public void failCallBack();

    }

    /**
     * Must be set before getServiceTime, whose listeners call it without a null check.
     */
    public void setServiceTimeCallBack(ServiceTimeCallBack serviceTimeCallBack) {
        this.serviceTimeCallBack = serviceTimeCallBack;
    }

    /**
     * Must be set before getUnreadCount gets a non-empty response.
     */
    public void setUnReadCountCallBack(UnReadCountCallBack unReadCountCallBack) {
        this.unReadCountCallBack = unReadCountCallBack;
    }

    /**
     * Must be set before getUnreadMsg or getUserAllMsg.
     */
    public void setRequestCallBack(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }
}
