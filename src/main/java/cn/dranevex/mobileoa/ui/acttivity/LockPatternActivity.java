/*
 * Runs a gesture-pattern screen in one of several modes chosen by an intent extra: CHECK compares
 * a drawn pattern against a stored hash, and the other types create a pattern by drawing it twice.
 * LockPatternView callbacks reach onPatternComplete, which maps each result to a LockPatternStatus
 * and hands it to one of two updateStatus overloads that set the hint text, its colour and the
 * view's display mode. Delayed work goes through MyHandler: after a failed confirmation it resets
 * creation to the first draw, and after too many failed checks it sends the user to password
 * login. Success saves or verifies the pattern, then moves to the main screen or finishes with a
 * result code.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LockPatternConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.enums.LockPatternStatus;
import cn.dranevex.mobileoa.enums.LockPatternType;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.DeviceUtil;
import cn.dranevex.mobileoa.util.StatusBarUtil;

import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternIndicator;
import com.star.lockpattern.widget.LockPatternView;
import com.star.lockpattern.widget.LockPatternView.DisplayMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *  手势密码界面
 */
public class LockPatternActivity extends BaseActivity {
    /**
     * Fewest cells a first pattern in create mode must have to be accepted.
     */
    private static final int MINIMUM_DOT = 5;
    /**
     * Failed checks allowed before the screen falls back to password login.
     */
    private static final int MAX_ERROR_COUNT = 5;
    public LockPatternType mType;
    private LockPatternIndicator mLpiIndicator;
    private TextView mTvAccount;
    private TextView mTvTitle;
    private TextView mTvHint;
    private LockPatternView mLpvPattern;
    private TextView mTvSkip;
    private LinearLayout mLlOperatesRoot;
    private TextView mTvOperatesPasswordLogin;
    private TextView mTvOperatesFingerprintLogin;

    /**
     * Stored pattern hash, loaded only in CHECK mode and handed to LockPatternUtil.checkPattern.
     */
    private byte[] gesturePassword;
    /**
     * Counts failed checks for the life of this activity and is never reset.
     */
    private int errorCount;

    /**
     * First pattern drawn in create mode; null means the next draw is a first draw, non-null means
     * it is the confirmation.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;
    private final Handler mHandler = new MyHandler(this);
    private static final String TAG = "LockPatternActivity";

    private static final int HANDLER_RESET_INDEX = 0 ;
    private static final int HANDLER_EXIT_INDEX  = 5 ;
    /**
     * Delay in milliseconds for clearing an error pattern and for the reset and exit messages.
     */
    private static final long DELAYTIME = 2000L;

    public static final String LOCK_PATTERN_TYPE = "lockPatternType";
    public static final String LOCK_PATTERN_KEY = "lockPattern";

    /**
     * Order matters: views must be found before loadDataAndShowUi uses them, and listeners are
     * attached last.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        StatusBarUtil.StatusBarLightMode(this);
        mLpvPattern = (LockPatternView) findViewById(R.id.lpv_activity_lock_pattern_view);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override public void initView() {
        mLpiIndicator =(LockPatternIndicator) findViewById(R.id.lpi_activity_lock_pattern_indicator);
        mTvAccount = (TextView) findViewById(R.id.tv_activity_lock_pattern_account);
        mTvTitle = (TextView) findViewById(R.id.tv_activity_lock_pattern_title);
        mTvHint = (TextView) findViewById(R.id.tv_activity_lock_pattern_hint);
        mLpvPattern = (LockPatternView) findViewById(R.id.lpv_activity_lock_pattern_view);
        mTvSkip = (TextView) findViewById(R.id.tv_activity_lock_pattern_skip);
        mLlOperatesRoot = (LinearLayout) findViewById(R.id.ll_activity_lock_pattern_operates_root);
        mTvOperatesPasswordLogin = (TextView) findViewById(R.id.tv_activity_lock_pattern_operates_password_login);
        mTvOperatesFingerprintLogin = (TextView) findViewById(R.id.tv_activity_lock_pattern_operates_fingerprint_login);
    }

    @Override public void loadDataAndShowUi() {
        // The intent extra must hold the ordinal of a LockPatternType.
        mType = LockPatternType.values()[getIntent().getIntExtra(LOCK_PATTERN_TYPE, -1)];
        if (mType == LockPatternType.CHECK) {
            // The hash is keyed by compno, the same key saveChosenPattern writes under.
            gesturePassword =  AppConfig.getInstance(context).getLotternPwd(AppConfig.getInstance(context).compno());
        }
        switchView();
        setupLockSize();
    }

    /**
     * CHECK mode shows the account and the alternative login options; create mode shows the
     * indicator and the skip button instead.
     */
    private void switchView() {
        boolean isCheck = mType == LockPatternType.CHECK;
        mLpiIndicator.setVisibility(isCheck ? View.GONE : View.VISIBLE);
        mTvSkip.setVisibility(isCheck ? View.GONE : View.VISIBLE);
        mTvAccount.setVisibility(isCheck ? View.VISIBLE : View.GONE);
        String email = AppConfig.getInstance(context).email();
        mTvAccount.setText(TextUtils.isEmpty(email) ? "" : email);
        mLlOperatesRoot.setVisibility(isCheck ? View.VISIBLE : View.GONE);
        mTvTitle.setText(isCheck ? getString(R.string.gestures_unlock) : getString(R.string.setup_gestures_password));
        mTvHint.setText(isCheck ? getString(R.string.lock_pattern_check_hine) : getString(R.string.lock_pattern_create_hine));
    }

