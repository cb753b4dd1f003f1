/*
 * Gathers a map service's metadata: name, spatial reference, initial and full extents, units,
 * layer and table lists, tile information and capability text. The constructor fills the extents,
 * tile info, lists and spatial reference with fresh empty objects, so callers can set fields or
 * append entries without null checks.
 */
package com.zenbetia.define.map;

import com.zenbetia.geometry.Envelope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataInfo implements Serializable {
	public MetadataInfo(){
		fullExtent = new Envelope();
		initialExtent = new Envelope();
		tileInfo = new TileInfo();
		// Empty lists rather than null, so layer and table entries can be appended at once.
		layers = new ArrayList<LayerInfo>();
		tables = new ArrayList<TableInfo>(); 
		spatialReference = new SpatialReference();
	}
	
    public String mapName; //地图文档名称
    public String description;//描述
    public String copyrightText;
    public SpatialReference spatialReference; //空间参考
    public Envelope initialExtent;
    public Envelope fullExtent; //全幅输出范围
    public int units; //单位
       
    public List<LayerInfo> layers;

    public List<TableInfo> tables;
    /**
     * Comma-separated default list of image formats, kept unless a caller replaces it.
     */
    public String supportedImageFormatTypes = "PNG32,PNG24,PNG,JPG,DIB,TIFF,EMF,PS,PDF,GIF,SVG,SVGZ,BMP"; 

    public MapDocumentInfo documentInfo = new MapDocumentInfo();
    public String capabilities;
    public String serviceDescription;

    public TileInfo tileInfo;
    public boolean singleFusedMapCache = false;
}
