package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.base.util.BroadcastUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BBSImgTaskTest {

    /** An image answer to a task: a photo picked from the album goes up to the file server, and "next" keeps it on the server. */
    @Test
    public void pickedPhotoIsUploadedAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 6);
        BBSImgTaskActivity images = ImFlow.next(BBSImgTaskActivity.class);
        assertTrue(ConfTestSupport.texts(images), ConfTestSupport.texts(images).contains("门店照片"));

        File photo = new File(app.getCacheDir(), "shop.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final AtomicBoolean uploaded = new AtomicBoolean();
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploaded.set(true);
            }
        }, "action_img_upload_suc");
        // the album screen hands back the picked photo
        images.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("picture_picken_data", new String[] {photo.getAbsolutePath()}));
        ConfTestSupport.await("the photo uploaded", uploaded::get);

        images.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the answer saved", images::isFinishing);
        JSONArray saved = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject("6").getJSONArray("data");
        assertEquals(1, saved.length());
        try (InputStream in = new URL(saved.getJSONObject(0).getString("src")).openStream()) {
            byte[] got = in.readAllBytes();
            assertTrue("the photo on the file server is an image", android.graphics.BitmapFactory.decodeByteArray(got, 0, got.length) != null);
        }
    }
}
