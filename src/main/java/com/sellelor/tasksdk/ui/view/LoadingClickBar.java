/*
 * Shows either a loading area or a load-failed area with a reload button, and hide removes the
 * whole bar. showLoadingMsg and showLoadFailMsg both make the bar visible and pick which area
 * shows. A reload tap switches to the loading area first and then calls the listener set by
 * setReloadClickListener, so the caller ends that state with showLoadFailMsg or hide.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;

public class LoadingClickBar extends FrameLayout implements View.OnClickListener {
    private static final String TAG = LoadingClickBar.class.getSimpleName();
    private View loadFailArea;
    private ImageView avatarIV;
    private TextView loadFailTV;
    private Button reloadBtn;

    private View loadingArea;
    private TextView loadingTV;

    private View.OnClickListener reloadClickListener;

    public LoadingClickBar(Context context) {
        this(context, null);
    }

    public LoadingClickBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingClickBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.ts_common_loading_bar, this, true);
        init();
    }

    private void init() {
        loadFailArea = findViewById(R.id.ts_title_load_fail_rl);
        avatarIV = (ImageView) findViewById(R.id.ts_common_avatar_iv);
        loadFailTV = (TextView) findViewById(R.id.ts_common_desc_tv);
        reloadBtn = (Button) findViewById(R.id.ts_common_reload_btn);
        loadingArea = findViewById(R.id.ts_title_loading_ll);
        loadingTV = (TextView) findViewById(R.id.ts_title_loading_tv);

        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Loading shows before the callback runs; with no listener the bar stays in the loading
        // state and only a warning is logged.
        if (v.getId() == R.id.ts_common_reload_btn) {
            showLoadingMsg();
            if (reloadClickListener != null) {
                reloadClickListener.onClick(v);
            } else {
                LogUtil.w(TAG, "unexpected reload click listener null");
            }
        }
    }

    public View.OnClickListener getReloadClickListener() {
        return reloadClickListener;
    }

    public void setReloadClickListener(View.OnClickListener reloadClickListener) {
        this.reloadClickListener = reloadClickListener;
    }

    public void showLoadingMsg() {
        setVisibility(VISIBLE);
        loadingArea.setVisibility(VISIBLE);
        loadFailArea.setVisibility(GONE);
    }

    /**
     * If TxtUtil.isEmpty reports msg empty, the text shown before, or the layout's own text, is
     * kept.
     */
    public void showLoadFailMsg(String msg) {
        setVisibility(VISIBLE);
        loadingArea.setVisibility(GONE);
        loadFailArea.setVisibility(VISIBLE);
        if (!TxtUtil.isEmpty(msg)) {
            loadFailTV.setText(msg);
        }
    }

    /**
     * Hides the whole bar; the two areas keep their last visibility until the next show call sets
     * them again.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
