package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds section data for the parts that meet the clip region m_clipReg, read from workspace. Each
 * Cut method replaces its own array field only when it finds features.
 */
public class CorrCro3DClass {
	public String redcolor;

	public Point[] m_clipReg;
	public PrismData m_lstDadoData[];// 承台数据
	public PrismData m_lstGasketData[];
	public LSteelData m_lstSupportData[];// 拉撑数据
	/**
	 * One flag per support, true where the feature came from 预留拉撑. Reserved supports get redcolor
	 * and the others 16711680.
	 */
	public LinkedList<Boolean> ISyllc;

	public IWorkspace workspace;

	/**
	 * Runs one cut per entry in lstType. Names that match none are ignored, and a repeated name
	 * runs its cut again. Always returns 1.
	 */
	public short CutLin(LinkedList<String> lstType) throws EcityException {
		for (int i = 0; i < lstType.size(); i++) {
			if (lstType.get(i).equals("垫层"))
				this.CutGasket();
			if (lstType.get(i).equals("承台"))
				this.CutDado();
			if (lstType.get(i).equals("地梁"))
				this.CutUnGirder();
			if (lstType.get(i).equals("管架梁"))
				this.CutGirder();
			if (lstType.get(i).equals("桁架小立柱"))
				this.CutSmallPole();
			if (lstType.get(i).equals("桁架纵梁"))
				this.CutChord();
			if (lstType.get(i).equals("桁架横梁"))
				this.CutHoriGrider();
			if (lstType.get(i).equals("拉撑"))
				this.CutSupport();
			if (lstType.get(i).equals("牛腿"))
				this.CutOxLeg();
			if (lstType.get(i).equals("托臂"))
				this.CutSplint();
			if (lstType.get(i).equals("走道平台"))
				this.CutFlatRoof();
			if (lstType.get(i).equals("扶手"))
				this.CutHandRail();

		}

		return 1;
	}

	public void CutSplint() {

	}

	public void CutFlatRoof() {

	}

	public void CutHandRail() {

	}

