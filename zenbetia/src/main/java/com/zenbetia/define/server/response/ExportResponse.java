/*
 * Holds the result of a map image export. NONE access means only the six @XmlElement fields appear
 * in XML, in propOrder order. data and filePath stay out of the XML, but they are not transient,
 * so Java serialization still carries them. extent starts as a new Envelope rather than null.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Envelope;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 导出地图返回消息
 */

@XmlRootElement(name = "ExportResponse")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType( name = "ExportResponse",  propOrder = {
		"error",
        "href",
        "width",
        "height",
        "extent",
        "scale",
})
public class ExportResponse implements Serializable {


	private static final long serialVersionUID = 1L;

	//错误信息
	@XmlElement( required = true )
	public  String error = "";
	
	//外部地址
	@XmlElement( required = true )
	public String href;
	
	//图片宽
	@XmlElement( required = true )
	public  double width;
	
	//图片高
	@XmlElement( required = true )
	public  double height;
	
	//显示范围
	@XmlElement( required = true )
	public  Envelope extent = new Envelope();
	
	//比例尺
	@XmlElement( required = true )
	public  double scale;
	
	//图片数据
	public byte[] data;
	
	//图片路径
	public String filePath;
}
