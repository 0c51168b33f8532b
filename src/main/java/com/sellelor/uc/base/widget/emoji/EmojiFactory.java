/*
 * Builds tables of emoji drawable resource ids. A lazily created singleton keeps the first Context
 * in static state and fills a shared map under the key "people" by turning each name in
 * People.DATA into a drawable lookup. Two static helpers map the EmojiData tables to resource ids
 * through EmojiIconHandler and EmojiParser. readEmoji reads mContext, so getInstance must have run
 * before readEmojiMap is called directly.
 */
package com.sellelor.uc.base.widget.emoji;

import android.content.Context;

import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.EmojiIconHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Emoji 表情工厂
 */
public class EmojiFactory {
    public static  Map<String, Integer[]>  emojiMap=new HashMap<String,Integer[]>();
    private static Context mContext;
    private static EmojiFactory emojiFactory=null;
    private static String TAG="EmojiFactory";

    private EmojiFactory(Context context) {
        mContext=context;
        readEmojiMap(context);
    }

    public static EmojiFactory getInstance(Context context){
        // Only the first call creates the instance, so the context passed later is ignored.
        if(emojiFactory==null){
            emojiFactory=new EmojiFactory(context);
        }
       return emojiFactory;
    }

    public static void readEmojiMap(Context context){
        if(emojiMap ==null){
             emojiMap =new HashMap<String,Integer[]>();
        }
        // Loads only while the map is empty, so repeated calls do not resolve the ids again.
        if(emojiMap.size()==0){
            emojiMap.put("people",readEmoji(People.DATA));
        }
    }
    private static Integer[] readEmoji(String[] emojiList){
        // Returns null rather than an empty array when VerifyUtil reports the list null or empty.
        if(VerifyUtil.isNullOrEmpty(emojiList)){return null;}
        Integer[] emojiIntegers =new Integer[emojiList.length];
        for(int i=0;i<emojiList.length;i++){
            String fileName=emojiList[i];
            // Name "abc" is looked up as drawable "emoji_abc" in the app package; Android's
            // getIdentifier yields 0 when no such drawable exists.
            emojiIntegers[i] =mContext.getResources().getIdentifier("emoji_"+fileName, "drawable", mContext.getPackageName());
        }
        return emojiIntegers;
    }

    public static Map<String, Integer[]> getEmojiMap(){
        return emojiMap;
    }
    //获取所有表情包资源ID
    public static Integer[] getEmojiResourceIdArray(){
        // One id per EmojiData.EmojiData entry, kept in the same order.
        Integer[] emojiIdArray=new Integer[EmojiData.EmojiData.length];
        int len = emojiIdArray.length;
        for (int index = 0; index < len; index++) {
            final int data = EmojiData.EmojiData[index];
            emojiIdArray[index] = EmojiIconHandler.getEmojiResource(data);
        }
        return emojiIdArray;
    }
    //获取表情面板资源ID
    public static Integer[] getEmojiResIdArray(){
        // Same mapping as above, but over the panel's string entries, resolved through
        // EmojiParser.
        Integer[] emojiIdArray=new Integer[EmojiData.EmojiPanelData.length];
        int len = emojiIdArray.length;
        for (int index = 0; index < len; index++) {
            final String data = EmojiData.EmojiPanelData[index];
            emojiIdArray[index] = EmojiParser.getEmojiResource(data);
        }
        return emojiIdArray;
    }
}
