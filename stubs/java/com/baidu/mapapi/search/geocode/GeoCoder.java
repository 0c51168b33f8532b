// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): reverse geocoding through the
// platform Geocoder (context from SDKInitializer). The answer is delivered later on the main
// thread, as the SDK does, so a listener set right after the request still gets it.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.setLocation(option.location);
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                try {
                    List<Address> found = new Geocoder(SDKInitializer.getContext())
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        StringBuilder line = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (address.getAddressLine(i) != null) {
                                line.append(address.getAddressLine(i));
                            }
                        }
                        result.setAddress(line.toString());
                        result.error = SearchResult.ERRORNO.NO_ERROR;
                    }
                } catch (Exception e) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
