package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;

import java.util.List;

import org.codehaus.jettison.json.JSONException;

/**
 * Most calls name a feature by its class code dno and its id gid. The getXxxId methods return
 * void, so their results come back only through the lists passed in, and those lists must be
 * mutable. movePoint takes userLJFlag as an int, while the lookup methods take a boolean.
 * getGroundAltAndTopDeep and getPointAlt declare JSONException as well as EcityException.
 */
public interface INetManager {

	/**
	 * 获取管网名称
	 * @return
	 */
	String getNetName();

	/**
	 * 获取工作空间
	 * @return
	 */
	IWorkspace getWorkspace();

	/**
	 * 根据大类编码获取要素类对象
	 * 
	 * @param dno
	 *            大类编码
	 */
	IFeatureClass getNetFeatureClass(int dno) throws EcityException;

	/**
	 * 获取所有的线数据
	 * @return
	 */
	List<LineData> getLineData(QueryFilter queryFilter)
			throws EcityException;

	/**
	 * 获取所有的点数据
	 * @return
	 */
	List<NodeData> getNodeData(QueryFilter queryFilter)
			throws EcityException;
	
	/**
	 * 空间检索、属性查询公用接口
	 * 
	 * @param dnos
	 *            大类编码列表， 为空时检索所有的大类。
	 * @param filter
	 *            查询条件	
	 * @param isRegex
	 *            是否需要正则匹配                
	 * @return 要素对象列表
	 */
	List<Feature> search(List<Integer> dnos, QueryFilter filter,
			boolean isRegex) throws EcityException;

	/**
	 * 添加单个点
	 * 
	 * @param dno
	 *            大类编码
	 * @param feature
	 *            点
	 */
	long appendPoint(int dno, Feature feature) throws EcityException;

	/**
	 * 添加单条记录
	 * 
	 * @param dno
	 *            大类编码
	 * @param feature
	 *            记录要素体
	 */
	long appendLine(int dno, Feature feature, int startDno, long startGid,
			int endDno, long endGid) throws EcityException;
	
	/**
	 * 添加管线要素
	 * 
	 * @param dno
	 *            大类编码
	 * @param feature
	 *            管线要素体
	 */
	long appendPipe(int dno, Feature feature) throws EcityException;

	/**
	 * 添加单个线上点
	 * 
	 * @param dno
	 *            大类编码
	 * @param feature
	 *            单个线上点要素
	 * @param lineDno
	 *            所在线的大类编码
	 * @param lineGid
	 *            所在线gid
	 * @return 返回
	 */
	long appendPointOnLine(int dno, Feature feature, int lineDno, long lineGid)
			throws EcityException;

	/**
	 * 两点生成线,第一、二个点的大类样号
	 * 
	 * @param dno
	 *            第一个点的大类样号
	 * @param feature
	 *            第一个点
	 * @param dno1
	 *            第二个点的大类编号
	 * @param feature1
	 *            第二个点
	 * @param dno2
	 *            线的大类编号
	 * @param gid2
	 *            线的gid
	 * @return
	 */
	List<Feature> appendTwoPointOnLine(int dno, Feature feature, int dno1,
			Feature feature1, int dno2, long gid2) throws EcityException;

	/**
	 * 更新要素属性
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            要素id
	 * @param feature
	 *            要素
	 */
	void updateFeatureAtt(int dno, long gid, Feature feature)
			throws EcityException;

	/**
	 * 移动点
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            要素id
	 * @param feature
	 *            点要素
	 * @param userLJFlag
	 *            是否考虑连接性
	 */
	void movePoint(int dno, long gid, Feature feature, int userLJFlag)
			throws EcityException;

	/**
	 * 移动线
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            要素id
	 * @param feature
	 *            要素
	 */
	void moveLine(int dno, long gid, Feature feature) throws EcityException;

	/**
	 * 删除点
	 * @param dno
	 * @param gid
	 * @param mode
	 */
	void deletePoint(int dno, long gid, int mode) throws EcityException;
	
	/**
	 * 根据节点拓扑ID，获取节点所在类空间唯一ID
	 * @param fid
	 * @return
	 * @throws EcityException
	 */
	int getPointDnoById(long fid) throws EcityException;

	/**
	 * 删除线
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            要素id
	 * @param mode
	 *            删除方式
	 */
	void deleteLine(int dno, long gid, int mode) throws EcityException;

