/*
 * Runs a quality survey screen where the user picks agree or disagree, may tick reason boxes under
 * disagree, and may type a comment. Every choice goes through updateFlag and checkFlags, which
 * decide whether the commit button is enabled. When the screen opens it sends an "open" feedback
 * request. A commit sends a "commit" request, shows a toast and then closes the screen. For big
 * conferences, committing without agree first shows a sorry panel, and that panel's two buttons
 * send the commit with or without manual service.
 */
package com.cydelix.tangmeeting.survey;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.utils.LogUtil;
import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;
import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.QsActionButton;
import com.cydelix.tangmeeting.components.QsCheckBox;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each reason checkbox reports its assigned index to onCheckChanged, which records it in
 * itemFlags.
 */
public class UserSurveyActivity extends BaseToolbarActivity implements QsCheckBox.OnCheckedChangeListener {

    private AppBar appBar;

    private View commitBtn;

    private CardView agreeBtnView;
    private QsActionButton agreeBtn;

    private CardView disagreeBtnView;
    private QsActionButton disagreeBtn;

    private LinearLayout disagreeList;

    private LinearLayout container;
    private LinearLayout sorryContainer;

    private EditText commentText;

    /**
     * Holds the three reason checkboxes as a fixed-size list; onCheckChanged scans it to see
     * whether any box is still ticked.
     */
    private List<QsCheckBox> surveyItems;

    //所有用户行为flag，0、同意质量  1、不同意质量  2、问题类型
    private boolean[] flags;

    //不同意质量下的选项flag，有5个选项
    private boolean[] itemFlags;

    /**
     * Becomes true when agree is selected and false when disagree is selected; deselecting either
     * button leaves it unchanged, so it keeps the last choice made.
     */
    private boolean isAgree = false;

    /**
     * Set by the sorry-panel buttons just before sendRequest, so the success callback can pick the
     * sorry tip toast.
     */
    private boolean needService = false;

