package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Robolectric runner that starts the stand-in servers (OA, IM, task) on loopback before Robolectric
 * creates the Application from the manifest, so that the app's settings point at them from its first
 * line on. The servers live outside the sandboxes: one copy serves every test class. The IM's thrift
 * types, which the IM server and the tests hand each other, are shared the same way, with the thrift
 * library whose TBase they implement. The host's own parts that Robolectric lacks (its shadows in
 * SHADOWS, the mounted external storage, its media store) are part of every run, as a device has them.
 */
public class StandInRunner extends RobolectricTestRunner {
    private static final String[] SERVERS = {"standin.oa.OaServer", "standin.im.ImServer", "standin.task.TaskServer"};

    /** Host shadows that every run has, as a device has the parts they stand for. */
    private static final Class<?>[] SHADOWS = {
            ShadowLocalActivityManager.class,
            ShadowLocalActivityManager.RealTabHost.class,
            ShadowLocalActivityManager.RealTabSpec.class,
            ShadowLocalActivityManager.RealTabActivity.class,
            ShadowLocalActivityManager.RealActivityGroup.class,
            Microphone.class,
            Microphone.Input.class,
    };

    static {
        for (String name : SERVERS) {
            try {
                Class.forName(name).getMethod("start").invoke(null);
            } catch (ClassNotFoundException e) {
                System.err.println("no stand-in server " + name);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in server " + name + " did not start", e);
            }
        }
    }

    private Sandbox sandbox;

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The phone's external storage is mounted before the Application starts, as on a device; its
     * media store (MediaStoreHost) is there before the test's first step.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        sandbox.bootstrappedClass(ShadowEnvironment.class).getMethod("setExternalStorageState", String.class)
                .invoke(null, "mounted");
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(MediaStoreHost.class).getMethod("register").invoke(null);
    }

    /** The test's windows are closed before the host is reset (OpenWindows). */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            sandbox.bootstrappedClass(OpenWindows.class).getMethod("close").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("windows not closed", e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /** The host's shadows first: a test's own shadow of the same class comes later and takes its place. */
    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return Stream.concat(Arrays.stream(SHADOWS), Arrays.stream(super.getExtraShadows(method))).toArray(Class<?>[]::new);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.oa")
                .doNotAcquirePackage("standin.im")
                .doNotAcquirePackage("standin.task")
                .doNotAcquirePackage("com.sellelor.uc.thrift")
                .doNotAcquirePackage("org.apache.thrift")
                .build();
    }
}
