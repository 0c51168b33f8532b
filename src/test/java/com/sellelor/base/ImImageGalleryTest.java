package com.sellelor.base;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.sellelor.external.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;

/**
 * The IM's image viewer (a web page's image preview, as BeeJSApi opens it) shows a picture of the IM
 * file server in the zoomable gallery, which fetches it.
 */
@RunWith(StandInRunner.class)
public class ImImageGalleryTest {

    @Test
    public void imageOfFileServerIsShownInGallery() throws Exception {
        ImServer server = ImServer.get();
        ImState.StoredFile file = server.state().putFile(1, "board.png", LibTestUtil.png(72, 40, 0x33aa77));
        MediaContent picture = new MediaContent();
        picture.media_down_url = server.baseUrl() + "/ucfserver/hddown?fid=" + file.fid;
        picture.media_type = ChatMediaType.MediaTypeImage;
        ArrayList<MediaContent> pictures = new ArrayList<MediaContent>();
        pictures.add(picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("extra_need_data", false).putExtra("extra_media_content_list", pictures)
                .putExtra("extra_current_index", 0);

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        final GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.albums_gallery_view);
        LibTestUtil.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        assertEquals(72, ((BitmapDrawable) pager.mCurrentView.getDrawable()).getBitmap().getWidth());
    }
}
