/*
 * Holds the settings, an invalid-valve list and the result slots for a valve-closing water-stop
 * analysis over the ArcGIS INetwork given to the constructor. Each flag setter stores the new
 * value and returns the old one, so a caller can change a flag for one run and put it back
 * afterward. The result getters return the stored lists themselves, which are null until assigned
 * and null again after ClearValveAnalyResult. ClearValveAnalyData clears the results and also
 * drops the area list and the invalid valves. Two static helpers sort valve and stop details by
 * diameter, largest first.
 */
package com.zenbetia.analyse;

import com.zenbetia.analyse.define.AnalyFeature;
import com.zenbetia.analyse.define.SV_STOP_INFO;
import com.zenbetia.analyse.define.SV_USER_INFO;
import com.zenbetia.analyse.define.SV_VALVE_INFO;
import com.esri.arcgis.geodatabase.INetwork;

import java.util.ArrayList;
import java.util.List;

public class ValveCloseAnaly
{
    /**
     * Error codes kept in m_codeError: zero is success and every failure code is negative.
     */
    public final static short WCLOSE_VALVE_SUCCESS=0;
    public final static short WCLOSE_VALVE_MEM_NOT_ENOUGH=-1;
    public final static short WCLOSE_VALVE_AREA_NOT_OPEN=-2;
    public final static short WCLOSE_VALVE_BREAK_LIN_DIRECT_TO_RESOURCE=-3;
    public final static short WCLOSE_VALVE_BREAK_NOD_DIRECT_TO_RESOURCE=-4;
    public final static short WCLOSE_VALVE_BREAK_NOD_IS_RESOURCE=-5;
    public final static short WCLOSE_VALVE_CANNOT_FIND_CLOSE_VALVE=-6;
    public final static short WCLOSE_VALVE_NO_RESOURCE=-7;

    public final static short WCLOSE_VALVE_NO_FINISH=-20;//找到所有相关阀门前算法步骤错误

    private short m_codeError;//错误代码,停水影响分析错误类型参见宏WCLOSE_VALVE_XXXX

    private short m_flgAccurate=1;//静态蓝色标记,分析结果是否精确到阀门的具体开合状态
    //如果m_flgAccurate=1,影响区域包括全部被切断物件,包括关闭阀门及其后端物件
    //如果m_flgAccurate=0,只包括介质流入部分,结果为无关阀门后端的物件

    private short m_flgAccuCloseLin=0;//从关阀直接定位关阀对应的关阀管段。
    //如果m_flgAccuCloseLin=1,只定位到关阀对应的关阀管段，相对停水点需要进一步和关阀关系
    private short m_flgUseValveDirect=1;//是否使用静态数据的阀门方向

    /**
     * Null until SetValveDirectFld is called; that setter stores whatever string it gets, null
     * included.
     */
    private String m_fldValveDirect;//方向字段

    private short m_flgFindUser=0;//是否查找用户
    private short m_flgFindStop=0;//是否查找停水点
    /**
     * Created with the object, unlike the result lists, so the invalid-valve methods never meet a
     * null list; clearing empties this list in place.
     */
    private List<AnalyFeature> m_vectorInvalidValve=new ArrayList<>();//无效阀门集合

    private List<AnalyFeature> m_lstCandidateValve=null;//分析新增,候选关阀点数组；
    // 求最小关阀组时关阀点最初选自其中
    private List<AnalyFeature> m_lstCandidateLin=null;//分析新增,候选关阀管段数组:必须同时支持管点动点资源和管段动点资源；
    // 求最小关阀组时关阀点最初选自其中
    private List<AnalyFeature> m_lstCloseValve=null;//分析结果,关阀数组
    private List<AnalyFeature> m_lstCloseStop=null;//分析依赖资源,关阀停水点数组
    private List<AnalyFeature> m_lstCloseUser;//分析结果,关阀停水用户数组
    private List<AnalyFeature> m_lstCloseLin =null;//分析结果,停水区域内的管段流向
    private List<AnalyFeature> m_lstWaterresConnectNod;//介质资源对应节点集
    private List<AnalyFeature> m_lstWaterresConnectLin;//介质资源关联边集
    private List<Integer> m_lstAuxArea;//辅助数据:区域ID

    private long m_numUser;//分析结果,关阀停水用户个数
    private List<SV_VALVE_INFO> m_bufValveInfo;//分析结果;关阀详细信息
    private List<SV_STOP_INFO> m_bufStopInfo;//分析结果,关阀影响区停水点详细信息
    private List<SV_USER_INFO> m_bufUserInfo;//分析结果,关阀影响区停水用户详细信息
    INetwork m_gisnet;
    short m_nai;//是否被选中

