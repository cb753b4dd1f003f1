/*
 * Turns scattered point values from a workspace layer into contour lines and filled contour
 * polygons, and writes them back as new feature classes. Sample points go into a 3×n array, and
 * their bounding box becomes a regular grid. One of three interpolators fills the grid, which is
 * then traced into borders, lines and polygons, smoothed, clipped to a merged region and saved.
 * analyseIdw stores only the grid and its extent, and analyseTrace later reloads them to trace.
 * sheetContourAnalyse instead classes map-sheet rectangles by a statistic, unions same-class
 * neighbours in the database and saves their outlines. Every stage shares instance fields, so the
 * public steps must run in the order the analyse methods call them.
 */
package com.zenbetia.tools.spatial.contour;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRowCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.tools.spatial.contour.define.ContourAnalyseOption;
import com.zenbetia.tools.spatial.contour.define.SheetContourOption;
import com.zenbetia.util.EcityMath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import wContour.Contour;
import wContour.Global.Border;
import wContour.Global.PointD;
import wContour.Global.PolyLine;
import wContour.Global.Polygon;
import wContour.Interpolate;

/**
 * 等值线分析
 * 
 */
public class ContourAnalyse {

	/**
	 * Used for looking up layers, running raw SQL batches and creating the output tables.
	 */
	private IWorkspace workspace = null;

	public ContourAnalyse(IWorkspace db) {
		super();
		this.workspace = db;
	}

	/**
	 * 形成一个对角矩形
	 */
	private double xmin = 9.999999999E9;
	/**
	 * The extent bounds start inverted, with each min far above its max, so the first
	 * Math.min/Math.max in computeExtent replaces them. They later fix the grid origin and size,
	 * and saveParams stores them while loadIdwParams restores them.
	 */
	private double ymin = 9.999999999E9;
	private double xmax = -9.999999999E9;
	private double ymax = -9.999999999E9;

	/**
	 * Indexed [row][col]: the row follows gridY and the column follows gridX. An interpolator or
	 * loadIdwGrid replaces it.
	 */
	private double[][] gridValues = null;
	/**
	 * Each row is one coordinate axis and each column is one sample, so samplePoints[0][k], [1][k]
	 * and [2][k] are the x, y and value of sample k.
	 */
	private double[][] samplePoints = null; // [x,y,z]

	private double[] gridX = null; // X坐标(网格列)
	private double[] gridY = null; // Y坐标(网格行)

	/**
	 * Contour levels handed to tracing. In the sheet analysis they are class indices 1..n instead.
	 */
	private double[] lineValues = null; // nccon等高线数值

	/**
	 * Marks grid cells without a value. It is passed to every interpolator and to tracing,
	 * pre-fills loadIdwGrid's grid, and tags sheets whose statistic falls outside all classes.
	 */
	private double noDataValue = -9999;

	/**
	 * Tracing, smoothing and clipping each replace these lists rather than editing them, so later
	 * stages always see the output of the previous one.
	 */
	private List<Border> borders = new ArrayList<Border>();
	private List<PolyLine> contourLines = new ArrayList<PolyLine>();
	private List<Polygon> contourPolygons = new ArrayList<Polygon>();
	/**
	 * Each entry is one closed point list from loadClipRegion. An empty list means ClipLines and
	 * ClipPolygons leave their results unchanged.
	 */
	private List<List<PointD>> clipRegions = new ArrayList<List<PointD>>();

	/**
	 * 清除所有数据
	 */
	public void ClearObjects() {
		// Resets samples, grid and result lists. The extent bounds, lineValues, gridX and gridY
		// keep their values.
		samplePoints = null;
		gridValues = null;

		borders = new ArrayList<Border>();
		contourLines = new ArrayList<PolyLine>();
		contourPolygons = new ArrayList<Polygon>();
		clipRegions = new ArrayList<List<PointD>>();
		List<PointD> pointList = new ArrayList<PointD>();
	}

	// 追踪边界和等值线
	public void TracingContourLines() {
		// topologyGrid has the grid's shape and is filled by tracingBorders, then read by
		// tracingContourLines. The two calls must therefore run in this order with the same array,
		// and gridValues must have at least one row.
		int nccon = lineValues.length;
		int[][] topologyGrid = new int[gridValues.length][gridValues[0].length];
		borders = Contour.tracingBorders(gridValues, gridX, gridY, topologyGrid,
				noDataValue);

		contourLines = Contour.tracingContourLines(gridValues, gridX, gridY,
				nccon, lineValues, noDataValue, borders, topologyGrid);
	}

	// 等值线光滑
	public void SmoothLines() {
		// Runs after tracing and before TracingPolygons, because the polygons are built from
		// whatever lines are in contourLines at that moment.
		contourLines = Contour.smoothLines(contourLines);
	}

	// 等值线裁剪
	public void ClipLines() {
		// Pieces from every region are concatenated, so a line running through two regions
		// contributes pieces from both. When there is no region, the unclipped list is kept
		// instead of being replaced by the empty result.
		List<PolyLine> lines = new ArrayList<PolyLine>();
		for (List<PointD> region : clipRegions) {
			lines.addAll(Contour.clipPolylines(contourLines, region));
		}
		if (clipRegions.size() > 0)
			contourLines = lines;
	}

	// 多边形裁剪
	public void ClipPolygons() {
		// Same rule as ClipLines: the polygons are cut by each region in turn and the results
		// joined, and with no region the traced polygons stay.
		List<Polygon> polygons = new ArrayList<Polygon>();
		for (List<PointD> region : clipRegions) {
			polygons.addAll(Contour.clipPolygons(contourPolygons, region));
		}
		if (clipRegions.size() > 0)
			contourPolygons = polygons;
	}

	/**
	 * Builds the filled bands from the grid, the current (already smoothed) lines, the borders and
	 * the levels.
	 */
	public void TracingPolygons() {
		contourPolygons = Contour.tracingPolygons(gridValues, contourLines,
				borders, lineValues);

	}

	/**
	 * 计算需要插值分析面的限定范围
	 * 
	 */
	private void computeExtent(ContourAnalyseOption option) {
		// When option.extent is set it only seeds the bounds, and samples can still widen them.
		// For example, an extent of x 0..100 with a sample at x=120 ends with xmax=120. With
		// neither extent nor samples the bounds stay inverted.
		int numberTotal = samplePoints[0].length;
		if (option.extent != null) {
			xmin = option.extent.xmin;
			xmax = option.extent.xmax;
			ymin = option.extent.ymin;
			ymax = option.extent.ymax;
		}
		for (int kk = 0; kk < numberTotal; kk++) {
			xmin = Math.min(xmin, samplePoints[0][kk]);
			xmax = Math.max(xmax, samplePoints[0][kk]);
			ymin = Math.min(ymin, samplePoints[1][kk]);
			ymax = Math.max(ymax, samplePoints[1][kk]);
		}
	}

