/*
 * Shows MessageNavigationFragment on its own, placed into act_message_layout through the platform
 * FragmentManager. The three BaseActivity hooks are left empty because the fragment supplies the
 * content.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.ui.fragment.MessageNavigationFragment;

public class MessagesActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 在 API 11 及以上开启硬件加速
        try {
            // Build.VERSION.SDK is a string and is parsed here. Any parse failure is swallowed, so
            // the window then simply keeps its default flags.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(0x1000000, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.act_message_layout);
        MessageNavigationFragment fragment = new MessageNavigationFragment();
        // replace puts a fresh fragment into msg_layout on each onCreate. commitAllowingStateLoss
        // still commits after state has been saved, and accepts that the transaction may be lost
        // on restore.
        getFragmentManager().beginTransaction().replace(R.id.msg_layout, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

}
