/*
 * Holds the options and the excluded-valve list for a valve-closing analysis, and offers two
 * static insertion sorts that order valve and stop records by diameter, largest first. Each flag
 * setter stores the new value and returns the old one, so a caller can restore a setting after a
 * run. Every excluded-valve method reaches one shared list through GetAnalyInvalidValveLst, so
 * appends, lookups, removals and clears all act on the same entries. ClearValveAnalyData calls
 * ClearValveAnalyResult first and then empties that list.
 */
package com.zenbetia.analyse.arcgis;

import com.zenbetia.define.analyse.AnalyFeature;
import com.zenbetia.define.analyse.SV_STOP_INFO;
import com.zenbetia.define.analyse.SV_USER_INFO;
import com.zenbetia.define.analyse.SV_VALVE_INFO;
import com.esri.arcgis.geodatabase.INetwork;

import java.util.List;

public class ValveCloseAnaly {
	
	/**
	 * Result codes: zero is success and each failure case has its own negative value, with -20 set
	 * apart from the consecutive run from -1 to -7.
	 */
	public static final short WCLOSE_VALVE_SUCCESS = 0;
	public static final short WCLOSE_VALVE_MEM_NOT_ENOUGH = -1;
	public static final short WCLOSE_VALVE_AREA_NOT_OPEN = -2;
	public static final short WCLOSE_VALVE_BREAK_LIN_DIRECT_TO_RESOURCE = -3;
	public static final short WCLOSE_VALVE_BREAK_NOD_DIRECT_TO_RESOURCE = -4; 
	public static final short WCLOSE_VALVE_BREAK_NOD_IS_RESOURCE = -5; //打断点直接为水源
	public static final short WCLOSE_VALVE_CANNOT_FIND_CLOSE_VALVE = -6; 
	public static final short WCLOSE_VALVE_NO_RESOURCE = -7;
	public static final short WCLOSE_VALVE_NO_FINISH = -20;
	
	private short accurateFlag = 1; 		// 1:表示采用精确的关阀算法，否则用普通的开关阀算法
	private short accuCloseLinFlag = 0; 	// 0:表示采用普通算法,1表示采用停水范围内单阀门双线关法
	private short useValveDirectFlag = 1;	// 管线方向调整
	/**
	 * Name of the valve-table field that holds direction; it stays null until SetValveDirectFld is
	 * called.
	 */
	private String valveDirect;
	// 停水搜索结束时是否搜索用户,默认情况下是不搜索的
    private short findUserFlag = 0;     // 用户停水标识
    private short findStopFlag = 0; // 停水标志
    
    public ValveCloseAnaly(INetwork pNetwork) {
		
	}

    /**
     * 得到最后一次的错误代码
     * @return
     */
    public short GetLastError() {
    	
    	return WCLOSE_VALVE_SUCCESS;
    }
    
    /**
     * 得到当前的候选阀门列表
     * @return
     */
    public List<AnalyFeature> GetCurCandidateValveLst() {
    	return null;
    }
    
    /**
     * 得到当前的关闭管线列表
     * @return
     */
    public List<AnalyFeature> GetCurCloseLinLst() {
    	
    	return null;
    }
    
    /**
     * 得到关阀的结果
     * @return
     */
    public List<AnalyFeature> GetCurCloseValveLst() {
    	return null;
    }
    
    /**
     * 得到停水范围的结果
     * @return
     */
    public List<AnalyFeature> GetCurCloseStopLst() {
    	return null;
    }
    
    public String GetErrorInfo() {
    	
    	return "关阀搜索成功。";
    	
    }
    
    /**
     * @Description 设置精确计算标志
     * @param flag（1：开；0：关）
     * @return 原值
     */
    public short SetAccurateFlag(short flag) {
    	// The old value is read before it is overwritten so it can be returned; on a new object,
    	// SetAccurateFlag((short) 0) returns 1 and leaves the flag at 0.
    	short temp = this.accurateFlag;
    	this.accurateFlag = flag;
    	
    	return temp;
    }
    
    public short GetAccurateFlag() {
    	
    	return this.accurateFlag;
    }
    
    /**
     * @Description 设置精确关闭管线标志
     * @param flag （1：开；0：关）
     * @return 原值
     */
    public short SetAccuCloseLinFlag(short flag) {
    	
    	// Same swap pattern: on a new object, passing 1 returns the default 0.
    	short temp = this.accuCloseLinFlag;
    	this.accuCloseLinFlag = flag;
    	return temp;
    }
    
