package com.garvetor.base;

/**
 * A string value of {@link MtpXmlStream}; never null.
 */
public class MtpString {
	private final String value;

	public MtpString() {
		this("");
	}

	public MtpString(String value) {
		this.value = (value == null) ? "" : value;
	}

	@Override
	public String toString() {
		return value;
	}
}
