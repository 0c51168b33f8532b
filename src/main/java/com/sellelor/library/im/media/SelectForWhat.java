/*
 * Serializable bundle of media selection settings: single or multiple choice, limits on count,
 * size and duration, and which media kinds to load. It also holds the compression and bottom bar
 * flags, the confirm button text, and how the result is returned. returnAction chooses between
 * delivering through onFinish and through an activity result, as read by isReturnForCallBack and
 * isReturnForResult.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.os.Bundle;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.data.BaseData;

import java.io.Serializable;
import java.util.List;

public class SelectForWhat implements Serializable {
    protected static final String TAG = "SelectForWhat";
    private boolean isSingleSelect = false;
    /**
     * The product evaluates to 209715200.
     */
    private int maxSize = 200 * 1024 * 1024;
    private int maxCount = 8;
    private int maxDuration = 60;
    private boolean autoCompress = true;
    private boolean isShowBottomBar = true;
    private boolean isLoadImage = true;
    private boolean isLoadVideo = false;
    /*
     * 默认0通过onfinish 回调接口传递数据
     * 1-通过onActivitResult回调接口传递数据
     */
    private int returnAction = 0;
    private String confirmSelectBtnText;//确定选择按钮文本

    /**
     * The default body only logs the bundle and list at error level. A subclass has to override it
     * to act on the selected data.
     */
    public void onFinish(Context context, Bundle bundle, List<BaseData> dataList) {
        LogUtil.e(TAG, "onFinish->invalid call to not implemented method: %s, %s", bundle, dataList);
    }

    public boolean isSingleSelect() {
        return isSingleSelect;
    }

    public void setSingleSelect(boolean isSingleSelect) {
        this.isSingleSelect = isSingleSelect;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public boolean isAutoCompress() {
        return autoCompress;
    }

    public void setAutoCompress(boolean autoCompress) {
        this.autoCompress = autoCompress;
    }

    public boolean isShowBottomBar() {
        return isShowBottomBar;
    }

    public void setShowBottomBar(boolean isShowBottomBar) {
        this.isShowBottomBar = isShowBottomBar;
    }

    public boolean isLoadImage() {
        return isLoadImage;
    }

    public void setLoadImage(boolean isLoadImage) {
        this.isLoadImage = isLoadImage;
    }

    public boolean isLoadVideo() {
        return isLoadVideo;
    }

    public void setLoadVideo(boolean isLoadVideo) {
        this.isLoadVideo = isLoadVideo;
    }

    public int getReturnAction() {
        return returnAction;
    }

    public void setReturnAction(int returnAction) {
        this.returnAction = returnAction;
    }

    public String getConfirmSelectBtnText() {
        return confirmSelectBtnText;
    }

    public void setConfirmSelectBtnText(String confirmSelectBtnText) {
        this.confirmSelectBtnText = confirmSelectBtnText;
    }

    /**
     * Only the value 1 selects the result path and only 0 the callback path; any other
     * returnAction makes both checks false.
     */
    public boolean isReturnForResult() {
        return returnAction == 1;
    }

    public boolean isReturnForCallBack() {
        return returnAction == 0;
    }
}