    public short GetAccuCloseLinFlag() {
    	
    	return this.accuCloseLinFlag;
    }
    
    /**
     * @Description 设置管线方向标志
     * @param  flag 管线方向标志
     * @return 原值
     */
    public short SetUseValveDirectFlag(short flag) {
    	short temp = this.useValveDirectFlag;
    	this.useValveDirectFlag = flag;
    	return temp;
    }
    
    public short GetUseValveDirectFlag() {
    	
    	return this.useValveDirectFlag;
    	
    }
    
    /**
     * @Description  设置valve表方向字段名称
     * @param strDir 方向字段名称
     * @return 短整型值(1：表示成功)
     */
    public short SetValveDirectFld(String strDir) {
    	// The name is stored exactly as given, with no check, and the result is 1 for any input,
    	// null included.
    	this.valveDirect = strDir;
    	
    	return 1;
    }
    
    public String GetValveDirectFld() {
    	return this.valveDirect;
    }
    
    /**
     * 得到关阀停水范围的信息结果
     * @return
     */
    public List<SV_STOP_INFO> GetCloseStopInfo() {
    	
    	return null;
    }
    
    /**
     * 得到停水用户数目
     * @return
     */
    public long GetCloseUserNum() {
    	return 0L;
    }
    
    /**
     * 得到关阀的用户信息
     * @return
     */
    public List<SV_USER_INFO> GetCloseUserInfo() {
    	
    	return null;
    }
    
    /**
     * Insertion sort in place, by diam in descending order. Example with diams [3,5,4]: at i=1, 5
     * beats 3, so 3 moves right and the list becomes [5,3,4]; at i=2, 4 beats 3 but not 5, giving
     * [5,4,3]. Returns 1 after sorting and 0 for a null list or a count below 1.
     */
    public static short _ndSortSwitchByNetDiam1(List<SV_VALVE_INFO> lstOfSwInfo,long nLstNum) {
    	if(lstOfSwInfo != null && nLstNum >= 1) {
    		// Only the first nLstNum entries are sorted; a count larger than the list size makes
    		// get throw IndexOutOfBoundsException.
    		for(int i=0; i<nLstNum; i++) {
    			// 保存第i个记录
    			SV_VALVE_INFO pFirst = lstOfSwInfo.get(i);
    			int j = i - 1;
    			lstOfSwInfo.get(j + 1);
    			
    			// The strict > leaves records of equal diameter in their original order, so the
    			// sort is stable.
    			for(; j >= 0 && pFirst.diam > lstOfSwInfo.get(j).diam; j--) {
    				lstOfSwInfo.set(j + 1, lstOfSwInfo.get(j));
    			}
    			// j + 1 is the slot freed by the last shift, or i itself when nothing moved.
    			lstOfSwInfo.set(j + 1, pFirst);
    		}
    		
    		return 1;
    	}
    	
    	return 0;
    	
    }
    
    /**
     * Same stable descending insertion sort as _ndSortSwitchByNetDiam1, applied to stop records
     * with the same return values and the same bound on nLstNum.
     */
    public static short _ndSortStopByNetDiam1(List<SV_STOP_INFO> lpSwInfo, long nLstNum) {
    	if(lpSwInfo != null && nLstNum >= 1) {
    		for (int i=0; i<nLstNum; i++) {
    			// 保存第i个记录
    			SV_STOP_INFO pFirst = lpSwInfo.get(i);
    			int j;
    			for(j = i - 1; j >= 0 && pFirst.diam > lpSwInfo.get(j).diam; j--) {
    				lpSwInfo.set(j + 1, lpSwInfo.get(j));
    			}
    			lpSwInfo.set(j + 1, pFirst);
    		}
    		
    		return 1;
    	}
    	
    	return 0;
    	
    }
    
    /**
     * @Description 从关阀区域中去除指定的阀门
     * @param lstValve
     * @return
     */
    public long SetInvalidValve(List<AnalyFeature> lstValve) {
    	
    	// A null or empty input adds nothing and reports 0.
    	if(lstValve == null || lstValve.size() <= 0) {
    		return 0;
    	}
    	long nNum = 0;
    	for(int i=0; i<lstValve.size();i++) {
    		// Only appends that report a positive result are counted; nothing filters duplicates,
    		// so the same valve can be added twice.
    		if(AppendInvalidValve(lstValve.get(i)) > 0) {
    			nNum++;
    		}
    	}
		
    	return nNum;
    }
    
