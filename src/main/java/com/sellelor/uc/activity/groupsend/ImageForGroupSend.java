/*
 * Returns picked media to the activity class given at construction. onFinish starts that activity,
 * attaching the list under extra_media_content_list only when it is non-empty, then finishes the
 * calling context when it is an Activity.
 */
package com.sellelor.uc.activity.groupsend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.activity.chat.ImageForWhat;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageForGroupSend extends ImageForWhat
{
    Class targetClass;
    public ImageForGroupSend(Class targetClass)
    {
        super(2);
        this.targetClass = targetClass;
    }

    @Override
    public <T> void onFinish(Context context, Bundle data, List<T> list)
    {
        Intent intent = new Intent(context, targetClass);
        // Together these flags bring an existing instance of the target on the back stack to the
        // front to receive the intent, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!VerifyUtil.isNullOrEmpty(list))
        {
            ArrayList<T> contentList = (ArrayList<T>)list;
            intent.putExtra("extra_media_content_list", contentList);
        }
        context.startActivity(intent);
        if (context instanceof Activity)
        {
            Activity activity = (Activity)context;
            activity.finish();
        }
    }
}
