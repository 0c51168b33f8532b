/*
 * Node of the tree built by MtpTinyXml. Each element holds its name as an id interned in the
 * owning document, a text value, an ordered attribute list, a child list created on first use, and
 * a link to its parent. Names passed to lookups are turned into ids with findNameId, so a name the
 * document never interned matches nothing without a scan. Construction, clean and the attribute
 * add and remove methods keep the owner's element and attribute counters in step. save writes the
 * subtree recursively in the chosen charset with values escaped, and the typed attribute getters
 * parse the stored string on each call.
 */
package com.garvetor.base;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MtpTinyXmlElement {

	/**
	 * Every element of one document shares this owner, and name ids are meaningful only within it.
	 */
	protected MtpTinyXml owner;
	/**
	 * Stays null until the first addChildElement and returns to null after clean, so readers check
	 * for null before use.
	 */
	protected ArrayList<MtpTinyXmlElement> childElements;
	protected MtpTinyXmlElement parentElement;
	protected ArrayList<MtpTinyXmlAttribute> attributes;
	/**
	 * Remains 0 until setElementName; no name is ever interned as 0.
	 */
	protected int nameId = 0;
	protected String value = "";

	/**
	 * Counts itself in the owner's element total but does not join the parent's child list;
	 * addChildElement does that.
	 */
	public MtpTinyXmlElement(MtpTinyXml owner, MtpTinyXmlElement parentElement) {
		this.owner = owner;
		this.childElements = null;
		this.parentElement = parentElement;
		this.attributes = new ArrayList<MtpTinyXmlAttribute>();
		this.childElements = null;
		this.owner.incrementElementCount();
	}

	/**
	 * Recurses through the subtree, taking one from the owner's counts for each attribute and each
	 * element, this one included. It does not detach this element from its parent's list;
	 * removeChildElement removes it right after.
	 */
	public void clean() {
		int i;
		this.value = "";
		for (i = 0; i < this.attributes.size(); ++i) {
			this.owner.decrementAttributeCount();
		}
		this.attributes.clear();
		if (this.childElements != null) {
			for (i = 0; i < this.childElements.size(); ++i) {
				this.childElements.get(i).clean();
			}
			this.childElements.clear();
			this.childElements = null;
		}
		this.owner.decrementElementCount();
	}

	public void setElementName(String name) {
		this.nameId = this.owner.internName(name);
	}

	public String getElementName() {
		String name = this.owner.lookupName(this.nameId);
		MtpAssert.isTrue(name != null);
		return name;
	}

	public void setElementValue(String value) {
		this.value = value;
	}

	public String getElementValue() {
		return this.value;
	}

	public MtpTinyXmlElement getParentElement() {
		return this.parentElement;
	}

	/**
	 * Goes through internName, so comparing with a name never seen adds that name to the owner's
	 * table. Names match only when their ids are equal.
	 */
	public boolean isSameElementName(String name) {
		return (this.owner.internName(name) == nameId);
	}

	/**
	 * Writes the start tag with its attributes, then either "/>" or the escaped value, each child
	 * in order and the end tag. No indentation or line breaks are written.
	 */
	public void save(MtpOutput output, int level, String encoding) {
		if (output == null) {
			return;
		}
		String name = getElementName();
		writeEncoded(output, "<", encoding);
		writeEncoded(output, name, encoding);
		int i;
		for (i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attribute = this.attributes.get(i);
			String attrName = this.owner.lookupName(attribute.nameId);
			writeEncoded(output, " ", encoding);
			writeEncoded(output, attrName, encoding);
			if (attribute.value.length() == 0) {
				writeEncoded(output, "=\"\"", encoding);
			} else {
				writeEncoded(output, "=\"", encoding);
				writeEncoded(output, escapeXml(attribute.value), encoding);
				writeEncoded(output, "\"", encoding);
			}
		}
		int count = 0;
		if (this.childElements != null) {
			count = this.childElements.size();
		}
		// For example, value "x" with no children gives <a>x</a>, while no value and no children
		// gives <a/>.
		if ((this.value.length() > 0) || (count > 0)) {
			if (this.value.length() > 0) {
				writeEncoded(output, ">", encoding);
				writeEncoded(output, escapeXml(this.value), encoding);
			} else {
				writeEncoded(output, ">", encoding);
			}
			for (i = 0; i < count; ++i) {
				this.childElements.get(i).save(output, level + 1, encoding);
			}
			writeEncoded(output, "</", encoding);
			writeEncoded(output, name, encoding);
			writeEncoded(output, ">", encoding);
		} else {
			writeEncoded(output, "/>", encoding);
		}
	}

	public void saveUtf8(MtpOutput output, int level) {
		this.save(output, level, "UTF-8");
	}

	public void saveUnicode(MtpOutput output, int level) {
		this.save(output, level, "UnicodeLittleUnmarked");
	}

	/**
	 * Appends at the end; several children may share a name.
	 */
	public MtpTinyXmlElement addChildElement(String element) {
		MtpTinyXmlElement ele = new MtpTinyXmlElement(this.owner, this);
		ele.setElementName(element);
		if (this.childElements == null) {
			this.childElements = new ArrayList<MtpTinyXmlElement>();
		}
		this.childElements.add(ele);
		return ele;
	}

	public int getChildElementSize() {
		if (this.childElements == null) {
			return 0;
		}
		return this.childElements.size();
	}

	public MtpTinyXmlElement getChildElement(int i) {
		if (this.childElements == null) {
			return null;
		}
		if ((i < 0) || (i >= this.childElements.size())) {
			return null;
		}
		return this.childElements.get(i);
	}

	/**
	 * Indexes at or past the end return false. The child is cleaned before removal so the owner's
	 * counts drop with it.
	 */
	public boolean removeChildElement(int i) {
		if (this.childElements == null)
			return false;
		if (i >= this.childElements.size()) {
			return false;
		}

		this.childElements.get(i).clean();
		this.childElements.remove(i);
		return true;
	}

	/**
	 * Removes every child with the name. Stepping i back re-checks the slot the list shifted into:
	 * with children a, a, b, removing "a" clears index 0 twice and leaves b.
	 */
	public int removeChildElement(String element) {
		if (this.childElements == null) {
			return 0;
		}
		Integer nameId = this.owner.findNameId(element);
		if (nameId == null) {
			return 0;
		}
		int removed = 0;
		for (int i = 0; i < this.childElements.size(); ++i) {
			MtpTinyXmlElement ele = this.childElements.get(i);
			if (ele.nameId == nameId) {
				ele.clean();
				this.childElements.remove(i);
				removed += 1;
				i -= 1;
			}
		}
		return removed;
	}

	/**
	 * Appends matches to the caller's list and returns true when that list is non-empty
	 * afterwards, which also counts entries it held before the call.
	 */
	public boolean getChildElement(String element, ArrayList<MtpTinyXmlElement> children) {
		if (this.childElements == null) {
			return false;
		}
		Integer nameId = this.owner.findNameId(element);
		if (nameId == null) {
			return false;
		}
		for (int i = 0; i < this.childElements.size(); ++i) {
			MtpTinyXmlElement ele = this.childElements.get(i);
			if (ele.nameId == nameId) {
				children.add(ele);
			}
		}
		return children.size() > 0;
	}

	/**
	 * Returns the first child with the name, in insertion order.
	 */
	public MtpTinyXmlElement getChildElement(String element) {
		Integer nameId = this.owner.findNameId(element);
		if (nameId == null) {
			return null;
		}
		if (this.childElements == null) {
			return null;
		}
		for (int i = 0; i < this.childElements.size(); ++i) {
			MtpTinyXmlElement ele = this.childElements.get(i);
			if (ele.nameId == nameId) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * Keeps the first value of a name. A second add with the same name returns false and changes
	 * nothing.
	 */
	public boolean addAttribute(String name, String value) {
		int nameId = this.owner.internName(name);
		for (int i = 0; i < this.attributes.size(); ++i) {
			if (this.attributes.get(i).nameId == nameId) {
				return false;
			}
		}
		
		MtpTinyXmlAttribute attr = new MtpTinyXmlAttribute();
		attr.nameId = nameId;
		attr.value = value;
		this.attributes.add(attr);
		this.owner.incrementAttributeCount();
		return true;
	}

	/**
	 * Stored as "1" or "0", which getAttributeBool reads back.
	 */
	public boolean addAttribute(String name, boolean value) {
		return addAttribute(name, String.valueOf(value ? 1 : 0));
	}

	public boolean addAttribute(String name, byte value) {
		return addAttribute(name, String.valueOf(value));
	}

	public boolean addAttribute(String name, short value) {
		return addAttribute(name, String.valueOf(value));
	}

	public boolean addAttribute(String name, int value) {
		return addAttribute(name, String.valueOf(value));
	}

	public boolean addAttribute(String name, long value) {
		return addAttribute(name, String.valueOf(value));
	}

	public boolean addAttribute(String name, float value) {
		return addAttribute(name, String.valueOf(value));
	}

	public boolean addAttribute(String name, double value) {
		return addAttribute(name, String.valueOf(value));
	}

	/**
	 * Null means the name is unknown to the document or absent on this element. An empty string is
	 * a present, empty value.
	 */
	public String getAttributeString(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return attr.value;
			}
		}
		return null;
	}

	/**
	 * "1" gives true. Any other text goes to Boolean.valueOf, which is true only for "true" in any
	 * case, so "0" gives false.
	 */
	public Boolean getAttributeBool(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				if (attr.value.equals("1")) {
					return true;
				} else {
					return Boolean.valueOf(attr.value);
				}
			}
		}
		return null;
	}

	/**
	 * As with the other numeric getters, only a missing attribute gives null. Text that does not
	 * parse makes valueOf throw NumberFormatException.
	 */
	public Byte getAttributeByte(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return Byte.valueOf(attr.value);
			}
		}
		return null;
	}

	public Short getAttributeShort(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return Short.valueOf(attr.value);
			}
		}
		return null;
	}

	public Integer getAttributeInt(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return Integer.valueOf(attr.value);
			}
		}
		return null;
	}

	public Long getAttributeLong(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return Long.valueOf(attr.value);
			}
		}
		return null;
	}

	public Float getAttributeFloat(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return Float.valueOf(attr.value);
			}
		}
		return null;
	}

	public Double getAttributeDouble(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return null;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				return Double.valueOf(attr.value);
			}
		}
		return null;
	}

	/**
	 * At most one attribute can match, since addAttribute refuses duplicates.
	 */
	public boolean removeAttribute(String name) {
		Integer nameId = this.owner.findNameId(name);
		if (nameId == null) {
			return false;
		}
		for (int i = 0; i < this.attributes.size(); ++i) {
			MtpTinyXmlAttribute attr = this.attributes.get(i);
			if (attr.nameId == nameId) {
				this.attributes.remove(i);
				this.owner.decrementAttributeCount();
				return true;
			}
		}
		return false;
	}

	/**
	 * A non-static inner class, so each attribute also holds a reference to the element that
	 * created it. nameId is interned in the same owner as element names.
	 */
	class MtpTinyXmlAttribute {
		
		int nameId = 0;
		String value = "";

		MtpTinyXmlAttribute() {
		}
	}

	/**
	 * '&' must be replaced first; otherwise the "&lt;" made from '<' would become "&amp;lt;". '>'
	 * and '\'' stay as they are, since values are written in double quotes.
	 */
	protected static String escapeXml(String string) {
		string = string.replaceAll("&", "&amp;");
		string = string.replaceAll("<", "&lt;");
		string = string.replaceAll("\"", "&quot;");
		return string;
	}

	/**
	 * "&amp;" is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<". Numeric
	 * character references are left as they are.
	 */
	protected static String unescapeXml(String string) {
		string = string.replaceAll("&lt;", "<");
		string = string.replaceAll("&gt;", ">");
		string = string.replaceAll("&apos;", "'");
		string = string.replaceAll("&quot;", "\"");
		string = string.replaceAll("&amp;", "&");
		return string;
	}

	/**
	 * If the charset is not supported, the stack trace is printed and nothing is written.
	 */
	protected static void writeEncoded(MtpOutput output, String string, String encoding) {
		try {
			byte[] bytes = string.getBytes(encoding);
			output.write(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
