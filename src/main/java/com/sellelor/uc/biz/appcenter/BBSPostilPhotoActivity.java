/*
 * Shows one photo from a task with its annotation dots, plus a scrollable panel holding the audit
 * result, the audit opinion and a numbered list of annotation texts. onCreate binds the views
 * first, then fills them from the BBSImage passed in the launching Intent, and then attaches click
 * handlers. Tapping the photo area shows or hides the text panel. Tapping the back icon or the
 * left label returns through onBackPressed.
 */
package com.sellelor.uc.biz.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.view.PostilLayout;

import java.util.ArrayList;

/***
 * 批注照片页
 * 
 */
public class BBSPostilPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BBSPostilPhotoActivity";
    private ImageView ivBack;
    private TextView tvLeft;

    private ScrollView rlContent;
    private TextView tvAuditResult;
    private PostilLayout layoutContent;
    private TextView tvContent;// 展示审核意见和批注内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_postil_photo);
        LogUtil.i(TAG, "onCreate");
        // initData writes into the views found by initView, so initView has to run first;
        // listeners are attached only after the content is filled.
        initView();
        initData(getIntent());
        initListener();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvLeft = (TextView) findViewById(R.id.tv_left);

        rlContent = (ScrollView) findViewById(R.id.rl_content);
        tvAuditResult = (TextView) findViewById(R.id.tv_audit_result);
        layoutContent = (PostilLayout) findViewById(R.id.layoutContent);
        tvContent = (TextView) findViewById(R.id.tv_content);
        // Lets the TextView scroll its own text when the combined opinion and annotation list is
        // longer than the view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Expects the Intent to carry a BBSImage under "extra_bbs_attach" whose postilDots list is
     * non-null, because both are read without any check.
     */
    private void initData(Intent intent) {
        BBSImage image = (BBSImage) intent.getSerializableExtra("extra_bbs_attach");
        ArrayList<PostilDot> dots = image.postilDots;
        layoutContent.setData(image.fileUrl, dots);

        // For a status other than 1 or 2 the badge is not touched and keeps whatever the layout
        // gives it.
        if (image.status == 2) {  //不通过
            tvAuditResult.setBackgroundDrawable(getResources().getDrawable(R.drawable.bbs_audit_not_passed));
            tvAuditResult.setText(R.string.uc_bbs_task_not_pass);
            tvAuditResult.setTextColor(getResources().getColor(R.color.grape_fruit));
        } else if (image.status == 1) { //审核通过
            tvAuditResult.setBackgroundDrawable(getResources().getDrawable(R.drawable.bbs_audit_pass_or_default));
            tvAuditResult.setText(R.string.uc_bbs_task_pass);
            tvAuditResult.setTextColor(getResources().getColor(R.color.greyish_brown));
        }

        // The text is assembled in a fixed order: the opinion heading, the opinion or its
        // placeholder, the annotation heading, then the annotation lines; every entry ends with a
        // newline.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.uc_bbs_task_audit_opinion));
        sb.append("\n");
        if (TextUtils.isEmpty(image.auditOpinion)) {
            sb.append(getString(R.string.uc_bbs_no_audit_opinion));
            sb.append("\n");
        } else {
            sb.append(image.auditOpinion);
            sb.append("\n");
        }

        sb.append(getString(R.string.uc_bbs_postil_content));
        sb.append("\n");
        //具体的批注内容
        boolean isNone = true;
        // Numbers come from the list index, not from a running count, so they match the dot
        // positions; for example, texts "a", "", "b" produce "1. a" and "3. b".
        for (int i = 0; i < dots.size(); i++) {
            PostilDot dot = dots.get(i);
            if (!TextUtils.isEmpty(dot.text)) {
                sb.append((i + 1) + ". ");
                sb.append(dot.text);
                sb.append("\n");
                isNone = false;
            }
        }
        // When no dot has text, the same placeholder string used for a missing opinion is
        // appended.
        if (isNone) {
            sb.append(getString(R.string.uc_bbs_no_audit_opinion));
            sb.append("\n");
        }

        rlContent.setVisibility(View.VISIBLE);
        tvContent.setText(sb);
    }


    private void initListener() {
        ivBack.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        layoutContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.layoutContent:
                // INVISIBLE hides the panel but keeps its space in the layout, so the photo does
                // not shift when the panel is toggled.
                if (rlContent.getVisibility() == View.VISIBLE) {
                    rlContent.setVisibility(View.INVISIBLE);
                } else {
                    rlContent.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }
}
