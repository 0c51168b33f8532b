/*
 * Configures the picker for adding people to a call in progress. Groups are hidden. On completion
 * it counts the selected contacts that are not already in the call's id list and rejects the
 * choice with a toast if the total would go above 9. Otherwise it returns the selection to the
 * calling Activity with RESULT_OK.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人逻辑封装，通话中新增成员
 * 
 */
public class SelectFromAddInCall extends SelectFromWhere
{

    /**
     * 类ID
     */
    private static final long serialVersionUID = -6612423277289162837L;

    /**
     * User ids already in the call, as strings. Each is compared with String.valueOf(userID) of a
     * selected Contacter.
     */
    private List<String> ids;

    /**
     * 类构造函数
     */
    public SelectFromAddInCall(List<String> ids)
    {
        super(1, new SelectScope(false, false, false, false, false, true));
        this.ids = ids;
    }

    @Override
    public boolean isShowGroup()
    {
        return false;
    }

    @Override
    public boolean isSetResult()
    {
        return true;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selected)
    {
        // Counting starts from the people already present, so the limit covers existing and new
        // members together.
        int configCount = ids.size();
        // A null or empty selection returns without setting a result or finishing the Activity.
        if (VerifyUtil.isNullOrEmpty(selected))
        {
            return;
        }

        // Only Contacter items are counted, and a contact already in ids adds nothing. For
        // example, 7 ids plus 3 selected, one of them already present, gives 9 and passes; 3 new
        // ones would give 10 and be refused.
        for (T t : selected)
        {
            if (t instanceof Contacter)
            {
                Contacter contact = (Contacter)t;
                if (!ids.contains(String.valueOf(contact.userID)))
                {
                    configCount++;
                }
            }
        }

        if (configCount > 9)
        {
            PromptUtil.showToastMessage(context.getString(R.string.call_group_call_limit_person_tip), false);
            return;
        }

        Bundle data = new Bundle();
        // The raw cast lets the generic list through putParcelableArrayList, so the items must be
        // Parcelable.
        data.putParcelableArrayList("extra_contacter_list", (ArrayList)selected);
        Intent intent = new Intent();
        intent.putExtras(data);

        if (context instanceof Activity)
        {
            Activity activity = (Activity)context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
