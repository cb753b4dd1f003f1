/*
 * Builds the drawing data for a pipe cross-section cut along the segment between two points. A
 * CrossPrj overload stores the workspace, the two section ends, the drawing size and an optional
 * frame number in fields, then runs CrossFrame (only when a frame number is set) and CrossNet1, in
 * that order in the first two overloads, followed by CrossRage. CrossFrame turns the frame's
 * girder and pole records into outline segments and, when it gets that far, sets xy_scale, X_ and
 * Y_. CrossNet1 then uses that scale and those offsets to place each crossing pipe as a circle at
 * its signed distance along the section and its mean centre elevation. CrossRage adds the sheet
 * border, title-block lines, a direction marker and three labels. Results go into the public
 * OrderedStringMap lists and maps, whose lists are only appended to, and convert_toString
 * serialises them into one XML-style string.
 */
package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One instance carries a single section run: CrossPrj fills the private fields, and the computing
 * methods read and overwrite them, so calls on one instance depend on what earlier calls left
 * behind, such as frameNo, xy_scale, X_, Y_ and the output lists.
 */
public class CorrCroHClass {

	/**
	 * Set only by the CrossPrj overloads; CrossNet1, CrossFrame and the frame attribute helpers
	 * read every table and feature class through it, so they need a CrossPrj call first.
	 */
	private IWorkspace workspace;

	/**
	 * The two section ends, stored as the caller's own Point objects from pnt[0] and pnt[1];
	 * getLeftEnd picks the one with smaller X as the origin for signed distances.
	 */
	private Point endPoints[] = new Point[2];
	/**
	 * X holds spec.height and Y holds spec.width; drawing positions add margins of 20% of X and
	 * 10% of Y, and CrossRage lays out the border and title block as fractions of both.
	 */
	private Point size;
	private Point outline[] = new Point[5];
	private String annotation;
	/**
	 * CrossNet1 returns early without rebuilding lines only when index 3 is negative and no pipe
	 * crossed; the constructor and the first two CrossPrj overloads set it to -1, and the third
	 * may replace the whole array with the caller's.
	 */
	private double[] limits = new double[4];
	/**
	 * Distance between the section midpoint and the midpoint of the girder nearest to it, rounded
	 * to three decimals by CrossFrame and printed in the 距离 label; CrossPrj resets it to 0 first.
	 */
	private double distance;
	/**
	 * Crossing pipes found by the last CrossNet1 call, in search order, each with its drawing
	 * centre, scaled radius, feature, layer name in tag and the parsed 伴热管根数 in flag; lineCount is
	 * its length.
	 */
	private FeatureRef lines[];
	private int lineCount = 0;

	/**
	 * Set by CrossFrame from corrGetGirderHeight, so it holds -1 when the needed frame attributes
	 * are blank.
	 */
	private double girderHeight;
	/**
	 * Pole width from corrGetPoleWidth in model units while girders are filtered, then multiplied
	 * by xy_scale inside CrossFrame before the pole rectangles are drawn, and left in that scaled
	 * form.
	 */
	private double poleWidth;
	private TextHolder frames[];
	/**
	 * Frame number; empty means no frame, so CrossFrame is skipped and CrossNet1 derives its own
	 * scale with computeScale. The second and third CrossPrj overloads set it only from a
	 * non-empty mstr, so an earlier value survives otherwise.
	 */
	private String frameNo;

	public static final double PI = 3.14159;

	/**
	 * Scale from model units to drawing units, set by CrossFrame through justscale; CrossNet1
	 * applies it to pipe radii and, when a frame number is set, to pipe positions.
	 */
	public double xy_scale;
	/**
	 * Shift applied before scaling: CrossFrame sets it to minus the smallest girder start X, so
	 * the leftmost girder lands at the left margin.
	 */
	public double X_;
	/**
	 * Vertical shift applied before scaling: CrossFrame sets it to minus the Z of the point from
	 * Transect.return_gjl_xyrange, so that elevation maps to the bottom margin.
	 */
	public double Y_;

	public LinkedList<OrderedStringMap> AttofFrame; // 管架
	/**
	 * Keyed 0 to lineCount-1 in the order of lines, sharing keys with net_info; convert_toString
	 * walks both by these indices, so the keys have to stay contiguous from 0.
	 */
	public Map<Integer, OrderedStringMap> lin_info; // 断面-管线
	public Map<Integer, OrderedStringMap> net_info; // 断面-管网
	public LinkedList<OrderedStringMap> Wkl_list; // 断面-外框线
	public LinkedList<OrderedStringMap> Wkd_list; // 断面-外框点

	public CorrCroHClass() {
		// A negative limits[3] means no limit was supplied; CrossNet1 checks it before giving up
		// on an empty search.
		limits[3] = -1;
		girderHeight = 0;
		frameNo = "";
		size = new Point();
		AttofFrame = new LinkedList<>();
		lin_info = new HashMap<>();
		net_info = new HashMap<>();
		Wkl_list = new LinkedList<>();
		Wkd_list = new LinkedList<>();
	}

	// / <summary>
	// / 管线
	// / </summary>
	public short CrossNet1() {
		return 0;
	}

	/**
	 * Collects the pipes crossing the section into lines and, for a non-zero flag, also fills
	 * lin_info and net_info. For every layer whose metadata type is 4, apart from those whose
	 * trimmed name contains 桥架, it searches <layer>_lin with the section polyline. Each hit is
	 * placed at its signed distance from getLeftEnd and at the mean 管中心点高程 of its two end nodes,
	 * both shifted and scaled into drawing units. Every return path gives 1.
	 */
	public short CrossNet1(int flag) throws EcityException {
		LinkedList<FeatureRef> linss;
		linss = new LinkedList<FeatureRef>();

		// Layer names come from workspace metadata; the tables are then found by suffixing _lin,
		// _nod and _net to them.
		List<DbMetaInfo> metaInfos = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		DbMetaInfo meta = new DbMetaInfo();
		LinkedList<String> listName = new LinkedList<>();
		for (int i = 0; i < metaInfos.size(); i++) {
			meta = metaInfos.get(i);
			if (meta.getType() == 4)
				listName.add(meta.getLayername());
		}
		for (int i = 0; i < listName.size(); i++) {
			String layername = listName.get(i);
			if (layername.trim().contains("桥架"))
				continue;

			IFeatureClass lin_fc = workspace.getFeatureClass((layername + "_lin"));

			QueryFilter qf = new QueryFilter();
			// The filter geometry is the two-point section polyline from return_crossline; a fresh
			// filter is built for each layer.
			qf.setGeometry(return_crossline(endPoints));
			qf.setReturnGeometry(true);

			List<Feature> linFeatureList = lin_fc.search(qf);
			for (int j = 0; j < linFeatureList.size(); j++) {

				Feature lin = linFeatureList.get(j);
				Point prjPoint[];
				// Only the first two points returned are used; Transect.Jxcentre combines them
				// with both section ends to give the point measured along the section.
				prjPoint = Transect.feature_return_pxy(lin);
				Point p1 = prjPoint[0];
				Point p2 = prjPoint[1];

				Point cPoint = Transect.Jxcentre(endPoints[0], endPoints[1], p1, p2);
				double r;
				String temp = lin.getStringValue("管径");
				// The diameter text is divided by 1000, so "300" gives 0.3; blank, missing or
				// unparsable text falls back to 0.1 and prints a message naming the layer and the
				// feature OID.
				if (temp != null && !temp.isEmpty()) {
					try {
						r = Double.parseDouble(temp) / 1000;
					} catch (NumberFormatException e) {
						r = 0.1;
						String str = String.format("net:%s,line gid:%d diameter is error ", layername, lin.getOID());
						System.out.println(str);
					}

				} else {
					r = 0.1;
					String str = String.format("net:%s,line gid:%d diameter is null ", layername, lin.getOID());
					System.out.println(str);
				}

				// The radius is scaled by xy_scale here, while the local scale chosen below is
				// applied only to the centre position.
				r = r * xy_scale;

				int fengeng = 0;
				temp = lin.getStringValue("伴热管根数");
				// Unlike the diameter, a non-integer 伴热管根数 is not caught, so Integer.parseInt
				// throws NumberFormatException out of the method.
				if (temp != null && !temp.trim().equals(""))
					fengeng = Integer.parseInt(temp);
				double scale = xy_scale;

				Point newcenter = new Point();

				// Signed distance along the section: the straight distance from the left end,
				// negated when the point lies left of it. With the left end at (0,0), a point at
				// (3,4) gives 5 and one at (-3,4) gives -5.
				double deltaY = cPoint.getY() - getLeftEnd().getY();
				double deltaX = cPoint.getX() - getLeftEnd().getX();
				double dist = Math.sqrt(deltaY * deltaY + deltaX * deltaX);
				if (deltaX < 0)
					dist = -dist;

				// Without a frame number, computeScale sizes the drawing from the section extent
				// instead of using the xy_scale set by CrossFrame.
				if (frameNo.equals("")) {
					scale = computeScale();
				}
				double X0 = size.getX() * 0.2;
				double Y0 = size.getY() * 0.1;
				// X = (dist + X_) * scale + 20% of size X; for dist 5, X_ 2, scale 10 and size X
				// 100 that is 70 + 20 = 90.
				newcenter.setX((dist + X_) * scale + X0);
				ITableClass node_tc = workspace.getTableClass(layername + "_nod");
				Record node = new Record();
				int stid = lin.getIntValue("stnod");
				// Both end nodes are looked up by the line's stnod and ednod ids in <layer>_nod;
				// an elevation that is null or not numeric makes Double.parseDouble throw.
				node = node_tc.getRecord(stid);
				String zhong1 = node.getStringValue("管中心点高程");
				int edid = lin.getIntValue("ednod");
				node = node_tc.getRecord(edid);
				String zhong2 = node.getStringValue("管中心点高程");
				// The centre height is the mean of the two node elevations, so 10.2 and 10.6 give
				// 10.4, then mapped like X with Y_ and a 10% margin.
				double zhong = (Double.parseDouble(zhong1) + Double.parseDouble(zhong2)) / 2;
				newcenter.setY((zhong + Y_) * scale + Y0);
				FeatureRef ft = new FeatureRef();
				ft.anchor.point = newcenter;
				ft.anchor.radius = r;
				ft.feature = lin;
				ft.tag = layername;
				ft.flag = fengeng;
				linss.add(ft);
			}
		}
		lineCount = linss.size();

		// Returns before lines is rebuilt, so lines keeps its previous array while lineCount is
		// already 0.
		if (limits[3] < 0 && lineCount <= 0) {
			return 1;
		}
		if (lines != null) {
			lines = null;
		}
		lines = new FeatureRef[lineCount];
		for (int i = 0; i < linss.size(); i++) {
			lines[i] = new FeatureRef();
			lines[i] = linss.get(i);
		}
		// flag 0 only refreshes lines; the attribute maps are built only for a non-zero flag.
		if (flag == 0) {
			return 1;
		}
		// Caches, per layer name, the output field list of <layer>_lin so getOutFields runs once
		// per layer.
		Map<String, LinkedList<String>> map = new HashMap<String, LinkedList<String>>();

		for (int i = 0; i < lineCount; i++) {
			LinkedList<String> linslist;
			String name = lines[i].tag;
			if (map.containsKey(name)) {
				linslist = map.get(name);
			} else {
				IFeatureClass lin_fc = workspace.getFeatureClass(name + "_lin");
				String lineAtts = lin_fc.getOutFields("", true);
				String[] strings = lineAtts.split(",");
				linslist = new LinkedList<String>();
				// The comma-split field list loses its final piece, so only the earlier names are
				// copied into linInfo.
				for (int j = 0; j < strings.length - 1; j++) {
					linslist.add(strings[j]);
				}
				map.put(name, linslist);
			}

			OrderedStringMap linInfo = new OrderedStringMap();
			// gid is 1-based and follows the position in lines, not the feature OID.
			linInfo.put("gid", String.valueOf(i + 1));
			linInfo.put("color", "RGB(255,0,0)");
			linInfo.put("centerX", lines[i].anchor.point.getX() + "");
			linInfo.put("centerY", lines[i].anchor.point.getY() + "");
			linInfo.put("rad", lines[i].anchor.radius + "");
			OrderedStringMap attLine = new OrderedStringMap();
			attLine = Transect.feature_return_Att(lines[i].feature);
			double thickness = 0.0;
			String temp = attLine.entries.get("保温层厚");
			// A blank 保温层厚 leaves the thickness at 0; any other text must parse as a double or the
			// method throws.
			if (temp.trim().length() > 0) {
				thickness = Double.valueOf(temp.trim());
			}
			for (int j = 0; j < linslist.size(); j++) {
				String attName = linslist.get(j);
				linInfo.put(attName, attLine.entries.get(attName));
			}
			// lin_info and net_info get the same key i, which pairs each pipe's line attributes
			// with its network record.
			this.lin_info.put(i, linInfo);

			String pipeid = attLine.entries.get("pipeid");
			// The pipeid attribute must parse as a long; it selects the record in <layer>_net,
			// every field of which is copied into AttNet with the layer name as prefix.
			long id = Long.parseLong(pipeid);
			ITableClass tc = workspace.getTableClass(lines[i].tag + "_net");
			List<AttField> attFields = tc.getFields();
			Record net = new Record();
			net = tc.getRecord(id);
			OrderedStringMap AttNet = new OrderedStringMap();
			for (int j = 0; j < attFields.size(); j++) {
				String colname = attFields.get(j).getColname();
				AttNet.put(colname, net.getStringValue(colname));
			}
			AttNet.prefix = lines[i].tag;
			this.net_info.put(i, AttNet);

			double rr = lines[i].anchor.radius - thickness * 0.5;
			Point p1;
			if (lines[i].flag > 0 && lines[i].flag == 1) {
				p1 = new Point();
				p1.setX(lines[i].anchor.point.getX() - rr * Math.sin(PI / 3));
				p1.setY(lines[i].anchor.point.getY() - rr * Math.cos(PI / 3));
			}

		}

		return 1;
	}

