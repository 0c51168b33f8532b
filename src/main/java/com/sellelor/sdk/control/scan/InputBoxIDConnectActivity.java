/*
 * Lets the user type a box ID, or takes one from the launch intent, checks the box account and
 * connects, then opens PTZActivity on success. getBoxId normalises the ID and passes it to the
 * presenter's checkBoxAccountStatus. A positive boxAccountStatus callback leads to connectBox, and
 * the presenter reports back through showMainActivity, showBindStatus or
 * showEnterConferenceFailed. In the join-with-box-ID flow, failures close the screen through
 * finishView instead of showing dialogs, and leaving calls leaveSDK. Box IDs that connected are
 * kept as a short per-user history in shared preferences and offered in the field's dropdown,
 * whose arrow rotates as the popup opens and closes.
 */
package com.sellelor.sdk.control.scan;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.ConnectBoxInfoAdapter;
import com.sellelor.sdk.control.bean.ConnectBoxInfo;
import com.sellelor.sdk.control.components.AppBar;
import com.sellelor.sdk.control.components.TangAutoCompleteTextView;
import com.sellelor.sdk.control.core.base.BaseNotFullScreenActivity;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.StringUtils;
import com.sellelor.sdk.control.view.SimpleDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Acts as the ScanContract.View for ScanPresenter, takes item clicks from the history adapter and
 * supplies the dialog listener to SimpleDialogFragment; many of the view callbacks are left empty
 * because nothing on this screen reacts to them.
 */
