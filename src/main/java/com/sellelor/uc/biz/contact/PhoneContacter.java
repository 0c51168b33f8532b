/*
 * Holds one address-book contact for contact lists and search: its ids, display name, pinyin and
 * index letter, photo, phone numbers, company, email and meeting number. The index letter is
 * derived from the pinyin, so setPinyin must run before setPhonebook_label. compareTo then sorts
 * by that letter, with '#' and empty labels last. Photos are stored as PNG bytes and decoded back
 * into a Bitmap on every read. Equality and hashing use only the display name, the first reachable
 * number and the email.
 */
package com.sellelor.uc.biz.contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhoneContacter implements Serializable, Comparable<PhoneContacter>
{
    private static final long serialVersionUID = 8419423051905505410L;

    public String phone_contacterId; // 这里对应的是手机联系人中联系人数据库的id

    public String contactId; // the address book's contact (CONTACT_ID) that this raw contact belongs to

    private String displayName;

    private String pinyin;

    private String phonebook_label; // 联系人拼音首字母索引

    private String photoId;

    /**
     * PNG bytes written by setPhotoBmp. Holding a byte array instead of a Bitmap lets the photo go
     * through Java serialization with the rest of the object.
     */
    private byte[] photoBmp = null;

    /**
     * Starts as an empty list, but setMobileList accepts null; getFirstNumber and
     * getAllMobileNumberStr handle both the null and the empty case.
     */
    private List<String> mobileList = new ArrayList<String>();

    /**
     * Read and written only through getHasPhoneNum and setHasPhoneNum; this class never interprets
     * the value itself.
     */
    private int phoneNum = 0; // 底部联系人 是否有联系 电话号码
    
    /**
     * Defaults to an empty string rather than null, so toString prints company='' for a contact
     * without one.
     */
    private String company = "";

    private String searchNumber; // 搜索时匹配到的联系人号码

    private String meetingPhoneNum;  // 会议中心联系人号码
    
    private String email; // 联系人邮箱

    /**
     * 获取手机联系人中联系人数据库的id
     */
    public String getPhoneRawId()
    {
        return phone_contacterId;
    }

    public void setPhoneRawId(String phone_contacterId)
    {
        this.phone_contacterId = phone_contacterId;
    }

    public int getPhoneRawIdInt()
    {
        // Converts the raw id string with StringUtil.parseStringToInt; what a non-numeric id
        // yields depends on that helper.
        return StringUtil.parseStringToInt(phone_contacterId);
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getPhonebook_label()
    {
        return phonebook_label;
    }

    public void setPhonebook_label(String phonebook_label)
    {
        // The label is computed from the first character of the pinyin field. For example, pinyin
        // "zhangsan" gives "Z", "3d" gives "#", and null or empty pinyin gives "#". A CJK
        // character also counts as a letter under Character.isLetter, so it becomes the label
        // unchanged.
        if (!TextUtils.isEmpty(pinyin))
        {
            if (Character.isLetter(pinyin.substring(0, 1).charAt(0)))
            {
                this.phonebook_label = pinyin.substring(0, 1).toUpperCase();
            }
            else
            {
                this.phonebook_label = "#";
            }
        }
        else
        {
            this.phonebook_label = "#";
        }
    }

    public String getPhotoId()
    {
        return photoId;
    }

    public void setPhotoId(String photoId)
    {
        this.photoId = photoId;
    }

    public Bitmap getPhotoBmp()
    {
        Bitmap bmp = null;

        // Decodes again on every call. Returns null when no photo was stored or the stored bytes
        // are empty.
        if ((this.photoBmp != null) && (photoBmp.length > 0))
        {
            bmp = BitmapFactory.decodeByteArray(this.photoBmp, 0, photoBmp.length);
        }
        return bmp;
    }

    public void setPhotoBmp(Bitmap photoBmp)
    {
        // A null bitmap leaves any earlier photo bytes in place instead of clearing them.
        if (photoBmp == null)
        {
            return;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored and the image keeps full quality.
        photoBmp.compress(Bitmap.CompressFormat.PNG, 0, output);
        this.photoBmp = output.toByteArray();
    }

    public List<String> getMobileList()
    {
        return mobileList;
    }

    public void setMobileList(List<String> mobileList)
    {
        this.mobileList = mobileList;
    }

    public int getHasPhoneNum()
    {
        return phoneNum;
    }

    public void setHasPhoneNum(int phoneNum)
    {
        this.phoneNum = phoneNum;
    }

    public String getCompany()
    {
        return company;
    }
    
    public void setCompany(String company)
    {
        this.company = company;
    }

    /**
     * @return the pinyin
     */
    public String getPinyin()
    {
        return pinyin;
    }

    /**
     * @param pinyin the pinyin to set
     */
    public void setPinyin(String pinyin)
    {
        this.pinyin = pinyin;
    }

    /**
     * @return the searchNumber
     */
    public String getSearchNumber()
    {
        return searchNumber;
    }

    /**
     * @param searchNumber the searchNumber to set
     */
    public void setSearchNumber(String searchNumber)
    {
        this.searchNumber = searchNumber;
    }

    public String getMeetingPhoneNum()
    {
        return meetingPhoneNum;
    }

    public void setMeetingPhoneNum(String meetingPhoneNum)
    {
        this.meetingPhoneNum = meetingPhoneNum;
    }
    
    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * 获取联系人第一个有效手机号
     */
    public String getFirstNumber()
    {
        // The mobile list takes precedence. The meeting number is used only when the list is null
        // or empty, and null means neither is set.
        if (!VerifyUtil.isNullOrEmpty(this.mobileList))
        {
            return this.mobileList.get(0);
        }
        else if (!TextUtils.isEmpty(meetingPhoneNum))
        {
            return meetingPhoneNum;
        }

        return null;
    }

    /**
     * 获取联系人全部手机号，用 "," 隔开
     * 
     * @return 如果没有手机号，返回空串
     */
    public String getAllMobileNumberStr()
    {

        if (VerifyUtil.isNullOrEmpty(this.mobileList))
        {
            return "";
        }
        return StringUtil.parseListToStr(this.mobileList, ",");
    }

    @Override
    public int compareTo(PhoneContacter another)
    {
        // Ordering rules: a null other sorts before this one, an empty label sorts after any
        // non-empty one, and '#' sorts after letters. Any other labels compare ignoring case, so
        // "b" comes before "C".
        if (null == another)
        {
            return -1;
        }
        else if (TextUtils.isEmpty(this.phonebook_label))
        {
            return 1;
        }
        else if (TextUtils.isEmpty(another.phonebook_label))
        {
            return -1;
        }
        else if (this.phonebook_label.equals(another.phonebook_label))
        {
            return 0;
        }
        else if (this.phonebook_label.equals("#"))
        {
            return 1;
        }
        else if (another.phonebook_label.equals("#"))
        {
            return -1;
        }

        return this.phonebook_label.compareToIgnoreCase(another.phonebook_label);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof PhoneContacter))
        {
            return false;
        }

        PhoneContacter that = (PhoneContacter) o;

        // Custom equality check here.
        String myFirstNum = this.getFirstNumber();
        // Display names must match exactly, with null equal only to null. Numbers and emails also
        // treat null and empty as equal. Because getFirstNumber falls back to the meeting number,
        // a contact with no mobiles can equal one whose first mobile matches that meeting number.
        return ((this.displayName != null && this.displayName.equals(that.displayName))
                || (this.displayName == null && that.displayName == null))
                && ((myFirstNum != null && myFirstNum.equals(that.getFirstNumber()))
                || (TextUtils.isEmpty(myFirstNum) && TextUtils.isEmpty(that.getFirstNumber())))
                && ((this.email != null && this.email.equals(that.email))
                || (TextUtils.isEmpty(this.email) && TextUtils.isEmpty(that.email)));
    }

    @Override
    public int hashCode()
    {
        // Adds to the start value 31 the hash of each non-null field that equals compares. For
        // example, a contact with only a display name hashes to 31 + displayName.hashCode().
        int hashCode = 31;

        if (this.displayName != null)
        {
            hashCode += this.displayName.hashCode();
        }

        String firstNum = this.getFirstNumber();
        if (firstNum != null)
        {
            hashCode += firstNum.hashCode();
        }
        
        if(this.email != null){
            hashCode += this.email.hashCode();
        }

        return hashCode;
    }

    /**
     * Leaves out the contact id, photo, mobile list, email and meeting number.
     */
    @Override
    public String toString()
    {
        return "PhoneContacter{" +
                "phone_contacterId='" + phone_contacterId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", phonebook_label='" + phonebook_label + '\'' +
                ", phoneNum=" + phoneNum +
                ", company='" + company + '\'' +
                ", searchNumber='" + searchNumber + '\'' +
                '}';
    }
}
