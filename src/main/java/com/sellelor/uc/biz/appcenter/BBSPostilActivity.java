/*
 * Shows the BBSImage attachments from the launch intent in a ViewPager. For the page on screen it
 * sets a position title, a bottom bar with left and right actions, and an audit opinion panel.
 * onCreate runs initView, initData, initListener and registerReceiver in that order; initData can
 * finish early and leave the adapter null. Upload broadcasts change an image's state in place,
 * redraw the visible page through setData and refresh the adapter; selecting a page also runs
 * setData. Each action ends one of two ways: it broadcasts the image (delete or reupload), or it
 * returns the current index through setResult with flags for retake or delete.
 */
package com.sellelor.uc.biz.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.adapter.BBSPostilPagerAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

public class BBSPostilActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, BBSPostilPagerAdapter.OnContentClickListener {
    private static final String TAG = "BBSPostilActivity";

    private ViewPager viewPager;
    private BBSPostilPagerAdapter adapter;
    private ImageView ivBack;
    private TextView tvTitle;
    private ScrollView sContent;
    private TextView tvContent;
    private TextView tvAuditResult;
    private TextView tvLeft;
    private TextView tvRight;
    private RelativeLayout rlBottom;
    private TextView tvShowAudit;
    /**
     * Shared by the pager adapter, the receiver and setData; the receiver changes the state of its
     * elements in place.
     */
    private List<BBSImage> imgList;
    private BroadcastReceiver receiver;
    /**
     * This activity, kept for the anonymous listeners that need resources, dialogs or intents.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bbs_viewpager);
        LogUtil.i(TAG, "onCreate");
        context = this;
        // Order matters: initData needs the views found here, and initListener relies on the
        // adapter that initData creates.
        initView();
        initData();
        initListener();
        // Runs even when initData has already called finish; onDestroy unregisters the receiver
        // either way.
        registerReceiver();
    }

    private void initView() {
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        ivBack = (ImageView) this.findViewById(R.id.iv_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        sContent = (ScrollView) this.findViewById(R.id.rl_content);
        tvAuditResult = (TextView) this.findViewById(R.id.tv_audit_result);
        rlBottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);
        tvContent = (TextView) this.findViewById(R.id.tv_content);
        tvShowAudit = (TextView) this.findViewById(R.id.tv_show_audit);
        tvLeft = (TextView) this.findViewById(R.id.tv_left);
        tvRight = (TextView) this.findViewById(R.id.tv_right);
    }

    private void initData() {
        // A missing extra defaults to page 0; only a negative index is rejected here.
        int curIndex = getIntent().getIntExtra("extra_current_index", 0);
        if (curIndex < 0) {
            LogUtil.e(TAG, "invalid param index, activity has to finish.");
            finish();
            return;
        }

        // Unchecked cast of the serialized extra. A null or empty list ends the activity before
        // any adapter exists.
        imgList = (List<BBSImage>) getIntent().getSerializableExtra("extra_media_content_list");
        if (imgList == null || imgList.isEmpty()) {
            LogUtil.e(TAG, "imgList is null or empty, activity has to finish.");
            finish();
            return;
        }
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        adapter = new BBSPostilPagerAdapter(this, imgList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curIndex);
        // Called directly because the page change listener is only added later in initListener, so
        // setCurrentItem above does not reach onPageSelected for this first page.
        setData(curIndex);
    }

    private void initListener() {
        viewPager.addOnPageChangeListener(this);
        ivBack.setOnClickListener(this);
        tvShowAudit.setOnClickListener(this);
        // adapter is not created when initData finished early
        if (adapter != null) {
            adapter.setOnContentClickListener(this);
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                final BBSImage attach = (BBSImage) intent.getSerializableExtra("extra_attach_image");
                LogUtil.i(TAG, "onReceive -> action = %1$s, attach = %2$s", action, attach);
                if (attach == null) {
                    LogUtil.e(TAG, "onReceive -> attach == null");
                    return;
                }
                // Looked up by uid, so the state change lands on the element held in imgList that
                // the pager and setData read.
                final BBSImage img = getImageById(attach.uid);
                if (img == null) {
                    LogUtil.e(TAG, "onReceive -> current imgList not find this attach, imgList = " + imgList.toString() + ", attach = " + attach);
                    return;
                }

                // The index is compared with the pager's current item. Only the visible page is
                // rebuilt through setData; other pages pick up the change through
                // notifyDataSetChanged.
                final int index = imgList.indexOf(img);
                if ("action_img_upload_suc".equals(action)) {
                    // The three upload actions set state 2, 1 and 3 respectively, which are the
                    // values the switch in setData reads.
                    img.state = 2;
                    if (viewPager.getCurrentItem() == index) {
                        LogUtil.i(TAG, "onReceive -> refresh current item: %d", index);
                        setData(index);
                    }
                    adapter.notifyDataSetChanged();
                } else if ("action_img_upload_ing".equals(action)) {
                    img.state = 1;
                    if (viewPager.getCurrentItem() == index) {
                        LogUtil.i(TAG, "onReceive -> refresh current item: %d", index);
                        setData(index);
                    }
                    adapter.notifyDataSetChanged();
                } else if ("action_img_upload_fail".equals(action)) {
                    img.state = 3;
                    if (viewPager.getCurrentItem() == index) {
                        LogUtil.i(TAG, "onReceive -> refresh current item: %d", index);
                        setData(index);
                    }
                    adapter.notifyDataSetChanged();
                } else if ("action_img_delete_ack".equals(action)) {
                }
            }
        };
        // The filter lists the three upload actions that the receiver above handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_img_upload_suc");
        filter.addAction("action_img_upload_ing");
        filter.addAction("action_img_upload_fail");
        // Registered through BroadcastUtil; onDestroy unregisters it through the same helper.
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    private void setData(int index) {
        if (index == 0 && imgList.size() == 0) {
            LogUtil.e(TAG, "setData -> curIndex = 0, imgList.size = 0, activity has to be finished.");
            finish();
            return;
        }

        // The title is 1-based: index 2 in a list of 5 shows "3 / 5".
        tvTitle.setText((index + 1) + " / " + imgList.size());
        final BBSImage image = imgList.get(index);
        // Every bar view is hidden and tvRight's listener is cleared first, so buttons set up for
        // the previous page do not carry over when the pager moves.
        tvRight.setVisibility(View.GONE);
        tvRight.setOnClickListener(null);
        tvShowAudit.setVisibility(View.GONE);
        tvLeft.setVisibility(View.GONE);
        rlBottom.setVisibility(View.GONE);
        sContent.setVisibility(View.GONE);
        // A canDel1 image gets a delete action and a return action. Delete broadcasts the image
        // and finishes; return sends the index back with retake false. The state switch below can
        // then replace tvLeft's text and listener.
        if (image.canDel1) {
            rlBottom.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(R.string.uc_bbs_delete_photo_menu_title);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("action_img_delete");
                    intent.putExtra("extra_attach_image", image);
                    BroadcastUtil.sendBroadcast(intent);
                    finish();
                }
            });
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                    data.putExtra("extra_retake_new_image", false);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
        // State 1 shows the uploading text with no click action. State 3 rebroadcasts the image
        // for reupload and stays open. State 2 gives the same delete and return pair as canDel1.
        // Any other state leaves what was set above. Example: canDel1 with state 1 keeps tvRight's
        // return action, but tvLeft shows uploading text and does nothing.
        switch (image.state) {
            case 1:
                rlBottom.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(R.string.uc_common_uploading);
                tvLeft.setOnClickListener(null);
                break;

            case 3:
                rlBottom.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(R.string.uc_bbs_re_upload_menu_title);
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("action_img_reupload");
                        intent.putExtra("extra_attach_image", image);
                        BroadcastUtil.sendBroadcast(intent);
                    }
                });
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                        data.putExtra("extra_retake_new_image", false);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                break;
            case 2:
                rlBottom.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(R.string.uc_bbs_delete_photo_menu_title);
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("action_img_delete");
                        intent.putExtra("extra_attach_image", image);
                        BroadcastUtil.sendBroadcast(intent);
                        finish();
                    }
                });
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                        data.putExtra("extra_retake_new_image", false);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                break;
        }

        // Called last so the audit status can override the bottom bar chosen above.
        setPostilView(image);
    }

    private void setPostilView(final BBSImage image) {
        ArrayList<PostilDot> postilDotList = image.postilDots;
        boolean noPoint = true;
        // Only status 1 or 2 changes the layout; any other status keeps what setData built.
        if (image.status == 2 || image.status == 1) {
            rlBottom.setVisibility(View.VISIBLE);
            sContent.setVisibility(View.VISIBLE);
            // Posted, so the scroll to the top runs after this method returns, once the new text
            // set below is in place; this drops any scroll position left from another page.
            sContent.post(new Runnable() {
                @Override
                public void run() {
                    sContent.fullScroll(View.FOCUS_UP);
                }
            });
            if (image.status == 2) {
                // tvRight is shown only when a redo is allowed. Its listener is attached either
                // way.
                if (BBSTaskHelper.getInstance().isCanRedo()) {
                    tvRight.setVisibility(View.VISIBLE);
                } else {
                    tvRight.setVisibility(View.GONE);
                }
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the task has expired, an alert is shown and the activity stays open.
                        // Otherwise the current index goes back with retake true.
                        if (BBSTaskHelper.getInstance().isExpired()) {
                            PromptUtil.showCustomAlertMessage(null,
                                    getString(R.string.uc_bbs_task_delayed_cannot_commit_alert),
                                    getString(R.string.uc_common_ok), null, context, null, null, true);
                        } else {
                            Intent data = new Intent();
                            data.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                            data.putExtra("extra_retake_new_image", true);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
                tvAuditResult.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bbs_audit_not_passed));
                tvAuditResult.setText(R.string.uc_bbs_task_not_pass);
                tvAuditResult.setTextColor(context.getResources().getColor(R.color.grape_fruit));
            } else if (image.status == 1) {
                tvRight.setVisibility(View.GONE);
                tvAuditResult.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.bbs_audit_pass_or_default));
                tvAuditResult.setText(R.string.uc_bbs_task_pass);
                tvAuditResult.setTextColor(context.getResources().getColor(R.color.greyish_brown));
            }
            // Builds four parts: the opinion heading, the opinion or a placeholder, the postil
            // heading, and a numbered line for each dot with text.
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.uc_bbs_task_audit_opinion)).append("\n");
            if (!TextUtils.isEmpty(image.auditOpinion)) {
                sb.append(image.auditOpinion).append("\n");
            } else {
                sb.append(getString(R.string.uc_bbs_no_audit_opinion)).append("\n");
            }
            sb.append(getString(R.string.uc_bbs_postil_content)).append("\n");
            for (int i = 0; i < postilDotList.size(); i++) {
                PostilDot dot = postilDotList.get(i);
                if (!TextUtils.isEmpty(dot.text)) {
                    // Numbers come from the list position, so dots whose text is empty leave gaps.
                    // Dots ["a", "", "c"] give "1. a" and "3. c".
                    sb.append(i + 1).append(". ").append(dot.text).append("\n");
                    noPoint = false;
                }
            }
            // Set only when no dot had text, in which case the placeholder follows the postil
            // heading.
            if (noPoint) {
                sb.append(getString(R.string.uc_bbs_no_audit_opinion)).append("\n");
            }
            // With a fileUrl2 the inline panel stays hidden and tvShowAudit opens the audit photo
            // instead. In this case tvLeft returns the index with a boolean extra keyed
            // "action_img_delete" through setResult, not through a broadcast.
            if (!TextUtils.isEmpty(image.fileUrl2)) {
                tvShowAudit.setVisibility(View.VISIBLE);
                sContent.setVisibility(View.GONE);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(R.string.uc_bbs_delete_photo_menu_title);
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("extra_bbs_attach_index", viewPager.getCurrentItem());
                        data.putExtra("action_img_delete", true);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            } else {
                tvShowAudit.setVisibility(View.GONE);
                // Without a fileUrl2, the built text is shown in the scrollable panel.
                tvContent.setText(sb);
                sContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int curIndex = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
                break;
            }
            case R.id.tv_show_audit: {
                // The page shown when tvShowAudit is tapped is passed whole to
                // BBSPostilPhotoActivity.
                BBSImage image = imgList.get(curIndex);
                Intent intent = new Intent(context, BBSPostilPhotoActivity.class);
                intent.putExtra("extra_bbs_attach", image);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onImageClick(int index) {
        // The page is taken from the pager's current item, not from the index argument.
        int curIndex = viewPager.getCurrentItem();
        if (curIndex >= imgList.size() || curIndex < 0) {
            return;
        }
        BBSImage image = imgList.get(curIndex);
        // Toggles only for the cases that build an inline opinion panel: status 1 or 2 without
        // fileUrl2. Reopening needs non-blank text in tvContent.
        if ((image.status == 2 || image.status == 1) &&
                TextUtils.isEmpty(image.fileUrl2)) {
            if (sContent.getVisibility() == View.VISIBLE) {
                sContent.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(tvContent.getText().toString().trim())) {
                sContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Each newly selected page rebuilds the title, bars and audit panel for that image.
        setData(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Linear scan that skips null entries and returns the first image whose uid matches; returns
     * null when no image matches.
     */
    private BBSImage getImageById(String uid) {
        for (int i = 0; i < imgList.size(); i++) {
            BBSImage img = imgList.get(i);
            if (img != null && uid.equals(img.uid)) {
                LogUtil.e(TAG, "getImageById -> uid = %1$s, image =  %2$s", uid, img);
                return img;
            }
        }
        LogUtil.e(TAG, "getImageById -> null, uid = %s", uid);
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Both detached here, so page changes and broadcasts no longer reach the destroyed
        // activity.
        viewPager.removeOnPageChangeListener(this);
        BroadcastUtil.unregisterReceiver(receiver);
    }
}
