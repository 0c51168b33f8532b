/*
 * Builds a two-window popup menu, a sized panel plus a content window with the close button and
 * menu rows, and runs the animations that open and close it. The constructor reads the logged-in
 * user's feature flags before inflating anything, because both the panel height and which rows
 * appear depend on them. showPopupWindow either opens both windows together, anchored to the
 * caller's button, or dismisses whichever is open. Each window's dismiss listener closes the other
 * one and fades out the shared background view, so closing either one tears down the whole menu.
 * onClick turns a row tap into an activity launch.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.CreateProjectTeamActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.google.zxing.CaptureActivity;

/**
 * One listener serves every clickable view in the content window, and onClick tells the views
 * apart by resource id.
 */
public class PopupWindowCreator implements View.OnClickListener
{
    private static final String TAG = "PopupWindowCreator";
    /**
     * Context used for inflating both layouts and for every startActivity call in onClick.
     */
    private Context instance;
    private PopupWindow popupPanel;
    private PopupWindow popupContent;
    /**
     * A caller-owned view outside the popups that fades in when the menu opens and is set to GONE
     * once the fade-out finishes.
     */
    private View bgView;
    // 控件
    private ImageView closeAnimBtn, startAnimBtn;
    /**
     * Stays null when callFromContact is true, so every access to it sits behind a
     * !callFromContact check.
     */
    private RelativeLayout addConfItem;
    private RelativeLayout startChatItem;
    private RelativeLayout scanItem;
    private LayoutInflater inflater;
    // 动画
    private AnimationSet scanAnim, addConfAnim, startChatAnim, createYunkuAnim;
    private AlphaAnimation bgIn, bgOut;
    private RotateAnimation plusIn, plusOut;
    // popupWindow的layout_id
    private int panelResId, contentResId;
    // 状态栏高度
    private int statusBarHeight;
    /**
     * Stops the close rotation from starting twice per opening, since close-area clicks and both
     * dismiss listeners all call hiddenAnimation; showAnimation resets it to false.
     */
    private boolean isAlreadyHiddened;
    /**
     * When true, the conference and scan rows are never shown or animated, and the conference row
     * is not even looked up.
     */
    private boolean callFromContact;
    /**
     * Feature switches from the user's config; they gate row visibility and reduce the panel
     * height.
     */
    private boolean isConfAvailable, isScanAvailable, isChatAvailable;

    /**
     * Stores every argument before calling init, because init inflates layouts and reads these
     * fields right away.
     */
    public PopupWindowCreator(Context ins, int panelLayoutId, int contentLayoutId, View backgroundView, final ImageView animAreaBtn, int sBHeight, boolean fromContact)
    {
        instance = ins;
        inflater = LayoutInflater.from(instance);
        panelResId = panelLayoutId;
        contentResId = contentLayoutId;
        bgView = backgroundView;
        startAnimBtn = animAreaBtn;
        statusBarHeight = sBHeight;
        callFromContact = fromContact;
        init();

    }

    /**
     * The flags must be set before initPopupWindow, which uses them to work out the panel height;
     * initAnimation comes last because its listeners refer to the row views that initPopupWindow
     * looks up.
     */
    private void init()
    {
        // Defaults used when no user or config is available: conference off, scan and chat on.
        isConfAvailable = false;
        isScanAvailable = true;
        isChatAvailable = true;
        UserInfo localUserInfo = MyApplication.getInstance().getLoginUser();
        if (null != localUserInfo && null != localUserInfo.config)
        {
            isConfAvailable = localUserInfo.config.canUseConf();
            isScanAvailable = localUserInfo.config.canUseScan();
            isChatAvailable = localUserInfo.config.canChat();
        }
        initPopupWindow(); // 初始化popupPanel及popupContent
        initAnimation();
    }

