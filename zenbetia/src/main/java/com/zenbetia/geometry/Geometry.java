/*
 * Base type for the point, multipoint, envelope, polyline and polygon classes, and the parser that
 * builds them from text. Each subclass supplies a bounding envelope, a point list, a numeric type
 * code and a JSON object; the static getInstance methods pick a parser either by scanning the text
 * or by that type code. Each parser removes spaces, accepts either a JSON object or plain
 * comma-separated numbers, and gives the result a SpatialReference holding the wkid only when that
 * wkid is positive. The protected helpers turn spatial references and point lists into the JSON
 * pieces the subclasses emit.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.exception.EcityException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Geometry")
@XmlSeeAlso({ Point.class, Multipoint.class, Envelope.class, Polyline.class, Polygon.class })
public abstract class Geometry implements Serializable {

	// Set to 2 by the constructor for every geometry; the JSON writers here emit only x and y.
	public int dim;

	private static final long serialVersionUID = 1L;

	public Geometry() {
		super();
		dim = 2;
	}

	public abstract Envelope getEnvelope(double buff);

	public abstract List<Point> getPoints();

	public abstract int getGeometryType();

	public abstract JSONObject toJSON() throws JSONException;

	public static Geometry getInstance(String geostr, int wkid)
			throws EcityException {
		Geometry result = null;
		// The kind is guessed from key substrings in this order, so any text containing xmin is an
		// envelope even if it also mentions paths or rings, and text with none of the keys, such
		// as "3,4", is parsed as a point. A null geostr fails here with NullPointerException. No
		// branch builds a Multipoint.
		if (geostr.contains("xmin")) {
			result = Geometry.getEnvelope(geostr, wkid);
		} else if (geostr.contains("paths")) {
			result = Geometry.getPolyline(geostr, wkid);
		} else if (geostr.contains("rings")) {
			result = Geometry.getPolygon(geostr, wkid);
		} else {
			result = Geometry.getPoint(geostr, wkid);
		}
		return result;
	}

	public static Geometry getInstance(String geostr, int geoType, int wkid)
			throws EcityException {
		Geometry result = null;
		// Codes match getGeometryType: 1 point, 5 envelope, 3 polyline, 6 polygon; any other code,
		// 2 included, throws EcityException.
		if (geoType == 1)
			result = Geometry.getPoint(geostr, wkid);
		else if (geoType == 5)
			result = Geometry.getEnvelope(geostr, wkid);
		else if (geoType == 3)
			result = Geometry.getPolyline(geostr, wkid);
		else if (geoType == 6)
			result = Geometry.getPolygon(geostr, wkid);
		else
			throw new EcityException("\u93c8\ue044\u7584\u941c\ufffd");

		return result;
	}

	private static Envelope getEnvelope(String geostr, int wkid)
			throws EcityException {
		if (geostr == null)
			throw new NullPointerException(geostr);

		double xmin, ymin, xmax, ymax;
		Envelope envelope = new Envelope();

		boolean isjson = false;
		// A "{" anywhere in the space-free text selects JSON mode.
		geostr = geostr.replace(" ", "");
		int jsonstart = geostr.indexOf("{");
		if (jsonstart >= 0) {
			isjson = true;
		}

		if (isjson) {
			try {
				JSONObject json = new JSONObject(geostr);
				xmin = json.getDouble("xmin");
				ymin = json.getDouble("ymin");
				xmax = json.getDouble("xmax");
				ymax = json.getDouble("ymax");
				JSONObject sr = null;
				// A wkid inside spatialReference replaces the wkid argument; a spatialReference
				// given as JSON null, whose string form is "null", is skipped.
				if (json.has("spatialReference")
						&& !json.getString("spatialReference").equalsIgnoreCase(
								"null")) {
					sr = json.getJSONObject("spatialReference");
					if (sr.has("wkid")) {
						wkid = sr.getInt("wkid");
					}
				}
			} catch (JSONException ex) {
				throw new EcityException(geostr + " json error! "
						+ ex.getMessage());
			}

		} else {
			// Plain form is xmin,ymin,xmax,ymax with an optional fifth value as wkid, so
			// "1,2,3,4,9" gives the box (1,2)-(3,4) with wkid 9. Fewer than four values or
			// non-numeric text throws an unchecked exception that is not wrapped in
			// EcityException.
			String[] strArray = geostr.split(",");

			xmin = Double.parseDouble(strArray[0].trim());
			ymin = Double.parseDouble(strArray[1].trim());
			xmax = Double.parseDouble(strArray[2].trim());
			ymax = Double.parseDouble(strArray[3].trim());

			if (strArray.length > 4) {
				if (strArray[4] != null && !strArray[4].isEmpty()) {
					wkid = Integer.parseInt(strArray[4]);
				}
			}
		}
		envelope.setXmin(xmin);
		envelope.setYmin(ymin);
		envelope.setXmax(xmax);
		envelope.setYmax(ymax);
		// With no positive wkid the envelope keeps the default SpatialReference from its own field
		// initializer.
		if (wkid > 0) {
			SpatialReference sr = new SpatialReference();
			sr.wkid = wkid;
			envelope.setSpatialReference(sr);
		}

		return envelope;
	}

	private static Point getPoint(String geostr, int wkid)
			throws EcityException {
		if (geostr == null)
			throw new NullPointerException(geostr);
		double x, y;
		Point point = new Point();

		boolean isjson = false;
		geostr = geostr.replace(" ", "");
		int jsonstart = geostr.indexOf("{");
		if (jsonstart >= 0) {
			isjson = true;
		}

		if (isjson) {
			try {
				JSONObject obj = new JSONObject(geostr);
				x = obj.getDouble("x");
				y = obj.getDouble("y");
				JSONObject sr = null;
				if (obj.has("spatialReference")
						&& !obj.getString("spatialReference").equalsIgnoreCase(
								"null")) {
					sr = obj.getJSONObject("spatialReference");
					if (sr.has("wkid")) {
						wkid = sr.getInt("wkid");
					}
				}
			} catch (JSONException ex) {
				throw new EcityException(geostr + " is not json string!"
						+ ex.getMessage());
			}
		} else {
			// Plain form is x,y with an optional third value as wkid, so "5,6,9" gives the point
			// (5,6) with wkid 9.
			String[] strArray = geostr.split(",");

			x = Double.parseDouble(strArray[0].trim());
			y = Double.parseDouble(strArray[1].trim());
			if (strArray.length > 2) {
				if (strArray[2] != null && !strArray[2].isEmpty()) {
					wkid = Integer.parseInt(strArray[2]);
				}
			}
		}

		point.setX(x);
		point.setY(y);
		if (wkid > 0) {
			SpatialReference sr = new SpatialReference();
			sr.wkid = wkid;
			point.setSpatialReference(sr);
		}
		return point;
	}

	private static Polyline getPolyline(String geostr, int wkid)
			throws EcityException {
		if (geostr == null)
			throw new NullPointerException(geostr);

		geostr = geostr.replace(" ", "");

		boolean isjson = false;
		int jsonstart = geostr.indexOf("{");
		if (jsonstart >= 0) {
			isjson = true;
		}

		if (isjson) {
			try {
				JSONObject obj = new JSONObject(geostr);
				// Paths are separated by ";" before the brackets are removed. For example,
				// [[[1,2],[3,4]],[[5,6]]] becomes "1,2,3,4;5,6", which is read as two paths.
				geostr = obj.getString("paths");
				geostr = geostr.replace("]],[[", ";");
				geostr = geostr.replace("[", "");
				geostr = geostr.replace("]", "");
				JSONObject sr = null;
				if (obj.has("spatialReference")
						&& !obj.getString("spatialReference").equalsIgnoreCase(
								"null")) {
					sr = obj.getJSONObject("spatialReference");
					if (sr.has("wkid")) {
						wkid = sr.getInt("wkid");
					}
				}
			} catch (JSONException ex) {
				throw new EcityException(geostr + " is not json string!"
						+ ex.getMessage());
			}
		}

		double x, y;
		Polyline polyline = new Polyline();
		List<Point> pointList = new ArrayList<Point>();
		List<Path> pathList = new ArrayList<Path>();
		// Text reaching here is "x,y,x,y;x,y", either flattened from JSON above or passed in
		// plain; each ";" part becomes one Path and its values are read in pairs. For example
		// "1,2,3,4,7" gives one path of (1,2) and (3,4), and the leftover 7 overrides any wkid
		// read from JSON.
		for (String part : geostr.split(";")) {
			// A fresh list per part keeps the points of one path out of the next.
			pointList = new ArrayList<Point>();
			String[] strArray = part.split(",");
			int i = 0;
			while (i < strArray.length) {
				if (i + 1 < strArray.length) {
					x = Double.parseDouble(strArray[i].trim());
					y = Double.parseDouble(strArray[i + 1].trim());
					Point point = new Point();
					point.setX(x);
					point.setY(y);
					pointList.add(point);
				} else {
					// an unpaired trailing value is taken as the wkid
					wkid = Integer.parseInt(strArray[i]);
				}
				i += 2;
			}
			Path path = new Path();
			path.setPointArray(pointList);
			pathList.add(path);
		}
		polyline.setPaths(pathList);
		if (wkid > 0) {
			SpatialReference sr = new SpatialReference();
			sr.wkid = wkid;
			polyline.setSpatialReference(sr);
		}
		return polyline;
	}

	private static Polygon getPolygon(String geostr, int wkid)
			throws EcityException {
		if (geostr == null)
			throw new NullPointerException(geostr);

		// Double quotes are stripped from the whole input, JSON keys included, before it is
		// parsed; the other parsers keep them.
		geostr = geostr.replace(" ", "");
		geostr = geostr.replace("\"", "");

		boolean isjson = false;
		int jsonstart = geostr.indexOf("{");
		if (jsonstart >= 0) {
			isjson = true;
		}

		if (isjson) {
			try {
				JSONObject obj = new JSONObject(geostr);
				// As with paths, rings are separated by ";" before the brackets are removed.
				geostr = obj.getString("rings");
				geostr = geostr.replace("]],[[", ";");
				geostr = geostr.replace("[", "");
				geostr = geostr.replace("]", "");

				JSONObject sr = null;
				if (obj.has("spatialReference")
						&& !obj.getString("spatialReference").equalsIgnoreCase(
								"null")) {
					sr = obj.getJSONObject("spatialReference");
					if (sr.has("wkid")) {
						wkid = sr.getInt("wkid");
					}
				}
			} catch (JSONException ex) {
				throw new EcityException(geostr + " is not json string!"
						+ ex.getMessage());
			}
		}

		double x, y;
		Polygon polygon = new Polygon();
		List<Ring> ringList = new ArrayList<Ring>();
		List<Point> pointList = new ArrayList<Point>();

		// Same pair reading as getPolyline: each ";" part becomes one Ring, so
		// "0,0,4,0,4,3;1,1,2,1,2,2" gives two rings of three points each.
		for (String part : geostr.split(";")) {
			pointList = new ArrayList<Point>();
			String[] strArray = part.split(",");
			int i = 0;
			while (i < strArray.length) {
				if (i + 1 < strArray.length) {
					x = Double.parseDouble(strArray[i].trim());
					y = Double.parseDouble(strArray[i + 1].trim());
					Point point = new Point();
					point.setX(x);
					point.setY(y);
					pointList.add(point);
				} else {
					// an unpaired trailing value is taken as the wkid
					wkid = Integer.parseInt(strArray[i]);
				}
				i += 2;
			}
			Ring ring = new Ring();
			ring.setPointArray(pointList);
			ringList.add(ring);
		}
		polygon.setRings(ringList);

		if (wkid > 0) {
			SpatialReference sr = new SpatialReference();
			sr.wkid = wkid;
			polygon.setSpatialReference(sr);
		}
		return polygon;
	}

	protected JSONObject toSRJson(SpatialReference spatialReference)
			throws JSONException {

		JSONObject srJson = new JSONObject();
		// Only the wkid is written, so no other SpatialReference setting reaches the JSON.
		srJson.put("wkid", spatialReference.wkid);

		return srJson;
	}

	protected static JSONArray toPointsJsonArr(List<Point> pointList) throws JSONException {
		// A null list yields null rather than an empty array; otherwise each point becomes an [x,
		// y] array in list order.
		if (pointList == null) {
			return null;
		}
		JSONArray pointsJsonArr = new JSONArray();
		for (int i = 0; i < pointList.size(); i++) {
			pointsJsonArr.put(toPointJsonArr(pointList.get(i)));
		}
		return pointsJsonArr;
	}

	protected static JSONArray toPointJsonArr(Point point) throws JSONException {
		if (point == null || !(point instanceof Point)) {
			return null;
		}
		JSONArray pointJsonArr = new JSONArray();
		pointJsonArr.put(point.getX());
		pointJsonArr.put(point.getY());
		return pointJsonArr;
	}
	
}
