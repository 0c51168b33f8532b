/*
 * Wraps each screen's layout in a shared toolbar shell. setContentView inflates the shell, puts
 * the subclass layout inside the shell's content container at full size and installs the shell as
 * the real content view. It then shows or hides the status-bar placeholder and sets ImmersionBar's
 * status-bar text colour from the current skin. ImmersionBar is released in onDestroy.
 */
package com.cydelix.core.base;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;

public abstract class BaseToolbarActivity extends BaseAppCompatActivity {

    protected View statusBarView;
    protected View contentView;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {

        View rootView = getLayoutInflater().inflate(R.layout.gnet_base_toolbar, null, false);
        LinearLayout mContentView = (LinearLayout) rootView.findViewById(R.id.id_base_content_view);
        statusBarView = rootView.findViewById(R.id.id_base_imm_bar_top_view);
        contentView = getLayoutInflater().inflate(layoutResID, null, false);
        mContentView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This call uses the View overload, so it does not come back into this int overload.
        setContentView(rootView);

        // Subclasses return true from isStatusBarHidden to remove the placeholder; GONE also frees
        // its space.
        statusBarView.setVisibility(isStatusBarHidden() ? View.GONE : View.VISIBLE);

        boolean isDarkFont = SkinResourcesUtils.getBoolean(R.bool.gnet_status_bar_dark_font);
        // A dark-font skin passes 0.2 as the second argument; otherwise 0 is passed.
        ImmersionBar.with(this)
                .statusBarDarkFont(isDarkFont, isDarkFont ? 0.2f : 0f)
                .init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    protected boolean isStatusBarHidden() {
        return false;
    }
}
