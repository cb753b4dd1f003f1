/*
 * Supplies the spatial SQL fragments for a query-backed feature class. Relation codes become
 * method calls on the shape column compared with 1. Geometries are built with
 * geometry::STGeomFromText from the parent's geometry text and the class srid, and shapes are read
 * back as text.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

public class MySqlSearchFeatureClass  extends SearchFeatureClass
{
	public MySqlSearchFeatureClass(IWorkspace workspace,IECityDb db,String spatialSql,String shapeField,int srid,int geometryType,int dim ) throws EcityException
	{
		super(workspace,db,spatialSql,shapeField,srid,geometryType,dim);
	}
	
	/**
	 * Codes 2 to 6 map to STContains, STCrosses, STOverlaps, STTouches and STWithin; any other
	 * code gives STIntersects. Example: code 6 yields
	 * "<shape>.STWithin(geometry::STGeomFromText(...,<srid>))=1".
	 */
	@Override
	public  String getSpatialRelExp(int spatialRel,Geometry geo,final double fuzzy) throws EcityException
	{
		String spatialRelExpect="STIntersects";
		if(spatialRel==2)
			spatialRelExpect="STContains";
		else if(spatialRel==3)
			spatialRelExpect="STCrosses";
		else if(spatialRel==4)
			spatialRelExpect="STOverlaps";
		else if(spatialRel==5)
			spatialRelExpect="STTouches";
		else if(spatialRel==6)
			spatialRelExpect="STWithin";
		return getShapeField()+"."+spatialRelExpect+"("+getSqlGeometry(geo,fuzzy)+")=1"; 
	}
	/**
	 * Uses the same mapping, but the argument is a caller-supplied SQL geometry expression
	 * inserted verbatim.
	 */
	@Override
	public  String getSpatialRelExp(int spatialRel,String spatialstr) throws EcityException
	{
		String spatialRelExpect="STIntersects";
		if(spatialRel==2)
			spatialRelExpect="STContains";
		else if(spatialRel==3)
			spatialRelExpect="STCrosses";
		else if(spatialRel==4)
			spatialRelExpect="STOverlaps";
		else if(spatialRel==5)
			spatialRelExpect="STTouches";
		else if(spatialRel==6)
			spatialRelExpect="STWithin";	
		return getShapeField()+"."+spatialRelExpect+"("+spatialstr+")=1"; 
	}
	
	/**
	 * Shapes with dim 3 are read with AsTextZM so the extra ordinates are kept; all others use
	 * STAsText.
	 */
	@Override
	public String getShapeAsText(String strField)
	{
		if(getDim()==3)
			return strField+".AsTextZM()";
		else
			return strField+".STAsText()";
	}
	
	

	/**
	 * fuzzy is used only by getStringSqlGeometry, whose text is placed inside STGeomFromText with
	 * the class srid.
	 */
	@Override
	public String getSqlGeometry(Geometry geo,final double fuzzy)
	{
		String wkt="geometry::STGeomFromText(";
		wkt+=this.getStringSqlGeometry(geo,fuzzy);
		wkt+=","+getSrid()+")";
		return wkt;
	}
	



	
}
