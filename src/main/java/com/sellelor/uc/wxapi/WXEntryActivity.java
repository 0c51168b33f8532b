/*
 * Receives WeChat open SDK callbacks. onCreate creates the API object and passes the launching
 * intent to handleIntent, which calls onReq or onResp on this activity. A request is only logged.
 * A response is logged with its error code, sends a share broadcast and closes the activity.
 */
package com.sellelor.uc.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    private static final String TAG = "WXEntryActivity";
    
    private IWXAPI api;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }
    
    @Override
    public void onReq(BaseReq baseReq)
    {
        LogUtil.i(TAG, "onReq........");
        
    }
    
    @Override
    public void onResp(BaseResp baseResp)
    {
        LogUtil.i(TAG, "onResp errCode = " + baseResp.errCode);
        
        // The broadcast goes out before the error code is looked at, so it is sent for every
        // response, and finish runs whatever the code is.
        BroadcastUtil.sendShareRecConfBroadcast("com.sellelor.uc.action.shareRecConfExclude");
        if (baseResp.errCode != -4)
        {
        }
        
        this.finish();
    }
}
