/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.Collections;
import java.util.List;

public class Point extends BaseGeometry implements IPoint, IRelationalOperator, ITopologicalOperator {
	double x, y;

	public Point() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	List<IPoint> vertices() {
		return Collections.singletonList(this);
	}

	List<double[]> segments() {
		return Collections.emptyList();
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryPoint;
	}

	public double getX() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return x;
	}

	public double getY() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return y;
	}

	public void setX(double x) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.x = x;
	}

	public void setY(double y) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.y = y;
	}

	public void putCoords(double x, double y) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.x = x;
		this.y = y;
	}

	/**
	 * Always false here, even for a new Point with no coordinates set, which ArcObjects reports as
	 * empty.
	 */
	public boolean isEmpty() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return false;
	}
}
