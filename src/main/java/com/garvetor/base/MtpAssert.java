package com.garvetor.base;

/**
 * Checks an internal condition; a false condition is a programming error.
 */
public class MtpAssert
{
	public static void isTrue(boolean condition)
	{
		if( !condition )
			throw new IllegalStateException("MtpAssert failed");
	}
}
