/*
 * Provides the Oracle implementations behind the workspace interface. Each getter returns a new
 * Oracle-specific object built from this workspace and, in most cases, the objDb connection
 * inherited from Workspace. The constructor only forwards the connection property to the base
 * class. init creates and registers the Oracle metadata manager, and getNetFeatureClass and
 * getNetManager depend on it through getMetaManager.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.OracleAttachmentMng;
import com.zenbetia.feature.OracleFeatureClass;
import com.zenbetia.feature.OracleNetFeatureClass;
import com.zenbetia.feature.OracleSearchFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.geometrymeta.OracleGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.log.OracleLogManager;
import com.zenbetia.meta.OracleMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.OracleNetManager;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.OracleTableClass;

public class OracleWorkspace extends Workspace {

	/**
	 * Creates a new instance on every call, with no sharing between callers.
	 */
	public static IWorkspace  getInstance(ConnectionProperty connectionProperty) throws EcityException
	{
		return new OracleWorkspace(connectionProperty);
	}
	
	public OracleWorkspace(ConnectionProperty connectionProperty) throws EcityException {
		super(connectionProperty);
	}

	@Override
	protected void init() throws EcityException {
		// The manager is registered only after init(false) returns; an exception from init leaves
		// it unset and propagates.
		OracleMetaManager metaManager=new OracleMetaManager(this, objDb);
		metaManager.init(false);
		setMetaManager(metaManager);
	}

	@Override
	public IFeatureClass getFeatureClass(String featureClass)
			throws EcityException {
		// The feature class receives objDb, while getTableClass below passes only the workspace.
		return new OracleFeatureClass(this, featureClass, objDb);
	}

	@Override
	public ITableClass getTableClass(String tableClass) throws EcityException {
		return new OracleTableClass(this, tableClass);
	}

	@Override
	public IFeatureClass getNetFeatureClass(String featureClassName,
			int netType) throws EcityException {
		// Metadata for the feature name and net type is fetched first and passed to the network
		// feature class, so a metadata manager must already be set.
		DbMetaNetFeature meta= getMetaManager().getNetFeatureMeta(featureClassName, netType);
		return new OracleNetFeatureClass(this, meta, objDb);
	}

	@Override
	public INetManager getNetManager(String netName) throws EcityException {
		// The network manager is built from the metadata stored under netName.
		return new OracleNetManager(this, getMetaManager().getDbMeta(netName), objDb);
	}

	@Override
	public ILogManager getLogManager(String logType) {
		 return new OracleLogManager(this, logType);
	}

	@Override
	public IGeometryMeta getGeometryMeta() {
		return new OracleGeometryMeta(objDb);
	}

	@Override
	public IAttachmentMng getAttachmentManager(int fcid, String fk, String fid)
			throws EcityException {
		// Integer-id variant; the overload below takes a name string and builds the same Oracle
		// attachment manager.
		return new OracleAttachmentMng(this, fcid,fk, fid);
	}

	@Override
	public IAttachmentMng getAttachmentManager(String fcid, String fk, String fid)
			throws EcityException {
		return new OracleAttachmentMng(this, fcid,fk, fid);
	}
	
     @Override
	public IFeatureClass getFeatureClassBySql(String sql, String shapeField,
			int srid, int geometryType, int hasZ) throws EcityException {
		// The search feature class is given getDb() together with the query, shape field, SRID,
		// geometry type and Z flag, unchanged.
		return new OracleSearchFeatureClass(this, getDb(), sql, shapeField, srid, geometryType, hasZ);
	}



	@Override
	public EnumDbType getDbType() {
		// Constant tag identifying Oracle, so callers can pick database-specific behaviour without
		// an instanceof check.
		return EnumDbType.EnumDbTypeOracle;
	}

}
