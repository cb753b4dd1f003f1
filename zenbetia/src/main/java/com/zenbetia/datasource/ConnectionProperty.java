/*
 * Serializable holder pairing a connection mode string, empty by default, with database details,
 * initially null.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.common.DB_INFO;

import java.io.Serializable;

public class ConnectionProperty implements Serializable {
	private static final long serialVersionUID = 4139988082503215003L;
	public String connectionmode="";
   public DB_INFO dbInfo =null;
}
