/*
 * Helpers for map-service requests. They parse request parameter strings (layer visibility
 * options, layer definitions, spatial references, attribute JSON) into ExportLayer flags, ints and
 * AttributeValue lists. They also turn coordinate strings and field type names into geometry
 * objects and Esri enum values. The visibility and definition parsers change the passed
 * ExportLayer list in place and use getLayerDescById to resolve ids. Malformed JSON is raised as
 * HttpException, while bad individual tokens are mostly skipped. Image formats map to extensions
 * and MIME types, and content types map to extensions through a shared table that is built on
 * first use.
 */
package com.zenbetia.server;

import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.HttpException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * All members are static, and the only state is the content-type table further down.
 */
public final class ServerBaseUtil {
	
	/**
	 * Null, empty and whitespace-only strings all count as empty; for example "  " trims to length
	 * 0 and returns true.
	 */
	public static boolean isEmpty(String s) {
		if (s == null || s.trim().length() <= 0)
			return true;
		return false;
	}

	/**
	 * Only the first character is checked, with no trimming and no parsing, so " {...}" returns
	 * false while "{not json" returns true.
	 */
	public static boolean isJson(String s) {
		if (s != null && s.startsWith("{"))
			return true;
		return false;
	}

	/**
	 * A linear scan that returns the first entry whose layerId matches, so with duplicate ids the
	 * earlier entry wins. A null or empty list, or no match, gives null, and callers here treat
	 * that as an unknown id to skip.
	 */
	public static ExportLayer getLayerDescById(List<ExportLayer> layerinfo,
			int layerId) {
		if (layerinfo != null && layerinfo.size() > 0) {
			for (ExportLayer desc : layerinfo) {
				if (desc.layerId == layerId)
					return desc;
			}
			return null;
		}
		return null;
	}

	/**
	 * Sets each layer's bVisible from a value of the form "mode:id,id,...", where the mode
	 * defaults to show when there is no colon. Visibility is first reset to defaultVisibility, so
	 * an empty value, a value with no parseable ids, or an unrecognized mode leaves every layer at
	 * its default.
	 */
	public static void parseLayers(String layersValue,
			List<ExportLayer> layersInfo) {
		for (ExportLayer layer : layersInfo)
			layer.bVisible = layer.defaultVisibility;

		if (layersValue == null || isEmpty(layersValue)) {
			return;
		}
		String mode = "show";
		int colon_index = layersValue.indexOf(":");
		if (colon_index >= 0) {
			mode = layersValue.substring(0, colon_index).trim().toLowerCase();
			layersValue = layersValue.substring(colon_index + 1);
		}
		// Tokens are parsed as they are, without trimming, so "show:1, 2" yields only id 1.
		// Non-numeric tokens are dropped silently.
		String[] layers_ids_str = layersValue.split(",");
		List<Integer> layers_ids = new ArrayList<Integer>();
		for (String layer_id_str : layers_ids_str) {
			try {
				int layer_id = Integer.parseInt(layer_id_str);
				layers_ids.add(Integer.valueOf(layer_id));
			} catch (Exception e) {

			}
		}
		if (layers_ids.isEmpty())
			return;

		// Show starts from group layers only, so group layers stay on and the listed ids are
		// added: "show:2,5" makes every group layer plus layers 2 and 5 visible. A lone -1 instead
		// turns everything off, group layers included.
		if (mode.equalsIgnoreCase("show")) {
			for (ExportLayer layer : layersInfo)
				layer.bVisible = layer.isGroupLayer;
			if (layers_ids.size() == 1
					&& layers_ids.get(0).intValue() == -1) {
				for (ExportLayer layer : layersInfo)
					layer.bVisible = false;
				return;
			}
			for (Integer lid : layers_ids) {
				ExportLayer layer = getLayerDescById(layersInfo, lid);
				if (layer != null)
					layer.bVisible = true;
			}
			return;
		}
		// Hide starts with every layer visible and turns the listed ids off. A lone -1 means hide
		// nothing, so every layer stays visible.
		if (mode.equalsIgnoreCase("hide")) {
			for (ExportLayer layer : layersInfo)
				layer.bVisible = true;
			if (layers_ids.size() == 1
					&& layers_ids.get(0).intValue() == -1) {
				for (ExportLayer layer : layersInfo)
					layer.bVisible = true;
				return;
			}
			for (Integer lid : layers_ids) {
				ExportLayer layer = getLayerDescById(layersInfo, lid);
				if (layer != null)
					layer.bVisible = false;
			}
			return;
		}
		// Include and exclude keep the default visibility and only change the listed ids; negative
		// and unknown ids are skipped.
		if (mode.equalsIgnoreCase("include")) {
			for (Integer id : layers_ids) {
				ExportLayer layer = getLayerDescById(layersInfo, id);
				if (id.intValue() < 0 || layer == null)
					continue;
				layer.bVisible = true;
			}
			return;
		}
		if (mode.equalsIgnoreCase("exclude")) {
			for (Integer id : layers_ids) {
				ExportLayer layer = getLayerDescById(layersInfo, id);
				if (id.intValue() < 0 || layer == null)
					continue;
				layer.bVisible = false;
			}
			return;
		}
		return;
	}

