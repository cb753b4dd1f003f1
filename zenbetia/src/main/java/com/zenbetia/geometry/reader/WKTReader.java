/*
 * Turns a WKT string into the package's geometry objects, each tagged with a new SpatialReference
 * holding the given wkid. read lowercases the text, picks the geometry kind by substring search,
 * cuts everything up to the first parenthesis, and splits the rest into rings, paths or coordinate
 * lists for parsePoints.
 */
package com.zenbetia.geometry.reader;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;

import java.util.ArrayList;
import java.util.List;

public class WKTReader {

	public static Geometry read(String wkt,int wkid){
		
		Geometry geometry=null;
		Polygon poly=null;
		String[] rings=null;
		List<Ring> listRing=null;
		List<Point> listPoint=null;
		Point pt=null;


		// Null or parenthesis-free input returns null, as does text matching no keyword below.
		if(wkt==null||wkt.indexOf("(")<0){
			return null;
		}
		// wktType keeps the whole text for the keyword tests, because wkt itself is cut back to
		// what follows the first parenthesis.
		wkt =wkt.toLowerCase();
		String wktType=wkt;
		wkt=wkt.substring(wkt.indexOf("(")+1);
		// 复合多面体
		if(wktType.indexOf("multipolygon")>=0){
			// Multipolygon must be tested before polygon, since "polygon" is a substring of it;
			// the multi line and point cases come first for the same reason. Rings from every
			// polygon go into one flat list.
			poly=new Polygon();
			listRing=new ArrayList<Ring>();
			poly.setRings(listRing);
			// "((0 0,1 0,0 0)),((5 5,6 5,5 5)))" becomes two polygon strings, whose rings are then
			// split at "),(".
			String[] ploys=wkt.replaceAll("\\)(\\s)*\\)(\\s)*,(\\s)*\\((\\s)*\\(",";").split(";");
			for(int i=0;i<ploys.length;i++){
				rings=ploys[i].replaceAll("\\)(\\s)*,(\\s)*\\(",";").split(";");
				for(int j=0;j<rings.length;j++){
					listPoint=parsePoints(rings[j].replaceAll("\\(", "").replaceAll("\\)", "").trim());
					Ring ring=new Ring();
					ring.setPointArray(listPoint);
					listRing.add(ring);
				}			
			}
			SpatialReference sr=new SpatialReference();
			sr.wkid=wkid;
			poly.setSpatialReference(sr);
			geometry=poly;
		}
		// 面
		else if(wktType.indexOf("polygon")>=0){
			poly=new Polygon();
			listRing=new ArrayList<Ring>();
			poly.setRings(listRing);
			// "(0 0,4 0,0 0),(1 1,2 1,1 1))" gives two rings once the parentheses are removed.
			rings=wkt.replaceAll("\\)(\\s)*,(\\s)*\\(",";").split(";");
			for(int i=0;i<rings.length;i++){
				listPoint=parsePoints(rings[i].replaceAll("\\(", "").replaceAll("\\)", "").trim());
				Ring ring=new Ring();
				ring.setPointArray(listPoint);
				listRing.add(ring);
			}
			SpatialReference sr=new SpatialReference();
			sr.wkid=wkid;
			poly.setSpatialReference(sr);
			geometry=poly;
		}
		// 复合线
		else if(wktType.indexOf("multilinestring")>=0){
			Polyline polyline=new Polyline();
			List<Path> listPath=new ArrayList<Path>();
			polyline.setPaths(listPath);
			rings=wkt.replaceAll("\\)(\\s)*,(\\s)*\\(",";").split(";");
			for(int i=0;i<rings.length;i++){
				listPoint=parsePoints(rings[i].replaceAll("\\(", "").replaceAll("\\)", "").trim());
				Path path=new Path();
				path.setPointArray(listPoint);
				listPath.add(path);
			}
			SpatialReference sr=new SpatialReference();
			sr.wkid=wkid;
			polyline.setSpatialReference(sr);
			geometry=polyline;
		}
		// 线
		else if(wktType.indexOf("linestring")>=0){
			Polyline poly2=new Polyline();
			List<Path> listPath=new ArrayList<Path>();
			poly2.setPaths(listPath);
			// Only closing parentheses remain after the cut, so removing them leaves the
			// coordinate list.
			listPoint=parsePoints(wkt.replaceAll("\\)", "").trim());
			Path path=new Path();
			path.setPointArray(listPoint);
			listPath.add(path);
			
			SpatialReference sr=new SpatialReference();
			sr.wkid=wkid;
			poly2.setSpatialReference(sr);
			geometry=poly2;
		}
		// 复合点
	    else if(wktType.indexOf("multipoint")>=0){
	    	Multipoint multipoint=new Multipoint();
	    	// "multipoint((1 2),(3 4))" and "multipoint(1 2,3 4)" both give the same two points.
	    	listPoint=parsePoints(wkt.replaceAll("\\(", "").replaceAll("\\)", "").trim());
	    	multipoint.setPoints(listPoint);
	    	SpatialReference sr=new SpatialReference();
			sr.wkid=wkid;
			multipoint.setSpatialReference(sr);
			geometry=multipoint;
		}
		// 点
	    else if(wktType.indexOf("point")>=0){
	    	// "point(1 2 3)" gives x=1, y=2 and, because a third value exists, z=3 with dim 3.
	    	String[] xyz=wkt.replaceAll("\\)", "").split(" ");

	    	pt=new Point();
	    	pt.setX(Double.valueOf(xyz[0]));
	    	pt.setY(Double.valueOf(xyz[1]));
	    	if(xyz.length>2){
	    		pt.setZ(Double.valueOf(xyz[2]));
	    		pt.dim=3;
	    	}
	    	SpatialReference sr=new SpatialReference();
			sr.wkid=wkid;
			pt.setSpatialReference(sr);
			geometry=pt;
	    }
		
		return geometry;
	}
	
	
	/**
	 * "0 0,1 2 5" gives (0,0) and (1,2) with z=5 and dim 3. A non-numeric token makes
	 * Double.valueOf throw NumberFormatException out of read.
	 */
	private static List<Point> parsePoints(String points){
		
		List<Point> pts=new ArrayList<Point>();
		Point point=null;
		String[] ss=points.split(",");
		for (int i = 0; i < ss.length; i++) {
			String[] xyz=ss[i].trim().split(" ");
			point=new Point();
	    	point.setX(Double.valueOf(xyz[0]));
	    	point.setY(Double.valueOf(xyz[1]));
	    	if(xyz.length>2){
	    		point.setZ(Double.valueOf(xyz[2]));
	    		point.dim=3;
	    	}
			pts.add(point);
		}
		
		return pts;
	}
}
