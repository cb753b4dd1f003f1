/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an IQueryDef2. */
public class IQueryDef2Proxy implements IQueryDef2 {
	private final Object target;

	public IQueryDef2Proxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public void setPostfixClause(String postfixClause) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setPostfixClause(postfixClause);
	}

	public void setTables(String tables) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setTables(tables);
	}

	public void setSubFields(String subFields) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setSubFields(subFields);
	}

	public void setWhereClause(String whereClause) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setWhereClause(whereClause);
	}

	public ICursor evaluate() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IQueryDef2) target).evaluate();
	}
}
