/*
 * Holds one calendar event that Jackson reads from and writes to JSON, and that Android passes
 * between components as a Parcelable. Jackson maps each field by its snake_case key. Several text
 * fields go through JacksonUtil's custom string deserializer, and the four flags go through its
 * custom boolean deserializer and serializer. The Parcel constructor and writeToParcel must keep
 * the same field order. Events sort by start time and then end time through compareTo, while
 * equals and hashCode use only eventId.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.List;

/**
 * Unknown JSON keys are skipped, so extra keys in the input do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventBean implements Parcelable, Comparable {
    private final static String TAG = "EventBean";

    @JsonProperty("event_id")
    public long eventId;

    @JsonProperty("parent_id")
    public long parentId;

    /**
     * Summary, description, location and extraInfo are read through
     * JacksonUtil.StringUrlDecodeDeserializer. No serializer is set for them, so on write they go
     * out as the plain stored strings.
     */
    @JsonProperty("summary")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String summary;

    @JsonProperty("description")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String description;

    @JsonProperty("start_time")
    public long startTime;

    @JsonProperty("end_time")
    public long endTime;

    @JsonProperty("create_time")
    public long createTime;

    @JsonProperty("last_modify_time")
    public long lastModifyTime;

    @JsonProperty("ori_start_time")
    public long oriStartTime;

    @JsonProperty("host_id")
    public long hostId;

    @JsonProperty("host_name")
    public String hostName;

    @JsonProperty("conference_id")
    public String conferenceId;

    @JsonProperty("pcode1")
    public String hostPCode;

    @JsonProperty("pcode2")
    public String attendPCode;
    
    @JsonProperty("billingcode")
    public String billingCode;

    @JsonProperty("room_id")
    public String roomId;

    @JsonProperty("location")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String location;

    @JsonProperty("extra_info")
    @JsonDeserialize(using = JacksonUtil.StringUrlDecodeDeserializer.class)
    public String extraInfo;

    @JsonProperty("status")
    public String status;

    /**
     * These four flags use JacksonUtil's numeric boolean deserializer and serializer, one for each
     * direction.
     */
    @JsonProperty("is_gnet")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isGnet;

    @JsonProperty("attend_list")
    public List<Attendee> attendList;

    @JsonProperty("importance")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isImportant;

    @JsonProperty("is_recurrent")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isRecurrent;

    @JsonProperty("allow_external_attend")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean allowExternalAttend;

    @JsonProperty("recurrent_rule")
    public RecurrentRule rRule;

    public EventBean() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: two longs, two strings, six
     * longs, nine strings, then four flag bytes. Adding or reordering a field means changing both
     * methods together, or every later value is read into the wrong field.
     */
    protected EventBean(Parcel in) {
        eventId = in.readLong();
        parentId = in.readLong();
        summary = in.readString();
        description = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        createTime = in.readLong();
        lastModifyTime = in.readLong();
        oriStartTime = in.readLong();
        hostId = in.readLong();
        hostName = in.readString();
        conferenceId = in.readString();
        hostPCode = in.readString();
        attendPCode = in.readString();
        billingCode = in.readString();
        roomId = in.readString();
        location = in.readString();
        extraInfo = in.readString();
        status = in.readString();
        isGnet = in.readByte() != 0;
        isImportant = in.readByte() != 0;
        isRecurrent = in.readByte() != 0;
        allowExternalAttend = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventId);
        dest.writeLong(parentId);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(createTime);
        dest.writeLong(lastModifyTime);
        dest.writeLong(oriStartTime);
        dest.writeLong(hostId);
        dest.writeString(hostName);
        dest.writeString(conferenceId);
        dest.writeString(hostPCode);
        dest.writeString(attendPCode);
        dest.writeString(billingCode);
        dest.writeString(roomId);
        dest.writeString(location);
        dest.writeString(extraInfo);
        dest.writeString(status);
        // Each boolean is written as a single byte, 1 or 0, which the constructor turns back with
        // its != 0 checks.
        dest.writeByte((byte) (isGnet ? 1 : 0));
        dest.writeByte((byte) (isImportant ? 1 : 0));
        dest.writeByte((byte) (isRecurrent ? 1 : 0));
        dest.writeByte((byte) (allowExternalAttend ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventBean> CREATOR = new Creator<EventBean>() {
        @Override
        public EventBean createFromParcel(Parcel in) {
            return new EventBean(in);
        }

        @Override
        public EventBean[] newArray(int size) {
            return new EventBean[size];
        }
    };

    /**
     * Orders by startTime and uses endTime as the tie-break. Any argument that is not an EventBean
     * compares as -1. Example: start 100 and end 200, compared with start 100 and end 300, gives
     * -1. Equal times give 0 even when the eventIds differ, so ordering and equals use different
     * keys.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof EventBean)) return -1;
        EventBean otherEvent = (EventBean) o;

        if (startTime > otherEvent.startTime) return 1;
        if (startTime < otherEvent.startTime) return -1;
        return endTime > otherEvent.endTime ? 1 : (endTime < otherEvent.endTime ? -1 : 0);
    }

    /**
     * Scans attendList in order and compares each Attendee.userId with the given id. When
     * TxtUtil.isEmpty judges the list empty, the method logs and returns false.
     */
    public boolean isAttendee(long userId) {
        if(TxtUtil.isEmpty(attendList)) {
            LogUtil.d(TAG, "unexpected attendList empty");
            return false;
        }

        for(Attendee attendee : attendList) {
            if(attendee.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identity rests on eventId alone and ignores every other field, so two copies of one event
     * with different field values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventBean)) return false;

        EventBean eventBean = (EventBean) o;

        if (eventId != eventBean.eventId) return false;
        return true;
    }

    /**
     * Folds the 64-bit eventId into an int by XORing its high and low halves, which keeps it
     * consistent with equals. For example, eventId 0x100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        return (int) (eventId ^ (eventId >>> 32));
    }
}
