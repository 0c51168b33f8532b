/*
 * Plain serializable user record with getters and setters for ids, names and a menu map that links
 * each key to a list of fastjson objects.
 */
package com.dranevex.ssoapi;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SSOUser implements Serializable {
	
	private static final long serialVersionUID = -7541388813864768227L;

	private Long userid;
	
	private String username;
	
	private String employeeID;
	
	private String dn;
	
	private String realname;
	
	private Long sysid ;
	
	/**
	 * Skipped when fastjson serializes the user, so menus are left out of JSON output;
	 * serialize=false does not stop deserialization from filling it through setMenuinfo.
	 */
	@JSONField(serialize=false)
	Map<String,List<JSONObject>> menuinfo;
	
	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public Long getSysid() {
		return sysid;
	}

	public void setSysid(Long sysid) {
		this.sysid = sysid;
	}

	public Map<String,List<JSONObject>> getMenuinfo() {
		return menuinfo;
	}

	public void setMenuinfo(Map<String,List<JSONObject>> menuinfo) {
		this.menuinfo = menuinfo;
	}
}
