/*
 * Wraps one database connection as a workspace: the constructor builds the database object from
 * the connection's database info and then runs the init hook, while the meta manager and the user
 * are supplied afterwards through setters. Edit calls map directly onto transactions on that one
 * database object. Lookups by layer id read the meta manager's layer list to choose between a
 * plain layer, a network feature layer or a table layer. Server and analysis objects are built
 * fresh on each call, each bound to this workspace.
 */
package com.zenbetia.datasource;

import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.USER_INFO;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.meta.IMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.INetPublicAnalysis;
import com.zenbetia.network.NetPublicAnalysis;
import com.zenbetia.server.gisserver.EcityGisServer;
import com.zenbetia.server.gisserver.EcityNetCheckServer;
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.server.gisserver.IEcityNetCheckServer;
import com.zenbetia.server.tableserver.EcityTableServer;
import com.zenbetia.server.tableserver.IEcityTableServer;
import com.zenbetia.table.ITableClass;

import java.util.List;

public class  Workspace implements IWorkspace {

	/**
	 * objDb is assigned before init() runs, so an overriding init can already use the database
	 * object; metaMng is still null at that point unless init sets it.
	 */
	public Workspace(ConnectionProperty conn) throws EcityException {
		this.conn = conn;
		this.objDb = EcityDbFactory.createDb1(conn.dbInfo);
		init();
	}

	protected IECityDb objDb = null;
	/**
	 * Must be set through setMetaManager before getFeatureClass(int), isFeatureClass or
	 * getTableClass(int) are called, since each of them dereferences it directly.
	 */
	protected IMetaManager metaMng = null;
	protected USER_INFO user = null;
	protected ConnectionProperty conn = null;
	
	protected void init() throws EcityException {
	}

	public IECityDb getDb() {
		return objDb;
	}

	public void setMetaManager(IMetaManager metaMng) {
		this.metaMng = metaMng;

	}

	public IMetaManager getMetaManager() {
		return this.metaMng;
	}


	public IFeatureClass getFeatureClass(String strLayerName)
			throws EcityException {
		return null;
	}

	public IFeatureClass getNetFeatureClass(String strNetName, int nDno)
			throws EcityException {
		return null;
	}

	public INetManager getNetManager(String strNetName) throws EcityException {
		return null;
	}

	public void rollbackEdit() throws EcityException {
		this.objDb.rollbackTransaction();
	}

	/**
	 * startEdit, endEdit and rollbackEdit all act on the same objDb: an edit begun here is
	 * committed by endEdit or discarded by rollbackEdit.
	 */
	public void startEdit() throws EcityException {
		this.objDb.beginTransaction();
	}
	public void endEdit() throws EcityException {
		this.objDb.commitTransaction();
	}
	public USER_INFO getUser() {
		return this.user;
	}

	public void setUser(USER_INFO user) {
		this.user = user;
	}

	public IGeometryMeta getGeometryMeta() {
		return null;
	}

	/**
	 * Each call builds a new server bound to this workspace and caches nothing; getTableServer,
	 * getNetCheckServer and getNetPublicAnalysis follow the same pattern.
	 */
	public IEcityGisServer getGisServer() {
		return new EcityGisServer(this);
	}

	/**
	 * 根据ID获得要素数据集
	 */
	public IFeatureClass getFeatureClass(int nLayerId) throws EcityException {
		DbMetaNetFeature objDbMetaNetFeatureMeta = null;
		IFeatureClass objFeatureClass = null;
		// A layer id that the meta manager knows as a network feature is passed to
		// getNetFeatureClass with its net name and dno; any other id is turned into a layer name
		// and resolved by name.
		objDbMetaNetFeatureMeta = metaMng.getNetFeatureMeta(nLayerId);

		if (objDbMetaNetFeatureMeta == null)
			objFeatureClass = getFeatureClass(metaMng
					.getLayerNameByLayerId(nLayerId));

		else
			objFeatureClass = getNetFeatureClass(objDbMetaNetFeatureMeta
					.getNetName(), objDbMetaNetFeatureMeta.getDno());
		return objFeatureClass;

	}

	public ILogManager getLogManager(String tableName) {
		return null;
	}

	public IAttachmentMng getAttachmentManager(int layerId, String keyFieldName,
			String dataFieldName) throws EcityException {
		return null;
	}

	public IAttachmentMng getAttachmentManager(String tableName, String keyFieldName,
			String dataFieldName) throws EcityException {
		return null;
	}

	public ITableClass getTableClass(String layerName) throws EcityException {
		return null;
	}

	/**
	 * Scans each layer entry in order. An entry whose own id matches decides the answer from its
	 * type; otherwise that entry's nested network features are searched, and a match there always
	 * counts as a feature class. For example, id 12 on a type-7 entry gives false, id 12 found
	 * only among an entry's net features gives true, and an id found nowhere gives false.
	 */
	public boolean isFeatureClass(int layerId) throws EcityException {
		List<DbMetaInfo> listLayer = this.metaMng
				.getMetas().getListDbMetaInfo();
		for (int i = 0; i < listLayer.size(); i++) {
			if (listLayer.get(i).getLayerid() == layerId) {
				// type 7 marks a plain table layer
				if (listLayer.get(i).getType() == 7) {
					return false;
				} else {
					return true;
				}
			}
			if (listLayer.get(i).getNet().size() > 0) {
				List<DbMetaNetFeature> listNet = listLayer.get(i).getNet();
				for (int j = 0; j < listNet.size(); j++) {
					if (listNet.get(j).getLayerid() == layerId) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public ITableClass getTableClass(int layerId) throws EcityException {
		List<DbMetaInfo> listLayer = this.metaMng
				.getMetas().getListDbMetaInfo();
		for (int i = 0; i < listLayer.size(); i++) {
			// Only an entry that matches the id and also has type 7 qualifies; a matching id with
			// another type is skipped, and the loop falls through to null. Nested network features
			// are not searched here.
			if(listLayer.get(i).getLayerid()==layerId && listLayer.get(i).getType()==7){
				return getTableClass(listLayer.get(i).getLayername());
			}
		}
		return null;
	}

	public IEcityTableServer getTableServer() {
		return new EcityTableServer(this);
	}

	public IEcityNetCheckServer getNetCheckServer() {
		return new EcityNetCheckServer(this);
	}

	public INetPublicAnalysis getNetPublicAnalysis() {
		return new NetPublicAnalysis(this);
	}

	public IFeatureClass getFeatureClassBySql(String strSql,
			String strLayerNames, int nFilterSrc, int nFilter, int zoomSnap)
			throws EcityException {
		return null;
	}


	public EnumDbType getDbType() {
		return EnumDbType.EnumDbTypeNull;
	}
}
