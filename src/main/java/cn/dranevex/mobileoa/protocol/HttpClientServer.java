/*
 * Declares the app's HTTP endpoints as a Retrofit service interface: Retrofit generates the
 * implementation at runtime, and each method binds one request model to a URL and a response type.
 * Calling a method only builds a Call. Nothing is sent until the caller runs execute() or
 * enqueue(), and each Call runs once, so a retry needs clone(). Most responses are wrapped in
 * RootModel with the payload type as its argument, and request models are serialized as the @Body.
 */
package cn.dranevex.mobileoa.protocol;

import cn.dranevex.mobileoa.model.AdModel;
import cn.dranevex.mobileoa.model.AllApplicationModel;
import cn.dranevex.mobileoa.model.BadgeModel;
import cn.dranevex.mobileoa.model.CaptchaModel;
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
import cn.dranevex.mobileoa.protocol.model.GetBackPasswordModel;
import cn.dranevex.mobileoa.protocol.model.GetBackPasswordSmsCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.GetLoginSmsCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.MineTodoListModel;
import cn.dranevex.mobileoa.protocol.model.ProApprovingModel;
import cn.dranevex.mobileoa.protocol.model.ProBatchApproveModel;
import cn.dranevex.mobileoa.protocol.model.ProQrLoginModel;
import cn.dranevex.mobileoa.protocol.model.ProQrOKLoginModel;
import cn.dranevex.mobileoa.protocol.model.ProTodoApprovedModel;
import cn.dranevex.mobileoa.protocol.model.ProTodoFjModel;
import cn.dranevex.mobileoa.protocol.model.ProTodoFjNewModel;
import cn.dranevex.mobileoa.protocol.model.ProTodoModel;
import cn.dranevex.mobileoa.protocol.model.ProTodoUserModel;
import cn.dranevex.mobileoa.protocol.model.ProtAllApplicationModel;
import cn.dranevex.mobileoa.protocol.model.ProtApprovalModel;
import cn.dranevex.mobileoa.protocol.model.ProtApprovalStatusModel;
import cn.dranevex.mobileoa.protocol.model.ProtBadgeModel;
import cn.dranevex.mobileoa.protocol.model.ProtCheckSMSCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.ProtDoneListModel;
import cn.dranevex.mobileoa.protocol.model.ProtFetchSMSCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.ProtHomePageModel;
import cn.dranevex.mobileoa.protocol.model.ProtLoginModel;
import cn.dranevex.mobileoa.protocol.model.ProtLogoutModel;
import cn.dranevex.mobileoa.protocol.model.ProtMessageModel;
import cn.dranevex.mobileoa.protocol.model.ProtPicCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.ProtRootModel;
import cn.dranevex.mobileoa.protocol.model.ProtSMSCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.ProtTodoAndDoneListModel;
import cn.dranevex.mobileoa.protocol.model.ProtTodoListModel;
import cn.dranevex.mobileoa.protocol.model.ProtTodoSetModel;
import cn.dranevex.mobileoa.protocol.model.ProtTokenModel;
import cn.dranevex.mobileoa.protocol.model.ResetPasswordModel;
import cn.dranevex.mobileoa.protocol.model.RobotModel;
import cn.dranevex.mobileoa.protocol.model.SaveRecordModel;
import cn.dranevex.mobileoa.protocol.model.SetDefaultIcon;
import cn.dranevex.mobileoa.protocol.model.SetSmsCaptchaLoginPasswordModel;
import cn.dranevex.mobileoa.protocol.model.SmsCaptchaLoginModel;
import cn.dranevex.mobileoa.protocol.model.SmsPasswordLoginModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Paths without a leading slash resolve against the base URL including its path. Paths that start
 * with "/", such as setDefaultIcon, getRobot and uploadPortrait, replace any path part of the base
 * URL and keep only its host. Methods that return a raw RootModel leave its type argument unbound,
 * so callers get no typed payload from them.
 */
public interface HttpClientServer {
    //根据手机号获取验证码
    @POST("api/app/entry/getSMSCaptcha")
    Call<RootModel<SuccessModel>> sendSMSCaptcha(@Body ProtSMSCaptchaModel protToken);

    //根据手机验证码获取token
    @POST("api/app/entry/checkSMSCaptcha")
    Call<RootModel<LoginModel>> checkSMSCaptcha(@Body ProtCheckSMSCaptchaModel protToken);

    //登出
    @POST("api/app/entry/signOut")
    Call<RootModel<SuccessModel>> signOut(@Body ProtLogoutModel protLogout);

