/*
 * Keeps a stored user name and version code in a preferences file separate from AppConfig's,
 * behind the same lazily created singleton pattern. Each overloaded pair writes when given an
 * argument and reads when called without one.
 */
package cn.dranevex.mobileoa;

import android.content.Context;
import android.util.Log;

import cn.dranevex.mobileoa.util.PrefOperater;

public class LastingaConfig {
    public static final String MOA_CONFIG_NAME_KEY = "emailConfig";

    private PrefOperater mPrefOper;

    public static volatile LastingaConfig mInstance;

    private static final Object mInstanceLocker = new Object();

    private Context mContext;

    /**
     * The context passed on the first call is kept for the singleton's lifetime, and later
     * contexts are ignored.
     */
    public static LastingaConfig getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (mInstanceLocker) {
                if (mInstance == null) {
                    mInstance = new LastingaConfig(context);
                }
            }
        }
        return mInstance;
    }

    private LastingaConfig(final Context context) {
        mContext = context;
        mPrefOper = new PrefOperater(mContext, MOA_CONFIG_NAME_KEY);
    }

    public void userName(String userName){
        mPrefOper.putString("userName",userName);
    }

    public String userName(){
        return mPrefOper.getString("userName",null);
    }

    public void versionCode(int  versionCode){
        Log.e("tag","========versioncode"+versionCode);
        mPrefOper.putInt("versionCode",versionCode);
    }
    public int versionCode(){
        // A result of -1 means no version code has been stored yet.
        return  mPrefOper.getInt("versionCode",-1);
    }
}
