/*
 * Keeps app-wide settings and session data in one preferences file through a PrefOperater that the
 * lazily built singleton creates once. Most members are get/set pairs over one fixed key with a
 * fixed default. The cached list JSON uses keys prefixed with the stored compno, so that value
 * shapes which cache entry is read or written. logout writes null or defaults over the session
 * values.
 */
package cn.dranevex.mobileoa;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.dranevex.mobileoa.model.UserInfoModel;
import cn.dranevex.mobileoa.util.PrefOperater;

public class AppConfig {

    public static final String MOA_CONFIG_NAME_KEY = "moa_config";

    /**
     * Stored as Base64 text under "<uid>-lottern_pwd", so each uid gets its own entry.
     */
    public void setLotternPwd(String uid,byte[]bytes){
        String base64 = new String(Base64.encode(bytes, Base64.DEFAULT));
        mPrefOper.putString(uid+"-lottern_pwd", base64);
    }

    /**
     * Returns null when nothing is stored for the uid or the stored text is empty. Otherwise it
     * decodes back the bytes given to setLotternPwd.
     */
    public byte[] getLotternPwd(String uid){
        String base64 = mPrefOper.getString(uid+"-lottern_pwd","");
        if(TextUtils.isEmpty(base64)) {
            return null;
        }
        return Base64.decode(base64.getBytes(), Base64.DEFAULT);
    }

    private PrefOperater mPrefOper;

    public static volatile AppConfig mInstance;

    private static final Object mInstanceLocker = new Object();

    private Context mContext;

