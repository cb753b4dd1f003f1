package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CorrCro3DClass {
	public String m_noNet;
	public String m_noNod1;
	public String m_noNod2;
	public String Result_Error;
	public String D3fileurl = "";
	public short m_ViewOrderType;

	public LinkedList<PathCollection> m_lstPipeData;		//拆分后的地下管线
	public LinkedList<NullMarker> m_lstPNodData;			//管点
	public LinkedList<NameValue> m_lstPipeData_att;			//管线属性

	public long m_gisnetLayer;
	public IWorkspace workspace;

	public boolean g_DispMode;
	public boolean g_CutMode;
	public long g_CurDl = 1;
	public int g_Distance = 0;

	public LinkedList<Object> m_lstNodData;
	public LinkedList<PathCollection> m_lstPegData;
	public LinkedList<PipeProfile> m_lstPoleData;
	public LinkedList<PipeProfile> m_lstPoleData2;
	public LinkedList<PointArrays> zdpoints;
	public LinkedList<StyleSet> m_lstPoleData1;
	public LinkedList<PolyPair> m_lstGirderData1;

	public LinkedList<LinePoints> m_lstCoverSteelData;			//盖梁拆分	

	public Envelope4 m_rcbox;
	public LinkedList<PathCollection> m_lstPoleEarthData;
	public LinkedList<PipeProfile> m_lstHSteelPole;
	public LinkedList<PipeProfile> m_lstGirderData;

	public LinkedList<StyleSet> m_lstGirderData2;

	public boolean m_bflgShowObliGirder; // 是否显示管架预留梁
	public boolean m_bflgShowObliJiost1; // 是否显示桁架预留横梁
	public boolean m_bflgShowObliJiost2; // 是否显示桁架预留纵梁
	public boolean m_bflgShowObliSupport; // 是否显示预留拉撑
	public String m_APipeSee;
	public String m_Switch;


	public LayerFlags m_V3Dobj;
	public Point[] m_clipReg;								// 剪切范围
	public SectionInfo[]m_lstDadoData;								//矮墙拆分
	public PipeProfile[]    m_lstUnGirderData;
	public SectionInfo[] m_lstBendBridgeData;					//弯头桥
	public PipeProfile[] m_lstStraightBridgeData;				//直桥
	public PairHolder[] m_lstSupportData;
	public PathCollection[] m_lstCylinSupport;
	public SectionInfo[] m_lstGasketData;							//垫块
	public StyleSet[] m_lstSmallPoleData;
	public StyleSet[] m_lstHoriGriderData ;
	public PointArrays[] m_lstOxLegData ;
	public SectionInfo[] m_lstBendBridgeData1;					//弯头桥
	public SectionInfo[] m_lstBendBridgeData2;					//弯头桥
	public PipeProfile[] m_lstSplintData;
	public PipeProfile[] m_lstBroadenBridgeData;
	public PathCollection[] m_lstWeldingLineData ;

	public String redcolor;
	public final int PIPEBUFFER = 10;
	public LinkedList<String> Color;
	public LinkedList<String> m_gjbh;

	public final double Height_di = 24;					// 地面距离基准面的深度
	public PathCollection[]m_lstChangeRadiusData;				//变径

	public PipeProfile[]m_lstSmallPoleNew; 					// 小杆拆分
	public StyleSet[]m_lstChordData;							// 弦杆拆分
	public PipeProfile[] m_lstChordNew;						// 弦杆拆分
	public PipeProfile[] m_lstSupportNew; 						// 拉撑拆分

	public PipeProfile[]m_lstHoriGriderNew;					// 横梁拆分
	public LinkedList<Boolean> ISylgjl;
	public LinkedList<Boolean> ISylzl;
	public LinkedList<Boolean> ISylhl;
	public LinkedList<Boolean> ISyllc;
	public PipeProfile[] m_lstFlatRoofData;
	public PathCollection[] m_lstHandRailData;
	
	/**
	 * The clip region starts as four default points until SetViewRange replaces it.
	 */
	public CorrCro3DClass(IWorkspace workspace) {
		m_clipReg = new Point[4];
		m_clipReg[0] = new Point();
		m_clipReg[1] = new Point();
		m_clipReg[2] = new Point();
		m_clipReg[3] = new Point();

		this.workspace = workspace;
		m_lstPipeData = new LinkedList<PathCollection>();
		m_lstPNodData = new LinkedList<NullMarker>();
		m_lstPipeData_att = new LinkedList<NameValue>();
		m_lstNodData = new LinkedList<Object>();
		m_lstPegData = new LinkedList<PathCollection>();
		m_lstPoleData = new LinkedList<PipeProfile>();
		m_lstCoverSteelData = new LinkedList<LinePoints>();
		m_lstPoleEarthData = new LinkedList<PathCollection>();
		m_lstPoleData2 = new LinkedList<PipeProfile>();
		m_lstHSteelPole = new LinkedList<PipeProfile>();
		m_lstGirderData = new LinkedList<PipeProfile>();
		m_lstGirderData1 = new LinkedList<PolyPair>();
		m_lstGirderData2 = new LinkedList<StyleSet>();
		m_lstPoleData1 = new LinkedList<StyleSet>();
		m_gjbh = new LinkedList<String>();  
		zdpoints = new LinkedList<PointArrays>();
		SetColor();
		// "0000FF" parsed as base 16 gives 255, so redcolor is "255".
		redcolor = String.valueOf(Integer.valueOf("0000FF", 16)); 

		ISylgjl = new LinkedList<>();
		ISylhl = new LinkedList<>();
		ISylzl = new LinkedList<>();
		ISyllc = new LinkedList<>();
	}

	public void SetColor() {
		// This builds a 13-entry palette, and CutNet draws an index in [0, 13) from it.
		Color = new LinkedList<String>();
		String color = "006400";
		Color.add(color);
		color = "00FFFF";
		Color.add(color);
		color = "B334FF";
		Color.add(color);
		color = "247FFF";
		Color.add(color);
		color = "22B4EE";
		Color.add(color);
		color = "FFFFE0";
		Color.add(color);
		color = "00CDCD";
		Color.add(color);
		color = "3EFFC0";
		Color.add(color);
		color = "008B00";
		Color.add(color);
		color = "EED2EE";
		Color.add(color);
		color = "90EE90";
		Color.add(color);
		color = "008B8B";
		Color.add(color);
		color = "4279EE";
		Color.add(color);
	}

	
	public void SetAPipeFly(String lpAPipeSee) {
		this.m_APipeSee = lpAPipeSee;
	}

	
	/**
	 * Stores the caller's array itself, so later changes to it change the view range used by every
	 * cut.
	 */
	public void SetViewRange(Point[] lpclipReg) {
		this.m_clipReg = lpclipReg;
	}

	
	/**
	 * Returns 0 when there is no workspace and 1 otherwise. Net layers are processed first, then
	 * line layers, then point layers, all appending to the same result lists.
	 */
	public short Cro3DPrj() throws EcityException {
		if(workspace == null) return 0;
			List<DbMetaInfo> listLayerName = workspace.getMetaManager().getMetas().getListDbMetaInfo();
			DbMetaInfo layerInfo = new DbMetaInfo();
			LinkedList<NameIndexPair> lstNetLayer = new LinkedList<NameIndexPair>();
			LinkedList<String> lstLineLayer = new LinkedList<String>();
			LinkedList<String> lstNodLayer = new LinkedList<String>();
			for (int idx = 0; idx < listLayerName.size(); idx++) {
				layerInfo = listLayerName.get(idx);
				// 类型 4: 管网, 0: 线, 1: 点
				if (layerInfo.getType() == 4) {
					lstNetLayer.add(new NameIndexPair(layerInfo.getLayername(),
							((DbMetaNetFeature) layerInfo.getNet().get(1)).getLayerid()));
				}
				if (layerInfo.getType() == 0) {
					lstLineLayer.add(layerInfo.getLayername());
				}
				if (layerInfo.getType() == 1) {
					lstNodLayer.add(layerInfo.getLayername());
				}
			}
			for (int idx = 0; idx < lstNetLayer.size(); idx++) {
				String netLyrName = lstNetLayer.get(idx).name;
				int netLyrIdx = lstNetLayer.get(idx).index;
				// Net layers whose name contains "桥架" go to the bridge handler. Every other net
				// layer is processed only if its "<name>_lin" feature class exists.
				if (netLyrName.trim().contains("桥架")) {
					CutBridge1();
				} else {
					IFeatureClass flycls = workspace.getFeatureClass(netLyrName +"_lin");
					if(flycls != null){
						CutNet(netLyrName, netLyrIdx);
					}					
				}
			}
			CutLin(lstLineLayer);
			CutPnt(lstNodLayer);
		
		return 1;
	}
	
	/********************************** 桥架切分 *******************************************************/
	public void CutBridge1() {}

	/*********************************** 管线切分 *****************************************************/
	public void CutNet(String netLyrName, int netLyrIdx) throws EcityException {
		IFeatureClass pipeClass = workspace.getFeatureClass(netLyrName +"_lin");
		QueryFilter filter = new QueryFilter();
		new Envelope4();
		Geometry geo = return_polygon(m_clipReg);
		filter.setGeometry(geo);
		filter.setReturnGeometry(true);
		
		if (pipeClass == null) return ;
		List<Feature> features = pipeClass.search(filter);
		// An empty search means nothing in the view range, so no lists are touched.
		if (features.size() == 0) return ;
		// 记录该地区的所有管线，包括管径，开始结点编号，结束结点编号
		LinkedList<PipeAttribute> lstAllPipe = new LinkedList<PipeAttribute>();
		for (int idx = 0; idx < features.size(); idx++) {
			OrderedStringMap tempdbd = new OrderedStringMap();
			tempdbd = feature_return_Att(features.get(idx));
			String netId = tempdbd.entries.get("pipeid");
			// Features without a pipeid attribute cannot be grouped into a net and are skipped.
			if (netId == null)
				continue;
			CutANet(features.get(idx), netLyrName, netId, lstAllPipe);
		}
		if (lstAllPipe.size() == 0)
			return;
		// This collects the distinct pipeid values in first-seen order. Each one becomes one
		// PathCollection below, however many segments share it.
		LinkedList<String> netIds = new LinkedList<String>();
		netIds.add(lstAllPipe.get(0).unit);
		for(int i=0;i<lstAllPipe.size();i++) {
			boolean netIdFlg = true;
			for(int j=0;j<netIds.size();j++) {
				if(netIds.get(j).equals(lstAllPipe.get(i).unit)) {
					netIdFlg = false;
					break;
				}
			}
			if(netIdFlg) {
				netIds.add(lstAllPipe.get(i).unit);
			}
		}
		for (int idx = 0; idx < netIds.size(); idx++) {
			PathCollection lstPipe = new PathCollection();
			// 得到一种颜色
			int ColorLen = Color.size();
			// A palette entry is picked at random for each net, so colours can differ between
			// runs.
			Random r = new Random();//生成一个随机数的生成器
			int id = r.nextInt(ColorLen);
			String thecolor = Color.get(id);
			// The hex colour is stored as its decimal string, for example "00FFFF" becomes
			// "65535".
			String itotcolor = String.valueOf(Integer.valueOf(thecolor, 16));

			LinkedList<Double>Dianame = new LinkedList<Double>();
			String curNetID = netIds.get(idx);
			for(int i=0;i<lstAllPipe.size();i++){
				if(lstAllPipe.get(i).unit.equals(curNetID)){
					// Each segment's two end node ids go into labels as a pair, lower numeric
					// value first, so the same segment always gives the same pair whichever way it
					// was drawn. Both stnod and ednod must parse as numbers here, or
					// Double.valueOf throws.
					if(Double.valueOf(lstAllPipe.get(i).name) < Double.valueOf(lstAllPipe.get(i).type)){
						lstPipe.labels.add(lstAllPipe.get(i).name);
						lstPipe.labels.add(lstAllPipe.get(i).type);
					}else{
						lstPipe.labels.add(lstAllPipe.get(i).type);
						lstPipe.labels.add(lstAllPipe.get(i).name);
					}
					Dianame.add(lstAllPipe.get(i).size);
					lstPipe.count++;
				}
			}
			// values holds the segment count first, then one radius per segment in the same order
			// as the label pairs. For example, two segments with radii 0.1 and 0.15 give [2.0,
			// 0.1, 0.15].
			lstPipe.values.add((double)lstPipe.count);
			for (int i = 0;i<Dianame.size();i++) {
				lstPipe.values.add(Dianame.get(i));
			}
			// notes becomes the distinct node ids in order of first appearance. labels always has
			// at least one pair here, because every id in netIds came from some entry of
			// lstAllPipe.
			lstPipe.notes.add(lstPipe.labels.get(0));
			for(int i=0;i<lstPipe.labels.size();i++){
				if(!(lstPipe.notes.contains(lstPipe.labels.get(i)))){
					lstPipe.notes.add(lstPipe.labels.get(i));
				}
			}

			Envelope4 piperect = clipRegreturn_(m_clipReg);

			Point[] netpoints = new Point[lstPipe.notes.size()];
			// 获取管线开始结点和结束结点坐标	    
			for (int kk = 0; kk < lstPipe.notes.size(); kk++) {
				netpoints[kk] = new Point();
				netpoints[kk] = return_zb_nodgid(lstPipe.notes.get(kk), netLyrName);
			}
			// Changepoint receives the raw node coordinates and the clip envelope before any
			// per-node transform is applied, so it sees untransformed coordinates.
			Changepoint(netpoints, piperect);
			for (int kk = 0; kk < netpoints.length; kk++) {
				Point hh0 = new Point();
				// return_final_netpoint changes the point passed to it and returns that same
				// object, so netpoints[kk] and the added point are one instance.
				hh0 = return_final_netpoint(lstPipe.notes.get(kk), netLyrName, netpoints[kk]); 
				lstPipe.points.add(hh0);	
			}
			lstPipe.style = 0;
			lstPipe.title = itotcolor;
			String netogid;
			netogid = return_net_ogid(netLyrName, curNetID);
			// Nets with no record in the _net table are dropped before anything is added. This
			// keeps m_lstPipeData and m_lstPipeData_att paired index by index.
			if (netogid.trim().equals(""))
				continue;
			// The description is "<layer id>/<net gid>", for example "3/1024". The same string is
			// the key of the attribute entry added below.
			lstPipe.description = netLyrIdx + "/"+ netogid;
			m_lstPipeData.add(lstPipe);		
			NameValue xx = new NameValue();
			xx.key = lstPipe.description;
			xx.value = return_bm_Att(curNetID,netLyrName);		
			m_lstPipeData_att.add(xx);
		}
	}

	/*********************************** 管点坐标 *****************************************************/
	public Point return_zb_nodogid(String nodgid, String netLyrName)
			throws EcityException {
		// Same lookup and transform as return_final_netpoint, but it starts from the node's own
		// first vertex.
		IFeatureClass nodClass = workspace.getFeatureClass(netLyrName +"_nod");
		if (nodClass == null)	return null;
		QueryFilter filter = new QueryFilter();		
		filter.setWhere("gid='"+nodgid+"'");
		filter.setReturnGeometry(true);
		List<Feature> features = nodClass.search(filter);
		if (features.size() == 0)	return null;
		Point zbresult = new Point();
		// 先取管点的属性
		OrderedStringMap findb = new OrderedStringMap(); 
		findb = Transect.feature_return_Att(features.get(0));
		String epheight = findb.entries.get("管中心点高程"); 
		Envelope4 clipreg = return_RECT_crossPolygon(m_clipReg);

		zbresult = (Point)feature_return_pxy(features.get(0)).get(0);		

		zbresult.setX(zbresult.getX() - clipreg.minY);
		zbresult.setY(zbresult.getY() - clipreg.maxY);
		zbresult.setZ(Double.valueOf(epheight));
		double hhh0 = zbresult.getY();
		double hhh1 = zbresult.getZ() - Height_di;
		zbresult.setY(hhh1);
		zbresult.setZ(-hhh0);

		DecimalFormat df = new DecimalFormat("#.000");

		zbresult.setX(Double.valueOf(df.format(zbresult.getX())));
		zbresult.setY(Double.valueOf(df.format(zbresult.getY())));
		zbresult.setZ(Double.valueOf(df.format(zbresult.getZ())));

		return zbresult;
	}
	
	/**
	 * Returns the node's first vertex untransformed, or null when the _nod class or the node is
	 * absent.
	 */
	public Point return_zb_nodgid(String nodgid, String netLyrName)
			throws EcityException {
		IFeatureClass nodClass = workspace.getFeatureClass(netLyrName +"_nod");
		if (nodClass == null)	return null;
		QueryFilter filter = new QueryFilter();		
		filter.setWhere("gid='"+nodgid+"'");
		filter.setReturnGeometry(true);
		List<Feature> features = nodClass.search(filter);
		if (features.size() == 0)	return null;
		Point zbresult = new Point();
		zbresult = (Point)feature_return_pxy(features.get(0)).get(0);		
		return zbresult;
	}

	public Point return_final_netpoint(String nodgid, String netLyrName,Point rawpoint)
			throws EcityException {
		IFeatureClass nodClass = workspace.getFeatureClass(netLyrName +"_nod");
		if (nodClass == null)	return null;
		QueryFilter filter = new QueryFilter();		
		filter.setWhere("gid='"+nodgid+"'");
		filter.setReturnGeometry(true);
		List<Feature> features = nodClass.search(filter);
		if (features.size() == 0)	return null;
		// 先取管点的属性
		OrderedStringMap findb = new OrderedStringMap();
		findb = feature_return_Att(features.get(0));
		String epheight = findb.entries.get("管中心点高程"); 
		Envelope4 clipreg = return_RECT_crossPolygon(m_clipReg);

		Point zbresult = new Point();
		zbresult = rawpoint;		

		// The point is shifted by the clip envelope, then its axes are swapped. Y becomes the
		// node's pipe-centre elevation minus Height_di, and Z becomes the negated shifted Y. For
		// example, elevation 30.5 gives Y = 6.5, and a shifted Y of 5 gives Z = -5.
		zbresult.setX(zbresult.getX() - clipreg.minY);
		zbresult.setY(zbresult.getY() - clipreg.maxY);
		zbresult.setZ(Double.valueOf(epheight));
		double hhh0 = zbresult.getY();
		double hhh1 = zbresult.getZ() - Height_di;
		zbresult.setY(hhh1);
		zbresult.setZ(-hhh0);

		DecimalFormat df = new DecimalFormat("#.000");

		// Each coordinate is rounded to three decimals, for example 1.23456 becomes 1.235.
		zbresult.setX(Double.valueOf(df.format(zbresult.getX())));
		zbresult.setY(Double.valueOf(df.format(zbresult.getY())));
		zbresult.setZ(Double.valueOf(df.format(zbresult.getZ())));

		return zbresult;
	}

	/*********************************** 将要素转换为点串返回 *****************************************************/
	public List<Point> feature_return_pxy(final Feature pfeature) 
	{
		Geometry refxy = pfeature.getGeometry();
		List<Point> myxy = new LinkedList<Point> ();
		myxy =  refxy.getPoints();
		return myxy;
	}
	/*********************************** 管线附属属性 *****************************************************/
	public String return_bm_Att(String nod1,String fly)throws EcityException
	{	
		String result = "";
		ITableClass feaCls = workspace.getTableClass(fly + "_net");					
		
		if(feaCls == null){
			return "";
		}
		List<AttField> fldscol = feaCls.getFields();
		// 给表格加入所有的字段信息
		OrderedStringMap dadb = new OrderedStringMap();
		String fieldvalue; // 字段值
		QueryFilter handle = new QueryFilter();
		handle.setWhere("gid=" + "'" + nod1 + "'");
		Record row;
		List<Record> setf;
		setf = new LinkedList<Record>();						 
		setf = feaCls.search(handle);
		row = (Record) setf.get(0);
		for (int idx = 0; idx < fldscol.size(); idx++) {
			String fdname = fldscol.get(idx).getColname();
			fieldvalue = row.getStringValue(fdname);
			dadb.put(fdname,fieldvalue);	
		}
		String[]valu = dadb.keys();
		for(int i=0;i<valu.length;i++)
		{
			// This builds "field":"value" pairs joined by commas in field order, for example
			// "gid":"12","管径":"300". The trailing comma is cut off below.
			result = result + "\"" + valu[i] + "\":\"" + dadb.entries.get(valu[i]) + "\"" + "," ;
		}
		result = result.substring(0,result.length()-1);
		return result;
	}

	/*****************************管线起止管点切分*************************************/
	public void CutANod(Feature fea, String netLyrName) throws EcityException
 	{
		OrderedStringMap tempdbd = new OrderedStringMap();
		tempdbd = Transect.feature_return_Att(fea);
		String stnod;
		String ednod;
		stnod = tempdbd.entries.get("stnod");
		ednod = tempdbd.entries.get("ednod");
		IFeatureClass nodshapecls = workspace.getFeatureClass(netLyrName +"_nod");		

		QueryFilter handle = new QueryFilter();
		handle.setWhere("gid=" + "'" + stnod + "'");
		List<Feature> tempshape0 = new LinkedList<Feature>();
		tempshape0 = nodshapecls.search(handle);

		handle.setWhere("gid=" + "'" + ednod + "'");
		List<Feature> tempshape1 = new LinkedList<Feature>();
		tempshape1 = nodshapecls.search(handle);

		Feature shape0 ;		// 第一个结点
		Feature shape1 ;		// 第二个结点
		Envelope4 zbx_region = return_RECT_crossPolygon(m_clipReg);
		// Each end node that is found adds one entry to m_lstPNodData, so one call adds at most
		// two. The elevation attributes must parse as numbers, or Double.valueOf throws.
		if (tempshape0.size() > 0) {
			shape0 = tempshape0.get(0);
			Point v81 = return_point_nod(shape0); 
			double p81dfHeight;
			double p81dfTopElev;
			double p81dfBottomElev;
			OrderedStringMap nodefdbd = new OrderedStringMap();
			nodefdbd = Transect.feature_return_Att(tempshape0.get(0));
			String nodefdbstr;
			nodefdbstr = nodefdbd.entries.get("地面高程");
			p81dfHeight = Double.valueOf(nodefdbstr);
			nodefdbstr = nodefdbd.entries.get("管中心点高程");
			p81dfTopElev = Double.valueOf(nodefdbstr);
			nodefdbstr = nodefdbd.entries.get("管底高程");
			p81dfBottomElev = Double.valueOf(nodefdbstr);

			v81.setX(v81.getX() - zbx_region.minY);
			v81.setY(v81.getY() - zbx_region.maxY);

			NullMarker e81=new NullMarker();  
			v81.getX();
			v81.getY();
			m_lstPNodData.add(e81);
		}

		if (tempshape1.size() > 0) {
			shape1 = tempshape1.get(0);
			Point v81 = return_point_nod(shape1);
			double p81dfHeight;
			double p81dfTopElev;
			double p81dfBottomElev;
			OrderedStringMap nodefdbd = new OrderedStringMap();
			nodefdbd = Transect.feature_return_Att(tempshape1.get(0));
			String nodefdbstr;
			nodefdbstr = nodefdbd.entries.get("地面高程");
			p81dfHeight = Double.valueOf(nodefdbstr);
			nodefdbstr = nodefdbd.entries.get("管中心点高程");
			p81dfTopElev = Double.valueOf(nodefdbstr);
			nodefdbstr = nodefdbd.entries.get("管底高程");
			p81dfBottomElev = Double.valueOf(nodefdbstr);

			v81.setX(v81.getX() - zbx_region.minY);
			v81.setY(v81.getY() - zbx_region.maxY);

			NullMarker e81=new NullMarker();  
			v81.getX();
			v81.getY();
			m_lstPNodData.add(e81);   
		}
	
 	}
	/**************************返回Feature内的点*********************************************/
	public Point return_point_nod(Feature pfeature)
	{
		Point refxy = new Point();
		Geometry refshapedata  = pfeature.getGeometry();
		List<Point> sdf = new LinkedList<Point>();
		sdf = refshapedata.getPoints();
		refxy = sdf.get(0);
		return refxy;
	}
	
	/*********************记录一段管线的起止结点和半径**************************************************************/
	public void CutANet(Feature fea, String netLyrName, String unit, LinkedList<PipeAttribute> LstAllPipe) throws EcityException {
		OrderedStringMap tempdbd = new OrderedStringMap();
		tempdbd = feature_return_Att(fea);
		String stnod;
		String ednod;
		stnod = tempdbd.entries.get("stnod");
		ednod = tempdbd.entries.get("ednod");
		String dia;
		dia = tempdbd.entries.get("管径");
		// A missing or zero diameter falls back to 200, so every segment gets a non-zero radius.
		if (dia == null) {
			dia = "200";  // 默认管径
		}
		if(dia !=null){
			if(Double.valueOf(dia) == 0){
				dia = "200";
			}
		}
		// unit holds the pipeid, name the start node and type the end node. CutNet reads these
		// fields back under the same names.
		PipeAttribute pipe= new PipeAttribute();
		pipe.unit = unit;
		pipe.name = stnod;
		pipe.type = ednod;
		// The stored size is half the diameter divided by 1000, rounded to three decimals. For
		// example, 300 gives 0.15.
		pipe.size = Double.valueOf(dia)/2.0/1000.0;
		DecimalFormat df = new DecimalFormat("#.000");
		pipe.size = Double.valueOf(df.format(pipe.size));
		LstAllPipe.add(pipe); 

	}

	/********************* 查找管网记录的gid Retn:gid****************************************/
	public String return_net_ogid(String netLyrName, String gid)throws EcityException {
	ITableClass feaCls = workspace.getTableClass(netLyrName + "_net");		
	
	List<AttField> fldscol =feaCls.getFields();

	// 给表格加入所有的字段信息
	OrderedStringMap dadb = new OrderedStringMap();
	QueryFilter handle = new QueryFilter();
	handle.setWhere("gid=" + "'" + gid + "'");
	Record row;
	List<Record> setf;
	setf = new LinkedList<Record>();	
	
	setf = feaCls.search(handle);
	
	// An empty result gives "". CutNet treats that as "no net record" and skips the net.
	if((setf == null ) || (setf.size() == 0) ){
		return "";
	}
	row = (Record) setf.get(0);
	for (int i = 0; i < fldscol.size(); i++) {
		String fdname = fldscol.get(i).getColname();
		String fieldvalue = row.getStringValue(fdname);
		dadb.put(fdname, fieldvalue);
	}
	return dadb.entries.get("gid");
}


	/********************* 查找开始结点,结束结点管中心点高程 Retn:高程****************************************/
	public double return_height_lin(String stnod, String ednod, String netLyrName) throws EcityException {
		IFeatureClass nodshapecls = workspace.getFeatureClass(netLyrName + "_nod");
		QueryFilter handle = new QueryFilter();
		handle.setWhere("gid=" + "'" + stnod + "'");

		List<Feature> tempshape0 = new LinkedList<Feature>();
		tempshape0 = nodshapecls.search(handle);

		handle.setWhere("gid=" + "'" + ednod + "'");
		List<Feature> tempshape1 = new LinkedList<Feature>();
		tempshape1 = nodshapecls.search(handle);
		double nodeheight = 0;
		// When both nodes are found the end node's elevation wins, because it is read last. A
		// blank value leaves the previous result, and 0 is returned when neither node gives one.
		if (tempshape0.size() > 0) {
			OrderedStringMap addb = new OrderedStringMap();			
			Feature nodefea = tempshape0.get(0);
			addb= Transect.feature_return_Att(nodefea);
			String nh = addb.entries.get("管中心点高程");
			if (!(nh.trim().equals(""))) {
				nodeheight = Double.valueOf(nh);
			}
		}
		if (tempshape1.size() > 0) {
			OrderedStringMap addb1 = new OrderedStringMap();			
			Feature nodefea = tempshape1.get(0);
			addb1= Transect.feature_return_Att(nodefea);
			String nh = addb1.entries.get("管中心点高程");
			if (!(nh.trim().equals(""))) {
				nodeheight = Double.valueOf(nh);
			}
		}  
		return nodeheight;
	}

	
	/*********************** 接口部分 ****************************************************/
	public short Cro3DPrjFlyAPipe() throws EcityException {
		short re = 1;	
		if(workspace == null) return 0; 

		Envelope4 zbx_region = new Envelope4();
		zbx_region.minY = 0;
		zbx_region.maxY = 0;			
		zbx_region.minX = 0;
		zbx_region.maxX = 0;

		IFeatureClass	handle = workspace.getFeatureClass("管架预留梁");	if (handle == null) m_bflgShowObliGirder = false; else m_bflgShowObliGirder = true;
		handle = workspace.getFeatureClass("桁架预留横梁");		if (handle == null) m_bflgShowObliJiost1 = false; else	m_bflgShowObliJiost1 = true;
		handle = workspace.getFeatureClass("桁架预留纵梁");		if (handle == null) m_bflgShowObliJiost2 = false; else	m_bflgShowObliJiost2 = true;
		handle = workspace.getFeatureClass("预留拉撑");	if (handle == null) m_bflgShowObliSupport = false; else m_bflgShowObliSupport = true;
		
		List<DbMetaInfo> listLayerName = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		DbMetaInfo layerInfo = new DbMetaInfo();
		LinkedList<String> lstLineLayer = new LinkedList<String>();
		LinkedList<String> lstNodLayer = new LinkedList<String>();
		for (int idx = 0; idx < listLayerName.size(); idx++) {
			layerInfo = listLayerName.get(idx);
			// 类型 0: 线, 1: 点
			if (layerInfo.getType() == 0) {
				lstLineLayer.add(layerInfo.getLayername());
			}
			if (layerInfo.getType() == 1) {
				lstNodLayer.add(layerInfo.getLayername());
			}
		}
		
		CutLin(lstLineLayer);
		CutPnt(lstNodLayer);
		return re;
	}
}
