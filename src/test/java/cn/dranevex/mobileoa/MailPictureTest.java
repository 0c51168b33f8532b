package cn.dranevex.mobileoa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;

import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.CEMailActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.PhoneNumLoginActivity;
import cn.dranevex.mobileoa.ui.fragment.LoginPsdFragment;
import cn.dranevex.mobileoa.ui.acttivity.MailLoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.PreviewAllLocalPicActivity;
import cn.dranevex.mobileoa.ui.acttivity.ReceiptQueryActivity;
import cn.dranevex.mobileoa.ui.acttivity.SelectPictureActivity;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mail login, the portrait from the album with its preview and from the camera, the receipt query. */
@RunWith(StandInRunner.class)
public class MailPictureTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    @Test
    public void mailboxAsksForTheMailPasswordOnce() {
        // Signed in with phone and password: the mail password is not known yet.
        LoginActivity first = MoaTests.toLogin();
        MoaTests.click(first.findViewById(R.id.tv_phone_login));
        PhoneNumLoginActivity phone = MoaTests.next(PhoneNumLoginActivity.class);
        MoaTests.click(phone.findViewById(R.id.login_psd));
        View psd = phone.getSupportFragmentManager().findFragmentByTag(LoginPsdFragment.class.getName()).getView();
        MoaTests.type(psd.findViewById(R.id.phone_num), "13800000001");
        MoaTests.type(psd.findViewById(R.id.password), "Zs@2024pass");
        MoaTests.click(psd.findViewById(R.id.login));
        MoaTests.waitFor(phone::isFinishing);
        NavigationActivity main = MoaTests.next(NavigationActivity.class);
        MoaTests.waitForText(main.findViewById(R.id.all_applications), "电子邮箱");
        MoaTests.tap(main.findViewById(R.id.all_applications), "电子邮箱");
        CEMailActivity mail = MoaTests.next(CEMailActivity.class);
        MailLoginActivity login = MoaTests.next(MailLoginActivity.class);
        EditText name = login.findViewById(R.id.et_activity_mail_login_email);
        assertEquals("zhangsan", name.getText().toString());
        assertFalse(name.isEnabled());
        View button = login.findViewById(R.id.btn_activity_mail_login_login);
        assertFalse(button.isEnabled()); // no password yet

        MoaTests.type(login, R.id.cet_activity_mail_login_password, "Zs@2024");
        MoaTests.click(button);
        MoaTests.waitFor(() -> "用户名或密码错误".equals(MoaTests.toast()));
        assertFalse(login.isFinishing());

        MoaTests.type(login, R.id.cet_activity_mail_login_password, "Zs@2024pass");
        MoaTests.click(button);
        MoaTests.waitFor(login::isFinishing);
        String kept = AppConfig.getInstance(login).pwd();
        assertTrue(kept != null && !kept.isEmpty());
        assertNotEquals("Zs@2024pass", kept);
        assertEquals("zhangsan@corp.example", AppConfig.getInstance(login).email()); // kept readable
        MoaTests.returnResult(login, mail);
        String url = MoaTests.next(BrowserActivity.class).getIntent().getStringExtra("webViewUrl");
        assertTrue(url, url.startsWith(OaServer.base() + "mail/"));

        // The password is kept: the next time the mailbox opens at once.
        MoaTests.comeBack(main);
        MoaTests.tap(main.findViewById(R.id.all_applications), "电子邮箱");
        MoaTests.next(CEMailActivity.class);
        MoaTests.next(BrowserActivity.class);
    }

    private static File picture(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void portraitFromTheAlbumWithPreview() throws Exception {
        // The camera's pictures, where a camera puts them, and a newer one in another folder.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        picture(camera, "IMG_1.jpg", Color.RED);
        picture(camera, "IMG_2.jpg", Color.BLUE);
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        screenshots.mkdirs();
        picture(screenshots, "Screenshot_1.jpg", Color.GREEN).setLastModified(System.currentTimeMillis() + 60000);
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        View mine = MineTest.mine(main);
        MoaTests.click(mine.findViewById(R.id.head_image));
        MoaTests.click(MoaTests.popup().getContentView().findViewById(R.id.select_btn_pick_photo));

        SelectPictureActivity select = MoaTests.next(SelectPictureActivity.class);
        // the camera's folder comes first
        assertEquals("Camera", ((TextView) select.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = select.findViewById(R.id.select_pic_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View complete = select.findViewById(R.id.select_pic_btn_complete);
        assertFalse(complete.isEnabled()); // nothing chosen yet

        // The second picture, looked at large and chosen there.
        MoaTests.idle();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PreviewAllLocalPicActivity preview = MoaTests.next(PreviewAllLocalPicActivity.class);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.preview_title_text)).getText().toString());
        MoaTests.click(preview.findViewById(R.id.preview_all_right_title));
        MoaTests.click(preview.findViewById(R.id.preview_all_local_pic_complete));
        assertTrue(preview.isFinishing());
        MoaTests.returnResult(preview, select);
        MoaTests.comeBack(select);
        assertTrue(complete.isEnabled());

        // Done: the crop screen gets the picture, its square comes back and is uploaded.
        MoaTests.click(complete);
        cropAndUpload(select, main);
    }

    /** The crop screen that the host asked for answers with its square, which is uploaded as the portrait. */
    private static void cropAndUpload(Activity host, NavigationActivity main) throws Exception {
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(out.getPath()).getParentFile().mkdirs();
        picture(new File(out.getPath()).getParentFile(), new File(out.getPath()).getName(), Color.BLUE);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, null);
        MoaTests.waitFor(() -> "上传头像成功！".equals(MoaTests.toast()));
        String portrait = AppConfig.getInstance(main).getPortrait();
        assertTrue(portrait, portrait.startsWith(OaServer.base() + "files/portrait-A1001"));
        assertTrue(OaServer.file(portrait.substring(portrait.lastIndexOf('/') + 1)).length > 0);
    }

    /** Mine, portrait, take a photo: the camera writes it through the app's FileProvider; cropped and uploaded. */
    @Test
    public void portraitFromTheCamera() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        View mine = MineTest.mine(main);
        MoaTests.click(mine.findViewById(R.id.head_image));
        MoaTests.click(MoaTests.popup().getContentView().findViewById(R.id.select_btn_take_photo));
        assertFalse("the phone's storage is there", org.robolectric.shadows.ShadowToast.showedToast("未找到存储卡"));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.dranevex.mobileoa.fileprovider", shot.getAuthority());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream write = main.getContentResolver().openOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, write);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        MoaTests.idle();
        cropAndUpload(main, main);
    }

    @Test
    public void receiptQueryOpensEmpty() {
        MoaTests.launch();
        ReceiptQueryActivity receipt = MoaTests.start(ReceiptQueryActivity.class, new Intent());
        assertEquals("请输入发票号码", ((EditText) receipt.findViewById(R.id.receipt_edit_view)).getHint().toString());
        assertEquals("查询结果", ((TextView) receipt.findViewById(R.id.receipt_query_result_title)).getText().toString());
        assertEquals(0, ((RecyclerView) receipt.findViewById(R.id.receipt_query_view)).getAdapter().getItemCount());
    }
}
