/*
 * Process-wide holder of the dynamic emoji packages parsed from assets. init runs
 * AssertsEmojiLoaderTask on a single background thread, and the result is stored only in
 * onPostExecute. Until then getAssertsPackages returns null, so the lookups return null and the
 * description falls back to the generic text. The lookups scan packages in order and return the
 * first match, setting asset fields on the shared item they return. Download URLs are built from
 * the base set with setBaseUrl.
 */
package com.sellelor.library.im.dyemoji;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DynamicEmojiManager {


    private static final String TAG = "DynamicEmojiManager";
    private static DynamicEmojiManager instance;

    private List<EmojiPackage> localPackages; // asserts 目录下的动态表情包列表
    /**
     * Core size 0 and maximum 1, with a queue of up to 10000 tasks, so queued tasks run one after
     * another on at most one thread, which ends after 10 idle seconds.
     */
    public static Executor EMOTION_THREAD_POOL = new ThreadPoolExecutor(0, 1,
                                                                        10, TimeUnit.SECONDS,
                                                                        new LinkedBlockingQueue<Runnable>(10000));//创建的线程个数；在临时新建的线程结束前，最大可新建线程个数；线程存活时间10秒；阻塞队列

    private String  baseUrl; // 下载url


    private DynamicEmojiManager(){
    }

    // 静态工厂方法
    public static DynamicEmojiManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new DynamicEmojiManager();
        }
        return instance;
    }

    public void init(Context context){
        // The Integer parameters are passed on but not used by the parser.
        new DynamicEmojiManager.AssertsEmojiLoaderTask(context).executeOnExecutor(EMOTION_THREAD_POOL,new Integer[0]);
    }

    public List<EmojiPackage> getAssertsPackages(){
        return localPackages;
    }
    public EmojiItem getDynamicEmojiItem(String packageID,String index){
        List<EmojiPackage> packages = getAssertsPackages();
        if(packages == null)
            return null;
        for(int i = 0; i < packages.size(); i++) {
             EmojiPackage dyPackage = packages.get(i);
            // Packages are matched by id through StrUtil.equal; a package with null items is
            // skipped.
            if(StrUtil.equal(dyPackage.packageId,packageID) && dyPackage.items != null) {
                for(int j = 0; j < dyPackage.items.size();j++) {
                    EmojiItem it = dyPackage.items.get(j);
                    if(StrUtil.equal(it.emIndex,index)){
                        // The returned item is the shared object from the list, and its flag is
                        // set in place.
                        it.isAsserts = dyPackage.isAsserts;
                        return it;
                    }

                }
            }
        }
        return null;
    }

    public void setBaseUrl(String url){
        baseUrl = url;
    }
    public String getDynamicEmojiDownloadUrl(String packageID,String index){
        String url = "";
        // Returns the empty string while no base URL is set. Example: base "B", package "p1",
        // index "3" gives "B/p1/3".
        if(StrUtil.isEmpty(baseUrl))
            return url;
        url = baseUrl + "/" + packageID + "/" + index;
        return url;
    }

    public String getDynamicEmojiDes(Context mContext, String packageID, String index){
        EmojiItem item = getDynamicEmojiItem(packageID, index);
        if(item != null) {
            // The item description is wrapped in brackets, using the English text when
            // DeviceUtil.isEn reports English and the Chinese text otherwise.
            return "[" + (DeviceUtil.isEn(mContext) ? item.des_en : item.des_ch) + "]";
        }else{
            // Used for unknown ids and also before loading has finished.
            return "[" + mContext.getString(R.string.chat_dynamic_emoji_desc) + "]";
        }
    }

    public EmojiItem searchByDes(Context mContext, String des){
        if(StrUtil.isEmpty(des))
            return null;
        List<EmojiPackage> packages = getAssertsPackages();
        if(packages == null)
            return null;
        for(int i = 0; i < packages.size(); i++) {
            EmojiPackage dyPackage = packages.get(i);
            if(dyPackage.items != null) {
                for (int j = 0; j < dyPackage.items.size(); j++) {
                    EmojiItem it = dyPackage.items.get(j);
                    // A case-insensitive match on either description; the first match across all
                    // packages wins.
                    if (it.des_en != null && des.compareToIgnoreCase(it.des_en) == 0 ||
                            it.des_ch != null && des.compareToIgnoreCase(it.des_ch) == 0) {
                        it.isAsserts = dyPackage.isAsserts;
                        // Fills packageID here, because the parser does not set it on items.
                        it.packageID = dyPackage.packageId;
                        return it;
                    }
                }
            }
        }
        return null;
    }

    class AssertsEmojiLoaderTask extends AsyncTask<Integer,Void,Object> {

        private Context context;
        public AssertsEmojiLoaderTask(Context mContext){
            context = mContext;
        }

        @Override
        protected Object doInBackground(Integer... params) {
            return loadEmojis(params);
        }

        protected Object loadEmojis(Integer... params) {
                return DynamicEmojiParser.parseAssertsEmojis(context);
        }

        @Override
        protected void onPostExecute(Object o) {
            // 将解析结果保存在本地
            localPackages = (List<EmojiPackage>) o;
        }


    }

}
