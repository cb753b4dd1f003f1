/*
 * Builds contour layers from a point layer. Each feature's first vertex and numeric value become a
 * sample; the samples are interpolated with IDW, and the interpolated points are triangulated.
 * Contour lines are then traced at a fixed step between the lowest and highest interpolated value.
 * Three feature classes named after the source layer (suffixes "_idw", "_curLine", "_curGon") are
 * created if missing or emptied if present, then filled inside one workspace edit that is rolled
 * back on any failure. Polygons come from closing each traced line, using the bounding box of all
 * line points to route open lines around its corners.
 */
package com.zenbetia.tools.spatial.contour;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.tools.spatial.contour.define.Cmou_ContourLine;
import com.zenbetia.tools.spatial.contour.define.Cmou_Point;
import com.zenbetia.tools.spatial.contour.define.ContourAnalyseOption;
import com.zenbetia.tools.spatial.contour.define.ContourLineType;
import com.zenbetia.tools.spatial.contour.idw.IDW;
import com.zenbetia.tools.spatial.contour.trace.C_ContourTrace;
import com.zenbetia.tools.spatial.contour.trace.C_Trianglate;
import com.zenbetia.tools.spatial.contour.trace.C_Vertex;
import com.zenbetia.util.EcityMath;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the workspace used both to read the source layer and to create and write the three output
 * layers.
 */
public class ContourAnalyse_owner {
	
