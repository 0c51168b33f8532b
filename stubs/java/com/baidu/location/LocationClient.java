// Stand-in for the Baidu location SDK (com.baidu.location, not served). It reports the location
// that the platform gives (LocationManager's last known GPS, then network, fix) and the address
// that the platform Geocoder gives for it, to its listeners on the main thread, as the SDK does
// asynchronously. Without a platform fix it reports TypeCriteriaException. No coordinate
// conversion: the platform's coordinates are passed on as they are.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
                if (fix == null) {
                    fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    type = BDLocation.TypeNetWorkLocation;
                }
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLocType(type);
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        result.setRadius(fix.getAccuracy());
        result.setSpeed(fix.getSpeed());
        if (option.needAddress || option.needDescribe || option.needPoiList) {
            fillAddress(result);
        }
        return result;
    }

    private void fillAddress(BDLocation result) {
        List<Address> found;
        try {
            found = new Geocoder(context).getFromLocation(result.getLatitude(), result.getLongitude(), 1);
        } catch (Exception e) {
            return;
        }
        if (found == null || found.isEmpty()) {
            return;
        }
        Address address = found.get(0);
        if (option.needAddress) {
            result.setAddress(address);
            result.setAddrStr(addressLine(address));
        }
        String feature = address.getFeatureName();
        if (option.needDescribe && feature != null) {
            result.setLocationDescribe(feature);
        }
        if (option.needPoiList && feature != null) {
            List<Poi> pois = new ArrayList<>();
            pois.add(new Poi(feature));
            result.setPoiList(pois);
        }
    }

    static String addressLine(Address address) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                line.append(address.getAddressLine(i));
            }
        }
        return line.toString();
    }
}
