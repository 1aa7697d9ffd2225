package com.obdera.med.phone.app.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.global.ContextHolder;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.AppConfig;
import com.obdera.med.phone.app.data.AppUserSession;
import com.obdera.med.phone.app.data.OfflineCourseCleaner;
import com.obdera.med.phone.app.data.UserInfo;
import com.obdera.med.phone.app.login.LoginManager;
import com.obdera.med.phone.app.service.CourseService;
import com.obdera.med.phone.app.service.JpushService;
import com.obdera.med.phone.app.service.SyncService;
import com.obdera.med.phone.app.service.UpdateUserLocationService;
import com.obdera.med.phone.app.ui.widget.ConfirmDialog;
import com.obdera.med.phone.app.util.FaqTipHelper;
import com.obdera.med.phone.app.util.StudyTimeHelper;
import com.obdera.med.phone.app.util.TipDisplayer;
import com.obdera.med.phone.faq.ui.widget.ResponseListener;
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
     * Also the tag used to cancel this screen's pending requests in release().
     */
    static final String TAG = LoginActivity.class.getSimpleName();

    public EditText userNameEditText, passwordEditText;
    public Button loginButton;
    public ImageView passViewButton, passDeleteButton, userDeleteButton;
    public View userNameLine, pwdLine;

    private TextView callServiceView, getBackPwdView;
    private TextView titleView, leftButtonView,rightButtonView;

    private PasswordVisibilityHelper passwordVisibilityHelper;

    TipDisplayer tipDisplayer;
    LoginManager loginManager;
    String username;
    private String password;
    String firstLoginTime;

    private String fromSource;
    private String keyIntent;
    private String logoutExtra;
    private Class<?> targetClass;

    boolean loginRequested = false;

    // 如果kickLogout不为空，标明是被踢出
    private String kickLogout = null;
    private String watchDogMessage = null;

    // Callback when login request is finished.
    private ResponseListener<ContentValues> loginCallback = new LoginCallback(this);

    public ResponseListener<ContentValues> loginResultListener = new LoginResultListener(this);

    private LoginManager.Callback loginManagerCallback = new LoginManagerCallback(this);

    // Callback when subject request is finished.
    private ResponseListener<String> subjectCallback = new SubjectCallback(this);

    ResponseListener<String> userCallback = new UserInfoCallback(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.login_layout);
    }

    @Override
    protected void initData() {
        tipDisplayer = new TipDisplayer(activity);
        loginManager = new LoginManager(activity);
        passwordVisibilityHelper = new PasswordVisibilityHelper(activity);

        fromSource = getIntent().getStringExtra("from");
        keyIntent = getIntent().getStringExtra("key_intent");
        logoutExtra = getIntent().getStringExtra("EXTRA_LOGOUT");
        kickLogout = getIntent().getStringExtra("KICK_LOGOUT");
        watchDogMessage = getIntent().getStringExtra("WatchDog_message");
        // When set, a successful login opens this class instead of the main tab or key_intent
        // page.
        targetClass = (Class<?>) getIntent().getSerializableExtra("CLASS_EXTRA");
        // 弹出被踢出的登录对话框
        if (!TextUtils.isEmpty(kickLogout)) {
            // Runs from initData, before the views are looked up, so the dialog must not depend on
            // this screen's views.
            showKickedDialog(activity);
        }

    }
    
    /**
     * Pre-fills the name of the last saved user, if any.
     */
    private void fillSavedUsername() {
        UserInfo existingUser = loginManager.getLastUser();
        if (existingUser != null) {
            userNameEditText.setText(existingUser.getUserName());
        }
    }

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
        rightButtonView.setBackgroundDrawable(null);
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
        // Must come after setOnClickListener, which makes the view clickable again.
        loginButton.setClickable(false);
    }

    @Override
    protected void initViews() {
        fillSavedUsername();
        applyUsernameColor();
    }

    @Override
    protected void release() {
        BaseApplication.getInstance().cancelPendingRequests(TAG);
        // 保存第一次登陆时间
        if ("".equals(firstLoginTime)) {
            firstLoginTime = DateUtil.format(new Date());
            AppConfig appconfig = AppConfig.getInstance();
            appconfig.saveFirstLoginTime(AppUserSession.getUserId(), firstLoginTime);
            Logger.info(TAG, "time sp:" + AppConfig.getInstance().getFirstLoginTime(AppUserSession.getUserId()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here so leaving always goes through leaveLogin and its exit
            // animation.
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
                // The keyboard is hidden only after the login attempt has started.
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
        // Both fields are trimmed, so input made only of spaces counts as empty.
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
            fallbackLogin();
            return;
        }

        doLoginRequest();


    }

    // Do login request
    final void doLoginRequest() {
        tipDisplayer.showProgress(getString(R.string.login_being_now));
        loginManager.setLoginListener(loginCallback);
        loginManager.setCheckListener(loginResultListener);
        loginManager.login(activity, username, password);
    }

    // Fallback to old login routines
    private void fallbackLogin() {
        // With online-only login, a tip appears only when the network is down; in any other case
        // this method shows nothing.
        if (AppConfig.getInstance().isOnlineLoginOnly()) {
            if (!NetUtil.isNetworkAvailable(activity)) {
                tipDisplayer.showIconTip(R.drawable.course_labelzy, R.string.global_no_internet);
            }
        } else {
            loginManager.setLocalCallback(loginManagerCallback);
            // The local login uses the application context instead of this activity.
            loginManager.login(ContextHolder.getContext(), username, password);
        }
    }

    private void handleLoginResult(ContentValues result) {
        if (result != null) {
            String responseCode = (String) result.get("code");
            // Code "0" is success; the listed negative codes each show their own tip, and any
            // other code or a null result goes to fallbackLogin.
            if ("0".equals(responseCode)) {
                /* Save user info when succeeded */
                loginManager.saveUser(result, username);

				/* Call checkBuy */
                loginManager.checkBuy(activity);
				/*
				 * Call get subject Succeed then call handleSubjectResult and
				 * startSyncService then sync data and openMainTab, other case
				 * fallback to openMainTab
				 */
                loginManager.setSubjectListener(subjectCallback);
                // The listener is set before the request so its answer can be delivered.
                loginManager.getSubject((String) result.get("uid"), password, username);
                // from == 1 marks a successful online login, which makes handleSubjectResult start
                // the sync service.
                handleSubjectResult(1); // Means loginSucceed
                // finish() inside handleSubjectResult does not stop this method, so every step
                // below still runs.
                OfflineCourseCleaner.clean(activity);

                // Broadcast 广播通知其他页面登陆状态改变
                sendBroadcast(new Intent("com.obdera.med.phone.Login"));
				/* 启动推送服务。 */
                startJpushService();
                StudyTimeHelper.init(activity, null);
                /* 统计用户的登录 */
                String platformSourceID = AppConfig.getInstance().getPlatformSourceId();
                com.obdera.frame.analysis.AnalysisThread analysis = ((ModelApplication) getApplication()).getAnalysisThread();
                // 120000 ms is an interval of 2 minutes.
                analysis.setInterval(120000L);
                analysis.setPlatformSource(platformSourceID);
                analysis.start();
                // 通知更新账号
                sendBroadcast(new Intent("personalActivity"));
                FaqTipHelper.init(this);
                // 更新位置信息
                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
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
     * Reads the stored subject values. A changed subject updates the session and opens the main
     * tab; an unchanged or missing subject goes to finishAfterLogin. A target class overrides
     * both.
     */
    private void handleSubjectResult(int from) {
        ContentValues cv = loginManager.getSubjectValues();

        if (cv != null) {
            // 保存手机端登录获得的subjectid到sp
            String subjectid = cv.getAsString("subjectid");
            String boardid = cv.getAsString("boardid");
            String subjectname = cv.getAsString("subjectname");

            // Get whether the subject is the same as before
            boolean isSame = loginManager.isSameSubject(subjectid, AppUserSession.getUserId());

            if (!isSame) {
                // Save the eduSubject
                AppUserSession.setSubjectId(subjectid);
                AppUserSession.setBoardId(boardid);
                AppUserSession.setSubjectName(subjectname);

                // Save whether the course is bought
                boolean hasBought = CourseService.isBought(subjectid,
                        AppUserSession.getUserId());
                AppUserSession.setBought(hasBought);
                if (hasTargetClass()) {
                    startActivity(new Intent(activity, targetClass));
                    finish();
                } else {
                    openMainTab();
                }
                // Sync starts only after a successful online login, whether the subject changed or
                // not.
                if (from == 1) {
                    startSyncService();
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
        ((ModelApplication) getApplicationContext()).getActivityManager().finishAllExcept(LoginActivity.class);
        Intent it = new Intent();
        it.putExtra("fromSplash", true);
        it.setClass(this, TabMainActivity.class);
        // The same result code is set in finishAfterLogin and openRegister.
        this.setResult(131075);
        startActivity(it);
        finish();
    }

    /**
     * A key_intent value that matches neither case opens nothing and only finishes this screen.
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
            ((ModelApplication) this.getApplicationContext()).getActivityManager().finishAllExcept(LoginActivity.class);
            Intent it = new Intent();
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
        // Read again from the intent on every call, so clearing fromSource below does not carry
        // over to later calls.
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
        // Must follow finish() so the exit animation replaces the default one.
        overridePendingTransition(0, R.anim.activity_down_out);
    }
    private View.OnFocusChangeListener focusListenerPwd = new PasswordFocusListener(this);

    private View.OnFocusChangeListener focusListenerUser = new UserNameFocusListener(this);

    public void callService() {
        final String num = getString(R.string.customer_phone_num1);
        String tel = "tel:" + num;
        String ddhf = "拨打" + num + "咨询";
        ConfirmDialog cdg = new ConfirmDialog(activity);
        cdg.show();
        ConfirmDialog.ConfirmDialogViews cdgViews = cdg.getViews();
        cdgViews.messageView.setText(ddhf);
        cdgViews.confirmButton.setText("确定");
        cdgViews.confirmButton.setOnClickListener(new CallServiceClickListener(this, tel, cdg));

    }

    private TextWatcher textWatcher = new PasswordTextWatcher(this);

    @TargetApi(14)
    private void showKickedDialog(Context context) {
        AlertDialog.Builder builder;
        // The two-argument Builder constructor exists only from API 11; older levels use the
        // one-argument form.
        if(11 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 14){
            builder = new AlertDialog.Builder(context, 2);
        } else if (Build.VERSION.SDK_INT >= 14) {
            builder = new AlertDialog.Builder(context, 4);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Falls back to a default message when the intent gave none.
        if (StringUtil.isEmpty(watchDogMessage)) {
            watchDogMessage = "您的账号已在其它终端登录，当前终端即将下线。";
        }
        builder.setCancelable(true).setOnCancelListener(new KickedDialogCancelListener(this))
                .setTitle("下线通知").setMessage(watchDogMessage)
                .setPositiveButton("重新登录", new ReloginClickListener(this)).create().show();
    }
    //专业
    private void openMajorPage() {
        // -1 marks a failed parse; Integer.valueOf throws NumberFormatException on null as well as
        // on non-numeric text.
        int majorId = -1;
        try {
            majorId = Integer.valueOf(AppUserSession.getMajorId());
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
        overridePendingTransition(R.anim.activity_left_in, 0);
    }

    /**
     * Never returns null; the text is trimmed of leading and trailing spaces.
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

    public void hideKeyboard(IBinder token) {
        // A null token means the view has no window, so there is nothing to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
