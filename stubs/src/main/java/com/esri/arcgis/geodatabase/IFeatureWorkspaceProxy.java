/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an IFeatureWorkspace. */
public class IFeatureWorkspaceProxy implements IFeatureWorkspace {
	private final Object target;

	public IFeatureWorkspaceProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public IFeatureClass openFeatureClass(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).openFeatureClass(a0);
	}

	public ITable openTable(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).openTable(a0);
	}

	public IFeatureClass createFeatureClass(String a0, IFields a1, Object a2, Object a3, int a4, String a5, String a6) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).createFeatureClass(a0, a1, a2, a3, a4, a5, a6);
	}

	public IQueryDef createQueryDef() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).createQueryDef();
	}
}
