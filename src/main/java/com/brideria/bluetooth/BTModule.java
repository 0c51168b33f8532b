/*
 * Ranges nearby beacons in one region through AltBeacon's BeaconManager and hands each non-empty
 * result to a BTInfoCallback as a JSON array. The expected order is detectIBeacons to register the
 * layout, setCallback, then startRangingBeaconsInRegion, which binds a consumer whose connect hook
 * installs a single range notifier and starts ranging. stopRangingBeaconsInRegion stops and
 * unbinds that consumer, and onCatalystInstanceDestroy releases everything. Only one ranging
 * consumer is bound at a time.
 */
package com.brideria.bluetooth;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BTModule {
  private static final String LOG_TAG = "Beacons";
  /**
   * Shared by detectIBeacons and removeBlueTooth, so both work on the same layout text.
   */
  private static final String PARSER_IBEACON = "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24";

  private Context mApplicationContext;
  private BeaconManager mBeaconManager;
  private BTConsumer rangingConsumer;
  private BTInfoCallback callback;

  public BTModule(Context context) {
    this.mApplicationContext = context.getApplicationContext();
    mBeaconManager = BeaconManager.getInstanceForApplication(mApplicationContext);
  }

  public void setCallback(BTInfoCallback callback){
    this.callback = callback;
  }
  public void detectIBeacons() {
    mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(PARSER_IBEACON));
  }
  public void removeBlueTooth(){
    mBeaconManager.getBeaconParsers().remove(new BeaconParser().setBeaconLayout(PARSER_IBEACON));
  }
  public void startRangingBeaconsInRegion(String strIdentifier, String strUUID) {
      try {
        // If building the region throws, the catch logs it and any earlier consumer stays bound.
        Region region = BTUtils.createRegion(strIdentifier, strUUID);
        if (rangingConsumer != null) {
            // Unbinding the previous consumer first keeps a single binding, so starting a second
            // region replaces the first rather than adding to it.
            mBeaconManager.unbind(rangingConsumer);
        }
        rangingConsumer = createRangingConsumer(region);

        mBeaconManager.bind(rangingConsumer);
        Log.d(LOG_TAG, "startRanging, success");
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  private BTConsumer createRangingConsumer(final Region rangingRegion) {
    return new BTConsumer(mApplicationContext) {
      @Override
      public void onBeaconServiceConnect() {
        // Clearing the earlier notifiers first means a reconnect does not stack notifiers, and
        // each scan reaches the callback once.
        mBeaconManager.removeAllRangeNotifiers();
        mBeaconManager.setScannerInSameProcess(true);
        mBeaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                // callback is read at each scan, so setCallback may be called before or after
                // ranging starts; empty scans and a null callback are skipped.
                if (collection.size() > 0 && callback != null) {
                  Log.d(LOG_TAG, "Beacons=="+ collection.toString());
                  callback.callback(BTUtils.createRangingResponse(collection));
                }
            }
        });

          try {
              mBeaconManager.startRangingBeaconsInRegion(rangingRegion);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
      }
    };
  }

  public void stopRangingBeaconsInRegion(String strIdentifier, String strUUID) {
    Log.d(LOG_TAG, "stopRanging");
    try {
      Region region = BTUtils.createRegion(strIdentifier, strUUID);
      mBeaconManager.stopRangingBeaconsInRegion(region);
      mBeaconManager.unbind(rangingConsumer);
      rangingConsumer = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*
   * Removes all notifiers and releases the manager and consumer.
   */
  public void onCatalystInstanceDestroy() {
    // mBeaconManager is null afterwards, so the parser and ranging methods of this instance cannot
    // be used again.
    mBeaconManager.removeAllMonitorNotifiers();
    mBeaconManager.removeAllRangeNotifiers();
    if (rangingConsumer != null) {
      mBeaconManager.unbind(rangingConsumer);
    }
    rangingConsumer = null;
    mBeaconManager = null;
  }
}
