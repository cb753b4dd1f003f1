/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** The one dataset of a database workspace; it holds one geometric network, an empty one. */
class FeatureDataset implements IFeatureDataset, INetworkCollection {
	private final Workspace workspace;

	FeatureDataset(Workspace workspace) {
		this.workspace = workspace;
	}

	public String getName() {
		return new java.io.File(workspace.path).getName();
	}

	public IWorkspace getWorkspace() {
		return workspace;
	}

	public IGeometricNetwork getGeometricNetwork(int index) {
		return new EmptyNetwork();
	}
}
