package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds section geometry for beams and small poles inside m_clipReg. CutGirder12 appends to
 * m_lstGirderData1 and m_lstCoverSteelData, and CutSmallPole replaces m_lstSmallPoleData. Heights
 * are stored relative to the 24.0 datum.
 */
public class CorrCro3DClass {
	public Point[] m_clipReg;
	public IWorkspace workspace;
	public LinkedList<PolyPair> m_lstGirderData1;
	public LinkedList<LinePoints> m_lstCoverSteelData;
	public StyleSet m_lstSmallPoleData[];
	public LinkedList<Boolean> ISylgjl;
	public String redcolor;
	
	/**
	 * Adds one beam outline and, optionally, its cover steel. gde1id must index an existing entry
	 * of ISylgjl. Four_pxy needs at least two support points, and only the first two are used.
	 */
	public void CutGirder12(Feature FourGirder,int gde1id) throws EcityException { // 12点桥梁

		OrderedStringMap configItems = new OrderedStringMap();
		String	GLineFlag = configItems.entries.get("是否梁边");
		// Beam edges are drawn only when the flag is present, non-blank and not "0". Otherwise
		// nothing is added.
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

		// A blank or non-positive beam elevation falls back to 4.6.
		if (Four_beamheight_s.trim().equals("")||(!Four_beamheight_s.trim().equals("")&&Double.valueOf(Four_beamheight_s)<=0))
			Four_beamheight = 4.6; // 梁高程
		else
			Four_beamheight = Double.valueOf(Four_beamheight_s);
		Four_righttriangle_s = Four_road_att.entries.get("梁边规格");
		if (Four_righttriangle_s.trim().equals(""))
			return;

		// Index 0 holds the count of dimensions and the rest hold each value divided by 1000. For
		// example, "250×500×200" gives {3, 0.25, 0.5, 0.2}. Indexes 1 to 3 are read below, so at
		// least three values are needed.
		double	Four_righttriangle13[]=new double[Four_righttriangle_s.split("×").length+1], startAngle;
		String[]x1;
		x1=Four_righttriangle_s.split("×");
		Four_righttriangle13[0]=x1.length;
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
		// p1 and p2 lie half the width spec[1] on either side of the first support, perpendicular
		// to the beam. A width of 0.25 puts each of them 0.125 from the support.
		p1.setX(Four_pxy[0].getX() + Four_righttriangle13[1] * Math.cos((startAngle + Math.PI / 2)) / 2);
		p1.setY(Four_pxy[0].getY() + Four_righttriangle13[1] * Math.sin((startAngle + Math.PI / 2)) / 2);
		p2.setX(Four_pxy[0].getX() + Four_righttriangle13[1] * Math.cos((startAngle - Math.PI / 2)) / 2);
		p2.setY(Four_pxy[0].getY() + Four_righttriangle13[1] * Math.sin((startAngle - Math.PI / 2)) / 2);


		PolyPair pos=new PolyPair();
		
		pos.startPoints = new Point[4];
		pos.startPoints[0] = new Point();

		// X is offset from bounds.minY. Z is the negated offset from bounds.maxY, so a larger map
		// Y gives a smaller Z.
		pos.startPoints[0].setX(p1.getX() - bounds.minY);
		pos.startPoints[0].setZ(-(p1.getY() - bounds.maxY));
		pos.startPoints[0].setY(Four_beamheight - 24.0); // 高程换算为相对基准面(24.0)的高度

		pos.startPoints[1] = new Point();

		pos.startPoints[1].setX(p2.getX() - bounds.minY);
		pos.startPoints[1].setZ(-(p2.getY() - bounds.maxY));
		pos.startPoints[1].setY(Four_beamheight - 24.0);
		
		// At the second support the +/- sides are swapped, so startPoints 0 to 3 run round the
		// outline instead of crossing it.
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

		// End points sit below the start points: points 0 and 1 drop by spec[2], points 2 and 3 by
		// spec[3]. For example, height 4.6 with {3, 0.25, 0.5, 0.2} gives start Y -19.4 and end Y
		// -19.9 and -19.6.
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
		pos.endPoints[3].setX(pos.startPoints[2].getX());
		pos.endPoints[3].setZ(pos.startPoints[2].getZ());
		pos.endPoints[3].setY(Four_beamheight - Four_righttriangle13[3]- 24.0);
		
		pos.startPoints=return_3decimalpoint(pos.startPoints);
			
		pos.endPoints=return_3decimalpoint(pos.endPoints);
		
		// The colour is chosen by the ISylgjl entry at gde1id, and true selects redcolor.
		// Comparing with false unboxes the element, so a null entry throws.
		if(ISylgjl.get(gde1id)==false)
			pos.startLabel="16711680";
	
		else
			pos.startLabel=redcolor;
		
		pos.endLabel=gde1id+"/"+ogid;
		// The increment is local, so the caller's value is unchanged. The cover steel below reads
		// ISylgjl at gde1id-1, the same entry as the beam, but its label uses the incremented id,
		// one higher than the beam's endLabel.
		gde1id++;
	
		m_lstGirderData1.add(pos);
		
		// Cover steel is added only when 顶埋件类型 is non-empty. Its four corners follow the same side
		// order as the beam's startPoints.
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
			coverSteel.points[0].setZ(-(Four_pxy[0].getY()+Four_righttriangle13[1]* Math.sin((startAngle+ Math.PI/2))/2) - bounds.maxY);
	
			coverSteel.points[1].setX(Four_pxy[0].getX()+Four_righttriangle13[1]* Math.cos((startAngle- Math.PI/2))/2 - bounds.minY);
			coverSteel.points[1].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[1].setZ(-(Four_pxy[0].getY()+Four_righttriangle13[1]* Math.sin((startAngle- Math.PI/2))/2) - bounds.maxY);
	
			coverSteel.points[2].setX(Four_pxy[1].getX()+Four_righttriangle13[1]* Math.cos((startAngle- Math.PI/2))/2 - bounds.minY);
			coverSteel.points[2].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[2].setZ(-(Four_pxy[1].getY()+Four_righttriangle13[1]* Math.sin((startAngle- Math.PI/2))/2) - bounds.maxY);
	
			coverSteel.points[3].setX(Four_pxy[1].getX()+Four_righttriangle13[1]* Math.cos((startAngle+ Math.PI/2))/2 - bounds.minY);
			coverSteel.points[3].setY( Double.valueOf(Four_beamheight)-24.0);
			coverSteel.points[3].setZ(-(Four_pxy[1].getY()+Four_righttriangle13[1]* Math.sin((startAngle+ Math.PI/2))/2) - bounds.maxY);
	
			if(ISylgjl.get(gde1id-1)==false)
	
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
	 * Builds one StyleSet of three upright parts per pole feature inside the clip polygon.
	 * m_lstSmallPoleData is replaced only when at least one feature is found. Otherwise it is left
	 * as it was.
	 */
	public void CutSmallPole() throws EcityException
	{
		IFeatureClass	SmallPole;
		// poleheight is declared outside the loop and never reset, so a pole with a blank 预留梁高程
		// keeps the previous pole's value, or 0.0 for the first pole.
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
			// A non-positive top elevation falls back to 12.
			if(fg_poleheight_s!=null&&!fg_poleheight_s.trim().equals("")&&Double.valueOf(fg_poleheight_s)<=0)
				fg_poleheight=12;//柱顶高程
			else
				fg_poleheight=Double.valueOf(fg_poleheight_s);
			String        fg_polebottom_s =configItems.entries.get("柱底高程");
			double        fg_polebottom;
			// A non-positive bottom elevation falls back to 3.8.
			if(fg_polebottom_s!=null&&!fg_polebottom_s.trim().equals("")&&Double.valueOf(fg_polebottom_s)<=0)
				fg_polebottom=3.8;//柱底高程
			else
				fg_polebottom=Double.valueOf(fg_polebottom_s);
		
			
			String[]x;

			Double	polespec13[];
			if(configItems.entries.get("柱规格")!=null&&!configItems.entries.get("柱规格").equals(""))
			{	
				fg_data_Att_str = configItems.entries.get("柱规格");//规格
				x=fg_data_Att_str.split("×");
				// This uses the same layout as the beam spec: "150×150×10×8" gives {4, 0.15, 0.15,
				// 0.01, 0.008}, equal to the default. Indexes 1 to 4 are read, so four values are
				// needed.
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
			// A blank or non-positive direction is treated as 0.
			if(fg_direction==null||fg_direction.trim().equals("")||Double.valueOf(fg_direction)<=0)
				fg_direction_d = 0.0;
			else
				fg_direction_d = Double.valueOf(fg_direction);//方向Z轴的角度

			
			// p1 is the pole base offset by bounds. first and third negate its Y for Z, which
			// gives the same position as second.
			Point p1=new Point();
			p1.setX(fg_pxy[0].getX() - bounds.minY);
			p1.setY(fg_pxy[0].getY() - bounds.maxY);
			this.m_lstSmallPoleData[k] = new StyleSet();

			this.m_lstSmallPoleData[k].first.points = new Point[2];//小立柱一个


				// j=0 is the bottom and j=1 the top. The Y set just before is overwritten in both
				// branches. The top rises to the reserve elevation when it is at least the pole
				// top.
				for (int j = 0; j < 2; j++) 
				{
					this.m_lstSmallPoleData[k].first.points[j] = new Point();
					
					this.m_lstSmallPoleData[k].first.points[j].setX(p1.getX());
					this.m_lstSmallPoleData[k].first.points[j].setZ(-p1.getY()); // 转换空间坐标x,z分量，并计算在正截面的相对位置
					this.m_lstSmallPoleData[k].first.points[j].setY(fg_poleheight - 24.0); // 高程换算为相对基准面(24.0)的高度
					if (j == 1)
					{//结束点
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
				
				this.m_lstSmallPoleData[k].first.color = "16711680";//边线
				
				
				this.m_lstSmallPoleData[k].first.label = k+1 + "/" +ogid;
				this.m_lstSmallPoleData[k].first.widths= new double[2];
				this.m_lstSmallPoleData[k].first.heights= new double[2];
			
				// 100/100 is integer division and gives exactly 1.
				this.m_lstSmallPoleData[k].first.widths[0]= 100/100;
				this.m_lstSmallPoleData[k].first.heights[0]= 100/100;
				
				// A direction of 90 or more swaps the section's width and height. first and third
				// use spec[4]/spec[2], and second uses spec[1]/spec[3].
				if (fg_direction_d < 90) 
				{// 柱的方向
					this.m_lstSmallPoleData[k].first.widths[1]= polespec13[4];//宽度
					this.m_lstSmallPoleData[k].first.heights[1]= polespec13[2];//高度
				} 
				else 
				{
					this.m_lstSmallPoleData[k].first.widths[1]= polespec13[2];//宽度
					this.m_lstSmallPoleData[k].first.heights[1]= polespec13[4];//高度
				}
	
				this.m_lstSmallPoleData[k].first.type=1;
				this.m_lstSmallPoleData[k].first.direction = new Point();
				this.m_lstSmallPoleData[k].first.direction.setX(1);
				this.m_lstSmallPoleData[k].first.direction.setY(0);
				this.m_lstSmallPoleData[k].first.direction.setZ(0);
			
				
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
			
	
				this.m_lstSmallPoleData[k].second.color = "16711680";//边线
				this.m_lstSmallPoleData[k].second.label = k+2 + "/"+ogid;
				this.m_lstSmallPoleData[k].second.widths= new double[2];
				this.m_lstSmallPoleData[k].second.heights= new double[2];
			
				this.m_lstSmallPoleData[k].second.widths[0]= 100/100;
				this.m_lstSmallPoleData[k].second.heights[0]= 100/100;
				
				if (fg_direction_d < 90) 
				{// 柱的方向
					this.m_lstSmallPoleData[k].second.widths[1]= polespec13[1];//宽度
					this.m_lstSmallPoleData[k].second.heights[1]= polespec13[3];//高度
				} 
				else 
				{
					this.m_lstSmallPoleData[k].second.widths[1]= polespec13[3];//宽度
					this.m_lstSmallPoleData[k].second.heights[1]= polespec13[1];//高度
				}
				
				this.m_lstSmallPoleData[k].second.type=1;
				this.m_lstSmallPoleData[k].second.direction = new Point();
				this.m_lstSmallPoleData[k].second.direction.setX(1);
				this.m_lstSmallPoleData[k].second.direction.setY(0);
				this.m_lstSmallPoleData[k].second.direction.setZ(0);
			
				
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
				
				
	
				this.m_lstSmallPoleData[k].third.color = "16711680";//边线
				this.m_lstSmallPoleData[k].third.label = k+2 + "/" + ogid;
				this.m_lstSmallPoleData[k].third.widths= new double[2];
				this.m_lstSmallPoleData[k].third.heights= new double[2];
			
				this.m_lstSmallPoleData[k].third.widths[0]= 100/100;
				this.m_lstSmallPoleData[k].third.heights[0]= 100/100;
				
				if (fg_direction_d < 90) 
				{// 柱的方向
					this.m_lstSmallPoleData[k].third.widths[1]= polespec13[4];//宽度
					this.m_lstSmallPoleData[k].third.heights[1]= polespec13[2];//高度
				} 
				else 
				{
					this.m_lstSmallPoleData[k].third.widths[1]= polespec13[2];//宽度
					this.m_lstSmallPoleData[k].third.heights[1]= polespec13[4];//高度
				}
				
				this.m_lstSmallPoleData[k].third.type=1;
				this.m_lstSmallPoleData[k].third.direction = new Point();
				this.m_lstSmallPoleData[k].third.direction.setX(1);
				this.m_lstSmallPoleData[k].third.direction.setY(0);
				this.m_lstSmallPoleData[k].third.direction.setZ(0);
						
				this.m_lstSmallPoleData[k].first.points=return_3decimalpoint(this.m_lstSmallPoleData[k].first.points);	
				this.m_lstSmallPoleData[k].second.points=return_3decimalpoint(this.m_lstSmallPoleData[k].second.points);
				this.m_lstSmallPoleData[k].third.points=return_3decimalpoint(this.m_lstSmallPoleData[k].third.points);
			}
	}
}
