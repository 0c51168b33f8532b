package com.cydelix.http.util;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.biz.resp.JoinConferenceResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.net.http.req.ReqContactsList;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.SearchContactsData;
import com.cydelix.sdk.ConferenceReq;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The requests of the meeting screens to the meeting servers. Each runs off the main thread and
 * answers its subscriber on the main thread.
 */
public class HttpMethods {
    private static HttpMethods instance;
    private final Scheduler mainThread;

    interface UniformApi {
        @FormUrlEncoded
        @POST("conference/join")
        Observable<BaseResponse<JoinConferenceResp>> joinConference(@Field("conferenceId") String conferenceId,
                @Field("password") String password, @Field("userName") String userName, @Field("email") String email,
                @Field("hosterId") String hosterId, @Field("from") String from);

        @POST("contacts/list")
        Observable<BaseResponse<ContactsListData>> getContactsList(@Body ReqContactsList req);

        @GET("contacts/addressbook")
        Observable<BaseResponse<ContactListResp>> getAddressBook(@Query("userId") String userId);

        @POST("contacts/addressbook/upload")
        Observable<BaseResponse<String>> uploadAddressBook(@Query("userId") String userId,
                @Body List<ContactListResp.DataBean> contacts);

        @POST("contacts/addressbook/delete")
        Observable<BaseResponse<String>> deleteAddressBook(@Query("userId") String userId);

        @GET("contacts/search")
        Observable<BaseResponse<SearchContactsData>> searchContacts(@Query("userId") String userId,
                @Query("key") String key, @Query("cid") String cid);
    }

    interface MeetServiceApi {
        @GET("enterprise/node")
        Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(@Query("nodeId") String nodeId,
                @Query("meetingId") String meetingId, @Query("cid") String cid);

        @GET("enterprise/contacts")
        Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(@Query("orgId") String orgId,
                @Query("limit") String limit, @Query("puid") String puid);
    }

    interface MeetnowApi {
        @GET("conference/link")
        Observable<String> getConfLinkToUC(@Query("conferenceId") String conferenceId, @Query("pcode2") String pcode2,
                @Query("userId") String userId, @Query("userName") String userName);
    }

    interface StatisticApi {
        @POST("survey/feedback")
        Observable<BaseResponse<String>> feedback(@Body FeedbackRequest request);
    }

    private HttpMethods() {
        final Handler handler = new Handler(Looper.getMainLooper());
        mainThread = Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    private <T> void run(Observable<BaseResponse<T>> request, BaseSubscriber<T> subscriber) {
        request.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe(subscriber);
    }

    public void joinConference(ConferenceReq req, BaseSubscriber<JoinConferenceResp> subscriber) {
        run(RetrofitUtil.initForceUpgradeRetrofit().create(UniformApi.class).joinConference(req.getConferenceId(),
                req.getPwd(), req.getName(), req.getEmail(), req.getHosterId(), req.getFrom()), subscriber);
    }

    public void getContactsList(ReqContactsList req, BaseSubscriber<ContactsListData> subscriber) {
        run(RetrofitUtil.initRetrofit().create(UniformApi.class).getContactsList(req), subscriber);
    }

    /** The copy of the user's address book kept on the server. */
    public void getAddressBook(String userId, BaseSubscriber<ContactListResp> subscriber) {
        run(RetrofitUtil.initRetrofit().create(UniformApi.class).getAddressBook(userId), subscriber);
    }

    /** Replaces the server's copy of the user's address book. */
    public void uploadAddressBook(String userId, List<ContactListResp.DataBean> contacts, BaseSubscriber<String> subscriber) {
        run(RetrofitUtil.initRetrofit().create(UniformApi.class).uploadAddressBook(userId, contacts), subscriber);
    }

    public void deleteAddressBook(String userId, BaseSubscriber<String> subscriber) {
        run(RetrofitUtil.initRetrofit().create(UniformApi.class).deleteAddressBook(userId), subscriber);
    }

    public void searchContacts(String userId, String key, String cid, BaseSubscriber<SearchContactsData> subscriber) {
        run(RetrofitUtil.initRetrofit().create(UniformApi.class).searchContacts(userId, key, cid), subscriber);
    }

    public void getNodeInfoById(String nodeId, String meetingId, String cid, BaseSubscriber<EnterpriseContactsData> subscriber) {
        run(RetrofitUtil.initMeetingServiceRetrofit().create(MeetServiceApi.class).getNodeInfoById(nodeId, meetingId, cid),
                subscriber);
    }

    public void getAllContactsByOrgId(String orgId, String limit, String puid, BaseSubscriber<GetAllContactsResp> subscriber) {
        run(RetrofitUtil.initMeetingServiceRetrofit().create(MeetServiceApi.class).getAllContactsByOrgId(orgId, limit, puid),
                subscriber);
    }

    /**
     * The meeting link comes as plain text.
     */
    public void getConfLinkToUC(ConfLinkToUCReq req, BaseSubscriber<String> subscriber) {
        run(RetrofitUtil.initMeetnowRetrofit().create(MeetnowApi.class)
                .getConfLinkToUC(req.getConferenceId(), req.getPcode2(), req.getUserId(), req.getUserName())
                .map(new Func1<String, BaseResponse<String>>() {
                    @Override
                    public BaseResponse<String> call(String link) {
                        BaseResponse<String> resp = new BaseResponse<>();
                        resp.setStatus(0);
                        resp.setResult(link);
                        return resp;
                    }
                }), subscriber);
    }

    public void feedback(FeedbackRequest request, BaseSubscriber<String> subscriber) {
        run(RetrofitUtil.initStatisticRetrofit().create(StatisticApi.class).feedback(request), subscriber);
    }
}