    /**
     * Double-checked locking on the volatile field: the lock is taken only while no instance
     * exists, and the inner check stops a second thread from building another. The context from
     * the first call is the one kept, and later contexts are ignored.
     */
    public static AppConfig getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (mInstanceLocker) {
                if (mInstance == null) {
                    mInstance = new AppConfig(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The file name is fixed, so every caller shares one preferences file.
     */
    private AppConfig(final Context context) {
        mContext = context;
        mPrefOper = new PrefOperater(mContext, MOA_CONFIG_NAME_KEY);
    }

    /**
     * isLogin reads this flag. logout also sets it to false.
     */
    public void login(boolean status){
        mPrefOper.putBoolean("isLogin",status);
    }

    public boolean isLogin(){
        return mPrefOper.getBoolean("isLogin",false);
    }

    public void setUserToken(String token){
        mPrefOper.putString("userToken",token);
    }

    public String userToken(){
        return mPrefOper.getString("userToken",null);
    }

    public void setTailnumber(String tailnumber){
        mPrefOper.putString("tailNumber",tailnumber);
    }

    public String tailnumber(){
        return mPrefOper.getString("tailNumber",null);
    }

    public void setEmail(String email){
        mPrefOper.putString("email",email);
    }

    public String email(){
        return mPrefOper.getString("email",null);
    }

    /**
     * The caller supplies the whole key, so a key equal to one of this class's fixed keys would
     * overwrite that value.
     */
    public void setEmailCookie(String key,String value){
        mPrefOper.putString(key,value);
    }

    /**
     * Unlike most getters here, this returns an empty string rather than null when the key is
     * unset.
     */
    public String emailCookie(String key){
        return mPrefOper.getString(key,"");
    }

    public void setPwd(String password){
        mPrefOper.putString("emailAES",password);
    }

    public String pwd(){
        return mPrefOper.getString("emailAES",null);
    }

    public void setSSOToken(String ssoToken){
        mPrefOper.putString("SSOToken",ssoToken);
    }

    public String SSOToken(){
        return mPrefOper.getString("SSOToken",null);
    }

    public void setQsUid(String qsUid){
        mPrefOper.putString("bee_qsuid",qsUid);
    }

    public String getQsUid(){
        return mPrefOper.getString("bee_qsuid",null);
    }

    public void setQsToken(String qstoken){
        mPrefOper.putString("bee_qstoken",qstoken);
    }

    public String getQsToken(){
        return mPrefOper.getString("bee_qstoken",null);
    }

    public void setUnReadMsgCount(int count){
        mPrefOper.putInt("unread_msg_count",count);
    }

    public int getUnreadMsgCount(){
        return mPrefOper.getInt("unread_msg_count",0);
    }

    public void setAdvertCount(int count){
        mPrefOper.putInt("advert_count_down",count);
    }

    public int geAdvertCount(){
        return mPrefOper.getInt("advert_count_down",0);
    }

    public void setAdvertValid(int valid){
        mPrefOper.putInt("advert_valid",valid);
    }

    /**
     * Defaults to 1, not 0, when never set.
     */
    public int geAdvertValid(){
        return mPrefOper.getInt("advert_valid",1);
    }

    public void setAdvertName(String name){
        mPrefOper.putString("advert_name",name);
    }

    public String getAdvertName(){
        return mPrefOper.getString("advert_name","");
    }

    public void setAdvertUrl(String url){
        mPrefOper.putString("advert_url",url);
    }

    public String getAdvertUrl(){
        return mPrefOper.getString("advert_url","");
    }

    public void setGuanggaoUrl(String guanggao_url){
        mPrefOper.putString("guanggao_url",guanggao_url);
    }

    public String getGuanggaoUrl(){
        return mPrefOper.getString("guanggao_url","");
    }

    public void setActivityCount(int count){
        mPrefOper.putInt("act_count",count);
    }

    public int getActivityCount(){
        return mPrefOper.getInt("act_count",0);
    }

    public void setBeeLoginState(boolean isSuccess){
        mPrefOper.putBoolean("bee_login_state",isSuccess);
    }

    public boolean getBeeLoginState(){
        return mPrefOper.getBoolean("bee_login_state",false);
    }

    public void setCompno(String compno){
        mPrefOper.putString("compno",compno);
    }

    public String compno(){
        return mPrefOper.getString("compno",null);
    }

    public void setName(String name){
        mPrefOper.putString("name",name);
    }

    public String name(){
        return mPrefOper.getString("name",null);
    }

    public void setDept(String dept){
        mPrefOper.putString("dept",dept);
    }

    public String dept(){
        return mPrefOper.getString("dept",null);
    }

    public void setDeptId(String deptId){
        mPrefOper.putString("deptid",deptId);
    }

    public String getDeptid(){
        return mPrefOper.getString("deptid","");
    }

    public void setType(int type){
        mPrefOper.putInt("type",type);
    }

    public int getType(){
        return mPrefOper.getInt("type",0);
    }

    public void setPortrait(String portrait){
        mPrefOper.putString("portrait",portrait);
    }

    public String getPortrait(){
        return mPrefOper.getString("portrait","");
    }

    /**
     * A null model changes nothing. Otherwise seven fields are copied, each through its own
     * setter, so each value is a separate preference write.
     */
    public void setUserInfo(UserInfoModel model){
        if(model == null)
            return;
        setCompno(model.getCompno());
        setName(model.getName());
        setDept(model.getDept());
        setDeptId(model.getDeptid());

        setType(model.getType());
        setEmail(model.getEmail());

        setPortrait(model.getPortrait());
    }

    public void iconSize(int size){
        mPrefOper.putInt("iconSize",size);
    }

    /**
     * Defaults to 1 when unset, and logout also resets it to 1.
     */
    public int iconSize(){
        return mPrefOper.getInt("iconSize",1);
    }

    /**
     * Stored as a string while iconSize is an int. The getter returns that string, defaulting to
     * "1".
     */
    public void bannerSize(int size){
        mPrefOper.putString("bannerSize",String.valueOf(size));
    }

    public String bannerSize(){
        return mPrefOper.getString("bannerSize","1");
    }

    public void todoListJson(String jsonString,final int start,final String day){
        mPrefOper.putString(getExclusiveKey("todoListJson")+String.valueOf(start)+String.valueOf(day),jsonString);
    }

    public String todoListJson(final int start,final String day){
        return mPrefOper.getString(getExclusiveKey("todoListJson")+String.valueOf(start)+String.valueOf(day),null);
    }

    public void messageListJson(String jsonString){
        mPrefOper.putString(getExclusiveKey("messageListJson"),jsonString);
    }

    public String messageListJson(){
        return mPrefOper.getString(getExclusiveKey("messageListJson"),null);
    }

    public void personalUrl(String url){
        mPrefOper.putString("personalUrl",url);
    }

    public String personalUrl(){
        return mPrefOper.getString("personalUrl",null);
    }

    /**
     * When no compno is stored, compno() returns null and concatenation yields a key beginning
     * with "null".
     */
    private String getExclusiveKey(String configKey){
        return compno()+configKey;
    }

    /**
     * The uid only shapes the "<uid>_EMAIL_KEY" entry; every other key written here is fixed. Keys
     * not listed, such as the advert values, portrait, deptid and type, keep their values.
     */
    public void logout(final String uid){
        Log.d("wolf","AppConfig mail:"+uid);
        mPrefOper.putString("emailAES",null);
        mPrefOper.putString(uid+"_EMAIL_KEY",null);
        mPrefOper.putString("personalUrl","");
        mPrefOper.putString("messageListJson","");
        mPrefOper.putString("todoListJson","");
        mPrefOper.putString("bannerSize","1");
        mPrefOper.putInt("iconSize",1);
        mPrefOper.putInt("unread_msg_count",0);
        mPrefOper.putString("dept",null);
        mPrefOper.putString("name",null);
        mPrefOper.putString("compno",null);
        mPrefOper.putInt("act_count",0);
        mPrefOper.putBoolean("isLogin",false);
        mPrefOper.putString("userToken",null);
        mPrefOper.putString("tailNumber",null);
        mPrefOper.putString("email",null);
        mPrefOper.putString("SSOToken",null);
        mPrefOper.putString("bee_qsuid",null);
        mPrefOper.putString("bee_qstoken",null);
        mPrefOper.putBoolean("bee_login_state",false);
    }
}
