/*
 * Holds a list of paths plus an optional spatial reference. The envelope and point list come from
 * the first path only, while toJSON writes every path. setPoints replaces all paths with a single
 * path around the given list, and getSpatialReference lazily creates an empty SpatialReference
 * that toJSON then includes.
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
@XmlType(name = "Polyline", propOrder = { "paths", "spatialReference" })
public class Polyline extends Geometry {

	private static final long serialVersionUID = -8259446295407839714L;

	@XmlElement(required = true)
	protected List<Path> paths;

	@XmlElement(name = "spatialReference")
	protected SpatialReference spatialReference;

	public Polyline() {
		super();
	}

	public List<Path> getPaths() {
		return paths;
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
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

		// Buffers below 0.000001, negatives included, become 0. The buffer is added after the
		// bounds are found, so a path (0,0),(4,3) with buff 1 gives (-1,-1)-(5,4).
		buff = buff < 0.000001 ? 0 : buff;
		List<Point> po;

		// No paths gives null, and later paths are not looked at.
		if (paths.size() == 0) {
			return null;
		} else {
			po = paths.get(0).getPointArray();
		}
		for (int i = 0; i < po.size(); i++) {
			if (i == 0) {
				e.xmin = po.get(i).getX();
				e.xmax = po.get(i).getX();
				e.ymin = po.get(i).getY();
				e.ymax = po.get(i).getY();
			} else {
				e.xmin = e.xmin < po.get(i).getX() ? e.xmin : po.get(i).getX();
				e.xmax = e.xmax > po.get(i).getX() ? e.xmax : po.get(i).getX();
				e.ymin = e.ymin < po.get(i).getY() ? e.ymin : po.get(i).getY();
				e.ymax = e.ymax > po.get(i).getY() ? e.ymax : po.get(i).getY();
			}
		}
		e.xmin -= buff;
		e.xmax += buff;
		e.ymin -= buff;
		e.ymax += buff;

		return e;
	}

	@Override
	public List<Point> getPoints() {
		if (paths.size() > 0) {
			// Returns the first path's own list, so edits to it change the polyline.
			return paths.get(0).pointArray;
		}
		return new ArrayList<Point>();
	}
	
	public void setPoints(List<Point> points) {
		// Any existing paths are dropped, and the given list is stored as is.
		Path path1 = new Path();
        path1.setPointArray(points);
        List<Path> paths = new ArrayList<Path>();
        paths.add(path1);
        this.setPaths(paths);
	}

	@Override
	public int getGeometryType() {
		return 3;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject result = new JSONObject();

		JSONArray pathsJsonArr = new JSONArray();
		List<Path> pathsList = getPaths();
		// A null paths list is written as an empty paths array.
		int pathCount = pathsList == null ? 0 : pathsList.size();
		for (int i = 0; i < pathCount; i++) {
			pathsJsonArr.put(toPointsJsonArr(pathsList.get(i).getPointArray()));
		}
		result.put("paths", pathsJsonArr);

		if (spatialReference != null) {
			result.put("spatialReference", toSRJson(spatialReference));
		}

		return result;
	}
}