    //获取版本信息
    @POST("api/app/version")
    Call<RootModel<VersionModel>> getNewVersion(@Body ProtTokenModel protToken);

    //根据token获取登录信息
    @POST("api/app/entry/signIn")
    Call<RootModel<LoginModel>> signIn(@Body ProtLoginModel protLogin);

    //根据token获取登录信息
    @POST("api/app/entry/signInNew")
    Call<RootModel<LoginModel>> signInNew(@Body ProtLoginModel protLogin);

    //根据token获取登录信息(带验证码)
    @POST("api/app/entry/signInWithCaptcha")
    Call<RootModel<LoginModel>> signInWithPicCaptcha(@Body ProtLoginModel protLogin);

    //根据token获取登录信息(带验证码)
    @POST("api/app/entry/signInWithCaptchaNew")
    Call<RootModel<LoginModel>> signInWithPicCaptchaNew(@Body ProtLoginModel protLogin);

    //获取图形验证码
    @POST("api/app/entry/getPicCaptcha")
    Call<RootModel<PicCaptchaModel>> getPicCaptcha(@Body ProtPicCaptchaModel protPicCaptcha);

    //获取未读信息条数
    @POST("api/app/todocenter/getTodoAndMsgSign")
    Call<RootModel<BadgeModel>> getBadge(@Body ProtBadgeModel protBadge);

    //获取首页信息
    @POST("api/app/homepage/v1/getHomePageInfo")
    Call<RootModel<HomeModel>> getHomePage(@Body ProtHomePageModel protHomePageModel);

    //获取首页信息
    @POST("api/app/homepage/v1/getHomePageInfoNew")
    Call<RootModel<HomeModel>> getHomePageNew(@Body ProtHomePageModel protHomePageModel);

    //获取所有应用
    @POST("api/app/homepage/getApplicationInfo")
    Call<RootModel<AllApplicationModel>> getAllApplication(@Body ProtAllApplicationModel protAllApplication);

    //获取所有应用NEW
    @POST("api/app/homepage/getApplicationInfoNew")
    Call<RootModel<AllApplicationModel>> getAllApplicationNew(@Body ProtAllApplicationModel protAllApplication);

    //设置默认应用
    @POST("/api/app/homepage/setDefaultIcon")
    Call<RootModel> setDefaultIcon(@Body SetDefaultIcon setDefaultIcon);

    //获取未读信息数
    @FormUrlEncoded
    @POST("api/app/news/hasMoreNews")
    Call<RootModel<BadgeModel>> hasMoreNews(@FieldMap Map<String, String> params);

    /**
     * Overloads the form-encoded hasMoreNews above on the same path. Java picks the overload by
     * argument type, so passing a ProtTokenModel sends a serialized body and expects a
     * MoreNewsModel payload instead of a BadgeModel.
     */
    @POST("api/app/news/hasMoreNews")
    Call<RootModel<MoreNewsModel>> hasMoreNews(@Body ProtTokenModel protToken);

    //获取广告
    @GET("api/advert")
    Call<RootModel<List<AdModel>>> getAdInfo();

    //获取代办选项集合
    @POST("api/app/todocenter/getTodoTypeGroupList")
    Call<RootModel<TodoSetRootModelGroup>> getTodoSet(@Body ProtTodoSetModel protTodoSetModel);

    //获取代办列表
    @POST("api/app/todocenter/getTodoList")
    Call<RootModel<TodoListRootModel>> getTodoList(@Body ProtTodoListModel protTodoListModel);

    //获取代办已办列表
    @POST("api/app/todocenter/getTodoList_V2")
    Call<RootModel<TodoListRootModel>> getTodoAndDoneList(@Body ProtTodoAndDoneListModel protTotoAndDoneListModel);

    //获取已办&我发起
    @POST("api/app/todocenter/getTodoList")
    Call<RootModel<TodoListRootModel>> getDoneList(@Body ProtDoneListModel protDoneListModel);

    @POST("api/app/todocenter/getMyInitiateList")
    Call<RootModel<TodoListRootModel>> getDoneMineList(@Body MineTodoListModel protDoneListModel);


    //获取待办详情
    @POST("api/app/todocenter/gethavaDoneData")
    Call<RootModel<TodoDetailModel>> getTotoDetailInfo(@Body ProTodoModel protTodoModel);

    //获取待办详情NEW
    @POST("api/app/todocenter/gethavaDoneDataNew")
    Call<RootModel<TodoDetailBPMModel>> getTotoDetailInfoBPM(@Body ProTodoModel protTodoModel);

