/*
 * Holds the home screen payload: banners with their ratio, application entries, the full
 * application groups, news items, counts and flags, and a uid and token pair. Most counts and
 * flags are stored as strings and are not parsed here. decryptSomeField calls each NewsModel's own
 * method of the same name, and the getters return the items in whatever state they are in at that
 * moment.
 */
package cn.dranevex.mobileoa.model;

import java.io.Serializable;
import java.util.List;

public class HomeModel implements Serializable {

    /**
     * Neither constructor sets this, so it stays 0.0 until setBannerRatio is called.
     */
    private float bannerRatio;
    private String qsUid;
    private String qsToken;
    private String todoNum;
    private String unreadNews;
    private String personalUrl;
    private String showMoreBtn;
    private String showSSOQrLoginBtn;
    /**
     * Neither constructor sets this list, and toString leaves it and bannerRatio out.
     */
    private List<AllApplicationList> allApplicationList;
    private List<BannerModel> bannerList;
    private List<NewsModel> news;
    private List<ApplicationModel> applicationList;

    public HomeModel() {

    }

    public List<AllApplicationList> getAllApplicationList() {
        return allApplicationList;
    }

    public void setAllApplicationList(List<AllApplicationList> allApplicationList) {
        this.allApplicationList = allApplicationList;
    }

    /**
     * Leaves bannerRatio at 0 and allApplicationList null.
     */
    public HomeModel(String qsUid, String qsToken, List<BannerModel> bannerList, List<ApplicationModel> applicationList, List<NewsModel> news, String todoNum, String unreadNews, String personalUrl, String showMoreBtn, String showSSOQrLoginBtn) {
        this.qsUid = qsUid;
        this.qsToken = qsToken;
        this.bannerList = bannerList;
        this.applicationList = applicationList;
        this.news = news;
        this.todoNum = todoNum;
        this.unreadNews = unreadNews;
        this.personalUrl = personalUrl;
        this.showMoreBtn = showMoreBtn;
        this.showSSOQrLoginBtn = showSSOQrLoginBtn;
    }

    public List<BannerModel> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerModel> bannerList) {
        this.bannerList = bannerList;
    }

    public List<ApplicationModel> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(List<ApplicationModel> applicationList) {
        this.applicationList = applicationList;
    }

    public List<NewsModel> getNews() {
        return news;
    }

    public void setNews(List<NewsModel> news) {
        this.news = news;
    }

    public String getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(String todoNum) {
        this.todoNum = todoNum;
    }

    public String getUnreadNews() {
        return unreadNews;
    }

    public void setUnreadNews(String unreadNews) {
        this.unreadNews = unreadNews;
    }

    public String getPersonalUrl() {
        return personalUrl;
    }

    public void setPersonalUrl(String personalUrl) {
        this.personalUrl = personalUrl;
    }

    public String getQsUid() {
        return qsUid;
    }

    public void setQsUid(String qsUid) {
        this.qsUid = qsUid;
    }

    public String getQsToken() {
        return qsToken;
    }

    public void setQsToken(String qsToken) {
        this.qsToken = qsToken;
    }

    public String getShowMoreBtn() {
        return showMoreBtn;
    }

    public void setShowMoreBtn(String showMoreBtn) {
        this.showMoreBtn = showMoreBtn;
    }

    public String getShowSSOQrLoginBtn() {
        return showSSOQrLoginBtn;
    }

    public void setShowSSOQrLoginBtn(String showSSOQrLoginBtn) {
        this.showSSOQrLoginBtn = showSSOQrLoginBtn;
    }

    public float getBannerRatio() {
        return bannerRatio;
    }

    public void setBannerRatio(float bannerRatio) {
        this.bannerRatio = bannerRatio;
    }

    @Override
    public String toString() {
        return "HomeModel{" +
                "qsUid='" + qsUid + '\'' +
                ", qsToken='" + qsToken + '\'' +
                ", bannerList=" + bannerList +
                ", applicationList=" + applicationList +
                ", news=" + news +
                ", todoNum='" + todoNum + '\'' +
                ", unreadNews='" + unreadNews + '\'' +
                ", personalUrl='" + personalUrl + '\'' +
                ", showMoreBtn='" + showMoreBtn + '\'' +
                ", showSSOQrLoginBtn='" + showSSOQrLoginBtn + '\'' +
                '}';
    }

    /**
     * Does nothing when news is null and makes no calls for an empty list; nothing records whether
     * it has already run, so a second call runs each item's method again.
     */
    public void decryptSomeField() {
        if (news != null) {
            // A null element in the list throws NullPointerException at this call.
            for (NewsModel newsModel : news) {
                newsModel.decryptSomeField();
            }
        }
    }

}
