/*
 * Serializes named values to and from an XML tree backed by an in-memory buffer. In store mode,
 * init(capacity) sets up an empty buffer and a tree with a root element. Each write* call goes
 * through writeName, which adds a child under currentRoot and sets its text; save then hands the
 * tree and the buffer to the XML object. In load mode, init(data, offset, length) parses the bytes
 * and sets loading, and each read* call goes through readName to look up a child of currentRoot by
 * name, parsing its text or returning a default when none matches. Nested objects swap currentRoot
 * to the new element while they serialize themselves and then restore it, so every call depends on
 * where the previous one left currentRoot and currentNode.
 */
package com.garvetor.base;

public class MtpXmlStream
{
	/**
	 * True only after init(data, offset, length) parsed successfully; it stays false in store
	 * mode, for null or empty input, and when the load fails.
	 */
	protected boolean					loading = false;
	protected MtpIOMemory				memory = null;
	protected MtpTinyXml				xml = null;
	/**
	 * Parent element that writeName adds children to and readName searches; null after a load
	 * until the first readName falls back to the document root.
	 */
	protected MtpTinyXmlElement			currentRoot = null;
	/**
	 * Element most recently added by writeName or found by readName; a read that matches nothing
	 * sets it to null, which every read* treats as "value absent".
	 */
	protected MtpTinyXmlElement			currentNode = null;
	
	/**
	 * Leaves memory and xml null, so one of the init overloads must run before any method that
	 * touches them.
	 */
	MtpXmlStream(){ }
	
	public MtpXmlStream(int capacity)
	{
		init(capacity);
	}
	
	public MtpXmlStream(byte[] data, int offset, int length)
	{
		init(data, offset, length);
	}
	
	public boolean isLoading()
	{
		return this.loading;
	}
	
	/**
	 * Plain negation of loading, so a stream whose load failed also reports storing.
	 */
	public boolean isStoring()
	{
		return !this.loading;
	}
	
	/**
	 * Throws NullPointerException if no init has run, or if init(data, ...) got null data or a
	 * non-positive length, because memory stays null in those cases.
	 */
	public byte[] getData()
	{
		return this.memory.getData();
	}
	
	public int getLength()
	{
		return this.memory.getDataLen();
	}
	
	/**
	 * Lets a caller redirect where later writes add elements and where later reads search.
	 */
	public void setCurrentRoot(MtpTinyXmlElement currentRoot)
	{
		this.currentRoot = currentRoot;
	}
	
	public void setCurrentNode(MtpTinyXmlElement currentNode)
	{
		this.currentNode = currentNode;
	}
	
	public MtpTinyXmlElement getCurrentRoot()
	{
		return this.currentRoot;
	}
	
	public MtpTinyXmlElement getCurrentNode()
	{
		return this.currentNode;
	}
	
	/**
	 * With assertions disabled, a repeated call reuses the existing memory and xml objects, calls
	 * memory.init again and asks the same tree for a new root element.
	 */
	public void init(int capacity)
	{
		assert(capacity > 0);
		assert(this.memory == null);
		assert(this.xml == null);
		if( this.memory == null )
		{
			this.memory = new MtpIOMemory();
		}
		
		this.memory.init(capacity);
		
		if( this.xml == null )
		{
			this.xml = new MtpTinyXml();
		}
		
		// Starts writes at the new root so the first writeName creates a top-level child;
		// currentNode stays null until then.
		this.currentRoot = this.xml.createRootElement("root");
		this.currentNode = null;
		this.loading = false;
	}
	
	/**
	 * For null data or length <= 0 nothing is allocated and loading stays false, so later calls
	 * that reach memory or xml throw NullPointerException.
	 */
	public void init(byte[] data, int offset, int length)
	{
		assert(this.memory == null);
		assert(this.xml == null);
		
		if( data != null && length > 0 )
		{
			if( this.memory == null )
			{
				this.memory = new MtpIOMemory(data, offset, length);
				assert(this.memory != null);
			}
			
			if( this.xml == null )
			{
				this.xml = new MtpTinyXml();
				assert(this.xml != null);
			}
			
			// currentRoot is not set here; the first readName picks up the parsed document root
			// through xml.getRootElement().
			boolean result = this.xml.load(this.memory);
			assert(result);
			if( result )
				this.loading = true;
		}			
	}	
	
