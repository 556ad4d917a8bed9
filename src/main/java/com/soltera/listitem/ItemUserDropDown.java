/*
 * Gson holder for a saved login. Every field is marked @Expose, so all of them, pass included, go
 * into the stored list. There are no defaults: strings are null, offset is 0, and def and last are
 * false until set. Gson leaves null strings out of the stored JSON by default.
 */
package com.soltera.listitem;

import com.google.gson.annotations.Expose;

/**
 * A saved user, stored as a Gson list in the preferences. user is kept without the OEM suffix.
 */
public class ItemUserDropDown
{
	@Expose
	private String user;
	@Expose
	private String pass;
	@Expose
	private String userid;
	@Expose
	private String email;
	@Expose
	private String phone;
	@Expose
	private int offset;
	/**
	 * def and last are separate flags, and nothing in this class keeps only one entry true.
	 */
	@Expose
	private boolean def;
	@Expose
	private boolean last;

	public ItemUserDropDown()
	{
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPass()
	{
		return pass;
	}

	public void setPass(String pass)
	{
		this.pass = pass;
	}

	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public boolean isDef()
	{
		return def;
	}

	public void setDef(boolean def)
	{
		this.def = def;
	}

	public boolean isLast()
	{
		return last;
	}

	public void setLast(boolean last)
	{
		this.last = last;
	}
}
