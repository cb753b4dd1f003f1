/*
 * Holds a set of loose points with an optional spatial reference and derives its bounding envelope
 * and JSON from them. getSpatialReference creates an empty SpatialReference on first call, so once
 * it has been called toJSON also writes a spatialReference entry.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Multipoint", propOrder = { "points", "spatialReference" })
public class Multipoint extends Geometry {

	private static final long serialVersionUID = -179432987735854474L;

	@XmlElement(name = "points")
	protected List<Point> points;

	@XmlElement(name = "spatialReference")
	protected SpatialReference spatialReference;

	public Multipoint() {
		super();
	}

	@Override
	public List<Point> getPoints() {
		return points;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}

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
		Envelope e = new Envelope();
		// The first point sets all four bounds and each later point only widens them; with an
		// empty list the loop does not run and every bound stays 0. The result carries Envelope's
		// default SpatialReference, not this one.
		for (int i = 0; i < points.size(); i++) {
			if (i == 0) {
				e.xmax = points.get(i).x;
				e.xmin = points.get(i).x;
				e.ymin = points.get(i).y;
				e.ymax = points.get(i).y;
			} else {
				e.xmax = e.xmax < points.get(i).x ? points.get(i).x : e.xmax;
				e.xmin = e.xmin > points.get(i).x ? points.get(i).x : e.xmin;
				e.ymin = e.ymin > points.get(i).y ? points.get(i).y : e.ymin;
				e.ymax = e.ymax < points.get(i).y ? points.get(i).y : e.ymax;
			}
		}

		return e;
	}

	@Override
	public int getGeometryType() {
		return 2;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject result = new JSONObject();

		result.put("points", toPointsJsonArr(getPoints()));
		if (spatialReference != null) {
			result.put("spatialReference", toSRJson(spatialReference));
		}

		return result;
	}
}
