/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface IWorkspaceEdit {

	void startEditing(boolean withUndoRedo) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void startEditOperation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void abortEditOperation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void stopEditOperation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void stopEditing(boolean saveEdits) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isBeingEdited() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
