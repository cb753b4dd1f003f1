package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Ring;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class CorrCro3DClass {
	public IWorkspace workspace;
	// 截面区域
	public Point[] m_clipReg;
	// 地梁
	public PipeProfile[] m_lstUnGirderData;
	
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
			// Each feature must yield at least two points. Only the first two are used.
			pts = Transect.feature_return_pxy(features.get(i));
			pAttr = new OrderedStringMap();
			pAttr = Transect.feature_return_Att(features.get(i));
			String eid = pAttr.entries.get("ogid");
			String top;
			String ht;
			String wth;
			// Zero or negative attribute values fall back to defaults. A null or non-numeric value
			// throws from Double.valueOf.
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
			// Plan coordinates are shifted so the clip box's min corner becomes the origin. Plan Y
			// is stored negated as Z, so a point 5 above minY gets Z = -5.
			m_lstUnGirderData[countGirders].points[0].setX(pts[0].getX() - rtAxis.minX);
			m_lstUnGirderData[countGirders].points[0].setZ(-(pts[0].getY() - rtAxis.minY));
			// The elevation is top minus half the thickness minus 24.0. With the defaults 3.8 and
			// 0.4 this is 3.8 - 0.2 - 24.0 = -20.4.
			m_lstUnGirderData[countGirders].points[0].setY(Double.valueOf(top) - Double.valueOf(ht)/2 - 24.0);
			
			m_lstUnGirderData[countGirders].points[1] = new Point();
			m_lstUnGirderData[countGirders].points[1].setX(pts[1].getX() - rtAxis.minX);
			m_lstUnGirderData[countGirders].points[1].setZ(-(pts[1].getY() - rtAxis.minY));
			m_lstUnGirderData[countGirders].points[1].setY(Double.valueOf(top) - Double.valueOf(ht)/2 - 24.0);
			
			// Each coordinate is rounded to three decimals, so 12.34567 becomes 12.346.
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
			// The unit is the slot index plus ogid, for example "0/123".
			m_lstUnGirderData[countGirders].unit = countGirders + "/" + eid;
			// 地梁加1
			countGirders++;
		}
	}
	
	public LinkedList<Boolean> ISylgjl;
	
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
				// ISylgjl must exist before this call. It gains one flag per feature, in the same
				// order as features: false for existing beams, true for reserved ones. Entries are
				// appended, not reset here.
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
	 * Computes the axis-aligned bounding box of pts. An empty array throws
	 * ArrayIndexOutOfBoundsException.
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
	 * Adds one string entry per field of the feature's class, in field order.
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
	 * Builds a single-ring polygon from the points as given. No closing point is added.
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
	
}
