/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class SpatialFilter implements ISpatialFilter, IQueryFilterDefinition {
	private com.esri.arcgis.geometry.IGeometry vGeometry;
	private String vGeometryField;
	private String vPostfixClause;
	private int vSpatialRel;
	private String vSubFields;
	private String vWhereClause;
	public SpatialFilter() throws java.io.IOException {
	}

	public void setGeometryByRef(com.esri.arcgis.geometry.IGeometry a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeometry = a0;
	}

	public com.esri.arcgis.geometry.IGeometry getGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vGeometry;
	}

	public void setSpatialRel(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSpatialRel = a0;
	}

	public void setGeometryField(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeometryField = a0;
	}

	public void setWhereClause(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vWhereClause = a0;
	}

	public String getWhereClause() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vWhereClause;
	}

	public void setSubFields(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSubFields = a0;
	}

	public String getSubFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSubFields;
	}

	public void setPostfixClause(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vPostfixClause = a0;
	}

	public String getPostfixClause() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vPostfixClause;
	}
}
