/*
 * Builds dynamic emoji packages from app assets. emoji/config.json holds a JSON array of directory
 * names, and each directory's config.json holds an array of objects with file, des_zh and des_en.
 * For each directory an EmojiPackage is made with its logo and the preview and GIF paths of each
 * item. Errors are logged, never thrown: the top level keeps the packages parsed so far, and a
 * failed package comes back as null and is skipped.
 */
package com.sellelor.library.im.dyemoji;

import android.content.Context;
import android.content.res.AssetManager;

import com.sellelor.base.log.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicEmojiParser {

    private static final String TAG = "DynamicEmojiParser";

    //解析asserts目录下的动态表情包
    public static List<EmojiPackage> parseAssertsEmojis(Context mContext){
        // The result is never null; on a bad context or asset manager it is empty.
        List<EmojiPackage> localPackages = new ArrayList<>();

        if(mContext == null) {
            LogUtil.e(TAG, "parseLocalEmojis param error");
            return localPackages;
        }

        AssetManager assetMgr = mContext.getAssets();
        if(assetMgr == null) {
            LogUtil.e(TAG, "parseLocalEmojis getAssets error");
            return localPackages;
        }

        InputStreamReader inputStreamReader = null;

        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(assetMgr.open("emoji/config.json"));
            StringBuilder builder =new StringBuilder();
            bufferedReader = new BufferedReader(inputStreamReader);
            String data;
            // readLine drops line breaks; that is harmless for JSON, where line breaks between
            // tokens are only whitespace.
            while ((data = bufferedReader.readLine()) != null) {
                builder.append(data);
            }
            JSONArray pkgdirs = new JSONArray(builder.toString());
            for(int i = 0;  i< pkgdirs.length(); i++){
                // An exception here stops the loop but keeps the packages already added.
                EmojiPackage dyEmojiPackage = parseAssertsEmojiPackage(assetMgr,pkgdirs.getString(i));
                if(dyEmojiPackage != null)
                    localPackages.add(dyEmojiPackage);

            }

        } catch (Exception e) {
            LogUtil.e(TAG, "parseLocalEmojis Exception:" + e.getMessage());

        }finally {
            try {
                // Closing the BufferedReader also closes the InputStreamReader it wraps, so the
                // second close has nothing left to do.
                if(bufferedReader != null) {
                    bufferedReader.close();
                }
                if(inputStreamReader != null){
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "parseLocalEmojis close Exception:" + e.getMessage());
            }
        }

        return localPackages;
    }

    public static EmojiPackage parseAssertsEmojiPackage(AssetManager assetMgr, String dir ){

        String filePath = "emoji/" + dir + "/config.json";
        EmojiPackage pkg = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(assetMgr.open(filePath));
            // parsePackageConfig returns null when the file is not a JSON array; the next line
            // then throws, the catch logs it, and null is returned, so the package is skipped.
            pkg = parsePackageConfig(inputStreamReader, dir);
            pkg.isAsserts = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseLocalEmojis Exception:" + e.getMessage());
        } finally {
            try {
                if(inputStreamReader != null){
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "parseLocalEmojis close Exception:" + e.getMessage());
            }
        }
        return pkg;
    }

    public static EmojiPackage  parsePackageConfig(InputStreamReader inputStreamReader,String dir){
        BufferedReader bufferedReader = null;
        EmojiPackage dyEmojiPackage = null;
        try {
            StringBuilder builder =new StringBuilder();
            bufferedReader = new BufferedReader(inputStreamReader);
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                builder.append(data);
            }
            JSONArray emojisList = new JSONArray(builder.toString());

            // The package exists only once the array has parsed; if a later entry lacks a key, the
            // package is returned with only the items before it.
            dyEmojiPackage = new EmojiPackage();
            dyEmojiPackage.packageId = dir;
            dyEmojiPackage.logo = "emoji/" + dir + "/main.png";
            dyEmojiPackage.items = new ArrayList<>();

            for(int i = 0; i< emojisList.length(); i++){
                JSONObject job = emojisList.getJSONObject(i);
                EmojiItem dyEmojiItem = new EmojiItem();
                dyEmojiItem.emIndex = job.getString("file");
                dyEmojiItem.des_ch = job.getString("des_zh");
                dyEmojiItem.des_en = job.getString("des_en");
                // Paths are relative to the assets root: directory "d1" and file "a" give
                // emoji/d1/a.png and emoji/d1/a.gif.
                dyEmojiItem.previewPath = "emoji/" + dir + "/" + dyEmojiItem.emIndex + ".png";
                dyEmojiItem.path = "emoji/" + dir + "/" + dyEmojiItem.emIndex + ".gif";
                dyEmojiPackage.items.add(dyEmojiItem);

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parseLocalEmojis Exception:" + e.getMessage());
        }

        // The reader is left open here; the caller closes it.
        return dyEmojiPackage;
    }
}
