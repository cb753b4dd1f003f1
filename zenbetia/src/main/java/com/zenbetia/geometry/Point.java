package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Single point. z only counts where dim is 3; toJSON writes x, y and, when set,
 * spatialReference.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Point", propOrder = { "x", "y", "spatialReference" })
public class Point extends Geometry {

	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	public double x;

	@XmlElement(required = true)
	public double y;

	@XmlTransient
	protected double z;

	@XmlElement(name = "spatialReference")
	protected SpatialReference spatialReference;

	public Point() {
		super();
	}

	public Point(double x, double y) {
		super();
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	// Creates the reference on first call, as Multipoint and Polygon do.
	public SpatialReference getSpatialReference() {
		if (spatialReference == null) {
			spatialReference = new SpatialReference();
		}
		return this.spatialReference;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	@Override
	public Envelope getEnvelope(double buff) {
		// A buffer below 1e-6 becomes 0, as in Polyline and Envelope.
		buff = buff < 0.000001 ? 0 : buff;
		Envelope e = new Envelope();
		e.xmin = x - buff;
		e.xmax = x + buff;
		e.ymin = y - buff;
		e.ymax = y + buff;
		return e;
	}

	@Override
	public List<Point> getPoints() {
		List<Point> pointArray = new ArrayList<Point>();
		pointArray.add(this);
		return pointArray;
	}

	@Override
	public int getGeometryType() {
		// 1 is the code that getInstance(geostr, geoType, wkid) maps to a point.
		return 1;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject result = new JSONObject();

		result.put("x", x);
		result.put("y", y);
		if (spatialReference != null) {
			result.put("spatialReference", toSRJson(spatialReference));
		}
		return result;
	}
}
