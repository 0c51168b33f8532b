/*
 * Records whether the lock pattern is on, separately for each company number, in its own
 * preferences file. The key is "lockPatternStatus" followed by AppConfig's stored compno, so the
 * value read depends on which compno AppConfig holds at call time.
 */
package cn.dranevex.mobileoa;

import android.content.Context;

import cn.dranevex.mobileoa.util.PrefOperater;

public class LockPatternConfig {

    public static final String MOA_CONFIG_NAME_KEY = "lockPatternConfig";

    private PrefOperater mPrefOper;

    public static volatile LockPatternConfig mInstance;

    private static final Object mInstanceLocker = new Object();

    private Context mContext;

    public static LockPatternConfig getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (mInstanceLocker) {
                if (mInstance == null) {
                    mInstance = new LockPatternConfig(context);
                }
            }
        }
        return mInstance;
    }

    private LockPatternConfig(final Context context) {
        mContext = context;
        mPrefOper = new PrefOperater(mContext, MOA_CONFIG_NAME_KEY);
    }

    public void lockPattern(boolean status){
        mPrefOper.putBoolean(getKey("lockPatternStatus"),status);
    }

    public boolean lockPattern(){
        // Defaults to true, so a compno with no stored value counts as enabled.
        return mPrefOper.getBoolean(getKey("lockPatternStatus"),true);
    }

    private String getKey(String key){
        return key + AppConfig.getInstance(mContext).compno();
    }

    public void clear(){
        // After removal, the getter falls back to true again for the current compno.
        mPrefOper.remove(getKey("lockPatternStatus"));//清除某个key
    }

}
