package com.garvetor.base;

/**
 * A user id (unsigned 32 bits) as an element of {@link MtpXmlStream}: one child "userId".
 */
public class MtpUserID implements MtpXmlStreamObject {
	private long userId;

	public MtpUserID() {
	}

	public MtpUserID(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

	@Override
	public void SerializeXmlTo(MtpXmlStream stream) {
		stream.writeUInt("userId", userId);
	}

	@Override
	public void SerializeXmlFrom(MtpXmlStream stream) {
		userId = stream.readUInt("userId");
	}

	@Override
	public String toString() {
		return Long.toString(userId);
	}
}
