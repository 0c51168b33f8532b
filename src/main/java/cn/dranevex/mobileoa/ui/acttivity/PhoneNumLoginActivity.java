/*
 * Login screen with two tabs, password login and SMS message login, each a fragment shown in
 * login_content. Fragments restored by tag after recreation are reused, and switchFragment adds a
 * fragment the first time and afterwards only hides and shows. currentFragment tracks the visible
 * fragment and currentLayout the highlighted tab. Tab clicks arrive through the ButterKnife
 * binding in onViewClicked, and setBackground moves the highlight. lockPattern records whether a
 * "LockPattern" extra was absent, and public getters and setters expose it and its initial copy.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.fragment.LoginMsgFragmetn;
import cn.dranevex.mobileoa.ui.fragment.LoginPsdFragment;
import cn.dranevex.mobileoa.util.StatusBarUtil;
import cn.dranevex.mobileoa.util.StatusBarUtils;

import qiu.niorgai.StatusBarCompat;

public class PhoneNumLoginActivity extends FragmentActivity {

    @BindView(R.id.psd_iv)
    ImageView psdIv;
    @BindView(R.id.login_psd)
    LinearLayout loginPsd;
    @BindView(R.id.msg_iv)
    ImageView msgIv;
    @BindView(R.id.login_msg)
    LinearLayout loginMsg;
    @BindView(R.id.login_content)
    FrameLayout loginContent;
    private Fragment currentFragment;
    private LinearLayout currentLayout;
    private LoginPsdFragment psdFragment;
    private LoginMsgFragmetn msgFragmetn;
    //未传入 LockPattern 时为 true
    private boolean lockPattern = true;
    public static final String LOCK_PATTERN = "LockPattern";
    private boolean oldLockPattern;

    public static void jumpPhoneNumLoginActivity(Context context) {
        Intent intent = new Intent(context, PhoneNumLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // API 23 and up uses a light, non-transparent status bar; below 21 the bar is black; 21 and
       // 22 use getStatusBarColor.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.from(this).setTransparentStatusbar(false)  // 是否透明状态栏
                    .setTransparentNavigationbar(false)  // 是否透明导航栏
                    .setLightStatusBar(true)    // 是否亮色状态栏模式
                    .process();  // 提交效果
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.black));
        } else {
            StatusBarCompat.setStatusBarColor(this, getStatusBarColor());
        }
        setContentView(R.layout.activity_phone_login);
        ButterKnife.bind(this);
        StatusBarUtil.StatusBarLightMode(this);
        // The tags are the fragment class names, the same tags switchFragment uses when adding, so
        // restored instances are found again.
        Fragment restoredPsd = getSupportFragmentManager().findFragmentByTag(LoginPsdFragment.class.getName());
        Fragment restoredMsg = getSupportFragmentManager().findFragmentByTag(LoginMsgFragmetn.class.getName());
        psdFragment = restoredPsd != null ? (LoginPsdFragment) restoredPsd : new LoginPsdFragment();
        msgFragmetn = restoredMsg != null ? (LoginMsgFragmetn) restoredMsg : new LoginMsgFragmetn();
        // An already added fragment becomes currentFragment so the next switch hides it. If both
        // are added, the password fragment wins.
        if (psdFragment.isAdded()) {
            currentFragment = psdFragment;
        } else if (msgFragmetn.isAdded()) {
            currentFragment = msgFragmetn;
        }
        // The screen always opens on the message tab. currentLayout is set directly without
        // setBackground, so the tab colours stay as the layout defines them.
        switchFragment(msgFragmetn);
        currentLayout = loginMsg;
        String stringExtra = getIntent().getStringExtra(LOCK_PATTERN);
        // True only when the extra is null or empty.
        lockPattern =   TextUtils.isEmpty(stringExtra);
        oldLockPattern = lockPattern;

    }
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @OnClick({R.id.login_psd, R.id.login_msg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_psd:
                // Tapping the tab that is already active does nothing, which also keeps
                // setBackground from greying the tab it just highlighted.
                if (currentLayout == loginPsd) return;
                setBackground(loginPsd);
                switchFragment(psdFragment);
                break;
            case R.id.login_msg:
                if (currentLayout == loginMsg) return;
                    setBackground(loginMsg);
                switchFragment(msgFragmetn);
                break;
        }
    }

    public boolean getLockPattern(){
        return lockPattern;
    }

    public void setLockPattern(boolean lockPattern){
        this.lockPattern = lockPattern;
    }

    public boolean isOldLockPattern() {
        return oldLockPattern;
    }

    public void setOldLockPattern(boolean oldLockPattern) {
        this.oldLockPattern = oldLockPattern;
    }

    /**
     * In each tab layout, child 0 is the label and child 1 is the underline image. The tapped tab
     * gets blue text and a visible blue underline. The field still points at the previous tab at
     * this point, so that tab is turned grey with a hidden underline before the field is updated.
     */
    private void setBackground(LinearLayout currentLayout) {
        ((TextView) currentLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_0099E6));
        ImageView childAt = (ImageView) currentLayout.getChildAt(1);
        childAt.setVisibility(View.VISIBLE);
        childAt.setBackground(new ColorDrawable(getResources().getColor(R.color.color_0099E6)));
        ((TextView) this.currentLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_8e999d));
        this.currentLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        this.currentLayout = currentLayout;
    }


    /**
     * A fragment that was never added is added with its class-name tag after hiding the current
     * one; when currentFragment is null, as on first launch, it is only added. An added fragment
     * is shown while the current one is hidden.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            if (currentFragment != null)
                transaction.hide(currentFragment);
            transaction.add(R.id.login_content, fragment, fragment.getClass().getName()).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        currentFragment = fragment;
    }

}
