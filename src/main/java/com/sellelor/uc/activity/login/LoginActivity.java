/*
 * Runs the sign-in screen: it restores the last saved account and decrypted password into the
 * form, and it lets the user pick or delete accounts from a history strip that slides in under the
 * account field. Validation runs first, then a background UserLoginTask calls the user manager.
 * handleLoginResult either shows an error or, on success, saves the credentials and looks up a
 * welcome skin image. From there it goes either to a company-logo screen or through goToNextPage's
 * chain of follow-up screens to the main screen. The isLogining flag, set before the task starts
 * and cleared when it finishes, blocks clicks, the back key and field editing in between. Five
 * quick taps on the logo open a server-environment switcher.
 */
package com.sellelor.uc.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.login.LoginCompleteTextView.OnDropDownListener;
import com.sellelor.uc.activity.login.task.LoadSkinAsyncTask;
import com.sellelor.uc.adapter.GalleryAccountAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DESEncryptUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UmengUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.JoinConfUtil;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.WelcomPageImage;
import com.sellelor.uc.rest.UCClient;
import com.cydelix.sdk.TangInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener,
    OnLayoutChangeListener, TextView.OnEditorActionListener
{
    public static final String TAG = "LoginActivity";

    /**
     * Set to this activity in onCreate before any other setup; loginInBackground and
     * handleLoginResult test it for null before they use it.
     */
    Context context;
    private View rootView;
    private LinearLayout layoutView;
    private ImageView loginLogoIV;
    private LoginCompleteTextView accountTV; // 账号输入框
    EditText passwordEdit; // 密码输入框
    private TextView forgotPwdBtn; // 忘记密码按钮
    private Button domainBtn; // 域名按钮
    private Button loginBtn; // 登录按钮
    private ImageButton accountClearBtn; // 账号清除按钮
    private ImageButton pwdClearBtn; // 密码清除按钮
    private ImageButton accountShowBtn;// 历史记录展开按钮

    private AlertDialog pDialog; // 提示对话框，仅用于切换环境
    /**
     * Current account and password shared by initData, onNewIntent, the account watcher,
     * attemptLogin and onStart; onStart copies them into the two input fields.
     */
    String account;
    String password;
    /**
     * Logo taps counted toward the five-tap environment menu; reset to 0 by showChangeEnvirMenu
     * and when a tap comes more than 10 seconds after the first.
     */
    private int mClickCount = 0;
    /**
     * Time in milliseconds of the first tap in the current five-tap run, compared against later
     * taps in setOnFiveClickListener.
     */
    private long mFirstClickTime;
    private GalleryAccountAdapter mAdapter; // 历史记录条目适配器
    private RecyclerView mRecyclerViewHorizontal; // 历史记录条目容器
    private RelativeLayout pwTransLayout; // 需滑动的密码布局
    private RelativeLayout topErrorLayout; // 错误提示控件
    private TextView topErrorTv; // 错误提示文本
    private ImageView logoRotateImg; // logo旋转图像
    private View login_account_ll; // 其他帐号登录类型，跳转到公司帐号登录界面

    /**
     * Request code for AdvancedOptionsActivity; onActivityResult only acts on results that carry
     * this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_ADVANCE_OPTIONS = 1;

    /** 保存上次输入的账号，如果账号修改手机号，密码清空 */
    String lastInputAccount;

    /** 账号下拉框状态 */
    boolean isDropDownShowing = false;

    /** 处于登录状态标志 */
    private boolean isLogining;
    /**
     * Static flag set to true in UserLoginTask.onPreExecute, so it stays readable from other
     * classes without an instance of this screen.
     */
    public static boolean isLogin = false;

    /**
     * Task of the login in progress, or null; onLoginFinished and onCancelled set it back to null.
     */
    UserLoginTask loginTask = null;

    /** 登录前一个页面传过来的参数标志 */
    boolean extraFlag = false;

    /** 登录耗时记录用（umeng统计） */
    private long loginStartTime;

    /** 历史账号列表展开折叠的动画时间 */
    private static int FOLDSHOW_DURATION = 800;

    /**
     * Skin lookup started by getLogoImg; onDestroy gives it a null listener before the activity is
     * torn down.
     */
    private LoadSkinAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window is made full screen and loses its title bar before setContentView, because
        // Android requires requestWindowFeature to be called before content is set.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
        setContentView(R.layout.init_login);

        context = this;
        // Views are looked up first, then listeners are attached to them, then saved data is
        // loaded; swapping this order would make initListener or initData touch null views.
        initView();
        initListener();
        initData();
    }

    /**
     * <p>
     * Title: initView
     * </p>
     * <p>
     * Description:初始化控件对象
     * </p>
     */
    private void initView()
    {
        rootView = findViewById(R.id.common_root_view);
        layoutView = (LinearLayout)findViewById(R.id.useable_layout);
        loginLogoIV = (ImageView)findViewById(R.id.init_loginlogo_iv);
        accountTV = (LoginCompleteTextView)findViewById(R.id.init_loginaccount_tv);
        passwordEdit = (EditText)findViewById(R.id.init_loginpwd_tv);
        // Masks the password characters whatever input type the layout declares.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        forgotPwdBtn = (TextView)findViewById(R.id.init_forgotpwd_linkbtn);
        domainBtn = (Button)findViewById(R.id.init_domain_btn);
        loginBtn = (Button)findViewById(R.id.init_login_btn);
        accountClearBtn = (ImageButton)findViewById(R.id.init_loginaccount_clear_btn);
        pwdClearBtn = (ImageButton)findViewById(R.id.init_loginpwd_clear_btn);
        accountShowBtn = (ImageButton)findViewById(R.id.init_loginaccount_fold_btn);
        logoRotateImg = (ImageView)findViewById(R.id.init_logo_animation_img);
        topErrorLayout = (RelativeLayout)findViewById(R.id.top_tips_layout);
        topErrorTv = (TextView)findViewById(R.id.err_tip_tv);
        mRecyclerViewHorizontal = (RecyclerView)findViewById(R.id.history_account_recyclerview_horizontal);
        pwTransLayout = (RelativeLayout)findViewById(R.id.password_relative_section);
        // The history account strip scrolls horizontally.
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewHorizontal.setLayoutManager(layout);
        /** 设置错误提示的透明度 */
        topErrorLayout.getBackground().setAlpha(25);
        // Alpha 25 out of 255 makes the login button background about 10% opaque;
        // updateLoginBtnState reapplies it whenever the button is disabled.
        loginBtn.getBackground().setAlpha(25);
        logoRotateImg.setVisibility(View.GONE);
        login_account_ll = findViewById(R.id.login_othertype_ll);
        // The other-type login row gets its click listener here rather than in initListener;
        // onClick opens CompanyAccountLoginActivity for it.
        login_account_ll.setOnClickListener(this);
    }

    /**
     * <p>
     * Title: initListener
     * </p>
     * <p>
     * Description:初始化相关监听器
     * </p>
     */
    private void initListener()
    {
        accountTV.setOnFocusChangeListener(this);
        accountTV.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);
        // The two watchers keep the clear buttons and the login button state in step with the text
        // on every edit.
        accountTV.addTextChangedListener(txtAccountWatcher);
        passwordEdit.addTextChangedListener(txtPwdWatcher);
        domainBtn.setOnClickListener(this);
        forgotPwdBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        accountTV.setOnClickListener(this);
        accountClearBtn.setOnClickListener(this);
        pwdClearBtn.setOnClickListener(this);
        accountShowBtn.setOnClickListener(this);
        rootView.setOnClickListener(this);
        rootView.addOnLayoutChangeListener(this);
        // Attaches the five-tap listener to the logo only when the app_domain_switch resource is
        // true.
        setOnFiveClickListener(loginLogoIV);
        // Keeps isDropDownShowing in step with the account field's own drop-down; the fold button
        // and the root touch listener read this flag.
        accountTV.setListener(new OnDropDownListener()
        {
            @Override
            public void onDropDownDismiss()
            {
                isDropDownShowing = false;
            }

            @Override
            public void onDropDownShow()
            {
                isDropDownShowing = true;
            }
        });

        // Any touch on the root view closes an open account drop-down, and the listener returns
        // false so that the touch still reaches onClick, where a root click hides the keyboard.
        rootView.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent v)
            {
                if (view.getId() != accountShowBtn.getId())
                {
                    if (isDropDownShowing)
                    {
                        accountTV.dismissDropDown();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 五次快速点击
     */
    private void setOnFiveClickListener(ImageView logoIV)
    {
        // When the resource flag is false, the logo gets no tap listener at all, so the
        // environment menu cannot be reached.
        boolean allowDomainSwitch = getResources().getBoolean(R.bool.app_domain_switch);
        if (!allowDomainSwitch)
        {
            LogUtil.i(TAG, "setOnFiveClickListener->allowDomainSwitch value:false");
            return;
        }
        logoIV.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftInput(rootView);
                // The fifth tap opens the menu once four taps have been counted, without checking
                // the time again. For example, taps at 0, 2, 4 and 6 seconds bring the count to 4,
                // and the next tap shows the menu.
                if (mClickCount >= 4)
                {
                    showChangeEnvirMenu();
                }
                else
                {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (mClickCount == 0)
                    {
                        mFirstClickTime = currentTime;
                    }
                    else
                    {
                        // A tap more than 10 seconds after the first one starts a new run. For
                        // example, taps at 0 s and 11 s leave the count at 1, with 11 s as the new
                        // start.
                        if (currentTime - mFirstClickTime > 10 * 1000)
                        {
                            mClickCount = 0;
                            mFirstClickTime = currentTime;
                        }
                    }
                    mClickCount++;
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        int id = view.getId();

        if (id == R.id.init_loginaccount_tv)
        {
            // On gaining focus the clear button shows only if the account field has text; on
            // losing focus it always hides.
            if (hasFocus)
            {
                updateClearBtnVisibility();
            }
            else
            {
                accountClearBtn.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.init_loginpwd_tv)
        {
        }
    }

    /**
     * 切换环境菜单
     */
    private void showChangeEnvirMenu()
    {
        // The tap counter is reset first, so the next five-tap run starts from zero after the
        // dialog closes.
        mClickCount = 0;
        mFirstClickTime = 0;
        final String[] items = context.getResources().getStringArray(R.array.envir);

        // The title shows the current environment from getCurEnvir, and the preselected row comes
        // from getCheckItem; both rely on the envir array listing the environments in the same
        // order as the switch below.
        pDialog = new AlertDialog.Builder(this).setTitle(String.format(getString(R.string.login_change_envir),
            getCurEnvir(items))).setSingleChoiceItems(items, getCheckItem(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Rows 0 to 3 map to the four environment hosts in the same order that
                // getCheckItem checks them; any other index does nothing besides closing the
                // dialog.
                switch (which)
                {
                    case 0:
                        changeEnvir("testcloud.example");
                        break;
                    case 1:
                        changeEnvir("devcloud.example");
                        break;
                    case 2:
                        changeEnvir("betacloud.example");
                        break;
                    case 3:
                        changeEnvir("oncloud.example");
                        break;
                }
            }
        }).setNegativeButton(getString(R.string.common_cancel_btn_title), null).show();
        // The environment dialog can only be closed by picking a row or pressing cancel, not by
        // touching outside it.
        pDialog.setCanceledOnTouchOutside(Boolean.FALSE);
    }

    private String getCurEnvir(String[] items)
    {
        String curEnvir = null;
        // Maps the index from getCheckItem to the label at that position in items; for an
        // unrecognized environment getCheckItem gives -1 and this returns null.
        switch (getCheckItem())
        {
            case 0:
                curEnvir = items[0];
                break;
            case 1:
                curEnvir = items[1];
                break;
            case 2:
                curEnvir = items[2];
                break;
            case 3:
                curEnvir = items[3];
                break;

        }
        return curEnvir;
    }

    private int getCheckItem()
    {
        // Returns 0 to 3 when the current environment host matches one of the four known hosts,
        // and -1 otherwise.
        String envir = Constants.UC_CURRENT_ENV_SERVER;
        if ("testcloud.example".equals(envir))
        {
            return 0;
        }
        else if ("devcloud.example".equals(envir))
        {
            return 1;
        }
        else if ("betacloud.example".equals(envir))
        {
            return 2;
        }
        else if ("oncloud.example".equals(envir))
        {
            return 3;
        }
        return -1;
    }

    private void changeEnvir(String envir)
    {
        // The cached cluster URL, the current server IP and the stored server URLs are all
        // cleared, so the next request has to resolve its addresses for the new environment.
        Constants.setClusterServerUrl(null);
        Constants.UC_CURRENT_SERVER_IP = null;
        PreferenceMgr mgr = PreferenceMgr.getInstance();
        // The choice is persisted under uc_current_env_key and also written to the in-memory
        // Constants field.
        mgr.setStringConfigValue("uc_current_env_key", envir);
        AppFactory.getDeviceDBHelper().clearAllServerUrl();
        Constants.UC_CURRENT_ENV_SERVER = envir;
        // The conference SDK is set to its ONLINE environment only when the nginx cluster host
        // equals one specific host, and to OFFLINE for every other host.
        if (Constants.getNginxClusterHost().equalsIgnoreCase("bee.example"))
        {
            TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
        }
        else
        {
            TangInterface.initEnvironment(TangInterface.Environment.OFFLINE);
        }
        pDialog.dismiss();
    }

    private void initData()
    {
        // The last saved account and its stored password are loaded here, and onStart later puts
        // them into the form.
        account = PreferenceMgr.getInstance().getStringConfigValue("last_login_user_account");
        password = PreferenceMgr.getInstance().getStringConfigValue("last_login_user_pwd");
        LogUtil.i(TAG, "initData-> mAccount = " + account);
        // 解密密码
        if (!TextUtils.isEmpty(password))
        {
            // Only a non-empty stored password is decrypted; saveLastLoginInfo stores it with
            // DESEncryptUtil.encrypt.
            password = DESEncryptUtil.decrypt(this, password);
        }
        initHistoryAccountsData();
        parseIntentFlag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // A non-empty extra_user_account replaces the current account and clears the password, so
        // the next onStart shows that account with an empty password field.
        String userAccount = intent.getStringExtra("extra_user_account");
        if (!TextUtils.isEmpty(userAccount))
        {
            account = userAccount;
            password = "";
        }

        parseIntentFlag(intent);
    }

    @Override
    protected void onStart()
    {
        accountTV.setText(account);
        passwordEdit.setText(password);

        // Puts the cursor at the end of each restored value; a null value leaves the cursor where
        // it is.
        if (account != null)
        {
            Selection.setSelection(accountTV.getText(), account.length());

        }
        if (password != null)
        {
            Selection.setSelection(passwordEdit.getText(), password.length());
        }

        // The fold arrow shows only when the history adapter exists and has at least one account;
        // initHistoryAccountsData leaves mAdapter null when the list is empty or the query fails.
        if (null != mAdapter && mAdapter.getItemCount() > 0)
        {
            accountShowBtn.setVisibility(View.VISIBLE);
            accountTV.dismissDropDown();
        }
        else
        {
            accountShowBtn.setVisibility(View.GONE);
        }

        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // Runs each time the window gains focus; the global launch flag is removed after the
            // first handling, so later focus changes do nothing.
            handleUCmobileScheme();
        }
    }

    private void handleUCmobileScheme()
    {
        Boolean launchFromScheme = MyApplication.getInstance()
            .getGlobalParams()
            .getAsBoolean("global_ucmobile_launch");
        // A null or false launch flag skips all the work below, including the removal of the two
        // keys.
        if (launchFromScheme != null && launchFromScheme)
        {
            String uri = MyApplication.getInstance()
                .getGlobalParams()
                .getAsString("global_ucmobile_launch_uri");
            if (!TextUtils.isEmpty(uri))
            {
                Uri uriData = Uri.parse(uri);
                LogUtil.d(TAG, "scheme uri: " + uriData.toString());
                // Only goto=conferenceInfo is acted on. For example, conferenceId=123 with an
                // empty wuserId joins conference 123 with user id 0. A missing or non-numeric
                // conferenceId throws, and the exception is logged.
                String gotopage = uriData.getQueryParameter("goto");
                if ("conferenceInfo".equals(gotopage))
                {
                    try
                    {
                        int conferenceId = Integer.valueOf(uriData.getQueryParameter("conferenceId"));
                        String pcode = uriData.getQueryParameter("pcode");
                        String uname = uriData.getQueryParameter("uname");
                        String wemail = uriData.getQueryParameter("wemail");
                        String wuserId = uriData.getQueryParameter("wuserId");
                        JoinConfUtil.joinConfFromInnerLib(this,
                            conferenceId,
                            StringUtil.isEmpty(wuserId) ? 0 : Integer.valueOf(wuserId),
                            uname,
                            0,
                            pcode,
                            "",
                            true,
                            wemail,
                            null);
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(TAG, "parse param error: " + e);
                    }
                }
            }
            // Both launch keys are removed whether or not the join succeeded, so the launch is
            // handled once.
            MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_launch");
            MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_launch_uri");
        }
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        if (task != null)
        {
            task.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * 解析Intent的标志位
     * @param intent
     */
    private void parseIntentFlag(Intent intent)
    {
        Intent data = intent;
        // Reads the boolean extra_flag each time an intent arrives, defaulting to false.
        extraFlag = data.getBooleanExtra("extra_flag", false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean isHandled = false;
        // NEXT moves focus from the account to the password field; DONE tries to log in and hides
        // the keyboard. Any other action is reported as not handled.
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_NEXT:
                requestViewFocus(passwordEdit);
                isHandled = true;
                break;
            case EditorInfo.IME_ACTION_DONE:
                attemptLogin();
                hideSoftInput(rootView);
                isHandled = true;
                break;
            default:
                break;
        }
        return isHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // While a login runs, Back returns false without calling super or moveToBackground.
            // Otherwise the screen goes to the background instead of finishing, and the key is
            // consumed.
            if (isLogining)
            {
                return false;
            }
            moveToBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View v)
    {
        // 正在登陆就不响应其它点击事件
        if (isLogining && v.getId() != R.id.common_root_view)
        {
            return;
        }

        int id = v.getId();
        if (id == R.id.init_login_btn)
        {
            hideSoftInput(rootView);
            // The button is locked during validation and then stays unclickable only if
            // attemptLogin actually started the task; a failed check leaves isLogining false and
            // the button clickable again.
            loginBtn.setClickable(false);
            attemptLogin();
            loginBtn.setClickable(!isLogining);
        }
        else if (id == R.id.init_forgotpwd_linkbtn)// 忘记密码
        {
            showResetPwdMenu();
        }
        else if (id == R.id.init_loginaccount_tv)
        {

        }
        else if (id == R.id.init_loginaccount_clear_btn)// 清除账号和密码
        {
            // Clearing the account also clears the password; the account watcher would do the same
            // once the field becomes empty.
            accountTV.setText("");
            passwordEdit.setText("");
            accountClearBtn.setVisibility(View.GONE);
        }
        else if (id == R.id.init_loginpwd_clear_btn)// 清除密码
        {
            passwordEdit.setText("");
            pwdClearBtn.setVisibility(View.GONE);
        }
        else if (id == R.id.init_domain_btn)// 显示进阶选项界面
        {
            Intent intent = new Intent(context, AdvancedOptionsActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADVANCE_OPTIONS);
        }
        else if (id == R.id.init_loginaccount_fold_btn)// 展开或折叠历史记录
        {
            // The arrow toggles the history strip according to isDropDownShowing. The account text
            // at that moment is saved so that picking a different history account later clears the
            // password.
            if (isDropDownShowing)
            {
                foldAccountListView();
            }
            else
            {
                extendAccountListView();
            }
            lastInputAccount = accountTV.getText().toString().trim();
        }
        else if (id == R.id.common_root_view)
        {
            hideSoftInput(rootView);
        }
        else if (id == R.id.login_othertype_ll)
        {
            Intent intent = new Intent(LoginActivity.this, CompanyAccountLoginActivity.class);
            startActivity(intent);
        }
    }

    private void showResetPwdMenu()
    {
        // Menu items are string resource ids, and the click handler compares against those same
        // ids; reset by phone sends verify type 0, by email sends 1, and cancel only dismisses.
        List<Integer> actionMenu = new ArrayList<Integer>();
        actionMenu.add(R.string.password_reset_by_phone);
        actionMenu.add(R.string.password_reset_by_email);
        actionMenu.add(R.string.msg_cancel_menu_title);
        PromptUtil.showMsgMenu("", actionMenu, context, new OnMenuClickListener()
        {
            @Override
            public void onClick(Dialog dlg, int menuId)
            {
                if (menuId == R.string.password_reset_by_phone)
                {
                    goToResetPwdActivity(0);
                }
                else if (menuId == R.string.password_reset_by_email)
                {
                    goToResetPwdActivity(1);
                }
                if (dlg != null)
                {
                    dlg.dismiss();
                }
            }
        }, false);
    }

    private void goToResetPwdActivity(int verifyType)
    {
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        // The reset screen gets the trimmed account text and the chosen verify type.
        intent.putExtra("extra_user_account", accountTV.getText().toString().trim());
        intent.putExtra("extra_verify_type", verifyType);
        startActivity(intent);
    }

    /**
     * 展开账号列表
     */
    private void extendAccountListView()
    {
        // Slides the password section down by 120 dp over 800 ms to make room for the history
        // strip, which only appears once the slide has finished.
        ObjectAnimator animator = ObjectAnimator.ofFloat(pwTransLayout,
            "TranslationY",
            new float[] {DimenUtil.dp2px(120)}).setDuration(FOLDSHOW_DURATION);
        animator.start();
        animator.addUpdateListener(new AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                // The arrow is kept unclickable on every animation frame so that a second toggle
                // cannot start mid-slide; the end listener makes it clickable again.
                accountShowBtn.setClickable(false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
                Animation mAnimation = AnimationUtil.loadAnimation(appContext, R.anim.fading_in);
                mRecyclerViewHorizontal.startAnimation(mAnimation);
                accountShowBtn.setClickable(true);
                accountShowBtn.setImageResource(R.drawable.input_multi_selectup);
                // The flag is set only when the animation ends, so during the slide the fold
                // button still treats the list as closed.
                isDropDownShowing = true;
            }
        });
    }

    /**
     * 折叠账号列表
     */
    private void foldAccountListView()
    {
        // The strip is hidden at once, before the password section slides back to its resting
        // offset of 0.
        mRecyclerViewHorizontal.setVisibility(View.GONE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(pwTransLayout, "TranslationY", new float[] {DimenUtil.dp2px(0)}).setDuration(FOLDSHOW_DURATION);
        animator.start();
        animator.addUpdateListener(new AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                accountShowBtn.setClickable(false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                mRecyclerViewHorizontal.setVisibility(View.GONE);
                accountShowBtn.setImageResource(R.drawable.input_multi_selectdown);
                isDropDownShowing = false;
                accountShowBtn.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-OK result returns before super is called. For the advanced-options request, the
        // returned domain is only logged.
        if (resultCode != RESULT_OK)
        {
            LogUtil.i(TAG, "onActivityResult->invalid resultCode = %d", resultCode);
            return;
        }

        if (requestCode == REQUEST_CODE_ADVANCE_OPTIONS)
        {
            String advancedDomain = data.getStringExtra("extra_advanced_domain");
            LogUtil.w(TAG, "onActivityResult->the function of advanced options has not finished: %s", advancedDomain);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateClearBtnVisibility()
    {
        // Shows the account clear button only for non-empty text, then rechecks the login button
        // because the account length changed.
        int clearBtnVisibility = (accountTV.length() > 0) ? View.VISIBLE : View.GONE;
        accountClearBtn.setVisibility(clearBtnVisibility);
        updateLoginBtnState();
    }

    /**
     * 动态改变登录按钮的状态
     */
    private void updateLoginBtnState()
    {
        // The button is clickable only when both fields have text. The disabled look is a white
        // background at alpha 25 with white text; the enabled look uses the yellow and dark-blue
        // colors.
        boolean loginBtnEnable = (accountTV.length() > 0 && passwordEdit.length() > 0);
        loginBtn.setClickable(loginBtnEnable);
        if (loginBtnEnable)
        {
            loginBtn.setBackgroundColor(getResources().getColor(R.color.base_yellow));
            loginBtn.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        }
        else
        {
            loginBtn.setBackgroundColor(getResources().getColor(R.color.white));
            loginBtn.getBackground().setAlpha(25);
            loginBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private TextWatcher txtPwdWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Runs after every password edit: the clear button follows whether the field is empty,
            // and the login button state is rechecked.
            int pwdClearBtnVisibility = (passwordEdit.length() > 0) ? View.VISIBLE : View.GONE;
            pwdClearBtn.setVisibility(pwdClearBtnVisibility);
            updateLoginBtnState();
        }
    };

    private TextWatcher txtAccountWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Every edit stores the trimmed account in the account field, and emptying the account
            // also empties the password.
            account = accountTV.getText().toString().trim();

            updateClearBtnVisibility();
            if (account.isEmpty())
            {
                passwordEdit.setText("");
            }
        }
    };

    /**
     * 动态生成上次登录过的账号
     */
    public void initHistoryAccountsData()
    {
        // The adapter and the item listeners are only created when the query succeeds and returns
        // at least one account.
        ReturnMessage rm = AppFactory.getDeviceDBHelper().queryHistoryAccountList();
        if (rm.isSuccessFul())
        {
            final List<HistoryAccount> accountLists = (List<HistoryAccount>)rm.body;
            if (!accountLists.isEmpty())
            {
                mAdapter = new GalleryAccountAdapter(context, (List<HistoryAccount>)rm.body, R.layout.init_history_account_item);

                mRecyclerViewHorizontal.setAdapter(mAdapter);

                mRecyclerViewHorizontal.setItemAnimator(new DefaultItemAnimator());

                // Delete icons start hidden; a long press on any item shows them, and picking an
                // account hides them again.
                mAdapter.setDeleteIconState(false);
                mAdapter.setmOnItemClickListener(new GalleryAccountAdapter.OnItemClickListener()
                {

                    @Override
                    public void onItemLongClick(View v, int position)
                    {
                        // 长按进入删除陈列状态
                        mAdapter.setDeleteIconState(true);
                    }

                    @Override
                    public void onItemClick(View v, int position)
                    {
                        HistoryAccount itemData = mAdapter.getItem(position);
                        int id = v.getId();
                        if (id == R.id.common_portrait_iv)
                        {
                            // Picking a portrait fills the account. The password is cleared only
                            // when the fold button recorded a different account, and the strip
                            // closes with the same 800 ms slide back to offset 0.
                            accountTV.setText(itemData.userAccount);
                            // 账号修改，清空密码
                            if (lastInputAccount != null && !lastInputAccount.equals(itemData.userAccount))
                            {
                                passwordEdit.setText("");
                            }
                            accountTV.setError(null);
                            ObjectAnimator.ofFloat(pwTransLayout,
                                "TranslationY",
                                new float[] {DimenUtil.dp2px(0)}).setDuration(FOLDSHOW_DURATION).start();
                            mRecyclerViewHorizontal.setVisibility(View.GONE);
                            accountShowBtn.setImageResource(R.drawable.input_multi_selectdown);
                            isDropDownShowing = false;
                            mAdapter.setDeleteIconState(false);
                            mAdapter.notifyDataSetChanged();
                        }
                        else if (id == R.id.portrait_delete_icon)
                        {
                            // The account is removed from the strip, from the input field if it is
                            // shown there, from the last-login preference if it matches, and
                            // finally from the device database.
                            mAdapter.removeData(position);
                            // 若被删除的是当前输入的账号，则清空输入框
                            String currentAccount = accountTV.getText().toString().trim();
                            if (currentAccount.equals(itemData.userAccount))
                            {
                                accountTV.setText("");
                            }
                            // 清空上次登录账号记录
                            String account = PreferenceMgr.getInstance().getStringConfigValue("last_login_user_account");
                            // The stored last-login account is compared with the deleted one; only
                            // a match blanks the preference so that the next start does not
                            // restore it.
                            if (account.equals(itemData.userAccount))
                            {
                                PreferenceMgr.getInstance().setStringConfigValue("last_login_user_account", "");
                                LogUtil.i(TAG, "initHistoryAccountsData-> delete account = " + itemData.userAccount);
                            }
                            else
                            {
                                LogUtil.i(TAG,
                                    "initHistoryAccountsData-> delete account fail , last account\uff1a%s , delete account:%s ",
                                    account,
                                    itemData.userAccount);
                            }
                            AppFactory.getDeviceDBHelper().deleteHistoryAccount(itemData.userAccount);
                        }

                    }
                });
            }
        }
    }

    private void attemptLogin()
    {
        // The start time is recorded here and goToNextPage later reports the elapsed milliseconds.
        // The account is trimmed but the password is used as typed.
        loginStartTime = System.currentTimeMillis();
        account = accountTV.getText().toString().trim();
        password = passwordEdit.getText().toString();

        // Any earlier error tip is hidden and its animation stopped before the new attempt.
        topErrorLayout.setVisibility(View.GONE);
        topErrorLayout.clearAnimation();

        if (!verifyAccount())
        {
            return;
        }
        if (!verifyPassword())
        {
            return;
        }

        LogUtil.i(TAG, "start login task");
        loginTask = new UserLoginTask();

        // isLogining is set before the task runs and cleared in onLoginFinished, which locks the
        // back key and the other clicks for the whole request.
        isLogining = true;
        loginTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new String[] {account, password});
    }

    private boolean verifyAccount()
    {
        // 检查账号
        int verifyCode = VerifyUtil.isEmailValid(context, account);
        // Code 0 clears any field error and passes, and 3001 shows the empty-fields alert, focuses
        // the account field and fails. Every other code from the e-mail check passes as well.
        switch (verifyCode)
        {
            case 0:
                accountTV.setError(null);
                return true;
            case 3001:
                String loginAccountPwdEmptyMsg = getString(R.string.login_accountpwd_empty_msg);
                PromptUtil.showAlertMessage(null, loginAccountPwdEmptyMsg, context);
                requestViewFocus(accountTV);
                break;
            default:
                return true;
        }
        return false;
    }

    private boolean verifyPassword()
    {
        // 检查密码
        int verifyCode = VerifyUtil.isPasswordValid(context, password);
        // Codes 0 and 2021 pass, and 3020 shows the empty-fields alert and focuses the password
        // field. Any other code is logged and fails.
        switch (verifyCode)
        {
            case 0:
                passwordEdit.setError(null);
                return true;
            case 3020:
                PromptUtil.showAlertMessage(null, getString(R.string.login_accountpwd_empty_msg), context);
                requestViewFocus(passwordEdit);
                return false;
            case 2021:
                return true;
            default:
                LogUtil.w(TAG, "unknown verifyCode = %d", verifyCode);
                return false;
        }
    }

    /**
     * Runs the login request off the main thread, locks both input fields while it runs and hands
     * the result code to handleLoginResult on the main thread.
     */
    public class UserLoginTask extends AsyncTask<String, Void, Integer>
    {
        private final String TAG = LoginActivity.TAG + "->" + UserLoginTask.class.getSimpleName();

        private Dialog pDialog;
        /**
         * Key listeners saved in onPreExecute so that onLoginFinished can restore editing after
         * the fields were locked by setting null listeners.
         */
        private KeyListener accoutKeyListener;
        private KeyListener passKeyListenter;

        @Override
        protected Integer doInBackground(String... params)
        {
            return loginInBackground(params);
        }

        @Override
        protected void onPostExecute(final Integer resultCode)
        {
            onLoginFinished(resultCode);
        }

        protected Integer loginInBackground(String... params)
        {
            // A null context gives -1, and fewer than two parameters give 101; neither code has
            // its own case in handleLoginResult, so both end in the default timeout tip.
            if (context == null)
            {
                LogUtil.w(TAG, "handleResult->activity has been destroyed");
                return -1;
            }

            int resultCode;
            if (params == null || params.length < 2)
            {
                return 101;
            }
            String userAccount = params[0];
            String password = params[1];
            LogUtil.i(TAG, "doInBackground-> userAccount = %s", userAccount);
            // Calls loginProxy with the typed account and password plus the fixed arguments 1 and
            // false; its errorCode becomes the task result.
            ReturnMessage rm = AppFactory.getUserMgr().loginProxy(userAccount, password, 1, false);
            resultCode = rm.errorCode;
            return resultCode;
        }

        protected void onLoginFinished(Integer resultCode)
        {
            // Login state is reset and editing restored before the result is handled, because
            // handleLoginResult may open a dialog or leave the screen.
            loginTask = null;
            pDialog = null;

            isLogining = false;
            loginBtn.setClickable(true);
            accountTV.setKeyListener(accoutKeyListener);
            passwordEdit.setKeyListener(passKeyListenter);

            handleLoginResult(resultCode);
        }

        @Override
        protected void onPreExecute()
        {
            // Starts the spinning logo at a constant speed; stopLoadingAnimation hides it again on
            // every outcome that stays on this screen or leaves it.
            Animation mAnimation = AnimationUtil.loadAnimation(appContext, R.anim.rotate_loading);
            mAnimation.setInterpolator(new LinearInterpolator());
            logoRotateImg.setVisibility(View.VISIBLE); // 设置动画可见
            logoRotateImg.startAnimation(mAnimation);

            accoutKeyListener = accountTV.getKeyListener();
            passKeyListenter = passwordEdit.getKeyListener();
            // A null key listener makes both fields read-only while the request runs.
            accountTV.setKeyListener(null); // 设置不可编辑状态
            passwordEdit.setKeyListener(null); // 设置不可编辑状态
            isLogin = true;

            super.onPreExecute();

        }

        @Override
        protected void onCancelled()
        {
            // Cancellation clears the task references but leaves isLogining and the locked fields
            // as they were.
            loginTask = null;
            pDialog = null;
        }
    }

    void handleLoginResult(int resultCode)
    {
        // With no context, only the dialog and the loading animation are cleaned up and the result
        // is dropped.
        if (context == null)
        {
            LogUtil.w(TAG, "handleResult->activity has been destroyed");
            if (null != pDialog && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            stopLoadingAnimation();
            return;
        }

        LogUtil.i(TAG, "login resultCode: " + resultCode);
        String message = null;
        switch (resultCode)
        {
            // On success the credentials are saved, and getLogoImg chooses the next screen;
            // processFsSecurity and the success statistic run right after getLogoImg returns,
            // since the skin lookup runs in the background.
            case 0:
                // 登录成功后保存帐号密码
                saveLastLoginInfo();
                getLogoImg();
                SystemInit.processFsSecurity();
                UmengUtil.record(this, "login", "success", "true");
                break;
            // Codes 170, 171 and 178 show the no-connection tip at the top and return early, so
            // they skip the upgrade check that follows message dialogs.
            case 170:
            case 171:
            case 178:
            {
                String noConnectMsg = context.getString(R.string.login_network_noconnect_msg);
                UmengUtil.record(this, "login", "cannotaccessserver", "true");
                startShowTip(noConnectMsg);
                return;
            }
            // Codes 172 and 173, like the default branch, show the timeout tip and return without
            // a dialog.
            case 172:
            case 173:
                startShowTip(context.getString(R.string.login_timeout_error));
                UmengUtil.record(this, "login", "connectiontimeout", "true");
                return;
            case 180:
                message = getString(R.string.network_unkown_host_error);
                UmengUtil.record(this, "login", "cannotresolvedhost", "true");
                break;
            case 181:
                message = getString(R.string.uc_ssl_err_msg);
                break;
            case 1001:
                message = context.getString(R.string.login_account_expired_msg);
                break;
            case 1002:
                message = context.getString(R.string.login_password_pattern_errormsg);
                break;
            case 10128:
            case 10135:
            case 10136:
            case 20103:
                message = context.getString(R.string.login_accountpwd_notcorrect_msg);
                UmengUtil.record(this, "login", "wronginput", "true");
                break;
            case 10134:
                message = context.getString(R.string.login_accountpwd_empty_msg);
                UmengUtil.record(this, "login", "neitherempty", "true");
                break;
            // Code 10152 stops the animation and offers an upgrade: the forced-upgrade dialog when
            // no version info is loaded, otherwise tryUpgrade with true. message stays null, so
            // nothing more happens below.
            case 10152:
                // 版本不支持，需要升级
                stopLoadingAnimation();
                if (Constants.vInfo == null)
                {
                    SystemInit.showForceUpgradeDialog(context);
                }
                else
                {
                    SystemInit.tryUpgrade(context, true);
                }
                break;
            case 10437:
                message = context.getString(R.string.login_siteurl_undefined_msg);
                break;
            case 20104:
                message = getString(R.string.login_account_invalide_err);
                UmengUtil.record(this, "login", "invalidaccount", "true");
                break;
            default:
                startShowTip(context.getString(R.string.login_timeout_error));
                UmengUtil.record(this, "login", "unknownerror", "true");
                return;
        }
        // Codes that set a message end here with an alert dialog, followed by tryUpgrade with
        // false.
        if (message != null)
        {
            if (null != pDialog && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            stopLoadingAnimation();
            PromptUtil.showAlertMessage(null, message, context);
            SystemInit.tryUpgrade(context, false);
        }
    }

    /**
     * 获取logo,若失败直接跳转到下一页
     */
    private void getLogoImg()
    {
        //获取当前手机高，宽
        int screenWidth = 0;
        int screenHeight = 0;

        try
        {
            // Screen size comes from the global params when both values are stored; otherwise it
            // is measured from the default display. Any exception skips the skin step and goes
            // straight to the next page.
            ContentValues value = MyApplication.getInstance().getGlobalParams();
            Integer width = value.getAsInteger("global_screen_widthpx");
            Integer height = value.getAsInteger("global_screen_heigthpx");
            if (width == null || height == null)
            {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
            else
            {
                screenWidth = width;
                screenHeight = height;
            }
        }
        catch (Exception ex)
        {
            goNext();
            return;
        }
        // Final copies so that the anonymous listener below can read the screen size.
        final int screenWidth2 = screenWidth;
        final int screenHeight2 = screenHeight;
        task = new LoadSkinAsyncTask(new OnTaskFinishListener<ReturnMessage>()
        {
            @Override
            public void onFinish(ReturnMessage result)
            {
                try
                {
                    // An unsuccessful result, a null body or an empty list each go straight to the
                    // next page.
                    if (!result.isSuccessFul())
                    {
                        goNext();
                        return;
                    }
                    else if (result.body == null)
                    {
                        goNext();
                        return;
                    }
                    List<WelcomPageImage> skinimages = (List<WelcomPageImage>)result.body;
                    if (skinimages.isEmpty())
                    {//没有背景图
                        goNext();
                        return;
                    }
                    // Chooses the image whose pixel area is closest to the screen area, and ties
                    // go to the later image because of the <= check. For a 1080x1920 screen
                    // (2073600 px), a 720x1280 image differs by 1152000 and a 1080x1920 image by
                    // 0, so the second one is chosen.
                    double minrat = 0;
                    int minrat_num = 0;//存放最小差值的下标
                    double hight = screenWidth2 * screenHeight2;
                    hight = hight - (skinimages.get(0).width * skinimages.get(0).height);
                    minrat = Math.abs(hight);
                    if (skinimages.size() > 1)
                    {
                        for (int i = 1; i < skinimages.size(); i++)
                        {
                            double while_hight = screenWidth2 * screenHeight2;
                            while_hight = while_hight - (skinimages.get(i).width * skinimages.get(i).height);
                            while_hight = Math.abs(while_hight);
                            if (while_hight <= minrat)
                            {
                                minrat = while_hight;
                                minrat_num = i;
                            }
                        }
                    }

                    String imageLink = skinimages.get(minrat_num).url;
                    if (TextUtils.isEmpty(imageLink))
                    {
                        goNext();
                    }
                    else
                    {
                        String downloadDir = Configuration.getDownloadDirectoryPath() + "welcome/";
                        FileUtil.mkdirs(downloadDir);
                        // The file name is the text after the last slash. For a link ending in
                        // /c.png it is c.png; a link with no slash, or one ending in a slash, is
                        // used whole.
                        int index = imageLink.lastIndexOf("/");
                        String fileName = imageLink;
                        if (index != -1 && (index + 1) < imageLink.length())
                        {
                            fileName = imageLink.substring(index + 1);
                        }
                        String imgPath = downloadDir + fileName;
                        File file = new File(imgPath);
                        String url = PreferenceMgr.getInstance().getStringConfigValue("company_logo_url");
                        // A file that already exists and whose link matches the stored
                        // company_logo_url is shown directly without being downloaded again.
                        if (file.exists() && imageLink.equals(url))
                        {
                            showOtherLogo(imgPath);
                            return;
                        }
                        DownLoadImageTask downLoadImageTask = new DownLoadImageTask(imageLink, imgPath, downloadDir);
                        downLoadImageTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }
                catch (Exception ex)
                {
                    // Any exception while choosing or preparing the image falls back to the next
                    // page, so that a successful login still leaves this screen.
                    goNext();
                }
            }
        });
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void goNext()
    {
        // Shared exit when there is no skin image: it closes the dialog, stops the spinner and
        // runs the next-page checks.
        if (null != pDialog && pDialog.isShowing())
        {
            pDialog.dismiss();
        }
        stopLoadingAnimation();
        goToNextPage();
    }

    /**
     * Downloads the chosen welcome image into the welcome directory, then shows it or falls back
     * to goToNextPage.
     */
    class DownLoadImageTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        String url;
        String savePath;
        String dirPath;

        public DownLoadImageTask(String url, String savePath, String dirPath)
        {
            this.url = url;
            this.savePath = savePath;
            this.dirPath = dirPath;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            try
            {
                // The directory is emptied first so that it holds only the new image. The link is
                // stored before the download, so the cache check in getLogoImg compares against it
                // next time.
                FileUtil.clearDir(dirPath);
                PreferenceMgr.getInstance().setStringConfigValue("company_logo_url", url);
                return UCClient.getInstance().downloadFile(url, savePath);
            }
            catch (Exception ex)
            {
                // 下载失败，返回错误结果
            }
            // When the download throws, an error code of -1 makes onDownloadFinished take the
            // failure path.
            ReturnMessage rm = new ReturnMessage();
            rm.errorCode = -1;
            return rm;
        }

        protected void onPostExecute(final ReturnMessage rm)
        {
            onDownloadFinished(rm);
        }

        protected void onDownloadFinished(ReturnMessage rm)
        {
            // On success the downloaded file is shown; otherwise the screen is cleaned up and
            // goToNextPage runs.
            if (rm.isSuccessFul())
            {
                showOtherLogo(savePath);
            }
            else
            {
                if (null != pDialog && pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                stopLoadingAnimation();
                goToNextPage();
            }
        }
    }

    private void showOtherLogo(String url)
    {
        if (null != pDialog && pDialog.isShowing())
        {
            pDialog.dismiss();
        }
        stopLoadingAnimation();
        // The image path goes to OtherCompanyLogoActivity and this screen finishes; goToNextPage
        // is not called on this path.
        Intent intent = new Intent(LoginActivity.this, OtherCompanyLogoActivity.class);
        intent.putExtra(Constants.EXTRA_PATH, url);
        startActivity(intent);
        finish();
    }

    /**
     * <p>
     * Title: startShowTip
     * </p>
     * <p>
     * Description:开始显示错误提示控件
     * </p>
     */
    private void startShowTip(String tip)
    {
        // The tip is made visible before its pull-down animation starts; the text is then set and
        // the loading spinner stopped.
        topErrorLayout.setVisibility(View.VISIBLE);
        AnimationUtil.tipPullDownAnim(topErrorLayout);
        topErrorTv.setText(tip);
        stopLoadingAnimation();
    }

    /**
     * 停止logo动画
     */
    private void stopLoadingAnimation()
    {
        // Hiding the view and clearing its animation together stops the spinner started in
        // UserLoginTask.onPreExecute.
        logoRotateImg.setVisibility(View.GONE);
        logoRotateImg.clearAnimation();
    }

    /**
     * <p>
     * Title: saveLastLoginInfo
     * </p>
     * <p>
     * Description:保存上次登录信息
     * </p>
     */
    private void saveLastLoginInfo()
    {
        UserInfo newUser = MyApplication.getInstance().getLoginUser();
        // The saved account is the one the logged-in user record reports, not the typed text. The
        // typed password is encrypted before it is stored, and initData decrypts it on the next
        // start.
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_account", newUser.userAccount);
        LogUtil.i(TAG, "saveLastLoginInfo-> save account = " + newUser.userAccount);
        PreferenceMgr.getInstance()
            .setStringConfigValue("last_login_user_pwd", DESEncryptUtil.encrypt(context, password)); // 加密密码，并保存
        PreferenceMgr.getInstance().setLongConfigValue("last_manual_login_time", System.currentTimeMillis());
        // Also records the manual login time and turns on auto_login_app.
        PreferenceMgr.getInstance().setBooleanConfigValue("auto_login_app", true);
    }

    void goToNextPage()
    {
        // The checks run in a fixed order: phone confirmation, then the initial password change,
        // then completing the user info. The first one that applies opens its screen, finishes
        // this one and returns, so only a user who passes all three reaches the main screen.
        UserInfo user = MyApplication.getInstance().getLoginUser();

        // 检查是否已验证手机号码
        if (!SystemInit.isPhoneConfirmed(user.userAccount))
        {
            Intent intent = new Intent(LoginActivity.this, ConfirmPhoneNumberActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // 检查是否需要修改密码
        if (user.needModifyInitialPwd())
        {
            Intent intent = new Intent(LoginActivity.this, InitialPwdModifyActivity.class);
            // extra_flag is 1 for a first login, 2 for a required reset and 3 for an expired
            // password, taking the first match; if none match, no flag is sent.
            if (user.firstLoginApp)
            {
                intent.putExtra("extra_flag", 1);
            }
            else if (user.needInitialPwdModify)
            {
                intent.putExtra("extra_flag", 2);
            }
            else if (user.pwdExpiredDays <= 0)
            {
                intent.putExtra("extra_flag", 3);
            }

            startActivity(intent);
            finish();
            return;
        }

        // 检查是否需要完善信息
        if (user.needCompleteInfo())
        {
            Intent intent = new Intent(LoginActivity.this, CompleteUserInfoActivity.class);
            intent.putExtra("extra_flag", true);
            startActivity(intent);
            finish();
            return;
        }

        // 进入主界面
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP means any existing main-screen instance and the activities above it in the
        // task are reused rather than stacked.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();

        // umeng统计
        UmengUtil.record(LoginActivity.this, "login", (int)(System.currentTimeMillis() - loginStartTime));
    }

    private void promptMessage(UserInfo newUser)
    {
        String text = null;
        // Picks the first matching message in the same order that goToNextPage uses for
        // extra_flag, shows it as a toast, and only logs a warning when no condition matches.
        if (newUser.firstLoginApp)
        {
            text = context.getString(R.string.login_first_need_modify_msg);
        }
        else if (newUser.needInitialPwdModify)
        {
            text = context.getString(R.string.login_pwd_reset_need_modify_msg);
        }
        else if (newUser.pwdExpiredDays <= 0)
        {
            text = context.getString(R.string.login_pwd_outofday_need_modify_msg);
        }

        if (!TextUtils.isEmpty(text))
        {
            PromptUtil.showToastMessage(text, context, true);
        }
        else
        {
            LogUtil.w(TAG, "the text content to show is null");
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        Display d = this.getWindowManager().getDefaultDisplay();
        final int height = d.getHeight() / 3;

    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }
}
