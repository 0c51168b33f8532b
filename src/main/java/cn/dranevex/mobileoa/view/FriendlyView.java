/*
 * Inflates a placeholder panel with an icon over a title, fills both from XML attributes and
 * swallows clicks so views beneath it get none. Every constructor funnels into the three-argument
 * one, which must run initView before loadDataAndShowUi because loading writes into the views
 * found there. setTitle can replace the text afterwards.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 友好提示View
 */

public class FriendlyView extends LinearLayout {

    private static final String TAG = FriendlyView.class.getSimpleName();

    private ImageView mIvIcon;
    private TextView mTvTitle;

    private Context mContext;

    public FriendlyView(Context context) {
        this(context, null);
    }

    public FriendlyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendlyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stored first because both inflation and attribute loading read mContext.
        mContext = context;

        initView();
        loadDataAndShowUi(attrs);
        registerListener();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_friendly, this, true);

        // The panel itself is a centered vertical LinearLayout holding the inflated children.
        setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_edf1f2));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        mIvIcon = (ImageView) findViewById(R.id.iv_view_friendly_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_view_friendly_title);
    }

    public void loadDataAndShowUi(AttributeSet attrs) {
        // Index 0 of this styleable gives the icon, falling back to friendly_empty_icon when
        // unset, and index 1 gives the title; with null attrs, as from the one-argument
        // constructor, both defaults apply.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.TabBarView);
        int iconRes = ta.getResourceId(0, R.mipmap.friendly_empty_icon);
        String title = ta.getString(1);
        ta.recycle();

        mIvIcon.setImageResource(iconRes);
        // A null or empty title becomes "", so the text view is cleared.
        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * Setting any listener, even an empty one, also makes the view clickable, which is what lets
     * it take the click.
     */
    public void registerListener() {
        // 消费点击事件，不向下传递
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setTitle(String title) {
        // Same null-to-empty rule as the XML title.
        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
    }
}
