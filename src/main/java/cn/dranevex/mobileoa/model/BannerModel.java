/*
 * Describes one banner: its name, picture address, target URL and whether it can be clicked. Gson
 * reads the clickable field through BooleanTypeAdapter rather than its default boolean handling,
 * and the class is Serializable.
 */
package cn.dranevex.mobileoa.model;

import cn.dranevex.mobileoa.support.BooleanTypeAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

public class BannerModel implements Serializable {

    private String bannerName;
    /**
     * The annotation applies to this field only; the JSON forms it accepts are handled in
     * BooleanTypeAdapter.
     */
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean clickable;
    private String bannerPicAddr;
    private String bannerUrl;

    /**
     * This constructor leaves clickable false and the URL null.
     */
    public BannerModel(String bannerName, String bannerPicAddr) {
        this.bannerName = bannerName;
        this.bannerPicAddr = bannerPicAddr;
    }

    public BannerModel(String bannerName, boolean clickable, String bannerPicAddr, String bannerUrl) {
        this.bannerName = bannerName;
        this.clickable = clickable;
        this.bannerPicAddr = bannerPicAddr;
        this.bannerUrl = bannerUrl;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getBannerPicAddr() {
        return bannerPicAddr;
    }

    public void setBannerPicAddr(String bannerPicAddr) {
        this.bannerPicAddr = bannerPicAddr;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    @Override
    public String toString() {
        return "BannerModel{" +
                "bannerName='" + bannerName + '\'' +
                ", clickable=" + clickable +
                ", bannerPicAddr='" + bannerPicAddr + '\'' +
                ", bannerUrl='" + bannerUrl + '\'' +
                '}';
    }
}
