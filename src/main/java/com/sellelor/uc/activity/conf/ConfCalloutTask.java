/*
 * Runs one of two conference requests through ConferenceMgrImpl, selected by eventType: dialing
 * the current user into a conference, or hanging up the party from an earlier call-out.
 * buildResult runs on a background thread and builds a ReturnMessage, and dispatchResult runs on
 * the main thread and passes it to the listener. Problems found locally are reported through
 * errorCode without any server call: -1 for a missing conference or a missing call-out result, and
 * -100 when no phone number can be built.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import java.util.ArrayList;
import java.util.List;

public class ConfCalloutTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private String TAG = ConfCalloutTask.class.getSimpleName();
	/**
	 * Values written to ConfCallOutPart.role: the host role is used when the current user owns the
	 * conference, and the participant role otherwise.
	 */
	private final static String CPART_PART_ROLE = "0";
    private final static String CPART_HOST_ROLE = "1";

    /**
     * eventType values; any other value gives back an empty ReturnMessage and never calls the
     * listener.
     */
    public final static int JOIN_CONF_CALL_OUT = 2001;
    public final static int JOIN_CONF_HANG_UP = 2002;
    
    private int eventType;
    private Conference mConference;
    private ConfCallOutResultInfo mCallOutResultInfo;
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;
    
    
    /**
     * Constructor for JOIN_CONF_CALL_OUT; mCallOutResultInfo stays null.
     */
    public ConfCalloutTask(int eventType, Conference conference,
    		OnTaskFinishListener<ReturnMessage> onTaskFinishListener)
    {
        super();
        this.eventType = eventType;
        this.mConference = conference;
        this.onTaskFinishListener = onTaskFinishListener;
    }
    
    /**
     * Constructor for JOIN_CONF_HANG_UP, which needs the earlier result to know which partyId to
     * hang up.
     */
    public ConfCalloutTask(int eventType, Conference conference,
    		ConfCallOutResultInfo mCallOutResultInfo,
    		OnTaskFinishListener<ReturnMessage> onTaskFinishListener)
    {
        super();
        this.eventType = eventType;
        this.mConference = conference;
        this.mCallOutResultInfo = mCallOutResultInfo;
        this.onTaskFinishListener = onTaskFinishListener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return buildResult(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage returnMsg)
    {
        dispatchResult(returnMsg);
    }

    protected ReturnMessage buildResult(Void... params)
    {
    	ReturnMessage message = new ReturnMessage();
        if (mConference == null)
        {
        	message.errorCode = -1;
            return message;
        }
        
        // billingCode is converted with String.valueOf before it is passed to either request.
        String billingCode = String.valueOf(mConference.billingCode);
        
        switch (eventType)
        {
        	case JOIN_CONF_CALL_OUT :
        		// A null list means the country code or the local number is empty, which becomes
        		// errorCode -100.
        		List<ConfCallOutPart> mlist = getPartyList(mConference);
        		if (mlist == null) {
        			//phone number is empty
        			message.errorCode = -100;
        			break;
        		}
                message = ConferenceMgrImpl.getInstance().requstCallOut(billingCode, mlist, "");
        		break;
        	case JOIN_CONF_HANG_UP :
        		if (mCallOutResultInfo != null) {
        			// Only the single party from this call-out is hung up.
        			String[] partyIds = new String[] {mCallOutResultInfo.partyId};
        			message = ConferenceMgrImpl.getInstance().requstHangUp(billingCode, partyIds);
        		} else {
        			message.errorCode = -1;
        		}
        		
        		break;
        	default:
        		break;
        }
        
        return message;
    }

    /**
     * Both known events forward the result unchanged, and a null listener is skipped.
     */
    protected void dispatchResult(ReturnMessage returnMsg)
    {
        switch (eventType)
        {
        	case JOIN_CONF_CALL_OUT :
                if (onTaskFinishListener != null)
                {
                    onTaskFinishListener.onFinish(returnMsg);
                }
        		break;
        	case JOIN_CONF_HANG_UP :
                if (onTaskFinishListener != null)
                {
                    onTaskFinishListener.onFinish(returnMsg);
                }
        		break;
        	default:
        		break;
        }
    }
    
    /**
     * Builds a one-entry list for the logged-in user, or returns null when either stored setting
     * is empty. Example: country code "+44" and number "0207" give "(44)207". A country code
     * without "+" is used as stored, without parentheses.
     */
    private List<ConfCallOutPart> getPartyList(Conference mConference) {
    	if (mConference == null) {
    		LogUtil.i(TAG, " getPartyList->mConference is null");
    		// Returns an empty list, not null, so a null conference here is not reported as a
    		// missing number.
    		return new ArrayList<ConfCallOutPart>();
    	}
    	
    	List<ConfCallOutPart> mList = new ArrayList<ConfCallOutPart>();
    	
    	ConfCallOutPart mInfo = new ConfCallOutPart();
    	
		final int userId = MyApplication.getInstance().getAppUserId();
		
		String countryCode = AppFactory.getSettingDAO().getNumValue("local_countrycode");
		String tel = AppFactory.getSettingDAO().getNumValue("local_number");
		
		if (!TextUtils.isEmpty(countryCode)) {
			//add the '(' ')'
			if(countryCode.contains("+")) {
				countryCode=countryCode.replace("+", "");
				countryCode="("+countryCode+")";
			}
			
			String mPhone = null;
			if (!TextUtils.isEmpty(tel)) {
        		// Only one leading zero is removed before the country code is prepended.
        		if (tel.startsWith("0")) {
        			tel = tel.substring(1, tel.length());
				}
        		mPhone = countryCode + tel;
			} else {
				//null
				return null;
			}
			mInfo.phonenum = mPhone;
    		// Ownership is checked against the app's current user id, which is also stored on the
    		// entry.
    		if (mConference.isOwenConf(userId)) {
    			//host
    			mInfo.role = CPART_HOST_ROLE;
    		} else {
    			//participant
    			mInfo.role = CPART_PART_ROLE;
    		}
    		mInfo.userId = userId;
    		mList.add(mInfo);
		} else {
			//null
			return null;
		}
    	
    	return mList;
    }
}
