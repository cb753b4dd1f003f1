/*
 * Carries a pipe gallery transect query reply as XML: one root element wrapping a result string
 * marked required, null until set on the public field.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * PipeGalleryTransect Response 查询结果为返回结果
 */
@XmlRootElement( name = "PipeGalleryTransectResponse" )
@XmlAccessorType( XmlAccessType.NONE )
@XmlType( name = "PipeGalleryTransectResponse", propOrder = {
		"result" } )
public class PipeGalleryTransectResponse implements Serializable {
	// Keep this id fixed, since a new value makes previously serialized instances fail to
	// deserialize.
	private static final long serialVersionUID = 1L;

	// NONE access means result is the only value written.
	@XmlElement( required = true )
	public String result; // 查询结果
}
