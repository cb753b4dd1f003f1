/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IQueryDef2 extends IQueryDef {

	void setPostfixClause(String postfixClause) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
