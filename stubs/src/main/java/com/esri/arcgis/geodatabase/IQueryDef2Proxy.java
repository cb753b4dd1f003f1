/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an IQueryDef2. */
public class IQueryDef2Proxy implements IQueryDef2 {
	private final Object target;

	public IQueryDef2Proxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public void setPostfixClause(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setPostfixClause(a0);
	}

	public void setTables(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setTables(a0);
	}

	public void setSubFields(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setSubFields(a0);
	}

	public void setWhereClause(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IQueryDef2) target).setWhereClause(a0);
	}

	public ICursor evaluate() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IQueryDef2) target).evaluate();
	}
}
