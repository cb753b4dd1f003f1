/*
 * Draws a cross-section sheet between two pipe-rack frames as line and text records and returns
 * them as one XML string. CrossPrj checks its input, derives the section axis from the boundary
 * box, shifts both frames' beam segments to a sheet-local origin and takes a scale from justscale.
 * It then turns beams, poles, truss girders, braces, "牛腿" features and other frames in the box
 * into four-line outlines held in the public lists. CrossRage adds the sheet border, title block,
 * north arrow and captions, and convert_toXML and convert_toString serialise every list. The
 * helpers read X_, Y_, height_Y, xy_scale, axisEnds, drawSize and poleWidth, so they give sensible
 * output only after CrossPrj has set these, in its own order.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

public class CorrCroVClass {

	/**
	 * Feature source stored by CrossPrj; every query helper reads it, so none of them can run
	 * before CrossPrj has stored a non-null workspace.
	 */
	private IWorkspace workspace;
	/**
	 * Two points whose direction sets the axis slope in CrossPrj and the north-arrow angle in
	 * CrossRage through GetPoint_North.
	 */
	private Point[] staFrameGeo;
	/**
	 * Two points checked against staFrameGeo; CrossPrj stores them in reversed order when the two
	 * directions are not at right angles.
	 */
	private Point[] sideLine;
	/**
	 * Sheet size: X holds PipeSpec.height and Y holds PipeSpec.width, and every sheet offset and
	 * title-block position is a fraction of one of them.
	 */
	private Point drawSize;
	/**
	 * Closed ring of the query box: CrossPrj fills slots 0 to 3 and copies slot 0 into slot 4, so
	 * min/max scans and return_polygon see the first corner twice.
	 */
	private Point[] boundary;
	private String annotation;
	/**
	 * Beam segments of frame A. Only the array reference is stored, so the in-place shifts done in
	 * CrossPrj change the caller's Point objects too.
	 */
	private PointLabel[] segmentsA;
	/**
	 * Number of valid entries in segmentsA; the loops in CrossPrj run to this count, not to the
	 * array length.
	 */
	private long segmentsACount;
	private PointLabel[] segmentsB;
	private long segmentsBCount;
	private double[] cameraCenterShift;
	/**
	 * Pole width before scaling, set by corrGetPoleWidth before each group of poles;
	 * removeDuplicatePoles and addPoleAtts read it, and addPoleAtts scales it only for the
	 * duration of one pole.
	 */
	private double poleWidth;
	/**
	 * Frame number of the first frame, from segmentsA[0].label; used as the key for its poles,
	 * beam attributes and girder depth.
	 */
	private String pointA;
	private String pointB;
	/**
	 * Two points on the section axis computed in CrossPrj; every later petShapeToPoint and
	 * getangle_coline call is made against them.
	 */
	private Point[] axisEnds;
	/**
	 * Output lists of records with keys gid, color and lxy. AttofFrame1 receives frame A beams and
	 * the beams of other frames, AttofFrame2 frame B beams. Nothing in the class clears these
	 * lists, so a second CrossPrj call on the same instance appends to the first call's records.
	 */
	public  LinkedList<OrderedStringMap> AttofFrame1;
	public  LinkedList<OrderedStringMap> AttofFrame2;
	public  LinkedList<OrderedStringMap> AttofLZ;
	public  LinkedList<OrderedStringMap> AttofYJZL;
	public  LinkedList<OrderedStringMap> AttofYJxlz;
	public  LinkedList<OrderedStringMap> AttofLC;
	public  LinkedList<OrderedStringMap> AttofNT;
	/**
	 * Sheet lines from CrossRage: the border, six title-block lines, the north-arrow circle and
	 * the arrow polyline.
	 */
	public  LinkedList<OrderedStringMap> Wkl_list;
	/**
	 * Caption records with x, y and ann, to which CrossRage adds a common text height, width,
	 * angle and colour.
	 */
	public  LinkedList<OrderedStringMap> Wkd_list;
	/**
	 * Set by justscale: a whole number, or the reciprocal of one when the extents exceed the sheet.
	 */
	public  double xy_scale;
	/**
	 * Shift that moves the leftmost segment start of the two main frames to zero along the axis;
	 * X_ is used when the axis flag is 0 and Y_ when it is 1.
	 */
	public double X_;	
	public double Y_;
	/**
	 * Vertical shift added to every elevation before scaling; set in CrossPrj and forced to zero
	 * or below.
	 */
	public double height_Y;
	/**
	 * Set in CrossPrj from Vsection.MAXrect: its X bounds for sideLine flag 0, its Y bounds for
	 * flag 1.
	 */
	public double X_gjzl2;
	public double X_gjzl1;
	/**
	 * Section object from the constructor; corrGetGirderHeight reaches it for return_gjl_att, and
	 * CrossPrj and drawFrame call its corrGetGirderHeight for beam depth.
	 */
	private Vsection vsection = null;
	
	/**
	 * Allocates the point arrays and output lists. The staFrameGeo and sideLine slots stay null
	 * until CrossPrj copies the caller's points in, so the helpers must not run before it.
	 */
	public CorrCroVClass(Vsection section) {
		this.vsection = section;
		staFrameGeo = new Point[2];
		sideLine = new Point[2];
		boundary = new Point[5];
		boundary[0] = new Point();
		boundary[1] = new Point();
		boundary[2] = new Point();
		boundary[3] = new Point();
		boundary[4] = new Point();
		cameraCenterShift = new double[4];
		cameraCenterShift[3] = -1;
		pointA = "";
		pointB = "";
		drawSize = new Point();
		axisEnds = new Point[2];
		axisEnds[0] = new Point();
		axisEnds[1] = new Point();
		AttofFrame1 = new LinkedList<OrderedStringMap>();
		AttofFrame2 = new LinkedList<OrderedStringMap>();
		AttofLZ = new LinkedList<OrderedStringMap>();
		AttofYJZL = new LinkedList<OrderedStringMap>();
		AttofYJxlz = new LinkedList<OrderedStringMap>();
		AttofLC = new LinkedList<OrderedStringMap>();
		AttofNT = new LinkedList<OrderedStringMap>();
		Wkd_list = new LinkedList<OrderedStringMap>();
		Wkl_list = new LinkedList<OrderedStringMap>();
	}
	
	/**
	 * Returns "0" for a missing workspace, empty template or null point arrays, a message when
	 * both frames carry the same label, and the XML from convert_toString otherwise. segmentsA and
	 * segmentsB need at least one entry, since their first labels are read before the counts are
	 * checked. The beam, pole, girder, brace and frame steps run only when both counts are
	 * positive; the sheet frame, file and returned string are produced either way.
	 */
	public String CrossPrj(IWorkspace workspace, Point[] boundary, Point[] sideLine, Point[] staFrameGeo, PipeSpec pipeSpec,
			PointLabel[] segmentsA, PointLabel[] segmentsB, long segmentsACount,
			long segmentsBCount, double[] cameraCenterShift) throws EcityException {

		// 1.未连接数据源
		if (workspace == null) {
			return "0";
		}
		
		// 2.绘制规格
		if (pipeSpec.template.length() <= 0) {
			return "0";
		}
	
		// 3.输入点信息
		if (boundary == null||sideLine == null||staFrameGeo == null)
		{
			return "0";
		}
		this.workspace = workspace;	
		this.segmentsACount = segmentsACount;
		this.segmentsBCount = segmentsBCount ;
		this.pointA = segmentsA[0].label;
		this.pointB = segmentsB[0].label;
		// Labels are compared after trimming, so "A1" and " A1 " count as the same frame.
		if (this.pointA.trim().equals(this.pointB.trim())) {
			return "未找到两根不同的管架";
		}
		// 4.各项设置
		if (this.segmentsACount > 0) {
			this.segmentsA = segmentsA;
		}
		if (this.segmentsBCount > 0) {
			this.segmentsB = segmentsB;
		}

		this.sideLine[0] = sideLine[0];
		this.sideLine[1] = sideLine[1];

		this.staFrameGeo[0] = staFrameGeo[0];
		this.staFrameGeo[1] = staFrameGeo[1];
		// The difference of the two line angles is brought into 0..2PI; unless it lies within
		// 0.0001 of PI/2, the sideLine ends are swapped. A vertical staFrameGeo (PI/2) against a
		// horizontal sideLine (0) gives PI/2 and no swap.
		double angle = Cal_2PIAngle(this.staFrameGeo[0], this.staFrameGeo[1])
				- Cal_2PIAngle(this.sideLine[0], this.sideLine[1]);
		while (angle < 0) {
			angle += Math.PI * 2.0;
		}
		if ((Math.abs(angle - Math.PI / 2.0)) > 0.0001) {
			this.sideLine[0] = sideLine[1];
			this.sideLine[1] = sideLine[0];}

		this.boundary[0] = boundary[0];
		this.boundary[1] = boundary[1];
		this.boundary[2] = boundary[2];
		this.boundary[3] = boundary[3];
		// Closing the ring makes the scan below cover five slots; the repeated first corner leaves
		// the min and max unchanged.
		this.boundary[4] = this.boundary[0];
		
		this.drawSize.setX(pipeSpec.height);
		this.drawSize.setY(pipeSpec.width);

		this.annotation = pipeSpec.template;

		// 求范围框的最小、最大坐标
		Point onevsect = this.boundary[0];
		double maxX = onevsect.getX(), minX = onevsect.getX();
		double maxY = onevsect.getY(), minY = onevsect.getY();
		for (int i = 0; i < this.boundary.length; i++) {
			if (this.boundary[i].getX() > maxX)
				maxX = this.boundary[i].getX();
			if (this.boundary[i].getX() < minX)
				minX = this.boundary[i].getX();
			if (this.boundary[i].getY() > maxY)
				maxY = this.boundary[i].getY();
			if (this.boundary[i].getY() < minY)
				minY = this.boundary[i].getY();
		}
		// A vertical staFrameGeo (X difference below 0.001) puts the axis on the bottom edge of
		// the box, from (minX, minY) to (maxX, minY); otherwise the axis passes through a pivot on
		// the box, perpendicular to staFrameGeo.
		if ( Math.abs(this.staFrameGeo[0].getX()-this.staFrameGeo[1].getX())<0.001  )
		{ this.axisEnds[0] = new Point(minX, minY);
		this.axisEnds[1] = new Point(maxX, minY);}
		else 
		{
			Point pointMin = new Point(), pointMax = new Point();
			// Flag 0 pivots on the midpoint of the bottom edge with half the box width as
			// half-length; the other branch pivots on the midpoint of the left edge with half the
			// box height.
			if(Vsection.getangle_coline(this.sideLine) == 0) { //若为横剖面
			    // 求直线
				 double a = (this.staFrameGeo[0].getY()-this.staFrameGeo[1].getY())/(this.staFrameGeo[0].getX()-this.staFrameGeo[1].getX()) ;//斜率
			   	Point pTem = new Point((maxX+minX)/2,minY);	
			   //求端点
				double dd = Math.atan(-(1.0/a));	
				double c = maxX-pTem.getX();
			if(dd < 0)
			{
				dd = dd+Math.PI;
			}
			// Above PI/2 the supplement d keeps the cosine term positive, so pointMin lies up and
			// to the left and pointMax down and to the right. With a = 1, atan(-1) is -PI/4, dd
			// becomes 3PI/4 and d is PI/4.
			if (dd  > (Math.PI/2) ) 
			{
				double d = Math.PI - dd;
				pointMin.setX(pTem.getX() - c*Math.cos(d));
				pointMin.setY(pTem.getY() + c*Math.sin(d));
				pointMax.setX(pTem.getX() + c*Math.cos(d));
				pointMax.setY(pTem.getY() - c*Math.sin(d));			
			}
			else 
			{
				pointMin.setX(pTem.getX() + c*Math.cos(dd));
				pointMin.setY(pTem.getY() + c*Math.sin(dd));
				pointMax.setX(pTem.getX() - c*Math.cos(dd));
				pointMax.setY(pTem.getY() - c*Math.sin(dd));	
			}
			}
			else { //若为纵剖面
				// 求直线
				 double a = (this.staFrameGeo[0].getY()-this.staFrameGeo[1].getY())/(this.staFrameGeo[0].getX()-this.staFrameGeo[1].getX()) ;//斜率
			   	Point pTem = new Point(minX,(minY+maxY)/2);
			   	//求端点
				double dd = Math.atan(-(1.0/a));	
				double c = maxY-pTem.getY();
			if(dd < 0)
			{
				dd = dd+Math.PI;
			}
		   if( dd> (Math.PI/2) )
		   {
				double d = Math.PI - dd;
				pointMin.setX(pTem.getX() - c*Math.cos(d));
				pointMin.setY(pTem.getY() + c*Math.sin(d));
				pointMax.setX(pTem.getX() + c*Math.cos(d));
				pointMax.setY(pTem.getY() - c*Math.sin(d));	
				
		   }
		   else 
		   {
				pointMin.setX(pTem.getX() + c*Math.cos(dd));
				pointMin.setY(pTem.getY() + c*Math.sin(dd));
				pointMax.setX(pTem.getX() - c*Math.cos(dd));
				pointMax.setY(pTem.getY() - c*Math.sin(dd));	
		   }
			}
			this.axisEnds[0] = pointMin;
			this.axisEnds[1] = pointMax;
		}
		// Read here, before justscale rewrites the fields of the shared Vsection.MAXrect further
		// down.
		if (Vsection.getangle_coline(sideLine) == 0) 
		{
			X_gjzl2 = Vsection.MAXrect.maxX;
			X_gjzl1 = Vsection.MAXrect.minX;
		}
		if (Vsection.getangle_coline(sideLine) == 1) 
		{
			X_gjzl2 = Vsection.MAXrect.maxY;
			X_gjzl1 = Vsection.MAXrect.minY;
		}
	
		// 5.绘制两侧管架梁
		if (this.segmentsA != null && this.segmentsB != null) {
		    CorrCroVClass pTemp = this;
		    workspace.getFeatureClass("管架预留梁");  
			workspace.getFeatureClass("桁架预留纵梁");  
			workspace.getFeatureClass("预留拉撑");
			
			// Arrays are sized from the long counts cast to int, so the counts must not exceed the
			// lengths of segmentsA and segmentsB.
			ProfileData[] stru_A = new ProfileData[(int)segmentsACount];
			ProfileData[] stru_B = new ProfileData[(int)segmentsBCount];
			// - Start
			Point pileP0 = pTemp.minCorner();
			for (int i = 0; i < segmentsACount; i++) 
			{
				Vsection.petShapeToPoint(pTemp.segmentsA[i].points, pTemp.axisEnds);  //返回重新计算的起始点 
				pTemp.segmentsA[i].points[0].setX(pTemp.segmentsA[i].points[0].getX()-pileP0.getX());
				pTemp.segmentsA[i].points[0].setY(pTemp.segmentsA[i].points[0].getY()- pileP0.getY());
				pTemp.segmentsA[i].points[1].setX(pTemp.segmentsA[i].points[1].getX()-pileP0.getX());
				pTemp.segmentsA[i].points[1].setY(pTemp.segmentsA[i].points[1].getY()-pileP0.getY());
			}
			for (int i = 0; i < segmentsBCount; i++)
			{  

				Vsection.petShapeToPoint(pTemp.segmentsB[i].points, pTemp.axisEnds); 
				pTemp.segmentsB[i].points[0].setX(pTemp.segmentsB[i].points[0].getX()-pileP0.getX());
				pTemp.segmentsB[i].points[0].setY(pTemp.segmentsB[i].points[0].getY()-pileP0.getY());
				pTemp.segmentsB[i].points[1].setX(pTemp.segmentsB[i].points[1].getX()-pileP0.getX());
				pTemp.segmentsB[i].points[1].setY(pTemp.segmentsB[i].points[1].getY()-pileP0.getY());	
		    }
			// - End

			// 6.求最小坐标值，计算平移量  - Start
			double x=0,y=0;
			double x_minA = pTemp.segmentsA[0].points[0].getX();
			for(int i=0;i<segmentsACount;++i)
			{if(pTemp.segmentsA[i].points[0].getX()<x_minA)
				x_minA = pTemp.segmentsA[i].points[0].getX();
			}
			if(x_minA<0)
				x=Math.abs(x_minA);
			if(x_minA>=0)
				x=-Math.abs(x_minA);
			double x_minB = pTemp.segmentsB[0].points[0].getX();
			for(int i=0;i<segmentsBCount;++i)
			{if(pTemp.segmentsB[i].points[0].getX()<x_minB)
				x_minB = pTemp.segmentsB[i].points[0].getX();
			}
			if(x_minB<0)
				y=Math.abs(x_minB);
			if(x_minB>=0)
				y=-Math.abs(x_minB);
			if(x_minA<x_minB)
				pTemp.X_=x;
			else
				pTemp.X_=y;
					
			// Same rule on the other coordinate: Y_ is minus the smaller of y_minA and y_minB, so
			// y_minA 4 and y_minB 1.5 give Y_ = -1.5.
			double m=0,n=0;
			double y_minA = pTemp.segmentsA[0].points[0].getY();
			for(int i=0;i<segmentsACount;++i)
			{if(pTemp.segmentsA[i].points[0].getY()<y_minA)
				y_minA = pTemp.segmentsA[i].points[0].getY();
			}
			if(y_minA<0)
				m=Math.abs(y_minA);
			if(y_minA>=0)
				m=-Math.abs(y_minA);
			double y_minB = pTemp.segmentsB[0].points[0].getY();
			for(int i=0;i<segmentsBCount;++i)
			{if(pTemp.segmentsB[i].points[0].getY()<y_minB)
				y_minB = pTemp.segmentsB[i].points[0].getY();
			}
			if(y_minB<0)
				n=Math.abs(y_minB);
			if(y_minB>=0)
				n=-Math.abs(y_minB);
			if(y_minA>y_minB)
				pTemp.Y_=n;
			else
				pTemp.Y_=m;
			// justscale also rewrites Vsection.MAXrect, so the height_Y read below depends on this
			// call coming first.
			pTemp.xy_scale = pTemp.justscale(Vsection.MAXrect);
			
			// - End

			// 7.计算梁坐标  - Start 
			pTemp.height_Y = Vsection.MAXrect.minY;
			if (pTemp.height_Y > 0) 
				pTemp.height_Y = -Math.abs(pTemp.height_Y);				
		 
			int countA = 0;
		    for (int i = 0; i < pTemp.segmentsACount; i++) 
			{   
				stru_A[countA] = new ProfileData();
		        Point[] pLineSe = new Point[2];	//顶-底起始点		
				pLineSe[0] = new Point();  //直线起点
				pLineSe[1] = new Point();   //直线终点
				Point[] pLineEn = new Point[2];	//桁底-底起始点		
				pLineEn[0] = new Point();  //直线起点
				pLineEn[1] = new Point();   //直线终点
				OrderedStringMap attStr = new OrderedStringMap();	
		    	// The beam elevation comes from "梁高程" of the feature found by return_att_bygid; a
		    	// missing or non-numeric value makes Double.valueOf throw and ends CrossPrj. The
		    	// girder depth depends only on pointA, so every segment of frame A gets the same
		    	// depth.
		    	attStr =  Vsection.return_att_bygid(pTemp.workspace,pTemp.segmentsA[i].name,pTemp.pointA);			
		    	double YJZL_gc = Double.valueOf(attStr.entries.get("梁高程"));
		    	double YJ_height=pTemp.vsection.corrGetGirderHeight(pTemp.pointA);
		        stru_A[countA].visible = Transect.return_ISyl(pTemp.workspace, pTemp.segmentsA[i].name);
					// The along-axis coordinate is X plus X_ for flag 0 and Y plus Y_ for flag 1,
					// matching how X_ and Y_ were derived.
					if (Vsection.getangle_coline(pTemp.axisEnds) == 0)
					{
						pLineSe[0].setX(pTemp.segmentsA[i].points[0].getX() + pTemp.X_);
						pLineSe[1].setX(pTemp.segmentsA[i].points[1].getX() + pTemp.X_);
					}					
					if (Vsection.getangle_coline(pTemp.axisEnds) == 1)
					{
						pLineSe[0].setX(pTemp.segmentsA[i].points[0].getY()+ pTemp.Y_);
						pLineSe[1].setX(pTemp.segmentsA[i].points[1].getY()+ pTemp.Y_);			
					}					

		     // 求垂线端点	
				  pLineSe[0].setY(YJZL_gc + pTemp.height_Y); 	 pLineSe[1].setY(YJZL_gc + pTemp.height_Y);	
				  Point temp = new Point();
				  // Ends are ordered so startPoints[0] has the smaller X; the top line endPoints
				  // is the bottom line raised by the girder depth, which ProfileData.angle also
				  // stores.
				  if(pLineSe[0].getX()>pLineSe[1].getX()	)
				  {	temp = pLineSe[0]	;	pLineSe[0] = pLineSe[1]; pLineSe[1] = temp;	}

				  pLineEn[0].setX(pLineSe[0].getX());	pLineEn[0].setY(pLineSe[0].getY() + YJ_height);
				  pLineEn[1].setX(pLineSe[1].getX());	pLineEn[1].setY(pLineSe[1].getY() + YJ_height);

				  stru_A[countA].startPoints[0] = pLineSe[0];	stru_A[countA].startPoints[1] = pLineSe[1];
				  stru_A[countA].endPoints[0] = pLineEn[0];		stru_A[countA].endPoints[1] = pLineEn[1];
				  stru_A[countA].angle = YJ_height;

			    countA++;  
			 }      
		    int countB = 0;
	        for (int i = 0; i < pTemp.segmentsBCount; i++)
			{   
				stru_B[countB] = new ProfileData();
		        Point[] pLineSe = new Point[2];	//顶-底起始点
				pLineSe[0] = new Point();  //直线起点
				pLineSe[1] = new Point();   //直线终点
				Point[] pLineEn = new Point[2];	//桁底-底起始点
				pLineEn[0] = new Point();  //直线起点
				pLineEn[1] = new Point();   //直线终点
 			    OrderedStringMap attStr = new OrderedStringMap();
		    	// Frame B uses pointB for both the attribute lookup and the girder depth; the
		    	// steps are otherwise those of frame A.
		    	attStr =  Vsection.return_att_bygid(pTemp.workspace,pTemp.segmentsB[i].name,pTemp.pointB);			
		    	double YJZL_gc = Double.valueOf(attStr.entries.get("梁高程"));
		    	double YJ_height=pTemp.vsection.corrGetGirderHeight(pTemp.pointB);
		        stru_B[countB].visible= Transect.return_ISyl(pTemp.workspace,pTemp.segmentsB[i].name); 
				if (Vsection.getangle_coline(pTemp.axisEnds) == 0)
				{
					pLineSe[0].setX(pTemp.segmentsB[i].points[0].getX() + pTemp.X_);
					pLineSe[1].setX(pTemp.segmentsB[i].points[1].getX() + pTemp.X_);
				}					
				if (Vsection.getangle_coline(pTemp.axisEnds) == 1)
				{
					pLineSe[0].setX(pTemp.segmentsB[i].points[0].getY() + pTemp.Y_);
					pLineSe[1].setX(pTemp.segmentsB[i].points[1].getY() + pTemp.Y_);			
				}						
			// 求垂线端点
				  pLineSe[0].setY(YJZL_gc + pTemp.height_Y); 	 pLineSe[1].setY(YJZL_gc + pTemp.height_Y);	
				  Point temp = new Point();
				  if(pLineSe[0].getX()>pLineSe[1].getX()	)
				  {	temp = pLineSe[0]	;	pLineSe[0] = pLineSe[1]; pLineSe[1] = temp;	}
				  pLineEn[0].setX(pLineSe[0].getX());	pLineEn[0].setY(pLineSe[0].getY() + YJ_height);
				  pLineEn[1].setX(pLineSe[1].getX());	pLineEn[1].setY(pLineSe[1].getY() + YJ_height);
				  stru_B[countB].startPoints[0] = pLineSe[0];	stru_B[countB].startPoints[1] = pLineSe[1];
				  stru_B[countB].endPoints[0] = pLineEn[0];		stru_B[countB].endPoints[1] = pLineEn[1];
				  stru_B[countB].angle = YJ_height;
			    countB++;  
			 } 

		
		    // Sheet placement: X is scaled and offset by 8% of drawSize.x, Y by 10% of drawSize.y.
		    // With drawSize (420, 297) and xy_scale 2, a point (5, 2.5) maps to (43.6, 34.7).
		    double frameLeft = pTemp.drawSize.getX() * 0.08;
		    double frameRight = pTemp.drawSize.getY() * 0.10;	
			for (int i = 0; i < countA; i++) 
	        {
				stru_A[i].startPoints[0].setX(stru_A[i].startPoints[0].getX()*pTemp.xy_scale + frameLeft);
				stru_A[i].startPoints[1].setX(stru_A[i].startPoints[1].getX()*pTemp.xy_scale + frameLeft);
				stru_A[i].endPoints[0].setX(stru_A[i].endPoints[0].getX()*pTemp.xy_scale + frameLeft);
				stru_A[i].endPoints[1].setX(stru_A[i].endPoints[1].getX()*pTemp.xy_scale + frameLeft);
				stru_A[i].startPoints[0].setY(stru_A[i].startPoints[0].getY()*pTemp.xy_scale + frameRight);
				stru_A[i].startPoints[1].setY(stru_A[i].startPoints[1].getY()*pTemp.xy_scale + frameRight);
				stru_A[i].endPoints[0].setY(stru_A[i].endPoints[0].getY()*pTemp.xy_scale + frameRight);
				stru_A[i].endPoints[1].setY(stru_A[i].endPoints[1].getY()*pTemp.xy_scale + frameRight);
	        }
			for (int i = 0; i < countB; i++) 
	        {
				stru_B[i].startPoints[0].setX(stru_B[i].startPoints[0].getX()*pTemp.xy_scale + frameLeft);
				stru_B[i].startPoints[1].setX(stru_B[i].startPoints[1].getX()*pTemp.xy_scale + frameLeft);
				stru_B[i].endPoints[0].setX(stru_B[i].endPoints[0].getX()*pTemp.xy_scale + frameLeft);
				stru_B[i].endPoints[1].setX(stru_B[i].endPoints[1].getX()*pTemp.xy_scale + frameLeft);
				
				stru_B[i].startPoints[0].setY(stru_B[i].startPoints[0].getY()*pTemp.xy_scale + frameRight);
				stru_B[i].startPoints[1].setY(stru_B[i].startPoints[1].getY()*pTemp.xy_scale + frameRight);
				stru_B[i].endPoints[0].setY(stru_B[i].endPoints[0].getY()*pTemp.xy_scale + frameRight);
				stru_B[i].endPoints[1].setY(stru_B[i].endPoints[1].getY()*pTemp.xy_scale + frameRight);
	        }     
		    // Each segment yields four records in order: top line, bottom line, left end and right
		    // end. Blue marks visible false and red visible true. Segment i of frame A gets gids
		    // 4i+1 to 4i+4.
		    int tempGid = 1;
		    for (int i = 0; i < pTemp.segmentsACount; i++) 

		    {
		    	OrderedStringMap attGuan = new OrderedStringMap();	
	        	attGuan.put("gid",String.valueOf(tempGid));
	        	if(!stru_A[i].visible )		   
	        		attGuan.put("color","RGB(0,0,255)");
	        	else
	        		attGuan.put("color","RGB(255,0,0)");
	        	attGuan.put("lxy",stru_A[i].endPoints[0].getX()+","+stru_A[i].endPoints[0].getY()+","+stru_A[i].endPoints[1].getX()+","+stru_A[i].endPoints[1].getY());
	            tempGid++;
		    	OrderedStringMap attGuan2 = new OrderedStringMap();	
	        	attGuan2.put("gid",String.valueOf(tempGid));
	        	if(!stru_A[i].visible )		   
	        		attGuan2.put("color","RGB(0,0,255)");
	        	else
	        		attGuan2.put("color","RGB(255,0,0)");
	        	attGuan2.put("lxy",stru_A[i].startPoints[0].getX()+","+stru_A[i].startPoints[0].getY()+","+stru_A[i].startPoints[1].getX()+","+stru_A[i].startPoints[1].getY());
	            tempGid++;
		    	OrderedStringMap attGuan3 = new OrderedStringMap();	
	        	attGuan3.put("gid",String.valueOf(tempGid));
	        	if(!stru_A[i].visible )		   
	        		attGuan3.put("color","RGB(0,0,255)");
	        	else
	        		attGuan3.put("color","RGB(255,0,0)");	
	        	attGuan3.put("lxy",stru_A[i].startPoints[0].getX()+","+stru_A[i].startPoints[0].getY()+","+stru_A[i].endPoints[0].getX()+","+stru_A[i].endPoints[0].getY());
	            tempGid++;
		    	OrderedStringMap attGuan4 = new OrderedStringMap();	
	        	attGuan4.put("gid",String.valueOf(tempGid));
	        	if(!stru_A[i].visible )		   
	        		attGuan4.put("color","RGB(0,0,255)");
	        	else
	        		attGuan4.put("color","RGB(255,0,0)");
	        	attGuan4.put("lxy",stru_A[i].startPoints[1].getX()+","+stru_A[i].startPoints[1].getY()+","+stru_A[i].endPoints[1].getX()+","+stru_A[i].endPoints[1].getY());
	            tempGid++;
		        pTemp.AttofFrame1.add(attGuan); 
		        pTemp.AttofFrame1.add(attGuan2); 
		        pTemp.AttofFrame1.add(attGuan3); 
		        pTemp.AttofFrame1.add(attGuan4);
		    }
		    // Frame B records go to AttofFrame2 with gid continuing from the last frame A record.
		    for (int i = 0; i < pTemp.segmentsBCount; i++) 

		    {
		    	OrderedStringMap attHeng = new OrderedStringMap();	
	        	attHeng.put("gid",String.valueOf(tempGid));
	        	if(!stru_B[i].visible )		   
	        		attHeng.put("color","RGB(0,0,255)");
	        	else
	        		attHeng.put("color","RGB(255,0,0)");
	        	attHeng.put("lxy",stru_B[i].endPoints[0].getX()+","+stru_B[i].endPoints[0].getY()+","+stru_B[i].endPoints[1].getX()+","+stru_B[i].endPoints[1].getY());
	            tempGid++;
		    	OrderedStringMap attHeng2 = new OrderedStringMap();	
	        	attHeng2.put("gid",String.valueOf(tempGid));
	        	if(!stru_B[i].visible )		   
	        		attHeng2.put("color","RGB(0,0,255)");
	        	else
	        		attHeng2.put("color","RGB(255,0,0)");
	        	attHeng2.put("lxy",stru_B[i].startPoints[0].getX()+","+stru_B[i].startPoints[0].getY()+","+stru_B[i].startPoints[1].getX()+","+stru_B[i].startPoints[1].getY());
	            tempGid++;
		    	OrderedStringMap attHeng3 = new OrderedStringMap();	
	        	attHeng3.put("gid",String.valueOf(tempGid));		        	
	        	if(!stru_B[i].visible )		   
	        		attHeng3.put("color","RGB(0,0,255)");
	        	else
	        		attHeng3.put("color","RGB(255,0,0)");	
	        	attHeng3.put("lxy",stru_B[i].startPoints[0].getX()+","+stru_B[i].startPoints[0].getY()+","+stru_B[i].endPoints[0].getX()+","+stru_B[i].endPoints[0].getY());
	            tempGid++;
		    	OrderedStringMap attHeng4 = new OrderedStringMap();	
	        	attHeng4.put("gid",String.valueOf(tempGid));
	        	if(!stru_B[i].visible )		   
	        		attHeng4.put("color","RGB(0,0,255)");
	        	else
	        		attHeng4.put("color","RGB(255,0,0)");
	        	attHeng4.put("lxy",stru_B[i].startPoints[1].getX()+","+stru_B[i].startPoints[1].getY()+","+stru_B[i].endPoints[1].getX()+","+stru_B[i].endPoints[1].getY());
	            tempGid++;
		        pTemp.AttofFrame2.add(attHeng); 
		        pTemp.AttofFrame2.add(attHeng2); 
		        pTemp.AttofFrame2.add(attHeng3); 
		        pTemp.AttofFrame2.add(attHeng4);

		   }	
			// Every step below reads X_, Y_, height_Y and xy_scale set above, and
			// collectTrussGirders reuses the poleWidth that drawPoles last set. Return values of
			// these steps are not checked.
			pTemp.drawPoles();
			pTemp.collectTrussGirders();	
			pTemp.collectBraces();  
			IFeatureClass iFCnt=null;
			CorrCroVClass pTempN = this;
			// Features from "牛腿" found by the boundary polygon become outlines through GetAtt_nt
			// and LIANG_STRU_toAtt, skipped when the search returns none.
			iFCnt = workspace.getFeatureClass("牛腿");
			QueryFilter m_pTBQueryFiltern = new QueryFilter();
			m_pTBQueryFiltern.setGeometry(Vsection.return_polygon(pTemp.boundary));
			m_pTBQueryFiltern.setReturnGeometry(true);
			List<Feature> selfeaturesn = iFCnt.search(m_pTBQueryFiltern);
		    if (selfeaturesn.size() != 0)
			{  
		    	pTempN.LIANG_STRU_toAtt(pTempN.GetAtt_nt(selfeaturesn),"牛腿");      
			}
			// drawFrame appends each other frame's beams to AttofFrame1 and its poles to AttofLZ,
			// after the main frames' records.
			pTemp.drawFrames();				
	 }
		// These run even when no beams were drawn; convert_toXML writes a file and drops its own
		// errors, so the returned string comes from convert_toString alone.
		CrossRage();
		convert_toXML(this);
	    return convert_toString(this);			
	}
	
	public int CrossNet(IWorkspace workspace, Point[] boundary,FeatureRef[] fts) {
		return 1;
	}

	public void GetErrMsg(String errMsg) {
		return;
	}

	// 绘制两侧管架的立柱
	private short drawPoles() throws EcityException {

		// 1.管架1立柱
			String Line = pointA;
		
			// Poles of frame A are found by frame number; an empty result returns 0 before frame B
			// is looked at. poleWidth is set first because removeDuplicatePoles and addPoleAtts
			// both read it.
			List<Feature> allFeatures = Vsection.search_zl_byNoFrame(workspace,Line);
			corrGetGirderHeight(pointA);

			poleWidth = corrGetPoleWidth(pointA, 0);
			
			LinkedList<Point> points = new LinkedList<Point>();
			if (allFeatures.size() == 0) 
		 {  return 0;	}
			
			for (int i = 0; i < allFeatures.size(); i++) 
			{
				// Only the first point of each pole is kept, and points stays in the same order as
				// allFeatures, which removeDuplicatePoles relies on.
				Point  point = Vsection.feature_lz_return_pxy(allFeatures.get(i)).get(0) ;
				points.add(point);
			}

			removeDuplicatePoles(points, allFeatures);
		
			addPoleAtts(allFeatures, "LZ");
			
		// 2.管架2立柱
		Line = pointB;
		
			// Frame B repeats the same steps and leaves poleWidth at frame B's width.
			List<Feature> allFeatures2 = Vsection.search_zl_byNoFrame(workspace,Line);

			poleWidth = corrGetPoleWidth(pointB, 0);
			LinkedList<Point> points2 = new LinkedList<Point>();
			if (allFeatures2.size() == 0) {  return 0;	}

			for (int i = 0; i < allFeatures2.size(); i++) 
			{
				Point  point = Vsection.feature_lz_return_pxy(allFeatures2.get(i)).get(0) ;
				points2.add(point);
			}
			removeDuplicatePoles(points2, allFeatures2);
			addPoleAtts(allFeatures2, "LZ");

			return 1;
		

	}

	// 查找桁架纵梁并输出：0查找失败 1成功
	private short collectTrussGirders() throws EcityException
	{
		IFeatureClass gjfla ,gjfl_fla;
		// Regular girders come from "桁架纵梁" and reserved ones from "桁架预留纵梁"; a null first class
		// returns 1 before any search.
		gjfla = workspace.getFeatureClass("桁架纵梁");
		gjfl_fla = workspace.getFeatureClass("桁架预留纵梁");
		IFeatureClass gjzl = gjfla;
		if (gjzl == null) 
		 {	return 1;}
		 QueryFilter m_pTBQueryFiltergjzl = new QueryFilter();
		 m_pTBQueryFiltergjzl.setGeometry(Vsection.return_polygon(boundary));
		 m_pTBQueryFiltergjzl.setReturnGeometry(true);
		 // Both classes are searched with the same filter on the boundary polygon.
		 List<Feature> selfeaturesgjzl = gjfla.search(m_pTBQueryFiltergjzl);    
		 List<Feature> presvfeaturesgjzl = gjfl_fla.search(m_pTBQueryFiltergjzl);   
		 List<Feature> allFeatures = new LinkedList<Feature>();  
		 List<Boolean> TorFList = new LinkedList<Boolean>();  //是否预留
		
		 // Regular features go first with flag false and reserved ones after with flag true, so
		 // TorFList.get(i) matches allFeatures.get(i). The flag becomes visible, which
		 // LIANG_STRU_toAtt draws red when true.
		 if ( selfeaturesgjzl != null && selfeaturesgjzl.size() > 0)
		 {
		   	for ( int i = 0; i < selfeaturesgjzl.size(); i ++)
		   	{
		   		allFeatures.add(selfeaturesgjzl.get(i));
		   		TorFList.add(false);
		   	}
		 }
		 if ( presvfeaturesgjzl != null && presvfeaturesgjzl.size() > 0)
		 {
		   	for ( int i = 0; i < presvfeaturesgjzl.size(); i ++)
		   	{
		   		allFeatures.add(presvfeaturesgjzl.get(i));
		   		TorFList.add(true);
		   	}
		 }
		 LinkedList<String> hsyss = new LinkedList<String>(); //存放桁架编号
		 if (allFeatures.size() == 0) { return 1;}
				
		 double hsys_YJ;
		 ProfileData[] stru_J = new ProfileData[allFeatures.size()];
		 int pGJFLA_gd_cz_num=0;
		 for (int i = 0; i < allFeatures.size(); i++) 
		 {   
			 stru_J[pGJFLA_gd_cz_num] = new ProfileData();
		     Point[] pLineSe = new Point[2];	//顶-底起始点
			 pLineSe[0]=new Point();  //直线起点
		     pLineSe[1]=new Point();   //直线终点
			 Point[] pLineEn = new Point[2];	//桁底-底起始点
			 pLineEn[0]=new Point();  //直线起点
			 pLineEn[1]=new Point();   //直线终点
			 Point[] pGjzl = Vsection.feature_return_pxy(allFeatures.get(i));
			 // Features with any raw point outside Vsection.MAXRECT are skipped before any
			 // transform, leaving their stru_J slot null; pGJFLA_gd_cz_num counts only kept
			 // features.
			 if (isOutside(pGjzl)) { continue; }
			 OrderedStringMap GJ_att = new OrderedStringMap();	
			 GJ_att = Vsection.feature_return_Att(allFeatures.get(i)); 
			
			 String hsys = GJ_att.entries.get("梁高程");
			 double GR_height = Double.valueOf(hsys);
			 // return_hd_yjzl gives the girder depth from "梁规格", its first dimension over 1000, or
			 // 0 when that attribute is blank.
			 hsys_YJ = return_hd_yjzl(allFeatures.get(i));
			 String sDmc = GJ_att.entries.get("桁架编号"); 
			 String sDmc_temp;
			 sDmc_temp = sDmc;
		     // Transform order: petShapeToPoint against axisEnds, subtract minCorner, add X_ or
		     // Y_, then add height_Y to the elevation.
		     Vsection.petShapeToPoint(pGjzl, axisEnds);  //返回重新计算的起始点 
		     Point pTem = minCorner();
		     if (Vsection.getangle_coline(axisEnds) == 0) //标志为0是横断面
		     {			
		    	 // Unlike the frame beams, the two ends are not reordered here, so startPoints[0]
		    	 // may hold the larger X.
		    	 pLineSe[0].setX(pGjzl[0].getX()- pTem.getX() +X_);
		    	 pLineSe[1].setX(pGjzl[1].getX()- pTem.getX() +X_);
		    	 pLineSe[0].setY(GR_height + height_Y);
  	 			 pLineSe[1].setY(GR_height + height_Y);

		     }					
			 else
			 {
				 pLineSe[0].setX(pGjzl[0].getY()- pTem.getY() +Y_);
				 pLineSe[1].setX(pGjzl[1].getY()- pTem.getY() +Y_);
				 pLineSe[0].setY(GR_height + height_Y);
				 pLineSe[1].setY(GR_height + height_Y);	
			 }					
			// 求垂线端点
			 pLineEn[0].setX(pLineSe[0].getX());	pLineEn[0].setY(pLineSe[0].getY() + hsys_YJ);
			 pLineEn[1].setX(pLineSe[1].getX());	pLineEn[1].setY(pLineSe[1].getY() + hsys_YJ);
			 stru_J[pGJFLA_gd_cz_num].startPoints[0] = pLineSe[0];	stru_J[pGJFLA_gd_cz_num].startPoints[1] = pLineSe[1];
			 stru_J[pGJFLA_gd_cz_num].endPoints[0] = pLineEn[0];		stru_J[pGJFLA_gd_cz_num].endPoints[1] = pLineEn[1];
			 stru_J[pGJFLA_gd_cz_num].angle = hsys_YJ;
			 stru_J[pGJFLA_gd_cz_num].label = sDmc;
			 stru_J[pGJFLA_gd_cz_num].visible = TorFList.get(i) ;
		
		     hsyss.add(sDmc_temp);   
		     pGJFLA_gd_cz_num++;
		}     
				 
		    double xOffset2 = drawSize.getX() * 0.08;
			double yOffset2 = drawSize.getY() * 0.10;
			// stru_J may hold null slots for skipped features, while LIANG_STRU_toAtt reads every
			// entry, so the kept entries are copied into an array of exactly pGJFLA_gd_cz_num; the
			// point objects are shared, not copied.
			ProfileData[] stru_Jnew = new ProfileData[pGJFLA_gd_cz_num];
			for (int i = 0; i < pGJFLA_gd_cz_num; i++) 
			{
				stru_Jnew[i] = new ProfileData();
				stru_Jnew[i].startPoints[0] = stru_J[i].startPoints[0];	stru_Jnew[i].startPoints[1] = stru_J[i].startPoints[1];
				stru_Jnew[i].endPoints[0] = stru_J[i].endPoints[0];		stru_Jnew[i].endPoints[1] = stru_J[i].endPoints[1];
				stru_Jnew[i].angle = stru_J[i].angle;
				stru_Jnew[i].label = stru_J[i].label;
				stru_Jnew[i].visible = stru_J[i].visible;
			}     
			 for (int i = 0; i < pGJFLA_gd_cz_num; i++) {

				stru_Jnew[i].startPoints[0].setX(stru_Jnew[i].startPoints[0].getX()*xy_scale + xOffset2);
				stru_Jnew[i].startPoints[1].setX(stru_Jnew[i].startPoints[1].getX()*xy_scale + xOffset2);
				stru_Jnew[i].endPoints[0].setX(stru_Jnew[i].endPoints[0].getX()*xy_scale + xOffset2);
				stru_Jnew[i].endPoints[1].setX(stru_Jnew[i].endPoints[1].getX()*xy_scale + xOffset2);
				stru_Jnew[i].startPoints[0].setY(stru_Jnew[i].startPoints[0].getY()*xy_scale+ yOffset2);
				stru_Jnew[i].startPoints[1].setY(stru_Jnew[i].startPoints[1].getY()*xy_scale+ yOffset2);
				stru_Jnew[i].endPoints[0].setY(stru_Jnew[i].endPoints[0].getY()*xy_scale+ yOffset2);
				stru_Jnew[i].endPoints[1].setY(stru_Jnew[i].endPoints[1].getY()*xy_scale+ yOffset2);
			 }
	        LIANG_STRU_toAtt(stru_Jnew,"桁架纵梁");  
		
	       	// Truss numbers are reduced to distinct values in first-seen order, each driving one
	       	// small-pole search.
	       	LinkedList<String> hsyss2 =  new LinkedList<String>();	

			if (!hsyss.isEmpty())
				hsyss2.add(hsyss.get(0));
			for ( int i = 0; i < hsyss.size(); i ++)
			{
				if  (!hsyss2.contains(hsyss.get(i)) )
					hsyss2.add(hsyss.get(i));
			}	
	         
 // 查找各桁架的小立柱
 IFeatureClass gjzdxlza = workspace.getFeatureClass("桁架小立柱");
if (gjzdxlza == null) {
       return 1;
	  }
	for (int i = 0; i < hsyss2.size(); i++){//循环桁架编号
	    List<Feature> xlvf = return_xlz_point(hsyss2.get(i));
	    LinkedList<Point> pointsl = new LinkedList<Point>();
		// A truss with no small poles returns 0 at once, so trusses later in hsyss2 get no
		// small-pole outlines.
		if (xlvf == null || xlvf.size() == 0) {  return 0;}
		for (int j = 0; j < xlvf.size(); j++) 
	       {
			Point  point = Vsection.feature_lz_return_pxy(xlvf.get(j)).get(0) ;
			pointsl.add(point);
			   
	      }	//end for
		removeDuplicatePoles(pointsl, xlvf);  
		addPoleAtts(xlvf,"XLZ");
 	}   

	return 1;
	}
	
	
	
	
	// 查找拉撑并输出
	private short collectBraces() throws EcityException {
		// Braces come from "拉撑" with flag false and reserved braces from "预留拉撑" with flag true, in
		// that order, so the flag list stays index-aligned with allFeatures.
		IFeatureClass gjfl_la = workspace.getFeatureClass("拉撑");
		IFeatureClass gjfl_fla = workspace.getFeatureClass("预留拉撑");
		QueryFilter m_pTBQueryFiltergjzl = new QueryFilter();
		m_pTBQueryFiltergjzl.setGeometry(Vsection.return_polygon(boundary));
		m_pTBQueryFiltergjzl.setReturnGeometry(true);
		List<Feature> selfeaturesgjzl = gjfl_la.search(m_pTBQueryFiltergjzl);    
		List<Feature> presvfeaturesgjzl = gjfl_fla.search(m_pTBQueryFiltergjzl);
		List<Feature> allFeatures = new LinkedList<Feature>();   
		List<Boolean> TorFList = new LinkedList<Boolean>();  //是否预留
		
		 if ( selfeaturesgjzl != null && selfeaturesgjzl.size() > 0)
		 {
		   	for ( int i = 0; i < selfeaturesgjzl.size(); i ++)
		   	{
		   		allFeatures.add(selfeaturesgjzl.get(i));
		   		TorFList.add(false);
		   	}
		 }
		 if ( presvfeaturesgjzl != null && presvfeaturesgjzl.size() > 0)
		 {
		   	for ( int i = 0; i < presvfeaturesgjzl.size(); i ++)
		   	{
		   		allFeatures.add(presvfeaturesgjzl.get(i));
		   		TorFList.add(true);
		   	}
		 }
		if ( selfeaturesgjzl != null && allFeatures.size() != 0 ) {
			if (allFeatures.size() != 0) {
				// 去除取景框外的拉撑
				for (int i = 0; i < allFeatures.size(); i++) {
					// Stepping i back after a removal keeps the next feature from being skipped,
					// and TorFList loses the same index so the flags stay aligned.
					if (isOutside(Vsection.feature_LC_returnPoint(allFeatures.get(i)))) {
						allFeatures.remove(i);
						TorFList.remove(i);
						i--;
					}
				}
			}
			if (allFeatures.size() != 0) {
			    ProfileData[] stru_J = new ProfileData[allFeatures.size()];
				for (int i = 0; i < allFeatures.size(); i++) {   
		 			Point[] pGjzl = Vsection.feature_LC_returnPoint(allFeatures.get(i));
		 			// Each brace end keeps its own Z, so the drawn line can slope; the top line is
		 			// the bottom one raised by the "拉撑规格" depth from return_height_lc.
		 			double zStart = pGjzl[0].getZ();
		 			double zEnd = pGjzl[1].getZ();
		 			double hsys_YJ = return_height_lc(allFeatures.get(i));
				    Vsection.petShapeToPoint(pGjzl, axisEnds);  //返回重新计算的起始点 
				    Point pTem = minCorner();
				    Point[] pLineSe = new Point[2];	//顶-底起始点
					pLineSe[0]=new Point();  //直线起点
					pLineSe[1]=new Point();   //直线终点
					Point[] pLineEn = new Point[2];	//桁底-底起始点
					pLineEn[0]=new Point();  //直线起点
					pLineEn[1]=new Point();   //直线终点
				    
				    if (Vsection.getangle_coline(axisEnds) == 0) //标志为0是横断面
				    {			
				    	pLineSe[0].setX(pGjzl[0].getX() - pTem.getX() +X_);
				    	pLineSe[1].setX(pGjzl[1].getX() - pTem.getX() +X_);
				    	pLineSe[0].setY(zStart + height_Y);
			 			pLineSe[1].setY(zEnd + height_Y);
				    }					
				   else
				   {
						pLineSe[0].setX(pGjzl[0].getY()- pTem.getY() +Y_);
						pLineSe[1].setX(pGjzl[1].getY()- pTem.getY() +Y_);
						pLineSe[0].setY(zStart + height_Y);
						pLineSe[1].setY(zEnd + height_Y);	
				   }					
				 // 求垂线端点	
					 pLineEn[0].setX(pLineSe[0].getX());	pLineEn[1].setX(pLineSe[1].getX());
					 pLineEn[0].setY(pLineSe[0].getY() + hsys_YJ);	pLineEn[1].setY(pLineSe[1].getY() + hsys_YJ);
					 // Unlike the other steps, scaling to sheet units happens inside this loop,
					 // with the same 8% and 10% offsets.
					 double xOffset2 = drawSize.getX() * 0.08;
					 double yOffset2 = drawSize.getY() * 0.10;
					 pLineSe[0].setX(pLineSe[0].getX()*xy_scale + xOffset2);
					 pLineSe[1].setX(pLineSe[1].getX()*xy_scale + xOffset2);
					 pLineSe[0].setY(pLineSe[0].getY()*xy_scale + yOffset2);
					 pLineSe[1].setY(pLineSe[1].getY()*xy_scale + yOffset2);
					 pLineEn[0].setX(pLineEn[0].getX()*xy_scale + xOffset2);
					 pLineEn[1].setX(pLineEn[1].getX()*xy_scale + xOffset2);
					 pLineEn[0].setY(pLineEn[0].getY()*xy_scale + yOffset2);
					 pLineEn[1].setY(pLineEn[1].getY()*xy_scale + yOffset2);
					 stru_J[i] = new ProfileData();
					 stru_J[i].startPoints[0] = pLineSe[0];	stru_J[i].startPoints[1] = pLineSe[1];
					 stru_J[i].endPoints[0] = pLineEn[0];		stru_J[i].endPoints[1] = pLineEn[1];
					 stru_J[i].angle = hsys_YJ;
					 stru_J[i].visible = TorFList.get(i);
				}     
				LIANG_STRU_toAtt(stru_J,"拉撑");  
			}
			return 1;
		}

		return 1;
	}
	
	
	// 绘制范围内其他管架
	private short drawFrames() throws EcityException {
		
		// Collects "管架编号" of every "管架梁" feature found by the boundary polygon, keeps each number
		// once and drops pointA and pointB, so only other frames in the box are drawn; no features
		// returns 0.
		QueryFilter m_pTBQueryFilterGjz = new QueryFilter();
		m_pTBQueryFilterGjz.setGeometry(Vsection.return_polygon(boundary));
		m_pTBQueryFilterGjz.setReturnGeometry(true);
		List<Feature> allFeatures = workspace.getFeatureClass("管架梁").search(m_pTBQueryFilterGjz);
		
		LinkedList<String> hsys1s = new LinkedList<String>();
		LinkedList<String> hsys1s2 = new LinkedList<String>();
		LinkedList<String> hsys1s3 = new LinkedList<String>();
		hsys1s2.add(pointA);hsys1s2.add(pointA);
			
		if (allFeatures.size() == 0) {  return 0;}	
		for (int i = 0; i < allFeatures.size(); i ++) {		
			OrderedStringMap pGJFLA_att =  new OrderedStringMap();	
    		pGJFLA_att = Vsection.feature_return_Att( allFeatures.get(i));
        	String sDmc = pGJFLA_att.entries.get("管架编号");
			hsys1s.add(sDmc);		
	    }
		for (int i = 0; i < hsys1s.size(); i ++)
		{
			if  (!hsys1s2.contains(hsys1s.get(i)) )
				hsys1s2.add(hsys1s.get(i));	}
		for (int i = 0; i < hsys1s2.size(); i ++)
		{
			if (!hsys1s2.get(i).equals(pointA) && !hsys1s2.get(i).equals(pointB) )
			hsys1s3.add(hsys1s2.get(i));	
			}
		
		for (int i = 0; i < hsys1s3.size(); i ++) {
			drawFrame(hsys1s3.get(i));
			}
		
	    return 1;
	
	}
	
	// 绘制指定管架的梁和立柱
	private void drawFrame(String Line) throws EcityException {		
		List<Feature> pGuanHangs;	
		// Beams come from both the regular and the reserved class through search_gjl_byNoFrame;
		// the frame number becomes each PointLabel's label and "ogid" its name.
		pGuanHangs = search_gjl_byNoFrame( workspace,Line);
		if (pGuanHangs.size() == 0||pGuanHangs ==null) {  return;	}	
		PointLabel[] segmentsA = new PointLabel[pGuanHangs.size()];
		for(int iifeax=0;iifeax<pGuanHangs.size();++iifeax)
		{
			segmentsA[iifeax] = new PointLabel();
			Feature m_pFeatureGH = pGuanHangs.get(iifeax);
			Point[] pGjxs =  Vsection.feature_return_pxy(m_pFeatureGH);
			OrderedStringMap oldRD;//管架
			oldRD = new OrderedStringMap();
			oldRD =  Vsection.feature_return_Att(m_pFeatureGH);
			String sBejiao =  oldRD.entries.get("是否梁边");
			if(!sBejiao.trim().isEmpty())
			{
				// 校验是否梁边字段为数字
				Short.valueOf(sBejiao);
		   	}
	    	 String sDmc = oldRD.entries.get("ogid"); 
	    	segmentsA[iifeax].name =sDmc;
	    	segmentsA[iifeax].points = pGjxs;
	    	segmentsA[iifeax].label = Line;
	    	
		}
		List<Feature> pLiZhus = Vsection.search_zl_byNoFrame(workspace,Line);
		corrGetGirderHeight(pointA);
		// poleWidth switches to this frame's width before the poles are filtered and outlined at
		// the end; with no poles the method returns before any beam record is added.
		poleWidth = corrGetPoleWidth(Line, 0);
		LinkedList<Point> points = new LinkedList<Point>();
		if (pLiZhus.size() == 0) {  return;}	
		//-------------to获取立柱点坐标
		for (int i = 0; i < pLiZhus.size(); i ++){

			Point  point = Vsection.feature_lz_return_pxy(pLiZhus.get(i)).get(0) ;
			points.add(point);
		}
		
		//---------------------------------------------------------
		Point pTem = minCorner();
		//------------To 修改选中图元坐标系
		for (int i = 0; i < pGuanHangs.size(); i ++) 
		{
		
			Vsection.petShapeToPoint(segmentsA[i].points, axisEnds);//返回重新计算的起始点 
			segmentsA[i].points[0].setX(segmentsA[i].points[0].getX()- pTem.getX());
			segmentsA[i].points[0].setY(segmentsA[i].points[0].getY()- pTem.getY());
			segmentsA[i].points[1].setX(segmentsA[i].points[1].getX()- pTem.getX());
			segmentsA[i].points[1].setY(segmentsA[i].points[1].getY()- pTem.getY());	

		}
		//-----------将图元拉至指定坐标系中去
		int countA=0; ProfileData[] stru_A = new ProfileData[pGuanHangs.size()]; 
		for (int i = 0; i < pGuanHangs.size(); i++) {
			stru_A[countA] = new ProfileData();
		    Point[] pLineSe = new Point[2];	//顶-底起始点
			pLineSe[0]=new Point();  //直线起点
			pLineSe[1]=new Point();   //直线终点
			Point[] pLineEn = new Point[2];	//桁底-底起始点
			pLineEn[0]=new Point();  //直线起点
			pLineEn[1]=new Point();   //直线终点

			OrderedStringMap attStr = new OrderedStringMap();	
			attStr  =  Vsection.return_att_bygid(workspace,segmentsA[i].name, Line);
			stru_A[countA].visible = Transect.return_ISyl(workspace, segmentsA[i].name);
	    	String GJZL_hdgc = attStr.entries.get("梁高程");
		    double YJZL_height=Double.valueOf(GJZL_hdgc);
		    // Beam depth uses this frame's number, while elevation comes from "梁高程" of the feature
		    // found by return_att_bygid.
		    double YJ_height2=vsection.corrGetGirderHeight(Line);  
					if (Vsection.getangle_coline(axisEnds) == 0)
					{
						pLineSe[0].setX(segmentsA[i].points[0].getX() + X_);
						pLineSe[1].setX(segmentsA[i].points[1].getX() + X_);
					}					
					if (Vsection.getangle_coline(axisEnds) == 1)
					{
						pLineSe[0].setX(segmentsA[i].points[0].getY() + Y_);
						pLineSe[1].setX(segmentsA[i].points[1].getY() + Y_);			
					}						
				// 求垂线端点
				  pLineSe[0].setY(YJZL_height + height_Y); pLineSe[1].setY(YJZL_height + height_Y);	
				  Point temp = new Point();
				  if(pLineSe[0].getX()>pLineSe[1].getX()	)
				  {temp = pLineSe[0];	pLineSe[0] = pLineSe[1]; pLineSe[1] = temp;	}
				  
				  pLineEn[0].setX(pLineSe[0].getX());	pLineEn[0].setY(pLineSe[0].getY() + YJ_height2);
				  pLineEn[1].setX(pLineSe[1].getX());	pLineEn[1].setY(pLineSe[1].getY() + YJ_height2);

				  stru_A[countA].startPoints[0] = pLineSe[0];	stru_A[countA].startPoints[1] = pLineSe[1];
				  stru_A[countA].endPoints[0] = pLineEn[0];		stru_A[countA].endPoints[1] = pLineEn[1];
				  stru_A[countA].angle = YJ_height2;	 
				  	 
			 countA++;
		}
	
		for (int i = 0; i < countA; i++) {
			stru_A[i].startPoints[0].setX(stru_A[i].startPoints[0].getX()*xy_scale  + drawSize.getX() * 0.08);
			stru_A[i].startPoints[1].setX(stru_A[i].startPoints[1].getX()*xy_scale  + drawSize.getX() * 0.08);
			stru_A[i].endPoints[0].setX(stru_A[i].endPoints[0].getX()*xy_scale  + drawSize.getX() * 0.08);
			stru_A[i].endPoints[1].setX(stru_A[i].endPoints[1].getX()*xy_scale  + drawSize.getX() * 0.08);
			stru_A[i].startPoints[0].setY(stru_A[i].startPoints[0].getY()*xy_scale + drawSize.getY() * 0.10);
			stru_A[i].startPoints[1].setY(stru_A[i].startPoints[1].getY()*xy_scale + drawSize.getY() * 0.10);
			stru_A[i].endPoints[0].setY(stru_A[i].endPoints[0].getY()*xy_scale + drawSize.getY() * 0.10);
			stru_A[i].endPoints[1].setY(stru_A[i].endPoints[1].getY()*xy_scale + drawSize.getY() * 0.10);
        }
		// gid restarts at 1 for each frame, so gids in AttofFrame1 repeat across frames; the four
		// records per beam follow the order and colours used in CrossPrj.
		int pGMG_num2 = 1;
		for (int i = 0; i < countA; i++) 
        {
	    	OrderedStringMap attGuan = new OrderedStringMap();	
      	    attGuan.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_A[i].visible )		   
        		attGuan.put("color","RGB(0,0,255)");
        	else
        		attGuan.put("color","RGB(255,0,0)");
        	attGuan.put("lxy",stru_A[i].endPoints[0].getX()+","+stru_A[i].endPoints[0].getY()+","+stru_A[i].endPoints[1].getX()+","+stru_A[i].endPoints[1].getY());
            pGMG_num2++;
	    	OrderedStringMap attGuan2 = new OrderedStringMap();	
        	attGuan2.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_A[i].visible )		   
        		attGuan2.put("color","RGB(0,0,255)");
        	else
        		attGuan2.put("color","RGB(255,0,0)");
        	attGuan2.put("lxy",stru_A[i].startPoints[0].getX()+","+stru_A[i].startPoints[0].getY()+","+stru_A[i].startPoints[1].getX()+","+stru_A[i].startPoints[1].getY());
            pGMG_num2++;
	    	OrderedStringMap attGuan3 = new OrderedStringMap();	
        	attGuan3.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_A[i].visible )		   
        		attGuan3.put("color","RGB(0,0,255)");
        	else
        		attGuan3.put("color","RGB(255,0,0)");	
        	attGuan3.put("lxy",stru_A[i].startPoints[0].getX()+","+stru_A[i].startPoints[0].getY()+","+stru_A[i].endPoints[0].getX()+","+stru_A[i].endPoints[0].getY());
            pGMG_num2++;
	    	OrderedStringMap attGuan4 = new OrderedStringMap();	
        	attGuan4.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_A[i].visible )		   
        		attGuan4.put("color","RGB(0,0,255)");
        	else
        		attGuan4.put("color","RGB(255,0,0)");
        	attGuan4.put("lxy",stru_A[i].startPoints[1].getX()+","+stru_A[i].startPoints[1].getY()+","+stru_A[i].endPoints[1].getX()+","+stru_A[i].endPoints[1].getY());
            pGMG_num2++;
	        AttofFrame1.add(attGuan); 
	        AttofFrame1.add(attGuan2); 
	        AttofFrame1.add(attGuan3); 
	        AttofFrame1.add(attGuan4);
	   }	

		// Poles are outlined after the beams, with duplicates removed only when the frame has
		// exactly four.
		removeDuplicatePoles(points, pLiZhus);
		addPoleAtts(pLiZhus, "LZ");
	
	}
	


	// 判断点是否在矩形取景框外
	private static Boolean isOutside(Point[] points) {

		// Checks raw coordinates against Vsection.MAXRECT with inclusive edges; one point outside
		// is enough for true, and an empty array gives false.
		Envelope4 Mcarect = new Envelope4();
		Mcarect = Vsection.MAXRECT;
		for (int i = 0; i < points.length; i++) {
			if (points[i].getX() > Mcarect.maxX
					|| points[i].getX() < Mcarect.minX
					|| points[i].getY() > Mcarect.maxY
					|| points[i].getY() < Mcarect.minY) {
				return true;
			}
		}

		return false;
	}

	// 生成立柱、小立柱的轮廓线属性
	// type为LZ表示立柱   为XLZ表示小立柱
	private void addPoleAtts(List<Feature> lzs, String type)
			throws EcityException {
		// gid starts at 1 on each call. minCorner is taken once because boundary does not change
		// during the loop.
		int recordCount = 1;
		Point pTem = minCorner();
		for (int i = 0; i < lzs.size(); i++) 
		{
			List<Point> temp = Vsection.feature_lz_return_pxy(lzs.get(i));  //获取旧点坐标值
			if(type.equals("XLZ"))
			{
				temp = Vsection.feature_Xlz_return_pxy(lzs.get(i));
			}
			// point1[0] is the same object as temp.get(0), so whatever petShapeToPoint does to it
			// is what x and y read below.
			Point[] point1 = new Point[1];
			point1[0] = new Point();   //存放旧点
			point1[0] = temp.get(0);
			// 转换坐标系
			Vsection.petShapeToPoint(point1, axisEnds);
			double y = temp.get(0).getY();
			double x = temp.get(0).getX();
			OrderedStringMap TWstring = new OrderedStringMap();
			// to获取属性数据
			TWstring = Vsection.feature_return_Att(lzs.get(i)); 
			String sDientong = TWstring.entries.get("柱底高程"); // 获取柱底高程
			String sDingtong = TWstring.entries.get("柱顶高程"); // 获取柱顶高程
			// Small poles take bottom and top from the Z values of their two points, the larger as
			// top, in place of the attribute strings.
			if(type.equals("XLZ"))
			{
				if(temp.get(0).getZ() > temp.get(1).getZ()){
					sDingtong = String.valueOf(temp.get(0).getZ());	
					sDientong = String.valueOf(temp.get(1).getZ());					
				}
				else{
					sDingtong = String.valueOf(temp.get(1).getZ());	
					sDientong = String.valueOf(temp.get(0).getZ());															
					}
			}
			// Flag 1 uses Y shifted by minCorner and Y_, any other flag X with X_, matching the
			// beam transform.
			if (Vsection.getangle_coline(axisEnds )== 1)
			{temp.get(0).setX( y - pTem.getY() + Y_);}
			else
			{ temp.get(0).setX(x - pTem.getX() + X_); }
          
			double xOffset = drawSize.getX() * 0.08;
			double yOffset = drawSize.getY() * 0.10;
			
			temp.get(0).setX(temp.get(0).getX() * xy_scale + xOffset);

			// poleWidth is scaled for this pole and divided back below, so the shared field holds
			// the unscaled width between poles. A width of 0.3 at scale 2 gives 0.6, so a pole at
			// sheet X 50 spans 49.7 to 50.3.
			poleWidth = poleWidth * xy_scale ;				
			// Bottom and top elevations get the same height_Y shift, scale and 10% offset as the
			// beams.
			String yStr1 = String.valueOf((Double.valueOf(sDientong) + height_Y)
					* xy_scale + yOffset); // 底部
			String yStr2 = String.valueOf((Double.valueOf(sDingtong) + height_Y)
					* xy_scale + yOffset); // 顶部
				// 开始绘制
			Point[] cutPoint = new Point[2];
			// The outline is four separate two-point records, left, top, right and bottom, all
			// blue.
			cutPoint[0] = new Point(temp.get(0).getX() - 0.5 * poleWidth,
						Double.valueOf(yStr1)); //底部 （X1,Y1）
			cutPoint[1] = new Point(temp.get(0).getX() - 0.5 * poleWidth,
						Double.valueOf(yStr2)); //顶部 （X1，Y2）

				// 顶部
			Point[] cutPoint2 = new Point[2];
			cutPoint2[0] = new Point(temp.get(0).getX() - 0.5 * poleWidth,
						Double.valueOf(yStr2)); // （X1，Y2）
			cutPoint2[1] = new Point(temp.get(0).getX() + 0.5 * poleWidth,
						Double.valueOf(yStr2)); //（X2，Y2）

			// 右边
			Point[] cutPoint3 = new Point[2];
			cutPoint3[0] = new Point(temp.get(0).getX() + 0.5 * poleWidth,
						Double.valueOf(yStr2));// （X2，Y2）
			cutPoint3[1] = new Point(temp.get(0).getX() + 0.5 * poleWidth,
						Double.valueOf(yStr1)); //（X2，Y1）
				// 底部
			Point[] cutPoint4 = new Point[2];
			cutPoint4[0] = new Point(temp.get(0).getX() - 0.5 * poleWidth,
						Double.valueOf(yStr1));//（X1，Y1）
			cutPoint4[1] = new Point(temp.get(0).getX() + 0.5 * poleWidth,
						Double.valueOf(yStr1)); //（X2，Y1）
			
			OrderedStringMap AttcutPoint = new OrderedStringMap();	//左边
			AttcutPoint.put("gid",String.valueOf(recordCount));
			AttcutPoint.put("color","RGB(0,0,255)");
			AttcutPoint.put("lxy",cutPoint[0].getX()+","+cutPoint[0].getY()+","+cutPoint[1].getX()+","+cutPoint[1].getY());
		    recordCount++;
		    
			OrderedStringMap AttcutPoint2 = new OrderedStringMap();	//上边
			AttcutPoint2.put("gid",String.valueOf(recordCount));
			AttcutPoint2.put("color","RGB(0,0,255)");
			AttcutPoint2.put("lxy",cutPoint2[0].getX()+","+cutPoint2[0].getY()+","+cutPoint2[1].getX()+","+cutPoint2[1].getY());
		    recordCount++;
		    
		    OrderedStringMap AttcutPoint3 = new OrderedStringMap();	//右边
			AttcutPoint3.put("gid",String.valueOf(recordCount));
			AttcutPoint3.put("color","RGB(0,0,255)");
			AttcutPoint3.put("lxy",cutPoint3[0].getX()+","+cutPoint3[0].getY()+","+cutPoint3[1].getX()+","+cutPoint3[1].getY());
		    recordCount++;
			OrderedStringMap AttcutPoint4 = new OrderedStringMap();	//底边
			AttcutPoint4.put("gid",String.valueOf(recordCount));
			AttcutPoint4.put("color","RGB(0,0,255)");
			AttcutPoint4.put("lxy",cutPoint4[0].getX()+","+cutPoint4[0].getY()+","+cutPoint4[1].getX()+","+cutPoint4[1].getY());
		    recordCount++;
	
			poleWidth = poleWidth / xy_scale ;
			if(type == "LZ"){
			AttofLZ.add(AttcutPoint); 
			AttofLZ.add(AttcutPoint2); 
			AttofLZ.add(AttcutPoint3); 
			AttofLZ.add(AttcutPoint4); }
			if(type == "XLZ"){		
			AttofYJxlz.add(AttcutPoint);
			AttofYJxlz.add(AttcutPoint2);
			AttofYJxlz.add(AttcutPoint3);
			AttofYJxlz.add(AttcutPoint4); }
	}
	
	}

	// 去除重复立柱点
	private void removeDuplicatePoles(LinkedList<Point> points, List<Feature> features)  //立柱
	 {
		// Only a feature list of exactly four is filtered; any other size is left unchanged. The
		// four points are transformed against axisEnds, then for each pair whose along-axis
		// coordinates (Y for flag 1, X for flag 0) differ by less than poleWidth the later one is
		// removed from both lists. X values 0, 0.2, 5 and 5.1 with poleWidth 0.5 keep the features
		// at 0 and 5.
		if (features.size() == 4) {
			Point[] points1 = new Point[4];
			for (int i = 0; i < points.size(); i++) 
			{
				points1[i] = new Point();
				points1[i] = points.get(i);
			}
			Vsection.petShapeToPoint(points1, axisEnds);
			LinkedList<Point> points2 = new LinkedList<Point>();
			for (int i = 0; i < 4; i++) 
			{
				points2.add(points1[i]);
			}
			
			for (int i = 0; i < points2.size(); i++) 
			{
				for (int j = i+1; j < points2.size(); j++) 
				{
					if(Vsection.getangle_coline(axisEnds) == 1 && Math.abs(points2.get(i).getY() - points2.get(j).getY())  <  poleWidth   )
					{
						points2.remove(j);
						features.remove(j);	
						// Stepping j back keeps the comparison on the element that moved into slot
						// j after the removal.
						j--;
					}
					if(Vsection.getangle_coline(axisEnds) == 0 && Math.abs(points2.get(i).getX() - points2.get(j).getX())  <poleWidth   )
					{
							points2.remove(j);
							features.remove(j);						
							j--;
					}
				}
			}
				
		}

	 }
	
	/**
	 * Returns the atan of the slope from p2 to p1, in -PI/2..PI/2. PI/2 is used where |p1.x - p2.x|
	 * is below 0.001.
	 */
	public double Cal_2PIAngle(Point p1,Point p2)
	{
		double radians;
		if(Math.abs(p1.getX()-p2.getX()) < 0.001)
			radians = Math.PI/2.0;
		else
			radians = Math.atan((p1.getY() - p2.getY())/(p1.getX() - p2.getX()));	
		return radians;
	}

	// 获取范围框的最小坐标点
	private Point minCorner() {

		// Takes the smallest X and smallest Y separately, so the result need not be a corner of
		// the box: (2,5), (8,1), (9,7), (3,9) give (2,1). A new Point is returned, so callers can
		// change it without touching boundary.
		double x = boundary[0].getX();
		double y = boundary[0].getY();
		for (int i = 1; i < boundary.length; i++) {
			if (boundary[i].getX() < x) {
				x = boundary[i].getX();
			}
			if (boundary[i].getY() < y) {
				y = boundary[i].getY();
			}
		}
		return new Point(x,y) ;
	}

	// 寻找梁高
	public double corrGetGirderHeight(String LineName) throws EcityException {

		// Picks a spec string and a section type sx from the beam attributes of LineName, then
		// returns one dimension of the spec divided by 1000; blank required fields return -1.
		int dataTemp1 = 0;
		int dataTemp2 = 0;
		String sCaiZhi = "材质";
		String sSM_DGGG = "梁体规格";
		String sSM_BJGG = "梁边规格";
		String sSM_gg = "梁规格";
		String sSM_ = "是否梁边";
		String mSpec = "";
		int sx;			// 截面类型
		OrderedStringMap TWstring;
		TWstring = new OrderedStringMap();
		TWstring = vsection.return_gjl_att(workspace, LineName);
		if (TWstring.entries.containsKey(sCaiZhi)) 
		{
			dataTemp1 = 1;
		}
		if (TWstring.entries.containsKey(sSM_DGGG)) 
		{
			dataTemp2 = 1;
		}
		// With a material field, "钢" uses "梁边规格" when "是否梁边" is "1" and "梁体规格" otherwise, both as
		// sx 0; "砼" uses the same two fields as sx 2 and sx 1; any other material returns -1.
		if (dataTemp1 != 0)  //有材质字段
		{
			if (TWstring.entries.get(sCaiZhi).trim().length() == 0)
			{  return -1;	}
			if (TWstring.entries.get(sCaiZhi).contains("钢") ){// 材质为“钢”
				if (TWstring.entries.get(sSM_).trim().length() == 0) 
				{  return -1;	}
				if(TWstring.entries.get(sSM_).trim().equals("1") ){
					mSpec = TWstring.entries.get(sSM_BJGG);
					if (TWstring.entries.get(sSM_BJGG).trim().length() == 0)
					{					
						return -1;						
					}
				    sx = 0;
				}
				else
				{
					mSpec = TWstring.entries.get(sSM_DGGG);
					if (TWstring.entries.get(sSM_DGGG).trim().length() == 0)
					{			
						return -1;					
					}
					sx = 0;	}
				}
			else {
				if (!TWstring.entries.get(sCaiZhi).contains("砼"))  // 材质既非钢也非砼
					return -1;	
				if (TWstring.entries.get(sSM_).trim().length() == 0)
				{	return -1;	}
				if (TWstring.entries.get(sSM_).trim().equals("1"))
				{
					mSpec = TWstring.entries.get(sSM_BJGG);
					if (TWstring.entries.get(sSM_BJGG).trim().length() == 0)
					{					
						return -1;						
					}
					sx = 2;
				} 
				else
				{
					mSpec = TWstring.entries.get(sSM_DGGG);
					if (TWstring.entries.get(sSM_DGGG).trim().length() == 0)
					{						
						return -1;				
				    }
				    sx = 1;
				}
			}
		} 
		else if (dataTemp1 == 0 && dataTemp2 == 0) //无材质、无梁体规格

		{
			// Without material or "梁体规格", the single "梁规格" field is used as sx 4.
			mSpec = TWstring.entries.get(sSM_gg);
			if (TWstring.entries.get(sSM_gg).trim().length() == 0)
			{
				return -1;	
			}
			sx = 4;
		} 
		else
		{
			// Without material but with "梁体规格", both specs must be filled and "梁边规格" is used as sx
			// 3.
			mSpec = TWstring.entries.get(sSM_BJGG);	
			if (TWstring.entries.get(sSM_BJGG).trim().length() == 0)
			{	
				return -1;		
			}
			if (TWstring.entries.get(sSM_DGGG).trim().length() == 0)
			{				
				return -1;			
			}			
			sx = 3;	}
	

		
		// The spec is split on "×" and each part parsed as it stands, with no character stripped,
		// so each part must be a plain number. sx 1 and 2 take the second value, the others the
		// first: "300×200" gives 0.3 for sx 0 and 0.2 for sx 1.
		String[] groups1 = mSpec.split("×");
		LinkedList<Double> Guiges = new LinkedList<Double>();
		for (int i = 0; i < groups1.length; i++) 
		{
		    Guiges.add(Double.parseDouble(groups1[i]));
	    }
	    double hsys_YJ = 0.0;
	    switch (sx)
	    {
	    case 0:
	    	hsys_YJ = Guiges.get(0) /1000;
	        break;
	    case 1:
	    	hsys_YJ = Guiges.get(1) /1000;
	    	break;
	    case 2:
	    	hsys_YJ = Guiges.get(1) /1000;
	        break;
	    case 3:
	    	hsys_YJ = Guiges.get(0) /1000;
	    	break;
	    case 4:
	    	hsys_YJ = Guiges.get(0) /1000;
	        break;
	    default:
	    	hsys_YJ = Guiges.get(0) /1000;
	        break;
	    }
	    return hsys_YJ;
		
}
	
	// 寻找柱宽
	public double corrGetPoleWidth(String LineName, double hsys) throws EcityException {
		
		// Returns a pole width from the "柱规格" dimensions over 1000, chosen by material and by the
		// angle between hsys and "柱方向"; a blank spec or material returns -1.
		String sZuGuiGeStr = "柱规格";
		String sCaiZhiStr = "材质";
		String sLeftOrientationStr = "柱方向";
		double dLeftOrientation;
		double diff;

		
		
		OrderedStringMap attStr =  new OrderedStringMap();
		attStr = Vsection.return_gjlz_att(workspace, LineName);
		LinkedList<Double> Guiges = new LinkedList<Double>();


		if (attStr.entries.get(sZuGuiGeStr).trim().length() == 0) 
		{	return -1;}

		// Each part loses its last character before parsing, so a part written as a number
		// followed by one unit character yields that number.
		String[] groups1 = attStr.entries.get(sZuGuiGeStr).trim().split("×");	
		for (int m = 0; m < groups1.length; m++) {
			groups1[m] = groups1[m].substring(0, groups1[m].length() - 1);
			Guiges.add(Double.parseDouble(groups1[m]));
		}

       	int GuigSize = Guiges.size();

		if (attStr.entries.get(sCaiZhiStr).trim().length() == 0)
		{	return -1;}
		
			// Orientation and hsys are both folded into 0..180 degrees, so -30 becomes 330 and
			// then 150; diff is their absolute difference, tested against 90 and 0 with a
			// tolerance of 0.001.
			dLeftOrientation = Double.parseDouble(attStr.entries.get(sLeftOrientationStr).trim());
		    while (dLeftOrientation < 0) {
			dLeftOrientation = dLeftOrientation + 360;
		}

		while (dLeftOrientation >= 360) {
			dLeftOrientation = dLeftOrientation - 360;
		}

		while (dLeftOrientation >= 180) {
			dLeftOrientation = dLeftOrientation - 180;
		}

		while (hsys < 0) {
			hsys = hsys + 360;
		}
		while (hsys >= 360) {
			hsys = hsys - 360;
		}
		while (hsys >= 180) {
			hsys = hsys - 180;
		}

		diff = Math.abs(hsys - dLeftOrientation);

		// Materials other than "钢" and "砼" take the second value at 90 degrees and the first
		// otherwise.
		if (attStr.entries.get(sCaiZhiStr).trim().length() > 0
				&& !attStr.entries.get(sCaiZhiStr).trim().equals("钢")
				&& !attStr.entries.get(sCaiZhiStr).trim().equals("砼"))
		{
			if ((Math.abs(diff - 90)) < 0.001) 
			{
				return Guiges.get(1) /1000;
			}
			else if (diff < 0.001) 
			{
				return Guiges.get(0) /1000;
			}
			return Guiges.get(0) /1000;
		}
		else {
			if( attStr.entries.get(sCaiZhiStr).trim().equals("钢") )
			{ // 材质为钢

			// For "钢" with three values, 90 degrees gives the first, 0 the second and other angles
			// the larger of the two; with another count, 90 gives the second, 0 the first and
			// others the second. Orientation 90, hsys 0 and a two-part spec of 300 and 500 give
			// 0.5.
			if (GuigSize == 3) {
				if ((Math.abs(diff - 90)) < 0.001)
				{
					return Guiges.get(0) /1000;
				} else if (diff < 0.001) {
					return Guiges.get(1) /1000;

				} else {	
					return max(Guiges.get(1) , Guiges.get(0)) /1000;

				}
			} else {
				if ((Math.abs(diff - 90)) < 0.001)
				{
					return Guiges.get(1) /1000;
				} else if (diff < 0.001) 
				{
					return Guiges.get(0) /1000;
			    } 
				else 
				{
					return Guiges.get(1) /1000;
				}
			}
		    }
			else if (attStr.entries.get(sCaiZhiStr).trim().equals("砼"))
			{ // 材质为砼
			// For "砼", 90 degrees gives the first value and every other angle the second.
			if ((Math.abs(diff - 90)) < 0.001)
			{
				return Guiges.get(0) /1000;
			} else if (diff < 0.001) {
				return Guiges.get(1) /1000;
			} else {
				return Guiges.get(1) /1000;
			}
		}
			else 
		{
			return -1;
		}

		}
		
	}
	
	public double max(double eins, double zwei)
    {
    	if(eins > zwei)
    		return eins;
    	else
    		return zwei;
    }
		
			
	
	// 获取梁高（图层属性）
	public double return_hd_yjzl(Feature pGjzlIndex) throws EcityException 
	{ 
		// A blank "梁规格" gives 0 rather than -1; otherwise each part loses its last character, as
		// in corrGetPoleWidth, and the first value over 1000 is returned.
		double YJ_height;
		OrderedStringMap attStr = new OrderedStringMap();
		attStr = Vsection.feature_return_Att(pGjzlIndex);
		String GJZL_YJGG = attStr.entries.get("梁规格");	        	
		LinkedList<Double> Guiges = new LinkedList<Double>();
		if (GJZL_YJGG.trim().isEmpty())
       	{	return 0;}
    	String[] groups1 = GJZL_YJGG.split("×");		
    	for(int m = 0; m < groups1.length; m++)
    	{
    		groups1[m] = groups1[m].substring(0,groups1[m].length()-1);
       	    Guiges.add(Double.parseDouble(groups1[m]));
       	}
    	YJ_height = Guiges.get(0) /1000 ;
    	return YJ_height;
		
	}
	
	// 按桁架编号查找小立柱，无结果时返回null
	public List<Feature> return_xlz_point(String bujutxs) throws EcityException 
	{
		
		// Searches "桁架小立柱" by truss number, with single quotes doubled so the value stays inside
		// the quoted literal; an empty result returns null, which collectTrussGirders checks.
		IFeatureClass pFlayerhgxlz = workspace.getFeatureClass("桁架小立柱");
     	QueryFilter m_pTBQueryFilterhgxlz = new QueryFilter();
     	m_pTBQueryFilterhgxlz.setWhere("桁架编号='"+ String.valueOf(bujutxs).replace("'", "''") + "'");	
        List<Feature> pcz = pFlayerhgxlz.search(m_pTBQueryFilterhgxlz);   

	       if (pcz.size()!= 0)
	       {
	    	   return pcz;
	       }

		return null;
	}
	
	// 获取拉撑高度
	public double return_height_lc(Feature pGjzlIndex) throws EcityException 
	{
        // Same parsing as return_hd_yjzl, on "拉撑规格"; blank gives 0.
        double LC_height;
       	OrderedStringMap attStr = new OrderedStringMap();
       	attStr = Vsection.feature_return_Att(pGjzlIndex);
        String GJZL_YJGG = attStr.entries.get("拉撑规格");	        	
        LinkedList<Double> Guiges = new LinkedList<Double>();
        if (GJZL_YJGG.trim().isEmpty())
        { return 0;	}
    	String[] groups1 = GJZL_YJGG.split("×");		
    	for(int m = 0; m < groups1.length; m++)
    	{
    		groups1[m] = groups1[m].substring(0,groups1[m].length()-1);
       	    Guiges.add(Double.parseDouble(groups1[m]));
       	}
    	LC_height = Guiges.get(0) /1000 ;
		return LC_height;	
	
	}
	
	// 生成桁架纵梁、拉撑、牛腿的轮廓线属性
	public void LIANG_STRU_toAtt(ProfileData[] stru_ch,String gj_tablename)
	{
		// Every entry of stru_ch must be non-null. Each yields four records, top line, bottom
		// line, left and right ends, with gid restarting at 1 per call and blue for visible false,
		// red for true; the table name picks AttofYJZL, AttofLC or AttofNT.
		int pGMG_num2 = 1;
		for (int i = 0; i < stru_ch.length; i++) 
        {
	    	OrderedStringMap attGuan = new OrderedStringMap();	
      	    attGuan.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_ch[i].visible )		   
        		attGuan.put("color","RGB(0,0,255)");
        	else
        		attGuan.put("color","RGB(255,0,0)");
        	attGuan.put("lxy",stru_ch[i].endPoints[0].getX()+","+stru_ch[i].endPoints[0].getY()+","+stru_ch[i].endPoints[1].getX()+","+stru_ch[i].endPoints[1].getY());
            pGMG_num2++;
	    	OrderedStringMap attGuan2 = new OrderedStringMap();	
        	attGuan2.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_ch[i].visible )		   
        		attGuan2.put("color","RGB(0,0,255)");
        	else
        		attGuan2.put("color","RGB(255,0,0)");
        	attGuan2.put("lxy",stru_ch[i].startPoints[0].getX()+","+stru_ch[i].startPoints[0].getY()+","+stru_ch[i].startPoints[1].getX()+","+stru_ch[i].startPoints[1].getY());
            pGMG_num2++;
	    	OrderedStringMap attGuan3 = new OrderedStringMap();	
        	attGuan3.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_ch[i].visible )		   
        		attGuan3.put("color","RGB(0,0,255)");
        	else
        		attGuan3.put("color","RGB(255,0,0)");	
        	attGuan3.put("lxy",stru_ch[i].startPoints[0].getX()+","+stru_ch[i].startPoints[0].getY()+","+stru_ch[i].endPoints[0].getX()+","+stru_ch[i].endPoints[0].getY());
            pGMG_num2++;
	    	OrderedStringMap attGuan4 = new OrderedStringMap();	
        	attGuan4.put("gid",String.valueOf(pGMG_num2));
        	if(!stru_ch[i].visible )		   
        		attGuan4.put("color","RGB(0,0,255)");
        	else
        		attGuan4.put("color","RGB(255,0,0)");
        	attGuan4.put("lxy",stru_ch[i].startPoints[1].getX()+","+stru_ch[i].startPoints[1].getY()+","+stru_ch[i].endPoints[1].getX()+","+stru_ch[i].endPoints[1].getY());
            pGMG_num2++;
            if(gj_tablename == "桁架纵梁") {
	        AttofYJZL.add(attGuan); 
	        AttofYJZL.add(attGuan2); 
	        AttofYJZL.add(attGuan3); 
	        AttofYJZL.add(attGuan4);   }
            if(gj_tablename == "拉撑"){
	        AttofLC.add(attGuan); 
	        AttofLC.add(attGuan2); 
	        AttofLC.add(attGuan3); 
	        AttofLC.add(attGuan4);  }
            if(gj_tablename == "牛腿") {
	        AttofNT.add(attGuan); 
	        AttofNT.add(attGuan2); 
	        AttofNT.add(attGuan3); 
	        AttofNT.add(attGuan4);  }
        }
	}
	
	
	/**
	 * Turns each feature into a ProfileData whose bottom line sits at "底高程" and top line at "顶高程",
	 * both shifted by height_Y and placed along the axis like the beams, then scaled to the sheet.
	 * When either elevation is blank, base and thickness stay 0, so the outline collapses onto
	 * height_Y. angle holds the thickness.
	 */
	public ProfileData[] GetAtt_nt(List<Feature> m_pFeatureGHs)throws EcityException
	 {
		ProfileData[] stru_nt = new ProfileData[m_pFeatureGHs.size()];
	    Point format = minCorner(); 
	    OrderedStringMap oldRD;
		 for (int i = 0; i < m_pFeatureGHs.size(); i++) 
		 {   
			 Point[] Temp = new Point[2];	//底部起止点
			 Temp[0] = new Point();
			 Temp[1]=new Point(); 
			 Point[] TempNT = new Point[2];	//顶部起止点
			 TempNT[0] = new Point();
			 TempNT[1]=new Point(); 	
			 oldRD = new OrderedStringMap();
			 oldRD = Vsection.feature_return_Att(m_pFeatureGHs.get(i));
	    	 double thickness = 0;
	    	 double heightdingt =0;
	    	 String zt = oldRD.entries.get("顶高程");  //获取顶高程
	    	 String zb = oldRD.entries.get("底高程");  //获取底高程
	    	 if(!zt.trim().isEmpty() && !zb.trim().isEmpty())
	    	 {  thickness = Double.valueOf(zt)-Double.valueOf(zb);
	    	    heightdingt = Double.valueOf(zb);
	    	 }
			 Point[] pGjxs =  Vsection.feature_return_pxy(m_pFeatureGHs.get(i));			
			 Vsection.petShapeToPoint(pGjxs, axisEnds); //返回重新计算的起始点 
			 stru_nt[i] = new ProfileData();
		    if (Vsection.getangle_coline(axisEnds) == 0)
		    {
			    Temp[0].setX(pGjxs[0].getX() - format.getX() + X_);	
				Temp[1].setX(pGjxs[1].getX() - format.getX() + X_);
				Temp[0].setY(heightdingt + this.height_Y);
				Temp[1].setY(heightdingt + this.height_Y);
		    }
		    else
		    {
		    	Temp[0].setX(pGjxs[0].getY() - format.getY() + Y_);
			    Temp[1].setX(pGjxs[1].getY() - format.getY() + Y_);
				Temp[0].setY(heightdingt + this.height_Y);
				Temp[1].setY(heightdingt + this.height_Y);
			 }
			 TempNT[0].setX(Temp[0].getX());
			 TempNT[1].setX(Temp[1].getX());
			 TempNT[0].setY(Temp[0].getY() + thickness);
			 TempNT[1].setY(Temp[1].getY() + thickness);
			 double xOffset = drawSize.getX() * 0.08;
			 double yOffset = drawSize.getY() * 0.10;

			 Temp[0].setX(Temp[0].getX() * xy_scale + xOffset);
			 Temp[1].setX(Temp[1].getX() * xy_scale + xOffset);		
			 Temp[0].setY(Temp[0].getY() * xy_scale + yOffset);
			 Temp[1].setY(Temp[1].getY() * xy_scale + yOffset);
			 TempNT[0].setX(TempNT[0].getX() * xy_scale + xOffset);
			 TempNT[1].setX(TempNT[1].getX() * xy_scale + xOffset);		
			 TempNT[0].setY(TempNT[0].getY() * xy_scale + yOffset);
			 TempNT[1].setY(TempNT[1].getY() * xy_scale + yOffset);
			 stru_nt[i] = new ProfileData();
			 stru_nt[i].startPoints[0] = Temp[0];	stru_nt[i].startPoints[1] = Temp[1];
			 stru_nt[i].endPoints[0] = TempNT[0];		stru_nt[i].endPoints[1] = TempNT[1];
			 stru_nt[i].angle = thickness;	    		
		}		
		
		return stru_nt;		
	}
	/**
	 * Builds the sheet frame from drawSize alone: the closed border and six title-block lines into
	 * Wkl_list, then a north arrow and three captions. With drawSize (420, 297) the block's left
	 * edge is at X 280 and its top at Y 33, its inner divider at X 373.3, its middle line at Y
	 * 16.5, and the two right-hand lines at Y 22 and 11.
	 */
	public short CrossRage()
	 {
			LinkedList<Point[]> Wk_list = new LinkedList<Point[]>();
		    Point[] MinCorner = new Point[5];
		    MinCorner[0] = new Point();
		    MinCorner[0].setX(0);
		    MinCorner[0].setY(0);
		    MinCorner[1] = new Point();
		    MinCorner[1].setX(0);
		    MinCorner[1].setY(drawSize.getY());
		    MinCorner[2] = new Point();
		    MinCorner[2].setX(drawSize.getX());
		    MinCorner[2].setY(drawSize.getY());
		    MinCorner[3] = new Point();
		    MinCorner[3].setX(drawSize.getX());
		    MinCorner[3].setY(0);
		    MinCorner[4] = new Point();
		    MinCorner[4].setX(0);
		    MinCorner[4].setY(0);
		    Wk_list.add(MinCorner);
		 
		    Point[] MinCorner1 = new Point[2];
		    MinCorner1[0] = new Point();
		    MinCorner1[0].setX((double)2 / 3 * drawSize.getX());
		    MinCorner1[0].setY((double)1 / 9 * drawSize.getY());
		    MinCorner1[1] = new Point();
		    MinCorner1[1].setX(drawSize.getX());
		    MinCorner1[1].setY((double)1 / 9 * drawSize.getY());
		    Wk_list.add(MinCorner1);

		    Point[] MinCorner2 = new Point[2];
		    MinCorner2[0] = new Point();
		    MinCorner2[0].setX((double)2 / 3 * drawSize.getX());
		    MinCorner2[0].setY(0);
		    MinCorner2[1] = new Point();
		    MinCorner2[1].setX((double)2 / 3 * drawSize.getX());
		    MinCorner2[1].setY((double)1 / 9 * drawSize.getY());
		    Wk_list.add(MinCorner2);

		    Point[] MinCorner3 = new Point[2];
		    MinCorner3[0] = new Point();
		    MinCorner3[0].setX((double)8 / 9 * drawSize.getX());
		    MinCorner3[0].setY(0);
		    MinCorner3[1] = new Point();
		    MinCorner3[1].setX((double)8 / 9 * drawSize.getX());
		    MinCorner3[1].setY((double)1 / 9 * drawSize.getY());
		    Wk_list.add(MinCorner3);

		    Point[] MinCorner4 = new Point[2];
		    MinCorner4[0] = new Point();
		    MinCorner4[0].setX((double)2 / 3 * drawSize.getX());
		    MinCorner4[0].setY((double)1 / 18 * drawSize.getY());
		    MinCorner4[1] = new Point();
		    MinCorner4[1].setX((double)8 / 9 * drawSize.getX());
		    MinCorner4[1].setY((double)1 / 18 * drawSize.getY());
		    Wk_list.add(MinCorner4);

		    Point[] MinCorner5 = new Point[2];
		    MinCorner5[0] = new Point();
		    MinCorner5[0].setX((double)8 / 9 * drawSize.getX());
		    MinCorner5[0].setY((double)2 / 27 * drawSize.getY());
		    MinCorner5[1] = new Point();
		    MinCorner5[1].setX(drawSize.getX());
		    MinCorner5[1].setY((double)2 / 27 * drawSize.getY());
		    Wk_list.add(MinCorner5);

		    Point[] MinCorner6 = new Point[2];
		    MinCorner6[0] = new Point();
		    MinCorner6[0].setX((double)8 / 9 * drawSize.getX());
		    MinCorner6[0].setY((double)1 / 27 * drawSize.getY());
		    MinCorner6[1] = new Point();
		    MinCorner6[1].setX(drawSize.getX());
		    MinCorner6[1].setY((double)1 / 27 * drawSize.getY());
		    Wk_list.add(MinCorner6);

		    int tempGid = 1;
		    for (int i = 0; i <  Wk_list.size(); i++) 
			{
		    	Point[] MinCornernew = new Point[5];
		    	for (int j = 0; j < 5; j++) 
							{
		    	MinCornernew[j] = new Point();
						}
		    	MinCornernew =  Wk_list.get(i);
				String temp = "" ;
				// Points are joined as x,y pairs and the trailing comma cut off, so the border
				// gives ten numbers and each line four.
				for (int j = 0; j < MinCornernew.length; j++) 
								{
					temp +=MinCornernew[j].getX()+","+MinCornernew[j].getY() +","; 
								}
				temp = temp.substring(0, temp.length()-1);
		    	OrderedStringMap Wkl_att = new OrderedStringMap();	
				Wkl_att.put("gid",String.valueOf(tempGid));
				Wkl_att.put("color","RGB(0,0,0)");
	        	Wkl_att.put("lxy",temp);
				Wkl_list.add(Wkl_att);
		        tempGid++;
			}   		 
		    // 指北针
			Point center = new Point();
			center.setX(0.6111111111111112*drawSize.getX());
		    center.setY((double)1 / 18 * drawSize.getY());
			double radius = (double)1 / 27 * drawSize.getY();
			double radToNorth = GetPoint_North(staFrameGeo);
			Point radPoint = new Point();
			radPoint.setX(center.getX() + radius*Math.cos(radToNorth));
			radPoint.setY(center.getY() + radius*Math.sin(radToNorth));
					
			double radToNorth1 = radToNorth + Math.PI - Math.PI/6;
			Point radToPoint1 = new Point();
			radToPoint1.setX(center.getX() + radius*Math.cos(radToNorth1));
			radToPoint1.setY(center.getY() + radius*Math.sin(radToNorth1));

			double radToNorth2 = radToNorth + Math.PI + Math.PI/6;
			Point radToPoint2 = new Point();
			radToPoint2.setX(center.getX() + radius*Math.cos(radToNorth2));
			radToPoint2.setY(center.getY() + radius*Math.sin(radToNorth2));
			
			// gid continues after the seven lines, so the circle gets 8 and the arrow 9.
			OrderedStringMap Wkl_att2 = new OrderedStringMap();
				Wkl_att2.put("gid",String.valueOf(tempGid));
				Wkl_att2.put("color","RGB(0,0,0)");
	        	Wkl_att2.put("centerX",String.valueOf(center.getX()));
	        	Wkl_att2.put("centerY",String.valueOf(center.getY()));
	        	Wkl_att2.put("rad",String.valueOf(radius));
				Wkl_list.add(Wkl_att2);
		        tempGid++;
		        
				OrderedStringMap Wkl_att3 = new OrderedStringMap();	
				Wkl_att3.put("gid",String.valueOf(tempGid));
				Wkl_att3.put("color","RGB(0,0,0)");
	        	Wkl_att3.put("lxy",radPoint.getX()+","+radPoint.getY()+","+radToPoint1.getX()+","+radToPoint1.getY()+","+center.getX()+","+center.getY()+","+radToPoint2.getX()+","+radToPoint2.getY()+","+radPoint.getX()+","+radPoint.getY());
				Wkl_list.add(Wkl_att3);
		        tempGid++;

   		 
		    //外框点
			Point pTextPnt1 = new Point();
			pTextPnt1.setX(0.711111111111111*drawSize.getX());
			pTextPnt1.setY((double)2 / 30 * drawSize.getY());
			Point pTextPnt2 = new Point();
			pTextPnt2.setX((double)11/12*drawSize.getX());
			pTextPnt2.setY(0.08148148148148147 * drawSize.getY());
			Point pTextPnt3 = new Point();
			pTextPnt3.setX((double)11/12*drawSize.getX());
			pTextPnt3.setY((double)2 / 270 * drawSize.getY());
			double textHeight = (double)2 / 100 * drawSize.getY();
			double textWidth = (double)2 / 100 * drawSize.getX();
			tempGid = 1;
			OrderedStringMap Wkd_att = new OrderedStringMap();	
			Wkd_att.put("gid",String.valueOf(tempGid));
	   		Wkd_att.put("x",String.valueOf(pTextPnt1.getX()));
	   		Wkd_att.put("y",String.valueOf(pTextPnt1.getY()));
	   		Wkd_att.put("ann", annotation);
			Wkd_list.add(Wkd_att);
			tempGid++;
			
			OrderedStringMap Wkd_att2 = new OrderedStringMap();	
			Wkd_att2.put("gid",String.valueOf(tempGid));
			Wkd_att2.put("x",String.valueOf(pTextPnt2.getX()));
	   		Wkd_att2.put("y",String.valueOf(pTextPnt2.getY()));
	   		Wkd_att2.put("ann", "管架1:"+ pointA + "-" + "管架2:" + pointB);
			Wkd_list.add(Wkd_att2);
			tempGid++;
			
			OrderedStringMap Wkd_att3 = new OrderedStringMap();	
			Wkd_att3.put("gid",String.valueOf(tempGid));
			Wkd_att3.put("x",String.valueOf(pTextPnt3.getX()));
	   		Wkd_att3.put("y",String.valueOf(pTextPnt3.getY()));
	   		Wkd_att3.put("ann","距离0.0");
			Wkd_list.add(Wkd_att3);
			
			// Height and width are half of 2%, that is 1% of drawSize.y and drawSize.x; this loop
			// touches every record in Wkd_list, including any from earlier calls.
			for (int i = 0; i < Wkd_list.size(); i++) 
			{   OrderedStringMap Wkd_att5 = new OrderedStringMap();	
			    Wkd_att5 = Wkd_list.get(i);
				Wkd_att5.put("height",String.valueOf(textHeight/2));
				Wkd_att5.put("width",String.valueOf(textWidth/2)); 
				Wkd_att5.put("angle","0.0"); 
				Wkd_att5.put("hvpl","0.0"); 
				Wkd_att5.put("color","RGB(0,0,0)"); 
			}
			return 1;		
		}

		// 计算与正北方向的夹角；
		public double GetPoint_North(Point staFrameGeo[])
		{
			// Returns PI/2 minus atan(dy/|dx|), or 0 when the points are within 0.001 in X. A
			// horizontal staFrameGeo gives PI/2, so the arrow tip points straight up; a 45 degree
			// rise gives PI/4; a vertical one gives 0, pointing along +X.
			double dPointA2B_PSDiff;
			double dx = Math.abs(staFrameGeo[0].getX() - staFrameGeo[1].getX());
			double dy = staFrameGeo[0].getY() - staFrameGeo[1].getY();
			double Cal_Angle = 0;

			// 计算真北偏离角
			if (dx < 0.001)
				Cal_Angle = 0;
			else
			{
				dPointA2B_PSDiff = Math.atan(dy/dx);
				if (dPointA2B_PSDiff > Math.PI/2)
				{
					dPointA2B_PSDiff = Math.PI - dPointA2B_PSDiff;
					Cal_Angle = Math.PI/2 + dPointA2B_PSDiff;
				}
				else
					Cal_Angle = Math.PI/2 - dPointA2B_PSDiff;
			}

			return Cal_Angle;
		}
		public void convert_toXML(CorrCroVClass pThis)
	    {
			// Writes to a fixed path. tb1 opens without append, which empties the file, and writes
			// the header; tb3, tb2 and tb4, opened in append mode, each add their closing and
			// opening tags only after the previous section's records have been passed to
			// Vsection.convert_to_XML. Any exception is caught and dropped, so a missing drive or
			// folder leaves CrossPrj's result unchanged.
			String filepath = "D:/纵断面ffy.xml";
			try {
				File myFilePath = new File(filepath);
				myFilePath.createNewFile();				
				FileWriter tb1 = new FileWriter(myFilePath,false);
				FileWriter tb2 = new FileWriter(myFilePath,true);
				FileWriter tb3 = new FileWriter(myFilePath,true);
				FileWriter tb4 = new FileWriter(myFilePath,true);
				
				tb1.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				tb1.write("<CrossResults>");
				tb1.write("<外框线>");
				tb1.flush(); tb1.close();
				for (int i = 0; i < pThis.Wkl_list.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.Wkl_list.get(i);
					Vsection.convert_to_XML(temp, "wkline");
				}
				tb3.write("</外框线>");
				tb3.write("<外框点>");
				tb3.flush();tb3.close();
				for (int i = 0; i < pThis.Wkd_list.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.Wkd_list.get(i);
					Vsection.convert_to_XML(temp, "wkpoint");
				}
				tb2.write("</外框点>");
				tb2.write("<管架>");
				tb2.flush();tb2.close();
				for (int i = 0; i < pThis.AttofFrame1.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofFrame1.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				for (int i = 0; i < pThis.AttofFrame2.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofFrame2.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				for (int i = 0; i < pThis.AttofLZ.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofLZ.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				for (int i = 0; i < pThis.AttofYJZL.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofYJZL.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				for (int i = 0; i < pThis.AttofLC.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofLC.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				for (int i = 0; i < pThis.AttofNT.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofNT.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				for (int i = 0; i < pThis.AttofYJxlz.size(); i++) {
					OrderedStringMap temp = new OrderedStringMap();
					temp = pThis.AttofYJxlz.get(i);
					Vsection.convert_to_XML(temp, "linframe");
				}
				tb4.write("</管架>");
				tb4.write("</CrossResults>");
				tb4.flush();
				tb4.close();
			} catch (Exception e) {
			}
	        
	    }


  public String convert_toString(CorrCroVClass pThis)
  {
		// Builds the same document as convert_toXML in memory: border lines as wkline, captions as
		// wkpoint, then every outline list as linframe in the order frame A, frame B, poles, truss
		// girders, braces, "牛腿", small poles.
		String arrxml ="";
		arrxml = arrxml+"<?xml version=\"1.0\" encoding=\"utf-8\"?>"+"<CrossResults>"+"<外框线>";
		for (int i = 0; i < pThis.Wkl_list.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.Wkl_list.get(i);
			arrxml += Vsection.convert_to_String(temp,"wkline");
		}
		arrxml += "</外框线>"+"<外框点>";
		for (int i = 0; i < pThis.Wkd_list.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.Wkd_list.get(i);
			arrxml += Vsection.convert_to_String(temp,"wkpoint");
		}
		arrxml +="</外框点>"+"<管架>";
		for (int i = 0; i < pThis.AttofFrame1.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofFrame1.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}		
		for (int i = 0; i < pThis.AttofFrame2.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofFrame2.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}	
		for (int i = 0; i < pThis.AttofLZ.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofLZ.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}	
		for (int i = 0; i < pThis.AttofYJZL.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofYJZL.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}		
		for (int i = 0; i < pThis.AttofLC.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofLC.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}		
		for (int i = 0; i < pThis.AttofNT.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofNT.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}		
		for (int i = 0; i < pThis.AttofYJxlz.size(); i++) 
		{
			OrderedStringMap temp = new OrderedStringMap();
			temp = pThis.AttofYJxlz.get(i);
			arrxml += Vsection.convert_to_String(temp,"linframe");
		}
		arrxml +="</管架>" + "</CrossResults>";
		return arrxml;
	}
		

 public double justscale(Envelope4 MAXrect)throws EcityException 
 {
		// Scale is a whole number, or its reciprocal for extents beyond the sheet, taken from the
		// first pole of each main frame, so each frame needs at least one pole. The sheet size
		// comes from drawSize, as set from the PipeSpec passed to CrossPrj.
		String Line = pointA;
		List<Feature> leftPoles = Vsection.search_zl_byNoFrame(workspace,Line);
	   OrderedStringMap TWstring = new OrderedStringMap();
       TWstring = Vsection.feature_return_Att(leftPoles.get(0));
		String sDientong = TWstring.entries.get("柱底高程");// 获取柱底高程
		String sDingtong = TWstring.entries.get("柱顶高程");	// 获取柱顶高程
	   double leftPoleBottomZ = Double.valueOf(sDientong).doubleValue();
		double leftPoleTopZ = Double.valueOf(sDingtong).doubleValue();
	      String Line2 = pointB;
		List<Feature> leftPoles2 = Vsection.search_zl_byNoFrame(workspace,Line2);

		TWstring = Vsection.feature_return_Att(leftPoles2.get(0));
       	sDientong = TWstring.entries.get("柱底高程");	// 获取柱底高程
	    sDingtong = TWstring.entries.get("柱顶高程");	// 获取柱顶高程
	    double rightPoleBottomZ = Double.valueOf(sDientong).doubleValue();
		double rightPoleTopZ = Double.valueOf(sDingtong).doubleValue();

		// minHeight is the lower bottom and maxHeight the higher top of the two poles, so yTotal
		// spans both.
		double minHeight = (leftPoleBottomZ > rightPoleBottomZ)?rightPoleBottomZ:leftPoleBottomZ;
		double maxHeight = (leftPoleTopZ > rightPoleTopZ)?leftPoleTopZ:rightPoleTopZ;
		double yMax=0;
		// yMax is the along-axis extent of MAXrect. For a flag other than 0 the Y range is first
		// copied into the X fields; the Y fields then take the pole heights, and CrossPrj reads
		// the new minY for height_Y.
		if (Vsection.getangle_coline(axisEnds) == 0)
		 yMax = MAXrect.maxX - MAXrect.minX;
		else
		{yMax = MAXrect.maxY - MAXrect.minY;
		MAXrect.maxX = MAXrect.maxY;
		MAXrect.minX = MAXrect.minY ;	}
					
		MAXrect.maxY = maxHeight;
		MAXrect.minY = minHeight;
		double yTotal = maxHeight - minHeight;
		PipeSpec pipeSpec = new PipeSpec();
		// drawSize.x came from PipeSpec.height and drawSize.y from PipeSpec.width; 75% of each is
		// the target span.
		double pipeHeight = drawSize.getX();//图幅高
		double pipeWidth = drawSize.getY();//图幅宽
		double Xscale = pipeHeight * 0.75;
		double Yscale = pipeWidth * 0.75;
		// 范围宽、高均小于图幅时
		if (yMax < pipeHeight && yTotal < pipeWidth)
		{
			// Each loop divides the target span by 1, 2, 3 and so on until the quotient drops
			// below the extent, and the smaller counter is returned. With drawSize.x 420 (Xscale
			// 315) and yMax 100 the quotients are 315, 157.5, 105 and 78.75, leaving flag1 at 5.
			int flag1=1,flag2=1;
			double temp = Xscale;
			while (temp >= yMax)
			{temp = Xscale / flag1;
			flag1++;}
		    temp = Yscale;
		    while (temp >= yTotal)
		    {temp = Yscale / flag2;
		    flag2++;}
		    if (flag1 < flag2)
		    	return flag1;
		    else
		    	return flag2;
		}
		else
		{int flag1=1,flag2=1;
			// Here the loop runs while extent/k stays at or above Xscale. For example, yMax 700
			// and Xscale 300 step through 700, 350 and 233, giving 4. The larger counter's
			// reciprocal is returned.
			double temp = Xscale;
			while (temp >= Xscale)
			{temp = yMax / flag1;
			flag1++;}
		    temp = Yscale;
		    while (temp >= Yscale)
		    {temp = yTotal / flag2;
		    flag2++;}
		   
		    if (flag1 > flag2)
		    	return 1.0 / flag1;
		    else
		    	return 1.0 / flag2;
		}
 }

	public List<Feature> search_gjl_byNoFrame(IWorkspace workspace, String bujutxs)  throws EcityException
	{
	     // Returns the beams of one frame number from "管架梁" then "管架预留梁", regular ones first, with
	     // single quotes doubled in the where clause; no match gives an empty list rather than
	     // null.
	     IFeatureClass pGLayer = workspace.getFeatureClass("管架梁");
	     IFeatureClass pGLayer_pre = workspace.getFeatureClass("管架预留梁");
	 	 QueryFilter m_pTBQueryFilterGjz = new QueryFilter();	 
      	m_pTBQueryFilterGjz.setWhere("管架编号='"+ String.valueOf(bujutxs).replace("'", "''") + "'");	
      	m_pTBQueryFilterGjz.setReturnGeometry(true);
     	List<Feature> list_pGLayer_pre = new LinkedList<Feature>();
     	List<Feature> pPipeGJ = pGLayer.search(m_pTBQueryFilterGjz);
     	List<Feature> outList = pGLayer_pre.search(m_pTBQueryFilterGjz);
     	
	     if(pPipeGJ.size()>0&&pGLayer != null)
				        for(int i=0;i<pPipeGJ.size();i++)
				         {
				        	list_pGLayer_pre.add(pPipeGJ.get(i));
				         }
	     if(outList.size()>0&&pGLayer_pre != null)
			        for(int i=0;i<outList.size();i++)
			         {list_pGLayer_pre.add(outList.get(i));}
		return list_pGLayer_pre;
	 }
	
}
