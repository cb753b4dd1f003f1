/*
 * Passes the workspace, metadata and database client straight to NetManager and adds no behavior
 * of its own.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;

public class MySqlNetManager extends NetManager 
{
	public MySqlNetManager(IWorkspace workspace, DbMetaInfo metaInfo,
			IECityDb client) {
		super(workspace, metaInfo, client);
	}
}