    /**
     * Makes the pattern view a square two thirds of the screen width, e.g. 1080 px wide gives
     * (int)(1080 / 1.5) = 720 px; the cast requires the view to sit in a LinearLayout.
     */
    private void setupLockSize() {
        int width = DeviceUtil.getDeviceSize(this).getWidth();
        int modelWidth = (int) ((width)/1.5);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLpvPattern.getLayoutParams();
        linearParams.width = modelWidth;
        linearParams.height = modelWidth;
        mLpvPattern.setLayoutParams(linearParams);
    }

    @Override public void registerListener() {
        mLpvPattern.setOnPatternListener(_pattern);
        mTvSkip.setOnClickListener(_skip);
        mTvOperatesPasswordLogin.setOnClickListener(_passwordLogin);
        mTvOperatesFingerprintLogin.setOnClickListener(_fingerprintLogin);
    }

    private LockPatternView.OnPatternListener _pattern = new LockPatternView.OnPatternListener() {
        @Override public void onPatternStart() {
            // Cancels any pending clear from an earlier error so it cannot wipe the stroke now
            // being drawn.
            mLpvPattern.removePostClearPatternRunnable();
            if (mType != LockPatternType.CHECK) {
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
            }
        }

        @Override public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            if (mType == LockPatternType.CHECK) {
                // A null pattern skips both statuses but still counts as a failure below.
                if (pattern != null) {
                    if (LockPatternUtil.checkPattern(pattern, gesturePassword)) {
                        updateStatus(LockPatternStatus.CHECK_CORRECT); return;
                    }else {
                        updateStatus(LockPatternStatus.CHECK_ERROR);
                    }
                }
                // Reached only on a failed check, since a match returns above; the fifth failure
                // gives CHECK_STRONG_BACK.
                errorCount++;
                if (errorCount >= MAX_ERROR_COUNT) {
                    updateStatus(LockPatternStatus.CHECK_STRONG_BACK); return;
                }
            }else {
                // With MINIMUM_DOT 5, a first draw of 4 cells gives LESSERROR and keeps
                // mChosenPattern null, while 5 or more cells are copied and kept for confirmation.
                if (mChosenPattern == null && pattern.size() >= MINIMUM_DOT) {
                    mChosenPattern = new ArrayList<>(pattern);
                    updateStatus(LockPatternStatus.CORRECT, pattern);
                }else if (mChosenPattern == null && pattern.size() < MINIMUM_DOT) {
                    updateStatus(LockPatternStatus.LESSERROR, pattern);
                }else if (mChosenPattern != null) {
                    // Compared through List.equals, so the confirmation must hold equal cells in
                    // the same order.
                    if (mChosenPattern.equals(pattern)) {
                        updateStatus(LockPatternStatus.CONFIRMCORRECT, pattern);
                    }else {
                        updateStatus(LockPatternStatus.CONFIRMERROR, pattern);
                    }

                }
            }
        }
    };

    /**
     * Handles the create-mode statuses; pattern is used only by CONFIRMCORRECT, so other callers
     * may pass null.
     */
    public void updateStatus(LockPatternStatus status,List<LockPatternView.Cell> pattern) {
        mTvHint.setText(status.strId);
        mTvHint.setTextColor(ContextCompat.getColor(context, status.colorId));
        switch (status) {
            case DEFAULT:
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
                break;
            case CORRECT:
                updateLockPatternIndicator();
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                mLpvPattern.setPattern(DisplayMode.ERROR);
                // The error pattern stays visible for DELAYTIME, and the reset message then drops
                // mChosenPattern so the user starts again from the first draw.
                mLpvPattern.postClearPatternRunnable(DELAYTIME);
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {

                    }
                }, DELAYTIME);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_RESET_INDEX), DELAYTIME);
                break;
            case CONFIRMCORRECT:
                // Saves the pattern that was just drawn, which equals mChosenPattern at this
                // point.
                saveChosenPattern(pattern);
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
                setLockPatternSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the accepted first pattern on the small indicator above the grid.
     */
    private void updateLockPatternIndicator() {
        if (mChosenPattern == null) return;
        mLpiIndicator.setIndicator(mChosenPattern);
    }

    private void saveChosenPattern(List<LockPatternView.Cell> cells) {
        // Persists only the LockPatternUtil hash of the cells, not the cells.
        AppConfig.getInstance(context).setLotternPwd(AppConfig.getInstance(context).compno(), LockPatternUtil.patternToHash(cells));
    }

    /**
     * Marks the lock as enabled; AGAIN_CREATE returns to its caller with the result code instead
     * of opening the main screen.
     */
    private void setLockPatternSuccess() {
        LockPatternConfig.getInstance(context).lockPattern(true);
        if (mType != LockPatternType.AGAIN_CREATE) {
            ActSkip.toMain(context);
        }
        setResult(ActSkipConstants.ACT_SKIP_LOCK_PATTERN_RESULT_CODE);
        finish();
    }

    private View.OnClickListener _skip = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Skipping records the lock as disabled but otherwise leaves the way skip does on
            // success.
            LockPatternConfig.getInstance(context).lockPattern(false);
            if (mType != LockPatternType.AGAIN_CREATE) {
                ActSkip.toMain(context);
            }
            setResult(ActSkipConstants.ACT_SKIP_LOCK_PATTERN_RESULT_CODE);
            finish();
        }
    };

    private View.OnClickListener _passwordLogin = new View.OnClickListener() {
        @Override public void onClick(View v) {
            toLogin();
        }
    };

    private View.OnClickListener _fingerprintLogin = new View.OnClickListener() {
        @Override public void onClick(View v) {
        }
    };

    /**
     * Handles the CHECK-mode statuses produced by onPatternComplete.
     */
    private void updateStatus(LockPatternStatus status) {
        mTvHint.setText(status.strId);
        mTvHint.setTextColor(getResources().getColor(status.colorId));
        switch (status) {
            case CHECK_DEFAULT:
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
                break;
            case CHECK_ERROR:
                mLpvPattern.setPattern(DisplayMode.ERROR);
                mLpvPattern.postClearPatternRunnable(DELAYTIME);
                break;
            case CHECK_STRONG_BACK:
                mLpvPattern.setPattern(DisplayMode.ERROR);
                mLpvPattern.postClearPatternRunnable(DELAYTIME);
                // Draws after the limit reach here again; the check keeps at most one exit message
                // queued.
                if (!mHandler.hasMessages(HANDLER_EXIT_INDEX)) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_EXIT_INDEX), DELAYTIME);
                }
                break;
            case CHECK_CORRECT:
                mLpvPattern.setPattern(DisplayMode.DEFAULT);
                loginGestureSuccess();
                break;
            default:
                break;
        }
    }

    private void loginGestureSuccess() {
        ActSkip.toMain(context);
        finish();
    }

    /**
     * Derives the account passed to the login screen from the stored email: if it ends with the
     * configured suffix, the text before the last "@" is kept, any other non-empty email becomes
     * "", and an empty one is passed as it is.
     */
    private void toLogin() {
        String account = AppConfig.getInstance(context).email();
        if (!TextUtils.isEmpty(account)) {
            if (account.endsWith(getResources().getString(R.string.email_suffix))) {
                account = account.substring(0 , account.lastIndexOf("@"));
            }else {
                account = "";
            }
        }
        AppConfig.getInstance(context).logout(account);
        // This class's simple name is passed so the login screen can tell where it was opened
        // from.
        ActSkip.toLogin(context, account, LockPatternActivity.class.getSimpleName());
        finish();
    }

    @Override protected int getDefaultStatusBarColor() {
        return ContextCompat.getColor(context, R.color.color_ffffff);
    }

    @Override protected void onDestroy() {
        // Drops queued reset and exit messages so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back always finishes the screen; only AGAIN_CREATE sets the result code first.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mType == LockPatternType.AGAIN_CREATE) {
                setResult(ActSkipConstants.ACT_SKIP_LOCK_PATTERN_RESULT_CODE);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly so delayed messages do not keep it alive, and ignores any message
     * that arrives after it is gone or finishing.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            LockPatternActivity activity = (LockPatternActivity) mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case HANDLER_RESET_INDEX:
                    // Clearing the chosen pattern and the indicator returns create mode to its
                    // first draw.
                    activity.mChosenPattern = null;
                    activity.mLpiIndicator.setDefaultIndicator();
                    activity.updateStatus(LockPatternStatus.DEFAULT, null);
                    activity.mLpvPattern.setPattern(DisplayMode.DEFAULT);
                    break;
                case HANDLER_EXIT_INDEX:
                    // Sent after MAX_ERROR_COUNT failed checks, so the user must log in with a
                    // password.
                    activity.toLogin();
                    break;
            }
        }
    }
}
