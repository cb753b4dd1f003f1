package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * Projects pipe-gallery features that fall inside m_clipReg into cross-section coordinates: output
 * X is source X minus lpt.minY, output Y is elevation minus 24.0, output Z is −(source Y −
 * lpt.maxY). For example, source (105.0, 48.0) at elevation 20.1 with minY 100 and maxY 50 becomes
 * (5.0, −3.9, 2.0).
 */
public class CorrCro3DClass {

	public Point[]  m_clipReg;	//裁剪区域						

	/**
	 * Must be set before any Cut method runs, since every one of them reads its layers through
	 * this workspace.
	 */
	public IWorkspace       workspace;	
	
	///////////////////////////////////////////////////////////////////////////////////////
	public LinkedList<PipeRecord>             m_lstPegData;
	public PointArrays[]           m_lstOxLegData;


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

		
		// Both arrays are allocated once, outside the feature loop, so any entry a feature does
		// not overwrite keeps the previous feature's value.
		double OxLeg_XYZ_D[]=new double[4];	//牛腿长（可能存在斜撑），牛腿底宽，牛腿高，腹板宽
		double OxLeg_XYZ_S[]=new double[5];	//牛腿顶面高，牛腿长，牛腿高，腹板宽（赋三个值），翼缘长

		OrderedStringMap oxLegData;
		for (int i = 0; i < ncount; i++) {
			Feature pOxLegFeat=(Feature) list.get(i);
			oxLegData=new OrderedStringMap();
			oxLegData=Transect.feature_return_Att(pOxLegFeat);
			Point[] nodePoints=Transect.feature_return_pxy(pOxLegFeat);
			
			String strTmp="";
			// Sizes are given in millimetres separated by "×", and index 0 holds the number of
			// parts. Only the first n−1 parts are read: "200×300×14" gives 3, 0.2, 0.3.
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
			
			// Index 0 again holds the number of "×" parts.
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
					OxLeg_XYZ_D[j+1]=Double.valueOf(tmpstr[j])/1000;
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
			// Only 1 (no brace) or 2 (braced) is kept, and anything else becomes 2. A blank or
			// non-numeric value makes Integer.valueOf throw NumberFormatException.
			if((nLegCount=Integer.valueOf(oxLegData.entries.get("纵面个数")))<=0||nLegCount>2)
				nLegCount=2;			//每侧牛腿数

			double distance=0;			//平面线与管片牛腿的距离
			// Values of 0 or less become 0.05. Values above 0.5 are taken as millimetres, so 50
			// becomes 0.05, while 0.3 and 0.5 stay in metres.
			if((distance=Double.valueOf(oxLegData.entries.get("平纵边距")))<=0)
				distance=0.05;			//平纵边距
			if(distance>0.5)
			{
				distance=distance/1000;			//（小于0.5的按米计算，大于0.5的按毫米计算）
			}


			double OxLeg_UTUW_H[]=new double[2];	//牛腿顶高程，牛腿底高程
			// A blank top elevation, or one of 0 or less, falls back to 0.05. The bottom elevation
			// below follows the same rule.
			if((strTmp=oxLegData.entries.get("顶高程")).length()==0||strTmp==null)
			{	//如果没有填，默认为0.05
				OxLeg_UTUW_H[0]=0.05;
			}
			else
				OxLeg_UTUW_H[0]=Double.valueOf(oxLegData.entries.get("顶高程"));		//牛腿顶高程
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
			
			// If the two nodes coincide, plane_long is 0 and both cosines become NaN.
			double plane_long=Math.sqrt(plane_x*plane_x+plane_y*plane_y+plane_z*plane_z);
			double cos_a=plane_x/plane_long;
			double cos_b=plane_y/plane_long;
			double angel_plane=0;		
			// Directions within 0.001 of an axis snap to 90°/270° or 0°/180°. Otherwise acos gives
			// an angle in [0, π] from the xy part of the direction.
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
				angel_plane=Math.acos(cos_a/Math.sqrt(cos_a*cos_a+cos_b*cos_b));
			}
			
			//每个管片需要绘制的数据
			Point[][] OxLeg_points=new Point[10][4];					//牛腿点三维坐标
			int nCount=0;

			// Points 3 and 4 start at the two line ends and are later pushed sideways by half of
			// OxLeg_XYZ_D[2], perpendicular to the line.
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
			
