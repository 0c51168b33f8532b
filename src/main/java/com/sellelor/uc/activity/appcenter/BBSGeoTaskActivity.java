/*
 * Shows and edits the location attached to a task item. A map preview marks either the saved point
 * or a freshly picked one, and a locate button opens BBSGeoTaskLocActivity to get a new fix. A
 * picked result is stored in tempGeo and sets pending, and onModeChanged chooses between tempGeo
 * in feedback mode and subTask.geo otherwise. On finish, work with no pending pick (or, outside
 * feedback mode, a read-only screen) is handed straight to BBSTaskHelper.handleIntent. Otherwise
 * tempGeo is packed and posted by a DataLoadTask, and onDataSaved replaces subTask.geo with the
 * reply before the same hand-off.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSGeo;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BBSGeoTaskActivity extends BBSBaseActivity {

    /**
     * Location chosen on this screen but not yet saved; it stays null until the first picker
     * result arrives, and later picks reuse the same object.
     */
    private BBSGeo tempGeo;

    private RelativeLayout icLocate;

    private TextView tvAddr;

    private TextView tvTip;

    private FrameLayout mapContainer;

    /**
     * The view is used only as a preview; baiduMap is its controller and is set once in initMap,
     * so it is non-null before any centring.
     */
    private MapView mapView;
    private BaiduMap baiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_geo_task);
        logTag = BBSGeoTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");
        initViews();
        bindClickListeners();
        RxPermissions rxPermissions = new RxPermissions(this);
        // The callback ignores the granted flag, so initData and the first UI refresh run whether
        // or not location permission was given.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                initData();
                onModeChanged();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        mapView = (MapView) findViewById(R.id.map_view);
        // initMap dereferences mapView, so it has to run after the lookup above.
        initMap();
        icLocate = (RelativeLayout) findViewById(R.id.rl_loc);
        tvAddr = (TextView) findViewById(R.id.tv_addr);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        mapContainer = (FrameLayout) findViewById(R.id.fl_map);
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        icLocate.setOnClickListener(this);
    }

    /**
     * 收集反馈模式变化时，更新UI
     */
    @Override
    protected void onModeChanged() {
        // With no location the map is hidden and the tip invites a first fetch; with one, the map
        // is centred on it, the address shown, and the tip offers to fetch again.
        if (feedbackMode) {
            if (tempGeo == null) {
                mapContainer.setVisibility(View.GONE);
                tvTip.setText(R.string.uc_bbs_get_location);
            } else {
                mapContainer.setVisibility(View.VISIBLE);
                initCenterPoint(tempGeo.latitude, tempGeo.longitude);
                tvAddr.setText(tempGeo.address);
                tvTip.setText(R.string.uc_bbs_get_location_again);
            }
        } else {
            if (subTask.geo == null) {
                mapContainer.setVisibility(View.GONE);
                tvTip.setText(R.string.uc_bbs_get_location);
            } else {
                mapContainer.setVisibility(View.VISIBLE);
                initCenterPoint(subTask.geo.latitude, subTask.geo.longitude);
                tvAddr.setText(subTask.geo.address);
                tvTip.setText(R.string.uc_bbs_get_location_again);
            }
        }

        // Enabled is reset first because a previous run may have disabled the button in the last
        // branch. Outcome: feedback or editable gives an active button; read-only, not previewing
        // and modifiable hides it; any other read-only case shows it greyed out.
        icLocate.setEnabled(true);
        if (feedbackMode) {
            icLocate.setVisibility(View.VISIBLE);
        } else {
            if (editable) {
                icLocate.setVisibility(View.VISIBLE);
            } else {
                if (!previewMode && subTask.canModify) {
                    icLocate.setVisibility(View.GONE);
                } else {
                    icLocate.setVisibility(View.VISIBLE);
                    icLocate.setEnabled(false);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 must match the request code used in onClick.
        if (resultCode == RESULT_OK && data != null) {
            // 获取经纬度、当前地址
            if (17 == requestCode) {
                // pending tells finishWithResult that a newly picked location must be saved before
                // the task is handed on.
                this.pending = true;
                if (tempGeo == null) {
                    tempGeo = new BBSGeo();
                }
                Bundle bundle = data.getExtras();
                // Missing keys read back from a Bundle as null and 0.0, which is what arrives if
                // the picker confirmed before any fix.
                tempGeo.address = bundle.getString("address");
                tempGeo.latitude = bundle.getDouble("latitude");
                tempGeo.longitude = bundle.getDouble("longitude");

                // The view is updated directly rather than through onModeChanged, so the new pick
                // is shown even outside feedback mode.
                initCenterPoint(tempGeo.latitude, tempGeo.longitude);
                mapContainer.setVisibility(View.VISIBLE);
                tvAddr.setText(tempGeo.address);
                tvTip.setText(R.string.uc_bbs_get_location_again);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_loc:
                // Request code 17 ties this launch to the branch in onActivityResult; the picker
                // sets RESULT_OK only on confirm.
                startActivityForResult(new Intent(activityContext, BBSGeoTaskLocActivity.class), 17);
                break;
            default:
                break;
        }
    }

    private void initMap() {
        mapView.showZoomControls(false);
        // The view is disabled and zoom controls hidden; my-location drawing is switched on so the
        // marker placed by initCenterPoint appears.
        mapView.setEnabled(false);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
    }

    private void initCenterPoint(double lat, double lon) {
        LatLng ll = new LatLng(lat, lon);

        // Centres at zoom level 18 on the given point, then draws the my-location marker there
        // with a fixed accuracy of 40 and direction of 100.
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(18).build());
        baiduMap.setMapStatus(u);

        //设置我的位置
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(40)
                .direction(100).latitude(lat)
                .longitude(lon).build();
        baiduMap.setMyLocationData(locData);

        //设置我的位置样式
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfigeration(configuration);
    }


    @Override
    protected void finishWithResult(int action) {
        // While loading is true the request is ignored, so repeated finish calls cannot start a
        // second save.
        if (loading) {
            return;
        }
        // Feedback mode saves whenever a pick is pending; other modes save only when the screen is
        // also editable. Without a save the unchanged subTask is handed on as is.
        if (feedbackMode) {
            if (!pending) {
                BBSTaskHelper.getInstance().handleIntent(activityContext, action, subTask);
            } else {
                // Copies the stored geo's uid onto tempGeo before packing; with no stored geo,
                // tempGeo keeps whatever uid it already has.
                if (subTask.geo != null) {
                    tempGeo.uid = subTask.geo.uid;
                }
                JSONArray postData = BBSTaskHelper.packGeoParam(tempGeo);
                DataLoadTask task = new DataLoadTask(action);
                // The save runs on the common thread pool, with the packed array as its only
                // argument.
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new JSONArray[]{postData});
            }
        } else {
            if (!editable || !pending) {
                BBSTaskHelper.getInstance().handleIntent(activityContext, action, subTask);
            } else {
                if (subTask.geo != null) {
                    tempGeo.uid = subTask.geo.uid;
                }
                JSONArray postData = BBSTaskHelper.packGeoParam(tempGeo);
                DataLoadTask task = new DataLoadTask(action);
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new JSONArray[]{postData});
            }
        }

    }

    @Override
    protected void onDataSaved(ReturnMessage result, int action) {
        // On success the web view is refreshed and subTask.geo is replaced by the parsed reply
        // before the hand-off, so the caller receives the saved values.
        if (result.isSuccessFul()) {
            BBSTaskHelper.getInstance().notifyRefreshWebView();

            // A successful reply is expected to carry a JSONObject body; it is cast without a
            // check.
            JSONObject jsonObject = (JSONObject) result.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", jsonObject.toString());
            subTask.geo = BBSTaskHelper.parseGeoResp(jsonObject);

            BBSTaskHelper.getInstance().handleIntent(activityContext, action, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", result.errorCode);
            ErrorHandler.handleBBSTaskErrorCode(activityContext, result.errorCode, null);
            // Only action 0 closes the screen on failure; other actions leave it open after the
            // error is reported.
            if (action == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the map view; the null check covers a destroy before initViews assigned it.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
