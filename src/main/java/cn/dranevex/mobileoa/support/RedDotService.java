package cn.dranevex.mobileoa.support;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dranevex.mobileoa.event.MessageEvent;
import cn.dranevex.mobileoa.model.BadgeModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;

import org.greenrobot.eventbus.EventBus;

public class RedDotService extends IntentService {

    public final static String ACTION = "cn.dranevex.mobileoa.PollingService";

    private static final String TAG = RedDotService.class.getSimpleName();

    public RedDotService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Runs on the IntentService worker thread; the answer arrives through _callback, not as a
        // return value.
        MobileOAProtocol.getInstance().getBadge(_callback);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through startService.
        return null;
    }

    private IProcotolCallback<RootModel<BadgeModel>> _callback = new
            IProcotolCallback<RootModel<BadgeModel>>() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onResult(RootModel<BadgeModel> stringRootModel) {
            // A null reply or missing content ends the callback silently, with no event posted.
            if (null == stringRootModel || null == stringRootModel.getContent()) {
                return;
            }
            Log.e("devtrace", "RedDotService......");
            BadgeModel content = stringRootModel.getContent();
            EventBus.getDefault().post(new MessageEvent(content.getTodoNum(), content
                    .getHasNewMessage()));
        }
    };
}
