/*
 * Holds a list of rings plus an optional spatial reference. The envelope and point list are taken
 * from the first ring only, while toJSON writes every ring as an array of [x, y] pairs.
 * getSpatialReference lazily creates an empty SpatialReference, which then makes toJSON include a
 * spatialReference entry.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Polygon", propOrder = { "rings", "spatialReference" })
public class Polygon extends Geometry {

	private static final long serialVersionUID = 6595368807942171700L;

	@XmlElement(required = true)
	protected List<Ring> rings;

	@XmlElement(name = "spatialReference")
	protected SpatialReference spatialReference;

	public Polygon() {
		super();
	}

	public List<Ring> getRings() {
		return rings;
	}

	public void setRings(List<Ring> rings) {
		this.rings = rings;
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
		List<Point> po;

		// No rings gives null instead of an envelope, and a first ring with no points leaves every
		// bound at 0. Later rings never widen the result.
		if (rings.size() == 0) {
			return null;
		} else {
			po = rings.get(0).getPointArray();
		}

		for (int i = 0; i < po.size(); i++) {
			if (i == 0) {
				e.xmax = po.get(i).x;
				e.xmin = po.get(i).x;
				e.ymin = po.get(i).y;
				e.ymax = po.get(i).y;
			} else {
				e.xmax = e.xmax < po.get(i).x ? po.get(i).x : e.xmax;
				e.xmin = e.xmin > po.get(i).x ? po.get(i).x : e.xmin;
				e.ymin = e.ymin > po.get(i).y ? po.get(i).y : e.ymin;
				e.ymax = e.ymax < po.get(i).y ? po.get(i).y : e.ymax;
			}
		}

		return e;
	}

	@Override
	public List<Point> getPoints() {
		// Returns the first ring's own list, not a copy, so edits to it change the polygon.
		if (rings.size() > 0) {
			return rings.get(0).getPointArray();
		}
		return new ArrayList<Point>();
	}

	@Override
	public int getGeometryType() {
		return 6;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject result = new JSONObject();
		
		JSONArray ringsJsonArr = new JSONArray();
		List<Ring> ringsList = getRings();
		// A null rings list is written as an empty rings array.
		int ringCount = ringsList == null ? 0 : ringsList.size();
		for (int i = 0; i < ringCount; i++) {
			ringsJsonArr.put(toPointsJsonArr(ringsList.get(i).getPointArray()));
		}
		result.put("rings", ringsJsonArr);

		if (spatialReference != null) {
			result.put("spatialReference", toSRJson(spatialReference));
		}

		return result;
	}
}
