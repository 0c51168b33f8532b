// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): opens a driving route in a map
// app by a view intent; without both end points it refuses, as the SDK does.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option == null || option.start == null || option.end == null) {
            throw new IllegalArgumentException("start and end points are required");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + option.start + "&destination=" + option.end + "&mode=driving"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
