// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): meeting info result
// (return code 0: found).
package com.cydelix.tangnetwork.http.resp;

public class RespMeetingInfo {
    private final int returnCode;
    private final String resultString;
    private final Contents contents;

    public RespMeetingInfo(int returnCode, String resultString, Contents contents) {
        this.returnCode = returnCode;
        this.resultString = resultString;
        this.contents = contents;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getResultString() {
        return resultString;
    }

    public Contents getContents() {
        return contents;
    }

    public static class Contents {
        private final String conferenceTitle;
        private final String confHostName;
        private final String startTime;
        private final String endTime;
        private final String pcode1;
        private final String pcode2;

        public Contents(String conferenceTitle, String confHostName, String startTime, String endTime,
                        String pcode1, String pcode2) {
            this.conferenceTitle = conferenceTitle;
            this.confHostName = confHostName;
            this.startTime = startTime;
            this.endTime = endTime;
            this.pcode1 = pcode1;
            this.pcode2 = pcode2;
        }

        public String getConferenceTitle() {
            return conferenceTitle;
        }

        public String getConfHostName() {
            return confHostName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPcode1() {
            return pcode1;
        }

        public String getPcode2() {
            return pcode2;
        }
    }
}
