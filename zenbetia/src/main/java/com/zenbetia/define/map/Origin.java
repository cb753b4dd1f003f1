/*
 * Holds the x and y coordinates of the tile grid origin as JAXB-bound fields, written in that
 * order and both required.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="Origin", propOrder = {"x","y"})
public class Origin implements Serializable
{
    @XmlElement(required=true)
    public double x;

    @XmlElement(required=true)
    public double y;
}
