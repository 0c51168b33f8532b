/*
 * Compound view with up to four title lines and a divider, all taken from its own inflated layout.
 * Each setter writes one line's text and also forces that line visible. A caller shows as many
 * lines as it has values by calling only the matching setters, and hiddenDivide removes the bottom
 * separator.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 多条内容或者多个内容显示控件
 */

public class ApprovedShowListNewView extends RelativeLayout {

    private View rootView;
    private TextView itemTitleOne;
    private TextView itemTitleTwo;
    private TextView itemTitleThree;
    private TextView itemTitleFour;
    private View divideView;

    public ApprovedShowListNewView(Context context) {
        super(context);
        init(context);

    }

    public ApprovedShowListNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovedShowListNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from all three constructors. The inflate call attaches the layout to this view, so
     * lookups on rootView find its children.
     */
    private void init(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.approved_show_list_new_layout, this);

        itemTitleOne = (TextView) rootView.findViewById(R.id.item_title_one);
        itemTitleTwo = (TextView) rootView.findViewById(R.id.item_title_two);
        itemTitleThree = (TextView) rootView.findViewById(R.id.item_title_three);
        itemTitleFour = (TextView) rootView.findViewById(R.id.item_title_four);
        divideView = rootView.findViewById(R.id.show_item_divide);
    }


    /**
     * Because the setter also sets VISIBLE, a line whose visibility was turned off in the layout
     * appears only once its text is set.
     */
    public void setItemTitleOne(String string){
        itemTitleOne.setText(string);
        itemTitleOne.setVisibility(VISIBLE);
    }
    public void setItemTitleTwo(String string){
        itemTitleTwo.setText(string);
        itemTitleTwo.setVisibility(VISIBLE);
    }
    public void setItemTitleThree(String string){
        itemTitleThree.setText(string);
        itemTitleThree.setVisibility(VISIBLE);
    }
    public void setItemTitleFour(String string){
        itemTitleFour.setText(string);
        itemTitleFour.setVisibility(VISIBLE);
    }

    /**
     * Uses GONE, so the divider gives up its space as well.
     */
    public void hiddenDivide(){
        divideView.setVisibility(GONE);
    }

}
