/*
 * Shows a modal login form and runs one login attempt per submit. submitLoginData checks the
 * trimmed fields and switches to the loading layer. It then sends a Volley request to the server
 * when the network is reachable, or otherwise matches the input against users stored for the last
 * uid. Each path ends in loginFailure, which restores the form, shows an error and reports
 * CODE_FAILURE, or in loginSuccess. loginSuccess shows the success layer, saves the session and
 * user through LoginUtils, starts background services and posts a delayed message so the handler
 * dismisses the dialog and reports CODE_SUCCESS.
 */
package com.obdera.med.phone.app.dialog;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.User;
import com.obdera.med.phone.app.service.SyncService;
import com.obdera.med.phone.app.service.UpdateUserLocationService;
import com.obdera.med.phone.app.service.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.List;

/**
 * 登陆对话框
 *
 */
public class LoginDialog extends Dialog {

    protected static final String TAG = "LoginDialog";

    private View vMain;

    /**
     * Exactly one of these three layers is meant to be visible at a time, switched only through
     * the show/hide helpers below.
     */
    private View layerLogin, layerLoading, layerSuccess;// 登录布局和登录成功后布局
    private Button btnLogin, btnRegister;
    private EditText etUserName, etPwd;
    private TextView tvError;
    /**
     * May be null, so every report checks it first; it is set by the constructor or by
     * setCallback.
     */
    private LoginCallback callback;

