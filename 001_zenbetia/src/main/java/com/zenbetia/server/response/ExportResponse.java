/*
 * Carries the result of a map export for XML binding: an image link, its width and height, the
 * extent, the scale and an error text that starts empty.
 */
package com.zenbetia.server.response;

import com.zenbetia.server.response.geometry.Envelope;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Access type NONE binds only the fields marked XmlElement, so data and filePath never reach the
 * XML. propOrder sets the order of the six bound elements.
 */
@XmlRootElement( name = "ExportResponse" )
@XmlAccessorType( XmlAccessType.NONE )
@XmlType( name = "ExportResponse", propOrder = {
		"href", "width", "height", "extent", "scale", "error" } )
public class ExportResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement( required = true )
	public String error = ""; // 返回信息

	@XmlElement( required = true )
	public String href;

	@XmlElement( required = true )
	public double width;

	@XmlElement( required = true )
	public double height;

	// extent starts as a new Envelope, not null, so its fields can be set directly.
	@XmlElement( required = true )
	public Envelope extent = new Envelope();

	@XmlElement( required = true )
	public double scale;

	public byte[ ] data;

	public String filePath;
}