    /**
     * Read from the "is_big_conf" extra (false when absent); switches the survey type (4 vs 2),
     * the reason labels and indices, the sorry panel and how survey times are computed.
     */
    private boolean isBigConf;

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_layout_user_survey;
    }

    @Override
    protected void initViews() {
        // initView must come first, since initEvents uses the views it assigns and
        // sendEmptyRequest reads isBigConf.
        initView();
        initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        if (getIntent().hasExtra("is_big_conf")) {
            isBigConf = getIntent().getBooleanExtra("is_big_conf", false);
        }

        appBar = (AppBar) findViewById(R.id.gnet_user_survey_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });

        commitBtn = findViewById(R.id.gnet_btn_commit_user_survey);
        // throttleFirst drops taps that come within 500 ms of an accepted one; the button is also
        // disabled at once and re-enabled only when the request fails.
        RxView.clicks(commitBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        commitBtn.setEnabled(false);
                        // In a big conference, a commit without agree hides the survey card (the
                        // container's parent) and shows the sorry panel; the request is sent later
                        // from that panel's buttons.
                        if (isBigConf) {
                            if (!isAgree) {
                                View survey = (View) container.getParent();
                                if(survey != null) {
                                    survey.setVisibility(View.GONE);
                                }
                                sorryContainer.setVisibility(View.VISIBLE);
                            } else {
                                sendRequest(false);
                            }
                        } else {
                            sendRequest(false);
                        }
                    }
                });

        agreeBtnView = (CardView) findViewById(R.id.gnet_user_survey_agree);
        disagreeBtnView = (CardView) findViewById(R.id.gnet_user_survey_disagree);

        // The action buttons are taken as the first child of each card, so the layout must keep
        // them at position 0.
        agreeBtn = (QsActionButton) agreeBtnView.getChildAt(0);
        disagreeBtn = (QsActionButton) disagreeBtnView.getChildAt(0);

        disagreeList = (LinearLayout) findViewById(R.id.gnet_user_survey_disagree_list);

        container = (LinearLayout) findViewById(R.id.gnet_user_survey_container);
        sorryContainer = (LinearLayout) findViewById(R.id.gnet_user_survey_sorry_container);

        commentText = (EditText) findViewById(R.id.gnet_user_survey_comment);

        // Indices select slots in itemFlags. Regular meetings use 0, 1, 2; big conferences relabel
        // items 2 and 3 and move them to 3 and 4, so the same layout reports different evaluate
        // types.
        QsCheckBox item1Btn = (QsCheckBox) findViewById(R.id.gnet_user_survey_item_1);
        item1Btn.setIndex(0);
        QsCheckBox item2Btn = (QsCheckBox) findViewById(R.id.gnet_user_survey_item_2);
        item2Btn.setIndex(1);
        QsCheckBox item3Btn = (QsCheckBox) findViewById(R.id.gnet_user_survey_item_3);
        item3Btn.setIndex(2);

        if (isBigConf) {
            item2Btn.setText(getString(R.string.gnet_user_survey_big_conf_item_2));
            item2Btn.setIndex(3);
            item3Btn.setText(getString(R.string.gnet_user_survey_big_conf_item_3));
            item3Btn.setIndex(4);
        }

        surveyItems = Arrays.asList(item1Btn, item2Btn, item3Btn);

        item1Btn.setOnCheckedChangeListener(this);
        item2Btn.setOnCheckedChangeListener(this);
        item3Btn.setOnCheckedChangeListener(this);

        // Slot 0 means agree is selected, slot 1 means disagree is selected, slot 2 means at least
        // one reason is ticked.
        flags = new boolean[]{false, false, false};

        itemFlags = new boolean[]{false, false, false, false, false};

        // Turns on ImmersionBar's keyboard handling, so the layout adjusts when the soft keyboard
        // opens for the comment field.
        ImmersionBar.with(this).keyboardEnable(true).init();
    }

    private void initEvents() {
        agreeBtn.setOnStateChangeListener(new QsActionButton.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                // 状态1：按钮被选中
                if (state == 1) {
                    disagreeBtn.setNormalState();
                    updateFlag(0, true);
                    agreeBtnView.setCardBackgroundColor(getResources().getColor(R.color.gnet_color_main_button));
                    isAgree = true;
                } else {
                    agreeBtnView.setCardBackgroundColor(getResources().getColor(R.color.gnet_colorWhite));
                    updateFlag(0, false);
                }
            }
        });

        disagreeBtn.setOnStateChangeListener(new QsActionButton.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 1) {
                    agreeBtn.setNormalState();
                    disagreeList.setVisibility(View.VISIBLE);
                    // Slides the container up 75 dp while the reason list is shown; the else
                    // branch slides it back to 0.
                    container.animate().translationY(CommonUtil.getPixelFromDp(UserSurveyActivity.this, -75)).setDuration(100).start();
                    disagreeBtnView.setCardBackgroundColor(getResources().getColor(R.color.gnet_color_main_button));
                    updateFlag(1, true);
                    isAgree = false;
                } else {
                    disagreeList.setVisibility(View.GONE);
                    container.animate().translationY(CommonUtil.getPixelFromDp(UserSurveyActivity.this, 0)).setDuration(100).start();
                    disagreeBtnView.setCardBackgroundColor(getResources().getColor(R.color.gnet_colorWhite));
                    updateFlag(1, false);
                }
            }
        });

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecks on every edit because, when neither agree nor disagree is selected, an
                // empty or non-empty comment decides whether commit is enabled.
                checkFlags();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.gnet_user_survey_btn_need).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needService is set before sending so the callback shows the sorry tip; the
                // request carries manualService 1.
                needService = true;
                sendRequest(true);
            }
        });

        findViewById(R.id.gnet_user_survey_btn_no_need).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needService = false;
                sendRequest(false);
            }
        });

        // The open event is sent once, after all listeners are attached.
        sendEmptyRequest();

        if (!isBigConf) {
            SurveyService.updateSurveyInfo();
        }
    }

    /**
     * 显示问卷时发送数据，action为open
     */
    private void sendEmptyRequest() {
        FeedbackRequest request = new FeedbackRequest();
        request.setSurveyType(isBigConf ? 4 : 2);
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        //状态为open时，evaluateType为空
        request.setAction("open");
        surveyInfo.setEvaluateType(new int[0]);
        // Survey times is 1 for big conferences or logged-out users; otherwise it is the stored
        // count plus one, e.g. stored 2 gives 3.
        if (isBigConf || !LoginContext.getInstance().isLogin()) {
            surveyInfo.setSurveyTimes(1);
        } else {
            surveyInfo.setSurveyTimes(SurveyService.getSurveyTimes() + 1);
        }
        request.setSurveyInfo(surveyInfo);
        SurveyService.feedback(request, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> response) {
                hideLoading();
                if (response.getStatus() == 0) {
                    LogUtil.i("UserSurvey", "send survey when enter page, success");
                } else {
                    LogUtil.i("UserSurvey", "send survey when enter page, fail, status:" + response.getStatus() + ", msg:" + response.getResult());
                }
            }
        });
    }

    private void sendRequest(boolean need) {
        FeedbackRequest request = new FeedbackRequest();
        request.setSurveyType(isBigConf ? 4 : 2);
        request.setAction("commit");
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(need ? 1 : 0);
        List<Integer> commits = new ArrayList<>();
        // A comment-only submission, with neither choice active, sends an empty evaluate type
        // array.
        if (!(flags[0] || flags[1])) {
            surveyInfo.setEvaluateType(new int[0]);
        } else {
            // Agree sends [1]. Otherwise each ticked slot i becomes type i + 2. For example, in a
            // regular meeting with items 1 and 3 ticked, slots 0 and 2 give [2, 4]; in a big
            // conference, items 1 and 3 use slots 0 and 4 and give [2, 6].
            if (isAgree) {
                commits.add(1);
            } else {
                for (int i = 0; i < itemFlags.length; i++) {
                    if (itemFlags[i]) {
                        commits.add(i + 2);
                    }
                }
            }
            int[] its = new int[commits.size()];
            for (int i = 0; i < commits.size(); i++) {
                its[i] = commits.get(i);
            }
            surveyInfo.setEvaluateType(its);
        }
        surveyInfo.setDescription(commentText.getText().toString());
        // Unlike the open request, login state is not checked here: big conferences send 1 and
        // others send the stored count plus one.
        surveyInfo.setSurveyTimes(isBigConf ? 1 : SurveyService.getSurveyTimes() + 1);
        request.setSurveyInfo(surveyInfo);
        // The loading indicator shown here is hidden at the start of the callback, whatever the
        // result.
        showLoading();
        SurveyService.feedback(request, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> response) {
                hideLoading();
                if (response.getStatus() == 0) {
                    // In a big conference, only a disagree commit that asked for manual service
                    // gets the sorry tip; every other success gets the standard success toast.
                    if (isBigConf) {
                        if (isAgree) {
                            AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_user_survey_commit_success));
                        } else if (needService){
                            AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_user_survey_sorry_commit_tip));
                        } else {
                            AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_user_survey_commit_success));
                        }
                    } else {
                        AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_user_survey_commit_success));
                    }
                    // Closes the screen 3 seconds after success so the toast stays visible; the
                    // commit button stays disabled until then.
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                } else {
                    // On failure the button is re-enabled so the user can retry, and the server's
                    // result text is shown as the toast.
                    commitBtn.setEnabled(true);
                    LogUtil.i("UserSurvey", "feedback fail, status:" + response.getStatus() + ", msg:" + response.getResult());
                    AlertManager.getInstance().showToast(response.getResult());
                }
            }
        });
    }

    private void updateFlag(int pos, boolean flag) {
        // Every flag change goes through here so the commit button state is recomputed straight
        // away.
        flags[pos] = flag;
        checkFlags();
    }

    /**
     * 校验flags和评论内容：
     * flags[0]为true时按钮可用；
     * 仅flags[1]为true时，还需flags[2]为true按钮才可用；
     * flags[0]、flags[1]都为false时，评论不为空按钮才可用
     */
    private void checkFlags() {
        if (flags[0] || flags[1]) {
            if (flags[0]) {
                commitBtn.setEnabled(true);
            } else {
                commitBtn.setEnabled(flags[1] && flags[2]);
            }
        } else {
            commitBtn.setEnabled(!TextUtils.isEmpty(commentText.getText().toString()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity is removed from ActivityManager only when it is really finishing, not on an
        // ordinary pause such as going to the background.
        if (this.isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the screen without submitting anything.
        finish();
    }

    @Override
    public void onCheckChanged(int index, boolean checked) {
        // The index is the value given through setIndex, 0 to 4, so it addresses itemFlags
        // directly.
        itemFlags[index] = checked;
        if (!checked) {
            //只有所有item都不勾选时，flags[2]才为false
            boolean flag = false;
            // flag becomes true at the first ticked box and stays true. For example, if boxes 1
            // and 3 are off and box 2 is on, the scan gives false, true, true, so flags[2] remains
            // true.
            for (QsCheckBox box : surveyItems) {
                if (flag || box.isChecked()) {
                    flag = true;
                    continue;
                }
                flag = false;
            }
            updateFlag(2, flag);
        } else {
            // Ticking any box means at least one reason is set, so no scan is needed.
            updateFlag(2, true);
        }
    }
}