    /**
     * Result codes passed to LoginCallback.onResult; CODE_SUCCESS doubles as the Message.what of
     * the delayed success message.
     */
    public static final int CODE_CANCLE = 0;// 取消
    static final int CODE_FAILURE = -1;// 失败
    public static final int CODE_SUCCESS = 1;// 成功

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        /**
         * 登陆回调
         *
         * @param resultCode LoginDialog.CODE_CANCLE : 取消<br>
         *                   LoginDialog.CODE_FAILURE : 失败<br>
         *                   LoginDialog.CODE_SUCCESS : 成功
         * @param loginInfo  若登陆成功,则为登陆信息,否则为null
         */
        void onResult(int resultCode, LoginInfo loginInfo);
    }

    /**
     * 登录按钮监听
     */
    private View.OnClickListener loginOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Same entry point as the send action on the password keyboard.
            submitLoginData();
        }
    };

    /**
     * 取消按钮监听
     */
    private View.OnClickListener cancleOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Closes the dialog before reporting, so the caller receives CODE_CANCLE with null
            // login info.
            dismiss();
            if (callback != null) {
                callback.onResult(CODE_CANCLE, null);
            }
        }
    };

    /**
     * 注册按钮监听
     */
    private View.OnClickListener registerOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // This dialog is dismissed without calling the callback; the callback is handed to
            // RegisterDialog instead.
            dismiss();
            RegisterDialog dialog = new RegisterDialog(getContext(), callback);
            dialog.show();
        }
    };

    /**
     * 延迟关闭对话框并回调登录成功结果
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only CODE_SUCCESS messages, posted by loginSuccess, are acted on; any other what
            // value is ignored.
            switch (msg.what) {
                case CODE_SUCCESS:
                    // Runs 1300 ms after loginSuccess, so the success layer stays on screen before
                    // closing; msg.obj carries the LoginInfo through unchanged.
                    dismiss();
                    if (callback != null) {
                        callback.onResult(CODE_SUCCESS, (LoginInfo) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * 输入密码后键盘动作监听
     */
    private TextView.OnEditorActionListener pwdActionListener = new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // Only the send action submits, but returning true for every action consumes it, so
            // other keyboard actions do nothing here.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    submitLoginData();
                    break;
            }
            return true;
        }
    };

    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onShow(DialogInterface dialog) {
            // Turns the main panel from edge-on (-90 degrees about the vertical axis) to flat over
            // 500 ms as the dialog appears.
            ObjectAnimator invisToVis = ObjectAnimator.ofFloat(vMain, "rotationY", -90f, 0f);
            invisToVis.setDuration(500);
            invisToVis.start();
        }
    };

    /**
     * 构建登录对话框
     *
     * @param context
     */
    public LoginDialog(Context context) {
        this(context, null);
    }

    /**
     * 构建登录对话框
     *
     * @param context
     * @param callback 回调接口
     */
    public LoginDialog(Context context, LoginCallback callback) {
        super(context, R.style.dialog_login);
        // Back presses and outside touches cannot close it, so the dialog closes here only through
        // the close button, register button or the success message.
        setCancelable(false);
        setContentView(R.layout.dialog_login);

        findViewById(R.id.left).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("登录移动课堂");

        View vClose = findViewById(R.id.right);
        // Enlarges the touch area of the close view through UiUtil so it is easier to hit.
        UiUtil.expandViewTouchDelegate(vClose, 0, 0, 80, 80);
        vClose.setOnClickListener(cancleOnClickListener);

        vMain = findViewById(R.id.main);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPwd = (EditText) findViewById(R.id.etPwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        tvError = (TextView) findViewById(R.id.tvError);
        layerLogin = findViewById(R.id.layerLogin);
        layerLoading = findViewById(R.id.layerLoading);
        layerSuccess = findViewById(R.id.layerSuccess);

        // 将登陆框弹出到屏幕正中间
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Centers the dialog window on screen regardless of the style's default gravity.
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // ObjectAnimator needs API 11, so the show animation is registered only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setOnShowListener(onShowListener);
        }
        etPwd.setOnEditorActionListener(pwdActionListener);
        btnLogin.setOnClickListener(loginOnClickListener);
        btnRegister.setOnClickListener(registerOnClickListener);
        // Stays null when the one-argument constructor is used, until setCallback is called.
        this.callback = callback;
    }

    /**
     * 本地登录
     *
     * @param userName
     * @param pwd
     */
    protected void loginFromNative(String userName, String pwd) {
        // Offline check: loads the users stored for the last logged-in uid, read with the device
        // id as key, and looks for one whose name and password both equal the input exactly.
        Context context = getContext();
        // 读取表中的uid,根据uid获取用户表中对应的account
        String lastUid = PreferenceManager.getLastUid();
        List<User> users = UserService.readUsers(lastUid,
                KeyUtil.getKeyAndroidId(context));
        boolean match = false;
        User user = null;
        // A null list fails directly; an empty list fails too, because the loop never sets match.
        if (users != null) {
            for (Iterator<User> iterator = users.iterator(); iterator
                    .hasNext(); ) {
                user = iterator.next();
                // Case-sensitive exact comparison; the first match breaks the loop, leaving user
                // on that entry.
                if (user.getName().equals(userName) && user.getPsw().equals(pwd)) {
                    match = true;
                    break;
                }
            }
            // match is true only when the loop broke, so user here is the matching entry, not
            // merely the last one read.
            if (match) {// 账户名密码匹配
                LoginInfo loginInfo = new LoginInfo();
                // Integer.valueOf throws NumberFormatException if the stored uid is not a decimal
                // integer.
                loginInfo.ssouid = Integer.valueOf(user.getUid());
                loginInfo.username = user.getName();
                loginSuccess(loginInfo);
            } else {// 账户名密码不匹配
                loginFailure("登录失败");
            }
        } else {// 没有本地用户
            loginFailure("登录失败");
        }
    }

    /**
     * 设置错误提示信息
     *
     * @param message
     */
    protected void setError(String message) {
        // Nothing in this class hides tvError again, so the text stays until the next setError
        // replaces it.
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    /**
     * 网络登录
     *
     * @param u 用户名
     * @param p 密码
     */
    protected void loginFromNet(final String u, final String p) {
        // The credentials travel in the query string built by LoginUtils.getLoginUrl.
        String url = LoginUtils.getLoginUrl(u, p, getContext());

        // Volley delivers both listeners on the main thread, so they can update the layers
        // directly.
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 响应中含有会话sid,不输出原文
                        Log.v(TAG, "login response received");
                        // parseLogin returns null for an empty or non-JSON body, handled by the
                        // else branch below.
                        LoginInfo loginInfo = LoginUtils.parseLogin(response);
                        if (loginInfo != null) {
                            // 登录成功
                            if (loginInfo.code == 0) {
                                // The server reply carries no password, so the typed one is copied
                                // in for prepareLoginData to store.
                                loginInfo.pwd = p;
                                loginSuccess(loginInfo);
                            } else {
                                // 登录失败
                                loginFailure(loginInfo.err);
                            }
                        } else {// 登录失败
                            loginFailure("登录失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v(TAG, error.toString());
                        // Any network or HTTP error gives the same message and does not fall back
                        // to the local login.
                        loginFailure("网络请求错误");
                    }
                }
        );
        // Uses the application's shared request queue rather than one per dialog.
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.add(request);
    }

    /**
     * 设置图标
     */
    protected void setIcon(String iconUrl) {
        // Initializes the global ImageLoader with its default configuration the first time a
        // non-empty icon URL arrives; isInited keeps a second init from happening.
        if (!TextUtils.isEmpty(iconUrl) && !ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getContext());
            ImageLoader.getInstance().init(config);
        }
    }

    protected void showSuccessLayer() {
        layerSuccess.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the form's space, so the dialog does not change size
        // while another layer shows.
        layerLogin.setVisibility(View.INVISIBLE);
        layerLoading.setVisibility(View.GONE);
    }

    protected void hideSuccessLayer() {
        layerSuccess.setVisibility(View.GONE);
        layerLogin.setVisibility(View.VISIBLE);
        layerLoading.setVisibility(View.GONE);
    }

    protected void showLoadingLayer() {
        layerLogin.setVisibility(View.INVISIBLE);
        layerLoading.setVisibility(View.VISIBLE);
        layerSuccess.setVisibility(View.GONE);
    }

    protected void hideLoadingLayer() {
        // Same end state as hideSuccessLayer: the form visible, the other two layers gone.
        layerLogin.setVisibility(View.VISIBLE);
        layerLoading.setVisibility(View.GONE);
        layerSuccess.setVisibility(View.GONE);
    }

    public void setCallback(LoginCallback callback) {
        // Replaces the receiver of all later results, including the delayed success report.
        this.callback = callback;
    }

    /**
     * 登录失败
     *
     * @param failText
     */
    private void loginFailure(String failText) {
        // The dialog stays open for another try, so a caller can receive several CODE_FAILURE
        // results before a success or cancel.
        hideLoadingLayer();
        setError(failText);
        if (callback != null) {
            callback.onResult(CODE_FAILURE, null);
        }
    }

    /**
     * 登录成功
     *
     * @param loginInfo
     */
    private void loginSuccess(LoginInfo loginInfo) {
        hideLoadingLayer();
        // hideLoadingLayer followed by showSuccessLayer leaves only the success layer visible.
        showSuccessLayer();
        if (loginInfo != null) {
            setIcon(loginInfo.iconUrl);
        }
        // Saving and service start-up happen now, before the callback fires 1300 ms later.
        prepareLoginData(loginInfo);
        Message msg = Message.obtain();
        msg.obj = loginInfo;
        msg.what = CODE_SUCCESS;
        mHandler.sendMessageDelayed(msg, 1300);
    }

    private void prepareLoginData(LoginInfo loginInfo) {
        // Order matters: setUserInfo must run before insertUser, because insertUser reads the uid
        // back from PageExtra rather than from its argument.
        if (loginInfo != null) {
            // 1.抽取用户信息并且存SharePreference
            LoginUtils.setUserInfo(loginInfo);
            // 2.插入用户信息到库中
            LoginUtils.insertUser(String.valueOf(loginInfo.ssouid), loginInfo.pwd, loginInfo.username);
            // 3.记录最后登录用户的uid
            PreferenceManager.setLastUid(String.valueOf(loginInfo.ssouid));
            // 4.同步服务
            if (PageExtra.isBuy()
                    && NetUtil.detectAvailable(getContext())) {
                // Sync starts only when PageExtra.isBuy() is true and the network is available.
                Intent intent = new Intent(getContext(), SyncService.class);
                getContext().startService(intent);
            }
            // 5.推送消息
            LoginUtils.setJpushAliasAndTags(getContext(), String.valueOf(loginInfo.ssouid));
            // 6.更新用户位置
            if (NetUtil.detectAvailable(getContext())) {
                // The location update service starts only when the network is available, whether
                // or not sync started.
                Intent intent = new Intent(getContext(), UpdateUserLocationService.class);
                getContext().startService(intent);
            }

            // 7.发送登录广播
            getContext().sendBroadcast(new Intent("com.obdera.med.phone.Login"));

        }

    }

    /**
     * 提交登录信息
     */
    private void submitLoginData() {
        // Both fields are trimmed, so input made only of spaces counts as empty below.
        String userName = etUserName.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            setError("用户名和密码不能为空");
            return;
        }
        // The offline path finishes synchronously, so in that case the loading layer is replaced
        // at once by the success or form layer.
        showLoadingLayer();
        // The path depends only on network availability; a server rejection never retries against
        // local data.
        if (NetUtil.detectAvailable(getContext())) {
            loginFromNet(userName, pwd);
        } else {
            loginFromNative(userName, pwd);
        }
    }

}
