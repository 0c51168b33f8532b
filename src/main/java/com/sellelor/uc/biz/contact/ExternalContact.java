package com.sellelor.uc.biz.contact;

import java.io.Serializable;

/**
 * 组织外的参与人：一个邮箱或电话号码。type与会议成员的partType相同（2 邮箱，3 电话）；
 * 两个外部联系人类型和内容相同即为同一个
 */
public class ExternalContact implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte type;
    private final String content;

    public ExternalContact(byte type, String content) {
        this.type = type;
        this.content = content;
    }

    public byte getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExternalContact)) {
            return false;
        }
        ExternalContact other = (ExternalContact) o;
        return type == other.type && (content == null ? other.content == null : content.equalsIgnoreCase(other.content));
    }

    @Override
    public int hashCode() {
        return type * 31 + (content == null ? 0 : content.toLowerCase().hashCode());
    }

    @Override
    public String toString() {
        return content;
    }
}