	public boolean save()
	{
		return this.xml.save(this.memory, false);
	}
	
	/**
	 * Every write* calls this first, so afterwards currentNode is the element that write* fills
	 * in; a null currentRoot falls back to the document root.
	 */
	public final void writeName(final String name)
	{
		if( this.currentRoot == null )
			this.currentRoot = this.xml.getRootElement();
		
		assert(this.currentRoot != null);
		this.currentNode = this.currentRoot.addChildElement(name);
		assert(this.currentNode != null);
	}
	
	/**
	 * Always overwrites currentNode, even with null, so a missing element is never confused with
	 * the one found by an earlier read.
	 */
	public final void readName(String name)
	{
		if( this.currentRoot == null )
			this.currentRoot = this.xml.getRootElement();
		
		assert(this.currentRoot != null);
		
		if( this.currentRoot != null )
		{
			this.currentNode = this.currentRoot.getChildElement(name);
		}
	}
	
	/**
	 * Needs a prior writeName, since it dereferences currentNode without a null check.
	 */
	public boolean writeLength(long len)
	{
		return this.currentNode.addAttribute("len", len);
	}
	
	/**
	 * Returns 0 when the last readName found nothing.
	 */
	public long readLength()
	{
		Long value;
		if( this.currentNode != null )
		{
			value = this.currentNode.getAttributeLong("len");
		}
		else
			value = 0L;
		return value;
	}
	
	public final void writeBool(final String name, boolean value)
	{
		this.writeName(name);
		// Booleans are stored as integers: true becomes "1" and false "0"; readBool treats any
		// nonzero integer as true.
		String elementValue = String.valueOf(value? 1: 0);
		this.currentNode.setElementValue(elementValue);
	}
	
	public final void writeChar(final String name, byte value)
	{
		this.writeName(name);
		// A signed byte is stored as a decimal, e.g. (byte)0xFF becomes "-1"; readChar parses with
		// Byte.parseByte, so the text must lie in -128..127.
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	public final void writeShort(final String name, short value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	public final void writeInt(final String name, int value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	public final void writeLong(final String name, long value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}	
	
	public final void writeLonglong(final String name, long value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	/**
	 * Unsigned variants take the next wider Java type so the whole unsigned range fits, e.g. 255
	 * is written as "255" and read back by readUChar through Short.parseShort.
	 */
	public final void writeUChar(final String name, short value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	public final void writeUShort(final String name, int value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	public final void writeUInt(final String name, long value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}	
	
	public final void writeULong(final String name, long value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	/**
	 * Values with the top bit set arrive as negative longs and are written that way, e.g. 2^64-1
	 * is written as "-1"; readULonglong's Long.parseLong restores the same bits.
	 */
	public final void writeULonglong(final String name, long value)
	{
		this.writeName(name);
		String elementValue = String.valueOf(value);
		this.currentNode.setElementValue(elementValue);
	}
	
	/**
	 * Round-tripping depends on MtpDate.toString producing text that readDate's setDate accepts;
	 * the same holds for time and date-time.
	 */
	public final void writeDate(final String name, MtpDate value)
	{
		this.writeName(name);
		this.currentNode.setElementValue(value.toString());
	}
	
	public final void writeTime(final String name, MtpTime value)
	{
		this.writeName(name);
		this.currentNode.setElementValue(value.toString());
	}
	
	public final void writeDateTime(final String name, MtpDateTime value)
	{
		this.writeName(name);
		this.currentNode.setElementValue(value.toString());
	}	
	
	public final void writeString(final String name, final String value)
	{
		this.writeName(name);
		this.currentNode.setElementValue(value);
	}	
	
	public final void writeMtpString(final String name, final MtpString value)
	{
		this.writeName(name);
		this.currentNode.setElementValue(value.toString());
	}
	
	/**
	 * Making the new element the root while value writes its fields nests them inside it;
	 * restoring the old root afterwards keeps the next write at the outer level, e.g.
	 * writeUserID("owner", id) then writeInt("n", 1) puts "n" beside "owner", not inside it.
	 */
	public final void writeUserID(final String name, final MtpUserID value)
	{
		this.writeName(name);
		MtpTinyXmlElement oldroot = this.currentRoot;
		this.currentRoot = this.currentNode;
		value.SerializeXmlTo(this);
		this.currentRoot = oldroot;
	}
	
	public final void writeXmlStreamObject(final String name, final MtpXmlStreamObject value)
	{
		this.writeName(name);
		MtpTinyXmlElement oldroot = this.currentRoot;
		this.currentRoot = this.currentNode;
		value.SerializeXmlTo(this);
		this.currentRoot = oldroot;
	}	
	
	/**
	 * A missing element or non-numeric text gives false; the parse error's stack trace is printed
	 * rather than thrown.
	 */
	public final boolean readBool(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			int result;
			try
			{
				result = Integer.parseInt(elementValue);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				return false;
			}
			return result != 0;
		}
		return false;
	}
	
	/**
	 * Unlike readBool, numeric reads let NumberFormatException propagate when the text is not a
	 * valid number for the target type; only a missing element gives 0.
	 */
	public final byte readChar(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Byte.parseByte(elementValue);
		}
		return 0;
	}
	
	public final short readShort(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Short.parseShort(elementValue);
		}
		return 0;
	}
	
	public final int readInt(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Integer.parseInt(elementValue);
		}
		return 0;
	}
	
	public final long readLong(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Long.parseLong(elementValue);
		}
		return 0;
	}

	public final long readLonglong(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Long.parseLong(elementValue);
		}
		return 0;
	}
	
	public final short readUChar(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Short.parseShort(elementValue);
		}
		return 0;
	}
	
