/*
 * Adapts a plain Context to AltBeacon's BeaconConsumer, so the beacon manager binds and unbinds
 * its service through that context.
 */
package com.brideria.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.altbeacon.beacon.BeaconConsumer;

public class BTConsumer implements BeaconConsumer {

  Context hostContext = null;

  public BTConsumer(Context context) {
    hostContext = context;
  }

  /**
   * The default hook casts the host to Callback and throws ClassCastException if it does not
   * implement it, so BTModule overrides this method instead.
   */
  @Override
  public void onBeaconServiceConnect() {
    ((Callback) hostContext).onBeaconServiceConnect();
  }

  @Override
  public Context getApplicationContext() {
    return hostContext;
  }
  @Override
  public void unbindService(ServiceConnection serviceConnection) {
    hostContext.unbindService(serviceConnection);
  }
  @Override
  public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
    return hostContext.bindService(intent, serviceConnection, i);
  }
  public interface Callback {
    public void onBeaconServiceConnect();
  }
}
