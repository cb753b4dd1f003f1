/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.datasourcesGDB;

import com.esri.arcgis.geodatabase.WorkspaceFactory;
import com.esri.arcgis.geodatabase.esriWorkspaceType;

/** Opens in-memory workspaces of this kind (see WorkspaceFactory). */
public class SdeWorkspaceFactory extends WorkspaceFactory {
	public SdeWorkspaceFactory() throws java.io.IOException {
		super(esriWorkspaceType.esriRemoteDatabaseWorkspace);
	}
}
