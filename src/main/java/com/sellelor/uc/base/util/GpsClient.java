/*
 * Keeps the system LocationManager subscribed to every enabled provider and picks the most
 * accurate last-known fix among them. resetProvider runs at construction and again whenever a
 * provider is enabled or disabled; it refreshes the provider list and registers locationListener
 * for each provider. Each update then hands getLocation()'s best fix, not the raw update, to the
 * optional ILocationListener. close() removes those registrations. Without fine or coarse
 * permission, registration stops and getLocation returns a blank Location.
 */
package com.sellelor.uc.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.sellelor.uc.base.log.LogUtil;

import java.util.List;

/**
 * GPS辅助类
 */
public class GpsClient {
    private static final String TAG = GpsClient.class.getSimpleName();
    private LocationManager locationManager;
    /**
     * The providers that were enabled at the last resetProvider. getLocation iterates over this
     * list.
     */
    List<String> providers;
    private ILocationListener listener;

    private Context context;

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status != LocationProvider.AVAILABLE) {
                Log.i(TAG, "onStatusChanged provider: " + provider + " UNAVAILABLE");
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled provider: " + provider);
            resetProvider();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled provider: " + provider);
            resetProvider();
        }

        @Override
        public void onLocationChanged(Location location) {
            // Reports the best fix across all providers rather than the location that triggered
            // this update.
            if (listener != null)
                listener.onLocationChanged(getLocation());

        }
    };

    public GpsClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        resetProvider();
    }

    public GpsClient(Context context, ILocationListener listener) {
        this.context = context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
        resetProvider();
    }

    public void setListener(ILocationListener listener) {
        this.listener = listener;
    }

    public Location getLocation() {
        Location l = null;
        for (String provider : providers) {
            Location temp = null;
            if (provider != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Returns at once with a blank Location, without checking the other providers.
                    return new Location("");
                }
                temp = locationManager.getLastKnownLocation(provider);
            }
            // The first provider's result is always taken, even if null. After that, a fix
            // replaces the current one only when it is non-null and has a smaller accuracy radius,
            // so GPS at 20 m beats network at 50 m. A null current value is replaced by the next
            // provider's result.
            if (l == null || (temp != null && temp.getAccuracy() < l.getAccuracy())) {
                l = temp;
            }
        }
        return l;
    }

    private void resetProvider() {
        providers = locationManager.getProviders(true);
        if (providers == null || providers.size() <= 0) {
            LogUtil.w(TAG, "resetProvider -> no location provider");
            return;
        }
        for (String provider : providers) {
            Log.e(TAG, "use provider: " + provider);
            if (locationListener != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Missing permission ends the loop, so any remaining providers stay
                    // unregistered.
                    return ;
                }
                // Updates arrive at most every 3000 ms and only after a move of at least 1 m.
                locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
            }
        }
    }

    /**
     * Removes locationListener from every provider; no further updates reach ILocationListener.
     */
    public void close() {
        locationManager.removeUpdates(locationListener);
    }

    public interface ILocationListener {
        void onLocationChanged(Location location);
    }
}
