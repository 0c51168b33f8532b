/*
 * A plain View that, on construction from code or XML, inflates chat_common_dialog_adapter with no
 * parent and keeps nothing it inflates.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sellelor.uc.R;

public class ChatClickMenuView extends View
{
    private Context context;

    public ChatClickMenuView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public ChatClickMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatClickMenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * All three constructors call this after storing the context the inflater is built from.
     */
    private void init()
    {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.chat_common_dialog_adapter, null);

    }

}
