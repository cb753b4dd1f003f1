/*
 * Writes the symbology and layer settings of the visible map layers into a new SQLite file under
 * rootDir/exportcad, and reports the file's path and a relative link in an ExportDataResponse.
 * export() creates the file and its five tables, then exportLayers handles the layers in two
 * passes. The first pass handles ordinary feature layers by geometry and annotation layers. The
 * second groups each net's point layer with its line layers. Each per-geometry writer first
 * inserts symbol rows and then one Layer row that points at them by symid. The annotation and net
 * steps then UPDATE that Layer row by name, so the insert must come first. The per-kind symbol
 * counters and the net name lists are instance fields shared by these calls, and the counters are
 * never reset, so ids keep rising across exports made with the same instance.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.response.ExportDataResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.ServerBaseUtil;
import com.esri.arcgis.carto.AnnotationJScriptEngine;
import com.esri.arcgis.carto.AnnotationPythonEngine;
import com.esri.arcgis.carto.AnnotationVBScriptEngine;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IAnnotateLayerProperties;
import com.esri.arcgis.carto.IAnnotateLayerPropertiesCollection;
import com.esri.arcgis.carto.IAnnotationExpressionEngine;
import com.esri.arcgis.carto.IClassBreaksRenderer;
import com.esri.arcgis.carto.IDrawAnnotationGeometry;
import com.esri.arcgis.carto.IFDOGraphicsLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureLayerDefinition;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILabelEngineLayerProperties;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.display.ICharacterMarkerSymbol;
import com.esri.arcgis.display.IColor;
import com.esri.arcgis.display.IFillSymbol;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.IMultiLayerLineSymbol;
import com.esri.arcgis.display.IMultiLayerMarkerSymbol;
import com.esri.arcgis.display.IPictureMarkerSymbol;
import com.esri.arcgis.display.IRgbColor;
import com.esri.arcgis.display.ISimpleMarkerSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.ITextSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Export data to folder on server.
 */
final class CadExportWriter {

	/** The rootDir */
	private String rootDir = null;

	/** The cadDirName directory name on disk */
	private String cadDirName = "";

	/** The NetLayerNames */
	private List<String> netLayerNames = null;

	/** The NetNames */
	private List<String> netNames = null;

	/** Symbol index of line **/
	private int lineSymbolCount = 0;
	/** Symbol index of point **/
	private int pointSymbolCount = 0;
	/** Symbol index of polygon **/
	private int polygonSymbolCount = 0;
	/** The symbol index of annotation */
	private int annotationCount = 0;

	/** The DatabaseWorkspace database workspace type */
	private IWorkspace workspace = null;

	/**
	 * Construct instance of CadExportWriter
	 * 
	 * @param workspace
	 *            workspace
	 * @param rootDir
	 *            rootDir
	 * @throws EcityException
	 */
	public CadExportWriter(IWorkspace workspace, String rootDir) throws EcityException {
		// rootDir is kept exactly as given; every path below is built as rootDir + separator +
		// "exportcad" + separator + file name.
		this.rootDir = rootDir;
		// create cad directory, for first time use
		String cadDir = rootDir + File.separator + "exportcad";
		File tempdir = new File(cadDir);
		// The exists() check comes first because mkdirs() also returns false when the directory is
		// already there. Without it, a second writer on the same root would fail.
		if (!tempdir.exists() && !tempdir.mkdirs()) {
			throw new RuntimeException("Create exportcad Directory Fail!");
		}
		// The directory name is set only after the directory is known to exist; export() rebuilds
		// the full path from it on every call.
		cadDirName = "exportcad";

		// check workspace
		this.workspace = workspace;
		// The workspace is checked after the directory work, so the exportcad directory can
		// already have been created when this throws.
		if (this.workspace == null) {
			throw new EcityException("Workspace is null!");
		}
	}

	/**
	 * Export layer to CAD.
	 * 
	 * @param layers
	 *            export layers
	 * @param option
	 *            export option
	 * @return ExportDataResponse
	 */
	public final ExportDataResponse export(List<ExportLayer> layers, ExportDataOption option) {
		// the export response
		ExportDataResponse exportResponse = null;
		// Declared outside the try so the finally block can close whatever database was opened,
		// even when a later step fails.
		IECityDb cadDB = null;
		try {
			// initialize response
			exportResponse = new ExportDataResponse();

			// create cad directory, for first time use
			String cadDir = cadDirName;
			// The directory is checked again on each call, so an export still works if the
			// directory was removed after construction.
			File tempdir = new File(rootDir + File.separator + cadDir);
			if (!tempdir.exists() && !tempdir.mkdirs()) {
				throw new RuntimeException("Create exportcad Directory Fail!");
			}

			// The option strings are handed to the parser together with the layer list only when
			// they are non-null and non-empty; otherwise the list is used as passed in.
			if (null != option.layers && option.layers.length() > 0) {
				ServerBaseUtil.parseLayers(option.layers, layers);
			}
			if (null != option.layerDefs && option.layerDefs.length() > 0) {
				ServerBaseUtil.parseLayerDefs(option.layerDefs, layers);
			}

			// list available cad layer names
			netLayerNames = listCadLayerNames();

			// check net layer name
			netNames = new ArrayList<String>();
			// Collects each distinct net name among the visible, non-group layers. An empty string
			// from IsNetLayer counts as "not a net layer". exportLayers later reads both
			// netLayerNames and netNames, so they must be set before it runs.
			for (int i = layers.size() - 1; i >= 0; i--) {
				ExportLayer exportLayer = layers.get(i);
				if (!exportLayer.bVisible || exportLayer.isGroupLayer) {
					continue;
				}
				String netLayerName = ExportData.IsNetLayer(netLayerNames, exportLayer);
				if (!"".equals(netLayerName) && !netNames.contains(netLayerName)) {
					netNames.add(netLayerName);
				}
			}

			// The file name is the nanosecond clock value plus ".db", for example
			// "81234567890123.db". The same name is used for the file on disk and for the link.
			String dbName = System.nanoTime() + ".db";
			String cadPath = rootDir + File.separator + cadDir + File.separator + dbName;

			// step1: create CAD DB
			cadDB = EcityDbFactory.createDb("sqlite", cadPath, "", "", 1, 1);

			// All five CREATE TABLE statements run in one transaction, so a failure part way
			// through leaves no partly built schema committed.
			try {
				cadDB.beginTransaction();

				// layer table
				String sqlText = "Create table Layer(name TEXT,tablename TEXT,geotype TEXT, isnet INTEGER,netName TEXT,laydef TEXT,symid INTEGER,ufield TEXT,symids TEXT,havelabel INTEGER,labelsymid INTEGER,labelexp TEXT);";
				// A negative row count from executeSqlNoQuery is how this code detects a failed
				// statement. The same test is used for every statement in the file.
				if (cadDB.executeSqlNoQuery(sqlText) < 0) {
					cadDB.rollbackTransaction();
					throw new EcityException("Creat task Table fail!");
				}

				// annotation symbol table
				sqlText = "Create table AnnoSymbol(symid INTEGER,fontname TEXT, fontsize REAL,fontcolor TEXT,angle REAL,xoff REAL,yoff REAL);";
				if (cadDB.executeSqlNoQuery(sqlText) < 0) {
					cadDB.rollbackTransaction();
					throw new EcityException("Creat grpdata Table fail!");
				}

				// line symbol table
				sqlText = "CREATE TABLE LineSymbol(symid INTEGER,type INTEGER, width REAL,color TEXT);";
				if (cadDB.executeSqlNoQuery(sqlText) < 0) {
					cadDB.rollbackTransaction();
					throw new EcityException("Creat lsymbol Table fail!");
				}

				// point symbol table
				sqlText = "CREATE TABLE PointSymbol(symid INTEGER,type INTEGER,subtype INTEGER,size REAL, color TEXT,rotation REAL,xoff REAL,yoff REAL,fontname TEXT(20),fontindex INTEGER,img BLOB,imgwidth INTEGER,imgheight INTEGER);";
				if (cadDB.executeSqlNoQuery(sqlText) < 0) {
					cadDB.rollbackTransaction();
					throw new EcityException("Creat metainfo Table fail!");
				}

				// polygon symbol table
				sqlText = "CREATE TABLE PolygonSymbol(symid INTEGER,fillcolor TEXT, linecolor TEXT, linetype INTEGER, linewidth REAL);";
				if (cadDB.executeSqlNoQuery(sqlText) < 0) {
					cadDB.rollbackTransaction();
					throw new EcityException("Creat psymbol Table fail!");
				}

				// commit transaction
				cadDB.commitTransaction();
			} catch (EcityException dbException) {
				// Any EcityException from the table steps is replaced by a new one that carries
				// only the message; the outer catch then puts that message into the response.
				cadDB.rollbackTransaction();
				throw new EcityException(dbException.getMessage());
			}

			// step2: export layers
			exportLayers(layers, cadDB);

			// Both values are set only after every step has succeeded. On any failure the response
			// carries only error, for example href "map/output/exportcad/81234567890123.db" is
			// never set.
			exportResponse.filePath = cadPath;
			exportResponse.href = "map/output/" + cadDir + "/" + dbName;

		} catch (EcityException ex) {
			ex.printStackTrace();
			exportResponse.error = ex.getMessage();
		} catch (Exception ex) {
			ex.printStackTrace();
			exportResponse.error = ex.getMessage();
		} finally {
			// The database is closed on success and on failure alike; a failing close is only
			// printed and does not change the response.
			if (cadDB != null) {
				try {
					cadDB.close();
				} catch (EcityException ex) {
					ex.printStackTrace();
				}
			}
		}
		return exportResponse;
	}

