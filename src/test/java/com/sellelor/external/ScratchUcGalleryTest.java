package com.sellelor.external;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.sellelor.base.LibTestUtil;
import com.sellelor.external.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.external.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.uc.activity.chat.ShootImagePreviewActivity;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;

/** temporary check of the external pieces under the IM screens (not kept) */
@RunWith(StandInRunner.class)
public class ScratchUcGalleryTest {
    @Test
    public void viewImage() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ImServer server = ImServer.get();
        ImState.StoredFile file = server.state().putFile(2, "plan.png", LibTestUtil.png(64, 48, 0xcc3333));
        MediaContent content = new MediaContent();
        content.media_type = ChatMediaType.MediaTypeImage;
        content.media_down_url = server.baseUrl() + "/ucfserver/hddown?fid=" + file.fid;
        ArrayList<MediaContent> list = new ArrayList<>();
        list.add(content);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class);
        intent.putExtra("extra_need_data", false);
        intent.putExtra("extra_media_content_list", list);
        ViewImageActivity a = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        final GalleryViewPager pager = (GalleryViewPager) a.findViewById(com.sellelor.uc.R.id.albums_gallery_view);
        try { LibTestUtil.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable); }
        finally { System.out.println("DBG adapter=" + pager.getAdapter() + " cur=" + pager.mCurrentView + " children=" + pager.getChildCount() + " d=" + (pager.mCurrentView == null ? null : pager.mCurrentView.getDrawable())); }
        assertEquals(64, ((BitmapDrawable) pager.mCurrentView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shootPreview() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Files.write(f.toPath(), LibTestUtil.png(50, 40, 0x123456));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShootImagePreviewActivity.class);
        intent.putExtra("extra_file_path", f.getAbsolutePath());
        ShootImagePreviewActivity a = Robolectric.buildActivity(ShootImagePreviewActivity.class, intent).setup().get();
        final FileTouchImageView v = (FileTouchImageView) a.findViewById(com.sellelor.uc.R.id.common_touch_view);
        LibTestUtil.await(() -> v.getImageView().getDrawable() instanceof BitmapDrawable);
        assertEquals(50, ((BitmapDrawable) v.getImageView().getDrawable()).getBitmap().getWidth());
    }
}