    /**
     * Sets the same defaults the field initializers already give; m_codeError stays 0, which reads
     * as WCLOSE_VALVE_SUCCESS.
     */
    public ValveCloseAnaly(INetwork inGisNet)//构造函数
    {

        m_lstCloseUser=null;
        m_lstWaterresConnectNod=null;
        m_lstWaterresConnectLin=null;
        m_lstAuxArea=null;

        m_bufValveInfo=null;
        m_bufStopInfo=null;
        m_numUser=0;
        m_bufUserInfo=null;
        m_gisnet=inGisNet;
        m_flgAccurate=1;
        m_flgAccuCloseLin=0;
        m_flgUseValveDirect=1;

        m_flgFindUser=0;
        m_flgFindStop=0;
    }

    public short GetLastError()
    {
        return m_codeError;
    }

    public List<AnalyFeature> GetCurCandidateValveLst()//获得候选关阀点
    {
        return m_lstCandidateValve;
    }
    public List<AnalyFeature> GetCurCloseLinLst()//获得当前分析结果中的停水管段
    {
        return m_lstCloseLin;
    }
    public List<AnalyFeature> GetCurCloseValveLst()//获得当前分析结果中的关阀
    {
        return m_lstCloseValve;
    }
    public List<AnalyFeature> GetCurCloseStopLst()//获得当前分析结果中的停水点
    {
        return m_lstCloseStop;
    }
    public String GetErrorInfo()//停水影响分析错误类型,错误解释
    {
        switch(m_codeError)
        {
            case WCLOSE_VALVE_CANNOT_FIND_CLOSE_VALVE:
                return  "";
            case WCLOSE_VALVE_NO_RESOURCE:
                return  "";
            case WCLOSE_VALVE_NO_FINISH:
                return  "";
            case WCLOSE_VALVE_BREAK_NOD_IS_RESOURCE:
                return  "";
            case WCLOSE_VALVE_BREAK_NOD_DIRECT_TO_RESOURCE:
                return  "";
            case WCLOSE_VALVE_BREAK_LIN_DIRECT_TO_RESOURCE:
                return  "";
            case WCLOSE_VALVE_AREA_NOT_OPEN:
                return  "";
            case WCLOSE_VALVE_MEM_NOT_ENOUGH:
                return  "";
            case WCLOSE_VALVE_SUCCESS:
                return "";
            default:
                return "";
        }
    }
    List<SV_VALVE_INFO> GetCloseValveInfo()//获得关阀详细信息
    {
        return m_bufValveInfo;
    }
    public short SetAccurateFlag(short flg)//设置/清除结果精确标记
    {
        short flgOld=m_flgAccurate;
        m_flgAccurate=flg;
        return flgOld;
    }
    public short GetAccurateFlag()//获得结果精确标记
    {
        return m_flgAccurate;
    }
    public short SetAccuCloseLinFlag(short flg)//设置/清除关阀处直接获得精确到关阀管段的标记,该标记的作用是
    {//如果置此标记,则分析结果的m_lstCloseLin(非链表节点)只包含和真实关阀管段的一段管段。可据此判断停水点相对于
        //关阀的真实开合状态
        short flgOld=m_flgAccuCloseLin;
        m_flgAccuCloseLin=flg;
        return flgOld;
    }
    public short GetAccuCloseLinFlag()//获得关阀处关阀管段精确标记
    {
        return m_flgAccuCloseLin;
    }

    public short SetUseValveDirectFlag(short flg)//设置/清除使用阀门静态数据中的照顾
    {
        short flgOld=m_flgUseValveDirect;
        m_flgUseValveDirect=flg;
        return flgOld;
    }
    public short GetUseValveDirectFlag()//获取使用阀门静态数据中的照顾
    {
        return m_flgUseValveDirect;
    }

    public short SetValveDirectFld(String FLD_NAME)//设置所有阀门的方向字段
    {
        m_fldValveDirect=FLD_NAME;
        return 1;
    }
    public String GetValveDirectFld()//获得阀门的方向字段
    {
        return m_fldValveDirect;
    }

    public List<SV_STOP_INFO> GetCloseStopInfo()//获得停水点信息
    {
        return m_bufStopInfo;
    }
    public long GetCloseUserNum()//获得停水用户数量
    {
        return m_numUser;
    }

    public List<SV_USER_INFO> GetCloseUserInfo()//获得停水用户详细信息
    {
        return m_bufUserInfo;
    }
    //阀门按口径从大到小排序
    public static short _ndSortSwitchByNetDiam1(List<SV_VALVE_INFO> vInfo,long vlen)
    {
        // Returns 0 for a null list or a vlen below 1, and 1 after sorting; vlen must not exceed
        // the list size, or get throws.
        if(vInfo==null || vlen<1)
            return 0;
        SV_VALVE_INFO vinfo0;
        long i,j;
        // Insertion sort on the first vlen entries: each item moves earlier entries one place
        // right while its diam is strictly larger than theirs. Example with diam 100, 300, 200:
        // i=1 moves 300 to the front, giving 300, 100, 200; i=2 passes 100, stops at 300, giving
        // 300, 200, 100. Equal diameters keep their input order.
        for(i=0;i<vlen;i++)
        {
            vinfo0=vInfo.get((int)i);
            for(j=i-1;j>=0&&vinfo0.diam>vInfo.get((int)j).diam;j--)
                vInfo.set((int)j+1,vInfo.get((int)j));
            // When the inner loop runs off the start, j is -1, so the item lands at index 0.
            vInfo.set((int)j+1,vinfo0);
        }
        return 1;
    }