    //审批操作
    @POST("api/app/todocenter/approve")
    Call<RootModel<ResultModel>> approval(@Body ProtApprovalModel protApproval);

    //下载附件
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    //待办自动查询审批状态字段发生了变化
    @POST("api/app/todocenter/getTodoData")
    Call<RootModel<TodoStatusModel>> getApprovalStatus(@Body ProtApprovalStatusModel protApprovalStatusModel);

    //获取附件文件流
    @POST("api/app/todocenter/getFileInputStream")
    Call<RootModel<String>> getAppendixData(@Body ProTodoFjModel proTodoFjModel);

    //获取附件文件流(新)文件类型、文件名
    @POST("api/app/todocenter/getFileInputStreamV2")
    Call<RootModel<String>> getAppendixDataNew(@Body ProTodoFjNewModel proTodoFjNewModel);

    //获取审批进度
    @POST("api/app/todocenter/getApprovalProgress")
    Call<RootModel<List<TodoApprovingItemModel>>> getApprovingInfo(@Body ProApprovingModel proApprovingModel);

    //获取审批进度new
    @POST("api/app/todocenter/getTripartiteApvPro")
    Call<RootModel<TodoApprovingItemBPMModel>> getApprovingInfoBPM(@Body ProApprovingModel proApprovingModel);

    @POST("api/app/todocenter/getApproveMembers")
    Call<RootModel<TodoApprovingItemBPMModel>> getTodoApproveMembers(@Body ProApprovingModel proApprovingModel);

    /**
     * Named like a getter but posts to submitApproveMembers. Its request and response types match
     * getTodoApproveMembers, so the same ProApprovingModel shape goes out and the same model reads
     * the result.
     */
    @POST("api/app/todocenter/submitApproveMembers")
    Call<RootModel<TodoApprovingItemBPMModel>> getTodoApproveMembersSubmit(@Body ProApprovingModel proApprovingModel);

    @POST("api/app/todocenter/getUsers")
    Call<RootModel<TodoDetailBPMUserModel>> getTodoUser(@Body ProTodoUserModel proTodoUserModel);

    //获取审批提交
    @POST("api/app/todocenter/approveDetail")
    Call<RootModel<TodoApprovedModel>> submitApprovedInfo(@Body ProTodoApprovedModel proTodoApprovedModel);

    //二维码登陆
    @POST("api/app/entry/sso/appQrlogin")
    Call<RootModel<QrLoginModel>> submitQrLogin(@Body ProQrLoginModel proQrLoginModel);

    //二维码ok登陆
    @POST("api/app/entry/sso/appOkQrlogin")
    Call<RootModel<QrLoginModel>> submitOKQrLogin(@Body ProQrOKLoginModel proQrOKLoginModel);

    //消息列表
    @POST("api/app/news/getNewsList")
    Call<RootModel<MessageRootModel>> getMessageList(@Body ProtMessageModel protMessageModel);


    //批量审批
    @POST("api/app/todocenter/batchApprove")
    Call<RootModel<TodoApprovedModel>> batchApprove(@Body ProBatchApproveModel proBatchApproveModel);


    //获取智能客服
    @POST("/api/nlp")
    Call<RootModel<String>> getRobot(@Body RobotModel robotModel);

    //获取智能客服new
    @POST("/api/nlpNew")
    Call<RootModel<String>> getRobotNew(@Body RobotModel robotModel);

    //保存对话消息
    @POST("/api/his/save")
    Call<RootModel> saveRecord(@Body SaveRecordModel saveRecordModel);

    /**
     * Sends a GetBackPasswordModel to the account getBackPassword path; the reply is a raw
     * RootModel, so no payload model is bound.
     */
    @POST("api/app/account/getBackPassword")
    Call<RootModel> getBackPassword(@Body GetBackPasswordModel getBackPasswordModel);

    /**
     * Takes the same GetBackPasswordModel as getBackPassword and differs only in path, so
     * switching between the two needs no change to the request object.
     */
    @POST("api/app/account/getBackPasswordNew")
    Call<RootModel> getBackPasswordNew(@Body GetBackPasswordModel getBackPasswordModel);

    /**
     * Posts a GetLoginSmsCaptchaModel under the account path. This is separate from
     * sendSMSCaptcha, which posts to the entry path and returns a SuccessModel payload.
     */
    @POST("api/app/account/getLoginSmsCaptcha")
    Call<RootModel> getLoginSmsCaptcha(@Body GetLoginSmsCaptchaModel getLoginSmsCaptchaModel);