	/**
	 * Visibility rules for identify-style layer options. Unlike parseLayers there is no reset to
	 * defaults: an empty value hides every layer, while an unrecognized mode leaves bVisible as it
	 * was.
	 */
	public static void parseLayers_identify_mapgis(String layers,
			List<ExportLayer> layerinfo) {
		if (layers == null || isEmpty(layers)) {
			for (ExportLayer layer : layerinfo)
				layer.bVisible = false;
			return;
		}
		String mode;
		int colon_index = layers.indexOf(":");
		List<Integer> layers_ids = new ArrayList<Integer>();
		// With a colon, the prefix is trimmed and lowercased as the mode and the rest is parsed as
		// ids. Without one, the whole string is the mode and the id list stays empty, so "top" and
		// "all" take their no-id branches.
		if (colon_index >= 0) {
			mode = layers.substring(0, colon_index).trim().toLowerCase();
			String[] layers_ids_str = layers.substring(colon_index + 1).split(
					",");
			for (String layer_id_str : layers_ids_str) {
				try {
					int layer_id = Integer.parseInt(layer_id_str);
					layers_ids.add(Integer.valueOf(layer_id));
				} catch (Exception e) {

				}
			}
		} else
			mode = layers;

		// Top shows at most one layer. With no ids it picks the first layer, in list order, whose
		// type contains "Feature Layer". With ids the method returns after looking at the first
		// listed id, so "top:3,4" shows at most layer 3.
		if (mode.equalsIgnoreCase("top")) {
			for (ExportLayer layer : layerinfo)
				layer.bVisible = false;
			if (layers_ids.isEmpty()) {
				for (ExportLayer layer : layerinfo) {
					if (layer.type.contains("Feature Layer")) {
						layer.bVisible = true;
						return;
					}
				}
				return;
			} else {
				for (Iterator iterator = layers_ids.iterator(); iterator
						.hasNext();) {
					Integer id = (Integer) iterator.next();
					ExportLayer layer = getLayerDescById(layerinfo, id);
					if (layer != null)
						layer.bVisible = true;
					return;
				}
				return;
			}
		}

		// Only listed layers that are also visible by default are shown. For "visible:1,2" where
		// layer 2 has defaultVisibility false, only layer 1 ends up visible; with no ids nothing
		// is visible.
		if (mode.equalsIgnoreCase("visible")) {
			for (ExportLayer layer : layerinfo)
				layer.bVisible = false;
			for (Integer id : layers_ids) {
				ExportLayer layer = getLayerDescById(layerinfo, id);
				if (layer == null || !layer.defaultVisibility)
					continue;
				layer.bVisible = true;
			}
			return;
		}
		// With no ids every layer is shown. With ids, group layers plus the listed layers are
		// shown and the rest are hidden.
		if (mode.equalsIgnoreCase("all")) {
			if (layers_ids.isEmpty()) {
				for (ExportLayer layer : layerinfo)
					layer.bVisible = true;
				return;
			}
			for (ExportLayer layer : layerinfo)
				layer.bVisible = false;
			for (ExportLayer layer : layerinfo) {
				if (layer.isGroupLayer)
					layer.bVisible = true;
			}
			for (Integer id : layers_ids) {
				ExportLayer layer = getLayerDescById(layerinfo, id);
				if (layer == null)
					continue;
				layer.bVisible = true;
			}
			return;
		}
	}

