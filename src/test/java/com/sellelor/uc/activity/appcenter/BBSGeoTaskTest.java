package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
@Config(shadows = BBSGeoTaskTest.GeocoderAtTheOffice.class)
public class BBSGeoTaskTest {

    /**
     * The platform geocoder of a device at the office (Robolectric's own answers only for the one
     * Geocoder object a test sets up, and the location SDK makes its own).
     */
    @Implements(Geocoder.class)
    public static class GeocoderAtTheOffice {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.CHINA);
            place.setFeatureName("张江大厦");
            place.setAddressLine(0, "上海市浦东新区张江路88号");
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            return Collections.singletonList(place);
        }
    }

    /** A location answer: the locating screen finds the device's place on the map, and the confirmed place is kept by the server. */
    @Test
    public void placeIsLocatedAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2035);
        fix.setLongitude(121.5914);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 4);
        BBSGeoTaskActivity geo = ImFlow.next(BBSGeoTaskActivity.class);
        assertTrue(ConfTestSupport.texts(geo), ConfTestSupport.texts(geo).contains("拜访地点"));

        geo.findViewById(R.id.rl_loc).performClick();
        ShadowActivity.IntentForResult locate = shadowOf(geo).getNextStartedActivityForResult();
        assertEquals(BBSGeoTaskLocActivity.class.getName(), locate.intent.getComponent().getClassName());
        BBSGeoTaskLocActivity map = Robolectric.buildActivity(BBSGeoTaskLocActivity.class, locate.intent).setup().get();
        ConfTestSupport.await("the place found", () -> ConfTestSupport.texts(map).contains("张江大厦"),
                () -> ConfTestSupport.texts(map));
        map.findViewById(R.id.btn_confirm).performClick();
        assertTrue(map.isFinishing());
        shadowOf(geo).receiveResult(locate.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(ConfTestSupport.texts(geo), ConfTestSupport.texts(geo).contains("张江大厦"));

        geo.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the answer saved", geo::isFinishing);
        JSONObject answer = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject("4").getJSONArray("data").getJSONObject(0);
        assertEquals("张江大厦", answer.getString("address"));
        assertEquals(31.2035, answer.getJSONObject("location").getDouble("latitude"), 1e-6);
        assertEquals(121.5914, answer.getJSONObject("location").getDouble("longitude"), 1e-6);
    }
}