    /**
     * Same request and raw response as getLoginSmsCaptcha; only the path ends in New.
     */
    @POST("api/app/account/getLoginSmsCaptchaNew")
    Call<RootModel> getLoginSmsCaptchaNew(@Body GetLoginSmsCaptchaModel getLoginSmsCaptchaModel);

    /**
     * Its request type GetBackPasswordSmsCaptchaModel differs from the login SMS model, so the
     * recovery and login flows cannot share one request object.
     */
    @POST("api/app/account/getBackPasswordSmsCaptcha")
    Call<RootModel> getBackPasswordSmsCaptcha(@Body GetBackPasswordSmsCaptchaModel getBackPasswordSmsCaptchaModel);

    /**
     * Mirrors getBackPasswordSmsCaptcha on the New path with identical request and response types.
     */
    @POST("api/app/account/getBackPasswordSmsCaptchaNew")
    Call<RootModel> getBackPasswordSmsCaptchaNew(@Body GetBackPasswordSmsCaptchaModel getBackPasswordSmsCaptchaModel);

    /**
     * Takes the plain ProtTokenModel and returns GetPicCaptchaModel. By contrast, getPicCaptcha on
     * the entry path needs a ProtPicCaptchaModel and returns PicCaptchaModel.
     */
    @POST("api/app/account/getPicCaptcha")
    Call<RootModel<GetPicCaptchaModel>> getLoginPicCaptcha(@Body ProtTokenModel protTokenModel);

    /**
     * Posts under the account path. Its SmsPasswordLoginBean payload is a different type from the
     * LoginModel returned by the entry signIn calls.
     */
    @POST("api/app/account/smsPasswordLogin")
    Call<RootModel<SmsPasswordLoginBean>> smsPasswordLogin(@Body SmsPasswordLoginModel smsPasswordLoginModel);

    /**
     * Same request and payload types as smsPasswordLogin, posted to the New path.
     */
    @POST("api/app/account/smsPasswordLoginNew")
    Call<RootModel<SmsPasswordLoginBean>> smsPasswordLoginNew(@Body SmsPasswordLoginModel smsPasswordLoginModel);

    /**
     * Sends a ResetPasswordModel. Like the other account calls with no payload type, it returns a
     * raw RootModel.
     */
    @POST("api/app/account/resetPassword")
    Call<RootModel> resetPassword(@Body ResetPasswordModel resetPasswordModel);

    /**
     * Takes a raw okhttp RequestBody rather than a model, so no converter runs: the caller
     * supplies the bytes and the media type. The leading slash ties the path to the host root.
     */
    @POST("/api/app/account/uploadPortrait")
    Call<RootModel<String>> uploadPortrait(@Body RequestBody decode);

    /**
     * Apart from downloadFile, the only call not wrapped in RootModel: the reply is parsed
     * straight into CaptchaModel. The path has no api prefix, so it resolves directly under the
     * base URL's path.
     */
    @POST("fetchSMSCaptcha")
    Call<CaptchaModel> fetchSMSCaptcha(@Body ProtFetchSMSCaptchaModel model);

    /**
     * Posts a SetSmsCaptchaLoginPasswordModel and reads a SetSmsCaptchaLoginPasswordBean payload.
     */
    @POST("api/app/account/setSmsCaptchaLoginPassword")
    Call<RootModel<SetSmsCaptchaLoginPasswordBean>> setSmsCaptchaLoginPassword(@Body SetSmsCaptchaLoginPasswordModel setSmsCaptchaLoginPasswordModel);

    /**
     * Returns a SmsCaptchaLoginBean from the account path, whereas checkSMSCaptcha on the entry
     * path returns LoginModel.
     */
    @POST("api/app/account/smsCaptchaLogin")
    Call<RootModel<SmsCaptchaLoginBean>> smsCaptchaLogin(@Body SmsCaptchaLoginModel smsCaptchaLoginModel);

    /**
     * Identical types to smsCaptchaLogin, sent to the New path.
     */
    @POST("api/app/account/smsCaptchaLoginNew")
    Call<RootModel<SmsCaptchaLoginBean>> smsCaptchaLoginNew(@Body SmsCaptchaLoginModel smsCaptchaLoginModel);

    /**
     * Sends a ProtRootModel and gets the tips back as a plain String payload. The leading slash
     * makes the path resolve from the host root.
     */
    @POST("/api/app/account/getPasswordRoleTips")
    Call<RootModel<String>> getPasswordRoleTips(@Body ProtRootModel protRootModel);

    //广告（登录图片）
    @POST("api/app/entry/guanggao")
    Call<RootModel<String>> getGuanggao();


}
