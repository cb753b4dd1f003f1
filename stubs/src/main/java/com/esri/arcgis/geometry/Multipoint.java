/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

import java.util.ArrayList;
import java.util.List;

public class Multipoint extends PointSet implements IGeometryCollection, ITopologicalOperator, IRelationalOperator {
	public Multipoint() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	List<double[]> segments() {
		return new ArrayList<double[]>();
	}

	public int getGeometryType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriGeometryType.esriGeometryMultipoint;
	}

	public int getGeometryCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return pts.size();
	}

	public IGeometry getGeometry(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return pts.get(index);
	}

	public void addGeometry(IGeometry geometry, Object before, Object after) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		pts.add((IPoint) geometry);
	}
}
