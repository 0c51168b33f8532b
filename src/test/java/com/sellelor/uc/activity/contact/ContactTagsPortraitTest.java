package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.GroupManageJobTest;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.appcenter.BBSShootImagePreviewActivity;
import com.sellelor.uc.activity.settings.MeActivity;
import com.sellelor.uc.activity.settings.ModifyUserTagsActivity;
import com.sellelor.uc.biz.contact.CustomTag;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own card's tags and portrait: a field (tag) edited on its own screen, a wrong value
 * refused; a picture chosen from the album becomes the portrait on the file server, the card, the
 * shell and 我; a portrait changed on another phone reaches a signed-in contact's address book.
 */
@RunWith(StandInRunner.class)
public class ContactTagsPortraitTest {

    private static ContacterCardActivity ownCard(MainActivity main) {
        main.findViewById(R.id.userIconEntry).performClick();
        MeActivity me = ImFlow.next(MeActivity.class);
        me.findViewById(R.id.avatar_layout).performClick();
        ContacterCardActivity card = ImFlow.next(ContacterCardActivity.class);
        ImFlow.waitFor(() -> tagRow(card.getWindow().getDecorView(), "tag_u_mobile") != null);
        return card;
    }

    /** The card's row of the field with this code (its view carries the tag). */
    static View tagRow(View v, String code) {
        if (v.getTag() instanceof CustomTag && code.equals(((CustomTag) v.getTag()).tag_code)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = tagRow(((ViewGroup) v).getChildAt(i), code);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void mobileTagEdited() {
        ContacterCardActivity card = ownCard(AddressBookJobTest.mainShell());
        View mobile = tagRow(card.getWindow().getDecorView(), "tag_u_mobile");
        assertEquals("13800000001", ((TextView) mobile.findViewById(R.id.content)).getText().toString());
        mobile.performClick();
        ModifyUserTagsActivity edit = ImFlow.next(ModifyUserTagsActivity.class);
        EditText input = (EditText) edit.findViewById(R.id.txt_edit);
        assertEquals("13800000001", input.getText().toString());

        // a mobile number takes digits only
        input.setText("139abc");
        edit.findViewById(R.id.common_complete_btn).performClick();
        assertEquals(edit.getString(R.string.only_number), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, ImServer.get().hits("/uccserver/uccapi/user/tagUpdate"));

        input.setText("13911112222");
        edit.findViewById(R.id.common_complete_btn).performClick();
        ImState.User zhang = ImServer.get().state().users.get(1001);
        ImFlow.waitFor(() -> "13911112222".equals(zhang.mobile));
        ImFlow.waitFor(edit::isFinishing);
        ImFlow.returnResult(card, edit);
        assertEquals("13911112222", ((TextView) mobile.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void portraitFromTheAlbum() throws Exception {
        MainActivity main = AddressBookJobTest.mainShell();
        ContacterCardActivity card = ownCard(main);
        card.findViewById(R.id.edit_avatar_btn).performClick();
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = ImFlow.nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // the album hands back a wide picture
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_file_name", photo.getPath()));

        // the square picture is shown for confirmation; confirmed, it is uploaded
        BBSShootImagePreviewActivity preview = ImFlow.next(BBSShootImagePreviewActivity.class);
        assertTrue(new File(preview.getIntent().getStringExtra("extra_file_path")).exists());
        preview.findViewById(R.id.common_send_btn).performClick();
        ImFlow.returnResult(card, preview);

        ImFlow.waitFor(() -> ImServer.get().hits("/uccserver/uccapi/user/update") > 0
                && MyApplication.getInstance().getLoginUser().avatarUrl != null
                && MyApplication.getInstance().getLoginUser().avatarUrl.startsWith(ImServer.get().baseUrl() + "/ucfserver/hddown"));
        String url = MyApplication.getInstance().getLoginUser().avatarUrl;
        ImFlow.waitFor(() -> url.equals(ImServer.get().state().users.get(1001).avatar));
        String fid = url.substring(url.indexOf("fid=") + 4);
        ImState.StoredFile stored = ImServer.get().state().files.get(fid);
        Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(stored.data, 0, stored.data.length);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        // the shell's own icon and the 我 screen, opened again, show it (the server's card-update notice)
        ImFlow.waitFor(() -> GroupManageJobTest.shows(main.findViewById(R.id.userIconEntry), GroupManageJobTest::blue));
        main.findViewById(R.id.userIconEntry).performClick();
        MeActivity me = ImFlow.next(MeActivity.class);
        ImFlow.waitFor(() -> GroupManageJobTest.shows(me.findViewById(R.id.avatar_iv), GroupManageJobTest::blue));

        // 李四's phone, which holds no copy of the picture, shows it on 张三's card
        com.sellelor.uc.base.util.ImageUtil.delImgFile(url);
        MainActivity lisi = GroupManageJobTest.handTo("lisi@example.com");
        ContacterCardActivity his = AddressBookJobTest.card(lisi, 1001);
        ImFlow.waitFor(() -> GroupManageJobTest.shows(his.findViewById(R.id.contacter_card_avatar_iv), GroupManageJobTest::blue));

        // 张三 changes it again on his other phone: 李四, signed in, sees the new one in his address book's row
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(220, 30, 30));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base = ImServer.get().baseUrl();
        String other = new JSONObject(post(base + "/ucfserver/up?u=1001&name=portrait.png", png.toByteArray())).getJSONObject("data").getString("url");
        String session = ImServer.get().state().login(ImServer.get().state().users.get(1001))[0];
        post(base + "/uccserver/uccapi/user/update?session_id=" + session + "&avatar=" + URLEncoder.encode(other, "UTF-8"), new byte[0]);
        AddressBookActivity book = ImFlow.tab(lisi, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ImFlow.waitFor(() -> {
            View name = ImFlow.onScreen(book.getWindow().getDecorView(), "张三");
            return name != null && GroupManageJobTest.shows(((View) name.getParent().getParent()).findViewById(R.id.common_portrait_iv),
                    c -> Color.red(c) > 200 && Color.green(c) < 60);
        });
    }

    /** A request of the user's other phone: the body posted; the answer's text. */
    private static String post(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(answer, answer.contains("\"code\":0"));
        return answer;
    }
}
