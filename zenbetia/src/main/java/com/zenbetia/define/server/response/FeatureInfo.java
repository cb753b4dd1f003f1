package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 要素信息
 *
 */

@XmlRootElement( name = "FeatureInfo" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "",  propOrder = {
        "attributes",
        "geometry"
})
public class FeatureInfo implements Serializable {
    /**
     * 属性值
     */
    @XmlElement( required = true )
    public List<AttributeValue> attributes = new ArrayList<AttributeValue>();

    /**
     * 要素几何信息
     */
    @XmlElement( required = true )
    public Geometry geometry;
}
