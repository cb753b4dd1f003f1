/*
 * NetManager subclass that adds nothing; its constructor passes workspace, metadata and database
 * straight to NetManager.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;

public class PostgreNetManager extends NetManager {

	public PostgreNetManager(IWorkspace workspace, DbMetaInfo dbMetaInfo,IECityDb db) {
		super(workspace, dbMetaInfo, db);
	}


}
