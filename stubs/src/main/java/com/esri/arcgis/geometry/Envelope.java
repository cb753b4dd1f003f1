/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Envelope extends BaseGeometry implements IEnvelope, IRelationalOperator, ITopologicalOperator {
	double xmin, xmax, ymin, ymax;
	boolean empty = true;

	public Envelope() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	List<IPoint> vertices() {
		if (empty) {
			return new ArrayList<IPoint>();
		}
		return Arrays.asList(new Point(xmin, ymin), new Point(xmin, ymax), new Point(xmax, ymax), new Point(xmax, ymin),
				new Point(xmin, ymin));
	}

	List<double[]> segments() {
		List<double[]> res = new ArrayList<double[]>();
		List<IPoint> v = vertices();
		for (int i = 1; i < v.size(); i++) {
			res.add(seg(v.get(i - 1), v.get(i)));
		}
		return res;
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryEnvelope;
	}

	public IEnvelope getEnvelope() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Envelope e = new Envelope();
		e.xmin = xmin;
		e.xmax = xmax;
		e.ymin = ymin;
		e.ymax = ymax;
		e.empty = empty;
		e.spatialReference = spatialReference;
		return e;
	}

	/**
	 * An empty envelope reports 0 for each coordinate in this stub, where ArcObjects reports NaN.
	 */
	public double getXMin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return xmin;
	}

	public double getXMax() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return xmax;
	}

	public double getYMin() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ymin;
	}

	public double getYMax() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ymax;
	}

	public void setXMin(double v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		xmin = v;
		empty = false;
	}

	public void setXMax(double v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		xmax = v;
		empty = false;
	}

	public void setYMin(double v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		ymin = v;
		empty = false;
	}

	public void setYMax(double v) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		ymax = v;
		empty = false;
	}

	public void putCoords(double xmin, double ymin, double xmax, double ymax) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
		empty = false;
	}

	public double getWidth() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return xmax - xmin;
	}

	public double getHeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ymax - ymin;
	}
}
