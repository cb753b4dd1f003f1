/*
 * Turns pipe-gallery features read from an IWorkspace into model-space records and appends them to
 * a comma-separated text file. Cro3DPrj, Cro3DPrjFlyAPipe or Cro3DPrjFlyAPipe1 scan the layer
 * catalogue and call one Cut method per recognised layer name. Each Cut method queries features
 * inside the clip polygon m_clipReg and shifts plan x and y into x and negated z, relative to the
 * clip envelope. It puts elevation minus 24 into y, rounds to three decimals and stores the result
 * in the shared m_lst fields. Generate3DFile then writes a parameter line and one section per
 * non-empty collection to D3fileurl. The lists are only appended to, so each run adds to earlier
 * ones.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Ring;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Every collection is a public field shared by two sides: the Cut methods fill it and the
 * Generate3DFile writers read it. Arrays stay null until their Cut method finds features, while
 * the lists start empty in the constructor.
 */
public class CorrCro3DClass {
	/**
	 * Layer-name prefix read by Cro3DPrjFlyAPipe1, which appends "_nod" and "_lin" to it to find
	 * the node and line classes of the net to follow; it must be set before that call.
	 */
	public String m_noNet;
	public String m_noNod1;
	public String m_noNod2;
	public String Result_Error;
	/**
	 * Output path for every writer. Generate3DFile stores its argument here, and writedata and
	 * every get...RecordStr helper append to that file; CutPoleall also uses its parent folder.
	 */
	public String D3fileurl = "";
	/**
	 * Set by Cro3DPrjFlyAPipe1 from the direction of the chosen pipe segment. It is 1 when the end
	 * node lies further in positive x or y than the start node, and 2 only when it lies further
	 * back on both axes.
	 */
	public short m_ViewOrderType;

	/**
	 * Filled by CutNet with one PathCollection per distinct pipeid; its description matches the
	 * key of the m_lstPipeData_att entry built for the same net.
	 */
	public LinkedList<PathCollection> m_lstPipeData;		//拆分后的地下管线
	/**
	 * CutANod appends one NullMarker for each end node it finds; Generate3DFile writes nothing for
	 * this list.
	 */
	public LinkedList<NullMarker> m_lstPNodData;			//管点
	/**
	 * Attribute entries written as the netatt section. Each key equals the description of the
	 * PathCollection built for the same net, so a reader can join geometry and attributes by name.
	 */
	public LinkedList<NameValue> m_lstPipeData_att;			//管线属性

	public long m_gisnetLayer;
	/**
	 * Source of every feature class, table and the layer catalogue; the entry points return 0 when
	 * it is null.
	 */
	public IWorkspace workspace;

	public boolean g_DispMode;
	public boolean g_CutMode;
	/**
	 * g_CurDl and g_Distance become the first two values of the Parameter line that Generate3DFile
	 * writes.
	 */
	public long g_CurDl = 1;
	public int g_Distance = 0;

	public LinkedList<Object> m_lstNodData;
	/**
	 * Pile paths from CutPeg and CutPegNew, written in the PegData section through
	 * getPipeDataRecordStr.
	 */
	public LinkedList<PathCollection> m_lstPegData;
	/**
	 * Single rectangular column records from CutPole1 and from the slender branch of CutPole2,
	 * written as PoleData.
	 */
	public LinkedList<PipeProfile> m_lstPoleData;
	/**
	 * Collar records that CutPole2 adds at the foot of every column it handles, written as
	 * PoleData2.
	 */
	public LinkedList<PipeProfile> m_lstPoleData2;
	public LinkedList<PointArrays> zdpoints;
	/**
	 * Three-part column records from CutPole2 when the column spec has four or more numbers,
	 * written as PoleData1.
	 */
	public LinkedList<StyleSet> m_lstPoleData1;
	/**
	 * Girder-edge records from CutGirder12, each a pair of four-point outlines, written as
	 * GirderData1.
	 */
	public LinkedList<PolyPair> m_lstGirderData1;

	/**
	 * Four-point plate outlines appended by CutGirder11, CutGirder12 and CutPole1, written as
	 * CoverSteelData.
	 */
	public LinkedList<LinePoints> m_lstCoverSteelData;			//盖梁拆分	

	public Envelope4 m_rcbox;
	/**
	 * Earth-line paths that CutPole1 adds when a feature's "接地" value is 1, written as PoleEarth.
	 */
	public LinkedList<PathCollection> m_lstPoleEarthData;
	public LinkedList<PipeProfile> m_lstHSteelPole;
	/**
	 * Single-profile girder bodies from CutGirder11, written as GirderData.
	 */
	public LinkedList<PipeProfile> m_lstGirderData;

	/**
	 * Three-part girder records from CutGirder2, written as GirderData2.
	 */
	public LinkedList<StyleSet> m_lstGirderData2;

	public boolean m_bflgShowObliGirder; // 是否显示管架预留梁
	public boolean m_bflgShowObliJiost1; // 是否显示桁架预留横梁
	public boolean m_bflgShowObliJiost2; // 是否显示桁架预留纵梁
	public boolean m_bflgShowObliSupport; // 是否显示预留拉撑
	public String m_APipeSee;
	public String m_Switch;


	public LayerFlags m_V3Dobj;
	/**
	 * Corner points of the clip region. Every Cut method queries with the polygon built from them
	 * and offsets coordinates by their bounding box. Changepoint reads indexes 0 to 3 as corners
	 * in the order return_polygon_rect produces, so at least four are needed.
	 */
	public Point[] m_clipReg;								// 剪切范围
	/**
	 * Filled by CutDado; Generate3DFile also takes the y of the first point of the first entry as
	 * the height of the view point it writes.
	 */
	public SectionInfo[]m_lstDadoData;								//矮墙拆分
	/**
	 * One two-point profile per ground-beam feature, filled by CutUnGirder.
	 */
	public PipeProfile[]    m_lstUnGirderData;
	public SectionInfo[] m_lstBendBridgeData;					//弯头桥
	public PipeProfile[] m_lstStraightBridgeData;				//直桥
	/**
	 * One pair per brace from CutSupport: start holds one leg line and end the other; written as
	 * SupportData.
	 */
	public PairHolder[] m_lstSupportData;
	public PathCollection[] m_lstCylinSupport;
	public SectionInfo[] m_lstGasketData;							//垫块
	/**
	 * Three-part records for each "桁架小立柱" feature, filled by CutSmallPole and written as
	 * SmallPoleData.
	 */
	public StyleSet[] m_lstSmallPoleData;
	/**
	 * Three-part records for each "桁架横梁" or "桁架预留横梁" feature, filled by CutHoriGrider and written
	 * as HoriGriderData.
	 */
	public StyleSet[] m_lstHoriGriderData ;
	/**
	 * Allocated by CutOxLeg with one slot per feature queried from "牛腿".
	 */
	public PointArrays[] m_lstOxLegData ;
	public SectionInfo[] m_lstBendBridgeData1;					//弯头桥
	public SectionInfo[] m_lstBendBridgeData2;					//弯头桥
	public PipeProfile[] m_lstSplintData;
	public PipeProfile[] m_lstBroadenBridgeData;
	public PathCollection[] m_lstWeldingLineData ;

	/**
	 * Decimal string of the hex value "0000FF", set in the constructor. It is used as the name of
	 * every member that comes from a reserved layer.
	 */
	public String redcolor;
	public final int PIPEBUFFER = 10;
	/**
	 * Palette of hex colour strings filled by SetColor; CutNet draws one entry at random for each
	 * net.
	 */
	public LinkedList<String> Color;
	/**
	 * Distinct upper and lower support numbers of the chords in view, rebuilt by Guanjl on each
	 * CutChord call.
	 */
	public LinkedList<String> m_gjbh;

	/**
	 * return_zb_nodogid and return_final_netpoint subtract this field. The other methods subtract
	 * the literal 24.0, so changing this value alone moves only the pipe points.
	 */
	public final double Height_di = 24;					// 地面距离基准面的深度
	public PathCollection[]m_lstChangeRadiusData;				//变径

	public PipeProfile[]m_lstSmallPoleNew; 					// 小杆拆分
	public StyleSet[]m_lstChordData;							// 弦杆拆分
	public PipeProfile[] m_lstChordNew;						// 弦杆拆分
	public PipeProfile[] m_lstSupportNew; 						// 拉撑拆分

	public PipeProfile[]m_lstHoriGriderNew;					// 横梁拆分
	/**
	 * Colour flags kept index-aligned with the feature lists built in CutGirder, CutHoriGrider,
	 * CutChord and CutSupport. An entry is false for a feature from the main layer and true for
	 * one from the matching reserved layer, which then takes redcolor. The lists are appended to
	 * and never cleared.
	 */
	public LinkedList<Boolean> ISylgjl;
	public LinkedList<Boolean> ISylzl;
	public LinkedList<Boolean> ISylhl;
	public LinkedList<Boolean> ISyllc;
	public PipeProfile[] m_lstFlatRoofData;
	public PathCollection[] m_lstHandRailData;
	
	/**
	 * Only the four clip corners, the lists, the palette and redcolor are created here. The array
	 * fields stay null, which is why Generate3DFile checks each of them before writing.
	 */
	public CorrCro3DClass(IWorkspace workspace) {
		// Four fresh points give m_clipReg the four corners that Changepoint and the bounds
		// helpers index; SetViewRange or Cro3DPrjFlyAPipe1 replace them.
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
		// Parsed in base 16 and kept as a decimal string, the same form CutNet uses for the
		// palette colours it writes into titles.
		redcolor = String.valueOf(Integer.valueOf("0000FF", 16)); 

		ISylgjl = new LinkedList<>();
		ISylhl = new LinkedList<>();
		ISylzl = new LinkedList<>();
		ISyllc = new LinkedList<>();
	}