	// / <summary>
	// / 管线进行由近至远排序
	// / </summary>
	public void SortData() {
		// Bubble-sorts lines in place by Transect.SegmentLength from the section ends to each
		// centre, ascending. Adjacent entries swap whenever the first is not strictly smaller, so
		// equal distances swap too and their order is not kept. Fewer than two lines return at
		// once; one Point p is reused for both measurements, which is why its X and Y are
		// rewritten before each call.
		Point p = new Point();
		if (lineCount < 2)
			return;

		FeatureRef[] pLuds = lines;
		for (int i = lineCount - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				p.setX(pLuds[j].anchor.point.getX());
				p.setY(pLuds[j].anchor.point.getY());
				double q = Transect.SegmentLength(endPoints, p);
				p.setX(pLuds[j + 1].anchor.point.getX());
				p.setY(pLuds[j + 1].anchor.point.getY());

				double n = Transect.SegmentLength(endPoints, p);
				if (!(q < n)) {
					FeatureRef u = pLuds[j];
					pLuds[j] = pLuds[j + 1];
					pLuds[j + 1] = u;
				}
			}
		}
		lines = pLuds;
	}

	// / <summary>
	// / 由断面两端点构造断面线
	// / </summary>
	public Polyline return_crossline(Point[] point) {

		// Returns a one-path polyline running from point[1] to point[0], holding the caller's
		// Point objects themselves rather than copies.
		Polyline crossline = new Polyline();
		Point p1 = new Point();
		p1 = point[0];
		Point p2 = new Point();
		p2 = point[1];
		List<Point> list = new LinkedList<>();
		list.add(p2);
		list.add(p1);
		Path path = new Path();
		path.setPointArray(list);
		List<Path> LinePath = new LinkedList<>();
		LinePath.add(path);

		crossline.setPaths(LinePath);
		return crossline;
	}

	// / <summary>
	// / 由两端点构造包围断面线的矩形面
	// / </summary>
	public Polygon return_polygon(Point[] point) {
		// Returns a closed five-point ring around the segment, widened by 1 unit on each side.
		// When getangle_coline reports a steep line the offset is along X, otherwise along Y; ends
		// (0,0) and (0,10) give (-1,0), (1,0), (1,10), (-1,10) and back to the first point, which
		// is the same object.
		Point p[] = new Point[5];

		// 1：断面线更接近竖直方向
		int i = getangle_coline(point);

		if (i == 1) {
			// 沿X方向两侧各偏移1
			p[0] = new Point(point[0].getX() - 1, point[0].getY());
			p[1] = new Point(point[0].getX() + 1, point[0].getY());
			p[2] = new Point(point[1].getX() + 1, point[1].getY());
			p[3] = new Point(point[1].getX() - 1, point[1].getY());
			p[4] = p[0];
		} else {
			// 沿Y方向两侧各偏移1
			p[0] = new Point(point[0].getX(), point[0].getY() - 1);
			p[1] = new Point(point[0].getX(), point[0].getY() + 1);
			p[2] = new Point(point[1].getX(), point[1].getY() + 1);
			p[3] = new Point(point[1].getX(), point[1].getY() - 1);
			p[4] = p[0];
		}

		Polygon polygon = new Polygon();

		List<Point> list = new LinkedList<Point>();
		for (int j = 0; j < 5; j++) {
			list.add(p[j]);
		}

		Ring ring = new Ring();
		ring.setPointArray(list);

		List<Ring> listring = new LinkedList<Ring>();
		listring.add(ring);
		polygon.setRings(listring);
		return polygon;
	}

	// / <summary>
	// / 管架
	// / </summary>
	public short CrossFrame() throws EcityException {
		// Builds girder and pole outlines for frameNo and sets the scale and offsets later used by
		// CrossNet1. It returns 0 when no girder feature matches the frame number, and 1 early
		// when no pole feature matches, before xy_scale, X_ and Y_ are touched. Otherwise girders
		// parallel to the one nearest the section midpoint become four segments each, and each
		// pole four more, all appended to AttofFrame.
		Feature mFeature = null;

		double minY = 1000, maxY = -20;
		Point crossCenter;
		crossCenter = new Point();
		// Section midpoint; the girder whose own midpoint lies nearest to it becomes the reference
		// for direction and for distance.
		crossCenter.setX((endPoints[0].getX() + endPoints[1].getX()) / 2);
		crossCenter.setY((endPoints[0].getY() + endPoints[1].getY()) / 2);
		List<Feature> gjl = Transect.search_gjl_byNoFrame(workspace, frameNo);
		if (gjl.size() == 0)
			return 0;

		ArrayList<String> GIDs = new ArrayList<>();
		mFeature = gjl.get(0);
		Point[] pxy = Transect.feature_return_pxy(mFeature);
		Point center = new Point(0.5 * (pxy[0].getX() + pxy[1].getX()), 0.5 * (pxy[0].getY() + pxy[1].getY()));
		double minLength = Transect.JSLength(center, crossCenter);
		OrderedStringMap Att = new OrderedStringMap();
		Att = Transect.feature_return_Att(mFeature);
		String First_gid;
		First_gid = Att.entries.get("ogid");
		GIDs.add(Att.entries.get("ogid"));

		for (int i = 1; i < gjl.size(); i++) {
			mFeature = gjl.get(i);
			pxy = Transect.feature_return_pxy(mFeature);
			center = new Point(0.5 * (pxy[0].getX() + pxy[1].getX()), 0.5 * (pxy[0].getY() + pxy[1].getY()));
			Att = new OrderedStringMap();
			Att = Transect.feature_return_Att(mFeature);
			// A strictly smaller distance is needed to replace the choice, so on a tie the earlier
			// girder stays the reference.
			if (minLength > Transect.JSLength(center, crossCenter)) {
				minLength = Transect.JSLength(center, crossCenter);
				First_gid = Att.entries.get("ogid");
			}
			GIDs.add(Att.entries.get("ogid"));

		}
		ArrayList<Point> q = Transect.return_point_xy_gid(workspace, First_gid, frameNo);
		// The reference girder's points come from return_point_xy_gid by its ogid; only the first
		// two set its direction.
		double dx1 = q.get(0).getX() - q.get(1).getX();
		double dy1 = q.get(0).getY() - q.get(1).getY();
		// Unit direction of the reference girder; for points (3,4) and (0,0) it is (0.6,0.8). Two
		// equal points give a zero length and NaN components.
		double r1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
		double x1 = dx1 / r1;
		double y1 = dy1 / r1;

		for (int i = 0; i < GIDs.size(); i++) {
			ArrayList<Point> p = Transect.return_point_xy_gid(workspace, GIDs.get(i), frameNo);

			double dx = p.get(0).getX() - p.get(1).getX();
			double dy = p.get(0).getY() - p.get(1).getY();
			double r = Math.sqrt(dx * dx + dy * dy);
			double x = dx / r, y = dy / r;
			// A girder stays only when neither absolute component of the reference exceeds the
			// girder's by more than 0.001. Reference (0.6,0.8) against a girder (0.8,0.6) fails on
			// Y and is removed; a girder running the opposite way, (-0.6,-0.8), stays.
			if (!((Math.abs(x1) - Math.abs(x) > 0.001) || ((Math.abs(y1) - Math.abs(y)) > 0.001)))
				continue;
			// Decrementing i after removal makes the next pass look at the element that slid into
			// this index.
			GIDs.remove(i--);
		}
		TextHolder[] Fms = new TextHolder[GIDs.size()];
		frames = new TextHolder[GIDs.size()];

		for (int i = 0; i < GIDs.size(); i++) {
			Fms[i] = new TextHolder();
			Fms[i].text = GIDs.get(i);
		}
		String gjlbh = frameNo;

		List<Feature> map = Transect.search_zl_byNoFrame(workspace, gjlbh);

		// Both are read from the frame's attributes; the pole width is chosen for a section angle
		// of 0 degrees.
		girderHeight = corrGetGirderHeight(frameNo);
		poleWidth = corrGetPoleWidth(frameNo, 0.0);

		Point tempPoint;
		LinkedList<Point> zzPonitLinkedList = new LinkedList<Point>();

		int ci = 0;

		if (map.size() == 0) {
			return 1;
		}

		else {
			for (int i = 0; i < map.size(); i++) {
				Feature feature = map.get(i);
				List<Point> list = Transect.feature_lz_return_pxy(feature);

				// Only the first point of each pole feature is kept as its position.
				tempPoint = list.get(0);
				zzPonitLinkedList.add(tempPoint);
			}
		}

		// 若找到4个柱子，则筛选相隔很近的柱子
		if (map.size() == 4) {
			Point[] zzpoint = new Point[4];
			for (int i = 0; i < zzPonitLinkedList.size(); i++)
				zzpoint[i] = new Point();
			for (int i = 0; i < zzPonitLinkedList.size(); i++)
				zzpoint[i] = zzPonitLinkedList.get(i);
			Transect.petShapeToPoint(zzpoint, endPoints);

			LinkedList<Point> list = new LinkedList<Point>(); // 断面图上的柱子集合
			for (int i = 0; i < 4; i++)
				list.add(zzpoint[i]);

			// 筛选在断面图上相隔很近的柱子
			for (int first = 0; first < list.size(); first++) {
				for (int second = first + 1; second < list.size(); second++) {
					if ((getangle_coline(endPoints) == 1)
							&& (Math.abs(list.get(first).getY() - list.get(second).getY()) < poleWidth)) {
						list.remove(second);
						map.remove(second--);
					}

					if ((getangle_coline(endPoints) == 0)
							&& (Math.abs(list.get(first).getX() - list.get(second).getX()) < poleWidth)) {
						list.remove(second);
						map.remove(second--);

					}
				}

			}

		}

		// The pattern keeps three decimals, so 12.34567 becomes 12.346 before being parsed back
		// into distance.
		DecimalFormat decimalFormat = new DecimalFormat("#.000");
		ArrayList<Point> array = new ArrayList<Point>();
		array = Transect.return_point_xy_gid(workspace, First_gid, frameNo);
		Point point_gjl = new Point();
		Point point_guanjia = new Point();
		point_guanjia.setX(0.5 * (array.get(0).getX() + array.get(1).getX()));
		point_guanjia.setY(0.5 * (array.get(0).getY() + array.get(1).getY()));
		point_gjl.setX(0.5 * (endPoints[0].getX() + endPoints[1].getX()));
		point_gjl.setY(0.5 * (endPoints[0].getY() + endPoints[1].getY()));

		// Straight-line distance between the section midpoint and the reference girder's midpoint,
		// re-read through return_point_xy_gid.
		distance = Math.sqrt((point_gjl.getX() - point_guanjia.getX()) * (point_gjl.getX() - point_guanjia.getX())
				+ (point_gjl.getY() - point_guanjia.getY()) * (point_gjl.getY() - point_guanjia.getY()));

		distance = Double.valueOf(decimalFormat.format(distance));

		ProfileData s[] = new ProfileData[GIDs.size()];

		for (int i = 0; i < GIDs.size(); i++) {
			if (Fms[i].text.length() > 0) {
				girderHeight = corrGetGirderHeight(frameNo);
				// angle holds the girder height: the bottom edge is drawn that far below the
				// girder elevation and the top edge back at it.
				double angle = girderHeight;
				Point[] p0 = new Point[2];
				p0[0] = new Point();
				p0[1] = new Point();
				Point[] p1 = new Point[2];
				p1[0] = new Point();
				p1[1] = new Point();
				s[ci] = new ProfileData();
				Point pu;
				// Girder points for this gid; its first and last points, not just the first two,
				// give the two ends.
				ArrayList<Point> p = Transect.return_point_xy_gid(workspace, Fms[i].text, frameNo);

				p0[0].setX(p.get(0).getX());
				p0[0].setY(p.get(0).getY());
				p0[1].setX(p.get(p.size() - 1).getX());
				p0[1].setY(p.get(p.size() - 1).getY());
				Transect.petShapeToLin(p0, endPoints);

				// return_ISyl decides the colour later: false draws this girder blue, true red.
				s[ci].visible = Transect.return_ISyl(workspace, Fms[i].text);

				OrderedStringMap k = new OrderedStringMap();
				k = Transect.return_att_bygid(workspace, Fms[i].text, frameNo);
				// A positive 梁高程 overrides the Z of the girder's first and last points; zero or
				// negative keeps the stored Z. The text must parse as a double.
				double gh = Double.valueOf(k.entries.get("梁高程"));
				if (gh > 0)

				{
					p.get(0).setZ(gh);
					p.get(p.size() - 1).setZ(gh);
				}

				// Each girder end becomes a signed distance from the section's left end, the same
				// way CrossNet1 places pipes.
				p0[0].setX(p0[0].getX() - getLeftEnd().getX());
				p0[1].setX(p0[1].getX() - getLeftEnd().getX());
				p0[0].setY(p0[0].getY() - getLeftEnd().getY());
				p0[1].setY(p0[1].getY() - getLeftEnd().getY());
				double d1 = Math.sqrt(p0[0].getX() * p0[0].getX() + p0[0].getY() * p0[0].getY());
				double d2 = Math.sqrt(p0[1].getX() * p0[1].getX() + p0[1].getY() * p0[1].getY());
				if (p0[0].getX() < 0)
					d1 = -d1;
				if (p0[1].getX() < 0)
					d2 = -d2;
				p0[0].setX(d1);
				p0[1].setX(d2);
				p0[0].setY(p.get(0).getZ() - angle);
				p0[1].setY(p.get(p.size() - 1).getZ() - angle);
				pu = new Point();
				// Orders the two ends so index 0 is the leftmost by section distance.
				if (p0[0].getX() > p0[1].getX()) {
					pu = p0[0];
					p0[0] = p0[1];
					p0[1] = pu;
				}

				// 梁顶端点
				p1[0] = new Point(p0[0].getX(), p0[0].getY() + angle);
				p1[1] = new Point(p0[1].getX(), p0[1].getY() + angle);

				maxY = max(maxY, p0[0].getY());
				minY = min(minY, p0[0].getY());

				s[ci].startPoints[0] = p0[0];
				s[ci].startPoints[1] = p0[1];
				s[ci].endPoints[0] = p1[0];
				s[ci].endPoints[1] = p1[1];
				s[ci].angle = angle;

				ci++;
			}

		}
		// Keeps an entry only when no later entry has both start points within poleWidth of it in
		// X and in Y, so of a close group only the last survives. For poleWidth 0.4, starts
		// (1.0,5.0)-(3.0,5.0) and (1.1,5.2)-(3.2,5.1) match, and the first is dropped.
		ProfileData s1[] = new ProfileData[ci];
		ci = 0;
		for (int a = 0; a < s1.length; a++) {
			boolean ble = false;
			for (int b = a + 1; b < s1.length; b++)
				if ((Math.abs(s[a].startPoints[0].getX() - s[b].startPoints[0].getX()) > poleWidth)
						|| (Math.abs(s[a].startPoints[0].getY() - s[b].startPoints[0].getY()) > poleWidth)

						|| (Math.abs(s[a].startPoints[1].getX() - s[b].startPoints[1].getX()) > poleWidth)
						|| (Math.abs(s[a].startPoints[1].getY() - s[b].startPoints[1].getY()) > poleWidth)) {
				} else {
					ble = true;

					break;
				}
			// 不重复数据取出
			if (!ble) {
				s1[ci] = s[a];
				ci++;
			}
		}
		s = s1;
		int ni = ci;
		Point deltPoint = new Point();
		// Its X and Y extent feeds justscale below, and its Z becomes maxY for the vertical
		// offset.
		deltPoint = Transect.return_gjl_xyrange(s, ni, map.get(0));
		xy_scale = justscale(deltPoint);

		double minX = s[0].startPoints[0].getX();
		for (int i = 0; i < ni; i++) {
			if (s[i].startPoints[0].getX() < minX) {
				minX = s[i].startPoints[0].getX();
			}
		}

		// Both branches give X_ = -minX, so minX -3.2 gives 3.2 and minX 1.5 gives -1.5, putting
		// the leftmost girder start at 0 before scaling.
		if (minX < 0)
			X_ = (Math.abs(minX));
		if (minX >= 0)
			X_ = (-Math.abs(minX));

		for (int i = 0; i < ni; i++) {
			s[i].startPoints[0].setX(s[i].startPoints[0].getX() + X_);
			s[i].startPoints[1].setX(s[i].startPoints[1].getX() + X_);
			s[i].endPoints[0].setX(s[i].endPoints[0].getX() + X_);
			s[i].endPoints[1].setX(s[i].endPoints[1].getX() + X_);

		}

		maxY = deltPoint.getZ();

		// Y_ becomes -maxY, so 12.5 gives -12.5 and that elevation maps to 0; a maxY of exactly 0
		// leaves Y_ at its previous value.
		if (maxY < 0)
			Y_ = (Math.abs(maxY));
		if (maxY > 0)
			Y_ = (-Math.abs(maxY));

		for (int i = 0; i < ni; i++) {
			s[i].startPoints[0].setY(s[i].startPoints[0].getY() + Y_);
			s[i].startPoints[1].setY(s[i].startPoints[1].getY() + Y_);
			s[i].endPoints[0].setY(s[i].endPoints[0].getY() + Y_);
			s[i].endPoints[1].setY(s[i].endPoints[1].getY() + Y_);
		}

		double X0 = size.getX() * 0.2;
		double Y0 = size.getY() * 0.1;

		// Drawing coordinates are (value + offset) * xy_scale plus margins of 20% of size X and
		// 10% of size Y, the same mapping CrossNet1 uses for pipes.
		for (int i = 0; i < ni; i++) {
			s[i].startPoints[0].setX(s[i].startPoints[0].getX() * xy_scale + X0);
			s[i].startPoints[0].setY(s[i].startPoints[0].getY() * xy_scale + Y0);

			s[i].startPoints[1].setX(s[i].startPoints[1].getX() * xy_scale + X0);
			s[i].startPoints[1].setY(s[i].startPoints[1].getY() * xy_scale + Y0);
			s[i].endPoints[0].setX(s[i].endPoints[0].getX() * xy_scale + X0);
			s[i].endPoints[0].setY(s[i].endPoints[0].getY() * xy_scale + Y0);
			s[i].endPoints[1].setX(s[i].endPoints[1].getX() * xy_scale + X0);
			s[i].endPoints[1].setY(s[i].endPoints[1].getY() * xy_scale + Y0);
		}
		// gid numbers run on across all girders and then all poles. Each girder yields four
		// segments as x1,y1,x2,y2: top edge, bottom edge, then left and right verticals; blue
		// marks a girder whose visible flag is false, red the rest.
		int gid = 1;
		for (int i = 0; i < ni; i++) {
			OrderedStringMap list9 = new OrderedStringMap();

			list9.put("gid", String.valueOf(gid));

			if (!s[i].visible) {
				list9.put("color", "RGB(0,0,255)");
			} else {
				list9.put("color", "RGB(255,0,0)");
			}

			list9.put("lxy", String.valueOf(s[i].endPoints[0].getX()) + "," + String.valueOf(s[i].endPoints[0].getY())
					+ "," + String.valueOf(s[i].endPoints[1].getX()) + "," + String.valueOf(s[i].endPoints[1].getY()));
			gid++;

			OrderedStringMap list10 = new OrderedStringMap();

			list10.put("gid", String.valueOf(gid));

			if (!s[i].visible) {
				list10.put("color", "RGB(0,0,255)");
			} else {
				list10.put("color", "RGB(255,0,0)");
			}

			list10.put("lxy",
					String.valueOf(s[i].startPoints[0].getX()) + "," + String.valueOf(s[i].startPoints[0].getY()) + ","
							+ String.valueOf(s[i].startPoints[1].getX()) + ","
							+ String.valueOf(s[i].startPoints[1].getY()));
			gid++;
			OrderedStringMap list11 = new OrderedStringMap();

			list11.put("gid", String.valueOf(gid));

			if (!s[i].visible) {
				list11.put("color", "RGB(0,0,255)");
			} else {
				list11.put("color", "RGB(255,0,0)");
			}

			list11.put("lxy",
					String.valueOf(s[i].startPoints[0].getX()) + "," + String.valueOf(s[i].startPoints[0].getY()) + ","
							+ String.valueOf(s[i].endPoints[0].getX()) + "," + String.valueOf(s[i].endPoints[0].getY()));
			gid++;
			OrderedStringMap list12 = new OrderedStringMap();

			list12.put("gid", String.valueOf(gid));

			if (!s[i].visible) {
				list12.put("color", "RGB(0,0,255)");
			} else {
				list12.put("color", "RGB(255,0,0)");
			}

			list12.put("lxy",
					String.valueOf(s[i].startPoints[1].getX()) + "," + String.valueOf(s[i].startPoints[1].getY()) + ","
							+ String.valueOf(s[i].endPoints[1].getX()) + "," + String.valueOf(s[i].endPoints[1].getY()));
			gid++;
			AttofFrame.add(list9);
			AttofFrame.add(list10);
			AttofFrame.add(list11);
			AttofFrame.add(list12);
		}

		// Converted to drawing units only now, after the girder filtering above has used the
		// model-unit width.
		poleWidth = poleWidth * xy_scale;

		for (int i = 0; i < map.size(); i++) {
			Feature g = map.get(i);
			List<Point> list = Transect.feature_lz_return_pxy(g);
			Point[] z = new Point[1];
			z[0] = new Point();
			// z[0] is the same object as list.get(0), so whatever petShapeToPoint does to it is
			// what the following lines read.
			z[0] = list.get(0);
			Transect.petShapeToPoint(z, endPoints);
			// zlX holds the point's Y and zlY its X; the two setters below cross them back, so the
			// point becomes its offset from the left end.
			double zlX = list.get(0).getY(), zlY = list.get(0).getX();

			OrderedStringMap att = new OrderedStringMap();
			att = Transect.feature_return_Att(map.get(i));
			String b = att.entries.get("柱底高程");
			String c = att.entries.get("柱顶高程");
			list.get(0).setX(zlY - getLeftEnd().getX());
			list.get(0).setY(zlX - getLeftEnd().getY());

			// Signed distance from the left end, negative when the pole lies left of it, then
			// shifted and scaled like the girders.
			double r = Math.sqrt(list.get(0).getX() * list.get(0).getX() + list.get(0).getY() * list.get(0).getY());
			if (list.get(0).getX() < 0) {
				r = -r;
			}
			list.get(0).setX((r + X_) * xy_scale + X0);
			// 柱底高程 and 柱顶高程 become the bottom and top of the pole in drawing Y with the same Y_
			// offset and scale; both must parse as doubles.
			b = String.valueOf((Double.valueOf(b) + Y_) * xy_scale + Y0);
			c = String.valueOf((Double.valueOf(c) + Y_) * xy_scale + Y0);
			// Four sides of a poleWidth-wide rectangle centred on the pole's X: left side, top,
			// right side and bottom, each appended as a blue segment.
			Point[] p1 = new Point[2];
			p1[0] = new Point(list.get(0).getX() - 0.5 * poleWidth, Double.valueOf(b));
			p1[1] = new Point(list.get(0).getX() - 0.5 * poleWidth, Double.valueOf(c));
			Point[] p2 = new Point[2];
			p2[0] = new Point(list.get(0).getX() - 0.5 * poleWidth, Double.valueOf(c));
			p2[1] = new Point(list.get(0).getX() + 0.5 * poleWidth, Double.valueOf(c));
			Point[] p3 = new Point[2];
			p3[0] = new Point(list.get(0).getX() + 0.5 * poleWidth, Double.valueOf(c));
			p3[1] = new Point(list.get(0).getX() + 0.5 * poleWidth, Double.valueOf(b));
			Point[] p4 = new Point[2];
			p4[0] = new Point(list.get(0).getX() - 0.5 * poleWidth, Double.valueOf(b));
			p4[1] = new Point(list.get(0).getX() + 0.5 * poleWidth, Double.valueOf(b));

			OrderedStringMap list1_z = new OrderedStringMap();

			list1_z.put("gid", String.valueOf(gid));

			list1_z.put("color", "RGB(0,0,255)");

			list1_z.put("lxy", String.valueOf(p1[0].getX()) + "," + String.valueOf(p1[0].getY()) + ","
					+ String.valueOf(p1[1].getX()) + "," + String.valueOf(p1[1].getY()));
			gid++;

			OrderedStringMap list2_z = new OrderedStringMap();

			list2_z.put("gid", String.valueOf(gid));

			list2_z.put("color", "RGB(0,0,255)");

			list2_z.put("lxy", String.valueOf(p2[0].getX()) + "," + String.valueOf(p2[0].getY()) + ","
					+ String.valueOf(p2[1].getX()) + "," + String.valueOf(p2[1].getY()));
			gid++;
			OrderedStringMap list3_z = new OrderedStringMap();

			list3_z.put("gid", String.valueOf(gid));

			list3_z.put("color", "RGB(0,0,255)");

			list3_z.put("lxy", String.valueOf(p3[0].getX()) + "," + String.valueOf(p3[0].getY()) + ","
					+ String.valueOf(p3[1].getX()) + "," + String.valueOf(p3[1].getY()));
			gid++;
			OrderedStringMap list4_z = new OrderedStringMap();

			list4_z.put("gid", String.valueOf(gid));

			list4_z.put("color", "RGB(0,0,255)");

			list4_z.put("lxy", String.valueOf(p4[0].getX()) + "," + String.valueOf(p4[0].getY()) + ","
					+ String.valueOf(p4[1].getX()) + "," + String.valueOf(p4[1].getY()));
			gid++;
			AttofFrame.add(list1_z);
			AttofFrame.add(list2_z);
			AttofFrame.add(list3_z);
			AttofFrame.add(list4_z);
		}

		return 1;
	}

	public void Judge() {

	}

	public short CrossMark() {
		return 1;
	}

	// 断面线的方向角
	public double GetPoint_North(Point[] pts) {
		// Returns the section direction in radians for the north marker: pi/2 minus the arctangent
		// of dy over the absolute dx, which lies between 0 and pi. A near-vertical section, dx
		// under 0.001, gives 0. Ends (0,0) and (1,1) give dy -1, atan -pi/4 and so 3pi/4.
		double dx = Math.abs(pts[0].getX() - pts[1].getX());
		double dy = pts[0].getY() - pts[1].getY();
		double angle;
		if (dx < 0.001) {
			angle = 0;
		} else {
			double atan = Math.atan(dy / dx);
			if (atan > Math.PI / 2)
				angle = (Math.PI - atan) + Math.PI / 2;
			else
				angle = Math.PI / 2 - atan;
		}
		return angle;
	}

	// / <summary>
	// / 绘制标绘内容
	// / </summary>
	public short CrossRage() {
		// Fills Wkl_list with the sheet border, title-block lines and a direction marker, and
		// Wkd_list with three labels; it returns 1. The border is a closed rectangle from (0,0) to
		// size; the other lines split the lower right corner at 2/3 and 8/9 of the width and at
		// 1/9, 1/18, 2/27 and 1/27 of the height.
		LinkedList<Point[]> polylines = new LinkedList<Point[]>();

		Point p1[] = new Point[5];
		for (int i = 0; i < 5; i++) {
			p1[i] = new Point();
		}
		p1[0].setX(0);
		p1[0].setY(0);
		p1[1] = new Point();
		p1[1].setX(0);
		p1[1].setY(size.getY());
		p1[2] = new Point();
		p1[2].setX(size.getX());
		p1[2].setY(size.getY());
		p1[3] = new Point();
		p1[3].setX(size.getX());
		p1[3].setY(0);
		p1[4] = new Point();
		p1[4].setX(0);
		p1[4].setY(0);
		polylines.add(p1);

		Point p5[] = new Point[2];
		for (int i = 0; i < 2; i++) {
			p5[i] = new Point();
		}
		p5[0].setX(0.6666666666666666 * size.getX());
		p5[0].setY(0.1111111111111111 * size.getY());
		p5[1] = new Point();
		p5[1].setX(size.getX());
		p5[1].setY(0.1111111111111111 * size.getY());
		polylines.add(p5);

		Point p6[] = new Point[2];
		for (int i = 0; i < 2; i++) {
			p6[i] = new Point();
		}
		p6[0].setX(0.6666666666666666 * size.getX());
		p6[0].setY(0);
		p6[1] = new Point();
		p6[1].setX(0.6666666666666666 * size.getX());
		p6[1].setY(0.1111111111111111 * size.getY());
		polylines.add(p6);

		Point p7[] = new Point[2];
		for (int i = 0; i < 2; i++) {
			p7[i] = new Point();
		}
		p7[0].setX(0.8888888888888888 * size.getX());
		p7[0].setY(0);
		p7[1] = new Point();
		p7[1].setX(0.8888888888888888 * size.getX());
		p7[1].setY(0.1111111111111111 * size.getY());
		polylines.add(p7);

		Point p8[] = new Point[2];
		for (int i = 0; i < 2; i++) {
			p8[i] = new Point();
		}
		p8[0].setX(0.6666666666666666 * size.getX());
		p8[0].setY(0.05555555555555555 * size.getY());
		p8[1] = new Point();
		p8[1].setX(0.8888888888888888 * size.getX());
		p8[1].setY(0.05555555555555555 * size.getY());
		polylines.add(p8);

		Point p9[] = new Point[2];
		for (int i = 0; i < 2; i++) {
			p9[i] = new Point();
		}
		p9[0].setX(0.8888888888888888 * size.getX());
		p9[0].setY(0.07407407407407407 * size.getY());
		p9[1] = new Point();
		p9[1].setX(size.getX());
		p9[1].setY(0.07407407407407407 * size.getY());
		polylines.add(p9);

		Point p10[] = new Point[2];
		for (int i = 0; i < 2; i++) {
			p10[i] = new Point();
		}
		p10[0].setX(0.8888888888888888 * size.getX());
		p10[0].setY(0.037037037037037035 * size.getY());
		p10[1] = new Point();
		p10[1].setX(size.getX());
		p10[1].setY(0.037037037037037035 * size.getY());
		polylines.add(p10);

		// 断面图方向标识
		Point cc = new Point();
		// Marker centre sits at 11/18 of the width and 1/18 of the height, with a radius of 1/27
		// of the height.
		cc.setX(0.6111111111111112 * size.getX());
		cc.setY(0.05555555555555555 * size.getY());
		double radius = 0.037037037037037035 * size.getY();
		double angle1 = GetPoint_North(endPoints);

		Point p11 = new Point();
		p11.setX(cc.getX() + radius * Math.cos(angle1));
		p11.setY(cc.getY() + radius * Math.sin(angle1));
		// The two rear points sit 150 degrees either side of the tip direction, giving a triangle
		// drawn tip, one rear point, centre, other rear point, tip.
		double angle2 = angle1 + Math.PI - Math.PI / 6;
		Point p12 = new Point();
		p12.setX(cc.getX() + radius * Math.cos(angle2));
		p12.setY(cc.getY() + radius * Math.sin(angle2));
		double angle3 = angle1 + Math.PI + Math.PI / 6;
		Point p13 = new Point();
		p13.setX(cc.getX() + radius * Math.cos(angle3));
		p13.setY(cc.getY() + radius * Math.sin(angle3));

		// gids 1 to 7 go to the seven polylines, 8 to the circle and 9 to the arrow.
		int tid = 1;
		// 外框线段数据
		for (int i = 0; i < polylines.size(); i++) {
			Point polyline[] = polylines.get(i);
			Point[] list = new Point[5];

			for (int k = 0; k < 5; k++) {
				list[k] = new Point();
			}
			// list is replaced by the stored array, so the loop runs over that array's own length:
			// 5 for the border and 2 for the other lines.
			list = polyline;
			String str = "";
			int n;
			for (n = 0; n < list.length; n++)
				str += String.valueOf(list[n].getX()) + "," + String.valueOf(list[n].getY()) + ",";
			// Drops the trailing comma left by the loop.
			String jstr = str.substring(0, str.length() - 1);

			OrderedStringMap list1 = new OrderedStringMap();
			list1.put("gid", String.valueOf(tid));
			list1.put("color", "RGB(0,0,0)");
			list1.put("lxy", jstr);
			Wkl_list.add(list1);
			tid++;
		}
		OrderedStringMap list2 = new OrderedStringMap();

		list2.put("gid", String.valueOf(tid));

		list2.put("color", "RGB(0,0,0)");

		list2.put("centerX", String.valueOf(cc.getX()));

		list2.put("centerY", String.valueOf(cc.getY()));

		list2.put("rad", String.valueOf(radius));
		Wkl_list.add(list2);
		tid++;
		OrderedStringMap list3 = new OrderedStringMap();

		list3.put("gid", String.valueOf(tid));

		list3.put("color", "RGB(0,0,0)");
		list3.put("lxy",
				String.valueOf(p11.getX()) + "," + String.valueOf(p11.getY()) + "," + String.valueOf(p12.getX()) + ","
						+ String.valueOf(p12.getY()) + "," + String.valueOf(cc.getX()) + ","
						+ String.valueOf(cc.getY()) + "," + String.valueOf(p13.getX()) + ","
						+ String.valueOf(p13.getY()) + "," + String.valueOf(p11.getX()) + ","
						+ String.valueOf(p11.getY()));
		Wkl_list.add(list3);

		// 以下为标注点数据
		Point pd3 = new Point();
		pd3.setX(0.711111111111111 * size.getX());
		pd3.setY(0.06666666666666667 * size.getY());

		Point pd1 = new Point();
		pd1.setX(0.9166666666666666 * size.getX());
		pd1.setY(0.08148148148148147 * size.getY());

		Point pd2 = new Point();
		pd2.setX(0.9166666666666666 * size.getX());
		pd2.setY(0.007407407407407408 * size.getY());

		// Label text size ends up as 1% of each size dimension, since the loop below stores half
		// of these 2% values.
		double height = 0.02 * size.getY();
		double width = 0.02 * size.getX();

		OrderedStringMap list4 = new OrderedStringMap();

		list4.put("gid", "1");
		list4.put("x", String.valueOf(pd3.getX()));
		list4.put("y", String.valueOf(pd3.getY()));

		// Labels carry gids 1 to 3: the spec template, 管架 followed by the frame number, and 距离
		// followed by the rounded distance.
		list4.put("ann", annotation);
		Wkd_list.add(list4);

		OrderedStringMap list5 = new OrderedStringMap();

		list5.put("gid", "2");
		list5.put("x", String.valueOf(pd1.getX()));
		list5.put("y", String.valueOf(pd1.getY()));

		list5.put("ann", "管架" + frameNo);
		Wkd_list.add(list5);

		OrderedStringMap list6 = new OrderedStringMap();

		list6.put("gid", "3");
		list6.put("x", String.valueOf(pd2.getX()));
		list6.put("y", String.valueOf(pd2.getY()));

		list6.put("ann", "距离" + String.valueOf(distance));
		Wkd_list.add(list6);

		// Adds the shared text style to every entry in Wkd_list, including any left from an
		// earlier run on this instance.
		for (int i = 0; i < Wkd_list.size(); i++) {
			OrderedStringMap pdw = new OrderedStringMap();
			pdw = Wkd_list.get(i);

			pdw.put("height", String.valueOf(height / 2));

			pdw.put("width", String.valueOf(width / 2));

			pdw.put("angle", "0.0");

			pdw.put("hvpl", "0");

			pdw.put("color", "RGB(0,0,0)");
		}

		return 1;
	}

	// 根据管架编号获取柱宽
	public double corrGetPoleWidth(String frameno, double angle) throws EcityException {
		// Returns one dimension of the frame's 柱规格 divided by 1000, chosen by the material in 材质
		// and by how far the section angle is from the 柱方向 angle; -1 when either text is blank or
		// the material matches no branch. Both angles are folded into [0,180), so delta lies in
		// [0,180), and 90 and 0 are tested within 0.001.
		String gjzk = "柱规格";
		String gjclk = "材质";
		String fangxiangk = "柱方向";
		double FX = -1;// 方向
		int i = 0;
		OrderedStringMap ottOrderedStringMap = new OrderedStringMap();
		ottOrderedStringMap = Transect.return_gjlz_att(workspace, frameno);
		LinkedList<Double> flist = new LinkedList<>();
		if (ottOrderedStringMap.entries.get(gjzk).trim().length() == 0)
			return -1;
		// The spec is split on ×, and each piece loses its last character before parsing, so every
		// piece needs one trailing non-numeric character or its last digit is lost.
		String[] slt = ottOrderedStringMap.entries.get(gjzk).trim().split("×");
		for (i = 0; i < slt.length; i++) {
			slt[i] = slt[i].substring(0, slt[i].length() - 1);
			flist.add(Double.parseDouble(slt[i]));
		}
		int ano = flist.size();
		if (ottOrderedStringMap.entries.get(gjclk).trim().length() == 0)
			return -1;
		// 柱方向 must parse as a double; 450 folds to 90 and -30 to 150.
		FX = Double.parseDouble(ottOrderedStringMap.entries.get(fangxiangk).trim());
		while (FX < 0)
			FX = FX + 360;
		while (FX >= 360)
			FX = FX - 360;
		while (FX >= 180)
			FX = FX - 180;
		while (angle < 0)
			angle = angle + 360;
		while (angle >= 360)
			angle = angle - 360;
		while (angle >= 180)
			angle = angle - 180;
		// CrossFrame passes angle 0, so a 柱方向 of 90 gives delta 90 and one of 0 gives delta 0.
		double delta = Math.abs(angle - FX);

		if (ottOrderedStringMap.entries.get(gjclk).trim().length() > 0
				&& !ottOrderedStringMap.entries.get(gjclk).trim().equals("钢")
				&& !ottOrderedStringMap.entries.get(gjclk).trim().equals("砼")) {
			// A non-blank 材质 other than 钢 or 砼 ends here: a 90-degree difference picks the second
			// dimension, any other difference the first.
			if (Math.abs(delta - 90) < 0.001) {
				return flist.get(1) / 1000;
			} else if (delta < 0.001) {
				return flist.get(0) / 1000;
			} else {
				return flist.get(0) / 1000;
			}

		} else if (ottOrderedStringMap.entries.get(gjclk).trim().equals("钢")) {
			// For 钢 with three dimensions, 90 picks the first, 0 the second and other angles the
			// larger of the two; with any other count, 90 picks the second, 0 the first and other
			// angles the second. Dimensions 200, 300 and 10 at delta 45 give 300 / 1000 = 0.3.
			switch (ano) {
			case 3:
				if (Math.abs(delta - 90) < 0.001) {
					return flist.get(0) / 1000;
				} else if (delta < 0.001) {
					return flist.get(1) / 1000;
				} else {
					return max(flist.get(1), flist.get(0)) / 1000;
				}

			default:
				if (Math.abs(delta - 90) < 0.001) {
					return flist.get(1) / 1000;
				} else if (delta < 0.001) {
					return flist.get(0) / 1000;
				} else {
					return flist.get(1) / 1000;
				}
			}
		} else if (ottOrderedStringMap.entries.get(gjclk).trim().equals("砼")) {
			// For 砼, 90 picks the first dimension and every other delta the second.
			if (Math.abs(delta - 90) < 0.001) {
				return flist.get(0) / 1000;
			} else if (delta < 0.001) {
				return flist.get(1) / 1000;
			} else {
				return flist.get(1) / 1000;
			}
		}
		return -1;
	}

	/**
	 * Returns A only when it is strictly greater, so a tie or a NaN A returns B.
	 */
	public double max(double A, double B) {
		double max = 0;
		if (A > B)
			max = A;
		else
			max = B;
		return max;
	}

	/**
	 * Returns B only when A is strictly greater, so a tie returns A.
	 */
	public double min(double A, double B) {
		double min = 0;
		if (A > B)
			min = B;
		else
			min = A;
		return min;
	}

	/**
	 * Returns the girder height, divided by 1000, from one ×-separated spec in the frame's
	 * attributes, or -1 when a needed text is blank or 材质 names neither 钢 nor 砼. With a 材质 key, 钢
	 * takes the first dimension and 砼 the second, from 梁边规格 when 是否梁边 is 1 and from 梁体规格
	 * otherwise. Without it, 梁规格 is used when there is no 梁体规格 key, else 梁边规格, which needs both
	 * specs non-blank; both take the first dimension.
	 */
	public double corrGetGirderHeight(String frameno) throws EcityException {
		int i = 0;
		int iG = 0;
		String aim_str = "";
		String clk = "材质";
		String tixingGuigek = "梁体规格";
		String bunianguigek = "梁边规格";
		String xgklg = "梁规格";
		String sfblk = "是否梁边";
		String gggg = "";
		double sgjg = 0;
		double sgtg = 0;
		OrderedStringMap map = new OrderedStringMap();
		map = Transect.return_gjl_att(workspace, frameno);
		if (map.entries.containsKey(clk))
			i = 1;
		if (map.entries.containsKey(tixingGuigek))
			iG = 1;

		if (i != 0) {

			if (map.entries.get(clk).trim().length() == 0)
				return -1;
			else if (map.entries.get(clk).contains("钢")) {

				if (map.entries.get(sfblk).trim().length() == 0)
					return -1;

				else if (map.entries.get(sfblk).trim().equals("1")) {

					gggg = map.entries.get(bunianguigek);
					aim_str = gggg;

					if (map.entries.get(bunianguigek).trim().length() == 0)
						return -1;
					i = 0;

				} else {
					gggg = map.entries.get(tixingGuigek);
					aim_str = gggg;

					if (map.entries.get(tixingGuigek).trim().length() == 0)
						return -1;
					i = 0;

				}

			} else if (map.entries.get(clk).contains("砼"))
			{

				if (map.entries.get(sfblk).trim().length() == 0)
					return -1;
				else if (map.entries.get(sfblk).trim().equals("1")) {
					gggg = map.entries.get(bunianguigek);
					aim_str = gggg;

					if (map.entries.get(bunianguigek).trim().length() == 0)
						return -1;
					i = 2;

				} else {

					gggg = map.entries.get(tixingGuigek);
					aim_str = gggg;

					if (map.entries.get(tixingGuigek).trim().length() == 0)
						return -1;
					i = 1;

				}
			} else
				return -1;

		} else if (iG == 0) {
			if (map.entries.get(xgklg).trim().length() == 0)
				return -1;// 梁规格

			gggg = map.entries.get(xgklg);
			aim_str = gggg;
			i = 4;

		} else {
			gggg = map.entries.get(bunianguigek);
			aim_str = gggg;

			if (map.entries.get(bunianguigek).trim().length() == 0)
				return -1;

			if (map.entries.get(tixingGuigek).trim().length() == 0)
				return -1;
			i = 3;
		}

		// Unlike the pole spec, pieces are parsed whole, so each must be a plain number; "600×300"
		// under 砼 gives 300 / 1000 = 0.3.
		String[] ppu = aim_str.split("×");

		LinkedList<Double> ppList = new LinkedList<>();
		for (int a = 0; a < ppu.length; a++) {
			ppList.add(java.lang.Double.parseDouble(ppu[a]));
		}

		// Cases 0, 3 and 4 take the first dimension and 1 and 2 the second; i was reused above as
		// this selector.
		switch (i) {
		case 0:
			sgjg = ppList.get(0);
			return sgjg / 1000;

		case 1:
			sgtg = ppList.get(1);
			return sgtg / 1000;

		case 2:
			sgtg = ppList.get(1);
			return sgtg / 1000;

		case 3:
			sgjg = ppList.get(0);
			return sgjg / 1000;

		case 4:
			sgjg = ppList.get(0);
			return sgjg / 1000;

		default:
			sgjg = ppList.get(0);
			return sgjg / 1000;
		}

	}

	/**
	 * Returns "0" without changing state when the workspace or points are null, the template is
	 * empty, or either size is not positive; otherwise "1", not the serialised result. pnt needs
	 * at least two points. The frame number is not set here, so CrossFrame runs only if an earlier
	 * call left one.
	 */
	public String CrossPrj(EmptyMarker none, IWorkspace ws, Point pnt[], PipeSpec spec) throws EcityException {
		if (ws == null || spec.template.length() <= 0 || pnt == null)
			return "0";
		if (spec.height <= 0 || spec.width <= 0)
			return "0";

		limits[3] = -1;
		workspace = ws;
		endPoints[0] = pnt[0];
		endPoints[1] = pnt[1];
		// size X, the drawing width, comes from spec.height, and size Y, the height, from
		// spec.width.
		size.setX(spec.height);
		size.setY(spec.width);
		annotation = spec.template;
		if (frames != null)
			frames = null;
		distance = 0.0;
		// CrossFrame runs before CrossNet1 so the xy_scale, X_ and Y_ it sets are the ones used to
		// place pipes.
		if (frameNo.length() > 0)
			CrossFrame();
		CrossNet1(1);
		Judge();
		CrossMark();
		CrossRage();
		return "1";
	}

	/**
	 * Same checks and steps as the overload above, but takes the frame number from a non-empty
	 * mstr and returns the convert_toString result for this instance.
	 */
	public String CrossPrj(EmptyMarker none, IWorkspace ws, Point pnt[], PipeSpec spec, String mstr)
			throws EcityException {
		if (ws == null || spec.template.length() <= 0 || pnt == null)
			return "0";
		if (spec.height <= 0 || spec.width <= 0)
			return "0";

		limits[3] = -1;
		workspace = ws;
		endPoints[0] = pnt[0];
		endPoints[1] = pnt[1];
		outline[0] = pnt[0];
		outline[1] = pnt[1];
		outline[2] = pnt[1];
		outline[2].setX(outline[2].getX() + 0);
		outline[3] = pnt[0];
		outline[3].setX(outline[3].getX() + 0);
		outline[4] = outline[0];
		size.setX(spec.height);
		size.setY(spec.width);
		annotation = spec.template;
		if (mstr != null && mstr.length() > 0)
			frameNo = mstr;
		if (frames != null)
			frames = null;
		distance = 0.0;

		if (frameNo.length() > 0) {
			CrossFrame();
		}
		CrossNet1(1);
		Judge();
		CrossMark();
		CrossRage();
		return convert_toString(this);
	}

	/**
	 * Like the overload above, but a non-null limits array replaces the field by reference, so
	 * later changes by either side are shared; null only resets index 3. CrossNet1 runs before
	 * CrossFrame here, so pipe placement uses whatever xy_scale, X_ and Y_ were set before this
	 * call. The result is "1" on every path past the checks.
	 */
	public String CrossPrj(EmptyMarker none, IWorkspace ws, Point pnt[], PipeSpec spec, String mstr, double limits[])
			throws EcityException {
		if (ws == null || spec.template.length() <= 0 || pnt == null)
			return "0";
		if (spec.height <= 0 || spec.width <= 0)
			return "0";

		if (limits != null) {
			this.limits = limits;
		} else {
			this.limits[3] = -1;
		}
		workspace = ws;
		endPoints[0] = pnt[0];
		endPoints[1] = pnt[1];
		outline[0] = pnt[0];
		outline[1] = pnt[1];
		outline[2] = pnt[1];
		outline[2].setX(outline[2].getX() + 0);
		outline[3] = pnt[0];
		outline[3].setX(outline[3].getX() + 0);
		outline[4] = outline[0];
		size.setX(spec.height);
		size.setY(spec.width);
		annotation = spec.template;
		if (mstr != null && mstr.length() > 0)
			frameNo = mstr;
		int b = 1;
		int bb = 1;

		if (CrossNet1(1) <= 0) {
			// 无管线数据
			bb = 0;
		}
		if (frames != null)
			frames = null;
		distance = 0.0;

		if (frameNo.length() > 0) {
			if (CrossFrame() <= 0) {
				// 未标示管架或没有管架数据
				b = 0;
			}
		}
		if (~bb == 1 && ~b == 1) {
			return "1";
		}
		Judge();
		CrossMark();
		CrossRage();
		return "1";
	}

	/**
	 * For each girder id, reads its first two points and skips it unless both absolute unit
	 * components of the pts direction are no larger than the girder's. For a girder above pts[0]
	 * in Z, a match of pts[0] with either girder end within 0.001 fills sArray[0].cornerPoints and
	 * sets startIndex; a match of pts[1] fills outlinePoints and sets endIndex. It returns 1 once
	 * both are set, 0 when the loop ends with neither, else 1. The workspace parameter shadows the
	 * field.
	 */
	public short GetGirderSide(IWorkspace workspace, ArrayList<String> gjlIDs, Point[] pts, ProfileData[] sArray)
			throws EcityException {
		int a;
		double bdwf = 0, bdwc = -1;

		for (a = 0; a < gjlIDs.size(); a++) {
			ArrayList<Point> p = new ArrayList<Point>();
			p = Transect.return_point_xy(workspace, gjlIDs.get(a));
			double dx = pts[0].getX() - pts[1].getX(), dy = pts[0].getY() - pts[1].getY();
			double r = java.lang.Math.sqrt(dx * dx + dy * dy);
			double x = dx / r, y = dy / r;
			double dxt = p.get(0).getX() - p.get(1).getX(), dyt = p.get(0).getY() - p.get(1).getY();
			double rt = java.lang.Math.sqrt(dxt * dxt + dyt * dyt);
			double xt = dxt / rt, yt = dyt / rt;

			if ((Math.abs(x) - Math.abs(xt) > 0 || (Math.abs(y) - Math.abs(yt)) > 0
					|| (Math.abs(x) - Math.abs(xt) > 0.1) || (Math.abs(y) - Math.abs(yt)) > 0.1))
				continue;
			OrderedStringMap att = new OrderedStringMap();
			att = Transect.return_gjl_att(workspace, gjlIDs.get(a));

			String bdwidthguige = att.entries.get("梁边规格");
			// 梁边规格 is split on × with each piece losing its last character. For 钢 the first
			// dimension is the offset; for 砼 the second is the offset under the first end and the
			// third under the second end, falling back to the second when the third is below
			// 0.00001. While bdwc is still -1 the first offset is used at both ends.
			String[] bdstr = bdwidthguige.split("×");

			LinkedList<Double> bdd = new LinkedList<Double>();

			for (int k = 0; k < bdstr.length; k++) {
				bdstr[k] = bdstr[k].substring(0, bdstr[k].length() - 1);
				bdd.add(Double.parseDouble(bdstr[k]));
			}

			if ("钢".equals(att.entries.get("材质"))) {
				bdwf = bdd.get(0) / 1000;
			} else if ("砼".equals(att.entries.get("材质"))) {
				bdwf = bdd.get(1) / 1000;
				bdwc = bdd.get(2) / 1000;
				if (bdwc < 0.00001)
					bdwc = bdwf;
			}

			// A positive 梁高程 that differs from the first point's Z overrides both points' Z.
			double lianggao = Double.valueOf(att.entries.get("梁高程"));
			if (lianggao > 0 && p.get(0).getZ() != lianggao) {
				p.get(0).setZ(lianggao);
				p.get(1).setZ(lianggao);
			}

			if (pts[0].getZ() - p.get(0).getZ() < 0) {
				{
					if ((Math.abs(pts[0].getX() - p.get(0).getX()) < 0.001
							&& Math.abs(pts[0].getY() - p.get(0).getY()) < 0.001)) {
						sArray[0].startIndex = 1;
						sArray[0].cornerPoints[0].setX(p.get(0).getX());
						sArray[0].cornerPoints[0].setY(p.get(0).getY());
						sArray[0].cornerPoints[1].setX(p.get(1).getX());
						sArray[0].cornerPoints[1].setY(p.get(1).getY());
						petShapeToLin(sArray[0].cornerPoints, endPoints);
						petShapeToLin(sArray[1].cornerPoints, endPoints);

						// After the shape call, Y is replaced by Z, so corners 0 and 1 are the
						// girder top at its elevation and corners 2 and 3 lie below them by the
						// side offsets.
						sArray[0].cornerPoints[0].setY(p.get(0).getZ());
						sArray[0].cornerPoints[1].setY(p.get(1).getZ());
						sArray[0].cornerPoints[2].setX(sArray[0].cornerPoints[0].getX());
						sArray[0].cornerPoints[2].setY(p.get(0).getZ() - bdwf);
						sArray[0].cornerPoints[3].setX(sArray[0].cornerPoints[1].getX());
						if (bdwc != -1) {
							sArray[0].cornerPoints[3].setY(p.get(1).getZ() - bdwc);
						} else
							sArray[0].cornerPoints[3].setY(p.get(1).getZ() - bdwf);
					}

					else if ((Math.abs(pts[0].getX() - p.get(1).getX()) < 0.001
							&& Math.abs(pts[0].getY() - p.get(1).getY()) < 0.001)) {
						sArray[0].startIndex = 1;
						sArray[0].cornerPoints[0].setX(p.get(0).getX());
						sArray[0].cornerPoints[0].setY(p.get(0).getY());
						sArray[0].cornerPoints[1].setX(p.get(1).getX());
						sArray[0].cornerPoints[1].setY(p.get(1).getY());
						petShapeToLin(sArray[0].cornerPoints, endPoints);
						petShapeToLin(sArray[1].cornerPoints, endPoints);

						sArray[0].cornerPoints[0].setY(p.get(0).getZ());
						sArray[0].cornerPoints[1].setY(p.get(1).getZ());
						sArray[0].cornerPoints[2].setX(sArray[0].cornerPoints[0].getX());
						sArray[0].cornerPoints[2].setY(p.get(0).getZ() - bdwf);
						sArray[0].cornerPoints[3].setX(sArray[0].cornerPoints[1].getX());
						if (bdwc != -1) {
							sArray[0].cornerPoints[3].setY(p.get(1).getZ() - bdwc);
						} else
							sArray[0].cornerPoints[3].setY(p.get(1).getZ() - bdwf);
					}

					else if ((Math.abs(pts[1].getX() - p.get(0).getX()) < 0.001
							&& Math.abs(pts[1].getY() - p.get(0).getY()) < 0.001)) {

						sArray[0].endIndex = 1;
						sArray[0].outlinePoints[0].setX(p.get(0).getX());
						sArray[0].outlinePoints[0].setY(p.get(0).getY());
						sArray[0].outlinePoints[1].setX(p.get(1).getX());
						sArray[0].outlinePoints[1].setY(p.get(1).getY());
						petShapeToLin(sArray[0].outlinePoints, endPoints);
						petShapeToLin(sArray[1].outlinePoints, endPoints);

						sArray[0].outlinePoints[0].setY(p.get(0).getZ());
						sArray[0].outlinePoints[1].setY(p.get(1).getZ());
						sArray[0].outlinePoints[2].setX(sArray[0].outlinePoints[0].getX());
						sArray[0].outlinePoints[2].setY(p.get(0).getZ() - bdwf);
						sArray[0].outlinePoints[3].setX(sArray[0].outlinePoints[1].getX());

						if (bdwc != -1) {
							sArray[0].outlinePoints[3].setY(p.get(1).getZ() - bdwc);
						} else
							sArray[0].outlinePoints[3].setY(p.get(1).getZ() - bdwf);
					}

					else if ((Math.abs(pts[1].getX() - p.get(1).getX()) < 0.001
							&& Math.abs(pts[1].getY() - p.get(1).getY()) < 0.001)) {

						sArray[0].endIndex = 1;
						sArray[0].outlinePoints[0].setX(p.get(0).getX());
						sArray[0].outlinePoints[0].setY(p.get(0).getY());
						sArray[0].outlinePoints[1].setX(p.get(1).getX());
						sArray[0].outlinePoints[1].setY(p.get(1).getY());
						petShapeToLin(sArray[0].outlinePoints, endPoints);
						petShapeToLin(sArray[1].outlinePoints, endPoints);

						sArray[0].outlinePoints[0].setY(p.get(0).getZ());
						sArray[0].outlinePoints[1].setY(p.get(1).getZ());
						sArray[0].outlinePoints[2].setX(sArray[0].outlinePoints[0].getX());
						sArray[0].outlinePoints[2].setY(p.get(0).getZ() - bdwf);
						sArray[0].outlinePoints[3].setX(sArray[0].outlinePoints[1].getX());

						if (bdwc != -1) {
							sArray[0].outlinePoints[3].setY(p.get(1).getZ() - bdwc);
						} else
							sArray[0].outlinePoints[3].setY(p.get(1).getZ() - bdwf);
					}

					// Swaps within each pair so index 0 and index 2 hold the smaller X.
					if (sArray[0].startIndex == 1) {
						if (sArray[0].cornerPoints[0].getX() > sArray[0].cornerPoints[1].getX()) {
							Point pu1 = sArray[0].cornerPoints[0];
							sArray[0].cornerPoints[0] = sArray[0].cornerPoints[1];
							sArray[0].cornerPoints[1] = pu1;
						}
						if (sArray[0].cornerPoints[2].getX() > sArray[0].cornerPoints[3].getX()) {
							Point pu1 = sArray[0].cornerPoints[2];
							sArray[0].cornerPoints[2] = sArray[0].cornerPoints[3];
							sArray[0].cornerPoints[3] = pu1;
						}
					}

					if (sArray[0].endIndex == 1) {
						if (sArray[0].outlinePoints[0].getX() > sArray[0].outlinePoints[1].getX()) {
							Point pu2 = sArray[0].outlinePoints[0];
							sArray[0].outlinePoints[0] = sArray[0].outlinePoints[1];
							sArray[0].outlinePoints[1] = pu2;
						}
						if (sArray[0].outlinePoints[2].getX() > sArray[0].outlinePoints[3].getX()) {
							Point pu2 = sArray[0].outlinePoints[2];
							sArray[0].outlinePoints[2] = sArray[0].outlinePoints[3];
							sArray[0].outlinePoints[3] = pu2;
						}
					}

				}
				if (sArray[0].endIndex == 1 && sArray[0].startIndex == 1)
					return 1;

			}
		}

		if (a == gjlIDs.size() && sArray[0].startIndex == 0 && sArray[0].endIndex == 0) {
			return 0;
		}

		return 1;

	}

	public void petShapeToLin(Point[] q, Point[] startPoint) {
	}

	public void convert_toXML(CorrCroHClass cch) {

		StringBuilder sbBuilder = new StringBuilder();

		try {
			sbBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sbBuilder.append("<CrossResults>");

			sbBuilder.append("<外框线>");
			for (int i = 0; i < cch.Wkl_list.size(); i++) {

				OrderedStringMap OrderedStringMap = new OrderedStringMap();
				OrderedStringMap = cch.Wkl_list.get(i);
				String temp = Transect.convert_to_XML(OrderedStringMap, "wkline");
				sbBuilder.append(temp);

			}
			sbBuilder.append("</外框线>");

			sbBuilder.append("<外框点>");
			for (int i = 0; i < cch.Wkd_list.size(); i++) {
				OrderedStringMap odMapOrderedStringMap = new OrderedStringMap();
				odMapOrderedStringMap = cch.Wkd_list.get(i);
				String temp = Transect.convert_to_XML(odMapOrderedStringMap, "wkpoint");
				sbBuilder.append(temp);
			}
			sbBuilder.append("</外框点>");

			sbBuilder.append("<管架>");
			for (int i = 0; i < cch.AttofFrame.size(); i++) {
				OrderedStringMap linframeMapOrderedStringMap = new OrderedStringMap();
				linframeMapOrderedStringMap = cch.AttofFrame.get(i);
				String temp = Transect.convert_to_XML(linframeMapOrderedStringMap, "linframe");
				sbBuilder.append(temp);
			}
			sbBuilder.append("</管架>");

			sbBuilder.append("<管线断面>");
			for (int i = 0; i < cch.lin_info.size(); i++) {
				OrderedStringMap linMap = new OrderedStringMap();
				linMap = cch.lin_info.get(i);
				OrderedStringMap netMap = new OrderedStringMap();
				netMap = cch.net_info.get(i);
				String temp_kongm = Transect.convert_to_XML(linMap, "lin");
				sbBuilder.append(temp_kongm);
				temp_kongm = Transect.convert_to_XML(netMap, "net");
				sbBuilder.append(temp_kongm);
			}
			sbBuilder.append("</管线断面>");

			sbBuilder.append("</CrossResults>");

		} catch (Exception e) {
		}
	}

	/**
	 * Serialises any instance's lists into one string: an XML declaration, then CrossResults
	 * holding 外框线 with wkline entries, 外框点 with wkpoint, 管架 with linframe, and 管线断面, where each
	 * pipe's lin entry is followed by its net entry. Entry text comes from
	 * Transect.convert_to_String.
	 */
	public String convert_toString(CorrCroHClass cch) {

		StringBuilder sbBuilder = new StringBuilder(200);
		sbBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?> <CrossResults>");

		sbBuilder.append("<外框线>");
		for (int i = 0; i < cch.Wkl_list.size(); i++) {

			OrderedStringMap OrderedStringMap = new OrderedStringMap();
			OrderedStringMap = cch.Wkl_list.get(i);
			String temp = Transect.convert_to_String(OrderedStringMap, "wkline");
			sbBuilder.append(temp);

		}
		sbBuilder.append("</外框线>");

		sbBuilder.append("<外框点>");
		for (int i = 0; i < cch.Wkd_list.size(); i++) {
			OrderedStringMap odMapOrderedStringMap = new OrderedStringMap();
			odMapOrderedStringMap = cch.Wkd_list.get(i);
			String temp = Transect.convert_to_String(odMapOrderedStringMap, "wkpoint");
			sbBuilder.append(temp);
		}
		sbBuilder.append("</外框点>");

		sbBuilder.append("<管架>");
		for (int i = 0; i < cch.AttofFrame.size(); i++) {
			OrderedStringMap linframeMapOrderedStringMap = new OrderedStringMap();
			linframeMapOrderedStringMap = cch.AttofFrame.get(i);
			String temp = Transect.convert_to_String(linframeMapOrderedStringMap, "linframe");
			sbBuilder.append(temp);
		}
		sbBuilder.append("</管架>");

		sbBuilder.append("<管线断面>");
		// lin_info is read by index 0 to size-1, matching the contiguous keys CrossNet1 writes.
		for (int i = 0; i < cch.lin_info.size(); i++) {
			OrderedStringMap linMap = new OrderedStringMap();
			linMap = cch.lin_info.get(i);
			OrderedStringMap netMap = new OrderedStringMap();
			netMap = cch.net_info.get(i);
			String temp_kongm = Transect.convert_to_String(linMap, "lin");
			sbBuilder.append(temp_kongm);
			temp_kongm = Transect.convert_to_String(netMap, "net");
			sbBuilder.append(temp_kongm);
		}
		sbBuilder.append("</管线断面>");

		sbBuilder.append("</CrossResults>");
		return sbBuilder.toString();
	}

	/**
	 * Returns the section end with the smaller X; on equal X, as for a vertical section,
	 * endPoints[1].
	 */
	private Point getLeftEnd() {
		if (endPoints[0].getX() < endPoints[1].getX()) {
			return endPoints[0];
		} else
			return endPoints[1];
	}

	/**
	 * Uses the default PipeSpec size, not size. A zero deltaX or deltaY takes no part in the
	 * enlarge step, and the shrink step returns a fraction.
	 */
	private double computeScale() {
		// Uses the absolute X and Y extent of the section. In the enlarge branch each loop ends
		// one past the first divisor k where h2 / k drops below the extent: if h2 were 30 and
		// deltaX 8, hs runs 30, 30, 15, 10, 7.5 and i ends at 5. The smaller of i and j is
		// returned so both extents fit; a zero deltaY returns i, and a zero deltaX with non-zero
		// deltaY returns j.
		double deltaX = Math.abs(endPoints[0].getX() - endPoints[1].getX());
		double deltaY = Math.abs(endPoints[0].getY() - endPoints[1].getY());
		PipeSpec spec = new PipeSpec();
		double h = spec.height, w = spec.width;
		double h2 = h * 0.75;
		double w2 = w * 0.75;
		int i = 1, j = 1;
		if (deltaX < h && deltaY < w)// 放大
		{
			double hs = h2;
			while (deltaX > 0 && hs >= deltaX) {
				hs = h2 / i;
				i++;
			}
			double ws = w2;
			while (deltaY > 0 && ws >= deltaY) {
				ws = w2 / j;
				j++;
			}
			if (deltaY <= 0 || (deltaX > 0 && i < j))
				return i;
			else
				return j;
		} else// 缩小
		{
			// In the shrink branch each loop divides the extent until it falls below h2 or w2: a
			// deltaX of 100 against h2 30 runs 100, 50, 33.3, 25 and leaves i at 5. The larger
			// count gives the smaller fraction returned.
			double hs = h2;
			while (hs >= h2) {
				hs = deltaX / i;
				i++;
			}
			double ws = w2;
			while (ws >= w2) {
				ws = deltaY / j;
				j++;
			}
			if (i < j)
				return 1.0 / j;
			else
				return 1.0 / i;
		}
	}

	/**
	 * Same arithmetic as computeScale, but the extent comes from p's X and Y, which CrossFrame
	 * takes from the girders' range; the smaller count is returned when enlarging and 1 over the
	 * larger when shrinking.
	 */
	public double justscale(Point p) {
		double deltaX = p.getX();
		double deltaY = p.getY();
		PipeSpec spec = new PipeSpec();
		double h = spec.height, w = spec.width;
		double h2 = h * 0.75;
		double w2 = w * 0.75;
		int i = 1, j = 1;
		if (deltaX < h && deltaY < w)// 放大
		{
			double hs = h2;
			while (hs >= deltaX) {
				hs = h2 / i;
				i++;
			}
			double ws = w2;
			while (ws >= deltaY) {
				ws = w2 / j;
				j++;
			}
			if (i < j)
				return i;
			else
				return j;
		} else// 缩小
		{
			double hs = h2;
			while (hs >= h2) {
				hs = deltaX / i;
				i++;
			}
			double ws = w2;
			while (ws >= w2) {
				ws = deltaY / j;
				j++;
			}
			if (i < j)
				return 1.0 / j;
			else
				return 1.0 / i;
		}
	}

	/**
	 * Returns 1 for a steep section, meaning |dx| under 0.001 or a slope |dy/dx| of at least 1,
	 * and 0 otherwise; ends (0,0) and (2,3) give slope 1.5 and so 1, and an exact 45 degrees also
	 * gives 1.
	 */
	public int getangle_coline(Point[] ss) {
		int a;
		if (Math.abs(ss[0].getX() - ss[1].getX()) < 0.001) {
			a = 1;
		} else {
			double k = Math.abs((ss[0].getY() - ss[1].getY()) / (ss[0].getX() - ss[1].getX()));
			if (k < 1) {
				a = 0;
			} else {
				a = 1;
			}
		}
		return a;

	}
}
