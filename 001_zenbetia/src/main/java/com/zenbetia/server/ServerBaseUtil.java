/*
 * Static helpers that turn map-service request parameters into state on ExportLayer lists and into
 * response objects. parseLayers and parseLayers_identify_mapgis rewrite each layer's bVisible flag
 * from a "mode:id,id" string, and parseLayerDefs writes per-layer Expression text; all three find
 * layers through getLayerDescById by linear search. The other helpers convert a spatial reference
 * string to a wkid, coordinate strings to Point, Multipoint, Polyline or Polygon objects, field
 * type names to EsriFieldType, and formats or content types to extensions and MIME types. The one
 * static field is the content-type table, built lazily and read only inside a synchronized method.
 */
package com.zenbetia.server;

import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.map.define.SpatialReference;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.geometry.Geometry;
import com.zenbetia.server.response.geometry.Multipoint;
import com.zenbetia.server.response.geometry.Path;
import com.zenbetia.server.response.geometry.Point;
import com.zenbetia.server.response.geometry.Polygon;
import com.zenbetia.server.response.geometry.Polyline;
import com.zenbetia.server.response.geometry.Ring;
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

public final class ServerBaseUtil {

	/**
	 * Whitespace-only strings count as empty, so "  " returns true, and null returns true instead
	 * of throwing.
	 */
	public static boolean isEmpty(String s){
		if(s==null || s.trim().length()<=0){
			return true;
		}
		return false;
	}
	
	/**
	 * Only the first character is tested and nothing is trimmed, so " {}" returns false while
	 * "{oops" returns true; null returns false.
	 */
	public static boolean isJson(String json){
		if(json==null){
			return false;
		}
		return json.startsWith("{");
	}
	
	/**
	 * Returns the first layer in list order whose layerId equals the argument, or null when the
	 * list is null, empty or has no match; parseLayers relies on that null to skip unknown ids.
	 */
	public static ExportLayer getLayerDescById(List<ExportLayer> allLayers,int layerId){
		if(allLayers==null || allLayers.size()<1){
			return null;
		}
		for(ExportLayer el:allLayers){
			if(el.layerId==layerId){
				return el;
			}
		}
		return null;
	}
	
	/**
	 * Resets every layer to its defaultVisibility, then applies an optional "mode:ids" string
	 * whose mode is show, hide, include or exclude. Example: "show:3,5" leaves only group layers
	 * and layers 3 and 5 visible, while "exclude:2" keeps the defaults but hides layer 2. An
	 * unrecognised mode, or a list with no parseable id, leaves the defaults in place.
	 */
	public static void parseLayers(String layers,List<ExportLayer> allLayers){
		for(ExportLayer el:allLayers){
			el.bVisible=el.defaultVisibility;
		}
		if(layers==null || isEmpty(layers)){
			return;
		}
		// With no colon the whole string is the id list and the mode is show, so "4" behaves like
		// "show:4".
		String strStyle="show";
		int index=layers.indexOf(":");
		if(index>=0){
			strStyle=layers.substring(0,index).trim().toLowerCase();
			layers=layers.substring(index+1);
		}
		// Entries are not trimmed, so in "show:3, 5" the entry " 5" fails Integer.parseInt and is
		// dropped.
		String[] layerIDs=layers.split(",");
		List<Integer> listlayerIDs=new ArrayList<Integer>();
		for(String str:layerIDs){
			try {
				int tlayerid=Integer.parseInt(str);
				listlayerIDs.add(tlayerid);
			} catch (Exception e) {
				continue;
			}
		}
		if(listlayerIDs.isEmpty()){
			return;
		}
		if(strStyle.equalsIgnoreCase("show")){
			for(ExportLayer el:allLayers){
				// Show starts from group layers only, so their child layers can still be drawn
				// when listed.
				el.bVisible=el.isGroupLayer;
			}		
			// A lone -1 means "show nothing" and switches off group layers too.
			if(listlayerIDs.size()==1 && listlayerIDs.get(0)==-1){
				for(ExportLayer el:allLayers){
					el.bVisible=false;
				}
			}else{
				for(Integer lid:listlayerIDs){
					// An unknown id is skipped, as getLayerDescById returns null for it, here and
					// in the branches below.
					ExportLayer el=getLayerDescById(allLayers,lid);
					if(el!=null){
						el.bVisible=true;
					}
				}
			}
		}else if(strStyle.equalsIgnoreCase("hide")){
			// Hide starts from every layer visible, ignoring defaults, then switches the listed
			// ids off.
			for(ExportLayer el:allLayers){
				el.bVisible=true;
			}
			// A lone -1 hides nothing, so every layer stays visible.
			if(listlayerIDs.size()==1 && listlayerIDs.get(0)==-1){
				for(ExportLayer el:allLayers){
					el.bVisible=true;
				}
			}else{
				for(Integer lid:listlayerIDs){
					ExportLayer el=getLayerDescById(allLayers,lid);
					if(el!=null){
						el.bVisible=false;
					}
				}
			}
		}else if(strStyle.equalsIgnoreCase("include")){
			// Include and exclude adjust the defaults instead of replacing them; negative ids are
			// ignored.
			for(Integer lid:listlayerIDs){
				if(lid<0){
					continue;
				}
				ExportLayer el=getLayerDescById(allLayers,lid);
				if(el!=null){
					el.bVisible=true;
				}
			}			
		}else if(strStyle.equalsIgnoreCase("exclude")){
			for(Integer lid:listlayerIDs){
				if(lid<0){
					continue;
				}
				ExportLayer el=getLayerDescById(allLayers,lid);
				if(el!=null){
					el.bVisible=false;
				}
			}
		}
	}
	