	/**
	 * Returns a wkid given either as a plain number or as a JSON object with a wkid member, so
	 * "4326" and {"wkid":4326} both give 4326. Null, empty, the literal "null", or any text
	 * containing "wkt" give 0. A non-numeric value makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static  int parseSR(String sr) {
		if (sr != null && !sr.isEmpty() && !sr.equalsIgnoreCase("null")
				&& !sr.contains("wkt")) {
			sr = sr.trim();
			if (sr.startsWith("{")) {
				try {
					// A JSON object without a wkid member also throws JSONException here and is
					// reported the same way as malformed JSON.
					JSONObject jmap = new JSONObject(sr);
					sr = jmap.getString("wkid");
				} catch (JSONException e) {
					throw new HttpException(sr + " is not json string!");
				}
			}
			return Integer.valueOf(sr);
		}
		return 0;
	}

	/**
	 * Any format containing "png", such as "png8" or "png24", maps to "png"; every other format is
	 * returned unchanged as its own extension.
	 */
	public static  String getFileExt(String format) {
		if (format.contains("png")) {
			return "png";
		} else
			return format;
		// TODO: other types
	}

	/**
	 * The substring checks run in order and are case-sensitive, so "JPG" falls through to the
	 * image/png default. Only "pdf" must match whole, and it ignores case.
	 */
	public static  String getMIMEType(String format) {
		if (format.contains("png")) {
			return "image/png";
		}
		if (format.contains("jpg")) {
			return "image/jpeg";
		}
		if (format.contains("bmp")) {
			return "image/bmp";
		}
		if (format.contains("gif")) {
			return "image/gif";
		}
		if (format.equalsIgnoreCase("pdf")) {
			return "application/pdf";
		}
		return "image/png";// default type
	}

