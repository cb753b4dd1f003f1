package com.zenbetia.engine.arcgis;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.PropertyDescriptor;

/**
 * ESRI JSON 与 JTS 转换: reads ESRI JSON geometries and features (as the REST requests carry them)
 * into JTS geometries and features of a layer's type, and names the ESRI geometry type of a JTS
 * class.
 */
public class EsriJsonUtil {

	private static final GeometryFactory FACTORY = new GeometryFactory();

	/**
	 * An ESRI JSON geometry: point (x, y), multipoint (points), polyline (paths: one path gives a
	 * LineString, more a MultiLineString), polygon (rings: clockwise rings are shells and the
	 * counter-clockwise rings after a shell its holes; one shell gives a Polygon, more a
	 * MultiPolygon) or envelope (xmin, ymin, xmax, ymax, as a Polygon). The spatialReference wkid
	 * becomes the SRID.
	 */
	public static Geometry json2Geometry(String json) throws JSONException {
		return json2Geometry(new JSONObject(json));
	}

	private static Geometry json2Geometry(JSONObject obj) throws JSONException {
		Geometry geometry;
		if (obj.has("x")) {
			geometry = FACTORY.createPoint(new Coordinate(obj.getDouble("x"), obj.getDouble("y")));
		} else if (obj.has("points")) {
			geometry = FACTORY.createMultiPoint(coordinates(obj.getJSONArray("points")));
		} else if (obj.has("paths")) {
			JSONArray paths = obj.getJSONArray("paths");
			LineString[] lines = new LineString[paths.length()];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = FACTORY.createLineString(coordinates(paths.getJSONArray(i)));
			}
			geometry = lines.length == 1 ? lines[0] : FACTORY.createMultiLineString(lines);
		} else if (obj.has("rings")) {
			geometry = rings(obj.getJSONArray("rings"));
		} else if (obj.has("xmin")) {
			geometry = FACTORY.toGeometry(new com.vividsolutions.jts.geom.Envelope(obj.getDouble("xmin"), obj.getDouble("xmax"),
					obj.getDouble("ymin"), obj.getDouble("ymax")));
		} else {
			throw new JSONException("Not an ESRI geometry: " + obj);
		}
		JSONObject sr = obj.optJSONObject("spatialReference");
		if (sr != null && sr.has("wkid")) {
			geometry.setSRID(sr.getInt("wkid"));
		}
		return geometry;
	}

	private static Coordinate[] coordinates(JSONArray points) throws JSONException {
		Coordinate[] coords = new Coordinate[points.length()];
		for (int i = 0; i < coords.length; i++) {
			JSONArray p = points.getJSONArray(i);
			coords[i] = new Coordinate(p.getDouble(0), p.getDouble(1));
		}
		return coords;
	}

	private static Geometry rings(JSONArray rings) throws JSONException {
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
		for (int i = 0; i < rings.length(); i++) {
			Coordinate[] coords = coordinates(rings.getJSONArray(i));
			if (coords.length > 0 && !coords[0].equals2D(coords[coords.length - 1])) {
				Coordinate[] closed = new Coordinate[coords.length + 1];
				System.arraycopy(coords, 0, closed, 0, coords.length);
				closed[coords.length] = new Coordinate(coords[0]);
				coords = closed;
			}
			LinearRing ring = FACTORY.createLinearRing(coords);
			if (shells.isEmpty() || !CGAlgorithms.isCCW(coords)) {
				shells.add(ring);
				holes.add(new ArrayList<LinearRing>());
			} else {
				holes.get(holes.size() - 1).add(ring);
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++) {
			polygons[i] = FACTORY.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
		}
		return polygons.length == 1 ? polygons[0] : FACTORY.createMultiPolygon(polygons);
	}

	/**
	 * The ESRI geometry type of a JTS class: esriGeometryPoint, esriGeometryMultipoint,
	 * esriGeometryPolyline or esriGeometryPolygon. Other classes are a JSONException.
	 */
	public static String geometryType2String(Class<?> geometryClass) throws JSONException {
		if (geometryClass != null) {
			if (Point.class.isAssignableFrom(geometryClass)) {
				return "esriGeometryPoint";
			} else if (MultiPoint.class.isAssignableFrom(geometryClass)) {
				return "esriGeometryMultipoint";
			} else if (LineString.class.isAssignableFrom(geometryClass) || MultiLineString.class.isAssignableFrom(geometryClass)) {
				return "esriGeometryPolyline";
			} else if (Polygon.class.isAssignableFrom(geometryClass) || MultiPolygon.class.isAssignableFrom(geometryClass)) {
				return "esriGeometryPolygon";
			}
		}
		throw new JSONException("No ESRI geometry type for " + geometryClass);
	}

	/**
	 * ESRI JSON features ([{"geometry":{...},"attributes":{...}}, ...], or one such object) as
	 * features of the type. Attributes are matched to the type's attributes by name (case
	 * ignored when there is no exact match) and converted to their classes; others are left out.
	 * An OBJECTID attribute makes the feature id "typeName.OBJECTID"; without one the id is new.
	 */
	public static FeatureCollection<SimpleFeatureType, SimpleFeature> json2FeatureCollection(String json, SimpleFeatureType type)
			throws JSONException {
		String text = json.trim();
		JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
		DefaultFeatureCollection collection = new DefaultFeatureCollection(null, type);
		SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
		GeometryDescriptor geomDescriptor = type.getGeometryDescriptor();
		for (int i = 0; i < array.length(); i++) {
			JSONObject feature = array.getJSONObject(i);
			String id = null;
			JSONObject attributes = feature.optJSONObject("attributes");
			if (attributes != null) {
				Iterator<?> keys = attributes.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					Object value = attributes.isNull(key) ? null : attributes.get(key);
					if ("OBJECTID".equalsIgnoreCase(key) && value != null) {
						id = type.getTypeName() + "." + value;
						continue;
					}
					PropertyDescriptor descriptor = findDescriptor(type, key);
					if (descriptor != null && descriptor != geomDescriptor) {
						builder.set(descriptor.getName().getLocalPart(), convert(value, descriptor.getType().getBinding()));
					}
				}
			}
			JSONObject geometry = feature.optJSONObject("geometry");
			if (geometry != null && geomDescriptor != null) {
				builder.set(geomDescriptor.getLocalName(), toBinding(json2Geometry(geometry), geomDescriptor.getType().getBinding()));
			}
			collection.add(builder.buildFeature(id));
		}
		return collection;
	}

	private static PropertyDescriptor findDescriptor(SimpleFeatureType type, String name) {
		PropertyDescriptor found = null;
		for (PropertyDescriptor d : type.getDescriptors()) {
			String local = d.getName().getLocalPart();
			if (local.equals(name)) {
				return d;
			}
			if (found == null && local.equalsIgnoreCase(name)) {
				found = d;
			}
		}
		return found;
	}

	/** A single geometry wrapped into the multi class the type asks for. */
	private static Geometry toBinding(Geometry geometry, Class<?> binding) {
		if (binding == MultiPoint.class && geometry instanceof Point) {
			return FACTORY.createMultiPoint(new Point[] { (Point) geometry });
		} else if (binding == MultiLineString.class && geometry instanceof LineString) {
			return FACTORY.createMultiLineString(new LineString[] { (LineString) geometry });
		} else if (binding == MultiPolygon.class && geometry instanceof Polygon) {
			return FACTORY.createMultiPolygon(new Polygon[] { (Polygon) geometry });
		}
		return geometry;
	}

	/** A JSON value as the attribute's class; dates are ESRI epoch milliseconds. */
	private static Object convert(Object value, Class<?> binding) {
		if (value == null || binding.isInstance(value)) {
			return value;
		}
		String text = value.toString();
		if (binding == String.class) {
			return text;
		} else if (binding == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
		} else if (binding == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
		} else if (binding == Short.class) {
			return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(text.trim());
		} else if (binding == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
		} else if (binding == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text.trim());
		} else if (binding == BigDecimal.class) {
			return new BigDecimal(text.trim());
		} else if (binding == Boolean.class) {
			return Boolean.valueOf(text.trim());
		} else if (binding == java.sql.Timestamp.class) {
			return new java.sql.Timestamp(Long.parseLong(text.trim()));
		} else if (binding == java.sql.Date.class) {
			return new java.sql.Date(Long.parseLong(text.trim()));
		} else if (binding == java.util.Date.class) {
			return new java.util.Date(Long.parseLong(text.trim()));
		}
		return value;
	}
}