	/**
	 * Chooses which layers an identify request searches by setting bVisible; a null or blank
	 * string switches every layer off. Unlike parseLayers, a string without a colon is taken whole
	 * as the mode, so "top" or "all" work with no id list. An unrecognised mode leaves the flags
	 * exactly as they were before the call, since nothing is reset first.
	 */
	public static void parseLayers_identify_mapgis(String layers,List<ExportLayer> allLayers){
		// top:<layer id> - results from the topmost layer only, e.g. top:2
		// visible:<layer list> - results from visible layers whose ids are in <layer list>, e.g. visible:0,1,2
		// all:<layer list> - results from all layers (hidden and visible), e.g. all:2,3
		if(layers==null || isEmpty(layers)){
			for(ExportLayer el:allLayers){
				el.bVisible=false;
			}
			return;
		}

		String strStyle="top";
		int index=layers.indexOf(":");
		List<Integer> listlayerIDs=new ArrayList<Integer>();
		if(index>=0){
			strStyle=layers.substring(0,index).trim().toLowerCase();
			layers=layers.substring(index+1);			
			String[] layerIDs=layers.split(",");
			for(String str:layerIDs){
				try {				
					// Entries that are not integers are silently dropped, so "all:x" ends up with
					// an empty list and means every layer.
					listlayerIDs.add(Integer.parseInt(str));
				} catch (Exception e) {				
				}
			}
		}else{
			// Example: "visible" gives mode visible with no ids, which leaves the defaults.
			strStyle=layers;
		}
		
		if(strStyle.equalsIgnoreCase("top")){
			for(ExportLayer el:allLayers){
				el.bVisible=false;
			}
			// With no ids, top picks the first layer in list order whose type contains "Feature
			// Layer"; if none does, every layer stays off.
			if(listlayerIDs.isEmpty()){
				for(ExportLayer el:allLayers){
					if(el.type.contains("Feature Layer")){
						el.bVisible=true;
						break;
					}
				}
				return;
			}
			// Only the first listed id is used: the loop breaks after one pass whether or not it
			// matched, so "top:9,2" with no layer 9 leaves every layer off.
			for(Integer lid:listlayerIDs){
				ExportLayer el=getLayerDescById(allLayers,lid);
				if(el!=null){
					el.bVisible=true;
				}
				break;
			}
		}else if(strStyle.equalsIgnoreCase("visible")){
			// Starts from defaultVisibility and switches listed layers on, so a listed layer that
			// is hidden by default is included as well.
			for(ExportLayer el:allLayers){
				el.bVisible=el.defaultVisibility;
			}
			for(Integer lid:listlayerIDs){
				ExportLayer el=getLayerDescById(allLayers,lid);
				if(el==null){
					continue;
				}
				el.bVisible=true;				
			}		
		}else if(strStyle.equalsIgnoreCase("all")){
			// All with no ids turns every layer on, group layers included.
			if(listlayerIDs.isEmpty()){
				for(ExportLayer el:allLayers){
					el.bVisible=true;
				}
				return;
			}
			// With ids, only group layers and the listed layers end up on.
			for(ExportLayer el:allLayers){
				el.bVisible=false;
			}
			for(ExportLayer el:allLayers){
				if(el.isGroupLayer){
					el.bVisible=true;
				}
			}
			for(Integer lid:listlayerIDs){
				ExportLayer el=getLayerDescById(allLayers,lid);
				if(el!=null){
					el.bVisible=true;
				}
			}		
		}
	}

