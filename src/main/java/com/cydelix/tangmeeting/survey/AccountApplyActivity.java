/*
 * Collects an account application (name, phone, company and an optional email), validates each
 * field as it is edited and submits it as a survey feedback request. Each field's validator writes
 * its result into the matching slot of errorInfoList, and checkErrorInfo turns those slots and the
 * fields' own states into the error banner and the commit button's enabled state. Opening the
 * screen sends an "open" survey record, and the commit button sends a "commit" record. A
 * successful commit is stored in shared preferences, and a dialog that closes the screen is shown.
 * An end-of-meeting event shows a dialog, and when the screen then finishes it posts
 * FinishMeetingEvent.
 */
package com.cydelix.tangmeeting.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.utils.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.functions.Action1;
import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.components.QsValidateEditText;
import com.cydelix.tangmeeting.dialog.AccountApplySuccessDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.VerifyUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountApplyActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * One entry per field, in the order name, phone, company, email; validators address entries by
     * these indices 0 to 3, so the order must match editTexts.
     */
    private List<ErrorInfo> errorInfoList;
    private List<QsValidateEditText> editTexts;
    private AppBar appBar;
    private LinearLayout errorTipCtn;
    private TextView errorTipTxt;
    private View commitBtn;
    private QsValidateEditText editTextName;
    private QsValidateEditText editTextPhone;
    private QsValidateEditText editTextCompany;
    private QsValidateEditText editTextEmail;
    /**
     * Set by endMeeting and read in onPause to decide whether FinishMeetingEvent is posted when
     * the screen finishes.
     */
    boolean meetingEnded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_layout_account_apply;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
       initView();
       initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All slots start in state 0 with an empty message, and only the email slot is flagged not
        // required.
        errorInfoList = Arrays.asList(
                new ErrorInfo(0, "", 0, true),
                new ErrorInfo(1, "", 0, true),
                new ErrorInfo(2, "", 0, true),
                new ErrorInfo(3, "", 0, false)
        );
        // Same order as errorInfoList; checkErrorInfo walks this list to find required fields that
        // are still untouched and empty.
        editTexts = Arrays.asList(editTextName, editTextPhone, editTextCompany, editTextEmail);

        ImmersionBar.with(this).keyboardEnable(true).init();
    }

    private void initView() {
        appBar = findViewById(R.id.gnet_account_apply_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });

        editTextName = findViewById(R.id.gnet_account_apply_name);
        editTextPhone = findViewById(R.id.gnet_account_apply_phone);
        editTextCompany = findViewById(R.id.gnet_account_apply_company);
        editTextEmail = findViewById(R.id.gnet_account_apply_email);

        errorTipCtn = findViewById(R.id.gnet_account_apply_error_ctn);
        errorTipTxt = findViewById(R.id.gnet_account_apply_error_txt);
        commitBtn = findViewById(R.id.gnet_btn_account_apply);
        // The button starts disabled and is enabled only by checkErrorInfo or by a failed
        // submission.
        commitBtn.setEnabled(false);
        // throttleFirst passes the first tap and drops further taps for 500 ms, and disabling the
        // button before onClick blocks resubmission until the server answers.
        RxView.clicks(commitBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                commitBtn.setEnabled(false);
                onClick(commitBtn);
            }
        });

        editTextName.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText edt, String value) {
                // An empty name gets its own message, separate from the format check below.
                if (TextUtils.isEmpty(value)) {
                    addErrorInfo(0, getString(R.string.gnet_account_apply_error_info_5));
                    return false;
                }
                if (!VerifyUtil.isVaildUserName(value)) {
                    addErrorInfo(0, getString(R.string.gnet_account_apply_error_info_1));
                    return false;
                }
                return true;
            }

            @Override
            public void afterValidate(int curState) {
                // The state the field reports after validation replaces the slot's state, so a
                // corrected field clears an earlier state 2 before the banner is recomputed.
                errorInfoList.get(0).state = curState;
                checkErrorInfo();
            }
        });
        editTextPhone.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText edt, String value) {
                // Only a non-empty value of exactly 11 characters reaches the detailed check; any
                // other length, including empty, gets the same phone error.
                if (!TextUtils.isEmpty(value) && value.length() == 11) {
                    int phoneNumExit = VerifyUtil.isPhoneNumValid(AccountApplyActivity.this, value);
                    // Any non-zero result from isPhoneNumValid is treated as invalid.
                    if (phoneNumExit != 0) {
                        addErrorInfo(1, getString(R.string.gnet_account_apply_error_info_2));
                        return false;
                    }
                    return true;
                } else {
                    addErrorInfo(1, getString(R.string.gnet_account_apply_error_info_2));
                    return false;
                }
            }

            @Override
            public void afterValidate(int curState) {
                errorInfoList.get(1).state = curState;
                checkErrorInfo();
            }
        });
        editTextCompany.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText edt, String value) {
                if (TextUtils.isEmpty(value)) {
                    addErrorInfo(2, getString(R.string.gnet_account_apply_error_info_6));
                    return false;
                }
                // The company value is checked with the same rule used for the user name.
                if (!VerifyUtil.isVaildUserName(value)) {
                    addErrorInfo(2, getString(R.string.gnet_account_apply_error_info_3));
                    return false;
                }

                return true;
            }

            @Override
            public void afterValidate(int curState) {
                errorInfoList.get(2).state = curState;
                checkErrorInfo();
            }
        });
        editTextEmail.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText edt, String value) {
                // Email is optional, so an empty value passes without setting an error.
                if (TextUtils.isEmpty(value)) {
                    return true;
                }
                int emailExit = VerifyUtil.isEmailValid(value);
                if (emailExit != 0) {
                    addErrorInfo(3, getString(R.string.gnet_account_apply_error_info_4));
                    return false;
                }
                return true;
            }

            @Override
            public void afterValidate(int curState) {
                errorInfoList.get(3).state = curState;
                checkErrorInfo();
            }
        });
    }

    private void initEvents() {

        findViewById(R.id.gnet_account_apply_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the container takes it away from the text fields, and returning
                // false lets the touch continue to other handlers.
                v.requestFocus();
                hideInputMethodPanel();
                return false;
            }
        });

        // Sent once, each time the views are set up, so the server records that the page was
        // opened.
        sendEmptyRequest();
    }

    /**
     * Marks one slot invalid with its message and refreshes the banner and button right away.
     */
    private void addErrorInfo(int index, String msg) {
        ErrorInfo errorInfo = errorInfoList.get(index);
        errorInfo.message = msg;
        // 2: invalid state
        errorInfo.state = 2;
        checkErrorInfo();
    }

    /**
     * Shows the message of the first invalid slot in list order. For example, if both name and
     * email are invalid, the name message is shown. The button is enabled only when no slot is
     * invalid and no required field is still in state 0 and empty.
     */
    private void checkErrorInfo() {
        boolean hasInvalid = false;
        for (ErrorInfo errorInfo : errorInfoList) {
            if (errorInfo.state == 2) {
                errorTipCtn.setVisibility(View.VISIBLE);
                errorTipTxt.setText(errorInfo.message);
                hasInvalid = true;
                break;
            }
        }

        boolean hasEmpty = false;
        for (QsValidateEditText editText : editTexts) {
            if (editText.getState() == 0 && editText.isRequired() && editText.isEmpty()) {
                hasEmpty = true;
                break;
            }
        }

        if (hasInvalid) {
            commitBtn.setEnabled(false);
        } else {
            if (hasEmpty) {
                commitBtn.setEnabled(false);
            } else {
                commitBtn.setEnabled(true);
            }
            // INVISIBLE rather than GONE keeps the banner's space in the layout, so the fields
            // below do not jump when it hides.
            errorTipCtn.setVisibility(View.INVISIBLE);
        }
    }

    // 会议结束
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        if (event == null) {
            return;
        }
        // The dialog only informs the user; the actual teardown waits until this screen finishes
        // and onPause sees meetingEnded.
        EndMeetingDialog.getInstance().showDialog(this, event.getMessage(), false);
        meetingEnded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is really finishing, not on an ordinary pause such
        // as moving to the background.
        if (isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
            if (meetingEnded) {
                // Posted only when the meeting ended while this screen was open.
                EventBus.getDefault().post(new FinishMeetingEvent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes this screen directly.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The request carries survey type 3 with action "commit" plus the four field values.
        // SurveyService.feedback adds the device, user and meeting details before sending.
        FeedbackRequest request = new FeedbackRequest();
        request.setSurveyType(3);
        request.setAction("commit");
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        surveyInfo.setSurveyTimes(1);
        surveyInfo.setApplyUserName(editTextName.getText());
        surveyInfo.setApplyPhone(editTextPhone.getText());
        surveyInfo.setApplyCompany(editTextCompany.getText());
        surveyInfo.setApplyEmail(editTextEmail.getText());
        request.setSurveyInfo(surveyInfo);
        showLoading();
        SurveyService.feedback(request, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> resp) {
                hideLoading();
                if (resp.getStatus() == 0) {
                    // Stores a flag in shared preferences so other code can tell that an
                    // application was already submitted.
                    SharedUtils.put(AccountApplyActivity.this, "hasAppliedAccount", true);

                    AccountApplySuccessDialog dialog = new AccountApplySuccessDialog(AccountApplyActivity.this);
                    // The dialog cannot be cancelled by back or an outside tap, so the user must
                    // dismiss it, and dismissing it finishes the screen.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    // Re-enabled so the user can retry, since the tap handler disabled it before
                    // submitting.
                    commitBtn.setEnabled(true);
                    LogUtil.i("UserSurvey", "account apply fail, status:" + resp.getStatus() + ", msg:" + resp.getResult());
                    AlertManager.getInstance().showToast(resp.getResult());
                }
            }
        });
    }

    /**
     * Sends the "open" record with an empty evaluation type array and no user input; the result is
     * only logged and the page works either way.
     */
    private void sendEmptyRequest() {
        FeedbackRequest request = new FeedbackRequest();
        request.setSurveyType(3);
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        request.setAction("open");
        surveyInfo.setEvaluateType(new int[]{});
        surveyInfo.setSurveyTimes(1);
        request.setSurveyInfo(surveyInfo);
        SurveyService.feedback(request, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> resp) {
                hideLoading();
                if (resp.getStatus() == 0) {
                    LogUtil.i("AccountApply", "send survey when enter page, success");
                } else {
                    LogUtil.i("AccountApply", "send survey when enter page, fail, status:" + resp.getStatus() + ", msg:" + resp.getResult());
                }
            }
        });
    }

    /**
     * Per-field validation record; state 2 marks the field invalid, and message holds the text
     * shown in the error banner.
     */
    class ErrorInfo {
        public ErrorInfo(int index, String message, int state, boolean required) {
            this.index = index;
            this.message = message;
            this.state = state;
            this.required = required;
        }

        int index;

        /**
         * Two records are equal when their index matches, whatever their message or state.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ErrorInfo) {
                return (((ErrorInfo) obj).index == index);
            }
            return false;
        }

        String message;
        boolean required;
        int state;
    }
}
