/*
 * Request classes such as FindOpr and LayerQueryOpr extend this type, so every one of them carries
 * these four strings. Each string stays null unless the caller sets it.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 请求与回应的公共头：地图名、操作名、输入串、输出文件地址
 * 不带参数的请求直接以 <BaseSerialOper> 发送；子类的成员排在这些成员之后
 */
@XmlRootElement(name = "BaseSerialOper")
public class BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mapName;
	public String opName;
	public String IOStr;
	public String url;
}
