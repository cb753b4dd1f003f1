/*
 * Adds nothing to LogManager; all SQL building and escaping is inherited as is.
 */
package com.zenbetia.log;

import com.zenbetia.datasource.IWorkspace;

public class SqlLogManager extends LogManager{

	public SqlLogManager(IWorkspace workapce, String tablename_prefix) {
		super(workapce, tablename_prefix);
	}

}
