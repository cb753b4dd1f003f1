package com.zenbetia.server.analyse.pipegallery;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.geometry.Point;
import java.text.DecimalFormat;
import java.util.LinkedList;

/**
 * @describe 管廊三维成果输出
 */
public class CorrCro3DClass {
	public Point[] m_clipReg;
	public LinkedList<LinePoints> m_lstCoverSteelData;
	public LinkedList<PipeProfile> m_lstGirderData;
	/**
	 * Each entry holds the three stacked boxes built by CutGirder2.
	 */
	public LinkedList<StyleSet> m_lstGirderData2;
	/**
	 * This list is read at the count passed in, so it must hold an entry at that index.
	 */
	public LinkedList<Boolean> ISylgjl;
	public String redcolor;

	public void CutGirder11(Feature feture, int count)
			throws EcityException {
	
		new OrderedStringMap();
		OrderedStringMap oSAtt = Transect.feature_return_Att(feture);
		Point ps[] = Transect.feature_return_pxy(feture);
		// k keeps the caller's index for the ISylgjl lookups, because count is advanced below to
		// number the pieces. The increments change only this call's copy, so one call gives ids
		// count, count+1, and so on.
		int k = count;
		String g_obid = oSAtt.map.get("ogid");
		double g_gdg = 0.0;
		String t_s[] = null;

		String s_gdg = oSAtt.map.get("梁高程");
		// An empty or non-positive elevation falls back to 4.6. Text that is not a number throws
		// NumberFormatException.
		if (s_gdg.trim().equals("") || (!s_gdg.trim().equals("") && Double.valueOf(s_gdg) <= 0)) {
			g_gdg = 4.6;
		} else {
			g_gdg = Double.valueOf(s_gdg);
		}

		String s_gdsp = oSAtt.map.get("梁体规格");
		double[] gdg = null;

		if (s_gdsp.trim().equals("")) {
			return;
		}
		// The spec is split on "×" and converted from millimetres to metres, with the part count
		// stored in slot 0. For example, "400×600" gives {2, 0.4, 0.6}, so gdg[1] is the width and
		// gdg[2] the height. gdg[2] is read below, so the spec needs at least two parts.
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
		// Each end is pulled 0.01 inward along the segment so the beam is drawn offset from the
		// neighbouring data layers.
		double bet = 0.01;  // 数据层绘制错位
		
		// This is the unit direction of the first two points. If the two points coincide, s is 0
		// and the results are NaN.
		double a0, b0, s;     
		a0 = ps[1].getX() - ps[0].getX();
		b0 = ps[1].getY() - ps[0].getY();
		s  = Math.sqrt(a0*a0+b0*b0);
		a0 = a0 / s;
		b0 = b0 / s;
		
		x1 = ps[0].getX() + bet * a0;
		y1 = ps[0].getY() + bet * b0;
		Point t0sp1 = new Point();
		// Plan coordinates are made relative to the lower-left corner of the clip region's
		// envelope.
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
		// Y is the centre height: elevation minus half the beam height, shifted down 24. For
		// example, 4.6 - 0.6/2 - 24 = -19.7.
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
		
		if (ISylgjl.get(count) == false)
			pff.color = "16711680";
		else
			pff.color = redcolor;
		
		pff.widths = new double[2];   // 梁外轮廓
		pff.widths[0] = 1;
		pff.widths[1] = gdg[1];
		
		pff.heights = new double[2];
		pff.heights[0] = 1;
		pff.heights[1] = gdg[2];
		
		pff.type = 1;
		pff.direction = new Point();
		pff.direction.setX(1);
		pff.direction.setY(0);
		pff.direction.setZ(0);
		pff.id = count + "/" + g_obid;
		count = count + 1;

		m_lstGirderData.add(pff);

		double arc;
		// Differences under 1e-3 are treated as exactly vertical or horizontal. Otherwise atan
		// returns an angle only in (-π/2, π/2).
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

		String m_dgsp = oSAtt.map.get("顶埋件类型");     // 顶埋件类型
		String d_bfsp = oSAtt.map.get("底埋件类型");		// 用来判断是否有底埋件
		String dgsp = oSAtt.map.get("底埋件规格");
		String[] temppp = null;
		// Both arrays default to {0}, so an empty spec fails the "== 2" tests below and skips
		// those parts.
		double[] dgs = new double[1];
		double[] c_mjzgg = new double[1];

		if (!dgsp.trim().equals("")) {
			temppp = dgsp.split("×");
			dgs = new double[temppp.length + 1];
			dgs[0] = temppp.length;
			for (int i=0; i<temppp.length; i++) {
				dgs[i+1] = Double.valueOf(temppp[i]) / 1000;
			}
		}

		String s_mjzlx = oSAtt.map.get("侧埋件类型");
		String s_mjzgg = oSAtt.map.get("侧埋件规格");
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
		// The top part is a rectangle one beam width across, lying at the beam's top elevation
		// over the shortened segment.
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
			if (ISylgjl.get(k) == false)
				m_lp.color = "16711680";
			else
				m_lp.color = redcolor;
			
			m_lp.id = count + "/" + g_obid;
			count = count + 1;
			m_lstCoverSteelData.add(m_lp); 
		}

