package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

/**
 * <pre>
 * 功能描述：基于SQL geometry类型的查询要素类
 * 使用范例：
 * 在类内部被调用
 * 
 * </pre>
 */ 
public class SqlSearchFeatureClass extends SearchFeatureClass
{
	
	/**
	 * 构造函数
	 * 
	 * @param workspace 工作空间对象
	 * @param objDb 数据库对象
	 * @param sSearchSql 查询语句
	 * @param shapeField 图形字段名称
	 * @param nSrid 空间参考系统id
	 * @param nGeometryType 几何类型
	 * @param dim 坐标维数（二维/三维）
	 * @throws EcityException 可能抛出的异常
	 */
	public SqlSearchFeatureClass(IWorkspace workspace, IECityDb objDb, String sSearchSql, String shapeField, int nSrid, int nGeometryType, int dim) throws EcityException
	{
		super(workspace, objDb, sSearchSql, shapeField, nSrid, nGeometryType, dim);
	}

	/**
	 * 根据空间关系和几何信息取得空间表达式
	 * 
	 * @param nrelation 空间关系
	 * @param geometry 几何对象
	 * @param dpTolerance 空间关系使用到的误差对象
	 * @return 空间表达式
	 */
	@Override
	public String getSpatialRelExp(int nrelation, Geometry geometry, double dpTolerance) throws EcityException
	{
		String sRelation="STIntersects";

		switch(nrelation)
		{
		case 2:
			sRelation="STContains";
			break;
		case 3:
			sRelation="STCrosses";
			break;
		case 4:
			sRelation="STOverlaps";
			break;
		case 5:
			sRelation="STTouches";
			break;
		case 6:
			sRelation="STWithin";
			break;
		default:
			sRelation="STIntersects";
			break;
		}
		
		String str=this.getShapeField()+"." + sRelation + "(";
		str+=getSqlGeometry(geometry, dpTolerance);
		str+=")=1";

		return str;
	}

	/**
	 * 根据空间关系和几何体文本取得空间表达式 
	 * 
	 * @param nrelation 空间关系
	 * @param sGeometryText 几何体文本
	 * @return 空间表达式
	 */
	@Override
	public String getSpatialRelExp(int nrelation, String sGeometryText) throws EcityException
	{
		String sRelation="STIntersects";

		switch(nrelation)
		{
		case 2:
			sRelation="STContains";
			break;
		case 3:
			sRelation="STCrosses";
			break;
		case 4:
			sRelation="STOverlaps";
			break;
		case 5:
			sRelation="STTouches";
			break;
		case 6:
			sRelation="STWithin";
			break;
		default:
			sRelation="STIntersects";
			break;
		}
		
		String str=this.getShapeField()+"." + sRelation + "(";
		str+=sGeometryText;
		str+=")=1";

		return str;
	}

	/**
	 * 从图形字段中获得图形信息的文本值
	 * 
	 * @param sFieldName 图形字段 
	 * @return 图形字符串
	 */
	@Override
	public String getShapeAsText(String sFieldName)
	{
		return getDim() == 3 ? sFieldName + ".AsTextZM()" : sFieldName + ".STAsText()";
	}

	/**
	 * 获取几何对象的SQL geometry表达式
	 * 
	 * @param geometry 几何对象
	 * @param dpTolerance 精确度 
	 * @return 符合SQL Geometry格式的字符串
	 */
	@Override
	public String getSqlGeometry(Geometry geometry, double dpTolerance) 
	{
		return "geometry::STGeomFromText(" + getStringSqlGeometry(geometry, dpTolerance) + "," + getSrid() + ")";
	}
}
