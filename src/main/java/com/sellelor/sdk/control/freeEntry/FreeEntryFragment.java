/*
 * Collects a display name and a code, enables the enter button only while both are non-empty, and
 * on click either opens the scanning screen at once or first fetches the remote server list. A
 * runnable posted once the view is set up starts that fetch early when the remote-controller model
 * exists but is not started. The result arrives as a GetServerListEvent on the EventBus, which is
 * registered in onCreate and unregistered in onDestroy. The isShowLoading flag ties a click to
 * that event, and gotoScan stores the join info in LoginInfoData before starting CaptureActivity.
 */
package com.sellelor.sdk.control.freeEntry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModel;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.components.ClearEditText;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.rxbus.event.UserIconChangeEvent;
import com.sellelor.sdk.control.rxbus.event.UserNameChangeEvent;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.sdk.JoinConferenceInfoImpl;
import com.sellelor.sdk.control.service.GetServerList;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.NetworkUtils;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

public class FreeEntryFragment extends BaseFragment {

    private static final String TAG = "FreeEntryFragment";

    /**
     * Set in initView and read by the touch, focus and text listeners, so initView must run before
     * those are installed.
     */
    ClearEditText nameInput;
    ClearEditText pcodeInput;
    private View mLogoContainer;
    private TextView mEnterMeetingButton;
    /**
     * True only between a click that opened the loading dialog and the next server-list event.
     * Without it, an event from the early background fetch would not be matched to a waiting
     * click.
     */
    private boolean isShowLoading;

