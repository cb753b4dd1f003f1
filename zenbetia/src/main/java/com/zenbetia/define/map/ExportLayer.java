/*
 * Holds what is gathered about one map layer in public mutable fields with no behaviour: the
 * ArcGIS layer with its descriptor and description, scale range, visibility flags, definition
 * text, extent and geometry type.
 */
package com.zenbetia.define.map;

import com.zenbetia.geometry.Envelope;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ILayerDescription;
import com.esri.arcgis.carto.ILayerDescriptor;
import com.esri.schemas.arcgis._10.EsriGeometryType;

public class ExportLayer {

	public int layerIndex;// 序号
	public int layerId;
	public String name;
	/**
	 * Starts false, so a layer counts as an ordinary layer until code sets it.
	 */
	public boolean isGroupLayer=false;// 是否组图层
	public boolean bVisible;
	public boolean defaultVisibility;
	public ILayer pLayer;
	public String Expression;
	public String layerDef;
	public ILayerDescriptor layerDescriptor;
	public ILayerDescription layerDescription;
	public double maxScale;
	public double minScale;
	public String type;
	public EsriGeometryType geometryType;
	public Envelope extent;
	public String netName;
	
	
}
