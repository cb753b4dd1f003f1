/*
 * Binds a spatial reference to XML by field, wkid before wkt; only wkid is marked required, and as
 * an Integer it can still be null.
 */
package com.zenbetia.map.define;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="SpatialReference", propOrder = {"wkid","wkt"})
public class SpatialReference implements Serializable
{
    @XmlElement(required=true)
    public Integer wkid;

    public String wkt;
}
