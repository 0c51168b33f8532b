package com.garvetor.base;

import java.text.SimpleDateFormat;

/**
 * A date without a time of day: shown as yyyy-MM-dd and streamed as the single day number of
 * {@link MtpDateTime#getDate()}.
 */
public class MtpDate extends MtpDateTime {

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(moment);
	}

	@Override
	public void serializeFrom(MtpByteStream stream) {
		setDateTime(stream.readInt(), 0);
	}

	@Override
	public void serializeTo(MtpByteStream stream) {
		stream.writeInt(getDate());
	}
}