	/**
	 * Export layers to CAD database.
	 * 
	 * @param layers
	 *            export layers
	 * @param cadDB
	 *            the CAD database
	 * @return Is export layers successfully.
	 * @throws IOException
	 * @throws EcityException
	 */
	private boolean exportLayers(List<ExportLayer> layers, IECityDb cadDB) throws IOException, EcityException {
		// Works on a copy so that the removals below never change the caller's list.
		List<ExportLayer> tempLayers = new ArrayList<ExportLayer>();
		for (int i = 0; i < layers.size(); i++) {
			tempLayers.add(layers.get(i));
		}
		// An empty list writes no layers and returns false; export() does not look at this result,
		// so the response still carries the file path.
		if (tempLayers.size() <= 0) {
			return false;
		}

		// get all feature layers(except net layers)
		for (int i = tempLayers.size() - 1; i >= 0; i--) {
			// Iterates backwards so that remove(i) only shifts entries that have already been
			// visited.
			ExportLayer exportLayer = tempLayers.get(i);
			if (!exportLayer.bVisible || exportLayer.isGroupLayer) {
				tempLayers.remove(i);
				continue;
			}

			// Net layers stay in tempLayers untouched, skipping all the type checks below, so that
			// the second pass can find them.
			String netName = ExportData.IsNetLayer(this.netLayerNames, exportLayer);
			if (!"".equals(netName)) {
				continue;
			}

			ILayer layer = null;
			IFeatureLayer pFeatureLayer = null;
			layer = exportLayer.pLayer;
			// don't handle mosaic layer
			if (layer instanceof MosaicLayer) {
				// Mosaic layers are dropped before the FeatureLayer test below.
				tempLayers.remove(i);
				continue;
			}
			// The test is on the concrete FeatureLayer class. Other layer classes are removed even
			// if they implement IFeatureLayer.
			if (!(layer instanceof FeatureLayer)) {
				tempLayers.remove(i);
				continue;
			}
			pFeatureLayer = (IFeatureLayer) layer;
			// A feature layer without a feature class has nothing to describe, so it is dropped.
			if (pFeatureLayer.getFeatureClass() == null) {
				tempLayers.remove(i);
				continue;
			}
			String dataSource = pFeatureLayer.getDataSourceType();
			// Layers whose data source type starts with "Shapefile" or "File Geodatabase" are
			// skipped entirely. The match is a prefix test on the type text.
			if (dataSource.startsWith("Shapefile") || dataSource.startsWith("File Geodatabase")) {
				tempLayers.remove(i);
				continue;
			}

			// for anotation layer, directly export, and remove it from layer list
			if (pFeatureLayer instanceof IFDOGraphicsLayer) {
				// Annotation layers get their own symbol and Layer row and never reach the shape
				// type switch below.
				exportAnnotationLayer(pFeatureLayer, cadDB);
				tempLayers.remove(i);
				continue;
			}

			// The shape type picks the writer. Any other type writes no Layer row, but the layer
			// still reaches the annotation step.
			int shapeType = pFeatureLayer.getFeatureClass().getShapeType();

			// point layer
			if (shapeType == esriGeometryType.esriGeometryPoint) {
				exportPointLayer(pFeatureLayer, cadDB);

				// polyline layer
			} else if (shapeType == esriGeometryType.esriGeometryPolyline) {
				exportLineLayer(pFeatureLayer, cadDB);

				// polygon layer
			} else if (shapeType == esriGeometryType.esriGeometryPolygon) {
				exportPolygonLayer(pFeatureLayer, cadDB);
			}

			// Labels are exported after the Layer row exists, because exportAnnotations updates
			// that row by layer name.
			IGeoFeatureLayer geoFeatureLayer = (IGeoFeatureLayer) pFeatureLayer;
			if (geoFeatureLayer.isDisplayAnnotation()) {
				exportAnnotations(geoFeatureLayer, cadDB);
			}
			// After this loop tempLayers holds only the visible net layers, which the second pass
			// casts to IFeatureLayer without checking again.
			tempLayers.remove(i);
		}
		// export net related layers
		for (int i = 0; i < this.netNames.size(); i++) {
			// Each net name is matched on its own, against all the remaining net layers.
			String netName = this.netNames.get(i);

			// for point layer
			ExportLayer pointLayer = null;

			// for line layer, there is more than one line layer
			List<ExportLayer> lineLayers = new ArrayList<ExportLayer>();

			// A point layer matches when its alias contains netName + "_nod", and a line layer
			// when it contains netName + "_lin". Example: net "ws" on Oracle looks for "WS_NOD"
			// and "WS_LIN". Because the scan runs backwards, the matching point layer with the
			// lowest index wins, and the line layers are collected in reverse list order.
			for (int j = tempLayers.size() - 1; j >= 0; j--) {
				ExportLayer exportLayer = tempLayers.get(j);
				IFeatureLayer fLayer = (IFeatureLayer) exportLayer.pLayer;
				String tname = fLayer.getFeatureClass().getAliasName();

				// point layer
				if (fLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint) {
					// Point layers are only ever tested as nodes; the continue below keeps them
					// out of the line test.
					String nodLayerName = netName + "_nod";
					// check if the current connect is oracle db, so all letter should be uppercase.
					if (this.workspace.getDbType() == EnumDbType.EnumDbTypeOracle) {
						// Upper-casing is applied only for Oracle workspaces; other databases
						// compare the name as given.
						nodLayerName = nodLayerName.toUpperCase();
					}

					// lastIndexOf >= 0 is used only as a "contains" test; the position itself is
					// not used.
					int tempidx = tname.lastIndexOf(nodLayerName);
					if (tempidx >= 0) {
						pointLayer = tempLayers.get(j);
					}
					continue;
				}

				// polyline layer
				if (fLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline) {
					String linLayerName = netName + "_lin";

					// check if the current connect is oracle db, so all letter should be uppercase.
					if (this.workspace.getDbType() == EnumDbType.EnumDbTypeOracle) {
						linLayerName = linLayerName.toUpperCase();
					}

					int tempidx = tname.lastIndexOf(linLayerName);
					if (tempidx >= 0) {
						// Every matching line layer is kept, since one net can have several line
						// layers.
						lineLayers.add(tempLayers.get(j));
					}
				}
			}

			// A net is written only when it has both a node layer and at least one line layer.
			// Otherwise none of its layers reach the file.
			if (pointLayer == null || lineLayers.size() <= 0) {
				continue;
			}

			// begin to handle net layer
			exportNetLayer(netName, pointLayer, lineLayers, cadDB);
		}
		return true;
	}

