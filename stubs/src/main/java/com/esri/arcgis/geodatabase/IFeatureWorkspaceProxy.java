/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an IFeatureWorkspace. */
public class IFeatureWorkspaceProxy implements IFeatureWorkspace {
	private final Object target;

	/**
	 * Only stores the target; one that is not an IFeatureWorkspace fails with ClassCastException
	 * at the first call, not here.
	 */
	public IFeatureWorkspaceProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public IFeatureClass openFeatureClass(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).openFeatureClass(name);
	}

	public ITable openTable(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).openTable(name);
	}

	public IFeatureClass createFeatureClass(String name, IFields fields, Object clsid, Object extClsid, int featureType, String shapeFieldName, String configKeyword) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).createFeatureClass(name, fields, clsid, extClsid, featureType, shapeFieldName, configKeyword);
	}

	public IQueryDef createQueryDef() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureWorkspace) target).createQueryDef();
	}
}
