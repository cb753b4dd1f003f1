/*
 * Parameters for an overlay query between a main layer and a result layer, each with its own layer
 * id, geometry, geometry type and where clause, plus sorting, statistics and paging.
 */
package com.zenbetia.define.server.option;

public class OverLayQueryOption {

    /**
     * Every string here starts empty and both layer ids start at -1, so no field is null by
     * default.
     */
    public String token = "";
    public String f = ""; // 返回格式

    /**
     * 主图层参数
     */
    public int mainLayerId = -1;
    /**
     * 主图层几何范围
     */
    public String mainGeometry = "" ;
    public String mainGeometryType = "" ;
    public String mainWhere = "";
    /**
     * 主图层返回字段
     */
    public String mainOutFields = "";

    /**
     * 相交图层
     */
    public int resultLayerId = -1;
    /**
     * 相交图层几何范围
     */
    public String resultGeometry = "" ;
    public String resultGeometryType = "" ;
    public String resultWhere = "";


    public boolean returnGeometry = true;

    /**
     * 排序字段
     */
    public String orderByFields = "";

    /**
     * 统计参数
     */
    public String outStatistics = "";
   

    /**
     * Both paging values start at 0.
     */
    public int pageNo = 0;
    public int pageSize = 0;
}