	/**
	 * Rebuilds the palette from scratch on each call. That keeps it at thirteen entries, which is
	 * the range CutNet's random index covers.
	 */
	public void SetColor() {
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

	
	public void SetViewRange(Point[] lpclipReg) {
		// Keeps the caller's array itself, not a copy, so later changes to it change what the next
		// Cut run clips to. Cro3DPrjFlyAPipe1 overwrites this field with its own rectangle.
		this.m_clipReg = lpclipReg;
	}

	
	/**
	 * Full-scene entry: sorts the catalogue layers by type, cuts each net layer, then every known
	 * line and point layer. It returns 0 only when there is no workspace and 1 otherwise; the
	 * results land in the fields, not in the return value.
	 */
	public short Cro3DPrj() throws EcityException {
		if(workspace == null) return 0;
			List<DbMetaInfo> listLayerName = workspace.getMetaManager().getMetas().getListDbMetaInfo();
			DbMetaInfo layerInfo = new DbMetaInfo();
			LinkedList<NameIndexPair> lstNetLayer = new LinkedList<NameIndexPair>();
			LinkedList<String> lstLineLayer = new LinkedList<String>();
			LinkedList<String> lstNodLayer = new LinkedList<String>();
			// Type 4 marks a net, 0 a line layer and 1 a point layer; a layer of any other type is
			// ignored.
			for (int idx = 0; idx < listLayerName.size(); idx++) {
				layerInfo = listLayerName.get(idx);
				// 类型 4: 管网, 0: 线, 1: 点
				if (layerInfo.getType() == 4) {
					// The id stored with a net comes from the second entry of its getNet() list,
					// so each net layer needs at least two entries there. CutNet uses this id as
					// the prefix of each pipe's description.
					lstNetLayer.add(new NameIndexPair(layerInfo.getLayername(),
							layerInfo.getNet().get(1).getLayerid()));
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
				// Net names containing "桥架" are routed to CutBridge1 instead of the pipe-cutting
				// path.
				if (netLyrName.trim().contains("桥架")) {
					CutBridge1();
				} else {
					// CutNet runs only when the net has a "<name>_lin" line class, which is also
					// where it reads its segments.
					IFeatureClass flycls = workspace.getFeatureClass(netLyrName +"_lin");
					if(flycls != null){
						CutNet(netLyrName, netLyrIdx);
					}					
				}
			}
			// Line and point layers are cut after all nets, so their records follow the pipe
			// records in the shared collections.
			CutLin(lstLineLayer);
			CutPnt(lstNodLayer);
		
		return 1;
	}
	
	/********************************** 桥架切分 *******************************************************/
	public void CutBridge1() {}

	/*********************************** 管线切分 *****************************************************/
	public void CutNet(String netLyrName, int netLyrIdx) throws EcityException {
		// A net's segments are the features of "<name>_lin" that intersect the clip polygon. The
		// filter is built before the null check, so only the search depends on the class existing.
		IFeatureClass pipeClass = workspace.getFeatureClass(netLyrName +"_lin");
		QueryFilter filter = new QueryFilter();
		new Envelope4();
		Geometry geo = return_polygon(m_clipReg);
		filter.setGeometry(geo);
		filter.setReturnGeometry(true);
		
		if (pipeClass == null) return ;
		List<Feature> features = pipeClass.search(filter);
		// With no segment in view, this net adds nothing to m_lstPipeData or m_lstPipeData_att.
		if (features.size() == 0) return ;
		// 记录该地区的所有管线，包括管径，开始结点编号，结束结点编号
		LinkedList<PipeAttribute> lstAllPipe = new LinkedList<PipeAttribute>();
		// Segments without a "pipeid" attribute are skipped. The others are recorded by CutANet
		// with pipeid as their unit, so every segment of one network shares a unit.
		for (int idx = 0; idx < features.size(); idx++) {
			OrderedStringMap tempdbd = new OrderedStringMap();
			tempdbd = feature_return_Att(features.get(idx));
			String netId = tempdbd.entries.get("pipeid");
			if (netId == null)
				continue;
			CutANet(features.get(idx), netLyrName, netId, lstAllPipe);
		}
		if (lstAllPipe.size() == 0)
			return;
		// Collects the distinct units in first-seen order: for units A, B, A the list becomes A,
		// B. The first unit is seeded before the loop, and the loop's equality test keeps it from
		// being added a second time.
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
			// Each distinct unit becomes one PathCollection that covers every segment of that
			// network.
			PathCollection lstPipe = new PathCollection();
			// 得到一种颜色
			int ColorLen = Color.size();
			// A new Random per net picks an index from 0 to the palette size minus one, so the
			// same data can get different colours on each run.
			Random r = new Random();//生成一个随机数的生成器
			int id = r.nextInt(ColorLen);
			String thecolor = Color.get(id);
			// The hex palette entry is parsed in base 16 and stored as a decimal string, the form
			// used for the title field of the record.
			String itotcolor = String.valueOf(Integer.valueOf(thecolor, 16));

			LinkedList<Double>Dianame = new LinkedList<Double>();
			String curNetID = netIds.get(idx);
			for(int i=0;i<lstAllPipe.size();i++){
				if(lstAllPipe.get(i).unit.equals(curNetID)){
					// End-node ids are compared as numbers and the smaller one is stored first, so
					// segment (12, 7) is recorded as "7", "12". Ids that are not numeric make
					// Double.valueOf throw.
					if(Double.valueOf(lstAllPipe.get(i).name) < Double.valueOf(lstAllPipe.get(i).type)){
						lstPipe.labels.add(lstAllPipe.get(i).name);
						lstPipe.labels.add(lstAllPipe.get(i).type);
					}else{
						lstPipe.labels.add(lstAllPipe.get(i).type);
						lstPipe.labels.add(lstAllPipe.get(i).name);
					}
					// Radii are kept in segment order and count tracks the segment total, so
					// radius n belongs to the nth label pair.
					Dianame.add(lstAllPipe.get(i).size);
					lstPipe.count++;
				}
			}
			// values ends up as [count, r1, r2, ...]. getPipeDataRecordStr skips element 0 and
			// writes elements 1 to count, which are exactly the radii.
			lstPipe.values.add((double)lstPipe.count);
			for (int i = 0;i<Dianame.size();i++) {
				lstPipe.values.add(Dianame.get(i));
			}
			// notes holds each node id once, in first-seen order: pairs (7,12) and (12,15) give 7,
			// 12, 15. The first label always exists because each unit came from at least one
			// segment.
			lstPipe.notes.add(lstPipe.labels.get(0));
			for(int i=0;i<lstPipe.labels.size();i++){
				if(!(lstPipe.notes.contains(lstPipe.labels.get(i)))){
					lstPipe.notes.add(lstPipe.labels.get(i));
				}
			}

			// clipRegreturn_ returns the box in its own field layout, with minX holding the
			// largest x and so on, which is the layout Changepoint tests against.
			Envelope4 piperect = clipRegreturn_(m_clipReg);

			Point[] netpoints = new Point[lstPipe.notes.size()];
			// 获取管线开始结点和结束结点坐标	    
			for (int kk = 0; kk < lstPipe.notes.size(); kk++) {
				netpoints[kk] = new Point();
				netpoints[kk] = return_zb_nodgid(lstPipe.notes.get(kk), netLyrName);
			}
			// Points outside the box are replaced in place by the crossing of their segment line
			// with the clip edge, so the stored path stops at that edge.
			Changepoint(netpoints, piperect);
			for (int kk = 0; kk < netpoints.length; kk++) {
				Point hh0 = new Point();
				// return_final_netpoint shifts the clipped point, takes the node's centre
				// elevation for y and negates the plan offset into z, reusing the same Point
				// object.
				hh0 = return_final_netpoint(lstPipe.notes.get(kk), netLyrName, netpoints[kk]); 
				lstPipe.points.add(hh0);	
			}
			lstPipe.style = 0;
			lstPipe.title = itotcolor;
			String netogid;
			// A network whose gid is not found in the "<name>_net" table gets an empty string back
			// and is skipped, so neither geometry nor attributes are stored for it.
			netogid = return_net_ogid(netLyrName, curNetID);
			if (netogid.trim().equals(""))
				continue;
			// The description "layerId/gid", for example "3/1001", is both the record name in
			// PipeData and the key of the attribute entry added just below.
			lstPipe.description = netLyrIdx + "/"+ netogid;
			m_lstPipeData.add(lstPipe);		
			NameValue xx = new NameValue();
			xx.key = lstPipe.description;
			// The attribute value is built as a JSON member list from the net-table row with this
			// gid.
			xx.value = return_bm_Att(curNetID,netLyrName);		
			m_lstPipeData_att.add(xx);
		}
	}

	/*********************************** 管点坐标 *****************************************************/
	public Point return_zb_nodogid(String nodgid, String netLyrName)
			throws EcityException {
		// Looks up one node by gid in "<net>_nod" and converts its first vertex to model space. x
		// becomes plan x minus the box minX, y becomes "管中心点高程" minus Height_di, and z becomes
		// minus (plan y minus maxY). For vertex (105, 48), box minX 100, maxY 50 and elevation
		// 20.5, the result is (5, -3.5, 2). Returns null when the class or the node is missing.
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
		// An elevation value that is not a number makes the Double.valueOf call below throw.
		findb = Transect.feature_return_Att(features.get(0));
		String epheight = findb.entries.get("管中心点高程"); 
		Envelope4 clipreg = return_RECT_crossPolygon(m_clipReg);

		zbresult = feature_return_pxy(features.get(0)).get(0);		

		zbresult.setX(zbresult.getX() - clipreg.minX);
		zbresult.setY(zbresult.getY() - clipreg.maxY);
		zbresult.setZ(Double.valueOf(epheight));
		// The plan y offset is held aside before y is overwritten by the height, then negated into
		// z; doing these steps in another order would lose it.
		double hhh0 = zbresult.getY();
		double hhh1 = zbresult.getZ() - Height_di;
		zbresult.setY(hhh1);
		zbresult.setZ(-hhh0);

		// Each coordinate is formatted with "#.000" and parsed back, which rounds it to three
		// decimal places: 1.23456 becomes 1.235.
		DecimalFormat df = new DecimalFormat("#.000");

		zbresult.setX(Double.valueOf(df.format(zbresult.getX())));
		zbresult.setY(Double.valueOf(df.format(zbresult.getY())));
		zbresult.setZ(Double.valueOf(df.format(zbresult.getZ())));

		return zbresult;
	}
	
	/**
	 * Returns the node's first vertex untouched, in plan coordinates, so CutNet can clip it before
	 * converting it. Returns null when the class or the node is missing.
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
		return feature_return_pxy(features.get(0)).get(0);
	}

	/**
	 * Same conversion as return_zb_nodogid, but applied to the point passed in, which CutNet has
	 * already clipped with Changepoint. The input object itself is modified and returned, so the
	 * caller's array element changes too.
	 */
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

		zbresult.setX(zbresult.getX() - clipreg.minX);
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

	/*********************************** 将要素转换为点串返回 *****************************************************/
	public List<Point> feature_return_pxy(final Feature pfeature) 
	{
		// The geometry's point list is returned as given; callers take element 0 for point
		// features.
		Geometry refxy = pfeature.getGeometry();
		return refxy.getPoints();
	}
	/*********************************** 管线附属属性 *****************************************************/
	public String return_bm_Att(String nod1,String fly)throws EcityException
	{	
		// Builds the inner part of a JSON object from the "<fly>_net" row whose gid equals nod1,
		// turning each column into "name":"value" joined by commas. Columns gid and name holding 7
		// and A give "gid":"7","name":"A". Returns "" when the table does not exist.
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
		// At least one matching row is expected; an empty result makes get(0) throw.
		row = setf.get(0);
		for (int idx = 0; idx < fldscol.size(); idx++) {
			String fdname = fldscol.get(idx).getColname();
			fieldvalue = row.getStringValue(fdname);
			dadb.put(fdname,fieldvalue);	
		}
		String[]valu = dadb.keys();
		for(int i=0;i<valu.length;i++)
		{
			// Every pair ends in a comma, and the last comma is cut off below so the list fits
			// between braces.
			result = result + "\"" + valu[i] + "\":\"" + dadb.entries.get(valu[i]) + "\"" + "," ;
		}
		result = result.substring(0,result.length()-1);
		return result;
	}

	/*****************************管线起止管点切分*************************************/
	public void CutANod(Feature fea, String netLyrName) throws EcityException
 	{
		// Reads a segment's "stnod" and "ednod" ids, finds each node in "<net>_nod" and appends
		// one NullMarker per node found. Each node found must carry numeric "地面高程", "管中心点高程" and
		// "管底高程" values, since all three are parsed.
		OrderedStringMap tempdbd = new OrderedStringMap();
		tempdbd = Transect.feature_return_Att(fea);
		String stnod;
		String ednod;
		stnod = tempdbd.entries.get("stnod");
		ednod = tempdbd.entries.get("ednod");
		IFeatureClass nodshapecls = workspace.getFeatureClass(netLyrName +"_nod");		

		QueryFilter handle = new QueryFilter();
		// The same filter object is reused for the second node by replacing its where clause; each
		// search runs before the clause changes.
		handle.setWhere("gid=" + "'" + stnod + "'");
		List<Feature> tempshape0 = new LinkedList<Feature>();
		tempshape0 = nodshapecls.search(handle);

		handle.setWhere("gid=" + "'" + ednod + "'");
		List<Feature> tempshape1 = new LinkedList<Feature>();
		tempshape1 = nodshapecls.search(handle);

		Feature shape0 ;		// 第一个结点
		Feature shape1 ;		// 第二个结点
		Envelope4 zbx_region = return_RECT_crossPolygon(m_clipReg);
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
		// First vertex of the feature's geometry as returned by getPoints; an empty geometry makes
		// get(0) throw.
		Point refxy = new Point();
		Geometry refshapedata  = pfeature.getGeometry();
		List<Point> sdf = new LinkedList<Point>();
		sdf = refshapedata.getPoints();
		refxy = sdf.get(0);
		return refxy;
	}
	
	/*********************记录一段管线的起止结点和半径**************************************************************/
	public void CutANet(Feature fea, String netLyrName, String unit, LinkedList<PipeAttribute> LstAllPipe) throws EcityException {
		// Records one segment: unit is the network id, name and type hold the start and end node
		// ids, and size is the radius in metres. "管径" is read as millimetres, and a missing or
		// zero value becomes 200. A diameter of 300 gives 300 / 2 / 1000 = 0.15; the default gives
		// 0.1.
		OrderedStringMap tempdbd = new OrderedStringMap();
		tempdbd = feature_return_Att(fea);
		String stnod;
		String ednod;
		stnod = tempdbd.entries.get("stnod");
		ednod = tempdbd.entries.get("ednod");
		String dia;
		dia = tempdbd.entries.get("管径");
		if (dia == null) {
			dia = "200";  // 默认管径
		}
		if(dia !=null){
			if(Double.valueOf(dia) == 0){
				dia = "200";
			}
		}
		PipeAttribute pipe= new PipeAttribute();
		pipe.unit = unit;
		pipe.name = stnod;
		pipe.type = ednod;
		pipe.size = Double.valueOf(dia)/2.0/1000.0;
		DecimalFormat df = new DecimalFormat("#.000");
		// Rounded to three decimals, the same precision as every coordinate in the output.
		pipe.size = Double.valueOf(df.format(pipe.size));
		LstAllPipe.add(pipe); 

	}

	/********************* 查找管网记录的gid Retn:gid****************************************/
	public String return_net_ogid(String netLyrName, String gid)throws EcityException {
	// Finds the "<net>_net" row whose gid matches, copies every column into a map and returns its
	// "gid" column. It returns "" when no row matches, which CutNet uses to skip the net.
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
	
	if((setf == null ) || (setf.size() == 0) ){
		return "";
	}
	row = setf.get(0);
	for (int i = 0; i < fldscol.size(); i++) {
		String fdname = fldscol.get(i).getColname();
		String fieldvalue = row.getStringValue(fdname);
		dadb.put(fdname, fieldvalue);
	}
	return dadb.entries.get("gid");
}


	/********************* 查找开始结点,结束结点管中心点高程 Retn:高程****************************************/
	public double return_height_lin(String stnod, String ednod, String netLyrName) throws EcityException {
		// Returns the end node's "管中心点高程" when it is not blank, otherwise the start node's,
		// otherwise 0. Start 20.1 and end 19.8 give 19.8; a blank end value gives 20.1.
		IFeatureClass nodshapecls = workspace.getFeatureClass(netLyrName + "_nod");
		QueryFilter handle = new QueryFilter();
		handle.setWhere("gid=" + "'" + stnod + "'");

		List<Feature> tempshape0 = new LinkedList<Feature>();
		tempshape0 = nodshapecls.search(handle);

		handle.setWhere("gid=" + "'" + ednod + "'");
		List<Feature> tempshape1 = new LinkedList<Feature>();
		tempshape1 = nodshapecls.search(handle);
		double nodeheight = 0;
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
		// Entry point that skips the net layers. It records which reserved layers exist in the
		// four m_bflgShowObli flags, then cuts only line and point layers. Returns 0 without a
		// workspace and 1 otherwise.
		short re = 1;	
		if(workspace == null) return 0; 

		Envelope4 zbx_region = new Envelope4();
		zbx_region.minY = 0;
		zbx_region.maxY = 0;			
		zbx_region.minX = 0;
		zbx_region.maxX = 0;

		// Each flag is true exactly when the workspace has a feature class of that name.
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

	/**
	 * Dispatches each layer name to its Cut method by exact match; names not listed are ignored. A
	 * name that appears twice runs its method twice, which appends to the ISyl flag lists again
	 * and rebuilds the arrays. Always returns 1.
	 */
	public short CutLin(LinkedList<String> lstType) throws EcityException {
		for (int i = 0; i < lstType.size(); i++) {
			if (lstType.get(i).equals("垫层"))
				this.CutGasket();
			if (lstType.get(i).equals("承台"))
				this.CutDado();
			if (lstType.get(i).equals("地梁"))
				this.CutUnGirder();
			if (lstType.get(i).equals("管架梁"))
				this.CutGirder();
			if (lstType.get(i).equals("桁架小立柱"))
				this.CutSmallPole();
			if (lstType.get(i).equals("桁架纵梁"))
				this.CutChord();
			if (lstType.get(i).equals("桁架横梁"))
				this.CutHoriGrider();
			if (lstType.get(i).equals("拉撑"))
				this.CutSupport();
			if (lstType.get(i).equals("牛腿"))
				this.CutOxLeg();
			if (lstType.get(i).equals("托臂"))
				this.CutSplint();
			if (lstType.get(i).equals("走道平台"))
				this.CutFlatRoof();
			if (lstType.get(i).equals("扶手"))
				this.CutHandRail();

		}

		return 1;
	}

	public void CutSplint() {

	}

	public void CutFlatRoof() {

	}

	public void CutHandRail() {

	}

	/**
	 * Builds an L-shaped brace as two rectangular-profile lines. The axis runs between the
	 * feature's first two 3-D points, and GetLNormalize gives two unit vectors across it from the
	 * "l方向" angles. Each leg is offset from the axis by half of each "拉撑规格" dimension along those
	 * vectors. Leg 1 goes into start and leg 2 into end of a PairHolder.
	 */
	public void CutSupport() throws EcityException 
	{
		IFeatureClass fc = workspace.getFeatureClass("拉撑");
		IFeatureClass fcReserved = workspace.getFeatureClass("预留拉撑");

		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));// 判断碰撞的
																			// polygon

		queryFilter.setReturnGeometry(true);

		List<Feature> lstFeature = new LinkedList<Feature>();
		// Main-layer features come first and reserved-layer features after, and ISyllc gets false
		// or true in the same order, so index n in lstFeature and in ISyllc refer to the same
		// brace.
		List<Feature> tmpFeature  = fc == null ? null : fc.search(queryFilter);
		List<Feature> tmpFeatureReserved  = fcReserved == null ? null : fcReserved.search(queryFilter);
		if (tmpFeature != null && tmpFeature.size() > 0) {
			for (int index = 0; index < tmpFeature.size(); index++) {
				lstFeature.add(tmpFeature.get(index));
				this.ISyllc.add(false);
			}
		}
		if (tmpFeatureReserved != null && tmpFeatureReserved.size() > 0) {
			for (int index = 0; index < tmpFeatureReserved.size(); index++) {
				lstFeature.add(tmpFeatureReserved.get(index));
				this.ISyllc.add(true);
			}
		}

		// Without the main "拉撑" class nothing is built, even if reserved braces were found.
		if (fc == null || lstFeature.size() == 0)
			return;
		Envelope4 rect = this.return_RECT_crossPolygon(m_clipReg);// 以这个矩形实行裁切

		// The array is replaced on each call, sized to all braces found on both layers.
		this.m_lstSupportData = new PairHolder[lstFeature.size()];

		for (int index = 0; index < lstFeature.size(); index++) {
			Feature f = lstFeature.get(index);

			OrderedStringMap atts = new OrderedStringMap();

			atts = Transect.feature_return_Att(f);

			Point[] tmpLCPoint = Vsection.feature_LC_returnPoint(f);

			String id = atts.entries.get("ogid");

			// "拉撑规格" holds millimetre sizes separated by "×". nppSize[0] is their count and the
			// remaining elements are in metres: "70×6" gives [2, 0.07, 0.006], which is also the
			// value used when the field is blank.
			String tmpSize = atts.entries.get("拉撑规格");
			double nppSize[] = null;
			if (tmpSize.trim().equals("")) {
				nppSize = new double[3];
				nppSize[0] = 2;
				nppSize[1] = 0.07;
				nppSize[2] = 0.006;
			} else {
				String[] tmpdata = tmpSize.split("×");
				nppSize = new double[tmpdata.length + 1];
				nppSize[0] = tmpdata.length;
				for (int j = 0; j < tmpdata.length; j++) {
					nppSize[j + 1] = Double.valueOf(tmpdata[j]) / 1000;
				}
			}

			// "l方向" holds two angles in degrees as "a/b", so "45/135" gives 45 and 135. A blank
			// field, or one without "/", ends up as -1 and 30, because the split below leaves a
			// single token.
			String tmplDir = atts.entries.get("l方向");
			double[] dir = null;
			if (tmplDir.trim().equals("")) {
				dir = new double[2];
				dir[0] = 0.0;
				dir[1] = 30.0;
			}
			String[] tmpdata = tmplDir.split("/");
			if (tmpdata.length > 1 && tmpdata != null) {
				if (tmpdata == null || tmpdata.length < 2) {
					continue;
				}
				dir = new double[2];
				dir[0] = Double.valueOf(tmpdata[0]);
				dir[1] = Double.valueOf(tmpdata[1]);
			} else {
				dir = new double[2];
				dir[0] = -1.0;
				dir[1] = 30.0;
			}

			Point pt1 = new Point();
			Point pt2 = new Point();

			Point start1 = new Point();
			Point end1 = new Point();
			Point start2 = new Point();
			Point end2 = new Point();

			// Axis vector from the first to the second point, normalised; mod keeps the axis
			// length so each leg can be extended by the same distance.
			double xdir = tmpLCPoint[1].getX() - tmpLCPoint[0].getX();
			double ydir = tmpLCPoint[1].getY() - tmpLCPoint[0].getY();
			double zdir = tmpLCPoint[1].getZ() - tmpLCPoint[0].getZ();
			double mod = Math.sqrt(xdir * xdir + ydir * ydir + zdir
					* zdir);

			xdir = xdir / mod;
			ydir = ydir / mod;
			zdir = zdir / mod;

			// pt1 and pt2 are filled as unit vectors across the axis, pointing along dir[0] and
			// dir[1] in plan, or straight up when an angle is negative.
			this.GetLNormalize(xdir, ydir, zdir, dir[0], dir[1], pt1, pt2);

			// end1 starts as a scratch point: the axis start plus half of size 1 along pt1. start1
			// then adds half of size 2 along pt2, and end1 is overwritten with start1 plus the
			// full axis. Leg 2 does the same with pt1 and pt2 swapped.
			end1.setX(tmpLCPoint[0].getX() + nppSize[1] * pt1.getX() / 2.0);
			end1.setY(tmpLCPoint[0].getY() + nppSize[1] * pt1.getY() / 2.0);
			end1.setZ(tmpLCPoint[0].getZ() + nppSize[1] * pt1.getZ() / 2.0);

			start1.setX(end1.getX() + nppSize[2] * pt2.getX() / 2.0);
			start1.setY(end1.getY() + nppSize[2] * pt2.getY() / 2.0);
			start1.setZ(end1.getZ() + nppSize[2] * pt2.getZ() / 2.0);

			end1.setX(start1.getX() + mod * xdir);
			end1.setY(start1.getY() + mod * ydir);
			end1.setZ(start1.getZ() + mod * zdir);

			end2.setX(tmpLCPoint[0].getX() + nppSize[1] * pt2.getX() / 2.0);
			end2.setY(tmpLCPoint[0].getY() + nppSize[1] * pt2.getY() / 2.0);
			end2.setZ(tmpLCPoint[0].getZ() + nppSize[1] * pt2.getZ() / 2.0);

			start2.setX(end2.getX() + nppSize[2] * pt1.getX() / 2.0);
			start2.setY(end2.getY() + nppSize[2] * pt1.getY() / 2.0);
			start2.setZ(end2.getZ() + nppSize[2] * pt1.getZ() / 2.0);

			end2.setX(start2.getX() + mod * xdir);
			end2.setY(start2.getY() + mod * ydir);
			end2.setZ(start2.getZ() + mod * zdir);

			// 沿xy作斜撑
			boolean isxydir = false;
			double disFirst = Math.abs(start1.getZ() - tmpLCPoint[0].getZ());
			double disSecond = Math.abs(start2.getZ() - tmpLCPoint[0].getZ());
			if (disFirst < disSecond)
				isxydir = true;

			boolean isxVdir = false;// 是否沿x方向绘图
			// The plan direction is normalised and turned into the half-plane with non-negative y,
			// so dircos falls between 0 and 180 degrees. (-0.6, -0.8) flips to (0.6, 0.8) and
			// dircos is about 53.13. (0.6, -0.8) flips to (-0.6, 0.8); atan gives -53.13, which is
			// corrected to 126.87.
			double Distance = Math.sqrt(xdir * xdir + ydir * ydir);
			xdir = xdir / Distance;
			ydir = ydir / Distance;

			if (xdir < 0 && ydir < 0) {
				xdir = -xdir;
				ydir = -ydir;
			}
			if (xdir > 0 && ydir < 0) {
				xdir = -xdir;
				ydir = -ydir;
			}
			double dircos;
			// Near-vertical and near-horizontal plan directions are set directly to 90 and 0,
			// which avoids dividing by a value close to zero in the atan ratio.
			if (Math.abs(xdir) < 0.0001) {
				dircos = 90.0;
			} else if (Math.abs(ydir) < 0.0001) {
				dircos = 0.0;
			} else {
				dircos = Math.atan(ydir / xdir) * 180.0 / Math.PI;

				if (dircos < 0)// 2,3
				{
					dircos = (double) 180 + dircos;
				}
			}

			// Model space: x is plan x minus the box minX, z is minus (plan y minus maxY), and y
			// is height minus 24.
			this.m_lstSupportData[index] = new PairHolder();
			this.m_lstSupportData[index].start.points = new Point[2];

			// starpoint
			this.m_lstSupportData[index].start.points[0] = new Point();
			this.m_lstSupportData[index].start.points[0].setX(start1.getX()
					- rect.minX);
			this.m_lstSupportData[index].start.points[0].setZ(-(start1.getY() -
					rect.maxY));
			this.m_lstSupportData[index].start.points[0]
					.setY(start1.getZ() - 24.0);

			// endpoint
			this.m_lstSupportData[index].start.points[1] = new Point();
			this.m_lstSupportData[index].start.points[1]
					.setX(end1.getX() - rect.minX);
			this.m_lstSupportData[index].start.points[1].setZ(-(end1.getY() -
					rect.maxY));
			this.m_lstSupportData[index].start.points[1].setY(end1.getZ()
					- 24.0);

			// 第一列颜色
			if (!this.ISyllc.get(index))
				this.m_lstSupportData[index].start.name = "16711680";// 红色
			else
				this.m_lstSupportData[index].start.name = redcolor;
			// Element 0 of xValues and yValues is 1, the count of width and height values that
			// getRectPipeDataRecordStr reads; element 1 holds the actual size.
			this.m_lstSupportData[index].start.xValues = new double[2];
			this.m_lstSupportData[index].start.xValues[0] = 1.0;
			this.m_lstSupportData[index].start.yValues = new double[2];
			this.m_lstSupportData[index].start.yValues[0] = 1.0;
			// Leg 1's width and height are chosen from size 1 and size 2 by isxydir and the plan
			// angle dircos. When isxydir is false, whether the axis climbs (zdir at least 0.0001)
			// also counts. Leg 2 below takes the opposite choice in each case, so the two legs
			// cross.
			if (isxydir) {

				if (!(dircos < 90))
				{
					this.m_lstSupportData[index].start.xValues[1] = nppSize[2];
					this.m_lstSupportData[index].start.yValues[1] = nppSize[1];
				} else {
					this.m_lstSupportData[index].start.xValues[1] = nppSize[1];
					this.m_lstSupportData[index].start.yValues[1] = nppSize[2];

				}
			} else {
				if (zdir < 0.0001)
					isxVdir = false;
				else
					isxVdir = true;
				if (isxVdir)// 沿着x方向绘图
				{
					if (!(dircos < 90))
					{
						this.m_lstSupportData[index].start.xValues[1] = nppSize[1];
						this.m_lstSupportData[index].start.yValues[1] = nppSize[2];
					} else {

						this.m_lstSupportData[index].start.xValues[1] = nppSize[2];
						this.m_lstSupportData[index].start.yValues[1] = nppSize[1];
					}
				} else {
					this.m_lstSupportData[index].start.xValues[1] = nppSize[2];
					this.m_lstSupportData[index].start.yValues[1] = nppSize[1];
				}
			}

			this.m_lstSupportData[index].start.code = 1;

			// The braces use anchor (0, 0, -1), while the other profiles in this class use (1, 0,
			// 0).
			this.m_lstSupportData[index].start.anchor = new Point();
			this.m_lstSupportData[index].start.anchor.setX(0.0);
			this.m_lstSupportData[index].start.anchor.setY(0.0);
			this.m_lstSupportData[index].start.anchor.setZ(-1.0);
			this.m_lstSupportData[index].start.points = this
					.return_3decimalpoint(this.m_lstSupportData[index].start.points);
			// Both legs carry the same "index/ogid" unit, so one label identifies the pair.
			this.m_lstSupportData[index].start.unit = index + "/" + id;

			// 第二列

			this.m_lstSupportData[index].end.points = new Point[2];
			this.m_lstSupportData[index].end.points[0] = new Point();
			this.m_lstSupportData[index].end.points[0]
					.setX(start2.getX() - rect.minX);
			this.m_lstSupportData[index].end.points[0].setZ(-(start2.getY() -
					rect.maxY));
			this.m_lstSupportData[index].end.points[0]
					.setY(start2.getZ() - 24.0);

			this.m_lstSupportData[index].end.points[1] = new Point();
			this.m_lstSupportData[index].end.points[1]
					.setX(end2.getX() - rect.minX);
			this.m_lstSupportData[index].end.points[1].setZ(-(end2.getY() - rect.maxY));
			this.m_lstSupportData[index].end.points[1].setY(end2.getZ()
					- 24.0);

			// 第二列颜色
			if (!this.ISyllc.get(index))
				this.m_lstSupportData[index].end.name = "16711680";// 红色
			else
				this.m_lstSupportData[index].end.name = redcolor;

			this.m_lstSupportData[index].end.xValues = new double[2];
			this.m_lstSupportData[index].end.xValues[0] = 1.0;
			this.m_lstSupportData[index].end.yValues = new double[2];
			this.m_lstSupportData[index].end.yValues[0] = 1.0;
			if (isxydir) {

				if (!(dircos < 90))
				{
					this.m_lstSupportData[index].end.xValues[1] = nppSize[1];
					this.m_lstSupportData[index].end.yValues[1] = nppSize[2];
				} else {
					this.m_lstSupportData[index].end.xValues[1] = nppSize[2];
					this.m_lstSupportData[index].end.yValues[1] = nppSize[1];

				}
			} else {
				if (isxVdir)// 沿着x方向绘图
				{
					if (!(dircos < 90))
					{
						this.m_lstSupportData[index].end.xValues[1] = nppSize[2];
						this.m_lstSupportData[index].end.yValues[1] = nppSize[1];
					} else {

						this.m_lstSupportData[index].end.xValues[1] = nppSize[1];
						this.m_lstSupportData[index].end.yValues[1] = nppSize[2];
					}
				} else {
					this.m_lstSupportData[index].end.xValues[1] = nppSize[1];
					this.m_lstSupportData[index].end.yValues[1] = nppSize[2];
				}

			}

			this.m_lstSupportData[index].end.code = 1;

			this.m_lstSupportData[index].end.anchor = new Point();
			this.m_lstSupportData[index].end.anchor.setX(0.0);
			this.m_lstSupportData[index].end.anchor.setY(0.0);
			this.m_lstSupportData[index].end.anchor.setZ(-1.0);
			this.m_lstSupportData[index].end.points = this
					.return_3decimalpoint(this.m_lstSupportData[index].end.points);
			this.m_lstSupportData[index].end.unit = index + "/" + id;

		}

	}

	/**
	 * Fills pt1 and pt2 with unit vectors across the axis (m, n, p). For an angle of 0 or more,
	 * the plan heading is (cos, sin) of that angle and z is chosen so the dot product with the
	 * axis is zero; a negative angle gives (0, 0, 1). For axis (1, 0, 1) and angle 0: m = p =
	 * 0.707, z = -1, and the normalised result (0.707, 0, -0.707) is perpendicular. Always returns
	 * 1.
	 */
	public short GetLNormalize(double m, double n, double p, double degree_m,
			double degree_n, Point pt1, Point pt2) {
		double mod = Math.sqrt(m * m + n * n + p * p);
		m = m / mod;
		n = n / mod;
		p = p / mod;

		double radian_m = degree_m * Math.PI / 180;
		double radian_n = degree_n * Math.PI / 180;

		double x1, x2, y1, y2, z1, z2;
		if (radian_m < 0) {
			x1 = 0.0;
			y1 = 0.0;
			z1 = 1.0;
		} else {// 沿着xy计算

			double cm = Math.cos(radian_m);
			double sm = Math.sin(radian_m);
			// A nearly horizontal axis cannot be solved for z, so z stays 0 and the plan heading
			// alone is used.
			if (Math.abs(p) < 0.0001) {
				z1 = 0.0;
			} else {
				z1 = -(cm * m + sm * n) / p;
			}
			x1 = cm;
			y1 = sm;
			mod = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
			x1 = x1 / mod;
			y1 = y1 / mod;
			z1 = z1 / mod;

		}

		if (radian_n < 0) {
			x2 = 0.0;
			y2 = 0.0;
			z2 = 1.0;
		} else {
			double cn = Math.cos(radian_n);
			double sn = Math.sin(radian_n);
			if (Math.abs(p) < 0.0001) {
				z2 = 0.0;
			} else {
				z2 = -(cn * m + sn * n) / p;
			}
			x2 = cn;
			y2 = sn;
			mod = Math.sqrt(x2 * x2 + y2 * y2 + z2 * z2);
			x2 = x2 / mod;
			y2 = y2 / mod;
			z2 = z2 / mod;

		}

		pt1.setX(x1);
		pt1.setY(y1);
		pt1.setZ(z1);

		pt2.setX(x2);
		pt2.setY(y2);
		pt2.setZ(z2);

		return (short) 1;
	}

