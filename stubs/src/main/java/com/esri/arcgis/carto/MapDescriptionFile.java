/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.datasourcesGDB.FileGDBWorkspaceFactory;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.display.SimpleFillSymbol;
import com.esri.arcgis.display.SimpleLineSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.Fields;
import com.esri.arcgis.geodatabase.GeometryDef;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureWorkspace;
import com.esri.arcgis.geodatabase.esriFeatureType;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.Multipoint;
import com.esri.arcgis.geometry.Path;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.Ring;
import com.esri.arcgis.geometry.SpatialReferenceEnvironment;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.system.PropertySet;
import com.esri.arcgis.system.esriUnits;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the stand-in map description, a UTF-8 text file of one statement a line ('#' starts a
 * comment line):
 *
 * <pre>
 * map NAME                       the map's name (default "Layers")
 * description TEXT               the map's description
 * units N                        map units, an esriUnits number (default 9, meters)
 * wkid N                         spatial reference code (default 0, unknown)
 * info KEY TEXT                  document info: Title, Author, Subject, Category, Comments, Keywords
 * text NAME TEXT                 a text element of the page layout (print templates)
 * tiles ROWS COLS DPI FORMAT X Y RESOLUTION...   a fused tile cache (see TileCache)
 * layer ID NAME TYPE             a feature layer; TYPE is point, multipoint, polyline or polygon
 * field NAME TYPE [ALIAS]        a field of the last layer or table: string, integer,
 *                                smallinteger, double, single, date, blob
 * display NAME                   the last layer's display field (default: its first field)
 * feature GEOMETRY [; NAME=VALUE]...   a feature of the last layer
 * fields [NAME]...               the fields identify and find give of the last layer (default: all)
 * table NAME                     a table of the map's workspace, not a layer; field lines follow
 * row NAME=VALUE [; NAME=VALUE]...     a row of the last table
 * </pre>
 *
 * GEOMETRY is "x y" points separated by ',' and parts (paths, rings) separated by '|'. Each layer
 * gets the fields OBJECTID (numbered from 1) and SHAPE before its own, each table OBJECTID. The
 * layers' feature classes and the tables live in the in-memory workspace of the file's path
 * (FileGDBWorkspaceFactory.openFromFile).
 */
class MapDescriptionFile {
	final MemoryMap map = new MemoryMap();
	final Map<Integer, FeatureLayer> layers = new LinkedHashMap<Integer, FeatureLayer>();
	final PropertySet documentInfo;
	final List<String[]> texts = new ArrayList<String[]>();
	TileCache tiles;
	final Map<Integer, List<String>> resultFields = new LinkedHashMap<Integer, List<String>>();

