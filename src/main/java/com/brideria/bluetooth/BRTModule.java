/*
 * Reads or writes a beacon's settings through the bright-beacon helper utilities, driven by a JSON
 * request string, and posts the outcome to a URL named in that same request. The constructor
 * registers the app with BRTBeaconManager and starts its service. startBRTBeaconsReadOrChange then
 * picks a read when isCollectionInfo is "1" or a write when it is "0", and hands the shared
 * mDeviceInfoListener to the utility it creates. The request text is kept in myParams so the
 * listener can re-read companyCode, routeUrl and state when the result arrives.
 * Contants.isCollectting is cleared once a result has been posted or has failed.
 */
package com.brideria.bluetooth;

import android.content.Context;
import android.util.Log;

import com.brtbeacon.sdk.BRTBeaconManager;
import com.brideria.bluetooth.http.PostRequest;
import com.brideria.brightbeacon.BrightScanInfoUtil;
import com.brideria.brightbeacon.BrightSetInfoUtil;
import com.brideria.brightbeacon.DeviceInfoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BRTModule {



    private Context context;
    /**
     * Raw text of the latest request; mDeviceInfoListener re-parses it on every result, so a newer
     * call made before an older result arrives changes what that result is posted with.
     */
    private String myParams;

    public BRTModule(Context activity){
        BRTBeaconManager manager = BRTBeaconManager.getInstance(activity);
        manager.registerApp("YOUR_BRT_APP_KEY");
        manager.startService();
        // Only the application context is kept, so the utilities and the later POST do not hold on
        // to the activity passed in.
        this.context = activity.getApplicationContext();

    }


    public void startBRTBeaconsReadOrChange(String params) throws JSONException {
        // Stored before parsing, so even a request that then fails to parse replaces the one the
        // listener reads.
        this.myParams = params;
        JSONObject params_obj = new JSONObject(params);
        JSONObject data_obj = params_obj.getJSONObject("data");
        // getString and getJSONObject throw JSONException when a key is missing, which leaves this
        // method before any utility is started; only newInfo is optional and comes back null when
        // absent.
        String isCollectionInfo_str = data_obj.getString("isCollectionInfo");
        JSONObject oldinfosobj = data_obj.getJSONObject("oldInfo");
        JSONObject newinfoobj = data_obj.optJSONObject("newInfo");

        if(isCollectionInfo_str != null && isCollectionInfo_str.equals("1")){
            //get beacon info
            if(oldinfosobj != null){

                Log.e("BRTBeaconsSDK","收集");

                // Both branches add these two fields to oldInfo before passing it on; the read
                // branch then uses only uuid, major and minor from it.
                oldinfosobj.put("decryptKey", "YOUR_DECRYPT_KEY");
                oldinfosobj.put("manufacturer","2");

                String uuid = oldinfosobj.getString("uuid");
                // A missing major or minor falls back to "0"; for oldInfo
                // {"uuid":"ab-cd","minor":"7"} the read uses major 0 and minor 7, while a
                // non-numeric value makes Integer.parseInt throw NumberFormatException out of this
                // method.
                String major ="";
                if(oldinfosobj.has("major")){
                    major = oldinfosobj.getString("major");
                }else{
                    major = "0";
                }

                String minor = "";
                if(oldinfosobj.has("minor")){
                    minor = oldinfosobj.getString("minor");
                }else{
                    minor = "0";
                }

                // Dashes are stripped only when the first dash sits past index 0, so "ab-cd-ef"
                // becomes "abcdef" and then "ABCDEF" at the constructor call below.
                if(uuid.indexOf("-") > 0){
                    uuid = uuid.replaceAll("-","");
                }

                BrightScanInfoUtil util = new BrightScanInfoUtil(context,uuid.toUpperCase(),Integer.parseInt(major),Integer.parseInt(minor));
                util.setDeviceInfoListener(mDeviceInfoListener);
                util.getInfo();
            }else{
                Log.e("BRTBeaconsSDK","oldinfoobj"+"==null");
            }
        }else if(isCollectionInfo_str != null && isCollectionInfo_str.equals("0")){
            //set beacon info
            if(oldinfosobj != null && newinfoobj != null){
                Log.e("BRTBeaconsSDK","设置");
                oldinfosobj.put("decryptKey", "YOUR_DECRYPT_KEY");
                oldinfosobj.put("manufacturer","2");
                // The write path passes the whole oldInfo and newInfo objects, while the read path
                // passes only the parsed identifiers.
                BrightSetInfoUtil util = new BrightSetInfoUtil(context,oldinfosobj,newinfoobj);
                util.setDeviceInfoListener(mDeviceInfoListener);
                util.getInfo();
            }else{
                Log.e("BRTBeaconsSDK","oldinfo"+"obj"+"new"+"info"+"obj"+"==null");
            }
        }else{
            Log.e("BRTBeaconsSDK","isCollectionInfo"+"==null");
        }

    }


    /**
     * Shared by the read and write paths, so the body posted has the same shape for both;
     * isCollectionInfo in it tells the receiver which one ran.
     */
    private DeviceInfoListener mDeviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onResult(JSONObject deviceInfo) {
            try{
                Log.e("BRTBeaconsSDK","onResult=="+deviceInfo.toString());
                JSONObject return_obj = new JSONObject();
                JSONObject params_obj = new JSONObject(myParams);
                JSONObject data_obj = params_obj.getJSONObject("data");
                String companyCode = params_obj.getString("companyCode");
                String routeUrl = params_obj.getString("routeUrl");
                String isCollectionInfo_str = data_obj.getString("isCollectionInfo");
                String state_str = data_obj.getString("state");
                // A result without a uuid makes getString throw, so the catch below runs and
                // nothing is posted.
                deviceInfo.put("uuid",deviceInfo.getString("uuid").toUpperCase());//将UUID大写
                deviceInfo.put("manufacturer","2");
                return_obj.put("isCollectionInfo",isCollectionInfo_str);
                return_obj.put("success","1");
                return_obj.put("companyCode",companyCode);
                return_obj.put("state",state_str);
                return_obj.put("beaconInfo",deviceInfo);
                Log.e("BRTBeaconsSDK","reqbody=="+return_obj.toString());

                PostRequest postRequest= new PostRequest();
                postRequest.doPost(context,routeUrl,return_obj.toString());
                // The flag is cleared after doPost returns here and again in the catch, so an
                // error at any step before it still releases the flag.
                Contants.isCollectting = false;

            } catch (Exception e) {

                Log.e("BRTBeaconsSDK","onResult=="+"err=="+e.getMessage());
                Contants.isCollectting = false;
            }

        }
    };
}
