/*
 * Holds two row callback interfaces: task rows report complete and star check-box changes with
 * their position, and category rows report smart-add button taps.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.view.View;
import android.widget.CompoundButton;

public class TaskItemListener {

    public interface OnTaskItemClickListener {
        void onCompleteCheckedChanged(CompoundButton v, boolean isChecked, int position);

        void onStarCheckedChanged(CompoundButton v, boolean isChecked, int position);
    }

    public interface OnCategoryItemClickListener {
        void onSmartAddBtnClick(View v, int position);
    }
}
