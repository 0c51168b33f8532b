package com.sellelor.uc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.chat.ShootImagePreviewActivity;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.robolectric.Shadows.shadowOf;

/** Chat media: a photo shot from the chat's media panel, previewed and sent to the peer. */
@RunWith(StandInRunner.class)
public class MediaJobTest {

    @Test
    public void shootAndSendPhoto() throws Exception {
        ImFlow.fresh();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage is there,
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // with room for the photo
        ImFlow.signIn("zhangsan@example.com");
        UCSDK.startSingleChat(RuntimeEnvironment.getApplication(), 1002, "李四");
        ChatRoomActivity chat = (ChatRoomActivity) ImFlow.next(ChatRoomActivity.class);
        View window = chat.getWindow().getDecorView();
        chat.findViewById(R.id.chat_media_btn).performClick();
        ImFlow.waitFor(() -> ImFlow.text(window).contains("拍摄"));
        ImFlow.click(window, "拍摄");
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");

        // the camera writes its photo where the chat asked
        Intent camera = nextForResult(chat, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        Intent previewRequest = nextForResult(chat, ShootImagePreviewActivity.class.getName());
        ShootImagePreviewActivity preview = ImFlow.start(ShootImagePreviewActivity.class, previewRequest);
        preview.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(preview::isFinishing);
        shadowOf(chat).receiveResult(previewRequest, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        ImFlow.waitFor(() -> Peer.media(1001, 1002) == 1);
    }

    /** The next activity the chat started for a result with this action or class (others skipped). */
    private static Intent nextForResult(Activity chat, String actionOrClass) {
        Intent[] found = new Intent[1];
        ImFlow.waitFor(() -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(chat).getNextStartedActivityForResult()) != null) {
                if (actionOrClass.equals(r.intent.getAction()) || (r.intent.getComponent() != null
                        && actionOrClass.equals(r.intent.getComponent().getClassName()))) {
                    found[0] = r.intent;
                    return true;
                }
                System.out.println("MediaJobTest: skipped " + r.intent);
            }
            return false;
        });
        return found[0];
    }
}
