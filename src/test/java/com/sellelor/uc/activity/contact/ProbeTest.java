package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(standin.StandInRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ImFlow.start(SplashActivity.class, launch);
        MainActivity main = (MainActivity) ImFlow.next(MainActivity.class);
        String[] names = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/imb-probe.txt"))).trim().split("\\s+");
        for (String n : names) {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.sellelor.uc.activity." + n);
            Intent in = new Intent(main, c);
            in.putExtra("extra_contacter_id", 1002);
            try {
                Activity a = ImFlow.start(c, in);
                for (int i = 0; i < 20; i++) ImFlow.waitFor(() -> true);
                System.out.println("PROBE OK " + n + ": " + ImFlow.text(a.getWindow().getDecorView()).replace('\n', '|'));
            } catch (Throwable t) {
                System.out.println("PROBE FAIL " + n + ": " + t);
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().startsWith("com.sellelor")) { System.out.println("PROBE   at " + e); }
                }
            }
        }
    }
}
