package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;

/**
 * 功能:Oracle网络管理器
 */
public class OracleNetManager extends NetManager {

	/**
	 * 构造函数
	 * 
	 * @param workspace
	 * @param dbMetaInfo
	 * @param db
	 */
	public OracleNetManager(IWorkspace workspace, DbMetaInfo dbMetaInfo,
			IECityDb db) {
		// Passes all three arguments unchanged. This subclass adds no behaviour of its own.
		super(workspace, dbMetaInfo, db);
	}

}
