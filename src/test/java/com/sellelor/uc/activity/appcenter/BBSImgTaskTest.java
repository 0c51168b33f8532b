package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.base.util.BroadcastUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

    /** The page asks for album pictures: the album opens, and the two photos picked reach the page's callback, one entry each. */
    @Test
    public void albumPicksReachThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File camera = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (String name : new String[] {"shop_front.png", "shop_shelf.png"}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40, 120, name.length() * 10));
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.signInBridge(page);
        BoardTestSupport.callBridge(page.getBridgeWebView(), "bbs.chooseImage", "{\"count\":2,\"type\":0}", "cb_pick");

        AlbumsActivity albums = ImFlow.next(AlbumsActivity.class);
        GridView grid = (GridView) albums.findViewById(R.id.albums_media_list);
        ImFlow.waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        albums.findViewById(R.id.common_select_confirm_btn).performClick();
        ImFlow.waitFor(albums::isFinishing);
        ImFlow.returnResult(page, albums);

        ShadowWebView view = shadowOf(page.getBridgeWebView());
        ConfTestSupport.await("the page answered", () -> view.getLastLoadedUrl() != null
                && view.getLastLoadedUrl().contains("\"responseId\":\"cb_pick\""));
        String script = view.getLastLoadedUrl();
        JSONObject reply = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals(script, "success", reply.getString("type"));
        JSONArray picked = new JSONObject(reply.getString("responseData")).getJSONArray("data");
        assertEquals(picked.toString(), 2, picked.length());
        String first = picked.getJSONObject(0).getString("localPath");
        String second = picked.getJSONObject(1).getString("localPath");
        assertNotEquals(first, second);
        assertTrue(first, new File(first).isFile());
        assertTrue(second, new File(second).isFile());
    }
}
