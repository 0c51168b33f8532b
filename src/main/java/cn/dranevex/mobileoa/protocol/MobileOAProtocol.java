/*
 * A process-wide facade that forwards each of the app's network requests to the HttpClient
 * singleton. It looks that singleton up again on every call, using the Context stored by prepare.
 * Callers get the single instance through getInstance and call prepare with a Context before any
 * request. They then call a request method and pass an IProcotolCallback, or a plain Retrofit
 * Callback for downloads, which receives the parsed result. Only getHomePage does work of its own:
 * it RSA-encrypts the configured email with a public key and sends the result as a token.
 * getTodoSet and getMessage also return the Retrofit Call they start.
 */
package cn.dranevex.mobileoa.protocol;

import android.content.Context;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.model.AdModel;
import cn.dranevex.mobileoa.model.AllApplicationModel;
import cn.dranevex.mobileoa.model.BadgeModel;
import cn.dranevex.mobileoa.model.GetPicCaptchaModel;
import cn.dranevex.mobileoa.model.HomeModel;
import cn.dranevex.mobileoa.model.LoginModel;
import cn.dranevex.mobileoa.model.MessageRootModel;
import cn.dranevex.mobileoa.model.MoreNewsModel;
import cn.dranevex.mobileoa.model.PicCaptchaModel;
import cn.dranevex.mobileoa.model.QrLoginModel;
import cn.dranevex.mobileoa.model.ResultModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SetSmsCaptchaLoginPasswordBean;
import cn.dranevex.mobileoa.model.SmsCaptchaLoginBean;
import cn.dranevex.mobileoa.model.SmsPasswordLoginBean;
import cn.dranevex.mobileoa.model.SuccessModel;
import cn.dranevex.mobileoa.model.TodoApprovedModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemBPMModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMUserModel;
import cn.dranevex.mobileoa.model.TodoDetailModel;
import cn.dranevex.mobileoa.model.TodoListRootModel;
import cn.dranevex.mobileoa.model.TodoSetRootModelGroup;
import cn.dranevex.mobileoa.model.TodoStatusModel;
import cn.dranevex.mobileoa.model.VersionModel;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.protocol.model.BatchApproveModel;
import cn.dranevex.mobileoa.util.RSAUtilNew;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class MobileOAProtocol {

    /**
     * Dedicated monitor for the double-checked locking in getInstance, so no other code can
     * contend on it.
     */
    private static final Object mInstanceLocker = new Object();
    /**
     * Volatile, so a thread that reads a non-null reference also sees the fully constructed object
     * rather than a partly initialised one.
     */
    private static volatile MobileOAProtocol mInstance = null;
    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance. Every caller
     * therefore shares the same object and its mContext.
     */
    public static MobileOAProtocol getInstance() {
        if (mInstance == null) {
            synchronized (mInstanceLocker) {
                if (mInstance == null) {
                    mInstance = new MobileOAProtocol();
                }
            }
        }
        return mInstance;
    }

    private static final String TAG = MobileOAProtocol.class.getSimpleName();

    /**
     * Null until prepare runs. Every request method passes this value to HttpClient.getInstance,
     * so a request made before prepare passes null.
     */
    private Context mContext;

    /**
     * Overwrites any earlier Context, so the latest call wins for every later request. The
     * singleton keeps this reference for as long as the static instance lives.
     */
    public void prepare(Context context) {
        mContext = context;
    }

    /**
     * Plain user-name and password login; the LoginModel arrives wrapped in RootModel through the
     * callback.
     */
    public void signIn(String userName, String password, IProcotolCallback<RootModel<LoginModel>> callback) {
        HttpClient.getInstance(mContext).signIn(userName, password, callback);
    }

    public void signInWithPicCaptcha(String picKey, String picCaptcha, String userName, IProcotolCallback<RootModel<LoginModel>> callback) {
        HttpClient.getInstance(mContext).signInWithPicCaptcha(picKey, picCaptcha, userName, callback);
    }

    public void getPicCaptcha(IProcotolCallback<RootModel<PicCaptchaModel>> callback) {
        HttpClient.getInstance(mContext).getPicCaptcha(callback);
    }


    /**
     * Forwards to HttpClient.sendSMSCaptcha; the reply is a SuccessModel inside RootModel.
     */
    public void senCode(String mobile, IProcotolCallback<RootModel<SuccessModel>> callback) {
        HttpClient.getInstance(mContext).sendSMSCaptcha(mobile, callback);
    }

    /**
     * Unlike senCode, the callback here receives a raw String rather than a RootModel wrapper.
     */
    public void fetchSMSCaptcha(String mobile, IProcotolCallback<String> callback) {
        HttpClient.getInstance(mContext).fetchSMSCaptcha(mobile, callback);
    }

    public void checkSMSCaptcha(String mobile, String code, IProcotolCallback<RootModel<LoginModel>> callback) {
        HttpClient.getInstance(mContext).checkSMSCaptcha(mobile, code, callback);
    }

    public void signOut(IProcotolCallback<RootModel<SuccessModel>> callback) {
        HttpClient.getInstance(mContext).signOut(callback);
    }

    /**
     * Builds the token from current state on each call, not from a cached value.
     */
    public void getHomePage(IProcotolCallback<RootModel<HomeModel>> callback) {
        // Reads the email from AppConfig at call time, so a changed account is picked up by the
        // next request. The email is encrypted with the public key before being sent.
        String token = RSAUtilNew.encryptByPublic(AppConfig.getInstance(mContext).email());
        HttpClient.getInstance(mContext).getHomePage(token, callback);
    }

    public void getAllApplication(IProcotolCallback<RootModel<AllApplicationModel>> callback) {
        HttpClient.getInstance(mContext).getAllApplication(callback);
    }

    /**
     * Returns the Retrofit Call from HttpClient as well as reporting through the callback. A
     * caller can keep it, for example to cancel the request with Call.cancel.
     */
    public Call<RootModel<TodoSetRootModelGroup>> getTodoSet(TodoStatus status, IProcotolCallback<RootModel<TodoSetRootModelGroup>> callback) {
        return HttpClient.getInstance(mContext).getTodoSet(status, callback);
    }

    /**
     * Paging parameters are mixed in type: page is an int while rows is passed as a String, and
     * both go through unchanged.
     */
    public void getTodoAndDoneList(String appId, String version, int page, String rows, IProcotolCallback<RootModel<TodoListRootModel>> callback) {
        HttpClient.getInstance(mContext).getTodoAndDoneList(appId, version, page, rows, callback);
    }

    /**
     * Same paging parameters as getTodoAndDoneList, with an extra int status in front.
     */
    public void getDoneMineList(int status, String appId, String version, int page, String rows, IProcotolCallback<RootModel<TodoListRootModel>> callback) {
        HttpClient.getInstance(mContext).getDoneMineList(status, appId, version, page, rows, callback);
    }

    /**
     * appId and handleResult are ints, while applId is a String here; checkApproval takes its
     * applId as an int instead.
     */
    public void approval(int appId, String applId, int handleResult, IProcotolCallback<RootModel<ResultModel>> callback) {
        HttpClient.getInstance(mContext).approval(appId, applId, handleResult, callback);
    }

    /**
     * Sends a list of BatchApproveModel entries together with one shared content string and a
     * callBackUrl.
     */
    public void batchApprove(List<BatchApproveModel> data, String content, String callBackUrl, IProcotolCallback<RootModel<TodoApprovedModel>> callback) {
        HttpClient.getInstance(mContext).batchApprove(data, content, callBackUrl, callback);
    }

    /**
     * The callback uses the raw RootModel type, so no typed payload is declared for the reply.
     */
    public void setDefaultIcon(String iconJson, IProcotolCallback<RootModel> callback) {
        HttpClient.getInstance(mContext).setDefaultIcon(iconJson, callback);
    }

    public void saveRecord(String applId, String deviceId, String userId, IProcotolCallback<RootModel> callback) {
        HttpClient.getInstance(mContext).saveRecord(applId, deviceId, userId, callback);
    }

    public void getRobot(String askBody, IProcotolCallback<RootModel<String>> callback) {
        HttpClient.getInstance(mContext).getRobot(askBody, callback);
    }

    public void checkApproval(int applId, IProcotolCallback<RootModel<TodoStatusModel>> callback) {
        HttpClient.getInstance(mContext).checkApproval(applId, callback);
    }

    /**
     * Like getTodoSet, returns the Call so the caller can hold or cancel the message request.
     */
    public Call<RootModel<MessageRootModel>> getMessage(String version, String userId, IProcotolCallback<RootModel<MessageRootModel>> callback) {
        return HttpClient.getInstance(mContext).getMessage(version, userId, callback);
    }

    /**
     * Forwards to HttpClient.hasMoreNews; the method names differ but the call is passed straight
     * through.
     */
    public void hasMoreMessage(IProcotolCallback<RootModel<MoreNewsModel>> callback) {
        HttpClient.getInstance(mContext).hasMoreNews(callback);
    }

    public void getBadge(IProcotolCallback<RootModel<BadgeModel>> callback) {
        HttpClient.getInstance(mContext).getBadge(callback);
    }

    public void getNewVersion(IProcotolCallback<RootModel<VersionModel>> callback) {
        HttpClient.getInstance(mContext).getNewVersion(callback);
    }

    public void getTodoDetailInfo(String version, String applId, IProcotolCallback<RootModel<TodoDetailModel>> callback) {
        HttpClient.getInstance(mContext).getTodoDetailInfo(version, applId, callback);
    }

    public void getTodoUser(String version, String headId, String appId, IProcotolCallback<RootModel<TodoDetailBPMUserModel>> callback) {
        HttpClient.getInstance(mContext).getTodoUser(version, headId, appId, callback);
    }

    public void getTodoDetailInfoBPM(String version, String billId, IProcotolCallback<RootModel<TodoDetailBPMModel>> callback) {
        HttpClient.getInstance(mContext).getTodoDetailInfoBPM(version, billId, callback);
    }

    /**
     * Uses a plain Retrofit Callback of ResponseBody, so the caller gets the unparsed response
     * body. downloadInfo forwards to the same HttpClient.downloadFile.
     */
    public void downloadFileFromNet(String url, Callback<ResponseBody> callback) {
        HttpClient.getInstance(mContext).downloadFile(url, callback);
    }

    /**
     * The target url, query map and body object all come from the caller, so the endpoint is
     * chosen at runtime. The paramsMap is handed on as given.
     */
    public void submitApprovedInfo(String url, HashMap<String, String> paramsMap, Object body,
                                   IProcotolCallback<RootModel<TodoApprovedModel>> callback) {
        HttpClient.getInstance(mContext).submitApproveInfo(url, paramsMap, body, callback);
    }

    public void getTodoApprovingInfo(String applId, IProcotolCallback<RootModel<List<TodoApprovingItemModel>>> callback) {
        HttpClient.getInstance(mContext).getTodoApprovingInfo(applId, callback);
    }

    public void getTodoApprovingInfoBPM(String version, String headId, String appId, IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> callback) {
        HttpClient.getInstance(mContext).getTodoApprovingInfoBPM(version, headId, appId, callback);
    }

    public void getTodoApproveMembers(String version, String headId, String appId, String clientStamp,
                                      IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> callback) {
        HttpClient.getInstance(mContext).getTodoApproveMembers(version, headId, appId, clientStamp, callback);
    }

    /**
     * Takes no appId, unlike getTodoApproveMembers, and passes only version, headId and
     * clientStamp.
     */
    public void getTodoApproveMembersSubmit(String version, String headId, String clientStamp,
                                            IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> callback) {
        HttpClient.getInstance(mContext).getTodoApproveMembersSubmit(version, headId, clientStamp, callback);
    }

    public void getTodoAppendixInfo(String version, String applId, IProcotolCallback<RootModel<String>> callback) {
        HttpClient.getInstance(mContext).getTodoAppendixInfo(version, applId, callback);
    }

    public void getTodoAppendixNewInfo(String subAttach, String billNo, String attrId, IProcotolCallback<RootModel<String>> callback) {
        HttpClient.getInstance(mContext).getTodoAppendixNewInfo(subAttach, billNo, attrId, callback);
    }

    /**
     * Forwards to HttpClient.submitQrLogin with the scanned uuid and the user id.
     */
    public void submitQrLoginInfo(String uuid, String userId, IProcotolCallback<RootModel<QrLoginModel>> callback) {
        HttpClient.getInstance(mContext).submitQrLogin(uuid, userId, callback);
    }

    /**
     * Same as submitQrLoginInfo plus an int userState, forwarded to HttpClient.submitOkQrLogin.
     */
    public void submitOkQrLoginInfo(String uuid, String userId, int userState, IProcotolCallback<RootModel<QrLoginModel>> callback) {
        HttpClient.getInstance(mContext).submitOkQrLogin(uuid, userId, userState, callback);
    }

    public void getAdInfo(IProcotolCallback<RootModel<List<AdModel>>> callback) {
        HttpClient.getInstance(mContext).getAdInfo(callback);
    }

    public void getGuanggao(IProcotolCallback<RootModel<String>> callback) {
        HttpClient.getInstance(mContext).getGuanggao(callback);
    }

    /**
     * Same behaviour as downloadFileFromNet: both reach HttpClient.downloadFile with a raw
     * ResponseBody callback.
     */
    public void downloadInfo(String downloadurl, Callback<ResponseBody> callback) {
        HttpClient.getInstance(mContext).downloadFile(downloadurl, callback);
    }

    public void getLoginPicCaptcha(IProcotolCallback<RootModel<GetPicCaptchaModel>> callback) {
        HttpClient.getInstance(mContext).getLoginPicCaptcha(callback);
    }

    /**
     * Sends the picture captcha answer and its picKey along with the mobile number. The reply is
     * an untyped RootModel.
     */
    public void getLoginSmsCaptcha(String mobile, String picCaptcha, String picKey, IProcotolCallback<RootModel> callback) {
        HttpClient.getInstance(mContext).getLoginSmsCaptcha(mobile, picCaptcha, picKey, callback);
    }

    /**
     * Each of the SMS login methods that take a deviceId sends it with the credentials.
     */
    public void smsCaptchaLogin(String mobile, String smsCaptcha, String deviceId, IProcotolCallback<RootModel<SmsCaptchaLoginBean>> callback) {
        HttpClient.getInstance(mContext).smsCaptchaLogin(mobile, smsCaptcha, deviceId, callback);
    }

    /**
     * Takes the successToken from an earlier step instead of the mobile number, and replies with
     * SetSmsCaptchaLoginPasswordBean.
     */
    public void setSmsCaptchaLoginPassword(String successToken, String password, IProcotolCallback<RootModel<SetSmsCaptchaLoginPasswordBean>> callback) {
        HttpClient.getInstance(mContext).setSmsCaptchaLoginPassword(successToken, password, callback);
    }

    public void smsPasswordLogin(String mobile, String password, String deviceId, IProcotolCallback<RootModel<SmsPasswordLoginBean>> callback) {
        HttpClient.getInstance(mContext).smsPasswordLogin(mobile, password, deviceId, callback);
    }

    /**
     * Unlike getLoginSmsCaptcha, this takes no picKey, only the mobile number and the picture
     * captcha text.
     */
    public void getBackPasswordSmsCaptcha(String mobile, String picCaptcha, IProcotolCallback<RootModel> callback) {
        HttpClient.getInstance(mContext).getBackPasswordSmsCaptcha(mobile, picCaptcha, callback);
    }

    public void getBackPassword(String mobile, String code, String password, String deviceId, IProcotolCallback<RootModel> callback) {
        HttpClient.getInstance(mContext).getBackPassword(mobile, code, password, deviceId, callback);
    }

    /**
     * Authenticates with a successToken rather than the old password; the reply is an untyped
     * RootModel.
     */
    public void resetPassword(String successToken, String newPassword, String deviceId, IProcotolCallback<RootModel> callback) {
        HttpClient.getInstance(mContext).resetPassword(successToken, newPassword, deviceId, callback);
    }

    public void getPasswordRoleTips(IProcotolCallback<RootModel<String>> callback) {
        HttpClient.getInstance(mContext).getPasswordRoleTips(callback);
    }


    /**
     * Hands over the File object itself, not a path string; HttpClient.uploadPortrait performs the
     * upload.
     */
    public void uploadPortrait(File headPath, IProcotolCallback<RootModel<String>> callback) {
        HttpClient.getInstance(mContext).uploadPortrait(headPath, callback);
    }
}
