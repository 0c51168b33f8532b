/*
 * Two constant tables list the same emoji in the same order: the first holds int code points and
 * the second holds hex name strings. EmojiFactory walks each table by index to build arrays of
 * resource ids, so the i-th id it returns belongs to the i-th entry here. The two tables only stay
 * parallel if entries are added or removed at the same position in both.
 */
package com.sellelor.base.emoji;

public class EmojiData {
    /**
     * Each value is a single code point that EmojiFactory.getEmojiResourceIdArray passes to
     * EmojiIconHandler.getEmojiResource. The last ten entries are plain digit code points, while
     * their counterparts in EmojiPanelData carry an extra "_20e3" part, so these positions hold
     * one code point here but two in the panel table.
     */
    public static final int[] EmojiData = {0x1f604,0x1f60a,0x1f603,0x1f60d,0x263a,0x1f61a,0x1f633,0x1f632,
            0x1f613,0x1f601,0x1f61c,0x1f60c,0x1f62a,0x1f609,0x1f60f,0x1f61e,0x1f614,
            0x1f622,0x1f602,0x1f62d,0x1f631,0x1f621,0x1f616,0x1f637,0x1f612,0x1f61d,
            0x1f618,0x1f628,0x1f47f,0x1f625,0x1f630,0x1f623,0x1f620,0x1f64f,0x1f44d,
            0x1f44e,0x1f44c,0x270a,0x1f4aa,0x270c,0x1f44f,0x1f64c,0x261d,0x1f446,
            0x1f449,0x1f447,0x1f448,0x1f440,0x1f444,0x2764,0x1f494,0x26a1,0x1f319,
            0x2728,0x2600,0x1f31f,0x2601,0x1f4a6,0x1f4a8,0x2614,0x26c4,0x1f343,
            0x1f342,0x1f33b,0x1f33a,0x1f380,0x1f381,0x1f382,0x1f383,0x1f384,0x1f385,
            0x1f388,0x1f389,0x1f38e,0x1f49d,0x1f451,0x1f354,0x1f359,0x1f361,0x1f366,
            0x1f370,0x1f35a,0x1f35c,0x1f35e,0x1f37a,0x1f37b,0x1f4a1,0x1f4a3,0x1f4a4,
            0x1f4b0,0x1f4bc,0x1f4e2,0x1f3e5,0x1f48a,0x1f489,0x26fd,0x2708,0x1f684,
            0x1f695,0x1f697,0x1f6b2,0x1f6a2,0x1f6a5,0x26a0,0x1f454,0x1f3a5,0x1f3c0,
            0x1f3be,0x26bd,0x1f3c3,0x1f3c4,0x1f3bf,0x1f3c6,0x1f3ca,0x1f6a4,0x1f3af,
            0x1f3a4,0x26f3,0x1f3b1,0x1f300,0x260e,0x1f528,0x1f511,0x1f512,0x1f4f7,
            0x1f4fb,0x1f4f1,0x1f4e0,0x1f4bb,0x1f4bf,0x1f4dd,0x00a9,0x00ae,0x1f3a8,
            0x1f3b5,0x1f3b6,0x1f3e7,0x1f3ab,0x1f4e9,0x1f4eb,0x0031,0x0032,
            0x0033,0x0034,0x0035,0x0036,0x0037,0x0038,
            0x0039,0x0030};

    /**
     * Uppercase hex, zero-padded to at least four digits, with "_" between the code points of one
     * emoji; this is the same layout as Emoji.codePointStr except for letter case.
     * EmojiFactory.getEmojiResIdArray passes each entry to EmojiParser.getEmojiResource.
     */
    public static final String[] EmojiPanelData = {"1F604","1F60A","1F603","1F60D","263A","1F61A","1F633","1F632",
            "1F613","1F601","1F61C","1F60C","1F62A","1F609","1F60F","1F61E","1F614",
            "1F622","1F602","1F62D","1F631","1F621","1F616","1F637","1F612","1F61D",
            "1F618","1F628","1F47F","1F625","1F630","1F623","1F620","1F64F","1F44D",
            "1F44E","1F44C","270A","1F4AA","270C","1F44F","1F64C","261D","1F446",
            "1F449","1F447","1F448","1F440","1F444","2764","1F494","26A1","1F319",
            "2728","2600","1F31F","2601","1F4A6","1F4A8","2614","26C4","1F343",
            "1F342","1F33B","1F33A","1F380","1F381","1F382","1F383","1F384","1F385",
            "1F388","1F389","1F38E","1F49D","1F451","1F354","1F359","1F361","1F366",
            "1F370","1F35A","1F35C","1F35E","1F37A","1F37B","1F4A1","1F4A3","1F4A4",
            "1F4B0","1F4BC","1F4E2","1F3E5","1F48A","1F489","26FD","2708","1F684",
            "1F695","1F697","1F6B2","1F6A2","1F6A5","26A0","1F454","1F3A5","1F3C0",
            "1F3BE","26BD","1F3C3","1F3C4","1F3BF","1F3C6","1F3CA","1F6A4","1F3AF",
            "1F3A4","26F3","1F3B1","1F300","260E","1F528","1F511","1F512","1F4F7",
            "1F4FB","1F4F1","1F4E0","1F4BB","1F4BF","1F4DD","00A9","00AE","1F3A8",
            "1F3B5","1F3B6","1F3E7","1F3AB","1F4E9","1F4EB","0031_20e3","0032_20e3",
            "0033_20e3","0034_20e3","0035_20e3","0036_20e3","0037_20e3","0038_20e3",
            "0039_20e3","0030_20e3"};
}
