/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/**
 * Searches read only the where clause; sub fields and postfix clause go unused.
 */
public class QueryFilter implements IQueryFilter, IQueryFilterDefinition {
	private String postfixClause;
	private String subFields;
	private String whereClause;

	public QueryFilter() throws java.io.IOException {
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
