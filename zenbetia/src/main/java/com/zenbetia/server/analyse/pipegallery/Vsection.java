/*
 * Builds a longitudinal section between two pipe frames from two two-point lines. Short cross
 * lines at both ends of the first line are used to find the nearest frame numbers in the beam
 * layers. Each frame's beams are gathered into labels and a bounding box, the joint box is
 * published in the static MAXrect/MAXRECT fields, and CorrCroVClass.CrossPrj turns it all into the
 * result string. The other helpers query features by frame number or ogid, read attributes into
 * OrderedStringMap, measure distances, project points onto a line and write attribute maps as XML
 * text. Callers construct it with a workspace, then call transectAnalyse or VsectionAnalyse.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

public class Vsection {

	/**
	 * Input for VsectionAnalyse: x1,y1 and x2,y2 are the ends of the first line, whose two ends
	 * locate the two frames; x3,y3 and x4,y4 are the ends of the second line, passed to CrossPrj
	 * as lindot.
	 */
	public static class VsectionOption{
		public String name="纵断面图"; // 线名
		public double width = 450;	//实际宽（两根线之间的间距）
		public double height = 450;	//分图区高
		public short bJust = 0;		//断面取值参考

		public double x1 = 0;		//第一根线的正投影
		public double y1 = 0;
		public double z1 = 0;
		public double x2 = 0;
		public double y2 = 0;
		public double z2 = 0;
		public double x3 = 0;		//第二根线的正投影
		public double y3 = 0;
		public double z3 = 0;
		public double x4 = 0;
		public double y4 = 0;
		public double z4 = 0;
	};
	/**
	 * Used by VsectionAnalyse and corrGetGirderHeight; the other query helpers take their
	 * workspace as a parameter instead.
	 */
	private IWorkspace workspace=null;
	/**
	 * Static, so one value is shared by every instance; VsectionAnalyse assigns both boxes inside
	 * its class lock just before CrossPrj reads them.
	 */
	public static Envelope4 MAXrect;
	/**
	 * Holds the same four numbers as MAXrect, but as a separate Envelope4 object.
	 */
	public static Envelope4 MAXRECT;
	
	public Vsection(IWorkspace workspace){
		this.workspace = workspace;
	}
	
	/**
	 * Geometry.getInstance parses each option geometry, and the first two points of each become
	 * the two line ends, so each geometry needs at least two points. The z fields are left at 0.
	 */
	public String transectAnalyse(PipeGalleryTransectOption option) throws EcityException{
		Geometry pt1 = Geometry.getInstance(option.geometry1,3,0);
		Geometry pt2 = Geometry.getInstance(option.geometry2,3,0);
		VsectionOption o = new VsectionOption();
		o.bJust = (short)option.bJust;
		o.height = option.height;
		o.width = option.width;
		o.name = option.grpName;
		o.x1 = pt1.getPoints().get(0).getX();
		o.y1 = pt1.getPoints().get(0).getY();
		o.x2 = pt1.getPoints().get(1).getX();
		o.y2 = pt1.getPoints().get(1).getY();
		o.x3 = pt2.getPoints().get(0).getX();
		o.y3 = pt2.getPoints().get(0).getY();
		o.x4 = pt2.getPoints().get(1).getX();
		o.y4 = pt2.getPoints().get(1).getY();
		return VsectionAnalyse(o);
	}
	/**
	 * Sample run on fixed projected coordinates that prints the section string; it needs a
	 * reachable workspace.
	 */
	public static void main(String[] args) throws EcityException {
		Extent linedot1 = new Extent(551511.3820195235,3388315.578510226,551515.6153613235,3388299.9680623384);
		Extent linedot2 = new Extent(551513.4986904236,3388307.773286282,551520.3243451864,3388309.624311303);
    	Vsection v = new Vsection(getWorkspace1());

    	VsectionOption option = new VsectionOption();
    	option.x1 = linedot1.minX;
    	option.y1 = linedot1.minY;
    	option.x2 = linedot1.maxX;
    	option.y2 = linedot1.maxY;
    	option.x3 = linedot2.minX;
    	option.y3 = linedot2.minY;
    	option.x4 = linedot2.maxX;
    	option.y4 = linedot2.maxY;
    	String vs = v.VsectionAnalyse(option);
    	System.out.print(vs);
	}
	
    /**
     * On any connection failure the stack trace is printed and null is returned, and that null
     * then goes straight into the Vsection constructor.
     */
    public static IWorkspace getWorkspace1(){
    	ConnectionProperty connection = new ConnectionProperty();
    	connection.connectionmode = "gdb";
    	connection.dbInfo = new DB_INFO("postgresql","localhost:5432:whgl0812","postgres","YOUR_PASSWORD", 1,2);
    	IWorkspace workspace=null;
    	try{
    		workspace=WorkspaceFactory.getWorkspace(connection);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		
    	}
    	return workspace;
    }
	
	/**
	 * Puts the points into one ring in the given order, with no closing point added, and makes a
	 * polygon from that single ring.
	 */
	public static Polygon return_polygon(Point[] edges)
	{
		Polygon g = new Polygon();
		
		List<Point> pts = new LinkedList<Point>();
		for(int i=0;i<edges.length;i++)
		{	pts.add(edges[i]);}
		Ring r = new Ring();
		r.setPointArray(pts);
		List<Ring> rings = new LinkedList<Ring>();
		rings.add(r);
		g.setRings(rings);
		
	   return g;
	}
	
	/**
	 * Result is in radians within [-π/2, π/2]; equal X gives ±π/2 through an infinite slope, and
	 * two identical points give NaN.
	 */
	public double return_angle(Point[] p)
	{
		return Math.atan((p[0].getY()-p[1].getY())/(p[0].getX()-p[1].getX()));
	}
	
	/**
	 * Returns 1 for a steep line and 0 for a shallow one. Example: (0,0)-(10,3) has |slope| 0.3,
	 * so 0; (0,0)-(2,5) has 2.5, so 1. VsectionAnalyse uses it to pick the offset direction of the
	 * cross lines.
	 */
	public static int getangle_coline(Point[] p)
	{
		// Checked first so that a near-vertical line never reaches the slope division below.
		if(Math.abs(p[0].getX() - p[1].getX()) < 0.001)
			return 1;
			if (Math.abs((p[0].getY() - p[1].getY())/(p[0].getX() - p[1].getX())) < 1 )
				
				{ return 0;	}
			else
				{return 1;}
	}
	
	/*
	 * 获取某跨管段的管架号，通过横断面所切的跨管段。
	 */
	public String corrFindFrame(IWorkspace workspace,Extent linedot,String frameid) throws EcityException 
	{
		// Beam midpoints are compared by their distance to this midpoint of the cut segment.
		Point mid = new Point();
		mid.setX((linedot.maxX + linedot.minX)/2);
		mid.setY((linedot.maxY + linedot.minY)/2);
		// The search geometry is a two-point polyline running from the max corner to the min
		// corner of linedot.
		Polyline l = new Polyline();
		
		Point dt1 = new Point(linedot.minX,linedot.minY);
		Point dt2 = new Point(linedot.maxX,linedot.maxY);
		List<Point> path_pt = new LinkedList<Point>();
		path_pt.add(dt2);
		path_pt.add(dt1);
		Path p = new Path();
		p.setPointArray(path_pt);
		List<Path> pt = new LinkedList<Path>();
		pt.add(p);
		l.setPaths(pt);
		
		IFeatureClass gjlfileclass = workspace.getFeatureClass("管架梁");
		IFeatureClass gjlprefileclass = workspace.getFeatureClass("管架预留梁");
		// Starts at the largest double, so the first candidate beam always wins the first
		// comparison.
		double dis = Double.MAX_VALUE;
		// A missing 管架梁 class gives "0", the same answer as "not found".
		if(gjlfileclass == null)
		{
			return "0";
		}
		QueryFilter qf = new QueryFilter();
		qf.setGeometry(l);
		qf.setReturnGeometry(true);
		// Spatial search with the cut line; 管架预留梁 is searched only when 管架梁 returns nothing.
		List<Feature> beamft = gjlfileclass.search(qf);
		if (beamft.size() == 0)
		{
			beamft = gjlprefileclass.search(qf);
		}
		//管架梁获取结束
		if (beamft.size() > 0)
		{
			// Each beam is reduced to the midpoint of its first two coordinates, and the nearest
			// one wins; because the test is strict, a tie keeps the earlier beam. Example: with
			// mid at (0,0), beam midpoints at distance 3 then 1 end with the second beam's 管架编号.
			Point[] dot = feature_return_pxy(beamft.get(0));
			Point onedot = new Point((dot[0].getX() + dot[1].getX())/2,(dot[0].getY() + dot[1].getY())/2);
			dis = JSLength(onedot,mid);
			OrderedStringMap gjlattmap = new OrderedStringMap();
			gjlattmap = feature_return_Att(beamft.get(0));
			frameid = gjlattmap.entries.get("管架编号");
			for(int i = 1; i < beamft.size(); i++ )
			{
				Feature f = beamft.get(i);
				dot = feature_return_pxy(f);
				onedot = new Point((dot[0].getX() + dot[1].getX())/2,(dot[0].getY() + dot[1].getY())/2);
				gjlattmap = new OrderedStringMap();
				gjlattmap = feature_return_Att(f);
				if(dis > JSLength(onedot,mid))
				{
					dis = JSLength(onedot,mid);
					frameid = gjlattmap.entries.get("管架编号");
				}
			}
		}
		
	    //管架梁的寻找完毕，开始判断桁架纵梁的情况
		IFeatureClass gjcxlfileclass = workspace.getFeatureClass("桁架纵梁");
		// 桁架纵梁 features crossed by the cut line; the list is empty when the class is absent.
		List<Feature> trussft = gjcxlfileclass == null ? new LinkedList<Feature>() : gjcxlfileclass.search(qf);
		if(gjcxlfileclass ==null || trussft.size() == 0)
		{
			// With no truss hit, every metadata entry of type 4 gives a layer name, and its "_lin"
			// class is searched with the cut line.
			List<DbMetaInfo> ml = workspace.getMetaManager().getMetas().getListDbMetaInfo();
			DbMetaInfo metsa = new DbMetaInfo();
			LinkedList<String> tablename = new LinkedList<String>();
			for(int i = 0;i < ml.size() ;i++)
			{
				metsa = ml.get(i);
				
				if(metsa.getType() == 4)
					{tablename.add(metsa.getLayername());}
			}
			
			List<Feature> liness = new LinkedList<Feature>();
			
			QueryFilter qfpl = new QueryFilter();
			qfpl.setGeometry(l);
			qfpl.setReturnGeometry(true);
			if(tablename.size() > 0)
			{
				IFeatureClass gjlineclass = workspace.getFeatureClass(tablename.get(0) + "_lin");
				liness = gjlineclass.search(qfpl);
			}
			// Stops at the first layer whose search returns features; otherwise liness ends as the
			// last layer's result.
			for(int i = 0;i < tablename.size() ;i++)
			{QueryFilter qff = new QueryFilter();
				qff.setGeometry(l);
				qff.setReturnGeometry(true);
				IFeatureClass gjllineclass = workspace.getFeatureClass(tablename.get(i) + "_lin");
				liness = gjllineclass.search(qff);
				if(liness.size() > 0)
				{break;}
			}
			
			// For each line feature found, a polyline through its first two points is used to look
			// for a crossing 管架梁, and only the first hit's midpoint is weighed against dis.
			for(int i = 0;i<liness.size();i++)
			{
					Feature f = liness.get(i);
					Point[] dot = feature_return_pxy(f);
					Polyline u = new Polyline();
					u = return_crossline(dot);//由线要素端点构造折线
					//寻找跟它相交的直线元素
					QueryFilter qql = new QueryFilter();
					qql.setGeometry(u);
					List<Feature> intersectgjl = new LinkedList<Feature>();
					intersectgjl = gjlfileclass.search(qql);
					if(intersectgjl.size() == 0)//找不到相交元素
						{
						continue ;}
					else
					{
						Feature intersectfeature = intersectgjl.get(0);
						Point[] frontdot = feature_return_pxy(intersectfeature);
						Point onedot = new Point();
						onedot.setX((frontdot[0].getX()+frontdot[1].getX())/2);
						onedot.setY((frontdot[0].getY()+frontdot[1].getY())/2);
						if(dis > JSLength(onedot,mid))
						{
							dis = JSLength(onedot,mid);
							OrderedStringMap g = new OrderedStringMap();
							g = feature_return_Att(intersectfeature);
							frameid = g.entries.get("管架编号");
						}
						
						// Beams from index 1 on are weighed again against the updated dis, so a
						// closer beam can still take back frameid.
						for(int j =1; j < beamft.size(); j++)
						{
							Feature another = beamft.get(j);
							dot = feature_return_pxy(another);
							onedot = new Point((dot[0].getX() + dot[1].getX())/2,(dot[0].getY() + dot[1].getY())/2);
							OrderedStringMap gjlattmap = new OrderedStringMap();
							gjlattmap = feature_return_Att(another);
							if(dis > JSLength(onedot,mid))
							{
								dis = JSLength(onedot,mid);
								frameid = gjlattmap.entries.get("管架编号");
							}
						}
					}
				}
			}
		
		//桁架纵梁：取上、下管架中离切线中点较近的一个
		for(int i = 0; i < trussft.size(); i++)
		{
			Feature f = trussft.get(i);
			OrderedStringMap trussatt = new OrderedStringMap();
			trussatt = feature_return_Att(f);
			String upframe = trussatt.entries.get("上管架编号");
			String downframe = trussatt.entries.get("下管架编号");
			QueryFilter qfr = new QueryFilter();
			// quoteLiteral doubles single quotes so the frame number stays one SQL string literal.
			qfr.setWhere("管架编号='" + quoteLiteral(upframe) + "'");
			List<Feature> upft = gjlfileclass.search(qfr);
			if(upft.size() == 0)
			{
				upft = gjlprefileclass.search(qfr);
			}
			qfr.setWhere("管架编号='" + quoteLiteral(downframe) + "'");
			List<Feature> downft = gjlfileclass.search(qfr);
			if(downft.size() == 0)
			{
				downft = gjlprefileclass.search(qfr);
			}
			if(upft.size() == 0 && downft.size() != 0)
			{
				frameid = downframe;
			}
			if(downft.size() == 0 && upft.size() != 0)
			{
				frameid = upframe;
			}
			// When both frames exist the nearer beam midpoint wins, and a tie goes to the lower
			// frame. Example: 4 m and 4 m gives downframe.
			if(downft.size() != 0 && upft.size() != 0)
			{
				Point[] updot = feature_return_pxy(upft.get(0));
				Point[] downdot = feature_return_pxy(downft.get(0));
				double updis = JSLength(mid,new Point((updot[0].getX() + updot[1].getX())/2,(updot[0].getY() + updot[1].getY())/2));
				if(updis >= JSLength(mid,new Point((downdot[0].getX() + downdot[1].getX())/2,(downdot[0].getY() + downdot[1].getY())/2)))
				{
					frameid = downframe;
				}
				else
				{
					frameid = upframe;
				}
			}
		}
		
		// An empty frameid, such as the "" passed in by VsectionAnalyse when nothing matched, is
		// reported as "0".
		if(frameid.length() != 0)
        {
			return frameid;
        }
		return "0";
	
	}

	public String VsectionAnalyse(VsectionOption option) throws EcityException
	{
		String strName = "";

		// The Extent corners give the endpoints: minX/minY as the first point and maxX/maxY as the
		// second.
		Extent linedot1 = new Extent(option.x1,option.y1,option.x2,option.y2);
		Extent linedot2 = new Extent(option.x3,option.y3,option.x4,option.y4);
		
		PipeSpec spec = new PipeSpec(option.name, option.height, option.width, option.bJust);
		
		Point[] lin1dot = new Point[2];
		Point point1 = new Point(linedot1.minX,linedot1.minY);
		Point point2 = new Point(linedot1.maxX,linedot1.maxY);
		lin1dot[0] = point1 ;
		lin1dot[1] = point2;
        Point[] lin2dot = new Point[2];
        Point point3 = new Point(linedot2.minX,linedot2.minY);
		Point point4 = new Point(linedot2.maxX,linedot2.maxY);
		lin2dot[0] = point3 ;
		lin2dot[1] = point4;
		
		//处理水平或竖直线的情况
		
		Point[] Bsid_Pro = new Point[4];
		
		if(getangle_coline(lin1dot) == 0)
		{
			Bsid_Pro[0] = new Point((lin1dot[0].getX()),(lin1dot[0].getY())-5.0);
			Bsid_Pro[1] = new Point((lin1dot[0].getX()),(lin1dot[0].getY())+5.0);
			Bsid_Pro[2] = new Point((lin1dot[1].getX()),(lin1dot[1].getY())+5.0);
			Bsid_Pro[3] = new Point((lin1dot[1].getX()),(lin1dot[1].getY())-5.0);
		}
		else{
			Bsid_Pro[0] = new Point((lin1dot[0].getX())-5.0,(lin1dot[0].getY()));
			Bsid_Pro[1] = new Point((lin1dot[0].getX())+5.0,(lin1dot[0].getY()));
			Bsid_Pro[2] = new Point((lin1dot[1].getX())+5.0,(lin1dot[1].getY()));
			Bsid_Pro[3] = new Point((lin1dot[1].getX())-5.0,(lin1dot[1].getY()));
			
		}
		Point[] Bside1  = new Point[2];
		Bside1[0] = Bsid_Pro[0];
		Bside1[1] = Bsid_Pro[1];
		Point[] Bside2  = new Point[2];
		Bside2[0] = Bsid_Pro[2];
		Bside2[1] = Bsid_Pro[3];
		
		String frame1 = "";
		String frame2 = "";
		
		Extent bside1 = new Extent(Bsid_Pro[0].getX(),Bsid_Pro[0].getY(),Bsid_Pro[1].getX(),Bsid_Pro[1].getY());
		Extent bside2 = new Extent(Bsid_Pro[2].getX(),Bsid_Pro[2].getY(),Bsid_Pro[3].getX(),Bsid_Pro[3].getY());

		frame1 = corrFindFrame(workspace,bside1,frame1);
		frame2 = corrFindFrame(workspace,bside2,frame2);
		
    	// Blank or identical frame numbers return the message text instead of a section, since the
    	// section needs two distinct frames.
    	if (frame1.trim().equals("") || frame2.trim().equals("") || frame1.trim().equals(frame2.trim()))
			{	strName = "查找不到两个管架编号";}
		else
		{
			// "0" is corrFindFrame's not-found answer, so it gets the same message.
			if (frame1.equals("0") || frame2.equals("0"))
				{strName = "查找不到两个管架编号";}
			else
			{
				Point frame1dt = new Point();
				Point frame2dt = new Point();
				// The counts size the label arrays; GetFrameRectMidDot runs the same search and
				// fills one PointLabel per beam.
				int num1 = GetnumofFrame(workspace,frame1);
				int num2 = GetnumofFrame(workspace,frame2);
				Envelope4 singmax1 = new Envelope4();
				Envelope4 singmax2 = new Envelope4();
				PointLabel[] pl1 = new PointLabel[num1];
				PointLabel[] pl2 = new PointLabel[num2];
				// Fills frame1dt, singmax1 and pl1 in place; a frame with no beams leaves them as
				// constructed.
				GetFrameRectMidDot(workspace,frame1,frame1dt,singmax1,pl1);
				GetFrameRectMidDot(workspace,frame2,frame2dt,singmax2,pl2);
				
			    //获取框最大横跨度的边的两个端点。---即通过两个矩形框获取一个新的最大的框。
				Envelope4 Curr_max = new Envelope4();
				// The class-wide lock holds the static box assignment and the CrossPrj call that
				// reads it together, one analysis at a time.
				synchronized (Vsection.class) {
				MAXrect = new Envelope4();
				// GetFrameRectMidDot hands over max X in minX, min X in minY, max Y in maxX and
				// min Y in maxY; CorrCroVClass reads MAXrect and MAXRECT by their own names
				// (isOutside, justscale), so the joint box is stored under those names.
				Curr_max.minX = Min(singmax1.minY,singmax2.minY);
				// Example: frame 1 spans X 2..10 and Y 5..9, frame 2 spans X 8..20 and Y 1..6,
				// which gives a joint box with minX 2, minY 1, maxX 20 and maxY 9.
				Curr_max.minY = Min(singmax1.maxY,singmax2.maxY);
				Curr_max.maxX = Max(singmax1.minX,singmax2.minX);
				Curr_max.maxY = Max(singmax1.maxX,singmax2.maxX);
				MAXrect = Curr_max;
				MAXRECT = new Envelope4();
				MAXRECT.minX = Curr_max.minX;
				MAXRECT.maxX = Curr_max.maxX;
				MAXRECT.minY = Curr_max.minY;
				MAXRECT.maxY = Curr_max.maxY;
				// pt holds the two frame centre points; pt1 holds the joint box corners, starting
				// at (minX,minY) and going round through (maxX,minY), (maxX,maxY) and (minX,maxY).
				Point[] pt = new Point[2];
				pt[0] = new Point();
				pt[0] = frame1dt;
				pt[1] = new Point();
				pt[1] = frame2dt;
				
				Point[] pt1 = new Point[4];
				pt1[0] = new Point(MAXRECT.minX,MAXRECT.minY);
				pt1[1] = new Point(MAXRECT.maxX,MAXRECT.minY);
				pt1[2] = new Point(MAXRECT.maxX,MAXRECT.maxY);
				pt1[3] = new Point(MAXRECT.minX,MAXRECT.maxY);
				
				// Two-element buffer handed to CrossPrj, starting as zeros.
				double[] blockbl = new double[2];
				
				// Whatever CrossPrj returns becomes the analysis result.
				strName = corVCrossPrj(workspace,pt1,pt,lin2dot,spec,pl1,pl2,num1,num2,blockbl);
				}
				
			}
			
		}
		return strName;
	}

	public String corVCrossPrj(IWorkspace workspace,Point[] pt1,Point[] pt,Point[] lindot, PipeSpec spec,
			PointLabel[] pl1, PointLabel[] pl2, long num1, long num2,
			double[] blockbl) throws EcityException
	{
		// A new CorrCroVClass is built for each call and given this instance.
		CorrCroVClass c = new CorrCroVClass(this);
		
		return c.CrossPrj(workspace,pt1,pt,lindot,spec,pl1,pl2,num1,num2,blockbl);
	}
	
	/*
	 * 根据管架梁属性中的规格计算梁高（米），属性缺失时返回-1。
	 */
	 public double corrGetGirderHeight(String framenum) throws EcityException
	 {
		 // -1 is the answer whenever a required attribute is blank or the material matches neither
		 // 钢 nor 砼.
		 double CorGirderHeight = -1;

			boolean isSteel = false;
			boolean isConcrete = false;
			boolean GirderSideBoolean = false;
			int gTypeNum = 0;
			// steelSide and steelBody are both 0, so either steel case lands in case 0 and takes
			// the first dimension.
			final int steelSide = 0;
			final int steelBody = 0;
			final int concreteSide = 2;
			final int concreteBody = 1;
			final int isReinforcedConcrete = 4;
			final String steel = "钢";
			final String GirderMaterial = "材质";
			final String Concrete = "砼";
			final String GirderSideNorm = "梁边规格";
			final String GirderBodyNorm = "梁体规格";
			final String Isgjlbian = "是否梁边";
			final String GirderNorm = "梁规格";
			
			OrderedStringMap os = new OrderedStringMap();
			// Attributes of the first 管架梁 (or 管架预留梁) feature with this frame number.
			os = return_gjl_att(workspace,framenum);
			String norm = "";
			// Both flags test whether the field exists, not its value. With 材质 present the
			// material decides; without it, a 梁体规格 field selects code 3 and its absence selects
			// 梁规格 with code 4.
			isSteel = os.entries.containsKey(GirderMaterial);
		    isConcrete = os.entries.containsKey(GirderBodyNorm);
		    
			if (isSteel)
			{
				if (os.entries.get(GirderMaterial).trim().length() == 0)
				{
					return CorGirderHeight;
				}
				if (os.entries.get(GirderMaterial).contains(steel))
				{
					if (os.entries.get(Isgjlbian).trim().length() == 0)
					{
						return CorGirderHeight;
					}
					// Only the exact text "1" counts as a side beam, so 梁边规格 is used; any other
					// non-blank value uses 梁体规格.
					GirderSideBoolean = os.entries.get(Isgjlbian).trim().equals("1");
					if (GirderSideBoolean)
					{
						gTypeNum = steelSide;
						norm = os.entries.get(GirderSideNorm);
						
						
						if (os.entries.get(GirderSideNorm).trim().length() == 0)
						{
							return CorGirderHeight;
						}
					}
					else
					{
						gTypeNum = steelBody;
						norm = os.entries.get(GirderBodyNorm);
						if (os.entries.get(GirderBodyNorm).trim().length() == 0)
						{
							return CorGirderHeight;
						}
					}
				}
				else if (os.entries.get(GirderMaterial).contains(Concrete))
				{
					if (os.entries.get(Isgjlbian).trim().length() == 0)
					{
						return CorGirderHeight;
					}
					GirderSideBoolean = os.entries.get(Isgjlbian).trim().equals("1");
					if (GirderSideBoolean)
					{
						gTypeNum = concreteSide;
						norm = os.entries.get(GirderSideNorm);
						if (os.entries.get(GirderSideNorm).trim().length() == 0)
						{
							return CorGirderHeight;
						}
					}
					else
					{
						gTypeNum = concreteBody;
						norm = os.entries.get(GirderBodyNorm);
						if (os.entries.get(GirderBodyNorm).trim().length() == 0)
						{
							return CorGirderHeight;
						}
					}
				}
				else {
					return CorGirderHeight;
				}
			}
			else
			{
				if (!isConcrete)
				{
					if (os.entries.get(GirderNorm).trim().length() == 0)
					{
						return CorGirderHeight;
					}
					gTypeNum = isReinforcedConcrete;
					norm = os.entries.get(GirderNorm);
					
				}
				else 
				{
					if (os.entries.get(GirderSideNorm).trim().length() == 0)
					{
						return CorGirderHeight;
					}
					if (os.entries.get(GirderBodyNorm).trim().length() == 0)
					{
						return CorGirderHeight;
					}
					gTypeNum = 3;
					norm = os.entries.get(GirderSideNorm);
				}
			}
			// The spec is split on "×" and each part parsed as a double; a non-numeric part throws
			// NumberFormatException. Example: "300×600" gives 0.3 for codes 0, 3 and 4, and 0.6
			// for codes 1 and 2, which need at least two parts.
			String[] norman = norm.split("×");
			LinkedList<Double> cc = new LinkedList<Double>();
			for (int i = 0; i < norman.length; i++)
			{
				cc.add(Double.parseDouble(norman[i]));
			}
			
			switch (gTypeNum)
			{
			//钢梁
			case 0: CorGirderHeight = cc.get(0) / 1000;
							break;
			//砼梁体
	        case 1: CorGirderHeight = cc.get(1) / 1000;
	        				break;
			//砼梁边
	        case 2: CorGirderHeight = cc.get(1) / 1000;
	        				break;
			//有梁边规格与梁体规格
	        case 3: CorGirderHeight = cc.get(0) / 1000;
	        				break;
			//只有梁规格
	        case 4: CorGirderHeight = cc.get(0) / 1000;
	        				break;
			default: CorGirderHeight = cc.get(0) / 1000;
							break;
			}
			 
			return CorGirderHeight;
	}
	
	/*
	 * 将要素的全部字段读入有序映射。
	 */
	public static OrderedStringMap feature_return_Att(Feature ft) throws EcityException
	{
		// Keys follow the order of the feature class field list, and each value is the field read
		// through getStringValue.
		OrderedStringMap attMap = new OrderedStringMap();
		List<DbMetaField> l = ft.getFeatureClass().getFields();
		for(int i = 0; i < l.size(); i++ )
		{
			attMap.put(l.get(i).getName(),ft.getStringValue(l.get(i).getName()));
		}
		
		return attMap;
	}
	
	
	//计算两点的距离
	public static double jslength_point(Point p1,Point p2)
	{
		// Plain 2D Euclidean distance; (0,0) to (3,4) gives 5.
		return Math.sqrt((p1.getX()-p2.getX())*(p1.getX()-p2.getX())  + (p1.getY()-p2.getY())*(p1.getY()-p2.getY()));
	}
	

	public static Point[] feature_return_pxy(Feature ft)
	{
		// Returns the first two vertices as new Points. The coordinates go through comma text and
		// back; Double.toString output parses back to the same double, so no precision is lost. A
		// geometry with fewer than two points fails.
		Point[] pxy = new Point[2];
		Geometry geo = ft.getGeometry();
		
		List<Point> pts = new LinkedList<Point>();
		pts = geo.getPoints();
		
		String geoxy = "";
		for(int i = 0 ; i < pts.size() ; i ++)
		{
			geoxy += String.valueOf(pts.get(i).getX()) + "," +String.valueOf(pts.get(i).getY()) + ",";
		}
		// Drops the trailing comma; an empty point list makes this substring call throw.
		geoxy = geoxy.substring(0, geoxy.length()-1);
		String[] pt = geoxy.split(",");
		Point dot1 = new Point(Double.parseDouble(pt[0]),Double.parseDouble(pt[1]));	
		Point dot2 = new Point(Double.parseDouble(pt[2]),Double.parseDouble(pt[3]));
		pxy[0] = dot1;
		pxy[1] = dot2;
		return pxy;
	}

	//获取线图件要素的首尾点
	public static Point[] feature_LC_returnPoint(Feature ft)
    {
        // The first two entries of the geometry point list, so at least two points are required.
        Point[] Pt = new Point[2];
        Geometry geo = ft.getGeometry();

        List<Point> pts = new LinkedList<Point>();
        pts = geo.getPoints();
        Pt[0] = pts.get(0);
        Pt[1] = pts.get(1);
        return Pt;
    }
	
	public  static double JSLength(Point dot1,Point dot2)
	{
		// Same computation as jslength_point.
		return Math.sqrt((dot1.getX()-dot2.getX())*(dot1.getX()-dot2.getX()) + (dot1.getY()-dot2.getY())*(dot1.getY()-dot2.getY()));
	}
	
	public static Polyline return_crossline(Point[] p)
	{
		// Two-point polyline with the points reversed, p[1] then p[0]; corrFindFrame uses it as a
		// search geometry.
		Polyline pl = new Polyline();
		Point pt1 = new Point();
		pt1 = p[0];
		Point pt2 = new Point();
		pt2 = p[1];
		List<Point> lpt = new LinkedList<Point>();
		lpt.add(pt2);
		lpt.add(pt1);
		Path q = new Path();
		q.setPointArray(lpt);
		List<Path> paths = new LinkedList<Path>();
		paths.add(q);
		pl.setPaths(paths);
		return pl;
	}
	
   /*
    * 按管架编号获取管架梁（或管架预留梁）的属性。
    */
	public OrderedStringMap return_gjl_att(IWorkspace w,String gjh) throws EcityException{
		// 管架预留梁 is searched only when 管架梁 has no feature with this frame number; if neither has
		// one, get(0) fails.
		OrderedStringMap attMap = new OrderedStringMap();
		IFeatureClass gjlclass = w.getFeatureClass("管架梁");
		IFeatureClass prebeamclass = w.getFeatureClass("管架预留梁");
		
		QueryFilter qf = new QueryFilter();
		qf.setWhere("管架编号='" + quoteLiteral(gjh) + "'");
		
		List<Feature> l = new LinkedList<Feature>();
		l = gjlclass.search(qf);
		if(l.size() == 0)
			{l = prebeamclass.search(qf);}
		
		List<DbMetaField> dminfo = l.get(0).getFeatureClass().getFields();
		
		for(int i = 0; i < dminfo.size(); i++)
		{
			String s = dminfo.get(i).getName();
			attMap.put(s, l.get(0).getStringValue(s));
		}
	     
	    return attMap;
	}
	
	/*
	 *  按管架编号获取管架立柱的属性。
	 */
	public static OrderedStringMap return_gjlz_att(IWorkspace w,String gjh) throws EcityException {
		// Only 管架立柱 is searched, with no fallback, and the first match supplies the values.
		OrderedStringMap attMap = new OrderedStringMap();
		IFeatureClass gjlzclass = w.getFeatureClass("管架立柱");
		
		QueryFilter qf = new QueryFilter();
		qf.setWhere("管架编号='" + quoteLiteral(gjh) + "'");
		List<Feature> l = new LinkedList<Feature>();
		l = gjlzclass.search(qf);
		List<DbMetaField> dminfo = l.get(0).getFeatureClass().getFields();
		
		for(int i = 0; i < dminfo.size(); i++)
		{
			String s = dminfo.get(i).getName();
			attMap.put(s, l.get(0).getStringValue(s));

		}
	     
	    return attMap;
	}

    /**
     * Moves every CorPts point, in place, to its perpendicular foot on the line through the two
     * TransectBeamSide1 points. A near-vertical line only sets X.
     */
    public static void petShapeToPoint(Point[] CorPts, Point[] TransectBeamSide1) {
 
 		if(Math.abs(TransectBeamSide1[0].getX() - TransectBeamSide1[1].getX()) < 0.001)
 		{
 		  for(int i = 0; i < CorPts.length; i++)
 		  {
 			  double x = TransectBeamSide1[0].getX();
 			  double y = CorPts[i].getY();
 			  CorPts[i].setX(x);
 			  CorPts[i].setY(y);
 		  }
 		return;
 		}
 		else
 		{
 			// k is the slope and a1 the Y intercept, y0 − k·x0. Example: on y = x (k 1, a1 0),
 			// point (2,0) gives x = (2+0−0)/2 = 1, so (1,1).
 			double k = (TransectBeamSide1[0].getY() - TransectBeamSide1[1].getY())/(TransectBeamSide1[0].getX() - TransectBeamSide1[1].getX());
 			if(k != 0)
 			{
               double a1 = TransectBeamSide1[0].getY() - (TransectBeamSide1[1].getY() - TransectBeamSide1[0].getY())/(TransectBeamSide1[1].getX() - TransectBeamSide1[0].getX()) * TransectBeamSide1[0].getX();
               for(int i = 0 ;i < CorPts.length ; i++)
               {
            	   double x = (CorPts[i].getX()/k + CorPts[i].getY() - a1)/(k + 1/k);
            	   double y = k * x + a1;
            	   CorPts[i].setX(x);
            	   CorPts[i].setY(y);
               }
 			}
 			else
 			{
 				// For a horizontal line each point keeps its X and takes the line's Y.
 				for(int i = 0 ;i < CorPts.length ; i++)
 				{
 				    double x = CorPts[i].getX();
 					double a1 = TransectBeamSide1[0].getY() - (TransectBeamSide1[1].getY() - TransectBeamSide1[0].getY())/(TransectBeamSide1[1].getX() - TransectBeamSide1[0].getX()) * TransectBeamSide1[0].getX();
 					double y = a1;
 					CorPts[i].setX(x);
 					CorPts[i].setY(y);
 				}
 			}
 		}
 	}
 
  public static OrderedStringMap return_att_bygid(IWorkspace w,String Gid,String framekind) throws EcityException{
  		
      	// Looks up by ogid in 管架梁, falling back to 管架预留梁, and copies every field of the first
      	// match.
      	OrderedStringMap o = new OrderedStringMap();
      	
      	IFeatureClass gjlineclass = w.getFeatureClass("管架梁");
      	IFeatureClass gjllineclass = w.getFeatureClass("管架预留梁");
      	
      	QueryFilter qf = new QueryFilter();
      	qf.setWhere("ogid='" + quoteLiteral(Gid) + "'");
      	
      	List<Feature> l = new LinkedList<Feature>();
      	l = gjlineclass.search(qf);
      	
      	if(l.size() == 0)
      	{
      	l = gjllineclass.search(qf);
      	}
      	List<DbMetaField> dmfield = l.get(0).getFeatureClass().getFields();

      		
      	Feature f1 = l.get(0);
      	for(int i = 0 ; i < dmfield.size(); i ++)
      	{
      		String s = dmfield.get(i).getName();
      		o.put(s, f1.getStringValue(s));
      	}
    	
      return o;
  	}

  public int GetnumofFrame(IWorkspace w,String framekind) throws EcityException
  {
  
	// Counts 管架梁 and 管架预留梁 features together, as search_gjl_byNoFrame returns them.
	return search_gjl_byNoFrame(w,framekind).size();
  }
  
  
 /*
  * 计算管架所有梁的外接矩形及其中心点。
  */
 public void GetFrameRectMidDot(IWorkspace w,String frameCode,Point frame1dt,Envelope4 singmax, PointLabel[] pl1) throws EcityException
 {
	List<Feature> ft = new LinkedList<Feature>();
	ft = search_gjl_byNoFrame(w,frameCode);
	if(ft.size() == 0)
	{return ;}
	
	for(int i = 0; i< ft.size(); i++)
	{
		Feature feature = ft.get(i);
		pl1[i] = new PointLabel();
		Point[] pxy = feature_return_pxy(feature);
		OrderedStringMap os = new OrderedStringMap();
		os = feature_return_Att(feature);
		String MidSide = os.entries.get("是否梁边");
		if (MidSide.trim().length() != 0)
		{
			short iSide = Short.valueOf(MidSide);
		}

		pl1[i].name = os.entries.get("ogid");
		pl1[i].points = pxy; 
		pl1[i].label = frameCode;
	}
	
	// As this loop runs, xmin ends up holding the largest X seen and xmax the smallest, and
	// likewise ymin and ymax for Y. The first beam seeds them from its two points.
	double xmin = 0,xmax = 0,ymin =0,ymax = 0;
	
	for(int j =0; j <= 0;j++)
	{
		for(int i =0;i< pl1[j].points.length-1;i++)
		{
			 if (pl1[j].points[i].getX() > pl1[j].points[i+1].getX())
			 {
				 
				 xmin = pl1[j].points[i].getX();
				 xmax = pl1[j].points[i+1].getX();
				 
			 }
			 else
			 {
				 xmax = pl1[j].points[i].getX();
				 xmin = pl1[j].points[i+1].getX();
				 
			 }
				 
			 if (pl1[j].points[i].getY() > pl1[j].points[i+1].getY())
			 {
				 
				 ymin = pl1[j].points[i].getY();
				 ymax = pl1[j].points[i+1].getY();
				 
			 }
			 else
			 {

				 ymax = pl1[j].points[i].getY();
				 ymin = pl1[j].points[i+1].getY();
				 
			 }
		}
	}
	
	// Later beams only widen the extremes, so the final values bound every stored point.
	for(int j = 1; j < pl1.length; j++)
	{
		for(int i =0;i< pl1[j].points.length;i++)
		{
			
			if (pl1[j].points[i].getX() > xmin)
				 {xmin = pl1[j].points[i].getX();}
			if (pl1[j].points[i].getX() < xmax)
				 {xmax = pl1[j].points[i].getX();}
			if (pl1[j].points[i].getY() > ymin)
					   {ymin = pl1[j].points[i].getY();}
			if (pl1[j].points[i].getY() < ymax) 
					   {ymax = pl1[j].points[i].getY();				 }
							 
			 
		}
	}
	
	// This order of storage is the one VsectionAnalyse decodes when it builds the joint box.
	singmax.minX = xmin;
	singmax.maxX = ymin;
	singmax.minY = xmax;
	singmax.maxY = ymax;

   // The midpoint does not depend on which variable holds the larger value. Example: X 2..10 and Y
   // 5..9 gives centre (6,7).
   frame1dt.setX((xmin+xmax)/2);
   frame1dt.setY((ymin+ymax)/2);
	
 }
  
 //取数字的最大值
  public double Max(double x,double y)
  {
	  // For equal inputs either value is returned, with the same result.
	  if(y>x)
		  return y;
	  else
		  return x;
  }
  //取数字的最小值
  
  public double Min(double x,double y)
  {
	  if(y> x)
		  return x;
	  else
		  return y;
  }
  
  //单引号转义为SQL字符串常量
  private static String quoteLiteral(String value)
  {
	  // String.valueOf turns null into the text "null"; "a'b" becomes "a''b".
	  return String.valueOf(value).replace("'", "''");
  }
  
  //转义XML元素文本
  static String escapeXml(String value)
  {
	  // & is replaced first so the entities added by the later replacements are not escaped a
	  // second time.
	  return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
  
 /*
  * 搜索某一管架编号下的管架梁和管架预留梁。
  */
  
  public List<Feature> search_gjl_byNoFrame(IWorkspace w,String frameCode) throws EcityException
  {
		// 管架梁 results come first and 管架预留梁 after; a missing class adds nothing, and geometry is
		// requested so callers can read coordinates.
		IFeatureClass dkgjgeoclass = w.getFeatureClass("管架梁");
	    IFeatureClass ylgkgeoclass = w.getFeatureClass("管架预留梁");
	    
	    QueryFilter qf = new QueryFilter();
	    qf.setWhere("管架编号='" + quoteLiteral(frameCode) + "'");
	    qf.setReturnGeometry(true);
	    List<Feature> ft = new LinkedList<Feature>();
	    ft = dkgjgeoclass == null ? new LinkedList<Feature>() : dkgjgeoclass.search(qf);
	    
	    List<Feature> ft2 = new LinkedList<Feature>();
	    List<Feature> ftproduce = new LinkedList<Feature>();
	    ft2 = ylgkgeoclass == null ? new LinkedList<Feature>() : ylgkgeoclass.search(qf);
	    
	    if(ft.size() >0 && dkgjgeoclass != null)
	    {
	    	for(int i =0; i<ft.size();i++)
	    	{
	    		ftproduce.add(ft.get(i));
	    	}
	    }
	    if(ft2.size() > 0 && ylgkgeoclass != null  )
	    {
	    	for(int i=0;i<ft2.size();i++)
	    	{
	    		ftproduce.add(ft2.get(i));}
	    	}
		return ftproduce;
  }
  
  public static List<Feature> search_zl_byNoFrame(IWorkspace w,String frameCode) throws EcityException
  {
		// Attribute-only query on 管架立柱 by frame number.
		IFeatureClass gjzlgeoclass = w.getFeatureClass("管架立柱");
	    
	    QueryFilter qf = new QueryFilter();
	    qf.setWhere("管架编号='" + quoteLiteral(frameCode) + "'");
	    return gjzlgeoclass.search(qf);
  }
  
  public static List<Feature> search_nt_byNoFrame(IWorkspace w,String frameCode) throws EcityException
  {
		// Same query as search_zl_byNoFrame, on 牛腿.
		IFeatureClass gjntgeoclass = w.getFeatureClass("牛腿");
	    
	    QueryFilter qf = new QueryFilter();
	    qf.setWhere("管架编号='" + quoteLiteral(frameCode) + "'");
	    return gjntgeoclass.search(qf);
  }
  
  public static List<Point> feature_Xlz_return_pxy(Feature ft)
	{
		// Returns the geometry's own point list without building new Points.
		Geometry geo = ft.getGeometry();
		
		return geo.getPoints();
	}

  /*
   * 将要素的坐标两两组成点序列。
   */
  public static LinkedList<Point> feature_lz_return_pxy(Feature ft)
	{
		LinkedList<Point> plk = new LinkedList<Point>();
		Geometry geo = ft.getGeometry();
		
		List<Point> pts = new LinkedList<Point>();
		pts = geo.getPoints();
	    
		String geoxy = "";
		for(int i = 0 ; i < pts.size() ; i ++)
		{
			geoxy += String.valueOf(pts.get(i).getX()) + "," +String.valueOf(pts.get(i).getY()) + ",";
		}
		geoxy = geoxy.substring(0, geoxy.length()-1);
		String[] pt = geoxy.split(",");
		// The comma text always has an even count here, since each point adds X and Y; an odd
		// count would drop the last number.
		if(pt.length%2 == 0)
		{
		    // i advances by two per pass, so pairs (0,1), (2,3) and so on become points; "1,2,3,4"
		    // gives (1,2) and (3,4).
		    for(int i =0; i < pt.length; i++)
		    {
			    Point dot = new Point(Double.parseDouble(pt[i]),Double.parseDouble(pt[i+1]));
			    plk.add(dot);
			    i = i+1;
		     }
	    }
	    else
	    {
		    for(int i =0; i < pt.length -1 ; i++)
		    {
			    Point dot = new Point(Double.parseDouble(pt[i]),Double.parseDouble(pt[i + 1]));
			    plk.add(dot);
			    i = i+1;
		     }
				
		     }
		return plk;
	}
  /*
   * 转化为XML文件
   * 
   */
  public static void convert_to_XML(OrderedStringMap Xml_Data ,String kind)
  {
		// Each call appends one LinInfo or AnnInfo element to a fixed file, writing the XML
		// declaration only when the file is first created. Any exception is swallowed.
		String path_xml = "D:/纵断面ffy.xml";
		try{
			//创建 XML
			File xml = new File(path_xml);
			if(!xml.exists())
			{
				xml.createNewFile();
				FileWriter fw = new FileWriter(xml,true);
				fw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");  //声明
				fw.flush();
				fw.close();
			}	
			//往XML中输入数据
			FileWriter fw = new FileWriter(xml,true);
			// kind is compared by reference, so it matches only when callers pass these same
			// literal constants.
			if(kind == "linframe" || kind == "wkline" )
			{
				fw.write("<LinInfo>");
				Object[] os = Xml_Data.entries.keySet().toArray();
				for(int j = 0; j < Xml_Data.entries.size();j++)
				{
					// Null or empty values become self-closing elements. Keys are used as tag
					// names and values are written with &, < and > escaped.
					if (Xml_Data.entries.get(os[j].toString()) == null || Xml_Data.entries.get(os[j].toString()).length() == 0  )
					{
						String values_null = "<" + os[j].toString() + "/>";
						fw.write(values_null);
					}
					else
					{
						String values = "<" + os[j].toString()+ ">" + escapeXml(Xml_Data.entries.get(os[j].toString())) +  "</"+os[j].toString() + ">";
						fw.write(values);
					}
				}
				fw.write("</LinInfo>");
			}
			if(kind == "wkpoint")
			{
				fw.write("<AnnInfo>");
				Object[] os = Xml_Data.entries.keySet().toArray();
				for(int j = 0; j < Xml_Data.entries.size();j++)
				{
					if (Xml_Data.entries.get(os[j].toString()) == null || Xml_Data.entries.get(os[j].toString()).length() == 0){
					
					String values_null = "<" + os[j].toString() + "/>";
					fw.write(values_null);
					}
					else
					{
						String values = "<" + os[j].toString()+ ">" + escapeXml(Xml_Data.entries.get(os[j].toString())) + "</"+os[j].toString() + ">";
						fw.write(values);
					}
				} 
				fw.write("</AnnInfo>");
			}
			fw.flush();
			fw.close();
			
		} catch (Exception q) 
		{
			
		} 
	  
  }
  
  /*
   * 转化为字符串插入XML中。
   */
  public static String convert_to_String(OrderedStringMap Xml_Data,String kind)
  {
	  // Builds the same element text as convert_to_XML but returns it instead of writing it; any
	  // other kind returns "".
	  String xml ="";
	  if(kind == "linframe" || kind == "wkline")
		{
		    // Null or empty values become self-closing tags; the other values are escaped with
		    // escapeXml.
		    xml += "<" + "LinInfo" + ">";
		    
		    Object[] os = Xml_Data.entries.keySet().toArray();
			for(int j = 0; j < Xml_Data.entries.size();j++)
			{
				if (Xml_Data.entries.get(os[j].toString()) == null || Xml_Data.entries.get(os[j].toString()).length() == 0){
				
					String values_null = "<" + os[j].toString() + "/>";
				
					xml += values_null;
				}
				else
				{
					String values = "<" + os[j].toString()+ ">" + escapeXml(Xml_Data.entries.get(os[j].toString())) +   "</"+os[j].toString() + ">";
					xml += values ;
				}
			}
			xml +="</" + "LinInfo" + ">";
		}
	  if(kind == "wkpoint")
		{
		    xml += "<" + "AnnInfo" + ">";
			Object[] os = Xml_Data.entries.keySet().toArray();
			for(int j = 0; j < Xml_Data.entries.size();j++)
			{
				if (Xml_Data.entries.get(os[j].toString()) == null || Xml_Data.entries.get(os[j].toString()).length() == 0){
				
					String values_null = "<" + os[j].toString() + "/>";
					xml += values_null;
				}
				else
				{
					String values = "<" + os[j].toString()+ ">" + escapeXml(Xml_Data.entries.get(os[j].toString()))   +"</"+os[j].toString() + ">";
					xml += values ;
				}
			}
			
		    xml += "</" + "AnnInfo" + ">";
		}
	  return xml;
	  
  }
}
