/*
 * Finds the pipe-frame code nearest the middle of a cross-section line and passes the section
 * endpoints, a PipeSpec and that code to CorrCroHClass.CrossPrj, returning its string or an error
 * message. transectAnalyse(PipeGalleryTransectOption) copies the request into a TranSectOption.
 * The TranSectOption overload then builds an Extent and a two-point array, calls corrFindFrame,
 * and picks which CrossPrj overload to run. corrFindFrame searches 管架梁 along the section line
 * first, then 桁架纵梁, then gallery line layers. The static helpers read feature geometry and
 * attributes, do planar line geometry and write attribute maps as XML text; they get everything
 * through their arguments, so only instance methods use the workspace field.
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
import com.zenbetia.geometry.Polyline;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Transect {

	/**
	 * Set only by the constructor and used for every feature-class lookup in transectAnalyse. If
	 * it is null, the first getFeatureClass call throws NullPointerException.
	 */
	private IWorkspace workspace = null ;
	
	/**
	 * Builds a gdb-mode PostgreSQL connection description and asks WorkspaceFactory for a
	 * workspace. Any exception is printed and null is returned, so callers receive null rather
	 * than an exception when the connection fails.
	 */
	private static IWorkspace createWorkspace(){
		ConnectionProperty conProperty = new ConnectionProperty() ;
		conProperty.connectionmode = "gdb" ;
		conProperty.dbInfo = new DB_INFO( "postgresql","192.168.8.200:5432:whgl", "postgres","<password>", 1, 2) ;
		IWorkspace workspace = null ;
		try {
			workspace = WorkspaceFactory.getWorkspace(conProperty);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return workspace;
	}
	
	/**
	 * Keeps the given workspace as is; no connection or lookup happens until an analysis method
	 * runs.
	 */
	public Transect(IWorkspace workspace1) {
		workspace = workspace1 ;
	}

	/**
	 * Plain holder for one request: the section name, the drawing width and height, the bJust flag
	 * passed on to PipeSpec, and the two endpoint coordinates.
	 */
	public static class TranSectOption {
		public String name = "横断面图" ;
		public double width = 450 ;
		public double height = 450 ;
		public short bJust = 0;
		public double x1 = 0 ;
		public double y1 = 0 ;
		public double z1 = 0 ;
		public double x2 = 0 ;
		public double y2 = 0 ;
		public double z2 = 0 ;
	}
	
	/**
	 * Connects through createWorkspace, runs the analysis for two fixed planar endpoints and
	 * prints whatever string comes back, including error messages.
	 */
	public static void main(String[] args) throws EcityException {
		Transect transect = new Transect(createWorkspace());
		
		TranSectOption option = new TranSectOption();
		option.bJust = 0 ;
		option.height = 450 ;
		option.width = 450 ;
		option.name = "横断面图";
		
		option.x1 = 552242.102;
		option.y1 = 3388076.231;
		
		option.x2 = 552243.787;
		option.y2 = 3388070.709;
		
		String strResult = transect.transectAnalyse(option) ;
		System.out.println(strResult);
	}
	
	/**
	 * Both geometries are parsed with Geometry.getInstance(..., 1, 0) and cast to Point, so a
	 * non-point geometry throws ClassCastException. Only X and Y are copied, so z1 and z2 stay 0.
	 * grpName becomes the section name, and bJust is narrowed to short.
	 */
	public String transectAnalyse(PipeGalleryTransectOption pipeGalleryTransectOption) throws EcityException {
		
		Point point1 = (Point) Geometry.getInstance(pipeGalleryTransectOption.geometry1, 1, 0);
		Point point2 = (Point) Geometry.getInstance(pipeGalleryTransectOption.geometry2, 1, 0);
		TranSectOption option = new TranSectOption();
		option.bJust = (short) pipeGalleryTransectOption.bJust;
		option.height = pipeGalleryTransectOption.height;
		option.width = pipeGalleryTransectOption.width;
		option.name = pipeGalleryTransectOption.grpName;
		option.x1 = point1.getX();
		option.y1 = point1.getY();
		option.x2 = point2.getX();
		option.y2 = point2.getY();
		
		return transectAnalyse(option);
	}

	/**
	 * pa is built from the Extent's min and max corners, not straight from x1/y1 and x2/y2. Both
	 * the frame search and CrossPrj therefore see the endpoints in the order the Extent reports
	 * them.
	 */
	public String transectAnalyse(TranSectOption pt) throws EcityException {
		Extent extent = new Extent(pt.x1, pt.y1, pt.x2, pt.y2);
		PipeSpec pipeSpec = new PipeSpec(pt.name, pt.height, pt.width, pt.bJust);
		Point pa[] = new Point[2];
		pa[0] = new Point();
		pa[1] = new Point();
		pa[0].setX(extent.minX);
		pa[0].setY(extent.minY);
		pa[1].setX(extent.maxX);
		pa[1].setY(extent.maxY);

		String result = "";// 支架编号
		// 判断是否有管廊

		// 先查管廊类
		IFeatureClass iClass_gl = workspace.getFeatureClass("管架梁");
		// One EmptyMarker is created per call and shared by every CrossPrj call below.
		EmptyMarker dNull = new EmptyMarker();

		// With no 管架梁 class, the frame-less projection runs first. Any result other than "1" ends
		// the call with an error. Otherwise corrFindFrame returns "" for the same reason, so the
		// frame-less projection runs a second time on the next step.
		if (iClass_gl == null) {
			result = corHCrossPrj(dNull, workspace, pa, pipeSpec);
			if (result != "1")
				return "横断面生成错误！请检查管架、桁架纵梁及管线数据.";
		}

		result = corrFindFrame(workspace, extent);
		// An empty frame code reruns the frame-less projection, and only a "0" from it ends the
		// call. Any other result falls through, so the frame-code overload still runs with the
		// empty code and decides the return value.
		if (result.isEmpty()) {
			if (corHCrossPrj(dNull, workspace, pa, pipeSpec) == "0") {
				return "横断面生成错误！请检查管架、桁架纵梁及管线数据。";
			}
		}

		result = corHCrossPrj(dNull, workspace, pa, pipeSpec, result);
		if (result == "0")
			return "横断面生成错误！请检查管架梁、桁架纵梁及管线数据。";
		else
			return result;

	}

	/**
	 * Each call builds a fresh CorrCroHClass, so nothing is carried between projections; this
	 * overload also forwards a contour array.
	 */
	public String corHCrossPrj(EmptyMarker eNull, IWorkspace workspace, Point pa[], PipeSpec pipeSpec,
			String strCurrentFrameCode, double adContour[]) throws EcityException {
		CorrCroHClass pCorpCroHClass = new CorrCroHClass();

		return pCorpCroHClass.CrossPrj(eNull, workspace, pa, pipeSpec, strCurrentFrameCode, adContour);
	}

	public String corHCrossPrj(EmptyMarker dNull, IWorkspace piDb, Point pa[], PipeSpec pipeSpec) throws EcityException {
		CorrCroHClass pCorrCroH = new CorrCroHClass();
		return pCorrCroH.CrossPrj(dNull, piDb, pa, pipeSpec);

	}

	public String corHCrossPrj(EmptyMarker dNull, IWorkspace piDb, Point pa[], PipeSpec pipeSpec,
			String strCurrentFrameCode) throws EcityException {
		CorrCroHClass pCorrCroH = new CorrCroHClass();
		return pCorrCroH.CrossPrj(dNull, piDb, pa, pipeSpec, strCurrentFrameCode);
	}

	/**
	 * Returns the 管架编号 of the frame chosen for the section, or "" when none is found. Stage one
	 * takes the 管架梁 features crossed by the section line and returns the one whose midpoint is
	 * nearest the section centre. If none is crossed, stage two reads the end-frame codes of
	 * crossed 桁架纵梁 features. If none of those is crossed either, stage three walks gallery line
	 * layers and tests 管架梁 features crossing them. Distances are planar and use only the first two
	 * vertices of each feature.
	 */
	public String corrFindFrame(com.zenbetia.datasource.IWorkspace workspace, com.zenbetia.server.analyse.pipegallery.Extent extent) 
			throws com.zenbetia.exception.EcityException {

		com.zenbetia.feature.Feature pFeature;

		String strFrameCode = "";
		// 横断面中心点
		com.zenbetia.geometry.Point mCenterPoint = new Point();
		// The centre is the midpoint of the Extent's corners; e.g. minX 0 and maxX 10 give X 5.
		double CenterXpoint = (extent.maxX + extent.minX) / 2;
		double CenterYpoint = (extent.maxY + extent.minY) / 2;
		mCenterPoint.setX(CenterXpoint);
		mCenterPoint.setY(CenterYpoint);
		
		// 由横断面两端点构造查询用的折线
		Polyline nlPolyline= new Polyline();
		Point nPoint1=new Point( extent.minX,extent.minY);
		Point nPoint2=new Point(extent.maxX,extent.maxY);
		LinkedList<Point> pointLink=new LinkedList<Point>();
		pointLink.add(nPoint2);
		pointLink.add(nPoint1);
		Path path=new Path();
		path.setPointArray(pointLink);
		LinkedList<Path> linkPath=new LinkedList<Path>();
		linkPath.add(path);
		nlPolyline.setPaths(linkPath);

		IFeatureClass iClass = null;
		iClass = workspace.getFeatureClass("管架梁");
		// A missing 管架梁 class ends the search before any other class is consulted, because every
		// stage compares or looks up 管架梁 features.
		if (iClass == null) {
			return "";
		}
		// 横断面中心点距离哪个管架梁最近
		QueryFilter filter_1=new QueryFilter();
		filter_1.setGeometry(nlPolyline);
		filter_1.setReturnGeometry(true);
		List<Feature> Flist_gjl=iClass.search(filter_1);
		// Stage one returns straight away, so stages two and three run only when no 管架梁 feature
		// crosses the section line. The comparison is strict, so on equal distances the feature
		// listed first keeps the win.
		if(Flist_gjl.size()>0)
		{
			 //把数组中的第一个要素求线段的中心点，里面存在Z尺寸，新建一个二维点，和断面图中心点计算距离
			pFeature=Flist_gjl.get(0);		
			Point[] nPoint = new Point[2];
			nPoint=feature_return_pxy(pFeature);
			Point m_gjlcentre=new Point((nPoint[0].getX()+nPoint[1].getX())/2,(nPoint[0].getY()+nPoint[1].getY())/2);	
			double min_jlength = JSLength(m_gjlcentre,mCenterPoint);
			strFrameCode=pFeature.getStringValue("管架编号");
			for(int i =1;i<Flist_gjl.size();i++)
			{	com.zenbetia.geometry.Point[] mPoint = new com.zenbetia.geometry.Point[2];
				pFeature=Flist_gjl.get(i);
				mPoint=feature_return_pxy(pFeature);
				m_gjlcentre=new Point((mPoint[0].getX()+mPoint[1].getX())/2,(mPoint[0].getY()+mPoint[1].getY())/2);
				if(min_jlength>JSLength(m_gjlcentre,mCenterPoint))
				{	
					min_jlength = JSLength(m_gjlcentre,mCenterPoint);
					strFrameCode=pFeature.getStringValue("管架编号");
				}
				
			}		
			return strFrameCode;
		}

		// A missing 桁架纵梁 class gives an empty list. That sends control to stage three and leaves
		// the end-frame loop below with nothing to do.
		IFeatureClass pZl_Class = workspace.getFeatureClass("桁架纵梁");
		List<Feature> pypdl = pZl_Class != null ? pZl_Class.search(filter_1) : new LinkedList<Feature>();
		
		
		// nFl is shared by all gallery features, so the result is the nearest frame across every
		// gallery line found, not only within one line.
		if (pZl_Class == null || pypdl.size() == 0) {
			// Starts above any distance, so the first frame found through a gallery line is kept.
			double nFl = Double.MAX_VALUE;
			
			//1、判断是否有管廊
			IFeatureClass pGl_lin=null;

			List<DbMetaInfo> pLayerInfo=workspace.getMetaManager().getMetas().getListDbMetaInfo();
			
			DbMetaInfo mInfo =new DbMetaInfo();
			List<String> m_glname =new LinkedList<String>();
			// Collects, in metadata order, the layer names whose meta type is 4; each such layer
			// must have a matching "_lin" feature class.
			for(int i=0;i<pLayerInfo.size();i++)
			{	
				mInfo = pLayerInfo.get(i);
				if(mInfo.getType()== 4)
				{
					m_glname.add(mInfo.getLayername());
				}
			}
			QueryFilter filter = new QueryFilter();
			filter.setGeometry(nlPolyline);
			filter.setReturnGeometry(true);
			// With no meta entry of type 4 the list starts empty. The linear class is looked up as
			// the layer name plus "_lin".
			List<Feature> pFeature_linlist = m_glname.isEmpty() ? new LinkedList<Feature>() : workspace.getFeatureClass(m_glname.get(0) + "_lin").search(filter);
			// Searches the "_lin" classes in order and stops at the first one with hits. If none
			// has hits, the list is the last layer's empty result and the loop below does nothing.
			for(int i=0;i<m_glname.size();i++)
			{
				pGl_lin=workspace.getFeatureClass(m_glname.get(i) + "_lin");
				pFeature_linlist=pGl_lin.search(filter);
				if(pFeature_linlist.size() <= 0)
				{
					continue;
				}
				else
				{
					break;
				}
			}
			
			for(int i=0;i<pFeature_linlist.size();i++)
			{	
				pFeature=pFeature_linlist.get(i);
				com.zenbetia.geometry.Point[] nPoint=new com.zenbetia.geometry.Point[2];
				nPoint=feature_return_pxy(pFeature);
				Polyline cLine= new Polyline();
				// Query line through the gallery segment's first two vertices; of the 管架梁 crossing
				// it, the one nearest the section centre wins.
				cLine=return_crossline(nPoint);
				QueryFilter filter_2 = new QueryFilter();
				filter_2.setGeometry(cLine);
				List<Feature> pFeatures_Frame = iClass.search(filter_2);
				if(pFeatures_Frame.size()==0)
					continue;											
				// The first crossing frame is read through feature_return_Att and the others
				// through the loop below; all of them compete on the same nFl. A frame equal to
				// the current best distance does not replace it.
				Feature pFrameFeature=pFeatures_Frame.get(0);

				com.zenbetia.geometry.Point[] mPoint = new com.zenbetia.geometry.Point[2];
				mPoint=feature_return_pxy(pFrameFeature);
				Point m_gjlcentre=new Point((mPoint[0].getX()+mPoint[1].getX())/2,(mPoint[0].getY()+mPoint[1].getY())/2);						
				if(nFl > JSLength(m_gjlcentre,mCenterPoint)){
					nFl = JSLength(m_gjlcentre,mCenterPoint);
					OrderedStringMap nMap = new OrderedStringMap();
					nMap=feature_return_Att(pFrameFeature);
					strFrameCode=	nMap.entries.get("管架编号");		
				}
				for(int i1 =1; i1<pFeatures_Frame.size();i1++)
				{
					com.zenbetia.geometry.Point[] nPoint3=new com.zenbetia.geometry.Point[2];
					nPoint3=feature_return_pxy(pFeatures_Frame.get(i1));
					m_gjlcentre=new Point((nPoint3[0].getX()+nPoint3[1].getX())/2,(nPoint3[0].getY()+nPoint3[1].getY())/2);
					OrderedStringMap nMap = new OrderedStringMap();
					nMap=feature_return_Att(pFeatures_Frame.get(i1));					
					if(nFl > JSLength(m_gjlcentre,mCenterPoint)){
						nFl = JSLength(m_gjlcentre,mCenterPoint);
						strFrameCode=	nMap.entries.get("管架编号");						
					}
				}
			}
		}

		// 如果在桁架纵梁上实际搜索的，按中心点距离进行管架判断
		String NearFrameCode1 = "";
		String NearFrameCode2 = "";
	
		for (int i = 0; i < pypdl.size(); i++) {
			// 目标：对搜索出来的桁架纵梁的两个端点的管架编号和中心点距离进行计算
			pFeature = pypdl.get(i);
			NearFrameCode1 = pFeature.getStringValue("上管架编号");
			NearFrameCode2 = pFeature.getStringValue("下管架编号");

			QueryFilter filter_sg = new QueryFilter();
			// Codes go into the where clause through sqlLiteral, which doubles single quotes; an
			// empty first result is searched once more with the same filter.
			filter_sg.setWhere("管架编号='" + sqlLiteral(NearFrameCode1) + "'");
			List<Feature> pTableFrame = iClass.search(filter_sg);

			if (pTableFrame.size() == 0) {
				pTableFrame = iClass.search(filter_sg);
			}

			filter_sg.setWhere("管架编号='" + sqlLiteral(NearFrameCode2) + "'");
			List<Feature> pTableFrame_1 = iClass.search(filter_sg);
			if (pTableFrame_1.size() == 0) {
				pTableFrame_1 = iClass.search(filter_sg);
			}

			// When only one end frame exists, its code is taken without any distance check; when
			// neither exists, the beam leaves strFrameCode unchanged.
			if (pTableFrame.size() == 0 && pTableFrame_1.size() != 0) {
				strFrameCode = NearFrameCode2;
				continue;
			}
			if (pTableFrame_1.size() == 0 && pTableFrame.size() != 0) {
				strFrameCode = NearFrameCode1;
				continue;
			}
			if (pTableFrame_1.size() == 0 || pTableFrame.size() == 0) {
				continue;
			}

			Feature pFeatureTemp1 = pTableFrame.get(0);
			Feature pFeatureTemp2 = pTableFrame_1.get(0);

			com.zenbetia.geometry.Point[] pPoint1 = feature_return_pxy(pFeatureTemp1);
			com.zenbetia.geometry.Point center1 = new Point();
			center1.setX((pPoint1[0].getX() + pPoint1[1].getX()) / 2);
			center1.setY((pPoint1[0].getY() + pPoint1[1].getY()) / 2);
			double dis1 = JSLength(mCenterPoint, center1);

			com.zenbetia.geometry.Point[] pPoint2 = feature_return_pxy(pFeatureTemp2);
			com.zenbetia.geometry.Point center2 = new Point();
			center2.setX((pPoint2[0].getX() + pPoint2[1].getX()) / 2);
			center2.setY((pPoint2[0].getY() + pPoint2[1].getY()) / 2);
			double dis2 = JSLength(mCenterPoint, center2);

			// The nearer midpoint wins; on a tie, e.g. dis1 = dis2 = 3.0, the else branch picks
			// the 下管架编号 code.
			if (dis1 < dis2) {
				strFrameCode = NearFrameCode1;
			} else {
				strFrameCode = NearFrameCode2;
			}
		}
		if (strFrameCode.length() == 0) {
			return "";
		} else {
			return strFrameCode;
		}
	}

	/**
	 * Doubles each single quote for use inside a quoted SQL literal, e.g. a'b becomes a''b.
	 * String.valueOf turns a null code into the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Planar Euclidean distance that ignores Z; e.g. (0,0) and (3,4) give 5.
	 */
	public static double JSLength(Point pPoint1, Point pPoint2) {
		return Math.sqrt((pPoint1.getX() - pPoint2.getX()) * (pPoint1.getX() - pPoint2.getX())
				+ (pPoint1.getY() - pPoint2.getY()) * (pPoint1.getY() - pPoint2.getY()));
	}

	// 点到线段所在直线的距离
	public static double SegmentLength(Point[] nPoint, Point pPoint) {
		// The line is written as y = kx - b, so b = k·x0 - y0 and the distance is |k·px - py - b|
		// / √(k²+1). For (0,0),(2,2) and P(0,2): k=1, b=0, |0-2|/√2 ≈ 1.414. A segment within
		// 0.001 of vertical uses the horizontal gap to the first point's X.
		double k = 0, b = 0, d = 0;
		if ((nPoint[0].getX() == nPoint[1].getX()) || (Math.abs(nPoint[0].getX() - nPoint[1].getX()) < 0.001)) {
			return (Math.abs(pPoint.getX() - nPoint[0].getX()));
		} else {
			k = (nPoint[1].getY() - nPoint[0].getY()) / (nPoint[1].getX() - nPoint[0].getX());
			b = nPoint[0].getX() * k - nPoint[0].getY();

			return (Math.abs(k * pPoint.getX() - pPoint.getY() - b) / Math.sqrt(k * k + 1));
		}
	}

	// 返回要素几何的前两个点
	public static Point[] feature_return_pxy(Feature pFeature) {
		// The geometry must have at least two vertices; otherwise List.get throws
		// IndexOutOfBoundsException. Points come back as getPoints returned them, Z included.
		Point[] piPoint = new Point[2];
		com.zenbetia.geometry.Geometry iPolyline = pFeature.getGeometry();

		List<Point> piPointList = new LinkedList<Point>();
		piPointList = iPolyline.getPoints();
		piPoint[0] = piPointList.get(0);
		piPoint[1] = piPointList.get(1);

		return piPoint;

	}

	// 特征转有序字符串数组
	public static OrderedStringMap feature_return_Att(Feature iFeature) throws EcityException {
		// Fills the map with one entry per field of the feature's class, in the class's field
		// order, each value read back as a string by field name.
		OrderedStringMap m_map = new OrderedStringMap();
		java.util.List<com.zenbetia.define.common.DbMetaField> pList = iFeature.getFeatureClass().getFields();

		for (int i = 0; i < pList.size(); i++) {
			String m_fieldname = pList.get(i).getName(); // 字段名称
			m_map.put(m_fieldname, iFeature.getStringValue(m_fieldname));
		}
		return m_map;
	}

	// 计算两点之间的距离
	public static double jslength_point(Point p1, Point p2) {
		return Math.sqrt((p1.getX() - p2.getX()) * (p1.getX() - p2.getX()) + (p1.getY() - p2.getY())
				* (p1.getY() - p2.getY()));
	}

	// 计算两直线的交点
	public static com.zenbetia.geometry.Point Jxcentre(Point l1s, Point l1e, Point l2s, Point l2e) {
		// Each line is taken as y = kx + h, with h = (xs·ye - xe·ys)/(xs - xe). For (0,0)-(2,2)
		// and (0,2)-(2,0): k1=1, h1=0, k2=-1, h2=2, giving x=(2-0)/2=1 and y=(1·2+1·0)/2=1.
		// Vertical lines are detected by exact X equality. Parallel or doubly vertical lines
		// divide by zero and yield infinite or NaN coordinates.
		Point m_point = new Point();
		if (l1s.getX() == l1e.getX()) {
			double jx_x = l1s.getX();
			double jx_y = (l2s.getY() - l2e.getY()) / (l2s.getX() - l2e.getX()) * jx_x + (l2s.getX() * l2e.getY() - l2e.getX()* l2s.getY())/ (l2s.getX() - l2e.getX());
			m_point.setX(jx_x);
			m_point.setY(jx_y);
			return m_point;
		} else if (l2s.getX() == l2e.getX()) {
			double jx_x = l2s.getX();
			double jx_y = (l1s.getY() - l1e.getY()) / (l1s.getX() - l1e.getX()) * jx_x + (l1s.getX() * l1e.getY() - l1e.getX()* l1s.getY())/ (l1s.getX() - l1e.getX());
			m_point.setX(jx_x);
			m_point.setY(jx_y);
			return m_point;
		} else {
			double k1 = (l1s.getY() - l1e.getY()) / (l1s.getX() - l1e.getX());
			double k2 = (l2s.getY() - l2e.getY()) / (l2s.getX() - l2e.getX());
			double h1 = (l1s.getX() * l1e.getY() - l1e.getX() * l1s.getY())/ (l1s.getX() - l1e.getX());
			double h2 = (l2s.getX() * l2e.getY() - l2e.getX() * l2s.getY())/ (l2s.getX() - l2e.getX());
			double jx_x = (h2 - h1) / (k1 - k2);
			double jx_y = (k1 * h2 - k2 * h1) / (k1 - k2);
			m_point.setX(jx_x);
			m_point.setY(jx_y);
			return m_point;
		}
	}

	// 已知管架的OGID返回管架属性信息。
	public static OrderedStringMap return_att_bygid(com.zenbetia.datasource.IWorkspace workspace, String gid, String Frame_code)
			throws EcityException {
		// The ogid is looked up in 管架梁 first and in 管架预留梁 only if that finds nothing; the first
		// match supplies the map. If neither class has the ogid, get(0) throws.
		OrderedStringMap m_map = new OrderedStringMap();
		IFeatureClass pGj_Feature = workspace.getFeatureClass("管架梁");
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架预留梁");
		QueryFilter filter_gjl = new QueryFilter();
		filter_gjl.setWhere("ogid='" + sqlLiteral(gid) + "'");

		List<Feature> f = pGj_Feature.search(filter_gjl);
		if (f.size() == 0) {
			f = pGjl_Feature.search(filter_gjl);
		}
		Feature pFeature = f.get(0);
		java.util.List<com.zenbetia.define.common.DbMetaField> pList = pFeature.getFeatureClass().getFields();
		for (int i = 0; i < pList.size(); i++) {
			String m_fieldname = pList.get(i).getName(); // 字段名称
			m_map.put(m_fieldname, pFeature.getStringValue(m_fieldname));
		}
		return m_map;
	}

	// 给管架梁编号和梁的ogid返回管架梁坐标
	public static java.util.ArrayList<Point> return_point_xy_gid(com.zenbetia.datasource.IWorkspace workspace, String gid,
			String Frame_code) throws EcityException {
		IFeatureClass pGj_Feature = workspace.getFeatureClass("管架梁");
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架预留梁");
		QueryFilter filter_gjl = new QueryFilter();
		QueryFilter filter_gid = new QueryFilter();
		Point p1 = null, p2 = null;
		filter_gjl.setWhere("管架编号='" + sqlLiteral(Frame_code) + "'");
		filter_gid.setWhere("ogid='" + sqlLiteral(gid) + "'");

		List<Feature> f = pGj_Feature.search(filter_gid);
		if (f.size() == 0) {
			f = pGjl_Feature.search(filter_gid);
		}

		com.zenbetia.geometry.Geometry iPolyline = f.get(0).getGeometry();
		List<com.zenbetia.geometry.Point> pPointList = new LinkedList<com.zenbetia.geometry.Point>();
		pPointList = iPolyline.getPoints();
		String pPointText = "";
		for (int i = 0; i < pPointList.size(); i++) {
			pPointText += String.valueOf((pPointList.get(i)).getX()) + "," + String.valueOf((pPointList.get(i)).getY()) + ",";
		}
		pPointText = pPointText.substring(0, pPointText.length() - 1);
		String[] mString = pPointText.split(",");
		p1 = new Point(Double.parseDouble(mString[0]), Double.parseDouble(mString[1]));
		p2 = new Point(Double.parseDouble(mString[2]), Double.parseDouble(mString[3]));
		ArrayList<Point> m_list = new ArrayList<Point>();
		m_list.add(p1);
		m_list.add(p2);
		return m_list;
	}

	// 管架梁中不存在该ogid时返回true
	public static boolean return_ISyl(com.zenbetia.datasource.IWorkspace workspace, String glCode) throws EcityException {
		// The argument is matched against ogid in 管架梁 only; both a null and an empty search result
		// count as absent.
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架梁");
		QueryFilter filter_gjl = new QueryFilter();
		filter_gjl.setWhere("ogid='" + sqlLiteral(glCode) + "'");
		List<Feature> f = pGjl_Feature.search(filter_gjl);
		boolean bISSYL = false;
		if (f == null) {
			bISSYL = true;
		} else if (f.size() == 0) {
			bISSYL = true;
		} else if (f.size() != 0) {

			bISSYL = false;
		}
		return bISSYL;
	}

	// 给管架梁编号返回管架梁坐标
	public static java.util.ArrayList<Point> return_point_xy(com.zenbetia.datasource.IWorkspace workspace, String Frame_code)
			throws EcityException {
		IFeatureClass pGj_Feature = workspace.getFeatureClass("管架梁");
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架预留梁");
		QueryFilter filter_gj = new QueryFilter();
		Point p1 = null, p2 = null;
		filter_gj.setWhere("管架编号='" + sqlLiteral(Frame_code) + "'");

		List<Feature> f = pGj_Feature.search(filter_gj);
		if (f.size() == 0) {
			f = pGjl_Feature.search(filter_gj);
		}

		com.zenbetia.geometry.Geometry iPolyline = f.get(0).getGeometry();
		List<com.zenbetia.geometry.Point> pPointList = new LinkedList<com.zenbetia.geometry.Point>();
		pPointList = iPolyline.getPoints();
		String pPointText = "";
		for (int i = 0; i < pPointList.size(); i++) {
			pPointText += String.valueOf((pPointList.get(i)).getX()) + ","+ String.valueOf((pPointList.get(i)).getY()) + ",";
		}
		pPointText = pPointText.substring(0, pPointText.length() - 1);
		String[] mString = pPointText.split(",");
		p1 = new Point(Double.parseDouble(mString[0]), Double.parseDouble(mString[1]));
		p2 = new Point(Double.parseDouble(mString[2]), Double.parseDouble(mString[3]));
		ArrayList<Point> m_list = new ArrayList<Point>();
		m_list.add(p1);
		m_list.add(p2);
		return m_list;
	}

	// 给管架梁编号和返回梁属性
	public static OrderedStringMap return_gjl_att(com.zenbetia.datasource.IWorkspace workspace, String Frame_code)
			throws EcityException {
		// Uses the first feature with this 管架编号, from 管架梁 or else 管架预留梁; when neither has one,
		// get(0) throws.
		OrderedStringMap m_map = new OrderedStringMap();
		IFeatureClass pGj_Feature = workspace.getFeatureClass("管架梁");
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架预留梁");
		QueryFilter filter_gj = new QueryFilter();
		filter_gj.setWhere("管架编号='" + sqlLiteral(Frame_code) + "'");

		List<Feature> f = pGj_Feature.search(filter_gj);
		if (f.size() == 0) {
			f = pGjl_Feature.search(filter_gj);
		}
		Feature pFeature = f.get(0);
		java.util.List<com.zenbetia.define.common.DbMetaField> pList = pFeature.getFeatureClass().getFields();
		for (int i = 0; i < pList.size(); i++) {
			String m_fieldname = pList.get(i).getName(); // 字段名称
			m_map.put(m_fieldname, pFeature.getStringValue(m_fieldname));
		}
		return m_map;
	}

	// 给管架编号返回管架立柱属性
	public static OrderedStringMap return_gjlz_att(com.zenbetia.datasource.IWorkspace workspace, String Frame_code)
			throws EcityException {
		// Reads only 管架立柱 and maps the first match's fields; no match throws at get(0).
		OrderedStringMap m_map = new OrderedStringMap();
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架立柱");
		QueryFilter filter_gj = new QueryFilter();
		filter_gj.setWhere("管架编号='" + sqlLiteral(Frame_code) + "'");

		List<Feature> f = pGjl_Feature.search(filter_gj);
		Feature pFeature = f.get(0);
		java.util.List<com.zenbetia.define.common.DbMetaField> pList = pFeature.getFeatureClass().getFields();
		for (int i = 0; i < pList.size(); i++) {
			String m_fieldname = pList.get(i).getName(); // 字段名称
			m_map.put(m_fieldname, pFeature.getStringValue(m_fieldname));
		}
		return m_map;
	}

	/**
	 * Returns every vertex as a 2D point. Each vertex adds two tokens to the text, so 3 vertices
	 * give 6 tokens and 3 points. A geometry with no vertices throws
	 * StringIndexOutOfBoundsException when the trailing comma is trimmed.
	 */
	public static java.util.LinkedList<Point> feature_lz_return_pxy(Feature pFeature) {
		java.util.LinkedList<Point> m_PointList = new LinkedList<Point>();
		com.zenbetia.geometry.Geometry iPolyline = pFeature.getGeometry();

		java.util.List<com.zenbetia.geometry.Point> pPointList = new LinkedList<com.zenbetia.geometry.Point>();
		pPointList = iPolyline.getPoints();
		String pPointText = "";
		for (int i = 0; i < pPointList.size(); i++) {
			pPointText += String.valueOf((pPointList.get(i)).getX()) + ","+ String.valueOf((pPointList.get(i)).getY()) + ",";
		}
		Point p1 = null;
		// 解析成二维点的坐标
		pPointText = pPointText.substring(0, pPointText.length() - 1);
		String[] mString = pPointText.split(",");
		int i = 0;
		if (mString.length % 2 == 0) {
			while (i < mString.length) {
				p1 = new Point(Double.parseDouble(mString[i]), Double.parseDouble(mString[i + 1]));
				i++;
				i++;
				m_PointList.add(p1);
			}
		} else {
			while (i < (mString.length - 1)) {
				p1 = new Point(Double.parseDouble(mString[i]), Double.parseDouble(mString[i + 1]));
				i++;
				i++;
				m_PointList.add(p1);
			}
		}
		return m_PointList;
	}

	// 给管架编号从管架梁和预留梁返回梁信息
	public static java.util.List<Feature> search_gjl_byNoFrame(com.zenbetia.datasource.IWorkspace workspace, String Frame_code)
			throws EcityException {
		// Every 管架梁 match comes first, followed by every 管架预留梁 match, with geometry requested for
		// both; an empty list means neither class has the code.
		IFeatureClass pGj_Feature = workspace.getFeatureClass("管架梁");
		IFeatureClass pGjl_Feature = workspace.getFeatureClass("管架预留梁");
		QueryFilter filter_gjl = new QueryFilter();
		filter_gjl.setWhere("管架编号='" + sqlLiteral(Frame_code) + "'");
		filter_gjl.setReturnGeometry(true);

		java.util.List<Feature> f1 = pGj_Feature.search(filter_gjl);
		java.util.List<Feature> f = pGjl_Feature.search(filter_gjl);
		java.util.List<Feature> f2 = new LinkedList<Feature>();
		if (f1.size() > 0) {
			for (int i = 0; i < f1.size(); i++) {
				f2.add(f1.get(i));
			}
		}
		if (f.size() > 0) {
			for (int i = 0; i < f.size(); i++) {
				f2.add(f.get(i));
			}
		}
		return f2;
	}

	/**
	 * Moves each point in place onto the line through nPoint[0] and nPoint[1], so the caller's
	 * Point objects change. With b = y0 - k·x0, the foot of the perpendicular is x = (px/k + py -
	 * b)/(k + 1/k); for y = x and P(0,2) that gives (1,1). A horizontal line keeps X and sets Y to
	 * b. A line within 0.001 of vertical keeps Y and sets X to nPoint[0]'s X.
	 */
	public static void petShapeToPoint(Point[] pPoint, Point[] nPoint) {
		double k = 0, b = 0, jx_x, jx_y;
		if (Math.abs(nPoint[0].getX() - nPoint[1].getX()) < 0.001) {
			for (int i = 0; i < pPoint.length; i++) {
				jx_x = nPoint[0].getX();
				jx_y = pPoint[i].getY();
				pPoint[i].setX(jx_x);
				pPoint[i].setY(jx_y);
			}
		} else {
			k = (nPoint[0].getY() - nPoint[1].getY()) / (nPoint[0].getX() - nPoint[1].getX());
			b = nPoint[0].getY() - (nPoint[1].getY() - nPoint[0].getY())/ (nPoint[1].getX() - nPoint[0].getX())* nPoint[0].getX();
			if (k != 0) {
				for (int i = 0; i < pPoint.length; i++) {
					jx_x = (pPoint[i].getX() / k + pPoint[i].getY() - b)/ (k + 1 / k);
					jx_y = k * jx_x + b;
					pPoint[i].setX(jx_x);
					pPoint[i].setY(jx_y);
				}
			} else {
				for (int i = 0; i < pPoint.length; i++) {
					jx_x = pPoint[i].getX();
					jx_y = k * jx_x + b;
					pPoint[i].setX(jx_x);
					pPoint[i].setY(jx_y);
					continue;
				}
			}
		}
	}

	/**
	 * Projects only pPoint[0] and pPoint[1] with the same formulas as petShapeToPoint. It puts new
	 * Point objects into the array, so the original points are left unchanged. In the
	 * near-vertical case, each point takes the X of the matching nPoint, not of nPoint[0] for
	 * both.
	 */
	public static void petShapeToLin(Point[] pPoint, Point[] nPoint) {
		double k = 0, b = 0, jx_x, jx_y;
		Point p1, p2;
		if (Math.abs(nPoint[0].getX() - nPoint[1].getX()) < 0.001) {
			p1 = new Point();
			p1.setX(nPoint[0].getX());
			p1.setY(pPoint[0].getY());
			p2 = new Point();
			p2.setX(nPoint[1].getX());
			p2.setY(pPoint[1].getY());
			pPoint[0] = p1;
			pPoint[1] = p2;
		} else {
			k = (nPoint[0].getY() - nPoint[1].getY()) / (nPoint[0].getX() - nPoint[1].getX());
			b = nPoint[0].getY() - (nPoint[1].getY() - nPoint[0].getY())/ (nPoint[1].getX() - nPoint[0].getX())* nPoint[0].getX();
			if (k != 0) {
				jx_x = (pPoint[0].getX() / k + pPoint[0].getY() - b)/ (k + 1 / k);
				jx_y = k * jx_x + b;
				p1 = new Point(jx_x, jx_y);
				jx_x = (pPoint[1].getX() / k + pPoint[1].getY() - b)/ (k + 1 / k);
				jx_y = k * jx_x + b;
				p2 = new Point(jx_x, jx_y);
				pPoint[0] = p1;
				pPoint[1] = p2;
			} else {
				jx_x = pPoint[0].getX();
				p1 = new Point(jx_x, b);
				jx_x = pPoint[1].getX();
				p2 = new Point(jx_x, b);
				pPoint[0] = p1;
				pPoint[1] = p2;
			}
		}
	}

	// 给管架编号返回管架立柱要素
	public static java.util.List<Feature> search_zl_byNoFrame(com.zenbetia.datasource.IWorkspace workspace, String Frame_code)
			throws EcityException {
		// Returns the 管架立柱 search list directly, without requesting geometry on the filter.
		IFeatureClass pFeature_zl = workspace.getFeatureClass("管架立柱");
		QueryFilter filter_zl = new QueryFilter();
		filter_zl.setWhere("管架编号='" + sqlLiteral(Frame_code) + "'");
		return pFeature_zl.search(filter_zl);
	}

	// 给管架编号从桁架横梁返回高程列表
	public static java.util.LinkedList<Double> return_height_hl(com.zenbetia.datasource.IWorkspace workspace, String FrameCode)
			throws EcityException {
		java.util.List<Feature> f = null;
		IFeatureClass pHljl_Feature = workspace.getFeatureClass("桁架横梁");
		QueryFilter filter_hljl = new QueryFilter();
		filter_hljl.setWhere("上管架编号='" + sqlLiteral(FrameCode) + "'");
		f = pHljl_Feature.search(filter_hljl);
		java.util.List<DbMetaField> pList = pHljl_Feature.getFields();
		java.util.LinkedList<String> m_list = new LinkedList<String>();
		String m_height = "";
		for (int i = 0; i <= 0; i++) {
			OrderedStringMap m_map = new OrderedStringMap();
			Feature pFeature = f.get(i);
			for (int i1 = 0; i1 < pList.size(); i1++) {
				String m_fieldname = pList.get(i1).getName(); // 字段名称
				m_map.put(m_fieldname, pFeature.getStringValue(m_fieldname));
			}
			m_height = m_map.entries.get("梁高程");
		}
		m_list.add(m_height);
		for (int i = 0; i < f.size(); i++) {
			OrderedStringMap m_map = new OrderedStringMap();
			Feature pFeature = f.get(i);
			for (int i1 = 0; i1 < pList.size(); i1++) {
				String m_fieldname = pList.get(i1).getName(); // 字段名称
				m_map.put(m_fieldname, pFeature.getStringValue(m_fieldname));
			}
			m_height = m_map.entries.get("梁高程");
			if (m_list.contains(m_height)) {
				continue;
			} else {
				m_list.add(m_height);
			}
		}
		java.util.LinkedList<Double> nm_list = new LinkedList<Double>();
		// 去掉末尾的"."后转换为数值
		for (int i = 0; i < m_list.size(); i++) {
			String m_column = m_list.get(i);
			// A trailing dot is removed before parsing, e.g. "12." becomes 12.0; other text is
			// parsed as it is.
			if (m_column.endsWith(".")) {
				Double l_HLevel = Double.valueOf(m_column.substring(0,m_column.length() - 1));
				nm_list.add(l_HLevel);
			} else {
				Double l_HLevel = Double.valueOf(m_column);
				nm_list.add(l_HLevel);
			}
		}
		return nm_list;
	}

	// 由两点构造横断面折线
	public static Polyline return_crossline(Point[] nPoint) {
		// The path runs from nPoint[1] to nPoint[0], the same order as the section query line in
		// corrFindFrame, and it holds the caller's Point objects themselves.
		Polyline m_linestring = new Polyline();
		com.zenbetia.geometry.Point pPoint1 = new Point();
		pPoint1 = nPoint[0];
		com.zenbetia.geometry.Point pPoint2 = new Point();
		pPoint2 = nPoint[1];
		LinkedList<Point> pPointList = new LinkedList<Point>();
		pPointList.add(pPoint2);
		pPointList.add(pPoint1);
		Path pPath = new Path();
		pPath.setPointArray(pPointList);

		LinkedList<Path> pPathList = new LinkedList<Path>();
		pPathList.add(pPath);
		m_linestring.setPaths(pPathList);
		return m_linestring;
	}

	// 返回由X方向总宽度、柱高和柱底高程组成的点
	public static Point return_gjl_xyrange(ProfileData[] adPtProfileData, int iSegCount, Feature nFeature) throws EcityException {
		
		// 求X方向的最大范围，最小位置进行比较。
		double min_x = adPtProfileData[0].startPoints[0].getX();
		double max_x = adPtProfileData[0].startPoints[1].getX();
		for (int i = 0; i < iSegCount; i++) {
			if (min_x > adPtProfileData[i].startPoints[0].getX()) {
				min_x = adPtProfileData[i].startPoints[0].getX();
			}
			if (max_x < adPtProfileData[i].startPoints[1].getX()) {
				max_x = adPtProfileData[i].startPoints[1].getX();
			}
		}

		// 总的宽度范围
		Point p_range = new Point();
		p_range.setX(max_x - min_x); // X方向的最大范围
									
		// 取柱底和柱顶高程
		OrderedStringMap MAtt = new OrderedStringMap();
		MAtt=feature_return_Att(nFeature);
		String FrameLow = MAtt.entries.get("柱底高程");
		String FrameHigh = MAtt.entries.get("柱顶高程");

		// If either elevation is blank after trimming, both Y and Z become 10 instead of being
		// parsed.
		if (FrameLow.trim().equals("") || FrameHigh.trim().equals("")) {
			p_range.setY(10);
			p_range.setZ(10);
		} else {

			double nResultSize = 0, nheight = 0;
			nheight = Double.valueOf(FrameHigh);
			nResultSize = Double.valueOf(FrameLow);
			p_range.setY(nheight - nResultSize);
			p_range.setZ(nResultSize);
		}

		return p_range;
	}

	/**
	 * objName is compared with ==, so a branch runs only when the caller passes the same String
	 * instance as the literal; an equal string built at run time produces empty output. Keys
	 * become element names as they are and values go through Vsection.escapeXml. Any exception,
	 * such as a "lin" map with fewer than five keys, is swallowed and the partial text is
	 * returned.
	 */
	public static String convert_to_XML(OrderedStringMap nMap, String objName) {
		StringBuilder XMLString = new StringBuilder();
		try {
			if (objName == "lin")// 代表管线 ，
			{
				// For "lin", the first five keys in key order become direct elements and the rest
				// go inside LinAtt. This output ends with </LinAtt> and does not close LinInfo.
				XMLString.append("<LinInfo>");
				java.util.Set<String> mSet = nMap.entries.keySet();
				Object[] m_keyArray = mSet.toArray();

				for (int i = 0; i < 5; i++) {
					if (nMap.entries.get(m_keyArray[i].toString()) == null|| nMap.entries.get(m_keyArray[i].toString()).length() == 0) {
						XMLString.append("<" + m_keyArray[i].toString() + "/>");
					} else {
						XMLString.append("<"+m_keyArray[i].toString()+ ">" + Vsection.escapeXml(nMap.entries.get(m_keyArray[i].toString())) + "</"+ m_keyArray[i].toString() + ">");
					}
				}
				XMLString.append("<LinAtt>");
				for (int i = 5; i < nMap.entries.size(); i++) {
					if (nMap.entries.get(m_keyArray[i].toString()) == null|| nMap.entries.get(m_keyArray[i].toString()).length() == 0) {
						XMLString.append("<" + m_keyArray[i].toString() + "/>");
					} else {
						XMLString.append("<"+m_keyArray[i].toString()+ ">" + Vsection.escapeXml(nMap.entries.get(m_keyArray[i].toString())) + "</"+ m_keyArray[i].toString() + ">");
					}
				}
				XMLString.append("</LinAtt>");
			}
			if (objName == "linframe" || objName == "wkline") {
				XMLString.append("<LinInfo>");
				java.util.Set<String> mSet = nMap.entries.keySet();
				Object[] m_keyArray = mSet.toArray();

				for (int i = 0; i < nMap.entries.size(); i++) {
					if (nMap.entries.get(m_keyArray[i].toString()) == null|| nMap.entries.get(m_keyArray[i].toString()).length() == 0) {
						XMLString.append("<" + m_keyArray[i].toString() + "/>");
					} else {
						XMLString.append("<"+m_keyArray[i].toString()+ ">" + Vsection.escapeXml(nMap.entries.get(m_keyArray[i].toString())) + "</"+ m_keyArray[i].toString() + ">");
					}

				}

				XMLString.append("</LinInfo>");

			}
			// The net branch wraps the entries and the map's prefix in NetAtt, then appends
			// </LinInfo> without opening it.
			if (objName == "net")// 代表管线支线 ，
			{
				XMLString.append("<NetAtt>");
				java.util.Set<String> mSet = nMap.entries.keySet();
				Object[] m_keyArray = mSet.toArray();

				for (int i = 0; i < nMap.entries.size(); i++) {
					if (nMap.entries.get(m_keyArray[i].toString()) == null|| nMap.entries.get(m_keyArray[i].toString()).length() == 0) {
						XMLString.append("<" + m_keyArray[i].toString() + "/>");
					} else {
						XMLString.append("<"+m_keyArray[i].toString()+ ">" + Vsection.escapeXml(nMap.entries.get(m_keyArray[i].toString())) + "</"+ m_keyArray[i].toString() + ">");
					}
				}
				XMLString.append("<NetName>");
				XMLString.append(nMap.prefix);
				XMLString.append("</NetName>");
				XMLString.append("</NetAtt>");
				XMLString.append("</LinInfo>");
			}
			if (objName == "wkpoint") {

				XMLString.append("<AnnInfo>");

				java.util.Set<String> mSet = nMap.entries.keySet();
				Object[] m_keyArray = mSet.toArray();
				for (int i = 0; i < nMap.entries.size(); i++) {
					if (nMap.entries.get(m_keyArray[i].toString()) == null|| nMap.entries.get(m_keyArray[i].toString()).length() == 0) {
						XMLString.append("<" + m_keyArray[i].toString() + "/>");
					} else {
						XMLString.append("<"+m_keyArray[i].toString()+ ">" + Vsection.escapeXml(nMap.entries.get(m_keyArray[i].toString())) + "</"+ m_keyArray[i].toString() + ">");
					}
				}
				XMLString.append("</AnnInfo>");
			}

		} catch (Exception e) {
		}

		return XMLString.toString();

	}

	/**
	 * Builds the same layout as convert_to_XML, with the same == test on objName, but walks the
	 * keys directly and catches nothing. For "lin", LinAtt opens after the fifth key. Seven keys
	 * give five elements, <LinAtt>, two elements and </LinAtt>. With fewer than five keys, only
	 * the closing </LinAtt> is written.
	 */
	public static String convert_to_String(OrderedStringMap nMap, String objName) {
		StringBuilder XMLString = new StringBuilder(200);
		if (objName == "lin")// 代表管线 ，
		{
			XMLString.append("<LinInfo>");
			int i = 0;
			for (String key1 : nMap.entries.keySet()) {
				String nVallue = nMap.entries.get(key1);
				if (nVallue == null|| nVallue.length() == 0) {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append("/>");
				} else {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append(">");
					XMLString.append(Vsection.escapeXml(nVallue));
					XMLString.append("</");
					XMLString.append(key1);
					XMLString.append(">");
				}
				i++;
				if (i == 5) {
					XMLString.append("<LinAtt>");
				}
			}
			XMLString.append("</LinAtt>");
		}
		if (objName == "linframe" || objName == "wkline") {
			XMLString.append("<LinInfo>");
			for (String key1 : nMap.entries.keySet()) {
				String nVallue = nMap.entries.get(key1);
				if (nVallue == null|| nVallue.length() == 0) {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append("/>");
				} else {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append(">");
					XMLString.append(Vsection.escapeXml(nVallue));
					XMLString.append("</");
					XMLString.append(key1);
					XMLString.append(">");
				}
			}

			XMLString.append("</LinInfo>");

		}
		if (objName == "net")// 代表管线支线 ，
		{
			XMLString.append("<NetAtt>");
			for (String key1 : nMap.entries.keySet()) {
				String nVallue = nMap.entries.get(key1);
				if (nVallue == null|| nVallue.length() == 0) {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append("/>");
				} else {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append(">");
					XMLString.append(Vsection.escapeXml(nVallue));
					XMLString.append("</");
					XMLString.append(key1);
					XMLString.append(">");
				}
			}
			XMLString.append("<NetName>");
			XMLString.append(nMap.prefix);
			XMLString.append("</NetName>");
			XMLString.append("</NetAtt>");
			XMLString.append("</LinInfo>");
		}
		if (objName == "wkpoint") {

			XMLString.append("<AnnInfo>");
			for (String key1 : nMap.entries.keySet()) {
				String nVallue = nMap.entries.get(key1);
				if (nVallue == null|| nVallue.length() == 0) {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append("/>");
				} else {
					XMLString.append("<");
					XMLString.append(key1);
					XMLString.append(">");
					XMLString.append(Vsection.escapeXml(nVallue));
					XMLString.append("</");
					XMLString.append(key1);
					XMLString.append(">");
				}
			}
			XMLString.append("</AnnInfo>");
		}
		return XMLString.toString();
	}

}
