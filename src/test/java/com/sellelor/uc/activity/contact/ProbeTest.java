package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(standin.StandInRunner.class)
public class ProbeTest {
    static void show(String n, Activity a) {
        for (int i = 0; i < 20; i++) ImFlow.waitFor(() -> true);
        System.out.println("PROBE OK " + n + ": " + ImFlow.text(a.getWindow().getDecorView()).replace('\n', '|'));
    }

    static void probe(String n, Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + n + ": " + t);
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("com.sellelor")) { System.out.println("PROBE   at " + e); }
            }
        }
    }

    @Test
    public void probe() throws Exception {
        MainActivity main = AddressBookJobTest.mainShell();
        probe("discussions", () -> {
            Intent in = new Intent(main, DiscussionListActivity.class);
            show("discussions", ImFlow.start(DiscussionListActivity.class, in));
        });
        probe("fellows", () -> {
            Intent in = new Intent(main, FellowListActivity.class).putExtra("extra_contacter_id", 1002);
            show("fellows", ImFlow.start(FellowListActivity.class, in));
        });
        probe("eco", () -> {
            Intent in = new Intent(main, EcosystemActivity.class).putExtra("is_first_page", true);
            show("eco", ImFlow.start(EcosystemActivity.class, in));
        });
        probe("ibroad", () -> {
            Intent in = new Intent(main, IBroadActivity.class);
            show("ibroad", ImFlow.start(IBroadActivity.class, in));
        });
        probe("users", () -> {
            java.util.ArrayList<com.sellelor.uc.biz.contact.Contacter> l = new java.util.ArrayList<>();
            com.sellelor.uc.biz.contact.Contacter c = new com.sellelor.uc.biz.contact.Contacter();
            c.userID = 1003; c.realName = "王五"; l.add(c);
            Intent in = new Intent(main, UserListActivity.class).putExtra("extra_title", "未读").putExtra(UserListActivity.EXTRA_CONTACTER_DATA, l);
            show("users", ImFlow.start(UserListActivity.class, in));
        });
    }
}
