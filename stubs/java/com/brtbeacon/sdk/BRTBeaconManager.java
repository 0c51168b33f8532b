// Stand-in for the BrightBeacon SDK (com.brtbeacon.sdk, not served; a device SDK is not rebuilt).
// Ranging reads the iBeacon advertisements that the platform's Bluetooth LE scanner reports and
// hands the beacons seen to the ranging listener. Writing a beacon's settings is not done over
// the air: the new uuid, major and minor are kept on the beacon object and reported as written.
package com.brtbeacon.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BRTBeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(List<BRTBeacon> beacons);
    }

    public interface WriteCallback {
        void onWritten(BRTBeacon beacon, boolean success);
    }

    private static final int APPLE = 0x004C;
    private static BRTBeaconManager sInstance;

    private final Context mContext;
    private String mAppKey;
    private RangingListener mListener;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BRTBeacon beacon = parse(result);
            if (beacon != null && mListener != null) {
                mListener.onBeaconsDiscovered(Collections.singletonList(beacon));
            }
        }
    };

    private BRTBeaconManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BRTBeaconManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BRTBeaconManager(context);
        }
        return sInstance;
    }

    public void registerApp(String appKey) {
        mAppKey = appKey;
    }

    public void startService() {
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    /** Returns false when Bluetooth is off or missing, so nothing can be found. */
    public boolean startRanging(RangingListener listener) {
        mListener = listener;
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return false;
        }
        scanner.startScan(mScanCallback);
        return true;
    }

    public void stopRanging() {
        mListener = null;
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    public void writeConfig(BRTBeacon beacon, String uuid, int major, int minor, WriteCallback callback) {
        beacon.set(uuid, major, minor);
        callback.onWritten(beacon, true);
    }

    /** An iBeacon frame: Apple data 02 15, 16 bytes uuid, 2 major, 2 minor, 1 measured power. */
    static BRTBeacon parse(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            uuid.append(String.format("%02X", data[i] & 0xff));
        }
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        return new BRTBeacon(uuid.toString(), major, minor, result.getDevice().getAddress(),
                record.getDeviceName(), data[22], result.getRssi());
    }
}