	/**
	 * Turns a JSON object string into one AttributeValue per top-level key, each value read as
	 * text through getString, in the order names() reports them. Null, empty or the literal "null"
	 * give an empty list, as does an object with no keys; malformed JSON is rethrown as
	 * HttpException.
	 */
	public static List<AttributeValue> parseAttributeValue(
			String newAttributesString) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		try {
			if (newAttributesString == null
					|| newAttributesString.length() == 0
					|| "null".equals(newAttributesString))
				return values;
			JSONObject attrObj = new JSONObject(newAttributesString);
			if (attrObj.names() == null)
				return values;
			for (int i = 0; i < attrObj.names().length(); i++) {
				AttributeValue value;
				String key = attrObj.names().get(i).toString();
				String data = attrObj.getString(key);
				value = new AttributeValue();
				value.key = key;
				value.value = data;
				values.add(value);
			}
		} catch (JSONException e) {
			throw new HttpException(newAttributesString + " is not json String!");
		}
		return values;
	}

	/**
	 * Returns the text between startKey and the next endKey after it, falling back to the next
	 * closing brace when endKey does not follow. For the text {"a":1,"b":2} with start key "a":
	 * (quotes included) and a comma as end key, the result is 1. A missing start key, or no
	 * terminator found, gives an empty string.
	 */
	public static String getSubStrByKey(String jsonstr, String startKey,
			String endKey) {
		String sub_str = "";
		int key_len = startKey.length();
		int start_index = jsonstr.indexOf(startKey);
		int end_index = -1;
		if (start_index >= 0) {
			end_index = jsonstr.indexOf(endKey, start_index + key_len);
			if (end_index < 0)
				end_index = jsonstr.indexOf("}", start_index + key_len);
			if (end_index >= 0)
				sub_str = jsonstr.substring(start_index + key_len, end_index);
		}
		return sub_str;
	}

	/**
	 * Clears every layerDef, then fills them from either a JSON object mapping layer ids to
	 * clauses or a semicolon-separated list of id:clause entries. Ids that are not numbers or not
	 * in the list are skipped: the null lookup result raises an exception, and the catch moves on
	 * to the next entry.
	 */
	public static void parseLayerDefs(String layerDefValue,
			List<ExportLayer> layersInfo) {
		for (ExportLayer layer : layersInfo)
			layer.layerDef = null;
		if (isEmpty(layerDefValue)) {
			return;
		}
		layerDefValue = layerDefValue.trim();
		if (layerDefValue.startsWith("{")) {
			try {
				JSONObject jsonlayerdefs = new JSONObject(layerDefValue);
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = jsonlayerdefs.keys();
				while (iterator.hasNext()) {
					String layerIdStr = iterator.next();
					String defClause = jsonlayerdefs.getString(layerIdStr);
					try {
						int layer_id = Integer.parseInt(layerIdStr);
						ExportLayer layer = getLayerDescById(layersInfo,
								layer_id);
						layer.layerDef = defClause;
					} catch (Exception e) {
						continue;
					}
				}
				// Once the input starts with a brace it is handled only as JSON; invalid JSON is
				// reported as HttpException rather than tried again in the semicolon form.
				return;
			} catch (JSONException e) {
				throw new HttpException(layerDefValue + " is not json string!");
			}
		}

		// for other format split like ';'
		String[] definitions = layerDefValue.split(";");
		for (String defstring : definitions) {
			// The first piece before a colon is parsed as the layer id and the second piece is
			// stored as the clause. Entries with no colon or a non-numeric id are skipped by the
			// catch.
			String[] def = defstring.split(":");
			try {
				int layer_id = Integer.parseInt(def[0]);
				ExportLayer layer = getLayerDescById(layersInfo, layer_id);
				layer.layerDef = def[1];
			} catch (Exception e) {
				continue;
			}
		}
		return;
	}

	/**
	 * Maps a storage type name to an Esri field type, defaulting to string. The contains checks
	 * for blob, date and float8 come first, so any name containing "date" becomes DATE. int4,
	 * float4, int2 and OID must match exactly and case-sensitively, so "int8" or "oid" end up as
	 * string.
	 */
	public static  EsriFieldType toEsriFieldTypeResponse(String fieldType) {
		EsriFieldType efieldType = EsriFieldType.ESRI_FIELD_TYPE_STRING;
		String stype = fieldType;
		if (stype.contains("blob")) {
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_BLOB;
		} else if (stype.contains("date")) {
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_DATE;
		} else if (stype.contains("float8")) {
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
		} else if (stype.equals("int4")) {
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
		} else if (stype.equals("float4")) {
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_SINGLE;
		} else if (stype.equals("int2")) {
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_SMALL_INTEGER;
		} else if(stype.contains("string")){
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_STRING;
		} else if(stype.equals("OID")){
			efieldType = EsriFieldType.ESRI_FIELD_TYPE_OID;
		}
		return efieldType;
	}

	/**
	 * Builds a geometry from a coordinate string and attaches a SpatialReference whose wkid is sr.
	 * Points are "x,y", and multipoints are space-separated pairs such as "1,2 3,4". Polylines and
	 * polygons are a flat comma list read two numbers at a time into one path or ring, so
	 * "0,0,1,0,1,1" yields three vertices. A null or blank shape, or any other geometry type,
	 * gives null.
	 */
	public static  Geometry toGeometryResponse(String shape,
			EsriGeometryType geomType, int sr) {
		if (shape == null || isEmpty(shape)) {
			return null;
		}
		if (geomType == EsriGeometryType.ESRI_GEOMETRY_POINT) {
			Point point = new Point();
			// Only the first two values are read, so extra values after x and y are ignored.
			String[] values = shape.split(",");
			point.setX(Double.parseDouble(values[0]));
			point.setY(Double.parseDouble(values[1]));
			SpatialReference ss = new SpatialReference();
			ss.wkid = sr;
			point.setSpatialReference(ss);
			return point;
		}
		if (geomType == EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT) {
			Multipoint multiPoint = new Multipoint();
			String[] multiPointStrs = shape.split(" ");
			List<Point> points = new ArrayList<Point>();
			for (int k = 0; k < multiPointStrs.length; k++) {
				String[] values = multiPointStrs[k].split(",");
				Point point = new Point();
				point.setX(Double.parseDouble(values[0]));
				point.setY(Double.parseDouble(values[1]));
				points.add(point);
			}
			// The spatial reference is set on the multipoint itself, not on each member point.
			multiPoint.setPoints(points);
			SpatialReference ss = new SpatialReference();
			ss.wkid = sr;
			multiPoint.setSpatialReference(ss);
			return multiPoint;
		}
		if (geomType == EsriGeometryType.ESRI_GEOMETRY_POLYLINE) {
			Polyline polyline = new Polyline();
			String[] polylineStrs = shape.split(",");
			List<Path> paths = new ArrayList<Path>();
			// This outer loop runs exactly once, so all coordinate pairs go into a single path.
			for (int k = 0; k <= 0; k++) {
				List<Point> points = new ArrayList<Point>();
				for (int j = 0; j < polylineStrs.length; j += 2) {
					Point point = new Point();
					point.setX(Double.parseDouble(polylineStrs[j].trim()));
					point.setY(Double.parseDouble(polylineStrs[j + 1].trim()));
					points.add(point);
				}
				Path path = new Path();
				path.setPointArray(points);
				paths.add(path);
			}
			polyline.setPaths(paths);
			SpatialReference ss = new SpatialReference();
			ss.wkid = sr;
			polyline.setSpatialReference(ss);
			return polyline;
		}
		if (geomType == EsriGeometryType.ESRI_GEOMETRY_POLYGON) {
			Polygon polygon = new Polygon();
			String[] polygonStrs = shape.split(",");
			List<Ring> rings = new ArrayList<Ring>();
			// As with polylines, a single pass puts every coordinate pair into one ring.
			for (int k = 0; k <= 0; k++) {
				List<Point> points = new ArrayList<Point>();
				for (int j = 0; j < polygonStrs.length; j += 2) {
					Point point = new Point();
					point.setX(Double.parseDouble(polygonStrs[j].trim()));
					point.setY(Double.parseDouble(polygonStrs[j + 1].trim()));
					points.add(point);
				}
				Ring ring = new Ring();
				ring.setPointArray(points);
				rings.add(ring);
			}
			polygon.setRings(rings);
			SpatialReference ss = new SpatialReference();
			ss.wkid = sr;
			polygon.setSpatialReference(ss);
			return polygon;
		}
		return null;
	}
	
	
	/**
	 * Content-type-to-extension table shared by all callers. It stays null until the first lookup
	 * fills it.
	 */
	private static Hashtable contentTypeExtensions=null;
	
	/**
	 * Synchronized so the one-time fill and every lookup happen under the class lock. Returns the
	 * extension of the first key found that contains the requested type, ignoring case, or jpg
	 * when no key matches.
	 */
	public static synchronized String getFileExtByContentType(String contentType){
		if(contentTypeExtensions==null){
			contentTypeExtensions=new Hashtable();  
			// A key holds one value, so when a type is put several times the last put wins:
			// application/octet-stream ends up as dll and audio/midi as kar.
			contentTypeExtensions .put("application/andrew-inset", "ez");  
			contentTypeExtensions .put("application/mac-binhex40", "hqx");  
			contentTypeExtensions .put("application/mac-compactpro", "cpt");  
			contentTypeExtensions .put("application/msword", "doc");  
			contentTypeExtensions .put("application/octet-stream", "bin");  
			contentTypeExtensions .put("application/octet-stream", "dms");  
			contentTypeExtensions .put("application/octet-stream", "lha");  
			contentTypeExtensions .put("application/octet-stream", "lzh");  
			contentTypeExtensions .put("application/octet-stream", "exe");  
			contentTypeExtensions .put("application/octet-stream", "class");  
			contentTypeExtensions .put("application/octet-stream", "so");  
			contentTypeExtensions .put("application/octet-stream", "dll");  
			contentTypeExtensions .put("application/oda", "oda");  
			contentTypeExtensions .put("application/pdf", "pdf");  
			contentTypeExtensions .put("application/postscript", "ai");  
			contentTypeExtensions .put("application/postscript", "eps");  
			contentTypeExtensions .put("application/postscript", "ps");  
			contentTypeExtensions .put("application/smil", "smi");  
			contentTypeExtensions .put("application/smil", "smil");  
			contentTypeExtensions .put("application/vnd.mif", "mif");  
			contentTypeExtensions .put("application/vnd.ms-excel", "xls");  
			contentTypeExtensions .put("application/vnd.ms-powerpoint", "ppt");  
			contentTypeExtensions .put("application/vnd.wap.wbxml", "wbxml");  
			contentTypeExtensions .put("application/vnd.wap.wmlc", "wmlc");  
			contentTypeExtensions .put("application/vnd.wap.wmlscriptc", "wmlsc");  
			contentTypeExtensions .put("application/x-bcpio", "bcpio");  
			contentTypeExtensions .put("application/x-cdlink", "vcd");  
			contentTypeExtensions .put("application/x-chess-pgn", "pgn");  
			contentTypeExtensions .put("application/x-cpio", "cpio");  
			contentTypeExtensions .put("application/x-csh", "csh");  
			contentTypeExtensions .put("application/x-director", "dcr");  
			contentTypeExtensions .put("application/x-director", "dir");  
			contentTypeExtensions .put("application/x-director", "dxr");  
			contentTypeExtensions .put("application/x-dvi", "dvi");  
			contentTypeExtensions .put("application/x-futuresplash", "spl");  
			contentTypeExtensions .put("application/x-gtar", "gtar");  
			contentTypeExtensions .put("application/x-hdf", "hdf");  
			contentTypeExtensions .put("application/x-javascript", "js");  
			contentTypeExtensions .put("application/x-koan", "skp");  
			contentTypeExtensions .put("application/x-koan", "skd");  
			contentTypeExtensions .put("application/x-koan", "skt");  
			contentTypeExtensions .put("application/x-koan", "skm");  
			contentTypeExtensions .put("application/x-latex", "latex");  
			contentTypeExtensions .put("application/x-netcdf", "nc");  
			contentTypeExtensions .put("application/x-netcdf", "cdf");  
			contentTypeExtensions .put("application/x-sh", "sh");  
			contentTypeExtensions .put("application/x-shar", "shar");  
			contentTypeExtensions .put("application/x-shockwave-flash", "swf");  
			contentTypeExtensions .put("application/x-stuffit", "sit");  
			contentTypeExtensions .put("application/x-sv4cpio", "sv4cp");  
			contentTypeExtensions .put("application/x-sv4crc", "sv4cr");  
			contentTypeExtensions .put("application/x-tar", "tar");  
			contentTypeExtensions .put("application/x-tcl", "tcl");  
			contentTypeExtensions .put("application/x-tex", "tex");  
			contentTypeExtensions .put("application/x-texinfo", "texin");  
			contentTypeExtensions .put("application/x-texinfo", "texi");  
			contentTypeExtensions .put("application/x-troff", "t");  
			contentTypeExtensions .put("application/x-troff", "tr");  
			contentTypeExtensions .put("application/x-troff", "roff");  
			contentTypeExtensions .put("application/x-troff-man", "man");  
			contentTypeExtensions .put("application/x-troff-me", "me");  
			contentTypeExtensions .put("application/x-troff-ms", "ms");  
			contentTypeExtensions .put("application/x-ustar", "ustar");  
			contentTypeExtensions .put("application/x-wais-source", "src");  
			contentTypeExtensions .put("application/xhtml+xml", "xhtml");  
			contentTypeExtensions .put("application/xhtml+xml", "xht");  
			contentTypeExtensions .put("application/zip", "zip");  
			contentTypeExtensions .put("audio/basic", "au");  
			contentTypeExtensions .put("audio/basic", "snd");  
			contentTypeExtensions .put("audio/midi", "mid");  
			contentTypeExtensions .put("audio/midi", "midi");  
			contentTypeExtensions .put("audio/midi", "kar");  
			contentTypeExtensions .put("audio/mpeg", "mpga");  
			contentTypeExtensions .put("audio/mpeg", "mp2");  
			contentTypeExtensions .put("audio/mpeg", "mp3");  
			contentTypeExtensions .put("audio/x-aiff", "aif");  
			contentTypeExtensions .put("audio/x-aiff", "aiff");  
			contentTypeExtensions .put("audio/x-aiff", "aifc");  
			contentTypeExtensions .put("audio/x-mpegurl", "m3u");  
			contentTypeExtensions .put("audio/x-pn-realaudio", "ram");  
			contentTypeExtensions .put("audio/x-pn-realaudio", "rm");  
			contentTypeExtensions .put("audio/x-pn-realaudio-plugin", "rpm");  
			contentTypeExtensions .put("audio/x-realaudio", "ra");  
			contentTypeExtensions .put("audio/x-wav", "wav");  
			contentTypeExtensions .put("chemical/x-pdb", "pdb");  
			contentTypeExtensions .put("chemical/x-xyz", "xyz");  
			contentTypeExtensions .put("image/bmp", "bmp");  
			contentTypeExtensions .put("image/gif", "gif");  
			contentTypeExtensions .put("image/ief", "ief");  
			contentTypeExtensions .put("image/jpeg", "jpg");  
			// This key carries a trailing space. Lookup uses contains, so a request for image/png
			// still finds it and returns png.
			contentTypeExtensions .put("image/png ", "png");  
			contentTypeExtensions .put("image/tiff", "tiff");  
			contentTypeExtensions .put("image/tiff", "tif");  
			contentTypeExtensions .put("image/vnd.djvu", "djvu");  
			contentTypeExtensions .put("image/vnd.djvu", "djv");  
			contentTypeExtensions .put("image/vnd.wap.wbmp", "wbmp");  
			contentTypeExtensions .put("image/x-cmu-raster", "ras");  
			contentTypeExtensions .put("image/x-portable-anymap", "pnm");  
			contentTypeExtensions .put("image/x-portable-bitmap", "pbm");  
			contentTypeExtensions .put("image/x-portable-graymap", "pgm");  
			contentTypeExtensions .put("image/x-portable-pixmap", "ppm");  
			contentTypeExtensions .put("image/x-rgb", "rgb");  
			contentTypeExtensions .put("image/x-xbitmap", "xbm");  
			contentTypeExtensions .put("image/x-xpixmap", "xpm");  
			contentTypeExtensions .put("image/x-xwindowdump", "xwd");  
			contentTypeExtensions .put("model/iges", "igs");  
			contentTypeExtensions .put("model/iges", "iges");  
			contentTypeExtensions .put("model/mesh", "msh");  
			contentTypeExtensions .put("model/mesh", "mesh");  
			contentTypeExtensions .put("model/mesh", "silo");  
			contentTypeExtensions .put("model/vrml", "wrl");  
			contentTypeExtensions .put("model/vrml", "vrml");  
			contentTypeExtensions .put("text/css", "css");  
			contentTypeExtensions .put("text/html", "html");  
			contentTypeExtensions .put("text/html", "htm");  
			contentTypeExtensions .put("text/plain", "asc");  
			contentTypeExtensions .put("text/plain", "txt");  
			contentTypeExtensions .put("text/richtext", "rtx");  
			contentTypeExtensions .put("text/rtf", "rtf");  
			contentTypeExtensions .put("text/sgml", "sgml");  
			contentTypeExtensions .put("text/sgml", "sgm");  
			contentTypeExtensions .put("text/tab-separated-values", "tsv");  
			contentTypeExtensions .put("text/vnd.wap.wml", "wml");  
			contentTypeExtensions .put("text/vnd.wap.wmlscript", "wmls");  
			contentTypeExtensions .put("text/x-setext", "etx");  
			contentTypeExtensions .put("text/xml", "xsl");  
			contentTypeExtensions .put("text/xml", "xml");  
			contentTypeExtensions .put("video/mpeg", "mpeg");  
			contentTypeExtensions .put("video/mpeg", "mpg");  
			contentTypeExtensions .put("video/mpeg", "mpe");  
			contentTypeExtensions .put("video/quicktime", "qt");  
			contentTypeExtensions .put("video/quicktime", "mov");  
			contentTypeExtensions .put("video/vnd.mpegurl", "mxu");  
			contentTypeExtensions .put("video/x-msvideo", "avi");  
			contentTypeExtensions .put("video/x-sgi-movie", "movie");  
			contentTypeExtensions .put("x-conference/x-cooltalk", "ice");  
		}
		String defaultExt="jpg";
		Enumeration keys=contentTypeExtensions.keys();
		// Keys are scanned in Hashtable enumeration order, which is unspecified. A request such as
		// application/x-troff can therefore match the -man, -me or -ms keys as well as its own,
		// while a full type like text/css matches only one key.
		while(keys.hasMoreElements()){
			String key=keys.nextElement().toString();
			if(key.toLowerCase().contains(contentType.toLowerCase())){
				return contentTypeExtensions.get(key).toString();
			}
			
		}
		return defaultExt;
		
	}
	
}
