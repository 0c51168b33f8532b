package com.sellelor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.emoji.EmojiIconSpan;
import com.sellelor.base.emoji.EmojiTextView;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.dyemoji.DyGridView;
import com.sellelor.library.im.dyemoji.DynamicEmojiManager;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.ui.ChatBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat kit as the task chat uses it: sending a text, an emoji from the smiley panel, an
 * animated emoji and a pasted image, and showing a received message with its emoji as a picture.
 */
@RunWith(StandInRunner.class)
public class ChatKitTest {
    private static final String SMILE = new String(Character.toChars(0x1f604));

    private Activity activity;
    private TestChatFragment chat;

    @Before
    public void openChat() {
        // as the task SDK's start does (TaskAPI.initApplication)
        ContextHolder.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        chat = new TestChatFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
    }

    private EmojiIconEditText input() {
        return (EmojiIconEditText) chat.getView().findViewById(R.id.chat_text_tv);
    }

    private void click(int id) {
        View view = chat.getView().findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    @Test
    public void sendsText() {
        input().setText("明天交周报");
        click(R.id.common_send_btn);

        assertEquals("明天交周报", ((TextData) chat.sent.get(0)).msgContent);
        assertEquals("", input().getText().toString());
    }

    @Test
    public void sendsEmojiPickedFromSmileyPanel() throws Exception {
        click(R.id.chat_smiley_btn);
        View panel = chat.getView().findViewById(R.id.chat_smiley_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        final ViewPager pages = (ViewPager) panel.findViewById(R.id.common_view_pager);
        LibTestUtil.await(() -> pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        Spanned typed = input().getText();
        assertEquals(SMILE, typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), EmojiIconSpan.class).length);

        click(R.id.common_send_btn);
        assertEquals(SMILE, ((TextData) chat.sent.get(0)).msgContent);
    }

    @Test
    public void sendsAnimatedEmojiOfThePackage() throws Exception {
        // the task SDK's start loads the animated emoji packages (DynamicEmojiManager.init)
        DynamicEmojiManager.getInstance().init(RuntimeEnvironment.getApplication());
        LibTestUtil.await(() -> DynamicEmojiManager.getInstance().getAssertsPackages() != null);
        chat = new TestChatFragment();
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, chat).commitNow();

        click(R.id.chat_smiley_btn);
        ViewGroup tabs = (ViewGroup) chat.getView().findViewById(R.id.dynamic_emoji_ly);
        assertEquals(1, tabs.getChildCount());
        tabs.getChildAt(0).performClick();
        final ViewPager pages = (ViewPager) chat.getView().findViewById(R.id.common_view_pager);
        final DyGridView[] shown = new DyGridView[1];
        LibTestUtil.await(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (pages.getChildAt(i) instanceof DyGridView && ((DyGridView) pages.getChildAt(i)).getChildCount() > 0) {
                    shown[0] = (DyGridView) pages.getChildAt(i);
                }
            }
            return shown[0] != null;
        });
        assertEquals(8, shown[0].getAdapter().getCount());
        shown[0].performItemClick(shown[0].getChildAt(1), 1, 1);

        DyEmojiData sent = (DyEmojiData) chat.sent.get(0);
        assertEquals("p1", sent.packageId);
        assertEquals("02", sent.emIndex);
    }

    @Test
    public void sendsPastedImageCompressedWithThumb() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "whiteboard.png");
        Files.write(picture.toPath(), LibTestUtil.png(800, 600, 0x22aa44));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, picture.getAbsolutePath()));

        input().onTextContextMenuItem(android.R.id.paste);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageData image = (ImageData) chat.sent.get(0);
        File sent = new File(image.mediaDownUrl);
        assertEquals(LocalFileHelper.getTempDir(), sent.getParent());
        byte[] head = new byte[2];
        new FileInputStream(sent).read(head);
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        assertEquals(sent.length(), image.mediaSize);
        assertTrue(image.isBase64Thumb());
        assertNotNull(ImageUtil.getThumbFromBase64Data(image.mediaThumb));
    }

    @Test
    public void showsReceivedEmojiAsPicture() throws Exception {
        TextData received = new TextData();
        received.localId = "m1";
        received.fromUserId = 2;
        received.fromName = "李雷";
        received.timestamp = System.currentTimeMillis();
        received.msgContent = "好的" + SMILE;
        ((ChatBaseAdapter) chat.getDataCache()).add(received);

        final ListView list = (ListView) chat.getView().findViewById(R.id.chat_room_list_view);
        LibTestUtil.await(() -> list.findViewWithTag(chat.getDataCache().getViewHolder("m1")) != null);
        View row = list.findViewWithTag(chat.getDataCache().getViewHolder("m1"));
        EmojiTextView text = (EmojiTextView) row.findViewById(R.id.chat_msg_content_tv);
        Spanned shown = (Spanned) text.getText();
        assertEquals("好的" + SMILE, shown.toString());
        assertEquals(2, shown.getSpanStart(shown.getSpans(0, shown.length(), EmojiIconSpan.class)[0]));
    }
}
