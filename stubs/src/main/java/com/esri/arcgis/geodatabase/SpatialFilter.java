/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/**
 * Searches test only envelope overlap with the geometry, whatever spatial relation is set;
 * geometry field, sub fields and postfix clause are ignored.
 */
public class SpatialFilter implements ISpatialFilter, IQueryFilterDefinition {
	private com.esri.arcgis.geometry.IGeometry geometry;
	private String geometryField;
	private String postfixClause;
	private int spatialRel;
	private String subFields;
	private String whereClause;

	public SpatialFilter() throws java.io.IOException {
	}

	public void setGeometryByRef(com.esri.arcgis.geometry.IGeometry value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		geometry = value;
	}

	public com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return geometry;
	}

	public void setSpatialRel(int value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		spatialRel = value;
	}

	public void setGeometryField(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		geometryField = value;
	}

	public void setWhereClause(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		whereClause = value;
	}

	public String getWhereClause() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return whereClause;
	}

	public void setSubFields(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		subFields = value;
	}

	public void setPostfixClause(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		postfixClause = value;
	}
}
