package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.dialog.MoreWordsDialog;

/**
 * A title and its value on the todo detail; a value too long for its lines opens whole, under
 * its label, when tapped.
 */
public class ShowItemView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mContent;

    public ShowItemView(Context context) {
        this(context, null);
    }

    public ShowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.approved_show_item_new_layout, this);
        mTitle = (TextView) findViewById(R.id.item_title);
        mContent = (TextView) findViewById(R.id.item_content);
    }

    public void hiddenDivide() {
        findViewById(R.id.show_item_divide).setVisibility(GONE);
    }

    public void setItemTitle(String title) {
        mTitle.setText(title);
    }

    public void setItemContent(final String value, final String label) {
        mContent.setText(value);
        mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContent.getLayout() != null && mContent.getLayout().getEllipsisCount(mContent.getLineCount() - 1) > 0) {
                    new MoreWordsDialog(getContext(), value, label).show();
                }
            }
        });
    }
}
