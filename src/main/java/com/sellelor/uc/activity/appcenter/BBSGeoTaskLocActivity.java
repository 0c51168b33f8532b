/*
 * Lets the user pick the device's current location for the task screen. GisUtil starts locating as
 * soon as the screen is created. Each successful fix, and each tap on the locate icon, re-reads
 * the latest location, centres the map on it, shows its address and records address, latitude and
 * longitude in bundle. Confirm returns that bundle with RESULT_OK, while back and cancel close
 * without setting a result.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.GisUtil;

public class BBSGeoTaskLocActivity extends BaseActivity implements View.OnClickListener, GisUtil.OnLocateActionListener {

    private static final String TAG = "BBSGeoTaskLocActivity";

    /**
     * Holds the last location shown on the map; each centring overwrites its three keys, and
     * confirm returns it whole.
     */
    private Bundle bundle;

    private GisUtil gisUtil;

    /**
     * Title
     */
    private ImageView backBtn;
    private ImageView rightBtn;
    private TextView titleTV;

    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageView ivLoc;
    private TextView tvAddr;

    private Button btnCancel;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_geo_task_loc);
        LogUtil.i(TAG, "onCreate");
        // Locating starts before the views exist; the listener that reacts to fixes is registered
        // afterwards in initListener.
        gisUtil = new GisUtil(this);
        gisUtil.start();
        bundle = new Bundle();
        initView();
        initListener();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        rightBtn = (ImageView) findViewById(R.id.common_option_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        backBtn.setImageResource(R.drawable.head_cancel_black_btn);
        titleTV.setText(R.string.uc_bbs_get_location);

        mapView = (MapView) findViewById(R.id.map_view);
        ivLoc = (ImageView) findViewById(R.id.iv_loc);
        tvAddr = (TextView) findViewById(R.id.tv_addr);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        initMap();
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        ivLoc.setOnClickListener(this);
        gisUtil.setLocateListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // If no fix has been shown yet, the bundle is empty and the caller reads a null
                // address with coordinates of 0.0.
                intent.putExtras(bundle);
                // The caller checks RESULT_OK before reading the extras.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_loc:
                // Re-centres on whatever gisUtil.getLocation currently returns; nothing changes if
                // that is null.
                initCenterPoint();
                break;
            default:
                break;
        }
    }

    private void initMap() {
        mapView.showZoomControls(false);
        // Unlike the preview screen, this map view is left enabled; my-location drawing is
        // switched on so the marker appears.
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
    }

    private void initCenterPoint() {
        BDLocation bdLocation = gisUtil.getLocation();
        // With no fix yet, the map, the address text and the bundle all stay unchanged.
        if (bdLocation == null) {
            return;
        }

        double lat = bdLocation.getLatitude();
        double lon = bdLocation.getLongitude();
        LatLng ll = new LatLng(lat, lon);

        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(18).build());
        baiduMap.setMapStatus(u);

        // Accuracy comes from the fix's radius, while direction is a fixed 100.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(100).latitude(lat)
                .longitude(lon).build();
        baiduMap.setMyLocationData(locData);

        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfigeration(configuration);

        // The same address string is shown and stored, so the caller receives what the user saw,
        // under the keys address, latitude and longitude.
        tvAddr.setText(getString(R.string.uc_bbs_current_loc_address, gisUtil.getLocationAddr()));
        bundle.putString("address", gisUtil.getLocationAddr());
        bundle.putDouble("latitude", bdLocation.getLatitude());
        bundle.putDouble("longitude", bdLocation.getLongitude());
    }

    @Override
    public void onLocateStart() {
        LogUtil.i(TAG, "onLocateStart");
    }

    @Override
    public void onLocateOK(BDLocation bdLocation) {
        LogUtil.i(TAG, "onLocateOK, start to init centerPoint");
        // The location passed in is not used; initCenterPoint reads the current one from gisUtil.
        initCenterPoint();
    }

    @Override
    public void onLocateFail() {
        LogUtil.e(TAG, "onLocateFail");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Frees the map view and stops gisUtil; each is null-checked in case creation did not get
        // that far.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (gisUtil != null) {
            gisUtil.stop();
        }
    }
}
