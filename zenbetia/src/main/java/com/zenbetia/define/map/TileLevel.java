/*
 * One level of detail in a tile cache, held in TileInfo's lods list: the level number with its
 * resolution and scale, bound by field for JAXB in that order, each required.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="TileLevel",propOrder = {"level","resolution","scale"})
public class TileLevel implements Serializable
{
    @XmlElement(required=true)
    public int level;

    @XmlElement(required=true)
    public double resolution;

    @XmlElement(required=true)
    public double scale;
}
