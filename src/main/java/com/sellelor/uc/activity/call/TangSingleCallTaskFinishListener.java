/*
 * Starts CallActivity for a one-to-one call with the given contact when a task reports completion,
 * whatever result it passes. The intent carries the logged-in user as originator, the contact as
 * recipient and the single-chat type. NEW_TASK allows a Context that is not an Activity.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.contact.Contacter;
import com.tang.gnettangsdkui.entity.UserType;

public class TangSingleCallTaskFinishListener implements OnTaskFinishListener {
    private static final String TAG = "TangSingleCallTaskFinishListener";
    private Context context;
    private Contacter contacter;

    public TangSingleCallTaskFinishListener(Context context, Contacter contacter) {
        this.context = context;
        this.contacter = contacter;
    }

    @Override
    public void onFinish(Object result) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("extra_myself_entity", MyApplication.getInstance().getLoginUser().createUserEntity(UserType.Originator));
        intent.putExtra("extra_peer_entity", contacter.createUserEntity(UserType.Recipient));
        intent.putExtra("extra_audio_chat_type", Constants.SESSION_TYPE_SINGLECHAT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Both references are cleared after one launch, so each instance serves a single onFinish
        // call.
        context = null;
        contacter = null;
    }
}
