/*
 * Shows a sub-task's score as a row of fillable icons, lets the user change it, and sends the
 * change to the server. onCreate builds the views, then sets the icon count and style from
 * subTask, then lets onModeChanged pick the fill count and whether taps are allowed. When the
 * screen is closed, finishWithResult decides whether anything changed. If so, packParam builds the
 * request and the base class's DataLoadTask runs it on the common thread pool. onDataSaved copies
 * the server's id and value back into subTask before handing it to BBSTaskHelper.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.view.RatingBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSScoreTaskActivity extends BBSBaseActivity {

    private RatingBarView ratingBar;
    private int redoFillCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_score_task);
        // Set before any logging here so that the calls in this class tag their output with this
        // class's name.
        logTag = BBSScoreTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");

        initViews();
        bindClickListeners();
        initData();

        // Must run last: it needs ratingBar from initViews and the total count set in initData.
        onModeChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();

        ratingBar = (RatingBarView) findViewById(R.id.rating_bar);
    }

    @Override
    protected void initData() {
        super.initData();
        initRatingBar();
    }

    @Override
    protected void onModeChanged() {
        // Feedback mode shows the count saved in redoFillCnt and always accepts taps. Otherwise
        // the saved subTask.value is shown, and taps are accepted only when editable.
        if (feedbackMode) {
            ratingBar.setFillCount(redoFillCnt);
            ratingBar.setClickable(true);
        } else {
            ratingBar.setFillCount(subTask.value);
            if (editable) {
                ratingBar.setClickable(true);
            } else {
                ratingBar.setClickable(false);
            }
        }
    }

    @Override
    protected void enterApprovalRecordMode() {
        // Captures the count chosen so far before the base class switches mode, so onModeChanged
        // can show it again while feedbackMode is set.
        redoFillCnt = ratingBar.getFillCount();
        super.enterApprovalRecordMode();
    }

    private void initRatingBar() {
        // One icon per point, so a maxScore of 5 draws five icons.
        ratingBar.setTotalCount(subTask.maxScore);

        // Star icons are the default, so any iconStyle other than 1, 2 or 3 still gets a valid
        // pair.
        int fRes = R.drawable.bbs_score_star_off;
        int disRes = R.drawable.bbs_score_star_on;

        // icon style: 1 = star, 2 = heart, 3 = gold
        switch (subTask.iconStyle) {
            case 1:
                fRes = R.drawable.bbs_score_star_off;
                disRes = R.drawable.bbs_score_star_on;
                break;
            case 2:
                fRes = R.drawable.bbs_score_heart_off;
                disRes = R.drawable.bbs_score_heart_on;
                break;
            case 3:
                fRes = R.drawable.bbs_score_gold_off;
                disRes = R.drawable.bbs_score_gold_on;
                break;
        }
        // The "on" drawable goes in the first argument and the "off" drawable in the second.
        ratingBar.setStarDrawable(getResources().getDrawable(disRes), getResources().getDrawable(fRes));
    }

    @Override
    protected void finishWithResult(final int resultType) {
        // Ignores the request while loading is set, so repeated taps cannot start a second submit.
        if (loading) {
            return;
        }

        // In feedback mode any non-zero count is submitted. Otherwise the count is submitted only
        // when it is editable and differs from the saved value: with value 3, leaving 3 skips the
        // server, while picking 4 submits.
        boolean needSubmit = feedbackMode ? ratingBar.getFillCount() != 0
                : (editable && (ratingBar.getFillCount() != subTask.value));

        if (!needSubmit) {
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultType, subTask);
        } else {
            // packParam runs here on the UI thread, so the payload holds the count at the moment
            // of closing.
            new DataLoadTask(resultType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, packParam());
        }
    }

    @NonNull
    private JSONArray packParam() {
        JSONArray result = new JSONArray();

        JSONObject element = new JSONObject();
        try {
            if (!TextUtils.isEmpty(subTask.attachId)) {
                element.put("id", subTask.attachId);
            }
            if (ratingBar.getFillCount() == 0) {
                element.put("action", "delete");
            } else {
                element.put("value", ratingBar.getFillCount());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        result.put(element);
        return result;
    }

    @Override
    protected void onDataSaved(ReturnMessage returnMessage, int resultType) {
        if (returnMessage.isSuccessFul()) {
            BBSTaskHelper.getInstance().notifyRefreshWebView();
            JSONObject result = (JSONObject) returnMessage.body;

            LogUtil.i(logTag, "handleResult-> success, json = ", result.toString());

            // Without a "data" array, subTask keeps its old id and value. With one, both are reset
            // first and each element overwrites them, so the last element wins and an empty array
            // leaves "" and 0.
            JSONArray data = result.optJSONArray("data");
            if (data != null) {
                subTask.attachId = "";
                subTask.value = 0;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.optJSONObject(i);
                    subTask.attachId = obj.optString("id");
                    subTask.value = obj.optInt("value");
                }
            }
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultType, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult->dataLoad failure, invalid resultCode= %d",
                    returnMessage.errorCode);

            // After the error is reported, the screen closes only for resultType 0; for any other
            // type it stays open so the user can retry.
            ErrorHandler.handleBBSTaskErrorCode(activityContext, returnMessage.errorCode, null);
            if (resultType == 0) {
                finish();
            }
        }
    }
}
