package com.sellelor.sdk.control.sdk;

/**
 * SDK内部保存的入会信息，LoginInfoData保存其拷贝
 */
public class JoinConferenceInfoImpl extends JoinConferenceInfo implements Cloneable {

    public JoinConferenceInfoImpl(String name, String pcode, String mobile) {
        super(name, pcode, mobile);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
