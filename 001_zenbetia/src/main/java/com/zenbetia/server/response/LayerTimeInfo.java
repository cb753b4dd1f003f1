/*
 * Holds a layer's time settings as plain strings: start and end time field names, a track id
 * field, the overall time extent, the time reference, the interval and its units, and the export
 * options. No value is parsed or checked. Each is carried as given and starts null.
 */
package com.zenbetia.server.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder writes the eight elements in declaration order.
 */
@XmlRootElement( name = "LayerTimeInfo" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "", propOrder = {
		"startTimeField", "endTimeField", "trackIdField", "timeExtent", "timeReference", "timeInterval", "timeIntervalUnits", "exportOptions" } )
public class LayerTimeInfo implements Serializable {

	@XmlElement( required = true )
	public String startTimeField;  //时间段的开始字段名称

	@XmlElement( required = true )
	public String endTimeField; //时间段的结束字段名称

	@XmlElement( required = true )
	public String trackIdField;   // 轨迹编号字段

	@XmlElement( required = true )
	public String timeExtent;   //图层中所有时间的范围

	@XmlElement( required = true )
	public String timeReference;  //地图的日期和时间参考，如时区

	@XmlElement( required = true )
	public String timeInterval;  //图层时间维度的间隔

	@XmlElement( required = true )
	public String timeIntervalUnits;  //图层的时间间隔单位

	@XmlElement( required = true )
	public String exportOptions;   //导出选项

}
