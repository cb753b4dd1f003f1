/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface esriWorkspaceType {
	int esriFileSystemWorkspace = 0;
	int esriLocalDatabaseWorkspace = 1;
	int esriRemoteDatabaseWorkspace = 2;
}
