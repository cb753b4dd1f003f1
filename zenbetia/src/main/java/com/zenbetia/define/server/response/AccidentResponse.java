/*
 * Bundles the results of an analysis around a selected element: five IdentifyResponse sets
 * (element, valves, users, lines, nodes), the result polygon and an error message.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="AccidentResponse")
public class AccidentResponse implements Serializable{
	//当前选取元素
	public IdentifyResponse currEle;
	//周围阀门
	public IdentifyResponse valves;
	//周边用户
	public IdentifyResponse users;
	//周围线段
	public IdentifyResponse closeLines;
	//周围节点
	public IdentifyResponse  closeNodes;
	//分析结果多边形
	public Geometry closearea;
	//错误消息
	public String errmsg;
}
