/*
 * Combines a Baidu LocationClient, set up for high-accuracy bd09ll fixes with address, description
 * and POI list, with a GpsClient that reads the system LocationManager. The constructor registers
 * MyLocationListener and applies the options, so start() can be called right away. Every Baidu
 * result comes in through onReceiveLocation, which caches usable fixes in mLocation and forwards
 * outcomes to an optional OnLocateActionListener. getLocationByType and getLocationAddr read that
 * cache, or GpsClient for wgs84. Static helpers open driving directions in the Baidu Map app or
 * its route planner, and test whether system location providers and the permission are on.
 */
package com.sellelor.uc.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.net.URISyntaxException;

public class GisUtil {
    private final static String TAG = GisUtil.class.getSimpleName();
    private Context context;
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * The last stored Baidu result. It is null until the first callback, and getLocation,
     * getLocationByType and getLocationAddr all read it.
     */
    private BDLocation mLocation;
    public OnLocateActionListener mLocateListener;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * The coordinate type requested from Baidu. Values copied by getLocationByType's non-wgs84
     * branch are in this type.
     */
    private String tempcoor = "bd09ll";      // bd09ll gcj02 wgs84
    private GpsClient gpsClient;

    public GisUtil(Context context) {
        this.context = context;
        // The client is given the application context rather than the one passed in. The passed
        // context is still kept for GpsClient.
        mLocationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类
        gpsClient = new GpsClient(context);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        initLocation();
    }

    public BDLocation getLocation() {
        return mLocation;
    }

    public void setLocateListener(OnLocateActionListener listener) {
        mLocateListener = listener;
    }

   /**
    * Address, location description and POI list are requested because getLocationAddr reads all
    * three.
    */
   private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        option.setIsNeedAddress(true);
        option.setAddrType("all");
        option.setIsNeedLocationDescribe(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * onLocateStart fires right after the client starts, so the listener must be set before
     * start() to see it.
     */
    public void start() {
        mLocationClient.start();
        if (mLocateListener != null) {
            mLocateListener.onLocateStart();
        }
    }

    public boolean isStarted() {
        return mLocationClient.isStarted();
    }

    public void requestLocation() {
        mLocationClient.requestLocation();
    }

    /**
     * Also removes GpsClient's system location updates.
     */
    public void stop() {
        mLocationClient.stop();
        if (gpsClient != null) {
            gpsClient.close();
        }
    }

    /**
     * An empty type or "wgs84" returns GpsClient's best last-known fix, which can be null. Any
     * other type copies the cached Baidu fix's latitude, longitude, speed and radius (as accuracy)
     * into a new Location, which stays blank if there is no fix yet.
     */
    public Location getLocationByType(String coordType) {
        Location location = new Location("");
        if (StringUtil.isEmpty(coordType) || (coordType.equals("wgs84"))) {
            if (gpsClient != null) {
                location = gpsClient.getLocation();
            }
        } else {
            BDLocation bdLocation = getLocation();
            if (bdLocation != null) {
                location.setLatitude(bdLocation.getLatitude());
                location.setLongitude(bdLocation.getLongitude());
                location.setSpeed(bdLocation.getSpeed());
                location.setAccuracy(bdLocation.getRadius());
            }
        }
        return location;
    }

    /**
     * 获取位置的地址描述
     */
    public String getLocationAddr() {
        // Preference order: the first POI's name, then the location description, then the address
        // string if an address object exists. Returns "" with no fix and can return null when
        // description and address are both missing.
        BDLocation bdLocation = getLocation();
        if (bdLocation == null) {
            return "";
        }
        String address = "";
        if (VerifyUtil.isNullOrEmpty(bdLocation.getPoiList())) {
            address = bdLocation.getLocationDescribe();
            LogUtil.i(TAG, "current addr: getLocationDescribe = " + address);

            if (address == null) {
                if (bdLocation.getAddress() != null) {
                    address = bdLocation.getAddrStr();
                }
                LogUtil.i(TAG, "current addr: getAddrStr() = " + address);
            }
        } else {
            Poi poi = bdLocation.getPoiList().get(0);
            address = poi.getName();
            LogUtil.i(TAG, "current addr2: " + address);
        }
        return address;
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Failed callbacks are not stored, so the last good fix is kept. Other types are
            // stored but call neither onLocateOK nor onLocateFail.
            LogUtil.i(TAG, "onReceiveLocation -> error code = " + location.getLocType());
            // GPS, network and offline fixes count as success. The three error types below only
            // call onLocateFail.
            if ((location.getLocType() == BDLocation.TypeGpsLocation)
                    || (location.getLocType() == BDLocation.TypeNetWorkLocation)
                    || (location.getLocType() == BDLocation.TypeOffLineLocation)) {
                mLocation = location;
                if (mLocateListener != null) {
                    mLocateListener.onLocateOK(location);
                }
            } else if ((location.getLocType() == BDLocation.TypeCriteriaException)
                    || (location.getLocType() == BDLocation.TypeServerError)
                    || (location.getLocType() == BDLocation.TypeNetWorkException)) {
                if (mLocateListener != null) {
                    mLocateListener.onLocateFail();
                }
            } else {
                mLocation = location;
            }
        }

    }

    public interface OnLocateActionListener {
        void onLocateStart();

        void onLocateOK(BDLocation location);

        void onLocateFail();
    }

    public interface ILocationListener {
        void onLocationChanged(Location location);
    }

    /**
     * Asks the user to install Baidu Map. Confirming hands the context to
     * OpenClientUtil.getLatestBaiduMapApp, and cancelling only closes the dialog.
     */
    public static void showDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.uc_baidu_app_uninstall));
        builder.setTitle(context.getString(R.string.common_prompt_dialog_title));
        builder.setPositiveButton(context.getString(R.string.common_confirm_btn_title), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(context);
            }
        });

        builder.setNegativeButton(context.getString(R.string.common_cancel_btn_title), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Looking up the package's application info succeeds only if it is installed.
     * NameNotFoundException means it is not.
     */
    private static boolean isBaiduMapInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.baidu.BaiduMap", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String getBaiduMapUri(String address, double latitude, double longitude) {
        String origin = "&destination=latlng:" + latitude + "," + longitude;
        String name = "|name:" + address;
        return "intent://map/direction?origin=" + origin + name
                + "&mode=driving&coord_type=bd09ll" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
    }


    /**
     * With the app installed, only the end point is sent and startLatLng is ignored; a
     * URISyntaxException is only printed. Otherwise the route planner gets both points, and any
     * exception from it shows the install dialog.
     */
    public static void launchBaiduMap(final Context context, LatLng startLatLng, LatLng endLatLng) {
        if (isBaiduMapInstalled(context)) {
            try {
                context.startActivity(Intent.parseUri(getBaiduMapUri("", endLatLng.latitude, endLatLng.longitude), 0));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            try {
                LatLng startPoint = startLatLng;
                LatLng endPoint = endLatLng;
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(new RouteParaOption()
                        .startPoint(startPoint)
                        .endPoint(endPoint), context);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "openBaiduMapDrivingRoute error : " + e.getMessage());
                showDialog(context);
            }
        }
    }

    /**
     * Returns false when neither the GPS nor the network provider is enabled. Otherwise
     * UCPermission.checkLocation decides.
     */
    public static boolean isLocationServiceOpen() {
        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
            return false;
        } else {
            return UCPermission.checkLocation();
        }
    }
}
