package com.garvetor.base;

/**
 * A sink of bytes, written in order.
 */
public interface MtpOutput {
	/**
	 * Writes length bytes of src from src[offset]; returns the count written.
	 */
	int write(byte[] src, int offset, int length);
}
