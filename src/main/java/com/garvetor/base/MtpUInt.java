/*
 * Holds a 32-bit value read from or written to an MtpByteStream and gives it both as a signed int
 * and as its unsigned reading, which toString and hashCode use.
 */
package com.garvetor.base;

public class MtpUInt implements MtpStreamObject {

	private int value = 0;
	
	public MtpUInt() {
		value = 0;
	}
	
	public MtpUInt(int value) {
		this.value = value;
	}

	public int valueOfInt() {
		return value;
	}

	public long valueOfUInt() {
		return int2UInt(value);
	}

	@Override
	public void serializeFrom(MtpByteStream stream) {
		value = stream.readInt();
	}

	@Override
	public void serializeTo(MtpByteStream stream) {
		stream.writeInt(value);
	}
	
	@Override
    public boolean equals(Object o) {
        if(o instanceof MtpUInt)
        {
            MtpUInt uint = (MtpUInt)o;
            return uint.valueOfInt() == value;
        }
        else 
            return false;
    }

	@Override
    public int hashCode() {
        long value32u = valueOfUInt();
        // The unsigned value fits in 32 bits, so the high half is zero and the hash equals the
        // stored int.
        return (int)(value32u ^ (value32u >>> 32));
    }
	
    @Override
    public String toString() {
        return Long.toString(valueOfUInt());
    }
	
	/**
	 * Negative ints are read as value + 2^32, so -1 gives 0x7fffffff + 0x7fffffff + 1 =
	 * 4294967295.
	 */
	public static long int2UInt(int value) {
    	if (value < 0)
    		return 0x7fffffffL + (value & 0x7fffffff) + 1l;
    	return value;
    }
	
}
