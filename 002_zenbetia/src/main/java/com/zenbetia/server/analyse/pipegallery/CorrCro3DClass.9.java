package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import java.util.LinkedList;
import java.util.List;

/*
 * Lays out 3D pipe-gallery elements: pole and embedded-part geometry, the clip
 * region and the fly-through view for a pipe.
 */
public class CorrCro3DClass {
	public String	m_noNet;
	public Point[]	m_clipReg;
	public IWorkspace	workspace;
	public boolean	m_bflgShowObliGirder, // 是否存在管架预留梁图层
					m_bflgShowObliJiost1, // 是否存在桁架预留横梁图层
					m_bflgShowObliJiost2, // 是否存在桁架预留纵梁图层
					m_bflgShowObliSupport;// 是否存在预留拉撑图层
	public LinkedList<PipeProfile> m_lstPoleData;
	public LinkedList<LinePoints> m_lstCoverSteelData;
	/**
	 * 接地极柱身数据
	 */
	public LinkedList<PathCollection> m_lstPoleEarthData;
	public short	m_ViewOrderType;

	public void CutPole1(Feature pfeature, int iViewOrder) throws EcityException {
		double fVertFlag = 0.;
		double fAngle = 0.;
		Point pntNode = new Point();
		pntNode = return_nod_point(pfeature);
		PipeProfile vlt;
		OrderedStringMap osmAtt = new OrderedStringMap();
		osmAtt = Transect.feature_return_Att(pfeature);
		String id = osmAtt.attributes.get("ogid");
		String return_value = "";
		return_value = osmAtt.attributes.get("预留层数");
		return_value = osmAtt.attributes.get("预留梁高程");
		String sourcevalue = "";
		if(!return_value.trim().equals(""))
			fVertFlag = Double.valueOf(return_value);
		sourcevalue = osmAtt.attributes.get("柱底高程");
		double znochelev = 0.0;
		double zzhochelev = 0.;
		// 高程为空或不大于0时取默认值
		if(sourcevalue.trim().equals("") || (!sourcevalue.trim().equals("") && Double.valueOf(sourcevalue) <= 0))
			znochelev = 3.8;
		else
			znochelev = Double.valueOf(sourcevalue);
		sourcevalue = osmAtt.attributes.get("柱顶高程");
		if(sourcevalue.trim().equals("") || (!sourcevalue.trim().equals("") && Double.valueOf(sourcevalue) <= 0))
			zzhochelev = 12.0;
		else
			zzhochelev = Double.valueOf(sourcevalue);
		// 杆规格
		String mpole = osmAtt.attributes.get("柱规格");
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
			// spec[0] holds the part count and later entries are metres from millimetres.
			// "400×600" gives {2, 0.4, 0.6}. spec[1] and spec[2] are read below, so at least two
			// parts are expected.
			spec = new double[strtemp.length+1];
			spec[0] = strtemp.length;
			for(int i = 0;i < strtemp.length;i++)spec[i+1] = (Double.valueOf(strtemp[i]))/1000;
		}
		//杆方向
		return_value = osmAtt.attributes.get("柱方向");
		if(!return_value.trim().equals(""))fAngle = Double.valueOf(return_value);
		// 接地 must hold an integer, because an empty value makes Short.valueOf throw. Only 1 adds
		// an earth pole.
		short type = Short.valueOf(osmAtt.attributes.get("接地"));
		Point diffvect = new Point();
		Envelope4 rect = return_RECT_crossPolygon(m_clipReg);
		if(1 == type){
			PathCollection earthpole = new PathCollection();
			// The earth pole sits back from the node by half the section plus 0.02 along the
			// column angle.
			diffvect.setX(pntNode.getX() - (spec[1]/2+0.02)*Math.cos(fAngle));
			diffvect.setY(pntNode.getY() - (spec[2]/2+0.02)*Math.sin(fAngle));
			diffvect.setX(diffvect.getX()-rect.minX);
			diffvect.setY(diffvect.getY()-rect.minY);
			Point[] pntarry = new Point[2];
			for(int m=0;m<2;m++){
				pntarry[m] = new Point();
				pntarry[m].setX(diffvect.getX());
				pntarry[m].setZ(-diffvect.getY());
				// Plan X stays X, plan Y becomes -Z and elevation becomes Y, shifted down by 24.0.
				// So elevation 3.8 gives Y = -20.2.
				pntarry[m].setY(znochelev - 24.0);
				if(1 == m)pntarry[m].setY(zzhochelev-24.0);}
			pntarry = return_3decimalpoint(pntarry);
			earthpole.points.add(pntarry[0]);
			earthpole.points.add(pntarry[1]);
			earthpole.drawMode = 1;
			earthpole.color = "255";
			earthpole.lineType = 1;
			double[] numday = new double[2];
			numday[0] = 1;
			numday[1] = 0.02;
			earthpole.lineSpec.add(numday[0]);
			earthpole.lineSpec.add(numday[1]);
			earthpole.tag = iViewOrder+"/"+id;
			m_lstPoleEarthData.add(earthpole); }
		// Node coordinates are made relative to the min corner of the rectangle derived from
		// m_clipReg, so m_clipReg must be set first, as Cro3DPrjFlyAPipe1 does.
		pntNode.setX(pntNode.getX()-rect.minX);
		pntNode.setY(pntNode.getY()-rect.minY);
		Point[] lindata = new Point[2];
		for(int k=0;k<2;k++){
			lindata[k] = new Point();
			lindata[k].setX(pntNode.getX());
			lindata[k].setZ(-pntNode.getY());
			lindata[k].setY(zzhochelev - 24.0);
			if(1 == k){
				// The top end is raised to the reserved-beam elevation only when it is at or above
				// the column top. Top 12.0 with 13.5 reserved gives Y = -10.5.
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
		vlt.lineType = 1;
		vlt.color = "16711680";
		//杆截面尺寸
		vlt.widthSpec = new double[2];
		vlt.widthSpec[0] = 1;
		vlt.widthSpec[1] = spec[1];
		vlt.depthSpec = new double[2];
		vlt.depthSpec[0] = 1;
		vlt.depthSpec[1] = spec[2];
		//旋转方向
		vlt.direction = new Point();
		vlt.direction.setX(1);
		vlt.direction.setY(0);
		vlt.direction.setZ(0);
		vlt.tag = iViewOrder+"/"+id;
		m_lstPoleData.add(vlt);
		// 埋件
		String strclat = osmAtt.attributes.get("埋件高程");
		String mypieces = osmAtt.attributes.get("埋件规格");
		String strdirection = osmAtt.attributes.get("埋件方向");
		String sztemp[] = null;
		double szclat[] = new double [4];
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
			// dssz is 1-based in pairs: part u uses width dssz[2u-1] and height dssz[2u].
			// "200×100/300×150" gives {0, 0.2, 0.1, 0.3, 0.15}.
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
				// The part count comes from szclat. Directions in degrees and sizes must have at
				// least that many entries. With an empty 埋件高程 it keeps four zeros, so u runs 1..3
				// at elevation 0.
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
					newlan.points[2].setY(szclat[u]+dssz[2*u]/2-24.0);
					newlan.points[3] = new Point();
					newlan.points[3].setX(newlan.points[0].getX());
					newlan.points[3].setZ(newlan.points[0].getZ());
					newlan.points[3].setY(szclat[u]+dssz[2*u]/2-24.0);
					newlan.color = "16711680";
					// Embedded parts are tagged by part index and the pole by view order, each
					// followed by the feature id.
					newlan.tag = u+"/"+id;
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
	 * Dispatches on exact layer names, so unknown names are skipped. Always returns 1.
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
	public short Cro3DPrjFlyAPipe1(String pipebegin_guid, String pipeend_guid)throws EcityException{
		//拿到管段两端节点
		IFeatureClass pnodeclass = workspace.getFeatureClass(m_noNet + "_nod");
		QueryFilter qf = new QueryFilter();
		// Single quotes are doubled for the SQL literal. A null id becomes the text null.
		qf.setWhere("gid=\'" + (pipebegin_guid == null ? null : pipebegin_guid.replace("'", "''")) + "\'");
		qf.setReturnGeometry(true);
		List<Feature> pstartlistr = pnodeclass.search(qf);
		qf.setWhere("gid=\'" + (pipeend_guid == null ? null : pipeend_guid.replace("'", "''")) + "\'");
		List<Feature> pendlistr = pnodeclass.search(qf);
		// Both node ids must exist, because get(0) throws on an empty result.
		Feature untstartfeature = (Feature)pstartlistr.get(0);
		Feature untendfeature = (Feature)pendlistr.get(0);
		Point pntbegin = return_nod_point(untstartfeature);
		Point pntend = return_nod_point(untendfeature);
		Envelope4 rectPsec = new Envelope4();
		rectPsec.minX = pntbegin.getX();rectPsec.minY = pntbegin.getY();
		rectPsec.maxX = pntend.getX();rectPsec.maxY = pntend.getY();
		if((rectPsec.minX>rectPsec.maxX)|| rectPsec.minY>rectPsec.maxY){
			m_ViewOrderType = 2;}
		// This test runs after the one above and wins. Type 2 remains only when neither coordinate
		// increases. Begin (5,5) and end (3,8) gives 1.
		if((rectPsec.minX<rectPsec.maxX)|| rectPsec.minY<rectPsec.maxY){
			m_ViewOrderType = 1;}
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
		// Returns 0 without a line layer or without intersecting lines, and the four layer flags
		// are then left unchanged.
		if(null == plineclass){return 0;}
		//查询与裁剪区域相交的管线
		List<Feature> ptheWantedLines = plineclass.search(qflin);
		if(0 == ptheWantedLines.size()){return 0;}
		for(int i = 0;i < ptheWantedLines.size();i++){
			Feature tempfeature = (Feature)ptheWantedLines.get(i);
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
		// Layer type 0 collects line layers and type 1 collects point layers, and other types are
		// ignored.
		for(int u = 0;u < ldmi.size();u++){
			eachdmi = (DbMetaInfo)ldmi.get(u);
			if(0 == eachdmi.getType()){strcollect.add(eachdmi.getLayername());}
			if(1 == eachdmi.getType()){lstPntName.add(eachdmi.getLayername());}
		}
		CutLin(strcollect);
		CutPnt(lstPntName);
		return 1;
	}
	public Point[] return_polygon_rect(Envelope4 rect){
		// Corners run min-min, max-min, max-max, min-max around the rectangle.
		Point[] parlnode = new Point[4];
		parlnode[0] = new Point(rect.minX,rect.minY);
		parlnode[1] = new Point(rect.maxX,rect.minY);
		parlnode[2] = new Point(rect.maxX,rect.maxY);
		parlnode[3] = new Point(rect.minX,rect.maxY);
		return parlnode;
	}
}
