/*
 * Describes one layer for JAXB, which binds the fields directly and writes them in the propOrder
 * sequence, with every element marked required. A layer refers to its parent through parentLayerId
 * and to its children through the subLayerIds list, and carries a minScale and maxScale range.
 */
package com.zenbetia.map.define;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="",propOrder = {"id","name","defaultVisibility","parentLayerId","subLayerIds","minScale","maxScale"})
public class LayerInfo implements Serializable
{
    @XmlElement(required=true)
    public int id;

    @XmlElement(required=true)
    public String name;

    @XmlElement(required=true)
    public boolean defaultVisibility;

    @XmlElement(required=true)
    public int parentLayerId;

    @XmlElement(required=true)
    public List<Integer> subLayerIds;

    @XmlElement(required=true)
    public double minScale;

    @XmlElement(required=true)
    public double maxScale;
}
