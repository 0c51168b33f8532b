/*
 * Holds what every tag-selection fragment shares: a callback that reruns the member query, a tag
 * id and the selected list, which the host supplies before use. The two setters return the
 * fragment so they can be chained, and subclasses redraw through refreshUI.
 */
package com.sellelor.uc.activity.select;

import android.app.Fragment;

import java.util.List;

public abstract class BaseTagFragment extends Fragment {

    protected HighLevelActivity.QueryMemberWithTag queryMemberWithTag;

    protected int tagId;

    protected List<Object> selected;

    public BaseTagFragment setQueryMemberWithTag(HighLevelActivity.QueryMemberWithTag queryMemberWithTag) {
        this.queryMemberWithTag = queryMemberWithTag;
        return this;
    }

    public BaseTagFragment setTagId(int tagId) {
        this.tagId = tagId;
        return this;
    }

    public List<Object> getSelected() {
        return selected;
    }

    public void setSelected(List<Object> selected) {
        this.selected = selected;
    }

    public abstract void refreshUI();
}
