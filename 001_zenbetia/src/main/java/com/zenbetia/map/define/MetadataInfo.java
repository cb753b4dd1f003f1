package com.zenbetia.map.define;

import com.zenbetia.server.response.geometry.Envelope;

import java.util.ArrayList;
import java.util.List;

public class MetadataInfo
{
    public String serviceDescription;

    public String mapName;

    public String description;

    public String copyrightText;

    public List<LayerInfo> layers;

    public List<TableInfo> tables;

    public SpatialReference spatialReference;

    public String capabilities;

    public Envelope fullExtent;

    public Envelope initialExtent;

    public int units;

    public boolean singleFusedMapCache = false;

    /**
     * A single comma-separated string, not a list.
     */
    public String supportedImageFormatTypes = "PNG32,PNG24,PNG,JPG,DIB,TIFF,EMF,PS,PDF,GIF,SVG,SVGZ,BMP";

    public TileInfo tileInfo;

    public MapDocumentInfo documentInfo=new MapDocumentInfo();

    public MetadataInfo()
    {
        fullExtent = new Envelope();
        initialExtent = new Envelope();
        tileInfo = new TileInfo();
        layers = new ArrayList<LayerInfo>();
        tables = new ArrayList<TableInfo>();
        spatialReference = new SpatialReference();
    }
}
