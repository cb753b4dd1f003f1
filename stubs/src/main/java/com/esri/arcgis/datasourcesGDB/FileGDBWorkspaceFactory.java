/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.datasourcesGDB;

import com.esri.arcgis.geodatabase.WorkspaceFactory;
import com.esri.arcgis.geodatabase.esriWorkspaceType;

/** Opens in-memory workspaces of this kind (see WorkspaceFactory). */
public class FileGDBWorkspaceFactory extends WorkspaceFactory {
	public FileGDBWorkspaceFactory() throws java.io.IOException {
		super(esriWorkspaceType.esriLocalDatabaseWorkspace);
	}
}
