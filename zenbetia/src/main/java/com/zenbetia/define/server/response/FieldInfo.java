package com.zenbetia.define.server.response;

import com.esri.schemas.arcgis._10.EsriFieldType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 要素字段信息
 *
 */

@XmlRootElement( name = "FieldInfo" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "",  propOrder = {
        "name",
        "type",
        "alias",
        "length"
})
public class FieldInfo implements Serializable {
    /**
     * 字段名
     */
    @XmlElement( required = true )
    public String name;

    /**
     * 字段类型
     */
    @XmlElement( required = true )
    public EsriFieldType type;

    /**
     * 字段说明
     */
    @XmlElement( required = true )
    public String alias;

    /**
     * 属性长度
     */
    @XmlElement( required = true )
    public int length;
}
