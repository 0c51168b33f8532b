/*
 * Wraps the OA server's HTTP endpoints for the app's screens. Nearly every public method first
 * checks connectivity. It then builds a request model from the shared Context and its own
 * arguments, and enqueues a Retrofit call on an HttpClientServer built fresh by createServer. When
 * offline, most methods skip the request and report a RootModel with code 8 and the network-error
 * text; when online they call onBegin and hand the reply to MOACALLBACK. MOACALLBACK calls onEnd,
 * rewrites messages for known server codes, posts a LogoutEvent for codes 1 and 2, and maps
 * failures to code 9 or 10, all delivered on the main thread through MAIN_THREAD.
 */
package cn.dranevex.mobileoa.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.event.LogoutEvent;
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
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.protocol.model.BatchApproveModel;
import cn.dranevex.mobileoa.protocol.model.GetBackPasswordModel;
import cn.dranevex.mobileoa.protocol.model.GetBackPasswordSmsCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.GetLoginSmsCaptchaModel;
import cn.dranevex.mobileoa.protocol.model.MineTodoListModel;
import cn.dranevex.mobileoa.protocol.model.ProApprovingBPMModel;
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
import cn.dranevex.mobileoa.util.NetWorkUtils;
import cn.dranevex.mobileoa.util.RSAUtilNew;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Http请求客户端
 */

@SuppressWarnings("ALL")
public class HttpClient {

    /**
     * Lock used only by getInstance, so that two threads racing to create the shared instance
     * create one.
     */
    private static final Object mInstanceLocker = new Object();

    /**
     * Volatile so that a thread reading a non-null value in getInstance's unlocked first check
     * also sees the fully constructed object, as double-checked locking requires under the Java
     * memory model.
     */
    private static volatile HttpClient mInstance = null;

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Compared against HOST in createServer; only when the two strings are equal does the client
     * get the logging interceptor.
     */
    private static final String TEST = "http://api-test.example/";

    /**
     * The OA server's base URL: the setting "oa.server" (a system property) when it is given.
     */
    public static final String HOST = System.getProperty("oa.server", "https://api.example/");

    /**
     * In seconds; createServer() passes it to createServer(int), which applies it to connect,
     * write and read timeouts alike.
     */
    public static final int DEFAULT_TIMEOUT = 30;

    /**
     * Kept as a string; getDoneList parses it with Integer.valueOf, so it must stay a decimal
     * integer ("20" becomes 20).
     */
    public static final String ITEM_NUMBER = "20";

    /**
     * The Context given when this instance was built, used for connectivity checks, error strings,
     * request models and AppConfig lookups.
     */
    private Context mContext;

    private String iconSize;

