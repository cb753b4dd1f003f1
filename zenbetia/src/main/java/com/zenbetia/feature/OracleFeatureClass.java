package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.geometry.reader.OracleGeometryReader;
import com.zenbetia.util.EcityMath;
import com.zenbetia.util.convert.ConvertString;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

public class OracleFeatureClass extends FeatureClass {
	/**
	 * One reader per feature class instance, handed out by getGeometryReader.
	 */
	private IGeometryReader geometryReader = new OracleGeometryReader();

	public OracleFeatureClass(IWorkspace ws, String layerName, IECityDb objDb) throws EcityException {
		super(ws, layerName, objDb);

	}

	/**
	 * Builds the column list and the VALUES list in two parallel builders and joins them only at
	 * the end. Everything runs in one transaction, so any exception, including the null-geometry
	 * one thrown below, rolls back and is rethrown wrapped in EcityException.
	 */
	@Override
	public long append(Feature feature) throws EcityException {
		StringBuilder updSql = new StringBuilder("INSERT INTO ");
		StringBuilder valueSql = new StringBuilder();
		updSql.append(layerName);
		updSql.append("(");
		valueSql.append(" VALUES(");
		List<DbMetaField> fields = this.getFields();
		boolean isAppend = false;

		objDb.beginTransaction();
		try {
			// The gid comes from the sequence seq_<layerName>_gid before the insert, so the same
			// value can be written and returned.
			String sqlId = "select seq_"+layerName+"_gid.nextval gid from dual";
			DataTable table  = this.workspace.getDb().executeSql(sqlId);
			long gid = table.getRows().get(0).getInt("gid");
			// gid carries its own trailing comma, so the first field written after it needs no
			// leading comma.
			updSql.append("gid,");
			valueSql.append(gid+",");
			for (int i = 0; i < fields.size(); i++) {
				DbMetaField fdmd = fields.get(i);
				String fieldName = fdmd.getName();
				// The OID column is skipped because gid is already written first, and the shape
				// column is skipped because it is appended last.
				if (fieldName.equalsIgnoreCase(this.getOIDField())
						|| fieldName.equalsIgnoreCase(this.getShapeField())) {
					continue;
				}
				String value = feature.getStringValue(fieldName);
				// A field is left out of the INSERT only when its value is empty and it has no
				// default either.
				if ((value == null || value.length() == 0)
						&& (fdmd.getDefval() == null || fdmd.getDefval().length() == 0)) {
					continue;
				}
				value = getValueByValueDataType(value, getDefVal(feature, fieldName, fdmd.getDefval()),
						fdmd.getDatatype());
				// isAppend records whether a column has been written yet, so commas go only
				// between entries.
				if (isAppend) {
					updSql.append(",");
					valueSql.append(",");
				}
				updSql.append(fieldName);
				valueSql.append(value);
				isAppend = true;
			}

			if (feature.getGeometry() == null) {
				throw new EcityException("geometry is null");
			}

			String strShapeField = this.getShapeField();
			String strGeometry = getSqlGeometry(feature.getGeometry(), 0);

			// When no attribute column was written, the shape follows "gid," directly with no
			// extra comma.
			if (isAppend) {
				updSql.append(",");
				valueSql.append(",");
			}
			updSql.append(strShapeField);
			valueSql.append(strGeometry);
			updSql.append(")");
			valueSql.append(")");
			updSql.append(valueSql);

			String sql = updSql.toString();
			this.objDb.executeSqlNoQuery(sql);

			objDb.commitTransaction();
			return gid;
		} catch (Exception ex) {
			objDb.rollbackTransaction();
			throw new EcityException(ex);
		}

	}

	/**
	 * Relation codes 2, 4, 5 and 6 select SDO_CONTAINS, SDO_OVERLAPS, SDO_TOUCH and SDO_INSIDE.
	 * Code 3 and any other code fall back to SDO_ANYINTERACT. For example, rel 6 gives
	 * MDSYS.SDO_INSIDE(<shape>,MDSYS.SDO_GEOMETRY(...))='TRUE'.
	 */
	@Override
	public String getSpatialRelExp(int rel, Geometry feature, double tolerance) throws EcityException {

		String relStr = "MDSYS.SDO_ANYINTERACT";

		if (rel == 2) {
			relStr = "MDSYS.SDO_CONTAINS";
		} else if (rel == 3) {
			relStr = "MDSYS.SDO_ANYINTERACT";
		} else if (rel == 4) {
			relStr = "MDSYS.SDO_OVERLAPS";
		} else if (rel == 5) {
			relStr = "MDSYS.SDO_TOUCH";
		} else if (rel == 6) {
			relStr = "MDSYS.SDO_INSIDE";
		}

		return relStr + "(" + this.getShapeField() + "," + getSqlGeometry(feature, tolerance) + ")='TRUE'";
	}