    //停水点按口径从大到小排序
    public static short _ndSortStopByNetDiam1(List<SV_STOP_INFO> vInfo,long vlen)
    {
        if(vInfo==null || vlen<1)
            return 0;
        SV_STOP_INFO vinfo0;
        long i,j;
        // Same descending insertion sort as the valve helper, with the same null, vlen and bounds
        // rules.
        for(i=0;i<vlen;i++)
        {
            vinfo0=vInfo.get((int)i);
            for(j=i-1;j>=0 && vinfo0.diam>vInfo.get((int)j).diam;j--)
                vInfo.set((int)j+1,vInfo.get((int)j));
            vInfo.set((int)j+1,vinfo0);
        }
        return 1;
    }

    /**
     * Adds to the current set instead of replacing it; AppendInvalidValve always returns 1, so the
     * count equals the input size, and entries already present are added a second time.
     */
    public long SetInvalidValve(List<AnalyFeature> lstValve)//设置成功数目
    {
        long rtn=0;
        if(lstValve==null || lstValve.size()<1)
            return rtn;
        for(int i=0;i<lstValve.size();i++)//append
            if(AppendInvalidValve(lstValve.get(i))>0)
                rtn++;
        return rtn;
    }
    public short DelAllInvalidValve()
    {
        m_vectorInvalidValve.clear();
        return 1;
    }
    /**
     * The result is inverted: 0 means at least one invalid valve is stored, and 1 means none.
     */
    public short InvalidValveExist()//0存在,1不存在
    {
        if(m_vectorInvalidValve.isEmpty()) return 1;
        else return 0;
    }
    public long GetInvalidValveNum()//无效阀门数量
    {
        return m_vectorInvalidValve.size();
    }
    public short AppendInvalidValve(AnalyFeature noNod)
    {
        // No duplicate or null check, so the same feature can appear more than once.
        m_vectorInvalidValve.add(noNod);//append
        long i=m_vectorInvalidValve.size();
        return 1;
    }
    public AnalyFeature GetInvalidValve(int no)
    {
        // Only negative indexes and an empty list are caught; no must stay below
        // GetInvalidValveNum, or List.get throws.
        if(no<0 || m_vectorInvalidValve.isEmpty())
            return null;
        return m_vectorInvalidValve.get(no);
    }
    public void DelInvalidValve(AnalyFeature noNod)
    {
        if(m_vectorInvalidValve.isEmpty())
            return;
        // List.remove drops only the first match; AnalyFeature does not override equals, so
        // matching is by object identity, not by clsid and objectid.
        m_vectorInvalidValve.remove(noNod);
    }
    public boolean IsInvalidValve(AnalyFeature noNod)
    {

        if(m_vectorInvalidValve.isEmpty())
            return false;
        // Also matches by identity: a new AnalyFeature with the same clsid and objectid is not
        // found.
        return m_vectorInvalidValve.contains(noNod);
    }

    public short SetFindUserFlag(short flg)//设置/清除搜集关阀停水用户标记
    {
        short flgOld=m_flgFindUser;
        m_flgFindUser=flg;
        return flgOld;
    }
    public short GetFindUserFlag()//返回是否搜集了关阀停水用户
    {
        return m_flgFindUser;
    }
    public short SetFindStopFlag(short flg)//设置/清除搜集关阀停水点标记
    {
        short flgOld=m_flgFindStop;
        m_flgFindStop=flg;
        return flgOld;
    }
    public short GetFindStopFlag()//返回是否搜集了关阀停水点
    {
        return m_flgFindStop;
    }
    public void ClearValveAnalyData()//清除分析数据
    {
        ClearValveAnalyResult();
        m_lstAuxArea=null;
        m_vectorInvalidValve.clear();
    }
    /**
     * Only list fields go back to null; the flags, m_numUser, m_codeError, the area list and the
     * invalid valves stay as they were.
     */
    public void ClearValveAnalyResult()//清除分析结果
    {
        m_lstCandidateValve=null;
        m_lstCandidateLin=null;
        m_lstCloseValve=null;
        m_lstCloseStop=null;
        m_lstCloseLin=null;
        m_lstCloseUser=null;
        m_lstWaterresConnectNod=null;
        m_lstWaterresConnectLin=null;
        m_bufValveInfo=null;
        m_bufStopInfo=null;
        m_bufUserInfo=null;
    }


}
