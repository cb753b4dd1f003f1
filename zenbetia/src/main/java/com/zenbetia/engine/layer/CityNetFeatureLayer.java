/*
 * Extends CityFeatureLayer for layers read from a JDBC data store that come with companion tables
 * listing numbered entries (dno) with their names and fields. getDevInfo fills a dno-sorted map
 * from the "_M_MT" table on first use and marks entries visible from the layer filter;
 * getDnoByName and getNameByDno look up through that map. getDevFields reads the "_M_MT_FLD"
 * table, and ClickQuery combines a spatial test at a clicked position with a dno match. Companion
 * table names come from the layer's type name with its last four characters removed.
 */
package com.zenbetia.engine.layer;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.styling.Style;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.GeometryType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class CityNetFeatureLayer extends CityFeatureLayer {
	/**
	 * Filled lazily by getDevInfo; since loading runs only while the map is empty, a query that
	 * returns no rows is repeated on the next call.
	 */
	private SortedMap<Integer, DevInfo> devInfoMap = new TreeMap<Integer, DevInfo>();
	
	public CityNetFeatureLayer(FeatureSource featureSource, Style style) {
		super(featureSource, style);
	}
	
	public SortedMap<Integer, DevInfo> getDevInfo() {
		if (devInfoMap.isEmpty()) {
			CityNetFeatureLayer lay = this;
			
			SimpleFeatureType schema = (SimpleFeatureType)featureSource.getSchema();
			String typeName = schema.getTypeName();
	    	Connection connection = null;
	    	Statement stmt = null;
	    	java.sql.ResultSet rs = null;
	    	// The cast requires the feature source's store to be a JDBCDataStore; any other store
	    	// throws ClassCastException before the try block.
	    	JDBCDataStore store = (JDBCDataStore) featureSource.getDataStore();
	    	
	    	// Layers whose binding is Point or a subclass read rows with geo_type 1, all other
	    	// layers rows with geo_type 0.
	    	int geo_type = 0;
	    	GeometryType geoType = schema.getGeometryDescriptor().getType();
	    	if (Point.class.isAssignableFrom(geoType.getBinding())) {
	    		geo_type = 1;
			}
	    	
	    	try {  
	    		String sql;
	    		// A type name "pipeXXXX" loses its last four characters, so the query reads
	    		// "pipe_M_MT"; a type name shorter than four characters throws inside the try, so
	    		// the error is printed and the map stays empty.
	    		if (geo_type != 0)
	    			sql = String.format("SELECT dno,dname,geo_type FROM %s_M_MT where geo_type=1 order by dno", typeName.substring(0, typeName.length() - 4));
				else
					sql = String.format("SELECT dno,dname,geo_type FROM %s_M_MT where geo_type=0 order by dno", typeName.substring(0, typeName.length() - 4));
	    		
	    	    connection = store.getConnection(Transaction.AUTO_COMMIT); 
	            stmt = connection.createStatement(); 
	            rs = stmt.executeQuery(sql); 
	            while(rs.next()) {
	            	// DevInfo is an inner class, so each instance is created through this layer;
	            	// rows sharing a dno leave only the last one in the map, and every entry
	            	// starts hidden.
	            	DevInfo info = lay.new DevInfo();
	            	info.dno = rs.getInt(1);
	            	info.dname = rs.getString(2);
	            	info.isVisible = false;
	            	info.geo_type = rs.getInt(3);
	            	lay.devInfoMap.put(info.dno, info);
	            }
	    	} catch (Exception e) {
	            e.printStackTrace();  
	        } finally {
	        	store.closeSafe(rs);
	        	store.closeSafe(stmt);
	            try {
	            	if (connection != null) {
	            		connection.close();
	            	}
				} catch (SQLException e) {
					e.printStackTrace();
				}
	        }
	    	
	    	String sqlFilter = lay.getLayerInfo().getLayerFilter();
	    	// Without a "dno in" filter every loaded entry becomes visible.
	    	if (sqlFilter == null || sqlFilter.isEmpty() || !sqlFilter.contains("dno in")) {
	    		Iterator<DevInfo> iter = devInfoMap.values().iterator();
	    		while(iter.hasNext()) {
	    			iter.next().isVisible = true;
	    		}
	    	} else {
	    		// The list is read between the first "(" and the first ")". A "(" at index 0 skips
	    		// parsing. Entries are trimmed before parsing, and a dno missing from the map is
	    		// skipped.
	    		int pos1 = sqlFilter.indexOf("(");
	    		int pos2 = sqlFilter.indexOf(")");
	    		if (pos1 >0 && pos2>0) {
	    			String dnoList = sqlFilter.substring(pos1 +1, pos2);
	    			String[] dnoTexts = dnoList.split(",");
	    			int size = dnoTexts.length;
	    			for(int i=0; i < size; i++) {
	    				// A filter "dno in (3, 7)" marks entries 3 and 7 visible; a non-numeric
	    				// entry throws NumberFormatException out of getDevInfo, because this part
	    				// lies outside the try block.
	    				int dno = Integer.parseInt(dnoTexts[i].trim());
	    				DevInfo info = lay.devInfoMap.get(dno);
	    				if (info != null)
	    					info.isVisible = true;
	    			}
	    		}
	    	}
		}
		return devInfoMap;
	}
	
	/**
	 * One row of the companion table: its number, its name, whether the layer filter selects it,
	 * and its geometry kind.
	 */
	public class DevInfo {
		public int dno;
		public String dname;
		public boolean isVisible = false;
		public int geo_type = 1;// 当值为1时是点，值为0时是线
	}
	
	/**
	 * Triggers the lazy load, scans entries in ascending dno order and returns the first whose
	 * name matches ignoring case, or 0 when none does.
	 */
	public int  getDnoByName(String name) {
		SortedMap<Integer, DevInfo> devs = getDevInfo();
		Object[] dnos = devs.keySet().toArray();
		int len = dnos.length;
		DevInfo info = null;
		for(int i=0; i< len; i++) {
			info = devs.get(dnos[i]);
			if (info.dname.equalsIgnoreCase(name)) {
				return info.dno;
			}
		}
		return 0;
	}
	
	/**
	 * Returns null for a dno not in the map.
	 */
	public String getNameByDno(int dno) {
		SortedMap<Integer, DevInfo> devs = getDevInfo();
		DevInfo info = devs.get(dno);
		if (info == null)
			return null;
		return info.dname;
	}
	
	/**
	 * Returns the field names listed for the given dno in the "_M_MT_FLD" companion table, in
	 * result-set order; on any error the exception is printed and the names read so far, possibly
	 * none, are returned.
	 */
	public List<String> getDevFields(int dno) {
		SimpleFeatureType schema = (SimpleFeatureType)featureSource.getSchema();
		String typeName = schema.getTypeName();
    	Connection connection = null;
    	Statement stmt = null;
    	java.sql.ResultSet rs = null;
    	JDBCDataStore store = (JDBCDataStore) featureSource.getDataStore();
    	List<String> list = new ArrayList<String>();
    	try {
    		String sql;
			sql = String.format("SELECT name FROM %s_M_MT_FLD where dno=%d", typeName.substring(0, typeName.length() - 4), dno);
			
			connection = store.getConnection(Transaction.AUTO_COMMIT); 
            stmt = connection.createStatement(); 
            rs = stmt.executeQuery(sql); 
            while(rs.next()) {
            	list.add(rs.getString(1));
            }
            connection.close();
    	}  catch (Exception e) {
            e.printStackTrace();  
        } finally {
        	store.closeSafe(rs);
        	store.closeSafe(stmt);
        	store.closeSafe(connection);
        }
    	return list;
	}
	
	/**
	 * For polygon layers the filter keeps features whose "geom" intersects the clicked point; for
	 * other geometry kinds it keeps features inside the box from createBBoxFilters. Both filters
	 * also require "dno" to equal the given value, only parameterNames are fetched, and an
	 * IOException is printed with null returned.
	 */
	public FeatureCollection<? extends FeatureType, ? extends Feature> ClickQuery(int dno, DirectPosition2D pos, String[] parameterNames) {
		FeatureCollection<? extends FeatureType, ? extends Feature> featureCollection = null;

		Query query = null; // query against the feature source
		Filter filter = null;

		final GeometryType geometryType1 = ((FeatureType) getFeatureSource()
				.getSchema()).getGeometryDescriptor().getType();

		/** 多边形图层的选择。如果点包含在选择多边形之内就是选择集 */
		if ((Polygon.class.isAssignableFrom(geometryType1.getBinding()))
				|| (MultiPolygon.class.isAssignableFrom(geometryType1
						.getBinding()))) {

			Point geom = toGeometry(pos);
			filter = filterFactory2.and(filterFactory2.intersects(filterFactory2.property("geom"),
					filterFactory2.literal(geom)), filterFactory2.equals(filterFactory2.property("dno"), filterFactory2.literal(dno)));
			query = new Query(null, filter, parameterNames);
			query.setCoordinateSystem(featureSource.getSchema()
					.getCoordinateReferenceSystem());
			
		} else {
			Filter inBounding = createBBoxFilters(pos);
			filter = filterFactory2.and(inBounding, filterFactory2.equals(filterFactory2.property("dno"), filterFactory2.literal(dno)));
			query = new Query(null, filter, parameterNames);
			query.setCoordinateSystem(featureSource.getSchema()
					.getCoordinateReferenceSystem());
		}

		FeatureSource<? extends FeatureType, ? extends Feature> layerFeatureSource = getFeatureSource();
		layerFeatureSource.getSchema().getDescriptors();
		try {
			featureCollection = layerFeatureSource.getFeatures(query);

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return featureCollection;
	}
	
	final static GeometryFactory geometryFactory = JTSFactoryFinder
			.getGeometryFactory(null);

	
	final static FilterFactory2 filterFactory2 = CommonFactoryFinder
			.getFilterFactory2(null);

	/**
	 * Copies the position's x and y into a JTS point built by the shared geometry factory; any
	 * exception is rethrown as IllegalStateException.
	 */
	private static Point toGeometry(DirectPosition2D dp) {
		try {
			DirectPosition2D sourceCoord = new DirectPosition2D();
			sourceCoord.x = dp.x;
			sourceCoord.y = dp.y;
			Coordinate coord = new Coordinate(sourceCoord.x, sourceCoord.y);
			return geometryFactory.createPoint(coord);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	
	/**
	 * 阀值，默认 0.01 
	 */
	public static final double DEFAULT_DISTANCE_FRACTION = 0.01;

	/** 以点击位置为中心、按图层范围取一定距离的外包框过滤器 */
	private Filter createBBoxFilters(DirectPosition2D cursor) {
		// The half-width is 0.5% of the layer bounds' width plus height: bounds 1000 wide and 600
		// high give dist 8, so a click at (100, 200) filters the box from (92, 192) to (108, 208)
		// in the schema's coordinate system.
		final FeatureType type = featureSource.getSchema();

		ReferencedEnvelope bb = getBounds();

		double dist = 0.005 * (bb.getWidth() + bb.getHeight());

		final CoordinateReferenceSystem worldCRS = type
				.getCoordinateReferenceSystem();

		ReferencedEnvelope bounds = new ReferencedEnvelope(cursor.x - dist,
				cursor.x + dist, cursor.y - dist, cursor.y + dist, worldCRS);

		return filterFactory2.bbox(filterFactory2.property("geom"), bounds);
	}

}
