/*
 * Describes a smart task list that Jackson binds from JSON, that passes between Android components
 * as a Parcelable, and that is identified locally through ILocal by uid. Its filter settings
 * travel as a JSON string in filterRule. getSmartRule parses that string on first use and caches
 * the SmartFilterRule, while setSmartRule stores a rule and re-serialises it so the string and the
 * cache stay in step. equals and hashCode compare by uid alone, which JSON never fills, so
 * instances with a null uid all compare equal.
 */
package com.sellelor.tasksdk.core.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.io.IOException;
import java.io.StringWriter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartManifest implements Parcelable,ILocal {
    private static final String TAG = SmartManifest.class.getSimpleName();

    @JsonProperty("version")
    public int version;

    /**
     * Local id, skipped by JSON; equals, hashCode and the ILocal accessors all use it.
     */
    @JsonIgnore
    public String uid;

    @JsonProperty("mf_name")
    public String mfName;

    @JsonProperty("mf_avatar")
    public String mfAvatar;

    @JsonProperty("creator_id")
    public long creatorId;

    @JsonProperty("is_system_default")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isSystemDefault; //0非系统默认，1系统默认

    @JsonProperty("mf_type")
    public int mfType;

    @JsonProperty("can_show_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean canShowComplete; //0不展示已完成，1展示

    @JsonProperty("can_create_task")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean canCreateTask; //0不可以创建任务，1可以

    @JsonProperty("filter_rule")
    public String filterRule; //json串
    @JsonProperty("order_num")
    public long orderNum;

    /**
     * Cache of the parsed filterRule, kept out of JSON; getSmartRule fills it lazily, or
     * setSmartRule sets it directly.
     */
    @JsonIgnore
    private SmartFilterRule smartRule;

    @JsonProperty("create_time")
    public long createTime;

    //以下为本地扩展字段
    @JsonIgnore
    public int totalNum;

    @JsonIgnore
    public int expireNum;

    @JsonIgnore
    public int orderByType;

    /**
     * Parses filterRule only while the cache is null. If parsing fails, it logs and returns null,
     * and the next call tries again. Once a rule is cached, a later direct change to filterRule is
     * not seen here.
     */
    public SmartFilterRule getSmartRule(){
        if (smartRule == null){
            ObjectMapper mapper = new ObjectMapper();
            try {
                smartRule = mapper.readValue(filterRule, SmartFilterRule.class);
            } catch (IOException e) {
                LogUtil.e(TAG,"parse json filter rule to Object failed: %s",filterRule);
            }
        }

        return smartRule;
    }

    /**
     * Sets the cache first, then writes the rule as JSON into filterRule so that later parcelling
     * and serialisation carry it. If writing fails, filterRule keeps its old text while the cache
     * holds the new rule.
     */
    public void setSmartRule(SmartFilterRule smartRule){
        this.smartRule = smartRule;
        ObjectMapper mapper = new ObjectMapper();
        try {
            StringWriter sw = new StringWriter();
            mapper.writeValue(sw, smartRule);
            this.filterRule = sw.toString();
        } catch (IOException e) {
            LogUtil.e(TAG,"parse json filter rule to Object failed: %s",filterRule);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SmartManifest)) {
            return false;
        }

        SmartManifest manifest = (SmartManifest) o;

        // Only uid decides equality, so two manifests with different names but the same uid are
        // equal, and two with a null uid are equal too.
        return uid != null ? uid.equals(manifest.uid) : manifest.uid == null;
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SmartManifest{" +
                "uid='" + uid + '\'' +
                ", mfName='" + mfName + '\'' +
                ", mfAvatar='" + mfAvatar + '\'' +
                ", creatorId=" + creatorId +
                ", isSystemDefault=" + isSystemDefault +
                ", mfType=" + mfType +
                ", canShowComplete=" + canShowComplete +
                ", canCreateTask=" + canCreateTask +
                ", filterRule='" + filterRule + '\'' +
                ", orderNum=" + orderNum +
                ", smartRule=" + smartRule +
                ", createTime=" + createTime +
                ", totalNum=" + totalNum +
                ", expireNum=" + expireNum +
                ", orderByType=" + orderByType +
                '}';
    }

    public SmartManifest() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * mirrored on the other. version is not parcelled, and the cached smartRule is rebuilt from
     * filterRule on demand.
     */
    protected SmartManifest(Parcel in) {
        uid = in.readString();
        mfName = in.readString();
        mfAvatar = in.readString();
        creatorId = in.readLong();
        isSystemDefault = in.readByte() != 0;
        mfType = in.readInt();
        canShowComplete = in.readByte() != 0;
        canCreateTask = in.readByte() != 0;
        filterRule = in.readString();
        orderNum = in.readLong();
        createTime = in.readLong();
        totalNum = in.readInt();
        expireNum = in.readInt();
        orderByType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(mfName);
        dest.writeString(mfAvatar);
        dest.writeLong(creatorId);
        // Each boolean crosses the Parcel as one byte, 1 or 0, and is read back as true for any
        // non-zero byte.
        dest.writeByte((byte) (isSystemDefault ? 1 : 0));
        dest.writeInt(mfType);
        dest.writeByte((byte) (canShowComplete ? 1 : 0));
        dest.writeByte((byte) (canCreateTask ? 1 : 0));
        dest.writeString(filterRule);
        dest.writeLong(orderNum);
        dest.writeLong(createTime);
        dest.writeInt(totalNum);
        dest.writeInt(expireNum);
        dest.writeInt(orderByType);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The ILocal id maps straight onto uid.
     */
    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String s) {
        uid = s;
    }

    /**
     * 对系统默认的清单添加国际化支持
     */
    public String getMfNameI18n(Context context){
        String name = mfName;

        // System list types get a localised name from resources; any other mfType keeps the stored
        // mfName, which may be null.
        switch (mfType){
            case Constants.SMARTMF_TYPE_ASSIGN_ME:
                name = context.getString(R.string.ts_mf_assign_me_name);
                break;
            case Constants.SMARTMF_TYPE_STAR:
                name = context.getString(R.string.ts_mf_star_name);
                break;
            case Constants.SMARTMF_TYPE_TODAY:
                name = context.getString(R.string.ts_mf_today_name);
                break;
            case Constants.SMARTMF_TYPE_WEEK:
                name = context.getString(R.string.ts_mf_week_name);
                break;
            case Constants.SMARTMF_TYPE_EXECUTOR_ME:
                name = context.getString(R.string.ts_smartmf_type_executor_me_name);
                break;
            case Constants.SMARTMF_TYPE_ATTENTION_ME:
                name = context.getString(R.string.ts_smartmf_type_attention_me_name);
                break;
        }

        return name;
    }


    /**
     * The Android framework uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<SmartManifest> CREATOR = new Creator<SmartManifest>() {
        @Override
        public SmartManifest createFromParcel(Parcel in) {
            return new SmartManifest(in);
        }

        @Override
        public SmartManifest[] newArray(int size) {
            return new SmartManifest[size];
        }
    };
}
