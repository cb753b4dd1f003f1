/*
 * Plain public-field user record whose constructor sets only the login name.
 */
package com.zenbetia.define.common;

public class USER_INFO {
	public String username;
	public String loginname;
	public String telphone;
	public String sex;
	public int age;
	
	public USER_INFO(String name)
	{
		loginname = name;
	}
}
