/*
 * Holds the extended profile of a contact, including call-center settings and a list of
 * user-defined tags, and looks up tags by code. Both lookups walk user_tags in order, skip null
 * entries and stop at the first tag whose tag_code matches. user_tags is transient, so after Java
 * deserialization it is null and both lookups return null.
 */
package com.sellelor.uc.biz.contact;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class ContacterDetail implements Serializable {
    private static final long serialVersionUID = -5628055323552403524L;

    public String workPhone;
    public String mobile; // 用户手机号
    public String email; // 用户email
    public long birthday; // 用户生日
    public int sex; // 用户性别
    public int role;
    public long employedDate; // 入职日期
    public int fellowNum; // 同事关注

    public int superiorID; // 领导id
    public String superiorName; // 领导名字
    public String superiorAvatarUrl; // 领导头像url
    public int todoTaskStatus;
    
    public String namePinyinFull;

    /** 是否是LDAP用户 */
    public boolean isLDAP;
    public int pbxStatus;// 呼叫中心状态
    public String pbxNumber;// 呼叫中心号码
    //用户自定义字段
    public transient List<CustomTag> user_tags;


    public boolean canUsePBX(){
        // Any nonzero status counts as enabled, negatives included.
        return pbxStatus != 0;
    }

    public String getPBXExtNumber(){
        // Returns null for a null or empty list or when no tag carries the extension code; a
        // matching tag whose tagValue is null also yields null.
        if( user_tags != null && user_tags.size() > 0 ){
            String value = null;
            Iterator<CustomTag> it = user_tags.iterator();
            while (true){
                CustomTag tag;
                if( !it.hasNext() ){
                    break;
                }else if( (tag = it.next()) == null ){
                    continue;
                }else if( "tag_u_pbx_extension".equals(tag.tag_code) ){
                    value = tag.tagValue;
                    break;
                }
            }
            return value;
        }else{
            return null;
        }
    }

    public CustomTag getCustomTag(String tagCode) {
        CustomTag result = null;
        // A null or empty code returns null without scanning the list.
        if ( TextUtils.isEmpty(tagCode) ) {
            return result;
        }

        if (user_tags != null && user_tags.size() > 0) {
            Iterator<CustomTag> iterator = user_tags.iterator();
            CustomTag temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp == null) {
                    continue;
                } else if (tagCode.equals(temp.tag_code)) {
                    result = temp;
                    break;
                }
            }
        }
        return result;
    }
}
