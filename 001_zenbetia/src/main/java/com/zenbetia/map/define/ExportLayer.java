/*
 * Holds one map layer's state as public fields with no behaviour: its id, name, index and group
 * flag, two visibility flags, the ArcGIS layer object with its descriptor and description, a
 * filter expression, a scale range, and the type, geometry type and extent sent back to clients.
 */
package com.zenbetia.map.define;

import com.zenbetia.server.response.geometry.Envelope;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ILayerDescription;
import com.esri.arcgis.carto.ILayerDescriptor;
import com.esri.schemas.arcgis._10.EsriGeometryType;

public class ExportLayer
{
	/**
	 * 图层id
	 */
	public int layerId;
	/**
	 * 图层名称
	 */
	public String name;
	/**
	 * 是否组图层
	 */
	public boolean isGroupLayer = false;
    /**
     * 是否已经被过滤
     */
    public boolean bVisible;
    /**
     * 默认是否可见
     */
    public boolean defaultVisibility;
	/**
	 * layer index
	 */
	public int layerIndex;
    /**
     * 实现类
     */
    public ILayer pLayer;
	/**
	 * 过滤表达式
	 */
	public String Expression;
	public ILayerDescriptor layerDescriptor;
	public ILayerDescription layerDescription;
	
	public double maxScale;//最大比例尺
	public double minScale;//最小比例尺
	
	//返回客户端的信息	
	public String type;
	public EsriGeometryType geometryType;
	public Envelope extent;
}
