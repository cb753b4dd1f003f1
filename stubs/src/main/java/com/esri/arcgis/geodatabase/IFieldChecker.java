/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IFieldChecker {

	void setValidateWorkspaceByRef(IWorkspace workspace) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void validate(IFields fields, IEnumFieldError[] fieldErrors, IFields[] fixedFields) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
