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
 * Builds the beam drawing data for a cross-section clipped by m_clipReg. Each feature becomes one
 * StyleSet with three parts (first, second, third). Coordinates are shifted relative to the clip
 * envelope.
 */
public class CorrCro3DClass {
	public Point[] m_clipReg;

	public IWorkspace workspace;
	public StyleSet[] m_lstChordData;
	public StyleSet[] m_lstHoriGriderData;
	public LinkedList<String> m_gjbh;
	public LinkedList<Boolean> ISylzl;
	public LinkedList<Boolean> ISylhl;
	public String redcolor;
	
	/**
	 * Fills m_lstHoriGriderData from the 桁架横梁 and 桁架预留横梁 features that fall inside m_clipReg.
	 * ISylhl must be empty on entry, because ISylhl.get(i) is read against the index of the
	 * combined list.
	 */
	public void CutHoriGrider() throws EcityException {

		IFeatureClass FCHGirder = workspace.getFeatureClass("桁架横梁");
		IFeatureClass FCHGirderReserved = workspace.getFeatureClass("桁架预留横梁");
		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));

		List<Feature> HGirderFeatures = new LinkedList<Feature>();

		List<Feature> featuresGirder = FCHGirder.search(queryFilter);
		List<Feature> featuresReserved = FCHGirderReserved.search(queryFilter);
		// Regular beams are added first with flag false, then reserved ones with flag true. This
		// keeps ISylhl in the same order as HGirderFeatures.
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
		// When nothing is found, the method returns before assigning, so m_lstHoriGriderData keeps
		// whatever it held before.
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
				String ogid = m_AttMap.attributes.get("ogid");
				Point[] points = Transect.feature_return_pxy(finfo);

				// 获取梁高程和规格
				String tmpLG = m_AttMap.attributes.get("梁高程");
				// A zero or negative elevation is replaced by 4.6. A value that is not numeric
				// throws from Double.valueOf.
				if (Double.valueOf(tmpLG) <= 0) {
					tmpLG = "4.6";
				}
				double liangGaoCheng = Double.valueOf(tmpLG);
				String liangguige = m_AttMap.attributes.get("梁体规格");
				String biankuanguige1 = m_AttMap.attributes.get("梁边规格");
				// Specs are split on "×" and each part is divided by 1000. For example,
				// "200×200×10×8" gives {0.2, 0.2, 0.01, 0.008}. Indices 0 to 3 are read below, so
				// a spec needs at least four parts.
				String[] biankuanguige = liangguige.split("×");
				String[] guige3d = biankuanguige1.split("×");

				Double[] linesize = new Double[biankuanguige.length];
				// Splitting an empty string yields one empty element, not an empty array. That is
				// why the first element is tested to detect a blank 梁体规格 before falling back to
				// 梁边规格.
				if (biankuanguige.length > 0 && biankuanguige != null
						&& !biankuanguige[0].equals("")) {
					for (int kk = 0; kk < biankuanguige.length; kk++) {
						linesize[kk] = Double.valueOf(biankuanguige[kk]) / 1000;
					}
				} else if (biankuanguige1.length() == 0
						|| biankuanguige1.trim().equals("")) {
					// This leaves the whole method, not just this feature. Entries already built
					// stay, and all later entries of m_lstHoriGriderData remain null.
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

				for (int kk = 0; kk < 2; kk++) {
					this.m_lstHoriGriderData[i].first.points[kk] = new Point();
					// X is measured from envelope.minY. Z is the negated offset from
					// envelope.maxY, so points further south get larger Z.
					this.m_lstHoriGriderData[i].first.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].first.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// 24.0: vertical offset of the beams from the camera
					this.m_lstHoriGriderData[i].first.points[kk].setY((liangGaoCheng
							- linesize[3] / 2) - 24.0);
				}
				this.m_lstHoriGriderData[i].first.widths = new double[2];
				this.m_lstHoriGriderData[i].first.widths[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.widths[1] = linesize[1]; // 槽宽度
				this.m_lstHoriGriderData[i].first.heights = new double[2];
				this.m_lstHoriGriderData[i].first.heights[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.heights[1] = linesize[3]; // 高度
				this.m_lstHoriGriderData[i].first.type = 1; // 梁类型
				this.m_lstHoriGriderData[i].first.direction = new Point();// 梁方向
				this.m_lstHoriGriderData[i].first.direction.setX(1.0);
				this.m_lstHoriGriderData[i].first.direction.setY(0.0);
				this.m_lstHoriGriderData[i].first.direction.setZ(0.0);
				// Reserved beams take redcolor. All others take the fixed colour string.
				if (!ISylhl.get(i))
					this.m_lstHoriGriderData[i].first.color = "16711680";// 梁颜色,
				else
					this.m_lstHoriGriderData[i].first.color = this.redcolor;
				// The three parts are numbered i+1, i+2 and i+3. Feature 0 gets 1, 2, 3 and
				// feature 1 gets 2, 3, 4.
				this.m_lstHoriGriderData[i].first.name = (i + 1) + "/" + ogid; // 梁名称
				// =============横梁2=====================
				this.m_lstHoriGriderData[i].second.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstHoriGriderData[i].second.points[kk] = new Point();
					this.m_lstHoriGriderData[i].second.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].second.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// The second part is centred half of linesize[0] below the elevation.
					this.m_lstHoriGriderData[i].second.points[kk]
							.setY((liangGaoCheng - linesize[0] / 2)
									- 24.0);
				}
				this.m_lstHoriGriderData[i].second.widths = new double[2];
				this.m_lstHoriGriderData[i].second.widths[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].second.widths[1] = linesize[2]; // 槽宽度
				this.m_lstHoriGriderData[i].second.heights = new double[2];
				this.m_lstHoriGriderData[i].second.heights[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].second.heights[1] = linesize[0]; // 高度
				this.m_lstHoriGriderData[i].second.type = 1; // 梁类型
				this.m_lstHoriGriderData[i].second.direction = new Point();// 梁方向
				this.m_lstHoriGriderData[i].second.direction.setX(1.0);
				this.m_lstHoriGriderData[i].second.direction.setY(0.0);
				this.m_lstHoriGriderData[i].second.direction.setZ(0.0);
				if (!ISylhl.get(i))
					this.m_lstHoriGriderData[i].second.color = "16711680";// 梁颜色,
				else	
					this.m_lstHoriGriderData[i].second.color = this.redcolor;
				this.m_lstHoriGriderData[i].second.name = (i + 2) + "/" + ogid; // 梁名称
				// ==============横梁3======================
				this.m_lstHoriGriderData[i].third.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstHoriGriderData[i].third.points[kk] = new Point();
					this.m_lstHoriGriderData[i].third.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].third.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// The third part sits a full linesize[0] below the elevation.
					this.m_lstHoriGriderData[i].third.points[kk].setY((liangGaoCheng - linesize[0])
							- 24.0);
				}
				this.m_lstHoriGriderData[i].third.widths = new double[2];
				this.m_lstHoriGriderData[i].third.widths[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].third.widths[1] = linesize[1]; // 槽宽度
				this.m_lstHoriGriderData[i].third.heights = new double[2];
				this.m_lstHoriGriderData[i].third.heights[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].third.heights[1] = linesize[3]; // 高度
				this.m_lstHoriGriderData[i].third.type = 1; // 梁类型
				this.m_lstHoriGriderData[i].third.direction = new Point();// 梁方向
				this.m_lstHoriGriderData[i].third.direction.setX(1.0);
				this.m_lstHoriGriderData[i].third.direction.setY(0.0);
				this.m_lstHoriGriderData[i].third.direction.setZ(0.0);
				if (!ISylhl.get(i))
					this.m_lstHoriGriderData[i].third.color = "16711680";// 梁颜色,
				else
					this.m_lstHoriGriderData[i].third.color = this.redcolor;
				this.m_lstHoriGriderData[i].third.name = (i + 3) + "/" + ogid; // 梁名称
				// Rounding runs only after all three parts have their coordinates, and each part's
				// array is replaced by the returned one.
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
	 * Reads only the 桁架横梁 class, sizes the spec from 梁体规格 or 梁边规格, and fills the first part of
	 * each entry.
	 */
	public void CutHoriGriderNew() throws EcityException {

		IFeatureClass FCHGirder = workspace.getFeatureClass("桁架横梁");
		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));

		List<Feature> HGirderFeatures = FCHGirder.search(queryFilter);
		if (FCHGirder == null || HGirderFeatures.size() > 0) {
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

				// 获取梁高程和规格
				String tmpLG = m_AttMap.attributes.get("梁高程");
				if (Double.valueOf(tmpLG) <= 0) {
					tmpLG = "4.6";
				}
				double liangGaoCheng = Double.valueOf(tmpLG);
				String liangguige = m_AttMap.attributes.get("梁体规格");
				String biankuanguige1 = m_AttMap.attributes.get("梁边规格");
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

					this.m_lstHoriGriderData[i].first.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstHoriGriderData[i].first.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// Here the height offset is linesize[3] plus half of linesize[0], with no 24.0
					// shift.
					this.m_lstHoriGriderData[i].first.points[kk]
							.setY((liangGaoCheng - linesize[3]) - linesize[0]
									/ 2);
				}
				this.m_lstHoriGriderData[i].first.widths = new double[2];
				this.m_lstHoriGriderData[i].first.widths[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.widths[1] = linesize[1]; // 槽宽度
				this.m_lstHoriGriderData[i].first.heights = new double[2];
				this.m_lstHoriGriderData[i].first.heights[0] = 1.0; // 规格 gauge
				this.m_lstHoriGriderData[i].first.heights[1] = linesize[3]; // 高度
				this.m_lstHoriGriderData[i].first.type = 1; // 梁类型
				// 梁方向
				this.m_lstHoriGriderData[i].first.direction.setX(1.0);
				this.m_lstHoriGriderData[i].first.direction.setY(0.0);
				this.m_lstHoriGriderData[i].first.direction.setZ(0.0);

			}
		}
	}

	/**
	 * Fills m_lstChordData and m_gjbh from the 桁架纵梁 and 桁架预留纵梁 features inside m_clipReg. ISylzl
	 * must be empty on entry so that ISylzl.get(i) lines up with featuVertical.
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
		// Regular chords come first with flag false, then reserved ones with flag true, matching
		// the order of featuVertical.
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

		// m_gjbh is set before any chord data is built, and Guanjl needs at least one feature.
		this.m_gjbh = Guanjl(featuVertical);

		this.m_lstChordData = new StyleSet[featuVertical.size()];
		Envelope4 envelope = return_RECT_crossPolygon(this.m_clipReg);
		if (featuVertical.size() > 0) {
			for (int i = 0; i < featuVertical.size(); i++) {
				Feature feature = featuVertical.get(i);

				OrderedStringMap m_AttMap = new OrderedStringMap();
				m_AttMap = Transect.feature_return_Att(feature);
				String ogid = m_AttMap.attributes.get("ogid");
				Point[] points = Transect.feature_return_pxy(feature);
				// 获取梁高程和规格
				String tmpLG = m_AttMap.attributes.get("梁高程");
				// A zero or negative chord elevation defaults to 6.
				if (Double.valueOf(tmpLG) <= 0 || tmpLG.trim().equals("")) {
					tmpLG = "6";
				}
				double liangGaoCheng = Double.valueOf(tmpLG);

				String lineWidth = m_AttMap.attributes.get("梁规格");

				String[] guige3d = lineWidth.split("×");
				// Slot 0 holds the number of spec parts, and the parts move to slots 1 and up. For
				// example, "200×200×10×8" gives {4, 0.2, 0.2, 0.01, 0.008}.
				Double[] linesize = new Double[guige3d.length + 1];
				linesize[0] = (double) guige3d.length;
				if (guige3d.length > 0) {
					for (int kk = 0; kk < guige3d.length; kk++) {
						linesize[kk + 1] = Double.valueOf(guige3d[kk]) / 1000;
					}
				} else {					
					// These defaults follow the same layout, with the count in slot 0.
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
					// The first part is centred half of linesize[4] below the elevation, shifted
					// by the same 24.0 as the cross beams.
					this.m_lstChordData[i].first.points[kk].setY((liangGaoCheng - linesize[4] / 2)
							- 24.0);
				}

				this.m_lstChordData[i].first.widths = new double[2];
				this.m_lstChordData[i].first.widths[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].first.widths[1] = linesize[2]; // 槽宽度
				this.m_lstChordData[i].first.heights = new double[2];
				this.m_lstChordData[i].first.heights[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].first.heights[1] = linesize[4]; // 高度
				this.m_lstChordData[i].first.type = 1; // 梁类型
				this.m_lstChordData[i].first.direction = new Point();// 梁方向
				this.m_lstChordData[i].first.direction.setX(1.0);
				this.m_lstChordData[i].first.direction.setY(0.0);
				this.m_lstChordData[i].first.direction.setZ(0.0);
				// Reserved chords take redcolor. All others take the fixed colour string.
				if (!ISylzl.get(i))
					this.m_lstChordData[i].first.color = "16711680";// 梁颜色,
				else
					this.m_lstChordData[i].first.color = this.redcolor;
				this.m_lstChordData[i].first.name = (i + 1) + "/" + ogid; // 梁名称

				// ------------------纵梁2--------------------

				this.m_lstChordData[i].second.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstChordData[i].second.points[kk] = new Point();
					this.m_lstChordData[i].second.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstChordData[i].second.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// The second part is centred half of linesize[1] below the elevation.
					this.m_lstChordData[i].second.points[kk].setY((liangGaoCheng - linesize[1] / 2)
							- 24.0);
				}

				this.m_lstChordData[i].second.widths = new double[2];
				this.m_lstChordData[i].second.widths[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].second.widths[1] = linesize[3]; // 槽宽度
				this.m_lstChordData[i].second.heights = new double[2];
				this.m_lstChordData[i].second.heights[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].second.heights[1] = linesize[1]; // 高度
				this.m_lstChordData[i].second.type = 1; // 梁类型
				this.m_lstChordData[i].second.direction = new Point();// 梁方向
				this.m_lstChordData[i].second.direction.setX(1.0);
				this.m_lstChordData[i].second.direction.setY(0.0);
				this.m_lstChordData[i].second.direction.setZ(0.0);
				if (!ISylzl.get(i))
					this.m_lstChordData[i].second.color = "16711680";// 梁颜色,
				else
					this.m_lstChordData[i].second.color = this.redcolor;
				this.m_lstChordData[i].second.name = (i + 2) + "/" + ogid; // 梁名称

				// -------------纵梁3-------------------------
				this.m_lstChordData[i].third.points = new Point[2];
				for (int kk = 0; kk < 2; kk++) {
					this.m_lstChordData[i].third.points[kk] = new Point();
					this.m_lstChordData[i].third.points[kk]
							.setX(points[kk].getX() - envelope.minY);
					this.m_lstChordData[i].third.points[kk]
							.setZ(-(points[kk].getY() - envelope.maxY));
					// The third part sits a full linesize[1] below the elevation.
					this.m_lstChordData[i].third.points[kk].setY((liangGaoCheng - linesize[1])
							- 24.0);
				}

				this.m_lstChordData[i].third.widths = new double[2];
				this.m_lstChordData[i].third.widths[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].third.widths[1] = linesize[2]; // 槽宽度
				this.m_lstChordData[i].third.heights = new double[2];
				this.m_lstChordData[i].third.heights[0] = 1.0; // 规格 gauge
				this.m_lstChordData[i].third.heights[1] = linesize[4]; // 高度
				this.m_lstChordData[i].third.type = 1; // 梁类型
				this.m_lstChordData[i].third.direction = new Point();// 梁方向
				this.m_lstChordData[i].third.direction.setX(1.0);
				this.m_lstChordData[i].third.direction.setY(0.0);
				this.m_lstChordData[i].third.direction.setZ(0.0);
				if (!ISylzl.get(i))
					this.m_lstChordData[i].third.color = "16711680";// 梁颜色,
				else
					this.m_lstChordData[i].third.color = this.redcolor;
				this.m_lstChordData[i].third.name = (i + 3) + "/" + ogid; // 梁名称
				// Each part's points are replaced by the result of return_3decimalpoint once all
				// coordinates are set.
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
	 * Collects the upper and lower support codes of all features without repeats, in first-seen
	 * order. The first feature's two codes always lead the list. For example, features with codes
	 * (A,B) and (B,C) give [A, B, C]. An empty list throws on get(0).
	 */
	public LinkedList<String> Guanjl(List<Feature> features)
			throws EcityException {
		LinkedList<String> codes = new LinkedList<String>();

		OrderedStringMap m_AttMap = new OrderedStringMap();
		m_AttMap = Transect.feature_return_Att(features
				.get(0));
		codes.add(m_AttMap.attributes.get("上管架编号"));
		codes.add(m_AttMap.attributes.get("下管架编号"));
		for (int i = 0; i < features.size(); i++) {
			Feature feature = features.get(i);
			m_AttMap = new OrderedStringMap();
			m_AttMap = Transect.feature_return_Att(feature);
			String startCode = m_AttMap.attributes.get("上管架编号");
			String endCode = m_AttMap.attributes.get("下管架编号");
			// LinkedList.contains also matches null, so a missing code is kept at most once after
			// the first feature.
			if (!codes.contains(startCode))
				codes.add(startCode);
			if (!codes.contains(endCode))
				codes.add(endCode);
		}
		return codes;
	}
	
	/**
	 * For each support code, looks up one girder and passes its position i in ogidArray to the cut
	 * methods.
	 */
	public void CutGirderNew(LinkedList<String> ogidArray)
			throws EcityException {

		IFeatureClass FCGirder = workspace.getFeatureClass("管架梁");
		IFeatureClass FCReserved = workspace.getFeatureClass("管架预留梁");
		for (int i = 0; i < ogidArray.size(); i++) {
			QueryFilter queryFilter = new QueryFilter();
			queryFilter.setWhere("管架编号='" + ogidArray.get(i) + "'");

			// The reserved class is searched only when the regular class has no match for this
			// code.
			List<Feature> feature = FCGirder.search(queryFilter);
			if (feature.size() == 0) {
				feature = FCReserved.search(queryFilter);
			}

			// Codes with no girder in either class are skipped, and their index i is not reused.
			if (feature.size() == 0)
				continue;
			// Only the first matching feature is used, even when several share the code.
			OrderedStringMap m_AttMap = new OrderedStringMap();
			m_AttMap = Transect.feature_return_Att(feature
					.get(0));
			String type = m_AttMap.attributes.get("材质");
			type.trim().contains("钢");
			// every girder gets CutGirder2; concrete ones also CutGirder11 and CutGirder12
			CutGirder2(feature.get(0), i);
			if (type.trim().contains("砼")) {
				CutGirder11(feature.get(0), i);
				CutGirder12(feature.get(0), i);
			}
		}
	}


}
