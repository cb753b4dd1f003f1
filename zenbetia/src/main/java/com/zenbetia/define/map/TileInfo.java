/*
 * Describes a tile cache for JAXB: grid size in rows and cols, dpi, image format, compression
 * quality, the origin, a spatial reference and the list of levels of detail. Defaults are 96 dpi,
 * "PNG" and quality 0, and origin, spatialReference and lods start as new empty objects, so they
 * can be filled without null checks.
 */
package com.zenbetia.define.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="TileInfo",propOrder = {"rows","cols","dpi","format","compressionQuality","origin","spatialReference","lods"})
public class TileInfo implements Serializable
{
    @XmlElement(required=true)
    public int rows;

    @XmlElement(required=true)
    public int cols;

    @XmlElement(required=true)
    public int dpi=96;

    @XmlElement(required=true)
    public String format="PNG";

    @XmlElement(required=true)
    public int compressionQuality=0;

    @XmlElement(required=true)
    public Origin origin=new Origin();

    @XmlElement(required=true)
    public SpatialReference spatialReference=new SpatialReference();

    @XmlElement(required=true)
    public List<TileLevel> lods=new ArrayList<TileLevel>();

}
