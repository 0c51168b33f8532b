package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议信息页的参会人名单，每行一个名字
 */
public class ConfInfoAttendeesAdapter extends ArrayAdapter<String> {
    public ConfInfoAttendeesAdapter(Context context, List<String> attendees) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>(attendees));
    }
}
