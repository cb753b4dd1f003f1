/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class FieldChecker implements IFieldChecker {
	private IWorkspace validateWorkspace;

	public FieldChecker() throws java.io.IOException {
	}

	public void setValidateWorkspaceByRef(IWorkspace value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		validateWorkspace = value;
	}

	public void validate(IFields fields, IEnumFieldError[] fieldErrors, IFields[] fixedFields) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
