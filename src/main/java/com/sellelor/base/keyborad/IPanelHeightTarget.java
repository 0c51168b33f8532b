package com.sellelor.base.keyborad;

/**
 * 对面板高度进行控制额接口
 */
public interface IPanelHeightTarget {

    /**
     * 获取需要设置高度的面板当前高度,用于首次展示时获取高度
     * @return
     */
    int getHeight();

    /**
     * 更新高度
     * @param height
     */
    void refreshHeight(int height);

    /**
     * 键盘是否正在展示，用于保存键盘高度
     * @param showing
     */
    void onKeyboardShowing(boolean showing);
}
