/*
 * Carries a record of three fields over Thrift: a 64-bit room id that the standard reader
 * requires, plus an optional 32-bit applicant id and an optional name. Presence of the two numeric
 * fields is tracked in a bit byte, while the name counts as present whenever it is non-null. Reads
 * and writes go through a scheme chosen by the protocol's scheme class: either a tagged
 * field-by-field encoding or a compact tuple encoding. Java serialization reuses the compact
 * protocol. Equality, hashing, ordering and text output all follow these presence rules.
 */
package com.sellelor.uc.thrift;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class RoomInfo implements Serializable, Cloneable, Comparable<RoomInfo>, TBase<RoomInfo, RoomInfo._Fields> {
    /**
     * Bit position in __isset_bitfield that marks applicantId as assigned; the applicantId
     * accessors use the literal 1 rather than this constant, so the two must stay in step.
     */
    private static final int __APPLICANTID_ISSET_ID = 1;

    /**
     * Bit position 0 of __isset_bitfield marks roomId as assigned, matching the literal 0 used by
     * the roomId accessors.
     */
    private static final int __ROOMID_ISSET_ID = 0;
    /**
     * Wire descriptors give each field its name, Thrift type and field id; the ids 1, 2 and 3 must
     * match _Fields and both scheme readers.
     */
    private static final TStruct STRUCT_DESC = new TStruct("RoomInfo");
    private static final TField ROOM_ID_FIELD_DESC = new TField("roomId", TType.I64, (short) 1);
    private static final TField APPLICANT_ID_FIELD_DESC = new TField("applicantId", TType.I32, (short) 2);
    private static final TField ROOM_NAME_FIELD_DESC = new TField("roomName", TType.STRING, (short) 3);
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Maps a protocol's scheme class to the factory for the matching encoding; read and write look
     * up here, so a protocol whose scheme class has no entry finds no factory.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    private static final _Fields[] optionals;

    static {
        schemes.put(StandardScheme.class, new RoomInfoStandardSchemeFactory());
        schemes.put(TupleScheme.class, new RoomInfoTupleSchemeFactory());
        // Lists the two fields that may be absent on the wire.
        optionals = (_Fields[]) (new _Fields[]{_Fields.APPLICANT_ID, _Fields.ROOM_NAME});
        // Per-field metadata marks roomId required and the other two optional, with value types
        // matching the wire descriptors; the map is made read-only and registered globally under
        // this class.
        Map tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.ROOM_ID, new FieldMetaData("roomId", (byte) 1, new FieldValueMetaData((byte) 10)));
        tmpMap.put(_Fields.APPLICANT_ID, new FieldMetaData("applicantId", (byte) 2, new FieldValueMetaData((byte) 8)));
        tmpMap.put(_Fields.ROOM_NAME, new FieldMetaData("roomName", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(RoomInfo.class, metaDataMap);
    }

    /**
     * Presence flags for the primitive fields, bit 0 for roomId and bit 1 for applicantId; a
     * primitive's value alone cannot show whether it was assigned, since 0 is an ordinary number.
     */
    private byte __isset_bitfield = (byte) 0;
    public long roomId;
    public int applicantId;
    public String roomName;

    public RoomInfo() {
    }

    /**
     * Copies the presence flags and both numbers as they are, and takes the name reference only
     * when it is set; Strings are immutable, so no further copying is needed.
     */
    public RoomInfo(RoomInfo other) {
        this.__isset_bitfield = other.__isset_bitfield;
        this.roomId = other.roomId;
        this.applicantId = other.applicantId;
        if (other.isSetRoomName()) {
            this.roomName = other.roomName;
        }
    }

    /**
     * Sets the required field and marks it present; the optional fields start unset.
     */
    public RoomInfo(long roomId) {
        this();
        this.roomId = roomId;
        setRoomIdIsSet(true);
    }

    @Override
    public RoomInfo deepCopy() {
        return new RoomInfo(this);
    }

    /**
     * Returns every field to its unset state: both presence bits cleared, numbers zeroed and the
     * name nulled.
     */
    public void clear() {
        setRoomIdIsSet(false);
        this.roomId = 0L;
        setApplicantIdIsSet(false);
        this.applicantId = 0;
        this.roomName = null;
    }

    /**
     * Returns the stored number even when roomId is unset: 0 for a new or cleared object, but
     * unsetRoomId keeps whatever number was there.
     */
    public long getRoomId() {
        return this.roomId;
    }

    /**
     * Setters mark the field present and return this so calls can be chained.
     */
    public RoomInfo setRoomId(long roomId) {
        this.roomId = roomId;
        setRoomIdIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit; the number stays and is no longer counted as set by
     * isSetRoomId and compareTo, though both writers still emit it.
     */
    public void unsetRoomId() {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
    }

    public boolean isSetRoomId() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    public void setRoomIdIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
    }

    public int getApplicantId() {
        return this.applicantId;
    }

    public RoomInfo setApplicantId(int applicantId) {
        this.applicantId = applicantId;
        setApplicantIdIsSet(true);
        return this;
    }

    /**
     * Clears bit 1 only; applicantId keeps its number, but writers, equals, hashCode and toString
     * skip it while the bit is clear.
     */
    public void unsetApplicantId() {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 1);
    }

    public boolean isSetApplicantId() {
        return EncodingUtils.testBit(this.__isset_bitfield, 1);
    }

    public void setApplicantIdIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 1, value);
    }

    public String getRoomName() {
        return this.roomName;
    }

    /**
     * The name has no presence bit, so passing null here is the same as unsetting it.
     */
    public RoomInfo setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public void unsetRoomName() {
        this.roomName = null;
    }

    public boolean isSetRoomName() {
        return this.roomName != null;
    }

    /**
     * Passing true does nothing, because a name counts as set only by being non-null; false drops
     * the name.
     */
    public void setRoomNameIsSet(boolean value) {
        if (!value) {
            this.roomName = null;
        }
    }

    /**
     * Generic setter keyed by field: null unsets the field, and any other value is cast to the
     * field's boxed type, so a wrong type throws ClassCastException. Example: ROOM_ID with Long 5
     * sets roomId to 5 and raises bit 0.
     */
    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case ROOM_ID:
                if (value == null) {
                    unsetRoomId();
                } else {
                    setRoomId(((java.lang.Long) value).longValue());
                }
                break;

            case APPLICANT_ID:
                if (value == null) {
                    unsetApplicantId();
                } else {
                    setApplicantId(((java.lang.Integer) value).intValue());
                }
                break;

            case ROOM_NAME:
                if (value == null) {
                    unsetRoomName();
                } else {
                    setRoomName((java.lang.String) value);
                }
                break;
        }
    }

    /**
     * Boxes the current numbers without checking presence, so an unset applicantId comes back as
     * its stored number; the trailing throw is reached only by a _Fields constant that has no case
     * here.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case ROOM_ID:
                return Long.valueOf(getRoomId());

            case APPLICANT_ID:
                return Integer.valueOf(getApplicantId());

            case ROOM_NAME:
                return getRoomName();
        }
        throw new IllegalStateException();
    }

    /**
     * A null field fails with IllegalArgumentException before the switch.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case ROOM_ID:
                return isSetRoomId();
            case APPLICANT_ID:
                return isSetApplicantId();
            case ROOM_NAME:
                return isSetRoomName();
        }
        throw new IllegalStateException();
    }

    /**
     * Untyped equality matches only other RoomInfo instances, then defers to the typed overload.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if ((that instanceof RoomInfo)) {
            return equals((RoomInfo) that);
        }
        return false;
    }

    /**
     * roomId counts as always present, so it is compared by value whether or not its bit is set.
     * Each optional field must be present on both sides or on neither, and when present on both
     * the values must be equal. Example: applicantId 7 set on one side and unset on the other
     * gives false even when the roomIds match.
     */
    public boolean equals(RoomInfo that) {
        if (that == null) {
            return false;
        }

        boolean this_present_roomId = true;
        boolean that_present_roomId = true;
        if ((this_present_roomId) || (that_present_roomId)) {
            if ((!this_present_roomId) || (!that_present_roomId)) {
                return false;
            }
            if (this.roomId != that.roomId) {
                return false;
            }
        }

        boolean this_present_applicantId = isSetApplicantId();
        boolean that_present_applicantId = that.isSetApplicantId();
        if ((this_present_applicantId) || (that_present_applicantId)) {
            if ((!this_present_applicantId) || (!that_present_applicantId)) {
                return false;
            }
            if (this.applicantId != that.applicantId) {
                return false;
            }
        }

        boolean this_present_roomName = isSetRoomName();
        boolean that_present_roomName = that.isSetRoomName();
        if ((this_present_roomName) || (that_present_roomName)) {
            if ((!this_present_roomName) || (!that_present_roomName)) {
                return false;
            }
            if (!this.roomName.equals(that.roomName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a list holding each field's presence flag and, when present, its value, in id order,
     * then uses the list's hash; this mirrors equals, so equal objects hash alike, with roomId
     * always included.
     */
    public int hashCode() {
        List list = new ArrayList();

        boolean present_roomId = true;
        list.add(Boolean.valueOf(present_roomId));
        if (present_roomId) {
            list.add(Long.valueOf(this.roomId));
        }

        boolean present_applicantId = isSetApplicantId();
        list.add(Boolean.valueOf(present_applicantId));
        if (present_applicantId) {
            list.add(Integer.valueOf(this.applicantId));
        }

        boolean present_roomName = isSetRoomName();
        list.add(Boolean.valueOf(present_roomName));
        if (present_roomName) {
            list.add(this.roomName);
        }

        return list.hashCode();
    }

    /**
     * When the classes differ, orders by class name; otherwise compares field by field in id
     * order, where an unset field sorts before a set one and set values compare naturally. Unlike
     * equals, roomId's presence bit takes part here. Example: of two objects with roomId 3 where
     * only one has applicantId, the one without sorts first.
     */
    public int compareTo(RoomInfo other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetRoomId()).compareTo(Boolean.valueOf(other.isSetRoomId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRoomId()) {
            lastComparison = TBaseHelper.compareTo(this.roomId, other.roomId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetApplicantId()).compareTo(Boolean.valueOf(other.isSetApplicantId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetApplicantId()) {
            lastComparison = TBaseHelper.compareTo(this.applicantId, other.applicantId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetRoomName()).compareTo(Boolean.valueOf(other.isSetRoomName()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRoomName()) {
            lastComparison = TBaseHelper.compareTo(this.roomName, other.roomName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for any id outside 1 to 3.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Picks the encoding, standard or tuple, from the protocol's scheme class and lets it fill
     * this object.
     */
    public void read(TProtocol iprot) throws TException {
        ((SchemeFactory) schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        ((SchemeFactory) schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
    }

    /**
     * roomId is always printed, even when unset; the optional fields appear only when set, each
     * preceded by a comma. Example: roomId 4 with name "a" gives RoomInfo(roomId:4, roomName:a).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("RoomInfo(");
        boolean first = true;

        sb.append("roomId:");
        sb.append(this.roomId);
        first = false;
        if (isSetApplicantId()) {
            if (!first)
                sb.append(", ");
            sb.append("applicantId:");
            sb.append(this.applicantId);
            first = false;
        }
        if (isSetRoomName()) {
            if (!first)
                sb.append(", ");
            sb.append("roomName:");
            if (this.roomName == null)
                sb.append("null");
            else {
                sb.append(this.roomName);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so writing never rejects an unset roomId; the only required-field check
     * is in the standard reader.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization writes the struct with Thrift's compact protocol over the object stream,
     * wrapping any TException in IOException as the writeObject signature requires.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Presence bits are reset first, so only the fields found in the stream end up marked set.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.__isset_bitfield = 0;
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Each call returns a new scheme object.
     */
    private static class RoomInfoTupleSchemeFactory implements SchemeFactory {
        public RoomInfo.RoomInfoTupleScheme getScheme() {
            return new RoomInfo.RoomInfoTupleScheme();
        }
    }

    /**
     * Tuple encoding: roomId goes first with no marker, then a two-bit set says which optional
     * fields follow, then those values in id order. Reader and writer must keep exactly this
     * order, because nothing on the wire names the fields.
     */
    private static class RoomInfoTupleScheme extends TupleScheme<RoomInfo> {
        public void write(TProtocol prot, RoomInfo struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            oprot.writeI64(struct.roomId);
            // Example: applicantId 9 set and name null gives bit 0 only, so the output is roomId,
            // the bit set, then the i32 9.
            BitSet optionals = new BitSet();
            if (struct.isSetApplicantId()) {
                optionals.set(0);
            }
            if (struct.isSetRoomName()) {
                optionals.set(1);
            }
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetApplicantId()) {
                oprot.writeI32(struct.applicantId);
            }
            if (struct.isSetRoomName()) {
                oprot.writeString(struct.roomName);
            }
        }

        public void read(TProtocol prot, RoomInfo struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // roomId is read unconditionally and marked set, since the writer always sends it.
            struct.roomId = iprot.readI64();
            struct.setRoomIdIsSet(true);
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.applicantId = iprot.readI32();
                struct.setApplicantIdIsSet(true);
            }
            if (incoming.get(1)) {
                // setRoomNameIsSet(true) has no effect; the non-null string just read is what
                // marks the name present.
                struct.roomName = iprot.readString();
                struct.setRoomNameIsSet(true);
            }
        }
    }

    private static class RoomInfoStandardSchemeFactory implements SchemeFactory {
        public RoomInfo.RoomInfoStandardScheme getScheme() {
            return new RoomInfo.RoomInfoStandardScheme();
        }
    }

    /**
     * Tagged encoding: each field carries its id and type, so fields may arrive in any order and
     * unknown ones can be skipped.
     */
    private static class RoomInfoStandardScheme extends StandardScheme<RoomInfo> {
        public void read(TProtocol iprot, RoomInfo struct) throws TException {
            iprot.readStructBegin();
            // Reads fields until the stop marker of type 0. A known id is taken only if its wire
            // type matches the descriptor; otherwise the value is skipped and the field keeps its
            // previous state.
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    break;
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 10) {
                            struct.roomId = iprot.readI64();
                            struct.setRoomIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 8) {
                            struct.applicantId = iprot.readI32();
                            struct.setApplicantIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 11) {
                            struct.roomName = iprot.readString();
                            struct.setRoomNameIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }

            iprot.readStructEnd();

            // roomId is the only field whose absence fails the read; a missing optional field just
            // stays unset.
            if (!struct.isSetRoomId())
                throw new TProtocolException("Required field 'roomId' was not found in serialized data! Struct: " + toString());
            struct.validate();
        }

        /**
         * Writes roomId unconditionally, then each optional field only when set, and ends with a
         * field stop so the reader's loop can finish.
         */
        public void write(TProtocol oprot, RoomInfo struct)
                throws TException {
            struct.validate();

            oprot.writeStructBegin(RoomInfo.STRUCT_DESC);
            oprot.writeFieldBegin(RoomInfo.ROOM_ID_FIELD_DESC);
            oprot.writeI64(struct.roomId);
            oprot.writeFieldEnd();
            if (struct.isSetApplicantId()) {
                oprot.writeFieldBegin(RoomInfo.APPLICANT_ID_FIELD_DESC);
                oprot.writeI32(struct.applicantId);
                oprot.writeFieldEnd();
            }
            if ((struct.roomName != null) && (struct.isSetRoomName())) {
                oprot.writeFieldBegin(RoomInfo.ROOM_NAME_FIELD_DESC);
                oprot.writeString(struct.roomName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Names the three fields by Thrift id and wire name, for generic access such as setFieldValue
     * and the metadata map.
     */
    public static enum _Fields implements TFieldIdEnum {
        ROOM_ID((short) 1, "roomId"),
        APPLICANT_ID((short) 2, "applicantId"),
        ROOM_NAME((short) 3, "roomName");

        /**
         * Name lookup table, filled once from every constant by the static block below; findByName
         * returns null for an unknown name.
         */
        private static final Map<String, _Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Unknown ids give null; findByThriftIdOrThrow fails with IllegalArgumentException
         * instead.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return ROOM_ID;
                case 2:
                    return APPLICANT_ID;
                case 3:
                    return ROOM_NAME;
            }
            return null;
        }

        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        public static _Fields findByName(String name) {
            return (_Fields) byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Runs after all constants exist, so every field name is registered before any lookup
            // by name.
            Iterator<_Fields> iterator = EnumSet.allOf(_Fields.class).iterator();
            while (iterator.hasNext()) {
                _Fields field = iterator.next();
                byName.put(field.getFieldName(), field);
            }
        }
    }
}
