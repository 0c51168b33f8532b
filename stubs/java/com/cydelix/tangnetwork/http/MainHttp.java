// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): the requests of the
// remote-control server. Each request is answered from the box registry of
// standin.nativehost.TVBoxHost, and the result reaches the sinks of MainHttpBusiness
// asynchronously, on the main looper.
package com.cydelix.tangnetwork.http;

import com.cydelix.tangnetwork.callbackBean.CbBoxAccountStatus;
import com.cydelix.tangnetwork.callbackBean.CbMeetingInfo;
import com.cydelix.tangnetwork.callbackBean.CbRemoteServerList;
import com.cydelix.tangnetwork.http.resp.RespBoxAccountStatus;
import com.cydelix.tangnetwork.http.resp.RespMeetingInfo;
import com.cydelix.tangnetwork.httpwrapper.MainHttpBusiness;

import standin.nativehost.TVBoxHost;

public class MainHttp {
    /** Address of the remote-control server that the box host plays. */
    public static final String RC_SERVER = "rc.standin:8686";
    /** Return code of a meeting that the server doesn't know. */
    public static final int MEETING_NOT_FOUND = 404;

    private static String env = "";

    private final MainHttpBusiness business;

    public MainHttp(MainHttpBusiness business) {
        this.business = business;
    }

    public static void setENV(String environment) {
        env = environment == null ? "" : environment;
    }

    public static String getENV() {
        return env;
    }

    public void getRemoteServerList() {
        business.deliver("onCbRemoteServerList",
                new CbRemoteServerList(true, 0, "{\"ServerList\":[\"" + RC_SERVER + "\"]}"));
    }

    public void checkBoxAccountStatus(String boxId) {
        int status = TVBoxHost.hasBox(boxId) ? 0 : 1;
        business.deliver("onCbBoxAccountStatus", new CbBoxAccountStatus(true, 0, new RespBoxAccountStatus(status)));
    }

    public void getMeetingInfo(String type, String conferenceId, String userId, boolean isHost, String language) {
        TVBoxHost.Conference conf = null;
        try {
            conf = TVBoxHost.getConference(Long.parseLong(conferenceId));
        } catch (NumberFormatException e) {
            conf = null;
        }
        RespMeetingInfo info;
        if (conf == null) {
            info = new RespMeetingInfo(MEETING_NOT_FOUND, "conference " + conferenceId + " not found", null);
        } else {
            info = new RespMeetingInfo(0, "ok", new RespMeetingInfo.Contents(conf.title, conf.hostName,
                    conf.startTime, conf.endTime, conf.hostPcode, conf.attendeePcode));
        }
        business.deliver("onCbMeetingInfo", new CbMeetingInfo(true, 0, info));
    }
}