	private IWorkspace workspace = null;
	public ContourAnalyse_owner(IWorkspace ws){
		this.workspace=ws;
	}
	/**
	 * When option.featureClass is set, option.filter is ignored and a plain filter is used;
	 * otherwise the layer is looked up by layerName and only valueField is requested. Output layer
	 * names always derive from layerName.
	 */
	public void analyse(ContourAnalyseOption option) throws EcityException{
		List<Point> originPonits=new ArrayList<Point>();
		IFeatureClass fc = null;
		QueryFilter filter = null;
		List<Feature> features = null;
		String layer_point = option.layerName;
		String layer_idw=layer_point+"_idw";
		String layer_contourLine=layer_point+"_curLine";
		String layer_contourGon=layer_point+"_curGon";
		if (option.featureClass!=null){
			fc=option.featureClass;
			filter=new QueryFilter();
			filter.setReturnGeometry(true);
		}else{
			if (option.filter==null){
				filter=new QueryFilter();
			}else{
				filter=option.filter;
			}
			fc=this.workspace.getFeatureClass(layer_point);
			filter.setOutFields(option.valueField);
			filter.setReturnGeometry(true);
		}
		features=fc.search(filter);
		Feature feature=null;
		
		for (int i = 0; i < features.size(); i++) {
			feature=features.get(i);
			// Features without geometry are skipped; only the first point of each geometry is
			// used, with its Z replaced by the value field.
			if (feature.getGeometry()==null) continue;
			Point pt=feature.getGeometry().getPoints().get(0);
			pt.setZ(feature.getDoubleValue(option.valueField));
			originPonits.add(pt);
		}
		System.out.println("point-number:"+originPonits.size());
		// The IDW output is used twice: as the triangulation vertices and as the features of the
		// "_idw" layer.
		IDW idw=new IDW(originPonits);
		idw.set_areaPointNum(option.idw_pointNumber);
		idw.set_wgsize(option.idw_wgLength);
		List<Point>  idw_interpolationPonits=idw.idwAnalyse();
		System.out.println("idw-point-number:"+idw_interpolationPonits.size());
		List<C_Vertex> vertices = new ArrayList<C_Vertex>();
		for (Point _pt:idw_interpolationPonits) {
			C_Vertex vtx = new C_Vertex();
			vtx.x = _pt.getX();
			vtx.y = _pt.getY();
			vtx.z = _pt.getZ();
			vertices.add(vtx);
		}
		
		// Value range passed to the tracer as its bounds; null vertices are skipped, and with no
		// vertices the sentinels stay as they are.
		double max=-9.9999999E07,min=9.9999999E07;
		for(C_Vertex vtx:vertices){
			if(vtx==null)continue;
			max=Math.max(max, vtx.z);
			min=Math.min(min, vtx.z);
		}
        // Triangulate must run before the tracer is built on it, and d_Max/d_Min must be set
        // before tracing with the step value.
        C_Trianglate trianglate = new C_Trianglate(vertices);
        trianglate.Triangulate();
        C_ContourTrace  contourTrace = new C_ContourTrace(trianglate);
        contourTrace.d_Max=max;
        contourTrace.d_Min=min;
        contourTrace.CTrace_ContourLineTrace(option.trace_stepValue);
        
        System.out.println("line-number:"+ contourTrace.list_ContourLine.size());
        
       
        // Everything below runs in one edit; any exception leads to rollbackEdit and is rethrown
        // as an EcityException carrying only the message.
        this.workspace.startEdit();
        try {
			// Bounding box of the traced contour points only, not the IDW points; if no lines were
			// traced it keeps its sentinel values.
			double min_x=9.99999999E08,min_y=9.99999999E08,max_x=-9.99999999E08,max_y=-9.99999999E08;
			Feature _feature=null;
			String desfield=option.valueField;
			// One metadata object is reused for all three layers, with only the table name and
			// type changed; each layer gets the value field as float plus an int "xlh" sequence
			// field.
			GEOMETRY_COLUMNS gcel = new GEOMETRY_COLUMNS();
	        List<DbMetaField> fields = new ArrayList<DbMetaField>(); 
	        int des=fc.getSrid();
	        gcel.coord_dimension = 2;
	        gcel.f_geometry_column = "geom";
	        gcel.f_table_schema = "dbo";
	        gcel.srid = des;
	        DbMetaField fDvalue=new DbMetaField();
	        fDvalue.setName(desfield);
	        fDvalue.setDataTypeName("float");
	        fields.add(fDvalue);
	        DbMetaField fXlh=new DbMetaField();
	        fXlh.setName("xlh");
	        fXlh.setDataTypeName("int");
	        fields.add(fXlh);
	        
			// Existence is tested by getFeatureClass throwing EcityException. A failed delete is
			// wrapped in IllegalStateException, which this catch does not take, so it reaches the
			// outer catch and rolls back the edit.
			try {
				this.workspace.getFeatureClass(layer_contourLine);
				try {
					String sql_d = "delete from " + layer_contourLine;
					this.workspace.getDb().executeSqlNoQuery(sql_d);
				}catch (Exception e) {
	              	throw new IllegalStateException("delete old records failed:" + layer_contourLine, e);
				}
			} catch (EcityException e1) {
	            gcel.f_table_name = layer_contourLine;
	            gcel.type = 3;
	            this.workspace.getGeometryMeta().createFeatureClass(gcel, fields);
			}
			
			try {
				this.workspace.getFeatureClass(layer_contourGon);
                try {
					String sql_d = "delete from " + layer_contourGon;
					this.workspace.getDb().executeSqlNoQuery(sql_d);
				} 
                catch (Exception e) {
					throw new IllegalStateException("delete old records failed:" + layer_contourGon, e);
				}
			} 
			catch (EcityException e) {
	            gcel.f_table_name = layer_contourGon;
	            gcel.type = 6;
	            this.workspace.getGeometryMeta().createFeatureClass(gcel, fields);
			}
			
			try {
				this.workspace.getFeatureClass(layer_idw);
				try {
					String sql_d = "delete from " + layer_idw;
					this.workspace.getDb().executeSqlNoQuery(sql_d);
				} catch (Exception e) {
					throw new IllegalStateException("delete old records failed:" + layer_idw, e);
				}
			}catch (EcityException e1) {
	        	 gcel.f_table_name = layer_idw;
	             gcel.type = 1;
	             this.workspace.getGeometryMeta().createFeatureClass(gcel, fields);
			}
			// The layers are fetched again so that newly created ones are used too.
			IFeatureClass fc_idw = this.workspace.getFeatureClass(layer_idw);
			IFeatureClass fc_contourLine = this.workspace.getFeatureClass(layer_contourLine);
			IFeatureClass fc_contourPolygon = this.workspace.getFeatureClass(layer_contourGon);
			// xlh numbers the IDW points from 1; a failed append is silently dropped and does not
			// abort the edit.
			for(int xlh=0;xlh<idw_interpolationPonits.size();xlh++){
				Point pt_temp_point = idw_interpolationPonits.get(xlh);
				Feature _feature_idw = fc_idw.createFeature();
				_feature_idw.setValue(desfield, pt_temp_point.getZ());
				_feature_idw.setValue("xlh", xlh+1);
				_feature_idw.setGeometry(pt_temp_point);
				try{ 
					fc_idw.append(_feature_idw);	
				}catch(Exception e){
				}
			}
			
	        for(int i=0;i<contourTrace.list_ContourLine.size();i++){
	        	Cmou_ContourLine pt_temp_line = contourTrace.list_ContourLine.get(i);
	        	List<Cmou_Point> list_Point = pt_temp_line.list_Point;
	        	_feature =fc_contourLine.createFeature();
	        	_feature.setValue(desfield, pt_temp_line.d_Value);
	        	_feature.setValue("xlh", i+1);
	        	List<Point> point_list = new ArrayList<Point>();
	        	for (Cmou_Point cmou_Point : list_Point) {
	        		Point pt_added= new Point();
					pt_added.setX(cmou_Point.X);
					pt_added.setY(cmou_Point.Y);
					point_list.add(pt_added);
					min_x=Math.min(min_x, cmou_Point.X);
					max_x=Math.max(max_x, cmou_Point.X);
					min_y=Math.min(min_y, cmou_Point.Y);
					max_y=Math.max(max_y, cmou_Point.Y);
				}
	        	// A closed line gets a copy of its first point appended, so the path ends where it
	        	// starts.
	        	if(pt_temp_line.conType==ContourLineType.Closed){
	        		Point pt_temp_end= new Point();
	        		pt_temp_end.setX(point_list.get(0).getX());
	        		pt_temp_end.setY(point_list.get(0).getY());
	        		point_list.add(pt_temp_end);
	        	}
				Polyline polyline = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				Path path = new Path();
				path.setPointArray(point_list);
				paths.add(path);
				polyline.setPaths(paths);
				_feature.setGeometry(polyline);
				try{ 
					fc_contourLine.append(_feature);	
					} catch (Exception e) {
				}
	        }
	        // Box corners: pt_temp (min_x,min_y), pt_temp2 (max_x,min_y), pt_temp3 (max_x,max_y),
	        // pt_temp4 (min_x,max_y). findNearestEdge numbers the edges between consecutive
	        // corners as 1 bottom, 2 right, 3 top, 4 left.
	        Point pt_temp = new Point();
	        Point pt_temp2 = new Point();
	        Point pt_temp3= new Point();
	        Point pt_temp4= new Point();
	        pt_temp.setX(min_x);
	        pt_temp.setY(min_y);
	        pt_temp2.setX(max_x);
	        pt_temp2.setY(min_y);
	        pt_temp3.setX(max_x);
	        pt_temp3.setY(max_y);
	        pt_temp4.setX(min_x);
	        pt_temp4.setY(max_y);
	        List<Point> list = new ArrayList<Point>();
	        list.add(pt_temp);
	        list.add(pt_temp2);
	        list.add(pt_temp3);
	        list.add(pt_temp4);
	        list.add(pt_temp);
	        // A background polygon covering the whole box, with the traced minimum as its value
	        // and xlh 0, sits under the per-line polygons.
	        Feature _feature_gon = fc_contourPolygon.createFeature();
	    	_feature_gon.setValue(desfield, contourTrace.d_Min);
	    	_feature_gon.setValue("xlh", 0);
	    	Polygon polygon_minus_c = new Polygon();
	    	List<Ring> rings_minus_c = new ArrayList<Ring>();
	    	Ring ring_minus_c = new Ring();
	    	ring_minus_c.setPointArray(list);
	    	rings_minus_c.add(ring_minus_c);
	    	polygon_minus_c.setRings(rings_minus_c);
	    	_feature_gon.setGeometry(polygon_minus_c);
	      	try{fc_contourPolygon.append(_feature_gon);}catch(Exception e){
			}
	        for(int i=0;i<contourTrace.list_ContourLine.size();i++){
	        	Cmou_ContourLine pt_temp_line = contourTrace.list_ContourLine.get(i);
	        	List<Cmou_Point> list_Point = pt_temp_line.list_Point;
	        	List<Point> point_list = new ArrayList<Point>();
	        	for (Cmou_Point cmou_Point : list_Point) {
	        		Point pt_added= new Point();
					pt_added.setX(cmou_Point.X);
					pt_added.setY(cmou_Point.Y);
					point_list.add(pt_added);
				}
	        	Feature _feature_line =fc_contourPolygon.createFeature();
	        	_feature_line.setValue(desfield, pt_temp_line.d_Value);
	        	_feature_line.setValue("xlh", i+1);
	        	
	        	if(pt_temp_line.conType==ContourLineType.Closed){
	        		Point pt_temp_end= new Point();
	        		pt_temp_end.setX(point_list.get(0).getX());
	        		pt_temp_end.setY(point_list.get(0).getY());
	        		point_list.add(pt_temp_end);
	        	}
	        	else{
	        		// For an open line, each end is matched to its nearest box edge. When both
	        		// ends touch the same edge, the ring is closed straight back to the start.
	        		Point startpt= point_list.get(0);
	        		Point endpt= point_list.get(point_list.size()-1);
	        		int pt1_d = findNearestEdge(startpt, pt_temp, pt_temp2, pt_temp3, pt_temp4);
	        		int pt2_d = findNearestEdge(endpt, pt_temp, pt_temp2, pt_temp3, pt_temp4);
	        		if (pt1_d == pt2_d)
					{
	        			Point pt_temp_end= new Point();
		        		pt_temp_end.setX(point_list.get(0).getX());
		        		pt_temp_end.setY(point_list.get(0).getY());
		        		point_list.add(pt_temp_end);
					}
	        		else
	        		{
	        			// For different edges, the corners between the end edge and the start edge
	        			// are added in walking order. Example: start on edge 1 (bottom), end on
	        			// edge 2 (right) adds pt_temp2, the corner those edges share. Opposite
	        			// edges add two corners: 1 with 3 go round the right side, and 2 with 4 go
	        			// round the top.
	        			Point pt_insert = null;
	        			Point pt_insert2 = null;
	        			if (pt1_d == 1)
	        			{
	        				if (pt2_d == 2)
	        					pt_insert = pt_temp2;
	        				else if (pt2_d == 4)
	        					pt_insert = pt_temp;
	        				else if (pt2_d == 3)
	        				{ pt_insert = pt_temp3; pt_insert2 = pt_temp2; }
	        			}
	        			else if (pt1_d == 2)
	        			{
	        				if (pt2_d == 1)
	        					pt_insert = pt_temp2;
	        				else if (pt2_d == 3)
	        					pt_insert = pt_temp3;
	        				else if (pt2_d == 4)
	        				{ pt_insert = pt_temp4; pt_insert2 = pt_temp3; }
	        			}
	        			else if (pt1_d == 3)
	        			{
	        				if (pt2_d == 2)
	        					pt_insert = pt_temp3;
	        				else if (pt2_d == 4)
	        					pt_insert = pt_temp4;
	        				else if (pt2_d == 1)
	        				{ pt_insert = pt_temp2; pt_insert2 = pt_temp3; }
	        			}
	        			else if (pt1_d == 4)
	        			{
	        				if (pt2_d == 1)
	        					pt_insert = pt_temp;
	        				else if (pt2_d == 3)
	        					pt_insert = pt_temp4;
	        				else if (pt2_d == 2)
	        				{ pt_insert = pt_temp3; pt_insert2 = pt_temp4; }
	        			}
	        			// The start point is repeated after the corners to close the ring.
	        			if (pt_insert != null)
	        			{
	        				point_list.add(pt_insert);
	        				if (pt_insert2 != null)
	        					point_list.add(pt_insert2);
	        				Point pt_temp_end= new Point();
			        		pt_temp_end.setX(point_list.get(0).getX());
			        		pt_temp_end.setY(point_list.get(0).getY());
			        		point_list.add(pt_temp_end);
	        			}
	        		}
	        		
	        	}
				// Each contour polygon carries its line's value and the same xlh as the matching
				// line feature.
				Polygon polygon = new Polygon();
				List<Ring> rings = new ArrayList<Ring>();
				Ring ring = new Ring();
				ring.setPointArray(point_list);
				rings.add(ring);
				polygon.setRings(rings);
				_feature_line.setGeometry(polygon);
				try{ 
					fc_contourPolygon.append(_feature_line);	
					    } catch (Exception e) {
				}
	        	}	
			this.workspace.endEdit();
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
	}


	// Returns the edge (1: bottom, 2: right, 3: top, 4: left) of the bounding box nearest to srcPoint
	private static int findNearestEdge(Point srcPoint, Point pt_temp, Point pt_temp2, Point pt_temp3, Point pt_temp4) {
		// Edges are tested in order 1 to 4, and the first within 0.00001 wins, so a corner point
		// such as (min_x,min_y), which lies on edges 1 and 4, returns 1. Otherwise the smallest
		// distance is chosen, ties going to the lower number, with 1 as the fallback.
		double d9 = 9.9999999E07;
		double d1 = EcityMath.getDistancePoint2Line(srcPoint, pt_temp, pt_temp2);
		if (d1 < 0.00001)
			return 1;
		double d2 = EcityMath.getDistancePoint2Line(srcPoint, pt_temp2, pt_temp3);
		if (d2 < 0.00001)
			return 2;
		double d3 = EcityMath.getDistancePoint2Line(srcPoint, pt_temp3, pt_temp4);
		if (d3 < 0.00001)
			return 3;
		double d4 = EcityMath.getDistancePoint2Line(srcPoint, pt_temp4, pt_temp);
		if (d4 < 0.00001)
			return 4;
		d9 = (Math.min(d9, d1));
		d9 = (Math.min(d9, d2));
		d9 = (Math.min(d9, d3));
		d9 = (Math.min(d9, d4));
		if (Math.abs(d9 - d1) < 0.00001)
			return 1;
		if (Math.abs(d9 - d2) < 0.00001)
			return 2;
		if (Math.abs(d9 - d3) < 0.00001)
			return 3;
		if (Math.abs(d9 - d4) < 0.00001)
			return 4;
		return 1;
		}
	
}