    /**
     * 初始化弹出窗的动画效果
     */
    private void initAnimation()
    {
        // Passing true makes each set share one interpolator, so the AccelerateInterpolator set
        // below applies to both the slide and the fade inside it.
        startChatAnim = new AnimationSet(true);
        addConfAnim = new AnimationSet(true);
        createYunkuAnim = new AnimationSet(true);
        scanAnim = new AnimationSet(true);
        // 位移动画
        TranslateAnimation startChatTransAnim = new TranslateAnimation(0f, DimenUtil.dp2px(30), 0f, 0f);
        TranslateAnimation addConfTransAnim = new TranslateAnimation(0f, DimenUtil.dp2px(30), 0f, 0f);
        TranslateAnimation createYunkuTransAnim = new TranslateAnimation(0f, DimenUtil.dp2px(30), 0f, 0f);
        TranslateAnimation scanTransAnim = new TranslateAnimation(0f, DimenUtil.dp2px(30), 0f, 0f);
        // The durations grow 100ms per row, 300 to 600 for the slide and 500 to 800 for the fade,
        // so the rows settle one after another.
        startChatTransAnim.setDuration(300);
        addConfTransAnim.setDuration(400);
        createYunkuTransAnim.setDuration(500);
        scanTransAnim.setDuration(600);
        // 透明动画
        AlphaAnimation startChatAlphaAnim = new AlphaAnimation(0f, 1f);
        AlphaAnimation addConfAlphaAnim = new AlphaAnimation(0f, 1f);
        AlphaAnimation createYunkuAlphaAnim = new AlphaAnimation(0f, 1f);
        AlphaAnimation scanAlphaAnim = new AlphaAnimation(0f, 1f);
        startChatAlphaAnim.setDuration(500);
        addConfAlphaAnim.setDuration(600);
        createYunkuAlphaAnim.setDuration(700);
        scanAlphaAnim.setDuration(800);

        // 加入动画
        startChatAnim.addAnimation(startChatTransAnim);
        addConfAnim.addAnimation(addConfTransAnim);
        createYunkuAnim.addAnimation(createYunkuTransAnim);
        scanAnim.addAnimation(scanTransAnim);
        startChatAnim.addAnimation(startChatAlphaAnim);
        addConfAnim.addAnimation(addConfAlphaAnim);
        createYunkuAnim.addAnimation(createYunkuAlphaAnim);
        scanAnim.addAnimation(scanAlphaAnim);

        AccelerateInterpolator acceleratorInterpolator = new AccelerateInterpolator();
        startChatAnim.setInterpolator(acceleratorInterpolator);
        addConfAnim.setInterpolator(acceleratorInterpolator);
        createYunkuAnim.setInterpolator(acceleratorInterpolator);
        scanAnim.setInterpolator(acceleratorInterpolator);

        // 保持动画结果
        startChatAnim.setFillAfter(true);
        addConfAnim.setFillAfter(true);
        createYunkuAnim.setFillAfter(true);
        scanAnim.setFillAfter(true);

        // Makes the enabled rows visible as soon as the chat row's entrance starts.
        startChatAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation anim)
            {
                if (isChatAvailable)
                {
                    startChatItem.setVisibility(View.VISIBLE);
                }
                if (!callFromContact)
                {
                    if (isConfAvailable)
                    {
                        addConfItem.setVisibility(View.VISIBLE);
                    }
                    if (isScanAvailable)
                    {
                        scanItem.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim)
            {
            }

            @Override
            public void onAnimationEnd(Animation anim)
            {
            }
        });