	/**
	 * Uses the same code mapping as the overload above, but inserts the caller's geometry SQL text
	 * verbatim instead of building it.
	 */
	@Override
	public String getSpatialRelExp(int rel, String feature) throws EcityException {
		String relStr = "MDSYS.SDO_ANYINTERACT";

		if (rel == 2) {
			relStr = "MDSYS.SDO_CONTAINS";
		} else if (rel == 3) {
			relStr = "MDSYS.SDO_ANYINTERACT";
		} else if (rel == 4) {
			relStr = "MDSYS.SDO_OVERLAPS";
		} else if (rel == 5) {
			relStr = "MDSYS.SDO_TOUCH";
		} else if (rel == 6) {
			relStr = "MDSYS.SDO_INSIDE";
		}

		return relStr + "(" + this.getShapeField() + "," + feature + ")='TRUE'";
	}

	/**
	 * Returns the column name unchanged, so no text conversion is applied to the shape in the
	 * select list.
	 */
	@Override
	public String getShapeAsText(String strShapeField) {
		return strShapeField;
	}

	/**
	 * Produces SDO_GEOMETRY(gtype, srid, point, elem_info, ordinates). A Point fills only the
	 * point slot and leaves elem_info and ordinates NULL. Other types leave the point slot NULL.
	 * The tolerance argument is not read here.
	 */
	@Override
	public String getSqlGeometry(Geometry feature, double tolerance) {
		String strGeometry = "MDSYS.SDO_GEOMETRY(";
		String strPointSql = "NULL";
		String strElemSql = "NULL";
		String strOrdinateSql = "NULL";
		Geometry geometry = feature;

		// 将Envelope转成polygon面
		if (feature instanceof Envelope) {
			Envelope env = (Envelope) feature;
			Polygon polygon = new Polygon();
			List<Ring> rings = new ArrayList<Ring>();
			List<Point> pointlist = new ArrayList<Point>();
			Point pt = new Point();
			pt.setX(env.xmin);
			pt.setY(env.ymin);
			Point pt1 = new Point();
			pt1.setX(env.xmin);
			pt1.setY(env.ymax);
			Point pt2 = new Point();
			pt2.setX(env.xmax);
			pt2.setY(env.ymax);
			Point pt3 = new Point();
			pt3.setX(env.xmax);
			pt3.setY(env.ymin);

			// Ring order is (xmin,ymin), (xmax,ymin), (xmax,ymax), (xmin,ymax), and back to the
			// start so the ring is closed. For the envelope 0..10 this gives 0,0 10,0 10,10 0,10
			// 0,0.
			pointlist.add(pt);
			pointlist.add(pt3);
			pointlist.add(pt2);
			pointlist.add(pt1);
			pointlist.add(pt);

			Ring ring = new Ring();
			ring.setPointArray(pointlist);
			rings.add(ring);

			polygon.setRings(rings);
			geometry = polygon;
		}

		// gtype is the dimension, then "00", then a type digit. A 2D single-path polyline gives
		// "2002" and a 3D polygon gives "3003". Any other geometry type gets no type digit.
		String strGeoType = this.getDim() + "00";
		if (geometry instanceof Point) {
			strGeoType += "1";
		} else if (geometry instanceof Polyline) {
			Polyline polyline = (Polyline) geometry;
			if (polyline.getPaths().size() > 1) {
				strGeoType += "6";
			} else {
				strGeoType += "2";
			}
		} else if (geometry instanceof Polygon) {
			strGeoType += "3";
		} else if (geometry instanceof Multipoint) {
			strGeoType += "5";
		}

		String strSrid = this.getSrid() + "";
		if (geometry instanceof Point) {
			Point pt = (Point) geometry;
			// Small y values (|y| < 91) keep 6 decimals and larger ones keep 3 when rounded by
			// setScalePoint.
			int sl = 3;
			if (Math.abs(pt.getY()) < 91) {
				sl = 6;
			}
			pt = EcityMath.setScalePoint(pt, sl);
			// A 2D point is written with Z padded to 0 in Sdo_Point_Type.
			if (pt.dim == 3) {
				strPointSql = "MDSYS.Sdo_Point_Type(" + pt.getX() + "," + pt.getY() + "," + pt.getZ() + ")";
			} else {
				strPointSql = "MDSYS.Sdo_Point_Type(" + pt.getX() + "," + pt.getY() + ",0)";
			}
		} else {
			// elem_info = [<offset> <etype><interpretation> ]
			if (geometry instanceof Multipoint) {
				Multipoint multipoint = (Multipoint) geometry;
				// Writes one element triplet: offset 1, etype 1, and the point count as the
				// interpretation.
				strElemSql = "MDSYS.SDO_ELEM_INFO_ARRAY" + "(1,1," + multipoint.getPoints().size() + ")";
			} else if (geometry instanceof Polyline) {
				Polyline polyline = (Polyline) geometry;
				if (polyline.getPaths().size() > 1) {
					// Each path is a triplet (offset,2,1). A path's offset is 1 plus the ordinate
					// count of all earlier paths, using the dim of each earlier path's first
					// point. The loop visits path i-1 to add one triplet per later path. For two
					// 2D paths of 3 and 4 points this gives (1,2,1,7,2,1).
					strElemSql = "MDSYS.SDO_ELEM_INFO_ARRAY(1,2,1";
					int offset = 1;
					for (int i = 1; i < polyline.getPaths().size(); i++) {
						Path path = polyline.getPaths().get(i - 1);
						List<Point> points = path.getPointArray();
						offset += points.size() * points.get(0).dim;

						strElemSql += "," + offset + ",2,1";
					}
					strElemSql += ")";
				} else {
					strElemSql = "MDSYS.SDO_ELEM_INFO_ARRAY(1,2,1" + ")";
				}
			} else if (geometry instanceof Polygon) {
				Polygon polygon = (Polygon) geometry;

				// The first ring is tagged 1003 (exterior) and every later ring 2003 (interior),
				// with offsets computed as for multi-path lines. A 5-point 2D exterior ring puts
				// the second ring at offset 11.
				strElemSql = "MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,1";
				int offset = 1;
				for (int i = 1; i < polygon.getRings().size(); i++) {
					Ring ring = polygon.getRings().get(i - 1);
					List<Point> points = ring.getPointArray();
					offset += points.size() * points.get(0).dim;
					strElemSql += "," + offset + ",2003,1";
				}
				strElemSql += ")";

			}

			// Ordinates are flattened in the same path or ring order the offsets above assume.
			strOrdinateSql = "MDSYS.SDO_ORDINATE_ARRAY(";

			if (geometry instanceof Multipoint) {
				List<Point> points = geometry.getPoints();
				int sl = 3;
				// For a Multipoint the scale is chosen once from the first point. Polylines and
				// polygons choose it per path or ring.
				if (Math.abs(points.get(0).getY()) < 91) {
					sl = 6;
				}
				for (int i = 0; i < points.size(); i++) {
					if (i > 0) {
						strOrdinateSql += ",";
					}
					Point pt = points.get(i);
					pt = EcityMath.setScalePoint(pt, sl);
					if (pt.dim == 3) {
						strOrdinateSql += pt.getX() + "," + pt.getY() + "," + pt.getZ();
					} else {
						strOrdinateSql += pt.getX() + "," + pt.getY();
					}
				}
			} else if (geometry instanceof Polyline) {
				Polyline polyline = (Polyline) geometry;
				for (int i = 0; i < polyline.getPaths().size(); i++) {
					Path path = polyline.getPaths().get(i);
					List<Point> points = path.getPointArray();
					int sl = 3;
					if (Math.abs(points.get(0).getY()) < 91) {
						sl = 6;
					}
					for (int j = 0; j < points.size(); j++) {
						// i + j > 0 puts a comma before every coordinate group except the very
						// first of the whole geometry, which joins the paths into one continuous
						// list.
						if (i + j > 0) {
							strOrdinateSql += ",";
						}
						Point pt = points.get(j);
						pt = EcityMath.setScalePoint(pt, sl);
						if (pt.dim == 3) {
							strOrdinateSql += pt.getX() + "," + pt.getY() + "," + pt.getZ();
						} else {
							strOrdinateSql += pt.getX() + "," + pt.getY();
						}
					}
				}
			} else if (geometry instanceof Polygon) {
				Polygon polygon = (Polygon) geometry;
				for (int i = 0; i < polygon.getRings().size(); i++) {
					Ring ring = polygon.getRings().get(i);
					List<Point> points = ring.getPointArray();
					int sl = 3;
					if (Math.abs(points.get(0).getY()) < 91) {
						sl = 6;
					}

					for (int j = 0; j < points.size(); j++) {
						if (i + j > 0) {
							strOrdinateSql += ",";
						}
						Point pt = points.get(j);
						pt = EcityMath.setScalePoint(pt, sl);
						if (pt.dim == 3) {
							strOrdinateSql += pt.getX() + "," + pt.getY() + "," + pt.getZ();
						} else {
							strOrdinateSql += pt.getX() + "," + pt.getY();
						}
					}
				}
			}
			strOrdinateSql += ")";
		}

		// (gtype,srid,point,elem_info, ordinates)
		return strGeometry + strGeoType + "," + strSrid + "," + strPointSql + "," + strElemSql + "," + strOrdinateSql
				+ ")";
	}