	/** One row of the CAD database's Layer table. */
	private static class LayerRecord {
		/**
		 * name is the key that the later UPDATE statements use to find this row.
		 */
		String name;
		String tableName;
		String geoType;
		/**
		 * Starts empty, so a record whose definition lookup throws still inserts an empty laydef.
		 */
		String layerDef = "";
		/**
		 * symId is -1 when the per-value ids are held in symIds instead.
		 */
		int symId;
		int labelSymId;
		String labelExp;
		String uniqueField;
		/**
		 * Holds "value:symid" pairs joined by ';', for example "A:3;B:4", read with uniqueField.
		 */
		String symIds;
	}

	/**
	 * Insert layer record.
	 * 
	 * @param db
	 *            cad database
	 * @param record
	 *            the layer record
	 * @return
	 */
	private static boolean insertLayerRecord(IECityDb db, LayerRecord record) {
		try {
			// INSERT INTO Layer(name,tablename,geotype, isnet,laydef,symid,havelabel,labelsymid,labelexp,ufield,symids)
			// VALUES(\"%s\",\"%s\",\"%s\",%d,\"%s\",%d,%d,%d,\"%s\",\"%s\",\"%s\")
			record.layerDef = record.layerDef.replace("\"", "");
			// isnet and havelabel are always written as 0 here and netName is not written at all.
			// exportNetLayer and exportAnnotations set them afterwards with UPDATE statements.
			String sql = String
					.format("INSERT INTO Layer(name,tablename,geotype, isnet,laydef,symid,havelabel,labelsymid,labelexp,ufield,symids) VALUES(\"%s\",\"%s\",\"%s\",%d,\"%s\",%d,%d,%d,\"%s\",\"%s\",\"%s\")",
							escapeLiteral(record.name, '"'), escapeLiteral(record.tableName, '"'),
							escapeLiteral(record.geoType, '"'), 0, escapeLiteral(record.layerDef, '"'), record.symId, 0,
							record.labelSymId, escapeLiteral(record.labelExp, '"'),
							escapeLiteral(record.uniqueField, '"'), escapeLiteral(record.symIds, '"'));
			// Returns true only when at least one row was inserted. A failed statement or any
			// exception is printed and gives false. No caller in this class checks the result.
			int rows = db.executeSqlNoQuery(sql);
			if (rows < 0) {
				throw new EcityException("Creat psymbol Table fail!");
			}
			if (rows > 0) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Escape a text value for a literal enclosed in the given quote character.
	 * 
	 * @param value
	 *            the text value
	 * @param quote
	 *            the enclosing quote character
	 * @return the escaped text
	 */
	private static String escapeLiteral(String value, char quote) {
		// A null value stays null, which String.format then writes as the text "null".
		if (value == null) {
			return null;
		}
		String q = String.valueOf(quote);
		// Doubles the quote character. Example: 12"x with '"' becomes 12""x, which reads back as
		// 12"x inside a double-quoted literal.
		return value.replace(q, q + q);
	}

	/**
	 * Add annotation to cad file.
	 * 
	 * @param annoLayer
	 *            the annotation layer
	 * @param db
	 *            the cad database
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 * @throws EcityException
	 */
	private boolean exportAnnotations(IGeoFeatureLayer annoLayer, IECityDb db) throws AutomationException, IOException,
			EcityException {
		try {
			// Each annotation class of the layer is handled on its own. Only classes that are
			// shown produce a symbol row and a Layer update.
			IAnnotateLayerPropertiesCollection props = annoLayer.getAnnotationProperties();

			for (int i = 0; i < props.getCount(); i++) {
				// Only element 0 of this array is read after queryItem fills it.
				IAnnotateLayerProperties[] annoLayerProp = new IAnnotateLayerProperties[10];
				props.queryItem(i, annoLayerProp, null, null);
				if (!annoLayerProp[0].isDisplayAnnotation()) {
					continue;
				}

				// The cast assumes label engine properties; any other kind throws, which the outer
				// catch turns into an EcityException.
				ILabelEngineLayerProperties p = (ILabelEngineLayerProperties) annoLayerProp[0];

				String labelExp = p.getExpression();
				// ITextSymbol
				ITextSymbol symbol = p.getSymbol();

				IAnnotationExpressionEngine expEngine = null;
				List<String> fieldNames = new ArrayList<String>();
				// A simple expression leaves the engine null, which tells parseLabelText to treat
				// the expression as a plain field list.
				if (p.isExpressionSimple() == false) {
					expEngine = p.getExpressionParser();
				}
				// parseLabelText fills fieldNames and returns the label text with each field
				// replaced by "%s".
				String parsedExp = parseLabelText(expEngine, labelExp, fieldNames);
				StringBuilder expstr = new StringBuilder();
				// labelexp becomes the literal text with placeholders removed, followed by the
				// field list in parentheses. Example: "[A],[B]" with no engine gives "A,B(A,B)"; a
				// JScript "return [A] + '-' + [B];" gives "-(A,B)".
				expstr.append(parsedExp.replace("%s", ""));
				expstr.append("(");
				for (String item : fieldNames) {
					expstr.append(item).append(",");
				}
				// Removes the trailing comma. split always yields at least one item, so fieldNames
				// is never empty and the comma is always present.
				expstr.deleteCharAt(expstr.length() - 1);
				expstr.append(")");

				// Pre-increment gives ids 1, 2, 3... that are shared with exportAnnotationLayer
				// through the same counter.
				int symid = ++annotationCount;

				// Add Symbol
				// Write TextSymbol info to Database
				String sql = "";
				// A null text symbol throws; the outer catch rethrows it, so export stops and
				// reports the message.
				if (symbol != null) {
					try {
						double angle = symbol.getAngle();
						String fontcolor = colorToRgbText(symbol.getColor());
						double size = symbol.getSize();
						String fontname = symbol.getFont().getName();
						double xoffset = 0;
						double yoffset = 0;
						// Locale.ROOT keeps '.' as the decimal separator whatever the server
						// locale. The offsets are always written as 0.
						sql = String.format(Locale.ROOT,
								"INSERT INTO AnnoSymbol(symid,fontname,fontsize, fontcolor,angle,xoff,yoff) VALUES(%d,\"%s\",%.3f,\"%s\",%.3f,%.3f,%.3f)",
								symid, escapeLiteral(fontname, '"'), size, escapeLiteral(fontcolor, '"'), angle, xoffset,
								yoffset);
						// A failed insert is only printed, and the loop goes on to update the
						// Layer row anyway.
						if (db.executeSqlNoQuery(sql) < 0) {
							throw new EcityException("Creat psymbol Table fail!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					throw new EcityException("TextSymbol is null!");
				}
				// Update cad Layer table
				try {
					// The row is found by the layer's display name, the same value the geometry
					// writers inserted. When several classes are shown, each update overwrites the
					// previous one, so the last class wins.
					sql = String.format("UPDATE Layer SET havelabel=1,labelexp=\"%s\",labelsymid=%d where name=\"%s\";",
							escapeLiteral(expstr.toString(), '"'), annotationCount,
							escapeLiteral(annoLayer.getName(), '"'));
					if (db.executeSqlNoQuery(sql) < 0) {
						throw new EcityException("Creat psymbol Table fail!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception ex) {
			throw new EcityException(ex.getMessage());
		}
	}

	/**
	 * Change color to "RGB(r,g,b)"
	 * 
	 * @param icolor
	 *            color instance
	 * @return the color in "RGB(r,g,b)" format
	 * @throws AutomationException
	 * @throws IOException
	 */
	private static String colorToRgbText(IColor icolor) throws AutomationException, IOException {
		int r = 0;
		int g = 0;
		int b = 0;
		// An RGB color gives its channels directly.
		if (icolor instanceof IRgbColor) {
			IRgbColor rgbColor = (IRgbColor) icolor;
			r = rgbColor.getRed();
			g = rgbColor.getGreen();
			b = rgbColor.getBlue();
			return String.format("RGB(%d,%d,%d)", r, g, b);
		}
		// Other colors go through their packed int. java.awt.Color takes bits 16-23 as red, 8-15
		// as green and 0-7 as blue, so 0x0000FF gives "RGB(0,0,255)". A null color reaches getRGB
		// and throws NullPointerException.
		int rgbvalue = icolor.getRGB();
		Color rgbColor = new Color(rgbvalue);

		r = rgbColor.getRed();
		g = rgbColor.getGreen();
		b = rgbColor.getBlue();
		return String.format("RGB(%d,%d,%d)", r, g, b);
	}

	/**
	 * Parse the label text.
	 * 
	 * @param engine
	 *            expression engine
	 * @param labelExp
	 *            label expression
	 * @param fieldNames
	 *            field names
	 * @return label text.
	 */
	private static String parseLabelText(IAnnotationExpressionEngine engine, String labelExp, List<String> fieldNames) {
		String content = "";
		int start = labelExp.indexOf('(');
		int end = labelExp.indexOf(')');
		String fields = "";
		// With no engine the whole expression is the field list once the brackets are removed.
		if (engine == null) {
			fields = labelExp.replace("[", "").replace("]", "");

		} else {
			// With an engine the field list is taken from after the first '(' up to the character
			// before the first ')'. Example: "Function FindLabel ( [A], [B] )" yields " [A], [B]",
			// then the trimmed names "A" and "B". This call is outside the try, so failures here
			// reach the caller.
			fields = labelExp.substring(start + 1, end - 1);
			fields = fields.replace("[", "").replace("]", "");
		}
		// Each comma-separated item is trimmed and kept, including empty ones, in expression
		// order.
		String[] items = fields.split(",");
		for (String item : items) {
			fieldNames.add(item.trim());
		}
		try {
			if (engine == null) {
				content = fields;
			} else if (engine instanceof AnnotationJScriptEngine) {
				// For JScript the text runs from just after "return" to the character before the
				// first ';'. Brackets, '+', spaces and quotes are then removed.
				start = labelExp.indexOf("return");
				end = labelExp.indexOf(';');
				content = labelExp.substring(start + 6, end - 1);
				content = content.replace("[", "").replace("]", "").replace("+", "").replace(" ", "").replace("'", "")
						.replace("\"", "");
				// Each field name found is replaced by "%s" with a plain substring replace.
				// Example: "A-B" with fields A and B becomes "%s-%s".
				for (String item : fieldNames) {
					if (content.contains(item)) {
						content = content.replace(item, "%s");
					}
				}
			} else if (engine instanceof AnnotationPythonEngine) {
				// For Python the text runs from just after "return" to the character before the
				// last one.
				start = labelExp.indexOf("return");
				end = labelExp.length() - 1;
				content = labelExp.substring(start + 6, end);
				content = content.replace("[", "").replace("]", "").replace("+", "").replace(" ", "").replace("\'", "")
						.replace("\'", "");
				for (String item : fieldNames) {
					if (content.contains(item)) {
						content = content.replace(item, "%s");
					}
				}
			} else if (engine instanceof AnnotationVBScriptEngine) {
				// For VBScript the text runs from after the first '=' to two characters before
				// "End Function". '&' joins are removed along with quotes.
				start = labelExp.indexOf("=");
				end = labelExp.indexOf("End Function");
				content = labelExp.substring(start + 1, end - 2);
				content = content.replace("[", "").replace("]", "").replace("+", "").replace(" ", "").replace("\"", "")
						.replace("&", "");
				for (String item : fieldNames) {
					if (content.contains(item)) {
						content = content.replace(item, "%s");
					}
				}
			}
		} catch (Exception x) {
			// When the text cannot be cut out, for example because a marker such as "return" is
			// missing, one "%s" is appended per field. Two fields give "%s%s" when content was
			// still empty.
			for (String item : fieldNames) {
				content += "%s";
			}
		}
		return content;
	}

	/**
	 * Write ploygon symbol to cad file.
	 * 
	 * @param symbol
	 *            the filling symbol
	 * @param symid
	 *            the symbol id
	 * @param db
	 *            cad database
	 * @throws IOException
	 * @throws EcityException
	 */
	private static void writePolygonSymbol(ISymbol symbol, int symid, IECityDb db) throws IOException, EcityException {
		// A null symbol throws and is not caught by exportPolygonLayer's handler for
		// EcityException rethrowing, so it reaches export.
		if (symbol == null) {
			throw new EcityException("Polygon Symbol is null!");
		}
		// Only fill symbols are written; any other type inserts nothing, leaving this symid with
		// no PolygonSymbol row.
		if (symbol instanceof IFillSymbol) {
			IFillSymbol fsym = (IFillSymbol) symbol;
			String fillColor = colorToRgbText(fsym.getColor());
			ILineSymbol linSym = fsym.getOutline();
			String lineColor = colorToRgbText(linSym.getColor());
			double width = linSym.getWidth();
			// The outline width is scaled by 0.35276, so 2.0 becomes 0.70552, written as 0.706.
			width = width * 0.35276;
			String sql = "";
			// linetype is always -1. A failed insert is only printed, so the Layer row is still
			// written.
			try {
				sql = String
						.format(Locale.ROOT, "INSERT INTO PolygonSymbol(symid,linetype,fillcolor,linecolor,linewidth) VALUES(%d,%d,\"%s\",\"%s\",%.3f)",
								symid, -1, fillColor, lineColor, width);
				if (db.executeSqlNoQuery(sql) < 0) {
					throw new EcityException("Creat psymbol Table fail!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Add polygon layer to cad.
	 * 
	 * @param featureLayer
	 *            the polygon feature layer
	 * @param db
	 *            cad database
	 * @throws AutomationException
	 * @throws IOException
	 * @throws EcityException
	 */
	private void exportPolygonLayer(IFeatureLayer featureLayer, IECityDb db) throws AutomationException, IOException,
			EcityException {
		try {
			// Renderers other than simple and unique value write neither symbols nor a Layer row.
			IGeoFeatureLayer geoFeatureLayer = (IGeoFeatureLayer) featureLayer;

			// get renderer of feature layer
			IFeatureRenderer render = geoFeatureLayer.getRenderer();
			if (null == render) {
				throw new EcityException("Polygon render is null!");
			}

			if (render instanceof ISimpleRenderer) {
				ISimpleRenderer srender = (ISimpleRenderer) render;
				ISymbol symbol = srender.getSymbol();
				// The counter is bumped before writing, so the Layer row's symid is the same id
				// the symbol row was given.
				polygonSymbolCount++;
				writePolygonSymbol(symbol, polygonSymbolCount, db);

				// Write Layer info to Database
				LayerRecord record = new LayerRecord();
				record.name = featureLayer.getName();
				record.tableName = getTableName(featureLayer);
				record.geoType = "Polygon";
				record.labelExp = "";
				record.labelSymId = -1;
				record.symId = polygonSymbolCount;
				// A failing definition lookup is ignored, and laydef stays empty.
				try {
					String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
					record.layerDef = exp;
				} catch (Exception e) {
				}

				insertLayerRecord(db, record);
			} else if (render instanceof IUniqueValueRenderer) {
				IUniqueValueRenderer urender = (IUniqueValueRenderer) render;
				// Only the first renderer field is recorded, so multi-field unique values are
				// keyed by field 0 alone.
				String field = urender.getField(0);

				List<String> vsyms = new ArrayList<String>();

				// for unique type:
				for (int k = 0; k < urender.getValueCount(); k++) {
					String curValue = urender.getValue(k);

					// A value with no symbol of its own falls back to the symbol of its reference
					// value; values with neither are left out of symIds.
					ISymbol symbol = urender.getSymbol(curValue);
					if (symbol == null) {
						symbol = urender.getSymbol(urender.getReferenceValue(curValue));
					}
					if (symbol == null) {
						continue;
					}
					polygonSymbolCount++;
					writePolygonSymbol(symbol, polygonSymbolCount, db);

					// Example: value "Park" written as polygon symbol 7 adds "Park:7".
					vsyms.add(curValue + ":" + polygonSymbolCount);
				}

				// Write Layer info to Database
				LayerRecord record = new LayerRecord();
				record.name = featureLayer.getName();
				record.tableName = getTableName(featureLayer);
				record.geoType = "Polygon";
				record.labelExp = "";
				record.labelSymId = -1;
				// -1 tells the reader to look up symbols per value in symIds instead.
				record.symId = -1;
				record.uniqueField = field;
				StringBuilder sym_ids = new StringBuilder();
				for (String pvsym : vsyms) {
					sym_ids.append(pvsym).append(";");
				}
				sym_ids.deleteCharAt(sym_ids.length() - 1);
				record.symIds = sym_ids.toString();
				try {
					String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
					record.layerDef = exp;
				} catch (Exception e) {
				}

				insertLayerRecord(db, record);
			}
		} catch (EcityException e) {
			// Only EcityException is caught here; other exceptions from the ArcGIS calls propagate
			// unchanged.
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Write line symbol to cad file.
	 * 
	 * @param symbol
	 *            line symbol
	 * @param symid
	 *            line symbol id
	 * @param db
	 *            cad database
	 * @throws IOException
	 * @throws EcityException
	 */
	private static void writeLineSymbol(ISymbol symbol, int symid, IECityDb db) throws IOException, EcityException {
		// A null symbol throws; a unique value renderer never passes one, because null symbols are
		// skipped there.
		if (symbol == null) {
			throw new EcityException("LinSym is null!");
		}
		// The multi-layer case is tested first, because a multi-layer line symbol is also an
		// ILineSymbol.
		if (symbol instanceof IMultiLayerLineSymbol) {
			IMultiLayerLineSymbol multiLayerLineSymbol = (IMultiLayerLineSymbol) symbol;
			double maxWidth = 1.0;
			String color = "";

			// use the color of the widest layer
			int layerCount = multiLayerLineSymbol.getLayerCount();
			// Keeps the width and color of the widest layer; ties keep the earlier layer. Example:
			// widths 1.5, 3, 3 take layer 1's color and write 3 × 0.35276 = 1.058. With no layers
			// it writes 0.353 with an empty color.
			for (int i = 0; i < layerCount; i++) {
				ILineSymbol lineSymbol = multiLayerLineSymbol.getLayer(i);

				if (i == 0) {
					maxWidth = lineSymbol.getWidth();
					color = colorToRgbText(lineSymbol.getColor());
				} else {
					double width = lineSymbol.getWidth();
					if (width > maxWidth) {
						maxWidth = width;
						color = colorToRgbText(lineSymbol.getColor());
					}
				}
			}
			String sql = "";
			try {
				// A failed insert here is only printed, unlike the single-layer branch below,
				// whose failures propagate.
				sql = String.format(Locale.ROOT, "INSERT INTO LineSymbol(symid,type,width, color) VALUES(%d,%d,%.3f,\"%s\")",
						symid, -1, maxWidth * 0.35276, color);
				if (db.executeSqlNoQuery(sql) < 0) {
					throw new EcityException("Creat psymbol Table fail!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else if (symbol instanceof ILineSymbol) {
			ILineSymbol lineSymbol = (ILineSymbol) symbol;

			String sql = String.format(Locale.ROOT, "INSERT INTO LineSymbol(symid,type,width, color) VALUES(%d,%d,%.3f,\"%s\")",
					symid, -1, lineSymbol.getWidth() * 0.35276, colorToRgbText(lineSymbol.getColor()));
			if (db.executeSqlNoQuery(sql) < 0) {
				throw new EcityException("Creat psymbol Table fail!");
			}
		}
	}

	/**
	 * Get the feature layer table name.
	 * 
	 * @param featureLayer
	 *            the feature layer
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 */
	private static String getTableName(IFeatureLayer featureLayer) throws AutomationException, IOException {
		IFeatureClass featureClass = featureLayer.getFeatureClass();
		// The feature class is wrapped as an ObjectClass to read its dataset name.
		ObjectClass dataset = new ObjectClass(featureClass);
		String tname = dataset.getName();
		// Every '%' is removed, for example "A%B" becomes "AB".
		tname = tname.replace("%", "");
		return tname;
	}

	/**
	 * Add line layer to cad.
	 * 
	 * @param featureLayer
	 *            line feature layer
	 * @param db
	 *            the cad file
	 * @throws AutomationException
	 * @throws IOException
	 * @throws EcityException
	 */
	private void exportLineLayer(IFeatureLayer featureLayer, IECityDb db) throws AutomationException, IOException,
			EcityException {
		IGeoFeatureLayer geoFeatureLayer = (IGeoFeatureLayer) featureLayer;

		// Errors in this method are not wrapped, so ArcGIS exceptions reach exportLayers as
		// thrown.
		IFeatureRenderer render = geoFeatureLayer.getRenderer();
		if (null == render) {
			throw new EcityException("Line render is null!");
		}

		if (render instanceof ISimpleRenderer) {
			ISimpleRenderer srender = (ISimpleRenderer) render;

			ISymbol symbol = srender.getSymbol();

			// The counter is bumped before writing, so the Layer row's symid matches the symbol
			// row.
			lineSymbolCount += 1;
			// Write LineSymbol to Database
			writeLineSymbol(symbol, lineSymbolCount, db);

			// Write Layer info to Database
			LayerRecord record = new LayerRecord();
			record.name = featureLayer.getName();
			record.tableName = getTableName(featureLayer);
			record.geoType = "Line";
			record.labelExp = "";
			record.labelSymId = -1;
			record.symId = lineSymbolCount;
			try {
				String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
				record.layerDef = exp;
			} catch (Exception e) {
			}
			insertLayerRecord(db, record);
		} else if (render instanceof IUniqueValueRenderer) {
			IUniqueValueRenderer urender = (IUniqueValueRenderer) render;
			String field = urender.getField(0);

			List<String> vsyms = new ArrayList<String>();

			// Same per-value pattern as for polygons: fall back to the reference value's symbol,
			// skip values with none, and record "value:symid".
			for (int k = 0; k < urender.getValueCount(); k++) {
				String curValue = urender.getValue(k);
				ISymbol symbol = urender.getSymbol(curValue);
				if (symbol == null) {
					symbol = urender.getSymbol(urender.getReferenceValue(curValue));
				}
				if (symbol == null) {
					continue;
				}
				lineSymbolCount++;
				writeLineSymbol(symbol, lineSymbolCount, db);

				vsyms.add(curValue + ":" + lineSymbolCount);

			}

			// Write Layer info to Database
			LayerRecord record = new LayerRecord();
			record.name = featureLayer.getName();
			record.tableName = getTableName(featureLayer);
			record.geoType = "Line";
			record.labelExp = "";
			record.labelSymId = -1;
			record.symId = -1;
			record.uniqueField = field;
			StringBuilder sym_ids = new StringBuilder();
			for (String pvsym : vsyms) {
				sym_ids.append(pvsym).append(";");
			}
			// This drops the trailing ';', giving for example "A:3;B:4". With no entries there is
			// nothing to drop and symIds stays empty.
			if (sym_ids.length() > 0) {
				sym_ids.deleteCharAt(sym_ids.length() - 1);
			}
			record.symIds = sym_ids.toString();
			try {
				String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
				record.layerDef = exp;
			} catch (Exception e) {
			}
			insertLayerRecord(db, record);
		}

		else if (render instanceof IClassBreaksRenderer) {
			// The class breaks branch is handled only for lines. Point and polygon layers with
			// this renderer write nothing.
			IClassBreaksRenderer urender = (IClassBreaksRenderer) render;
			String field = urender.getField();

			List<String> vsyms = new ArrayList<String>();

			// Each break's upper value is keyed by its double text, for example 10.0 with symbol 5
			// adds "10.0:5". A null break symbol reaches writeLineSymbol and throws.
			for (int k = 0; k < urender.getBreakCount(); k++) {
				double curValue = urender.getBreak(k);

				ISymbol symbol = urender.getSymbol(k);
				lineSymbolCount++;
				writeLineSymbol(symbol, lineSymbolCount, db);

				vsyms.add(curValue + ":" + lineSymbolCount);
			}

			// Write Layer info to Database
			LayerRecord record = new LayerRecord();
			record.name = featureLayer.getName();
			record.tableName = getTableName(featureLayer);
			record.geoType = "Line";
			record.labelExp = "";
			record.labelSymId = -1;

			record.symId = -1;
			// The class breaks field goes in the same ufield column as a unique value field.
			record.uniqueField = field;
			StringBuilder sym_ids = new StringBuilder();
			for (String pvsym : vsyms) {
				sym_ids.append(pvsym).append(";");
			}
			if (sym_ids.length() > 0) {
				sym_ids.deleteCharAt(sym_ids.length() - 1);
			}
			record.symIds = sym_ids.toString();
			try {
				String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
				record.layerDef = exp;
			} catch (Exception e) {
			}
			insertLayerRecord(db, record);
		}
	}

	/**
	 * Write point symbol to cad.
	 * 
	 * @param symbol
	 *            point symbol
	 * @param symid
	 *            point symbol id
	 * @param db
	 *            cad database
	 * @throws IOException
	 * @throws EcityException
	 */
	private static void writePointSymbol(ISymbol symbol, int symid, IECityDb db) throws IOException, EcityException {
		// A null symbol throws; the caller wraps it in a new EcityException.
		if (symbol == null) {
			throw new EcityException("Point Symbol is null!");
		}
		// SimpleMarkerSymbol
		if (symbol instanceof ISimpleMarkerSymbol) {
			ISimpleMarkerSymbol msymbol = (ISimpleMarkerSymbol) symbol;
			try {
				double angle = msymbol.getAngle();
				String color = colorToRgbText(msymbol.getColor());
				double size = msymbol.getSize();
				double xoffset = msymbol.getXOffset();
				double yoffset = msymbol.getYOffset();
				// IMarkerSymbol.
				String sql = String
						.format(Locale.ROOT, "INSERT INTO PointSymbol(symid,type,size, color,rotation,xoff,yoff) VALUES(%d,%d,%.3f,\"%s\",%.3f,%.3f,%.3f)",
								symid, 0, size, color, angle, xoffset, yoffset);
				if (db.executeSqlNoQuery(sql) < 0) {
					throw new EcityException("Creat psymbol Table fail!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// MultiLayerMarkerSymbol
		} else if (symbol instanceof IMultiLayerMarkerSymbol) {
			IMultiLayerMarkerSymbol multiLayerMarkerSymbol = (IMultiLayerMarkerSymbol) symbol;
			if (multiLayerMarkerSymbol == null) {
				return;
			}
			// Only the first layer of a multi-layer marker is inspected; the other layers are not
			// written.
			IMarkerSymbol markerSymbol = multiLayerMarkerSymbol.getLayer(0);
			// SimpleMarkerSymbol::IMarkerSymbol
			if (markerSymbol instanceof SimpleMarkerSymbol) {
				SimpleMarkerSymbol smsymbol = (SimpleMarkerSymbol) markerSymbol;
				try {
					double angle = smsymbol.getAngle();
					String color = colorToRgbText(smsymbol.getColor());
					double size = smsymbol.getSize();
					double xoffset = smsymbol.getXOffset();
					double yoffset = smsymbol.getYOffset();
					String sql = String
							.format(Locale.ROOT, "INSERT INTO PointSymbol(symid,type,size, color,rotation,xoff,yoff) VALUES(%d,%d,%.3f,\"%s\",%.3f,%.3f,%.3f)",
									symid, 0, size, color, angle, xoffset, yoffset);
					if (db.executeSqlNoQuery(sql) < 0) {
						throw new EcityException("Creat psymbol Table fail!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// CharacterMarkerSymbol::IMarkerSymbol
			} else if (markerSymbol instanceof ICharacterMarkerSymbol) {
				ICharacterMarkerSymbol smsymbol = (ICharacterMarkerSymbol) markerSymbol;
				try {
					double angle = smsymbol.getAngle();
					String color = colorToRgbText(smsymbol.getColor());
					double size = smsymbol.getSize();
					double xoffset = smsymbol.getXOffset();
					double yoffset = smsymbol.getYOffset();

					// Character markers are written as type 1, adding the font name and character
					// index.
					String fontname = smsymbol.getFont().getName();
					int fontindex = smsymbol.getCharacterIndex();

					String sql = String
							.format(Locale.ROOT, "INSERT INTO PointSymbol(symid,type,size, color,rotation,xoff,yoff,fontname,fontindex) VALUES(%d,%d,%.3f,\"%s\",%.3f,%.3f,%.3f,\"%s\",%d)",
									symid, 1, size, color, angle, xoffset, yoffset, escapeLiteral(fontname, '"'),
									fontindex);
					if (db.executeSqlNoQuery(sql) < 0) {
						throw new EcityException("Creat psymbol Table fail!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// PictureMarkerSymbol::IMarkerSymbol
			} else if (markerSymbol instanceof IPictureMarkerSymbol) {
				IPictureMarkerSymbol psymbol = (IPictureMarkerSymbol) markerSymbol;

				try {
					double angle = psymbol.getAngle();
					String color = colorToRgbText(psymbol.getColor());
					double size = psymbol.getSize();
					double xoffset = psymbol.getXOffset();
					double yoffset = psymbol.getYOffset();
					// Picture markers are written as type 2, with the image bound to the '?'
					// placeholder as a blob.
					String sql = String
							.format(Locale.ROOT, "INSERT INTO PointSymbol(symid,type,size, color,rotation,xoff,yoff,img) VALUES(%d,%d,%.3f,\"%s\",%.3f,%.3f,%.3f,?)",
									symid, 2, size, color, angle, xoffset, yoffset);

					// transparent the background of the image
					BufferedImage image = (BufferedImage) psymbol.getPicture().toImage();

					int backgroundHeight = image.getData().getBounds().height;
					int backgroundWidth = image.getData().getBounds().width;
					// The pixel at (0,0) is taken as the background. Every pixel with exactly that
					// ARGB value gets alpha 0, for example 0xFFFFFFFF becomes 0x00FFFFFF, and all
					// other pixels are copied unchanged.
					int backgroundColor = image.getRGB(0, 0);
					BufferedImage bufferedImage = new BufferedImage(image.getWidth(), image.getHeight(),
							BufferedImage.TYPE_4BYTE_ABGR);
					for (int x = 0; x < image.getWidth(); x++) {
						for (int y = 0; y < image.getHeight(); y++) {
							if (image.getRGB(x, y) == backgroundColor) {

								bufferedImage.setRGB(x, y, backgroundColor & 0x00ffffff);
							} else {
								bufferedImage.setRGB(x, y, image.getRGB(x, y));
							}
						}
					}

					// The result is encoded as PNG so the alpha channel is kept in the blob.
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					ImageIO.write(bufferedImage, "png", bs);

					// One "byte" type tag matches the one byte-array parameter bound to the single
					// '?'.
					String[] types = new String[] { "byte" };
					Object[] params = new Object[] { bs.toByteArray() };
					// A prepared statement is used so the image bytes are not formatted into the
					// SQL text.
					if (db.executePreparedSqlNoQuery(sql, types, params) < 0) {
						throw new EcityException("Creat psymbol Table fail!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Add point layer.
	 * 
	 * @param featureLayer
	 *            the point feature layer
	 * @param db
	 *            cad database
	 * @return
	 * @throws IOException
	 * @throws EcityException
	 */
	private boolean exportPointLayer(IFeatureLayer featureLayer, IECityDb db) throws IOException, EcityException {
		try {
			// Any exception in this method is rethrown as an EcityException with the same message,
			// which ends the whole export.
			IGeoFeatureLayer geoFeatureLayer = (IGeoFeatureLayer) featureLayer;

			IFeatureRenderer render = geoFeatureLayer.getRenderer();
			if (null == render) {
				throw new EcityException("Point render is null!");
			}

			// Only simple and unique value renderers are handled. Any other renderer writes
			// nothing for the layer.
			if (render instanceof ISimpleRenderer) {
				ISimpleRenderer srender = (ISimpleRenderer) render;

				ISymbol symbol = srender.getSymbol();
				pointSymbolCount++;
				writePointSymbol(symbol, pointSymbolCount, db);

				// Write Layer info to Database
				LayerRecord record = new LayerRecord();
				record.name = featureLayer.getName();
				record.tableName = getTableName(featureLayer);
				record.geoType = "Point";
				record.labelExp = "";
				record.labelSymId = -1;
				record.symId = pointSymbolCount;
				try {
					String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
					record.layerDef = exp;
				} catch (Exception e) {
				}
				insertLayerRecord(db, record);
			} else if (render instanceof IUniqueValueRenderer) {
				IUniqueValueRenderer urender = (IUniqueValueRenderer) render;
				String field = urender.getField(0);

				List<String> vsyms = new ArrayList<String>();

				for (int k = 0; k < urender.getValueCount(); k++) {
					String curValue = urender.getValue(k);

					ISymbol symbol = urender.getSymbol(curValue);
					if (symbol == null) {
						symbol = urender.getSymbol(urender.getReferenceValue(curValue));
					}
					if (symbol == null) {
						continue;
					}
					// A null value is recorded as the empty string, for example ":5", so the pair
					// list keeps its shape.
					if (curValue == null) {
						curValue = "";
					}
					// The counter is pre-incremented inside the call, so the id added to vsyms on
					// the next line is the one just written.
					writePointSymbol(symbol, ++pointSymbolCount, db);

					vsyms.add(curValue + ":" + pointSymbolCount);
				}

				// Write Layer info to Database
				LayerRecord record = new LayerRecord();
				record.name = featureLayer.getName();
				record.tableName = getTableName(featureLayer);
				record.geoType = "Point";
				record.labelExp = "";
				record.labelSymId = -1;

				record.symId = -1;
				record.uniqueField = field;
				StringBuilder sym_ids = new StringBuilder();
				for (String pvsym : vsyms) {
					sym_ids.append(pvsym).append(";");
				}
				sym_ids.deleteCharAt(sym_ids.length() - 1);
				record.symIds = sym_ids.toString();
				try {
					String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
					record.layerDef = exp;
				} catch (Exception e) {
				}
				insertLayerRecord(db, record);
			}
		} catch (Exception e) {
			throw new EcityException(e.getMessage());
		}
		return true;
	}

	/**
	 * Add annotation layer.
	 * 
	 * @param featureLayer
	 *            the annotation feature layer
	 * @param db
	 *            cad database
	 * @return Is add success.
	 * @throws IOException
	 * @throws EcityException
	 */
	private boolean exportAnnotationLayer(IFeatureLayer featureLayer, IECityDb db) throws IOException, EcityException {
		try {
			IFDOGraphicsLayer drawGeometryLayer = (IFDOGraphicsLayer) featureLayer;
			// The same layer object is used through its annotation geometry interface to get the
			// marker symbol that draws it.
			IDrawAnnotationGeometry daGemotryProperties = (IDrawAnnotationGeometry) drawGeometryLayer;
			ISymbol symbol = daGemotryProperties.getDrawGeometryMarkerSymbol();
			// The cast is outside the inner try; a symbol of another kind throws and is rethrown
			// by the outer catch.
			ICharacterMarkerSymbol tsymbol = (ICharacterMarkerSymbol) symbol;
			// The id is computed without bumping the counter; the counter rises only after a
			// failure-free insert. A failed insert therefore lets the next annotation reuse the
			// id.
			int symid = annotationCount + 1;
			String sql = "";
			// Write TextSymbol info to Database
			try {
				double angle = tsymbol.getAngle();
				// fontcolor is written as the integer from getRGB, not as "RGB(r,g,b)" text as in
				// exportAnnotations.
				int color = tsymbol.getColor().getRGB();
				double size = tsymbol.getSize();
				double xoffset = tsymbol.getXOffset();
				double yoffset = tsymbol.getYOffset();
				String fontname = tsymbol.getFont().getName();
				sql = String
						.format(Locale.ROOT, "INSERT INTO AnnoSymbol(symid,fontname,fontsize, fontcolor,angle) VALUES(%d,\"%s\",%.3f,%d,%.3f)",
								symid, escapeLiteral(fontname, '"'), size, color, angle, xoffset, yoffset);
				int rows = db.executeSqlNoQuery(sql);
				if (rows < 0) {
					throw new EcityException("Creat psymbol Table fail!");
				}
				annotationCount++;
				// Returns from inside the try; the finally block still runs first and inserts the
				// Layer row.
				return rows > 0;
			} catch (Exception e) {
				// On failure the exception is only printed; the finally block still writes the
				// Layer row pointing at symid.
				e.printStackTrace();
			} finally {

				// Write Layer info to Database
				LayerRecord record = new LayerRecord();
				// The finally block runs on success and on failure alike, so an annotation layer
				// always gets exactly one Layer row with geoType "Anno".
				record.name = featureLayer.getName();
				record.tableName = getTableName(featureLayer);
				record.geoType = "Anno";
				record.labelExp = "";
				record.labelSymId = -1;

				record.symId = symid;
				try {
					String exp = ((IFeatureLayerDefinition) featureLayer).getDefinitionExpression();
					record.layerDef = exp;
				} catch (Exception e1) {
				}
				insertLayerRecord(db, record);
			}
		} catch (Exception ex) {
			throw new EcityException(ex.getMessage());
		}
		return true;
	}

	/**
	 * Add net layer to cad.
	 * 
	 * @param netName
	 *            the net name
	 * @param pLayer
	 *            net point layer
	 * @param lLayers
	 *            net line layers
	 * @param db
	 *            cad database
	 * @throws IOException
	 * @throws AutomationException
	 * @throws EcityException
	 */
	private void exportNetLayer(String netName, ExportLayer pLayer, List<ExportLayer> lLayers, IECityDb db)
			throws AutomationException, IOException, EcityException {
		ExportLayer exportLayer = null;
		ILayer layer = null;
		IFeatureLayer featureLayer = null;

		exportLayer = pLayer;
		layer = exportLayer.pLayer;
		// If the node layer is not a FeatureLayer, the whole net is skipped, including its line
		// layers.
		if (!(layer instanceof FeatureLayer)) {
			return;
		}
		featureLayer = (IFeatureLayer) layer;

		// 输出点层
		exportPointLayer(featureLayer, db);

		// 写入CadLayer信息到数据库
		try {
			// The row is found by the ExportLayer's name, while the insert used the ArcGIS layer
			// name, so the update matches only when those agree. netName sits in single quotes, so
			// single quotes are doubled: O'Neil becomes O''Neil.
			String sql = String.format("UPDATE Layer SET isnet=1,netName='%s' where name=\"%s\";",
					escapeLiteral(netName, '\''), escapeLiteral(exportLayer.name, '"'));
			// A failed update is only printed; the net export goes on.
			if (db.executeSqlNoQuery(sql) < 0) {
				throw new EcityException("Creat psymbol Table fail!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Add Annotations
		IGeoFeatureLayer geoFeatureLayer = (IGeoFeatureLayer) featureLayer;
		// Labels are exported after the net update, and both change the same Layer row.
		if (geoFeatureLayer.isDisplayAnnotation()) {
			exportAnnotations(geoFeatureLayer, db);
		}

		// 输出线层
		for (ExportLayer lLayer : lLayers) {
			// Each line layer goes through the same steps as the node layer: write the layer, mark
			// it as a net layer, then add labels.
			exportLayer = lLayer;
			layer = exportLayer.pLayer;
			if (!(layer instanceof FeatureLayer)) {
				// A line layer that is not a FeatureLayer ends the method, so the line layers
				// after it in the list are not written.
				return;
			}
			featureLayer = (IFeatureLayer) layer;

			// Line layers share the line symbol counter with ordinary line layers, so their ids
			// keep rising across both.
			exportLineLayer(featureLayer, db);

			// 写入CadLayer信息到数据库
			try {
				String sql = String.format("UPDATE Layer SET isnet=1,netName='%s'  where name=\"%s\";",
						escapeLiteral(netName, '\''), escapeLiteral(exportLayer.name, '"'));
				if (db.executeSqlNoQuery(sql) < 0) {
					throw new EcityException("Creat psymbol Table fail!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Add Annotations
			geoFeatureLayer = (IGeoFeatureLayer) featureLayer;
			if (geoFeatureLayer.isDisplayAnnotation()) {
				exportAnnotations(geoFeatureLayer, db);
			}
		}
	}

	/**
	 * List the CAD layers in workspace
	 * 
	 * @return the CAD layer names
	 * @throws EcityException
	 */
	private List<String> listCadLayerNames() throws EcityException {
		// The returned list is what IsNetLayer uses to decide which layers belong to nets.
		List<String> cadLayerNames = new ArrayList<String>();

		// read all layers from database
		List<DbMetaInfo> dbMetaInfos = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		for (int i = 0; i < dbMetaInfos.size(); i++) {
			DbMetaInfo dbMetaInfo = dbMetaInfos.get(i);
			// Only entries whose type is 4 contribute their layer name; the others are ignored.
			if (dbMetaInfo.getType() == 4) {
				cadLayerNames.add(dbMetaInfo.getLayername());
			}
		}
		return cadLayerNames;
	}
}
