/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

/** Hands each call on to the object it wraps, as an IFeatureLayer. */
public class IFeatureLayerProxy implements IFeatureLayer {
	private final Object target;

	public IFeatureLayerProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public com.esri.arcgis.geodatabase.IFeatureClass getFeatureClass() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureLayer) target).getFeatureClass();
	}

	public void setFeatureClassByRef(com.esri.arcgis.geodatabase.IFeatureClass featureClass) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IFeatureLayer) target).setFeatureClassByRef(featureClass);
	}

	public String getDataSourceType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureLayer) target).getDataSourceType();
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureLayer) target).getName();
	}

	public void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IFeatureLayer) target).setName(name);
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureLayer) target).isVisible();
	}

	public void setVisible(boolean visible) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((IFeatureLayer) target).setVisible(visible);
	}

	public double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureLayer) target).getMinimumScale();
	}

	public double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IFeatureLayer) target).getMaximumScale();
	}
}
