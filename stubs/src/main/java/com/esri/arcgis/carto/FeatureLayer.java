/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.ICursor;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IRow;
import com.esri.arcgis.geodatabase.ITable;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.system.Array;
import com.esri.arcgis.system.IArray;

/** A layer showing a feature class; table calls go to the feature class. */
public class FeatureLayer implements IGeoFeatureLayer, IFeatureLayerDefinition, IIdentify, ITable {
	private String name;
	private boolean visible = true;
	private IFeatureClass featureClass;
	private String displayField;
	private String definitionExpression = "";
	private IFeatureRenderer renderer;
	private double minimumScale, maximumScale;

	public FeatureLayer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.name = name;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return visible;
	}

	public void setVisible(boolean visible) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.visible = visible;
	}

	public double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return minimumScale;
	}

	public double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return maximumScale;
	}

	public IFeatureClass getFeatureClass() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureClass;
	}

	public void setFeatureClassByRef(IFeatureClass featureClass) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.featureClass = featureClass;
	}

	/**
	 * This returns the same fixed text whatever feature class is attached. In ArcObjects the text
	 * names the kind of data source behind the layer.
	 */
	public String getDataSourceType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return "Memory Feature Class";
	}

	public String getDisplayField() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return displayField;
	}

	public void setDisplayField(String displayField) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.displayField = displayField;
	}

	public String getOIDFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureClass.getOIDFieldName();
	}

	public IFeatureRenderer getRenderer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return renderer;
	}

	public void setRendererByRef(IFeatureRenderer renderer) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.renderer = renderer;
	}

	/**
	 * This is always false, and the annotation properties getter below always returns null. In
	 * ArcObjects annotation can be switched on for the layer, and its properties collection can be
	 * read back.
	 */
	public boolean isDisplayAnnotation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return false;
	}

	public IAnnotateLayerPropertiesCollection getAnnotationProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return null;
	}

	public String getDefinitionExpression() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return definitionExpression;
	}

	public void setDefinitionExpression(String expression) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		definitionExpression = expression;
	}

	/** The features whose envelope meets the geometry's envelope. */
	public IArray identify(IGeometry geometry) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		// The returned array holds the found features themselves. In ArcObjects, identify returns
		// identify objects that each wrap a feature rather than the bare features.
		SpatialFilter filter = new SpatialFilter();
		filter.setGeometryByRef(geometry);
		IFeatureCursor cursor = featureClass.search(filter, false);
		Array res = new Array();
		for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature()) {
			res.add(f);
		}
		return res;
	}

	public ICursor ITable_search(IQueryFilter filter, boolean recycling) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((ITable) featureClass).ITable_search(filter, recycling);
	}

	public IRow createRow() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((ITable) featureClass).createRow();
	}

	public void deleteSearchedRows(IQueryFilter filter) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((ITable) featureClass).deleteSearchedRows(filter);
	}

	public int findField(String fieldName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureClass.findField(fieldName);
	}

	public IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return featureClass.getFields();
	}

	public IRow getRow(int oid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((ITable) featureClass).getRow(oid);
	}
}
