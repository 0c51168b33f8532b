package com.sellelor.library;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.emoji.EmojiIconSpan;
import com.sellelor.base.emoji.EmojiTextView;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.dyemoji.DyGridView;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat kit in the task chat: an emoji picked from the smiley panel is sent and shown as a
 * picture, the animated emoji set that the start loads is offered, and a pasted image is
 * compressed, uploaded to the file server and sent.
 */
@RunWith(StandInRunner.class)
public class ChatKitTest {
    private static final String SMILE = new String(Character.toChars(0x1f604));

    private TaskContentActivity screen;

    @Before
    public void openChat() throws Exception {
        screen = TaskChat.open();
    }

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    private EmojiIconEditText input() {
        return (EmojiIconEditText) screen.findViewById(R.id.chat_text_tv);
    }

    private void click(int id) {
        View view = screen.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    @Test
    public void emojiFromSmileyPanelIsSentAndShownAsPicture() throws Exception {
        click(R.id.chat_smiley_btn);
        final ViewPager pages = (ViewPager) screen.findViewById(R.id.chat_smiley_panel).findViewById(R.id.common_view_pager);
        LibTestUtil.await(() -> pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        input().append("好的");
        Spanned typed = input().getText();
        assertEquals(1, typed.getSpans(0, typed.length(), EmojiIconSpan.class).length);
        click(R.id.common_send_btn);

        View row = TaskChat.row(screen, data -> data instanceof TextData && data.seq > 0
                && (SMILE + "好的").equals(String.valueOf(((TextData) data).msgContent)));
        Spanned shown = (Spanned) ((EmojiTextView) row.findViewById(R.id.chat_msg_content_tv)).getText();
        assertEquals(0, shown.getSpanStart(shown.getSpans(0, shown.length(), EmojiIconSpan.class)[0]));
        assertTrue(TaskChat.history(TaskChat.LISI).toString().contains(SMILE + "好的"));
    }

    @Test
    public void animatedEmojiSetLoadedAtStartIsOffered() throws Exception {
        click(R.id.chat_smiley_btn);
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.dynamic_emoji_ly);
        assertEquals(1, tabs.getChildCount());
        tabs.getChildAt(0).performClick();
        final ViewPager pages = (ViewPager) screen.findViewById(R.id.common_view_pager);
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
    }

    @Test
    public void pastedImageIsCompressedUploadedAndSent() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "whiteboard.png");
        Files.write(picture.toPath(), LibTestUtil.png(800, 600, 0x22aa44));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, picture.getAbsolutePath()));

        input().onTextContextMenuItem(android.R.id.paste);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ImageData[] sent = new ImageData[1];
        TaskChat.row(screen, data -> data instanceof ImageData && data.seq > 0 && (sent[0] = (ImageData) data) != null);
        assertTrue(sent[0].isBase64Thumb());
        assertNotNull(ImageUtil.getThumbFromBase64Data(sent[0].mediaThumb));

        // the other members get the compressed picture from the file server
        JSONObject message = null;
        JSONArray history = TaskChat.history(TaskChat.LISI);
        for (int i = 0; i < history.length(); i++) {
            if (history.getJSONObject(i).getInt("msg_type") == 2) {
                message = history.getJSONObject(i);
            }
        }
        String url = new JSONObject(message.get("data_content").toString()).getString("file_info");
        byte[] head = new byte[2];
        try (InputStream in = new URL(url).openStream()) {
            in.read(head);
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // the sender's own copy stands for the url
        assertTrue(new File(UrlPathHelper.getUrlPath(sent[0].mediaFileName, url)).exists());
    }
}
