package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * A menu that slides over the bottom of a page: a title, up to three items and Cancel. A tap
 * beside the menu cancels it.
 */
public class PopupMenu extends FrameLayout {
    protected final TextView titleView;
    protected final TextView firstItem;
    protected final TextView secondItem;
    protected final TextView thirdItem;
    private OnPopupMenuClickedListener listener;

    public interface OnPopupMenuClickedListener {
        void onFirstItemClicked(View view);

        void onSecondItemClicked(View view);

        void onThirdItemClicked(View view);

        void onCancelClicked(View view);
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_popup_menu, this, true);
        titleView = (TextView) findViewById(R.id.gnet_popup_menu_title);
        firstItem = (TextView) findViewById(R.id.gnet_popup_menu_first);
        secondItem = (TextView) findViewById(R.id.gnet_popup_menu_second);
        thirdItem = (TextView) findViewById(R.id.gnet_popup_menu_third);
        thirdItem.setVisibility(GONE);
        setVisibility(GONE);
        firstItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFirstItemClicked(v);
                }
            }
        });
        secondItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondItemClicked(v);
                }
            }
        });
        thirdItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThirdItemClicked(v);
                }
            }
        });
        OnClickListener cancel = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onCancelClicked(v);
                }
            }
        };
        findViewById(R.id.gnet_popup_menu_cancel).setOnClickListener(cancel);
        findViewById(R.id.gnet_popup_menu_mask).setOnClickListener(cancel);
    }

    public void setOnPopupMenuClickedListener(OnPopupMenuClickedListener listener) {
        this.listener = listener;
    }

    public void hideTitle() {
        titleView.setVisibility(GONE);
    }

    public void showMenuThirdItem() {
        thirdItem.setVisibility(VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
