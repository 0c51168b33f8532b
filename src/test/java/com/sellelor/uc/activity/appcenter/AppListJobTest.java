package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;

/**
 * The app center (应用 tab): 王五's first start shows it with the IM stand-in's seeded apps, and a
 * tap on an app opens its messages. Its own class: the first start's tab is shown once a device.
 */
@RunWith(StandInRunner.class)
public class AppListJobTest {

    @Test
    public void seededAppsListedAndOneOpens() {
        MainActivity main = AddressBookJobTest.mainShell("wangwu@example.com");
        ImFlow.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof AppListActivity);
        View apps = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(apps).contains("公告") && ImFlow.text(apps).contains("工作圈"));
        ImFlow.click(apps, "审批");
        Activity list = ImFlow.next(AppMsgListActivity.class);
        assertEquals("审批", ((TextView) list.findViewById(R.id.common_title_tv)).getText().toString());
    }
}
