/*
 * Holds five network settings as strings (IP, Mark, gateway, DNS and MAC) under Gson names, each
 * starting as null. Setters store a new String copy or null, clone routes every value through
 * those setters, and isValid reports whether all five are filled in.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

public class CIPConfigInfo implements Cloneable
{
	@SerializedName("IP")
	protected String ip = null;
	
	@SerializedName("Mark")
	protected String mark = null;
	
	@SerializedName("Gateway")
	protected String gateway = null;
	
	@SerializedName("DNS")
	protected String dns = null;
	
	@SerializedName("MAC")
	protected String mac = null;

	public CIPConfigInfo()
	{
	
	}

	public String getIP()
	{
		return ip;
	}
	
	public void setIP(String val)
	{
		if(null == val)
		{
			ip = null;
		}
		else
		{
			ip = new String(val);
		}
	}
	
	public String getMark()
	{
		return mark;
	}
	
	public void setMark(String val)
	{
		if(null == val)
		{
			mark = null;
		}
		else
		{
			mark = new String(val);
		}
	}
	
	public String getGateway()
	{
		return gateway;
	}
	
	public void setGateway(String val)
	{
		if(null == val)
		{
			gateway = null;
		}
		else
		{
			gateway = new String(val);
		}
	}
	
	public String getDNS()
	{
		return dns;
	}
	
	public void setDNS(String val)
	{
		if(null == val)
		{
			dns = null;
		}
		else
		{
			dns = new String(val);
		}
	}
	
	public String getMAC()
	{
		return mac;
	}
	
	public void setMAC(String val)
	{
		if(null == val)
		{
			mac = null;
		}
		else
		{
			mac = new String(val);
		}
	}
	
	/**
	 * super.clone already shares the string references; the setter calls then give the clone its
	 * own copy of each value.
	 */
	@Override
	public Object clone()throws CloneNotSupportedException
	{
		CIPConfigInfo clone = (CIPConfigInfo)super.clone();
		if(null != clone)
		{
			clone.setIP(this.getIP());
			clone.setMAC(this.getMAC());
			clone.setGateway(this.getGateway());
			clone.setDNS(this.getDNS());
			clone.setMark(this.getMark());
		}
		return clone;
	}

	/**
	 * Checks the fields in order and returns false at the first one that is null or has length
	 * zero. A value made only of spaces passes, since isEmpty does not trim.
	 */
	public boolean isValid()
	{
		if (null == this.ip || this.ip.isEmpty())
		{
			return false;
		}
		else if (null == this.mark || this.mark.isEmpty())
		{
			return false;
		}
		else if (null == this.gateway || this.gateway.isEmpty())
		{
			return false;
		}
		else if (null == this.dns || this.dns.isEmpty())
		{
			return false;
		}
		else if (null == this.mac || this.mac.isEmpty())
		{
			return false;
		}

		return true;
	}
}
