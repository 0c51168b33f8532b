/*
 * Process-wide singleton that holds the current MarketInfo and decides whether the post-conference
 * marketing page should be shown. udpateCheckCondition stores the switches. needShowMarketInfo
 * compares them with a show count and a last-show time kept through SharedUtils under
 * "showMarketCount" and "showMarketTime". updateInfo, called when the page is displayed, writes
 * the current time and increments the count.
 */
package com.cydelix.tangmeeting.market;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtils;

import java.util.Date;

public class MarketService {
    /**
     * volatile, so the double-checked creation in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile MarketService instance;

    private MarketService() {}
    private MarketInfo marketInfo;
    private boolean afterConferenceMarketing = false;
    /**
     * These defaults apply until udpateCheckCondition is called.
     */
    private int afterConferenceMarketingMaxNumber = 3;
    private boolean hasTimeBook = false;

    private static String TAG = "MarketService";

    public static MarketService getInstance() {
        if(instance == null) {
            synchronized(MarketService.class) {
                if(instance == null)
                    instance = new MarketService();
            }
        }

        return instance;
    }

    public void setMarketInfo(MarketInfo info) {
        this.marketInfo = info;
    }

    public MarketInfo getMarketInfo() {
        return this.marketInfo;
    }

    public void udpateCheckCondition(boolean afterConferenceMarketing, int afterConferenceMarketingMaxNumber, boolean hasTimeBook) {
        LogUtil.i(TAG, "afterConferenceMarketing:" + afterConferenceMarketing + ", maxNumber:" + afterConferenceMarketingMaxNumber + ", hasTimebook:" + hasTimeBook);
        this.afterConferenceMarketing = afterConferenceMarketing;
        this.afterConferenceMarketingMaxNumber = afterConferenceMarketingMaxNumber;
        this.hasTimeBook = hasTimeBook;
    }

    public boolean needShowMarketInfo() {
        // Never shown when hasTimeBook is set or post-conference marketing is switched off.
        if(hasTimeBook || !afterConferenceMarketing)
            return false;

        int times = (int)SharedUtils.get(TangSdkApp.getAppContext(), "showMarketCount", 0);
        LogUtil.i(TAG, "market times before: " + times);
        // A count of 0 means the page has never been shown, so it is shown as soon as the switches
        // allow.
        if(times == 0) {
            return true;
        }
        // Example: max 3, count 2, last shown 8 days ago gives days 8 and returns true. A count of
        // 3, or a gap of 6 days, returns false. Integer division truncates, so 6 days and 23 hours
        // counts as 6.
        if(times < afterConferenceMarketingMaxNumber) {
            String timeStr = (String)SharedUtils.get(TangSdkApp.getAppContext(), "showMarketTime", "");
            Date date = CommonUtil.parseDate(timeStr);
            // A missing or unparseable stored time gives null, and the page is not shown.
            if(date != null) {
                Date now = new Date();
                long days = (now.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);
                if(days >= 7) {
                    return true;
                }
            }
        }

        return false;
    }

    public void updateInfo() {
        String dateStr = CommonUtil.dateToString(new Date());
        // The stored string has to be readable by CommonUtil.parseDate for the seven-day check in
        // needShowMarketInfo to pass.
        SharedUtils.put(TangSdkApp.getAppContext(), "showMarketTime", dateStr);
        int times = (int)SharedUtils.get(TangSdkApp.getAppContext(), "showMarketCount", 0);
        times += 1;
        LogUtil.i(TAG, "market times: " + times);
        SharedUtils.put(TangSdkApp.getAppContext(), "showMarketCount", times);
    }
}
