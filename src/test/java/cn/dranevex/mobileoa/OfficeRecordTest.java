package cn.dranevex.mobileoa;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.brideria.bluetooth.BTWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.OfficeRecordActivity;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4, job 9 (first part): the attendance page and its JS bridge: location, Bluetooth, Wi-Fi, beacons. */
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

    @Test
    public void attendancePageAsksTheBridge() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        GridView often = main.findViewById(R.id.often_uses);
        MoaTests.waitFor(() -> often.getChildCount() == 3);
        MoaTests.tap(often, "考勤打卡");
        OfficeRecordActivity office = MoaTests.next(OfficeRecordActivity.class);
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
}
