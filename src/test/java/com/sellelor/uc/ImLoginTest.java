package com.sellelor.uc;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.UserMgr;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.MoaTests;
import org.junit.runner.RunWith;

import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import standin.StandInRunner;

/**
 * The OA login hands the user's IM account to UCSDK (HoneyBeeLoginEvent), whose login
 * against the IM stand-in opens the user's database and the channel; UCSDK.logout ends it; the
 * IM's own account login (/user/login, the password as UCClient encrypts it) signs another user in.
 */
@RunWith(StandInRunner.class)
public class ImLoginTest {
    @Test
    public void oaLoginSignsIntoImLogoutAndAccountLogin() {
        MoaTests.reset();
        ImKit.fresh();
        // the OA sign-in; the home tab's reply carries the IM account (qsUid 1001) and hands it to UCSDK
        MoaTests.signIn("zhangsan", "Zs@2024pass");
        ImKit.await("IM login from the OA home", () -> AppConfig.getInstance(RuntimeEnvironment.getApplication()).getBeeLoginState());
        UserInfo user = MyApplication.getInstance().getLoginUser();
        assertNotNull(user);
        assertEquals(1001, user.userID);
        assertEquals("张三", user.realName);
        ImKit.startChannel();
        ImKit.await("channel", () -> ImServer.get().state().channel(1001).connected());

        UCSDK.logout();
        assertNull(MyApplication.getInstance().getCurLoginUser());
        com.sellelor.uc.activity.ImFlow.waitForCommonTasks(); // the sign-out's task

        MyApplication.getInstance().getGlobalParams().put("global_user_logintime", 0L);
        ReturnMessage rm = UserMgr.getInstance().loginProxy("lisi@example.com", "Pass1234", 2, false);
        assertTrue("account login: " + rm.errorCode, rm.isSuccessFul());
        assertEquals(1002, MyApplication.getInstance().getAppUserId());
        MyApplication.getInstance().getGlobalParams().put("global_user_logintime", 0L);
        assertEquals(10128, UserMgr.getInstance().loginProxy("wangwu@example.com", "wrong", 2, false).errorCode);
    }
}
