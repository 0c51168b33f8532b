package cn.dranevex.mobileoa;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.brideria.bluetooth.BTWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.OfficeRecordActivity;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attendance page and its JS bridge: location, Bluetooth, Wi-Fi, beacons; its picture chooser's camera. */
@RunWith(StandInRunner.class)
public class OfficeRecordTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An iBeacon advertisement as a beacon near the phone sends it. */
    private static ScanResult iBeacon(String uuid, int major, int minor) throws Exception {
        byte[] frame = new byte[27];
        frame[0] = 26;
        frame[1] = (byte) 0xFF;
        frame[2] = 0x4C;
        frame[3] = 0x00;
        frame[4] = 0x02;
        frame[5] = 0x15;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            frame[6 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        frame[22] = (byte) (major >> 8);
        frame[23] = (byte) major;
        frame[24] = (byte) (minor >> 8);
        frame[25] = (byte) minor;
        frame[26] = (byte) -59;
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) frame);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:00:00:07"), record, -62, 0L);
    }

    /** Signed in, the home's 考勤打卡 opens the attendance page. */
    private static OfficeRecordActivity attendance() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        GridView often = main.findViewById(R.id.often_uses);
        MoaTests.waitFor(() -> often.getChildCount() == 3);
        MoaTests.tap(often, "考勤打卡");
        return MoaTests.next(OfficeRecordActivity.class);
    }

    @Test
    public void attendancePageAsksTheBridge() throws Exception {
        OfficeRecordActivity office = attendance();
        WebView page = web(office.getWindow().getDecorView());
        BTWebView.AndroidJavaScript bridge = (BTWebView.AndroidJavaScript) shadowOf(page).getJavascriptInterface("webview");

        shadowOf((LocationManager) office.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.GpsEnable("{\"success\":\"onGps\"}");
        MoaTests.idle();
        assertEquals("javascript:onGps(JSON.stringify({\"result\":\"on\"}))", shadowOf(page).getLastLoadedUrl());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bridge.BluetoothEnable("{\"success\":\"onBluetooth\"}");
        MoaTests.idle();
        assertEquals("javascript:onBluetooth(JSON.stringify({\"result\":\"off\"}))", shadowOf(page).getLastLoadedUrl());

        ((WifiManager) office.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        bridge.getWifiEnable("{\"success\":\"onWifi\"}");
        MoaTests.idle();
        assertEquals("javascript:onWifi(JSON.stringify({\"result\":\"on\"}))", shadowOf(page).getLastLoadedUrl());

        // The page collects the beacon at the door and has it reported to the attendance system.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge.startBRTBeaconsReadOrChange("{\"companyCode\":\"C01\",\"routeUrl\":\"" + OaServer.base() + "attendance/beacons\","
                + "\"data\":{\"isCollectionInfo\":\"1\",\"state\":\"1\",\"newInfo\":{},"
                + "\"oldInfo\":{\"uuid\":\"FDA50693-A4E2-4FB1-AFCF-C6EB07647825\",\"major\":\"10\",\"minor\":\"7\"}}}");
        MoaTests.idle();
        android.bluetooth.le.BluetoothLeScanner scanner = ((android.bluetooth.BluetoothManager) office.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        ScanResult door = iBeacon("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", 10, 7);
        for (android.bluetooth.le.ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, door); // the radio hears it
        }
        MoaTests.waitFor(() -> !OaServer.beaconReports().isEmpty());
        String report = OaServer.beaconReports().get(0);
        assertTrue(report, report.contains("\"companyCode\":\"C01\"") && report.contains("FDA50693A4E24FB1AFCFC6EB07647825"));
    }

    /** The page asked for the phone's Wi-Fi; when the user switches Wi-Fi off, the page is told (errorCode 0). */
    @Test
    public void wifiSwitchedOffToldToThePage() throws Exception {
        OfficeRecordActivity office = attendance();
        WebView page = web(office.getWindow().getDecorView());
        BTWebView.AndroidJavaScript bridge = (BTWebView.AndroidJavaScript) shadowOf(page).getJavascriptInterface("webview");
        WifiManager wifi = (WifiManager) office.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo on = ShadowWifiInfo.newInstance();
        shadowOf(on).setBSSID("c8:fd:19:00:00:01");
        shadowOf(wifi).setConnectionInfo(on);
        wifi.setWifiEnabled(true);
        bridge.getWifiInfo("{\"success\":\"onWifiInfo\"}");
        MoaTests.idle();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("c8:fd:19:00:00:01"));

        wifi.setWifiEnabled(false);
        office.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION) // as the system tells it
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        MoaTests.idle();
        assertEquals("javascript:onWifiInfo(JSON.stringify({\"result\":{\"errorCode\":\"0\"}}))", shadowOf(page).getLastLoadedUrl());
    }

    /** A page in the view asks for the phone's location: nothing is given before the user answers, and 拒绝 refuses it. */
    @Test
    public void pageLocationAskedOfTheUser() throws Exception {
        OfficeRecordActivity office = attendance();
        WebView page = web(office.getWindow().getDecorView());
        Boolean[] allowed = new Boolean[1];
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://elsewhere.example",
                (origin, allow, retain) -> allowed[0] = allow);
        MoaTests.idle();
        assertNull(allowed[0]);
        MoaTests.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拒绝");
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    /**
     * The page's picture chooser (its file input), 相机: the camera takes the picture into the new
     * item of the media store that the page asked for, and the page gets that item, which the media
     * store lists in Pictures.
     */
    @Test
    public void pagePictureFromTheCamera() throws Exception {
        OfficeRecordActivity office = attendance();
        WebView page = web(office.getWindow().getDecorView());
        Uri[][] chosen = new Uri[1][];
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null));
        MoaTests.idle();
        MoaTests.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机");

        Intent camera = shadowOf(office).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the media store made the picture's item", shot);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (OutputStream write = office.getContentResolver().openOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, write);
        }
        shadowOf(office).receiveResult(camera, Activity.RESULT_OK, null);
        MoaTests.idle();

        assertArrayEquals(new Uri[]{shot}, chosen[0]);
        try (InputStream read = office.getContentResolver().openInputStream(chosen[0][0])) {
            assertEquals(48, BitmapFactory.decodeStream(read).getHeight());
        }
        File file = null;
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor pictures = office.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (pictures.moveToNext()) {
                if (pictures.getLong(0) == ContentUris.parseId(shot)) {
                    file = new File(pictures.getString(1));
                }
            }
        }
        assertNotNull("the media store lists the picture", file);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertEquals(64, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
