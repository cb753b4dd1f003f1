/*
 * Holds the connection settings that MongodbFactory reads: server entries as host:port strings,
 * the database name, the user name and the password.
 */
package com.zenbetia.mongodb.config;

import java.util.ArrayList;
import java.util.List;

public class MongoDBConfig {
	
	/**
	 * Starts as an empty list, so the factory's loop runs zero times when no servers have been
	 * set.
	 */
	private List<String> serverList= new ArrayList<String>();
	private String dbName;
	private String userName;
	private String password;

	public List<String> getServerList() {
		return serverList;
	}

	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	
	
}