		// The bottom part is drawn only when its spec has exactly two parts. dgs[2] is its length
		// along the beam, centred on the midpoint, and dgs[1] is the sideways offset. These points
		// are built from raw ps coordinates, so env.minX/minY is subtracted here rather than
		// earlier.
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
			tmp1[3].setZ(-(t0sp1.getY() + dgs[1] * Math.sin(arc + Math.PI/2) / 2 - env.minY));

			// 坐标保留三位小数
			tmp1 = this.return_3decimalpoint(tmp1);
			LinePoints m_lp = new LinePoints();
			m_lp.points = tmp1;
			if (ISylgjl.get(k) == false)
				m_lp.color = "16711680";
			else
				m_lp.color = redcolor; 
			m_lp.id = count + "/" + g_obid;
			count=count+1;
			m_lstCoverSteelData.add(m_lp);
		}

		// Each side part is centred on elevation 0 (Y = -24) and spans ±c_mjzgg[2]/2 vertically.
		// It is placed half a beam width from the midpoint along the segment direction. Its spec
		// needs exactly two parts.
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
			if (ISylgjl.get(k) == false)
				m_lp.color = "16711680";
			else
				m_lp.color = redcolor;
			m_lp.id = count + "/" + g_obid;
			count = count + 1;
			m_lstCoverSteelData.add(m_lp); 

			// The same outline is built half a beam width on the opposite side of the midpoint.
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
			this.return_3decimalpoint(tmp2);
			m_lp = new LinePoints();
			m_lp.points = tmp1;
			if (ISylgjl.get(k) == false)
				m_lp.color = "16711680";
			else
				m_lp.color = redcolor;
			m_lp.id = count + "/" + g_obid;
			m_lstCoverSteelData.add(m_lp); 
		}
	}
	
	/**
	 * Builds a beam as three stacked boxes from a four-part spec. "是否梁边" = 1 reads "梁边规格"; empty
	 * or ≤ 0 reads "梁体规格"; any other value, or a spec without exactly four parts, returns with
	 * nothing added.
	 */
	public void CutGirder2(Feature feture, int count)
			throws EcityException {
		new OrderedStringMap();
		OrderedStringMap oSAtt = Transect.feature_return_Att(feture);
		Point ps[] = Transect.feature_return_pxy(feture);
		Envelope4 env = this.return_RECT_crossPolygon(m_clipReg);
		int k = count;
		// 解析属性项参数
		String g_obid = oSAtt.map.get("ogid");
		double g_gdg = 0.0;
		String s_gdg = oSAtt.map.get("梁高程");
		if (s_gdg.trim().equals("") || (!s_gdg.trim().equals("") && Double.valueOf(s_gdg) <= 0)) {
			g_gdg = 4.6;
		} else {
			g_gdg = Double.valueOf(s_gdg);
		}

		int s_sfbbj = 0;
		String s_bianbj = oSAtt.map.get("是否梁边");
		// Integer.valueOf throws on text that is not an integer.
		if (s_bianbj.trim().equals("") || (!s_bianbj.trim().equals("") && Integer.valueOf(s_bianbj) <= 0)) {
			s_sfbbj = 0;
		} else {
			s_sfbbj = Integer.valueOf(s_bianbj);
		}

		double[] gdg;
		if (s_sfbbj == 0) {
			String t_s[] = null;
			String s_gdsp = oSAtt.map.get("梁体规格");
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
			String s_bbgg = oSAtt.map.get("梁边规格");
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
		// The top box is centred gdg[4]/2 below the elevation. For example, "100×500×300×200" with
		// elevation 4.6 gives 4.6 - 0.1 - 24 = -19.5.
		mdp.first.points[0].setY(g_gdg - gdg[4]/2 - 24.0);
		mdp.first.points[0].setZ(-(ps[0].getY() - env.minY));

		mdp.first.points[1] = new Point();
		mdp.first.points[1].setX(ps[1].getX() - env.minX);
		mdp.first.points[1].setY(g_gdg - gdg[4]/2 - 24.0);
		mdp.first.points[1].setZ(-(ps[1].getY() - env.minY));

		// The colour is looked up with the original index k, not the advanced count.
		if (ISylgjl.get(k) == false)
			mdp.first.color = "16711680";
		else
			mdp.first.color = redcolor;
		// 根据高度进行划分梁体
		mdp.first.widths = new double[2];
		mdp.first.widths[0] = 1;
		mdp.first.widths[1] = gdg[2];
		mdp.first.heights = new double[2];
		mdp.first.heights[0] = 1;
		mdp.first.heights[1] = gdg[4];
		mdp.first.type = 1;
		mdp.first.direction = new Point();
		mdp.first.direction.setX(1);
		mdp.first.direction.setY(0);
		mdp.first.direction.setZ(0);
		mdp.first.id = count + "/" + g_obid;
		count=count+1;

		mdp.first.points = this.return_3decimalpoint(mdp.first.points);

		mdp.second.points = new Point[2];
		mdp.second.points[0] = new Point();
		mdp.second.points[0].setX(ps[0].getX() - env.minX);
		// The middle box is centred gdg[1]/2 below the elevation, using gdg[3] as its width and
		// gdg[1] as its height.
		mdp.second.points[0].setY(g_gdg - gdg[1]/2 - 24.0);
		mdp.second.points[0].setZ(-(ps[0].getY() - env.minY));

		mdp.second.points[1] = new Point();
		mdp.second.points[1].setX(ps[1].getX() - env.minX);
		mdp.second.points[1].setY(g_gdg - gdg[1]/2 - 24.0);
		mdp.second.points[1].setZ(-(ps[1].getY() - env.minY));

		if (ISylgjl.get(k) == false)
			mdp.second.color = "16711680";
		else
			mdp.second.color = redcolor;
		// 根据高度进行划分梁体
		mdp.second.widths = new double[2];
		mdp.second.widths[0] = 1;
		mdp.second.widths[1] = gdg[3];
		mdp.second.heights = new double[2];
		mdp.second.heights[0] = 1;
		mdp.second.heights[1] = gdg[1];
		mdp.second.type = 1;
		mdp.second.direction = new Point();
		mdp.second.direction.setX(1);
		mdp.second.direction.setY(0);
		mdp.second.direction.setZ(0);
		mdp.second.id = count + "/" + g_obid;
		count=count+1;

		// 坐标保留三位小数
		mdp.second.points = this.return_3decimalpoint(mdp.second.points);

		mdp.third.points = new Point[2];
		mdp.third.points[0] = new Point();
		mdp.third.points[0].setX(ps[0].getX() - env.minX);
		// The bottom box is centred a full gdg[1] below the elevation and reuses the top box's
		// width and height.
		mdp.third.points[0].setY(g_gdg - gdg[1] - 24.0);
		mdp.third.points[0].setZ(-(ps[0].getY() - env.minY));

		mdp.third.points[1] = new Point();
		mdp.third.points[1].setX(ps[1].getX() - env.minX);
		mdp.third.points[1].setY(g_gdg - gdg[1] - 24.0);
		mdp.third.points[1].setZ(-(ps[1].getY() - env.minY));

		if (ISylgjl.get(k) == false)
			mdp.third.color = "16711680";
		else
			mdp.third.color = redcolor;
		// 根据高度进行划分梁体
		mdp.third.widths = new double[2];
		mdp.third.widths[0] = 1;
		mdp.third.widths[1] = gdg[2];
		mdp.third.heights = new double[2];
		mdp.third.heights[0] = 1;
		mdp.third.heights[1] = gdg[4];
		mdp.third.type = 1;
		mdp.third.direction = new Point();
		mdp.third.direction.setX(1);
		mdp.third.direction.setY(0);
		mdp.third.direction.setZ(0);
		mdp.third.id = count + "/" + g_obid;

		// 坐标保留三位小数
		mdp.third.points = this.return_3decimalpoint(mdp.third.points);
		m_lstGirderData2.add(mdp);
	}
}