public class InputBoxIDConnectActivity extends BaseNotFullScreenActivity implements ConnectBoxInfoAdapter.OnItemClickListener,
        ScanContract.View, SimpleDialogFragment.SimpleDialogListenerProvider {
    private static final String TAG = InputBoxIDConnectActivity.class.getSimpleName();

    /**
     * Cap handed to ConnectBoxInfoAdapter and used by cacheBoxIDList, which trims the list once
     * its size reaches this value.
     */
    private static final int MAX_HISTORY = 5;
    /**
     * Request codes given to SimpleDialogFragment so DialogListener can tell which dialog a button
     * belongs to; DialogListener acts only on B_DEV_GET_SERVER_LIST_FAILED and
     * DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE.
     */
    private static final int NETWORK_CHECK_REQUEST_CODE = 101;
    private static final int NETWORK_INTERRUPT_REQUEST_CODE = 102;
    private static final int CONNECT_FAIL_REQUEST_CODE = 103;//处理连接失败的情况
    private static final int B_DEV_GET_SERVER_LIST_FAILED = 104;
    private static final int DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE = 105;

    /**
     * Raw entry field; its text becomes a full box ID only by going through getBoxId.
     */
    private TangAutoCompleteTextView mBoxId;
    private TextView mBtnConnectBox;
    private ConnectBoxInfoAdapter mAdapter;
    /**
     * History read from preferences in initData and given to the adapter; cacheBoxIDList works on
     * a copy of it rather than editing it in place.
     */
    private ArrayList<ConnectBoxInfo> mBoxIDList;
    private ImageView mDropDownButton;
    /**
     * Records whether the arrow is in its flipped (popup open) state, so the show and hide
     * animations each run once per transition.
     */
    private boolean dropDownBtnShowing = false;
    private ScanContract.Presenter mPresenter;
    private ImageView delIv;
    private ImageView mImgTips; //tips

    /**
     * Set when a history item is picked; the dismiss handler uses it to hide the keyboard only
     * after a selection, then clears it.
     */
    private boolean meetingCodeChanged = false;
    /**
     * Read from the GetControl intent extra and passed unchanged to connectBoxWitchBoxID.
     */
    private boolean mGetControl;

    /**
     * Starts true and is cleared only by showMainActivity; onResume queues the delayed
     * showMainRunnable only while this is true.
     */
    private boolean isConnecting = true;

    /**
     * Creates the ScanPresenter, passing this activity for both arguments; setPresenter can
     * replace it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ScanPresenter(this, this);
    }

    /**
     * Inflates the layout, wires the toolbar's up button to goBack, and schedules the automatic
     * connect used when the screen opens for the join-with-box-ID flow. The connect button starts
     * disabled, and the text watcher in setListeners enables it once the field has text.
     */
    @Override
    protected void getViews() {
        setContentView(R.layout.gsdk_control_activity_input_box_id_connect);

        mGetControl = getIntent().getBooleanExtra("GetControl", false);
        AppBar appBar = (AppBar) findViewById(R.id.input_box_id_toolbar);
        setSupportActionBar(appBar.getToolbar());
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                goBack();
            }
        });

        mBoxId = (TangAutoCompleteTextView) findViewById(R.id.input_box_id);
        mBtnConnectBox = (TextView) findViewById(R.id.btn_connect_box);
        mBtnConnectBox.setEnabled(false);
        mDropDownButton = (ImageView) findViewById(R.id.img_dropdown);
        mImgTips = (ImageView) findViewById(R.id.img_tips);
        delIv = (ImageView) findViewById(R.id.img_del);
        PercentRelativeLayout rootView = (PercentRelativeLayout) findViewById(R.id.root);
        // A tap anywhere outside the focused ID field clears its focus and hides the soft
        // keyboard; returning false leaves the touch free for other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                //响应屏幕触摸事件
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (InputBoxIDConnectActivity.this.mBoxId.isFocused())
                    {
                        Rect outRect = new Rect();
                        mBoxId.getGlobalVisibleRect(outRect);
                        // Both values are in screen coordinates: getGlobalVisibleRect gives the
                        // field's on-screen bounds and getRawX/getRawY are screen-relative, so a
                        // tap inside the field keeps its focus.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY()))
                        {
                            mBoxId.clearFocus();
                            ((InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });

        // Posted to the field so it runs later on the UI thread rather than inside getViews. In
        // the join flow, the ID from joinConference_BoxId is filled in and checked without any
        // tap.
        mBoxId.post(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getStringExtra("joinConferenceWithBoxId") != null&&
                        getIntent().getStringExtra("joinConferenceWithBoxId").equals("joinConferenceWithBoxId"))
                {
                    if(getIntent().getStringExtra("joinConference_BoxId") != null)
                    {
                        String boxId = getIntent().getStringExtra("joinConference_BoxId");
                        mBoxId.setText(boxId);

                        // An empty supplied ID ends the join flow at once, reporting the
                        // enter-box-ID prompt through finishView.
                        if(TextUtils.isEmpty(mBoxId.getText()))
                        {
                            finishView(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_please_enter_box_id));
                        }
                        else
                        {
                            // For a malformed ID, getBoxId shows an error and returns null, so the
                            // check is skipped. It is called twice, and on valid input the second
                            // call only rebuilds the same string.
                            if(null != getBoxId())
                                mPresenter.checkBoxAccountStatus(getBoxId());
                        }
                    }
                }
            }
        });
    }

    /**
     * The back key sets RESULT_CANCELED for the caller and then takes the same exit path as the
     * toolbar up button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                goBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks the exit path from the launch intent. In the join-with-box-ID flow, or when the
     * camera_permission_flag extra is set, the SDK is told to leave with code 1001 and the screen
     * closes. Otherwise CaptureActivity is started before this screen finishes.
     */
    private void goBack() {
        if(getIntent().getStringExtra("joinConferenceWithBoxId") != null&&
                getIntent().getStringExtra("joinConferenceWithBoxId").equals("joinConferenceWithBoxId"))
        {
            // 告诉sdk退出
            LoginInfoData.getInstance().leaveSDK(1001L);
            InputBoxIDConnectActivity.this.finish();
        }
        else if(getIntent().getStringExtra("camera_permission_flag") != null&& getIntent().getStringExtra(
                "camera_permission_flag").equals("camera_permission_flag"))
        {
            // 告诉sdk退出
            LoginInfoData.getInstance().leaveSDK(1001L);
            InputBoxIDConnectActivity.this.finish();
        }
        else
        {
            Intent intent = new Intent(InputBoxIDConnectActivity.this, CaptureActivity.class);
            // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from triggering onUserLeaveHint on
            // the activity being paused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            InputBoxIDConnectActivity.this.finish();
        }
    }

    @Override
    protected int getTitleBarType() {
        return 2;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void onViewsReady() {
    }

    /**
     * Registers the field, button and popup handlers. It calls mAdapter.setClickListener, and
     * mAdapter is assigned only in initData, so initData must have run before this method.
     */
    @Override
    protected void setListeners() {
        mDropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow only opens the list. It stays disabled until a close handler
                // re-enables it 100 ms after dismissal, so taps cannot reopen the list while the
                // closing animation is pending.
                if (!mBoxId.isPopupShowing()) {
                    showBoxIDList();
                }
                mDropDownButton.setEnabled(false);
            }
        });

        delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBoxId.setText("");
            }
        });

        // Gaining focus opens the history list, and the cursor is visible only while the field has
        // focus.
        mBoxId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!mBoxId.isPopupShowing()) {
                        showBoxIDList();
                    }
                    mBoxId.setCursorVisible(true);
                } else {
                    mBoxId.setCursorVisible(false);
                }
            }
        });

        // Popup state callback from the custom field. Opening flips the arrow and hides the tip
        // image. Closing restores the tip when the field is unfocused, then after 100 ms rotates
        // the arrow back and re-enables it.
        mBoxId.setOnPopupWindowStateChangeListener(new TangAutoCompleteTextView.OnPopupWindowStateChangeListener() {
            @Override
            public void onStateChanged(boolean show) {
                if (show) {
                    showDropDownBtnShowAnim();
                    updateTipsLayout(false);
                } else {
                    updateTipsLayout(true);
                    QSRemoteControllerSDK.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDropDownBtnHideAnim();
                            mDropDownButton.setEnabled(true);
                        }
                    }, 100);
                }
            }
        });

        // Installs a listener that only flags a selection for the dismiss handler below; the
        // activity's own onItemClicked stays empty.
        mAdapter.setClickListener(new ConnectBoxInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(ConnectBoxInfo meetingCodeHistory) {
                meetingCodeChanged = true;
            }
        });

        // AutoCompleteTextView.OnDismissListener exists only from API 17 (JELLY_BEAN_MR1). On
        // older releases only the popup state callback above handles closing, and the keyboard is
        // not hidden after a pick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBoxId.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateTipsLayout(true);

                    // After 100 ms the arrow turns back and is re-enabled. After a history pick,
                    // the keyboard is also hidden and focus cleared, which hides the cursor
                    // through the focus listener.
                    QSRemoteControllerSDK.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDropDownBtnHideAnim();
                            mDropDownButton.setEnabled(true);

                            // 选择下拉项之后隐藏输入法panel
                            if (meetingCodeChanged) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                getCurrentFocus().clearFocus();
                                meetingCodeChanged = false;
                            }
                        }
                    }, 100);
                }
            });
        }

        // Keeps the connect button and the clear icon in step with the text: both are off for an
        // empty field and on otherwise. Length is the only test, so a malformed ID still enables
        // the button and is rejected later by getBoxId.
        mBoxId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    mBtnConnectBox.setEnabled(false);
                    delIv.setVisibility(View.GONE);
                } else {
                    mBtnConnectBox.setEnabled(true);
                    delIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // An empty field just takes focus, which opens the history list through the focus
        // listener. Otherwise focus and keyboard are dropped, the tip image is shown, and the
        // normalised ID goes to the presenter, whose boxAccountStatus callback continues to
        // connectBox.
        mBtnConnectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mBoxId.getText())) {
                    mBoxId.requestFocus();
                }
                else {
                    mBoxId.clearFocus();
                    if (mImgTips.getVisibility() != View.VISIBLE) mImgTips.setVisibility(View.VISIBLE);
                    hideInputMethodPanel();

                    if(null != getBoxId())
                        mPresenter.checkBoxAccountStatus(getBoxId());
                }
            }
        });
    }

    /**
     * Loads the per-user history, hides the dropdown arrow only when the loaded list is empty, and
     * creates the adapter over that same list with the MAX_HISTORY cap. The tip image has a
     * Chinese and a non-Chinese variant, chosen by the current locale.
     */
    @Override
    protected void initData() {
        mBoxId.setThreshold(0);
        mBoxIDList = getLocalCacheBoxIDList();

        if (mBoxIDList != null && mBoxIDList.size() <= 0){
            mDropDownButton.setVisibility(View.GONE);
        } else {
            mDropDownButton.setVisibility(View.VISIBLE);
        }

        WindowManager wm = (WindowManager) QSRemoteControllerSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        CommonUtil.getPixelFromDp(this, 80);
        // With wrap-content height, the popup takes the height of its rows instead of a fixed
        // size.
        mBoxId.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdapter = new ConnectBoxInfoAdapter(this, MAX_HISTORY, mBoxIDList);
        mBoxId.setAdapter(mAdapter);
        mBoxId.setDropDownBackgroundResource(R.drawable.gsdk_control_gray_corner_bg);
        if (LocaleUtils.isZh(this)) {
            mImgTips.setImageResource(R.drawable.gsdk_control_input_box_id_tips);
        } else {
            mImgTips.setImageResource(R.drawable.gsdk_control_input_box_id_tips_en);
        }
    }

    @Override
    public void onItemClicked(ConnectBoxInfo meetingCodeHistory) {

    }

    /**
     * Rotates the arrow from 0 to 180 degrees around its centre over 200 ms; fillAfter keeps it
     * flipped after the animation ends. The flag check makes repeated open events do nothing.
     */
    private void showDropDownBtnShowAnim() {
        if (dropDownBtnShowing) {
            return;
        }

        float degree = 180.0f;
        RotateAnimation rotateAnim = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        DecelerateInterpolator dieInterpolator = new DecelerateInterpolator(1.0f);
        rotateAnim.setInterpolator(dieInterpolator);
        rotateAnim.setFillAfter(true);
        mDropDownButton.startAnimation(rotateAnim);

        dropDownBtnShowing = true;
    }

    /**
     * Both callers check isPopupShowing first, so this runs only while the popup is closed; the
     * adapter's no-argument setmItems() is called before showDropDown opens it.
     */
    private void showBoxIDList() {
        mAdapter.setmItems();
        mBoxId.showDropDown();
    }

    /**
     * Counterpart of the show animation: turns the arrow from 180 to 360 degrees, which looks the
     * same as its starting position, and clears the flag. It does nothing when the arrow is not
     * flipped.
     */
    private void showDropDownBtnHideAnim() {
        if (!dropDownBtnShowing) {
            return;
        }

        float degree = 360.0f;
        RotateAnimation rotateAnim = new RotateAnimation(180.0f, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        DecelerateInterpolator dieInterpolator = new DecelerateInterpolator(1.0f);
        rotateAnim.setInterpolator(dieInterpolator);
        rotateAnim.setFillAfter(true);
        mDropDownButton.startAnimation(rotateAnim);

        dropDownBtnShowing = false;
    }

    // 输入框没有焦点时才显示提示图片
    private void updateTipsLayout(boolean isTips) {
        // With isTips false, as when the popup opens, the image is hidden whatever the focus
        // state.
        if (isTips && !mBoxId.hasFocus()) {
            if (mImgTips.getVisibility() != View.VISIBLE) mImgTips.setVisibility(View.VISIBLE);
        } else {
            mImgTips.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the preference key for this user's box history from the string form of
     * LoginInfoData's user id, so each user id keeps its own history.
     */
    private String getLoginUserOfEmail() {
        if (!TextUtils.isEmpty(String.valueOf(LoginInfoData.getInstance().getUserId()))) {
            return String.valueOf(LoginInfoData.getInstance().getUserId());
        }
        return "getLoginUserOfEmail";
    }

    /**
     * Reads the JSON history stored under the current user key and parses it with Gson into
     * ConnectBoxInfo objects. A missing or empty value gives an empty list. Malformed JSON is
     * logged and also gives the empty list, because the assignment never happens.
     */
    private ArrayList<ConnectBoxInfo> getLocalCacheBoxIDList() {
        ArrayList<ConnectBoxInfo> boxIDList = new ArrayList<ConnectBoxInfo>();
        Gson gson = new Gson();
        String boxStr = StringUtils.getPreferencesValue(QSRemoteControllerSDK.getContext(), getLoginUserOfEmail());
        try {
            if (!TextUtils.isEmpty(boxStr)) {
                boxIDList = gson.fromJson(boxStr, new TypeToken<ArrayList<ConnectBoxInfo>>() {
                }.getType());
            }
        } catch (JsonSyntaxException e) {
            CLogCatAdapter.i(TAG, "getLocalCachePhoneNumberList:" + e.getMessage());
        }
        return boxIDList;
    }

    /**
     * Moves boxId to the front of the history, tagged with the user's nick name, and saves it.
     * indexOf relies on ConnectBoxInfo.equals to find an earlier entry for removal. Nothing is
     * saved when boxId is empty or mBoxIDList is null.
     */
    private void cacheBoxIDList(String boxId) {
        Gson gson = new Gson();
        String newBoxIDStr = "";
        if (!TextUtils.isEmpty(boxId)) {
            ConnectBoxInfo boxIDHistory = new ConnectBoxInfo(boxId, LoginInfoData.getInstance().getNickName());
            if (null != mBoxIDList) {
                // Edits a copy; setmItems refills mBoxIDList, the adapter's list, under its lock.
                ArrayList<ConnectBoxInfo> boxIDList = new ArrayList<ConnectBoxInfo>(mBoxIDList);
                // 首先移除列表中已存在的盒子ID
                int index = boxIDList.indexOf(boxIDHistory);
                if (index > -1) {
                    boxIDList.remove(index);
                }

                // 把最新的盒子ID放入第一个结点
                boxIDList.add(0, boxIDHistory);

                // 检验缓存列表是否达到最大限制数, 达到的话移除最后一个
                if (boxIDList.size() >= MAX_HISTORY) {
                    // Example: history [A,B,C,D] plus new ID E gives [E,A,B,C,D]; size 5 reaches
                    // MAX_HISTORY, so D is dropped and four remain. Reusing C gives [C,A,B,D],
                    // four entries, with no trimming.
                    boxIDList.remove(boxIDList.size() - 1);
                }
                // The adapter receives the new list, which is then serialised and stored under the
                // same per-user key that getLocalCacheBoxIDList reads.
                mAdapter.setmItems(boxIDList);

                newBoxIDStr = gson.toJson(boxIDList);

                if (!TextUtils.isEmpty(newBoxIDStr)) {
                    StringUtils.setPreferencesValue(this, getLoginUserOfEmail(), newBoxIDStr);
                }
            }
        }
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Shows the message through PromptUtil with Integer.MAX_VALUE as its third argument and no
     * callback; getBoxId uses this for malformed IDs.
     */
    @Override
    public void showErrorMessage(String message) {
        PromptUtil.prompt(InputBoxIDConnectActivity.this, message, Integer.MAX_VALUE, null);
    }

    /**
     * The title argument is not used: the alert always gets an empty title and a single
     * acknowledge button.
     */
    @Override
    public void showQsAlertMessage(String title, String message) {
        super.showAlertDialog("", message, R.string.gsdk_control_i_know);
    }


    /**
     * CommonUtil.checkNotNull is applied before the given presenter replaces the one made in
     * onCreate.
     */
    @Override
    public void setPresenter(ScanContract.Presenter presenter) {
        mPresenter = CommonUtil.checkNotNull(presenter);
    }

    /**
     * Marks a connection as in progress, so onResume may still hand off to showMainActivity, then
     * asks the presenter to connect with the normalised ID and the GetControl flag.
     */
    private void connectBox(String boxId) {
        isConnecting = true;
        mPresenter.connectBoxWitchBoxID(boxId, mGetControl);
    }

    /**
     * Starts the presenter on each resume. If it already reports conference data ready while a
     * connection is pending, the switch to the main screen is posted 500 ms later on the SDK
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.start();
        if (mPresenter.isConferenceDataReady()) {
            if(isConnecting){
                QSRemoteControllerSDK.getHandler().postDelayed(showMainRunnable, 500);
            }
        }
    }

    /**
     * The presenter is stopped before the base class pause, matching the start in onResume.
     */
    @Override
    protected void onPause() {
        mPresenter.stop();
        super.onPause();
    }

    /**
     * Removes any pending showMainRunnable, so it cannot start PTZActivity after this activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        QSRemoteControllerSDK.getHandler().removeCallbacks(showMainRunnable);
        super.onDestroy();
    }

    /**
     * Success path: saves the box ID to history, resets the tip-related preference values to "0"
     * and the all-mute flag, then opens PTZActivity with isFirstLogin true and closes this screen.
     * isConnecting is cleared first, so a later onResume does not post this again.
     */
    @Override
    public void showMainActivity() {
        isConnecting = false;
        // 连接成功后缓存盒子ID
        if (!TextUtils.isEmpty(mBoxId.getText()))
            cacheBoxIDList(getBoxId());

        // 清理掉SP中的提示标记
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime", "0");
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime", "0");
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "allMuteTipsTime", "0");
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "entryBigModeTipsTime", "0");
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "bigModeOperationTipsTime", "0");
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "transferSpeaker", "0");
        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "firstEntryBigModeTipsTime", "0");

        // 再次加入会议前，把全员静音标记置成false
        if (QSRemoteControllerSDK.isDoneAllMute())
        {
            QSRemoteControllerSDK.setDoneAllMute(false);
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("isFirstLogin", true);
        intent.setClass(InputBoxIDConnectActivity.this, PTZActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Offers a confirm/cancel dialog about the network. Its request code is 0, which
     * DialogListener does not check, so neither button leads to an action there.
     */
    @Override
    public void invalidNetwork() {
        // show confirm dialog
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeConfirmCancel(0,
                R.string.gsdk_control_prompt_connect_new, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_go_setting, R.string.gsdk_control_common_cancel_btn_title);
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        dialogFragment.setListener(DialogListener);
        dialogFragment.show(transaction, "dialog");
    }

    @Override
    public void audioOverrunSixteenMix() {

    }

    @Override
    public void monitorByMaster() {
    }

    @Override
    public void shareTips(long type) {
    }

    @Override
    public void tipsAllMute() {
    }

    @Override
    public void tipsSelfMute() {
    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> parti_list) {
    }

    @Override
    public void entryBigConfMode(boolean isUserChanged, boolean isBigTips) {
    }

    @Override
    public void switchBigConfMode(int bigModel) {
    }

    @Override
    public void confMonitorTips(CConfRoomInfo roomInfo) {
    }

    @Override
    public void confSyncTips(CConfRoomInfo roomInfo) {
    }

    @Override
    public void reConnected() {
    }

    @Override
    public void disconnected(long errorCode) {
    }

    @Override
    public void audioDeviceChange(boolean coustic_device_changed) {
    }

    @Override
    public void cameraDeviceChange(boolean camera_device_changed) {

    }

    /**
     * Closes the screen after a 500 ms delay posted on the connect button. A non-empty message is
     * first reported to LoginInfoData.joinConferenceWithBoxIdFailed; a null or empty message
     * closes without a report.
     */
    @Override
    public void finishView(String message)
    {
        if (message != null && message.length()>0)
            LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(message);

        mBtnConnectBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputBoxIDConnectActivity.this.finish();
            }
        }, 500);
    }

    /**
     * Turns a connection failure code into a user-facing reason. Code 7 unbinds and reports a
     * login error. 1002, 1003 and 1004 are handled before the switch and show dialogs outside the
     * join flow. Every other code unbinds first and then picks a message; unknown codes get a
     * system-error alert instead of a prompt.
     */
    @Override
    public void showEnterConferenceFailed(final long errorCode, String boxId) {
        String failReason = null;
        if (errorCode == 7) {
            failReason = getString(R.string.gsdk_control_login_error);

            mPresenter.unBindFromBox();
        } else {
            if (errorCode == 1002)
            {
                // In the join flow, 1002 closes the screen with no message; otherwise a close-only
                // dialog explains the interruption and the box is unbound.
                if(LoginInfoData.isJoinConferenceWithBoxId())
                {
                    finishView(null);
                }
                else
                {
                    SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeClose(0,
                            0, R.string.gsdk_control_only_interrup_remote_control, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_i_know);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    dialogFragment.show(transaction, "dialog");

                    mPresenter.unBindFromBox();
                }
            }

            else if ((errorCode == 1003) || (errorCode == 1004))
            {
                // 是否进入远程遥控取得遥控权
                if(LoginInfoData.isJoinConferenceWithBoxId())
                {
                    // In the join flow, the formatted box message is reported as the failure and
                    // the screen closes without asking the user.
                    finishView(MessageFormat.format(getString(R.string.gsdk_control_remote_control_box), boxId));
                }
                else
                {
                    // The box ID is filled into the message here, as in the join-flow branch above.
                    String showInfo = MessageFormat.format(getString(R.string.gsdk_control_remote_control_box), boxId);
                    // 弹出取得遥控权或者临时遥控
                    SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeConfirmCancel(DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE,
                            0, showInfo, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_get_the_remote_control, R.string.gsdk_control_temporary_remote_control);
                    // Request code 105 sends this dialog's buttons to DialogListener: the positive
                    // button asks the presenter for remote control, the neutral one unbinds.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    dialogFragment.setListener(DialogListener);
                    dialogFragment.show(transaction, "dialog");
                }
            }

            else {
                // The box is unbound before the message is chosen, for every code that reaches
                // this switch.
                mPresenter.unBindFromBox();

                switch ((int) errorCode) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 1002:
                    case 1006:
                    case 1007:
                    case 1009:
                    case 1011:
                    case 1012:
                    case 1013:
                    case 1019:
                        failReason = QSRemoteControllerSDK.getContext().getString(
                                R.string.gsdk_control_errorcode_conference_enter_early);
                        break;
                    // These codes are formatted into the failure-to-join text together with the
                    // numeric code, using the user's locale.
                    case 1000:
                    case 1001:
                    case 1005:
                        failReason = String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
                                QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_failure_to_join), errorCode);
                        break;
                    case 1014://视频会议主讲位已存在
                    case 1020: //主讲位被占用
                        failReason = getString(R.string.gsdk_control_master_existed);
                        break;
                    case 1008:
                        failReason = getString(R.string.gsdk_control_account_disable);
                        break;
                    case 1010:
                        failReason = getString(R.string.gsdk_control_account_arrearage);
                        break;
                    case 1017://会议不存在
                        failReason = getString(R.string.gsdk_control_conference_unexist);
                        break;
                    case 1018: //会议已经结束
                        failReason = getString(R.string.gsdk_control_conference_ended);
                        break;
                    case 1021: //会议用户已经存在
                        failReason = getString(R.string.gsdk_control_confuser_existed);
                        break;

                    case 1022: //会议已经锁定
                        failReason = getString(R.string.gsdk_control_conference_locked);
                        break;

                    case 1023:
                        failReason = getString(R.string.gsdk_control_confuser_overflow);
                        break;
                    case 1026://会议邮箱账号和密码不对应
                        failReason = getString(R.string.gsdk_control_mater_email_pw_error);
                        break;
                    case 1027://接入码不正确
                        failReason = getString(R.string.gsdk_control_authcode_error);
                        break;

                    case 1034://会议录像没有找到
                        failReason = getString(R.string.gsdk_control_conference_record_unexist);
                        break;
                    case 1039://box认证失败
                        failReason = getString(R.string.gsdk_control_box_auth_failed);
                        break;
                    case 1040: // 会议号错误
                        failReason = getString(R.string.gsdk_control_conf_code_error);
                        break;
                    case 1041: // 账号已经在会议中
                        failReason = getString(R.string.gsdk_control_acc_box_in_conf);
                        break;

                    // 1102 and 1103 use the no-network text, also formatted with the code in the
                    // user's locale.
                    case 1102:
                    case 1103:
                        failReason = String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
                                QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_no_network), errorCode);
                        break;

                    // Unmapped codes open an alert dialog directly and leave failReason null.
                    // Outside the join flow nothing more is prompted; in the join flow finishView
                    // then closes with no message.
                    default:
                        showAlertDialog("", String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
                                QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_system_error), errorCode), R.string.gsdk_control_i_know);
                        break;
                }
            }
        }

        // The join flow always ends the screen here, reporting failReason when it is set.
        // Otherwise a non-empty reason is shown as a prompt and the screen stays open for another
        // attempt.
        if (LoginInfoData.isJoinConferenceWithBoxId())
            finishView(failReason);
        else if (!TextUtils.isEmpty(failReason)) {
            PromptUtil.prompt(InputBoxIDConnectActivity.this, failReason, Integer.MAX_VALUE, null);
        }
    }

    /**
     * One listener shared by the dialogs built here with listeners attached; getDialogListener
     * returns this same instance.
     */
    private SimpleDialogFragment.SimpleDialogListener DialogListener = new SimpleDialogFragment.SimpleDialogListener() {
        @Override
        public void onPositiveButtonClicked(int requestCode) {
            // For 105, a true result from getRemoteControl shows the find-box loading dialog. For
            // 104, the SDK is told to leave with code 1000 and the screen finishes.
            if (requestCode == DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE) {
                if (mPresenter.getRemoteControl()) {
                    InputBoxIDConnectActivity.this.showDialog();
                }
            } else if (requestCode == B_DEV_GET_SERVER_LIST_FAILED){
                // 告诉sdk退出
                LoginInfoData.getInstance().leaveSDK(1000L);
                InputBoxIDConnectActivity.this.finish();
            }
        }

        @Override
        public void onNeutralButtonClicked(int requestCode) {
            // The neutral button of the 105 dialog releases the box through unBindFromBox.
            if (requestCode == DIFFERENT_ACCOUNT_PASSWORD_REQUEST_CODE) {
                mPresenter.unBindFromBox();
            }
        }
    };

    /**
     * Chooses one of three prompt strings by bindStatus: 1, 2, or any other value. In the join
     * flow the prompt becomes the finishView failure message. Otherwise it is shown in a
     * close-only dialog tagged 101, 102 or 103, with no listener attached.
     */
    @Override
    public void showBindStatus(long bindStatus) {
        if (bindStatus == 1) {
            if(LoginInfoData.isJoinConferenceWithBoxId())
            {
                finishView(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_connect_prompt_str_findfail));
            }
            else
            {
                SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeClose(NETWORK_CHECK_REQUEST_CODE,
                        0, R.string.gsdk_control_connect_prompt_str_findfail, QSRemoteControllerSDK.getContext(), false);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                dialogFragment.show(transaction, "dialog");
            }
        } else if (bindStatus == 2) {
            if (LoginInfoData.isJoinConferenceWithBoxId())
            {
                finishView(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_connect_prompt_str_kerrortvboxfail));
            }
            else
            {
                SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeClose(NETWORK_INTERRUPT_REQUEST_CODE,
                        0, R.string.gsdk_control_connect_prompt_str_kerrortvboxfail, QSRemoteControllerSDK.getContext(), false);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                dialogFragment.show(transaction, "dialog");
            }
        } else {
            if (LoginInfoData.isJoinConferenceWithBoxId())
            {
                finishView(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_connect_prompt_str_connectfail));
            }
            else
            {
                SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeClose(CONNECT_FAIL_REQUEST_CODE,
                        0, R.string.gsdk_control_connect_prompt_str_connectfail, QSRemoteControllerSDK.getContext(), false);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                dialogFragment.show(transaction, "dialog");
            }
        }
    }

    /**
     * Presenter's answer to checkBoxAccountStatus. Only an available account continues to
     * connectBox, with the ID rebuilt from the current field text; an unavailable one does nothing
     * here.
     */
    @Override
    public void boxAccountStatus(boolean available) {
        if (available) {
            if (null != getBoxId())
                connectBox(getBoxId());
        }
    }

    @Override
    public void boxQuitConference(CUserLoginJSON userLoginInfo) {

    }

    @Override
    public void controlKickout() {

    }

    @Override
    public void quitConference(String terminalReason, long reasonCode, boolean enterBigMode) {

    }

    // 根据输入长度补全盒子ID前缀（7位补GN3288BOX，9位补GN3288V）
    private String getBoxId() {
        // Worked examples: "ab12345" (7 chars) becomes "GN3288BOXAB12345", and "x12345678" (9
        // chars) becomes "GN3288VX12345678"; both are 16 characters. A 16-character entry is
        // accepted, upper-cased, only if it already starts with one of the two prefixes. Any other
        // length shows the correct-ID prompt and returns null.
        if (!TextUtils.isEmpty(mBoxId.getText())) {

            if (mBoxId.getText().length() == 7) {
                return "GN3288BOX" + mBoxId.getText().toString().toUpperCase();
            } else if (mBoxId.getText().length() == 9) {
                return "GN3288V" + mBoxId.getText().toString().toUpperCase();
            } else if (mBoxId.getText().length() == 16) {
                if (mBoxId.getText().toString().toUpperCase().startsWith("GN3288V") || mBoxId.getText().toString().toUpperCase().startsWith("GN3288BOX")) {
                    return mBoxId.getText().toString().toUpperCase();
                } else {
                    showErrorMessage(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_please_enter_correct_box_id));
                    return null;
                }
            } else {
                showErrorMessage(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_please_enter_correct_box_id));
                return null;
            }
        } else {
            showErrorMessage(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_please_enter_correct_box_id));
            return null;
        }
    }


    /**
     * Close-only dialog tagged 104 with DialogListener attached, whose positive callback leaves
     * the SDK with code 1000 and finishes the screen.
     */
    @Override
    public void showBDevGetServerListFailed(){
        //帐号未开通，点击关闭按钮后关闭界面
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.makeClose(B_DEV_GET_SERVER_LIST_FAILED, 0,
                R.string.gsdk_control_account_is_not_opened, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_i_know, R.color.gsdk_control_dark_gray);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        dialogFragment.setListener(DialogListener);
        dialogFragment.show(transaction, "dialog");
    }


    /**
     * Shows the loading dialog with the find-box text; cancelDialog dismisses it.
     */
    @Override
    public void showDialog() {
        showLoadingDialog(getResources().getString(R.string.gsdk_control_progress_prompt_findbox), false);
    }

    @Override
    public void cancelDialog() {
        dismissLoadingDialog();
    }

    /**
     * Gives SimpleDialogFragment, through SimpleDialogListenerProvider, the same DialogListener
     * instance the dialogs here are given.
     */
    @Override
    public SimpleDialogFragment.SimpleDialogListener getDialogListener() {
        return DialogListener;
    }

    /**
     * showMainActivity wrapped in a Runnable, so onResume can post it with a delay and onDestroy
     * can remove that same instance.
     */
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            showMainActivity();
        }
    };

}
