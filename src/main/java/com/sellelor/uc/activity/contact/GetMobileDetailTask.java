/*
 * Looks up the full phone-book record for one PhoneContacter off the UI thread, then opens
 * PhoneBookDetailActivity with it. The caller passes the contacter as the first execute parameter.
 * The activity is held through a WeakReference, so the result is dropped if the activity is gone
 * or finishing by the time it arrives.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.lang.ref.WeakReference;

public class GetMobileDetailTask extends AsyncTask<Object, Integer, PhoneContacter>{
	private WeakReference<Activity> activityWR;    
    private static String TAG = "GetMobileDetailTask"; 
    private Context mContext;
    
    /**
     * c must be an Activity, or the cast throws. Only the application context is held strongly;
     * the activity itself is held weakly.
     */
    public GetMobileDetailTask(Context c) {
        mContext = c.getApplicationContext();
        activityWR = new WeakReference<Activity>((Activity) c);
    }
    
    @Override
    protected PhoneContacter doInBackground(Object... params) {
    	return queryDetail(params);
    }
    
    @Override
    protected void onPostExecute(PhoneContacter contater) {
        openDetailPage(contater);
    }
    
    protected PhoneContacter queryDetail(Object... params) {
    	// Only params[0] is read, and it is cast to PhoneContacter.
    	PhoneContacter contacter = (PhoneContacter)params[0];
        return PhoneBookMgr.getInstance().getDetailFromPhoneContacter(contacter);
    }
    
    protected void openDetailPage(PhoneContacter contacter) {
        Activity activity = activityWR.get();
        // A null lookup result opens nothing; it is only logged.
        if (null == activity || activity.isFinishing()) {
            LogUtil.e(TAG, "activity is destoryed" );
            return;
        } else if (null == contacter) {
            LogUtil.e(TAG, "get contacter is null");
            return;
        }
        
        Intent intent = new Intent(activity, PhoneBookDetailActivity.class);
        // The detail record travels as the "extra_phone_details" extra.
        intent.putExtra("extra_phone_details", contacter);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
