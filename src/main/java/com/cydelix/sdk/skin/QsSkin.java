/*
 * Lists the available skins, each tied to a skin file name that setSkinName can change on the
 * single shared enum constant.
 */
package com.cydelix.sdk.skin;

/**
 * 换肤
 */

public enum QsSkin {

    /**
     * 红色风格
     */
    SKIN_RED("skin_red.skin");

    String skinName;

    QsSkin(String skinName) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }
}
