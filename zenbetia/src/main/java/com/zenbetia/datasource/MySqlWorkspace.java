/*
 * Provides the MySQL implementations behind the workspace interface. Each getter builds a fresh
 * MySQL-specific object from this workspace and, for most of them, the objDb connection held by
 * the Workspace base class. The constructor passes the connection property to that base class.
 * init installs the MySQL metadata manager, which getNetFeatureClass and getNetManager read
 * through getMetaManager, so it must be set before those lookups.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.MySqlAttachmentMng;
import com.zenbetia.feature.MySqlFeatureClass;
import com.zenbetia.feature.MySqlNetFeatureClass;
import com.zenbetia.feature.MySqlSearchFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.geometrymeta.MySqlGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.log.MySqlLogManager;
import com.zenbetia.meta.MySqlMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.MySqlNetManager;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.MySqlTableClass;

public class MySqlWorkspace extends Workspace {

	/**
	 * Factory that returns a new workspace on each call; nothing is cached, so two calls give two
	 * separate instances.
	 */
	public static IWorkspace  getInstance(ConnectionProperty connectionProperty) throws EcityException
	{
		return new MySqlWorkspace(connectionProperty);
	}


	public MySqlWorkspace(ConnectionProperty connectionProperty) throws EcityException {
		super(connectionProperty);
	}

	@Override
	protected void init() throws EcityException {
		// If init(false) throws, setMetaManager is skipped and the exception propagates, so no
		// partly set-up manager is registered.
		MySqlMetaManager metaManager=new MySqlMetaManager(this, objDb);
		metaManager.init(false);
		setMetaManager(metaManager);
		
	}

	@Override
	public IFeatureClass getFeatureClass(String featureClass)
			throws EcityException {
		return new MySqlFeatureClass(this, featureClass, objDb);
	}

	@Override
	public ITableClass getTableClass(String tableClass) throws EcityException {
		return new MySqlTableClass(this, tableClass);
	}

	@Override
	public IFeatureClass getNetFeatureClass(String featureClassName,
			int netType) throws EcityException {
		// The metadata for the name and net type is looked up first and then handed to the feature
		// class; this fails without a metadata manager.
		DbMetaNetFeature meta= getMetaManager().getNetFeatureMeta(featureClassName, netType);
		return new MySqlNetFeatureClass(this, meta, objDb);
	}

	@Override
	public INetManager getNetManager(String netName) throws EcityException {
		// The network is built from the metadata found under netName, so it relies on the same
		// manager as getNetFeatureClass.
		return new MySqlNetManager(this, getMetaManager().getDbMeta(netName), objDb);
	}

	@Override
	public ILogManager getLogManager(String logType) {
		 return new MySqlLogManager(this, logType);
	}

	@Override
	public IGeometryMeta getGeometryMeta() {
		return new MySqlGeometryMeta(objDb);
	}

	@Override
	public IAttachmentMng getAttachmentManager(int fcid, String fk, String fid)
			throws EcityException {
		// Both overloads build the same attachment manager type; only the first argument differs,
		// a numeric id here and a name in the other.
		return new MySqlAttachmentMng(this, fcid,fk, fid);
	}

	@Override
	public IAttachmentMng getAttachmentManager(String fcid, String fk, String fid)
			throws EcityException {
		return new MySqlAttachmentMng(this, fcid,fk, fid);
	}
	
	@Override
	public IFeatureClass getFeatureClassBySql(String sql, String shapeField,
			int srid, int geometryType, int hasZ) throws EcityException {
		// The query feature class is given the database from getDb() together with the SQL text,
		// shape field, SRID, geometry type and Z flag.
		return new MySqlSearchFeatureClass(this, getDb(), sql, shapeField, srid, geometryType, hasZ);
	}


	@Override
	public EnumDbType getDbType() {
		// Fixed type tag that lets callers branch on the backing database without checking the
		// concrete class.
		return EnumDbType.EnumDbTypeMysql;
	}

}