	public void CutSupport() throws EcityException 
	{
		IFeatureClass fc = workspace.getFeatureClass("拉撑");
		IFeatureClass fcReserved = workspace.getFeatureClass("预留拉撑");

		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));// 判断碰撞的
																			// polygon

		queryFilter.setReturnGeometry(true);

		List<Feature> lstFeature = new LinkedList<Feature>();
		List<Feature> tmpFeature  = fc.search(queryFilter);
		List<Feature> tmpFeatureReserved  = fcReserved.search(queryFilter);
		if (tmpFeature != null && tmpFeature.size() > 0) {
			for (int index = 0; index < tmpFeature.size(); index++) {
				lstFeature.add(tmpFeature.get(index));
				// ISyllc gets one flag per feature, false for 拉撑 and true for 预留拉撑, in the same
				// order lstFeature is filled. The lookup by index further down only lines up when
				// ISyllc is empty before this call.
				this.ISyllc.add(false);
			}
		}
		if (tmpFeatureReserved != null && tmpFeatureReserved.size() > 0) {
			for (int index = 0; index < tmpFeatureReserved.size(); index++) {
				lstFeature.add(tmpFeatureReserved.get(index));
				this.ISyllc.add(true);
			}
		}

		// With no features the method returns before touching m_lstSupportData, so data from an
		// earlier call stays in place.
		if (fc == null || lstFeature.size() == 0)
			return;
		ClipBounds rect = this.return_RECT_crossPolygon(m_clipReg);// 以这个矩形实行裁切

		this.m_lstSupportData = new LSteelData[lstFeature.size()];

		for (int index = 0; index < lstFeature.size(); index++) {
			Feature f = (Feature) lstFeature.get(index);

			OrderedStringMap atts = new OrderedStringMap();

			atts = Transect.feature_return_Att(f);

			Point[] tmpLCPoint = Vsection.feature_LC_retrunPoint(f);

			String id = atts.entries.get("ogid");

			String tmpSize = atts.entries.get("拉撑规格");
			double nppSize[] = null;
			if (tmpSize.trim().equals("")) {
				nppSize = new double[3];
				nppSize[0] = 2;
				nppSize[1] = (double) (0.07);
				nppSize[2] = (double) (0.006);
			} else {
				// "70×6" gives nppSize = {2, 0.07, 0.006}: slot 0 holds the part count and the
				// rest are the sizes divided by 1000. An empty value gets the same numbers.
				String[] tmpdata = tmpSize.split("×");
				nppSize = new double[tmpdata.length + 1];
				nppSize[0] = tmpdata.length;
				for (int j = 0; j < tmpdata.length; j++) {
					nppSize[j + 1] = Double.valueOf(tmpdata[j]) / 1000;
				}
			}

			String tmplDir = atts.entries.get("l方向");
			double[] dir = null;
			if (tmplDir.trim().equals("")) {
				dir = new double[2];
				dir[0] = 0.0;
				dir[1] = 30.0;
			}
			// An empty or one-part value splits into fewer than two parts and ends with dir = {-1,
			// 30}. A negative first angle makes GetLNormalize use the vertical (0, 0, 1) for pt1.
			String[] tmpdata = tmplDir.split("/");
			if (tmpdata.length > 1 && tmpdata != null) {
				if (tmpdata == null || tmpdata.length < 2) {
					continue;
				}
				dir = new double[2];
				dir[0] = Double.valueOf(tmpdata[0]);
				dir[1] = Double.valueOf(tmpdata[1]);
			} else {
				dir = new double[2];
				dir[0] = -1.0;
				dir[1] = 30.0;
			}

			Point pt1 = new Point();
			Point pt2 = new Point();

			Point start1 = new Point();
			Point end1 = new Point();
			Point start2 = new Point();
			Point end2 = new Point();

			double xdir = tmpLCPoint[1].getX() - tmpLCPoint[0].getX();
			double ydir = tmpLCPoint[1].getY() - tmpLCPoint[0].getY();
			double zdir = tmpLCPoint[1].getZ() - tmpLCPoint[0].getZ();
			double mod = (double) Math.sqrt(xdir * xdir + ydir * ydir + zdir
					* zdir);

			xdir = xdir / mod;
			ydir = ydir / mod;
			zdir = zdir / mod;

			this.GetLNormalize(xdir, ydir, zdir, dir[0], dir[1], pt1, pt2);

			// end1 is first a scratch point: the axis start moved half of nppSize[1] along pt1.
			// start1 then adds half of nppSize[2] along pt2. Only after that is end1 replaced by
			// start1 plus the full axis length mod, so these three blocks must stay in this order.
			end1.setX(tmpLCPoint[0].getX() + nppSize[1] * pt1.getX() / 2.0);
			end1.setY(tmpLCPoint[0].getY() + nppSize[1] * pt1.getY() / 2.0);
			end1.setZ(tmpLCPoint[0].getZ() + nppSize[1] * pt1.getZ() / 2.0);

			start1.setX(end1.getX() + nppSize[2] * pt2.getX() / 2.0);
			start1.setY(end1.getY() + nppSize[2] * pt2.getY() / 2.0);
			start1.setZ(end1.getZ() + nppSize[2] * pt2.getZ() / 2.0);

			end1.setX(start1.getX() + mod * xdir);
			end1.setY(start1.getY() + mod * ydir);
			end1.setZ(start1.getZ() + mod * zdir);

			// The second leg mirrors the first with pt1 and pt2 swapped.
			end2.setX(tmpLCPoint[0].getX() + nppSize[1] * pt2.getX() / 2.0);
			end2.setY(tmpLCPoint[0].getY() + nppSize[1] * pt2.getY() / 2.0);
			end2.setZ(tmpLCPoint[0].getZ() + nppSize[1] * pt2.getZ() / 2.0);

			start2.setX(end2.getX() + nppSize[2] * pt1.getX() / 2.0);
			start2.setY(end2.getY() + nppSize[2] * pt1.getY() / 2.0);
			start2.setZ(end2.getZ() + nppSize[2] * pt1.getZ() / 2.0);

			end2.setX(start2.getX() + mod * xdir);
			end2.setY(start2.getY() + mod * ydir);
			end2.setZ(start2.getZ() + mod * zdir);

			// 沿xy作斜撑
			boolean isxydir = false;
			// isxydir is true when the first leg starts nearer in height to the axis start than
			// the second leg does.
			double disFirst = Math.abs(start1.getZ() - tmpLCPoint[0].getZ());
			double disSecond = Math.abs(start2.getZ() - tmpLCPoint[0].getZ());
			if (disFirst < disSecond)
				isxydir = true;

			boolean isxVdir = false;// 是否沿x方向绘图
			double Distance = (double) Math.sqrt(xdir * xdir + ydir * ydir);
			// Only the xy part is renormalized here; zdir keeps its 3D value for the test further
			// down.
			xdir = xdir / Distance;
			ydir = ydir / Distance;

			// These flips keep the horizontal direction out of the lower half-plane except along
			// the axes, so dircos below always lands in [0, 180). For example, (-0.6, -0.8)
			// becomes (0.6, 0.8) and dircos is about 53.13.
			if (xdir < 0 && ydir < 0) {
				xdir = -xdir;
				ydir = -ydir;
			}
			if (xdir > 0 && ydir < 0) {
				xdir = -xdir;
				ydir = -ydir;
			}
			double dircos;
			if (Math.abs(xdir) < 0.0001) {
				dircos = 90.0;
			} else if (Math.abs(ydir) < 0.0001) {
				dircos = 0.0;
			} else {
				dircos = Math.atan(ydir / xdir) * 180.0 / Math.PI;

				if (dircos < 0)// 2,3
				{
					dircos = (double) 180 + dircos;
				}
			}

			this.m_lstSupportData[index] = new LSteelData();
			this.m_lstSupportData[index].first.points = new Point[2];

			// starpoint
			this.m_lstSupportData[index].first.points[0] = new Point();
			// The section frame measures x from rect.minX, sets z = rect.maxY - y, and sets y to
			// the elevation minus 24.0. For example, a point with x = minX + 5, y = maxY - 2 and
			// height 3.8 maps to (5, -20.2, 2).
			this.m_lstSupportData[index].first.points[0].setX(start1.getX()
					- rect.minX);
			this.m_lstSupportData[index].first.points[0].setZ(-(start1.getY() -
					rect.maxY));
			this.m_lstSupportData[index].first.points[0]
					.setY(start1.getZ() - 24.0);

			// endpoint
			this.m_lstSupportData[index].first.points[1] = new Point();
			this.m_lstSupportData[index].first.points[1]
					.setX(end1.getX() - rect.minX);
			this.m_lstSupportData[index].first.points[1].setZ(-(end1.getY() -
					rect.maxY));
			this.m_lstSupportData[index].first.points[1].setY(end1.getZ()
					- 24.0);

			// 第一列颜色
			if (this.ISyllc.get(index) == false)
				this.m_lstSupportData[index].first.color = "16711680";// 红色
			else
				this.m_lstSupportData[index].first.color = redcolor;
			this.m_lstSupportData[index].first.xScale = new double[2];
			this.m_lstSupportData[index].first.xScale[0] = 1.0;
			this.m_lstSupportData[index].first.yScale = new double[2];
			this.m_lstSupportData[index].first.yScale[0] = 1.0;
			// Which of nppSize[1] and nppSize[2] goes to xScale or yScale depends on isxydir, on
			// whether dircos is below 90 and, otherwise, on whether the axis rises. The second leg
			// takes the opposite pairing in every case.
			if (isxydir) {

				if (!(dircos < 90))
				{
					this.m_lstSupportData[index].first.xScale[1] = nppSize[2];
					this.m_lstSupportData[index].first.yScale[1] = nppSize[1];
				} else {
					this.m_lstSupportData[index].first.xScale[1] = nppSize[1];
					this.m_lstSupportData[index].first.yScale[1] = nppSize[2];

				}
			} else {
				// zdir is a component of the 3D unit axis, so only an axis rising by at least
				// 0.0001 per unit length counts as isxVdir.
				if (zdir < 0.0001)
					isxVdir = false;
				else
					isxVdir = true;
				if (isxVdir)// 沿着x方向绘图
				{
					if (!(dircos < 90))
					{
						this.m_lstSupportData[index].first.xScale[1] = nppSize[1];
						this.m_lstSupportData[index].first.yScale[1] = nppSize[2];
					} else {

						this.m_lstSupportData[index].first.xScale[1] = nppSize[2];
						this.m_lstSupportData[index].first.yScale[1] = nppSize[1];
					}
				} else {
					this.m_lstSupportData[index].first.xScale[1] = nppSize[2];
					this.m_lstSupportData[index].first.yScale[1] = nppSize[1];
				}
			}

			this.m_lstSupportData[index].first.style = 1;

			this.m_lstSupportData[index].first.normal = new Point();
			this.m_lstSupportData[index].first.normal.setX(0.0);
			this.m_lstSupportData[index].first.normal.setY(0.0);
			this.m_lstSupportData[index].first.normal.setZ(-1.0);
			this.m_lstSupportData[index].first.points = this
					.return_3decimalpoint(this.m_lstSupportData[index].first.points);
			// The label pairs the position in this call's array with the feature's ogid, e.g.
			// "0/123".
			this.m_lstSupportData[index].first.label = index + "/" + id;

			// 第二列

			this.m_lstSupportData[index].second.points = new Point[2];
			this.m_lstSupportData[index].second.points[0] = new Point();
			this.m_lstSupportData[index].second.points[0]
					.setX(start2.getX() - rect.minX);
			this.m_lstSupportData[index].second.points[0].setZ(-(start2.getY() -
					rect.maxY));
			this.m_lstSupportData[index].second.points[0]
					.setY(start2.getZ() - 24.0);

			this.m_lstSupportData[index].second.points[1] = new Point();
			this.m_lstSupportData[index].second.points[1]
					.setX(end2.getX() - rect.minX);
			this.m_lstSupportData[index].second.points[1].setZ(-(end2.getY() - rect.maxY));
			this.m_lstSupportData[index].second.points[1].setY(end2.getZ()
					- 24.0);

			// 第二列颜色
			if (this.ISyllc.get(index) == false)
				this.m_lstSupportData[index].second.color = "16711680";// 红色
			else
				this.m_lstSupportData[index].second.color = redcolor;

			this.m_lstSupportData[index].second.xScale = new double[2];
			this.m_lstSupportData[index].second.xScale[0] = 1.0;
			this.m_lstSupportData[index].second.yScale = new double[2];
			this.m_lstSupportData[index].second.yScale[0] = 1.0;
			if (isxydir) {

				if (!(dircos < 90))
				{
					this.m_lstSupportData[index].second.xScale[1] = nppSize[1];
					this.m_lstSupportData[index].second.yScale[1] = nppSize[2];
				} else {
					this.m_lstSupportData[index].second.xScale[1] = nppSize[2];
					this.m_lstSupportData[index].second.yScale[1] = nppSize[1];

				}
			} else {
				if (isxVdir)// 沿着x方向绘图
				{
					if (!(dircos < 90))
					{
						this.m_lstSupportData[index].second.xScale[1] = nppSize[2];
						this.m_lstSupportData[index].second.yScale[1] = nppSize[1];
					} else {

						this.m_lstSupportData[index].second.xScale[1] = nppSize[1];
						this.m_lstSupportData[index].second.yScale[1] = nppSize[2];
					}
				} else {
					this.m_lstSupportData[index].second.xScale[1] = nppSize[1];
					this.m_lstSupportData[index].second.yScale[1] = nppSize[2];
				}

			}

			this.m_lstSupportData[index].second.style = 1;

			this.m_lstSupportData[index].second.normal = new Point();
			this.m_lstSupportData[index].second.normal.setX(0.0);
			this.m_lstSupportData[index].second.normal.setY(0.0);
			this.m_lstSupportData[index].second.normal.setZ(-1.0);
			this.m_lstSupportData[index].second.points = this
					.return_3decimalpoint(this.m_lstSupportData[index].second.points);
			this.m_lstSupportData[index].second.label = index + "/" + id;

		}

	}

	/**
	 * Fills pt1 and pt2 with unit vectors for the two angles, given in degrees. A negative angle
	 * gives (0, 0, 1). Otherwise the xy part is (cos, sin) and z is chosen so the dot product with
	 * (m, n, p) is zero, and then the vector is normalized. For example, axis (0, 0, 1) at 0
	 * degrees gives (1, 0, 0). When |p| < 0.0001, z is 0. Always returns 1.
	 */
	public short GetLNormalize(double m, double n, double p, double degree_m,
			double degree_n, Point pt1, Point pt2) {
		double mod = (double) Math.sqrt(m * m + n * n + p * p);
		m = m / mod;
		n = n / mod;
		p = p / mod;

		double radian_m = (double) (degree_m * Math.PI / 180);
		double radian_n = (double) (degree_n * Math.PI / 180);

		double x1, x2, y1, y2, z1, z2;
		if (radian_m < 0) {
			x1 = 0.0;
			y1 = 0.0;
			z1 = 1.0;
		} else {// 沿着xy计算

			double cm = (double) Math.cos(radian_m);
			double sm = (double) Math.sin(radian_m);
			if (Math.abs(p) < 0.0001) {
				z1 = 0.0;
			} else {
				z1 = -(cm * m + sm * n) / p;
			}
			x1 = cm;
			y1 = sm;
			mod = (double) Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
			x1 = x1 / mod;
			y1 = y1 / mod;
			z1 = z1 / mod;

		}

		if (radian_n < 0) {
			x2 = 0.0;
			y2 = 0.0;
			z2 = 1.0;
		} else {
			double cn = (double) Math.cos(radian_n);
			double sn = (double) Math.sin(radian_n);
			if (Math.abs(p) < 0.0001) {
				z2 = 0.0;
			} else {
				z2 = -(cn * m + sn * n) / p;
			}
			x2 = cn;
			y2 = sn;
			mod = Math.sqrt(x2 * x2 + y2 * y2 + z2 * z2);
			x2 = x2 / mod;
			y2 = y2 / mod;
			z2 = z2 / mod;

		}

		pt1.setX(x1);
		pt1.setY(y1);
		pt1.setZ(z1);

		pt2.setX(x2);
		pt2.setY(y2);
		pt2.setZ(z2);

		return (short) 1;
	}

	public void CutGasket() throws EcityException 
	{
		IFeatureClass fc = workspace.getFeatureClass("垫层");

		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));// 判断碰撞的
																			// polygon
		queryFilter.setReturnGeometry(true);

		List<Feature> lstFeature = fc.search(queryFilter);

		if (fc == null || lstFeature.size() == 0)
			return;

		m_lstGasketData = new PrismData[lstFeature.size()];

		ClipBounds rect = this.return_RECT_crossPolygon(m_clipReg);// 以这个矩形实行裁切

		// "#.000" keeps three decimals with half-even rounding, e.g. 12.34567 becomes 12.346, and
		// the text is parsed back to a double.
		DecimalFormat df = new DecimalFormat("#.000");

		for (int index = 0; index < lstFeature.size(); index++) {
			List<Point> polygonPoints = new LinkedList<Point>();
			Feature feature = (Feature) lstFeature.get(index);
			polygonPoints = feature_returnpoints(feature);

			OrderedStringMap ele = new OrderedStringMap();
			Feature tmp = (Feature) lstFeature.get(index);
			ele = Transect.feature_return_Att(tmp);
			// 获得ogid,用来区别模型
			String id = ele.entries.get("ogid");
			// 获得顶标高
			String tmpstrTopHeight = ele.entries.get("顶标高");
			// An empty or non-positive 顶标高 falls back to 3.8, and an empty or non-positive 厚度 to
			// 0.1. Any other value must parse as a number.
			if (tmpstrTopHeight.trim().equals(""))
				tmpstrTopHeight = "3.8";

			if (tmpstrTopHeight.trim().length() > 0
					&& Double.valueOf(tmpstrTopHeight) <= 0)
				tmpstrTopHeight = "3.8";

			String strThickness = ele.entries.get("厚度");
			if (strThickness.trim().equals(""))
				strThickness = "0.1";

			if (strThickness.trim().length() > 0
					&& Double.valueOf(strThickness) <= 0)
				strThickness = "0.1";

			m_lstGasketData[index] = new PrismData();
			m_lstGasketData[index].thickness = Double.valueOf(strThickness);
			m_lstGasketData[index].pointCount = polygonPoints.size();
			m_lstGasketData[index].points = new Point[polygonPoints.size()];
			for (int pointindex = 0; pointindex < polygonPoints.size(); pointindex++) {
				m_lstGasketData[index].points[pointindex] = new Point();
				m_lstGasketData[index].points[pointindex]
						.setX(polygonPoints.get(pointindex).getX() - rect.minX);
				m_lstGasketData[index].points[pointindex]
						.setZ(-(polygonPoints.get(pointindex).getY() - rect.maxY));
				m_lstGasketData[index].points[pointindex]
						.setY(Double.valueOf(tmpstrTopHeight)
								- 24.0);

				m_lstGasketData[index].points[pointindex].setX(Double
						.valueOf(df.format(m_lstGasketData[index].points[pointindex]
								.getX())));
				m_lstGasketData[index].points[pointindex].setY(Double
						.valueOf(df.format(m_lstGasketData[index].points[pointindex]
								.getY())));
				m_lstGasketData[index].points[pointindex].setZ(Double
						.valueOf(df.format(m_lstGasketData[index].points[pointindex]
								.getZ())));
			}
			m_lstGasketData[index].color = "8882055";
			m_lstGasketData[index].label = index + "/" + id;
		}

	}

	public void CutDado() throws EcityException {
		IFeatureClass fc = workspace.getFeatureClass("承台");

		QueryFilter queryFilter = new QueryFilter();

		queryFilter.setGeometry(Vsection.return_polygon(this.m_clipReg));// 判断碰撞的
																			// polygon
		queryFilter.setReturnGeometry(true);

		List<Feature> lstFeature = fc.search(queryFilter);

		if (fc == null || lstFeature.size() == 0)
			return;

		this.m_lstDadoData = new PrismData[lstFeature.size()];

		ClipBounds rect = this.return_RECT_crossPolygon(m_clipReg);// 以这个矩形实行裁切

		DecimalFormat df = new DecimalFormat("#.000");

		for (int index = 0; index < lstFeature.size(); index++) {
			List<Point> polygonPoints = new LinkedList<Point>();
			Feature feature = (Feature) lstFeature.get(index);
			polygonPoints = feature_returnpoints(feature);

			OrderedStringMap ele = new OrderedStringMap();
			Feature tmp = (Feature) lstFeature.get(index);

			ele = Transect.feature_return_Att(tmp);

			// 获得ogid,用来区别模型
			String id = ele.entries.get("ogid");

			// 获得顶标高
			String tmpstrTopHeight = ele.entries.get("顶标高");
			// Here the value must parse as a number. Only values <= 0 fall back to 3.8, and a
			// thickness at or below 0 falls back to 0.5.
			double dTopHeight = 0;
			dTopHeight = Double.valueOf(tmpstrTopHeight);
			if (dTopHeight <= 0)
				tmpstrTopHeight = "3.8";

			String strThickness = ele.entries.get("厚度");
			double dThickness = 0;
			dThickness = Double.valueOf(strThickness);
			if (dThickness <= 0)
				strThickness = "0.5";

			m_lstDadoData[index] = new PrismData();
			m_lstDadoData[index].thickness = Double.valueOf(strThickness);
			m_lstDadoData[index].pointCount = polygonPoints.size();
			m_lstDadoData[index].points = new Point[polygonPoints.size()];
			for (int pointindex = 0; pointindex < polygonPoints.size(); pointindex++) {
				m_lstDadoData[index].points[pointindex] = new Point();
				m_lstDadoData[index].points[pointindex]
						.setX(polygonPoints.get(pointindex).getX() - rect.minX);
				m_lstDadoData[index].points[pointindex]
						.setZ(-(polygonPoints.get(pointindex).getY() - rect.maxY));
				m_lstDadoData[index].points[pointindex]
						.setY(Double.valueOf(tmpstrTopHeight)
								- 24.0);

				m_lstDadoData[index].points[pointindex].setX(Double
						.valueOf(df.format(m_lstDadoData[index].points[pointindex]
								.getX())));
				m_lstDadoData[index].points[pointindex].setY(Double
						.valueOf(df.format(m_lstDadoData[index].points[pointindex]
								.getY())));
				m_lstDadoData[index].points[pointindex].setZ(Double
						.valueOf(df.format(m_lstDadoData[index].points[pointindex]
								.getZ())));
			}
			m_lstDadoData[index].color = "10724259";
			m_lstDadoData[index].label = index + "/" + id;
		}
	}
}
