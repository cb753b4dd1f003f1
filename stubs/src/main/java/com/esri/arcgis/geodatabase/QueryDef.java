/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import java.util.Collections;

/** A query definition keeps its parts; no SQL is evaluated, so it gives an empty cursor. */
class QueryDef implements IQueryDef2 {
	String tables, subFields, whereClause, postfixClause;

	public void setTables(String tables) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.tables = tables;
	}

	public void setSubFields(String subFields) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.subFields = subFields;
	}

	public void setWhereClause(String whereClause) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.whereClause = whereClause;
	}

	public void setPostfixClause(String postfixClause) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.postfixClause = postfixClause;
	}

	public ICursor evaluate() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new Cursor(new Fields(), Collections.<Row>emptyList());
	}
}