	/**
	 * Returns 0 for null, empty, the literal "null", or any string containing "wkt"
	 * (case-sensitive, tested before trimming). A string starting with "{" is read as JSON and its
	 * wkid member used, e.g. {"wkid":4326} gives 4326; malformed JSON or a missing wkid becomes an
	 * HttpException. Anything else must be a plain integer, so "  " trims to "" and
	 * Integer.valueOf throws NumberFormatException.
	 */
	public static int parseSR(String strSR){
		if(strSR==null || strSR.isEmpty() || strSR.equalsIgnoreCase("null") || strSR.contains("wkt")){
			return 0;
		}
		strSR=strSR.trim();
		int iSR=0;
		boolean startsWithBrace=strSR.startsWith("{");
		if(startsWithBrace){
			try {
				JSONObject jsonObj=new JSONObject(strSR);
				strSR=jsonObj.getString("wkid");
			} catch (JSONException e) {
				throw new HttpException(strSR+" is not json string!");	
			}
		}
		iSR=Integer.valueOf(strSR);
		return iSR;
	}
	
	/**
	 * Any format containing png in any case, such as "png8" or "PNG32", gives "png"; other formats
	 * come back unchanged.
	 */
	public static String getFileExt(String format) {
		if (format.toLowerCase().contains("png"))
			return "png";
		return format;
	}
	/**
	 * Tests run in order and are case-sensitive substring checks, so "png24" gives image/png and
	 * "JPG" falls through; only pdf is matched whole and ignoring case, and anything unmatched
	 * defaults to image/png.
	 */
	public static String getMIMEType(String format) {
		if (format.contains("png"))
			return "image/png";
		else if (format.contains("jpg"))
			return "image/jpeg";
		else if (format.contains("bmp"))
			return "image/bmp";
		else if (format.contains("gif"))
			return "image/gif";
		else if(format.equalsIgnoreCase("pdf"))
			return "application/pdf";
		else
			return "image/png";
	}

	/**
	 * Turns a flat JSON object into key/value pairs, reading each value with getString so numbers
	 * and nested objects come back as text. Null, empty or "null" input gives an empty list, as
	 * does an object with no members; malformed JSON becomes an HttpException naming the input.
	 */
	public static List<AttributeValue> parseAttributeValue(String json) {
		List<AttributeValue> listVal=new ArrayList<AttributeValue>();
		try {
			if (json == null || json.length() == 0 || "null".equals(json)) {
				return listVal;
			}
			JSONObject jsonObj=new JSONObject(json);
			if (jsonObj.names() == null) {
				return listVal;
			}
			for (int i = 0; i < jsonObj.names().length(); i++) {
				String key = jsonObj.names().get(i).toString();
				String value=jsonObj.getString(key);
				AttributeValue av=new AttributeValue();
				av.key=key;
				av.value=value;
				listVal.add(av);
			}
			
		} catch (JSONException e) {
			throw new HttpException(json+" is not json String!");
		}	
		return listVal;
	}
	
	/**
	 * Returns the text between the first occurrence of key and the next endKey after it; if no
	 * endKey follows, the next "}" ends it, and if neither follows or key is absent the result is
	 * "". Example: str "a:{b:1,c:2}", key "b:", endKey "," finds key at 3, searches from 5, finds
	 * "," at 6, and returns "1".
	 */
	public static String getSubStrByKey(String str,String key,String endKey){
		String ret = "";
		int keylength = key.length();
		int sIndex = str.indexOf(key);
		if(sIndex>-1)
		{
			int eIndex=str.indexOf(endKey, (sIndex+keylength));
			if(eIndex<0)
			{
				eIndex=str.indexOf("}", (sIndex+keylength));
			}
			if(eIndex>-1){
				ret = str.substring(sIndex+keylength, eIndex);
			}
		}		
		return ret;
	}
	
