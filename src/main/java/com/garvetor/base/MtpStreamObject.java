package com.garvetor.base;

/**
 * An object that writes itself to and reads itself from a {@link MtpByteStream}; serializeFrom
 * reads the fields in the order serializeTo writes them.
 */
public interface MtpStreamObject {
	void serializeFrom(MtpByteStream stream);

	void serializeTo(MtpByteStream stream);
}
