package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;

/**
 * 功能:Sql网络管理器
 */
public class SqlNetManager extends NetManager {

	/**
	 * 构造函数
	 * 
	 * @param workspace
	 * @param dbMetaInfo
	 * @param db
	 */
	public SqlNetManager(IWorkspace workspace, DbMetaInfo dbMetaInfo,
			IECityDb db) {
		// Passes all three arguments unchanged to NetManager and adds no behaviour.
		super(workspace, dbMetaInfo, db);
	}


}
