/*
 * Carries one accident-analysis reply: an error message, closearea as text, and four lists wrapped
 * as IdentifyResponses. JAXB leaves any list null when its element is missing.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 事故（关阀）分析结果
 */
@XmlRootElement(name = "AccidentResponse")
public class AccidentResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public String errmsg;
	public String closearea;
	public IdentifyResponses currEle;
	public IdentifyResponses valves;
	public IdentifyResponses users;
	public IdentifyResponses closeLines;
}