    /**
     * Replies reach the callbacks on the main thread, since they update the screens; Retrofit does
     * this by itself only where it finds the Dalvik VM.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        // Bound to the main looper, so every runnable posted here runs on the UI thread whichever
        // thread calls execute.
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    /**
     * Only the call that creates the instance uses its context argument; every later call returns
     * the existing instance and ignores the one passed.
     */
    public static HttpClient getInstance(Context context) {
        // The unlocked check avoids taking the lock on every call once the instance exists.
        if (mInstance == null) {

            synchronized (mInstanceLocker) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (mInstance == null) {
                    mInstance = new HttpClient(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Being public, this also allows separate instances that are not the one getInstance shares;
     * each reads AppConfig with its own context here.
     */
    public HttpClient(Context context) {
        mContext = context;
        iconSize = String.valueOf(AppConfig.getInstance(mContext).iconSize());
    }

    /**
     * Sets the callback order used by most methods below: offline gives onEnd then onResult with
     * code 8 and no onBegin; online gives onBegin now, and later onEnd and onResult on the main
     * thread from MOACALLBACK.
     */
    public void signIn(String userName, String pwd, final IProcotolCallback<RootModel<LoginModel>> loginCallback) {

        // The request is never built when this reports no connection, so offline failures come
        // back synchronously on the caller's thread rather than through MAIN_THREAD.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            loginCallback.onEnd();
            loginCallback.onResult(new RootModel<LoginModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        loginCallback.onBegin();
        // createServer builds a new client and service for this one request; nothing is reused
        // from earlier calls.
        Call<RootModel<LoginModel>> call = createServer().signInNew(new ProtLoginModel(mContext, userName, pwd));

        call.enqueue(new MOACALLBACK<LoginModel>(loginCallback));
    }

    public void signInWithPicCaptcha(String userName, String pass, String picCaptcha, final IProcotolCallback<RootModel<LoginModel>> loginCallback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            loginCallback.onEnd();
            loginCallback.onResult(new RootModel<LoginModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        loginCallback.onBegin();
        // Same flow as signIn, but the picture captcha goes into ProtLoginModel as an extra
        // argument and a different endpoint is called.
        Call<RootModel<LoginModel>> call = createServer().signInWithPicCaptchaNew(new ProtLoginModel(mContext, userName, pass, picCaptcha));
        call.enqueue(new MOACALLBACK<LoginModel>(loginCallback));

    }

    public void getPicCaptcha(final IProcotolCallback<RootModel<PicCaptchaModel>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<PicCaptchaModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The request carries only what ProtPicCaptchaModel takes from the Context; no caller
        // arguments are sent.
        Call<RootModel<PicCaptchaModel>> call = createServer().getPicCaptcha(new ProtPicCaptchaModel(mContext));
        call.enqueue(new MOACALLBACK<PicCaptchaModel>(callback));

    }

    public void sendSMSCaptcha(String mobile,final IProcotolCallback<RootModel<SuccessModel>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<SuccessModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The mobile number is passed to ProtSMSCaptchaModel as given; the reply's data is a
        // SuccessModel.
        Call<RootModel<SuccessModel>> call = createServer().sendSMSCaptcha(new ProtSMSCaptchaModel(mContext, mobile));
        call.enqueue(new MOACALLBACK<SuccessModel>(callback));

    }

    /**
     * Unlike the others, this does no connectivity check and does not use createServer. Its reply
     * is a bare CaptchaModel, not a RootModel, and the callback receives only onBegin and then
     * onResult.
     */
    public void fetchSMSCaptcha(String mobile,final IProcotolCallback<String> callback){

        callback.onBegin();

        // Built without the shared OkHttpClient setup, so neither HeaderInterceptor nor the
        // DEFAULT_TIMEOUT values apply; only the callback executor is shared, keeping delivery on
        // the main thread.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(MAIN_THREAD).build();

        retrofit.create(HttpClientServer.class).fetchSMSCaptcha(new ProtFetchSMSCaptchaModel(mobile)).enqueue(new Callback<CaptchaModel>() {
            @Override
            public void onResponse(Call<CaptchaModel> call, Response<CaptchaModel> response) {
                // The result is the captcha string only when a body arrived and its captcha is
                // non-empty; a missing body, such as on an HTTP error status, yields null.
                if(response.body() != null && !TextUtils.isEmpty(response.body().getCaptcha())){
                    callback.onResult(response.body().getCaptcha());
                }else{
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<CaptchaModel> call, Throwable t) {
                // Every failure, timeouts and cancellation included, is reported as null, with no
                // error code or message.
                callback.onResult(null);
            }
        });

    }

    public void checkSMSCaptcha(String mobile,String captcha,final IProcotolCallback<RootModel<LoginModel>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<LoginModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // A successful check returns a LoginModel, the same data type the password sign-in methods
        // return.
        Call<RootModel<LoginModel>> call = createServer().checkSMSCaptcha(new ProtCheckSMSCaptchaModel(mContext, mobile, captcha));
        call.enqueue(new MOACALLBACK<LoginModel>(callback));

    }

    public void signOut(final IProcotolCallback<RootModel<SuccessModel>> logoutCallback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            logoutCallback.onEnd();
            logoutCallback.onResult(new RootModel<SuccessModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        logoutCallback.onBegin();
        // ProtLogoutModel is built from the Context alone; if the server answers with code 1 or 2,
        // MOACALLBACK also posts a LogoutEvent.
        Call<RootModel<SuccessModel>> call = createServer().signOut(new ProtLogoutModel(mContext));
        call.enqueue(new MOACALLBACK<SuccessModel>(logoutCallback));
    }

    /**
     * 首页数据
     * @param username 用户名
     */
    public void getHomePage(String username, final IProcotolCallback<RootModel<HomeModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<HomeModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();

        // bannerSize is read from AppConfig on every call, while iconSize is the value cached in
        // the constructor.
        Call<RootModel<HomeModel>> call = createServer().getHomePageNew(new ProtHomePageModel(mContext, username, iconSize, AppConfig.getInstance(mContext).bannerSize()));
        call.enqueue(new MOACALLBACK<HomeModel>(callback));
    }


    /**
     * 获取全部应用信息
     */
    public void getAllApplication(final IProcotolCallback<RootModel<AllApplicationModel>> callback) {


        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<AllApplicationModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // Sends the cached iconSize with the request; the reply is the full AllApplicationModel.
        Call<RootModel<AllApplicationModel>> call = createServer().getAllApplicationNew(new ProtAllApplicationModel(mContext,iconSize));
        call.enqueue(new MOACALLBACK<AllApplicationModel>(callback));
    }

    /**
     * 查看待办状态
     */
    public Call<RootModel<TodoSetRootModelGroup>> getTodoSet(TodoStatus status, final IProcotolCallback<RootModel<TodoSetRootModelGroup>> callback) {
        // Starts as null, so the offline path can return null; callers must check before
        // cancelling.
        Call<RootModel<TodoSetRootModelGroup>>  getTodoSet = null;
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoSetRootModelGroup>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return null;
        }

        callback.onBegin();
        // status must be non-null, since its getIndex() value is read here to build the request.
        getTodoSet = createServer().getTodoSet(new ProtTodoSetModel(mContext,iconSize,status.getIndex()));

        getTodoSet.enqueue(new MOACALLBACK<TodoSetRootModelGroup>(callback));

        // Handing back the Call lets the caller cancel it; a cancelled call reaches
        // MOACALLBACK.onFailure, which calls onEnd but never onResult.
        return getTodoSet;
    }

    /**
     * 已办列表
     * @param todoType 待办类型
     * @param userName 用户名
     */
    public void getDoneList(String todoType,String userName,int pageIndex,String queryParam,final IProcotolCallback<RootModel<TodoListRootModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoListRootModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // The page size sent is ITEM_NUMBER parsed to an int, 20, while pageIndex comes from the
        // caller.
        Call<RootModel<TodoListRootModel>> call = createServer().getDoneList(new ProtDoneListModel(mContext,userName,todoType,pageIndex,Integer.valueOf(HttpClient.ITEM_NUMBER),queryParam));
        call.enqueue(new MOACALLBACK<TodoListRootModel>(callback));

    }

    /**
     * 查看列表 -- 我经办的
     * @param todoType 待办类型
     * @param userName 用户名
     */
    public void getDoneMineList(int pageIndex,String todoType,String userName,int pageSize,String queryParam,final IProcotolCallback<RootModel<TodoListRootModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoListRootModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // Filled through setters rather than a constructor, so only the fields set below are
        // changed from what MineTodoListModel starts with.
        MineTodoListModel mineTodoListModel = new MineTodoListModel(mContext);
        mineTodoListModel.setPageIndex(pageIndex);
        mineTodoListModel.setPageSize(pageSize);
        mineTodoListModel.setTodoType(todoType == null ? "" : todoType);
        mineTodoListModel.setUserName(userName);
        // setQueryParam is skipped for null and empty strings, so the request model's own value
        // for that field is left in place.
        if(queryParam != null && !"".equals(queryParam)){
            mineTodoListModel.setQueryParam(queryParam);
        }
        Call<RootModel<TodoListRootModel>> call = createServer().getDoneMineList(mineTodoListModel);
        call.enqueue(new MOACALLBACK<TodoListRootModel>(callback));

    }


    /**
     * 待办列表
     * @param todoType 待办类型
     * @param userName 用户名
     */
    public void getTodoList(String todoType, String userName, int pageIndex,String queryParam, final IProcotolCallback<RootModel<TodoListRootModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoListRootModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // No page size is passed here, unlike getDoneList; ProtTodoListModel gets the user, type,
        // page index and query.
        Call<RootModel<TodoListRootModel>> call = createServer().getTodoList(new ProtTodoListModel(mContext, userName, todoType, pageIndex,queryParam));
        call.enqueue(new MOACALLBACK<TodoListRootModel>(callback));
    }

    /**
     *  全部审批列表
     * @param todoType 待办类型
     * @param userName 用户名
     */
    public void getTodoAndDoneList(String todoType, String userName, int pageIndex,String queryParam, final IProcotolCallback<RootModel<TodoListRootModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoListRootModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // Same arguments as getTodoList, sent through ProtTodoAndDoneListModel to a separate
        // endpoint.
        Call<RootModel<TodoListRootModel>> call = createServer().getTodoAndDoneList(new ProtTodoAndDoneListModel(mContext, userName, todoType, pageIndex,queryParam));
        call.enqueue(new MOACALLBACK<TodoListRootModel>(callback));
    }

    /**
     * @param actionId 处理事项Id
     * @param comment  评论内容
     * @param action   审批操作
     */
    public void approval(int actionId, String comment, int action, final IProcotolCallback<RootModel<ResultModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<ResultModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // The three ints and the comment go into ProtApprovalModel unchanged; the reply's data is
        // a ResultModel.
        Call<RootModel<ResultModel>> call = createServer().approval(new ProtApprovalModel(mContext, actionId, comment, action));
        call.enqueue(new MOACALLBACK<ResultModel>(callback));
    }

    /**
     * 查看审批状态
     *
     * @param id --- 待办事项Id
     */
    public void checkApproval(int id, final IProcotolCallback<RootModel<TodoStatusModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoStatusModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        Call<RootModel<TodoStatusModel>> call = createServer().getApprovalStatus(new ProtApprovalStatusModel(mContext, id));
        call.enqueue(new MOACALLBACK<TodoStatusModel>(callback));
    }

    /**
     * 消息列表
     *
     * @param username 用户名
     * @param lastId   列表（数据）最后一条id
     */
    public Call<RootModel<MessageRootModel>> getMessage(String username, String lastId, final IProcotolCallback<RootModel<MessageRootModel>> callback) {
        // Returns null when offline and the enqueued Call otherwise, so the caller can cancel a
        // pending page load.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<MessageRootModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return null;
        }

        callback.onBegin();

        // lastId is passed through to ProtMessageModel; the fourth argument is the fixed string
        // "10".
        Call<RootModel<MessageRootModel>> call = createServer().getMessageList(new ProtMessageModel(mContext, username, lastId, "10"));
        call.enqueue(new MOACALLBACK<MessageRootModel>(callback));
        // Cancelling this Call suppresses onResult, as the handling in MOACALLBACK.onFailure
        // shows.
        return call;
    }

    public void getBadge(final IProcotolCallback<RootModel<BadgeModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<BadgeModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // ProtBadgeModel always receives the fixed string "1" along with the Context.
        Call<RootModel<BadgeModel>> call = createServer().getBadge(new ProtBadgeModel(mContext, "1"));
        call.enqueue(new MOACALLBACK<BadgeModel>(callback));
    }

    public void getNewVersion(final IProcotolCallback<RootModel<VersionModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<VersionModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();

        // The request is a ProtTokenModel, with nothing but what it takes from the Context.
        Call<RootModel<VersionModel>> call = createServer().getNewVersion(new ProtTokenModel(mContext));
        call.enqueue(new MOACALLBACK<VersionModel>(callback));
    }

    public void hasMoreNews(final IProcotolCallback<RootModel<MoreNewsModel>> callback) {

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<MoreNewsModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();

        // Uses the same Context-only ProtTokenModel request as getNewVersion.
        Call<RootModel<MoreNewsModel>> call = createServer().hasMoreNews(new ProtTokenModel(mContext));
        call.enqueue(new MOACALLBACK<MoreNewsModel>(callback));

    }

    public void getTodoDetailInfo(String processId, String todoId, final IProcotolCallback<RootModel<TodoDetailModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoDetailModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        Call<RootModel<TodoDetailModel>> call = createServer().getTotoDetailInfo(new ProTodoModel(mContext, processId, todoId));
        call.enqueue(new MOACALLBACK<TodoDetailModel>(callback));
    }

    public void getTodoUser(String associatedProcessId,String associatedTodoId,String username, final IProcotolCallback<RootModel<TodoDetailBPMUserModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoDetailBPMUserModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        Call<RootModel<TodoDetailBPMUserModel>> call = createServer().getTodoUser(new ProTodoUserModel(mContext, associatedProcessId, associatedTodoId,username));
        call.enqueue(new MOACALLBACK<TodoDetailBPMUserModel>(callback));
    }

    public void getTodoDetailInfoBPM(String processId, String todoId, final IProcotolCallback<RootModel<TodoDetailBPMModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoDetailBPMModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        Call<RootModel<TodoDetailBPMModel>> call = createServer().getTotoDetailInfoBPM(new ProTodoModel(mContext, processId, todoId));
        call.enqueue(new MOACALLBACK<TodoDetailBPMModel>(callback));
    }

    public void submitApproveInfo(String todoId, HashMap<String, String> approveMap, Object data, final IProcotolCallback<RootModel<TodoApprovedModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoApprovedModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // approveMap and data pass straight into ProTodoApprovedModel; this class does not read or
        // change them.
        Call<RootModel<TodoApprovedModel>> call =createServer().submitApprovedInfo(new ProTodoApprovedModel(mContext, todoId, approveMap,data));
        call.enqueue(new MOACALLBACK<TodoApprovedModel>(callback));

    }

    public void getTodoApprovingInfo(String todoId, final IProcotolCallback<RootModel<List<TodoApprovingItemModel>>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<List<TodoApprovingItemModel>>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        Call<RootModel<List<TodoApprovingItemModel>>> call = createServer().getApprovingInfo(new ProApprovingModel(mContext, todoId));
        call.enqueue(new MOACALLBACK<List<TodoApprovingItemModel>>(callback));
    }

    public void getTodoApprovingInfoBPM(String todoId,String processId,String userName, final IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoApprovingItemBPMModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        ProApprovingBPMModel todoApprovingBPMModel = new ProApprovingBPMModel();
        todoApprovingBPMModel.setProcessId(processId);
        todoApprovingBPMModel.setUsername(userName);
        Call<RootModel<TodoApprovingItemBPMModel>> call = createServer().getApprovingInfoBPM(new ProApprovingModel(mContext, todoId, todoApprovingBPMModel));
        call.enqueue(new MOACALLBACK<TodoApprovingItemBPMModel>(callback));
    }

    public void getTodoApproveMembers(String todoId, String processId,String action,String comment, final IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoApprovingItemBPMModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        // Here the nested model carries action and comment instead of username, and goes to the
        // approve-members endpoint.
        ProApprovingBPMModel todoApprovingBPMModel = new ProApprovingBPMModel();
        todoApprovingBPMModel.setProcessId(processId);
        todoApprovingBPMModel.setAction(action);
        todoApprovingBPMModel.setComment(comment);
        Call<RootModel<TodoApprovingItemBPMModel>> call = createServer().getTodoApproveMembers(new ProApprovingModel(mContext, todoId, todoApprovingBPMModel));
        call.enqueue(new MOACALLBACK<TodoApprovingItemBPMModel>(callback));
    }

    public void getTodoApproveMembersSubmit(String todoId, String processId,String participants, final IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoApprovingItemBPMModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        // Here the nested model carries the participants string, sent to the members-submit
        // endpoint.
        ProApprovingBPMModel todoApprovingBPMModel = new ProApprovingBPMModel();
        todoApprovingBPMModel.setProcessId(processId);
        todoApprovingBPMModel.setParticipants(participants);
        Call<RootModel<TodoApprovingItemBPMModel>> call = createServer().getTodoApproveMembersSubmit(new ProApprovingModel(mContext, todoId, todoApprovingBPMModel));
        call.enqueue(new MOACALLBACK<TodoApprovingItemBPMModel>(callback));
    }

    public void getTodoAppendixInfo(String processId, String todoId, final IProcotolCallback<RootModel<String>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<String>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        Call<RootModel<String>> call = createServer().getAppendixData(new ProTodoFjModel(mContext, processId, todoId));
        call.enqueue(new MOACALLBACK<String>(callback));

    }

    public void getTodoAppendixNewInfo(String documentId, String filename,String accessToken, final IProcotolCallback<RootModel<String>> callback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<String>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        Call<RootModel<String>> call = createServer().getAppendixDataNew(new ProTodoFjNewModel(mContext, documentId, filename,accessToken));
        call.enqueue(new MOACALLBACK<String>(callback));
    }

    public void submitQrLogin(String uuid,String token, final IProcotolCallback<RootModel<QrLoginModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<QrLoginModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        // The uuid and token are sent in ProQrLoginModel; submitOkQrLogin sends the same pair with
        // an int status.
        Call<RootModel<QrLoginModel>> call = createServer().submitQrLogin(new ProQrLoginModel(mContext, uuid,token));
        call.enqueue(new MOACALLBACK<QrLoginModel>(callback));
    }


    public void submitOkQrLogin(String uuid,String token,int status,  final IProcotolCallback<RootModel<QrLoginModel>> callback){
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<QrLoginModel>(8, mContext.getString(R.string.toast_network_exception)));
            return;
        }
        callback.onBegin();
        // status is passed to ProQrOKLoginModel as given; both QR methods reply with a
        // QrLoginModel.
        Call<RootModel<QrLoginModel>> call = createServer().submitOKQrLogin(new ProQrOKLoginModel(mContext, uuid,token,status));
        call.enqueue(new MOACALLBACK<QrLoginModel>(callback));
    }

    public void getAdInfo(final IProcotolCallback<RootModel<List<AdModel>>> adCallback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            adCallback.onEnd();
            adCallback.onResult(new RootModel<List<AdModel>>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }
        adCallback.onBegin();

        // This endpoint takes no request body, so nothing from the Context or the caller is sent.
        Call<RootModel<List<AdModel>>> call = createServer().getAdInfo();
        call.enqueue(new MOACALLBACK<List<AdModel>>(adCallback));
    }

    public void getGuanggao(final IProcotolCallback<RootModel<String>> guanggaoCallback) {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            guanggaoCallback.onEnd();
            // Offline reporting here differs from the others: the model comes from the no-argument
            // constructor with only its url set to an empty string, and no code 8 or error message
            // is set.
            RootModel<String> rootModel = new RootModel<String>();
            rootModel.setUrl("");
            guanggaoCallback.onResult(rootModel);
            return;
        }
        guanggaoCallback.onBegin();
        // Like getAdInfo, the request has no body.
        Call<RootModel<String>> call = createServer().getGuanggao();
        call.enqueue(new MOACALLBACK<String>(guanggaoCallback));
    }

    public void getLoginPicCaptcha(final IProcotolCallback<RootModel<GetPicCaptchaModel>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<GetPicCaptchaModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The request is a Context-only ProtTokenModel; the reply's data is a GetPicCaptchaModel.
        Call<RootModel<GetPicCaptchaModel>> call = createServer().getLoginPicCaptcha(new ProtTokenModel(mContext));
        call.enqueue(new MOACALLBACK<GetPicCaptchaModel>(callback));

    }

    public void getLoginSmsCaptcha(String userName, String pass, String picCaptcha, final IProcotolCallback<RootModel> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // Raw RootModel and a raw MOACALLBACK are used, so callers get an untyped data field and
        // must cast it themselves.
        Call<RootModel> call = createServer().getLoginSmsCaptchaNew(new GetLoginSmsCaptchaModel(mContext, userName, pass, picCaptcha));
        call.enqueue(new MOACALLBACK(callback));

    }

    public void smsCaptchaLogin(String smsCaptcha, String username, String picCaptcha, final IProcotolCallback<RootModel<SmsCaptchaLoginBean>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<SmsCaptchaLoginBean>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // Only the SMS captcha is encrypted with RSAUtilNew.encryptByPublic before sending;
        // username and picCaptcha go as given.
        String smsCaptchaLoginEncode = RSAUtilNew.encryptByPublic(smsCaptcha);
        Call<RootModel<SmsCaptchaLoginBean>> call = createServer().smsCaptchaLoginNew(new SmsCaptchaLoginModel(mContext, smsCaptchaLoginEncode, username, picCaptcha));
        call.enqueue(new MOACALLBACK<SmsCaptchaLoginBean>(callback));

    }

    public void setSmsCaptchaLoginPassword(String pass, String username, final IProcotolCallback<RootModel<SetSmsCaptchaLoginPasswordBean>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<SetSmsCaptchaLoginPasswordBean>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The password and username are handed to SetSmsCaptchaLoginPasswordModel as given; this
        // method does not encrypt them.
        Call<RootModel<SetSmsCaptchaLoginPasswordBean>> call = createServer().setSmsCaptchaLoginPassword(new SetSmsCaptchaLoginPasswordModel(mContext, pass, username));
        call.enqueue(new MOACALLBACK<SetSmsCaptchaLoginPasswordBean>(callback));

    }

    public void smsPasswordLogin(String userName, String pass, String ssoToken, final IProcotolCallback<RootModel<SmsPasswordLoginBean>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<SmsPasswordLoginBean>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The ssoToken comes from the caller rather than the Context, together with the user name
        // and password.
        Call<RootModel<SmsPasswordLoginBean>> call = createServer().smsPasswordLoginNew(new SmsPasswordLoginModel(mContext, userName, pass, ssoToken));
        call.enqueue(new MOACALLBACK<SmsPasswordLoginBean>(callback));

    }

    public void getBackPasswordSmsCaptcha(String userName, String picCaptcha, final IProcotolCallback<RootModel> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // Raw-typed like getLoginSmsCaptcha; the user name and picture captcha go into
        // GetBackPasswordSmsCaptchaModel.
        Call<RootModel> call = createServer().getBackPasswordSmsCaptchaNew(new GetBackPasswordSmsCaptchaModel(mContext, userName, picCaptcha));
        call.enqueue(new MOACALLBACK(callback));

    }

    public void getBackPassword(String mobile, String captcha, String newPassword, String userName, final IProcotolCallback<RootModel> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // All four strings go into GetBackPasswordModel in the order mobile, captcha, newPassword,
        // userName.
        Call<RootModel> call = createServer().getBackPasswordNew(new GetBackPasswordModel(mContext, mobile, captcha, newPassword, userName));
        call.enqueue(new MOACALLBACK(callback));

    }

    public void resetPassword(String userName, String newPassword, String mobile, final IProcotolCallback<RootModel> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // Raw-typed; note the argument order differs from getBackPassword: userName, newPassword,
        // mobile.
        Call<RootModel> call = createServer().resetPassword(new ResetPasswordModel(mContext, userName, newPassword, mobile));
        call.enqueue(new MOACALLBACK(callback));

    }

    public void getPasswordRoleTips(final IProcotolCallback<RootModel<String>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<String>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The request is the base ProtRootModel built from the Context; the tips come back as a
        // String.
        Call<RootModel<String>> call = createServer().getPasswordRoleTips(new ProtRootModel(mContext));
        call.enqueue(new MOACALLBACK<String>(callback));

    }

    public void uploadPortrait(File file, final IProcotolCallback<RootModel<String>> callback){

        // Used only to read the device and token fields that become form parts, since a multipart
        // request is not sent as a JSON model.
        ProtTokenModel protToken = new ProtTokenModel(mContext);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                //添加其他信息
                .addFormDataPart("devUUID",protToken.getDevUUID())
                .addFormDataPart("version",protToken.getVersion())
                .addFormDataPart("userToken",protToken.getUserToken())
                .addFormDataPart("ssoToken",protToken.getSsoToken());

        //添加图片信息
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("file", file.getName(), imageBody);

        MultipartBody multipartBody = builder.build();

        // This check runs after the multipart body is assembled, but offline reporting is the same
        // code 8 result as elsewhere.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<String>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The reply's data is a String, as with getPasswordRoleTips.
        Call<RootModel<String>> call = createServer().uploadPortrait(multipartBody);
        call.enqueue(new MOACALLBACK<String>(callback));

    }

    public void batchApprove(List<BatchApproveModel> data,String associatedProcessId, String giveUpReason, final IProcotolCallback<RootModel<TodoApprovedModel>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<TodoApprovedModel>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // ProBatchApproveModel takes giveUpReason before associatedProcessId, the reverse of this
        // method's parameter order.
        Call<RootModel<TodoApprovedModel>> call = createServer().batchApprove(new ProBatchApproveModel(mContext, data, giveUpReason, associatedProcessId));
        call.enqueue(new MOACALLBACK<TodoApprovedModel>(callback));

    }

    public void setDefaultIcon(String code, final IProcotolCallback<RootModel> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // Raw-typed; only the code string and the Context go into SetDefaultIcon.
        Call<RootModel> call = createServer().setDefaultIcon(new SetDefaultIcon(mContext, code));
        call.enqueue(new MOACALLBACK(callback));

    }

    /**
     * Takes a plain Retrofit Callback, so there is no onBegin, onEnd or code mapping; the caller
     * handles the raw ResponseBody itself.
     */
    public void downloadFile(String url,Callback<ResponseBody> callback){

        // Built before the check so that the same Call object can be handed to onFailure when
        // offline.
        Call<ResponseBody> call = createServer().downloadFile(url);
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            call.enqueue(callback);
            return;
        }
        // Offline, onFailure runs synchronously on the caller's thread with a Throwable that has
        // no message or cause, not through MAIN_THREAD.
        callback.onFailure(call,new Throwable());

    }

    public void saveRecord(String todoId,String taskId,String userName,final IProcotolCallback<RootModel> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        Call<RootModel> call = createServer().saveRecord(new SaveRecordModel(mContext, todoId, taskId,userName));
        call.enqueue(new MOACALLBACK(callback));

    }

    public void getRobot(String question,final IProcotolCallback<RootModel<String>> callback){

        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            callback.onEnd();
            callback.onResult(new RootModel<String>(8,
                    mContext.getString(R.string.toast_network_exception)));
            return;
        }

        callback.onBegin();
        // The question is encrypted with RSAUtilNew.encryptByPublic before it goes into
        // RobotModel; the answer comes back as a String.
        Call<RootModel<String>> call = createServer().getRobotNew(new RobotModel(mContext, RSAUtilNew.encryptByPublic(question)));
        call.enqueue(new MOACALLBACK<String>(callback));

    }


    /**
     * Every request except fetchSMSCaptcha gets its service here, always with DEFAULT_TIMEOUT.
     */
    private HttpClientServer createServer() {
        return createServer(DEFAULT_TIMEOUT);
    }

    /**
     * A new OkHttpClient, Retrofit and service proxy are built on each call; no client or service
     * is kept between requests.
     */
    private HttpClientServer createServer(int timeOut) {


        Interceptor loggingInterceptor = new CustmoerHttpLogInterceptor();

        Interceptor headInterceptor = new HeaderInterceptor();

        OkHttpClient okHttpClient;

        // HOST comes from the "oa.server" system property, so whether logging is on depends on
        // that setting matching TEST exactly.
        if (TextUtils.equals(HOST, TEST)) {


            // OkHttp runs application interceptors in the order added, so the logging interceptor
            // sees each request after HeaderInterceptor has run.
            okHttpClient = new OkHttpClient.Builder()

                    .addInterceptor(headInterceptor)

                    .addInterceptor(loggingInterceptor)

                    .connectTimeout(timeOut, TimeUnit.SECONDS)

                    .writeTimeout(timeOut, TimeUnit.SECONDS)

                    .readTimeout(timeOut, TimeUnit.SECONDS)

                    .build();
        } else {

            // The same client as above minus the logging interceptor.
            okHttpClient = new OkHttpClient.Builder()

                    .addInterceptor(headInterceptor)

                    .connectTimeout(timeOut, TimeUnit.SECONDS)

                    .writeTimeout(timeOut, TimeUnit.SECONDS)

                    .readTimeout(timeOut, TimeUnit.SECONDS)

                    .build();

        }
        // Gson parses bodies into the RootModel types declared on HttpClientServer, and
        // MAIN_THREAD moves every enqueue callback onto the UI thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build();

        return retrofit.create(HttpClientServer.class);

    }


    /**
     * An inner class, so it reads the outer mContext for error strings; it turns each Retrofit
     * outcome into exactly one onEnd and at most one onResult.
     */
    private class MOACALLBACK<T> implements Callback<RootModel<T>> {

        private IProcotolCallback<RootModel<T>> mCallback;

        public MOACALLBACK(IProcotolCallback<RootModel<T>> callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(Call<RootModel<T>> call, Response<RootModel<T>> response) {

            // onEnd comes first on every reply path, so the caller can stop its progress display
            // before handling the result.
            mCallback.onEnd();

            // Retrofit gives a null body for HTTP error statuses, so those reach the null branch
            // below rather than onFailure.
            RootModel<T> model = response.body();

            if (model == null) {
                // A missing body becomes a fresh RootModel with code 7 and a fixed message.
                mCallback.onResult(new RootModel<T>(7, "数据为空"));
                return;
            }

            // Codes 1 and 2 are both treated as logged out: the message is replaced and a
            // LogoutEvent goes to the default EventBus before the callback gets the result.
            if (model.getCode() == 1 || model.getCode() == 2) {
                model.setMessage("用户已登出，请重新登录");
                EventBus.getDefault().post(new LogoutEvent());
            } else if (model.getCode() == 4) {
                // Codes 4, 5 and 6 get fixed messages; any other code keeps the message the server
                // sent.
                model.setMessage("信息缺失");
            } else if (model.getCode() == 5) {
                model.setMessage("系统错误");
            } else if (model.getCode() == 6) {
                model.setMessage("参数错误");
            }

            // response.body() returns the same model adjusted above, so the rewritten message is
            // what the callback sees.
            mCallback.onResult(response.body());

        }

        @Override
        public void onFailure(Call<RootModel<T>> call, Throwable t) {

            // Called before the cancellation test, so even a cancelled call ends its progress
            // state.
            mCallback.onEnd();

            // A cancelled call, such as one cancelled through the Call returned by getTodoSet or
            // getMessage, gets no onResult at all.
            if (call.isCanceled()) return;


            Throwable throwable = t;

            // t ends up as the throwable directly wrapping the innermost cause
            while (throwable.getCause() != null) {
                t = throwable;
                throwable = throwable.getCause();
            }

            RootModel<T> rootModel;

            // After the loop, t is the original throwable if it has no cause. Otherwise t is the
            // one directly wrapping the innermost cause. For example, with A caused by B caused by
            // C, the timeout test is made on B and on C, the innermost cause.
            if (t instanceof SocketTimeoutException || throwable instanceof SocketTimeoutException) {
                // A timeout at either of the two inspected levels gives code 10 with the timeout
                // text.
                rootModel = new RootModel<>(10, mContext.getString(R.string.toast_request_time_out));
            } else {
                // Any other failure, including one whose timeout sits deeper than those two
                // levels, gives code 9 with the general request-error text.
                rootModel = new RootModel<>(9, mContext.getString(R.string.toast_request_error));
            }

            // Exactly one onResult follows onEnd for every call that was not cancelled.
            mCallback.onResult(rootModel);

        }
    }

}
