/*
 * Builds Oracle Spatial SQL for a feature class, converting geometries to MDSYS.SDO_GEOMETRY
 * constructor text and converting SDO_GEOMETRY STRUCTs read back from JDBC into Point, Polyline
 * and Polygon objects. The spatial-filter builders embed the output of getSqlGeometry, or a
 * caller-supplied SQL geometry, inside an SDO relation operator, and compare the result with
 * 'TRUE'. getSqlGeometry and getGeometryBySqlGeometry are the two directions of one encoding:
 * gtype is the dimension times 1000 plus a type digit, and element-info triples hold 1-based
 * offsets into the flat ordinate array. The dimension and SRID come from the values passed to the
 * constructor.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.util.EcityMath;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

public class OracleSearchFeatureClass extends SearchFeatureClass {

	
	public OracleSearchFeatureClass(IWorkspace ws, IECityDb db, String Name,String Shape,int srid,int geomType,int dim) throws EcityException {
		super(ws, db, Name, Shape, srid, geomType, dim);
	}

	/**
	 * Maps spaceRel 2 to 6 onto Oracle SDO operators, and any other code falls back to
	 * SDO_ANYINTERACT. For example, spaceRel 6 yields
	 * TRIM(MDSYS.SDO_INSIDE(shape,MDSYS.SDO_GEOMETRY(...)))='TRUE'.
	 */
	@Override
	public String getSpatialRelExp(int spaceRel, Geometry geom,double tolerance) throws EcityException {		
		String result = "TRIM(MDSYS.SDO_ANYINTERACT";
		if(spaceRel==2)
			result = "TRIM(MDSYS.SDO_CONTAINS";
		else if(spaceRel==3)
			result = "TRIM(MDSYS.SDO_ANYINTERACT";
		else if(spaceRel==4)
			result = "TRIM(MDSYS.SDO_OVERLAPS";
		else if(spaceRel==5)
			result = "TRIM(MDSYS.SDO_TOUCH";
		else if(spaceRel==6)
			result = "TRIM(MDSYS.SDO_INSIDE";
		
		result += "("+getShapeField()+","+getSqlGeometry(geom,tolerance)+"))='TRUE'";
		return result;
	}

	/**
	 * Same operator mapping as the overload above, but the geometry is already SQL text and is
	 * inserted unchanged.
	 */
	@Override
	public String getSpatialRelExp(int spaceRel, String sqlGeom) throws EcityException {
		String result = "TRIM(MDSYS.SDO_ANYINTERACT";
		if(spaceRel==2)
			result = "TRIM(MDSYS.SDO_CONTAINS";
		else if(spaceRel==3)
			result = "TRIM(MDSYS.SDO_ANYINTERACT";
		else if(spaceRel==4)
			result = "TRIM(MDSYS.SDO_OVERLAPS";
		else if(spaceRel==5)
			result = "TRIM(MDSYS.SDO_TOUCH";
		else if(spaceRel==6)
			result = "TRIM(MDSYS.SDO_INSIDE";
			
		result += "("+getShapeField()+","+sqlGeom+"))='TRUE'";
		return result;
	}

	/**
	 * Wraps the field in sdo_util.to_gmlgeometry and to_char, so the query returns the shape as
	 * GML text.
	 */
	@Override
	public String getShapeAsText(String fieldname) {
		if(getDim()==3)
			return new StringBuilder("to_char(MDSYS.sdo_util.to_gmlgeometry(").append(fieldname).append("))").toString();
		else
			return new StringBuilder("to_char(MDSYS.sdo_util.to_gmlgeometry(").append(fieldname).append("))").toString();
		
	}
	
	/**
	 * 取得SQL中空间要素的MDSYS.SDO_GEOMETRY表达(Envelope按矩形面处理)
	 */
	@Override
	public String getSqlGeometry(Geometry geom,double tolerance) {
		String sdoGeom = "MDSYS.SDO_GEOMETRY(";
		String gtype="NULL";
		String srid = "NULL";
		String point="NULL";
		String elem_info="NULL";
		String ordinate="NULL";
		
		// The rectangle becomes a closed five-point ring: (xmin,ymin), (xmax,ymin), (xmax,ymax),
		// (xmin,ymax) and back to (xmin,ymin), so it follows the Polygon path below.
		if(geom instanceof Envelope){
			Envelope rect = (Envelope)geom;
			Polygon ply = new Polygon();
			List<Ring> rings = new ArrayList<Ring>();
			List<Point> pnts = new ArrayList<Point>();
			Point p1 = new Point();
			p1.setX(rect.xmin);
			p1.setY(rect.ymin);
			
			Point p2 = new Point();
			p2.setX(rect.xmin);
			p2.setY(rect.ymax); 
			
			Point p3 = new Point();
			p3.setX(rect.xmax);
			p3.setY(rect.ymax);
			
			Point p4 = new Point();
			p4.setX(rect.xmax);
			p4.setY(rect.ymin);
			
			pnts.add(p1);
			pnts.add(p4);
			pnts.add(p3);
			pnts.add(p2);
			pnts.add(p1);
			
			Ring ring = new Ring();
			ring.setPointArray(pnts);
			rings.add(ring);
			ply.setRings(rings);
			geom = ply;
		}

		//取得gtype
		gtype = getDim()+"00";
		// Appends the type digit. A 2D polygon gives "2003", and a polyline with two or more paths
		// gives "2006". A geometry type not listed here gets no digit, so it stays as, for
		// example, "200".
		if(geom instanceof Point)
			gtype +="1";
		else if(geom instanceof Polyline){
			Polyline pl = (Polyline)geom;
			if(pl.getPaths().size()>1)
				gtype +="6";
			else
				gtype +="2";
		}
		else if(geom instanceof Polygon)
			gtype +="3";
		else if(geom instanceof Multipoint)
			gtype +="5";
		
		srid = new StringBuilder().append(getSrid()).toString();
			
		
		//取得Point 
		if(geom instanceof Point){
			Point pPoint = (Point)geom;
			int iScacle = 6;
			// Points with |Y| below 91 are passed to EcityMath.setScalePoint with scale 6, and all
			// others with scale 3.
			if (Math.abs(pPoint.getY())<91)
				iScacle = 6;
			else
				iScacle = 3;
			pPoint= EcityMath.setScalePoint(pPoint, iScacle);
			// A point fills only the SDO_POINT slot, so elem_info and ordinate stay NULL in the
			// final constructor.
			if(pPoint.dim==3)
				point = new StringBuilder().append("MDSYS.Sdo_Point_Type(")
				.append(pPoint.getX()).append(",")
				.append(pPoint.getY()).append(",")
				.append(pPoint.getZ()).append(")").toString();
			else
				point = new StringBuilder().append("MDSYS.Sdo_Point_Type(")
				.append(pPoint.getX()).append(",")
				.append(pPoint.getY()).append(")").toString();
					
		}else{
			//取得Elem_Info
			if(geom instanceof Multipoint){
				Multipoint mPoint = (Multipoint)geom;
				elem_info = new StringBuilder().append("MDSYS.SDO_ELEM_INFO_ARRAY(1,1,")
				.append(mPoint.getPoints().size())
				.append(")").toString();
			}else if(geom instanceof Polyline){
				Polyline pl = (Polyline)geom;
				// Each later path starts at 1 plus the ordinate count of all earlier paths. Two 2D
				// paths, the first with 3 points, give (1,2,1,7,2,1).
				if(pl.getPaths().size()>1){
					elem_info =  "MDSYS.SDO_ELEM_INFO_ARRAY(1,2,1";
					int ii = 1;
					for(int i=1;i<pl.getPaths().size();i++){
						ii += pl.getPaths().get(i-1).getPointArray().size()*pl.getPaths().get(i-1).getPointArray().get(0).dim;
						elem_info += new StringBuilder().append(",").append(ii).append(",2,1").toString();
					}
					
					elem_info += ")";
				}else{
					elem_info =  "MDSYS.SDO_ELEM_INFO_ARRAY(1,2,1)";
				}
			}else if(geom instanceof Polygon){
				Polygon polygon = (Polygon)geom;
				// The first ring is written as exterior (1003) and every later ring as interior
				// (2003). A 2D first ring of 5 points places the second ring at offset 11.
				elem_info = "MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,1";
				int ii = 1;
				for(int i=1;i<polygon.getRings().size();i++){
					ii += polygon.getRings().get(i-1).getPointArray().size()*polygon.getRings().get(i-1).getPointArray().get(0).dim;
					elem_info += new StringBuilder().append(",").append(ii).append(",2003,1").toString();
				}
				
				elem_info += ")";
			}
			
			
			//取得Ordinate
			StringBuilder sbOrdinate = new StringBuilder("MDSYS.SDO_ORDINATE_ARRAY(");
			if(geom instanceof Multipoint){
				Multipoint mPoint = (Multipoint)geom;
				List<Point> pnts = mPoint.getPoints();
				for(int i=0;i<pnts.size();i++){
					if(i>0)
						sbOrdinate.append(",");
					Point ppp = pnts.get(i);
					if(ppp.dim==3)
						sbOrdinate.append(ppp.getX()).append(",").append(ppp.getY()).append(",").append(ppp.getZ());
					else
						sbOrdinate.append(ppp.getX()).append(",").append(ppp.getY());
				}
			}else if(geom instanceof Polyline){
				Polyline pl = (Polyline)geom;
				for(int i=0;i<pl.getPaths().size();i++){
					Path path = pl.getPaths().get(i);
					List<Point> pnts = path.getPointArray();
					for(int j=0;j<pnts.size();j++){
						// Puts a comma before every coordinate except the first one of the whole
						// geometry, because the ordinate list is flat across all paths.
						if(i+j>0)
							sbOrdinate.append(",");
						Point ppp = pnts.get(j);
						if(ppp.dim==3)
							sbOrdinate.append(ppp.getX()).append(",").append(ppp.getY()).append(",").append(ppp.getZ());
						else
							sbOrdinate.append(ppp.getX()).append(",").append(ppp.getY());
					}
				}
			}else if(geom instanceof Polygon){
				Polygon polygon = (Polygon)geom;
				for(int i=0;i<polygon.getRings().size();i++){
					Ring rr = polygon.getRings().get(i);
					List<Point> pnts = rr.getPointArray();
					for(int j=0;j<pnts.size();j++){
						if(i+j>0)
							sbOrdinate.append(",");
						Point ppp = pnts.get(j);
						if(ppp.dim==3)
							sbOrdinate.append(ppp.getX()).append(",").append(ppp.getY()).append(",").append(ppp.getZ());
						else
							sbOrdinate.append(ppp.getX()).append(",").append(ppp.getY());
					}
				}
			}
			sbOrdinate.append(")");
			ordinate = sbOrdinate.toString();
		}
			
		// Joins the five SDO_GEOMETRY arguments in order: gtype, SRID, point, element info,
		// ordinates.
		sdoGeom += gtype +","+ srid +","+point+","+elem_info+","+ordinate+")";
		return sdoGeom;
	}
	
	@Override
	protected String getStringSqlGeometry(Geometry geom,double tolerance)
	{
		return "";
	}
	
	
	@Override
	public Geometry getGeometryBySqlGeometry(Object obj) {
		Geometry myGeom = null;
		if(obj==null) return myGeom;
		 STRUCT struct = (STRUCT)obj;
		 try{
			 Datum[] items_nw = struct.getOracleAttributes();
			 //得到SDO_GTYPE     
			 int _mySdoGtype = intOrDefault(items_nw[0],0);
			 //得到SDO_SRID      
			 int _mySdoSrd = intOrDefault(items_nw[1],-1);
			 //得到SDO_POINT      
			 STRUCT myStruct = (STRUCT) items_nw[2];
			 double[] mySdoPoint = null;
			 if (myStruct != null) {
				 mySdoPoint = toDoubleArray(myStruct.getOracleAttributes(),Double.NaN);
			 }
			 // 得到SDO_ELEM_INFO      
			 ARRAY myarray = (ARRAY) items_nw[3];
			 int[] mySdoElemInfo = null;
			 if (myarray != null) {
				 mySdoElemInfo = myarray.getIntArray();
			 }         
			 // 得到SDO_ORDINATES      
			 myarray = (ARRAY) items_nw[4];
			 double[] mySdoOridinate = null;
			 if (myarray != null) {        
				 mySdoOridinate = this.toDoubleArray(myarray.getOracleArray(),Double.NaN); 
			 }
			 
			 int gType = _mySdoGtype%1000;
			 int dim = _mySdoGtype/1000;
			 //按类型构造几何
			if(gType == 1){
				if (mySdoPoint != null) {
					Point aPoint = new Point();
					aPoint.setX(mySdoPoint[0]);
					aPoint.setY(mySdoPoint[1]);
					if(mySdoPoint.length>2)
						aPoint.setZ(mySdoPoint[2]);
					myGeom = aPoint;
				}
			}
			else if(gType == 2 || gType == 6)
			{
				List<List<Point>> listEntity = buildPointParts(dim, mySdoElemInfo, mySdoOridinate);
				
				
				Polyline line = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				line.setPaths(paths);
				
				for(int i=0;i<listEntity.size();i++){
					Path p = new Path();
					p.setPointArray(listEntity.get(i));
					paths.add(p);	
				}
				
				myGeom = line;
			}
			else if(gType == 3)
			{				
				List<List<Point>> listEntity = buildPointParts(dim, mySdoElemInfo, mySdoOridinate);			
				
				Polygon polygon = new Polygon();
				List<Ring> rings = new ArrayList<Ring>();
				polygon.setRings(rings);
				
				for(int i=0;i<listEntity.size();i++){
					Ring ring = new Ring();
					ring.setPointArray(listEntity.get(i));
					rings.add(ring);	
				}
				
				myGeom = polygon;
			}
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
		 return myGeom;
	}
	
	/**
	 * Splits the flat ordinates into one point list per element-info triple. Each part runs from
	 * its 1-based offset up to the next triple's offset, and the last part runs to the end of the
	 * array. With info (1,1003,1,11,2003,1) and 20 ordinates in 2D, both parts have 10 values,
	 * giving 5 points each. The etype and interpretation values are not read.
	 */
	private static List<List<Point>> buildPointParts(int dim,int[] mySdoElemInfo, double[] mySdoOridinate)
	{
		List<List<Point>> listEntity= new ArrayList<List<Point>>();
		int i = 0;
		int tempEnd = mySdoOridinate.length;
		while (i < mySdoElemInfo.length) {
			int tempBeg = mySdoElemInfo[i];
			int tempLength = tempEnd - (tempBeg - 1);
			if (i + 3 < mySdoElemInfo.length) {
				tempLength = mySdoElemInfo[i + 3] - tempBeg;
			}
			double[] temp_SdoOridinate = new double[tempLength];
			int m = 0, k = tempBeg - 1;
			while (m < temp_SdoOridinate.length) {
				temp_SdoOridinate[m] = mySdoOridinate[k];
				m++;
				k++;
			}
			i += 3;
			
			List<Point> points = new ArrayList<Point>();
			listEntity.add(points);
			
			// Steps by dim through each part. Z is read only when dim is above 2.
			for (m = 0; m < temp_SdoOridinate.length; m += dim) {
				Point aPoint = new Point();
				aPoint.setX(temp_SdoOridinate[m]);
				aPoint.setY(temp_SdoOridinate[m+1]);
				if(dim>2)
					aPoint.setZ(temp_SdoOridinate[m+2]);
				points.add(aPoint);
			}
		}
		return listEntity;
	}
	
	/**
	 * A null NUMBER yields the given default, which is how a missing gtype becomes 0.
	 */
	private static int intOrDefault(Datum no, int _default) throws SQLException {
		if (no == null) {
			return _default;
		}
		return ((NUMBER) no).intValue();
	}
	
	/**
	 * A null array returns null, and any null element becomes NaN.
	 */
	private static double[] toDoubleArray(Datum[] numbers, double d)
			throws SQLException {
		if (numbers == null) {
			return null;
		}
		double[] result = new double[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			result[i] = numbers[i] == null ? Double.NaN : ((NUMBER) numbers[i]).doubleValue();
		}
		return result;
	}

}
