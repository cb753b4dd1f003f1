/*
 * Describes one layer field for XML: its name, Esri field type, alias and length. LayerResponse
 * and QueryResponse hold lists of these.
 */
package com.zenbetia.server.response;

import com.esri.schemas.arcgis._10.EsriFieldType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The elements are written as name, type, alias, length. The strings and type start null and
 * length starts at 0.
 */
@XmlRootElement( name = "FieldInfo" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "", propOrder = {
		"name", "type", "alias", "length" } )
public class FieldInfo implements Serializable {

	@XmlElement( required = true )
	public String name;		//字段名称

	@XmlElement( required = true )
	public EsriFieldType type; //字段类型

	@XmlElement( required = true )
	public String alias;   // 字段别名

	@XmlElement( required = true )
	public int length;   //字段长度

}
