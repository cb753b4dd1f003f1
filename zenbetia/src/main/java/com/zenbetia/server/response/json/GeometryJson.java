/*
 * Converts geometry objects into Esri-style JSON objects with Jettison. toGeometryJson picks a
 * converter by runtime type. Polygons, polylines and multipoints turn their point lists into
 * nested [x, y] or [x, y, z] arrays through toPointArrayJson, while points and envelopes write
 * named coordinate fields. Every converter returns null for null input. When copySR is true and
 * the geometry has a spatial reference, each converter adds a "spatialReference" object built by
 * toSRJson.
 */
package com.zenbetia.server.response.json;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class GeometryJson {
	
	/**
	 *转换为EsriJSON格式
	 */
	public static JSONObject toGeometryJson(Geometry geometry,boolean copySR) throws JSONException{
		
		if(geometry == null) return null;
		
		// Types are tested in the order Point, Multipoint, Polyline, Polygon, Envelope, and the
		// first match wins; any other geometry type yields null.
		if(geometry instanceof Point){
			
			Point point = (Point)geometry;
			return toPointJson(point,copySR);
			
		}else if(geometry instanceof Multipoint){
			
			Multipoint multipoint = (Multipoint)geometry;
			return toMultipointJson(multipoint,copySR);
			
		}else if(geometry instanceof Polyline){
			
			Polyline polyline = (Polyline)geometry;
			return toPolylineJson(polyline,copySR);
			
		}else if(geometry instanceof Polygon){
			
			Polygon polygon = (Polygon)geometry;
			return toPolygonJson(polygon,copySR);
			
		}else if(geometry instanceof Envelope){
			
			Envelope envelope = (Envelope)geometry;
			return toEnvelopeJson(envelope,copySR);
			
		}
		
		return null;
	}
	
	public static JSONObject toPolygonJson(Polygon polygon,boolean copySR) throws JSONException{
		
		if(polygon == null) return null;
		
		JSONObject polygonJson = new JSONObject();
		JSONArray ringArray = new JSONArray();
		
		List<Ring> rings = polygon.getRings();
		// A null ring list produces "rings": [] rather than leaving out the key.
		int size = (rings == null) ? 0 : rings.size();
		for(int i=0;i<size;++i){
			Ring ring = rings.get(i);
			// A ring whose point list is null makes toPointArrayJson return null, and that null is
			// still put into the rings array.
			JSONArray pointArray = toPointArrayJson(ring.getPointArray());
			ringArray.put(pointArray);
		}
		
		polygonJson.put("rings", ringArray);
		
		if(copySR){
			SpatialReference sr = polygon.getSpatialReference();
			if(sr != null){
				JSONObject srJson = toSRJson(sr);
				polygonJson.put("spatialReference", srJson);
			}
		}
		
		return polygonJson;
	}

	public static JSONObject toPolylineJson(Polyline polyline,boolean copySR) throws JSONException{
		
		if(polyline == null) return null;
		
		JSONObject polylineJson = new JSONObject();
		
		JSONArray pathArray = new JSONArray();
		
		List<Path> paths = polyline.getPaths();
		// As with polygon rings, a null path list produces "paths": [] and each path becomes one
		// nested point array.
		int size = (paths == null) ? 0 : paths.size();
		for(int i=0;i<size;++i){
			Path path = paths.get(i);
			JSONArray pointArray = toPointArrayJson(path.getPointArray());
			pathArray.put(pointArray);
		}
		
		polylineJson.put("paths", pathArray);
		
		if(copySR){
			SpatialReference sr = polyline.getSpatialReference();
			if(sr != null){
				JSONObject srJson = toSRJson(sr);
				polylineJson.put("spatialReference", srJson);
			}
		}
		
		return polylineJson;
	}

	public static JSONObject toMultipointJson(Multipoint multipoint,boolean copySR) throws JSONException{
		
		if(multipoint == null) return null;
		
		JSONObject multipointJson = new JSONObject();
		// A null point list from getPoints yields a null "points" value, since toPointArrayJson
		// returns null for it.
		JSONArray pointsJson = toPointArrayJson(multipoint.getPoints());
		multipointJson.put("points", pointsJson);
		
		if(copySR){
			SpatialReference sr = multipoint.getSpatialReference();
			if(sr != null){
				JSONObject srJson = toSRJson(sr);
				multipointJson.put("spatialReference", srJson);
			}
		}
		
		return multipointJson;
	}

	public static JSONObject toEnvelopeJson(Envelope envelope,boolean copySR) throws JSONException{
		
		if(envelope == null) return null;
		
		JSONObject envelopeJson = new JSONObject();
		
		// Bounds are written as four flat keys rather than as a point array.
		envelopeJson.put("xmin", envelope.getXmin());
		envelopeJson.put("ymin", envelope.getYmin());
		envelopeJson.put("xmax",envelope.getXmax());
		envelopeJson.put("ymax", envelope.getYmax());
		
		if(copySR){
			SpatialReference sr = envelope.getSpatialReference();
			if(sr != null){
				JSONObject srJson = toSRJson(sr);
				envelopeJson.put("spatialReference", srJson);
			}
		}
		
		return envelopeJson;
	}

	public static JSONObject toPointJson(Point point,boolean copySR) throws JSONException{
		
		if(point == null) return null;
		
		JSONObject pointJson = new JSONObject();
		
		pointJson.put("x", point.getX());
		pointJson.put("y", point.getY());
		// z is written only when dim is exactly 3; every other dim gives x and y alone.
		if(point.dim == 3){
			pointJson.put("z", point.getZ());
		}
		
		if(copySR){
			SpatialReference sr = point.getSpatialReference();
			if(sr != null){
				JSONObject srJson = toSRJson(sr);
				pointJson.put("spatialReference", srJson);
			}
		}
		
		return pointJson;
	}

	public static JSONObject toSRJson(SpatialReference sr) throws JSONException{
		
		if(sr == null) return null;
		
		JSONObject json = new JSONObject();
		
		// A null wkid leaves an empty object, so with copySR true the output may carry
		// "spatialReference": {}.
		Integer wkid = sr.wkid;
		if(wkid != null){
			json.put("wkid", wkid);
		}
		
		return json;
	}
	
	private static JSONArray toPointArrayJson(List<Point> pointList) throws JSONException {
		
		if(pointList == null) return null;
		
		JSONArray pointArray = new JSONArray();
		
		//点串
		//[[x1,y1,z1],[x2,y2],[x3,y3]]
		for(int j = 0;j<pointList.size();++j){
			Point point = pointList.get(j);
			
			JSONArray xyArray = null;
			
			// A null point is still put as a null slot, so the output array keeps the input list's
			// length and positions.
			if(point != null && point instanceof Point){
				xyArray = new JSONArray();
				
				xyArray.put(point.getX());
				xyArray.put(point.getY());
				// Dimensions can mix within one list: [[1,2,3],[4,5]] results when the first point
				// has dim 3 and the second does not.
				if(point.dim == 3){
					xyArray.put(point.getZ());
				}
			}
			
			pointArray.put(xyArray);
		}
		
		return pointArray;
	}
	
}
