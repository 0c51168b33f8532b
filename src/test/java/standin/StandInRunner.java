package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.TempDirectory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Robolectric runner that starts the stand-in servers (OA, IM, task) on loopback before Robolectric
 * creates the Application from the manifest, so that the app's settings point at them from its first
 * line on. The servers live outside the sandboxes: one copy serves every test class. The IM's thrift
 * types, which the IM server and the tests hand each other, are shared the same way, with the thrift
 * library whose TBase they implement. The host's own parts that Robolectric lacks (its shadows in
 * SHADOWS, the mounted external storage and its space, its media store, its calendar provider) are
 * part of every run, as a device has them.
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

    /** A device's space, in StatFs blocks of 4 KB: 64 GB in all, 32 GB of it free. */
    private static final int TOTAL_BLOCKS = 16 << 20, FREE_BLOCKS = 8 << 20;

    /** The phone's external storage of this JVM: one root for every test, its public folders inside it. */
    private static Path storage;

    private Sandbox sandbox;

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The phone's external storage is mounted before the Application starts, as on a device, with
     * its public folders (DCIM, Pictures, Movies...) inside its root, so that the app's paths built
     * on the root and those on the public folders meet, and its FileProvider's external-path covers
     * both. The root is the same for every test of the JVM (the app keeps paths from it in its
     * statics) and each test finds it empty. It and the app's own folders (its data folder, files and
     * cache inside, once the Application is made) have a device's free and total space (StatFs,
     * which matches a path by the registered folder it starts with). Its media store (MediaStoreHost)
     * and calendar provider (CalendarProviderHost) are there before the test's first step.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        Class<?> environment = sandbox.bootstrappedClass(ShadowEnvironment.class);
        environment.getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        Path root = emptyStorage();
        environment.getMethod("setExternalStorageDirectory", Path.class).invoke(null, root);
        environment.getMethod("setExternalStoragePublicDirectory", Path.class).invoke(null, root);
        Method space = sandbox.bootstrappedClass(ShadowStatFs.class).getMethod("registerStats", String.class, int.class, int.class, int.class);
        space.invoke(null, root.toString(), TOTAL_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        Object app = sandbox.bootstrappedClass(RuntimeEnvironment.class).getMethod("getApplication").invoke(null);
        space.invoke(null, ((File) app.getClass().getMethod("getDataDir").invoke(app)).getPath(), TOTAL_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        sandbox.bootstrappedClass(MediaStoreHost.class).getMethod("register").invoke(null);
        sandbox.bootstrappedClass(CalendarProviderHost.class).getMethod("register").invoke(null);
    }

    /** The storage root, emptied of what an earlier test left there. */
    private static synchronized Path emptyStorage() throws IOException {
        if (storage == null) {
            storage = new TempDirectory("storage").create("emulated-0");
        }
        try (Stream<Path> files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(storage)).map(Path::toFile)
                    .forEach(File::delete);
        }
        return storage;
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