	private MapDescriptionFile() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		documentInfo = new PropertySet();
	}

	static MapDescriptionFile read(String path) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new com.esri.arcgis.interop.AutomationException("Cannot open map description " + path);
		}
		MapDescriptionFile res = new MapDescriptionFile();
		MemoryMap map = res.map;
		map.mapUnits = esriUnits.esriMeters;
		map.spatialReference = new SpatialReferenceEnvironment().createSpatialReference(0);
		IFeatureWorkspace ws = (IFeatureWorkspace) new FileGDBWorkspaceFactory().openFromFile(path, 0);
		List<String[]> layerLines = new ArrayList<String[]>();
		Map<String[], List<String[]>> fieldLines = new LinkedHashMap<String[], List<String[]>>();
		Map<String[], List<String>> featureLines = new LinkedHashMap<String[], List<String>>();
		Map<String[], String> displays = new LinkedHashMap<String[], String>();
		for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] kv = line.split("\\s+", 2);
			String rest = kv.length > 1 ? kv[1].trim() : "";
			String[] last = layerLines.isEmpty() ? null : layerLines.get(layerLines.size() - 1);
			switch (kv[0]) {
			case "map":
				map.name = rest;
				break;
			case "description":
				map.description = rest;
				break;
			case "units":
				map.mapUnits = Integer.parseInt(rest);
				break;
			case "wkid":
				map.spatialReference = new SpatialReferenceEnvironment().createSpatialReference(Integer.parseInt(rest));
				break;
			case "info":
			case "text": {
				String[] p = rest.split("\\s+", 2);
				if (kv[0].equals("info")) {
					res.documentInfo.setProperty(p[0], p.length > 1 ? p[1] : "");
				} else {
					res.texts.add(new String[] { p[0], p.length > 1 ? p[1] : "" });
				}
				break;
			}
			case "layer":
			case "table": {
				String[] p = kv[0].equals("table") ? new String[] { "table", rest } : rest.split("\\s+");
				layerLines.add(p);
				fieldLines.put(p, new ArrayList<String[]>());
				featureLines.put(p, new ArrayList<String>());
				break;
			}
			case "field":
				fieldLines.get(last).add(rest.split("\\s+", 3));
				break;
			case "display":
				displays.put(last, rest);
				break;
			case "feature":
				featureLines.get(last).add(rest);
				break;
			case "tiles":
				res.tiles = new TileCache(rest.split("\\s+"));
				break;
			case "row":
				featureLines.get(last).add(";" + rest);
				break;
			case "fields":
				res.resultFields.put(Integer.valueOf(last[0]), java.util.Arrays.asList(rest.isEmpty() ? new String[0] : rest.split("\\s+")));
				break;
			default:
				throw new com.esri.arcgis.interop.AutomationException("Unknown statement in " + path + ": " + line);
			}
		}
		Envelope extent = null;
		for (String[] p : layerLines) {
			boolean table = p[0].equals("table");
			int own = table ? 1 : 2;
			String name = table ? p[1] : String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length - 1));
			int type = table ? 0 : geometryType(p[p.length - 1]);
			Fields fields = new Fields();
			fields.addField(field("OBJECTID", esriFieldType.esriFieldTypeOID, null));
			if (!table) {
				Field shape = field("SHAPE", esriFieldType.esriFieldTypeGeometry, null);
				GeometryDef def = new GeometryDef();
				def.setGeometryType(type);
				def.setSpatialReferenceByRef(map.spatialReference);
				shape.setGeometryDefByRef(def);
				fields.addField(shape);
			}
			List<Integer> types = new ArrayList<Integer>();
			for (String[] f : fieldLines.get(p)) {
				int ft = fieldType(f[1]);
				types.add(ft);
				fields.addField(field(f[0], ft, f.length > 2 ? f[2] : null));
			}
			IFeatureClass fc = ws.createFeatureClass(name, fields, null, null, esriFeatureType.esriFTSimple, table ? null : "SHAPE", null);
			for (String f : featureLines.get(p)) {
				String[] parts = f.split(";");
				IFeature feature = fc.createFeature();
				for (int i = 1; i < parts.length; i++) {
					String[] nv = parts[i].split("=", 2);
					int idx = fields.findField(nv[0].trim());
					if (idx < own) {
						throw new com.esri.arcgis.interop.AutomationException("No field " + nv[0] + " in " + name);
					}
					feature.setValue(idx, value(types.get(idx - own), nv.length > 1 ? nv[1].trim() : null));
				}
				feature.store();
				if (table) {
					continue;
				}
				IGeometry geometry = geometry(type, parts[0].trim());
				geometry.setSpatialReferenceByRef(map.spatialReference);
				feature.setShapeByRef(geometry);
				IEnvelope env = geometry.getEnvelope();
				if (!env.isEmpty()) {
					if (extent == null) {
						extent = new Envelope();
						extent.setXMin(env.getXMin());
						extent.setYMin(env.getYMin());
						extent.setXMax(env.getXMax());
						extent.setYMax(env.getYMax());
					} else {
						extent.setXMin(Math.min(extent.getXMin(), env.getXMin()));
						extent.setYMin(Math.min(extent.getYMin(), env.getYMin()));
						extent.setXMax(Math.max(extent.getXMax(), env.getXMax()));
						extent.setYMax(Math.max(extent.getYMax(), env.getYMax()));
					}
				}
			}
			if (table) {
				continue;
			}
			int id = Integer.parseInt(p[0]);
			FeatureLayer layer = new FeatureLayer();
			layer.setName(name);
			layer.setFeatureClassByRef(fc);
			String display = displays.get(p);
			layer.setDisplayField(display != null ? display : fields.getField(fields.getFieldCount() > 2 ? 2 : 0).getName());
			SimpleRenderer renderer = new SimpleRenderer();
			renderer.setSymbol(symbol(type));
			layer.setRendererByRef(renderer);
			map.addLayer(layer);
			res.layers.put(id, layer);
		}
		if (extent == null) {
			extent = new Envelope();
			extent.setXMin(0);
			extent.setYMin(0);
			extent.setXMax(0);
			extent.setYMax(0);
		}
		extent.setSpatialReferenceByRef(map.spatialReference);
		map.extent = extent;
		map.fullExtent = extent.getEnvelope();
		return res;
	}

	private static Field field(String name, int type, String alias) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		Field f = new Field();
		f.setName(name);
		f.setType(type);
		f.setAliasName(alias);
		return f;
	}

	private static int geometryType(String word) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		switch (word.toLowerCase()) {
		case "point":
			return esriGeometryType.esriGeometryPoint;
		case "multipoint":
			return esriGeometryType.esriGeometryMultipoint;
		case "polyline":
			return esriGeometryType.esriGeometryPolyline;
		case "polygon":
			return esriGeometryType.esriGeometryPolygon;
		default:
			throw new com.esri.arcgis.interop.AutomationException("Unknown geometry type " + word);
		}
	}

	private static int fieldType(String word) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		switch (word.toLowerCase()) {
		case "string":
			return esriFieldType.esriFieldTypeString;
		case "integer":
			return esriFieldType.esriFieldTypeInteger;
		case "smallinteger":
			return esriFieldType.esriFieldTypeSmallInteger;
		case "double":
			return esriFieldType.esriFieldTypeDouble;
		case "single":
			return esriFieldType.esriFieldTypeSingle;
		case "date":
			return esriFieldType.esriFieldTypeDate;
		case "blob":
			return esriFieldType.esriFieldTypeBlob;
		default:
			throw new com.esri.arcgis.interop.AutomationException("Unknown field type " + word);
		}
	}

	private static Object value(int type, String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		if (type == esriFieldType.esriFieldTypeInteger || type == esriFieldType.esriFieldTypeSmallInteger) {
			return Integer.valueOf(text);
		}
		if (type == esriFieldType.esriFieldTypeDouble || type == esriFieldType.esriFieldTypeSingle) {
			return Double.valueOf(text);
		}
		return text;
	}

	private static IGeometry geometry(int type, String text) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		List<List<Point>> parts = new ArrayList<List<Point>>();
		for (String part : text.split("\\|")) {
			List<Point> pts = new ArrayList<Point>();
			for (String xy : part.split(",")) {
				String[] c = xy.trim().split("\\s+");
				Point pt = new Point();
				pt.putCoords(Double.parseDouble(c[0]), Double.parseDouble(c[1]));
				pts.add(pt);
			}
			parts.add(pts);
		}
		if (type == esriGeometryType.esriGeometryPoint) {
			return parts.get(0).get(0);
		}
		if (type == esriGeometryType.esriGeometryMultipoint) {
			Multipoint mp = new Multipoint();
			for (List<Point> pts : parts) {
				for (Point pt : pts) {
					mp.addPoint(pt, null, null);
				}
			}
			return mp;
		}
		if (type == esriGeometryType.esriGeometryPolyline) {
			Polyline line = new Polyline();
			for (List<Point> pts : parts) {
				Path path = new Path();
				add(path, pts);
				line.addGeometry(path, null, null);
			}
			return line;
		}
		Polygon polygon = new Polygon();
		for (List<Point> pts : parts) {
			Ring ring = new Ring();
			add(ring, pts);
			polygon.addGeometry(ring, null, null);
		}
		return polygon;
	}

	private static void add(IPointCollection to, List<Point> pts) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		for (Point pt : pts) {
			to.addPoint(pt, null, null);
		}
	}

	private static ISymbol symbol(int type) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		RgbColor color = new RgbColor();
		color.setRed(0);
		color.setGreen(112);
		color.setBlue(255);
		if (type == esriGeometryType.esriGeometryPolyline) {
			SimpleLineSymbol s = new SimpleLineSymbol();
			s.setColor(color);
			s.setWidth(1);
			return s;
		}
		if (type == esriGeometryType.esriGeometryPolygon) {
			SimpleFillSymbol s = new SimpleFillSymbol();
			s.setColor(color);
			return s;
		}
		SimpleMarkerSymbol s = new SimpleMarkerSymbol();
		s.setColor(color);
		s.setSize(6);
		return s;
	}
}