    // Rejects emoji and other symbol characters in the name input
    public static InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Every char of the inserted range start..end is checked, and one match rejects the
            // whole insertion by returning an empty string. For example, pasting "ab😀" inserts
            // nothing, because the emoji's two chars are surrogates. Returning null keeps the
            // source as typed.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    public static FreeEntryFragment newInstance() {
        return new FreeEntryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a repeated onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops the server-list runnable if it is still queued, so it cannot run after the
        // fragment is destroyed.
        mLogoContainer.removeCallbacks(serverListRunnable);

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns contentFrame itself, so the lookups below search
        // the whole frame.
        View view = inflater.inflate(R.layout.gsdk_control_fragment_free_entry, contentFrame, true);
        nameInput = (ClearEditText) view.findViewById(R.id.name);
        pcodeInput = (ClearEditText) view.findViewById(R.id.pcode);
        return view;
    }

    @Override
    protected void setContentView(View view) {
        mEnterMeetingButton = (TextView) view.findViewById(R.id.btn_enter_meeting);
        mLogoContainer = view.findViewById(R.id.logo);
        PercentRelativeLayout mRoot = (PercentRelativeLayout) view.findViewById(R.id.root);
        // post defers the server-list check until the view's message queue runs it, after the
        // current setup finishes.
        mLogoContainer.post(serverListRunnable);
        // Touching outside a focused input clears its focus and hides the keyboard
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press is handled, and only for whichever input has focus. It counts as
                // outside when the raw touch point falls outside that input's visible rectangle.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (nameInput.isFocused()) {
                        Rect rect = new Rect();
                        nameInput.getGlobalVisibleRect(rect);
                        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            nameInput.clearFocus();
                            InputMethodManager manager =
                                    (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(
                                    v.getWindowToken(), 0);
                        }

                    } else if (pcodeInput.isFocused()) {
                        Rect rect = new Rect();
                        pcodeInput.getGlobalVisibleRect(rect);
                        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            pcodeInput.clearFocus();
                            InputMethodManager manager =
                                    (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(
                                    v.getWindowToken(), 0);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the root's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    public void onEventMainThread(UserNameChangeEvent event) {
        if (event != null) {
            event.getSelfName();
        }
    }

    public void onEventMainThread(UserIconChangeEvent event) {
        if (event != null) {
            TextUtils.isEmpty(event.getIcon());
        }
    }

    public void onEventMainThread(SDKCoreEvents.GetServerListEvent event) {
        if (event != null) {
            // On success, scanning opens only if a click is waiting. The flag is cleared in both
            // branches, so a later event does not open scanning or the alert again.
            if (event.isSuccess()) {
                if (isShowLoading) {
                    stopProgressDialog();
                    gotoScan();
                    isShowLoading = false;
                }
            } else {
                if (isShowLoading) {
                    stopProgressDialog();
                    isShowLoading = false;
                    // The alert text comes from CommonUtil for error code 10, with one acknowledge
                    // button.
                    showAlertDialog("", CommonUtil.getErrorMessageWithErrorCode(10L), R.string.gsdk_control_i_know);
                }
            }
        }
    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_app_name);
    }

    @Override
    protected void setupViews() {
        // The button starts disabled, and only the two text watchers below turn it on.
        mEnterMeetingButton.setEnabled(false);
        // setFilters replaces any existing filters, so the name gets the symbol filter and a
        // 20-character cap. Input past 20 chars is truncated by LengthFilter.
        nameInput.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
    }

    @Override
    protected void setupListeners() {
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus collapses the layout and losing it asks for the full one;
                    // updateUserPhotoLayout checks the other input before restoring.
                    updateUserPhotoLayout(false);
                } else {
                    updateUserPhotoLayout(true);
                }
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // charSequence is the name's new text, so the button is enabled only when both
                // fields are non-empty. For example, name "A" with an empty code keeps it
                // disabled.
                if (charSequence.length() > 0 && !TextUtils.isEmpty(pcodeInput.getText())) {
                    mEnterMeetingButton.setEnabled(true);
                } else {
                    mEnterMeetingButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        pcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    updateUserPhotoLayout(false);
                } else {
                    updateUserPhotoLayout(true);
                }
            }
        });

        pcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The same rule as the name watcher, seen from the code field.
                if (charSequence.length() > 0 && !TextUtils.isEmpty(nameInput.getText())) {
                    mEnterMeetingButton.setEnabled(true);
                } else {
                    mEnterMeetingButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEnterMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLogCatAdapter.d(TAG, "-> user click eneter");
                // When offline, only an alert is shown and no request is made.
                if (NetworkUtils.isConnected(getActivity())) {
                    IRemoteControllerModel model = CModelCreator.getRCModel();
                    // With no model, or a started one, no server list is fetched and scanning
                    // opens straight away.
                    if (model == null || model.isStarted()) {
                        gotoScan();
                    } else {
                        // A request already running, such as one from serverListRunnable, is not
                        // duplicated. The loading dialog is still shown, and the
                        // GetServerListEvent handler closes it.
                        if (!GetServerList.getInstance().isGetting()) {
                            GetServerList.getInstance().requestRemoteServerList();
                        }
                        showLoadingDialog(getActivity().getString(R.string.gsdk_control_get_server_list_loading), false, 8000);
                        // Set after the dialog opens, so the next GetServerListEvent knows a click
                        // is waiting.
                        isShowLoading = true;
                    }

                } else {
                    showAlertDialog("", getString(R.string.gsdk_control_network_invalid));
                }
            }
        });
    }


    private void gotoScan() {
        // Only the code is checked here, because the text may change while the loading dialog is
        // up. The name is passed as it is, even if empty, along with an empty third argument.
        if (!TextUtils.isEmpty(pcodeInput.getText().toString())) {
            JoinConferenceInfoImpl joinConferenceInfo = new JoinConferenceInfoImpl(nameInput.getText().toString(),
                    pcodeInput.getText().toString(), "");
            LoginInfoData.getInstance().setJoinConferenceInfo(joinConferenceInfo);
            Intent captureIntent = new Intent(getActivity(), CaptureActivity.class);
            captureIntent.putExtra("name", nameInput.getText().toString());
            // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from getting onUserLeaveHint
            // for this launch.
            captureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            getActivity().startActivity(captureIntent);
        }
    }

    @Override
    protected void goBack2() {
        // Leaves the SDK with code 1001 before closing the hosting activity.
        LoginInfoData.getInstance().leaveSDK(1001L);
        getActivity().finish();
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }

    // Shows the logo while no input has focus; hides it and moves the button up while typing
    private void updateUserPhotoLayout(boolean toFull) {
        // toFull false always collapses the layout. toFull true restores the logo and a 32dp
        // button top margin unless both inputs report focus, because the second branch covers the
        // case where the code field has focus.
        if (toFull && !pcodeInput.hasFocus()) {
            mLogoContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEnterMeetingButton.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, CommonUtil.getPixelFromDp(getActivity(), 32), layoutParams.rightMargin, layoutParams.bottomMargin);
            mEnterMeetingButton.setLayoutParams(layoutParams);

        } else if (toFull && !nameInput.hasFocus()) {
            mLogoContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEnterMeetingButton.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, CommonUtil.getPixelFromDp(getActivity(), 32), layoutParams.rightMargin, layoutParams.bottomMargin);
            mEnterMeetingButton.setLayoutParams(layoutParams);
        } else {
            mLogoContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEnterMeetingButton.getLayoutParams();
            // The collapsed margin is 6% of getScreenHeight, truncated, then handed to
            // getPixelFromDp as a dp count. For example, 1920 gives 115, which is converted as 115
            // dp.
            layoutParams.setMargins(layoutParams.leftMargin, CommonUtil.getPixelFromDp(getActivity(),
                    (int) (0.06 * DensityUtil.instance(getActivity()).getScreenHeight())), layoutParams.rightMargin, layoutParams.bottomMargin);
            mEnterMeetingButton.setLayoutParams(layoutParams);
        }

    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected void exitConference() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected IPresenter getPresenter() {
        return null;
    }

    @Override
    protected void onBackKeyClick() {
    }

    /**
     * The condition matches the click's fetch branch, so a click after this has run often finds
     * the request already under way through isGetting.
     */
    final Runnable serverListRunnable = new Runnable() {
        @Override
        public void run() {
            IRemoteControllerModel model = CModelCreator.getRCModel();
            if (model != null && !model.isStarted()) {
                CLogCatAdapter.d(TAG, "getServerListRunnable requestRemoteServerList");
                GetServerList.getInstance().requestRemoteServerList();
            }
        }
    };
}
