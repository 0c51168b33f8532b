package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The emoji panel under the chat box: a tap puts the emoji into the text at the cursor.
 */
public class SmileyPanel extends GridView {
    private static final String[] SMILEYS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22",
            "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F",
            "\uD83C\uDF39", "\u2764", "\uD83C\uDF89", "\u2615"};
    private EditText chatMsgTV;

    public SmileyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(8);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, SMILEYS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setGravity(Gravity.CENTER);
                return v;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatMsgTV != null) {
                    int at = Math.max(chatMsgTV.getSelectionStart(), 0);
                    chatMsgTV.getText().insert(at, SMILEYS[position]);
                }
            }
        });
    }

    public void setChatMsgTV(EditText chatMsgTV) {
        this.chatMsgTV = chatMsgTV;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hidden() {
        setVisibility(GONE);
    }
}
