/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFieldChecker {

	void setValidateWorkspaceByRef(IWorkspace a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void validate(IFields a0, IEnumFieldError[] a1, IFields[] a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
