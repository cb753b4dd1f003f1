package com.zenbetia.network;

import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

import java.util.List;

/**
 * getAnalysisLineData and getAnalysisLineDataCount throw plain Exception, which is wider than the
 * EcityException thrown by the other methods.
 */
public interface INetPublicAnalysis {
	
    /**
      * 两条线是否有重叠线段
      * @param a  对比线A
      * @param b  对比线B
      * @return 有重叠线段则返回true，否则返回false
      */
	boolean LineIsOverLaps(NetPublicAnalysis.LineAtt a, NetPublicAnalysis.LineAtt b) throws EcityException;
	 /**
     * 两条线是否相交
     * @param a  对比线A
     * @param b  对比线B
     * @return 相交则返回true，否则返回false
     */
	boolean LineIsCross(NetPublicAnalysis.LineAtt a, NetPublicAnalysis.LineAtt b)throws EcityException;
	
	/**
	 * Its result type is the propField argument taken by the two analysis queries.
	 */
	NetPublicAnalysis.PropFieldName getNetPropField(String layerName) throws EcityException;
	
	/**
     * 获取符合条件的线要素个数
     * @param metaInfo  	数据源配置
     * @param layerName		要素类名称
     * @param geometry      相交的图形
     * @param propField     管网属性字段
     * @return 返回与查询图形相交并且符合条件的线要素个数
     */
	public int getAnalysisLineDataCount(DbMetaInfo metaInfo, String layerName, Geometry geometry, NetPublicAnalysis.PropFieldName propField) throws Exception;
	
	/**
     * 根据条件获取线要素属性列表
     * @param metaInfo  	数据源配置
     * @param layerName		要素类名称
     * @param geometry      相交的图形
     * @param propField     管网属性字段
     * @return 符合条件的线要素属性列表
     */
	public List<NetPublicAnalysis.LineAtt> getAnalysisLineData(DbMetaInfo metaInfo, String layerName, Geometry geometry, NetPublicAnalysis.PropFieldName propField) throws Exception;
	
	 /**
     * 计算两点间最短路径
     * @param startNetInfo  	起始点管网信息
     * @param endNetInfo		终止点管网信息
     * @return 返回两点间最短路径的管线属性列表
     */
	public List<NetPublicAnalysis.LineAtt> searchRouteMinJumpByTwoPoint(DbMetaNetFeature startNetInfo, DbMetaNetFeature endNetInfo, long startNodeId, long endNodeId) throws EcityException;
}