	/**
	 * 删除管线
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            要素id
	 * @param mode
	 *            删除方式
	 */
	void deletePipe(int dno, long gid, int mode) throws EcityException;
	
	/**
	 * 跟踪管线，查询管线连接的线要素id
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            管线要素id
	 * @param lGid
	 *            要素gid列表
	 * @param dnos
	 *            要素大类列表
	 */
	void getLineIdByPipe(int dno, long gid, List<Long> lGid, List<Integer> dnos)
			throws EcityException;
	
	/**
	 * 跟踪线，查询线连接的管线gid
	 * 
	 * @param dno
	 *            大类编码
	 * @param gid
	 *            线gid
	 * @param lGid
	 *            管线集合
	 */
	void getPipeIdByLine(int dno, long gid, List<Long> lGid)
			throws EcityException;

	/**
	 * 根据拓扑点编号获取线要素编号列表
	 * 
	 * @param dno
	 * @param gid
	 * @param lGid
	 * @throws EcityException
	 */
	void getLineIdByPoint(int dno, long gid, List<Long> lGid,List<Integer> lDno,boolean userLJFlag)
			throws EcityException;

	/**
	 * 根据线要素编号获取拓扑点编号列表
	 * 
	 * @param dno
	 * @param gid
	 * @param lGid
	 * @throws EcityException
	 */
	void getPointIdByLine(int dno, long gid, List<Long> lGid, List<Integer> lDno,boolean userLJFlag)
			throws EcityException;

	/**
	 * 相关点
	 * 
	 * @param dno
	 * @param gid
	 * @param lGid
	 * @throws EcityException
	 */
	void getRelationPointId(int dno, long gid, List<Long> lGid,List<Integer> lDno, boolean userLJFlag)
			throws EcityException;

	/**
	 * 通过有关联的线获取中间的线
	 * 
	 * @param dno
	 * @param gid
	 * @param dno1
	 * @param gid1
	 * @param lGid
	 * @throws EcityException
	 */
	void getLineIdByTwoPoint(int dno, long gid, int dno1,
			long gid1, List<Long> lGid,List<Integer> lDno, boolean userLJFlag) throws EcityException;

	/**
	 * 根据管线id，获取线对象
	 * 
	 * @param dno
	 * @param gid
	 * @return
	 * @throws EcityException
	 */
	List<Feature> getLineByPipe(int dno, long gid)
			throws EcityException;

	/**
	 * 根据线id，获取管线对象
	 * 
	 * @param dno
	 * @param gid
	 * @return
	 * @throws EcityException
	 */
	List<Feature> getPipeByLine(int dno, long gid)
			throws EcityException;
	
	/**
	 * 根据点编号，获取相邻的线对象集合
	 * 
	 * @param dno
	 * @param gid
	 * @param userLJFlag
	 * @return
	 * @throws EcityException
	 */
	List<Feature> getLineByPoint(int dno, long gid,
			boolean userLJFlag) throws EcityException;

	/**
	 * 根据线编号，获取两端的相邻的点对象集合
	 * 
	 * @param dno
	 * @param gid
	 * @param userLJFlag
	 * @return
	 * @throws EcityException
	 */
	List<Feature> getPointByLine(int dno, long gid,
			boolean userLJFlag) throws EcityException;

	/**
	 * Feature-returning form of getRelationPointId. It takes the same dno, gid and userLJFlag but
	 * no output lists.
	 */
	List<Feature> getRelationPoint(int dno, long gid,
			boolean userLJFlag) throws EcityException;

	/**
	 * Feature-returning form of getLineIdByTwoPoint. The first point is dno/gid and the second is
	 * dno1/gid1.
	 */
	List<Feature> getLineByTwoPoint(int dno, long gid,
			int dno1, long gid1, boolean userLJFlag)
			throws EcityException;

	/**
	 * 两个点合并
	 * @param dno
	 * @param gid
	 * @param dno1
	 * @param gid1
	 * @param angleFieldName
     * @param rateFieldName
	 * @param degreeFieldName
	 */
	void mergePointToPoint(int dno, long gid, int dno1, long gid1,
			String angleFieldName, String rateFieldName,String degreeFieldName) throws EcityException;

	/**
	 * 将点投影到线上,并全程跟踪
	 * @param dno
	 * @param gid
	 * @param dno1
	 * @param gid1
	 */
	void movePointToLine(int dno, long gid, int dno1,
			long gid1) throws EcityException;
	
