/*
 * Parses XML bytes into a tree of MtpTinyXmlElement nodes and writes that tree back out as UTF-8
 * or UTF-16LE text. load reads the input in 64 KiB chunks and runs a single-pass, byte-by-byte
 * state machine. In it, start tags create elements through createRootElement or addChildElement,
 * end tags climb back through getParentElement, and text between tags becomes an element value.
 * Element and attribute names are interned into integer ids held here and shared by every element
 * of the document, and elements report their creation and removal through the count methods. A
 * syntax error calls clean, which drops the tree, counters and name tables, and load returns false
 * while keeping the line and column where it failed.
 */
package com.garvetor.base;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MtpTinyXml {

	/**
	 * Position of the byte being scanned, with lines counted from 1. clean leaves both untouched,
	 * so after a failed load getLine and getColumn report where parsing stopped.
	 */
	protected int lineNumber = 0;
	protected int columnNumber = 0;
	protected int elementCount = 0;
	protected int attributeCount = 0;
	protected int xmlLength = 0;
	protected MtpTinyXmlElement rootElement = null;
	/**
	 * Ids start at 1, so the default nameId of 0 carried by a fresh element never maps to a name.
	 */
	protected int nextNameId = 1;

	/**
	 * internName keeps both maps in step, so a name and its id can be looked up in either
	 * direction.
	 */
	HashMap<String, Integer> nameToId = new HashMap<String, Integer>();
	HashMap<Integer, String> idToName = new HashMap<Integer, String>();
	
	@SuppressLint("UseSparseArrays")
	public MtpTinyXml() {
	}

	/**
	 * Only drops the reference to the tree; the elements' own clean is not called. lineNumber and
	 * columnNumber are reset by load, not here.
	 */
	public void clean() {
		rootElement = null;
		elementCount = 0;
		attributeCount = 0;
		xmlLength = 0;
		nextNameId = 1;
		nameToId.clear();
		idToName.clear();
	}

	/**
	 * An empty path or a file that cannot be opened returns false. Once the file is open, it is
	 * closed in the finally block even if parsing throws.
	 */
	public boolean load(String filePath) {
		if (filePath.length() == 0) {
			return false;
		}
		MtpFile file = new MtpFile();
		if (!file.open(filePath, 257)) {
			return false;
		}
		boolean ret;
		try {
			ret = load(file);
		} finally {
			file.close();
		}
		return ret;
	}

	/**
	 * The UTF-8 mark is only recognised on load and the UTF-16LE mark is only written on save.
	 * load accepts input only if its first byte is '<' or if the UTF-8 mark is followed directly
	 * by '<'.
	 */
	static byte[] bomUtf8 = {(byte)0xef, (byte)0xbb, (byte)0xbf};
	static byte[] bomUtf16Le = {(byte)0xff, (byte)0xfe};
	static String xmlHeaderUtf8 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
	static String xmlHeaderUnicode = "<?xml version=\"1.0\" encoding=\"Unicode\"?>\r\n";

	/**
	 * Scans the bytes once. iend marks the start of the token being collected, and each delimiter
	 * ('<', '>', '/', '=', a quote or whitespace) ends that token. The token then becomes an
	 * element name, an end-tag name, an attribute name or an attribute value, depending on the
	 * flags below. Returns true once read yields no more bytes.
	 */
	public boolean load(MtpInput input) {
		clean();
		lineNumber = 1;
		columnNumber = 0;
		byte[] buffer = new byte[65536];
		String asciiString = "";
		String thisString = "";
		String attrName = "";
		int bytesRead = 0;
		int readOffSet = 0;
		// Number of bytes of an unfinished UTF-8 character that were moved to the start of the
		// buffer at the end of the previous chunk.
		int carry = 0;
		bytesRead = input.read(buffer, 0, buffer.length);
		// skip a leading UTF-8 byte order mark
		if ((bytesRead >= 4) && (buffer[0] == bomUtf8[0]) && (buffer[1] == bomUtf8[1]) && (buffer[2] == bomUtf8[2])
				&& (buffer[3] == '<')) {
			// With the mark skipped, scanning starts at offset 3. bytesRead shrinks by 3 so that
			// readOffSet plus bytesRead still ends at the last byte read, and xmlLength excludes
			// the mark.
			bytesRead -= 3;
			readOffSet += 3;
		} else if ((bytesRead >= 1) && (buffer[0] == '<')) {
		} else {
			clean();
			return false;
		}
		int ie = bytesRead;
		int iend = readOffSet;
		byte lastValue = 0;

		int inElement = 0;
		MtpTinyXmlElement curElement = null;
		// inQuote holds the quote byte that opened the current attribute value, and inQuote2 is 1
		// while the scan is inside that value. The other int flags below are also 0 or 1.
		byte inQuote = 0;
		int inQuote2 = 0;
		int hasEquals = 0;
		int hasElementName = 0;
		int hasAttrName = 0;
		int hasPotentialEntity = 0;
		int hasPotentialEntity2 = 0;
		int hasEncodedValue = 0;
		// Element made by the current start tag; it receives the tag's attributes and becomes
		// curElement at '>'.
		MtpTinyXmlElement docElement = null;
		int endOfElement = 0;
		int gotDeclarator = 0;
		int tagClosed = 0;
		int emptyElement = 0;

		while (bytesRead > 0) {
			// Counts each byte once, because carried bytes were already counted in the chunk they
			// were read with.
			xmlLength += bytesRead;
			ie = readOffSet + bytesRead;
			// Pulls the token start back over carried bytes. For example, with carry 2, readOffSet
			// is 2 and iend is 0, so the two carried bytes are decoded together with the rest of
			// their character.
			iend = readOffSet - carry;
			for (int i = readOffSet; i < ie; ++i) {
				// Testing the previous byte keeps the '\n' itself on the line it ends.
				if (lastValue == '\n') {
					lineNumber += 1;
					columnNumber = 0;
				}
				columnNumber += 1;

				// Leaving this block early with break process keeps iend unchanged, so the current
				// byte stays part of the pending token.
				process: {
					if (inElement == 0) {
						// Entities are unescaped only when both an '&' and a ';' have been seen
						// since the last token.
						if (buffer[i] == '&') {
							hasPotentialEntity = 1;
						}
						if (buffer[i] == ';') {
							hasPotentialEntity2 = 1;
						}
						// plain text between tags is collected until the next '<'
						if (buffer[i] != '<') {
							break process;
						}
						try {
							thisString = new String(buffer, iend, i - iend, "UTF-8");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!asciiString.isEmpty()) {
							thisString = asciiString + thisString;
							asciiString = "";
						}
						thisString = thisString.trim();
						if (!thisString.isEmpty()) {
							// Non-blank text before the first start tag fails the load.
							if (curElement == null) {
								clean();
								return false;
							}
							// Text is kept only while the element has no children, so in
							// <a><b/>x</a> the x is dropped.
							if (curElement.getChildElementSize() == 0) {
								if ((hasPotentialEntity != 0) && (hasPotentialEntity2 != 0)) {
									thisString = MtpTinyXmlElement.unescapeXml(thisString);
								}
								curElement.setElementValue(thisString);
							}
						}
						// Setting iend to the '<' leaves an empty pending token, so the text just
						// stored is not taken again as a name further down.
						iend = i;
						hasPotentialEntity = 0;
						hasPotentialEntity2 = 0;
					}

					// Inside a quoted value every byte except the opening quote character is kept,
					// so 'a"b' yields a"b.
					if (inQuote2 != 0) {
						if (buffer[i] == '&') {
							hasPotentialEntity = 1;
						}
						if (buffer[i] == ';') {
							hasPotentialEntity2 = 1;
						}
						if (buffer[i] != inQuote) {
							break process;
						}
					}

					// inside a declaration everything up to "?>" is skipped
					if (gotDeclarator == 0 || ((lastValue == '?') && (buffer[i] == '>'))) {
					} else {
						break process;
					}

					// After an attribute name, only spaces may come before '=', and after '=' only
					// spaces may come before an opening '"' or '\''. Moving iend to that quote
					// keeps the skipped spaces out of the value.
					if (hasAttrName != 0) {
						if (hasEquals == 0) {
							if (buffer[i] == ' ') {
								break process;
							}
							if (buffer[i] != '=') {
								clean();
								return false;
							}
						} else {
							if (inQuote2 == 0) {
								if (buffer[i] == ' ') {
									break process;
								}
								if ((buffer[i] != '"') && (buffer[i] != '\'')) {
									clean();
									return false;
								}
								iend = i;
							}
						}
					}

					// Inside a tag, a '/' after the name must be followed directly by '>', so <a/
					// > fails.
					if ((lastValue == '/') && (hasElementName != 0) && (inQuote2 == 0) && (buffer[i] != '>')) {
						clean();
						return false;
					}

					// Whitespace ends a token but may not follow '<' or '/' directly, so "< a>"
					// and "</ a>" fail.
					if ((buffer[i] == '\r') || (buffer[i] == ' ') || (buffer[i] == '\t') || (buffer[i] == '\n')) {
						if ((lastValue == '<') || (lastValue == '/')) {
							clean();
							return false;
						}
					} else if ((buffer[i] == '"') || (buffer[i] == '\'')) {
						if (inElement == 0) {
							clean();
							return false;
						}
						if (hasElementName == 0) {
							clean();
							return false;
						}
						if (hasAttrName == 0) {
							clean();
							return false;
						}
						if (hasEquals == 0) {
							clean();
							return false;
						}
						// The closing quote sets hasEncodedValue so the value is emitted even when
						// it is empty. For a="" the pending token has length 0, yet the attribute
						// is still added with "".
						if (inQuote2 != 0) {
							inQuote2 = 0;
							hasEncodedValue = 1;
						} else {
							inQuote2 = 1;
						}
						inQuote = buffer[i];
					} else if (buffer[i] == '/') {
						if (inElement == 0) {
							clean();
							return false;
						}
						if (endOfElement != 0) {
							clean();
							return false;
						} else {
							endOfElement = 1;
						}
					} else if (buffer[i] == '<') {
						if (inElement != 0) {
							clean();
							return false;
						}
						// Once the root has been closed, curElement is null again, so a second
						// top-level tag fails and a document keeps a single root.
						if ((rootElement != null) && (curElement == null)) {
							clean();
							return false;
						}
						inElement = 1;
					} else if (buffer[i] == '=') {
						if (inElement == 0) {
							clean();
							return false;
						}
						if (hasElementName == 0) {
							clean();
							return false;
						}
						if (hasEquals != 0) {
							clean();
							return false;
						}
						hasEquals = 1;
					} else if (buffer[i] == '>') {
						if (inElement == 0) {
							clean();
							return false;
						}
						if ((gotDeclarator != 0) && (lastValue != '?')) {
							clean();
							return false;
						}
						if (lastValue == '/') {
							emptyElement = 1;
						}
						tagClosed = 1;
					} else if (buffer[i] == '?') {
						if (inElement == 0) {
							clean();
							return false;
						}
						// A '?' directly after '<' opens a declaration; any other '?' outside a
						// declaration fails.
						if (lastValue == '<') {
							gotDeclarator = 1;
						} else if (gotDeclarator == 0) {
							clean();
							return false;
						}
					} else {
						if (inElement == 0) {
							clean();
							return false;
						}
						// Name bytes are checked only outside quotes. The first byte of a token
						// must be an ASCII letter or '_', and later bytes may also be digits or
						// '-'. Bytes at or below zero, which include every byte of a non-ASCII
						// UTF-8 character, pass both checks.
						if (inQuote2 == 0) {
							if ((i == iend) && (asciiString.isEmpty())) {
								if ((!isNameStartChar(buffer[i])) && (buffer[i] > 0)) {
									clean();
									return false;
								}
							} else {
								if ((!isNameChar(buffer[i])) && (buffer[i] != '-') && (buffer[i] > 0)) {
									clean();
									return false;
								}
							}
						}
						break process;
					}

					// A delimiter emits the pending token when it has bytes, when carried text
					// from an earlier chunk exists, or when a quoted value has just closed. Inside
					// a declaration nothing is emitted.
					if ((gotDeclarator == 0) && ((!asciiString.isEmpty()) || (i - iend >= 1) || (hasEncodedValue != 0))) {
						try {
							thisString = new String(buffer, iend, i - iend, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!asciiString.isEmpty()) {
							thisString = asciiString + thisString;
							asciiString = "";
						}
						if (hasEncodedValue != 0) {
							if ((hasPotentialEntity != 0) && (hasPotentialEntity2 != 0)) {
								thisString = MtpTinyXmlElement.unescapeXml(thisString);
							}
							hasPotentialEntity = 0;
							hasPotentialEntity2 = 0;
						}

						// The first token of a tag is its name. A name ended by '/', as in <a/>,
						// creates an element even though endOfElement is already set. A name ended
						// otherwise after a '/', as in </a>, must match curElement.
						if (hasElementName == 0) {
							if ((buffer[i] == '/') || (endOfElement == 0)) {
								if (curElement == null) {
									docElement = createRootElement(thisString);
								} else {
									docElement = curElement.addChildElement(thisString);
								}
							} else {
								if ((curElement != null) && curElement.isSameElementName(thisString)) {
								} else {
									// Moves the reported column back by the name's length so it
									// points near the start of the mismatched name.
									columnNumber -= thisString.length();
									clean();
									return false;
								}
							}
							hasElementName = 1;
						} else {
							if (hasAttrName == 0) {
								attrName = thisString;
								hasAttrName = 1;
							} else {
								if (hasEquals == 0) {
									clean();
									return false;
								} else {
									if (gotDeclarator != 0) {
									} else {
										// addAttribute rejects a name already present, so a
										// duplicate attribute fails the load.
										if ((docElement == null) || (docElement.addAttribute(attrName, thisString) == false)) {
											clean();
											return false;
										}
									}
									hasEquals = 0;
									hasAttrName = 0;
									hasEncodedValue = 0;
								}
							}
						}
					}

					// At '>', an end tag moves curElement to its parent, a start tag makes the new
					// element current, and an empty element such as <a/> leaves curElement as it
					// was. The per-tag flags are then reset.
					if (tagClosed != 0) {
						if (gotDeclarator == 0) {
							if (hasElementName == 0) {
								clean();
								return false;
							}
							if (endOfElement != 0) {
								if (emptyElement == 0) {
									if (curElement == null) {
										clean();
										return false;
									}
									curElement = curElement.getParentElement();
								}
							} else {
								curElement = docElement;
							}
							docElement = null;
						}
						inElement = 0;
						endOfElement = 0;
						gotDeclarator = 0;
						hasElementName = 0;
						tagClosed = 0;
						emptyElement = 0;
					}

					// The next token starts after the delimiter.
					iend = i + 1;
				}
				lastValue = buffer[i];
			}

			// keep an unfinished token for the next buffer
			int length = ie - iend;
			// A token cut by the read boundary is decoded and kept in asciiString. It is prefixed
			// to that token when the token ends in the next buffer. Trailing bytes of an unfinished
			// UTF-8 character are moved to the start of the buffer instead.
			carry = 0;
			if (length >= 1) {
				carry = incompleteUtf8Tail(buffer, iend, ie);
				try {
					thisString = new String(buffer, iend, length - carry, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				asciiString += thisString;
				System.arraycopy(buffer, ie - carry, buffer, 0, carry);
			}
			// New bytes are read in after the carried ones, so carried bytes sit at 0..carry-1
			// followed by the fresh data.
			bytesRead = input.read(buffer, carry, buffer.length - carry);
			readOffSet = carry;
		}

		return true;
	}

	public boolean save(String file) {
		return save(file, false);
	}

	/**
	 * An empty name, a missing root or a file that fails to open returns false without writing
	 * anything.
	 */
	public boolean save(String file, boolean unicode) {
		if (file.isEmpty()) {
			return false;
		}
		if (rootElement == null) {
			return false;
		}
		BlockSaveFile f = new BlockSaveFile();
		if (!f.Open(file, 770)) {
			return false;
		}
		boolean ret = save(f, unicode);
		f.close();
		return ret;
	}

	public boolean save(MtpOutput output) {
		return save(output, false);
	}

	public boolean save(MtpOutput output, boolean unicode) {
		if (rootElement == null) {
			return false;
		}
		// With unicode, the UTF-16LE mark is written first, then the header and tree in UTF-16LE
		// with no further mark. Otherwise the UTF-8 header and tree are written with no mark.
		if (unicode) {
			output.write(bomUtf16Le, 0, bomUtf16Le.length);
			MtpTinyXmlElement.writeEncoded(output, xmlHeaderUnicode, "UnicodeLittleUnmarked");
			rootElement.saveUnicode(output, 0);
		} else {
			MtpTinyXmlElement.writeEncoded(output, xmlHeaderUtf8, "UTF-8");
			rootElement.saveUtf8(output, 0);
		}

		return true;
	}

	/**
	 * The root must not exist yet. load reaches this only for the first start tag, because later
	 * start tags find a current element.
	 */
	public MtpTinyXmlElement createRootElement(String element) {
		MtpAssert.isTrue(rootElement == null);
		rootElement = new MtpTinyXmlElement(this, null);

		rootElement.setElementName(element);
		return rootElement;
	}

	public MtpTinyXmlElement getRootElement() {
		return rootElement;
	}

	public int getXMLLen() {
		return xmlLength;
	}

	public int getLine() {
		return lineNumber;
	}

	public int getColumn() {
		return columnNumber;
	}

	public int getElementCount() {
		return elementCount;
	}

	public int getAttributeCount() {
		return attributeCount;
	}

	protected void incrementElementCount() {
		elementCount += 1;
	}

	protected void decrementElementCount() {
		elementCount -= 1;
	}

	protected void incrementAttributeCount() {
		attributeCount += 1;
	}

	protected void decrementAttributeCount() {
		attributeCount -= 1;
	}

	/**
	 * The same string always maps to the same id, and new names take consecutive ids, so "a", "b",
	 * "a" give 1, 2, 1.
	 */
	protected int internName(String name) {
		Integer i = nameToId.get(name);
		if (i != null) {
			return i;
		}
		int id = nextNameId;
		nextNameId += 1;
		nameToId.put(name, id);
		idToName.put(id, name);
		return id;
	}

	protected String lookupName(int nameId) {
		return idToName.get(nameId);
	}

	/**
	 * Unlike internName, this never adds a name. It returns null for a name never seen, which the
	 * element lookups use to return early.
	 */
	protected Integer findNameId(String name) {
		return nameToId.get(name);
	}

	/**
	 * Accepts ASCII only; ':' and '.' are not accepted.
	 */
	static boolean isNameStartChar(byte b) {
		if (((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z')) || (b == '_')) {
			return true;
		}
		return false;
	}

	static boolean isNameChar(byte b) {
		if (((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z')) || ((b >= '0') && (b <= '9')) || (b == '_')) {
			return true;
		}
		return false;
	}

	/**
	 * Walks back over at most three continuation bytes (10xxxxxx) to the lead byte, then compares
	 * the sequence length the lead byte announces with the bytes present. For example, a chunk
	 * ending in a 3-byte lead followed by one continuation byte gives need 3 and end - k 2, so 2
	 * is returned. A complete character returns 0.
	 */
	private static int incompleteUtf8Tail(byte[] b, int start, int end) {
		int k = end - 1;
		while ((k >= start) && (end - k <= 3) && ((b[k] & 0xC0) == 0x80)) {
			k--;
		}
		// A range made only of continuation bytes returns 0.
		if (k < start) {
			return 0;
		}
		int lead = b[k] & 0xFF;
		int need = (lead >= 0xF0) ? 4 : (lead >= 0xE0) ? 3 : (lead >= 0xC0) ? 2 : 1;
		return (end - k < need) ? (end - k) : 0;
	}
}
