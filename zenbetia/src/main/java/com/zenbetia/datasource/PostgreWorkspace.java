/*
 * Provides the PostgreSQL implementations behind the workspace interface. Every getter creates a
 * new PostgreSQL-specific object from this workspace and usually from the objDb connection held by
 * the Workspace base class. The constructor forwards the connection property to that base class.
 * init builds and registers the PostgreSQL metadata manager, which getNetFeatureClass and
 * getNetManager use through getMetaManager, so it has to be in place before either is called.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.PostgreAttachmentMng;
import com.zenbetia.feature.PostgreFeatureClass;
import com.zenbetia.feature.PostgreNetFeatureClass;
import com.zenbetia.feature.PostgreSearchFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.geometrymeta.PostgreGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.log.PostgreLogManager;
import com.zenbetia.meta.PostgreMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.PostgreNetManager;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.PostgreTableClass;

public class PostgreWorkspace extends Workspace {

	/**
	 * Factory returning a fresh workspace per call; nothing is kept between calls.
	 */
	public static IWorkspace  getInstance(ConnectionProperty connectionProperty) throws EcityException
	{
		return new PostgreWorkspace(connectionProperty);
	}
	public PostgreWorkspace(ConnectionProperty connectionProperty) throws EcityException {
		super(connectionProperty);
	}

	@Override
	protected void init() throws EcityException {
		// setMetaManager runs only after init(false) completes; if init throws, no manager is
		// registered and the exception reaches the caller.
		PostgreMetaManager metaManager=new PostgreMetaManager(this,objDb);
		metaManager.init(false);
		setMetaManager(metaManager);
	}

	@Override
	public IFeatureClass getFeatureClass(String featureClass) throws EcityException {
		// Unlike getTableClass, this passes objDb to the new feature class.
		return new PostgreFeatureClass(this, featureClass, objDb);
	}

	@Override
	public ITableClass getTableClass(String tableClass) throws EcityException {
		return new PostgreTableClass(this, tableClass);
	}

	@Override
	public IFeatureClass getNetFeatureClass(String featureClassName,int netType) throws EcityException {
		// The metadata for the name and net type is resolved first, then wrapped in a network
		// feature class; this requires the metadata manager.
		DbMetaNetFeature meta= getMetaManager().getNetFeatureMeta(featureClassName,netType);
		return new PostgreNetFeatureClass(this,meta, objDb);
	}

	@Override
	public INetManager getNetManager(String netName) throws EcityException {
		// Builds the network manager from the metadata registered under netName.
		return new PostgreNetManager(this, getMetaManager().getDbMeta(netName), objDb);
	}

	@Override
	public ILogManager getLogManager(String logType) {
		
		return new PostgreLogManager(this, logType);
	}

	@Override
	public IGeometryMeta getGeometryMeta() {
		return new PostgreGeometryMeta(objDb);
	}

	@Override
	public IAttachmentMng getAttachmentManager(int fcid, String fk, String fid)
			throws EcityException {
		// Numeric-id overload; the next method accepts a name string and creates the same
		// PostgreSQL attachment manager type.
		return new PostgreAttachmentMng(this, fcid, fk, fid);
	}

	@Override
	public IAttachmentMng getAttachmentManager(String fcid,
			String fk, String fid) throws EcityException {
		return new PostgreAttachmentMng(this, fcid, fk, fid);
	}

	@Override
	public IFeatureClass getFeatureClassBySql(String sql, String shapeField,
			int srid, int geometryType, int hasZ) throws EcityException {
        // The search feature class gets the database from getDb() and the query, shape field,
        // SRID, geometry type and Z flag exactly as passed.
        return new PostgreSearchFeatureClass(this,getDb(), sql, shapeField, srid, geometryType, hasZ);
	}
	@Override
	public EnumDbType getDbType() {
		// Fixed tag for PostgreSQL that callers can test instead of the class type.
		return EnumDbType.EnumDbTypePostgresql;
	}

}
