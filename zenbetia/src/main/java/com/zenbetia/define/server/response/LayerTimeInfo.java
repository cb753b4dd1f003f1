package com.zenbetia.define.server.response;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 图层时间信息
 *
 */

@XmlRootElement( name = "LayerTimeInfo" )
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "",  propOrder = {
        "startTimeField",
        "endTimeField",
        "trackIdField",
        "timeExtent",
        "timeReference",
        "timeInterval",
        "timeIntervalUnits",
        "exportOptions"
})
public class LayerTimeInfo implements Serializable {

    /**
     * 开始时间域
     */
    @XmlElement( required = true )
	public String startTimeField;
	
	/**
	 * 结束时间域
	 */
    @XmlElement( required = true )
	public String endTimeField;
	
	/**
	 * 轨迹ID域
	 */
    @XmlElement( required = true )
	public String trackIdField;
	
	/**
	 * 时间范围
	 */
    @XmlElement( required = true )
	public String timeExtent;
	
	/**
	 * 时间的起算时间
	 */
    @XmlElement( required = true )
	public String timeReference;
	
	/**
	 * 时间间隔
	 */
    @XmlElement( required = true )
	public String timeInterval;
	
	/**
	 * 时间的单位时间
	 */
    @XmlElement( required = true )
	public String timeIntervalUnits;
	
	/**
	 * 导出选项
	 */
    @XmlElement( required = true )
	public String exportOptions;

}
