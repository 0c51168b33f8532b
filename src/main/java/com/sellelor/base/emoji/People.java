package com.sellelor.base.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The "people" emoji group: the faces and gestures of the emoji table, by drawable name.
 */
public class People {
    public static final String[] DATA;

    static {
        List<String> names = new ArrayList<String>();
        for (String name : EmojiData.EmojiPanelData) {
            int codePoint = Integer.parseInt(name.split("_")[0], 16);
            if ((codePoint >= 0x1f600 && codePoint <= 0x1f64f) || (codePoint >= 0x1f440 && codePoint <= 0x1f450)
                    || codePoint == 0x263a || codePoint == 0x261d || codePoint == 0x270a || codePoint == 0x270c) {
                names.add(name.toLowerCase());
            }
        }
        DATA = names.toArray(new String[names.size()]);
    }
}
