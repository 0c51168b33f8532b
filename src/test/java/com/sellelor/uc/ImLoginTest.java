package com.sellelor.uc;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.UserMgr;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import standin.StandInRunner;

/**
 * Job 1: the SDK login of the host app's user against the IM stand-in opens the user's database
 * and the channel; UCSDK.logout ends it; the IM's own account login (/user/login, the password as
 * UCClient encrypts it) signs another user in.
 */
@RunWith(StandInRunner.class)
public class ImLoginTest {
    @Test
    public void sdkLoginLogoutAndAccountLogin() {
        ImKit.fresh();
        assertEquals("ok", ImKit.login("1001"));
        UserInfo user = MyApplication.getInstance().getUser_2();
        assertNotNull(user);
        assertEquals(1001, user.userID);
        assertEquals("张三", user.realName);
        ImKit.startChannel();
        ImKit.await("channel", 10000, () -> ImServer.get().state().channel(1001).connected());

        UCSDK.logout();
        assertNull(MyApplication.getInstance().getCurLoginUser());

        MyApplication.getInstance().getGlobalParams().put("global_user_logintime", 0L);
        ReturnMessage rm = UserMgr.getInstance().loginProxy("lisi@example.com", "Pass1234", 2, false);
        assertTrue("account login: " + rm.errorCode, rm.isSuccessFul());
        assertEquals(1002, MyApplication.getInstance().getAppUserId());
        MyApplication.getInstance().getGlobalParams().put("global_user_logintime", 0L);
        assertEquals(10128, UserMgr.getInstance().loginProxy("wangwu@example.com", "wrong", 2, false).errorCode);
    }
}