	/**
	 * 获取用于插值点数据
	 */
	public void getData(ContourAnalyseOption option) throws EcityException {
		// Two sources are possible: an explicit feature class searched with a fresh filter, or the
		// named workspace layer. In the second case option.filter (or a new filter) is reused, and
		// its out fields are narrowed to valueField.
		String layerName = option.layerName;
		IFeatureClass fc;
		QueryFilter filter;
		if (option.featureClass != null) {
			fc = option.featureClass;
			filter = new QueryFilter();
			filter.setReturnGeometry(true);
		} else {
			filter = (option.filter == null ? new QueryFilter() : option.filter);
			fc = this.workspace.getFeatureClass(layerName);
			filter.setOutFields(option.valueField);
			filter.setReturnGeometry(true);
		}

		// Each feature contributes the first vertex of its geometry, with z taken from valueField.
		// Features without geometry are skipped, and any that throw are logged and skipped, so
		// there may be fewer samples than features.
		List<Feature> list = fc.search(filter);

		List<Point> pointsList = new ArrayList<Point>();
		for (Feature fea : list) {
			if (fea.getGeometry() != null) {
				try {
					Point pt = fea.getGeometry().getPoints().get(0);
					pt.setZ(fea.getDoubleValue(option.valueField));
					pointsList.add(pt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Copies the collected points into the axis-major layout that computeExtent, level
		// computation and the interpolators read.
		samplePoints = new double[3][pointsList.size()];
		for (int i = 0; i < pointsList.size(); i++) {
			Point pt = pointsList.get(i);
			samplePoints[0][i] = pt.getX();
			samplePoints[1][i] = pt.getY();
			samplePoints[2][i] = pt.getZ();
		}
		System.out.println("point-number:" + pointsList.size() + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
	}

	/**
	 * 限定约束图形
	 * 
	 */
	private void loadClipRegion(ContourAnalyseOption option)
			throws EcityException {
		// Reads the clip layer name and filter from the option. An empty filter becomes "1=1",
		// which selects every row.
		String regionLayerName = option.clipLayerName;
		String regionWhere = option.clipWhere;
		try {

			if (regionWhere == null || regionWhere.length() <= 0) {
				regionWhere = "1=1";
			}
			// Without a clip layer name nothing is added, and the clipping steps later keep
			// everything.
			if (regionLayerName != null && regionLayerName.length() > 0) {
				IFeatureClass cpFeatureClass = this.workspace
						.getFeatureClass(regionLayerName);

				// 区域合并，提取最大的1块区域
				StringBuilder mergeSql = new StringBuilder();
				// The T-SQL batch walks a cursor over the geom column of the matching rows and
				// unions them one by one into @g. The first row seeds @g, because union with a
				// null geometry is avoided through the @con counter.
				mergeSql.append("DECLARE @g geometry;");
				mergeSql.append("DECLARE @h geometry;");
				mergeSql.append("DECLARE @r geometry = null;");
				mergeSql.append("declare @con int = 0;");
				mergeSql.append("declare @length decimal(18,3) = 0.0;");
				mergeSql.append("declare @tlength decimal(18,3) = 0.0;");
				mergeSql.append("declare CUR_Area_Temp cursor for SELECT geom FROM "
						+ regionLayerName + " where " + regionWhere + ";");
				mergeSql.append("open CUR_Area_Temp;");
				mergeSql.append("fetch next from CUR_Area_Temp into @h; ");
				mergeSql.append("while @@fetch_status=0  ");
				mergeSql.append("\tbegin  ");
				mergeSql.append("\t\tif ( @con > 0 )");
				mergeSql.append("\t\t\tset @g = @g.STUnion(@h);");
				mergeSql.append("\t\telse begin");
				mergeSql.append("\t\t\tset @g = @h;");
				mergeSql.append("\t\tend;");
				mergeSql.append("\t\tset @con = @con + 1;");
				mergeSql.append("\t\tfetch next from CUR_Area_Temp into @h;");
				mergeSql.append("\tend;  ");
				mergeSql.append("\tclose CUR_Area_Temp;  ");
				mergeSql.append("\tdeallocate CUR_Area_Temp;");

				// Walks the parts of the union with STGeometryN from 1 while the part is not
				// empty, and keeps in @r the part with the greatest STLength. For polygons that is
				// the longest boundary, not the largest area.
				mergeSql.append("set @con = 1;");
				mergeSql.append("set @h = @g.STGeometryN(@con);");
				mergeSql.append("while (0 = @h.STIsEmpty())");
				mergeSql.append("begin");
				mergeSql.append("    set @tlength = @h.STLength();");
				mergeSql.append("    if ( @tlength > @length )");
				mergeSql.append("    begin");
				mergeSql.append("\t   set @r = @h;");
				mergeSql.append("\t   set @length = @tlength;");
				mergeSql.append("\tend;");
				mergeSql.append("\tset @con = @con + 1;");
				mergeSql.append("    set @h = @g.STGeometryN(@con);");
				mergeSql.append("end;");

				// Only the exterior ring is returned as text, so holes in the chosen part never
				// reach the clip region.
				mergeSql.append("SELECT @r.STExteriorRing().ToString();");

				String sql = mergeSql.toString();
				try {

					DataTable dt = this.workspace.getDb().executeSql(sql);

					// Reads the first column of the first row and lets the clip layer's feature
					// class parse that geometry text.
					String strRegion = dt.getRows().get(0).getString(0);

					Geometry region = cpFeatureClass
							.getGeometryBySqlGeometry(strRegion);

					// Converts every vertex of the parsed ring into PointD, the point type the
					// contour clipping calls take.
					List<PointD> regionTmp = new ArrayList<PointD>();
					List<com.zenbetia.geometry.Point> pointList = region
							.getPoints();
					for (int j = 0; j < pointList.size(); j++) {
						PointD ptTmp = new PointD();
						ptTmp.X = pointList.get(j).getX();
						ptTmp.Y = pointList.get(j).getY();
						regionTmp.add(ptTmp);
					}
					// Regions accumulate in the list, so calling this twice without ClearObjects
					// clips against both copies.
					this.clipRegions.add(regionTmp);

				} catch (EcityException e) {
					// A failed query or parse is only logged. No region is added, and the analysis
					// continues unclipped.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 等值线生成
	 */
	public void analyse(ContourAnalyseOption option) throws EcityException {
		// These three checks are repeated in each entry point: input layer name, output name
		// prefix, and equal counts of outFields and outFieldValues.
		if (option.layerName == null || option.layerName.length() == 0) {
			throw new EcityException("请设置图层名称!");
		}
		if (option.outLayerName == null || option.outLayerName.length() == 0) {
			throw new EcityException("请设置输出的图层名字,一般给原图层名字");
		}
		if (option.outFields.size() != option.outFieldValues.size()) {
			throw new EcityException("输出字段和输出字段值个数不一致");
		}

		// Order matters: computeExtent reads samplePoints, and gridSize below reads the extent.
		getData(option);
		computeExtent(option);
		System.out.println("get data finish!");

		// 计算等值得分段值
		if (option.lineValues == null) {
			// Derives evenly spaced levels that always run from the lowest to the highest sample
			// value. For values 12.3..57.8 with step 10: nc=(int)(45.5/10)=4 and delValue=11.375,
			// giving 12.3, 23.675, 35.05, 46.425 and 57.8. The spacing is therefore at least the
			// step.
			double val = option.trace_stepValue;
			ContourAnalyse contourAnalyse = this;
			int numberTotal = contourAnalyse.samplePoints[0].length;
			double minValue = 9.99999999E8;
			double maxValue = -9.99999999E8;
			for (int i = 0; i < numberTotal; i++) {
				minValue = Math.min(minValue, contourAnalyse.samplePoints[2][i]);
				maxValue = Math.max(maxValue, contourAnalyse.samplePoints[2][i]);
			}
			double[] range = new double[] { minValue, maxValue };
			double max = range[1];
			double min = range[0];
			// When the step exceeds the range, or all values are equal, Math.max forces one
			// interval. This gives two levels, which coincide when the range is zero.
			int nc = Math.max(1, (int) ((max - min) / val));
			contourAnalyse.lineValues = new double[nc + 1];
			double delValue = (max - min) / nc;

			for (int i = 0; i <= nc; i++) {
				contourAnalyse.lineValues[i] = min + i * delValue;
			}
		} else {
			this.lineValues = option.lineValues;
		}

		// The clip region does not depend on the grid, but it must be loaded before ClipLines and
		// ClipPolygons run.
		loadClipRegion(option);

		// The row and column counts come from the cell length and the extent computed above.
		int[] gridSize = gridSize(option.idw_wgLength);
		int rows = gridSize[0];
		int cols = gridSize[1];

		gridX = new double[cols]; // X坐标(网格列)
		gridY = new double[rows]; // Y坐标(网格行)

		// Fills the preallocated coordinate arrays from the extent. Their lengths fix how many
		// columns and rows the interpolators produce.
		Interpolate.CreateGridXY_Num(this.xmin, this.ymin, this.xmax, this.ymax,
				gridX, gridY);

		System.out.println("grid numbers:rows:" + rows + ", cols:" + cols + ","
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		// Only the default branch of the switch keeps this all-zero grid. Types 1 to 3 replace it.
		gridValues = new double[rows][cols];

		int Idw_PointNumber = option.idw_pointNumber;
		double Idw_Radius = option.idw_radius;
		// Type 1 uses a fixed number of nearest samples, type 2 limits them to a search radius,
		// and type 3 runs Cressman with a non-empty list of radii.
		switch (option.InterpolateType) {
		case 1:// S_IdwNeighbor:
			gridValues = Interpolate.Interpolation_IDW_Neighbor(samplePoints,
					gridX, gridY, Idw_PointNumber, noDataValue);
			break;
		case 2:// S_IdwRadius:
			gridValues = Interpolate.Interpolation_IDW_Radius(samplePoints,
					gridX, gridY, Idw_PointNumber, Idw_Radius, noDataValue);
			break;
		case 3:// Cressman:
			List<Double> radiusList = option.radiusList;
			if (radiusList.size() <= 0) {
				throw new EcityException("请指定cressman参考点的搜索半径!");
			}
			gridValues = Interpolate.Cressman(samplePoints, gridX, gridY,
					noDataValue, radiusList);
			break;
		default:
			break;
		}
		System.out.println("idw point finish!:" + gridValues.length + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		// Tracing, smoothing and polygon building must run in this order, because each reads the
		// previous step's lists.
		TracingContourLines();
		SmoothLines();
		TracingPolygons();

		// Holes are dropped so each polygon is saved as its outer ring only, which is all
		// saveContours writes.
		for (int i = 0; i < contourPolygons.size(); i++) {
			contourPolygons.get(i).HoleLines.clear();
		}

		System.out.println("trace polygon finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		// Clipping comes after polygon tracing because the polygons are traced from the unclipped
		// lines and borders.
		ClipLines();
		ClipPolygons();

		System.out.println("clip finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		saveContours(option);
		System.out.println("save db finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
	}

	/**
	 * 插值分析并保存插值结果
	 */
	public void analyseIdw(ContourAnalyseOption option) throws EcityException {
		// Runs only the gridding half of analyse: there are no levels, clipping or tracing.
		// analyseTrace must later get the same outLayerName, outFields/outFieldValues and
		// idw_wgLength to find and rebuild this grid.
		if (option.layerName == null || option.layerName.length() == 0) {
			throw new EcityException("请设置图层名称!");
		}
		if (option.outLayerName == null || option.outLayerName.length() == 0) {
			throw new EcityException("请设置输出的图层名字,一般给原图层名字");
		}
		if (option.outFields.size() != option.outFieldValues.size()) {
			throw new EcityException("输出字段和输出字段值个数不一致");
		}

		// The extent must exist before gridSize can count rows and columns.
		getData(option);
		computeExtent(option);
		System.out.println("get data finish!");

		// The steps from here through interpolation repeat those in analyse, so both entry points
		// yield the same grid for the same input.
		int[] dims = gridSize(option.idw_wgLength);
		int rows = dims[0];
		int cols = dims[1];

		gridX = new double[cols]; // X坐标(网格列)
		gridY = new double[rows]; // Y坐标(网格行)

		Interpolate.CreateGridXY_Num(this.xmin, this.ymin, this.xmax, this.ymax,

		gridX, gridY);
		System.out.println("grid numbers:rows:" + rows + ", cols:" + cols + ","
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		gridValues = new double[rows][cols];

		int Idw_PointNumber = option.idw_pointNumber;
		double Idw_Radius = option.idw_radius;
		switch (option.InterpolateType) {
		case 1:// S_IdwNeighbor:
			gridValues = Interpolate.Interpolation_IDW_Neighbor(samplePoints,
					gridX, gridY, Idw_PointNumber, noDataValue);
			break;
		case 2:// S_IdwRadius:
			gridValues = Interpolate.Interpolation_IDW_Radius(samplePoints,
					gridX, gridY, Idw_PointNumber, Idw_Radius, noDataValue);
			break;
		case 3:// Cressman:
			List<Double> radiusList = option.radiusList;
			if (radiusList.size() <= 0) {
				throw new EcityException("请指定cressman参考点的搜索半径!");
			}
			gridValues = Interpolate.Cressman(samplePoints, gridX, gridY,
					noDataValue, radiusList);
			break;
		default:
			break;
		}
		System.out.println("idw point finish!:" + gridValues.length + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		// The extent is stored next to the grid points. analyseTrace cannot rebuild the grid
		// coordinates from the points alone.
		saveParams(option);
		saveIdwPoints(option);

		System.out.println("save idw point finish!:" + gridValues.length + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

	}

	/**
	 * 根据已保存的插值结果生成等值线
	 */
	public void analyseTrace(ContourAnalyseOption option) throws EcityException {

		// Needs no sample layer data, yet still demands layerName, because the output tables take
		// their SRID from that layer.
		if (option.layerName == null || option.layerName.length() == 0) {
			throw new EcityException("请设置图层名称!");
		}
		if (option.outLayerName == null || option.outLayerName.length() == 0) {
			throw new EcityException("请设置输出的图层名字,一般给原图层名字");
		}

		if (option.outFields.size() != option.outFieldValues.size()) {
			throw new EcityException("输出字段和输出字段值个数不一致");
		}

		// Clears the flag on the caller's option object, so any later save with this option skips
		// the point layer.
		option.bSaveIdwPoint = false;

		// 计算等值得分段值
		if (option.lineValues == null) {
			// With no samples loaded, levels cannot be derived from data, so they must be given.
			throw new EcityException("请设置等值线的分段值!");
		} else {
			this.lineValues = option.lineValues;
		}

		// 从数据库中读取插值范围参数
		this.loadIdwParams(option);
		// 加载插值结果格网
		this.loadIdwGrid(option);

		// 从数据库中读取约束图层范围
		this.loadClipRegion(option);

		// loadIdwParams has already restored the extent, and loadIdwGrid has placed the stored
		// points using this same gridSize call. The row and column counts here therefore match the
		// loaded grid.
		int[] dims = gridSize(option.idw_wgLength);
		int rows = dims[0];
		int cols = dims[1];

		gridX = new double[cols]; // X坐标(网格列)
		gridY = new double[rows]; // Y坐标(网格行)

		// The coordinates are rebuilt from the restored extent, not read from the stored points.
		Interpolate.CreateGridXY_Num(this.xmin, this.ymin, this.xmax, this.ymax,
				gridX, gridY);

		// The steps from here on repeat the end of analyse, but the results go to
		// saveTraceResults, which never touches the point layer.
		TracingContourLines();
		SmoothLines();
		TracingPolygons();

		for (int i = 0; i < contourPolygons.size(); i++) {
			contourPolygons.get(i).HoleLines.clear();
		}
		System.out.println("trace polygon finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		ClipLines();
		ClipPolygons();

		System.out.println("clip finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		saveTraceResults(option);

		System.out.println("save db finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
	}

	/**
	 * One map sheet, described by its envelope corners (x1,y1 low and x2,y2 high). value holds the
	 * class index, group is 0 until markGroup assigns one, id is the sheet key, and neighbors
	 * lists the keys of touching sheets in the same class.
	 */
	private static final class Node {
		public double x1;
		public double y1;
		public double x2;
		public double y2;
		public double value;
		public int group;
		public int id;
		public List<Integer> neighbors = new ArrayList<Integer>();
	}

	/**
	 * One group of sheets: the shared class value and a comma-separated key list that goes into an
	 * IN clause.
	 */
	final class AttributeMap {

		public double value = 0.0d;
		public String ids = "";

		private AttributeMap() {
		}
	}

	/**
	 * Maps sheet key to node, and is shared by sheetContourAnalyse and markGroup. Neither it nor
	 * groupId is reset here.
	 */
	private HashMap<Integer, Node> entries = new HashMap<Integer, Node>();
	/**
	 * The next group number. It starts at 1 so that 0 can mean "not yet grouped".
	 */
	private int groupId = 1;

	// 图幅面状统计
	public void sheetContourAnalyse(SheetContourOption sheetoption,
			ContourAnalyseOption option) throws EcityException {
		// The sheet, statistic layer, aggregate (count, sum or avg), statistic field, class
		// intervals and sheet key field all come from sheetoption.
		String sheetLayerName = sheetoption.sheetLayerName;

		String statLayerName = sheetoption.statLayerName;
		String statWhere = sheetoption.statWhere;
		String statType = sheetoption.statType; // count, sum, avg
		String statField = sheetoption.statField; // 数值字段
		String values = sheetoption.values; // 分段值
		String keyField = sheetoption.keyField; // 图幅编号字段

		List<Double> valuesMin = new ArrayList<Double>(); // 区间最小值
		List<Double> valuesMax = new ArrayList<Double>(); // 区间最大值

		// 解析区间参数
		String[] strValues = values.split(",");
		// Intervals are comma separated, as "min-max" or as an open "min". For "0-10,10-20,20" the
		// mins are 0, 10, 20 and the maxes are 10, 20 and 9.99999999E8.
		for (int i = 0; i < strValues.length; i++) {
			String[] intervals = strValues[i].split("-");
			if (intervals.length == 2) {
				valuesMin.add(Double.valueOf(intervals[0]));
				valuesMax.add(Double.valueOf(intervals[1]));
			} else {
				valuesMin.add(Double.valueOf(intervals[0]));
				valuesMax.add(9.99999999E8);
			}
		}

		// 分区间
		this.lineValues = new double[valuesMin.size()];
		// Levels become class numbers 1..n, matching the values assigned to the nodes below.
		for (int j = 0; j < lineValues.length; j++) {
			lineValues[j] = j + 1;
		}

		// 从数据库中读取约束图层范围
		this.loadClipRegion(option);

		// 读取图幅宽度和图幅范围
		String widthSql = "SELECT (((geom.STEnvelope()).STPointN(3)).STX - ((geom.STEnvelope()).STPointN(1)).STX) width FROM "
				+ sheetLayerName;
		// For an envelope, STPointN(1) and STPointN(3) are treated as opposite corners, so their X
		// difference is the sheet width. Only the first row is fetched.
		DataTable dt = this.workspace.getDb().executeSqlForPage(widthSql, 1, 1);
		Double mapWidth = dt.getRows().get(0).getDouble(0);

		// Same corner convention, aggregated over all sheets to get the overall extent.
		String getExtentSql = "SELECT min(((geom.STEnvelope()).STPointN(1)).STX) xmin,min(((geom.STEnvelope()).STPointN(1)).STY) ymin,max(((geom.STEnvelope()).STPointN(3)).STX) xmax,max(((geom.STEnvelope()).STPointN(3)).STY) ymax FROM "
				+ sheetLayerName;
		dt = this.workspace.getDb().executeSql(getExtentSql);
		dt.getRows().get(0).getDouble("xmin");
		dt.getRows().get(0).getDouble("ymin");
		dt.getRows().get(0).getDouble("xmax");
		dt.getRows().get(0).getDouble("ymax");

		// 获取图幅之间的关系
		StringBuilder mergeSql = new StringBuilder();
		// For every sheet, the subquery applies statType to statField over the statistic features
		// that intersect it, with statWhere added when given. Sheets whose result is not above 0
		// are dropped by the outer filter.
		mergeSql.append("select ");
		mergeSql.append(keyField + ", ");
		mergeSql.append("((geom.STEnvelope()).STPointN(3)).STX x2,");
		mergeSql.append("((geom.STEnvelope()).STPointN(1)).STX x1,");
		mergeSql.append("((geom.STEnvelope()).STPointN(3)).STY y2, ");
		mergeSql.append("((geom.STEnvelope()).STPointN(1)).STY y1,");
		mergeSql.append("cnt from (");
		mergeSql.append("\tselect " + keyField + ", geom,");
		mergeSql.append("(select " + statType + "(" + statField + ") from "
				+ statLayerName + " where t1.geom.STIntersects(geom) = 1 "
				+ (statWhere != null && statWhere.length() > 0 ? (" and "
						+ statWhere) : "") + ") cnt from " + sheetLayerName
				+ " t1  ) t3 where t3.cnt > 0");
		String sql = mergeSql.toString();

		DataTable table = this.workspace.getDb().executeSql(sql);
		DataRowCollection rows = table.getRows();
		List<Node> nodes = new ArrayList<Node>();
		// 相交的图幅统计结果
		for (int i = 0; i < rows.size(); i++) {
			// Each row becomes one node, using the same corner convention as the queries.
			double x1 = rows.get(i).getDouble("x1");
			double y1 = rows.get(i).getDouble("y1");
			double x2 = rows.get(i).getDouble("x2");
			double y2 = rows.get(i).getDouble("y2");
			double cnt = rows.get(i).getDouble("cnt");
			int id = rows.get(i).getInt(keyField);

			// A value outside the whole range gets noDataValue. Otherwise the first interval
			// containing it wins, with inclusive bounds: with "0-10,10-20", 15 gives class 2 and
			// 10 gives class 1. A value inside the range but in a gap between intervals keeps 0.
			double value = 0.0d;
			if (cnt < valuesMin.get(0)) {
				value = noDataValue;
			}
			if (cnt > valuesMax.get(valuesMax.size() - 1)) {
				value = noDataValue;
			}
			for (int lineIndex = 0; lineIndex < valuesMin.size(); lineIndex++) {
				if (valuesMin.get(lineIndex) <= cnt
						&& valuesMax.get(lineIndex) >= cnt) {
					value = lineIndex + 1;
					break;
				}
			}

			Node tmp = new Node();
			tmp.x1 = x1;
			tmp.y1 = y1;
			tmp.x2 = x2;
			tmp.y2 = y2;
			tmp.group = 0;// begin from 1
			tmp.id = id;
			tmp.value = value;

			// Keyed by sheet key, so a duplicate key replaces the earlier node in the map while
			// both stay in the list.
			entries.put(id, tmp);
			nodes.add(tmp);
		}

		// Compares every pair once. A link is added in both directions, and the contains check
		// keeps it from being repeated.
		for (int i = 0; i < nodes.size(); i++) {
			Node node1 = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++) {
				Node node2 = nodes.get(j);

				if (!node1.neighbors.contains(node2.id)) {
					// Two sheets count as touching when one of node1's x edges lies within node2's
					// x range and one of its y edges within node2's y range, so a shared edge or
					// corner is enough. For example, x 0..100 and x 100..200 with the same y span
					// touch at x=100.
					boolean xInline = ((node1.x1 >= node2.x1 && node1.x1 <= node2.x2) || (node1.x2 >= node2.x1 && node1.x2 <= node2.x2));
					boolean yInline = ((node1.y1 >= node2.y1 && node1.y1 <= node2.y2) || (node1.y2 >= node2.y1 && node1.y2 <= node2.y2));
					// Only sheets of the same class are linked, so every group formed below
					// carries a single class value.
					if (xInline && yInline && (node1.value == node2.value)) {
						node1.neighbors.add(node2.id);
						node2.neighbors.add(node1.id);
					}
				}
			}
		}

		Set<Integer> ids = entries.keySet();
		for (int id : ids) {
			// already mark
			if (entries.get(id).group != 0) {
				// Each unmarked sheet seeds a new group. If markGroup throws, marking stops and
				// the remaining sheets stay in group 0.
				continue;
			}
			try {
				markGroup(id);
				groupId++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		// element-group-map
		HashMap<Integer, AttributeMap> groupMap = new HashMap<Integer, AttributeMap>();
		// Collects each group's keys in list order. Sheets 12, 15 and 18 in one group give ids
		// "12,15,18", and the value comes from the first sheet seen.
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			if (groupMap.containsKey(node.group)) {
				StringBuilder sb = new StringBuilder();
				AttributeMap tmp = groupMap.get(node.group);
				tmp.ids = sb.append(tmp.ids).append(",").append(node.id)
						.toString();
			} else {
				AttributeMap tmp = new AttributeMap();
				tmp.ids = node.id + "";
				tmp.value = node.value;
				groupMap.put(node.group, tmp);
			}
		}

		// The feature class is only used to parse the geometry text returned by the union queries.
		IFeatureClass fc = this.workspace.getFeatureClass(option.layerName);

		// 合并多边形
		for (Integer key : groupMap.keySet()) {
			// Each group is unioned in the database and added to contourLines as one outline
			// carrying the group's class value.
			addUnionRegion(fc, sheetLayerName, keyField + " in ("
					+ groupMap.get(key).ids + ")", groupMap.get(key).value);
		}

		// Smooths the union outlines before they are turned into polygons.
		SmoothLines();
		// 封闭线做多边形
		for (int i = 0; i < contourLines.size(); i++) {
			// Each closed outline becomes a band polygon whose low and high values are both the
			// class. The lines are then cleared, so only polygons are saved.
			Polygon ply = new Polygon();
			ply.OutLine = contourLines.get(i);
			ply.HighValue = ply.LowValue = contourLines.get(i).Value;
			contourPolygons.add(ply);
		}
		contourLines.clear();

		System.out.println("clip finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

		saveContours(option);
		System.out.println("save db finish "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
	}

	/**
	 * Breadth-first flood fill using a FIFO list. A node that already has a group is skipped,
	 * which ends the walk on cycles in the neighbour links.
	 */
	private void markGroup(int id) throws Exception {
		List<Integer> nodeIds = new ArrayList<Integer>();
		nodeIds.add(id);
		while (nodeIds.size() > 0) {
			int nodeId = nodeIds.get(0);
			nodeIds.remove(0);
			Node node = entries.get(nodeId);
			if (node.group == 0) {
				node.group = groupId;
				nodeIds.addAll(node.neighbors);
			}
		}
	}

	// 计算图幅的联合区域
	private void addUnionRegion(IFeatureClass fc, String layerName, String where,
			double value) {
		// An empty filter becomes "1=1", which unions every sheet in the layer.
		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		// 区域合并
		StringBuilder mergeSql = new StringBuilder();
		// Same cursor union as in loadClipRegion, but the whole union is returned as text without
		// picking a part or a ring.
		mergeSql.append("DECLARE @g geometry;");
		mergeSql.append("DECLARE @h geometry;");
		mergeSql.append("declare @con int = 0;");
		mergeSql.append("declare CUR_TuFu_Temp cursor for SELECT geom FROM "
				+ layerName + " where " + where + ";");
		mergeSql.append("open CUR_TuFu_Temp;");
		mergeSql.append("fetch next from CUR_TuFu_Temp into @h; ");
		mergeSql.append("while @@fetch_status=0 ");
		mergeSql.append("\tbegin ");
		mergeSql.append("\tif ( @con > 0 )");
		mergeSql.append("\t   set @g = @g.STUnion(@h);");
		mergeSql.append("\telse begin");
		mergeSql.append("\t\tset @g = @h;");
		mergeSql.append("\tend;");
		mergeSql.append("\tset @con = @con + 1;");
		mergeSql.append("\tfetch next from CUR_TuFu_Temp into @h;");
		mergeSql.append("end; ");
		mergeSql.append("close CUR_TuFu_Temp;  ");
		mergeSql.append("deallocate CUR_TuFu_Temp;");
		mergeSql.append("select @g.ToString();");
		String sql = mergeSql.toString();

		try {
			// The union text is parsed as a polygon. Its parts are then joined by mergeRings into
			// one ring.
			com.zenbetia.geometry.Polygon polygon = (com.zenbetia.geometry.Polygon) fc
					.getGeometryBySqlGeometry(this.workspace.getDb()
							.executeSql(sql).getRows().get(0).getString(0));

			polygon = mergeRings(polygon);

			// 仅仅只有外环
			PolyLine pline = new PolyLine();
			// After mergeRings the polygon has one ring, so its vertices form the outline in
			// order.
			pline.PointList = new ArrayList<PointD>();
			List<com.zenbetia.geometry.Point> pointList = polygon.getPoints();
			for (int j = 0; j < pointList.size(); j++) {
				PointD ptTmp = new PointD();
				ptTmp.X = pointList.get(j).getX();
				ptTmp.Y = pointList.get(j).getY();
				pline.PointList.add(ptTmp);

			}

			pline.Value = value;
			contourLines.add(pline);

		} catch (EcityException e) {
			// A group whose union fails is logged and left out of the result.
			e.printStackTrace();
		}
	}

	/**
	 * 合并多边形的多个环
	 * 
	 * @param polygon
	 * @return
	 */
	private com.zenbetia.geometry.Polygon mergeRings(
			com.zenbetia.geometry.Polygon polygon) {
		// Puts each ring in its own polygon, then repeatedly stitches into the first polygon any
		// later one sharing an exact vertex with it. Rings that never share a vertex with the
		// growing ring are not in the returned polygon.
		List<com.zenbetia.geometry.Polygon> polygons = new ArrayList<com.zenbetia.geometry.Polygon>();

		// A single ring needs no stitching and is returned unchanged.
		if (polygon.getRings().size() == 1)
			return polygon;

		for (int i = 0; i < polygon.getRings().size(); i++) {
			com.zenbetia.geometry.Polygon ply = new com.zenbetia.geometry.Polygon();
			List<Ring> rings = new ArrayList<Ring>();
			rings.add(polygon.getRings().get(i));
			ply.setRings(rings);
			polygons.add(ply);
		}
		// ply1 is the same object as polygons.get(0), so stitching rewrites its ring in place.
		com.zenbetia.geometry.Polygon ply1 = polygons.get(0);
		while (polygons.size() > 1) {
			// The size before a pass tells whether that pass merged anything. When none did, the
			// outer loop stops instead of spinning.
			int nBefore = polygons.size();

			// Walks backwards so that removing index i does not shift the polygons still to visit.
			for (int i = polygons.size() - 1; i > 0; i--) {
				com.zenbetia.geometry.Polygon ply2 = polygons.get(i);

				List<com.zenbetia.geometry.Point> pointList2 = ply2.getPoints();
				List<com.zenbetia.geometry.Point> pointList1 = ply1.getPoints();

				boolean bFind = false;
				for (int j = 0; j < pointList1.size(); j++) {

					for (int k = 0; k < pointList2.size(); k++) {

						// Uses exact coordinate equality, so two rings only join when the union
						// left them a common vertex.
						if (pointList1.get(j).getX() == pointList2.get(k).getX()
								&& pointList1.get(j).getY() == pointList2
										.get(k).getY()) {

							bFind = true;
							int nMode = 1;
							// Each envelope covers the shared vertex and its two ring neighbours.
							// Comparing their edges shows which quadrant ring 2 lies in, relative
							// to ring 1.
							Envelope env1 = new Envelope();
							Envelope env2 = new Envelope();
							env1.xmin = env1.xmax = pointList1.get(j).getX();
							env1.ymin = env1.ymax = pointList1.get(j).getY();
							env2.xmin = env2.xmax = pointList2.get(k).getX();
							env2.ymin = env2.ymax = pointList2.get(k).getY();
							expandEnvelope(env1, j, pointList1);
							expandEnvelope(env2, k, pointList2);
							// Mode 1: ring 2 is lower-right. Mode 2: ring 2 is lower-left. Mode 3:
							// ring 2 is upper-left. Mode 4: ring 2 is upper-right. If no case
							// matches, mode stays 1. For example, shared vertex (100,100) with
							// ring 1 neighbours (0,100) and (100,200), and ring 2 neighbours
							// (200,100) and (100,0), gives mode 1.
							if (env1.xmax == env2.xmin && env1.ymin == env2.ymax) {
								nMode = 1;
							} else if (env1.xmin == env2.xmax
									&& env1.ymin == env2.ymax) {
								nMode = 2;
							} else if (env1.xmin == env2.xmax
									&& env1.ymax == env2.ymin) {
								nMode = 3;
							} else if (env1.xmax == env2.xmin
									&& env1.ymax == env2.ymin) {
								nMode = 4;
							}

							// The stitched sequence replaces the first ring's points, and the
							// absorbed polygon is removed.
							List<com.zenbetia.geometry.Point> tmpList = buildRingSegment(
									nMode, pointList1, j, pointList2, k);
							ply1.getRings().get(0).setPointArray(tmpList);
							polygons.remove(i);
							break;
						}
					}
					if (bFind) {
						break;
					}
				}
			}
			if (polygons.size() == nBefore) {
				break;
			}
		}

		return ply1;
	}

	/**
	 * Opens both rings at the shared vertex and replaces it in each ring with two points dStep
	 * away along the axes, on that ring's own side. The two opened sequences are then joined into
	 * one closed ring, so the rings no longer meet at a single point.
	 */
	private List<com.zenbetia.geometry.Point> buildRingSegment(int nMode,
			List<com.zenbetia.geometry.Point> pointList1, int nPoint1,
			List<com.zenbetia.geometry.Point> pointList2, int nPoint2) {
		com.zenbetia.geometry.Point cPoint1 = new com.zenbetia.geometry.Point();
		com.zenbetia.geometry.Point cPoint2 = new com.zenbetia.geometry.Point();
		List<com.zenbetia.geometry.Point> tmpList1 = new ArrayList<com.zenbetia.geometry.Point>();
		List<com.zenbetia.geometry.Point> tmpList2 = new ArrayList<com.zenbetia.geometry.Point>();

		double dx = pointList1.get(nPoint1).getX();
		double dy = pointList1.get(nPoint1).getY();
		com.zenbetia.geometry.Point cPoint3 = new com.zenbetia.geometry.Point();
		com.zenbetia.geometry.Point cPoint4 = new com.zenbetia.geometry.Point();

		double dx2 = pointList2.get(nPoint2).getX();
		double dy2 = pointList2.get(nPoint2).getY();

		// All four offset points are placed this far from the shared vertex, horizontally or
		// vertically.
		double dStep = 80;
		// Mode 1: cPoint1 (left) and cPoint2 (above) sit on ring 1's upper-left side, and cPoint3
		// (below) and cPoint4 (right) on ring 2's side. For vertex (100,100) they are (20,100),
		// (100,180), (100,20) and (180,100).
		if (nMode == 1) {

			cPoint1.setX(dx - dStep);
			cPoint1.setY(dy);

			cPoint2.setX(dx);
			cPoint2.setY(dy + dStep);

			cPoint3.setX(dx);
			cPoint3.setY(dy - dStep);

			cPoint4.setX(dx + dStep);
			cPoint4.setY(dy);

			// When the shared vertex is the ring's first point (and so also its closing point),
			// the inner vertices 1..size-2 are taken in order. The offset points go at both ends,
			// and the list is reversed when needed so that all branches give the same direction.
			if (nPoint1 == 0 || nPoint1 == pointList1.size() - 1) {
				for (int i = 1; i < pointList1.size() - 1; i++)
					tmpList1.add(pointList1.get(i));
				if (pointList1.get(1).getX() < dx) {
					tmpList1.add(0, cPoint1);
					tmpList1.add(cPoint2);
				} else {
					tmpList1.add(0, cPoint2);
					tmpList1.add(cPoint1);
					tmpList1 = reversePoints(tmpList1);
				}
			} else {
				// Otherwise appendArc rotates the ring to start just after the shared vertex. The
				// x position of the next vertex decides which offset point leads and whether the
				// result is reversed.
				if (pointList1.get(nPoint1 + 1).getX() < dx) {
					appendArc(cPoint1, cPoint2, tmpList1, pointList1, nPoint1,
							false);
				} else {
					appendArc(cPoint2, cPoint1, tmpList1, pointList1, nPoint1,
							true);
				}
			}

			// Same handling for ring 2, using cPoint3 and cPoint4. The orientation test is
			// mirrored because ring 2 lies on the opposite side.
			if (nPoint2 == 0 || nPoint2 == pointList2.size() - 1) {
				for (int i = 1; i < pointList2.size() - 1; i++)
					tmpList2.add(pointList2.get(i));

				if (pointList2.get(1).getX() > dx) {
					tmpList2.add(cPoint3);
					tmpList2.add(0, cPoint4);
				} else {
					tmpList2.add(cPoint4);
					tmpList2.add(0, cPoint3);
					tmpList2 = reversePoints(tmpList2);
				}
			} else {
				if (!(pointList2.get(nPoint2 + 1).getX() > dx)) {
					appendArc(cPoint3, cPoint4, tmpList2, pointList2, nPoint2,
							true);
				} else {
					appendArc(cPoint4, cPoint3, tmpList2, pointList2, nPoint2,
							false);
				}
			}
		} else if (nMode == 2) {
			// Mode 2: cPoint1 (right) and cPoint2 (above) belong to ring 1's upper-right side, and
			// cPoint3 (left) and cPoint4 (below) to ring 2's lower-left side.
			cPoint1.setX(dx + dStep);
			cPoint1.setY(dy);

			cPoint2.setX(dx);
			cPoint2.setY(dy + dStep);

			cPoint3.setX(dx - dStep);
			cPoint3.setY(dy);

			cPoint4.setX(dx);
			cPoint4.setY(dy - dStep);

			if (nPoint1 == 0 || nPoint1 == pointList1.size() - 1) {
				for (int i = 1; i < pointList1.size() - 1; i++)
					tmpList1.add(pointList1.get(i));
				if (pointList1.get(1).getX() > dx) {
					tmpList1.add(0, cPoint1);
					tmpList1.add(cPoint2);
					tmpList1 = reversePoints(tmpList1);
				} else {
					tmpList1.add(0, cPoint2);
					tmpList1.add(cPoint1);
				}
			} else {
				if (pointList1.get(nPoint1 + 1).getX() > dx) {
					appendArc(cPoint1, cPoint2, tmpList1, pointList1, nPoint1,
							true);

				} else {
					appendArc(cPoint2, cPoint1, tmpList1, pointList1, nPoint1,
							false);
				}
			}

			if (nPoint2 == 0 || nPoint2 == pointList2.size() - 1) {
				for (int i = 1; i < pointList2.size() - 1; i++)
					tmpList2.add(pointList2.get(i));

				if (pointList2.get(1).getX() < dx) {
					tmpList2.add(0, cPoint3);
					tmpList2.add(cPoint4);
					tmpList2 = reversePoints(tmpList2);
				} else {
					tmpList2.add(0, cPoint4);
					tmpList2.add(cPoint3);
				}
			} else {
				if (pointList2.get(nPoint2 + 1).getX() < dx) {
					appendArc(cPoint3, cPoint4, tmpList2, pointList2, nPoint2,
							true);
				} else {
					appendArc(cPoint4, cPoint3, tmpList2, pointList2, nPoint2,
							false);
				}
			}
		} else if (nMode == 3) {

			// Mode 3: cPoint1 (below) and cPoint2 (right) belong to ring 1's lower-right side, and
			// cPoint3 (above) and cPoint4 (left) to ring 2's upper-left side.
			cPoint1.setX(dx);
			cPoint1.setY(dy - dStep);

			cPoint2.setX(dx + dStep);
			cPoint2.setY(dy);

			cPoint3.setX(dx);
			cPoint3.setY(dy + dStep);

			cPoint4.setX(dx - dStep);
			cPoint4.setY(dy);

			if (nPoint1 == 0 || nPoint1 == pointList1.size() - 1) {
				for (int i = 1; i < pointList1.size() - 1; i++)
					tmpList1.add(pointList1.get(i));
				if (pointList1.get(1).getX() > dx) {
					tmpList1.add(0, cPoint2);
					tmpList1.add(cPoint1);
				} else {
					tmpList1.add(0, cPoint1);
					tmpList1.add(cPoint2);
					tmpList1 = reversePoints(tmpList1);
				}
			} else {
				if (pointList1.get(nPoint1 + 1).getX() > dx) {
					appendArc(cPoint2, cPoint1, tmpList1, pointList1, nPoint1,
							false);
				} else {
					appendArc(cPoint1, cPoint2, tmpList1, pointList1, nPoint1,
							true);
				}
			}

			if (nPoint2 == 0 || nPoint2 == pointList2.size() - 1) {
				for (int i = 1; i < pointList2.size() - 1; i++)
					tmpList2.add(pointList2.get(i));

				if (pointList2.get(1).getX() < dx) {
					tmpList2.add(0, cPoint3);
					tmpList2.add(cPoint4);
				} else {
					tmpList2.add(0, cPoint4);
					tmpList2.add(cPoint3);
					tmpList2 = reversePoints(tmpList2);
				}
			} else {
				if (pointList2.get(nPoint2 + 1).getX() < dx) {
					appendArc(cPoint4, cPoint3, tmpList2, pointList2, nPoint2,
							false);
				} else {
					appendArc(cPoint3, cPoint4, tmpList2, pointList2, nPoint2,
							true);
				}
			}
		} else if (nMode == 4) {

			// Mode 4: cPoint1 (left) and cPoint2 (below) belong to ring 1's lower-left side, and
			// cPoint3 (right) and cPoint4 (above) to ring 2's upper-right side.
			cPoint1.setX(dx - dStep);
			cPoint1.setY(dy);

			cPoint2.setX(dx);
			cPoint2.setY(dy - dStep);

			cPoint3.setX(dx + dStep);
			cPoint3.setY(dy);

			cPoint4.setX(dx);
			cPoint4.setY(dy + dStep);

			if (nPoint1 == 0 || nPoint1 == pointList1.size() - 1) {
				for (int i = 1; i < pointList1.size() - 1; i++)
					tmpList1.add(pointList1.get(i));
				if (pointList1.get(1).getX() < dx) {
					tmpList1.add(0, cPoint1);
					tmpList1.add(cPoint2);
					tmpList1 = reversePoints(tmpList1);
				} else {
					tmpList1.add(0, cPoint2);
					tmpList1.add(cPoint1);
				}
			} else {
				if (pointList1.get(nPoint1 + 1).getX() < dx) {
					appendArc(cPoint1, cPoint2, tmpList1, pointList1, nPoint1,
							true);
				} else {
					appendArc(cPoint2, cPoint1, tmpList1, pointList1, nPoint1,
							false);
				}
			}

			if (nPoint2 == 0 || nPoint2 == pointList2.size() - 1) {
				for (int i = 1; i < pointList2.size() - 1; i++)
					tmpList2.add(pointList2.get(i));

				if (pointList2.get(1).getX() > dx) {
					tmpList2.add(0, cPoint3);
					tmpList2.add(cPoint4);
					tmpList2 = reversePoints(tmpList2);
				} else {
					tmpList2.add(0, cPoint4);
					tmpList2.add(cPoint3);

				}
			} else {
				if (pointList2.get(nPoint2 + 1).getX() > dx) {
					appendArc(cPoint3, cPoint4, tmpList2, pointList2, nPoint2,
							true);
				} else {
					appendArc(cPoint4, cPoint3, tmpList2, pointList2, nPoint2,
							false);
				}
			}
		}

		// The join segments are chosen so that they do not cross. When first1–first2 and
		// last1–last2 do not intersect, those pairs are joined, which means ring 2 is appended in
		// reverse. Otherwise ring 2 goes forward, joining last1 to first2 and last2 back to
		// first1.
		com.zenbetia.geometry.Point ptResult = EcityMath.getIntersection(
				tmpList1.get(0), tmpList2.get(0),
				tmpList1.get(tmpList1.size() - 1),
				tmpList2.get(tmpList2.size() - 1));
		// 不能相交, 后面的tmpList2的点要反向
		if (null == ptResult) {

			for (int k = tmpList2.size() - 1; k >= 0; k--) {
				tmpList1.add(tmpList2.get(k));
			}
		} else {
			for (int k = 0; k < tmpList2.size(); k++) {
				tmpList1.add(tmpList2.get(k));
			}
		}
		// Repeats the first point to close the stitched ring.
		tmpList1.add(tmpList1.get(0));

		return tmpList1;
	}

	private static void appendArc(com.zenbetia.geometry.Point pt1,
			com.zenbetia.geometry.Point pt2, List<com.zenbetia.geometry.Point> newArc,
			List<com.zenbetia.geometry.Point> source, int startIdx, boolean bReverse) {
		// Walks the ring once, starting after the shared vertex and ending before it. Vertex 0 is
		// skipped because the closing point stands for it. For [A,B,C,D,A] with startIdx 2 (C) the
		// result is pt1, D, A, B, pt2.
		newArc.add(pt1);
		for (int i = startIdx + 1; i < source.size(); i++) {
			newArc.add(source.get(i));
		}
		for (int i = 1; i < startIdx; i++) {
			newArc.add(source.get(i));
		}
		newArc.add(pt2);
		// Reversal goes through a copy and then refills newArc, because the caller keeps a
		// reference to the list it passed in.
		if (bReverse) {
			// 就地反向
			List<com.zenbetia.geometry.Point> reversed = reversePoints(newArc);
			newArc.clear();
			newArc.addAll(reversed);
		}
	}

	private static List<com.zenbetia.geometry.Point> reversePoints(
			List<com.zenbetia.geometry.Point> list1) {
		// Returns a new list in reverse order and leaves the input as it was.
		List<com.zenbetia.geometry.Point> newList = new ArrayList<com.zenbetia.geometry.Point>();
		for (int i = list1.size() - 1; i >= 0; i--)
			newList.add(list1.get(i));
		return newList;
	}

	/**
	 * 用指定点的相邻点扩展包络
	 */
	private static void expandEnvelope(Envelope env, int nStartPoint,
			List<com.zenbetia.geometry.Point> points) {
		com.zenbetia.geometry.Point pt1;
		com.zenbetia.geometry.Point pt2;
		// Because first and last are the same closing point, the neighbours of an end vertex are
		// vertex 1 and vertex size-2. For an inner vertex they are simply the vertices on either
		// side.
		if (nStartPoint == 0 || nStartPoint == points.size() - 1) {
			pt1 = points.get(1);
			pt2 = points.get(points.size() - 2);
		} else {
			pt1 = points.get(nStartPoint - 1);
			pt2 = points.get(nStartPoint + 1);
		}
		env.xmin = Math.min(env.xmin, pt1.getX());
		env.ymin = Math.min(env.ymin, pt1.getY());
		env.xmax = Math.max(env.xmax, pt1.getX());
		env.ymax = Math.max(env.ymax, pt1.getY());

		env.xmin = Math.min(env.xmin, pt2.getX());
		env.ymin = Math.min(env.ymin, pt2.getY());
		env.xmax = Math.max(env.xmax, pt2.getX());
		env.ymax = Math.max(env.ymax, pt2.getY());
	}

	/**
	 * 保存结果
	 */
	private void saveContours(ContourAnalyseOption option)
			throws EcityException {
		String layerName = option.layerName;
		String newName = option.outLayerName;
		// An empty point-layer name makes prepareOutputTables skip that layer entirely.
		String idwLayerName = (option.bSaveIdwPoint ? (newName + "_idw") : "");
		String lineLayerName = newName + "_contourLin";
		String polygonLayerName = newName + "_contourGon";
		IFeatureClass idwFc = null;
		IFeatureClass lineFc = null;
		IFeatureClass polygonFc = null;
		IFeatureClass srcFc = null;

		// The source layer is only needed for its SRID, which the created output tables take over.
		if (option.featureClass != null) {
			srcFc = option.featureClass;
		} else {
			srcFc = this.workspace.getFeatureClass(layerName);
		}

		// prepareOutputTables either creates each output table or deletes its rows matching
		// deleteOldWhere. The feature classes are fetched afterwards, so newly created tables are
		// found too.
		try {

			// 任务图层数据集不存在，先创建
			prepareOutputTables(srcFc, option.deleteOldWhere,
					option.outFields, option.valueField, idwLayerName,
					lineLayerName, polygonLayerName);
			// 重新绑定图层
			lineFc = this.workspace.getFeatureClass(lineLayerName);
			polygonFc = this.workspace.getFeatureClass(polygonLayerName);
			if (option.bSaveIdwPoint) {
				idwFc = this.workspace.getFeatureClass(idwLayerName);
			}

			if (option.bSaveIdwPoint) {
				// Grid nodes are written row by row. For 4 columns, i=9 gives row 9/4=2 and column
				// 9%4=1, at (gridX[1], gridY[2]). xlh is the 1-based sequence number.
				int numberTotal = gridValues.length * gridX.length;
				for (int i = 0; i < numberTotal; i++) {
					int id = i + 1;
					com.zenbetia.geometry.Point cPoint = new com.zenbetia.geometry.Point();
					Feature feature = idwFc.createFeature();
					feature.setValue(option.valueField, gridValues[i / gridX.length][i % gridX.length]);
					feature.setValue("xlh", id);
					setFeatureValues(feature, option.outFields,
							option.outFieldValues);
					cPoint.setX(gridX[i % gridX.length]);
					cPoint.setY(gridY[i / gridX.length]);
					feature.setGeometry(cPoint);
					// A failed append is printed, and the loop goes on with the next feature, so
					// part of the output may be saved.
					try {
						idwFc.append(feature);
					} catch (Exception e1) {
						System.out.println(i + " " + e1.getMessage());
					}
				}
			}

			// Each line is saved as a single-path polyline with its level as the value field and
			// its 1-based index as xlh.
			for (int i = 0; i < contourLines.size(); i++) {
				int id = i + 1;
				PolyLine line = contourLines.get(i);
				List<PointD> pList = line.PointList;

				Feature feature = lineFc.createFeature();
				feature.setValue(option.valueField, line.Value);
				feature.setValue("xlh", id);

				setFeatureValues(feature, option.outFields,
						option.outFieldValues);

				List<com.zenbetia.geometry.Point> pointArr = new ArrayList<com.zenbetia.geometry.Point>();
				for (PointD p : pList) {
					com.zenbetia.geometry.Point cp = new com.zenbetia.geometry.Point();
					cp.setX(p.X);
					cp.setY(p.Y);
					pointArr.add(cp);
				}

				Polyline polyline = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				Path path = new Path();
				path.setPointArray(pointArr);
				paths.add(path);
				polyline.setPaths(paths);
				feature.setGeometry(polyline);

				try {
					lineFc.append(feature);
				} catch (Exception e1) {
					System.out.println(i + " " + e1.getMessage());
				}
			}

			for (int i = 0; i < contourPolygons.size(); i++) {
				int id = i + 1;
				Polygon polygon = contourPolygons.get(i);
				List<PointD> pList = polygon.OutLine.PointList;

				Feature feature = polygonFc.createFeature();
				// Only the lower band value is stored for each polygon, and only its outer ring is
				// written.
				feature.setValue(option.valueField, polygon.LowValue);
				feature.setValue("xlh", id);
				setFeatureValues(feature, option.outFields,
						option.outFieldValues);

				List<com.zenbetia.geometry.Point> pointArr = new ArrayList<com.zenbetia.geometry.Point>();
				for (PointD p : pList) {
					com.zenbetia.geometry.Point cp = new com.zenbetia.geometry.Point();
					cp.setX(p.X);
					cp.setY(p.Y);
					pointArr.add(cp);
				}
				// 补上
				if (Math.abs(pointArr.get(0).getX()
						- pointArr.get(pointArr.size() - 1).getX()) > 1e-6
						|| Math.abs(pointArr.get(0).getY()
								- pointArr.get(pointArr.size() - 1).getY()) > 1e-6) {
					// Closes the ring when its first and last points differ by more than 1e-6 in x
					// or y.
					pointArr.add(pointArr.get(0));
				}

				com.zenbetia.geometry.Polygon ply = new com.zenbetia.geometry.Polygon();
				List<Ring> rings = new ArrayList<Ring>();
				Ring ring = new Ring();
				ring.setPointArray(pointArr);
				rings.add(ring);
				ply.setRings(rings);
				feature.setGeometry(ply);

				try {
					polygonFc.append(feature);
				} catch (Exception e1) {
					System.out.println(i + " " + e1.getMessage());
				}
			}

		} catch (Exception es) {
			// Any failure, including a failed delete in prepareOutputTables, reaches the caller as
			// an EcityException carrying only the message.
			throw new EcityException(es.getMessage());
		}
	}

	/**
	 * 保存IDW离散点
	 */
	private void saveIdwPoints(ContourAnalyseOption option)
			throws EcityException {
		String layerName = option.layerName;
		String newName = option.outLayerName;
		// Forces the flag on the caller's option. prepareOutputTables still creates or empties the
		// line and polygon layers, even though only points are written here.
		option.bSaveIdwPoint = true;
		String idwLayerName = (option.bSaveIdwPoint ? (newName + "_idw") : "");
		String lineLayerName = newName + "_contourLin";
		String polygonLayerName = newName + "_contourGon";
		IFeatureClass idwFc = null;
		IFeatureClass srcFc = null;

		if (option.featureClass != null) {
			srcFc = option.featureClass;
		} else {
			srcFc = this.workspace.getFeatureClass(layerName);
		}

		try {

			// 任务图层数据集不存在，先创建
			prepareOutputTables(srcFc, option.deleteOldWhere,
					option.outFields, option.valueField, idwLayerName,
					lineLayerName, polygonLayerName);
			// 重新绑定图层
			if (option.bSaveIdwPoint) {
				idwFc = this.workspace.getFeatureClass(idwLayerName);
			}

			if (option.bSaveIdwPoint) {
				int numberTotal = gridValues.length * gridX.length;
				for (int i = 0; i < numberTotal; i++) {
					int id = i + 1;
					com.zenbetia.geometry.Point cPoint = new com.zenbetia.geometry.Point();
					Feature feature = idwFc.createFeature();
					feature.setValue(option.valueField, gridValues[i / gridX.length][i % gridX.length]);
					feature.setValue("xlh", id);
					setFeatureValues(feature, option.outFields,
							option.outFieldValues);
					cPoint.setX(gridX[i % gridX.length]);
					cPoint.setY(gridY[i / gridX.length]);
					feature.setGeometry(cPoint);
					try {
						idwFc.append(feature);
					} catch (Exception e1) {
						System.out.println(i + " " + e1.getMessage());
					}
				}
			}
		} catch (Exception es) {
			throw new EcityException(es.getMessage());
		}
	}

	/**
	 * 保存等值线分析结果
	 */
	private void saveTraceResults(ContourAnalyseOption option)
			throws EcityException {
		String layerName = option.layerName;
		String newName = option.outLayerName;
		// With an empty point-layer name the stored grid points are neither deleted nor recreated,
		// so analyseTrace can run again on the same grid.
		String idwLayerName = "";
		String lineLayerName = newName + "_contourLin";
		String polygonLayerName = newName + "_contourGon";
		IFeatureClass lineFc = null;
		IFeatureClass polygonFc = null;
		IFeatureClass srcFc = null;

		if (option.featureClass != null) {
			srcFc = option.featureClass;
		} else {
			srcFc = this.workspace.getFeatureClass(layerName);
		}

		try {

			// 任务图层数据集不存在，先创建
			prepareOutputTables(srcFc, option.deleteOldWhere,
					option.outFields, option.valueField, idwLayerName,
					lineLayerName, polygonLayerName);
			// 重新绑定图层
			lineFc = this.workspace.getFeatureClass(lineLayerName);
			polygonFc = this.workspace.getFeatureClass(polygonLayerName);
			// The line and polygon writing repeats saveContours. Keep the two in step when
			// changing the field layout.
			for (int i = 0; i < contourLines.size(); i++) {
				int id = i + 1;
				PolyLine line = contourLines.get(i);
				List<PointD> pList = line.PointList;

				Feature feature = lineFc.createFeature();
				feature.setValue(option.valueField, line.Value);
				feature.setValue("xlh", id);

				setFeatureValues(feature, option.outFields,
						option.outFieldValues);

				List<com.zenbetia.geometry.Point> pointArr = new ArrayList<com.zenbetia.geometry.Point>();
				for (PointD p : pList) {
					com.zenbetia.geometry.Point cp = new com.zenbetia.geometry.Point();
					cp.setX(p.X);
					cp.setY(p.Y);
					pointArr.add(cp);
				}

				Polyline polyline = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				Path path = new Path();
				path.setPointArray(pointArr);
				paths.add(path);
				polyline.setPaths(paths);
				feature.setGeometry(polyline);

				try {
					lineFc.append(feature);
				} catch (Exception e1) {

					System.out.println(i + " " + e1.getMessage());
				}
			}

			for (int i = 0; i < contourPolygons.size(); i++) {
				int id = i + 1;
				Polygon polygon = contourPolygons.get(i);
				List<PointD> pList = polygon.OutLine.PointList;

				Feature feature = polygonFc.createFeature();
				feature.setValue(option.valueField, polygon.LowValue);
				feature.setValue("xlh", id);
				setFeatureValues(feature, option.outFields,
						option.outFieldValues);

				List<com.zenbetia.geometry.Point> pointArr = new ArrayList<com.zenbetia.geometry.Point>();
				for (PointD p : pList) {
					com.zenbetia.geometry.Point cp = new com.zenbetia.geometry.Point();
					cp.setX(p.X);
					cp.setY(p.Y);
					pointArr.add(cp);
				}
				// 补上
				if (Math.abs(pointArr.get(0).getX()
						- pointArr.get(pointArr.size() - 1).getX()) > 1e-6
						|| Math.abs(pointArr.get(0).getY()
								- pointArr.get(pointArr.size() - 1).getY()) > 1e-6) {
					pointArr.add(pointArr.get(0));
				}

				com.zenbetia.geometry.Polygon ply = new com.zenbetia.geometry.Polygon();
				List<Ring> rings = new ArrayList<Ring>();
				Ring ring = new Ring();
				ring.setPointArray(pointArr);
				rings.add(ring);
				ply.setRings(rings);
				feature.setGeometry(ply);

				try {
					polygonFc.append(feature);
				} catch (Exception e1) {

					System.out.println(i + " " + e1.getMessage());
				}
			}

		} catch (Exception es) {
			throw new EcityException(es.getMessage());
		}
	}

	/**
	 * 保存插值范围(xmin, ymin, xmax, ymax)
	 */
	private void saveParams(ContourAnalyseOption option) throws EcityException {

		String newName = option.outLayerName;
		// Stores the extent in a plain table named after the output prefix. loadIdwParams finds it
		// again by the outFields values.
		String paramLayerName = newName + "_contourParams";

		DbMetaInfo fclass = new DbMetaInfo();
		List<AttField> fields = new ArrayList<AttField>();

		fclass.setCode(paramLayerName);
		fclass.setType(7);
		fclass.setLayername(paramLayerName);

		// Four float columns hold the extent, followed by one column per outFields entry written
		// as "name:type[:precision[:scale]]". For example, "task_id:int" gives column task_id of
		// type int. Entries with fewer than two parts are ignored.
		AttField field = new AttField();
		field.setColname("xmin");
		field.setDataTypeName("float");
		fields.add(field);

		field = new AttField();
		field.setColname("ymin");
		field.setDataTypeName("float");
		fields.add(field);

		field = new AttField();
		field.setColname("xmax");
		field.setDataTypeName("float");
		fields.add(field);

		field = new AttField();
		field.setColname("ymax");
		field.setDataTypeName("float");
		fields.add(field);

		for (int i = 0; i < option.outFields.size(); i++) {
			String[] strTmp = option.outFields.get(i).split(":");
			if (strTmp.length >= 2) {
				field = new AttField();
				field.setColname(strTmp[0]);
				field.setDataTypeName(strTmp[1]);
				if (strTmp.length > 2)
					field.setPrecision(Integer.valueOf(strTmp[2]));
				if (strTmp.length > 3)
					field.setScale(Integer.valueOf(strTmp[3]));
				fields.add(field);
			}
		}
		// Writes the default back into the option, so any later prepareOutputTables call with this
		// option also deletes every row.
		if (option.deleteOldWhere == null || option.deleteOldWhere.length() <= 0) {
			option.deleteOldWhere = "1=1";
		}
		// A failed table lookup is treated as "table missing", and the table is created. If the
		// table exists, old rows matching the condition are deleted, and a failed delete is only
		// logged.
		try {
			ITableClass tableClass = this.workspace
					.getTableClass(paramLayerName);
			try {
				String delSql = "delete from " + paramLayerName + " where "
						+ option.deleteOldWhere;
				this.workspace.getDb().executeSqlNoQuery(delSql);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (EcityException e) {
			this.workspace.getMetaManager().createATableClass(fclass, fields);
		}

		// Fetches the table again, so a table just created in the catch branch can be written to.
		ITableClass tableClass = this.workspace.getTableClass(paramLayerName);
		Record record = tableClass.createRecord();
		record.setValue("xmin", this.xmin);
		record.setValue("ymin", this.ymin);
		record.setValue("xmax", this.xmax);
		record.setValue("ymax", this.ymax);
		// The outFields values saved with the extent are the key that loadIdwParams and
		// loadIdwGrid later filter on.
		for (int i = 0; i < option.outFields.size(); i++) {
			String[] strTmp = option.outFields.get(i).split(":");
			if (strTmp.length >= 2) {

				record.setValue(strTmp[0], option.outFieldValues.get(i));

			}
		}
		tableClass.append(record);

	}

	/**
	 * 从数据库中加载插值范围(xmin, ymin, xmax, ymax)
	 */
	private void loadIdwParams(ContourAnalyseOption option)
			throws EcityException {
		String newName = option.outLayerName;
		String paramLayerName = newName + "_contourParams";

		QueryFilter filter = new QueryFilter();
		String where = "1=1";
		// Builds the lookup condition from outFields. Type names containing int, double, num or
		// float are compared unquoted, and all others are quoted. ["task_id:int","area:varchar"]
		// with [7,"north"] gives "1=1 and task_id=7 and area='north'".
		for (int i = 0; i < option.outFields.size(); i++) {
			String[] strTmp = option.outFields.get(i).split(":");
			if (strTmp.length >= 2) {
				if (strTmp[1].contains("int") || strTmp[1].contains("double")
						|| strTmp[1].contains("num")
						|| strTmp[1].contains("float")) {
					where += " and " + strTmp[0] + "=" + option.outFieldValues.get(i);
				} else {
					where += " and " + strTmp[0] + "=" + "'"
							+ option.outFieldValues.get(i) + "'";
				}
			}
		}

		ITableClass tableClass = null;
		// Any failure looking up the table is reported as "parameters missing, run the
		// interpolation first".
		try {
			tableClass = this.workspace.getTableClass(paramLayerName);
		} catch (Exception e1) {
			throw new EcityException("数据库中无计算过程中的相关参数!确定先做了插值分析!");
		}

		filter.setOutFields("*");
		filter.setWhere(where);
		List<Record> list = tableClass.search(filter);

		if (list.size() == 0) {
			throw new EcityException("数据库中无计算过程中的相关参数!确定先做了插值分析!");
		}

		// If several parameter rows match, the first one supplies the extent.
		Record record = list.get(0);

		this.xmin = record.getDoubleValue("xmin");
		this.ymin = record.getDoubleValue("ymin");
		this.xmax = record.getDoubleValue("xmax");
		this.ymax = record.getDoubleValue("ymax");

	}

	/**
	 * 从数据库中加载已经做过的插值分析的结果
	 */
	private void loadIdwGrid(ContourAnalyseOption option) throws EcityException {
		String newName = option.outLayerName;
		String idwLayerName = newName + "_idw";

		QueryFilter filter = new QueryFilter();
		// Uses the same key condition as loadIdwParams, so only grid points saved under these
		// outFields values are read.
		String where = "1=1";
		for (int i = 0; i < option.outFields.size(); i++) {
			String[] strTmp = option.outFields.get(i).split(":");
			if (strTmp.length >= 2) {
				if (strTmp[1].contains("int") || strTmp[1].contains("double")
						|| strTmp[1].contains("num")
						|| strTmp[1].contains("float")) {
					where += " and " + strTmp[0] + "=" + option.outFieldValues.get(i);
				} else {
					where += " and " + strTmp[0] + "=" + "'"
							+ option.outFieldValues.get(i) + "'";
				}
			}
		}
		IFeatureClass idwFc = null;

		idwFc = this.workspace.getFeatureClass(idwLayerName);

		filter.setOutFields(option.valueField);
		filter.setWhere(where);
		filter.setReturnGeometry(true);

		List<Feature> list = idwFc.search(filter);

		// Each stored point contributes its position and its valueField value as z. Points without
		// geometry, or that throw while reading, are skipped.
		List<Point> pointsList = new ArrayList<Point>();
		for (Feature fea : list) {
			if (fea.getGeometry() != null) {
				try {
					Point pt = fea.getGeometry().getPoints().get(0);
					pt.setZ(fea.getDoubleValue(option.valueField));
					pointsList.add(pt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (pointsList.size() == 0) {
			throw new EcityException("确定已经做了插值分析!");
		}

		// 按坐标放回[行][列]格网
		int[] dims = gridSize(option.idw_wgLength);
		// Every cell starts as noDataValue, so grid nodes with no stored point stay empty during
		// tracing.
		gridValues = new double[dims[0]][dims[1]];
		for (double[] row : gridValues) {
			java.util.Arrays.fill(row, noDataValue);
		}
		for (int i = 0; i < pointsList.size(); i++) {
			Point pt = pointsList.get(i);
			// Maps x linearly onto column indices 0..cols-1 and rounds to the nearest one. With
			// xmin 0, xmax 300 and 4 columns, x=200 gives 200/300*3=2. A zero-width extent gives
			// NaN, which Math.round turns into 0.
			int col = (int) Math.round((pt.getX() - xmin) / (xmax - xmin) * (dims[1] - 1));
			int row = (int) Math.round((pt.getY() - ymin) / (ymax - ymin) * (dims[0] - 1));
			// A later point landing on the same cell overwrites an earlier one.
			gridValues[row][col] = pt.getZ();
		}
		System.out.println("db idw point-number:" + pointsList.size() + " "
				+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));

	}

	// 设置要素属性
	private static void setFeatureValues(Feature feature,
			List<String> outFields, List<Object> outFieldValues)
			throws EcityException {
		// Same "name:type" convention as the table definitions. Values are matched to fields by
		// index, and entries without a type are skipped.
		for (int i = 0; i < outFields.size(); i++) {
			String[] strTmp = outFields.get(i).split(":");
			if (strTmp.length >= 2) {
				feature.setValue(strTmp[0], outFieldValues.get(i));
			}
		}
	}

	private int[] gridSize(double wgLength) {
		int rows;
		int cols;

		// L is the extent's width in x, and W its height in y.
		double L = this.xmax - this.xmin;
		double W = this.ymax - this.ymin;

		double coarse = wgLength;

		// Counts cells of the given length and adds one node for the far edge. Width 1000 and
		// height 450 with cell length 100 give 11 columns and 5 rows, and a zero-size extent gives
		// 1×1.
		rows = Double.valueOf(Math.floor(W / coarse) + 1.0).intValue();
		cols = Double.valueOf(Math.floor(L / coarse) + 1.0).intValue();

		return new int[] { rows, cols };

	}

	private void prepareOutputTables(IFeatureClass srcFc, String deleteOldWhere,
			List<String> outFields, String valueField, String idwLayerName,
			String lineLayerName, String polygonLayerName)
			throws EcityException {
		GEOMETRY_COLUMNS geoColumns = new GEOMETRY_COLUMNS();
		List<DbMetaField> fields = new ArrayList<DbMetaField>();

		int srid = srcFc.getSrid();

		// All output tables share a 2D geom column in schema dbo, with the source layer's SRID.
		geoColumns.coord_dimension = 2;
		geoColumns.f_geometry_column = "geom";
		geoColumns.f_table_schema = "dbo";
		geoColumns.srid = srid;

		// Each output table gets the value field as float, the xlh sequence number as int, and the
		// columns from outFields.
		DbMetaField field = new DbMetaField();
		field.setName(valueField);
		field.setDataTypeName("float");
		fields.add(field);

		field = new DbMetaField();
		field.setName("xlh");
		field.setDataTypeName("int");
		fields.add(field);

		for (int i = 0; i < outFields.size(); i++) {
			String[] strTmp = outFields.get(i).split(":");
			if (strTmp.length >= 2) {
				field = new DbMetaField();
				field.setName(strTmp[0]);
				field.setDataTypeName(strTmp[1]);
				if (strTmp.length > 2)
					field.setPrecision(Integer.valueOf(strTmp[2]));
				if (strTmp.length > 3)
					field.setScale(Integer.valueOf(strTmp[3]));
				fields.add(field);
			}
		}

		// An empty condition becomes "1=1", which clears every earlier row from existing output
		// tables.
		if (deleteOldWhere == null || deleteOldWhere.length() <= 0) {
			deleteOldWhere = "1=1";
		}
		// A failed feature class lookup means "create it". An existing table has its matching rows
		// deleted instead.
		try {
			IFeatureClass featClass = this.workspace
					.getFeatureClass(lineLayerName);
			try {
				String delSql = "delete from " + lineLayerName + " where "
						+ deleteOldWhere;
				this.workspace.getDb().executeSqlNoQuery(delSql);

			} catch (Exception e) {
				// The delete failure is thrown as IllegalStateException, which is not caught as
				// EcityException here. Unlike saveParams, the save therefore stops.
				throw new IllegalStateException("删除旧记录失败:" + lineLayerName, e);
			}
		} catch (EcityException e) {
			// The same geoColumns object serves every create. Only the table name and geometry
			// type code change between calls.
			geoColumns.f_table_name = lineLayerName;
			geoColumns.type = 3;
			this.workspace.getGeometryMeta().createFeatureClass(geoColumns,
					fields);
		}

		try {
			IFeatureClass featClass = this.workspace
					.getFeatureClass(polygonLayerName);
			try {
				String delSql = "delete from " + polygonLayerName + " where "
						+ deleteOldWhere;
				this.workspace.getDb().executeSqlNoQuery(delSql);

			} catch (Exception e) {
				throw new IllegalStateException("删除旧记录失败:" + polygonLayerName, e);
			}
		} catch (EcityException e) {
			geoColumns.f_table_name = polygonLayerName;
			geoColumns.type = 6;
			this.workspace.getGeometryMeta().createFeatureClass(geoColumns,
					fields);

		}

		// 离散点图层
		if (idwLayerName.length() > 0) {
			try {
				IFeatureClass featClass = this.workspace
						.getFeatureClass(idwLayerName);
				try {
					String delSql = "delete from " + idwLayerName + " where "
							+ deleteOldWhere;
					this.workspace.getDb().executeSqlNoQuery(delSql);

				} catch (Exception e) {
					throw new IllegalStateException("删除旧记录失败:" + idwLayerName, e);
				}
			} catch (EcityException e) {
				geoColumns.f_table_name = idwLayerName;
				geoColumns.type = 1;
				this.workspace.getGeometryMeta().createFeatureClass(
						geoColumns, fields);

			}
		}

	}
}
