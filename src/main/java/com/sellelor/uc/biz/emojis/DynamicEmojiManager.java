/*
 * Keeps the list of emoji packages bundled with the app and answers lookups on it. init starts
 * AssertsEmojiLoaderTask, which parses the packages on EMOTION_THREAD_POOL and stores them on the
 * UI thread. Until that finishes, every lookup returns null or the generic description. Items are
 * found by package id and emIndex, or by an English or Chinese description. Each hit gets the
 * package's isAsserts flag copied onto the shared item before it is returned. Download URLs are
 * built from a base URL set with setBaseUrl.
 */
package com.sellelor.uc.biz.emojis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DynamicEmojiManager
{

    private static final String TAG = "DynamicEmojiManager";

    /**
     * At most one worker thread and no core threads, so queued tasks run one at a time in order.
     * The idle thread ends after 10 seconds, and the queue holds up to 10000 tasks.
     */
    public static Executor EMOTION_THREAD_POOL = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10000));

    private String baseUrl;

    private List<EmojiPackage> localPackages;

    private static DynamicEmojiManager instance;

    private DynamicEmojiManager()
    {
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static DynamicEmojiManager getInstance()
    {
        if (instance == null)
        {
            instance = new DynamicEmojiManager();
        }
        return instance;
    }

    public void init(Context context)
    {

        new AssertsEmojiLoaderTask(context).executeOnExecutor(EMOTION_THREAD_POOL);

    }

    public List<EmojiPackage> getAssertsPackages()
    {
        return localPackages;
    }

    public EmojiItem getDynamicEmojiItem(String packageID, String emIndex)
    {
        List<EmojiPackage> currPackages = getAssertsPackages();

        if (currPackages == null)
        {
            return null;
        }

        for (int i = 0; i < currPackages.size(); i++)
        {
            EmojiPackage pkg = currPackages.get(i);
            // Searches every package in list order and returns the first item whose emIndex
            // matches, within a package with the given id.
            if (StringUtil.equal(pkg.packageId, packageID))
            {
                if (pkg.items != null)
                {
                    for (int index = 0; index < pkg.items.size(); index++)
                    {
                        EmojiItem item = pkg.items.get(index);
                        if (StringUtil.equal(item.emIndex, emIndex))
                        {
                            item.isAsserts = pkg.isAsserts;
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setBaseUrl(String url)
    {
        this.baseUrl = url;
    }

    @SuppressLint("DefaultLocale")
    public String getDynamicEmojiDownloadUrl(String packageID, String emIndex)
    {
        if (StringUtil.isEmpty(baseUrl))
        {
            return "";
        }

        // For example, base "base", package "p1" and index "3" give "base/p1/3".
        return String.format("%s/%s/%s", baseUrl, packageID, emIndex);
    }

    public String getDynamicEmojiDes(Context context, String packageID, String emIndex)
    {
        EmojiItem item = getDynamicEmojiItem(packageID, emIndex);

        if (item != null)
        {
            String msg = "";
            if (DeviceUtil.isEn(context))
            {
                msg = item.des_en;
            }
            else
            {
                msg = item.des_ch;
            }
            // The description is wrapped in brackets, such as "[smile]"; a null description gives
            // "[null]".
            return "[" + msg + "]";
        }
        else
        {
            // An unknown emoji, or packages that have not loaded yet, fall back to the generic
            // dynamic emoji string.
            String msg = context.getString(R.string.dynamic_emoji);
            return "[" + msg + "]";
        }
    }

    public EmojiItem searchByDes(Context ctx, String description)
    {
        if (StringUtil.isEmpty(description))
        {
            return null;
        }

        List<EmojiPackage> currPackages = getAssertsPackages();

        if (currPackages == null)
        {
            return null;
        }

        for (int i = 0; i < currPackages.size(); i++)
        {
            EmojiPackage pkg = currPackages.get(i);
            if (pkg.items != null)
            {
                for (int index = 0; index < pkg.items.size(); index++)
                {
                    EmojiItem item = pkg.items.get(index);
                    // Case-insensitive exact match against either language. The first hit in
                    // package order wins, and its packageID is filled in as well.
                    if ((item.des_en != null && description.compareToIgnoreCase(item.des_en) == 0)
                            || (item.des_ch != null && description.compareToIgnoreCase(item.des_ch) == 0))
                    {
                        item.isAsserts = pkg.isAsserts;
                        item.packageID = pkg.packageId;
                        return item;
                    }
                }
            }
        }
        return null;

    }

    /**
     * An inner class, so onPostExecute can write the manager's localPackages directly.
     */
    class AssertsEmojiLoaderTask extends AsyncTask<Integer, Void, Object>
    {
        /**
         * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Object doInBackground(Integer... params)
        {
            return loadEmojis(params);
        }

        private Context instance;

        public AssertsEmojiLoaderTask(Context instance)
        {
            this.instance = instance;
        }

        protected Object loadEmojis(Integer... params)
        {
            return DynamicEmojiParser.parseAssertsEmojis(instance);
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        @Override
        protected void onPostExecute(Object result)
        {
            // Unchecked cast: parseAssertsEmojis is expected to return a List<EmojiPackage>. A
            // null result leaves every lookup returning null.
            localPackages = (List<EmojiPackage>) result;
        }
    }
}
