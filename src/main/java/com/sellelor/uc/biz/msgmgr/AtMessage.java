/*
 * Record of one @ message: target id, sequence number, sender id and sender contact. It can be
 * passed in a Parcel or serialized. Equality and hash code depend only on msgSeq.
 */
package com.sellelor.uc.biz.msgmgr;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;

public class AtMessage implements Parcelable, Serializable
{
    public int toId; //接收@消息的对象ID group or chat
    public long msgSeq; //@消息seq
    public int fromId; //发送@消息的对象ID
    public Contacter fromUserinfo; //主动@消息的用户信息

    public static final Parcelable.Creator<AtMessage> CREATOR = new Parcelable.Creator<AtMessage>() {
        @Override
        public AtMessage createFromParcel(Parcel in) {
            AtMessage target = new AtMessage();
            // Fields are read in the same order writeToParcel writes them: fromId, toId, msgSeq,
            // fromUserinfo. Changing the order on only one side mixes up the values.
            target.fromId = in.readInt();
            target.toId = in.readInt();
            target.msgSeq = in.readLong();
            target.fromUserinfo = in.readParcelable(AtMessage.class.getClassLoader());
            return target;
        }

        @Override
        public AtMessage[] newArray(int size) {
            return new AtMessage[size];
        }
    };

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null)
        {
            return false;
        }

        if (getClass() != o.getClass())
        {
            return false;
        }

        AtMessage m = (AtMessage)o;

        // 主要比较msgSeq是否相等
        if (0 < msgSeq && 0 < m.msgSeq)
        {
            if (msgSeq != m.msgSeq)
            {
                return false;
            }
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit seq into 32 bits, as Long.hashCode does. Equal records share msgSeq, so
        // they also share hash codes.
        return (int)(msgSeq ^ (msgSeq >>> 32));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(fromId);
        out.writeInt(toId);
        out.writeLong(msgSeq);
        out.writeParcelable(fromUserinfo, flags);
    }
}
