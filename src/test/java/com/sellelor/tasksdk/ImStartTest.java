package com.sellelor.tasksdk;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.sdk.UCError;
import com.sellelor.uc.sdk.UCLoginCallback;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The start path: the app (MyApplication.onCreate → TaskAPI.initApplication) and the IM login,
 * whose completion signs the task SDK in (TudouManager.authorize) at the task server stand-in.
 */
@RunWith(StandInRunner.class)
public class ImStartTest {

    @After
    public void settle() {
        // the IM logout signs the task SDK out too (TudouManager.logout), and the later tests start from there
        UCSDK.logout();
        TaskTests.waitFor("task SDK logout", () -> !ServiceFactory.instance().getUserService().isLogined());
        com.sellelor.uc.mq.UCACClient.releaseUCAC();
        TaskTests.settle();
    }

    @Test
    public void imLoginSignsTheTaskSdkInAndSyncsItsData() {
        // the IM and the task SDK start signed out (the JVM is shared with the other tests)
        com.sellelor.uc.mq.UCACClient.releaseUCAC();
        ImServer.start();
        ImServer.get().reset();
        TaskAPI.getInstance().logout();
        TaskTests.settle();
        assertFalse(ServiceFactory.instance().getUserService().isLogined());

        final AtomicReference<String> result = new AtomicReference<String>();
        UCSDK.login("1001", "host-token-1001", new UCLoginCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(UCError error) {
                result.set("error " + error);
            }
        });
        TaskTests.waitFor("IM login", () -> result.get() != null);
        assertEquals("ok", result.get());

        TaskTests.waitFor("task SDK login", () -> ServiceFactory.instance().getUserService().isLogined());
        TaskTests.waitFor("task data", () -> DBManager.instance().getMfDAO().querySingle(101L).isOK());
        assertEquals("产品发布", DBManager.instance().getMfDAO().querySingle(101L).getData().mfName);
        TaskTests.waitFor("authorized", () -> TudouManager.getInstance().isAuthrized());
    }
}
