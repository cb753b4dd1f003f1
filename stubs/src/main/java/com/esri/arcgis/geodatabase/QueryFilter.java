/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class QueryFilter implements IQueryFilter, IQueryFilterDefinition {
	private String vPostfixClause;
	private String vSubFields;
	private String vWhereClause;
	public QueryFilter() throws java.io.IOException {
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
