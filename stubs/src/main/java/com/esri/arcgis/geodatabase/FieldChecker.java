/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public class FieldChecker implements IFieldChecker {
	private IWorkspace vValidateWorkspace;
	public FieldChecker() throws java.io.IOException {
	}

	public void setValidateWorkspaceByRef(IWorkspace a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vValidateWorkspace = a0;
	}

	public void validate(IFields a0, IEnumFieldError[] a1, IFields[] a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
