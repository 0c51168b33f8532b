package com.sellelor.uc.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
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
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.WelcomPageImage;
import com.sellelor.uc.rest.UCClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener and the keyboard editor-action listener for its own views, so
 * onClick and onEditorAction branch on the view id.
 */
public class CompanyAccountLoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private final static String TAG = "CompanyAccountLoginActivity";

    /**
     * Non-null from the moment login() starts a task until that task's onPostExecute or
     * onCancelled clears it; login() refuses to start another task while it is set.
     */
    private volatile UserLoginTask mAuthTask;

    /**
     * Set once the login task starts and cleared when a result arrives, except on success, where
     * handleLoginResult sets it again so the controls stay locked while the next screen loads.
     */
    private boolean isLogining;

    private View back;

    private EditText companyAccountEdt;
    private EditText userAccountEdt;
    private EditText pwdEdt;

    /**
     * Clear buttons, each shown only while its field holds at least one character.
     */
    private View companyAccountClearIV;
    private View userAccountClearIV;
    private View pwdClearIV;
    private ImageView logoRotateImg;
    private Button loginBtn;


    private RecyclerView historyAccountRCV;
    private GalleryAccountAdapter mAdapter;
    /**
     * Accounts from the device database; the first entry is used to prefill the form.
     */
    private List<HistoryAccount> accountList;
    private ImageButton historyAccountShowBtn;
    /**
     * Password section that slides down by 120dp to make room for the history list and slides back
     * to 0 when the list closes.
     */
    private RelativeLayout pwTransLayout;

    /**
     * Held so onDestroy can clear the listener given to it in getLogoImg.
     */
    private LoadSkinAsyncTask task;
    private View topErrorLayout;
    private TextView topErrorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and no-title are requested before setContentView, because Android rejects
        // window feature requests made after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.company_account_login);
        findViews();
        // Gives the button its disabled look at start; filling the form in initData then re-runs
        // the check through the text watchers.
        updateLoginBtnState();
        initData();
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    private void findViews() {
        // Tapping the background hides the keyboard, and onClick lets this one tap through even
        // while a login is running.
        this.findViewById(R.id.parent).setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.init_login_btn);
        loginBtn.setOnClickListener(this);
        back = this.findViewById(R.id.company_login_returnlogin);
        back.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);

        historyAccountRCV = (RecyclerView) findViewById(R.id.history_account_recyclerview_horizontal);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyAccountRCV.setLayoutManager(layoutmanager);
        pwTransLayout = (RelativeLayout) findViewById(R.id.password_relative_section);

        historyAccountShowBtn = (ImageButton) findViewById(R.id.init_loginaccount_fold_btn);
        historyAccountShowBtn.setOnClickListener(this);

        topErrorLayout = findViewById(R.id.top_tips_layout);
        topErrorTv = (TextView) findViewById(R.id.err_tip_tv);
        logoRotateImg = (ImageView) findViewById(R.id.init_logo_animation_img);

        companyAccountEdt = (EditText)findViewById(R.id.company_login_company_account_edt);
        userAccountEdt = (EditText) findViewById(R.id.company_login_user_account_edt);
        pwdEdt = (EditText) findViewById(R.id.company_login_pwd_edt);
        pwdEdt.setTransformationMethod(new PasswordTransformationMethod());

        companyAccountEdt.setOnEditorActionListener(this);
        userAccountEdt.setOnEditorActionListener(this);
        pwdEdt.setOnEditorActionListener(this);

        // This watcher uses companyAccountClearIV, which is looked up only at the end of this
        // method; that works because no text changes before those lookups run.
        companyAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty field shows its clear button and an empty one hides it; then the
                // login button is re-evaluated.
                companyAccountClearIV.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                updateLoginBtnState();
            }
        });

        userAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                userAccountClearIV.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                updateLoginBtnState();
            }
        });

        pwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                pwdClearIV.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                updateLoginBtnState();
            }
        });

        companyAccountClearIV = findViewById(R.id.company_login_company_account_clear);
        userAccountClearIV = findViewById(R.id.company_login_user_account_clear);
        pwdClearIV = findViewById(R.id.company_login_pwd_edt_clear);
        companyAccountClearIV.setOnClickListener(this);
        userAccountClearIV.setOnClickListener(this);
        pwdClearIV.setOnClickListener(this);
    }

    /**
     * Next moves focus from company to user to password, and Done on any field calls login().
     * Returning true for every action consumes it, so the keyboard's default handling never runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // Next on the password field matches neither branch and does nothing.
                if (v.getId() == R.id.company_login_company_account_edt) {
                    requestViewFocus(userAccountEdt);
                } else if (v.getId() == R.id.company_login_user_account_edt) {
                    requestViewFocus(pwdEdt);
                }
                break;
            case EditorInfo.IME_ACTION_DONE:
                login();
                break;
        }
        return true;
    }

    private void initData() {
        initHistoryAccountsData();
    }

    /**
     * When the query fails or returns an empty list, no adapter is set, so the history list stays
     * blank and no field is prefilled.
     */
    @SuppressWarnings("unchecked")
    public void initHistoryAccountsData() {
        ReturnMessage result = AppFactory.getDeviceDBHelper().queryHistoryAccountList();
        if (result.isSuccessFul()) {
            accountList = (List<HistoryAccount>) result.body;
            LogUtil.i(TAG, "showHistoryAccounts->historyAccounts.size = %d", accountList.size());
            if (accountList.isEmpty())
                return;

            // The adapter exists only when there is at least one saved account; delete icons start
            // hidden.
            mAdapter = new GalleryAccountAdapter(CompanyAccountLoginActivity.this, accountList, R.layout.init_history_account_item);
            historyAccountRCV.setAdapter(mAdapter);
            historyAccountRCV.setItemAnimator(new DefaultItemAnimator());
            mAdapter.setDeleteIconState(false);
            mAdapter.setmOnItemClickListener(new GalleryAccountAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    HistoryAccount data = mAdapter.getItem(position);
                    int id = view.getId();
                    // A portrait tap fills the form, then clears the password, so any password
                    // setShowAccount restored is removed again. It also closes the list, slides
                    // the password section back up and hides the delete icons.
                    if (id == R.id.common_portrait_iv) {
                        setShowAccount(data.userAccount);
                        pwdEdt.setText(null);
                        ObjectAnimator pwLayoutAnimatorY = ObjectAnimator.ofFloat(pwTransLayout, "TranslationY", DimenUtil.dp2px(0)).setDuration(800);
                        pwLayoutAnimatorY.start();
                        historyAccountRCV.setVisibility(View.GONE);
                        historyAccountShowBtn.setImageResource(R.drawable.input_multi_selectdown);
                        mAdapter.setDeleteIconState(false);
                        mAdapter.notifyDataSetChanged();
                    } else if (id == R.id.portrait_delete_icon) {
                        mAdapter.removeData(position);
                        //delete the account from db
                        AppFactory.getDeviceDBHelper().deleteHistoryAccount(data.userAccount);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    mAdapter.setDeleteIconState(true);
                }
            });
            // Prefills the form with the first stored account.
            setShowAccount(accountList.get(0).userAccount);
        }
    }

    private void setShowAccount(String userAccount) {
        if (userAccount == null)
            return;

        String[] tmpArr = userAccount.split("@");

        if (tmpArr.length >= 2) {
            companyAccountEdt.setText(tmpArr[1].replace(".com",""));
            userAccountEdt.setText(tmpArr[0]);

            requestViewFocus(pwdEdt);

            // The stored password is restored only when this id equals the last successful login
            // and a stored value exists. If decryption returns null the field is cleared;
            // otherwise the cursor is placed after the last character.
            String lastAccount = PreferenceMgr.getInstance().getStringConfigValue("last_login_user_account");
            String lastPwd = PreferenceMgr.getInstance().getStringConfigValue("last_login_user_pwd");
            if (userAccount.equals(lastAccount) && !TextUtils.isEmpty(lastPwd)) {
                String password = DESEncryptUtil.decrypt(this, lastPwd);
                pwdEdt.setText(password);
                if (password != null) {
                    Selection.setSelection(pwdEdt.getText(), password.length());
                }
            }
        }
    }

    /**
     * Toggles the history list. Opening slides the password section down 120dp over 800ms and only
     * then shows the list with a fade-in and flips the arrow. Closing hides the list at once and
     * flips the arrow after the slide back ends. Each listener is added right after start(), and
     * it still fires because the animation ends on a later frame.
     */
    private void showhistoryAccount() {
        if (historyAccountRCV.getVisibility() == View.GONE) {
            ObjectAnimator pwLayoutAnimatorY = ObjectAnimator.ofFloat(pwTransLayout, "TranslationY", DimenUtil.dp2px(120)).setDuration(800);
            pwLayoutAnimatorY.start();
            pwLayoutAnimatorY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    historyAccountRCV.setVisibility(View.VISIBLE);
                    Animation fadein = AnimationUtil.loadAnimation(appContext, R.anim.fading_in);
                    historyAccountRCV.startAnimation(fadein);
                    historyAccountShowBtn.setImageResource(R.drawable.input_multi_selectup);
                }
            });
        } else {
            historyAccountRCV.setVisibility(View.GONE);
            ObjectAnimator pwLayoutAnimatorY = ObjectAnimator.ofFloat(pwTransLayout, "TranslationY", DimenUtil.dp2px(0)).setDuration(800);
            pwLayoutAnimatorY.start();

            pwLayoutAnimatorY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    historyAccountShowBtn.setImageResource(R.drawable.input_multi_selectdown);
                }
            });
        }
    }

    /**
     * The button is enabled only when all three fields are non-empty. Lengths here are untrimmed,
     * so spaces alone enable it; login() trims and rejects such input. The disabled look is white
     * at alpha 25 of 255.
     */
    private void updateLoginBtnState() {
        boolean enable = (companyAccountEdt.length() > 0 && userAccountEdt.length() > 0 && pwdEdt.length() > 0);
        loginBtn.setClickable(enable);

        if (enable) {
            loginBtn.setBackgroundColor(getResources().getColor(R.color.base_yellow));
            loginBtn.getBackground().setAlpha(255);
            loginBtn.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        } else {
            loginBtn.setBackgroundColor(getResources().getColor(R.color.white));
            loginBtn.getBackground().setAlpha(25);
            loginBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a login runs, the back key is swallowed without calling super, so the activity's
        // back handling never starts.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLogining) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // During a login only the background tap is allowed through; every other click is ignored.
        if (isLogining && view.getId() != R.id.parent) {
            return;
        }
        int id = view.getId();
        if(id == R.id.company_login_returnlogin){
            onBackPressed();
        }else if (id == R.id.parent) {
            hideInputMethodPanel();
        } else if (id == R.id.init_login_btn) {
            login();
        } else if (id == R.id.company_login_company_account_clear) {
            // Clearing a field also fires its text watcher, which hides the clear button.
            companyAccountEdt.setText(null);
            updateLoginBtnState();
        }else if (id == R.id.company_login_user_account_clear) {
            userAccountEdt.setText(null);
            updateLoginBtnState();
        } else if (id == R.id.company_login_pwd_edt_clear) {
            pwdEdt.setText(null);
            updateLoginBtnState();
        } else if (id == R.id.init_loginaccount_fold_btn) {
            showhistoryAccount();
        } else if (id == R.id.forget_password) {
            showResetPwdMenu();
        }
    }

    /**
     * Offers phone and email resets plus cancel. Phone maps to verify type 0 and email to 1, and
     * any choice dismisses the menu.
     */
    private void showResetPwdMenu() {
        List<Integer> menuItems = new ArrayList<>();
        menuItems.add(R.string.password_reset_by_phone);
        menuItems.add(R.string.password_reset_by_email);
        menuItems.add(R.string.msg_cancel_menu_title);
        OnMenuClickListener clickListener = new OnMenuClickListener() {
            @Override
            public void onClick(Dialog menuDialog, int menuResId) {
                if (menuResId == R.string.password_reset_by_phone) {
                    goToResetPwdActivity(0);
                } else if (menuResId == R.string.password_reset_by_email) {
                    goToResetPwdActivity(1);
                }
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        };
        PromptUtil.showMsgMenu("", menuItems, this, clickListener, false);
    }

    /**
     * Passes the untrimmed field texts, a company-account flag and the chosen verify type to the
     * reset screen.
     */
    private void goToResetPwdActivity(int verify_type) {
        Intent intent = new Intent(this, ForgotPwdActivity.class);
        intent.putExtra("extra_is_company_account", true);
        intent.putExtra("extra_user_account", userAccountEdt.getText().toString());
        intent.putExtra("extra_company_account", companyAccountEdt.getText().toString());
        intent.putExtra("extra_verify_type", verify_type);
        startActivity(intent);
    }

    private void login(){
        hideSoftInput(loginBtn);
        topErrorLayout.setVisibility(View.GONE);

        String companyAccount = companyAccountEdt.getText().toString().trim();
        String userAccount = userAccountEdt.getText().toString().trim();
        String userPwd = pwdEdt.getText().toString().trim();

        if(TextUtils.isEmpty(companyAccount) || TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userPwd)){
            PromptUtil.showAlertMessage(null, getString(R.string.login_accountpwd_empty_msg), this);
            return;
        }

        userAccount = userAccount + "@" + companyAccount + ".com";
        // A task that is still pending blocks a second start, whether it came from a Done key or a
        // button tap.
        if (mAuthTask != null) {
            LogUtil.i(TAG, "Logining ...");
            return;
        }

        // executeOnExecutor runs onPreExecute on this thread before it returns, so the spinner is
        // already showing when isLogining is set.
        loginBtn.setClickable(false);
        mAuthTask = new UserLoginTask();
        mAuthTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, userAccount, userPwd);
        isLogining = true;
    }

    /**
     * Maps the task's code to the outcome and first clears isLogining. Codes 170, 171 and 178 show
     * the no-connection banner, 172 and 173 show the timeout banner, and unknown codes show the
     * generic failure banner; these paths stop the spinner and return without an alert. Codes that
     * set errorInfo fall through to an alert dialog.
     */
    void handleLoginResult(int resultCode, String password) {
        String errorInfo = null;
        LogUtil.i(TAG, "login resultCode: " + resultCode);
        isLogining = false;
        switch (resultCode) {
            case 170:
            case 171:
            case 178:
                errorInfo = getString(R.string.login_network_noconnect_msg);
                startShowTip(errorInfo);
                logoRotateImg.setVisibility(View.GONE);
                logoRotateImg.clearAnimation();
                return;
            case 172:
            case 173:
                startShowTip(getString(R.string.login_timeout_error));
                logoRotateImg.setVisibility(View.GONE);
                logoRotateImg.clearAnimation();
                return;
            case 10128:
            case 10135:
            case 10136:
            case 20103:
                errorInfo = getString(R.string.login_accountpwd_notcorrect_msg);
                break;
            case 1001:
                errorInfo = getString(R.string.login_account_expired_msg);
                break;
            case 10152:
                // When Constants.vInfo is null a forced-upgrade dialog is shown; otherwise
                // tryUpgrade is called with true. Either way this path returns without stopping
                // the spinner.
                if (Constants.vInfo == null) {
                    SystemInit.showForceUpgradeDialog(this);
                } else {
                    SystemInit.tryUpgrade(this, true);
                }
                return;
            case 10134:
                errorInfo = getString(R.string.login_accountpwd_empty_msg);
                break;
            case 20104:
                errorInfo = getString(R.string.login_account_invalide_err);
                break;
            case 10437:
                errorInfo = getString(R.string.login_siteurl_undefined_msg);
                break;
            case 0:
                // Success keeps the screen locked and the spinner turning while login info is
                // saved and the welcome image is fetched.
                isLogining = true;
                saveLastLoginInfo(password);
                getLogoImg();
                break;
            case 1002:
                errorInfo = getString(R.string.login_password_pattern_errormsg);
                break;
            default:
                startShowTip(getString(R.string.login_fail_error));
                logoRotateImg.setVisibility(View.GONE);
                logoRotateImg.clearAnimation();
                return;
        }

        // Reached only by the codes that set an error message; the spinner stops, the message is
        // shown and tryUpgrade runs with false.
        if (errorInfo != null) {
            logoRotateImg.setVisibility(View.GONE);
            logoRotateImg.clearAnimation();
            PromptUtil.showAlertMessage(null, errorInfo, this);
            SystemInit.tryUpgrade(this, false);
        }
    }

    /**
     * Saves the account id held by the application's login user, not the typed text, so
     * setShowAccount restores the password only for an id that matches this one. It also saves the
     * DES-encrypted password, the login time and the auto-login flag. It assumes getLoginUser()
     * returns a user after a successful login.
     */
    private void saveLastLoginInfo(String password) {
        UserInfo curUser = MyApplication.getInstance().getLoginUser();
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_account", curUser.userAccount);
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_pwd", DESEncryptUtil.encrypt(this, password));
        PreferenceMgr.getInstance().setLongConfigValue("last_manual_login_time", System.currentTimeMillis());
        PreferenceMgr.getInstance().setBooleanConfigValue("auto_login_app", true);
    }

    /**
     * Checks run in a fixed order: phone confirmation first, then initial-password change, then
     * missing profile info, else the main screen. The password flag is 1, 2 or 3 by the first
     * condition that holds, and no flag is added when none of them holds. Each branch finishes
     * this activity; the main-screen branch also clears the back stack above MainActivity and
     * finishes LoginActivity.
     */
    void goToNextPage() {
        UserInfo curUser = MyApplication.getInstance().getLoginUser();
        if (!SystemInit.isPhoneConfirmed(curUser.userAccount)) {
            startActivity(new Intent(this, ConfirmPhoneNumberActivity.class));
            this.finish();
            return;
        }
        if (curUser.needModifyInitialPwd()) {
            Intent intent = new Intent(this, InitialPwdModifyActivity.class);
            if (curUser.firstLoginApp) {
                intent.putExtra("extra_flag", 1);
            } else if (curUser.needInitialPwdModify) {
                intent.putExtra("extra_flag", 2);
            } else if (curUser.pwdExpiredDays <= 0) {
                intent.putExtra("extra_flag", 3);
            }
            startActivity(intent);
            this.finish();
        } else if (curUser.needCompleteInfo()) {
            Intent intent = new Intent(this, CompleteUserInfoActivity.class);
            intent.putExtra("extra_flag", true);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
            MyApplication.getInstance().finishActivity(LoginActivity.class);
        }
    }

    /**
     * Screen size comes from the application's global params; if either value is missing, it is
     * read from the display. Any exception skips the image and goes straight to goToNextPage.
     */
    private void getLogoImg() {
        int width, height;
        try {
            ContentValues cv = MyApplication.getInstance().getGlobalParams();
            Integer widthPx = cv.getAsInteger("global_screen_widthpx");
            Integer heightPx = cv.getAsInteger("global_screen_heigthpx");
            if (widthPx != null && heightPx != null) {
                width = widthPx;
                height = heightPx;
            } else {
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                width = outMetrics.widthPixels;
                height = outMetrics.heightPixels;
            }
        } catch (Exception e) {
            goToNextPage();
            return;
        }
        final int finalWidth = width;
        final int finalHeight = height;
        // A failed result, a null or empty body, or an exception while reading it sends the user
        // straight to goToNextPage.
        task = new LoadSkinAsyncTask(new OnTaskFinishListener<ReturnMessage>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onFinish(ReturnMessage result) {
                List<WelcomPageImage> welcomPageImages;
                double screenPicture;
                int matchIndex = 0;
                int tempWidth;
                int tempHeight;
                try {
                    if (!result.isSuccessFul()) {
                        goToNextPage();
                        return;
                    }

                    if (result.body == null) {
                        goToNextPage();
                        return;
                    }

                    welcomPageImages = (List<WelcomPageImage>) result.body;

                    if (welcomPageImages.isEmpty()) {
                        goToNextPage();
                        return;
                    }

                    // Example: a 1080x1920 screen has area 2,073,600. A 720x1280 image (921,600)
                    // differs by 1,152,000 and a 1080x1920 image differs by 0, so index 1 is
                    // picked.
                    screenPicture = finalWidth * finalHeight;
                    tempWidth = welcomPageImages.get(0).width;
                    tempHeight = welcomPageImages.get(0).height;
                } catch (Exception e) {
                    goToNextPage();
                    return;
                }
                // The running best starts at image 0's area difference, and matchIndex stays 0
                // unless a later image is at least as close.
                double tempPicture = tempWidth * tempHeight;
                double previewD = screenPicture - tempPicture;
                double currentD;

                try {
                    // pick the image whose pixel area is closest to the screen's
                    previewD = Math.abs(previewD);
                    if (welcomPageImages.size() <= 1) {
                        matchIndex = 0;
                    } else {
                        for (int i = 1; i < welcomPageImages.size(); i++) {
                            tempWidth = welcomPageImages.get(i).width;
                            tempHeight = welcomPageImages.get(i).height;
                            tempPicture = tempWidth * tempHeight;
                            currentD = screenPicture - tempPicture;
                            currentD = Math.abs(currentD);
                            // The <= test lets a later image win a tie.
                            if (currentD <= previewD) {
                                previewD = currentD;
                                matchIndex = i;
                            }
                        }
                    }

                    String url = welcomPageImages.get(matchIndex).url;

                    if (!TextUtils.isEmpty(url)) {
                        // Images are kept in a welcome/ folder under the download directory, named
                        // after the URL's last path segment, so a URL ending in /img/b.png gives
                        // b.png. A URL with no "/" or ending in "/" uses the whole URL as the
                        // name.
                        String dirPath = Configuration.getDownloadDirectoryPath() + "welcome/";
                        FileUtil.mkdirs(dirPath);
                        String name = url;
                        int index = url.lastIndexOf("/");
                        if (index != -1 && index + 1 < url.length()) {
                            name = url.substring(index + 1);
                        }
                        String savePath = dirPath + name;
                        File file = new File(savePath);
                        // The cached file is reused only if it exists and its URL equals the last
                        // one recorded; otherwise the image is downloaded again.
                        String lastUrl = PreferenceMgr.getInstance().getStringConfigValue("company_logo_url");
                        if (file.exists() && url.equals(lastUrl)) {
                            showOtherLogo(savePath);
                        } else {
                            new DownLoadImageTask(url, savePath, dirPath).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                        }
                    } else {
                        goToNextPage();
                    }
                } catch (Exception e) {
                    goToNextPage();
                    return;
                }
            }
        });
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void startShowTip(String tip){
        topErrorLayout.setVisibility(View.VISIBLE);
        topErrorTv.setText(tip);
        AnimationUtil.tipPullDownAnim(topErrorLayout);
    }

    private void showOtherLogo(String savePath) {
        Intent intent = new Intent(this, OtherCompanyLogoActivity.class);
        intent.putExtra(Constants.EXTRA_PATH, savePath);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the welcome folder and records the URL before downloading, so a failed download
     * leaves the URL recorded with no file, and the next login downloads again. Exceptions become
     * a result with error code -1. On success it opens the logo screen; otherwise it calls
     * goToNextPage.
     */
    class DownLoadImageTask extends AsyncTask<Void, Integer, ReturnMessage> {

        String url;
        String savePath;
        String dirPath;

        public DownLoadImageTask(String url, String savePath, String dirPath) {
            this.url = url;
            this.savePath = savePath;
            this.dirPath = dirPath;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            ReturnMessage result;
            try {
                FileUtil.clearDir(dirPath);
                PreferenceMgr.getInstance().setStringConfigValue("company_logo_url", url);
                result = UCClient.getInstance().downloadFile(url, savePath);
            } catch (Exception e) {
                result = new ReturnMessage();
                result.errorCode = -1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if (result.isSuccessFul()) {
                showOtherLogo(savePath);
            } else {
                goToNextPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Expects the full account id and the password as its two parameters and returns the error
     * code from loginProxy; fewer than two parameters give 101 without a login attempt. The
     * password is kept in a field so onPostExecute can hand it to handleLoginResult for saving.
     */
    public class UserLoginTask extends AsyncTask<String, Void, Integer> {

        String password;

        @Override
        protected Integer doInBackground(String... params) {
            int result = 101;
            if (params == null || params.length < 2) {
                return result;
            }
            String userAccount = params[0];
            password = params[1];
            LogUtil.i(TAG, "doInBackground-> userAccount = %s", userAccount);
            ReturnMessage returnMessage = AppFactory.getUserMgr().loginProxy(userAccount, password, 1, false);
            return returnMessage.errorCode;
        }

        @Override
        protected void onPreExecute() {
            logoRotateImg.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtil.loadAnimation(appContext, R.anim.rotate_loading);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            logoRotateImg.startAnimation(rotateAnimation);
            LoginActivity.isLogin = true;
        }

        @Override
        protected void onPostExecute(Integer result) {
            loginBtn.setClickable(true);
            // A null mAuthTask means the task was dropped, so its result is not handled.
            if (mAuthTask == null) {
                LogUtil.i(TAG, "login task is cancle");
                return;
            }
            loginBtn.setClickable(true);
            handleLoginResult(result, password);
            // mAuthTask is cleared only after the result is handled, so login() keeps refusing new
            // attempts while handling runs.
            mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }

    }
}
