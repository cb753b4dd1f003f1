/*
 * Keeps an in-memory topology of pipe networks, with one node map and one arc map per network
 * name, loaded from each network's _nod and _lin tables. startCache registers a workspace by its
 * database URL. The first registration starts a background thread that rebuilds the caches of
 * every registered workspace at once and then hourly; each later registration is loaded
 * immediately. createWorkspaceCache and the loaders it calls run under the class lock. loadNodes
 * stages a node map that loadLines links to arcs and then publishes. The static lookups read the
 * published maps without the lock and answer by gid, returning null, -1 or 0 for unknown networks
 * or ids.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.analyse.enumBaseProp;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.analyse.PipeBurstAnalyse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetTopoCache
{
    /**
     * Registered workspaces keyed by database URL, compared case-sensitively. startCache adds one
     * only after the name-clash check passes, and the refresh thread rebuilds every entry on each
     * pass.
     */
    protected static Map<String,IWorkspace> mapWorkspace = new HashMap<String, IWorkspace>();
    /// <summary>
    /// 要缓存的网络
    /// </summary>
    private static Map<String, List<String>> layersByUrl = new HashMap<String, List<String>>();
    /// <summary>
    /// 已经被缓存的网络
    /// </summary>
    private static List<String> cachedLayers = new ArrayList<String>();

    // 网络点的最大gid
    // 1、网络名称
    // 2、最大gid
    private static Map<String,Integer> pointMaxIds = new ConcurrentHashMap<String,Integer>();

    // 网络弧的最大gid
    // 1、网络名称
    // 2、最大gid
    private static Map<String,Integer> lineMaxIds = new ConcurrentHashMap<String,Integer>();

    // 网络弧
    // 1、网络名称
    // 2、网络弧对象
    private static Map<String,Map<Integer,EArc>> lines = new ConcurrentHashMap<String,Map<Integer,EArc>>();
    // 网络点
    // 1、网络名称
    // 2、网络点对象
    private static Map<String,Map<Integer,ENode>> points = new ConcurrentHashMap<String,Map<Integer,ENode>>();
    // Node maps that loadNodes built and loadLines has not yet linked to their arcs; readers see a
    // node map in points only once its arcs are attached.
    private static Map<String,Map<Integer,ENode>> loadingPoints = new HashMap<String,Map<Integer,ENode>>();

    // <summary>
    // 判断图层是否已被缓存
    // </summary>
    // <param name="name"></param>
    // <returns></returns>
    public static boolean isCache(String name){
        // Compares names ignoring case, whereas the lines and points maps use the exact name as
        // key, so true here does not promise that getLinesCache finds the same spelling. A name is
        // listed only after loadLayer has finished both loads and buildNetUVG for it.
        for (int i = 0; i < cachedLayers.size(); i++)
        {
            if (cachedLayers.get(i).equalsIgnoreCase(name))
            {
                return true;
            }
        }
        return false;
    }
    // <summary>
    // /// 开始创建网络缓存，所有使用网络缓存的地方都要调用该方法
    // /// </summary>
    // /// <param name="workspace">空间操作对象</param>
    // /// <param name="layers">缓存网络列表，为null或空列表时缓存所有网络</param>
    public static synchronized void startCache(IWorkspace workspace, List<String> layers){
        // The database URL is the identity of a workspace: a second call with the same URL returns
        // at once and loads nothing.
        String url = workspace.getDb().getDbInfo().getUrl();
        if (mapWorkspace.containsKey(url)) return;
        try {
            IWorkspace sworkspace = workspace;
            String surl = workspace.getDb().getDbInfo().getUrl();
            List<DbMetaInfo> dbMetaInfos = sworkspace.getMetaManager().getMetas().getListDbMetaInfo();
            // Rejects the new workspace if any of its network metas (type 4) shares a layer name,
            // ignoring case, with any meta of a workspace already registered at another URL,
            // because every cache here is keyed by layer name alone.
            for (IWorkspace ws : mapWorkspace.values()) {
                IWorkspace bws = ws;
                if (bws != null)
                {
                    String burl = bws.getDb().getDbInfo().getUrl();
                    if (!surl.equalsIgnoreCase(burl))
                    {
                        List<DbMetaInfo> dbMetas = bws.getMetaManager().getMetas().getListDbMetaInfo();
                        for (int i = 0; i < dbMetaInfos.size(); i++)
                        {
                            // 类型4为网络
                            if (dbMetaInfos.get(i).getType() == 4)
                            {
                                String layername = dbMetaInfos.get(i).getLayername();

                                for (int k = 0; k < dbMetas.size(); k++)
                                {
                                    if (dbMetas.get(k).getLayername().equalsIgnoreCase(layername))
                                    {
                                        // The exception is caught at the end of this method and
                                        // only printed, so the workspace is never put into
                                        // mapWorkspace and none of its networks is cached.
                                        throw new EcityException("数据库:" + surl + "和数据库:" + burl + "中的网:" + layername + "同名," + surl + " 中的管网数据将无法缓存!");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Later workspaces are loaded right away under this method's lock, and no layer list
            // is recorded for them, so createWorkspaceCache caches every network meta they have.
            // The running refresh thread picks them up from mapWorkspace on its next pass.
            if (!mapWorkspace.isEmpty()) {
                mapWorkspace.put(url, workspace);
                NetTopoCache.createWorkspaceCache(workspace);
                return;
            }
            // Only the first workspace reaches here. Its layer list, which may be null or empty to
            // mean all networks, is stored for createWorkspaceCache.
            mapWorkspace.put(url, workspace);

            layersByUrl.put(url, layers);
            Runnable refresh = new Runnable(){
                @Override
                public final void run(){
                    // Loops forever: the first rebuild runs as soon as the thread starts, then one
                    // follows every hour (60 * 60 * 1000 = 3,600,000 ms).
                    for(;;){
                        try
                        {
                            // Takes the class lock, the same monitor the static synchronized
                            // methods use, so a rebuild never interleaves with startCache or
                            // another createWorkspaceCache. An exception in one pass is printed
                            // and the next pass tries again.
                            synchronized (NetTopoCache.class)
                            {
                                for (IWorkspace ws : mapWorkspace.values())
                                {
                                    NetTopoCache.createWorkspaceCache(ws);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // An interruption during the sleep is ignored and the loop goes on to the
                        // next pass.
                        try {
                            Thread.sleep(60 * 60 * 1000);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            // startCache returns without waiting. Until the thread's first pass has loaded a
            // network, getLinesCache and getPointsCache throw for it and the other lookups return
            // their empty values.
            new Thread(refresh, "network cache").start();
        } catch (EcityException e) {
		    e.printStackTrace();
        }
    }

    /// <summary>
    /// 网络弧
    /// </summary>
    /// <param name="layername"></param>
    /// <returns></returns>
    public static Map<Integer,EArc> getLinesCache(String layername) throws EcityException{
        // Returns the live map held in lines, not a copy. A reload stores a new map, so a caller
        // that keeps this reference goes on seeing the old topology. Throws when the network has
        // not been loaded or the name differs in case.
        if(!lines.containsKey(layername))
        {
            throw new EcityException(layername + "缓存不存在!");
        }
        return lines.get(layername);
    }

    /**
     * Same contract as getLinesCache, for the node map, which loadLines publishes only after its
     * arc lists are filled.
     */
    public static Map<Integer,ENode> getPointsCache(String layername) throws EcityException{
        if(!points.containsKey(layername))
        {
            throw new EcityException(layername + "缓存不存在!");
        }

        return points.get(layername);
    }

    /// <summary>
    /// 以网络名获取网络点的最大ID
    /// </summary>
    /// <param name="netname">网络名</param>
    /// <returns>点最大id</returns>
    public static long getPointMaxIDByNet(String netname)
    {
        long id = 0;
        if (points.containsKey(netname))
        {
            // pointMaxIds is written before points, so every cached network has an entry here.
            // An uncached network gives 0.
            id = pointMaxIds.get(netname);
        }
        return id;
    }

    /// <summary>
    /// 以网络名获取网络弧的最大ID
    /// </summary>
    /// <param name="netname">网络名</param>
    /// <returns>弧最大id</returns>
    public static long getLineMaxIDByNet(String netname)
    {
        // Returns 0 for a network without cached arcs; otherwise it returns the largest arc gid,
        // because loadLines reads arcs in gid order.
        long id = 0;
        if (lines.containsKey(netname))
        {
            id = lineMaxIds.get(netname);
        }
        return id;
    }

    /// <summary>
    /// 以网络名和网络点id获取网络点
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <returns></returns>
    public static ENode getPointByNetAndID(String layername, long id)
    {
        // The long id is cast to int because the inner maps use Integer keys, so an id beyond int
        // range wraps; for example, 4294967297 becomes 1. Returns null when the network or node is
        // not cached.
        ENode node = null;
        if (points.containsKey(layername))
        {
            if (points.get(layername).containsKey((int) id))
            {
                node = points.get(layername).get((int) id);
            }
        }
        return node;
    }

    /// <summary>
    /// 以网络名和网络线id获取网络线
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <returns></returns>
    public static EArc getLineByNetAndID(String layername, long id)
    {
        EArc arc = null;
        if (lines.containsKey(layername))
        {
            if (lines.get(layername).containsKey((int) id))
            {
                arc = lines.get(layername).get((int) id);
            }
        }
        return arc;
    }

    /// <summary>
    /// 以网络名和网络点id获取网络点的dno
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <returns></returns>
    public static int getPointDnoById(String layername, long id)
    {
        // Returns -1 when the network or node is not cached; otherwise the short dno is widened to
        // int on return.
        short n = -1;
        if (points.containsKey(layername))
        {
            if (points.get(layername).containsKey((int)id))
            {
                ENode point = points.get(layername).get((int) id);
                n = point.getDno();
            }
        }
        return n;
    }

    /// <summary>
    /// 以网络名和线gid获取线的dno
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <returns></returns>
    public static int getLineDnoById(String layername, long id)
    {
        // Same lookup as getLineDnoByNetAndId: the arc's dno, or -1 when the network or arc is not
        // cached.
        short n = -1;
        if (lines.containsKey(layername))
        {
            if (lines.get(layername).containsKey((int)id))
            {
                EArc line = lines.get(layername).get((int)id);
                n = line.getDno();
            }
        }
        return n;
    }

    /// <summary>
    /// 以网络名和点id获取关联线的id和dno
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <param name="listLineGids"></param>
    /// <param name="listLineDnos"></param>
    public static void getLineIdByPoint(String layername, int layerType, long id, List<Long> listLineGids, List<Integer> listLineDnos) throws EcityException{
        // Both output lists must be non-null. They are cleared and then filled in parallel, so
        // index i of the dno list belongs to index i of the gid list. The gid list is cleared
        // before the dno list is checked, so a null dno list throws after the gid list is already
        // emptied.
        if (listLineGids == null)
        {
            throw new EcityException("linId is null");
        }
        else
        {
            listLineGids.clear();
        }
        if (listLineDnos == null)
        {
            throw new EcityException("linId is null");
        }
        else
        {
            listLineDnos.clear();
        }
        if (points.containsKey(layername))
        {
            if (points.get(layername).containsKey((int)id))
            {
                // Arc ids come from the node's relArcList in the order loadLines linked them,
                // which is ascending gid. An arc whose two ends are both this node appears twice.
                List<Integer> listArcs = points.get(layername).get((int) id).getRelArcList();
                for (int i = 0; i < listArcs.size(); i++)
                {
                    long lineId = listArcs.get(i);
                    listLineGids.add(lineId);
                    // Gives -1 for an arc missing from the current lines map.
                    listLineDnos.add(getLineDnoByNetAndId(layername, lineId));
                }
            }
        }
    }

    /// <summary>
    /// 以网络名和两个点id获取连接关系线
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id1"></param>
    /// <param name="id2"></param>
    /// <param name="listLineGids"></param>
    /// <param name="listLineDnos"></param>
    public static void getLineIdByTwoPoint(String layername, int layerType, long id1, int layerType2, long id2, List<Long> listLineGids, List<Integer> listLineDnos) throws EcityException{
        if (listLineGids == null)
        {
            throw new EcityException("linId is null");
        }
        else
        {
            listLineGids.clear();
        }
        if (listLineDnos == null)
        {
            throw new EcityException("linId is null");
        }
        else
        {
            listLineDnos.clear();
        }
        // Scans only the arcs linked to id1 and keeps those whose two ends are id1 and id2 in
        // either direction. Parallel arcs all match, and finding no matching arc leaves both lists
        // empty.
        if (points.containsKey(layername))
        {
            if (points.get(layername).containsKey((int)id1))
            {
                List<Integer> list_point_lines = points.get(layername).get((int) id1).getRelArcList();

                for (int k = 0; k < list_point_lines.size(); k++)
                {
                    long gid = list_point_lines.get(k);
                    if (lines.containsKey(layername))
                    {
                        if (lines.get(layername).containsKey((int)gid))
                        {
                            EArc line = lines.get(layername).get((int) gid);
                            long stnod = line.getStnod();
                            long endnod = line.getEndnod();
                            // For example, arc 12 from 5 to 9 matches both (5, 9) and (9, 5). When
                            // id1 equals id2, a loop arc matches and is listed twice, because its
                            // id sits twice in relArcList.
                            if ((stnod == id1 && endnod == id2) || (endnod == id1 && stnod == id2))
                            {
                                listLineGids.add(gid);
                                listLineDnos.add((int) line.getDno());
                            }
                        }
                    }
                }
            }
        }
    }

    /// <summary>
    /// 以网络名和网络点id获取与之相关联的点id和dno
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <param name="listPointGids"></param>
    /// <param name="listPointDnos"></param>
    public static void getRelationPoint(String layername, int layerType, long id, List<Long> listPointGids, List<Integer> listPointDnos) throws EcityException{
        // Null checks and clearing work as in getLineIdByPoint; the outputs are parallel gid and
        // dno lists of neighbouring nodes.
        if (listPointGids == null)
        {
            throw new EcityException("pointId is null");
        }
        else
        {
            listPointGids.clear();
        }
        if (listPointDnos == null)
        {
            throw new EcityException("pointDno is null");
        }
        else
        {
            listPointDnos.clear();
        }
        if (points.containsKey(layername))
        {
            if (points.get(layername).containsKey((int)id))
            {
                List<Integer> listArcs = points.get(layername).get((int) id).getRelArcList();
                for (int i = 0; i < listArcs.size(); i++)
                {
                    long lineId = listArcs.get(i);
                    if (lines.containsKey(layername))
                    {
                        if (lines.get(layername).containsKey((int)lineId))
                        {
                            EArc line = lines.get(layername).get((int)lineId);
                            long stnod = line.getStnod();
                            long endnod = line.getEndnod();

                            // The neighbour is the arc's other end: for arc 7 from 3 to 5,
                            // querying 3 gives 5 and querying 5 gives 3. A loop arc yields the
                            // node itself, twice. A neighbour absent from the node map, as when
                            // the _nod table lacks an arc end, gets dno -1.
                            if (stnod == id) {
                                listPointGids.add(endnod);
                                listPointDnos.add(getPointDnoById(layername, endnod));
                            }
                            else {
                                listPointGids.add(stnod);
                                listPointDnos.add(getPointDnoById(layername, stnod));
                            }
                        }
                    }
                }
            }
        }
    }

    /// <summary>
    /// 以网络名和网络线id获取与之相关联的点id和dno
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <param name="listPointGids"></param>
    /// <param name="listPointDnos"></param>
    public static void getPointIdByLine(String layername, int layerType, long id, List<Long> listPointGids, List<Integer> listPointDnos) throws EcityException{
        // Fills exactly two entries, start node then end node, when the arc is cached, and nothing
        // otherwise. Each end's dno is -1 if that node is not in the node map.
        if (listPointGids == null)
        {
            throw new EcityException("pointId is null");
        }
        else
        {
            listPointGids.clear();
        }
        if (listPointDnos == null)
        {
            throw new EcityException("pointDno is null");
        }
        else
        {
            listPointDnos.clear();
        }
        if (lines.containsKey(layername))
        {
            if (lines.get(layername).containsKey((int)id))
            {
                long stnodid = lines.get(layername).get((int) id).getStnod();
                listPointGids.add(stnodid);
                listPointDnos.add(getPointDnoById(layername, stnodid));

                long endnodid = lines.get(layername).get((int) id).getEndnod();
                listPointGids.add(endnodid);
                listPointDnos.add(getPointDnoById(layername, endnodid));
            }
        }
    }

    /// <summary>
    /// 以网络名和网络线id获取网络线的dno
    /// </summary>
    /// <param name="layername"></param>
    /// <param name="id"></param>
    /// <returns></returns>
    public static int getLineDnoByNetAndId(String layername, long id)
    {
        // The dno lookup used by getLineIdByPoint; gives -1 when the network or arc is not cached.
        short n = -1;
        if (lines.containsKey(layername))
        {
            if (lines.get(layername).containsKey((int)id))
            {
                EArc line = lines.get(layername).get((int)id);
                n = line.getDno();
            }
        }
        return n;
    }

    /// <summary>
    /// 创建workspace下的所有图层缓存
    /// </summary>
    /// <param name="workspace"></param>
    public static synchronized void createWorkspaceCache(IWorkspace workspace){
        // An EcityException from one layer ends the loop, so later layers of this workspace keep
        // their previous caches until the next pass. Layers loaded before the failure stay
        // updated, and the exception is only printed.
        try {
            String url = workspace.getDb().getDbInfo().getUrl();
            // Only the first registered workspace has an entry in layersByUrl. For every other
            // workspace names is null, and every network meta is loaded.
            List<String> names = layersByUrl.get(url);
            List<DbMetaInfo> dbMetaInfos = workspace.getMetaManager().getMetas().getListDbMetaInfo();
            if (names != null && names.size() > 0) {
                for (int i = 0; i < names.size(); i++) {
                    String layername = names.get(i);
                    loadLayer(workspace, layername);
                }
            } 
            else 
            {
            	// Type 4 marks a network meta, as in startCache.
            	for(int i=0;i<dbMetaInfos.size();i++){
            		if(dbMetaInfos.get(i).getType()==4){
            			String layername=dbMetaInfos.get(i).getLayername();
                    	loadLayer(workspace,layername);
            		}
            	}
            }
        }catch (EcityException e) {
        	e.printStackTrace();
        }
    }

    /**
     * The order matters. loadNodes stages the node map in loadingPoints, loadLines links arcs to
     * it and publishes both maps, and only then is buildNetUVG called for the layer.
     */
    private static void loadLayer(IWorkspace workspace, String layername) throws EcityException{
        System.out.println("start " + layername + " cache " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));

        long costTime = System.nanoTime();
        loadNodes(workspace, layername);
        loadLines(workspace, layername);
        // Dividing the nanoTime difference by 1,000,000 gives milliseconds, and the message
        // divides by 1000 again with integer division, so 2,750 ms prints as 2s.
        costTime = (System.nanoTime() - costTime) / 1000000;
        String consolemsg = String.format("End Load NetTop (%s), cost time:%ds", layername, costTime / 1000);
        System.out.println(consolemsg);

        //计算基础属性关系
        costTime = System.nanoTime();
        // Called only after loadLines has published both maps for this layer. An exception from it
        // leaves the name out of cachedLayers.
        PipeBurstAnalyse.getInstance().buildNetUVG(layername);

        costTime = (System.nanoTime() - costTime) / 1000000;
        consolemsg = String.format("End buildNetUVG (%s), cost time:%ds", layername, costTime / 1000);
        System.out.println(consolemsg);

        // Adds the name only once, ignoring case. This is reached only if the loads and
        // buildNetUVG returned without throwing.
        boolean bhave = false;
        for (int i = 0; i < cachedLayers.size(); i++){
            if (cachedLayers.get(i).equalsIgnoreCase(layername)){
                bhave = true;
                break;
            }
        }

        if (!bhave){
            cachedLayers.add(layername);
        }
    }

    private static void loadNodes(IWorkspace workspace, String layername) throws EcityException{
        // Reads, from the layer's field metadata, the column names bound to the switch-state and
        // run-state props. An empty result for either one drops both columns from the query.
        String fieldOpen = getFieldNameByProp(workspace, layername, "开关状态");
        String fieldStatus = getFieldNameByProp(workspace, layername, "运行状态");

        String sql;
        if (fieldOpen.equals("") || fieldStatus.equals(""))
        {
            System.out.println("提示：元数据未配置阀门开关状态与运行状态");
            // Loads only nodes used as some arc's start or end, ordered by gid so that the last
            // row read carries the largest gid.
            sql = "select gid,dno from "+layername+"_nod where gid in (select stnod from "+layername+"_lin union select ednod from "+layername+"_lin) order by gid";
        }
        else 
        	sql = "select gid,dno," + fieldOpen + "," + fieldStatus + " from "+layername+"_nod where gid in (select stnod from "+layername+"_lin union select ednod from "+layername+"_lin) order by gid";

        // Stays 0 when no row is read, and that 0 becomes the stored max id.
        int gid = 0;
        HashMap<Integer,ENode> nodes = new HashMap<Integer,ENode>();
        IECityDb db = workspace.getDb();
        // Without both columns every node gets empty strings, so setState and setCondition leave
        // state and condition at 0.
        boolean dontHasOpt = fieldOpen.equals("") || fieldStatus.equals("");

        //避免多次查询
        Map<Short, Integer> bsProp = new HashMap<Short,Integer>();
        try
        {
            ResultSet rset = db.executeSqlRs(sql);
            while(rset.next()) 
            {
                gid = rset.getInt("gid");
                short dno = rset.getShort("dno");
                int nAttr = 0;

                // bsProp caches getBsProp per dno for this load only, so the workspace metadata is
                // walked once per distinct dno; for example, 50,000 nodes with 4 dnos cost 4
                // walks.
                if (bsProp.containsKey(dno))
                {
                    nAttr = bsProp.get(dno);
                }
                else
                {
                    // getBsProp returns 0 when no registered workspace holds this network or no
                    // feature matches the dno, which gives a node with no type flags.
                    nAttr = getBsProp(layername, dno);
                    bsProp.put(dno, nAttr);
                }

                ENode node = null;
                if (dontHasOpt)
                    node = new ENode(gid, dno, "", "", nAttr);
                else 
                	node = new ENode(gid, dno, rset.getString(fieldOpen), rset.getString(fieldStatus), nAttr);

                // A repeated gid in the result would replace the earlier node.
                nodes.put(gid, node);
            }

            // The node map is handed to loadLines only after the query succeeds. On SQLException
            // the previous map and max id stay in place, and an empty result sets the max id to 0.
            if (loadingPoints.containsKey(layername)){
                loadingPoints.remove(layername);
            }
            loadingPoints.put(layername, nodes);
            pointMaxIds.put(layername, gid);
        }
        catch (SQLException e) 
        {
            // Rethrown as EcityException so that loadLayer stops before loadLines and buildNetUVG
            // for this layer.
            e.printStackTrace();
            throw new EcityException(layername + "网络点缓存失败!");
        }
        finally
        {
            // Runs on success and failure alike, after the result set has been read.
            db.close();
        }

        System.out.println("finish " + layername + " node cache " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
    }

    public static String getFieldNameByProp(IWorkspace workspace, String layername, String fieldName){
        String rName = "";
        // Takes the name column of the first row whose prop equals fieldName. With no such row, a
        // null table or a failed query, the result stays empty.
        String Sql = "select name from " + layername + "_M_MT_FLD where prop='" + fieldName + "'";

        DataTable df = null;
        try
        {
            df = workspace.getDb().executeSql(Sql);
            if (df != null) {
                if (df.getRows().size() > 0)
                    rName = df.getRows().get(0).getString(0);
            }
        }
        catch (EcityException e)
        {
        	e.printStackTrace();
        }

        return rName;
    }

    private static void loadLines(IWorkspace workspace, String layername) throws EcityException{
        // Returns quietly when nothing is staged for the layer. loadLayer always calls loadNodes
        // first, and loadNodes either stages a map or throws.
        if (!loadingPoints.containsKey(layername))
            return;

        Map<Integer,ENode> nodes = loadingPoints.get(layername);
        int gid = 0;

        // Arcs with a null start or end are left out. Gid order makes the last lid the largest and
        // keeps each node's relArcList ascending.
        String sql = "select gid, stnod, ednod, dno from " + layername+"_lin"+" where stnod is not null and ednod is not null order by gid";
        IECityDb db = workspace.getDb();
        // A fresh map is built on every load, so the map stored in lines is not changed after it
        // is published.
        HashMap<Integer,EArc> hssArc = new HashMap<Integer,EArc>();
        try 
        {
            ResultSet rset = db.executeSqlRs(sql);
            while(rset.next()) 
            {
                int lid = rset.getInt("gid");
                int stnod = rset.getInt("stnod");
                int ednod = rset.getInt("ednod");
                short dno = rset.getShort("dno");
                // Every arc is cached, even one whose ends have no node in the map; such an arc is
                // just not listed by any node.
                EArc arc = new EArc(lid, stnod, ednod, dno);
                hssArc.put(lid, arc);
                gid = lid;
                //允许node为空，以避免窨井与管线不配套造成的数据问题
                if (nodes.containsKey(stnod))
                    nodes.get(stnod).getRelArcList().add(lid);

                // Checked separately from the start node, so a loop arc whose stnod equals its
                // ednod is appended twice to the same node's list.
                if (nodes.containsKey(ednod))
                    nodes.get(ednod).getRelArcList().add(lid);
            }

            // The new arc map and node map replace the old ones whole, and maps handed out earlier
            // are not modified.
            if (lines.containsKey(layername))
                lines.remove(layername);
            lines.put(layername, hssArc);
            // The node map is published here, once it holds the arc links.
            points.put(layername, nodes);
            // Set to 0 when no arc row was read.
            lineMaxIds.put(layername, gid);
        }
        catch (SQLException e) {
            // On failure, lines and points keep their previous maps. The staged node map may
            // already hold some arc links, and it is replaced by the next loadNodes.
            e.printStackTrace();
            throw new EcityException(layername + "网络弧缓存失败!");
        }
        finally{
            db.close();
        }

        System.out.println("finish " + layername + " line cache " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
    }

    private static int getBsProp(String layername, short dno) throws EcityException{
        // Finds the registered workspace whose network metas (type 4) include this layer, ignoring
        // case, and then reads the base property for the matching dno from that workspace's metas.
        List<DbMetaInfo> dbMetaInfos = null;
        for (IWorkspace workspace : mapWorkspace.values()){
            dbMetaInfos = workspace.getMetaManager().getMetas().getListDbMetaInfo();
            boolean dontfind = false;
            for (int i = 0; i < dbMetaInfos.size(); i++){
                if (dbMetaInfos.get(i).getType() != 4)
                    continue;
                // 找到管网所属workspace
                if (dbMetaInfos.get(i).getLayername().equalsIgnoreCase(layername)){
                    dontfind = true;
                    break;
                }
            }
            // Set to null for each workspace that lacks the layer, so after the loop it is
            // non-null only when a workspace holding the layer was found.
            if (dontfind) break;
            else dbMetaInfos = null;
        }

        //防止在这获取不到workspace导致对dbMetaInfos的访问出现空指针
        if (dbMetaInfos == null)
            return 0;

        // In that workspace, the first meta with this layer name, of any type, and within it the
        // first net feature whose dno equals the argument decide the value. No match gives 0.
        for (int i = 0; i < dbMetaInfos.size(); i++){
            DbMetaInfo info = dbMetaInfos.get(i);
            if (!info.getLayername().equalsIgnoreCase(layername))
                continue;
            // 找到管网
            for (int j = 0; j < info.getNet().size(); j++){
                DbMetaNetFeature feature = info.getNet().get(j);
                if (feature.getDno() != dno)
                    continue;
                return feature.getBs_prop();
            }
        }

        return 0;
    }
    
    /// <summary>
    /// 结点类
    /// </summary>
    public static class ENode
    {
        /**
         * The node's gid, also its key in the points map.
         */
        private int gid = 0;
        
        /**
         * The dno from the node row; getBsProp maps it to the type flags.
         */
        private short dno = 0;
        /// <summary>
        ///能量
        /// </summary>
        private int iu = 0;
        /// <summary>
        /// 另一能量
        /// </summary>
        private int anotheriu = 0;        
        /// <summary>
        ///方向
        /// </summary>
        private int dir = 0;
        /// <summary>
        ///类型list
        /// </summary>
        private int type = 0;
        /// <summary>
        ///状态
        /// </summary>
        private short state = 0;
        /// <summary>
        /// 状况
        /// </summary>
        private short condition = 0;
        /// <summary>
        /// 关联弧点
        /// </summary>
        private List<Integer> relArcList = null;
        
        /**
         * 结点类构造函数，传入id号
         * @param gid 结点id
         */
        public ENode(int gid, short dno, String status, String condition,int type){
            // status becomes state and condition becomes condition, each turned into 0 or 1 by its
            // setter. type holds the bit flags from getBsProp. iu, anotheriu and dir start at 0,
            // and nothing in this file sets them.
            setGid(gid);
            setDno(dno);
            setState(status);
            setCondition(condition);
            setType(type);
            // Each node owns a fresh empty list, which loadLines fills with arc gids.
            setRelArcList(new ArrayList<Integer>());
        }
        /**
         * set gid 结点id
         * @param value 结点id
         */
        public void setGid(int value){        	
        	this.gid = value;
        }
        public int  getGid(){
        	return this.gid;
        }
        /**
         * 设置能量
         * @param value
         */
        public void setIu(int value){
        	this.iu=value;
        }
        /**
         * 获取能量
         * @return 能量
         */
        public int getIu(){
        	return this.iu;        	
        }
        /**
         * 设置另一能量
         * @param value
         */
        public void setAnotheriu(int value){
        	this.anotheriu=value;
        }
        /**
         * 获取另一能量
         * @return 另一能量
         */
        public int getAnotheriu(){
        	return this.anotheriu;        	
        }
        /**
         * 设置方向
         * @param value
         */
        public void setDir(int value){
        	this.dir=value;
        }
        /**
         * 获取方向
         * @return 方向
         */
        public int getDir(){
        	return this.dir;        	
        }
        /**
         * 设置状态
         * @param value
         */
        public void setState(String value){
        	// state is 1 only for the exact string 关闭; null, empty or any other text gives 0.
        	if(value!=null && value.equals("关闭"))
        		this.state=1;
        	else this.state=0;
        }
        /**
         * 获取状态
         * @return 状态
         */
        public short getState(){
        	return this.state;        	
        }
        /**
         * 设置状况
         * @param value
         */
        public void setCondition(String value){
        	// condition is 1 only for the exact string 失效; anything else, null included, gives 0.
        	if(value!=null && value.equals("失效"))
        		this.condition=1;
        	else this.condition=0;
        } 
        /**
         * 获取状况
         * @return 状况
         */
        public short getCondition(){
        	return this.condition;        	
        }
        /**
         * 设置类型
         * @param value
         */
        public void setType(int value){        	
        	this.type=value;        	
        }
        /**
         * 获取类型
         * @return 类型
         */
        public int getType(){
        	return this.type;
        }
        /**
         * 设置dno
         * @param value dno
         */
        public void setDno(short value){
        	this.dno=value;
        }
        /**
         * 获取dno
         * @return dno
         */
        public short getDno(){
        	return this.dno;
        }
        /**
         * 设置关联弧list
         * @param value 关联弧list
         */
        public void setRelArcList(List<Integer> value){
        	this.relArcList=value;        	
        }
        /**
         * 获取关联弧list
         * @return 关联弧list
         */
        public List<Integer> getRelArcList(){
        	// Returns the list itself, so a caller that adds or removes ids changes the cached
        	// node.
        	return this.relArcList;
        }
        /**
         * 判断点是否是功能点
         * @return
         */
        public boolean isResCenter(){
        	// Each is-check tests one enumBaseProp flag against type. It is true when type equals
        	// the flag value or shares any bit with it, so a type combining several flags answers
        	// true to each of them. For a flag value of 0 only type 0 matches, since type & 0 is
        	// 0.
        	if(this.type==enumBaseProp.NODTYPE_PROP_RESCENTER.getValue())
        		return true;
        	 if ((this.type & enumBaseProp.NODTYPE_PROP_RESCENTER.getValue()) > 0)
        		 return true;
        	 return false;
        }
        /**
         * 判断点是否是开关点
         * @return
         */
        public boolean isSwitch(){
        	// Same test as isResCenter, applied to the switch flag.
        	if(this.type==enumBaseProp.NODTYPE_PROP_SWITCH.getValue())
        		return true;
        	 if ((this.type & enumBaseProp.NODTYPE_PROP_SWITCH.getValue()) > 0)
        		 return true;
        	 return false;
        }
        /**
         * 判断点是否是阀门
         * @return
         */
        public boolean isSwitchEft(){
        	 // Same test as isResCenter, applied to the switch-effect flag.
        	 if(this.type==enumBaseProp.NODTYPE_PROP_SWIEFFECT.getValue())
        		return true;
        	 if((this.type & enumBaseProp.NODTYPE_PROP_SWIEFFECT.getValue()) >0)
        		 return true;
        	 return false;
        }
        /**
         * 判断点是否是停水点
         * @return
         */
        public boolean isResStop(){
        	 // Same test as isResCenter, applied to the res-stop flag.
        	 if(this.type==enumBaseProp.NODTYPE_PROP_RESSTOP.getValue())
        	 return true;
            if ((this.type & enumBaseProp.NODTYPE_PROP_RESSTOP.getValue()) > 0)
            	return true;
            return false;
        }

        /**
         * Same test as isResCenter, applied to the hydrant flag.
         */
        public boolean isHydRant(){
        	if(this.type==enumBaseProp.NODTYPE_PROP_HYDRANT.getValue())
        		return true;
        	if((this.type & enumBaseProp.NODTYPE_PROP_HYDRANT.getValue()) >0)
        		return true;
        	return false;
        }

        /**
         * Same test as isResCenter, applied to the booster flag.
         */
        public boolean isBooster(){
        	if(this.type==enumBaseProp.NODTYPE_PROP_BOOSTER.getValue())
        		return true;
            if ((this.type & enumBaseProp.NODTYPE_PROP_BOOSTER.getValue()) > 0)
            	 return true;
            return false;
        }

        /**
         * Same test as isResCenter, applied to the monitor flag.
         */
        public boolean isMonitor(){
        	if(this.type==enumBaseProp.NODTYPE_PROP_MONITOR.getValue())
            	return true;
        	if ((this.type &enumBaseProp.NODTYPE_PROP_MONITOR.getValue())> 0)
            	return true;
        	return false;
        }   
    }
    
    /**
     * An arc from one _lin row: its gid, the gids of its start and end nodes, and its dno.
     * loadLines creates one per row and keys it by gid in lines; iu and connectid start at 0, and
     * nothing in this file sets them.
     */
    public static class EArc 
    {
    	private int gid = 0;
    	private int stnod = 0;
        private int endnod = 0;
        private short dno = 0;
        private int iu = 0;
        /**
         * A public field, read and written directly rather than through accessors; it stays 0
         * unless a caller sets it.
         */
        public int connectid=0;
        /**
         * 构造函数
         * @param gid gid号
         * @param stnod 起始点id
         * @param endnod 终止点id
         * @param dno dno
         */
        public EArc(int gid, int stnod, int endnod, short dno){
            setGid(gid);
            setStnod(stnod);
            setEndnod(endnod);
            setDno(dno);
        }
        /**
         * set gid 
         * @param value gid号
         */
        public void setGid(int value){
        	this.gid=value;
        }
        public int getGid(){
        	return this.gid;
        }
        /**
         * 设置能量
         * @param value
         */
        public void setIu(int value){
        	this.iu=value;
        }
        /**
         * 获取能量
         * @return 能量
         */
        public int getIu(){
        	return this.iu;        	
        }
        /**
         * 设置起始点 
         * @param value 起始点
         */
        public void setStnod(int value){
        	this.stnod=value;
        }
        /**
         * 获取起始点 
         * @return 起始点
         */
        public int getStnod(){
        	return this.stnod;
        }
        /**
         * 设置终止点 
         * @param value 终止点
         */
        public void setEndnod(int value){
        	this.endnod=value;
        }
        /**
         * 获取终止点 
         * @return 终止点
         */
        public int getEndnod(){
        	return this.endnod;
        }
        
        public void setDno(short value){
        	this.dno=value;
        }
        public short getDno(){
        	return this.dno;
        }
    }
}
