package com.garvetor.base;

/**
 * An object that writes its fields as child elements of the stream's current root and reads them
 * back by the same names.
 */
public interface MtpXmlStreamObject {
	void SerializeXmlTo(MtpXmlStream stream);

	void SerializeXmlFrom(MtpXmlStream stream);
}
