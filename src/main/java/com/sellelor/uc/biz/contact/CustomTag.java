/*
 * Describes one user-defined profile field and its value for a user. Equality and hash rest on
 * tagId alone and require the exact same class. Ordering rests on tag_order ascending, so sorting
 * a list arranges the fields by tag_order.
 */
package com.sellelor.uc.biz.contact;

import com.sellelor.uc.thrift.InputType;

import java.io.Serializable;

/**
 * 用户自定义字段
 */
public class CustomTag implements Serializable, Comparable<CustomTag> {

    public int tagId;// 字段ID
    public InputType inputType;
    public String tag_code;
    public String tagName;// 字段名称
    public String tagValue;// 字段值
    public int tagType;// 字段类型
    public int tagFlag;// 字段权限标识
    public int tagScope;// 字段数据范围
    public int userId;// 用户ID
    public boolean dialout_able;//是否支持呼叫中心
    public int state;//字段状态
    public int is_edit;
    public int value_length;
    public int tag_order;

    /**
     * 是否可编辑
     */
    public boolean isEditAble(){
        // Only is_edit equal to 1 gives true; any other value gives false.
        return is_edit == 1;
    }

    public boolean notNull(){
        // Returns false only when tagScope is 1, and true for every other value.
        return tagScope != 1;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + tagId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CustomTag other = (CustomTag) obj;
        if (tagId != other.tagId)
            return false;
        return true;
    }

    @Override
    public int compareTo(CustomTag another) {
        // Two tags with the same tag_order compare as 0 even when their tagIds differ and equals
        // is false.
        if( tag_order > another.tag_order ){
            return 1;
        }else if( tag_order < another.tag_order ){
            return -1;
        }
        return 0;
    }

}