	/**
	 * 更新mptshape的大类编码
	 * @param oldDno
	 * @param newDno
	 * @param OldFid
	 */
	void updatePointDno(int oldDno, int newDno,long OldFid)
			throws EcityException;

	/**
	 * 根据过滤器更新mptshape大类编码
	 * @param oldDno
	 * @param newDno
	 * @param filter
	 * @throws EcityException
	 */
	void updatePointDnoByFilter(int oldDno, int newDno,  QueryFilter filter) throws EcityException;

	/**
	 * 根据过滤条件，更新要素属性值
	 * @param dno
	 * @param fieldName
	 * @param value
	 * @param filter
	 */
	void updatePartAttByFilter(int dno,List<String> fieldName, List<Object> value,QueryFilter filter) throws EcityException;
	
	/**
	 * 获取所有的拓扑错误线段
	 * @param dno
	 * @param queryFilter
	 * @throws EcityException
	 */
	List<Long> getErrorTopoLineByFilter(int dno,QueryFilter queryFilter)
			throws EcityException;
	
	/**
	 * 获取指定字段的重复字段gid列表
	 * @param dno
	 * @param fieldName
	 * @param queryFilter
	 * @return
	 * @throws EcityException
	 */
	List<Long> getRepeatFieldFeature(int dno,String fieldName,QueryFilter queryFilter) throws EcityException;
	
	/**
	 * 按连接数获取要素gid列表
	 * @param dno
	 * @param queryFilter
	 * @param CnnNumType
	 * @param CnnNum
	 * @throws EcityException
	 */
	List<Long> getCnnNumFeature(int dno,QueryFilter queryFilter,int CnnNumType,int CnnNum)
			throws EcityException;
	
	/**
	 * 获取独立管线
	 * @param dno
	 * @param queryFilter
	 * @throws EcityException
	 */
	List<Long> getSingleFeature(int dno,QueryFilter queryFilter)
			throws EcityException;

	/**
	 * 获取管径不符合规范的管线
	 * @param dno
	 * @return
	 * @throws EcityException
	 */
	List<Long> getErrorDiameterFeature(int dno,QueryFilter queryFilter) throws EcityException;
	
	/**
	 * 将新建点转入old
	 * @param dno
	 * @param fid
	 * @throws EcityException
	 */
	void makePoint2Old(int dno, long fid) throws EcityException;
	
	/**
	 * 将新建线转入old
	 * @param dno
	 * @param fid
	 * @throws EcityException
	 */
	void makeLine2Old(int dno, long fid) throws EcityException;
	
	/**
	 * 根据old表格删除新建管线
	 * @param dno
	 * @param gid
	 * @throws EcityException
	 */
	void deleteOldFeature(int dno, long gid) throws EcityException;
	/**
	 * 计算指定检查井节点x,y夹角 
	 * @param dno
	 * @param gid
	 * @throws EcityException
	 */
	void updateNodAngle(int dno, long gid) throws EcityException;
	/**
	 * 计算所有检查井节点x,y夹角 
	 * @throws EcityException
	 */
	void updateAllNodAngle() throws EcityException;
	
	/**
	 * 设置台账g框架中的newFlag值
	 * @param feature
	 * @param dno特征线的大类
	 * @param gid特征线的gid
	 * @param fDno g架要素的样号
	 * @param fid　g框架要素id
	 * @throws EcityException
	 */
	void setFeatureGChang(Feature feature,int dno, long gid, int fDno,long fid) throws EcityException;
	/**
	 * 算管长
	 * @throws EcityException
	 */
	void updatePipeLength() throws EcityException;
	/**
	 * 求一个管线的地面值
	 * @throws EcityException
	 */
	Double[] getGroundAltAndTopDeep(IFeatureClass gdxCls,Feature line,int oldDno,long oldGID,int newStid,long newEdid) throws EcityException, JSONException;
	/**
	 * Declares JSONException besides EcityException, so callers have to handle both.
	 */
	double getPointAlt(IFeatureClass gdxCls,int ptDno,long ptId) throws EcityException, JSONException;
	
	/**
	 * 管线原图隐藏(旧)
	 * @param dno
	 * @param fid
	 * @throws EcityException
	 */
	void oldLineUndo(int dno, long fid) throws EcityException;
	
	/**
	 * 管线原图显示(旧)
	 * @param dno
	 * @param fid
	 * @throws EcityException
	 */
	void oldPointUndo(int dno, long fid) throws EcityException;
}
