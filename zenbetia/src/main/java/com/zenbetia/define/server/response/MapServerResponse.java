/*
 * Describes a whole map service for XML binding. It holds descriptive text, the layer and table
 * lists, the spatial reference, a tile cache flag and tile info, initial and full extents, units,
 * supported image formats, document info and capabilities. Access type FIELD makes JAXB read the
 * fields, so the getter and setter pairs only serve Java callers and do not change the XML.
 * propOrder fixes the fifteen elements' order. Both extents use com.zenbetia.geometry.Envelope,
 * not the response geometry Envelope that ExportResponse and LayerResponse use.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.MapDocumentInfo;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.map.TableInfo;
import com.zenbetia.define.map.TileInfo;
import com.zenbetia.geometry.Envelope;
import com.esri.schemas.arcgis._10.EsriUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

// 参考ArcGIS REST API地图服务返回示例
@XmlRootElement( name = "MapServerResponse" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "MapServerResponse", propOrder = {
		"serviceDescription", "mapName", "description", "copyrightText",
		"layers", "tables", "spatialReference", "singleFusedMapCache",
		"tileInfo", "initialExtent", "fullExtent", "units",
		"supportedImageFormatTypes", "documentInfo", "capabilities" } )
public class MapServerResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	// 服务描述
	@XmlElement( required = true )
	public String serviceDescription;

	// 地图名称
	@XmlElement( required = true )
	public String mapName;

	// 描述
	@XmlElement( required = true )
	public String description;

	// 版权信息
	@XmlElement( required = true )
	public String copyrightText;

	// 图层
	@XmlElement( required = true )
	public List<LayerInfo> layers;

	// 表
	@XmlElement( required = true )
	public List<TableInfo> tables;

	// 空间参考
	@XmlElement( required = true )
	public SpatialReference spatialReference;

	// 瓦片缓存
	@XmlElement( required = true )
	public boolean singleFusedMapCache = false;

	// 瓦片信息
	@XmlElement( required = true )
	public TileInfo tileInfo;

	// 最初范围
	@XmlElement( required = true )
	public Envelope initialExtent;

	// 全范围
	@XmlElement( required = true )
	public Envelope fullExtent;

	// 单位
	@XmlElement( name = "Units", required = true )
	public EsriUnits units;

	// 映像格式
	@XmlElement( required = true )
	public String supportedImageFormatTypes = "PNG32,PNG24,PNG,JPG,DIB,TIFF,EMF,PS,PDF,GIF,SVG,SVGZ,BMP";

	// 元数据
	@XmlElement( required = true )
	public MapDocumentInfo documentInfo;

	// 功能，支持的操作
	@XmlElement( required = true )
	public String capabilities;

	public MapServerResponse() {
		spatialReference = new SpatialReference();
		// The layer and table lists start empty and are filled by appending through getLayers and
		// getTables.
		layers = new ArrayList<LayerInfo>();
		tables = new ArrayList<TableInfo>();
		tileInfo = new TileInfo();
		initialExtent = new Envelope();
		fullExtent = new Envelope();
		documentInfo = new MapDocumentInfo();
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName( String value ) {
		this.mapName = value;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription( String value ) {
		this.serviceDescription = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String value ) {
		this.description = value;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public void setCopyrightText( String value ) {
		this.copyrightText = value;
	}

	// The units element is written under the name Units, with a capital letter, unlike every other
	// element here.
	public EsriUnits getUnits() {
		return units;
	}

	public void setUnits( EsriUnits value ) {
		this.units = value;
	}

	// Returns the stored list itself, not a copy, so adding to it changes what gets marshalled.
	public List<LayerInfo> getLayers() {
		return layers;
	}

	// Keeps the given list as is. Passing null replaces the empty list the constructor made.
	public void setLayers( List<LayerInfo> layers ) {
		this.layers = layers;
	}

	public List<TableInfo> getTables() {
		return tables;
	}

	// Same as setLayers: the list is stored by reference, and null is accepted.
	public void setTables( List<TableInfo> tables ) {
		this.tables = tables;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	// Replaces the SpatialReference made in the constructor. The code does not reject null.
	public void setSpatialReference( SpatialReference spatialReference ) {
		this.spatialReference = spatialReference;
	}

	// Defaults to false until set.
	public boolean isSingleFusedMapCache() {
		return singleFusedMapCache;
	}

	public void setSingleFusedMapCache( boolean singleFusedMapCache ) {
		this.singleFusedMapCache = singleFusedMapCache;
	}

	public TileInfo getTileInfo() {
		return tileInfo;
	}

	// Replaces the TileInfo made in the constructor.
	public void setTileInfo( TileInfo tileInfo ) {
		this.tileInfo = tileInfo;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	// Replaces the extent made in the constructor, without copying it.
	public void setInitialExtent( Envelope initialExtent ) {
		this.initialExtent = initialExtent;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public void setFullExtent( Envelope fullExtent ) {
		this.fullExtent = fullExtent;
	}

	// Defaults to a comma-separated list of thirteen format names. A caller may set any text; it
	// is not checked.
	public String getSupportedImageFormatTypes() {
		return supportedImageFormatTypes;
	}

	public void setSupportedImageFormatTypes(
		String supportedImageFormatTypes ) {
		this.supportedImageFormatTypes = supportedImageFormatTypes;
	}

	public MapDocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	// Replaces the MapDocumentInfo made in the constructor.
	public void setDocumentInfo( MapDocumentInfo documentInfo ) {
		this.documentInfo = documentInfo;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities( String capabilities ) {
		this.capabilities = capabilities;
	}

}
