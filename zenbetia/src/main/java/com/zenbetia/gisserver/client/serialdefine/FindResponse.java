/*
 * Inherits every field of IdentifyResponse, along with getAttCount, and adds only foundFieldName
 * as one extra element.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 一个查找结果要素：查询结果加上命中的字段名
 */
@XmlRootElement(name = "FindResponse")
public class FindResponse extends IdentifyResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public String foundFieldName;
}