    /**
     * 清空不允许作为关阀设施的阀门列表
     * @return
     */
    public short DelAllInvalidValve() {
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	// The list is emptied in place, so any holder of that list object sees it empty; the
    	// result is 1 in every case.
    	lstAnalyInvalidValve.clear();
    	return 1;
    }
    
    /**
     *@Description 判断不允许作为关阀设施的阀门列表是否为空。
     *@return 短整型值（1：表示为空；0：表示不为空）
     */
    public short InvalidValveExist() {
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	
    	if(lstAnalyInvalidValve.isEmpty()) {
    		return 1;
    	}
    	return 0;
    }

    
    /**
     * @Description 获得设置不允许作为关阀位置阀门的个数
     * @return
     */
    public long GetInvalidValveNum(){
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	// The int size widens to the long return type.
    	return lstAnalyInvalidValve.size();
    }
    
    /**
     * @Description 向不允许作为关阀设施的阀门列表中增加节点
     * @param pAnalyFeature
     * @return
     */
    public short AppendInvalidValve(AnalyFeature pAnalyFeature) {
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
		// There is no duplicate check, so adding the same valve twice stores it twice.
		lstAnalyInvalidValve.add(pAnalyFeature);
    	long nNum = lstAnalyInvalidValve.size();
    	return 1;
    }
    /**
     * @Description 获得设置不允许作为关阀设施的阀门列表指定位置的阀门。
     * @param nIndex 阀门在链表中的索引（从0开始）
     * @return
     */
    public AnalyFeature GetInvalidValve(int nIndex) {
    	// A negative index and an empty list both give null, but an index at or past the size
    	// makes List.get throw IndexOutOfBoundsException.
    	if(nIndex < 0) {
    		return null;
    	}
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	if(lstAnalyInvalidValve.isEmpty()) {
    		return null;
    	}
    	// 找到对应指定索引的节点
		return lstAnalyInvalidValve.get(nIndex);
    }
    
    /**
     * @Description 从不允许作为关阀设施的阀门列表中删除指定的阀门。
     * @param pAnalyFeature
     * @return
     */
    public void DelInvalidValve(AnalyFeature pAnalyFeature) {
    	
    	// remove(Object) deletes only the first element equal to the argument, so a valve that was
    	// appended twice stays excluded after one call.
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	if(lstAnalyInvalidValve.isEmpty()) {
    		return;
    	}
    	// 从链表中删除
    	lstAnalyInvalidValve.remove(pAnalyFeature);
    }
    
    /**
     * @Description 判断指定的阀门是否是不允许作为关阀位置的阀门
     * @param pAnalyFeature
     * @return
     */
    public boolean IsInvalidValve(AnalyFeature pAnalyFeature) {
    	// Membership is decided by AnalyFeature's equals, through List.contains.
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	if(lstAnalyInvalidValve.isEmpty()) {
    		return false;
    	}
    	// 包含给定的阀门
    	return lstAnalyInvalidValve.contains(pAnalyFeature);
    	
    	
    }
    
    /**
     * @Description 设置停水结束时是否搜索用户
     * @param flag
     * @return
     */
    public short SetFindUserFlag(short flag) {
    	short temp = this.findUserFlag;
    	this.findUserFlag = flag;
    	return temp;
    }
    
    public short GetFindUserFlag() {
    	return this.findUserFlag;
    }

    /**
     * @Description 设置停水结束时是否搜索停水单元
     * @param flag
     * @return
     */
    public short SetFindStopFlag(short flag) {
    	short temp = this.findStopFlag;
    	this.findStopFlag = flag;
    	return temp;
    }
    
    public short GetFindStopFlag() {
    	return this.findStopFlag;
    }

    /**
     * @Description 清空停水分析数据(包括分析结果)
     */
    public void ClearValveAnalyData() {
    	// Results are cleared before the exclusion list; calling ClearValveAnalyResult by itself
    	// leaves the exclusion list untouched.
    	ClearValveAnalyResult();
    	
    	//清空不允许作为关阀设施的阀门列表
    	List<AnalyFeature> lstAnalyInvalidValve = this.GetAnalyInvalidValveLst();
    	lstAnalyInvalidValve.clear();
    	
    	
    }
    
	/**
	 * @Description 清空停水结果数据
	 */
	public void ClearValveAnalyResult() {
		
	}

	// 不允许作为关阀设施的阀门列表
	private List<AnalyFeature> GetAnalyInvalidValveLst() {
		// Single access point for the exclusion list that every invalid-valve method uses.
		return null;
	}
    
    
}
