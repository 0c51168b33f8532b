package com.sellelor.library;

import android.text.SpannableStringBuilder;

import com.sellelor.base.emoji.EmojiIconSpan;
import com.sellelor.base.emoji.EmojiParser;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.ui.ChatBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rules the chat rests on: message order, and which characters become emoji pictures.
 */
@RunWith(StandInRunner.class)
public class ChatRulesTest {

    private static TextData text(String content, long timestamp) {
        TextData data = new TextData();
        data.localId = content;
        data.msgContent = content;
        data.timestamp = timestamp;
        return data;
    }

    @Test
    public void messagesOfTheSameTimeKeepTheirOrder() {
        ChatBaseAdapter adapter = new ChatBaseAdapter(RuntimeEnvironment.getApplication());
        List<BaseData> history = new ArrayList<BaseData>();
        history.add(text("later", 2000));
        history.add(text("first", 1000));
        history.add(text("second", 1000));
        adapter.setDataSet(history);

        assertEquals("first", adapter.getItem(0).localId);
        assertEquals("second", adapter.getItem(1).localId);
        assertEquals("later", adapter.getItem(2).localId);
    }

    @Test
    public void onlyEmojiSequencesOfTheTableBecomePictures() {
        String keycapOne = "1\u20e3";
        SpannableStringBuilder text = new SpannableStringBuilder("1 号 " + keycapOne + " ok");
        EmojiParser.decodeEmoji(RuntimeEnvironment.getApplication(), text, 20, 1, 14, 0, -1);

        EmojiIconSpan[] spans = text.getSpans(0, text.length(), EmojiIconSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));
        assertEquals(keycapOne, EmojiParser.getEmojiStrValue("0031_20E3"));
    }
}
