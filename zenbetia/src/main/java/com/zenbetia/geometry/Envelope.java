/*
 * Holds an axis-aligned rectangle as its min and max x and y plus a SpatialReference, and
 * implements the Geometry contract for it: a buffered copy, the four corner points, type code 5
 * and a JSON form. The fields are public and are also bound to XML by JAXB in the propOrder given.
 * The spatial reference starts as a new empty SpatialReference, so it is non-null unless a caller
 * sets it to null.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Envelope", propOrder = { "xmin", "ymin", "xmax", "ymax", "spatialReference" })
public class Envelope extends Geometry implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	public double xmin;

	@XmlElement(required = true)
	public double ymin;

	@XmlElement(required = true)
	public double xmax;

	@XmlElement(required = true)
	public double ymax;

	@XmlElement(required = true)
	public SpatialReference spatialReference = new SpatialReference();

	public Envelope() {
		super();
	}

	public double getXmin() {
		return xmin;
	}

	public void setXmin(double xmin) {
		this.xmin = xmin;
	}

	public double getYmin() {
		return ymin;
	}

	public void setYmin(double ymin) {
		this.ymin = ymin;
	}

	public double getXmax() {
		return xmax;
	}

	public void setXmax(double xmax) {
		this.xmax = xmax;
	}

	public double getYmax() {
		return ymax;
	}

	public void setYmax(double ymax) {
		this.ymax = ymax;
	}


	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	@Override
	public Envelope getEnvelope(double buff) {
		// The result takes this envelope's SpatialReference.
		Envelope result = new Envelope();
		result.spatialReference = this.spatialReference;
		// Any buffer below 0.000001, negatives included, becomes 0, so the result is never smaller
		// than this envelope; for example buff 2 on (0,0)-(10,5) gives (-2,-2)-(12,7).
		buff = buff < 0.000001 ? 0 : buff;
		result.xmin = this.xmin - buff;
		result.xmax = this.xmax + buff;
		result.ymin = this.ymin - buff;
		result.ymax = this.ymax + buff;

		return result;
	}

	@Override
	public List<Point> getPoints() {
		// Corners go lower-left, upper-left, upper-right, lower-right, and the first corner is not
		// repeated at the end.
		List<Point> pointArray = new ArrayList<Point>();
		Point p1 = new Point(this.xmin, this.ymin);
		Point p2 = new Point(this.xmin, this.ymax);
		Point p3 = new Point(this.xmax, this.ymax);
		Point p4 = new Point(this.xmax, this.ymin);

		pointArray.add(p1);
		pointArray.add(p2);
		pointArray.add(p3);
		pointArray.add(p4);
		return pointArray;
	}

	@Override
	public int getGeometryType() {
		// Matches the code that Geometry.getInstance(geostr, geoType, wkid) maps to an envelope.
		return 5;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject result = new JSONObject();

		result.put("xmin", xmin);
		result.put("ymin", ymin);
		result.put("xmax", xmax);
		result.put("ymax", ymax);
		// The spatial reference is written only as its wkid, via toSRJson, and is left out when
		// null.
		if (spatialReference != null) {
			result.put("spatialReference", toSRJson(spatialReference));
		}
		return result;
	}
}
