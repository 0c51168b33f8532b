/*
 * Represents one conference participant: a directory member keyed by user id, an email address, or
 * a telephone contact. The value of partType (1, 2 or 3) decides which fields identify the
 * participant. Static factories build instances from a local contact, an external contact, a JSON
 * phone tag or a bare user id. getKey, equals and hashCode identify a participant by the field its
 * type selects. compareTo orders participants by getSortValue: the logged-in user first, then by
 * role, then joined participants before those not joined.
 */
package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferencePart implements Serializable, Comparable<ConferencePart>
{

    private static final long serialVersionUID = -396795572150438297L;

    public static final String TAG = ConferencePart.class.getSimpleName();

    public int userID; //普通成员userId

    /**
     * Only the values 2 and 3 affect ordering in getSortValue; any other value falls through to
     * the join-state ranks.
     */
    public byte role;

    public byte partType; //类型：1 普通成员，2 邮箱，3 电话

    public String phoneNumber; //普通成员电话号码

    public String workphone;

    public String email; //普通成员邮箱

    public String realName; //普通成员名字

    public String avatarUrl; //普通成员头像

    public String deptName;

    public String position;

    /**
     * For telephone participants a nonzero phoneId takes priority over the contacter's raw id in
     * getKey; 0 counts as unset.
     */
    public int phoneId;

    /**
     * When no earlier rank applies, joined participants rank 4 and the rest rank 5 in
     * getSortValue.
     */
    public boolean joinState;

    public int inviteState;

    /**
     * Set here only by fromTelephoneTag; toString shows its display name and equals compares it
     * for type 3.
     */
    public PhoneContacter phoneContacter; //电话成员
    
    @Override
    public String toString()
    {
        switch (partType)
        {
            case 1:
                return String.valueOf(userID);

            case 2:
                return String.valueOf(email);

            // With a null phoneContacter there is no return here, so control falls through to
            // default and the user id string is returned.
            case 3:
                if (phoneContacter != null)
                    return String.valueOf(phoneContacter.getDisplayName());

            default:
                return String.valueOf(userID);
        }
    }

    /**
     * 从本地contacter转换成ConferencePart,需要查询详情得到电话内容
     */
    public static final ConferencePart fromContacter(Contacter contacter)
    {
        ConferencePart part = new ConferencePart();

        part.userID = contacter.userID;

        LogUtil.i(TAG, "fromContacter ===>" + contacter.userID + ":" + contacter.realName);
        // Without cached detail, the detail is fetched through the contact DAO before returning,
        // so this call does a lookup.
        if (null == contacter.detail)
        {
            // 需要查询详细
            // 查询contact的详情
            ReturnMessage message = AppFactory.getContacterDAO().queryContacterDetail(contacter.userID);
            // On success only non-empty values are copied, so these fields may stay null; on
            // failure all three become empty strings.
            if (message.isSuccessFul())
            {
                ContacterDetail detail = (ContacterDetail)message.body;
                if (!TextUtils.isEmpty(detail.mobile))
                {
                    part.phoneNumber = detail.mobile;
                }
                if (!TextUtils.isEmpty(detail.workPhone))
                {
                    part.workphone = detail.workPhone;
                }
                if (!TextUtils.isEmpty(detail.email))
                {
                    part.email = detail.email;
                }

                LogUtil.i(TAG, "fromContacter ==null  contacter.detail=>" + part.phoneNumber + ":" + part.workphone);

            }
            else
            {
                part.email = "";
                part.phoneNumber = "";
                part.workphone = "";
            }
        }
        else
        {
            // Cached detail is used directly, with null values turned into empty strings.
            part.email = (contacter.detail.email == null ? "" : contacter.detail.email);
            part.phoneNumber = (contacter.detail.mobile == null ? "" : contacter.detail.mobile);
            part.workphone = (contacter.detail.workPhone == null ? "" : contacter.detail.workPhone);
            LogUtil.i(TAG, "fromContacter ===>" + part.phoneNumber + ":" + part.workphone);
        }
        part.avatarUrl = (contacter.avatarUrl == null ? "" : contacter.avatarUrl);
        part.realName = (contacter.realName == null ? "" : contacter.realName);
        part.partType = 1;

        return part;
    }

    public static final ConferencePart fromEmail(ExternalContact contact)
    {
        ConferencePart part = new ConferencePart();
        // The type comes from the external contact rather than being fixed at 2, and it decides
        // which key and equality rules apply.
        part.partType = contact.getType();
        part.email = contact.getContent();
        return part;
    }

    public static final ConferencePart fromTelephoneTag(String realName, String phoneInfo)
    {
        ConferencePart part = new ConferencePart();
        part.partType = 3;
        try
        {
            // phoneInfo must be a JSON object; optString gives an empty string for a missing tel
            // or email key. If parsing fails, phoneContacter stays null and a type-3 part without
            // contact data is returned.
            JSONObject root = new JSONObject(phoneInfo);
            part.phoneContacter = new PhoneContacter();

            part.phoneContacter.setDisplayName(realName);
            part.phoneContacter.setMeetingPhoneNum(root.optString("tel"));
            part.phoneContacter.setEmail(root.optString("email"));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return part;
    }

    /**
     * 只有userid的简单信息
     */
    public static final ConferencePart fromSimpleInfo(int userID)
    {
        ConferencePart part = new ConferencePart();
        part.partType = 1;
        part.userID = userID;
        return part;
    }

    /**
     * Lower values sort first in compareTo: the logged-in user gets 1, role 2 gets 2, role 3 gets
     * 3, joined participants get 4 and the rest 5. For example, a member who is not the current
     * user, has role 0 and has joined gets 4.
     */
    public long getSortValue()
    {
        if (userID == MyApplication.getInstance().getAppUserId())
        {
            return 1;
        }
        else if (2 == role)
        {
            return 2;
        }
        else if (3 == role)
        {
            return 3;
        }
        else if (joinState)
        {
            return 4;
        }
        else if (!joinState)
        {
            return 5;
        }
        else
        {
            return Long.MAX_VALUE;
        }
    }

    public String getKey()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(partType).append("_");
        if (1 == partType)
        {
            sb.append(userID);
        }
        else if (2 == partType)
        {
            sb.append(email);
        }
        else if (3 == partType)
        {
            if (phoneId == 0)
            {
                if (phoneContacter != null)
                {
                    sb.append(phoneContacter.getPhoneRawId());
                }
            }
            else
            {
                sb.append(phoneId);
            }
        }

        return sb.toString();
    }

    /**
     * Orders only by sort rank, so two different participants with the same rank compare as 0.
     */
    @Override
    public int compareTo(ConferencePart another)
    {
        long value1 = getSortValue();
        long value2 = another.getSortValue();
        if (value1 < value2)
        {
            return -1;
        }
        else if (value1 == value2)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConferencePart other = (ConferencePart)obj;
        if (partType != other.partType)
            return false;

        // Only the field selected by partType is compared; for types other than 1, 2 and 3 any two
        // parts of the same type are equal.
        switch (partType)
        {
            case 2:
                if (email == null)
                {
                    if (other.email != null)
                        return false;
                }
                else if (!email.equals(other.email))
                    return false;
                break;

            // Phone participants are equal only when both have a phoneContacter and those
            // contacters are equal; the same instance already matched above.
            case 3:
                if (phoneContacter != null && other.phoneContacter != null)
                {
                    return phoneContacter.equals(other.phoneContacter);
                }
                return false;

            case 1:
                if (userID != other.userID)
                    return false;
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Types 1 and 2 mix in their identifying field, while type 3 and others hash by partType
        // alone; equal parts always share a type, so this agrees with equals.
        int result = partType;
        switch (partType)
        {
            case 1:
                result = 31 * result + userID;
                break;

            case 2:
                result = 31 * result + (email == null ? 0 : email.hashCode());
                break;

            default:
                break;
        }
        return result;
    }

}
