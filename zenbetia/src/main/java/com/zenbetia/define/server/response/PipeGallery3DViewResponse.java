/*
 * Carries the reply to a pipe gallery 3D view request as XML: one root element wrapping an href
 * string marked required, which stays null until a caller sets it.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pipe3DView Response 返回一个连接
 */
@XmlRootElement( name = "PipeGallery3DViewResponse" )
@XmlAccessorType( XmlAccessType.NONE )
@XmlType( name = "PipeGallery3DViewResponse", propOrder = {
		"href" } )
public class PipeGallery3DViewResponse implements Serializable {
	// Changing this id breaks Java deserialization of instances serialized earlier.
	private static final long serialVersionUID = 1L;

	// NONE access means href is the only value written.
	@XmlElement( required = true )
	public String href; // 查询结果
}
