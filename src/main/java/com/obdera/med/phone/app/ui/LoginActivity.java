/*
 * Logs the user in. submitLogin checks the trimmed fields and, with a network, starts an online
 * login through LoginDataController; LoginCallback and LoginResultListener pass the answer to
 * handleLoginResult. An offline device, a failed request or an unknown code leads to
 * fallbackLogin, which checks stored credentials unless onlineLoginOnly is "true". A successful
 * login stores the session, refreshes purchase status and starts sync, push, analytics and
 * location work. handleSubjectResult then routes to targetClass, the main tab or a key_intent
 * page. Intent extras read in initData drive that routing and the kicked-offline dialog.
 */
package com.obdera.med.phone.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.User;
import com.obdera.med.phone.app.extra.LoginDataController;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.JpushService;
import com.obdera.med.phone.app.service.SyncService;
import com.obdera.med.phone.app.service.UpdateUserLocationService;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;
import com.obdera.med.phone.report.BaoGaoActivity;
import com.obdera.med.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.med.phone.shopping.ui.MajorAreaListActivity;

import java.util.Date;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {

    /**
     * Log tag, and the request tag that release cancels.
     */
    static final String TAG = LoginActivity.class.getSimpleName();

    public EditText userNameEditText, passwordEditText;
    public Button loginButton;
    public ImageView passViewButton, passDeleteButton, userDeleteButton;
    public View userNameLine, pwdLine;

    private TextView callServiceView, getBackPwdView;
    private TextView titleView, leftButtonView,rightButtonView;

    private PasswordVisibilityHelper passwordVisibilityHelper;

    /**
     * Shows the progress dialog and every login tip. It is created in initData, and all later
     * callbacks rely on it.
     */
    TipDisplayer tipDisplayer;
    LoginDataController loginManager;
    String username;
    private String password;
    /**
     * Stays null unless an online login succeeds, so release saves a first login time only after
     * such a login.
     */
    String firstLoginTime;

    private String fromSource;
    private String keyIntent;
    private String logoutExtra;
    /**
     * Class given in the CLASS_EXTRA extra. When it is set, every successful login opens it and
     * finishes, instead of the default routing.
     */
    private Class<?> targetClass;

    boolean loginRequested = false;

    // 如果kickLogout不为空，标明是被踢出
    private String kickLogout = null;
    /**
     * Text for the kicked-offline dialog; showKickedDialog substitutes a default notice when it is
     * empty.
     */
    private String watchDogMessage = null;

    // Callback when login request is finished.
    private FaqRequestInterface<ContentValues> loginCallback = new LoginCallback(this);

    /**
     * Target of LoginCallback's success path. It passes the response, or null on failure, to
     * handleLoginResult.
     */
    public FaqRequestInterface<ContentValues> loginResultListener = new LoginResultListener(this);

    /**
     * Receives the result of the local login that fallbackLogin starts.
     */
    private LoginDataController.LoginLocalInterface loginManagerCallback = new LoginManagerCallback(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.login_layout);
    }

    /**
     * Reads every routing extra once.
     */
    @Override
    protected void initData() {
        tipDisplayer = new TipDisplayer(activity);
        loginManager = new LoginDataController(activity);
        passwordVisibilityHelper = new PasswordVisibilityHelper(activity);

        fromSource = getIntent().getStringExtra("from");
        keyIntent = getIntent().getStringExtra("key_intent");
        logoutExtra = getIntent().getStringExtra("EXTRA_LOGOUT");
        kickLogout = getIntent().getStringExtra("KICK_LOGOUT");
        watchDogMessage = getIntent().getStringExtra("WatchDog_message");
        targetClass = (Class<?>) getIntent().getSerializableExtra("CLASS_EXTRA");
        // 弹出被踢出的登录对话框
        if (!TextUtils.isEmpty(kickLogout)) {
            // A non-empty KICK_LOGOUT shows the kicked dialog at once.
            showKickedDialog(activity);
        }

    }
    
    /**
     * Prefills the name of the user that LoginDataController has stored, when there is one.
     */
    private void fillSavedUsername() {
        User existingUser = loginManager.getUser();
        if (existingUser != null) {
            userNameEditText.setText(existingUser.getName());
        }
    }

    /**
     * Copies the field's trimmed text into username and colours the field black.
     */
    private void applyUsernameColor() {
        username  = getUsernameText();
        if (username != null) {
            userNameEditText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void findViews() {
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) findViewById(R.id.pswEditText);
        loginButton = (Button) findViewById(R.id.login_btn_submit);
        callServiceView = (TextView) findViewById(R.id.callService);
        getBackPwdView = (TextView) findViewById(R.id.getBackPwd);
        leftButtonView = (TextView) findViewById(R.id.leftButton);
        titleView = (TextView) findViewById(R.id.titlebarTextView);
        rightButtonView = (TextView) findViewById(R.id.rightButton);
        passViewButton = (ImageView) findViewById(R.id.pass_view);
        passDeleteButton = (ImageView) findViewById(R.id.pass_delete);
        userDeleteButton = (ImageView) findViewById(R.id.user_delete);
        userNameLine = findViewById(R.id.user_name_line);
        pwdLine = findViewById(R.id.pwd_line);

        titleView.setText("医学移动课堂");
        titleView.setTextSize(20f);
        rightButtonView.setText(R.string.register_title);
        // Clears the right button's background so only the register text shows.
        rightButtonView.setBackgroundDrawable(null);
        // Enlarges the back button's touch area on every side.
        ViewUtil.expandTouchArea(leftButtonView, 100, 100, 100, 100);
    }

    @Override
    protected void setListeners() {
        loginButton.setOnClickListener(this);
        callServiceView.setOnClickListener(this);
        getBackPwdView.setOnClickListener(this);
        leftButtonView.setOnClickListener(this);
        rightButtonView.setOnClickListener(this);
        passDeleteButton.setOnClickListener(this);
        userDeleteButton.setOnClickListener(this);
        passwordEditText.addTextChangedListener(textWatcher);
        userNameEditText.setOnFocusChangeListener(focusListenerUser);
        passwordEditText.setOnFocusChangeListener(focusListenerPwd);
        passwordVisibilityHelper.bind(passViewButton, passwordEditText);
        // Must follow setOnClickListener, which makes the view clickable again. The login button
        // then stays inert until PasswordTextWatcher sees a password.
        loginButton.setClickable(false);
    }

    @Override
    protected void initViews() {
        fillSavedUsername();
        applyUsernameColor();
    }

    /**
     * Cancels requests and closes tips and the progress dialog. When firstLoginTime is "", it
     * stores the current time as this uid's first login time; null skips the write.
     */
    @Override
    protected void release() {
        BaseApplication.getInstance().cancelPendingRequests(TAG);
        tipDisplayer.release();
        // 保存第一次登陆时间
        if ("".equals(firstLoginTime)) {
            firstLoginTime = DateUtil.getString(new Date());
            Preference appconfig = Preference.getInstance_2();
            appconfig.writeFirstLoginTime(PageExtra.getUid(), firstLoginTime);
            Logger.info(TAG, "time sp:" + Preference.getInstance_2().readFirstLoginTime(PageExtra.getUid()));
        }
    }

    /**
     * Back is consumed and handled like the back button. leaveLogin notifies the personal screen
     * when needed and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***********************************************************************************************
     * Actions
     **********************************************************************************************/

    /**
     * All button clicks are handled here centrally.
     */
    @Override
    public void onClick(View v) {
        // Both back ids leave through leaveLogin. The login button hides the keyboard after
        // submitting, so the keyboard is hidden even when validation fails.
        switch (v.getId()) {

            case R.id.leftButton:
                leaveLogin();
                break;
            case R.id.back:
                leaveLogin();
                break;
            case R.id.user_delete:
                userNameEditText.setText("");
                break;
            case R.id.pass_delete:
                passwordEditText.setText("");
                break;
            case R.id.rightButton:
                openRegister();
                break;
            case R.id.login_btn_submit:
                submitLogin();
                hideKeyboard(v.getWindowToken());
                break;
            case R.id.getBackPwd:
                openRetrievePassword();
                break;
            case R.id.callService:
                callService();
                break;
        }
    }
    /***********************************************************************************************
     * Validations
     **********************************************************************************************/

    /**
     * Submit login, validate data, if succeed do request
     */
    private void submitLogin() {
        // The username is checked before the password, so only one tip shows at a time. Each tip
        // sits under its field's line and focuses that field; for example, "  " trims to "" and
        // stops here.
        username = getUsernameText();
        password = getPasswordText();

        // Check the input fields
        if (username == null || username.equals("")) {
            userNameEditText.requestFocus();
            tipDisplayer.showAnchoredTip(R.string.login_input_username, userNameLine);
            return;
        }

        if (password == null || password.equals("")) {
            passwordEditText.requestFocus();
            tipDisplayer.showAnchoredTip(R.string.login_input_password, pwdLine);
            return;
        }

        // Check the network.
        if (!NetUtil.isNetworkAvailable(activity)) {
            // Without a network no request is sent, and stored credentials are tried instead.
            fallbackLogin();
            return;
        }

        doLoginRequest();


    }

    // Do login request
    final void doLoginRequest() {
        // The callback is set before onlineLogin so the answer reaches LoginCallback, which also
        // closes this progress dialog.
        tipDisplayer.showProgress(getString(R.string.login_being_now));
        loginManager.setLoginCallback(loginCallback);
        loginManager.onlineLogin(activity, username, password);
    }

    // Fallback to old login routines
    private void fallbackLogin() {
        // Online-only mode never checks stored credentials. It shows the no-internet tip only when
        // the network is actually down, so a rejected online attempt with a working network shows
        // nothing more.
        if ("true".equals(BaseConfig.getInstance().getProperty("onlineLoginOnly"))) {
            if (!NetUtil.isNetworkAvailable(activity)) {
                tipDisplayer.showIconTip(R.drawable.course_labelzy, R.string.global_no_internet);
            }
        } else {
            loginManager.setLoginLocal(loginManagerCallback);
            // Saved passwords are read with the key of the last user.
            loginManager.localLogin(PreferenceManager.getLastUid(), username, password);
        }
    }

    /**
     * Only code "0" counts as success. "-4" and "-5" show a plain toast and "-1" an anchored tip,
     * all focusing the username field. "-12" and "-18" show icon tips. Any other code, or a null
     * result, falls back to local login.
     */
    private void handleLoginResult(ContentValues result) {
        if (result != null) {
            String responseCode = (String) result.get("code");
            if ("0".equals(responseCode)) {
                /* Save user info when succeeded */
                loginManager.setState(result, username);
                // Stores the login state and the user record before the first login time is read
                // and routing starts.
                loginManager.insertUser((String) result.get("uid"), password, username);
                // "" until this user's first login time is saved (in release)
                firstLoginTime = Preference.getInstance_2().readFirstLoginTime(PageExtra.getUid());

				/* Call checkBuy */
                checkBuy();
				/*
				 * handleSubjectResult reads the last studied subject, then
				 * startSyncService then sync data and openMainTab
				 */
                // from == 1 marks a successful online login, which makes handleSubjectResult start
                // the sync service.
                handleSubjectResult(1); // Means loginSucceed

                // Broadcast 广播通知其他页面登陆状态改变
                sendBroadcast(new Intent("com.obdera.med.phone.Login"));
				/* 启动推送服务。 */
                startJpushService();
                /* 统计用户的登录 */
                String platformSourceID = "1"; // 手机传1
                // The analytics thread comes from the application, which must therefore be a
                // ModelApplication. Its interval of 120000 ms is two minutes.
                com.obdera.frame.analysis.AnalysisThread analysis = ((ModelApplication) getApplication()).getAnalysisThread();
                analysis.setInterval(120000L);
                analysis.setPlatformSource(platformSourceID);
                analysis.start();
                // 通知更新账号
                sendBroadcast(new Intent("personalActivity"));
                // 更新位置信息
                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                    // Location updates start only with a network, as the push service does in
                    // startJpushService.
                    startService(new Intent(getApplicationContext(), UpdateUserLocationService.class));
                }
            } else if ("-4".equals(responseCode)) {
                userNameEditText.requestFocus();
                tipDisplayer.showTip(R.string.login_error_pass, 0);
            } else if ("-1".equals(responseCode)) {
                userNameEditText.requestFocus();
                tipDisplayer.showAnchoredTip(R.string.login_error, userNameLine);
            } else if ("-5".equals(responseCode)) {
                userNameEditText.requestFocus();
                tipDisplayer.showTip(R.string.login_error_username, 0);
            } else if ("-12".equals(responseCode)) {
                tipDisplayer.showIconTip(R.drawable.course_labelzy, R.string.login_more_device);
            } else if ("-18".equalsIgnoreCase(responseCode)) {
                tipDisplayer.showIconTip(R.drawable.course_labelzy, R.string.login_out_device); // 超过设备数量
            } else {
                fallbackLogin();
            }
        } else {
            fallbackLogin();
        }
    }

    /**
     * from is 1 for an online login, which alone starts SyncService; local logins pass 0. With no
     * saved subject, the method opens targetClass or calls finishAfterLogin. A subject that
     * differs from PageExtra's (null counts as different) first saves the subject, board, name and
     * purchase flag, then opens targetClass or the main tab. For the same subject, for example
     * "12" against a stored "12", it opens targetClass or calls finishAfterLogin.
     */
    private void handleSubjectResult(int from) {
        ContentValues cv = loginManager.getLastSubjectID();

        if (cv != null) {
            // 保存手机端登录获得的subjectid到sp
            String subjectid = cv.getAsString("subjectid");
            String boardid = cv.getAsString("boardid");
            String subjectname = cv.getAsString("subjectname");

            // Get whether the subject is the same as before
            boolean isSame = subjectid != null && subjectid.equals(PageExtra.getSubjectid());
            if (from == 1) {
                startSyncService();
            }

            if (!isSame) {
                // Save the eduSubject
                PageExtra.setSubjectid(subjectid);
                Preference.getInstance_2().writeBoardID(boardid);
                PageExtra.setSubjectName(subjectname);

                // Save whether the course is bought
                boolean hasBought = CourseUserCourseService.hasBuyThisCourse(subjectid,
                        PageExtra.getUid());
                // Computed from data already stored locally; checkBuy may set the flag again when
                // its request returns.
                PageExtra.setBuy(hasBought);
                if (hasTargetClass()) {
                    startActivity(new Intent(activity, targetClass));
                    finish();
                } else {
                    openMainTab();
                }
            } else {
                if (hasTargetClass()) {
                    startActivity(new Intent(activity, targetClass));
                    finish();
                } else {
                    finishAfterLogin();
                }
            }
        } else {
            if (from == 1) {
                startSyncService();
            }
            if (hasTargetClass()) {
                startActivity(new Intent(activity, targetClass));
                finish();
            } else {
                finishAfterLogin();
            }
        }
    }

    private boolean hasTargetClass() {
        return targetClass != null;
    }

    private void startSyncService() {
        Intent intent_sync = new Intent(activity, SyncService.class);
        activity.startService(intent_sync);
    }

    private void openMainTab() {
        Intent it = new Intent();
        // The main tab starts a new task: every other screen is closed.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.putExtra("fromSplash", true);
        it.setClass(this, TabMainActivity.class);
        this.setResult(131075);
        startActivity(it);
        finish();
    }

    /**
     * A null key_intent starts a fresh main tab task, and an unknown value opens nothing. The
     * login screen finishes in every case.
     */
    private void finishAfterLogin() {
    	/* 根据key_intent 状态判断跳转界面
    	 * 1. “value_course_buy”：跳转“专业”页面
    	 * 2. “value_course_report”：成绩分析
    	 * */
        if (keyIntent != null) {
            if ("value_course_buy".equals(keyIntent)) {
                openMajorPage();
            } else if ("value_course_report".equals(keyIntent)) {
                openActivityOf(BaoGaoActivity.class);
            }
        } else {
            Intent it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            it.setClass(this, TabMainActivity.class);
            this.setResult(131075);
            startActivity(it);
        }
        finish();
    }

    private void openActivityOf(Class<?> clazz) {
        startActivity(new Intent(activity, clazz));
    }

    // 开启推送服务
    final void startJpushService() {
        // The push service starts only when a network is available.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), JpushService.class);
            startService(intent);
        }
    }

    /***********************************************************************************************
     * Utilities
     **********************************************************************************************/

    // Leaving the login screen
    private void leaveLogin() {
        // fromSource is read again from the intent. Only "personal" triggers the personalActivity
        // broadcast before the screen finishes with the slide-down exit animation.
        fromSource = getIntent().getStringExtra("from");
        // if fromsource is from personal center
        String isPersonal = "personal";
        if ((fromSource != null) && (isPersonal.equals(fromSource))) {
            fromSource = null;
            // return to personal center
            Intent intent = new Intent("personalActivity");
            sendBroadcast(intent);
        }
        finish();
        overridePendingTransition(0, R.anim.activity_down_out);
    }
    private View.OnFocusChangeListener focusListenerPwd = new PasswordFocusListener(this);

    private View.OnFocusChangeListener focusListenerUser = new UserNameFocusListener(this);

    public void callService() {
        // The number comes from a string resource. The dialog offers to call it, and its confirm
        // button opens the dialer through CallServiceClickListener.
        final String num = getString(R.string.customer_phone_num1);
        String tel = "tel:" + num;
        String ddhf = "拨打" + num + "咨询";
        ExitDialog cdg = new ExitDialog(activity);
        cdg.show();
        ExitDialog.ExitView cdgViews = cdg.getExitView();
        cdgViews.title.setText(ddhf);
        cdgViews.ok.setText("确定");
        cdgViews.ok.setOnClickListener(new CallServiceClickListener(this, tel, cdg));

    }

    private TextWatcher textWatcher = new PasswordTextWatcher(this);

    /**
     * The two-argument AlertDialog.Builder constructor exists from API 11, so older versions use
     * the one-argument form; the theme argument differs between 11–13 and 14 and up.
     */
    @TargetApi(14)
    private void showKickedDialog(Context context) {
        AlertDialog.Builder builder;
        if(11 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 14){
            builder = new AlertDialog.Builder(context, 2);
        } else if (Build.VERSION.SDK_INT >= 14) {
            builder = new AlertDialog.Builder(context, 4);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        if (StringUtil.isEmpty(watchDogMessage)) {
            watchDogMessage = "您的账号已在其它终端登录，当前终端即将下线。";
        }
        // The dialog can be cancelled, which leaves the login screen through
        // KickedDialogCancelListener. "重新登录" stays on the screen and clears the password.
        builder.setCancelable(true).setOnCancelListener(new KickedDialogCancelListener(this))
                .setTitle("下线通知").setMessage(watchDogMessage)
                .setPositiveButton("重新登录", new ReloginClickListener(this)).create().show();
    }
    //专业
    private void openMajorPage() {
        // -1 marks a failed parse. Integer.valueOf throws NumberFormatException on null or
        // non-numeric text; that is caught, so -1 remains and only an error is logged. Any id
        // other than 65 and -1 opens ChooseSubjectAndCourseActivity with Major_Id.
        int majorId = -1;
        try {
            majorId = Integer.valueOf(PageExtra.getMajorid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Intent intent = null;
        //专业Id为65时显示专业列表页面
        if (65 == majorId) {
            intent = new Intent(activity, MajorAreaListActivity.class);
            intent.putExtra("Major_Id", majorId);
            startActivity(intent);
        } else if (-1 != majorId) {
            intent = new Intent(activity, ChooseSubjectAndCourseActivity.class);
            intent.putExtra("Major_Id", majorId);
            startActivity(intent);
        } else {
            //数字格式转换异常
            Log.e("shop", "major id 错误!");
        }
    }
    private void openRegister() {
        Intent intent = new Intent(activity, RegisterWebActivity.class);
        this.setResult(131075);
        startActivity(intent);
        // Registration slides in from the left while the login screen stays open beneath it.
        overridePendingTransition(R.anim.activity_left_in, 0);
    }

    /**
     * Trimmed, so "  " becomes "" and fails validation. The password getter below trims too, so "
     * abc " is submitted as "abc".
     */
    final String getUsernameText() {
        return userNameEditText.getText().toString().trim();
    }

    final String getPasswordText() {
        return passwordEditText.getText().toString().trim();
    }

    private void openRetrievePassword() {
        startActivity(new Intent(activity, LoginRetryPwsActivity.class));
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown forced.
     */
    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    // 拉取"我的课程"(写入course_user_course), 到达后刷新当前科目的购买状态
    private void checkBuy() {
        // Asynchronous subject request. When it arrives, the buy flag is recomputed for the
        // current subject if one is set; errors are only logged. It runs alongside
        // handleSubjectResult, which computes its own flag from the data stored at that moment.
        ListModelImpl<Subject> loader = new ListModelImpl<Subject>(RequestTypeImpl.Subject);
        loader.registerDataSetObserver(new AsyncObserver() {
            @Override
            public void onChanged() {
                if (StringUtil.isNotNull(PageExtra.getSubjectid())) {
                    PageExtra.setBuy(CourseUserCourseService.hasBuyThisCourse(PageExtra.getSubjectid(), PageExtra.getUid()));
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger.w(TAG, "checkBuy: " + ex);
            }
        });
        loader.start();
    }

    /***********************************************************************************************
     * Helpers
     **********************************************************************************************/

    /**
     * 登录页的提示: 进度框, 贴在输入框下划线下的提示, 带图标的提示和普通提示. 显示提示前先关掉进度框.
     */
    static class TipDisplayer {
        /**
         * Milliseconds before an anchored tip closes itself.
         */
        private static final long ANCHORED_TIP_TIME = 2000;
        private final Activity activity;
        private PopupWindow anchoredTip;

        TipDisplayer(Activity activity) {
            this.activity = activity;
        }

        void showProgress(String message) {
            DialogHelper.showLoading(activity, message);
        }

        void hideProgress() {
            DialogHelper.destroyLoading(activity);
        }

        /**
         * Every tip first closes the progress dialog and any earlier anchored tip. An anchor not
         * attached to a window falls back to a toast.
         */
        void showAnchoredTip(int textId, View anchor) {
            hideProgress();
            dismissAnchoredTip();
            if (anchor == null || anchor.getWindowToken() == null) {
                MyToast.show(activity, textId);
                return;
            }
            TextView text = new TextView(activity);
            text.setText(textId);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xcc333333);
            text.setPadding(16, 8, 16, 8);
            final PopupWindow tip = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tip.setOutsideTouchable(true);
            tip.showAsDropDown(anchor);
            anchoredTip = tip;
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closes the tip only if it is still the current one. For example, tip A opens
                    // at 0 ms and tip B at 1500 ms: A's timer at 2000 ms finds B and leaves it,
                    // and B closes at 3500 ms.
                    if (anchoredTip == tip) {
                        dismissAnchoredTip();
                    }
                }
            }, ANCHORED_TIP_TIME);
        }

        /**
         * Builds an icon with white text on a dark translucent background. The custom view
         * replaces the text given to makeText, and the toast is centred on screen.
         */
        void showIconTip(int iconId, int textId) {
            hideProgress();
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xcc333333);
            layout.setPadding(16, 12, 16, 12);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconId);
            layout.addView(icon);
            TextView text = new TextView(activity);
            text.setText(textId);
            text.setTextColor(Color.WHITE);
            text.setPadding(12, 0, 0, 0);
            layout.addView(text);
            Toast toast = Toast.makeText(activity, textId, Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        void showTip(int textId, int duration) {
            hideProgress();
            MyToast.show(activity, textId, duration);
        }

        /**
         * Called from the activity's release, so no progress dialog or popup outlives the screen.
         */
        void release() {
            hideProgress();
            dismissAnchoredTip();
        }

        private void dismissAnchoredTip() {
            if (anchoredTip != null) {
                anchoredTip.dismiss();
                anchoredTip = null;
            }
        }
    }

    /**
     * 点眼睛图标切换密码明文/密文, 光标留在末尾.
     */
    static class PasswordVisibilityHelper {
        /**
         * Starts false to match the masked field; the toggle is dimmed to 0.4 alpha while the
         * password is hidden.
         */
        private boolean visible;

        PasswordVisibilityHelper(Context context) {
        }

        void bind(final ImageView toggle, final EditText password) {
            toggle.setAlpha(0.4f);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visible = !visible;
                    password.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                            : PasswordTransformationMethod.getInstance());
                    // Puts the cursor back at the end after the switch.
                    password.setSelection(password.getText().length());
                    toggle.setAlpha(visible ? 1f : 0.4f);
                }
            });
        }
    }

    // 输入框获得焦点时下划线变色, 有内容时显示删除图标
    static void markField(LoginActivity act, EditText field, View line, View delete, boolean hasFocus) {
        // A focused field's line takes title_bg, an unfocused one a light grey. The delete icon
        // shows only while the field is focused and non-empty.
        line.setBackgroundColor(hasFocus ? act.getResources().getColor(R.color.title_bg) : 0xffdddddd);
        delete.setVisibility(hasFocus && field.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    static class PasswordFocusListener implements View.OnFocusChangeListener {
        private final LoginActivity activity;

        PasswordFocusListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            markField(activity, activity.passwordEditText, activity.pwdLine, activity.passDeleteButton, hasFocus);
        }
    }

    static class UserNameFocusListener implements View.OnFocusChangeListener {
        private final LoginActivity activity;

        UserNameFocusListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            markField(activity, activity.userNameEditText, activity.userNameLine, activity.userDeleteButton, hasFocus);
        }
    }

    // 有密码才能点登录
    static class PasswordTextWatcher implements TextWatcher {
        private final LoginActivity activity;

        PasswordTextWatcher(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clickable exactly while the password has text, so clearing it disables login again.
            // The delete icon is refreshed as typing adds or removes text.
            activity.loginButton.setClickable(s.length() > 0);
            markField(activity, activity.passwordEditText, activity.pwdLine, activity.passDeleteButton,
                    activity.passwordEditText.hasFocus());
        }
    }

    // 在线登录的请求结束: 关掉进度框, 有结果交给loginResultListener, 请求失败时改用本地登录
    static class LoginCallback implements FaqRequestInterface<ContentValues> {
        private final LoginActivity activity;

        LoginCallback(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void successCallBack(ContentValues result) {
            // Both paths close the progress dialog. A failed request goes straight to
            // fallbackLogin, without passing through handleLoginResult.
            activity.tipDisplayer.hideProgress();
            activity.loginResultListener.successCallBack(result);
        }

        @Override
        public void failCallBack() {
            activity.tipDisplayer.hideProgress();
            activity.fallbackLogin();
        }
    }

    static class LoginResultListener implements FaqRequestInterface<ContentValues> {
        private final LoginActivity activity;

        LoginResultListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void successCallBack(ContentValues result) {
            activity.handleLoginResult(result);
        }

        @Override
        public void failCallBack() {
            // handleLoginResult treats null as a failure and falls back to local login.
            activity.handleLoginResult(null);
        }
    }

    // 本地登录(没有网络或在线登录失败时)
    static class LoginManagerCallback implements LoginDataController.LoginLocalInterface {
        private final LoginActivity activity;

        LoginManagerCallback(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void successBack(User user) {
            // A local success fills PageExtra with uid, name and logged-in state. It also saves
            // the uid as the last uid, so the next offline login reads this user's saved
            // passwords.
            activity.tipDisplayer.hideProgress();
            PageExtra.setUid(user.getUid());
            PageExtra.setUserName(user.getName());
            PageExtra.setLogin(true);
            PreferenceManager.setLastUid(user.getUid());
            activity.sendBroadcast(new Intent("com.obdera.med.phone.Login"));
            // Routes with from 0, so no SyncService starts; checkBuy and the push service are not
            // called on this path.
            activity.handleSubjectResult(0);
        }

        @Override
        public void failBack() {
            // A local failure shows the error under the username line, with no further fallback.
            activity.userNameEditText.requestFocus();
            activity.tipDisplayer.showAnchoredTip(R.string.login_error, activity.userNameLine);
        }
    }

    // 拨打客服电话
    static class CallServiceClickListener implements View.OnClickListener {
        private final Activity activity;
        private final String tel;
        private final ExitDialog dialog;

        CallServiceClickListener(Activity activity, String tel, ExitDialog dialog) {
            this.activity = activity;
            this.tel = tel;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
        }
    }

    // 被踢下线后不重新登录: 离开登录页
    static class KickedDialogCancelListener implements DialogInterface.OnCancelListener {
        private final LoginActivity activity;

        KickedDialogCancelListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the kicked dialog leaves the screen the same way Back does.
            activity.leaveLogin();
        }
    }

    // 重新登录: 清空密码等待输入
    static class ReloginClickListener implements DialogInterface.OnClickListener {
        private final LoginActivity activity;

        ReloginClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Guards a password field that is not yet bound, since this dialog can open from
            // initData.
            if (activity.passwordEditText != null) {
                activity.passwordEditText.setText("");
                activity.passwordEditText.requestFocus();
            }
        }
    }

}