	public final int readUShort(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Integer.parseInt(elementValue);
		}
		return 0;
	}
	
	/**
	 * readUInt uses a long, so stored values up to 4294967295 parse without overflow.
	 */
	public final long readUInt(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Long.parseLong(elementValue);
		}
		return 0;
	}
	
	public final long readULong(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Long.parseLong(elementValue);
		}
		return 0;
	}
	
	public final long readULonglong(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			return Long.parseLong(elementValue);
		}
		return 0;
	}
	
	/**
	 * A missing element yields a default-constructed MtpDate instead of null; readTime and
	 * readDateTime behave the same way.
	 */
	public final MtpDate readDate(final String name)
	{
		this.readName(name);
		MtpDate date = new MtpDate();
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			date.setDate(elementValue);
		}
		return date;
	}
	
	public final MtpTime readTime(final String name)
	{
		this.readName(name);
		MtpTime time = new MtpTime();
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			time.setTime(elementValue);
		}
		return time;
	}
	
	public final MtpDateTime readDateTime(final String name)
	{
		this.readName(name);
		MtpDateTime datetime = new MtpDateTime();
		if( this.currentNode != null )
		{
			String elementValue = this.currentNode.getElementValue();
			datetime.setDateTime(elementValue);
		}
		return datetime;
	}
	
	/**
	 * When the element is absent, a newly created String is returned instead of null.
	 */
	public final String readString(final String name)
	{
		this.readName(name);		
		String s = new String();
		
		if( this.currentNode != null )
		{
			s = this.currentNode.getElementValue();
		}
		return s;
	}
	
	public final MtpString readMtpString(final String name)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			return new MtpString(this.currentNode.getElementValue());
		}
		return new MtpString();
	}
	
	/**
	 * Nested fields are read only when the element exists; the old root is restored afterwards so
	 * the next lookup searches the outer level again.
	 */
	public final MtpUserID readUserID(final String name)
	{
		this.readName(name);
		MtpUserID userid = new MtpUserID();
		if( this.currentNode != null )
		{
			MtpTinyXmlElement oldroot = this.currentRoot;
			this.currentRoot = this.currentNode;
			
			userid.SerializeXmlFrom(this);
			this.currentRoot = oldroot;
		}
		return userid;
	}
	
	/**
	 * Fills the caller's object instead of creating one; when the element is missing, the object
	 * is left untouched.
	 */
	public final void readXmlStreamObject(final String name, final MtpXmlStreamObject value)
	{
		this.readName(name);
		if( this.currentNode != null )
		{
			MtpTinyXmlElement oldroot = this.currentRoot;
			this.currentRoot = this.currentNode;
			
			value.SerializeXmlFrom(this);
			this.currentRoot = oldroot;
		}
	}	
	
};
