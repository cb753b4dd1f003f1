/*
 * Declares the contract for loading, holding and changing database metadata: the DbMetaSet kept
 * through setMetas and getMetas, lookups by name or layer id, and create, update and delete
 * operations on nets, feature classes, table classes and their fields. Every method except
 * setMetas and getMetas declares EcityException.
 */
package com.zenbetia.meta;

import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;

import java.util.List;

public interface IMetaManager {
	
	/**
	 * The boolean chooses whether initialisation rebuilds; nothing here fixes what each choice
	 * does.
	 */
	public void init(boolean isReBuild) throws EcityException;
	
	public void setMetas(DbMetaSet metas);

	public DbMetaSet getMetas();

	public DbMetaInfo getDbMeta(String dbName) throws EcityException;
	
	/**
	 * Two overloads: this one narrows the lookup with a net name, while the next takes only the
	 * integer layer id.
	 */
	public DbMetaNetFeature getNetFeatureMeta(String netName,int subLayerId) throws EcityException ;
	
	public DbMetaNetFeature getNetFeatureMeta(int subLayerId) throws EcityException;
	
	public String getLayerNameByLayerId(int subLayerId) throws EcityException;
	
	public void createANet(DbMetaInfo netMetaInfo, GEOMETRY_COLUMNS netGeometryColumns) throws EcityException;
	
	public void createAFeatureClass(DbMetaInfo fclsMetaInfo, GEOMETRY_COLUMNS fclsGeometryColumns, List<DbMetaField> fclsFields) throws EcityException;
	
	/**
	 * Update operations take the old and new descriptors as a pair, not a name plus new value;
	 * tables, nets, net feature classes and fields follow the same pattern.
	 */
	public void updateAFeatureClassMeta(DbMetaInfo oldDbMetaInfo, DbMetaInfo newDbMetaInfo) throws EcityException;
	
	public void deleteAFeatureClass(String fclsName) throws EcityException;

	public void createAFeatureClassField(String fclsName, DbMetaField dbMetaField) throws EcityException;

	public void updateAFeatureClassField(String fclsName, DbMetaField oldDbMetaField, DbMetaField newDbMetaField) throws EcityException;

	public void deleteAFeatureClassField(String fclsName, String oldDbMetaFieldName) throws EcityException;
	
	/**
	 * Table classes describe their columns with AttField, whereas feature classes and net feature
	 * classes use DbMetaField.
	 */
	public void createATableClass(DbMetaInfo metaInfo, List<AttField> attFields) throws EcityException;
	
	public void updateATableClassMeta(DbMetaInfo oldDbMetaInfo, DbMetaInfo newDbMetaInfo) throws EcityException;
	
	public void deleteATableClass(String tableName) throws EcityException;
	
	public void createATableClassField(String tableName, AttField attField) throws EcityException;

	public void updateATableClassField(String tableName, AttField oldAttField, AttField newAttField) throws EcityException;

	public void deleteATableClassField(String tableName, String oldAttField) throws EcityException;

	/**
	 * Members of a net are addressed by net name, and from here on mostly by net name plus integer
	 * layer id.
	 */
	public void appendANetFeatureClass(String netName, DbMetaNetFeature dbMetaNetFeature) throws EcityException;
	
	public void appendANetFClsFld(String netName, int netLayerId, DbMetaField dbMetaField) throws EcityException;
	
	public void updateANet(DbMetaInfo oldDbMetaInfo, DbMetaInfo newDbMetaInfo) throws EcityException;
	
	public void updateANetFeatureClass(DbMetaNetFeature oldNetFeature, DbMetaNetFeature newNetFeature) throws EcityException;
	
	public void updateANetFClsFld(String netName, int netLayerId, DbMetaField oldDbMetaField, DbMetaField newDbMetaField) throws EcityException;
	
	public void deleteANet(String netName) throws EcityException;
	
	public void deleteANetFeatureClass(String netName, int netLayerId) throws EcityException;
	
	public void deleteANetFClsFld(String netName, int netLayerId, String fieldName) throws EcityException;
	
	/**
	 * The two move operations take the same net name, layer id and field name; only the chosen
	 * method sets the direction.
	 */
	public void moveNetFClsFieldToPre(String netName, int netLayerId, String fieldName) throws EcityException;
	
	public void moveNetFClsFieldToAfter(String netName, int netLayerId, String fieldName) throws EcityException;
	
}