	/**
	 * Returns an empty string for any input.
	 */
	@Override
	protected String getStringSqlGeometry(Geometry feature, double tolerance) {
		return "";
	}

	/**
	 * Expects an oracle.sql.STRUCT whose attributes are gtype, srid, point, elem_info and
	 * ordinates, in that order. Returns null for a null input, for an unrecognised gtype, and for
	 * a point gtype with no point struct. A SQLException is rethrown as a RuntimeException.
	 */
	@Override
	public Geometry getGeometryBySqlGeometry(Object obj) {
		if (obj == null) {
			return null;
		}
		Geometry returnGeo = null;
		STRUCT struct = (STRUCT) obj;
		try {

			Datum[] attributeArray = struct.getOracleAttributes();
			// A null gtype defaults to 0, which matches no branch below, so the result is null.
			int sdoGType = toIntOrDefault(attributeArray[0], 0);
			int sdoSrid = toIntOrDefault(attributeArray[1], -1);
			final STRUCT sdoPointStruct = (STRUCT) attributeArray[2];
			final double[] sdoPoints = (sdoPointStruct == null) ? null
					: toDoubleArray(sdoPointStruct.getOracleAttributes(), Double.NaN);
			final ARRAY arElemInfo = ((ARRAY) attributeArray[3]);
			final int[] sdoElemInfo = (arElemInfo == null) ? null : arElemInfo.getIntArray();
			final ARRAY arOrdinates = (ARRAY) attributeArray[4];
			final double[] sdoOrdinates = (arOrdinates == null) ? null
					: toDoubleArray(arOrdinates.getOracleArray(), Double.NaN);
			// Splits the SDO gtype, for example 2003 into dim 2 and type 3, or 3002 into dim 3 and
			// type 2.
			int gType = sdoGType % 1000;
			int dim = sdoGType / 1000;
			if (gType == 1) {
				if (sdoPoints != null) {
					Point pt = new Point();
					pt.setX(sdoPoints[0]);
					pt.setY(sdoPoints[1]);
					if (sdoPoints.length > 2) {
						pt.setZ(sdoPoints[2]);
					}
					returnGeo = pt;
				}
			} else if (gType == 2 || gType == 6) {
				// (2,6)-polyline/multilinestring
				final List<List<Point>> pointListList = buildPointLists(dim, sdoElemInfo, sdoOrdinates);

				Polyline polyline = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				polyline.setPaths(paths);
				// Each elem_info element becomes one path.
				for (int i = 0; i < pointListList.size(); i++) {
					Path path = new Path();
					path.setPointArray(pointListList.get(i));
					paths.add(path);
				}
				returnGeo = polyline;
			} else if (gType == 3) {
				// 3-polygon/multipolygon
				final List<List<Point>> pointListList = buildPointLists(dim, sdoElemInfo, sdoOrdinates);

				Polygon polygon = new Polygon();
				List<Ring> rings = new ArrayList<Ring>();
				polygon.setRings(rings);
				// Each element becomes a ring. The exterior and interior etypes are not
				// distinguished, so ring order follows elem_info.
				for (int i = 0; i < pointListList.size(); i++) {
					Ring ring = new Ring();
					ring.setPointArray(pointListList.get(i));
					rings.add(ring);
				}
				returnGeo = polygon;
			} else if (gType == 5) {
				// 5-multipoint, one element holding every point
				Multipoint multipoint = new Multipoint();
				// Only the first element's point list is used.
				multipoint.setPoints(buildPointLists(dim, sdoElemInfo, sdoOrdinates).get(0));
				returnGeo = multipoint;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		return returnGeo;
	}

	/**
	 * Looks up the layer's row in user_sdo_geom_metadata by exact table name and reads DIMINFO.
	 * Dimensions not named x or y are ignored, and a bound that is never found stays 0. A missing
	 * row makes get(0) throw inside the try, which surfaces as EcityException.
	 */
	@Override
	public Envelope getExtent() throws EcityException {
		String sql = "select * from MDSYS.user_sdo_geom_metadata where table_name='" + layerName + "'";
		DataTable dt = this.objDb.executeSql(sql);

		ARRAY dimOracleArray;
		Datum[] objectArray;
		double xmin = 0, ymin = 0, xmax = 0, ymax = 0;
		try {
			dimOracleArray = (ARRAY) dt.getRows().get(0).getObject("diminfo");
			objectArray = dimOracleArray.getOracleArray();
			for (int i = 0; i < objectArray.length; i++) {
				Object[] sd = ((STRUCT) objectArray[i]).getAttributes();
				String val = sd[0].toString();
				// A dimension name containing "0x" is decoded with ConvertString.toStringHex from
				// the text after its first two characters before it is compared.
				if (val.contains("0x")) {
					val = ConvertString.toStringHex(val.substring(2));
				}
				if (val.trim().equalsIgnoreCase("x")) {
					xmin = Double.valueOf(sd[1].toString());
					xmax = Double.valueOf(sd[2].toString());
				}
				if (val.trim().equalsIgnoreCase("y")) {
					ymin = Double.valueOf(sd[1].toString());
					ymax = Double.valueOf(sd[2].toString());
				}

			}
		} catch (Exception e) {
			throw new EcityException(e);
		}

		Envelope env = new Envelope();
		env.xmax = xmax;
		env.xmin = xmin;
		env.ymin = ymin;
		env.ymax = ymax;
		// The extent carries the layer's srid as its wkid.
		env.spatialReference = new SpatialReference();
		env.spatialReference.wkid = this.getSrid();
		return env;
	}

	/**
	 * Reads elem_info as triplets. Each element's ordinates run from its 1-based offset up to the
	 * next triplet's offset, and the last element runs to the end of the array. Etype and
	 * interpretation are not read. With elem_info (1,2,1,7,2,1) and 14 ordinates, the first list
	 * copies indices 0..5 and the second copies 8 values from index 6, one point per dim values.
	 */
	private static List<List<Point>> buildPointLists(final int dim, final int[] sdoElemInfo,
			final double[] sdoOrdinates) {
		final List<List<Point>> pointLists = new ArrayList<List<Point>>();

		int sizeOrdinates = sdoOrdinates.length;

		// the offsets in the sdoOrdinates array where this instance's
		// ordinates start and then end; each elem_info entry is a triplet,
		// hence the i+3 references
		for (int i = 0; i < sdoElemInfo.length; i += 3) {
			int start = sdoElemInfo[i];
			// Default length for the last element: all ordinates from its 0-based start,
			// sizeOrdinates - (start - 1).
			int length = sizeOrdinates - (start - 1);
			if (i + 3 < sdoElemInfo.length) {
				start = sdoElemInfo[i];
				final int end = sdoElemInfo[i + 3];
				length = end - start;
			}
			final double[] xyOrdinates = new double[length];
			System.arraycopy(sdoOrdinates, start - 1, xyOrdinates, 0, xyOrdinates.length);
			final List<Point> pointList = new ArrayList<Point>();
			pointLists.add(pointList);
			for (int j = 0; j < xyOrdinates.length; j += dim) {
				Point pt = new Point();
				pt.setX(xyOrdinates[j]);
				pt.setY(xyOrdinates[j + 1]);
				if (dim > 2) {
					pt.setZ(xyOrdinates[j + 2]);
				}
				pointList.add(pt);
			}
		}

		return pointLists;
	}

	/**
	 * A null datum yields orDefault; otherwise the NUMBER is truncated to int.
	 */
	private static int toIntOrDefault(final Datum datum, final int orDefault) throws SQLException {
		return ((datum == null) ? orDefault : ((NUMBER) datum).intValue());
	}

	/**
	 * A null array yields null, and each null entry becomes orDefault.
	 */
	private static double[] toDoubleArray(final Datum[] dataArray, final double orDefault) throws SQLException {
		if (dataArray == null) {
			return null;
		} else {
			final double[] doubleArray = new double[dataArray.length];
			for (int i = 0; i < dataArray.length; i++) {
				doubleArray[i] = (dataArray[i] == null) ? orDefault : ((NUMBER) dataArray[i]).doubleValue();
			}
			return doubleArray;
		}
	}

	/**
	 * A null filter is replaced by a default QueryFilter. The select list adds the intersection of
	 * the shape with the filter geometry, at tolerance 0.01, as GEOM when geometry is requested.
	 * Paging is used only when both page number and page size are positive.
	 */
	@Override
	public List<Feature> clip(QueryFilter filter, String fieldnames) throws EcityException {
		if (filter == null) {
			filter = new QueryFilter();
		}

		String strGeom = getSqlGeometry(filter.getGeometry(), 0);
		String whereSql = getWhereByFilter(filter);

		String strOutShapeField = this.getShapeField().toUpperCase();
		String clipField = String.format("SDO_GEOM.SDO_INTERSECTION(%s, %s, 0.01)", strOutShapeField, strGeom);

		String strSelectFields = this.getOutFields(filter.getOutFields(), false);
		if (filter.isReturnGeometry()) {
			strSelectFields += "," + clipField + " GEOM";

		}

		// Geometry type 3 adds source and clipped lengths, and type 6 adds source and clipped
		// areas, for the field scaling below.
		if(this.getGeometryType()==3)
		{
			//增加长度裁切
			String strSelectRealFields =String.format("sdo_geom.SDO_LENGTH(%s,0.01) srclength,sdo_geom.SDO_LENGTH(%s,0.01) cliplength",strOutShapeField, clipField);
			strSelectFields += "," + strSelectRealFields+"";	
		}else if(this.getGeometryType()==6)
		{
			//增加面积裁切
			String strSelectRealFields =String.format("sdo_geom.SDO_AREA(%s,0.01) srcarea, sdo_geom.SDO_AREA(%s,0.01) cliparea",strOutShapeField, clipField);
			strSelectFields += "," + strSelectRealFields+"";	
		}

		String querySql = "select " + strSelectFields + " from " + this.layerName;

		if (whereSql.length() > 0) {
			querySql += " where " + whereSql;
		}
		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty()) {
			querySql += " order by " + filter.getOrderField();
		}

		DataTable dt;
		if (filter.getPagesize() > 0 && filter.getPageno() > 0) {
			dt = objDb.executeSqlForPage(querySql, filter.getPageno(), filter.getPagesize());
		} else {
			dt = objDb.executeSql(querySql);
		}
		List<Feature> fs = getFeaturesByTable(dt, true);
		
		// fieldnames is comma-separated. Each listed column the row has is multiplied by
		// clipped/source. A line of length 100 clipped to 40 turns a field value of 50 into 20.
		if (fieldnames != null && !fieldnames.isEmpty()) {
			String[] sfns = fieldnames.split(",");
			DataColumnCollection dcc=null;
			for (Feature f : fs) {
				if(this.getGeometryType()==3 || this.getGeometryType()==6)
				{
					//处理长度/面积字段裁切
					boolean isLine = this.getGeometryType()==3;
					double sr = f.getDoubleValue(isLine ? "srclength" : "srcarea");
					double cc = f.getDoubleValue(isLine ? "cliplength" : "cliparea");
					
					// dcc is reassigned for every feature of type 3 or 6, so the removal below
					// uses the collection from the last one processed.
					dcc=f.getAttribute().getTable().getColumns();
					
					
					//如果小于0.1个mm，认为是被裁完了
					if(sr<0.0000001)
					{
						// Features under the threshold stay in the result with unscaled values,
						// and this check also avoids dividing by a zero source size.
						continue;		
					}
					for (String sfn : sfns) {
						if(dcc.contains(sfn))
						{
							f.setValue(sfn, f.getDoubleValue(sfn)*cc/sr);
						}
					}
				}
			}
			// The helper columns are removed only when fieldnames was given and at least one
			// feature set dcc; otherwise they remain in the returned features.
			if(dcc!=null && this.getGeometryType()==3)
			{
				//移除附加字段，裁切后已经不需要该字段
				dcc.remove("srclength");
				dcc.remove("cliplength");
			}
			else if(dcc!=null && this.getGeometryType()==6)
			{
				dcc.remove("srcarea");
				dcc.remove("cliparea");
			}

		}
		return fs;
	}

	/**
	 * Returns the OracleGeometryReader created with this instance.
	 */
	@Override
	public IGeometryReader getGeometryReader() throws EcityException {
		return this.geometryReader;
	}

}
