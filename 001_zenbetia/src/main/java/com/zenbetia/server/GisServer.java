package com.zenbetia.server;

import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.MetadataInfo;
import com.zenbetia.server.option.AccidentOption;
import com.zenbetia.server.option.AlongLineQueryOption;
import com.zenbetia.server.option.AttachmentOption;
import com.zenbetia.server.option.ExportDataOption;
import com.zenbetia.server.option.ExportOption;
import com.zenbetia.server.option.FindOption;
import com.zenbetia.server.option.IdentifyOption;
import com.zenbetia.server.option.ListQueryOption;
import com.zenbetia.server.option.LocDataQueryOption;
import com.zenbetia.server.option.PipeGallery3DViewOption;
import com.zenbetia.server.option.PipeGalleryTransectOption;
import com.zenbetia.server.option.PrintOption;
import com.zenbetia.server.option.QueryOption;
import com.zenbetia.server.option.TransectOption;
import com.zenbetia.server.option.applyEditsOption;
import com.zenbetia.server.response.AccidentResponse;
import com.zenbetia.server.response.AttachmentEditResponse;
import com.zenbetia.server.response.AttachmentsInfoResponse;
import com.zenbetia.server.response.ExportResponse;
import com.zenbetia.server.response.FindResponse;
import com.zenbetia.server.response.IdentifyResponse;
import com.zenbetia.server.response.LayerResponse;
import com.zenbetia.server.response.MapServerResponse;
import com.zenbetia.server.response.PipeGallery3DViewResponse;
import com.zenbetia.server.response.PipeGalleryTransectResponse;
import com.zenbetia.server.response.QueryResponse;
import com.zenbetia.server.response.StatisticAllNetResponse;
import com.zenbetia.server.response.StatisticNetResponse;
import com.zenbetia.server.response.TransectResponse;
import com.zenbetia.server.response.applyEditsResponse;

import java.util.List;

/**
 *  GISServer
 *	提供一系列的地图服务接口
 */
public interface GisServer {
	
	/*
	 * 判断连接正常
	 */
	boolean checkConnection();
	
	/*
	 * 判断连接是否占用
	 */
	boolean isbDocUse();
	
	/*
	 * 更新使用状态
	 */
	void setbDocUse(boolean docUse);
	
	/*
	 * 设置数据源登录密码
	 */
	void setDsnLogPsw(String dsnLogPsw);
	
	/*
	 * 初始化GIS连接，地图数据
	 */
	boolean Start(String docPath,String workDir,String virtualDirectory);
	
	/*
	 * 停止GIS连接
	 */
	void Stop();
	
	
	/**
	 * 返回数据源元数据信息
	 * @return MetadataInfo
	 */
	MetadataInfo GetMetadataInfo();
	
	/**
	 * 返回当前地图服务信息,包括地图基本信息、图层、底图等
	 * @return MapServerResponse
	 */
	MapServerResponse mapService();
	
	/**
	 * 比例尺、地理范围、自定义变量，导出地图图片
	 * @param option
	 * @return ExportResponse
	 */
	ExportResponse export(ExportOption option);
	
	/**
	 * 点选、点选范围框查询
	 * @param option
	 * @return IdentifyResponse
	 */
	IdentifyResponse identify(IdentifyOption option);

	/**
	 * 自定义查询
	 * @param option
	 * @return FindResponse
	 */
	FindResponse find(FindOption option);
	
	/**
	 *  根据传入的图层ID，返回图层属性字段列表
	 * @param layerId
	 * @return LayerResponse
	 */
	LayerResponse getLayer(int layerId);
	
	/**
	 * 获取地图瓦片
	 * @param level
	 * @param row
	 * @param col
	 * @return byte[]
	 */
	byte[] getMapTile(int level,int row,int col);
	
	/**
	 * 查询，可分页，排序
	 * @param option
	 * @return QueryResponse
	 */
	QueryResponse query(QueryOption option);
	
	/**
	 * 查询，返回ObjectID
	 * @param option
	 * @return List<Integer> 
	 */
	List<Integer> queryIds(QueryOption option);
	
	/**
	 * 基于查询条件的list查询
	 * @param option
	 * @return FindResponse
	 */
	FindResponse query(ListQueryOption option);
	
	/**
	 * 定位数据查询
	 * @param option
	 * @return FindResponse
	 */
	FindResponse locDataQuery(LocDataQueryOption option);
	
	/**
	 * 返回数据库元数据
	 * @return DbMetaSet
	 */
	DbMetaSet getDbMetadata();
	
	/**
	 * 所有管线分析
	 * @return StatisticAllNetResponse
	 */
	StatisticAllNetResponse statisticAllNet();
	
	/**
	 * 单管线分析
	 * @param layerName
	 * @return StatisticNetResponse
	 */
	StatisticNetResponse statisticNet(String layerName);
	
	/**
	 * 事故分析
	 * @param option
	 * @return AccidentResponse
	 */
	AccidentResponse accident(AccidentOption option);
	
	/**
	 * 开挖分析
	 * @param option
	 * @return TransectResponse
	 */
	TransectResponse transect(TransectOption option);
	
	/**
	 * 沿线查询
	 * @param option
	 * @return IdentifyResponse
	 */
	IdentifyResponse aLongLineQuery(AlongLineQueryOption option);
 
    /**
     * 获取打印模板
     * @param queter
     * @return List<String>
     */
    List<String> getPrintTemplateInfo(String queter);
    
    /**
	 * 打印接口
	 * @param print option
	 * @return print feedback info
     */
    String print(PrintOption option);
    
    /**
	 * 图层编辑
	 * @param applyEdits option
	 * @return apply result
	 */
    applyEditsResponse applyEditsOfLayer(applyEditsOption option);
    
    /**
     * 获得该图层的所有附属文件的信息
     * @param attachmentOption option
     * @return AttachmentsInfoResponse
     */
    AttachmentsInfoResponse attachmentsInfo(AttachmentOption option);
    
    /**
     * 增加附属文件
     * @param attachmentOption option
     * @return AttachmentEditResponse 
     */
    AttachmentEditResponse addAttachment(AttachmentOption option);
    
    /**
     * 更新附属文件
     * @param AttachmentOption option
     * @return AttachmentEditResponse 
     */
    AttachmentEditResponse updateAttachment(AttachmentOption option);

    /**
     * 删除单个附属文件
     * @param AttachmentOption option
     * @return AttachmentEditResponse
     */
    AttachmentEditResponse deleteAttachment(AttachmentOption option);
    
    /**
     * 数据导出
     * @param ExportDataOption option
     * @return ExportResponse
     */
    ExportResponse exportData(ExportDataOption option);
    
    /**
     * 剖面图接口
     * @param option
     * @return PipeGalleryTransectResponse
     */
    PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option);
    
    /**
     * 三视图接口
     * @param option
     * @return PipeGallery3DViewResponse
     */
    PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option);
}