	/**
	 * Builds flat polygons: each feature's vertices move into model space and all take the top
	 * elevation "顶标高", with "厚度" as scale. Blank or non-positive values become 3.8 and 0.1. The
	 * vertex count goes into count, which getPrismDataRecordStr uses to decide how many points to
	 * write.
	 */
	public void CutGasket() throws EcityException 
	{
		IFeatureClass fc = workspace.getFeatureClass("垫层");

		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));// 判断碰撞的
																			// polygon
		queryFilter.setReturnGeometry(true);

		List<Feature> lstFeature = fc.search(queryFilter);

		if (fc == null || lstFeature.size() == 0)
			return;

		// The array is replaced on each call, one slot per feature found.
		m_lstGasketData = new SectionInfo[lstFeature.size()];

		Envelope4 rect = this.return_RECT_crossPolygon(m_clipReg);// 以这个矩形实行裁切

		DecimalFormat df = new DecimalFormat("#.000");

		for (int index = 0; index < lstFeature.size(); index++) {
			List<Point> polygonPoints = new LinkedList<Point>();
			Feature feature = lstFeature.get(index);
			polygonPoints = feature_returnpoints(feature);

			OrderedStringMap ele = new OrderedStringMap();
			Feature tmp = lstFeature.get(index);
			ele = Transect.feature_return_Att(tmp);
			// 获得ogid,用来区别模型
			String id = ele.entries.get("ogid");
			// 获得顶标高
			String tmpstrTopHeight = ele.entries.get("顶标高");
			if (tmpstrTopHeight.trim().equals(""))
				tmpstrTopHeight = "3.8";

			// After the blank check the value is never empty, so this test only catches numbers of
			// 0 or below: "-1" becomes "3.8".
			if (tmpstrTopHeight.trim().length() > 0
					&& Double.valueOf(tmpstrTopHeight) <= 0)
				tmpstrTopHeight = "3.8";

			String strThickness = ele.entries.get("厚度");
			if (strThickness.trim().equals(""))
				strThickness = "0.1";

			if (strThickness.trim().length() > 0
					&& Double.valueOf(strThickness) <= 0)
				strThickness = "0.1";

			m_lstGasketData[index] = new SectionInfo();
			m_lstGasketData[index].scale = Double.valueOf(strThickness);
			m_lstGasketData[index].count = polygonPoints.size();
			m_lstGasketData[index].points = new Point[polygonPoints.size()];
			for (int pointindex = 0; pointindex < polygonPoints.size(); pointindex++) {
				m_lstGasketData[index].points[pointindex] = new Point();
				m_lstGasketData[index].points[pointindex]
						.setX(polygonPoints.get(pointindex).getX() - rect.minX);
				m_lstGasketData[index].points[pointindex]
						.setZ(-(polygonPoints.get(pointindex).getY() - rect.maxY));
				// y comes from the top elevation: 3.8 gives 3.8 - 24 = -20.2.
				m_lstGasketData[index].points[pointindex]
						.setY(Double.valueOf(tmpstrTopHeight)
								- 24.0);

				m_lstGasketData[index].points[pointindex].setX(Double
						.valueOf(df.format(m_lstGasketData[index].points[pointindex]
								.getX())));
				m_lstGasketData[index].points[pointindex].setY(Double
						.valueOf(df.format(m_lstGasketData[index].points[pointindex]
								.getY())));
				m_lstGasketData[index].points[pointindex].setZ(Double
						.valueOf(df.format(m_lstGasketData[index].points[pointindex]
								.getZ())));
			}
			m_lstGasketData[index].name = "8882055";
			// The label "index/ogid" numbers records by their position in the query result.
			m_lstGasketData[index].label = index + "/" + id;
		}

	}

	/**
	 * Same layout as CutGasket for "承台" features, with a default thickness of 0.5. Here the top
	 * and thickness are parsed before any default applies, so they must be numeric; only values of
	 * 0 or below are replaced.
	 */
	public void CutDado() throws EcityException {
		IFeatureClass fc = workspace.getFeatureClass("承台");

		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));// 判断碰撞的
																			// polygon
		queryFilter.setReturnGeometry(true);

		List<Feature> lstFeature = fc.search(queryFilter);

		if (fc == null || lstFeature.size() == 0)
			return;

		this.m_lstDadoData = new SectionInfo[lstFeature.size()];

		Envelope4 rect = this.return_RECT_crossPolygon(m_clipReg);// 以这个矩形实行裁切

		DecimalFormat df = new DecimalFormat("#.000");

		for (int index = 0; index < lstFeature.size(); index++) {
			List<Point> polygonPoints = new LinkedList<Point>();
			Feature feature = lstFeature.get(index);
			polygonPoints = feature_returnpoints(feature);

			OrderedStringMap ele = new OrderedStringMap();
			Feature tmp = lstFeature.get(index);

			ele = Transect.feature_return_Att(tmp);

			// 获得ogid,用来区别模型
			String id = ele.entries.get("ogid");

			// 获得顶标高
			String tmpstrTopHeight = ele.entries.get("顶标高");
			double dTopHeight = 0;
			dTopHeight = Double.valueOf(tmpstrTopHeight);
			if (dTopHeight <= 0)
				tmpstrTopHeight = "3.8";

			String strThickness = ele.entries.get("厚度");
			double dThickness = 0;
			dThickness = Double.valueOf(strThickness);
			if (dThickness <= 0)
				strThickness = "0.5";

			m_lstDadoData[index] = new SectionInfo();
			m_lstDadoData[index].scale = Double.valueOf(strThickness);
			m_lstDadoData[index].count = polygonPoints.size();
			m_lstDadoData[index].points = new Point[polygonPoints.size()];
			for (int pointindex = 0; pointindex < polygonPoints.size(); pointindex++) {
				m_lstDadoData[index].points[pointindex] = new Point();
				m_lstDadoData[index].points[pointindex]
						.setX(polygonPoints.get(pointindex).getX() - rect.minX);
				m_lstDadoData[index].points[pointindex]
						.setZ(-(polygonPoints.get(pointindex).getY() - rect.maxY));
				m_lstDadoData[index].points[pointindex]
						.setY(Double.valueOf(tmpstrTopHeight)
								- 24.0);

				m_lstDadoData[index].points[pointindex].setX(Double
						.valueOf(df.format(m_lstDadoData[index].points[pointindex]
								.getX())));
				m_lstDadoData[index].points[pointindex].setY(Double
						.valueOf(df.format(m_lstDadoData[index].points[pointindex]
								.getY())));
				m_lstDadoData[index].points[pointindex].setZ(Double
						.valueOf(df.format(m_lstDadoData[index].points[pointindex]
								.getZ())));
			}
			m_lstDadoData[index].name = "10724259";
			m_lstDadoData[index].label = index + "/" + id;
		}
	}

	/**
	 * Each ground beam becomes a two-point line at its mid-height: top "顶标高" minus half of "厚度"
	 * minus 24. Its profile uses width "宽度" and height "厚度". Top 3.8 and thickness 0.4 give y =
	 * 3.8 - 0.2 - 24 = -20.4. Values of 0 or below become 3.8, 0.4 and 0.3, and each field must
	 * parse as a number.
	 */
	public void CutUnGirder() throws EcityException{
		// 获取地梁
		IFeatureClass lyUnGirder = workspace.getFeatureClass("地梁");
		// 计算图形空间范围
		QueryFilter filter = new QueryFilter();
		filter.setGeometry(Vsection.return_polygon(m_clipReg));
		filter.setReturnGeometry(true);
		List<Feature> features = lyUnGirder.search(filter);
		// 记录地梁个数
		int countGirders = 0;
		if (lyUnGirder == null || features.size() == 0)
			return;
		// 申请内存
		m_lstUnGirderData = new PipeProfile[features.size()];
		// 计算轴对齐的矩形
		Envelope4 rtAxis = return_RECT_crossPolygon(m_clipReg);
		// 格式化输出
		DecimalFormat df = new DecimalFormat("#.000");
		// 声明
		Point[] pts;
		OrderedStringMap pAttr;
		for (int i = 0; i < features.size(); i++) {
			pts = Transect.feature_return_pxy(features.get(i));
			pAttr = new OrderedStringMap();
			pAttr = Transect.feature_return_Att(features.get(i));
			String eid = pAttr.entries.get("ogid");
			String top;
			String ht;
			String wth;
			if (Double.valueOf(top = pAttr.entries.get("顶标高")) <= 0)
				top = "3.8";
			if (Double.valueOf(ht = pAttr.entries.get("厚度")) <= 0)
				ht = "0.4";
			if (Double.valueOf(wth = pAttr.entries.get("宽度")) <= 0)
				wth = "0.3";
			
			// 开辟内存
			m_lstUnGirderData[countGirders] = new PipeProfile();
			m_lstUnGirderData[countGirders].points = new Point[2];
			
			// 高程：顶标高减去半个厚度，再减去偏移量
			m_lstUnGirderData[countGirders].points[0] = new Point();
			m_lstUnGirderData[countGirders].points[0].setX(pts[0].getX() - rtAxis.minX);
			// z here is minus the plan y offset from the box minY.
			m_lstUnGirderData[countGirders].points[0].setZ(-(pts[0].getY() - rtAxis.minY));
			m_lstUnGirderData[countGirders].points[0].setY(Double.valueOf(top) - Double.valueOf(ht)/2 - 24.0);
			
			m_lstUnGirderData[countGirders].points[1] = new Point();
			m_lstUnGirderData[countGirders].points[1].setX(pts[1].getX() - rtAxis.minX);
			m_lstUnGirderData[countGirders].points[1].setZ(-(pts[1].getY() - rtAxis.minY));
			m_lstUnGirderData[countGirders].points[1].setY(Double.valueOf(top) - Double.valueOf(ht)/2 - 24.0);
			
			m_lstUnGirderData[countGirders].points[0].setX(Double.valueOf(df.format(m_lstUnGirderData[countGirders].points[0].getX())));
			m_lstUnGirderData[countGirders].points[0].setY(Double.valueOf(df.format(m_lstUnGirderData[countGirders].points[0].getY())));
			m_lstUnGirderData[countGirders].points[0].setZ(Double.valueOf(df.format(m_lstUnGirderData[countGirders].points[0].getZ())));
			m_lstUnGirderData[countGirders].points[1].setX(Double.valueOf(df.format(m_lstUnGirderData[countGirders].points[1].getX())));
			m_lstUnGirderData[countGirders].points[1].setY(Double.valueOf(df.format(m_lstUnGirderData[countGirders].points[1].getY())));
			m_lstUnGirderData[countGirders].points[1].setZ(Double.valueOf(df.format(m_lstUnGirderData[countGirders].points[1].getZ())));
			
			// 内存分配
			m_lstUnGirderData[countGirders].xValues = new double[2];
			m_lstUnGirderData[countGirders].xValues[0] = 1;
			m_lstUnGirderData[countGirders].xValues[1] = Double.valueOf(wth);
			
			m_lstUnGirderData[countGirders].yValues = new double[2];
			m_lstUnGirderData[countGirders].yValues[0] = 1;
			m_lstUnGirderData[countGirders].yValues[1] = Double.valueOf(ht);
			
			m_lstUnGirderData[countGirders].code = 1;
			m_lstUnGirderData[countGirders].anchor = new Point();
			m_lstUnGirderData[countGirders].anchor.setX(1);
			m_lstUnGirderData[countGirders].anchor.setY(0);
			m_lstUnGirderData[countGirders].anchor.setZ(0);
			m_lstUnGirderData[countGirders].code = 1;
			m_lstUnGirderData[countGirders].name = "";
			m_lstUnGirderData[countGirders].unit = countGirders + "/" + eid;
			// 地梁加1
			countGirders++;
		}
	}
	
	
	/**
	 * Collects girders from "管架梁" and "管架预留梁" inside the clip region, with ISylgjl flags aligned
	 * by index. Each girder goes to CutGirder2 with its index; those whose "材质" contains "砼" also
	 * go through CutGirder11 and CutGirder12. The index is how those methods find the girder's
	 * flag.
	 */
	public void CutGirder() throws EcityException {
		// 管架梁
		IFeatureClass lyGirder = workspace.getFeatureClass("管架梁");
		// 管架预留梁
		IFeatureClass lyPreGirder = workspace.getFeatureClass("管架预留梁");
		// 查询条件函数
		QueryFilter filter = new QueryFilter();
		// 设置空间条件
		filter.setGeometry(Vsection.return_polygon(m_clipReg));
		// 是否返回几何
		filter.setReturnGeometry(true);
		List<Feature> features = new LinkedList<Feature>();
		// 检索既有管架要素
		List<Feature> ftsGirder = lyGirder.search(filter);
		// 检索预留管架要素
		List<Feature> ftsPreGirder = lyPreGirder.search(filter);
		if (ftsGirder != null && ftsGirder.size() > 0) {
			for (int i = 0; i < ftsGirder.size(); i++) {
				features.add(ftsGirder.get(i));
				ISylgjl.add(false);
			}
		}
		if (ftsPreGirder != null && ftsPreGirder.size() > 0) {
			for (int i = 0; i < ftsPreGirder.size(); i++) {
				features.add(ftsPreGirder.get(i));
				ISylgjl.add(true);
			}
		}
		if (features.size() > 0) {
			for (int i = 0; i < features.size(); i++) {
				new OrderedStringMap();
				String m = Transect
						.feature_return_Att(features.get(i)).entries
						.get("材质");
				m.trim().contains("钢");
				// 所有管架梁都按钢梁切割
				CutGirder2(features.get(i), i);
				if (m.trim().contains("砼")) {
					CutGirder11(features.get(i), i);
					CutGirder12(features.get(i), i);
				}
			}
		}
	}
	

	/**
	 * Axis-aligned bounding box of the points, starting from the first one. Corners (100,40),
	 * (120,40), (120,60), (100,60) give minX 100, maxX 120, minY 40, maxY 60. An empty array makes
	 * pts[0] throw.
	 */
	public Envelope4 return_RECT_crossPolygon(Point pts[])
	{
		Envelope4 rectCross = new Envelope4();
		rectCross.maxX = pts[0].getX();
		rectCross.minX = pts[0].getX();
		rectCross.maxY = pts[0].getY();
		rectCross.minY = pts[0].getY();
		for (int i = 0; i < pts.length; i++)
		{
			if (pts[i].getX() > rectCross.maxX)
				rectCross.maxX = pts[i].getX();
			if (pts[i].getX() < rectCross.minX)
				rectCross.minX = pts[i].getX();
			if (pts[i].getY() > rectCross.maxY)
				rectCross.maxY = pts[i].getY();
			if (pts[i].getY() < rectCross.minY)
				rectCross.minY = pts[i].getY();
		}
		return rectCross;
	}
	
	/**
	 * Copies every field of the feature's class into the map as field name to string value, in the
	 * order getFields returns them.
	 */
	public OrderedStringMap feature_return_Att(Feature feature)throws EcityException{
		// 返回属性
		OrderedStringMap attr = new OrderedStringMap();
		List<DbMetaField> fs = feature.getFeatureClass().getFields();
		for (int j = 0; j < fs.size(); j++) {
			String fName = fs.get(j).getName();
			String val = feature.getStringValue(fName);
			attr.put(fName, val);
		}
		return attr;
	}
	
	/**
	 * Wraps the points in one ring of one polygon, in the given order; the points are added as
	 * they are, without closing the ring.
	 */
	public Polygon return_polygon(Point pts[]) {
		Polygon poly = new Polygon();
		List<Point> plPts = new LinkedList<Point>();
		for (int i = 0; i < pts.length; i++) {
			plPts.add(pts[i]);
		}
		Ring ring = new Ring();
		ring.setPointArray(plPts);

		LinkedList<Ring> rings = new LinkedList<Ring>();
		rings.add(ring);
		poly.setRings(rings);
		return poly;
	}

	/*
	 * @describe 管廊三维成果输出
	 */
	public void CutGirder11(Feature feture, int count)
			throws EcityException {
	
		// Builds the body of a concrete girder plus optional plates. "梁高程" defaults to 4.6 when
		// blank or not positive. "梁体规格" is required and read as millimetres, with gdg[1] as width
		// and gdg[2] as height. For elevation 5.0 and "300×600", the body centre sits at 5.0 - 0.3
		// - 24 = -19.3.
		new OrderedStringMap();
		OrderedStringMap oSAtt = Transect.feature_return_Att(feture);
		Point ps[] = Transect.feature_return_pxy(feture);
		// k keeps the caller's index for ISylgjl lookups, while count is advanced for each extra
		// record, so every plate gets the next label number.
		int k = count;
		String g_obid = oSAtt.entries.get("ogid");
		double g_gdg = 0.0;
		String t_s[] = null;

		String s_gdg = oSAtt.entries.get("梁高程");
		if (s_gdg.trim().equals("") || (!s_gdg.trim().equals("") && Double.valueOf(s_gdg) <= 0)) {
			g_gdg = 4.6;
		} else {
			g_gdg = Double.valueOf(s_gdg);
		}

		String s_gdsp = oSAtt.entries.get("梁体规格");
		double[] gdg = null;

		if (s_gdsp.trim().equals("")) {
			return;
		}
		t_s = s_gdsp.split("×");
		gdg = new double[t_s.length + 1];
		gdg[0] = t_s.length;
		
		if (t_s.length>0) {
			for (int i=0; i<t_s.length; i++) {
				gdg[i+1] = Double.valueOf(t_s[i]) / 1000;
			}
		}	
				
		Envelope4 env = this.return_RECT_crossPolygon(m_clipReg);
		DecimalFormat dff = new DecimalFormat("#.000"); // 三位小数
		double x1, y1;
		// Both ends are pulled 0.01 toward each other along the beam before use.
		double bet = 0.01;  // 数据层绘制错位
		
		double a0, b0, s;     
		a0 = ps[1].getX() - ps[0].getX();
		b0 = ps[1].getY() - ps[0].getY();
		s  = Math.sqrt(a0*a0+b0*b0);
		a0 = a0 / s;
		b0 = b0 / s;
		
		x1 = ps[0].getX() + bet * a0;
		y1 = ps[0].getY() + bet * b0;
		Point t0sp1 = new Point();
		t0sp1.setX(x1 - env.minX);
		t0sp1.setY(y1 - env.minY);
		
		x1 = ps[1].getX() - bet * a0;
		y1 = ps[1].getY() - bet * b0;
		Point t0sp2 = new Point();
		t0sp2.setX(x1 - env.minX);
		t0sp2.setY(y1 - env.minY);
		
		PipeProfile pff = null;
		pff = new PipeProfile();
		pff.points = new Point[2];
		pff.points[0] = new Point();
		pff.points[1] = new Point();
		pff.points[0].setX(t0sp1.getX());
		pff.points[0].setY(g_gdg - gdg[2] / 2 - 24.0);   // 高程整体下移 24.0
		pff.points[0].setZ(-t0sp1.getY());                      // 向下为负
		pff.points[1].setX(t0sp2.getX());
		pff.points[1].setY(g_gdg - gdg[2] / 2 - 24.0);
		pff.points[1].setZ(-t0sp2.getY());
		
		pff.points[0].setX(Double.valueOf(dff.format(pff.points[0].getX())));
		pff.points[0].setY(Double.valueOf(dff.format(pff.points[0].getY())));
		pff.points[0].setZ(Double.valueOf(dff.format(pff.points[0].getZ())));
		
		pff.points[1].setX(Double.valueOf(dff.format(pff.points[1].getX())));
		pff.points[1].setY(Double.valueOf(dff.format(pff.points[1].getY())));
		pff.points[1].setZ(Double.valueOf(dff.format(pff.points[1].getZ())));
		
		if (!ISylgjl.get(count))
			pff.name = "16711680";
		else
			pff.name = redcolor;
		
		pff.xValues = new double[2];   // 梁外轮廓
		pff.xValues[0] = 1;
		pff.xValues[1] = gdg[1];
		
		pff.yValues = new double[2];
		pff.yValues[0] = 1;
		pff.yValues[1] = gdg[2];
		
		pff.code = 1;
		pff.anchor = new Point();
		pff.anchor.setX(1);
		pff.anchor.setY(0);
		pff.anchor.setZ(0);
		pff.unit = count + "/" + g_obid;
		count = count + 1;

		m_lstGirderData.add(pff);

		// arc is the girder's plan heading. Vertical and horizontal lines get exact values;
		// otherwise it is atan of the slope, which lies between -90 and 90 degrees whichever end
		// comes first.
		double arc;
		if (Math.abs(ps[0].getX() - ps[1].getX()) < 1e-3) { // 两个点构成垂线的情况
			if (ps[1].getY() > ps[0].getY()) {
				arc = Math.PI / 2;
			} else {
				arc = 3 * Math.PI / 2;
			}
		} else if (Math.abs(ps[0].getY() - ps[1].getY()) < 1e-3) { // 两个点构成水平线的情况
			if (ps[1].getX() > ps[0].getX()) {
				arc = 0;
			} else {
				arc = Math.PI;
			}
		} else {
			arc = Math.atan((ps[1].getY() - ps[0].getY()) / (ps[1].getX() - ps[0].getX()));
		}

		String m_dgsp = oSAtt.entries.get("顶埋件类型");     // 顶埋件类型
		String d_bfsp = oSAtt.entries.get("底埋件类型");		// 用来判断是否有底埋件
		String dgsp = oSAtt.entries.get("底埋件规格");
		String[] temppp = null;
		double[] dgs = new double[1];
		// Both spec arrays start with one zero element. When a spec is blank its count stays 0,
		// and the plate tests below that need a count of 2 fail.
		double[] c_mjzgg = new double[1];

		if (!dgsp.trim().equals("")) {
			temppp = dgsp.split("×");
			dgs = new double[temppp.length + 1];
			dgs[0] = temppp.length;
			for (int i=0; i<temppp.length; i++) {
				dgs[i+1] = Double.valueOf(temppp[i]) / 1000;
			}
		}

		String s_mjzlx = oSAtt.entries.get("侧埋件类型");
		String s_mjzgg = oSAtt.entries.get("侧埋件规格");
		if (!s_mjzgg.trim().equals("")) {
			temppp = s_mjzgg.split("×");
			c_mjzgg = new double[temppp.length + 1];
			c_mjzgg[0] = temppp.length;
			for (int i=0; i<temppp.length; i++) {
				c_mjzgg[i+1] = Double.valueOf(temppp[i]) / 1000;
			}
		}
		
		Point tmp1[] = null;
		Point tmp2[] = null;
		// Top plate: a rectangle at the girder top with corners half the width to each side of
		// both pulled-in ends, in the order left-start, right-start, right-end, left-end.
		if (m_dgsp.length() > 0) {
			tmp1 = new Point[4];
			tmp1[0] = new Point();
			tmp1[1] = new Point();
			tmp1[2] = new Point();
			tmp1[3] = new Point();
			
			tmp1[0].setX(t0sp1.getX() + gdg[1] * Math.cos(arc + Math.PI/2) / 2);
			tmp1[0].setY((Double)g_gdg-24.0);
			tmp1[0].setZ(-(t0sp1.getY() + gdg[1] * Math.sin(arc + Math.PI/2) / 2));
			
			tmp1[1].setX(t0sp1.getX() + gdg[1] * Math.cos(arc - Math.PI/2) / 2);
			tmp1[1].setY((Double)g_gdg-24.0);
			tmp1[1].setZ(-(t0sp1.getY() + gdg[1] * Math.sin(arc - Math.PI/2) / 2));

			tmp1[2].setX(t0sp2.getX() + gdg[1] * Math.cos(arc - Math.PI/2) / 2);
			tmp1[2].setY((Double)g_gdg-24.0);
			tmp1[2].setZ(-(t0sp2.getY() + gdg[1] * Math.sin(arc - Math.PI/2) / 2));

			tmp1[3].setX(t0sp2.getX() + gdg[1] * Math.cos(arc + Math.PI/2) / 2);
			tmp1[3].setY((Double)g_gdg-24.0);
			tmp1[3].setZ(-(t0sp2.getY() + gdg[1] * Math.sin(arc + Math.PI/2) / 2));
			
			tmp1 = return_3decimalpoint(tmp1);
			LinePoints m_lp = new LinePoints();
			m_lp.points = tmp1;
			if (!ISylgjl.get(k))
				m_lp.name = "16711680";
			else
				m_lp.name = redcolor;
			
			m_lp.label = count + "/" + g_obid;
			count = count + 1;
			m_lstCoverSteelData.add(m_lp); 
		}

		// A bottom plate is built only when "底埋件类型" is set and "底埋件规格" has exactly two numbers. It
		// is centred on the girder midpoint, spans dgs[2] along the beam and sits at the girder's
		// underside elevation.
		if (d_bfsp.length() > 0 && dgs[0] == 2) { // 模拟底抱箍
			// 计算中点
			t0sp1.setX((ps[0].getX() + ps[1].getX()) / 2);
			t0sp1.setY((ps[0].getY() + ps[1].getY()) / 2);
			
			t0sp2.setX(t0sp1.getX() + dgs[2] * Math.cos(arc) / 2);
			t0sp2.setY(t0sp1.getY() + dgs[2] * Math.sin(arc) / 2);
			
			t0sp1.setX(t0sp1.getX() - dgs[2] * Math.cos(arc) / 2);
			t0sp1.setY(t0sp1.getY() - dgs[2] * Math.sin(arc) / 2);
			
			tmp1 = new Point[4];
			tmp1[0] = new Point();
			tmp1[1] = new Point();
			tmp1[2] = new Point();
			tmp1[3] = new Point();
			
			tmp1[0].setX(t0sp1.getX() + dgs[1] * Math.cos(arc + Math.PI/2) - env.minX);
			tmp1[0].setY((Double)g_gdg - gdg[2] - 24.0);
			tmp1[0].setZ(-(t0sp1.getY() + dgs[1] * Math.sin(arc + Math.PI/2) / 2 - env.minY));
			
			tmp1[1].setX(t0sp1.getX() + dgs[1] * Math.cos(arc - Math.PI/2) - env.minX);
			tmp1[1].setY((Double)g_gdg - gdg[2] - 24.0);
			tmp1[1].setZ(-(t0sp1.getY() + dgs[1] * Math.sin(arc - Math.PI/2) / 2 - env.minY));

			tmp1[2].setX(t0sp2.getX() + dgs[1] * Math.cos(arc - Math.PI/2) - env.minX);
			tmp1[2].setY((Double)g_gdg - gdg[2] - 24.0);
			tmp1[2].setZ(-(t0sp2.getY() + dgs[1] * Math.sin(arc - Math.PI/2) / 2 - env.minY));

			tmp1[3].setX(t0sp2.getX() + dgs[1] * Math.cos(arc + Math.PI/2) - env.minX);
			tmp1[3].setY((Double)g_gdg - gdg[2] - 24.0);
			tmp1[3].setZ(-(t0sp2.getY() + dgs[1] * Math.sin(arc + Math.PI/2) / 2 - env.minY));

			// 坐标保留三位小数
			tmp1 = this.return_3decimalpoint(tmp1);
			LinePoints m_lp = new LinePoints();
			m_lp.points = tmp1;
			if (!ISylgjl.get(k))
				m_lp.name = "16711680";
			else
				m_lp.name = redcolor; 
			m_lp.label = count + "/" + g_obid;
			count=count+1;
			m_lstCoverSteelData.add(m_lp);
		}

		// Side plates need a set type, a two-number "侧埋件规格" and a positive elevation. Two
		// four-point outlines are appended, each with the next label number.
		if (s_mjzlx.length() > 0 && c_mjzgg[0] == 2&& (Double) g_gdg>0) {// 侧抱箍
			// 计算中点
			t0sp1.setX((ps[0].getX() + ps[1].getX()) / 2);
			t0sp1.setY((ps[0].getY() + ps[1].getY()) / 2);
			
			t0sp2.setX(t0sp1.getX() + gdg[1] * Math.cos(arc - Math.PI) / 2);
			t0sp2.setY(t0sp1.getY() + gdg[1] * Math.sin(arc - Math.PI) / 2);
			
			tmp1 = new Point[4];
			tmp1[0] = new Point();
			tmp1[1] = new Point();
			tmp1[2] = new Point();
			tmp1[3] = new Point();
			
			tmp1[0].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc +Math.PI) / 2 - env.minX);
			tmp1[0].setY(((Double)0.0 + c_mjzgg[2]/2) - 24.0);
			tmp1[0].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc + Math.PI) / 2 - env.minY));
			
			tmp1[1].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc) / 2 - env.minX);
			tmp1[1].setY(((Double)0.0 + c_mjzgg[2]/2) - 24.0);
			tmp1[1].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc ) / 2 - env.minY));

			tmp1[2].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc ) / 2 - env.minX);
			tmp1[2].setY(((Double)0.0 - c_mjzgg[2]/2) - 24.0);
			tmp1[2].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc) / 2 - env.minY));

			tmp1[3].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc +Math.PI) / 2 - env.minX);
			tmp1[3].setY(((Double)0.0 - c_mjzgg[2]/2) - 24.0);
			tmp1[3].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc +Math.PI) / 2 - env.minY));

			// 坐标保留三位小数
			tmp1 = this.return_3decimalpoint(tmp1);
			LinePoints m_lp = new LinePoints();
			m_lp.points = tmp1;
			if (!ISylgjl.get(k))
				m_lp.name = "16711680";
			else
				m_lp.name = redcolor;
			m_lp.label = count + "/" + g_obid;
			count = count + 1;
			m_lstCoverSteelData.add(m_lp); 

			t0sp2.setX(t0sp1.getX() + gdg[1] * Math.cos(arc + Math.PI) / 2);
			t0sp2.setY(t0sp1.getY() + gdg[1] * Math.sin(arc + Math.PI) / 2);
			
			tmp2 = new Point[4];
			tmp2[0] = new Point();
			tmp2[1] = new Point();
			tmp2[2] = new Point();
			tmp2[3] = new Point();
					
			tmp2[0].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc +Math.PI) / 2 - env.minX);
			tmp2[0].setY(((Double)0.0 + c_mjzgg[2]/2) - 24.0);
			tmp2[0].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc + Math.PI) / 2 - env.minY));
			
			tmp2[1].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc) / 2 - env.minX);
			tmp2[1].setY(((Double)0.0 + c_mjzgg[2]/2) - 24.0);
			tmp2[1].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc ) / 2 - env.minY));

			tmp2[2].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc ) / 2 - env.minX);
			tmp2[2].setY(((Double)0.0 - c_mjzgg[2]/2) - 24.0);
			tmp2[2].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc) / 2 - env.minY));

			tmp2[3].setX(t0sp2.getX() + c_mjzgg[1] * Math.cos(arc +Math.PI) / 2 - env.minX);
			tmp2[3].setY(((Double)0.0 - c_mjzgg[2]/2) - 24.0);
			tmp2[3].setZ(-(t0sp2.getY() + c_mjzgg[1] * Math.sin(arc +Math.PI) / 2 - env.minY));

			// 坐标保留三位小数
			tmp2 = this.return_3decimalpoint(tmp2);
			m_lp = new LinePoints();
			m_lp.points = tmp2;
			if (!ISylgjl.get(k))
				m_lp.name = "16711680";
			else
				m_lp.name = redcolor;
			m_lp.label = count + "/" + g_obid;
			m_lstCoverSteelData.add(m_lp); 
		}
	}
	
	/**
	 * Builds a three-part girder from a four-number millimetre spec: "梁体规格" when "是否梁边" is blank
	 * or not positive, "梁边规格" when it is 1. Other counts or flag values return without a record.
	 * Elevation 5 with 400×200×10×16 gives three strips: 0.2 by 0.016 at 5 - 0.008 - 24, 0.01 by
	 * 0.4 at 5 - 0.2 - 24, and 0.2 by 0.016 at 5 - 0.4 - 24.
	 */
	public void CutGirder2(Feature feture, int count)
			throws EcityException {
		new OrderedStringMap();
		OrderedStringMap oSAtt = Transect.feature_return_Att(feture);
		Point ps[] = Transect.feature_return_pxy(feture);
		Envelope4 env = this.return_RECT_crossPolygon(m_clipReg);
		int k = count;
		// 解析属性项参数
		String g_obid = oSAtt.entries.get("ogid");
		double g_gdg = 0.0;
		String s_gdg = oSAtt.entries.get("梁高程");
		if (s_gdg.trim().equals("") || (!s_gdg.trim().equals("") && Double.valueOf(s_gdg) <= 0)) {
			g_gdg = 4.6;
		} else {
			g_gdg = Double.valueOf(s_gdg);
		}

		int s_sfbbj = 0;
		String s_bianbj = oSAtt.entries.get("是否梁边");
		// "是否梁边" is parsed as an integer, so a value such as "1.0" throws.
		if (s_bianbj.trim().equals("") || (!s_bianbj.trim().equals("") && Integer.valueOf(s_bianbj) <= 0)) {
			s_sfbbj = 0;
		} else {
			s_sfbbj = Integer.valueOf(s_bianbj);
		}

		double[] gdg;
		if (s_sfbbj == 0) {
			String t_s[] = null;
			String s_gdsp = oSAtt.entries.get("梁体规格");
			if (s_gdsp.trim().equals("")) {
				return;
			}
			 {
				t_s = s_gdsp.split("×");
				gdg = new double[t_s.length + 1];
				gdg[0] = t_s.length;
				if (t_s.length == 4) {
					for (int i=0; i<t_s.length; i++) {
						gdg[i+1] = Double.valueOf(t_s[i]) / 1000;
					}				
				} else {
					return;
				}
			}			
		} else if (s_sfbbj == 1) {
			String s_bbgg = oSAtt.entries.get("梁边规格");
			String t_s[] = null;
			double[] b_gdg;
			if (s_bbgg.trim().equals("")) {
				return;
			}
			{
				t_s = s_bbgg.split("×");
				b_gdg = new double[t_s.length + 1];
				b_gdg[0] = t_s.length;
				if (t_s.length == 4) {
					for (int i=0; i<t_s.length; i++) {
						b_gdg[i+1] = Double.valueOf(t_s[i]) / 1000;
					}				 
				} else {
					return;
				}
			}
			gdg = b_gdg;
		} else {
			return;
		}		

		StyleSet mdp = new StyleSet();
		mdp.first.points = new Point[2];
		mdp.first.points[0] = new Point();
		mdp.first.points[0].setX(ps[0].getX() - env.minX);
		mdp.first.points[0].setY(g_gdg - gdg[4]/2 - 24.0);
		mdp.first.points[0].setZ(-(ps[0].getY() - env.minY));

		mdp.first.points[1] = new Point();
		mdp.first.points[1].setX(ps[1].getX() - env.minX);
		mdp.first.points[1].setY(g_gdg - gdg[4]/2 - 24.0);
		mdp.first.points[1].setZ(-(ps[1].getY() - env.minY));

		if (!ISylgjl.get(k))
			mdp.first.name = "16711680";
		else
			mdp.first.name = redcolor;
		// 根据高度进行划分梁体
		mdp.first.xValues = new double[2];
		mdp.first.xValues[0] = 1;
		mdp.first.xValues[1] = gdg[2];
		mdp.first.yValues = new double[2];
		mdp.first.yValues[0] = 1;
		mdp.first.yValues[1] = gdg[4];
		mdp.first.code = 1;
		mdp.first.anchor = new Point();
		mdp.first.anchor.setX(1);
		mdp.first.anchor.setY(0);
		mdp.first.anchor.setZ(0);
		// The three parts are labelled count, count + 1 and count + 2, while colour still comes
		// from the original index k.
		mdp.first.unit = count + "/" + g_obid;
		count=count+1;

		mdp.first.points = this.return_3decimalpoint(mdp.first.points);

		mdp.second.points = new Point[2];
		mdp.second.points[0] = new Point();
		mdp.second.points[0].setX(ps[0].getX() - env.minX);
		mdp.second.points[0].setY(g_gdg - gdg[1]/2 - 24.0);
		mdp.second.points[0].setZ(-(ps[0].getY() - env.minY));

		mdp.second.points[1] = new Point();
		mdp.second.points[1].setX(ps[1].getX() - env.minX);
		mdp.second.points[1].setY(g_gdg - gdg[1]/2 - 24.0);
		mdp.second.points[1].setZ(-(ps[1].getY() - env.minY));

		if (!ISylgjl.get(k))
			mdp.second.name = "16711680";
		else
			mdp.second.name = redcolor;
		// 根据高度进行划分梁体
		mdp.second.xValues = new double[2];
		mdp.second.xValues[0] = 1;
		mdp.second.xValues[1] = gdg[3];
		mdp.second.yValues = new double[2];
		mdp.second.yValues[0] = 1;
		mdp.second.yValues[1] = gdg[1];
		mdp.second.code = 1;
		mdp.second.anchor = new Point();
		mdp.second.anchor.setX(1);
		mdp.second.anchor.setY(0);
		mdp.second.anchor.setZ(0);
		mdp.second.unit = count + "/" + g_obid;
		count=count+1;

		// 坐标保留三位小数
		mdp.second.points = this.return_3decimalpoint(mdp.second.points);

		mdp.third.points = new Point[2];
		mdp.third.points[0] = new Point();
		mdp.third.points[0].setX(ps[0].getX() - env.minX);
		mdp.third.points[0].setY(g_gdg - gdg[1] - 24.0);
		mdp.third.points[0].setZ(-(ps[0].getY() - env.minY));

		mdp.third.points[1] = new Point();
		mdp.third.points[1].setX(ps[1].getX() - env.minX);
		mdp.third.points[1].setY(g_gdg - gdg[1] - 24.0);
		mdp.third.points[1].setZ(-(ps[1].getY() - env.minY));

		if (!ISylgjl.get(k))
			mdp.third.name = "16711680";
		else
			mdp.third.name = redcolor;
		// 根据高度进行划分梁体
		mdp.third.xValues = new double[2];
		mdp.third.xValues[0] = 1;
		mdp.third.xValues[1] = gdg[2];
		mdp.third.yValues = new double[2];
		mdp.third.yValues[0] = 1;
		mdp.third.yValues[1] = gdg[4];
		mdp.third.code = 1;
		mdp.third.anchor = new Point();
		mdp.third.anchor.setX(1);
		mdp.third.anchor.setY(0);
		mdp.third.anchor.setZ(0);
		mdp.third.unit = count + "/" + g_obid;

		// 坐标保留三位小数
		mdp.third.points = this.return_3decimalpoint(mdp.third.points);
		m_lstGirderData2.add(mdp);
	}

	/**
	 * Runs only for features with "是否梁边" set to something other than 0. Its PolyPair startPoints
	 * are the four plan corners at beam elevation; endPoints lie below them, dropped by spec value
	 * 2 at the first end and value 3 at the second. Elevation 4.6 with "250×500×200" puts the tops
	 * at -19.4 and the bottoms at -19.9 and -19.6.
	 */
	public void CutGirder12(Feature FourGirder,int gde1id) throws EcityException { // 12点桥梁

		OrderedStringMap configItems = Transect.feature_return_Att(FourGirder);
		String	GLineFlag = configItems.entries.get("是否梁边");
		if (GLineFlag == null||GLineFlag.trim().equals("")||GLineFlag.trim().equals("0"))
			return;
		String ogid=configItems.entries.get("ogid");

		OrderedStringMap Four_road_att;
		String Four_beamheight_s, Four_righttriangle_s;
		Four_road_att = Transect.feature_return_Att(FourGirder);
		Point[] Four_pxy;
		Four_pxy = Transect.feature_return_pxy(FourGirder); // 每一个梁支点
		double Four_beamheight;

		Four_beamheight_s = Four_road_att.entries.get("梁高程");

		if (Four_beamheight_s.trim().equals("")||(!Four_beamheight_s.trim().equals("")&&Double.valueOf(Four_beamheight_s)<=0))
			Four_beamheight = 4.6; // 梁高程
		else
			Four_beamheight = Double.valueOf(Four_beamheight_s);
		Four_righttriangle_s = Four_road_att.entries.get("梁边规格");
		if (Four_righttriangle_s.trim().equals(""))
			return;

		double	Four_righttriangle13[]=new double[Four_righttriangle_s.split("×").length+1], startAngle;
		String[]x1;
		x1=Four_righttriangle_s.split("×");
		Four_righttriangle13[0]=x1.length;
		// A spec made only of "×" splits into nothing and falls back to 0.25, 0.5 and 0.2.
		if(x1.length>0)
		{
			for(int i=0;i<x1.length;i++)
				Four_righttriangle13[i+1]=Double.valueOf(x1[i])/1000;
		}
		else
		{
			Four_righttriangle13[0]=3;
			Four_righttriangle13[1]=0.25;
			Four_righttriangle13[2]=0.5;
			Four_righttriangle13[3]=0.2;
		}
		
		Envelope4 bounds = this.return_RECT_crossPolygon(m_clipReg);

		// 统计一下梁的方向作为构成梁规格的依据
		if (Math.abs(Four_pxy[0].getX() - Four_pxy[1].getX()) < 0.001) {
			if (Four_pxy[0].getY() > Four_pxy[1].getY()) {
				startAngle = 3 * Math.PI / 2;
			} else {
				startAngle = Math.PI / 2;

			}
		} else if (Math.abs(Four_pxy[0].getY() - Four_pxy[1].getY()) < 0.001) {
			if (Four_pxy[1].getX() > Four_pxy[0].getX()) {
				startAngle = 0;
			} else {
				startAngle = Math.PI;
			}
		} else {

			startAngle = Math.atan((Four_pxy[1].getY() - Four_pxy[0].getY())
					/ (Four_pxy[1].getX() - Four_pxy[0].getX()));

		}
		
		Point p1 = new Point(), p2 = new Point();
		// p1 and p2 sit half of the first spec value to either side of the first vertex. At the
		// second vertex the sides are swapped, so the four startPoints go round the outline.
		p1.setX(Four_pxy[0].getX() + Four_righttriangle13[1] * Math.cos((startAngle + Math.PI / 2)) / 2);
		p1.setY(Four_pxy[0].getY() + Four_righttriangle13[1] * Math.sin((startAngle + Math.PI / 2)) / 2);
		p2.setX(Four_pxy[0].getX() + Four_righttriangle13[1] * Math.cos((startAngle - Math.PI / 2)) / 2);
		p2.setY(Four_pxy[0].getY() + Four_righttriangle13[1] * Math.sin((startAngle - Math.PI / 2)) / 2);


		PolyPair pos=new PolyPair();
		
		pos.startPoints = new Point[4];
		pos.startPoints[0] = new Point();

		pos.startPoints[0].setX(p1.getX() - bounds.minY);
		pos.startPoints[0].setZ(-(p1.getY() - bounds.maxY));
		pos.startPoints[0].setY(Four_beamheight - 24.0); // 高程换算为相对基准面(24.0)的高度

		pos.startPoints[1] = new Point();

		pos.startPoints[1].setX(p2.getX() - bounds.minY);
		pos.startPoints[1].setZ(-(p2.getY() - bounds.maxY));
		pos.startPoints[1].setY(Four_beamheight - 24.0);
		
		p1.setX(Four_pxy[1].getX() + Four_righttriangle13[1] * Math.cos((startAngle - Math.PI / 2)) / 2);
		p1.setY(Four_pxy[1].getY() + Four_righttriangle13[1] * Math.sin((startAngle - Math.PI / 2)) / 2);
		p2.setX(Four_pxy[1].getX() + Four_righttriangle13[1] * Math.cos((startAngle + Math.PI / 2)) / 2);
		p2.setY(Four_pxy[1].getY() + Four_righttriangle13[1] * Math.sin((startAngle + Math.PI / 2)) / 2);

		pos.startPoints[2] = new Point();

		pos.startPoints[2].setX(p1.getX() - bounds.minY);
		pos.startPoints[2].setZ(-(p1.getY() - bounds.maxY)); // 转换空间坐标x,z分量，并计算在正截面的相对位置
		pos.startPoints[2].setY(Four_beamheight - 24.0);
		
		pos.startPoints[3] = new Point();

		pos.startPoints[3].setX(p2.getX() - bounds.minY); // 转换空间坐标x,z分量，并计算在正截面的相对位置
		pos.startPoints[3].setZ(-(p2.getY() - bounds.maxY));
		pos.startPoints[3].setY(Four_beamheight - 24.0);

		pos.endPoints = new Point[4];//下部梁三角
		pos.endPoints[0] = new Point();
		pos.endPoints[0].setX(pos.startPoints[0].getX());
		pos.endPoints[0].setZ(pos.startPoints[0].getZ());
		pos.endPoints[0].setY(Four_beamheight - Four_righttriangle13[2]- 24.0);
		pos.endPoints[1] = new Point();
		pos.endPoints[1].setX(pos.startPoints[1].getX());
		pos.endPoints[1].setZ(pos.startPoints[1].getZ());
		pos.endPoints[1].setY(Four_beamheight - Four_righttriangle13[2]- 24.0);

		pos.endPoints[2] = new Point();
		pos.endPoints[2].setX(pos.startPoints[2].getX());
		pos.endPoints[2].setZ(pos.startPoints[2].getZ());
		pos.endPoints[2].setY(Four_beamheight - Four_righttriangle13[3]- 24.0);
		pos.endPoints[3] = new Point();
		pos.endPoints[3].setX(pos.startPoints[3].getX());
		pos.endPoints[3].setZ(pos.startPoints[3].getZ());
		pos.endPoints[3].setY(Four_beamheight - Four_righttriangle13[3]- 24.0);
		
		pos.startPoints=return_3decimalpoint(pos.startPoints);
			
		pos.endPoints=return_3decimalpoint(pos.endPoints);
		
		// startLabel carries the colour and endLabel the "index/ogid" name;
		// getTrapeGirderDataRecordStr writes them in that order after the points.
		if(!ISylgjl.get(gde1id))
			pos.startLabel="16711680";
	
		else
			pos.startLabel=redcolor;
		
		pos.endLabel=gde1id+"/"+ogid;
		// After the increment, the top plate is labelled index + 1, while gde1id - 1 still finds
		// the feature's own ISylgjl flag.
		gde1id++;
	
		m_lstGirderData1.add(pos);
		
		// A top plate is added when "顶埋件类型" is not empty, using the same four corners as
		// startPoints at the beam elevation.
		if(Four_road_att.entries.get("顶埋件类型").length()>0)
		{
			LinePoints coverSteel=new LinePoints();
			coverSteel.points=new Point[4];
	
			coverSteel.points[0]=new Point();
			coverSteel.points[1]=new Point();
			coverSteel.points[2]=new Point();
			coverSteel.points[3]=new Point();
	
			coverSteel.points[0].setX(Four_pxy[0].getX()+Four_righttriangle13[1]* Math.cos((startAngle+ Math.PI/2))/2 - bounds.minY);
			coverSteel.points[0].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[0].setZ(-(Four_pxy[0].getY()+Four_righttriangle13[1]* Math.sin((startAngle+ Math.PI/2))/2 - bounds.maxY));
	
			coverSteel.points[1].setX(Four_pxy[0].getX()+Four_righttriangle13[1]* Math.cos((startAngle- Math.PI/2))/2 - bounds.minY);
			coverSteel.points[1].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[1].setZ(-(Four_pxy[0].getY()+Four_righttriangle13[1]* Math.sin((startAngle- Math.PI/2))/2 - bounds.maxY));
	
			coverSteel.points[2].setX(Four_pxy[1].getX()+Four_righttriangle13[1]* Math.cos((startAngle- Math.PI/2))/2 - bounds.minY);
			coverSteel.points[2].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[2].setZ(-(Four_pxy[1].getY()+Four_righttriangle13[1]* Math.sin((startAngle- Math.PI/2))/2 - bounds.maxY));
	
			coverSteel.points[3].setX(Four_pxy[1].getX()+Four_righttriangle13[1]* Math.cos((startAngle+ Math.PI/2))/2 - bounds.minY);
			coverSteel.points[3].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[3].setZ(-(Four_pxy[1].getY()+Four_righttriangle13[1]* Math.sin((startAngle+ Math.PI/2))/2 - bounds.maxY));
	
			if(!ISylgjl.get(gde1id-1))
	
				coverSteel.name="16711680";
	
			else
	
				coverSteel.name=redcolor;
	
			coverSteel.label=gde1id+"/"+ogid;
	
			m_lstCoverSteelData.add(coverSteel);

		}
		
	
	}
	
	public void CutSmallPoleNew()
	{
	
	}
	
	/**
	 * Each "桁架小立柱" feature becomes three vertical lines at its plan point, from "柱底高程" up to the
	 * larger of "柱顶高程" and the reserved height. First and third use spec values 4 and 2, second
	 * uses values 1 and 3. Width and height swap when "柱方向" is 90 or more.
	 */
	public void CutSmallPole() throws EcityException
	{
		IFeatureClass	SmallPole;
		double poleheight=0.0;
		List           featureList               =null;
		
		SmallPole  =  workspace.getFeatureClass("桁架小立柱");
		QueryFilter qf   = new QueryFilter();
		qf.setGeometry(Vsection.return_polygon(m_clipReg));
		qf.setReturnGeometry(true);
		featureList = SmallPole.search(qf);
		if (SmallPole == null||featureList.size()==0)  
			return;
	
		Envelope4 bounds = return_RECT_crossPolygon(m_clipReg);
		// The array is replaced on each call, one StyleSet per column found.
		m_lstSmallPoleData = new StyleSet[featureList.size()];
		
		
		String 					fg_data_Att_str;
		String 					ogid;
		
		for (int k=0;k<featureList.size();k++)
		{
			Point[] fg_pxy = Transect.feature_return_pxy((Feature)featureList.get(k));
	
			OrderedStringMap configItems      = new OrderedStringMap();
			Feature fea = (Feature)featureList.get(k);
			configItems = Transect.feature_return_Att(fea);
			ogid=configItems.entries.get("ogid");
			String fg_yetaobeam=configItems.entries.get("预留梁高程");
			if(!fg_yetaobeam.trim().equals(""))
				poleheight=Double.valueOf(fg_yetaobeam);//预留梁高程；不小于柱顶高程时作为柱结束点的高程

			String        fg_poleheight_s =configItems.entries.get("柱顶高程");
			double        fg_poleheight;
			// Only a number of 0 or below is replaced, by 12 here and by 3.8 for the bottom; a
			// blank string reaches Double.valueOf and throws.
			if(fg_poleheight_s!=null&&!fg_poleheight_s.trim().equals("")&&Double.valueOf(fg_poleheight_s)<=0)
				fg_poleheight=12;//柱顶高程
			else
				fg_poleheight=Double.valueOf(fg_poleheight_s);
			String        fg_polebottom_s =configItems.entries.get("柱底高程");
			double        fg_polebottom;
			if(fg_polebottom_s!=null&&!fg_polebottom_s.trim().equals("")&&Double.valueOf(fg_polebottom_s)<=0)
				fg_polebottom=3.8;//柱底高程
			else
				fg_polebottom=Double.valueOf(fg_polebottom_s);
		
			
			String[]x;

			Double	polespec13[];
			// Spec values are millimetres split on "×", with the count in element 0. A missing or
			// empty spec uses [4, 0.15, 0.15, 0.01, 0.008], the same numbers "150×150×10×8" would
			// give.
			if(configItems.entries.get("柱规格")!=null&&!configItems.entries.get("柱规格").equals(""))
			{	
				fg_data_Att_str = configItems.entries.get("柱规格");//规格
				x=fg_data_Att_str.split("×");
				polespec13=new Double[x.length+1];
				polespec13[0]=(double)x.length;
				if(x.length>0)
				{
					for(int i=0;i<x.length;i++)
					{
						polespec13[i+1]=(Double.valueOf(x[i].trim())/1000);
					}
				}
				else
				{
					polespec13=new Double[5];
					polespec13[0]=4.0;
					polespec13[1]=0.15;
					polespec13[2]=0.15;
					polespec13[3]=0.01;
					polespec13[4]=0.008;
				}
			}
			else
			{
				polespec13=new Double[5];
				polespec13[0]=4.0;
				polespec13[1]=0.15;
				polespec13[2]=0.15;
				polespec13[3]=0.01;
				polespec13[4]=0.008;
			}

			String fg_direction=configItems.entries.get("柱方向");
			double fg_direction_d;
			// A blank, zero or negative direction is treated as 0, so the first size order is
			// used.
			if(fg_direction==null||fg_direction.trim().equals("")||Double.valueOf(fg_direction)<=0)
				fg_direction_d = 0.0;
			else
				fg_direction_d = Double.valueOf(fg_direction);//方向Z轴的角度

			
			Point p1=new Point();
			p1.setX(fg_pxy[0].getX() - bounds.minY);
			p1.setY(fg_pxy[0].getY() - bounds.maxY);
			this.m_lstSmallPoleData[k] = new StyleSet();

			this.m_lstSmallPoleData[k].first.points = new Point[2];//小立柱一个


				for (int j = 0; j < 2; j++) 
				{
					this.m_lstSmallPoleData[k].first.points[j] = new Point();
					
					this.m_lstSmallPoleData[k].first.points[j].setX(p1.getX());
					this.m_lstSmallPoleData[k].first.points[j].setZ(-p1.getY()); // 转换空间坐标x,z分量，并计算在正截面的相对位置
					this.m_lstSmallPoleData[k].first.points[j].setY(fg_poleheight - 24.0); // 高程换算为相对基准面(24.0)的高度
					if (j == 1)
					{//结束点
						// When the reserved height is not below the column top, the column is
						// extended to it: top 12 and reserved 13.5 give an end y of 13.5 - 24 =
						// -10.5.
						if(poleheight>=fg_poleheight)
							this.m_lstSmallPoleData[k].first.points[j].setY(poleheight-24.0);//需留洞
						else
							this.m_lstSmallPoleData[k].first.points[j].setY(fg_poleheight - 24.0);
					}
					else//开始点
					{
						this.m_lstSmallPoleData[k].first.points[j].setY(fg_polebottom - 24.0);
					}
				}
				
				this.m_lstSmallPoleData[k].first.name = "16711680";//边线
				
				
				// The three parts are labelled k + 1, k + 2 and k + 2, each followed by the ogid.
				this.m_lstSmallPoleData[k].first.unit = k+1 + "/" +ogid;
				this.m_lstSmallPoleData[k].first.xValues= new double[2];
				this.m_lstSmallPoleData[k].first.yValues= new double[2];
			
				this.m_lstSmallPoleData[k].first.xValues[0]= 100/100;
				this.m_lstSmallPoleData[k].first.yValues[0]= 100/100;
				
				if (fg_direction_d < 90) 
				{// 柱的方向
					this.m_lstSmallPoleData[k].first.xValues[1]= polespec13[4];//宽度
					this.m_lstSmallPoleData[k].first.yValues[1]= polespec13[2];//高度
				} 
				else 
				{
					this.m_lstSmallPoleData[k].first.xValues[1]= polespec13[2];//宽度
					this.m_lstSmallPoleData[k].first.yValues[1]= polespec13[4];//高度
				}
	
				this.m_lstSmallPoleData[k].first.code=1;
				this.m_lstSmallPoleData[k].first.anchor = new Point();
				this.m_lstSmallPoleData[k].first.anchor.setX(1);
				this.m_lstSmallPoleData[k].first.anchor.setY(0);
				this.m_lstSmallPoleData[k].first.anchor.setZ(0);
			
				
				this.m_lstSmallPoleData[k].second.points = new Point[2];
				for (int j = 0; j < 2; j++) 
				{
					this.m_lstSmallPoleData[k].second.points[j] = new Point();
					this.m_lstSmallPoleData[k].second.points[j].setX(fg_pxy[0].getX()- bounds.minY);
					this.m_lstSmallPoleData[k].second.points[j].setZ(-(fg_pxy[0].getY() - bounds.maxY)); // 转换空间坐标x,z分量，并计算在正截面的相对位置
					this.m_lstSmallPoleData[k].second.points[j].setY(fg_poleheight - 24.0);

					
	
					if (j == 1)
					{//结束点
						if(poleheight>=fg_poleheight)
							this.m_lstSmallPoleData[k].second.points[j].setY(poleheight-24.0);//需留洞
						else
							this.m_lstSmallPoleData[k].second.points[j].setY(fg_poleheight - 24.0);
					}
					else//开始点
					{
						this.m_lstSmallPoleData[k].second.points[j].setY(fg_polebottom - 24.0);
					}
				}
			
	
				this.m_lstSmallPoleData[k].second.name = "16711680";//边线
				this.m_lstSmallPoleData[k].second.unit = k+2 + "/"+ogid;
				this.m_lstSmallPoleData[k].second.xValues= new double[2];
				this.m_lstSmallPoleData[k].second.yValues= new double[2];
			
				this.m_lstSmallPoleData[k].second.xValues[0]= 100/100;
				this.m_lstSmallPoleData[k].second.yValues[0]= 100/100;
				
				if (fg_direction_d < 90) 
				{// 柱的方向
					this.m_lstSmallPoleData[k].second.xValues[1]= polespec13[1];//宽度
					this.m_lstSmallPoleData[k].second.yValues[1]= polespec13[3];//高度
				} 
				else 
				{
					this.m_lstSmallPoleData[k].second.xValues[1]= polespec13[3];//宽度
					this.m_lstSmallPoleData[k].second.yValues[1]= polespec13[1];//高度
				}
				
				this.m_lstSmallPoleData[k].second.code=1;
				this.m_lstSmallPoleData[k].second.anchor = new Point();
				this.m_lstSmallPoleData[k].second.anchor.setX(1);
				this.m_lstSmallPoleData[k].second.anchor.setY(0);
				this.m_lstSmallPoleData[k].second.anchor.setZ(0);
			
				
				this.m_lstSmallPoleData[k].third.points = new Point[2];
				for (int j = 0; j < 2; j++) 
				{
					this.m_lstSmallPoleData[k].third.points[j] = new Point();
					
					this.m_lstSmallPoleData[k].third.points[j].setX(p1.getX());
					this.m_lstSmallPoleData[k].third.points[j].setZ(-p1.getY()); // 转换空间坐标x,z分量，并计算在正截面的相对位置
					this.m_lstSmallPoleData[k].third.points[j].setY(fg_poleheight - 24.0);

					
	
					
					if (j == 1)
					{//结束点
						if(poleheight>=fg_poleheight)
							this.m_lstSmallPoleData[k].third.points[j].setY(poleheight-24.0);//需留洞
						else
							this.m_lstSmallPoleData[k].third.points[j].setY(fg_poleheight - 24.0);
					}
					else//开始点
					{
						this.m_lstSmallPoleData[k].third.points[j].setY(fg_polebottom - 24.0);
					}
				}
				
				
	
				this.m_lstSmallPoleData[k].third.name = "16711680";//边线
				this.m_lstSmallPoleData[k].third.unit = k+2 + "/" + ogid;
				this.m_lstSmallPoleData[k].third.xValues= new double[2];
				this.m_lstSmallPoleData[k].third.yValues= new double[2];
			
				this.m_lstSmallPoleData[k].third.xValues[0]= 100/100;
				this.m_lstSmallPoleData[k].third.yValues[0]= 100/100;
				
				if (fg_direction_d < 90) 
				{// 柱的方向
					this.m_lstSmallPoleData[k].third.xValues[1]= polespec13[4];//宽度
					this.m_lstSmallPoleData[k].third.yValues[1]= polespec13[2];//高度
				} 
				else 
				{
					this.m_lstSmallPoleData[k].third.xValues[1]= polespec13[2];//宽度
					this.m_lstSmallPoleData[k].third.yValues[1]= polespec13[4];//高度
				}
				
				this.m_lstSmallPoleData[k].third.code=1;
				this.m_lstSmallPoleData[k].third.anchor = new Point();
				this.m_lstSmallPoleData[k].third.anchor.setX(1);
				this.m_lstSmallPoleData[k].third.anchor.setY(0);
				this.m_lstSmallPoleData[k].third.anchor.setZ(0);
						
				// All three point arrays are rounded to three decimals once every part is built.
				this.m_lstSmallPoleData[k].first.points=return_3decimalpoint(this.m_lstSmallPoleData[k].first.points);	
				this.m_lstSmallPoleData[k].second.points=return_3decimalpoint(this.m_lstSmallPoleData[k].second.points);
				this.m_lstSmallPoleData[k].third.points=return_3decimalpoint(this.m_lstSmallPoleData[k].third.points);
			}
	}

	/**
	 * Cross-beams from "桁架横梁" and "桁架预留横梁" become three parts each, with ISylhl flags aligned by
	 * index. "梁体规格" is used when its first token is not empty, else "梁边规格". Sizes are millimetres
	 * without a count prefix, so linesize[0] is the first number.
	 */
	public void CutHoriGrider() throws EcityException {

		IFeatureClass FCHGirder = workspace.getFeatureClass("桁架横梁");
		IFeatureClass FCHGirderReserved = workspace.getFeatureClass("桁架预留横梁");
		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));

		List<Feature> HGirderFeatures = new LinkedList<Feature>();

		List<Feature> featuresGirder = FCHGirder.search(queryFilter);
		List<Feature> featuresReserved = FCHGirderReserved.search(queryFilter);
		if (featuresGirder != null && featuresGirder.size() > 0) {
			for (int i = 0; i < featuresGirder.size(); i++) {
				HGirderFeatures.add(featuresGirder.get(i));
				this.ISylhl.add(false);
			}
		}
		if (featuresReserved != null && featuresReserved.size() > 0) {
			for (int i = 0; i < featuresReserved.size(); i++) {
				HGirderFeatures.add(featuresReserved.get(i));
				this.ISylhl.add(true);
			}
		}
		if (FCHGirder == null || HGirderFeatures.size() == 0) {

			return;
		}
		this.m_lstHoriGriderData = new StyleSet[HGirderFeatures.size()];
		Envelope4 envelope = return_RECT_crossPolygon(this.m_clipReg);

		if (HGirderFeatures.size() > 0) {
			for (int i = 0; i < HGirderFeatures.size(); i++) {
				Feature finfo = HGirderFeatures.get(i);

				// =============get OGID

				OrderedStringMap m_AttMap = new OrderedStringMap();
				m_AttMap = Transect.feature_return_Att(finfo);
				String ogid = m_AttMap.entries.get("ogid");
				Point[] points = Transect.feature_return_pxy(finfo);

				// 获取梁高程和规格
				String tmpLG = m_AttMap.entries.get("梁高程");
				// Only values of 0 or below become 4.6, and the value must parse as a number.
				if (Double.valueOf(tmpLG) <= 0) {
					tmpLG = "4.6";
				}
				double liangGaoCheng = Double.valueOf(tmpLG);
				String liangguige = m_AttMap.entries.get("梁体规格");
				String biankuanguige1 = m_AttMap.entries.get("梁边规格");
				String[] biankuanguige = liangguige.split("×");
				String[] guige3d = biankuanguige1.split("×");

				Double[] linesize = new Double[biankuanguige.length];
				if (biankuanguige.length > 0 && biankuanguige != null
						&& !biankuanguige[0].equals("")) {
					for (int kk = 0; kk < biankuanguige.length; kk++) {
						linesize[kk] = Double.valueOf(biankuanguige[kk]) / 1000;
					}
				} else if (biankuanguige1.length() == 0
						|| biankuanguige1.trim().equals("")) {
					// With neither spec set the whole method returns and the later array slots
					// stay null; getHSteelDataRecordStr returns early on a null entry.
					return;
				} else {
					linesize = new Double[guige3d.length];
					for (int kk = 0; kk < guige3d.length; kk++) {
						linesize[kk] = Double.valueOf(guige3d[kk]) / 1000;
					}
				}

				// ===============横梁1=========================
				this.m_lstHoriGriderData[i] = new StyleSet();
				this.m_lstHoriGriderData[i].first.points = new Point[2];

				// For spec 300×150×8×10 and elevation 4.6: first sits at 4.6 - 0.005 - 24 =
				// -19.405 with size 0.15 by 0.01. Second sits at 4.6 - 0.15 - 24 = -19.55 with
				// size 0.008 by 0.3. Third sits at 4.6 - 0.3 - 24 = -19.7.
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstHoriGriderData[i].first.points[kk] = new Point();
					this.m_lstHoriGriderData[i].first.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].first.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// 24.0: vertical offset of the beams from the camera
					this.m_lstHoriGriderData[i].first.points[kk].setY((liangGaoCheng
							- linesize[3] / 2) - 24.0);
				}
				this.m_lstHoriGriderData[i].first.xValues = new double[2];
				this.m_lstHoriGriderData[i].first.xValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.xValues[1] = linesize[1]; // 槽宽度
				this.m_lstHoriGriderData[i].first.yValues = new double[2];
				this.m_lstHoriGriderData[i].first.yValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.yValues[1] = linesize[3]; // 高度
				this.m_lstHoriGriderData[i].first.code = 1; // 梁类型
				this.m_lstHoriGriderData[i].first.anchor = new Point();// 梁方向
				this.m_lstHoriGriderData[i].first.anchor.setX(1.0);
				this.m_lstHoriGriderData[i].first.anchor.setY(0.0);
				this.m_lstHoriGriderData[i].first.anchor.setZ(0.0);
				if (!ISylhl.get(i))
					this.m_lstHoriGriderData[i].first.name = "16711680";// 梁颜色,
				else
					this.m_lstHoriGriderData[i].first.name = this.redcolor;
				// Units are i + 1, i + 2 and i + 3, each followed by the ogid.
				this.m_lstHoriGriderData[i].first.unit = (i + 1) + "/" + ogid; // 梁名称
				// =============横梁2=====================
				this.m_lstHoriGriderData[i].second.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstHoriGriderData[i].second.points[kk] = new Point();
					this.m_lstHoriGriderData[i].second.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].second.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					this.m_lstHoriGriderData[i].second.points[kk]
							.setY((liangGaoCheng - linesize[0] / 2)
									- 24.0);
				}
				this.m_lstHoriGriderData[i].second.xValues = new double[2];
				this.m_lstHoriGriderData[i].second.xValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].second.xValues[1] = linesize[2]; // 槽宽度
				this.m_lstHoriGriderData[i].second.yValues = new double[2];
				this.m_lstHoriGriderData[i].second.yValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].second.yValues[1] = linesize[0]; // 高度
				this.m_lstHoriGriderData[i].second.code = 1; // 梁类型
				this.m_lstHoriGriderData[i].second.anchor = new Point();// 梁方向
				this.m_lstHoriGriderData[i].second.anchor.setX(1.0);
				this.m_lstHoriGriderData[i].second.anchor.setY(0.0);
				this.m_lstHoriGriderData[i].second.anchor.setZ(0.0);
				if (!ISylhl.get(i))
					this.m_lstHoriGriderData[i].second.name = "16711680";// 梁颜色,
				else	
					this.m_lstHoriGriderData[i].second.name = this.redcolor;
				this.m_lstHoriGriderData[i].second.unit = (i + 2) + "/" + ogid; // 梁名称
				// ==============横梁3======================
				this.m_lstHoriGriderData[i].third.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstHoriGriderData[i].third.points[kk] = new Point();
					this.m_lstHoriGriderData[i].third.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].third.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					this.m_lstHoriGriderData[i].third.points[kk].setY((liangGaoCheng - linesize[0])
							- 24.0);
				}
				this.m_lstHoriGriderData[i].third.xValues = new double[2];
				this.m_lstHoriGriderData[i].third.xValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].third.xValues[1] = linesize[1]; // 槽宽度
				this.m_lstHoriGriderData[i].third.yValues = new double[2];
				this.m_lstHoriGriderData[i].third.yValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].third.yValues[1] = linesize[3]; // 高度
				this.m_lstHoriGriderData[i].third.code = 1; // 梁类型
				this.m_lstHoriGriderData[i].third.anchor = new Point();// 梁方向
				this.m_lstHoriGriderData[i].third.anchor.setX(1.0);
				this.m_lstHoriGriderData[i].third.anchor.setY(0.0);
				this.m_lstHoriGriderData[i].third.anchor.setZ(0.0);
				if (!ISylhl.get(i))
					this.m_lstHoriGriderData[i].third.name = "16711680";// 梁颜色,
				else
					this.m_lstHoriGriderData[i].third.name = this.redcolor;
				this.m_lstHoriGriderData[i].third.unit = (i + 3) + "/" + ogid; // 梁名称
				// The three point arrays are rounded to three decimals before the next feature is
				// handled.
				Point[] tmpsvd = this.m_lstHoriGriderData[i].first.points;
				tmpsvd = return_3decimalpoint(tmpsvd);
				this.m_lstHoriGriderData[i].first.points = tmpsvd;
				tmpsvd = this.m_lstHoriGriderData[i].second.points;
				tmpsvd = return_3decimalpoint(tmpsvd);
				this.m_lstHoriGriderData[i].second.points = tmpsvd;
				tmpsvd = this.m_lstHoriGriderData[i].third.points;
				tmpsvd = return_3decimalpoint(tmpsvd);
				this.m_lstHoriGriderData[i].third.points = tmpsvd;
				tmpsvd = null;
			}
		}
	}

	/**
	 * Builds only the first part of each "桁架横梁" feature, without reserved beams or colour flags.
	 * Its y is elevation minus spec value 3 minus half of value 0, with no 24 subtracted.
	 */
	public void CutHoriGriderNew() throws EcityException {

		IFeatureClass FCHGirder = workspace.getFeatureClass("桁架横梁");
		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));

		List<Feature> HGirderFeatures = FCHGirder.search(queryFilter);
		if (FCHGirder == null || HGirderFeatures.size() == 0) {
			return;
		}
		this.m_lstHoriGriderData = new StyleSet[HGirderFeatures.size()];
		Envelope4 envelope = return_RECT_crossPolygon(this.m_clipReg);

		if (HGirderFeatures.size() > 0) {
			for (int i = 0; i < HGirderFeatures.size(); i++) {
				Feature finfo = HGirderFeatures.get(i);

				OrderedStringMap m_AttMap = new OrderedStringMap();
				m_AttMap = Transect.feature_return_Att(finfo);
				Point[] points = Transect.feature_return_pxy(finfo);
				this.m_lstHoriGriderData[i] = new StyleSet();

				// 获取梁高程和规格
				String tmpLG = m_AttMap.entries.get("梁高程");
				if (Double.valueOf(tmpLG) <= 0) {
					tmpLG = "4.6";
				}
				double liangGaoCheng = Double.valueOf(tmpLG);
				String liangguige = m_AttMap.entries.get("梁体规格");
				String biankuanguige1 = m_AttMap.entries.get("梁边规格");
				String[] biankuanguige = liangguige.split("×");
				String[] guige3d = biankuanguige1.split("×");

				Double[] linesize = new Double[biankuanguige.length];
				if (biankuanguige.length > 0) {
					for (int kk = 0; kk < biankuanguige.length; kk++) {
						linesize[kk] = Double.valueOf(biankuanguige[kk]) / 1000;
					}
				} else {
					linesize = new Double[guige3d.length];
					for (int kk = 0; kk < guige3d.length; kk++) {
						linesize[kk] = Double.valueOf(guige3d[kk]) / 1000;
					}
				}

				// ===============横梁1=========================

				this.m_lstHoriGriderData[i].first.points = new Point[2];

				for (int kk = 0; kk < 2; kk++) {

					this.m_lstHoriGriderData[i].first.points[kk] = new Point();
					this.m_lstHoriGriderData[i].first.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].first.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					this.m_lstHoriGriderData[i].first.points[kk]
							.setY((liangGaoCheng - linesize[3]) - linesize[0]
									/ 2);
				}
				this.m_lstHoriGriderData[i].first.xValues = new double[2];
				this.m_lstHoriGriderData[i].first.xValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.xValues[1] = linesize[1]; // 槽宽度
				this.m_lstHoriGriderData[i].first.yValues = new double[2];
				this.m_lstHoriGriderData[i].first.yValues[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.yValues[1] = linesize[3]; // 高度
				this.m_lstHoriGriderData[i].first.code = 1; // 梁类型
				// 梁方向
				this.m_lstHoriGriderData[i].first.anchor = new Point();
				this.m_lstHoriGriderData[i].first.anchor.setX(1.0);
				this.m_lstHoriGriderData[i].first.anchor.setY(0.0);
				this.m_lstHoriGriderData[i].first.anchor.setZ(0.0);

			}
		}
	}

	/**
	 * Chords from "桁架纵梁" and "桁架预留纵梁" become three parts each, with ISylzl aligned by index, and
	 * their support numbers are gathered into m_gjbh. "梁规格" holds millimetre sizes with the count
	 * in element 0. A blank, zero or negative elevation becomes 6.
	 */
	public void CutChord() throws EcityException {

		IFeatureClass FCHorizon = workspace.getFeatureClass("桁架纵梁");
		IFeatureClass FCHorizonReserved = workspace.getFeatureClass("桁架预留纵梁");
		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));
		queryFilter.setReturnGeometry(true);
		List<Feature> featuVertical = new LinkedList<Feature>();

		List<Feature> featuresHorizontal = FCHorizon.search(queryFilter);
		List<Feature> featuresReserved = FCHorizonReserved.search(queryFilter);
		if (featuresHorizontal != null && featuresHorizontal.size() > 0) {
			for (int i = 0; i < featuresHorizontal.size(); i++) {
				featuVertical.add(featuresHorizontal.get(i));
				this.ISylzl.add(false);
			}
		}
		if (featuresReserved != null && featuresReserved.size() > 0) {
			for (int i = 0; i < featuresReserved.size(); i++) {
				featuVertical.add(featuresReserved.get(i));
				this.ISylzl.add(true);
			}
		}
		if (featuresHorizontal == null || featuVertical.size() == 0) {
			return;
		}

		this.m_gjbh = Guanjl(featuVertical);

		this.m_lstChordData = new StyleSet[featuVertical.size()];
		Envelope4 envelope = return_RECT_crossPolygon(this.m_clipReg);
		if (featuVertical.size() > 0) {
			for (int i = 0; i < featuVertical.size(); i++) {
				Feature feature = featuVertical.get(i);

				OrderedStringMap m_AttMap = new OrderedStringMap();
				m_AttMap = Transect.feature_return_Att(feature);
				String ogid = m_AttMap.entries.get("ogid");
				Point[] points = Transect.feature_return_pxy(feature);
				// 获取梁高程和规格
				String tmpLG = m_AttMap.entries.get("梁高程");
				if (tmpLG.trim().equals("") || Double.valueOf(tmpLG) <= 0) {
					tmpLG = "6";
				}
				double liangGaoCheng = Double.valueOf(tmpLG);

				String lineWidth = m_AttMap.entries.get("梁规格");

				String[] guige3d = lineWidth.split("×");
				// "200×100×5.5×8" gives linesize [4, 0.2, 0.1, 0.0055, 0.008]. First then sits at
				// elevation minus 0.004, second at elevation minus 0.1 and third at elevation
				// minus 0.2, each minus 24.
				Double[] linesize = new Double[guige3d.length + 1];
				linesize[0] = (double) guige3d.length;
				if (guige3d.length > 0) {
					for (int kk = 0; kk < guige3d.length; kk++) {
						linesize[kk + 1] = Double.valueOf(guige3d[kk]) / 1000;
					}
				} else {					
					linesize = new Double[5];
					linesize[0] = 4.0; // 规格个数
					linesize[1] = 0.2;
					linesize[2] = 0.2;
					linesize[3] = 0.01;
					linesize[4] = 0.008;
				}

				// --------------------纵梁1------------------
				this.m_lstChordData[i] = new StyleSet();

				this.m_lstChordData[i].first.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstChordData[i].first.points[kk] = new Point();
					this.m_lstChordData[i].first.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstChordData[i].first.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					this.m_lstChordData[i].first.points[kk].setY((liangGaoCheng - linesize[4] / 2)
							- 24.0);
				}

				this.m_lstChordData[i].first.xValues = new double[2];
				this.m_lstChordData[i].first.xValues[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].first.xValues[1] = linesize[2]; // 槽宽度
				this.m_lstChordData[i].first.yValues = new double[2];
				this.m_lstChordData[i].first.yValues[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].first.yValues[1] = linesize[4]; // 高度
				this.m_lstChordData[i].first.code = 1; // 梁类型
				this.m_lstChordData[i].first.anchor = new Point();// 梁方向
				this.m_lstChordData[i].first.anchor.setX(1.0);
				this.m_lstChordData[i].first.anchor.setY(0.0);
				this.m_lstChordData[i].first.anchor.setZ(0.0);
				if (!ISylzl.get(i))
					this.m_lstChordData[i].first.name = "16711680";// 梁颜色,
				else
					this.m_lstChordData[i].first.name = this.redcolor;
				this.m_lstChordData[i].first.unit = (i + 1) + "/" + ogid; // 梁名称

				// ------------------纵梁2--------------------

				this.m_lstChordData[i].second.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstChordData[i].second.points[kk] = new Point();
					this.m_lstChordData[i].second.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstChordData[i].second.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					this.m_lstChordData[i].second.points[kk].setY((liangGaoCheng - linesize[1] / 2)
							- 24.0);
				}

				this.m_lstChordData[i].second.xValues = new double[2];
				this.m_lstChordData[i].second.xValues[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].second.xValues[1] = linesize[3]; // 槽宽度
				this.m_lstChordData[i].second.yValues = new double[2];
				this.m_lstChordData[i].second.yValues[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].second.yValues[1] = linesize[1]; // 高度
				this.m_lstChordData[i].second.code = 1; // 梁类型
				this.m_lstChordData[i].second.anchor = new Point();// 梁方向
				this.m_lstChordData[i].second.anchor.setX(1.0);
				this.m_lstChordData[i].second.anchor.setY(0.0);
				this.m_lstChordData[i].second.anchor.setZ(0.0);
				if (!ISylzl.get(i))
					this.m_lstChordData[i].second.name = "16711680";// 梁颜色,
				else
					this.m_lstChordData[i].second.name = this.redcolor;
				this.m_lstChordData[i].second.unit = (i + 2) + "/" + ogid; // 梁名称

				// -------------纵梁3-------------------------
				this.m_lstChordData[i].third.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstChordData[i].third.points[kk] = new Point();
					this.m_lstChordData[i].third.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstChordData[i].third.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					this.m_lstChordData[i].third.points[kk].setY((liangGaoCheng - linesize[1])
							- 24.0);
				}

				this.m_lstChordData[i].third.xValues = new double[2];
				this.m_lstChordData[i].third.xValues[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].third.xValues[1] = linesize[2]; // 槽宽度
				this.m_lstChordData[i].third.yValues = new double[2];
				this.m_lstChordData[i].third.yValues[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].third.yValues[1] = linesize[4]; // 高度
				this.m_lstChordData[i].third.code = 1; // 梁类型
				this.m_lstChordData[i].third.anchor = new Point();// 梁方向
				this.m_lstChordData[i].third.anchor.setX(1.0);
				this.m_lstChordData[i].third.anchor.setY(0.0);
				this.m_lstChordData[i].third.anchor.setZ(0.0);
				if (!ISylzl.get(i))
					this.m_lstChordData[i].third.name = "16711680";// 梁颜色,
				else
					this.m_lstChordData[i].third.name = this.redcolor;
				this.m_lstChordData[i].third.unit = (i + 3) + "/" + ogid; // 梁名称
				Point[] tmpsvd = this.m_lstChordData[i].first.points;
				tmpsvd = return_3decimalpoint(tmpsvd);
				this.m_lstChordData[i].first.points = tmpsvd;
				tmpsvd = this.m_lstChordData[i].second.points;
				tmpsvd = return_3decimalpoint(tmpsvd);
				this.m_lstChordData[i].second.points = tmpsvd;
				tmpsvd = this.m_lstChordData[i].third.points;
				tmpsvd = return_3decimalpoint(tmpsvd);
				this.m_lstChordData[i].third.points = tmpsvd;
				tmpsvd = null;
			}
		}
	}

	/**
	 * Returns the distinct "上管架编号" and "下管架编号" values in first-seen order. The first feature's
	 * pair is added before the loop without a duplicate test: (A,B), (B,C) gives A, B, C, but a
	 * first pair (A,A) gives A, A. The list must not be empty.
	 */
	public LinkedList<String> Guanjl(List<Feature> features)
			throws EcityException {
		LinkedList<String> codes = new LinkedList<String>();

		OrderedStringMap m_AttMap = new OrderedStringMap();
		m_AttMap = Transect.feature_return_Att(features
				.get(0));
		codes.add(m_AttMap.entries.get("上管架编号"));
		codes.add(m_AttMap.entries.get("下管架编号"));
		for (int i = 0; i < features.size(); i++) {
			Feature feature = features.get(i);
			m_AttMap = new OrderedStringMap();
			m_AttMap = Transect.feature_return_Att(feature);
			String startCode = m_AttMap.entries.get("上管架编号");
			String endCode = m_AttMap.entries.get("下管架编号");
			if (!codes.contains(startCode))
				codes.add(startCode);
			if (!codes.contains(endCode))
				codes.add(endCode);
		}
		return codes;
	}
	
	/**
	 * For each support number, finds the first girder with that "管架编号", trying "管架预留梁" when the
	 * main layer has none, and cuts it as CutGirder does. The loop index is passed as the colour
	 * index, so ISylgjl must already hold at least that many entries from an earlier CutGirder.
	 */
	public void CutGirderNew(LinkedList<String> ogidArray)
			throws EcityException {

		IFeatureClass FCGirder = workspace.getFeatureClass("管架梁");
		IFeatureClass FCReserved = workspace.getFeatureClass("管架预留梁");
		for (int i = 0; i < ogidArray.size(); i++) {
			QueryFilter queryFilter = new QueryFilter();
			queryFilter.setWhere("管架编号='" + ogidArray.get(i) + "'");

			List<Feature> feature = FCGirder.search(queryFilter);
			if (feature.size() == 0) {
				feature = FCReserved.search(queryFilter);
			}

			if (feature.size() == 0)
				continue;
			OrderedStringMap m_AttMap = new OrderedStringMap();
			m_AttMap = Transect.feature_return_Att(feature
					.get(0));
			String type = m_AttMap.entries.get("材质");
			type.trim().contains("钢");
			// every girder gets CutGirder2; concrete ones also CutGirder11 and CutGirder12
			CutGirder2(feature.get(0), i);
			if (type.trim().contains("砼")) {
				CutGirder11(feature.get(0), i);
				CutGirder12(feature.get(0), i);
			}
		}
	}



	public void CutOxLeg() throws EcityException
	{	
		//根据横截面，对其中的牛腿进行筛选
		Envelope4 lpt =return_RECT_crossPolygon(m_clipReg);

		IFeatureClass pOxLegLayer=this.workspace.getFeatureClass("牛腿");		//选择牛腿图层
		QueryFilter queryFilter=new QueryFilter();
	
		queryFilter.setGeometry(Vsection.return_polygon(m_clipReg));
		queryFilter.setReturnGeometry(true);
		List list=pOxLegLayer.search(queryFilter);
		int ncount=list.size(); 			//筛选出的牛腿数

		if(pOxLegLayer!=null&&list.size()>0)
		{
			return;
		}
		
		m_lstOxLegData=new PointArrays[ncount];	//初始化牛腿数据

		
		double OxLeg_XYZ_D[]=new double[4];	//牛腿长（可能存在斜撑），牛腿底宽，牛腿高，腹板宽
		double OxLeg_XYZ_S[]=new double[5];	//牛腿顶面高，牛腿长，牛腿高，腹板宽（赋三个值），翼缘长

		OrderedStringMap oxLegData;
		for (int i = 0; i < ncount; i++) {
			Feature pOxLegFeat=(Feature) list.get(i);
			oxLegData=new OrderedStringMap();
			oxLegData=Transect.feature_return_Att(pOxLegFeat);
			Point[] nodePoints=Transect.feature_return_pxy(pOxLegFeat);
			
			String strTmp="";
			// A blank "平面尺寸" gives 3, 0.2, 0.3 and 0.014 as the plan sizes.
			if( (strTmp=oxLegData.entries.get("平面尺寸")).length()==0||strTmp.split("×").length<=0)
			{	//如果没有填，默认为完整牛腿
				OxLeg_XYZ_D[0]=3;
				OxLeg_XYZ_D[1]=0.2;
				OxLeg_XYZ_D[2]=0.3;
				OxLeg_XYZ_D[3]=0.014;
			}
			else
			{
				String[] tmpstr=strTmp.split("×");
				OxLeg_XYZ_D[0]=tmpstr.length;
				for (int j = 0; j < tmpstr.length-1; j++) {
					OxLeg_XYZ_D[j+1]=Double.valueOf(tmpstr[j])/1000;
				}
			}		
			
			if((strTmp=oxLegData.entries.get("纵面尺寸")).length()==0)
			{	//默认为完整牛腿
				OxLeg_XYZ_S[0]=4;
				OxLeg_XYZ_S[1]=0.2;
				OxLeg_XYZ_S[2]=0.236;
				OxLeg_XYZ_S[2]=0.012;
				OxLeg_XYZ_S[3]=0.025;
			}
			else if(strTmp.split("×").length>0)
			{
				String[] tmpstr=strTmp.split("×");
				OxLeg_XYZ_S[0]=tmpstr.length;
				for (int j = 0; j < tmpstr.length; j++) {
					OxLeg_XYZ_S[j+1]=Double.valueOf(tmpstr[j])/1000;
				}
			}
			else
			{	//默认为完整牛腿
				OxLeg_XYZ_S[0]=4;
				OxLeg_XYZ_S[1]=0.2;
				OxLeg_XYZ_S[2]=0.236;
				OxLeg_XYZ_S[3]=0.012;
				OxLeg_XYZ_S[4]=0.025;
			}
			
			int nLegCount=0;			//每侧牛腿数
			// A count of 0 or less, or above 2, becomes 2, so only 1 and 2 remain; the value must
			// parse as an integer.
			if((nLegCount=Integer.valueOf(oxLegData.entries.get("纵面个数")))<=0||nLegCount>2)
				nLegCount=2;			//每侧牛腿数

			double distance=0;			//平面线与管片牛腿的距离
			// A margin of 0 or less becomes 0.05, and one above 0.5 is divided by 1000, so 50 also
			// becomes 0.05.
			if((distance=Double.valueOf(oxLegData.entries.get("平纵边距")))<=0)
				distance=0.05;			//平纵边距
			if(distance>0.5)
			{
				distance=distance/1000;			//（小于0.5的按米计算，大于0.5的按毫米计算）
			}


			double OxLeg_UTUW_H[]=new double[2];	//牛腿顶高程，牛腿底高程
			if((strTmp=oxLegData.entries.get("顶高程")).length()==0||strTmp==null)
			{	//如果没有填，默认为0.05
				OxLeg_UTUW_H[0]=0.05;
			}
			else
				OxLeg_UTUW_H[0]=Double.valueOf(oxLegData.entries.get("顶高程"));		//牛腿顶高程
			// A blank or non-positive top elevation becomes 0.05; the bottom elevation below
			// follows the same rule.
			if(OxLeg_UTUW_H[0]<=0)
				OxLeg_UTUW_H[0]=0.05;										//牛腿顶高程
			
			if((strTmp=oxLegData.entries.get("底高程")).length()==0||strTmp==null)
			{	//如果没有填，默认为0.05
				OxLeg_UTUW_H[1]=0.05;
			}
			else
				OxLeg_UTUW_H[1]=Double.valueOf(oxLegData.entries.get("底高程"));		//牛腿底高程
			if(OxLeg_UTUW_H[1]<=0)
				OxLeg_UTUW_H[1]=0.05;
			
			//平面线位于三维横断面上的角度
			//注意这里面的point点X  数据对应3D的IOTabPtX  Y  数据对应3D的IOTabPtZ
			double plane_x=nodePoints[1].getX()-nodePoints[0].getX();
			double plane_y=nodePoints[1].getY()-nodePoints[0].getY();
			double plane_z=nodePoints[1].getZ()-nodePoints[0].getZ();
			
			double plane_long=Math.sqrt(plane_x*plane_x+plane_y*plane_y+plane_z*plane_z);
			double cos_a=plane_x/plane_long;
			double cos_b=plane_y/plane_long;
			double angel_plane=0;		
			if(Math.abs(cos_a)<=0.001)//x  z  平面上的投影	 向量为（0,z）
			{
				if(cos_b>0)
					angel_plane=Math.PI/2;
				else                     
					angel_plane=Math.PI/2*3;
			}
			else if(Math.abs(cos_b)<=0.001)
			{
				if(cos_a>0)
					angel_plane=0;
				else
					angel_plane=Math.PI;
			}
			else
			{
				// acos of the normalised x component puts the plan angle between 0 and 180
				// degrees: (0.6, -0.8) gives about 53.13, the same as (0.6, 0.8).
				angel_plane=Math.acos(cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b));
			}
			
			//每个管片需要绘制的数据
			Point[][] OxLeg_points=new Point[10][4];					//牛腿点三维坐标
			int nCount=0;

			OxLeg_points[3][nCount]=new Point();
			OxLeg_points[3][nCount].setX(nodePoints[0].getX()-(OxLeg_XYZ_S[4]*(cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b))));
			OxLeg_points[3][nCount].setY(nodePoints[0].getY());
			OxLeg_points[3][nCount].setZ(OxLeg_UTUW_H[0]);
			
			OxLeg_points[4][nCount]=new Point();
			OxLeg_points[4][nCount].setX(nodePoints[1].getX());
			OxLeg_points[4][nCount].setY(nodePoints[1].getY());
	 		OxLeg_points[4][nCount].setZ(OxLeg_UTUW_H[0]);
			
			//牛腿上顶面两端点，与平面线平行和垂直
	 		OxLeg_points[0][nCount]=new Point();
			OxLeg_points[0][nCount].setX(OxLeg_points[3][nCount].getX()+(OxLeg_XYZ_D[2]*Math.cos(angel_plane+Math.PI/2))/2);
			OxLeg_points[0][nCount].setY(OxLeg_points[3][nCount].getY()+(OxLeg_XYZ_D[2]*Math.sin(angel_plane+Math.PI/2))/2);
			OxLeg_points[0][nCount].setZ(OxLeg_UTUW_H[0]);
			
			OxLeg_points[1][nCount]=new Point();
			OxLeg_points[1][nCount].setX(OxLeg_points[3][nCount].getX()+(OxLeg_XYZ_D[2]*Math.cos(angel_plane-Math.PI/2))/2);
			OxLeg_points[1][nCount].setY(OxLeg_points[3][nCount].getY()+(OxLeg_XYZ_D[2]*Math.sin(angel_plane-Math.PI/2))/2);
	 		OxLeg_points[1][nCount].setZ(OxLeg_UTUW_H[0]);
			
	 		OxLeg_points[3][nCount].setX(OxLeg_points[4][nCount].getX()+(OxLeg_XYZ_D[2]*Math.cos(angel_plane+Math.PI/2))/2);
			OxLeg_points[3][nCount].setY(OxLeg_points[4][nCount].getY()+(OxLeg_XYZ_D[2]*Math.sin(angel_plane+Math.PI/2))/2);
	 		OxLeg_points[3][nCount].setZ(OxLeg_UTUW_H[0]);
	 		
	 		OxLeg_points[4][nCount].setX(OxLeg_points[4][nCount].getX()+(OxLeg_XYZ_D[2]*Math.cos(angel_plane-Math.PI/2))/2);
			OxLeg_points[4][nCount].setY(OxLeg_points[4][nCount].getY()+(OxLeg_XYZ_D[2]*Math.sin(angel_plane-Math.PI/2))/2);
	 		OxLeg_points[4][nCount].setZ(OxLeg_UTUW_H[0]);
			
			m_lstOxLegData[i].outer=new Point[5];
			
			//高程减去24.0的偏移
			m_lstOxLegData[i].outer[0].setX(OxLeg_points[0][nCount].getX()-lpt.minY);
			m_lstOxLegData[i].outer[0].setY(OxLeg_points[0][nCount].getZ()-24.0);
			m_lstOxLegData[i].outer[0].setZ(-(OxLeg_points[0][nCount].getY()-lpt.maxY));
			
			m_lstOxLegData[i].outer[1].setX(OxLeg_points[1][nCount].getX()-lpt.minY);
			m_lstOxLegData[i].outer[1].setY(OxLeg_points[1][nCount].getZ()-24.0);
			m_lstOxLegData[i].outer[1].setZ(-(OxLeg_points[1][nCount].getY()-lpt.maxY));
			
			m_lstOxLegData[i].outer[2].setX(OxLeg_points[4][nCount].getX()-lpt.minY);
			m_lstOxLegData[i].outer[2].setY(OxLeg_points[4][nCount].getZ()-24.0);
			m_lstOxLegData[i].outer[2].setZ(-(OxLeg_points[4][nCount].getY()-lpt.maxY));
			
			m_lstOxLegData[i].outer[3].setX(OxLeg_points[3][nCount].getX()-lpt.minY);
			m_lstOxLegData[i].outer[3].setY(OxLeg_points[3][nCount].getZ()-24.0);
			m_lstOxLegData[i].outer[3].setZ(-(OxLeg_points[3][nCount].getY()-lpt.maxY));
			
			m_lstOxLegData[i].outer[4]=m_lstOxLegData[i].outer[1];
			///////////////////////////////////////////////////////////////////////////////////////////
			m_lstOxLegData[i].inner=new Point[nLegCount*6];

			if(nLegCount==1)
			{	//无斜撑牛腿
				m_lstOxLegData[i].inner[0].setX(nodePoints[0].getX()-lpt.minY);
				m_lstOxLegData[i].inner[0].setY(OxLeg_UTUW_H[1]-24.0);
				m_lstOxLegData[i].inner[0].setZ(-(nodePoints[0].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[1].setX(nodePoints[1].getX()-lpt.minY);
				m_lstOxLegData[i].inner[1].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_S[4]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[1].setZ(-(nodePoints[1].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[2].setX(nodePoints[1].getX()-lpt.minY);
				m_lstOxLegData[i].inner[2].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[2].setZ(-(nodePoints[1].getY()-lpt.maxY));
				
				//由于-（180-度角） +90 - 等价于+（180-度角）-90
				m_lstOxLegData[i].inner[3].setX(nodePoints[0].getX()-OxLeg_XYZ_D[4]*cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b)-lpt.minY);
				m_lstOxLegData[i].inner[3].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[3].setZ(-(nodePoints[0].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[4].setX(m_lstOxLegData[i].inner[3].getX());
				m_lstOxLegData[i].inner[4].setY(OxLeg_UTUW_H[1]-24.0);
				m_lstOxLegData[i].inner[4].setZ(m_lstOxLegData[i].inner[3].getZ());
			}
			else if(nLegCount==2)
			{	//有斜撑牛腿
				//由于-（180-度角） +90 - 等价于+（180-度角）-90
						OxLeg_points[3][nCount].setX(nodePoints[0].getX()-(OxLeg_XYZ_S[4]*(cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b))));
						OxLeg_points[3][nCount].setY(nodePoints[0].getY());
						OxLeg_points[3][nCount].setZ(OxLeg_UTUW_H[0]);

						OxLeg_points[4][nCount].setX(nodePoints[1].getX());
						OxLeg_points[4][nCount].setY(nodePoints[1].getY());
						OxLeg_points[4][nCount].setZ(OxLeg_UTUW_H[0]);
						
						//牛腿上顶面两端点，与平面线平行和垂直
						OxLeg_points[0][nCount].setX(OxLeg_points[3][nCount].getX()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.cos(angel_plane+Math.PI/2));
						OxLeg_points[0][nCount].setY(OxLeg_points[3][nCount].getY()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.sin(angel_plane+Math.PI/2));
 						OxLeg_points[0][nCount].setZ(OxLeg_UTUW_H[0]);
						
						OxLeg_points[1][nCount]=new Point();
						OxLeg_points[1][nCount].setX(OxLeg_points[3][nCount].getX()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.cos(angel_plane-Math.PI/2));
						OxLeg_points[1][nCount].setY(OxLeg_points[3][nCount].getY()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.sin(angel_plane-Math.PI/2));
 						OxLeg_points[1][nCount].setZ(OxLeg_UTUW_H[0]);
						
 						OxLeg_points[3][nCount].setX(OxLeg_points[4][nCount].getX()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.cos(angel_plane+Math.PI/2));
						OxLeg_points[3][nCount].setY(OxLeg_points[4][nCount].getY()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.sin(angel_plane+Math.PI/2));
 						OxLeg_points[3][nCount].setZ(OxLeg_UTUW_H[0]);
 						
 						OxLeg_points[4][nCount].setX(OxLeg_points[4][nCount].getX()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.cos(angel_plane-Math.PI/2));
						OxLeg_points[4][nCount].setY(OxLeg_points[4][nCount].getY()+(OxLeg_XYZ_D[2]/2.0-distance)*Math.sin(angel_plane-Math.PI/2));
 						OxLeg_points[4][nCount].setZ(OxLeg_UTUW_H[0]);
				
				m_lstOxLegData[i].inner[0].setX(OxLeg_points[1][nCount].getX()+OxLeg_XYZ_S[4]*cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b)-lpt.minY);
				m_lstOxLegData[i].inner[0].setY(OxLeg_UTUW_H[1]-24.0);
				m_lstOxLegData[i].inner[0].setZ(-(OxLeg_points[1][nCount].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[1].setX(OxLeg_points[4][nCount].getX()-lpt.minY);
				m_lstOxLegData[i].inner[1].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_S[4]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[1].setZ(-(OxLeg_points[4][nCount].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[2].setX(OxLeg_points[4][nCount].getX()-lpt.minY);
				m_lstOxLegData[i].inner[2].setY(OxLeg_points[4][nCount].getZ()-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[2].setZ(-(OxLeg_points[4][nCount].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[3].setX(OxLeg_points[1][nCount].getX()-lpt.minY);
				m_lstOxLegData[i].inner[3].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[3].setZ(-(OxLeg_points[1][nCount].getY()-lpt.maxY));
				
				m_lstOxLegData[i].inner[4].setX(m_lstOxLegData[i].inner[3].getX());
				m_lstOxLegData[i].inner[4].setY(OxLeg_UTUW_H[1]-24.0);
				m_lstOxLegData[i].inner[4].setZ(m_lstOxLegData[i].inner[3].getZ());
				
				m_lstOxLegData[i].inner[5]=m_lstOxLegData[i].inner[0];

				m_lstOxLegData[i].inner[6].setX(OxLeg_points[0][nCount].getX()+OxLeg_XYZ_S[4]*cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b)-lpt.minY);
				m_lstOxLegData[i].inner[6].setY(OxLeg_UTUW_H[1]-24.0);
				m_lstOxLegData[i].inner[6].setZ(-(OxLeg_points[0][nCount].getY()-lpt.maxY));

				m_lstOxLegData[i].inner[7].setX(OxLeg_points[3][nCount].getX()-lpt.minY);
				m_lstOxLegData[i].inner[7].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_S[4]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[7].setZ(-(OxLeg_points[3][nCount].getY()-lpt.maxY));

				m_lstOxLegData[i].inner[8].setX(OxLeg_points[3][nCount].getX()-lpt.minY);
				m_lstOxLegData[i].inner[8].setY(OxLeg_points[3][nCount].getZ()-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[8].setZ(-(OxLeg_points[3][nCount].getY()-lpt.maxY));

				m_lstOxLegData[i].inner[9].setX(OxLeg_points[0][nCount].getX()-lpt.minY);
				m_lstOxLegData[i].inner[9].setY(OxLeg_UTUW_H[0]-OxLeg_XYZ_D[3]-24.0);
				m_lstOxLegData[i].inner[9].setZ(-(OxLeg_points[0][nCount].getY()-lpt.maxY));

				m_lstOxLegData[i].inner[10].setX(m_lstOxLegData[i].inner[9].getX());
				m_lstOxLegData[i].inner[10].setY(OxLeg_UTUW_H[1]-24.0);
				m_lstOxLegData[i].inner[10].setZ(m_lstOxLegData[i].inner[9].getZ());

				m_lstOxLegData[i].inner[11]=m_lstOxLegData[i].inner[2];
			}

			m_lstOxLegData[i].outer=return_3decimalpoint(m_lstOxLegData[i].outer);
			
			m_lstOxLegData[i].inner=return_3decimalpoint(m_lstOxLegData[i].inner);
							
		}	
		
	}

	/** 提取桩点 */
	public void CutPeg() throws EcityException
	{
		
		// Each "桩点" feature becomes a one-segment vertical path from the pile top down by the pile
		// length, with half of "口径" as its second value. Blank or negative top, length and
		// diameter become 20.1, 21 and 0.4. Top 20.1 and length 21 give y values -3.9 and -24.9.
		Envelope4 lpt =return_RECT_crossPolygon(m_clipReg);
		IFeatureClass pPegLayer=this.workspace.getFeatureClass("桩点");		//选择桩点图层
		QueryFilter queryFilter=new QueryFilter();	
		queryFilter.setGeometry(Vsection.return_polygon(m_clipReg));
		List list=pPegLayer.search(queryFilter);
		if(pPegLayer!=null&&list.size()<=0)
			return;	
		
		//填充顶标高,裸露高度
		
		String tmpPegID;
		String tmpPegTop;
		String tmpPegLength;
		String tmpPegDim;

		for (int i = 0; i < list.size(); i++) {
			OrderedStringMap tmpAtt=new OrderedStringMap(); 
			tmpAtt=Transect.feature_return_Att((Feature) list.get(i));
			tmpPegID=tmpAtt.entries.get("ogid");

			Point tmpPt=return_nod_point((Feature) list.get(i));
			
			tmpPegTop=tmpAtt.entries.get("桩顶标高");
			tmpPegLength=tmpAtt.entries.get("桩长度");
			tmpPegDim=tmpAtt.entries.get("口径");					
			double PegTopHeight, PegLength, PegDim;
			
			if (tmpPegTop.trim().equals("") || Double.valueOf(tmpPegTop) < 0)
				PegTopHeight= 20.1;
			else
				PegTopHeight=Double.valueOf(tmpPegTop);
			
			if (tmpPegLength.trim().equals("") || Double.valueOf(tmpPegLength) < 0)
				PegLength=1.0*21;
			else
				PegLength=Double.valueOf(tmpPegLength);
			
			if (tmpPegDim.trim().equals("") || Double.valueOf(tmpPegDim) < 0)
				PegDim=0.4;
			else
				PegDim=Double.valueOf(tmpPegDim);
			
			PathCollection            clipPeg;
			clipPeg=new PathCollection();
			// count 1 means one radius follows the points when getPipeDataRecordStr writes values
			// 1 to count.
			clipPeg.count=1;
			
			tmpPt.setX(tmpPt.getX() - lpt.minY);
			tmpPt.setY(tmpPt.getY() - lpt.maxY);
			
			Point[] tmpPtList = new Point[2];
			for(int j=0;j<2;j++){
				tmpPtList[j]=new Point();
				tmpPtList[j].setX(tmpPt.getX());		
				tmpPtList[j].setZ(-tmpPt.getY());
				if(j==1)
					tmpPtList[j].setY(PegTopHeight - PegLength - 24.0);	//桩底
				else
					tmpPtList[j].setY(PegTopHeight-24.0);									//桩顶
			}

			tmpPtList=return_3decimalpoint(tmpPtList);
			
			clipPeg.points.add(tmpPtList[0]);
			clipPeg.points.add(tmpPtList[1]);
			
			double[] tmpAttList=new double[2];					
			tmpAttList[0]=1.0;
			// The second value is the radius: a diameter of 0.4 gives 0.2.
			tmpAttList[1]=PegDim/2;
			clipPeg.values.add(tmpAttList[0]);	//桩顶的最低裸露部分
			clipPeg.values.add(tmpAttList[1]);	//线型的宽度
			clipPeg.style=0;
			clipPeg.title="12566463";
			clipPeg.description=i+"/"+tmpPegID;
			
			m_lstPegData.add(clipPeg);
		}
	}
	
	public void CutPeg(LinkedList<PointArrays>  pointArr)
	{
		Envelope4 lpt = return_RECT_crossPolygon(m_clipReg);
		for (int i = 0; i < pointArr.size(); i++) {
			PathCollection clipPeg;
			clipPeg = new PathCollection();
			clipPeg.count = 1;

			Point tmpPt = new Point();
			pointArr.get(i);
			tmpPt.setX(((Point) null).getX());
			pointArr.get(i);
			tmpPt.setY(((Point) null).getY());
			tmpPt.setX(tmpPt.getX() - lpt.minY);
			tmpPt.setY(tmpPt.getY() - lpt.maxY);

			Point[] tmpPtList = new Point[2];
			for (int j = 0; j < 2; j++) {
				tmpPtList[j] = new Point();
				tmpPtList[j].setX(tmpPt.getX());
				tmpPtList[j].setZ(-tmpPt.getY());
				if (j == 1)
					tmpPtList[j].setY(-23.6); // 桩底
				else
					tmpPtList[j].setY(-2.6000000000000014); // 桩顶
			}

			tmpPtList = this.return_3decimalpoint(tmpPtList);

			clipPeg.points.add(tmpPtList[0]);
			clipPeg.points.add(tmpPtList[1]);

			double[] tmpAttList = new double[2];
			tmpAttList[0] = 1.0;
			tmpAttList[1] = 0.2;
			clipPeg.values.add(tmpAttList[0]); // 桩顶的最低裸露部分
			clipPeg.values.add(tmpAttList[1]); // 线型的宽度
			clipPeg.style = 0;
			clipPeg.title = "12566463";
			clipPeg.description = i + "/" + i;

			m_lstPegData.add(clipPeg);
		}
		
	}
	
	/** 导出管架立柱坐标到文本文件 */
	public void CutPoleall() throws EcityException
	{	
		// Appends one line per "管架立柱" feature with its "管架编号" and plan X and Y, then a count line;
		// the where clause "2>1" matches every row. Any exception, including a failed open, is
		// caught and leaves no record.
		IFeatureClass pPolLayer=this.workspace.getFeatureClass("管架立柱");		//选择管架立柱图层
		QueryFilter queryFilter=new QueryFilter();	
		queryFilter.setWhere("2>1");
		List list=pPolLayer.search(queryFilter);
		if(pPolLayer!=null&&list.size()<=0)
			return;	
		
		try
		 {  
			//打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
			 // Written beside the 3-D file (D3fileurl), or in the working folder while none is set.
			 File file = new File(new File(D3fileurl).getParent(), "桩点.txt");
			 file.createNewFile();//创建文件
	         // Opened in append mode, so each call adds another block after the previous one
	         // instead of replacing the file.
	         FileWriter writer = new FileWriter(file,true); 
	          
	         BufferedWriter bw = new BufferedWriter(writer);
		
	     // 写入相关数据  
	     for (int i = 0; i < list.size(); i++) {
	    	OrderedStringMap tmpAtt = new OrderedStringMap();
	 		tmpAtt = Transect.feature_return_Att((Feature) list.get(i));
	 		String id = tmpAtt.entries.get("管架编号") ;
	 		
	     	Point tmpPt=new Point(); 
	 		tmpPt=return_nod_point((Feature) list.get(i)) ;
	 		double px=tmpPt.getX() ;
	 		double py=tmpPt.getY();
	        bw.write(("管架编号:"+id+"|"+"X:"+String.valueOf(px)+"|"+"Y:"+String.valueOf(py))); 
	        bw.newLine();
	     }   
	     bw.write(("记录数："+String.valueOf(list.size()))); 
	     bw.newLine();
        
        bw.flush(); //清空缓冲区
        bw.close(); //关闭文件
        writer.close();
	 } catch (Exception e) {
	     }  
	}

	/*
	 * 综合切片
	 */
	//截取桩点
	public void CutPegNew(LinkedList<String> m_lstPipeDR) throws EcityException{
		// Finds piles by support number for each entry of m_lstPipeDR other than "0" and builds
		// the same vertical pile paths as CutPeg. Here only negative values are replaced, by 20.1,
		// 21 and 0.4, so blank fields must not occur. x and z are taken relative to the box minX
		// and maxY.
		Envelope4 env=return_RECT_crossPolygon(m_clipReg);
		IWorkspace pWS=workspace;
		IFeatureClass pFC=null;
		pFC = pWS.getFeatureClass("桩点");
		List fs= new LinkedList();
		for(int i=0;i< m_lstPipeDR.size();i++){
			if(!m_lstPipeDR.get(i).equals("0")){
				QueryFilter qf = new QueryFilter();
				// single quotes are doubled so the value stays inside the literal
				qf.setWhere("管架编号='"+m_lstPipeDR.get(i).replace("'","''")+"'");
				List fs1 = pFC.search(qf);
				for(int j=0; j<fs1.size(); j++){
					fs.add(fs1.get(j));
				}
			}
		}
		if(pFC==null||fs.size()>0){
			for (int i=0; i<fs.size(); i++) {
		    	OrderedStringMap d=new OrderedStringMap();
		    	d = Transect.feature_return_Att((Feature)fs.get(i));
		    	String code=d.entries.get("ogid");
		        Point pPoint = return_nod_point((Feature)fs.get(i));
		        /*桩点横断面 START*/
		    	String m_Height = d.entries.get("桩顶标高");//桩顶标高
		    	String m_groundH = d.entries.get("桩长度");//桩长度
		    	String m_sectionL1 = d.entries.get("口径");//口径
		    	
		    	double m_baseH,m_sectionH,m_sectionL;
		    	m_Height.trim().equals("");
		    	if(!m_Height.trim().equals("") && Double.valueOf(m_Height)<0)
		    		m_Height="20.1";
		    	m_baseH=Double.valueOf(m_Height);
		    	
		    	m_groundH.trim().equals("");
		    	if(!m_groundH.trim().equals("") && Double.valueOf(m_groundH)<0)
		    		m_groundH="21";
		    	m_sectionH=Double.valueOf(m_groundH);
		    	
		    	m_sectionL1.trim().equals("");
		    	if(!m_sectionL1.trim().equals("") && Double.valueOf(m_sectionL1)<0)
		    		m_sectionL1="0.4";
		    	m_sectionL=Double.valueOf(m_sectionL1);
		    	
		    	PathCollection pPG1st=new	PathCollection();
				
				pPG1st.count=1;
				
				pPoint.setX(pPoint.getX()-env.minX);
				pPoint.setY(pPoint.getY()-env.maxY);
				
				//求空间点坐标
				
				Point[] l_points=new Point[2];
		       
		        
		        for(int m=0;m<2;m++){
		        	l_points[m]=new Point();
		        	l_points[m].setX(pPoint.getX());
		        	l_points[m].setZ(-pPoint.getY());
		        	if(m==1)
		        		l_points[m].setY(m_baseH-m_sectionH-24);
		        	else
		        		l_points[m].setY(m_baseH-24);
		        	}
				// Rounding happens before the points are copied into the path, so the stored
				// coordinates carry three decimals.
				l_points=return_3decimalpoint(l_points);
		        for(int m=0;m<l_points.length;m++){					    		
		        	pPG1st.points.add(l_points[m]);
		        }							
		    	double o_cur_level[]=new double[2];
		    	o_cur_level[0]=1;
		    	o_cur_level[1]=m_sectionL/2;

		    	for(double cur_level:o_cur_level){
		    		pPG1st.values.add(cur_level);
		    	}	
		    	pPG1st.style=0;
		    	pPG1st.title="12566463";
		    	pPG1st.description=i+"/"+code;
		    	
		    	m_lstPegData.add(pPG1st);		
	
		        /*桩点横断面 END*/
		    	
			}			
		}	
	}		
	
	/**
	 * Routes each "管架立柱" feature in the clip region by "材质": text containing "钢" goes to CutPole2
	 * and text containing "砼" to CutPole1. Text with both goes to both, and text with neither
	 * produces nothing. The query index is passed on as the label number.
	 */
	public void CutPole()throws EcityException
	{
		IWorkspace pWS=workspace;
		IFeatureClass pFC=null;
		pFC = pWS.getFeatureClass("管架立柱");
		QueryFilter pQF=new QueryFilter();
		pQF.setGeometry(Vsection.return_polygon(this.m_clipReg));

		int count = -1;		
		List fs=pFC.search(pQF);
		if(fs.size()>0)
			count=fs.size();

		if(pFC==null||count>0)
		{
			for (int i=0; i<fs.size(); i++) {
		    	OrderedStringMap d=new OrderedStringMap();
		    	d = Transect.feature_return_Att((Feature)fs.get(i));
		    	
		    	String strATT=d.entries.get("材质");	
		    	
		    	if(strATT.trim().contains("钢"))//钢结构
		        	CutPole2((Feature)fs.get(i),i);
		    	if(strATT.trim().contains("砼"))//水泥结构
		    		CutPole1((Feature)fs.get(i),i);
			}
		} 
	}		
	
	public void CutPoleHSteel(Feature feature){
    	
    }		
	 /*管架立柱 START*/
    public Point[] return_3decimalpoint(Point [] point) {//return 3 decimal places points
    	// Rounds every coordinate of every point in place and returns the same array: 1.23456
    	// becomes 1.235. The pattern "#.000" writes 0.5 as ".500", which Double.valueOf still
    	// reads as 0.5.
    	DecimalFormat df = new DecimalFormat("#.000");
    	for(int i=0; i<point.length; i++){
    		point[i].setX(Double.valueOf(df.format(point[i].getX())));
			point[i].setY(Double.valueOf(df.format(point[i].getY())));  
			point[i].setZ(Double.valueOf(df.format(point[i].getZ())));         		
    	}    	
    	return point;
    }

    /**
     * Steel column. A collar always runs from "柱底高程" to 0.2 above it, 0.2 wider than the spec each
     * way, into m_lstPoleData2. A spec of fewer than four numbers then adds one column to
     * m_lstPoleData; four or more add a three-part column to m_lstPoleData1. Blank or non-positive
     * base and top become 3.8 and 12.0. A blank spec means 0.4 by 0.4, giving a 0.6 by 0.6 collar.
     */
    public void CutPole2(Feature feature, int featurecount) throws EcityException
    {
    	String m_WheelDir;
    	double m_Height,Direction;
    	m_Height=0.0d;
    	Direction=0d;
    	Point fd_point=new Point();//起点
    	fd_point=return_nod_point(feature);
        //获取属性
    	OrderedStringMap d=new OrderedStringMap();
    	d = Transect.feature_return_Att(feature);
    	String code=d.entries.get("ogid");
    	String m_prefix,m_baseElevation,m_topElevation,m_poleLv;	
    	m_prefix=d.entries.get("预留梁高程");//预留梁高程
    	m_baseElevation=d.entries.get("柱底高程");
    	m_topElevation=d.entries.get("柱顶高程");
    	
    	m_poleLv=d.entries.get("柱规格");//柱规格
    	m_WheelDir=d.entries.get("柱方向");//柱方向(角度)
    	if(!m_prefix.trim().equals(""))
    		m_Height=Double.valueOf(m_prefix);
    	if(m_baseElevation.trim().equals("")||(!m_baseElevation.trim().equals("")&&(Double.valueOf(m_baseElevation)<=0)))
    		m_baseElevation="3.8";
    	if(m_topElevation.trim().equals("")||(!m_topElevation.trim().equals("")&&(Double.valueOf(m_topElevation)<=0)))
    		m_topElevation="12.0";

    	double[] o_cur_level;
    	if(m_poleLv.trim().equals(""))
    	{
    		o_cur_level=new double[3];
    		o_cur_level[0]=2;
        	o_cur_level[1]=0.4;
        	o_cur_level[2]=0.4;
    	}
    	else
    	{
    		o_cur_level=new double[(m_poleLv.split("×").length)+1];
    		o_cur_level[0]=(m_poleLv.split("×").length);
    		for(int chg=0;chg<m_poleLv.split("×").length;chg++){
        		o_cur_level[chg+1]=Double.valueOf(m_poleLv.split("×")[chg])/1000;
    		}
    	}
    	if(!m_WheelDir.trim().equals("")){
    		Direction=Double.valueOf(m_WheelDir);	   	    		 
    	}
    	
        //获取外扩区域
    	Envelope4 env=return_RECT_crossPolygon(this.m_clipReg);


    	DecimalFormat df = new DecimalFormat("#.000");//for keeping 3 decimal points
    	//计算偏距
    	double d_x_left=env.minX;
    	double d_y_top=env.maxY;

    	fd_point.setX(fd_point.getX()-d_x_left);
    	fd_point.setY(fd_point.getY()-d_y_top);
    	PipeProfile pPG=new PipeProfile();
    	
    	pPG.points=new Point[2];
    	//求高线的坐标
    	for(int m=0;m<2;m++){
    		pPG.points[m]=new Point();
    		pPG.points[m].setX(fd_point.getX());
    		pPG.points[m].setZ(-fd_point.getY());
    		if(m==1)
    			pPG.points[m].setY(Double.valueOf(m_baseElevation)+0.2-24);
    		else
    			pPG.points[m].setY(Double.valueOf(m_baseElevation)-24);
    	}
    	
        pPG.xValues=new double[2];
        pPG.xValues[0]=1;
        pPG.xValues[1]=o_cur_level[1]+0.2;
        pPG.yValues=new double[2];
        pPG.yValues[0]=1;
        pPG.yValues[1]=o_cur_level[2]+0.2;
        pPG.name="16711680";
        pPG.code=1;
        pPG.anchor=new Point();
        pPG.anchor.setX(1);
        pPG.anchor.setY(0);
        pPG.anchor.setZ(0);//anchor
        pPG.unit=featurecount+"/"+code;
        // featurecount advances after the collar, so labels run n for the collar, n + 1 for a
        // single column, and n + 1, n + 2, n + 2 for the three parts.
        featurecount++;
        pPG.points=return_3decimalpoint(pPG.points);
        pPG.xValues[1]=Double.valueOf(df.format(pPG.xValues[1]));
        pPG.yValues[1]=Double.valueOf(df.format(pPG.yValues[1]));
        this.m_lstPoleData2.add(pPG);    	     	
        pPG=new PipeProfile();
                    
        if(o_cur_level[0]<4){
            pPG.points=new Point[2];
            for(int m=0;m<2;m++)
            {
            	pPG.points[m]=new Point();
            	pPG.points[m].setX(fd_point.getX());
            	pPG.points[m].setZ(-fd_point.getY());
            	if(m==1){
            		// The column top is the reserved height "预留梁高程" whenever that is not below the
            		// top elevation.
            		if(m_Height>=Double.valueOf(m_topElevation))
            			pPG.points[m].setY(m_Height-24);
        			else
        				pPG.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		pPG.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            pPG.xValues=new double[2];
            pPG.xValues[0]=1;
            pPG.xValues[1]=o_cur_level[1];
            pPG.yValues=new double[2];
            pPG.yValues[0]=1;
            pPG.yValues[1]=o_cur_level[2];
            pPG.code=1;
            pPG.anchor=new Point();
            pPG.anchor.setX(1);
            pPG.anchor.setY(0);
            pPG.anchor.setZ(0);//anchor
            pPG.name="16711680";
            pPG.unit=featurecount+"/"+code;
            pPG.points=this.return_3decimalpoint(pPG.points);

            m_lstPoleData.add(pPG);
    	}    
        else{//钢柱处理
            StyleSet PG=new StyleSet();                	

        	Point left_pt=new Point();
        	// left_pt is shifted from the centre by the offsets GetXOffset and GetYOffset give for
        	// half of spec value 1 at the column direction. The first and third parts use it; the
        	// second stays at the centre.
        	left_pt.setX(fd_point.getX()+GetXOffset(Direction,o_cur_level[1]));
        	left_pt.setY(fd_point.getY()+GetYOffset(Direction,o_cur_level[1]));

            PG.first.points=new Point[2];//钢柱
            for(int m=0;m<2;m++){
            	PG.first.points[m]=new Point();                	
            	PG.first.points[m].setX(left_pt.getX());
            	PG.first.points[m].setZ(-left_pt.getY());
            	if(m==1)
            	{
            		if(m_Height>=Double.valueOf(m_topElevation))
            			PG.first.points[m].setY(m_Height-24);
        			else
        				PG.first.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		PG.first.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            PG.first.name="";
            PG.first.xValues=new double[2];
            PG.first.yValues=new double[2];
            PG.first.xValues[0]=1;
            PG.first.yValues[0]=1;;
            // Directions below 90 degrees keep spec value 4 as width and value 2 as height; 90 or
            // more swap them.
            if(Direction<90)
            {
            	PG.first.xValues[1]=o_cur_level[4];
            	PG.first.yValues[1]=o_cur_level[2];
            }
            else
            {
            	PG.first.xValues[1]=o_cur_level[2];
            	PG.first.yValues[1]=o_cur_level[4];
            }
            PG.first.code=1;
            PG.first.anchor=new Point();
            PG.first.anchor.setX(1);
            PG.first.anchor.setY(0);
            PG.first.anchor.setZ(0);//anchor
            PG.first.name="16711680";
            PG.first.unit=featurecount+"/"+code;
            featurecount++;
        	
            PG.second.points=new Point[2];
            for(int m=0;m<2;m++){
            	PG.second.points[m]=new Point();                	
            	PG.second.points[m].setX(fd_point.getX());
            	PG.second.points[m].setZ(-fd_point.getY());
            	if(m==1)
            	{
            		if(m_Height>=Double.valueOf(m_topElevation))
            			PG.second.points[m].setY(m_Height-24);
        			else
        				PG.second.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		PG.second.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            PG.second.name="";
            PG.second.xValues=new double[2];
            PG.second.yValues=new double[2];
            PG.second.xValues[0]=1;
            PG.second.yValues[0]=1;
            if(Direction<90)
            {
            	PG.second.xValues[1]=o_cur_level[1];
            	PG.second.yValues[1]=o_cur_level[3];
            }
            else
            {
            	PG.second.xValues[1]=o_cur_level[3];
            	PG.second.yValues[1]=o_cur_level[1];
            }
            PG.second.code=1;
            PG.second.anchor=new Point();
            PG.second.anchor.setX(1);
            PG.second.anchor.setY(0);
            PG.second.anchor.setZ(0);//anchor
            PG.second.name="16711680";
            PG.second.unit=featurecount+"/"+code;
            
            PG.third.points=new Point[2];
            for(int m=0;m<2;m++){
            	PG.third.points[m]=new Point();                	
            	PG.third.points[m].setX(left_pt.getX());
            	PG.third.points[m].setZ(-left_pt.getY());
            	if(m==1)
            	{
            		if(m_Height>=Double.valueOf(m_topElevation))
            			PG.third.points[m].setY(m_Height-24);
        			else
        				PG.third.points[m].setY(Double.valueOf(m_topElevation)-24);
            	}
            	else
            		PG.third.points[m].setY(Double.valueOf(m_baseElevation)-24);
            }
            PG.third.name="";
            PG.third.xValues=new double[2];
            PG.third.yValues=new double[2];
            PG.third.xValues[0]=1;
            PG.third.yValues[0]=1;;
            if(Direction<90)
            {
            	PG.third.xValues[1]=o_cur_level[4];
            	PG.third.yValues[1]=o_cur_level[2];
            }
            else
            {
            	PG.third.xValues[1]=o_cur_level[2];
            	PG.third.yValues[1]=o_cur_level[4];
            }
            PG.third.code=1;
            PG.third.anchor=new Point();
            PG.third.anchor.setX(1);
            PG.third.anchor.setY(0);
            PG.third.anchor.setZ(0);//anchor
            PG.third.name="16711680";
            PG.third.unit=featurecount+"/"+code;
            
            PG.first.points=this.return_3decimalpoint(PG.first.points);
            PG.second.points=this.return_3decimalpoint(PG.second.points);
            PG.third.points=this.return_3decimalpoint(PG.third.points);
            
            m_lstPoleData1.add(PG);
        }                
    }    	

    /**
     * X offset of half of vlength at a direction in degrees, chosen by quadrant: sin below 90,
     * minus cos from 90 to 180, cos above 180 up to 360. Angle 30 and length 0.4 give 0.2 × 0.5 =
     * 0.1; angle 120 gives -0.2 × -0.5 = 0.1. Angles outside 0 to 360 give 0.
     */
    public double GetXOffset(double angle,double vlength)
    {
    	double return_value=0;
    	if(((angle<90)&&(angle>=0)))
    	{
    		return_value=(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	if(((angle>=90)&&(angle<=180)))
    	{
    		return_value=-(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}
    	if(((angle>180)&&(angle<=270)))
    	{
    		return_value=(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}
    	if(((angle>270)&&(angle<=360)))
    	{
    		return_value=(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}               		
    	return return_value;
    }
    
    /**
     * Y offset paired with GetXOffset: minus cos below 90, minus sin from 90 to 180, sin above 180
     * up to 360. Angle 30 and length 0.4 give -0.2 × 0.866 = -0.173, and angle 120 gives the same.
     * Angles outside 0 to 360 give 0.
     */
    public double GetYOffset(double angle,double vlength)
    {
    	double return_value=0;    	
    	if(((angle<90)&&(angle>=0)))
    	{
    		return_value=-(vlength/2)*Math.cos((angle)*Math.PI/180);
    	}
    	if(((angle>=90)&&(angle<=180)))
    	{
    		return_value=-(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	if(((angle>180)&&(angle<=270)))
    	{
    		return_value=(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	if(((angle>270)&&(angle<=360)))
    	{
    		return_value=(vlength/2)*Math.sin((angle)*Math.PI/180);
    	}
    	return return_value;
    }   
    /*管架立柱 END*/

	/*
	 * Lays out 3D pipe-gallery elements: pole and embedded-part geometry, the clip
	 * region and the fly-through view for a pipe.
	 */
	public void CutPole1(Feature pfeature, int iViewOrder) throws EcityException {
		// Concrete column: a vertical line from "柱底高程" to "柱顶高程", or to "预留梁高程" when that is not
		// lower, with spec values 1 and 2 as its section. Blank or non-positive elevations become
		// 3.8 and 12.0, and a blank spec becomes 0.4 by 0.4. An earth line and embedded plates are
		// added when the attributes ask for them.
		double fVertFlag = 0.;
		double fAngle = 0.;
		Point pntNode = new Point();
		pntNode = return_nod_point(pfeature);
		PipeProfile vlt;
		OrderedStringMap osmAtt = new OrderedStringMap();
		osmAtt = Transect.feature_return_Att(pfeature);
		String id = osmAtt.entries.get("ogid");
		String return_value = "";
		return_value = osmAtt.entries.get("预留层数");
		return_value = osmAtt.entries.get("预留梁高程");
		String sourcevalue = "";
		if(!return_value.trim().equals(""))
			fVertFlag = Double.valueOf(return_value);
		sourcevalue = osmAtt.entries.get("柱底高程");
		double znochelev = 0.0;
		double zzhochelev = 0.;
		// 高程为空或不大于0时取默认值
		if(sourcevalue.trim().equals("") || (!sourcevalue.trim().equals("") && Double.valueOf(sourcevalue) <= 0))
			znochelev = 3.8;
		else
			znochelev = Double.valueOf(sourcevalue);
		sourcevalue = osmAtt.entries.get("柱顶高程");
		if(sourcevalue.trim().equals("") || (!sourcevalue.trim().equals("") && Double.valueOf(sourcevalue) <= 0))
			zzhochelev = 12.0;
		else
			zzhochelev = Double.valueOf(sourcevalue);
		// 杆规格
		String mpole = osmAtt.entries.get("柱规格");
		double[] spec = null;
		if(mpole.trim().equals("")){
			//初始默认两个值
			spec = new double[3];
			spec[0] = 2;
			spec[1] = 0.4;
			spec[2] = 0.4; }
		else{
			//自适应格式
			String[]strtemp = mpole.split("×");
			spec = new double[strtemp.length+1];
			spec[0] = strtemp.length;
			for(int i = 0;i < strtemp.length;i++)spec[i+1] = (Double.valueOf(strtemp[i]))/1000;
		}
		//杆方向
		return_value = osmAtt.entries.get("柱方向");
		if(!return_value.trim().equals(""))fAngle = Double.valueOf(return_value);
		// "接地" must hold an integer: 1 adds an earth line, any other value adds none.
		short type = Short.valueOf(osmAtt.entries.get("接地"));
		Point diffvect = new Point();
		Envelope4 rect = return_RECT_crossPolygon(m_clipReg);
		if(1 == type){
			PathCollection earthpole = new PathCollection();
			// The earth line sits just outside the column, offset back against the "柱方向" angle by
			// half the section plus 0.02 on each axis. It runs from the column base to its top,
			// with 0.02 as its value.
			diffvect.setX(pntNode.getX() - (spec[1]/2+0.02)*Math.cos(fAngle*Math.PI/180));
			diffvect.setY(pntNode.getY() - (spec[2]/2+0.02)*Math.sin(fAngle*Math.PI/180));
			diffvect.setX(diffvect.getX()-rect.minX);
			diffvect.setY(diffvect.getY()-rect.minY);
			Point[] pntarry = new Point[2];
			for(int m=0;m<2;m++){
				pntarry[m] = new Point();
				pntarry[m].setX(diffvect.getX());
				pntarry[m].setZ(-diffvect.getY());
				pntarry[m].setY(znochelev - 24.0);
				if(1 == m)pntarry[m].setY(zzhochelev-24.0);}
			pntarry = return_3decimalpoint(pntarry);
			earthpole.points.add(pntarry[0]);
			earthpole.points.add(pntarry[1]);
			earthpole.count = 1;
			earthpole.title = "255";
			earthpole.style = 1;
			double[] numday = new double[2];
			numday[0] = 1;
			numday[1] = 0.02;
			earthpole.values.add(numday[0]);
			earthpole.values.add(numday[1]);
			earthpole.description = iViewOrder+"/"+id;
			m_lstPoleEarthData.add(earthpole); }
		// The node is shifted into box coordinates only here, after the earth line has used its
		// plan position; the plates below use this shifted point.
		pntNode.setX(pntNode.getX()-rect.minX);
		pntNode.setY(pntNode.getY()-rect.minY);
		Point[] lindata = new Point[2];
		for(int k=0;k<2;k++){
			lindata[k] = new Point();
			lindata[k].setX(pntNode.getX());
			lindata[k].setZ(-pntNode.getY());
			lindata[k].setY(zzhochelev - 24.0);
			if(1 == k){
				if(fVertFlag >= zzhochelev)
					lindata[k].setY(fVertFlag - 24.0);
				else
					lindata[k].setY(zzhochelev - 24.0);}
			else
				lindata[k].setY(znochelev - 24.0);
		}
		lindata = return_3decimalpoint(lindata);
		vlt = new PipeProfile();
		vlt.points = lindata;
		vlt.code = 1;
		vlt.name = "16711680";
		//杆截面尺寸
		vlt.xValues = new double[2];
		vlt.xValues[0] = 1;
		vlt.xValues[1] = spec[1];
		vlt.yValues = new double[2];
		vlt.yValues[0] = 1;
		vlt.yValues[1] = spec[2];
		//旋转方向
		vlt.anchor = new Point();
		vlt.anchor.setX(1);
		vlt.anchor.setY(0);
		vlt.anchor.setZ(0);
		vlt.unit = iViewOrder+"/"+id;
		m_lstPoleData.add(vlt);
		// 埋件
		String strclat = osmAtt.entries.get("埋件高程");
		String mypieces = osmAtt.entries.get("埋件规格");
		String strdirection = osmAtt.entries.get("埋件方向");
		String sztemp[] = null;
		double szclat[] = new double [4];
		// "埋件高程" lists one elevation per plate separated by "/", stored from index 1. "埋件规格" lists
		// one "width×height" group per plate, flattened into dssz from index 1 in metres. "埋件方向"
		// gives each plate's angle in degrees.
		if(!strclat.trim().equals("")){
			sztemp = strclat.split("/");
			szclat = new double[sztemp.length+1];
			for(int X=0;X<sztemp.length;X++)
				szclat[X+1] = Double.valueOf(sztemp[X]);
		}
		LinkedList<String[]> vstr = new LinkedList<String[]>();
		if(!mypieces.trim().equals("")){
			sztemp = mypieces.split("/");
			for(int i=0;i<sztemp.length;i++)vstr.add(sztemp[i].split("×"));
			int H = 0;
			for(int i=0;i<vstr.size();i++){
				for(int j=0;j<vstr.get(i).length;j++){
					H++;}}
			String[] myorder = new String[H];
			H = 0;
			for(int i=0;i<vstr.size();i++){
				for(int j=0;j<vstr.get(i).length;j++){
					myorder[H] = vstr.get(i)[j];
					H++;}}
			double dssz[] = new double[myorder.length+1];
			for(int k=0;k<myorder.length;k++)
				dssz[k+1] = (Double.valueOf(myorder[k]))/1000;
			LinePoints newlan = null;
			if(!strdirection.trim().equals("")){
				sztemp = strdirection.split("/");
				double dpole[] = new double[sztemp.length+1];
				dpole[0] = sztemp.length;
				for(int k=0;k<sztemp.length;k++)
					dpole[k+1] = Double.valueOf(sztemp[k]);
				Point pntpart = new Point();
				Point pntpart1 = new Point();
				Point pntpart2 = new Point();
				// Plate u sits on the column face, half of spec value 1 out along its angle. It
				// spans dssz[2u-1] across that direction and dssz[2u] vertically around szclat[u].
				// Elevation 6, spec "200×300" and angle 0 give a 0.2-wide plate with corners at
				// 6.15 - 24 and 5.85 - 24.
				for(int u=1;u<szclat.length;u++){
					newlan = new LinePoints();
					pntpart.setX(pntNode.getX()+spec[1]/2*Math.cos(dpole[u]*Math.PI/180));
					pntpart.setY(pntNode.getY()+spec[1]/2*Math.sin(dpole[u]*Math.PI/180));
					pntpart1.setX(pntpart.getX()+dssz[2*u-1]/2*Math.cos((dpole[u]-90)*Math.PI/180));
					pntpart1.setY(pntpart.getY()+dssz[2*u-1]/2*Math.sin((dpole[u]-90)*Math.PI/180));
					pntpart2.setX(pntpart.getX()+dssz[2*u-1]/2*Math.cos((dpole[u]+90)*Math.PI/180));
					pntpart2.setY(pntpart.getY()+dssz[2*u-1]/2*Math.sin((dpole[u]+90)*Math.PI/180));
					newlan.points = new Point[4];
					newlan.points[0] = new Point();
					newlan.points[0].setX(pntpart1.getX());
					newlan.points[0].setZ(-pntpart1.getY());
					newlan.points[0].setY(szclat[u]+dssz[2*u]/2-24.0);
					newlan.points[1] = new Point();
					newlan.points[1].setX(pntpart2.getX());
					newlan.points[1].setZ(-pntpart2.getY());
					newlan.points[1].setY(szclat[u]+dssz[2*u]/2-24.0);
					newlan.points[2] = new Point();
					newlan.points[2].setX(newlan.points[1].getX());
					newlan.points[2].setZ(newlan.points[1].getZ());
					newlan.points[2].setY(szclat[u]-dssz[2*u]/2-24.0);
					newlan.points[3] = new Point();
					newlan.points[3].setX(newlan.points[0].getX());
					newlan.points[3].setZ(newlan.points[0].getZ());
					newlan.points[3].setY(szclat[u]-dssz[2*u]/2-24.0);
					newlan.name = "16711680";
					newlan.label = u+"/"+id;
					newlan.points =return_3decimalpoint(newlan.points);
					m_lstCoverSteelData.add(newlan); }
			}
		}
	}
	public void CutUnderProp(){

	}
	
	public void CutClimbLadder(){

		}
	public void CutVideo(){

		}
	public void CutSensor(){

		}
	/**
	 * Dispatches point layers by exact name; names without a branch are ignored. Always returns 1.
	 */
	public short CutPnt(LinkedList<String> lstNameLayer)throws EcityException{
		int n = 0;
		for(n=0;n<lstNameLayer.size();n++){
			if(lstNameLayer.get(n).equals("桩点")){CutPeg();}
			if(lstNameLayer.get(n).equals("管架立柱"))CutPole();
			if(lstNameLayer.get(n).equals("管托"))CutUnderProp();
			if(lstNameLayer.get(n).equals("爬梯"))CutClimbLadder();
			if(lstNameLayer.get(n).equals("摄像头"))CutVideo();
			if(lstNameLayer.get(n).equals("传感器"))CutSensor();
		}
		return 1;
	}
	/**
	 * Focuses the scene on one pipe segment of net m_noNet. It finds both end nodes by gid, builds
	 * a clip rectangle from them, stores it in m_clipReg, then cuts the line and point layers as
	 * Cro3DPrjFlyAPipe does. Returns 0 when the net's line class is missing or no line meets the
	 * rectangle, 1 otherwise.
	 */
	public short Cro3DPrjFlyAPipe1(String pipebegin_guid, String pipeend_guid)throws EcityException{
		//拿到管段两端节点
		IFeatureClass pnodeclass = workspace.getFeatureClass(m_noNet + "_nod");
		QueryFilter qf = new QueryFilter();
		// Single quotes in the ids are doubled so each id stays inside its literal; a null id is
		// written as the text null.
		qf.setWhere("gid=\'" + (pipebegin_guid == null ? null : pipebegin_guid.replace("'", "''")) + "\'");
		qf.setReturnGeometry(true);
		List<Feature> pstartlistr = pnodeclass.search(qf);
		qf.setWhere("gid=\'" + (pipeend_guid == null ? null : pipeend_guid.replace("'", "''")) + "\'");
		List<Feature> pendlistr = pnodeclass.search(qf);
		// Both nodes must exist; an empty search result makes get(0) throw.
		Feature untstartfeature = pstartlistr.get(0);
		Feature untendfeature = pendlistr.get(0);
		Point pntbegin = return_nod_point(untstartfeature);
		Point pntend = return_nod_point(untendfeature);
		Envelope4 rectPsec = new Envelope4();
		rectPsec.minX = pntbegin.getX();rectPsec.minY = pntbegin.getY();
		rectPsec.maxX = pntend.getX();rectPsec.maxY = pntend.getY();
		if((rectPsec.minX>rectPsec.maxX)|| rectPsec.minY>rectPsec.maxY){
			m_ViewOrderType = 2;}
		// This test runs second, so 1 wins whenever x or y grows from start to end: begin (10,20)
		// and end (5,30) give 1. Only when neither grows and one shrinks does 2 remain.
		if((rectPsec.minX<rectPsec.maxX)|| rectPsec.minY<rectPsec.maxY){
			m_ViewOrderType = 1;}
		// An axis whose start lies beyond its end is swapped and widened by 10 on each side, so x
		// from 50 to 30 becomes 20 to 60. An axis already in order is not widened.
		if(rectPsec.minX>rectPsec.maxX){
			//交换左右坐标
			double dtemp;
			dtemp = rectPsec.minX;
			rectPsec.minX = rectPsec.maxX;
			rectPsec.maxX = dtemp;
			//两边各外扩10
			rectPsec.maxX += 10.0;
			rectPsec.minX -= 10.0;}
		if(rectPsec.minY>rectPsec.maxY){
			double dtemp;
			dtemp = rectPsec.minY;
			rectPsec.minY = rectPsec.maxY;
			rectPsec.maxY = dtemp;
			rectPsec.maxY += 10.0;
			rectPsec.minY -= 10.0;}
		//裁剪区域
		m_clipReg = return_polygon_rect(rectPsec);
		IFeatureClass plineclass = workspace.getFeatureClass(m_noNet + "_lin");
		QueryFilter qflin = new QueryFilter();
		qflin.setReturnGeometry(true);
		Polygon sectionpathary = new Polygon();
		sectionpathary = Vsection.return_polygon(m_clipReg);
		qflin.setGeometry(sectionpathary);
		if(null == plineclass){return 0;}
		//查询与裁剪区域相交的管线
		List<Feature> ptheWantedLines = plineclass.search(qflin);
		if(0 == ptheWantedLines.size()){return 0;}
		for(int i = 0;i < ptheWantedLines.size();i++){
			Feature tempfeature = ptheWantedLines.get(i);
			OrderedStringMap attline = new OrderedStringMap();
			attline = Transect.feature_return_Att(tempfeature);
			Transect.feature_return_pxy(tempfeature);}
		IFeatureClass pdband = workspace.getFeatureClass("管架预留梁");
		IFeatureClass pynband = workspace.getFeatureClass("桁架预留横梁");
		IFeatureClass pyoogir = workspace.getFeatureClass("桁架预留纵梁");
		IFeatureClass pdjinfuge = workspace.getFeatureClass("预留拉撑");
		if(null == pdband){
			m_bflgShowObliGirder = false;}
		else{m_bflgShowObliGirder = true;}
		if(null == pynband){m_bflgShowObliJiost1 = false;}
		else{m_bflgShowObliJiost1 = true;}
		if(null == pyoogir){m_bflgShowObliJiost2 = false;}
		else{m_bflgShowObliJiost2 = true;}
		if(null == pdjinfuge){m_bflgShowObliSupport = false;}
		else{m_bflgShowObliSupport = true;}
		//按类型收集线图层和点图层名称
		List<DbMetaInfo> ldmi = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		DbMetaInfo eachdmi = new DbMetaInfo();
		LinkedList<String> strcollect = new LinkedList<String>();
		LinkedList<String> lstPntName = new LinkedList<String>();
		for(int u = 0;u < ldmi.size();u++){
			eachdmi = ldmi.get(u);
			if(0 == eachdmi.getType()){strcollect.add(eachdmi.getLayername());}
			if(1 == eachdmi.getType()){lstPntName.add(eachdmi.getLayername());}
		}
		CutLin(strcollect);
		CutPnt(lstPntName);
		return 1;
	}
	/**
	 * Corners in the order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY); Changepoint relies
	 * on this order when it picks edges 3-0, 3-2, 2-1 and 0-1.
	 */
	public Point[] return_polygon_rect(Envelope4 rect){
		Point[] parlnode = new Point[4];
		parlnode[0] = new Point(rect.minX,rect.minY);
		parlnode[1] = new Point(rect.maxX,rect.minY);
		parlnode[2] = new Point(rect.maxX,rect.maxY);
		parlnode[3] = new Point(rect.minX,rect.maxY);
		return parlnode;
	}

	/**
	 * 生成3D数据数据文件
	 * 
	 * @param filepath   
	 */
	public void Generate3DFile(String filepath) {//filepath数据文件
		// Writes the whole model to filepath and remembers it in D3fileurl for the helpers. First
		// comes "Parameter", then g_CurDl, g_Distance, the box minY, maxY, minX, maxX and a point.
		// The point is x = (minX - minY) / 2, y = first dado y or 2, z = maxX - maxY, so box x 100
		// to 120 and y 40 to 60 give 30 and 60. Sections follow in a fixed order, each a
		// "Name,count" line then one record per item.
		D3fileurl = filepath;//数据文件存放的地址
		String strtemp = "";//临时变量
		
		Envelope4 r;
		
		r = return_RECT_crossPolygon(m_clipReg);

		strtemp += r.minY + "," + r.maxY + "," + r.minX + "," + r.maxX;
		Point point3 = new Point();
		point3.setX((r.minX - r.minY) / 2);
		
		if(m_lstDadoData!=null&&m_lstDadoData.length>0)
		{
			point3.setY(this.m_lstDadoData[0].points[0].getY());
		}else
			point3.setY(2);
		point3.setZ(r.maxX - r.maxY);
		strtemp += "," + String.valueOf(point3.getX()) + ","
				+ String.valueOf(point3.getY()) + ","
				+ String.valueOf(point3.getZ());

		strtemp = String.valueOf(g_CurDl) + "," + String.valueOf(g_Distance) + "," + strtemp;
		try {
			File f;
			f = new File(filepath);
			// createNewFile leaves an existing file as it is and the writer appends, so calling
			// this twice on one path puts two complete models in the file.
			f.createNewFile();

			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流

			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			bw.write("Parameter");
			bw.newLine();
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
		
	
		//管线的3D数据
		if (m_lstPipeData.size() > 0) {
			// Pipe and pile sections use the path record layout of getPipeDataRecordStr.
			writedata("PipeData," + String.valueOf(m_lstPipeData.size()));// 管线个数
			for (int i = 0; i < m_lstPipeData.size(); i++) {
				getPipeDataRecordStr(m_lstPipeData.get(i));
			}
		}
		
		if (m_lstPNodData.size() > 0);
		if (m_lstNodData.size() > 0);
		
	
		//通风口的3D数据
		if (m_lstPegData.size() > 0) {
			writedata("PegData," + String.valueOf(m_lstPegData.size()));// 通风口个数
			for (int i = 0; i < m_lstPegData.size(); i++) {
				getPipeDataRecordStr(m_lstPegData.get(i));
			}
		}
		
		// 基座的3D数据
		if (m_lstGasketData!=null&&m_lstGasketData.length>0) {
			// Gasket and dado polygons use the prism layout of getPrismDataRecordStr.
			writedata("GasketData," + String.valueOf(m_lstGasketData.length));// 基座个数
			for (int i = 0; i < m_lstGasketData.length; i++) {
				getPrismDataRecordStr(m_lstGasketData[i]);
			}
		}

		if (m_lstDadoData!=null&&m_lstDadoData.length>0) {
			// 墙的3D数据
			writedata("DadoData," + String.valueOf(m_lstDadoData.length));
			for (int i = 0; i < m_lstDadoData.length; i++) {
				getPrismDataRecordStr(m_lstDadoData[i]);
			}
		}

		if (m_lstPoleData.size() > 0) {//矩形钢桩
			// 立柱的3D数据
			writedata("PoleData," + String.valueOf(m_lstPoleData.size()));// 立柱个数
			for (int i = 0; i < m_lstPoleData.size(); i++) {
				getRectPipeDataRecordStr(m_lstPoleData.get(i));
			}
		}
		
		if (m_lstHSteelPole.size() > 0) {
			// 立柱的3D数据
			writedata("HSteelPole," + String.valueOf(m_lstHSteelPole.size()));
			for (int i = 0; i < m_lstHSteelPole.size(); i++) {
				getRectPipeDataRecordStr(m_lstHSteelPole.get(i));
			}
		}
		
		if (m_lstPoleData2.size() > 0) {//钢筋混凝土桥
			// 立柱的3D数据
			writedata("PoleData2," + String.valueOf(m_lstPoleData2.size()));// 立柱个数
			for (int i = 0; i < m_lstPoleData2.size(); i++) {
				getRectPipeDataRecordStr(m_lstPoleData2.get(i));
			}
		}
		
		if (m_lstPoleEarthData.size() > 0) {//只是土的三维3D数据
			writedata("PoleEarth," + String.valueOf(m_lstPoleEarthData.size()));
			for (int i = 0; i < m_lstPoleEarthData.size(); i++) {
				getPipeDataRecordStr(m_lstPoleEarthData.get(i));
			}
		}
		
		// Three-part records write up to three lines each through getHSteelDataRecordStr, so the
		// header count is the number of records, not of lines.
		if (m_lstPoleData1.size() > 0) {
			// 立柱1的3D数据
			writedata("PoleData1," + String.valueOf(m_lstPoleData1.size()));// 立柱个数
			for (int i = 0; i < m_lstPoleData1.size(); i++) {
				getHSteelDataRecordStr(m_lstPoleData1.get(i));
			}
			
		}
		
		if (m_lstGirderData.size() > 0) {
			// 相关梁的3D数据
			writedata("GirderData," + String.valueOf(m_lstGirderData.size()));// 相关梁个数
			for (int i = 0; i < m_lstGirderData.size(); i++) {
				getRectPipeDataRecordStr(m_lstGirderData.get(i));
			}
		}
		
		if (m_lstGirderData1.size() > 0) {
			// 相关梁的3D数据
			writedata("GirderData1," + String.valueOf(m_lstGirderData1.size()));// 相关梁个数
			for (int i = 0; i < m_lstGirderData1.size(); i++) {
				getTrapeGirderDataRecordStr(m_lstGirderData1.get(i));
			}
		}
		
		if (m_lstGirderData2.size() > 0) {
			// 相关梁的3D数据
			writedata("GirderData2," + String.valueOf(m_lstGirderData2.size()));
			for (int i = 0; i < m_lstGirderData2.size(); i++) {
				getHSteelDataRecordStr(m_lstGirderData2.get(i));
			}
		}
		
		if (m_lstCoverSteelData.size() > 0) {
			// 平面网的3D数据
			writedata("CoverSteelData," + String.valueOf(m_lstCoverSteelData.size()));
			for (int i = 0; i < m_lstCoverSteelData.size(); i++) {
				getRectangleDataRecordStr(m_lstCoverSteelData.get(i));
			}
		}
		
		if(m_lstSmallPoleData!=null&&m_lstSmallPoleData.length>0)
		{
			// 弦杆的3D数据
			writedata("SmallPoleData," + String.valueOf(m_lstSmallPoleData.length));
			for (int i = 0; i < m_lstSmallPoleData.length; i++) {
				getHSteelDataRecordStr(m_lstSmallPoleData[i]);
			}

		}

		if (m_lstHoriGriderData!=null&&m_lstHoriGriderData.length>0) {
			// 水平梁的3D数据
			writedata("HoriGriderData," + String.valueOf(m_lstHoriGriderData.length));
			for (int i = 0; i < m_lstHoriGriderData.length; i++) {
				getHSteelDataRecordStr(m_lstHoriGriderData[i]);
			}
		}

		if (m_lstChordData!=null&&m_lstChordData.length>0) {
			// 顶管的3D数据
			writedata("ChordData," + String.valueOf(m_lstChordData.length));
			for (int i = 0; i < m_lstChordData.length; i++) {
				getHSteelDataRecordStr(m_lstChordData[i]);
			}
		}
		
		if (m_lstSupportData!=null&&m_lstSupportData.length>0) {
			// 支座的3D数据
			writedata("SupportData," + String.valueOf(m_lstSupportData.length));
			for (int i = 0; i < m_lstSupportData.length; i++) {
				getLSteelDataRecordStr(m_lstSupportData[i]);
			}
		}
		
		// The netatt section comes last and holds one JSON object per pipe record, matched to it
		// by name.
		if (m_lstPipeData_att.size() > 0) {
			this.writedata("netatt," + String.valueOf(m_lstPipeData_att.size()));
			for (int i = 0; i < m_lstPipeData_att.size(); i++) {
				getPipeData_att(m_lstPipeData_att.get(i));
			}
		}
		
		
	}

	/**
	 * Appends one line to D3fileurl, creating the file when it is missing; I/O errors are caught
	 * and dropped.
	 */
	public void writedata(String strdata) {
		String filepath = D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			bw.write(strdata);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception ex) {
		}
	}

	
	
	//L钢的三维数据
	public void getLSteelDataRecordStr(PairHolder Lsteel) {
		
		// Writes the two legs as separate rectangular records; a null pair writes nothing.
		if(Lsteel==null)
				return;
		getRectPipeDataRecordStr(Lsteel.start);
		getRectPipeDataRecordStr(Lsteel.end);
	}
	
	
	//矩形钢的三维数据
	public void getRectPipeDataRecordStr(PipeProfile rectpile) {
		// Writes one line: n + 1, the first n + 1 points, widths xValues[1..n], heights
		// yValues[1..n], anchor x, y, z, then name, code and unit, where n is xValues[0]. The
		// record is skipped when an array is null, xValues[0] and yValues[0] differ, or either is
		// below 1. With n = 1: "2.0,x0,y0,z0,x1,y1,z1,w,h,ax,ay,az,name,1,unit"; the count prints
		// as 2.0 because it is a double.
		String strtemp = "";
		if(rectpile==null)
			return ;
		if(rectpile.xValues==null||rectpile.yValues==null||rectpile.points==null)
			return ;
		if(rectpile.xValues[0]!=rectpile.yValues[0])
		return ;
		double height=rectpile.xValues[0];
		double widt=rectpile.yValues[0];
		if(height<1||widt<1)
			return ;
		strtemp += String.valueOf(height+1) + ",";
		
		//中线点坐标值
		for (int j = 0; j <height+1; j++) {
			String xyz = rectpile.points[j].getX() + "," + rectpile.points[j].getY()
					+ "," + rectpile.points[j].getZ();
			strtemp += xyz + ",";
		}
		
		//矩形钢桩的宽
		for(int j=1;j<height+1;j++)
		{
			String a=String.valueOf(rectpile.xValues[j]);
			strtemp += a + ",";
		}
		
		//矩形钢桩的高
		for(int j=1;j<widt+1;j++)
		{
			String a=String.valueOf(rectpile.yValues[j]);
			strtemp += a + ",";
		}
		
		//锚点符
		String anchor =rectpile.anchor.getX() + "," + rectpile.anchor.getY() + "," + rectpile.anchor.getZ() + ",";
		strtemp += anchor ;
		
		strtemp += rectpile.name + ",";
		strtemp+=String.valueOf(rectpile.code)+",";
		strtemp+=rectpile.unit;
		
		String filepath = D3fileurl ;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			bw.write(strtemp);// 写入文件

			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	//管线的三维数据
	public void getPipeDataRecordStr(PathCollection pipe) {
		// Writes count, every point, values 1 to count, then title, style and description. For a
		// pile with count 1 and values [1.0, 0.2], the line is "1," followed by both points, then
		// "0.2,", title, style and description.
		String filepath =D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = String.valueOf(pipe.count) + ",";
			for (int j = 0; j < pipe.points.size(); j++) {
				String xyz = pipe.points.get(j).getX() + ","
						+ pipe.points.get(j).getY() + ","
						+ pipe.points.get(j).getZ();
				strtemp += xyz + ",";
			}

			// Element 0 of values is skipped, so values must hold count + 1 entries.
			for (int i = 1; i <=pipe.count; i++) {
				strtemp += pipe.values.get(i) + ",";
			}
			strtemp += pipe.title + "," + pipe.style+",";
			strtemp +=pipe.description;
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	//墙的三维数据
	public void getPrismDataRecordStr(SectionInfo secinfo) {
		// Writes count, the first count points, name, scale and label; count comes from the
		// polygon vertex count set by CutGasket or CutDado.
		String filepath =D3fileurl;
		try {
			
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = String.valueOf(secinfo.count) + ",";
			for (int i = 0; i < secinfo.count; i++) {
				String xyz = secinfo.points[i].getX() + ","
						+ secinfo.points[i].getY() + ","
						+ secinfo.points[i].getZ();
				strtemp += xyz + ",";
			}
			strtemp += secinfo.name + "," + secinfo.scale + ",";
			strtemp += secinfo.label;
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	
	//H的三维数据
	public void getHSteelDataRecordStr(StyleSet hsteel) {
	
		// Writes first, second and third as three rectangular records in that order; a null set
		// writes nothing.
		if(hsteel==null)
			return ;
		getRectPipeDataRecordStr(hsteel.first);
    	getRectPipeDataRecordStr(hsteel.second);
    	getRectPipeDataRecordStr(hsteel.third);
	}
	
	
	//管线属性值
	public void getPipeData_att(NameValue pipedata_att) {
		// Wraps the attribute list in an object: key "3/1001" and value "gid":"1001" give
		// {"name":"3/1001","attributes":{"gid":"1001"}}.
		String filepath = D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = "";
			strtemp += "{\"name\":\"" + pipedata_att.key + "\"," + "\""
					+ "attributes\":{" + pipedata_att.value + "}}";
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Writes every point followed by name and label; the plates built in this class always carry
	 * four points.
	 */
	public void getRectangleDataRecordStr(LinePoints sec) {
		String filepath = D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = "";
			if(sec==null)
				return ;
			for(int i=0;i<sec.points.length;i++)
			{
				String xyz=sec.points[i].getX()+","+sec.points[i].getY()+","+sec.points[i].getZ();
				strtemp+=xyz+",";
			}
			
			strtemp+=sec.name;

			strtemp += "," + sec.label;  
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	
	
	//双梯形桁架的三维数据
	public void getTrapeGirderDataRecordStr(PolyPair girderdata) {
		// Writes the four startPoints, the four endPoints, then startLabel and endLabel, all on
		// one line.
		String filepath =D3fileurl;
		try {
			File f;
			f = new File(filepath);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f, true);// 创建FileWriter对象，用来写入字符流
			BufferedWriter bw = new BufferedWriter(fw);// 将缓冲对文件的输出
			String strtemp = "";
			if(girderdata==null)
				return ;
			//begin
			for (int i = 0; i < girderdata.startPoints.length; i++) {
				String xyz = girderdata.startPoints[i].getX() + "," + girderdata.startPoints[i].getY()
						+ "," + girderdata.startPoints[i].getZ();
				strtemp += xyz + ",";
			}
			
			//end
			for (int i = 0; i < girderdata.endPoints.length; i++) {
				String xyz = girderdata.endPoints[i].getX() + "," + girderdata.endPoints[i].getY()
						+ "," + girderdata.endPoints[i].getZ();
				strtemp += xyz + ",";
			}

		    strtemp+=girderdata.startLabel+",";
		    strtemp+=girderdata.endLabel;
			bw.write(strtemp);// 写入文件
			bw.newLine();
			bw.flush();// 刷新该流的缓冲
			bw.close(); // 关闭此输出流并释放与此流有关的所有系统资源
			fw.close();
		} catch (Exception e) {
		}
	}
	//返回点要素的第一个点
	public Point return_nod_point(Feature nod_temp) {
		// First vertex of a point feature; every pile and pole position is read through here.
		Geometry nod_geo = nod_temp.getGeometry();
		List<Point> points = new LinkedList<Point>();
		points = nod_geo.getPoints();
		return points.get(0);
	}
	
	/**
	 * All vertices of the feature, used for the gasket and dado outlines.
	 */
	public List<Point>  feature_returnpoints(Feature nod_temp) {
		Geometry nod_geo = nod_temp.getGeometry();
		return nod_geo.getPoints();
	}
	//求出可视区域数组总的外接矩形
	public Envelope4 clipRegreturn_(Point[] clipt)
	{
		// Returns a box whose fields are used in a layout of their own: minX gets the largest x,
		// minY the smallest x, maxX the largest y and maxY the smallest y. Corners (0,0), (10,0),
		// (10,5), (0,5) give minX 10, minY 0, maxX 5, maxY 0. Changepoint reads the fields in this
		// sense.
		Envelope4 r=new Envelope4();
		
		r.minX=clipt[0].getX();
		r.minY=clipt[0].getX();
		r.maxX=clipt[0].getY();
		r.maxY=clipt[0].getY();
		for(int i=0;i<clipt.length;i++)
		{
			if(clipt[i].getX()>r.minX)
				r.minX=clipt[i].getX();
			if(clipt[i].getX()<r.minY)
				r.minY=clipt[i].getX();
			if(clipt[i].getY()>r.maxX)
				r.maxX=clipt[i].getY();
			if(clipt[i].getY()<r.maxY)
				r.maxY=clipt[i].getY();
		}
		
		return r;
	}
	/**
	 * Clips a node path to the clip rectangle in place. Points from index 1 on are tested in order
	 * against the box from clipRegreturn_. A point outside is replaced by the crossing of the line
	 * from the previous point with the edge it passed, so an already clipped previous point is
	 * used. Point 0 is handled last, against point 1. Corner zones compute two edge crossings and
	 * keep one by its y.
	 */
	public void Changepoint(Point[] point_t,Envelope4 r)
	{
		for(int i=1;i<point_t.length;i++)
		{
			// Left of the box: between top and bottom it takes the left edge; above, the lower of
			// the left and top crossings; below, the higher of the left and bottom crossings.
			if(point_t[i].getX()<r.minX&&point_t[i].getX()<r.minY)
			{
				if(point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
					point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[0]);
				else if(point_t[i].getY()>r.maxX)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[2]);
					if(temp1.getY()<temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}
				else if(point_t[i].getY()<r.maxY)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[0],m_clipReg[1]);
					if(temp1.getY()>temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}	
				
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[2]);
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY)			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[3],m_clipReg[2]);
				temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[2],m_clipReg[1]);
				if(temp1.getY()<temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[2],m_clipReg[1]);
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxY)
			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i-1],m_clipReg[2],m_clipReg[1]);
				temp2=jiaodian( point_t[i],point_t[i-1],m_clipReg[0],m_clipReg[1]);
				if(temp1.getY()>temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getY()<r.maxY&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)  
			{
				point_t[i]=jiaodian( point_t[i],point_t[i-1],m_clipReg[0],m_clipReg[1]);
			}
		}
		// Point 0 has no previous point, so it is clipped against point 1 with the same rules; a
		// one-point path lying outside the box makes point_t[1] throw.
		for(int i=0;i<=0;i++)
		{
			if(point_t[i].getX()<r.minX&&point_t[i].getX()<r.minY)
			{
				if(point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
					point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[0]);
				else if(point_t[i].getY()>r.maxX)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[2]);
					if(temp1.getY()<temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}
				else if(point_t[i].getY()<r.maxY)
				{
					Point temp1=new Point();
					Point temp2=new Point();
					temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[0]);
					temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[0],m_clipReg[1]);
					if(temp1.getY()>temp2.getY())
						point_t[i]=temp1;
					else
						point_t[i]=temp2;
				}	
				
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[2]);
			}
			else if(point_t[i].getY()>r.maxX&&point_t[i].getX()>r.minY)			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[3],m_clipReg[2]);
				temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[2],m_clipReg[1]);
				if(temp1.getY()<temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxX&&point_t[i].getY()>r.maxY)
			{
				point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[2],m_clipReg[1]);
			}
			else if(point_t[i].getX()>r.minX&&point_t[i].getY()<r.maxY)
			{
				Point temp1=new Point();
				Point temp2=new Point();
				temp1=jiaodian( point_t[i],point_t[i+1],m_clipReg[2],m_clipReg[1]);
				temp2=jiaodian( point_t[i],point_t[i+1],m_clipReg[0],m_clipReg[1]);
				if(temp1.getY()>temp2.getY())
					point_t[i]=temp1;
				else
					point_t[i]=temp2;
			}
			else if(point_t[i].getY()<r.maxY&&point_t[i].getX()>r.minY&&point_t[i].getX()<r.minX)  
			{
				point_t[i]=jiaodian( point_t[i],point_t[i+1],m_clipReg[0],m_clipReg[1]);
			}
		}
	}

    // Computes the intersection point of two lines, each given by two points; returns null if both lines are vertical.
    public Point jiaodian(Point aPstart, Point aPend, Point bPstart, Point bPend) {
        // Each line is turned into slope and intercept unless it is within 0.001 of vertical, in
        // which case it contributes its x directly. Line (0,0)-(10,10) and the vertical through
        // (4,0)-(4,5) meet at (4,4). Only x and y of the result are set, each rounded to three
        // decimals.
        Point ptInsect = new Point();
        double aPk = 0.0;
        double aPh = 0.0;
        double bPK = 0.0;
        double bPh = 0.0;
        int pk = 0, pk1 = 0; // 保存K_1和K_2是否存在的标识
        // 判断a斜率是否存在
        if (Math.abs(aPstart.getX() - aPend.getX()) < 0.001) {
            pk = 0;
        } else {
            aPk = (aPstart.getY() - aPend.getY()) / (aPstart.getX() - aPend.getX());
            pk = 1;
            aPh = aPstart.getY() - aPk * aPstart.getX();
        }
        // 判断b斜率是否存在
        if (Math.abs(bPstart.getX() - bPend.getX()) < 0.001) {
            pk1 = 0;
        } else {
            bPK = (bPstart.getY() - bPend.getY()) / (bPstart.getX() - bPend.getX());
            pk1 = 1;
            bPh = bPstart.getY() - bPK * bPstart.getX();
        }
        // 判断AB斜率是否都存在
        if (pk == 0 && pk1 == 0) {
            return null;
        } else if (pk == 0) {
            ptInsect.setX(aPstart.getX());
            ptInsect.setY(bPK * aPstart.getX() + bPh);
        } else if (pk1 == 0) {
            ptInsect.setX(bPstart.getX());
            ptInsect.setY(aPk * bPstart.getX() + aPh);
        } else {
            ptInsect.setX((bPh - aPh) / (aPk - bPK));
            ptInsect.setY(aPk * ptInsect.getX() + aPh);
        }
        DecimalFormat df = new DecimalFormat("#.000");
        ptInsect.setX(Double.valueOf(df.format(ptInsect.getX())));
        ptInsect.setY(Double.valueOf(df.format(ptInsect.getY())));
        return ptInsect;
    }
}
