package cn.dranevex.mobileoa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.qrcode.activity.CaptureFragment;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.scanlogin.ScanQrCodeActivity;
import cn.dranevex.mobileoa.ui.acttivity.scanlogin.ScanResultActivity;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in to another system by its QR code, with the camera (confirm, cancel, a stale code) and from a gallery picture (the "property" scan). */
@RunWith(StandInRunner.class)
public class QrLoginTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    /** The IM sign-in that each test's main screen started ends with the test, not in the next one. */
    @After
    public void tearDown() {
        MoaTests.waitForImSignIn();
    }

    private static BitMatrix qr(String text, int size) {
        try {
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SurfaceView surface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = surface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The scanner's camera, opened as the preview surface comes up. */
    private static Camera camera(Activity scan) throws Exception {
        CaptureFragment capture = (CaptureFragment) scan.getFragmentManager().findFragmentById(R.id.act_scan_qr_layout);
        Field field = CaptureFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        if (field.get(capture) == null) {
            SurfaceHolder holder = shadowOf(surface(capture.getView())).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : shadowOf(surface(capture.getView())).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        return (Camera) field.get(capture);
    }

    /** One NV21 preview frame with the code drawn black on white. */
    private static byte[] frame(String text, Camera.Size size) {
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        BitMatrix code = qr(text, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                if (code.get(x, y)) {
                    nv21[y * size.width + x] = 0;
                }
            }
        }
        return nv21;
    }

    /**
     * A new QR login of the stand-in whose drawn frame zxing can read: zxing's QR reader misses
     * about one in ten of the sharp frames drawn here (measured), so such a code is drawn anew.
     */
    static String readableQrLogin(Activity scan, String domain) throws Exception {
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        while (true) {
            String text = OaServer.newQrLogin(domain);
            try {
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                        frame(text, size), size.width, size.height, 0, 0, size.width, size.height, false))));
                return text;
            } catch (ReaderException e) {
                // draw another code
            }
        }
    }

    /** The camera sees the QR code. */
    static void showToCamera(Activity scan, String text) throws Exception {
        Camera camera = camera(scan);
        shadowOf(camera).invokePreviewCallback(frame(text, camera.getParameters().getPreviewSize()));
    }

    private static ScanQrCodeActivity scanner(NavigationActivity main) {
        MoaTests.click(main.findViewById(R.id.main_scan_layout));
        return MoaTests.next(ScanQrCodeActivity.class);
    }

    @Test
    public void cameraConfirmCancelAndAStaleCode() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        ScanQrCodeActivity scan = scanner(main);
        String first = readableQrLogin(scan, "oa.corp.example");
        showToCamera(scan, first);
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        ScanResultActivity result = MoaTests.next(ScanResultActivity.class);
        String code = first.substring(first.indexOf(':') + 1);
        assertEquals("scanned", OaServer.qrLoginState(code));
        MoaTests.click(result.findViewById(R.id.scan_result_sure_text));
        MoaTests.waitFor(result::isFinishing);
        assertEquals("confirmed", OaServer.qrLoginState(code));

        scan = scanner(main);
        String second = readableQrLogin(scan, "mail.corp.example");
        showToCamera(scan, second);
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        result = MoaTests.next(ScanResultActivity.class);
        MoaTests.click(result.findViewById(R.id.scan_result_cancel_text));
        MoaTests.waitFor(result::isFinishing);
        assertEquals("cancelled", OaServer.qrLoginState(second.substring(second.indexOf(':') + 1)));
        scan = MoaTests.next(ScanQrCodeActivity.class); // the scanner again

        showToCamera(scan, first); // already used
        MoaTests.waitFor(() -> "二维码已失效，请刷新后重新扫描".equals(MoaTests.toast()));
    }

    /** A web address under the base whose drawn code zxing can read (as readableQrLogin draws anew). */
    private static String readableAddress(Activity scan, String base) throws Exception {
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        for (int n = 1; ; n++) {
            try {
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                        frame(base + n, size), size.width, size.height, 0, 0, size.width, size.height, false))));
                return base + n;
            } catch (ReaderException e) {
                // draw another code
            }
        }
    }

    /** A code of a web address opens its page; the user's tokens go with it only to the OA server's pages. */
    @Test
    public void webAddressCode() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        ScanQrCodeActivity scan = scanner(main);
        String other = readableAddress(scan, "https://elsewhere.example/page");
        showToCamera(scan, other);
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        assertEquals(other, MoaTests.next(BrowserActivity.class).getIntent().getStringExtra("webViewUrl"));

        scan = scanner(main);
        String own = readableAddress(scan, OaServer.base() + "notice");
        showToCamera(scan, own);
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        String opened = MoaTests.next(BrowserActivity.class).getIntent().getStringExtra("webViewUrl");
        assertTrue(opened, opened.startsWith(own + "?userToken=") && opened.contains("&ssoToken="));
    }

    @Test
    public void galleryPicture() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        ScanQrCodeActivity scan = MoaTests.start(ScanQrCodeActivity.class,
                new Intent(main, ScanQrCodeActivity.class).putExtra("type", "property"));
        MoaTests.click(scan.findViewById(R.id.act_scan_select_image));
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        BitMatrix code = qr("ASSET-2024-0042", 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The decoder the gallery path uses reads the picture's pixels.
        HmsScan[] read = ScanUtil.decodeWithBitmap(scan, picture, new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).setPhotoMode(true).create());
        assertEquals("ASSET-2024-0042", read[0].getOriginalValue());

        // A picture from a file: Robolectric's bitmaps decoded from files carry no pixels, so here
        // the gallery's picture shows as one without a code.
        File file = new File(scan.getCacheDir(), "asset.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        MoaTests.idle();
        assertEquals("当前二维码无法识别，请扫描有效的二维码", MoaTests.toast());
    }
}
