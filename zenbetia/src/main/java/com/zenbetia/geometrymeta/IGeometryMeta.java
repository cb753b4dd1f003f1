package com.zenbetia.geometrymeta;

import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;

import java.util.List;

/**
 *空间元数据管理器接口
 */
public interface IGeometryMeta
{
	/**
	 * 获取要素类的几何类型
	 * @param fc  要素类名
	 * @return 几何类型
	 */
	public int getGeometryType(String fc) throws EcityException;
	/**
	 * 获取要素类的维数
	 * @param fc  要素类名
	 * @return 维数,2表示xy有效，3表示xyz都有效
	 */
	public int getDim(String fc) throws EcityException;
	/**
	 * 获取要素类的SRID
	 * @param fc  要素类名
	 * @return SRID
	 */
	public int getSrid(String fc) throws EcityException;
	
	/**
	 * 获取要素类的型元数据列表
	 * @return 所有的要素类
	 */
	public List<GEOMETRY_COLUMNS> getGeometryMeta();
	/**
	 * 将空间类型转换为对应的数值
	 * @param gtype 空间类型
	 * @return 空间类型对应的数值
	 */
	public int parseGeometryType2Int(String gtype);
	/**
	 * 将空间类型转换为对应的字符串
	 * @param gtype 空间类型
	 * @return 空间类型对应的字符串
	 */
	public String parseGeometryType2String(int gtype);
	/**
	 * 为要素类追加空间字段
	 * @param meta 要素类的空间元数据信息
	 */
	public void appendAGeometryField(GEOMETRY_COLUMNS meta) throws EcityException;
	/**
	 * 插入一条要素类的空间元数据信息
	 * @param meta 要素类的空间元数据信息
	 */
	public void insertAGeometryMeta(GEOMETRY_COLUMNS meta)throws EcityException;
	/**
	 * 修改一条要素类的空间元数据信息
	 * @param meta 要素类的空间元数据信息
	 */
	public void updateAGeometryMeta(GEOMETRY_COLUMNS meta)throws EcityException;
	/**
	 * 删除一条要素类的空间元数据信息
	 * @param fcname 要素类名
	 */
	public void deleteAGeometryMeta(String fcname)throws EcityException;
	/**
	 * 创建一个要素类
	 * @param gc 要素类的空间元数据信息
	 * @param fields 要素类的字段定义
	 */
	public void createFeatureClass(GEOMETRY_COLUMNS gc,List<DbMetaField> fields) throws EcityException;
	/**
	 * 创建标注图层,标注图层为一张默认的表
	 * @param gc 要素类的空间元数据信息
	 */
	public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS gc)throws EcityException;
	/**
	 * 创建空间索引
	 * @param fcname 要素类名
	 * @param geoColumnName 几何字段名称
	 * @param indexName 索引的名称
	 * @param extent 范围
	 * @param grids 格网大小
	 * @param levels 格网等级
	 */
	public void createSpatialIndex(String fcname, String geoColumnName, String indexName, Envelope extent,int grids,int levels)throws EcityException;
}
