package com.sellelor.tasksdk;

import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start path: the app (MyApplication.onCreate -> TaskAPI.initApplication) and the IM login,
 * whose completion signs the task SDK in (TudouManager.authorize) and syncs its data down; the IM
 * logout signs it out (TudouManager.logout).
 */
@RunWith(StandInRunner.class)
public class ImStartTest {

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void imLoginSignsTheTaskSdkInAndImLogoutOut() {
        TaskTests.login(1001);
        assertTrue(TudouManager.getInstance().isAuthrized());
        assertEquals("产品发布", DBManager.instance().getMfDAO().querySingle(101L).getData().mfName);
        assertEquals("完成需求文档", ((Task) DBManager.instance().getTaskDAO().querySingle(1101L).getData()).taskName);
        assertTrue(((Task) DBManager.instance().getTaskDAO().querySingle(1103L).getData()).isComplete);

        UCSDK.logout();
        TaskTests.waitFor("task SDK logout", () -> !ServiceFactory.instance().getUserService().isLogined());
    }
}
