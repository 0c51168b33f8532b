/*
 * Loads the emoji packages bundled in the app's assets. parseAssertsEmojis reads
 * "emoji/config.json" as a JSON array of package ids. For each id, parseAssertsEmojiPackage opens
 * "emoji/<id>/config.json" and hands the reader to parsePackageConfig, which builds one EmojiItem
 * per JSON object, with asset paths derived from the id and the item's "file" value. Failures are
 * logged and not rethrown: a package that fails is skipped, and a failure in the top-level read
 * returns the packages collected up to that point.
 */
package com.sellelor.uc.biz.emojis;

import android.content.Context;
import android.content.res.AssetManager;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicEmojiParser
{
    private static final String TAG = "DynamicEmojiParser";


    /**
     * Never returns null: when ctx or its AssetManager is null the result is an empty list.
     */
    public static List<EmojiPackage> parseAssertsEmojis(Context ctx)
    {
        List<EmojiPackage> ret = new ArrayList<EmojiPackage>();
        if (null == ctx)
        {
            LogUtil.e(TAG, "parseLocalEmojis param error");
            return ret;
        }

        AssetManager am = ctx.getAssets();
        if (null == am)
        {
            LogUtil.e(TAG, "parseLocalEmojis getAssets error");
            return ret;
        }

        InputStreamReader isr = null;
        BufferedReader br = null;

        try
        {
            isr = new InputStreamReader(am.open("emoji/config.json"));

            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so the lines are appended with no separator between
            // them.
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null)
            {
                builder.append(line);
            }

            String content = builder.toString();
            JSONArray arr = new JSONArray(content);
            for (int i = 0; i < arr.length(); i++)
            {
                String dyId = arr.getString(i);
                // A null result means that package failed and is left out, so one bad package does
                // not drop the others.
                EmojiPackage info = parseAssertsEmojiPackage(am, dyId);
                if (null != info)
                {
                    ret.add(info);
                }
            }
        } catch (Exception e)
        {
            LogUtil.e(TAG, "parseLocalEmojis Exception:" + e.getMessage());
        } finally
        {
            try
            {
                // br wraps isr, and closing a BufferedReader also closes the reader it wraps, so
                // the second close acts on an already closed reader.
                if (null != br)
                {
                    br.close();
                }

                if (null != isr)
                {
                    isr.close();
                }
            } catch (Exception e)
            {
                LogUtil.e(TAG, "parseLocalEmojis close Exception:" + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Expects a non-null AssetManager. Returns null when the package config cannot be opened or
     * parsed.
     */
    public static EmojiPackage parseAssertsEmojiPackage(AssetManager am, String dyId)
    {
        EmojiPackage info = null;
        InputStreamReader isr = null;
        try
        {
            String configPath = "emoji/" + dyId + "/config.json";
            isr = new InputStreamReader(am.open(configPath));
            info = parsePackageConfig(isr, dyId);
            // parsePackageConfig returns null when the read or the JSON parse fails; this line
            // then throws, the catch logs it and info stays null, so the caller skips the package.
            info.isAsserts = true;
        } catch (Exception e)
        {
            LogUtil.e(TAG, "parseLocalEmojis Exception:" + e.getMessage());
        } finally
        {
            try
            {
                if (null != isr)
                {
                    isr.close();
                }
            } catch (Exception e)
            {
                LogUtil.e(TAG, "parseLocalEmojis close Exception:" + e.getMessage());
            }
        }
        return info;
    }

    /**
     * Does not close isr; the caller owns it. When reading or JSON parsing fails, null is
     * returned. When an item fails after info exists, info is returned holding only the items
     * parsed before it.
     */
    public static EmojiPackage parsePackageConfig(InputStreamReader isr, String strId)
    {
        EmojiPackage info = null;

        try
        {
            BufferedReader br;
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null)
            {
                builder.append(line);
            }

            String content = builder.toString();
            JSONArray arr = new JSONArray(content);

            info = new EmojiPackage();
            info.packageId = strId;
            // Paths are relative to the assets root. For strId "p1" and file "01": logo
            // "emoji/p1/main.png", preview "emoji/p1/01.png", animation "emoji/p1/01.gif".
            info.logo = "emoji/" + strId + "/main.png";

            info.items = new ArrayList<EmojiItem>();

            for (int i = 0; i < arr.length(); i++)
            {
                // Each element must be an object with the keys file, des_zh and des_en; a missing
                // key throws and ends the loop.
                JSONObject obj = arr.getJSONObject(i);
                EmojiItem item = new EmojiItem();
                item.emIndex = obj.getString("file");
                item.des_ch = obj.getString("des_zh");
                item.des_en = obj.getString("des_en");
                item.previewPath = "emoji/" + strId + "/" + item.emIndex + ".png";
                item.path = "emoji/" + strId + "/" + item.emIndex + ".gif";
                info.items.add(item);
            }
        } catch (Exception e)
        {
            LogUtil.e(TAG, "parseLocalEmojis Exception:" + e.getMessage());
        }

        return info;
    }
}