	/**
	 * Stores a filter expression on layers by id, accepting either a JSON object of id to
	 * expression or a semicolon-separated list of id:expression pairs. Blank input changes
	 * nothing, and layers not mentioned keep their current Expression.
	 */
	public static void parseLayerDefs(String layerDefs,List<ExportLayer> allLayers){
		if(isEmpty(layerDefs)){
			return;
		}		
		layerDefs=layerDefs.trim();
		boolean startsWithBrace=layerDefs.startsWith("{");
		if(startsWithBrace){
			//{"1":"\"付款状态\" = '2'","2":"ATE > 50000"}
			try {
				JSONObject jsonObj=new JSONObject(layerDefs);
				Iterator<String> keys=jsonObj.keys();	
				while(keys.hasNext()){
					String layerId=keys.next();
					String expression=jsonObj.getString(layerId);
					// A key that is not an integer, or that names no layer so getLayerDescById
					// returns null, throws inside this try and that entry is skipped.
					try {
						ExportLayer layer=getLayerDescById(allLayers,Integer.parseInt(layerId));
						layer.Expression=expression;
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				// Any JSONException from parsing or from getString ends up here, so one bad value
				// rejects the whole string.
				throw new HttpException(layerDefs+" is not json string!");	
			}
		}else{
			//1:"付款状态" = '2';2:ATE > 50000}
			String[] LayerExpressions=layerDefs.split(";");
			int i=LayerExpressions.length;
			for(int j=0;j<i;j++){
				String layerDef=LayerExpressions[j];
				// Splitting on every colon keeps only the text before the expression's own first
				// colon, so "1:a:b" stores "a". A pair with no colon, an unknown id, or an id with
				// spaces such as " 2" throws and is skipped.
				String[] LayerExpression=layerDef.split(":");
				try {
					ExportLayer layer=getLayerDescById(allLayers,Integer.parseInt(LayerExpression[0]));
					layer.Expression=LayerExpression[1];
				} catch (Exception e) {
					continue;
				}
			}
		}
	}

	/**
	 * Maps a field type name to EsriFieldType, defaulting to string. blob, date, float8 and string
	 * are case-sensitive substring tests, while int4, OID, float4 and int2 must match exactly.
	 * Tests run in order, so "datetime" gives DATE and "int8" falls through to STRING.
	 */
	public static EsriFieldType toEsriFieldTypeResponse(String FieldType){
		EsriFieldType  ret= EsriFieldType.ESRI_FIELD_TYPE_STRING;
		if (FieldType.contains("blob"))
			ret= EsriFieldType.ESRI_FIELD_TYPE_BLOB;
		else if (FieldType.contains("date"))
			ret= EsriFieldType.ESRI_FIELD_TYPE_DATE;
		else if(FieldType.contains("float8"))
			ret= EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
		else if(FieldType.equals("int4"))
			ret= EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
		else if(FieldType.equals("OID"))
			ret= EsriFieldType.ESRI_FIELD_TYPE_OID;
		else if(FieldType.equals("float4"))
			ret = EsriFieldType.ESRI_FIELD_TYPE_SINGLE;
		else if(FieldType.equals("int2"))
			ret = EsriFieldType.ESRI_FIELD_TYPE_SMALL_INTEGER;
		else if(FieldType.contains("string"))
			ret = EsriFieldType.ESRI_FIELD_TYPE_STRING;		
		else if(FieldType.equals("OID"))
			ret= EsriFieldType.ESRI_FIELD_TYPE_OID;
		
		return ret;
	}
	
	/**
	 * Builds a geometry from a coordinate string according to geometryType, attaching a
	 * SpatialReference whose wkid is sr; blank input or any other geometry type gives null. A
	 * point expects "x,y"; values past the second are ignored.
	 */
	public static Geometry toGeometryResponse(String strgeometry,EsriGeometryType geometryType,int sr){
		if(strgeometry==null || isEmpty(strgeometry)){
			return null;
		}
		if(geometryType==EsriGeometryType.ESRI_GEOMETRY_POINT){
			Point pt = new Point();
			String [] pxy=strgeometry.split(",");
			pt.setX(Double.parseDouble(pxy[0]));
			pt.setY(Double.parseDouble(pxy[1]));
			SpatialReference sp=new SpatialReference();
			sp.wkid=sr;
			pt.setSpatialReference(sp);
			return pt;
		}
		else if(geometryType==EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT){
			Multipoint pt = new Multipoint();
			// Pairs are separated by single spaces, e.g. "1,2 3,4" gives points (1,2) and (3,4);
			// the member points carry no spatial reference of their own.
			String [] pxyList=strgeometry.split(" ");
			List<Point> listPnts=new ArrayList<Point>();
			for(int i=0;i<pxyList.length;i++){
				String [] pxy=pxyList[i].split(",");
				Point addP=new Point();
				addP.setX(Double.parseDouble(pxy[0]));
				addP.setY(Double.parseDouble(pxy[1]));
				listPnts.add(addP);
			}
			pt.setPoints(listPnts);
			SpatialReference sp=new SpatialReference();
			sp.wkid=sr;
			pt.setSpatialReference(sp);
			return pt;
		}
		else if(geometryType==EsriGeometryType.ESRI_GEOMETRY_POLYLINE){
			Polyline pl = new Polyline();
			// One flat comma list is read as alternating x and y, so an odd count makes
			// pxyList[j+1] index past the end and throw.
			String [] pxyList=strgeometry.split(",");
			List<Path> pathArray= new ArrayList<Path>();              
			// Exactly one path is built; e.g. "0,0,10,0,10,5" gives one path of three points.
			for (int i = 0; i < 1; i++)
			{
				List<Point> points = new ArrayList<Point>();
				int xyCount = pxyList.length;
				for (int j = 0; j < xyCount; j+=2)
				{
					Point point = new Point();
					point.setX(Double.parseDouble(pxyList[j].trim()));
					point.setY(Double.parseDouble(pxyList[j+1].trim()));
					points.add(point);
				}
				Path path = new Path();
				path.setPointArray(points);
				pathArray.add(path);
			}
			pl.setPaths(pathArray);
			SpatialReference sp=new SpatialReference();
			sp.wkid=sr;
			pl.setSpatialReference(sp);
			return pl;
		}
		else if(geometryType==EsriGeometryType.ESRI_GEOMETRY_POLYGON){
			Polygon pg = new Polygon();
			String [] pxyList=strgeometry.split(",");
			List<Ring> pathRing= new ArrayList<Ring>();              
			// Exactly one ring holding just the given points; no closing point is added.
			for (int i = 0; i < 1; i++)
			{
				List<Point> points = new ArrayList<Point>();
				for (int j = 0; j < pxyList.length; j+=2)
				{
					Point point = new Point();
					point.setX(Double.parseDouble(pxyList[j].trim()));
					point.setY(Double.parseDouble(pxyList[j+1].trim()));
					points.add(point);
				}
				Ring ring=new Ring();
				ring.setPointArray(points);
				pathRing.add(ring);
			}
			pg.setRings(pathRing);
			SpatialReference sp=new SpatialReference();
			sp.wkid=sr;
			pg.setSpatialReference(sp);
			return pg;
		}
		
		return null;
	}

	/**
	 * Content type to extension table, shared across calls and touched only inside the
	 * synchronized method below. A Hashtable keeps one value per key, so a type put several times
	 * keeps its last value, e.g. application/octet-stream ends up mapping to dll.
	 */
	private static Hashtable _hsFileExtention=null;
	/**
	 * Finds an extension by testing whether a table key contains the requested type, ignoring
	 * case, and returns "jpg" when none does. Containment lets a partial type such as "image"
	 * match several keys, and then Hashtable enumeration order decides which one wins.
	 */
	public static synchronized String getFileExtByContentType(String contentType){
		// Filled once on the first call; synchronization keeps two first callers from building it
		// at the same time.
		if(_hsFileExtention==null){
			_hsFileExtention=new Hashtable();
			_hsFileExtention.put("application/andrew-inset","ez");
			_hsFileExtention.put("application/mac-binhex40","hqx");
			_hsFileExtention.put("application/mac-compactpro","cpt");
			_hsFileExtention.put("application/msword","doc");
			_hsFileExtention.put("application/octet-stream","bin");
			_hsFileExtention.put("application/octet-stream","dms");
			_hsFileExtention.put("application/octet-stream","lha");
			_hsFileExtention.put("application/octet-stream","lzh");
			_hsFileExtention.put("application/octet-stream","exe");
			_hsFileExtention.put("application/octet-stream","class");
			_hsFileExtention.put("application/octet-stream","so");
			_hsFileExtention.put("application/octet-stream","dll");
			_hsFileExtention.put("application/oda","oda");
			_hsFileExtention.put("application/pdf","pdf");
			_hsFileExtention.put("application/postscript","ai");
			_hsFileExtention.put("application/postscript","eps");
			_hsFileExtention.put("application/postscript","ps");
			_hsFileExtention.put("application/smil","smi");
			_hsFileExtention.put("application/smil","smil");
			_hsFileExtention.put("application/vnd.mif","mif");
			_hsFileExtention.put("application/vnd.ms-excel","xls");
			_hsFileExtention.put("application/vnd.ms-powerpoint","ppt");
			_hsFileExtention.put("application/vnd.wap.wbxml","wbxml");
			_hsFileExtention.put("application/vnd.wap.wmlc","wmlc");
			_hsFileExtention.put("application/vnd.wap.wmlscriptc","wmlsc");
			_hsFileExtention.put("application/x-bcpio","bcpio");
			_hsFileExtention.put("application/x-cdlink","vcd");
			_hsFileExtention.put("application/x-chess-pgn","pgn");
			_hsFileExtention.put("application/x-cpio","cpio");
			_hsFileExtention.put("application/x-csh","csh");
			_hsFileExtention.put("application/x-director","dcr");
			_hsFileExtention.put("application/x-director","dir");
			_hsFileExtention.put("application/x-director","dxr");
			_hsFileExtention.put("application/x-dvi","dvi");
			_hsFileExtention.put("application/x-futuresplash","spl");
			_hsFileExtention.put("application/x-gtar","gtar");
			_hsFileExtention.put("application/x-hdf","hdf");
			_hsFileExtention.put("application/x-javascript","js");
			_hsFileExtention.put("application/x-koan","skp");
			_hsFileExtention.put("application/x-koan","skd");
			_hsFileExtention.put("application/x-koan","skt");
			_hsFileExtention.put("application/x-koan","skm");
			_hsFileExtention.put("application/x-latex","latex");
			_hsFileExtention.put("application/x-netcdf","nc");
			_hsFileExtention.put("application/x-netcdf","cdf");
			_hsFileExtention.put("application/x-sh","sh");
			_hsFileExtention.put("application/x-shar","shar");
			_hsFileExtention.put("application/x-shockwave-flash","swf");
			_hsFileExtention.put("application/x-stuffit","sit");
			_hsFileExtention.put("application/x-sv4cpio","sv4cp");
			_hsFileExtention.put("application/x-sv4crc","sv4cr");
			_hsFileExtention.put("application/x-tar","tar");
			_hsFileExtention.put("application/x-tcl","tcl");
			_hsFileExtention.put("application/x-tex","tex");
			_hsFileExtention.put("application/x-texinfo","texin");
			_hsFileExtention.put("application/x-texinfo","texi");
			_hsFileExtention.put("application/x-troff","t");
			_hsFileExtention.put("application/x-troff","tr");
			_hsFileExtention.put("application/x-troff","roff");
			_hsFileExtention.put("application/x-troff-man","man");
			_hsFileExtention.put("application/x-troff-me","me");
			_hsFileExtention.put("application/x-troff-ms","ms");
			_hsFileExtention.put("application/x-ustar","ustar");
			_hsFileExtention.put("application/x-wais-source","src");
			_hsFileExtention.put("application/xhtml+xml","xhtml");
			_hsFileExtention.put("application/xhtml+xml","xht");
			_hsFileExtention.put("application/zip","zip");
			_hsFileExtention.put("audio/basic","au");
			_hsFileExtention.put("audio/basic","snd");
			_hsFileExtention.put("audio/midi","mid");
			_hsFileExtention.put("audio/midi","midi");
			_hsFileExtention.put("audio/midi","kar");
			_hsFileExtention.put("audio/mpeg","mpga");
			_hsFileExtention.put("audio/mpeg","mp2");
			_hsFileExtention.put("audio/mpeg","mp3");
			_hsFileExtention.put("audio/x-aiff","aif");
			_hsFileExtention.put("audio/x-aiff","aiff");
			_hsFileExtention.put("audio/x-aiff","aifc");
			_hsFileExtention.put("audio/x-mpegurl","m3u");
			_hsFileExtention.put("audio/x-pn-realaudio","ram");
			_hsFileExtention.put("audio/x-pn-realaudio","rm");
			_hsFileExtention.put("audio/x-pn-realaudio-plugin","rpm");
			_hsFileExtention.put("audio/x-realaudio","ra");
			_hsFileExtention.put("audio/x-wav","wav");
			_hsFileExtention.put("chemical/x-pdb","pdb");
			_hsFileExtention.put("chemical/x-xyz","xyz");
			_hsFileExtention.put("image/bmp","bmp");
			_hsFileExtention.put("image/gif","gif");
			_hsFileExtention.put("image/ief","ief");
			_hsFileExtention.put("image/jpeg","jpg");
			_hsFileExtention.put("image/png ","png");
			_hsFileExtention.put("image/tiff","tiff");
			_hsFileExtention.put("image/tiff","tif");
			_hsFileExtention.put("image/vnd.djvu","djvu");
			_hsFileExtention.put("image/vnd.djvu","djv");
			_hsFileExtention.put("image/vnd.wap.wbmp","wbmp");
			_hsFileExtention.put("image/x-cmu-raster","ras");
			_hsFileExtention.put("image/x-portable-anymap","pnm");
			_hsFileExtention.put("image/x-portable-bitmap","pbm");
			_hsFileExtention.put("image/x-portable-graymap","pgm");
			_hsFileExtention.put("image/x-portable-pixmap","ppm");
			_hsFileExtention.put("image/x-rgb","rgb");
			_hsFileExtention.put("image/x-xbitmap","xbm");
			_hsFileExtention.put("image/x-xpixmap","xpm");
			_hsFileExtention.put("image/x-xwindowdump","xwd");
			_hsFileExtention.put("model/iges","igs");
			_hsFileExtention.put("model/iges","iges");
			_hsFileExtention.put("model/mesh","msh");
			_hsFileExtention.put("model/mesh","mesh");
			_hsFileExtention.put("model/mesh","silo");
			_hsFileExtention.put("model/vrml","wrl");
			_hsFileExtention.put("model/vrml","vrml");
			_hsFileExtention.put("text/css","css");
			_hsFileExtention.put("text/html","html");
			_hsFileExtention.put("text/html","htm");
			_hsFileExtention.put("text/plain","asc");
			_hsFileExtention.put("text/plain","txt");
			_hsFileExtention.put("text/richtext","rtx");
			_hsFileExtention.put("text/rtf","rtf");
			_hsFileExtention.put("text/sgml","sgml");
			_hsFileExtention.put("text/sgml","sgm");
			_hsFileExtention.put("text/tab-separated-values","tsv");
			_hsFileExtention.put("text/vnd.wap.wml","wml");
			_hsFileExtention.put("text/vnd.wap.wmlscript","wmls");
			_hsFileExtention.put("text/x-setext","etx");
			_hsFileExtention.put("text/xml","xsl");
			_hsFileExtention.put("text/xml","xml");
			_hsFileExtention.put("video/mpeg","mpeg");
			_hsFileExtention.put("video/mpeg","mpg");
			_hsFileExtention.put("video/mpeg","mpe");
			_hsFileExtention.put("video/quicktime","qt");
			_hsFileExtention.put("video/quicktime","mov");
			_hsFileExtention.put("video/vnd.mpegurl","mxu");
			_hsFileExtention.put("video/x-msvideo","avi");
			_hsFileExtention.put("video/x-sgi-movie","movie");
			_hsFileExtention.put("x-conference/x-cooltalk","ice");
		}
			
		// first content type key containing the requested type wins
		Enumeration e = _hsFileExtention.keys();		
		while( e.hasMoreElements()){
			String key = e.nextElement().toString();
			// An empty contentType is contained in every key, so it returns whichever entry
			// enumerates first; the key "image/png " still matches a request for "image/png"
			// because only containment is tested.
			if(key.toLowerCase().contains(contentType.toLowerCase())){
				return _hsFileExtention.get(key).toString();
			}
		}
		return "jpg";
	}
	
}