        // Both angles equal 45 degrees modulo 360 (1485 = 4×360+45, 1125 = 3×360+45), so plusOut
        // starts from the same visible angle where plusIn leaves the button.
        plusIn = new RotateAnimation(0, 1485, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        plusOut = new RotateAnimation(1125, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        plusIn.setDuration(600);
        plusOut.setDuration(400);
        plusIn.setFillAfter(true);
        plusOut.setFillAfter(true);
        plusIn.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation anim)
            {
                // The rows stay hidden while the button spins and only appear, animated, once the
                // spin ends.
                startChatItem.setVisibility(View.GONE);
                if (!callFromContact)
                {
                    addConfItem.setVisibility(View.GONE);
                    scanItem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim)
            {
            }

            @Override
            public void onAnimationEnd(Animation anim)
            {
                // Each enabled row gets its own staggered entrance set; the conference and scan
                // rows are skipped when the menu was opened from contacts.
                if (isChatAvailable)
                {
                    startChatItem.startAnimation(startChatAnim);
                }
                if (!callFromContact)
                {
                    if (isConfAvailable)
                    {
                        addConfItem.startAnimation(addConfAnim);
                    }
                    if (isScanAvailable)
                    {
                        scanItem.startAnimation(scanAnim);
                    }
                }
                if (isChatAvailable)
                {
                    startChatItem.setVisibility(View.VISIBLE);
                }
                if (!callFromContact)
                {
                    if (isConfAvailable)
                    {
                        addConfItem.setVisibility(View.VISIBLE);
                    }
                    if (isScanAvailable)
                    {
                        scanItem.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        plusOut.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                // The 400ms delay matches plusOut's duration, so the content window closes about
                // when the reverse spin finishes rather than cutting it off.
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        popupContent.dismiss();
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The fade-out runs only if the background is still showing, so a dismiss listener
                // that already started bgOut is not doubled.
                if (bgView.getVisibility() == View.VISIBLE)
                {
                    bgView.startAnimation(bgOut);
                }
            }
        });

        // 500ms fades for the background; bgIn makes it visible when it starts and bgOut hides it
        // with GONE when it ends.
        bgIn = new AlphaAnimation(0f, 1f);
        bgOut = new AlphaAnimation(1f, 0f);
        bgIn.setDuration(500);
        bgOut.setDuration(500);
        bgIn.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                bgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        bgOut.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                bgView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });
    }

    /**
     * 初始化弹出窗
     */
    private void initPopupWindow()
    {
        // Counts the disabled features to shrink the panel by one 60dp row each; for example, with
        // only conference disabled the panel is dp2px(350) - dp2px(60) pixels tall.
        int hiddenItemCount = 0;
        if (!isChatAvailable)
        {
            hiddenItemCount++;
        }
        if (!isConfAvailable)
        {
            hiddenItemCount++;
        }
        if (!isScanAvailable)
        {
            hiddenItemCount++;
        }

        View panelView = this.inflater.inflate(panelResId, null);
        panelView.setDrawingCacheEnabled(false);
        popupPanel = new PopupWindow(panelView, ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(350) - DimenUtil.dp2px(60) * hiddenItemCount);
        popupPanel.setFocusable(true);
        popupPanel.setOutsideTouchable(true);
        // A non-null background is set alongside focusable and outside-touchable so that touches
        // outside the window can dismiss it.
        popupPanel.setBackgroundDrawable(new BitmapDrawable());
        popupPanel.setAnimationStyle(R.style.popwindow_bg_anim_style);
        popupPanel.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // Closing the panel also closes the content window; the isShowing checks stop the
                // two dismiss listeners from dismissing each other again.
                hiddenAnimation();
                // 如果popupContent与此弹出窗同时显示，取消显示popupContent
                if (popupContent != null && popupContent.isShowing())
                {
                    System.out.println("popupPanel -> dismiss");
                    popupContent.dismiss();
                }
                if (bgView.getVisibility() == View.VISIBLE)
                {
                    bgView.startAnimation(bgOut);
                }
            }
        });

        View contentView = this.inflater.inflate(contentResId, null);
        contentView.setDrawingCacheEnabled(false);
        RelativeLayout statusBarArea = (RelativeLayout)contentView.findViewById(R.id.status_bar_area);
        // Sizes the spacer at the top of the content to the status bar height passed in by the
        // caller.
        statusBarArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        RelativeLayout closeAreaLayout = (RelativeLayout) contentView.findViewById(R.id.close_btn_area);
        closeAnimBtn = (ImageView) contentView.findViewById(R.id.close_btn);
        closeAnimBtn.setDrawingCacheEnabled(false);
        startChatItem = (RelativeLayout) contentView.findViewById(R.id.msg_menu_startchat);
        startChatItem.setDrawingCacheEnabled(false);
        ImageView startChatIV = (ImageView) startChatItem.findViewById(R.id.chat_iv);
        closeAreaLayout.setOnClickListener(this);
        startChatItem.setOnClickListener(this);
        scanItem = (RelativeLayout) contentView.findViewById(R.id.msg_menu_scan);
        scanItem.setOnClickListener(this);
        contentView.findViewById(R.id.msg_menu_createproject).setOnClickListener(this);
        startChatIV.setOnClickListener(this);

        // The conference row and its icon are wired only when the menu was not opened from
        // contacts, matching the guards in the animation listeners.
        if (!callFromContact)
        {
            addConfItem = (RelativeLayout) contentView.findViewById(R.id.msg_menu_addconf);
            addConfItem.setDrawingCacheEnabled(false);
            addConfItem.setOnClickListener(this);
            ImageView confIV = (ImageView) addConfItem.findViewById(R.id.conf_iv);
            confIV.setOnClickListener(this);
        }

        popupContent = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupContent.setOutsideTouchable(true);
        popupContent.setFocusable(true);
        popupContent.setBackgroundDrawable(new BitmapDrawable());
        popupContent.setAnimationStyle(R.style.popwindow_content_anim_style);
        // Mirrors the panel's dismiss listener, so dismissing either window brings down both
        // windows and the background.
        popupContent.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                hiddenAnimation();
                // 如果popupPanel与此弹出窗同时显示，取消显示popupPanel
                if (popupPanel != null && popupPanel.isShowing())
                {
                    System.out.println("popupContent -> dismiss");
                    popupPanel.dismiss();
                }
                if (bgView.getVisibility() == View.VISIBLE)
                {
                    bgView.startAnimation(bgOut);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // A close-area click only starts the reverse spin; plusOut's start listener then dismisses
        // the content window after 400ms, which cascades to the panel.
        if (id == R.id.close_btn_area)
        {
            hiddenAnimation();
        }
        else if (id == R.id.chat_iv || id == R.id.msg_menu_startchat)
        {
            // Dismissing the content window first runs its listener, which closes the panel and
            // fades the background before the new activity starts.
            popupContent.dismiss();
            Intent startChatIntent = new Intent(instance, SelectContacterActivity.class);
            startChatIntent.putExtra("extra_select_from", new SelectFromStartChat());
            instance.startActivity(startChatIntent);
        }
        else if (id == R.id.conf_iv || id == R.id.msg_menu_addconf)
        {
            popupContent.dismiss();
            Intent intent = new Intent(instance, AddConferenceActivity.class);
            // Launches the conference screen with a share id of 0.
            intent.putExtra("extra_share_id", 0);
            instance.startActivity(intent);
        }
        else if (id == R.id.project_iv || id == R.id.msg_menu_createproject)
        {
            popupContent.dismiss();
            Intent createProjectIntent = new Intent(instance, CreateProjectTeamActivity.class);
            instance.startActivity(createProjectIntent);
        }
        else if (id == R.id.msg_menu_scan)
        {
            popupContent.dismiss();
            Intent lIntent = new Intent(instance, CaptureActivity.class);
            // Opens the scanner with the app-center capture action passed as its value.
            lIntent.putExtra("capture_action_str", CaptureActivity.CaptureAction.APPCENTER.getValue());
            instance.startActivity(lIntent);
        }
    }

    /**
     * Calls toggle: an open content window is dismissed first, otherwise an open panel, otherwise
     * both windows are shown; passing hide=true always takes the first branch.
     */
    public void showPopupWindow(boolean hide)
    {
        if (hide || (popupContent != null && popupContent.isShowing()))
        {
            popupContent.dismiss();
        }
        else if (hide || (popupPanel != null && popupPanel.isShowing()))
        {
            popupPanel.dismiss();
        }
        else
        {
            // Both windows are placed at the same spot, 50 pixels down from the top edge under
            // Gravity.NO_GRAVITY; the panel is shown first so the content window sits above it.
            popupPanel.showAtLocation(this.startAnimBtn, Gravity.NO_GRAVITY, 0, 50);
            popupContent.showAtLocation(this.startAnimBtn, Gravity.NO_GRAVITY, 0, 50);
            showAnimation(); // 执行显示动画
        }
    }

    private void showAnimation()
    {
        // Runs only if both windows actually opened; it starts the spin and the background fade-in
        // and clears the hidden flag.
        if (popupPanel.isShowing() && popupContent.isShowing())
        {
            closeAnimBtn.startAnimation(plusIn);
            bgView.setVisibility(View.VISIBLE);
            bgView.startAnimation(bgIn);
            isAlreadyHiddened = false;
        }
    }

    public void hiddenAnimation()
    {
        // plusOut starts at most once until showAnimation runs again.
        if (!isAlreadyHiddened)
        {
            closeAnimBtn.startAnimation(plusOut);
            isAlreadyHiddened = true;
        }
    }
}
