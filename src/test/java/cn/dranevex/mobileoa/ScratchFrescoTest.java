package cn.dranevex.mobileoa;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchFrescoTest {
    @Test
    public void fresco() {
        Fresco.initialize(RuntimeEnvironment.getApplication()); new com.facebook.drawee.view.SimpleDraweeView(RuntimeEnvironment.getApplication());
        System.out.println("FRESCO OK " + System.getProperty("java.vm.name"));
    }
}
