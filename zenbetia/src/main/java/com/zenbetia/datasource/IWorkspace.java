package com.zenbetia.datasource;

import com.zenbetia.db.IECityDb;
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
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.server.gisserver.IEcityNetCheckServer;
import com.zenbetia.server.tableserver.IEcityTableServer;
import com.zenbetia.table.ITableClass;

/**
 * One data source. MySqlWorkspace, OracleWorkspace, PostgreWorkspace and SqlWorkspace each supply
 * the database-specific objects behind the same calls.
 */
public interface IWorkspace {
	/**
	 * @brief	设置当前所属用户信息
	 * @param	user 用户信息
	 */
	void  setUser(USER_INFO user); 
	
	/**
	 * @brief	获取当前所属用户信息
	 * @return  返回用户信息
	 */
	USER_INFO getUser();
	
	/**
	 * @brief	获取当前数据库信息
	 * @return 返回数据库对象
	 */
	IECityDb getDb();
	
	/**
	 * @brief	设置元数据管理对象
	 * @param	metaMng 元数据管理对象
	 */
	void setMetaManager(IMetaManager metaMng);
	
	/**
	 * @brief	获取元数据管理对象
	 * @return  返回元数据管理对象
	 */
	IMetaManager getMetaManager();
	
	/**
	 * @brief	获取元数据表的接口
	 * @return  返回元数据表的接口
	 */
	IGeometryMeta getGeometryMeta();
	
	
	
	/**
	 * @brief	从数据库中获取指定的要素表
	 * @param	featureClassName 要素表名
	 * @return	要素表
	 */
	IFeatureClass getFeatureClass(String featureClassName) throws EcityException;
	
	/**
	 * @brief	从数据库中获取查询的要素集合
	 * @param	sql 查询语句
	 * @param	shapeField 图形字段名
	 * @param	srid 坐标系
	 * @param	geometryType 要素的类型
	 * @return	要素集合
	 */
	IFeatureClass getFeatureClassBySql(String sql,String shapeField,int srid,int geometryType,int hasZ) throws EcityException;
	
	/**
	 * @brief	从数据库中获取指定的属性表
	 * @param	tableName  属性表名
	 * @return	属性表对象
	 */
	ITableClass getTableClass(String tableName) throws EcityException;
	
	
	
	/**
	 * @brief	从数据库中获取指定的属性表
	 * @param	metaId	元数据ID
	 * @return  
	 */
	ITableClass getTableClass(int metaId) throws EcityException;
	
	/**
	 * @brief	借助元数据表从数据库中获取指定的要素表
	 * @param	metaId 元数据ID 
	 * @return	要素表对象
	 */
	IFeatureClass getFeatureClass(int metaId) throws EcityException;
	
	/**
	 * Takes the same metadata ID as getFeatureClass(int) and getTableClass(int).
	 */
	boolean isFeatureClass(int metaId) throws EcityException;
	
	/**
	 * @brief	从数据库中获取指定的类型的网络要素类
	 * @param	featureClassName	要素名称
	 * @param	netType				管线类型:管线:pipe  阀门:valve 附属设施: accessory
	 * @throws EcityException
	 */
	IFeatureClass getNetFeatureClass(String featureClassName,int netType) throws EcityException;
	
	/**
	 * @brief	从数据库中获取指定的网络
	 * @param	netName 网络的名称 如给水 gs 排水 ps
	 * @return	网络对象
	 */
	INetManager getNetManager(String netName) throws EcityException;
	
	/**
	 * @brief	从数据库中获取指定的日志
	 * @param	logTypeFlag 日志类型
	 * @return	日志对象
	 */
	ILogManager getLogManager(String logTypeFlag);
	
	/**
	 * @brief	获取GIS服务对象
	 * @return  GIS服务对象
	 */
	IEcityGisServer getGisServer();
	
	/**
	 * @brief	获取表服务对象	
	 * @return	表服务对象
	 */
	IEcityTableServer getTableServer();
	
	/**
	 * @brief	获取网络分析对象
	 * @return	网络分析对象
	 */
	INetPublicAnalysis getNetPublicAnalysis();
	
	/**
	 * @brief	获取网络检查对象
	 * @return	网络检查对象
	 */
	IEcityNetCheckServer getNetCheckServer();
	
	
	/**
	 * @brief	获取附件管理对象
	 * @param	fcid		数据校要素类ID
	 * @param	workspace	数据源对象
	 * @param	fid			要素对象ID
	 * @return	附件管理对象
	 */
	IAttachmentMng getAttachmentManager(int fcid,String workspace,String fid) throws EcityException;
	
	/**
	 * @brief 获得附件管理对象
	 * @param	fcname		数据表(要素类)名称
	 * @param	workspace	数据源对象
	 * @param	fid			要素对象fid
	 * @return 附件管理对象
	 * @throws EcityException 
	 */
	IAttachmentMng getAttachmentManager(String fcname,String workspace,String fid) throws EcityException;
	
	
	
	/**
	 * @brief 编辑开始
	 */
	void startEdit() throws EcityException;
	
	/**
	 * @brief 编辑结束
	 */
	void endEdit() throws EcityException;
	
	/**
	 * @brief 回滚流程
	 */
	void rollbackEdit() throws EcityException;
	
	/**
	 * @brief 数据库类型
	 * @return 返回工作空间服务类型
	 */
	EnumDbType getDbType();
	
}