			// The four top corners are written in the order 0, 1, 4, 3.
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
			
			// outer[4] and outer[1] are the same Point object, so changing one changes the other.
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
						
 						// As in the outer case, points 0 and 1 have already taken their positions
 						// from point 3 before it is overwritten.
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
				
				// inner[5] and inner[0] share one Point object, and so do inner[11] and inner[2].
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

			// Rounding runs only after every point is set, because later points copy coordinates
			// from earlier ones.
			m_lstOxLegData[i].outer=return_3decimalpoint(m_lstOxLegData[i].outer);
			
			m_lstOxLegData[i].inner=return_3decimalpoint(m_lstOxLegData[i].inner);
							
		}	
		
	}

	/** 提取桩点 */
	public void CutPeg() throws EcityException
	{
		
		// Pegs inside the clip region are appended to m_lstPegData, which must already be created.
		Envelope4 lpt =return_RECT_crossPolygon(m_clipReg);
		IFeatureClass pPegLayer=this.workspace.getFeatureClass("桩点");		//选择桩点图层
		QueryFilter queryFilter=new QueryFilter();	
		queryFilter.setGeometry(Vsection.return_polygon(m_clipReg));
		List list=pPegLayer.search(queryFilter);
		// If no peg lies in the region, m_lstPegData is left unchanged.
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
			
			// The blank check comes first, so Double.valueOf is never called on an empty string.
			// Blank or negative values fall back to a top of 20.1, a length of 21 and a diameter
			// of 0.4.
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
			
			PipeRecord            clipPeg;
			clipPeg=new PipeRecord();
			clipPeg.count=1;
			
			// This uses the same shift as the ox legs: X − minY, and the negated (Y − maxY) goes
			// to Z.
			tmpPt.setX(tmpPt.getX() - lpt.minY);
			tmpPt.setY(tmpPt.getY() - lpt.maxY);
			
			// Index 0 is the top and index 1 the bottom. With the defaults, the top Y is 20.1 −
			// 24.0 = −3.9 and the bottom Y is 20.1 − 21 − 24.0 = −24.9.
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
			// The width value is the radius, so the default diameter 0.4 gives 0.2.
			tmpAttList[1]=PegDim/2;
			clipPeg.values.add(tmpAttList[0]);	//桩顶的最低裸露部分
			clipPeg.values.add(tmpAttList[1]);	//线型的宽度
			clipPeg.style=0;
			clipPeg.title="12566463";
			// The description has the form "index/ogid".
			clipPeg.description=i+"/"+tmpPegID;
			
			m_lstPegData.add(clipPeg);
		}
	}
	
	/**
	 * Builds one peg record per entry of pointArr with fixed top and bottom heights and a width of
	 * 0.2, in the same coordinate mapping as CutPeg().
	 */
	public void CutPeg(LinkedList<PointArrays>  pointArr)
	{
		Envelope4 lpt = return_RECT_crossPolygon(m_clipReg);
		for (int i = 0; i < pointArr.size(); i++) {
			PipeRecord clipPeg;
			clipPeg = new PipeRecord();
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
		IFeatureClass pPolLayer=this.workspace.getFeatureClass("管架立柱");		//选择管架立柱图层
		QueryFilter queryFilter=new QueryFilter();	
		// This condition is always true, so the query selects every feature of the layer.
		queryFilter.setWhere("2>1");
		List list=pPolLayer.search(queryFilter);
		if(pPolLayer!=null&&list.size()<=0)
			return;	
		
		try
		 {  
			//打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
			 File file = new File("E:/桩点.txt");
			 file.createNewFile();//创建文件
	         // The second argument, true, opens the file in append mode, so repeated runs add to
	         // the existing file.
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
	        // Each line has the form "管架编号:id|X:x|Y:y" with raw source coordinates. No clip shift
	        // is applied here.
	        bw.write(("管架编号:"+id+"|"+"X:"+String.valueOf(px)+"|"+"Y:"+String.valueOf(py))); 
	        bw.newLine();
	     }   
	     // The final line records how many columns were written.
	     bw.write(("记录数："+String.valueOf(list.size()))); 
	     bw.newLine();
        
        bw.flush(); //清空缓冲区
        bw.close(); //关闭文件
        writer.close();
	 } catch (Exception e) {
	     }  
	}
	
}
