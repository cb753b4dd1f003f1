/*
 * Subclass that adds nothing to LogManager, so inserts, queries and quote escaping are inherited
 * unchanged.
 */
package com.zenbetia.log;

import com.zenbetia.datasource.IWorkspace;

public class PostgreLogManager extends LogManager{

	public PostgreLogManager(IWorkspace workapce, String tablename_prefix) {
		super(workapce, tablename_prefix);
	}

}
