/*
 * Provides the SQL Server implementations behind the workspace interface, following the same
 * pattern as the other database workspaces. Each getter constructs a new object for this database
 * type from this workspace and, mostly, the objDb connection inherited from Workspace. The
 * constructor forwards the connection property. init registers the SQL metadata manager that
 * getNetFeatureClass and getNetManager read through getMetaManager.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.SqlAttachmentMng;
import com.zenbetia.feature.SqlFeatureClass;
import com.zenbetia.feature.SqlNetFeatureClass;
import com.zenbetia.feature.SqlSearchFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.geometrymeta.SqlGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.log.SqlLogManager;
import com.zenbetia.meta.SqlMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.SqlNetManager;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.SqlTableClass;

public class SqlWorkspace extends Workspace {

	/**
	 * Returns a new workspace on every call; instances are not shared or cached.
	 */
	public static IWorkspace  getInstance(ConnectionProperty connectionProperty) throws EcityException
	{
		return new SqlWorkspace(connectionProperty);
	}


	public SqlWorkspace(ConnectionProperty connectionProperty) throws EcityException {
		super(connectionProperty);
	}

	@Override
	protected void init() throws EcityException {
		// If init(false) throws, setMetaManager is not reached and the exception propagates.
		SqlMetaManager metaManager=new SqlMetaManager(this,objDb);
		metaManager.init(false);
		setMetaManager(metaManager);
	}

	@Override
	public IFeatureClass getFeatureClass(String featureClass)
			throws EcityException {
		return new SqlFeatureClass(this, featureClass, objDb);
	}

	@Override
	public ITableClass getTableClass(String tableClass) throws EcityException {
		// Table classes receive only the workspace, not objDb.
		return new SqlTableClass(this, tableClass);
	}

	@Override
	public IFeatureClass getNetFeatureClass(String featureClass,
			int netType) throws EcityException {
		// Metadata for the feature class and net type must be found first; without a metadata
		// manager set by init this lookup cannot run.
		DbMetaNetFeature dbMetaNetFeature=getMetaManager().getNetFeatureMeta(featureClass, netType);
		return new SqlNetFeatureClass(this, dbMetaNetFeature, objDb);
	}

	@Override
	public INetManager getNetManager(String netName) throws EcityException {
		// The network manager is created from the metadata stored under netName.
		return new SqlNetManager(this, getMetaManager().getDbMeta(netName), objDb);
	}

	@Override
	public ILogManager getLogManager(String logType) {
		return new SqlLogManager(this, logType);
	}

	@Override
	public IGeometryMeta getGeometryMeta() {
		return new SqlGeometryMeta(objDb);
	}

	@Override
	public IAttachmentMng getAttachmentManager(int fcid, String fk, String fid)
			throws EcityException {
		// Integer-id variant; the string overload below creates the same attachment manager type.
		return new SqlAttachmentMng(this, fcid, fk, fid);
	}

	@Override
	public IAttachmentMng getAttachmentManager(String fcid,
			String fk, String fid) throws EcityException {
		return new SqlAttachmentMng(this, fcid, fk, fid);
	}

	@Override
	public IFeatureClass getFeatureClassBySql(String sql, String shapeField,
			int srid, int geometryType, int hasZ) throws EcityException {
	    // The search feature class receives getDb() and the query, shape field, SRID, geometry
	    // type and Z flag unchanged.
	    return new SqlSearchFeatureClass(this, getDb(), sql, shapeField, srid, geometryType, hasZ);
	}


	@Override
	public EnumDbType getDbType() {
		// Constant tag for this database type, for callers that branch on the backend.
		return EnumDbType.EnumDbTypeSql;
	}
}
