/*
 * Converts between the text parameters of map-service requests, ArcObjects geometry, symbol,
 * renderer and time objects, and the schema objects used in service responses. Request strings
 * come in through the parse and get methods. These accept either an ESRI-style JSON object or a
 * comma-separated list, build ArcObjects geometries or symbols, and attach a spatial reference
 * created from a positive well-known ID. Responses go out through the to-methods, which walk
 * ArcObjects geometries, renderers, label classes and symbols and copy their values into the
 * matching schema classes, recursing through toSymbol and toColor for nested symbols and colors.
 * Picture and character markers are rasterised with AWT into PNG bytes, with pure white pixels
 * made transparent. Every member is static and no field holds state, so calls can be made in any
 * order.
 */
package com.zenbetia.server;

import com.zenbetia.map.define.SpatialReference;
import com.zenbetia.server.response.geometry.Geometry;
import com.zenbetia.server.response.geometry.Multipoint;
import com.zenbetia.server.response.geometry.Path;
import com.zenbetia.server.response.geometry.Ring;
import com.esri.arcgis.carto.ClassBreaksRenderer;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.ILabelClassDescription;
import com.esri.arcgis.carto.ILabelClassDescriptions;
import com.esri.arcgis.carto.ILabelPlacementDescription;
import com.esri.arcgis.carto.ILabelingDescription;
import com.esri.arcgis.carto.IMapLayerInfo;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapTableInfo;
import com.esri.arcgis.carto.IStandaloneTableInfo;
import com.esri.arcgis.carto.PolygonLabelPlacementDescription;
import com.esri.arcgis.carto.SimpleRenderer;
import com.esri.arcgis.carto.UniqueValueRenderer;
import com.esri.arcgis.display.ICharacterMarkerSymbol;
import com.esri.arcgis.display.IColor;
import com.esri.arcgis.display.IFillSymbol;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.IMultiLayerMarkerSymbol;
import com.esri.arcgis.display.IPictureFillSymbol;
import com.esri.arcgis.display.IPictureMarkerSymbol;
import com.esri.arcgis.display.ISimpleFillSymbol;
import com.esri.arcgis.display.ISimpleLineSymbol;
import com.esri.arcgis.display.ISimpleMarkerSymbol;
import com.esri.arcgis.display.ISimpleTextSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.PictureMarkerSymbol;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.display.SimpleFillSymbol;
import com.esri.arcgis.display.SimpleLineSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.display.TextSymbol;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IESRISpatialReference;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IGeometryCollection;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.SpatialReferenceEnvironment;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.support.ms.stdole.Font;
import com.esri.arcgis.support.ms.stdole.StdFont;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.ITime;
import com.esri.arcgis.system.ITimeValue;
import com.esri.arcgis.system.ITimeZoneInfo;
import com.esri.arcgis.system.LongArray;
import com.esri.arcgis.system.Time;
import com.esri.arcgis.system.TimeExtent;
import com.esri.arcgis.system.TimeInstant;
import com.esri.arcgis.system.TimeReference;
import com.esri.arcgis.system.TimeZoneInfo;
import com.esri.schemas.arcgis._10.ArrayOfClassBreakInfo;
import com.esri.schemas.arcgis._10.ArrayOfLabelClassDescription;
import com.esri.schemas.arcgis._10.ArrayOfUniqueValueInfo;
import com.esri.schemas.arcgis._10.ClassBreakInfo;
import com.esri.schemas.arcgis._10.Color;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriFontDecoration;
import com.esri.schemas.arcgis._10.EsriFontStyle;
import com.esri.schemas.arcgis._10.EsriFontWeight;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.EsriMaskStyle;
import com.esri.schemas.arcgis._10.EsriNormalizationType;
import com.esri.schemas.arcgis._10.EsriRotationType;
import com.esri.schemas.arcgis._10.EsriServerHTMLPopupType;
import com.esri.schemas.arcgis._10.EsriServerPolygonLabelPlacementType;
import com.esri.schemas.arcgis._10.EsriSimpleFillStyle;
import com.esri.schemas.arcgis._10.EsriSimpleLineStyle;
import com.esri.schemas.arcgis._10.EsriSimpleMarkerStyle;
import com.esri.schemas.arcgis._10.EsriSimpleTextHorizontalAlignment;
import com.esri.schemas.arcgis._10.EsriSimpleTextVerticalAlignment;
import com.esri.schemas.arcgis._10.EsriTextHorizontalAlignment;
import com.esri.schemas.arcgis._10.EsriTextPosition;
import com.esri.schemas.arcgis._10.EsriTextVerticalAlignment;
import com.esri.schemas.arcgis._10.FeatureLayerDrawingDescription;
import com.esri.schemas.arcgis._10.FillSymbol;
import com.esri.schemas.arcgis._10.HttpException;
import com.esri.schemas.arcgis._10.LabelClassDescription;
import com.esri.schemas.arcgis._10.LabelingDescription;
import com.esri.schemas.arcgis._10.LineSymbol;
import com.esri.schemas.arcgis._10.PictureFillSymbol;
import com.esri.schemas.arcgis._10.SimpleTextSymbol;
import com.esri.schemas.arcgis._10.Symbol;
import com.esri.schemas.arcgis._10.UniqueValueInfo;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 地图服务工具类
 */
public final class MapServerUtil {
	
	/**
	 * 判断字符串是否为空
	 * @param s
	 * @return
	 */
	public static boolean isEmpty(String s) {
		// Whitespace-only input counts as empty, so "  " returns true just like null or "". The
		// parsers below use this to pick their default instead of failing.
		return s==null||s.trim().length()<=0;
	}
	
	/**
	 * 判断是不是json字符串
	 * @param json
	 * @return
	 */
	public static boolean isJson(String json){
		// Only checks that a '{' appears somewhere and does not parse, so "a{b" is reported as
		// JSON and a malformed object fails later in the JSONObject constructor.
		return json!=null&&json.indexOf("{")>-1;
	}
	
	/**
	 * 解析identify中的layers参数
	 * @param layers
	 * @param layerIds
	 * @return
	 */
	public static int parseLayers_identify(String layers,ILongArray layerIds){
		// Result codes: "all" gives -1, "visible" and any unrecognised keyword give -2, "top"
		// gives -3. The initial -3 is always overwritten by the branches below.
		int option=-3;
		// Input has the form "keyword:id,id,...", e.g. "visible:0,3". Without a colon n is -1, so
		// the whole string is taken as the keyword.
		int n=layers.indexOf(":");
		String operation=null;
		if(n>=0){
			operation=layers.substring(0, n).trim().toLowerCase();
		}
		else{
			operation=layers.trim().toLowerCase();
		}

		if(operation.equals("all")){
			option=-1;
		}
		else if(operation.equals("visible")){
			option=-2;
		}
		else if(operation.equals("top")){
			option=-3;
		}
		else{
			option=-2;
		}
		// substring(n+1) drops the keyword and colon. When n is -1 it becomes substring(0), so for
		// "all" the id list is ["all"]; its parse fails and is skipped, leaving layerIds
		// unchanged.
		layers=layers.substring(n+1);
		String[] ids=layers.split(",");
		int layerCount=ids.length;
		// split always returns at least one element, so layerCount is never zero here and the
		// check rests only on layerIds being null.
		if(layerCount>0&&layerIds==null){
			try {
				layerIds=new LongArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String strLayerId=null;
		int iLayerId=-1;
		int k=0;
		// Each numeric id is appended once: the inner scan looks for an equal element already in
		// layerIds, and k reaches getCount() only when none exists. For "top:2,5,2" the array
		// gains 2 and 5, and the second 2 is skipped.
		for (int i = 0; i < layerCount; i++){
			strLayerId=ids[i];
			try {
				k=0;
				// A non-numeric entry such as "x", or an empty one from "1,,2", throws
				// NumberFormatException. The empty catch below swallows it, so that entry is
				// dropped and the remaining ids still load.
				iLayerId=Integer.parseInt(strLayerId);
				while(k<layerIds.getCount()){
					if(layerIds.getElement(k)!=iLayerId){
						k++;
					}
					else{
						break;
					}
				}
				if(k==layerIds.getCount()){
					layerIds.add(iLayerId);
				}
			}
			catch(Exception ex){
				
			}
		}
		// Only the keyword code is returned; the parsed ids are written into the ILongArray
		// argument.
		return option;		
	}
	
	/**
	 * 根据图片类型获取枚举值
	 * @param format
	 * @return
	 */
	public static int getImageFormat(String format){
		// Maps a format name, ignoring case, to an integer code. "png" and "png8" share code 4,
		// and any unlisted name returns -1. A null format throws NullPointerException on the first
		// comparison.
		if (format.equalsIgnoreCase("bmp"))
            return 0;
        else if (format.equalsIgnoreCase("jpg"))
            return 1;
        else if (format.equalsIgnoreCase("tif"))
            return 3;
        else if (format.equalsIgnoreCase("png"))
            return 4;
        else if (format.equalsIgnoreCase("png8"))
            return 4;
        else if (format.equalsIgnoreCase("png24"))
            return 5;
        else if (format.equalsIgnoreCase("png32"))
            return 13;
        else if (format.equalsIgnoreCase("emf"))
            return 6;
        else if (format.equalsIgnoreCase("ps"))
            return 7;
        else if (format.equalsIgnoreCase("pdf"))
            return 8;
        else if (format.equalsIgnoreCase("ai"))
            return 9;
        else if (format.equalsIgnoreCase("gif"))
            return 10;
        else if (format.equalsIgnoreCase("svg"))
            return 11;
        else if (format.equalsIgnoreCase("svgz"))
            return 12;
        else
            return -1;
	}
	
	/**
	 * 转换服务响应的枚举（弹出XML字符串）
	 * @param htmlPopup
	 * @return
	 */
	public static EsriServerHTMLPopupType toEsriServerHTMLPopupType(int htmlPopup){
		// Code 2 selects HTML text and 1 selects URL. Every other value, including 0 and
		// negatives, keeps the NONE default.
		EsriServerHTMLPopupType eret=EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;
		if(htmlPopup==2){
			eret=EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_AS_HTML_TEXT;
	    }
		else if(htmlPopup==1){
	    	eret=EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_AS_URL;
	    }

		return eret;
	}
	
	/**
	 * 将字符串geometry类型转换为int类型
	 * @param strGeometryType
	 * @return
	 */
	public static int parseEsriGeometryType(String strGeometryType){
		
		// Returns 1 to 5 for point, multipoint, polyline, polygon and envelope, matched without
		// regard to case. Null, blank or unknown names return 0. parseGeometry and
		// toGeometryResponse branch on these same codes.
		int iType=0;						
		
		if(isEmpty(strGeometryType)){
			return iType;
		}
		if(strGeometryType.equalsIgnoreCase("esriGeometryPoint")){
			iType=1;
		}
		else if(strGeometryType.equalsIgnoreCase("esriGeometryMultipoint")){
			iType=2;
		}
		else if(strGeometryType.equalsIgnoreCase("esriGeometryPolyline")){
			iType=3;
		}
		else if(strGeometryType.equalsIgnoreCase("esriGeometryPolygon")){
			iType=4;
		}
		else if(strGeometryType.equalsIgnoreCase("esriGeometryEnvelope")){
			iType=5;
		}
		else{
			iType=0;
		}
		return iType;
	}
	
	/**
	 * 字段类型枚举值的响应类型转换
	 * @param eFieldType
	 * @return
	 */
	public static EsriFieldType toEsriFieldTypeResponse(int eFieldType){
		// Unmatched codes, such as 13 or -1, keep this STRING default, so callers never receive
		// null.
		EsriFieldType ret = EsriFieldType.ESRI_FIELD_TYPE_STRING;
		if( eFieldType == 8 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_BLOB;
		}
		else if( eFieldType == 5 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_DATE;
		}
		else if( eFieldType == 3 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
		}
		else if( eFieldType == 7 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_GEOMETRY;
		}
		else if( eFieldType == 11 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_GLOBAL_ID;
		}
		else if( eFieldType == 10 ){
			
			ret=EsriFieldType.ESRI_FIELD_TYPE_GUID;
		}
		else if( eFieldType == 1 ){
			
			ret=EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
		}
		else if( eFieldType == 6 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_OID;
		}
		else if( eFieldType == 9 ){
			
			ret=EsriFieldType.ESRI_FIELD_TYPE_RASTER;
		}
		else if( eFieldType == 2 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_SINGLE;
		}
		else if( eFieldType == 0 ){
			
			ret=EsriFieldType.ESRI_FIELD_TYPE_SMALL_INTEGER;
		}
		else if( eFieldType == 4 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_STRING;
		}
		else if( eFieldType == 12 ){
			ret=EsriFieldType.ESRI_FIELD_TYPE_XML;
		}
				
		return ret;
	}
	
	/**
	 * 将字符串空间关系转换为int类型
	 * @param strSpatialRelEnum
	 * @return
	 */
	public static int parseEsriSpatialRelEnum(String strSpatialRelEnum){

		int iType=0;	
		
		// Null or blank input returns 1, the same code as "esriSpatialRelIntersects". Any
		// unrecognised name also gets 1 at the end of the chain, so a missing relation and a
		// misspelled one behave alike.
		if(isEmpty(strSpatialRelEnum)){
			return 1;
		}
		
		if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelIndexIntersects")){
			iType=3;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelContains")){
			iType=8;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelCrosses")){
			iType=6;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelEnvelopeIntersects")){
			iType=2;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelIntersects")){
			iType=1;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelOverlaps")){
			iType=5;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelRelation")){
			iType=9;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelTouches")){
			iType=4;
		}
		else if(strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelWithin")){
			iType=7;
		}
		else{
			iType=1;
		}

		return iType;
	}
	
	/**
	 * 几何数据类型从ESRI定义的类型转换为响应类型
	 * @param GeometryType
	 * @return
	 */
	public static EsriGeometryType toEsriGeometryTypeResponse(int GeometryType){
		// Only codes 1 to 4 are mapped; every other code keeps this POINT default.
		EsriGeometryType ret = EsriGeometryType.ESRI_GEOMETRY_POINT;
		if( GeometryType == 1 ){
			
			ret=EsriGeometryType.ESRI_GEOMETRY_POINT;
		}
		else if( GeometryType == 2 ){
			
			ret= EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
		}
		else if( GeometryType == 3 ){
			ret=EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
		}
		else if( GeometryType == 4 ){
			
			ret= EsriGeometryType.ESRI_GEOMETRY_POLYGON;
			
		}

		return ret;
	}
	
	/**
	 * 将字符串解析为envelope对象
	 * @param estr，值为json字符串时是一个esri格式的对象，或者是xmin,ymin,xmax,ymax[,sr]
	 * @param sr
	 * @return
	 */
	public static Envelope getEnvelope(String estr,int sr){

		// Null is rejected up front. Blank input passes this check and then fails in
		// Double.parseDouble with an unchecked NumberFormatException.
		if(estr == null) throw new NullPointerException(estr);	

		// All spaces are removed first, so "1, 2, 3, 4" parses the same as "1,2,3,4". The choice
		// between the JSON form and the plain form rests only on whether a '{' is present.
		estr=estr.replace(" ", "");	
		Boolean isJsonStr=estr.indexOf("{")>-1;
		Envelope envelope=null;
		try {
			envelope = new Envelope();
			double xmin=0;
			double ymin=0;
			double xmax=0;
			double ymax=0;
			String[] parts;
			if(isJsonStr){//estr是个esri对象的json格式字符串
				try{
					JSONObject jsonObj = new JSONObject(estr);
					xmin=jsonObj.getDouble("xmin");
					ymin=jsonObj.getDouble("ymin");
					xmax=jsonObj.getDouble("xmax");
					ymax=jsonObj.getDouble("ymax");
					// A JSON null spatialReference reads back as the string "null" and is skipped.
					// When an object with wkid is given, that wkid replaces the sr argument; an
					// object without wkid leaves sr as passed in.
					if(jsonObj.has("spatialReference")&&!jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
						JSONObject spObj=jsonObj.getJSONObject("spatialReference");
						if(spObj.has("wkid")){
							sr=spObj.getInt("wkid");
						}
					}
				}
				catch(JSONException ex){
					// A missing coordinate key or malformed JSON lands here and is reported as an
					// HttpException carrying the space-stripped input.
					throw new HttpException(estr+" is not json string!");
				}
			}
			else{
				// Plain form is xmin,ymin,xmax,ymax[,wkid]; e.g. "0,0,10,20,4326" gives an
				// envelope 10 wide and 20 tall with sr 4326. Fewer than four parts throws
				// ArrayIndexOutOfBoundsException, which is not wrapped.
				parts = estr.split(",");
				xmin=Double.parseDouble(parts[0].trim());
				ymin=Double.parseDouble(parts[1].trim());
				xmax=Double.parseDouble(parts[2].trim());
				ymax=Double.parseDouble(parts[3].trim());
				if(parts.length>4)
				{		
					// split drops trailing empty strings, so "0,0,10,20," has only four parts. An
					// empty fifth part followed by more parts is skipped, so the sr argument stays
					// in force.
					if( parts[4]!=null && !parts[4].isEmpty() )
					{
						sr = Integer.parseInt(parts[4]);		
					}
				}
			}	
			
			envelope.setXMin(xmin);
			envelope.setYMin(ymin);
			envelope.setXMax(xmax);
			envelope.setYMax(ymax);
			// An sr of zero or below leaves the envelope without a spatial reference. A positive
			// code is turned into one through SpatialReferenceEnvironment.
			if(sr>0)
			{					
				SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
				ISpatialReference ispatialreference = spc.createSpatialReference(sr);	
				envelope.setSpatialReferenceByRef(ispatialreference);
			}	
		} catch (UnknownHostException e) {
			// Checked exceptions from the ArcObjects calls are rethrown as HttpException with
			// CODE_RUNERROR. The method declares no checked exceptions, so callers only see that
			// unchecked type or the parse exceptions.
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}	

		return envelope;
	}
	
	/**
	 * 将字符串解析为point对象
	 * @param pstr
	 * @param sr
	 * @return
	 */
	public static Point getPoint(String pstr,int sr){
		// Takes the same two input forms as getEnvelope: a JSON object with x, y and an optional
		// spatialReference, or "x,y[,wkid]". For example, "3,4" yields point (3,4) and keeps the
		// sr argument.
		if(pstr == null) throw new NullPointerException(pstr);		
		pstr=pstr.replace(" ", "");
		Boolean isJsonStr=pstr.indexOf("{")>-1;
		double x=0;
		double y=0;
		Point point=null;
		try {
			point = new Point();			
			String[] parts;
			if(isJsonStr){
				try{
					JSONObject jsonObj = new JSONObject(pstr);
					x=jsonObj.getDouble("x");
					y=jsonObj.getDouble("y");
					if(jsonObj.has("spatialReference")&&!jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
						JSONObject spObj=jsonObj.getJSONObject("spatialReference");
						if(spObj.has("wkid")){
							sr=spObj.getInt("wkid");
						}
					}
				}
				catch(JSONException ex){
					throw new HttpException(pstr+" is not json string!");
				}
			}	
			else{
				parts = pstr.split(",");
				x=Double.parseDouble(parts[0].trim());
				y=Double.parseDouble(parts[1].trim());
				if(parts.length>2)
				{		
					if( parts[2]!=null && !parts[2].isEmpty() )
					{
						sr = Integer.parseInt(parts[2]);			
					}
				}		
			}
			point.setX(x);
			point.setY(y);
			// As with envelopes, only a positive wkid from the argument, the JSON or the third
			// part attaches a spatial reference.
			if(sr>0){	
				//初始化地理坐标系	
				SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
				ISpatialReference ispatialreference = spc.createSpatialReference(sr);		
				point.setSpatialReferenceByRef(ispatialreference);
			}											
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}
		return point;
	}
	
	/**
	 * 解析geometry随机的返回对应的几何参数
	 * @param strGeometry
	 * @param geometryType
	 * @param wkid
	 * @return
	 * @throws IOException 
	 */
	public static IGeometry parseGeometry(String strGeometry,int geometryType,int wkid) throws IOException{
		// Dispatches on the codes from parseEsriGeometryType: 1 point, 5 envelope, 4 polygon, 3
		// polyline. Code 2 throws IOException. Any other code, including the 0 that
		// parseEsriGeometryType returns for unknown names, returns null.
		IGeometry geom = null;
	
		
		if(geometryType == 1)
		{		
			geom = (Point)getPoint(strGeometry,wkid);
		}
		else if(geometryType == 5)
		{
			geom = (Envelope)getEnvelope(strGeometry,wkid);
		}
		else if(geometryType == 2)
		{
			throw new IOException("未实现");
		}
		else if(geometryType == 4)
		{
			geom = (Polygon)getPolygon(strGeometry,wkid);
		}
		else if(geometryType == 3)
		{
			geom = (Polyline)getPolyline(strGeometry,wkid);				
		}					
		
		return geom;		
	}
	
	/**
	 * 将字符串解析为polyline对象
	 * @param estr
	 * @param sr
	 * @return
	 */
	public static Polyline getPolyline(String estr,int sr){
		// Accepts either JSON whose paths array holds lists of [x,y] pairs, with each path
		// becoming one part, or a flat list x1,y1,x2,y2,...[,wkid] whose points are added through
		// the polyline's point collection.
		if(estr == null) throw new NullPointerException(estr);		
		estr=estr.replace(" ", "");
		Boolean isJsonStr=estr.indexOf("{")>-1;
		Polyline polyline=null;
		try {			
			polyline = new Polyline();			
			String[] parts;
			if(isJsonStr){
				try{
					JSONObject jsonObj = new JSONObject(estr);
					// Each path is added as its own part, in input order. The coordinate list is
					// then left empty for the plain-form loop below.
					JSONArray paths=jsonObj.getJSONArray("paths");
					for(int k=0;k<paths.length();k++){
						com.esri.arcgis.geometry.Path path=new com.esri.arcgis.geometry.Path();
						JSONArray pts=paths.getJSONArray(k);
						for(int j=0;j<pts.length();j++){
							Point point = new Point();
							point.setX(pts.getJSONArray(j).getDouble(0));
							point.setY(pts.getJSONArray(j).getDouble(1));
							path.addPoint(point, null, null);
						}
						polyline.addGeometry(path, null, null);
					}
					estr=",";
					if(jsonObj.has("spatialReference")&&!jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
						JSONObject spObj=jsonObj.getJSONObject("spatialReference");
						if(spObj.has("wkid")){
							sr=spObj.getInt("wkid");
						}
					}
				}
				catch(JSONException ex){
					throw new HttpException(estr+" is not json string!");
				}
			}			
			// Points are read in pairs, and when the count is odd the final part is read as the
			// wkid. For "0,0,5,5,10,0,4326" the loop adds (0,0), (5,5), (10,0) and then sets sr to
			// 4326. Non-numeric parts throw NumberFormatException, which is not wrapped.
			parts = estr.split(",");			
			for(int i=0;i<parts.length;i+=2){
				if(i+1<parts.length){
					Point point = new Point();	
					point.setX(Double.parseDouble(parts[i].trim()));
					point.setY(Double.parseDouble(parts[i+1].trim()));
					polyline.addPoint(point, null, null);					
				}
				else{
					sr = Integer.parseInt(parts[i]);
				}
			}
			// Runs for both forms, so a wkid from the JSON spatialReference or from the odd
			// trailing number replaces the sr argument before the reference is attached.
			if(sr>0)
			{		
				//初始化地理坐标系	
				SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
				ISpatialReference ispatialreference = spc.createSpatialReference(sr);	
				polyline.setSpatialReferenceByRef(ispatialreference);				
			}							
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}
		return polyline;
	}
	
	/**
	 * 将字符串解析为polygon对象
	 * @param estr
	 * @param sr
	 * @return
	 */
	public static Polygon getPolygon(String estr,int sr){
		if(estr == null) throw new NullPointerException(estr);		
		// Double quotes are stripped along with spaces, unlike in the other parsers, so the JSON
		// branch hands the parser bare keys such as {rings:[[...]]}.
		estr=estr.replace(" ", "").replace("\"", "");
		Boolean isJsonStr=estr.indexOf("{")>-1;
		Polygon polygon=null;
		try {				
			String[] parts;
			if(isJsonStr){
				try{
					JSONObject jsonObj = new JSONObject(estr);
					// Each ring is added as its own part, in input order. The coordinate list is
					// then left empty for the plain-form loop below.
					polygon = new Polygon();
					JSONArray rings=jsonObj.getJSONArray("rings");
					for(int k=0;k<rings.length();k++){
						com.esri.arcgis.geometry.Ring ring=new com.esri.arcgis.geometry.Ring();
						JSONArray pts=rings.getJSONArray(k);
						for(int j=0;j<pts.length();j++){
							Point point = new Point();
							point.setX(pts.getJSONArray(j).getDouble(0));
							point.setY(pts.getJSONArray(j).getDouble(1));
							ring.addPoint(point, null, null);
						}
						polygon.addGeometry(ring, null, null);
					}
					estr=",";
					if(jsonObj.has("spatialReference")&&!jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
						JSONObject spObj=jsonObj.getJSONObject("spatialReference");
						if(spObj.has("wkid")){
							sr=spObj.getInt("wkid");
						}
					}
				}
				catch(JSONException ex){
					throw new HttpException(estr+" is not json string!");
				}
			}	
			// The plain form reaches this point with no polygon yet. The JSON form has already
			// built one and keeps it.
			if(polygon==null) polygon = new Polygon();	
			parts = estr.split(",");
			// Plain form is x1,y1,...,xn,yn[,wkid], read pairwise into the polygon's point
			// collection, with an odd final part taken as the wkid. For example, "0,0,0,1,1,1"
			// adds three points and leaves sr unchanged.
			for(int i=0;i<parts.length;i+=2){
				if(i+1<parts.length){
					Point point = new Point();
					point.setX(Double.parseDouble(parts[i].trim()));
					point.setY(Double.parseDouble(parts[i+1].trim()));					
					polygon.addPoint(point, null, null);		
				}
				else{					
					sr = Integer.parseInt(parts[i]);	
				}				
			}	
			if(sr>0)
			{	
				//初始化地理坐标系	
				SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
				ISpatialReference ispatialreference = spc.createSpatialReference(sr);	
				polygon.setSpatialReferenceByRef(ispatialreference);				
			}
			
		} catch (UnknownHostException e) {			
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}
		return polygon;
	}
	
	/**
	 * 拆解时间戳
	 * @param timeMillis
	 * @return
	 */
	public static XMLGregorianCalendar toXMLGregorianCalendar(long timeMillis){	
		// Builds a calendar in the Asia/Shanghai zone from epoch milliseconds. The instant stays
		// the same; only the field values and the recorded offset follow that zone, so 0 ms gives
		// hour 8 with an offset of +08:00.
		GregorianCalendar calendar = new GregorianCalendar();	 	
		calendar.setTimeZone( TimeZone.getTimeZone("Asia/Shanghai") );	
		calendar.setTimeInMillis(timeMillis);	
		DatatypeFactory df = null;	
		try {	  
			df = DatatypeFactory.newInstance();	 
		} catch (DatatypeConfigurationException e) {	
			e.printStackTrace();	
		}		
		return df.newXMLGregorianCalendar(calendar);	
	} 
	
	/**
	 * 创建时间参考
	 * @return
	 */
	public static TimeReference createUTCTimeReference(){
		// A new reference is built on each call, with its zone info named Asia/Shanghai. On
		// failure the exception is printed and the method returns either null or a reference whose
		// zone info was not set.
		TimeReference timeReference = null;		
		try {		
			 // 创建时间参考并设置时区信息
			 timeReference = new TimeReference();
			 ITimeZoneInfo itimezoneinfo = new TimeZoneInfo();
			 itimezoneinfo.setStandardTimeName("Asia/Shanghai");	 
			 timeReference.setTimeZoneInfoByRef(itimezoneinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeReference;
	}
	
	/**
	 * 返回符号对象
	 * @param json
	 * @return
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public static ISymbol parseSymbol(String json) throws UnknownHostException, IOException{
		ISymbol o =null;							
		String type="";		
		// All spaces are stripped before parsing, including any inside string values such as the
		// text of an esriTS symbol. Each sub-parser receives the stripped string.
		json=json.replace(" ", "");		
		try{
			JSONObject jsonObj = new JSONObject(json);
			// The type key picks the parser: esriSMS marker, esriSLS or esriCLS line, esriTS text,
			// esriSFS fill. A missing or other type leaves o null, so callers must handle a null
			// symbol.
			type=jsonObj.has("type")==true?jsonObj.getString("type"):"";			
			 //点符号
	        if (type.equalsIgnoreCase("esriSMS"))
	        {
	        	o = parseMarkerSymbol(json);
	        }
	        //线符号
	        else if (type.equalsIgnoreCase("esriSLS") || type.equalsIgnoreCase("esriCLS"))
	        {
	        	o = (ISymbol)parseLineSymbol(json);
	        }
	        //文字符号
	        else if (type.equalsIgnoreCase("esriTS"))
	        {
	        	o = parseTextSymbol(json);
	        }
	        //面符号
	        else if(type.equalsIgnoreCase("esriSFS"))
	        {
	        	o = (ISymbol)parseFillSymbol(json);
	        }
		}
		catch(JSONException ex){
			throw new HttpException(json+" is not json String!");
		}
		return o;
	}
	
	/**
	 * 解析文字符号
	 * @param json
	 * @return
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public static TextSymbol parseTextSymbol(String json) throws UnknownHostException, IOException{
		// Reads font, angle, offsets, color, text and align from an esriTS JSON object. Absent
		// keys keep the defaults set here: angle and offsets 0, size 12, empty text, and alignment
		// code 1.
		TextSymbol text =new TextSymbol();
		double angle=0;
		double xoffset=0;
		double yoffset=0;
		RgbColor color=new RgbColor();		
		StdFont font = new StdFont();
        //创建一个字形
		long fontSize = 12L;
		// Arial survives only when there is no font object at all. A font object without family
		// sets the name to an empty string.
		String family="Arial";
		String sText="";
		String algin="";
		try{
			JSONObject jsonObj = new JSONObject(json);
			//解析Font对象属性			
			if(jsonObj.has("font")){
				JSONObject fontObj=jsonObj.getJSONObject("font");
				if(fontObj.has("size")){
					try{
						String sSize=fontObj.getString("size");
						// Size must be a string such as "14px", which yields 14. A value without
						// "px" makes indexOf return -1 so substring throws, and a prefix such as
						// "10.5" fails Long.valueOf. Both cases fall back to 12.
						fontSize=Long.valueOf(sSize.substring(0,sSize.indexOf("px")));
					}
					catch(Exception ex){
						fontSize=12L;
					}
				}
				String fstyle0=fontObj.has("style")==true?fontObj.getString("style"):"";	
				String weight0=fontObj.has("weight")==true?fontObj.getString("weight"):"";
				String decoration0=fontObj.has("decoration")==true?fontObj.getString("decoration"):"";
				family=fontObj.has("family")==true?fontObj.getString("family"):"";			
				
				// The checks use contains with lower-case words, so "bold" and "bolder" both set
				// bold while "Bold" does not.
				if (weight0.contains("bold"))
				{
					((Font) font).setBold(true);
				}
				if (fstyle0.contains("italic"))
				{
					((Font) font).setItalic(true);
				}
				
                // Decorations are tested in the order Angle, Vertical, Horizontal, and each match
                // overwrites the direction. A value naming several ends with the last match, e.g.
                // "AngleVertical" gives direction 2.
                if (decoration0.contains("Angle"))
				{
                	text.setDirection(1);
				}
                if (decoration0.contains("Vertical"))
				{
                	text.setDirection(2);
				}
                if (decoration0.contains("Horizontal"))
				{
                	text.setDirection(0);
				}				
			}			
			angle=jsonObj.has("angle")==true?jsonObj.getDouble("angle"):0;
			xoffset=jsonObj.has("xoffset")==true?jsonObj.getDouble("xoffset"):0;
			yoffset=jsonObj.has("yoffset")==true?jsonObj.getDouble("yoffset"):0;
			
			//解析颜色
			if(jsonObj.has("color")){
				JSONArray colorArr=jsonObj.getJSONArray("color");
				color.setRed(colorArr.getInt(0));
				color.setGreen(colorArr.getInt(1));
				color.setBlue(colorArr.getInt(2));
				// The color array must hold four numbers. The fourth is narrowed to a byte, so 255
				// is stored as -1 and rgbColor later recovers 255 with & 0xFF. A three-element
				// array makes getInt(3) throw JSONException, which is reported as HttpException;
				// the other symbol parsers share this rule.
				color.setTransparency(Integer.valueOf(colorArr.getInt(3)).byteValue());
			}
			sText=jsonObj.has("text")==true?jsonObj.getString("text"):"";
			algin=jsonObj.has("align")==true?jsonObj.getString("align"):"";
			((Font) font).setSize(fontSize);
			((Font) font).setName(family) ;
			text.setFont((Font) font);
			text.setAngle(angle);
	        text.setText(sText);
	        text.setXOffset(xoffset);
	        text.setYOffset(yoffset);
	        text.setColor(color);
	        // Alignment words are mapped by getHorizontalAlignmentByStr, which returns code 1 when
	        // align is absent.
	        text.setHorizontalAlignment(getHorizontalAlignmentByStr(algin));
		}
		catch(JSONException ex){
			throw new HttpException(json+" is not json String!");
		}
		return text;
	}
	
	/**
	 * 解析点符号
	 * @param json
	 * @return
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public static SimpleMarkerSymbol parseMarkerSymbol(String json) throws UnknownHostException, IOException{
		// Builds a simple marker from an esriSMS JSON object. Size defaults to 12, angle and
		// offsets to 0, and style to code 0. The outline is switched on only when an outline
		// object is present, with its width defaulting to 1.
		SimpleMarkerSymbol marker = new SimpleMarkerSymbol();
		double angle=0;
		double xoffset=0;
		double yoffset=0;
		double size=12;
		int style=0;
		RgbColor color=new RgbColor();
		RgbColor lineColor=new RgbColor();
		double lineSize=1;		
		
		try{
			JSONObject jsonObj = new JSONObject(json);
			//解析轮廓边符号
			if(jsonObj.has("outline")){
				marker.setOutline(true);
				JSONObject lineObj=jsonObj.getJSONObject("outline");
				if(lineObj.has("color")){
					JSONArray colorArr=lineObj.getJSONArray("color");
					lineColor.setRed(colorArr.getInt(0));
					lineColor.setGreen(colorArr.getInt(1));
					lineColor.setBlue(colorArr.getInt(2));
					lineColor.setTransparency(Integer.valueOf(colorArr.getInt(3)).byteValue());
				}				
				lineSize=lineObj.has("width")==true?lineObj.getDouble("width"):1;
				marker.setOutlineColor(lineColor);
				marker.setOutlineSize(lineSize);
			}
			
			angle=jsonObj.has("angle")==true?jsonObj.getDouble("angle"):0;
			size=jsonObj.has("size")==true?jsonObj.getDouble("size"):12;
			xoffset=jsonObj.has("xoffset")==true?jsonObj.getDouble("xoffset"):0;
			yoffset=jsonObj.has("yoffset")==true?jsonObj.getDouble("yoffset"):0;
			//解析颜色
			if(jsonObj.has("color")){
				JSONArray colorArr=jsonObj.getJSONArray("color");
				color.setRed(colorArr.getInt(0));
				color.setGreen(colorArr.getInt(1));
				color.setBlue(colorArr.getInt(2));
				color.setTransparency(Integer.valueOf(colorArr.getInt(3)).byteValue());
			}	
			
			if(jsonObj.has("style")){
				//解析码符号的图标。
				String sStyle=jsonObj.getString("style");
				//1、StyleSquare（正方形）
				//2、StyleCross：（十字星）
				//3、StyleX:（X号）　
				//4、StyleDiamond：(钻石状）
				//0、StyleCircle：默认的（圆形）
				if(sStyle.equalsIgnoreCase("esriSMSCircle"))
			       {
			            style = 0;
			       }
			        //方形
			        else if (sStyle.equalsIgnoreCase("esriSMSSquare"))
			        {
			            style = 1;
			        }
			        //十字星
			        else if (sStyle.equalsIgnoreCase("esriSMSCross"))
			        {
			            style = 2;
			        }
			        //钻石状
			        else if (sStyle.equalsIgnoreCase("esriSMSDiamond"))
			        {
			            style = 4;
			        }
			        //X号
			        else if (sStyle.equalsIgnoreCase("esriSMSX"))
			        {
			            style = 3;
			        }
			}	
			marker.setAngle(angle);
			marker.setSize(size);
			marker.setXOffset(xoffset);
			marker.setYOffset(yoffset);
			marker.setColor(color);
		
			// style still holds 0 unless one of the listed names matched, so an unrecognised style
			// name is given the circle code.
			marker.setStyle(style);
		}
		catch(JSONException ex){
			throw new HttpException(json+" is not json String!");
		}
		return marker;
	}
	
	/**
	 * 解析面符号
	 * @param json
	 * @return
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public static IFillSymbol parseFillSymbol(String json) throws UnknownHostException, IOException{
		// Builds a simple fill from an esriSFS JSON object. Style defaults to 1, the same code
		// given to esriSFSHollow and esriSFSNull.
		SimpleFillSymbol fill = new SimpleFillSymbol();
		int style=1;
		RgbColor color=new RgbColor();
		try{
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.has("outline")){
				// The outline object is re-serialised with getString and parsed by
				// parseLineSymbol, so it follows the line-symbol defaults and fails the same way
				// on bad input.
				ILineSymbol line  = parseLineSymbol(jsonObj.getString("outline"));		
				fill.setOutline(line);
			}			
			
			if(jsonObj.has("color")){
				//解析颜色
				JSONArray colorArr=jsonObj.getJSONArray("color");
				color.setRed(colorArr.getInt(0));
				color.setGreen(colorArr.getInt(1));
				color.setBlue(colorArr.getInt(2));
				color.setTransparency(Integer.valueOf(colorArr.getInt(3)).byteValue());
			}		
			if(jsonObj.has("style")){
				//解析面符号的填充样式。
				String sStyle=jsonObj.getString("style");
				if(sStyle.equalsIgnoreCase("esriSFSSolid"))
			    {
			    	style=0;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSBackwardDiagonal"))
			    {
			    	style=5;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSCross"))
			    {
			    	style=6;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSDiagonalCross"))
			    {
			    	style=7;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSForwardDiagonal"))
			    {
			    	style=4;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSHollow"))
			    {
			    	style=1;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSHorizontal"))
			    {
			    	style=2;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSNull"))
			    {
			    	style=1;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSFSVertical"))
			    {
			    	style=3;
			    }
			}
			
			// When no color key is given, a new RgbColor with its initial values is set.
			fill.setColor(color);
			fill.setStyle(style);
		}
		catch(JSONException ex){
			throw new HttpException(json+" is not json String!");
		}
		return fill;
	}
	
	/**
	 * 解析线符号
	 * @param json
	 * @return
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public static ILineSymbol parseLineSymbol(String json) throws UnknownHostException, IOException{
		// Builds a simple line from an esriSLS or esriCLS JSON object. Width defaults to 0 and
		// style to 1, the code also given to esriSLSDash, so a line without a style, or with an
		// unknown style name, gets the dash code.
		SimpleLineSymbol line = new SimpleLineSymbol();
		double size=0;
		int style=1;
		RgbColor color=new RgbColor();
		try{
			JSONObject jsonObj = new JSONObject(json);
			//解析线符号的宽度
			if(jsonObj.has("width")){
				size=jsonObj.getDouble("width");
			}
			if(jsonObj.has("color")){
				//解析颜色
				JSONArray colorArr=jsonObj.getJSONArray("color");
				color.setRed(colorArr.getInt(0));
				color.setGreen(colorArr.getInt(1));
				color.setBlue(colorArr.getInt(2));
				color.setTransparency(Integer.valueOf(colorArr.getInt(3)).byteValue());
			}	
			if(jsonObj.has("style")){
				//解析线符号的线型式样。
				String sStyle=jsonObj.getString("style");
				if(sStyle.equalsIgnoreCase("esriSLSSolid"))
			    {
			    	style=0;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSLSDash"))
			    {
			    	style=1;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSLSDashDot"))
			    {
			    	style=3;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSLSDashDotDot"))
			    {
			    	style=4;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSLSDot"))
			    {
			    	style=2;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSLSInsideFrame"))
			    {
			    	style=6;
			    }
			    else if (sStyle.equalsIgnoreCase("esriSLSNull"))
			    {
			    	style=5;
			    }
			}
			line.setWidth(size);
			line.setColor(color);
			line.setStyle(style);
		}
		catch(JSONException ex){
			throw new HttpException(json+" is not json String!");
		}
		return line;
	}
	
	/**
	 * 根据字符串获取符号对齐方式
	 * @param algin
	 * @return
	 */
	private static int getHorizontalAlignmentByStr(String algin){
		// Checks run in the order middle, left, right using contains: "left" gives 0, "right"
		// gives 2, and "middle", an empty string or any other text gives 1.
		if(algin.contains("middle")){
			return 1;
		}
		else if(algin.contains("left")){
			return 0;
		}
		else if(algin.contains("right")){
			return 2;
		}
		return 1;
	}
	
	/**
	 * 转换为时间值
	 * @param param
	 * @return
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public static ITimeValue parseTimeValue(String param) throws UnknownHostException, IOException{
		// Input is one epoch-millisecond value or a start,end pair: "1000" gives a TimeInstant and
		// "1000,2000" a TimeExtent. Parts beyond the second are ignored, and a non-numeric part
		// throws NumberFormatException. Null or blank input returns null.
		if(isEmpty(param)){
			return null;
		}
		XMLGregorianCalendar startCalendar=null;
		String[] parts = param.split(",");
		if(parts.length<2){//单个时间值
			startCalendar=toXMLGregorianCalendar(Long.parseLong(parts[0])); 
			TimeInstant timeInstant=new TimeInstant();
			ITime time=new Time();
			time.setFromObject(startCalendar);
			timeInstant.setTime(time);
			// Each result gets its own reference from createUTCTimeReference, whose zone info is
			// named Asia/Shanghai, the same zone toXMLGregorianCalendar uses for the calendar.
			timeInstant.setTimeReferenceByRef(createUTCTimeReference());
			return timeInstant;
		}
		else{//多时间
			XMLGregorianCalendar endCalendar=null;
			startCalendar=toXMLGregorianCalendar(Long.parseLong(parts[0])); 
			endCalendar=toXMLGregorianCalendar(Long.parseLong(parts[1])); 
			TimeExtent timeExtent=new TimeExtent();
			ITime time=new Time();
			time.setFromObject(startCalendar);
			timeExtent.setStartTime(time);
			time.setFromObject(endCalendar);
			timeExtent.setEndTime(time); 
			timeExtent.setTimeReferenceByRef(createUTCTimeReference());
			return timeExtent;
		}
	}
	
	/**
	 * 根据图层id获取图层信息
	 * @param infos
	 * @param layerId
	 * @return
	 * @throws AutomationException 
	 * @throws IOException 
	 */
	public static IMapLayerInfo getLayerInfoById(IMapLayerInfos infos,int layerId) throws AutomationException, IOException
	{
		// A linear scan returns the first layer whose ID equals layerId. Null infos, an empty list
		// or no match all return null.
		IMapLayerInfo mapLayerInfo=null;
		if(infos!=null&&infos.getCount()>=1)
		{
			for(int i=0; i < infos.getCount();i++)
			{
				mapLayerInfo = infos.getElement(i);
				if( mapLayerInfo.getID() == layerId )
				{
					return mapLayerInfo;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据表字段名取别名,默认为字段原始名
	 * @param fname
	 * @param li
	 * @return
	 * @throws AutomationException 
	 * @throws IOException 
	 */
	public static String getFieldAlias(String fname,IMapTableInfo li) throws AutomationException, IOException
	{
		// Returns fname itself when the table has no such field or its fields are unavailable, and
		// returns null only when fname or li is null. Matching is case-insensitive through
		// getFieldIndex.
		if(fname!=null&&li!=null)
		{
			String aliasName = fname;
			IFields fields=getMapTableFields(li);
			int i = getFieldIndex(fields,fname);
			if( i >= 0 ){
				aliasName = fields.getField(i).getAliasName();
			}
			return aliasName;
		}
		return null;
	}
	
	/**
	 * 获取表的Field
	 * @param mti
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 */
	public static IFields getMapTableFields(IMapTableInfo mti) throws AutomationException, IOException
    {
		// IMapLayerInfo is tested first, so an object implementing both interfaces is read as a
		// layer. Any other IMapTableInfo yields null.
		if(mti==null)
    	{
    		return null;
    	}
    	if(mti instanceof IMapLayerInfo)
    	{
    		IFields fields = ((IMapLayerInfo)mti).getFields();	
    		return fields;
    	}
    	if(mti instanceof IStandaloneTableInfo)
    	{
    		IFields fields = ((IStandaloneTableInfo)mti).getFields();	
    		return fields;
    	}
    	return null;
    }
	
	/**
	 * 根据字段名提取字段IFields
	 * @param flds
	 * @param field
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 */
	public static int getFieldIndex(IFields flds,String field) throws AutomationException, IOException
	{
		// Returns the index of the first field whose name equals field ignoring case, e.g.
		// "objectid" finds "OBJECTID". Null arguments or no match give -1.
		if(flds!=null&&field!=null)
		{
			for(int i=0;i < flds.getFieldCount();i++)			
			{
				if( field.equalsIgnoreCase(flds.getField(i).getName()) ) return i;
			}	
			return -1;
		}
		return -1;
	}
	
	/**
	 * Copies an ArcObjects geometry into the response types by its type code: 1 point, 2
	 * multipoint, 3 polyline, 4 polygon, 5 envelope, each carrying its converted spatial
	 * reference. Null input or any other type returns null. Each branch casts g to the concrete
	 * ArcObjects class, which throws ClassCastException if g is not that class.
	 */
	public static Geometry toGeometryResponse(IGeometry g) throws AutomationException, IOException{
		if(g==null){
			return null;
		}
		int GeometryType = g.getGeometryType();
		
		if(GeometryType==1){
			com.zenbetia.server.response.geometry.Point pt=new com.zenbetia.server.response.geometry.Point();
			Point p = (Point)g;
			pt.setX(p.getX());
			pt.setY(p.getY());
			SpatialReference sp=getSpatialReference(p.getSpatialReference());
			pt.setSpatialReference(sp);
			return pt;
		}
		else if(GeometryType==2){
			Multipoint pt=new Multipoint();
			// Multipoint members are read with getGeometry and cast to Point. Only x and y are
			// copied, and the spatial reference is set once on the container.
			com.esri.arcgis.geometry.Multipoint p = (com.esri.arcgis.geometry.Multipoint)g;
			List<com.zenbetia.server.response.geometry.Point> listPnts=new ArrayList<com.zenbetia.server.response.geometry.Point>();
			for ( int i=0; i<p.getPointCount(); i++ )
			{
				Point pp = (Point)p.getGeometry(i);
				com.zenbetia.server.response.geometry.Point addP=new com.zenbetia.server.response.geometry.Point();
				addP.setX(pp.getX());
				addP.setY(pp.getY());
				listPnts.add(addP);
			}
			pt.setPoints(listPnts);
			SpatialReference sp=getSpatialReference(p.getSpatialReference());
			pt.setSpatialReference(sp);
			return pt;
		}
        else if (GeometryType==3)
        {
        	com.zenbetia.server.response.geometry.Polyline pl=new com.zenbetia.server.response.geometry.Polyline();
        	Polyline p = (Polyline)g;
        	// Each part of the polyline becomes one response Path with its vertices in order. A
        	// two-part line with 3 and 2 vertices yields two paths of 3 and 2 points.
        	IGeometryCollection igc=(IGeometryCollection)g;
        	List<Path> pathArray=new ArrayList<Path>();
            for ( int i=0; i<igc.getGeometryCount(); i++ )
            {
                List<com.zenbetia.server.response.geometry.Point> listPnts=new ArrayList<com.zenbetia.server.response.geometry.Point>();
                com.esri.arcgis.geometry.Path ppath = (com.esri.arcgis.geometry.Path)p.getGeometry(i);
                for ( int j=0; j<ppath.getPointCount(); j++ )
                {
                    IPoint ppnt = ppath.getPoint(j);
                    com.zenbetia.server.response.geometry.Point pt=new com.zenbetia.server.response.geometry.Point();
                    pt.setX(ppnt.getX());
                    pt.setY(ppnt.getY());
                    listPnts.add(pt);
                }
                Path path=new Path();
                path.setPointArray(listPnts);
                pathArray.add(path);
            }
            pl.setPaths(pathArray);
            SpatialReference sp=getSpatialReference(p.getSpatialReference());
            pl.setSpatialReference(sp);
            return pl;
        }
        else if (GeometryType==4)
        {
        	com.zenbetia.server.response.geometry.Polygon pg=new com.zenbetia.server.response.geometry.Polygon();
        	Polygon p=(Polygon)g;
        	// Rings are copied part by part in the same way as polyline paths, taking each ring's
        	// vertices in the order that getPoint reports them.
        	IGeometryCollection igc=(IGeometryCollection)g;
        	List<Ring> pathRing=new ArrayList<Ring>();
            for ( int i=0; i<igc.getGeometryCount(); i++ )
            {
                List<com.zenbetia.server.response.geometry.Point> listPnts=new ArrayList<com.zenbetia.server.response.geometry.Point>();
                com.esri.arcgis.geometry.Ring pRing = (com.esri.arcgis.geometry.Ring)p.getGeometry(i);
                for ( int j=0; j<pRing.getPointCount(); j++ )
                {
                    IPoint ppnt = pRing.getPoint(j);
                    com.zenbetia.server.response.geometry.Point pt=new com.zenbetia.server.response.geometry.Point();
                    pt.setX(ppnt.getX());
                    pt.setY(ppnt.getY());
                    listPnts.add(pt);
                }
                Ring ring=new Ring();
                ring.setPointArray(listPnts);
                pathRing.add(ring);
            }
            pg.setRings(pathRing);
            SpatialReference sp=getSpatialReference(p.getSpatialReference());
            pg.setSpatialReference(sp);
            return pg;
        }
        else if (GeometryType==5)
        {
        	com.zenbetia.server.response.geometry.Envelope pt=new com.zenbetia.server.response.geometry.Envelope();
        	Envelope env=(Envelope)g;
        	pt.xmin=env.getXMin();
        	pt.xmax=env.getXMax();
        	pt.ymin=env.getYMin();
        	pt.ymax=env.getYMax();
        	pt.spatialReference = getSpatialReference(env.getSpatialReference());
            return pt;
        }
		return null;
	}
	
	/**
	 * Copies brightness, contrast, transparency, the scale flag, the source id and the labels from
	 * the drawing description, but takes the renderer from the layer argument. Only simple,
	 * unique-value and class-breaks renderers are converted; any other kind leaves the renderer
	 * unset. pGeoFeatureLayer must be non-null whenever flDesc is.
	 */
	public static FeatureLayerDrawingDescription toFeatureLayerDrawingDes(com.esri.arcgis.carto.FeatureLayerDrawingDescription flDesc,
			IGeoFeatureLayer pGeoFeatureLayer) throws AutomationException, IOException {
		if(flDesc==null){
			return null;
		}
		
		FeatureLayerDrawingDescription retDesc=new FeatureLayerDrawingDescription();
		retDesc.setBrightness(flDesc.getBrightness());
		retDesc.setContrast(flDesc.getContrast());
		retDesc.setLabelingDescription(toLabelingDesc(flDesc.getLabelingDescription()));
		retDesc.setTransparency(flDesc.getTransparency());
		retDesc.setScaleSymbols(flDesc.isScaleSymbols());
		retDesc.setSourceLayerID(flDesc.getSourceLayerID());
		IFeatureRenderer sRender=pGeoFeatureLayer.getRenderer();
		if((Object)sRender instanceof SimpleRenderer){
			retDesc.setFeatureRenderer(toSimpleRenderer((SimpleRenderer)(Object)sRender));
		}
		else if((Object)sRender instanceof UniqueValueRenderer){
			retDesc.setFeatureRenderer(toUniqueValueRenderer((UniqueValueRenderer)(Object)sRender));
		}
		else if((Object)sRender instanceof ClassBreaksRenderer){
			retDesc.setFeatureRenderer(toClassBreaksRenderer((ClassBreaksRenderer)(Object)sRender));
		}
		
		return retDesc;
	}
	
	public static LabelingDescription toLabelingDesc(ILabelingDescription sR) throws AutomationException, IOException{
		// A null description returns null. Otherwise each label class is copied in order with its
		// expression, scale range and symbol, plus a placement type for polygon placement only.
		LabelingDescription retDesc = new LabelingDescription();
		ArrayOfLabelClassDescription arrClass=new ArrayOfLabelClassDescription();
		if(sR==null){
			return null;
		}
		ILabelClassDescriptions lclassDesc=sR.getLabelClassDescriptions();
		for(int i=0;i<lclassDesc.getCount();i++){
			ILabelClassDescription aDesc=lclassDesc.getElement(i);
			LabelClassDescription oDesc=new LabelClassDescription();
			oDesc.setLabelExpression(aDesc.getLabelExpression());
			oDesc.setMaximumScale(aDesc.getMaximumScale());
			oDesc.setMinimumScale(aDesc.getMinimumScale());
			ILabelPlacementDescription sl=aDesc.getLabelPlacementDescription();
			if ((Object)sl instanceof PolygonLabelPlacementDescription){
				com.esri.schemas.arcgis._10.PolygonLabelPlacementDescription t=new com.esri.schemas.arcgis._10.PolygonLabelPlacementDescription();
				t.setType(toEsriServerPolygonLabelPlacementType(((PolygonLabelPlacementDescription)(Object)sl).getType()));
				oDesc.setLabelPlacementDescription(t);
			}
			// toSymbol returns a SimpleTextSymbol only for a TextSymbol. Any other non-null result
			// makes this cast throw ClassCastException, while a null result is stored as is.
			oDesc.setSymbol((SimpleTextSymbol)(Object)toSymbol((ISymbol)aDesc.getSymbol()));
			arrClass.getLabelClassDescription().add(oDesc);
		}
		retDesc.setLabelClassDescriptions(arrClass);
		return retDesc;
	}
	
	public static EsriServerPolygonLabelPlacementType toEsriServerPolygonLabelPlacementType(int type){
		return EsriServerPolygonLabelPlacementType.ESRI_SERVER_POLYGON_PLACEMENT_ALWAYS_HORIZONTAL;
	}

	/**
	 * Copies description, label, rotation and transparency fields and the converted symbol; the
	 * rotation code goes through toEsriRotationType. A null renderer returns null.
	 */
	public static com.esri.schemas.arcgis._10.SimpleRenderer toSimpleRenderer(SimpleRenderer sR) throws AutomationException, IOException {		
		com.esri.schemas.arcgis._10.SimpleRenderer retSr = new com.esri.schemas.arcgis._10.SimpleRenderer();
		if(sR==null){
			return null;
		}
		retSr.setDescription(sR.getDescription());
		retSr.setLabel(sR.getLabel());
		
		retSr.setRotationField(sR.getRotationField());
		retSr.setTransparencyField(sR.getTransparencyField());
		retSr.setRotationType(toEsriRotationType(sR.getRotationType()));
		retSr.setSymbol(toSymbol(sR.getSymbol()));
		return retSr;
	}
	
	public static com.esri.schemas.arcgis._10.UniqueValueRenderer toUniqueValueRenderer(UniqueValueRenderer sR) throws AutomationException, IOException {		
		com.esri.schemas.arcgis._10.UniqueValueRenderer retSr = new com.esri.schemas.arcgis._10.UniqueValueRenderer();
		if(sR==null){
			return null;
		}

		retSr.setDefaultLabel(sR.getDefaultLabel());
		retSr.setDefaultSymbol(toSymbol(sR.getDefaultSymbol()));
		// At most three fields are copied, into Field1 to Field3 by position. A renderer with one
		// field leaves Field2 and Field3 unset.
		for(int i=0;i<sR.getFieldCount()&&i<3;i++){
			if(i==0){
				retSr.setField1(sR.getField(0));
			}
			if(i==1){
				retSr.setField2(sR.getField(1));
			}
			if(i==2){
				retSr.setField3(sR.getField(2));
			}
		}
		retSr.setFieldDelimiter(sR.getFieldDelimiter());
		retSr.setRotationField(sR.getRotationField());
		retSr.setRotationType(toEsriRotationType(sR.getRotationType()));
		retSr.setTransparencyField(sR.getTransparencyField());
		ArrayOfUniqueValueInfo arrValue=new ArrayOfUniqueValueInfo();
		// Each value string keys its own description, label and symbol lookups, and the infos keep
		// the renderer's value order.
		for(int i=0;i<sR.getValueCount();i++){
			String in=sR.getValue(i);
			UniqueValueInfo aInfo=new UniqueValueInfo();
			aInfo.setDescription(sR.getDescription(in));
			aInfo.setLabel(sR.getLabel(in));
			aInfo.setSymbol(toSymbol(sR.getSymbol(in)));
			aInfo.setValue(in);
			arrValue.getUniqueValueInfo().add(aInfo);
		}		
		retSr.setUniqueValueInfos(arrValue);
		
		return retSr;
	}
	
	public static com.esri.schemas.arcgis._10.ClassBreaksRenderer toClassBreaksRenderer(ClassBreaksRenderer sR) throws AutomationException, IOException {		
		if(sR==null){
			return null;
		}
		com.esri.schemas.arcgis._10.ClassBreaksRenderer retSr = new com.esri.schemas.arcgis._10.ClassBreaksRenderer();

		// The background symbol from toSymbol must be a FillSymbol or null; otherwise this cast
		// throws ClassCastException.
		retSr.setBackgroundSymbol((FillSymbol)(Object)toSymbol((ISymbol)sR.getBackgroundSymbol()));
		retSr.setField(sR.getField());
		// The renderer's minimum break is copied once as the minimum value. Each class then stores
		// only its own break as its maximum, e.g. breaks 10 and 20 give two infos with maxima 10
		// and 20.
		retSr.setMinimumValue(sR.getMinimumBreak());
		retSr.setNormalizationField(sR.getNormalizationField());
		retSr.setNormalizationTotal(sR.getNormalizationTotal());
		retSr.setNormalizationType(toEsriNormalizationType(sR.getNormalizationType()));
		retSr.setRotationField(sR.getRotationField());
		retSr.setRotationType(toEsriRotationType(sR.getRotationType()));
		ArrayOfClassBreakInfo arrValue=new ArrayOfClassBreakInfo();
		for(int i=0;i<sR.getBreakCount();i++){
			ClassBreakInfo aInfo=new ClassBreakInfo();
			aInfo.setClassMaximumValue(sR.getBreak(i));
			aInfo.setDescription(sR.getDescription(i));
			aInfo.setLabel(sR.getLabel(i));
			aInfo.setSymbol(toSymbol(sR.getSymbol(i)));
			
			arrValue.getClassBreakInfo().add(aInfo);
		}		
		retSr.setClassBreakInfos(arrValue);
		
		return retSr;
	}
	
	/**
	 * Code 1 maps to arithmetic rotation; every other code, including 0, maps to geographic.
	 */
	public static EsriRotationType toEsriRotationType(int i){
		if(i==1){
			return EsriRotationType.ESRI_ROTATE_SYMBOL_ARITHMETIC;
		}
		return EsriRotationType.ESRI_ROTATE_SYMBOL_GEOGRAPHIC;
	}
	
	/**
	 * Codes 0 to 3 map to field, log, percent of total and area; any other code maps to no
	 * normalisation.
	 */
	public static EsriNormalizationType toEsriNormalizationType(int e){
		if(3==e){
			return EsriNormalizationType.ESRI_NORMALIZE_BY_AREA;
		}
		else if(0==e){
			return EsriNormalizationType.ESRI_NORMALIZE_BY_FIELD;
		}
		else if(1==e){
			return EsriNormalizationType.ESRI_NORMALIZE_BY_LOG;
		}
		else if(2==e){
			return EsriNormalizationType.ESRI_NORMALIZE_BY_PERCENT_OF_TOTAL;
		}
		else {
			return EsriNormalizationType.ESRI_NORMALIZE_BY_NOTHING;
		}
	}
	
	/**
	 * Only RgbColor instances are converted. Null and every other color model return null, so
	 * callers may receive a null color.
	 */
	public static Color toColor(IColor c) throws AutomationException, IOException
	{
		if(c==null){
			return null;
		}
		if (c instanceof RgbColor)
	    {
	        return rgbColor((RgbColor)c);
	    }
	    return null;
	}
	
	public static Color rgbColor(RgbColor c) throws AutomationException, IOException
    {
		if(c==null){
			return null;
		}
    	com.esri.schemas.arcgis._10.RgbColor rC=new com.esri.schemas.arcgis._10.RgbColor();
    	// Transparency is a signed byte, and masking with 0xFF restores the range 0 to 255, e.g.
    	// -1 becomes 255. This undoes the narrowing done when symbols are parsed.
    	rC.setAlphaValue((short)(c.getTransparency() & 0xFF));
    	rC.setBlue((short)c.getBlue());
        rC.setGreen((short)c.getGreen());
        rC.setRed((short)c.getRed());
        rC.setUseWindowsDithering(c.isUseWindowsDithering());
        return rC;
    }
	
	/**
	 * Reverses the marker style codes set by parseMarkerSymbol. An unknown code returns null
	 * rather than a default.
	 */
	public static EsriSimpleMarkerStyle toEsriSimpleMarkerStyle(int e){
		if(e==0){
			return EsriSimpleMarkerStyle.ESRI_SMS_CIRCLE;
		}
		else if(e==2){
			return EsriSimpleMarkerStyle.ESRI_SMS_CROSS;
		}
		else if(e==4){
			return EsriSimpleMarkerStyle.ESRI_SMS_DIAMOND;
		}
		else if(e==1){
			return EsriSimpleMarkerStyle.ESRI_SMS_SQUARE;
		}
		else if(e==3){
			return EsriSimpleMarkerStyle.ESRI_SMSX;
		}
		return null;
	}
	
	/**
	 * Codes follow parseLineSymbol's mapping. Code 5 and any unlisted code fall through to NULL.
	 */
	public static EsriSimpleLineStyle toEsriSimpleLineStyle(int e){
		if(e==1){
			return EsriSimpleLineStyle.ESRI_SLS_DASH;
		}
		else if(e==3){
			return EsriSimpleLineStyle.ESRI_SLS_DASH_DOT;
		}
		else if(e==4){
			return EsriSimpleLineStyle.ESRI_SLS_DASH_DOT_DOT;
		}
		else if(e==2){
			return EsriSimpleLineStyle.ESRI_SLS_DOT;
		}
		else if(e==6){
			return EsriSimpleLineStyle.ESRI_SLS_INSIDE_FRAME;
		}
		else if(e==0){
			return EsriSimpleLineStyle.ESRI_SLS_SOLID;
		}
		else if(e==1){
			return EsriSimpleLineStyle.ESRI_SLS_DASH;
		}
		else if(e==1){
			return EsriSimpleLineStyle.ESRI_SLS_DASH;
		}
		return EsriSimpleLineStyle.ESRI_SLS_NULL;
	}
	
	/**
	 * Codes follow parseFillSymbol's mapping. Code 1 and any unlisted code return NULL, so fills
	 * parsed from esriSFSHollow come back as NULL.
	 */
	public static EsriSimpleFillStyle toEsriSimpleFillStyle(int e){
		if(e==5){
			return EsriSimpleFillStyle.ESRI_SFS_BACKWARD_DIAGONAL;
		}
		else if(e==6){
			return EsriSimpleFillStyle.ESRI_SFS_CROSS;
		}
		else if(e==7){
			return EsriSimpleFillStyle.ESRI_SFS_DIAGONAL_CROSS;
		}
		else if(e==4){
			return EsriSimpleFillStyle.ESRI_SFS_FORWARD_DIAGONAL;
		}
		else if(e==2){
			return EsriSimpleFillStyle.ESRI_SFS_HORIZONTAL;
		}
		else if(e==0){
			return EsriSimpleFillStyle.ESRI_SFS_SOLID;
		}
		else if(e==3){
			return EsriSimpleFillStyle.ESRI_SFS_VERTICAL;
		}
		return EsriSimpleFillStyle.ESRI_SFS_NULL;
	}
	
	/**
	 * Converts by testing interfaces in a fixed order: simple marker, line and fill, then
	 * multi-layer marker, picture fill and text. When an object implements more than one, the
	 * first match wins. An unsupported symbol type returns null.
	 */
	public static Symbol toSymbol(ISymbol sym) throws AutomationException, IOException
	{
		if(sym==null){
			return null;
		}
		try{
			if (sym instanceof ISimpleMarkerSymbol)
			{	
				com.esri.schemas.arcgis._10.SimpleMarkerSymbol sRet=new com.esri.schemas.arcgis._10.SimpleMarkerSymbol();
				ISimpleMarkerSymbol s=(ISimpleMarkerSymbol)sym;
				
				sRet.setAngle(s.getAngle());
				sRet.setColor(toColor(s.getColor()));
				sRet.setOutlineSize(s.getOutlineSize());
				sRet.setSize(s.getSize());
				sRet.setXOffset(s.getXOffset());
				sRet.setYOffset(s.getYOffset());
				sRet.setOutline(s.isOutline());
				sRet.setStyle(toEsriSimpleMarkerStyle(s.getStyle()));	
				return sRet;
			}
			else if (sym instanceof ISimpleLineSymbol)
			{
				com.esri.schemas.arcgis._10.SimpleLineSymbol sRet=new com.esri.schemas.arcgis._10.SimpleLineSymbol();
				ISimpleLineSymbol s=(ISimpleLineSymbol)sym;
				
				sRet.setWidth(s.getWidth());
				sRet.setColor(toColor(s.getColor()));
				sRet.setStyle(toEsriSimpleLineStyle(s.getStyle()));	
				return sRet;
			}
			else if (sym instanceof ISimpleFillSymbol)
			{
				com.esri.schemas.arcgis._10.SimpleFillSymbol sRet=new com.esri.schemas.arcgis._10.SimpleFillSymbol();
				ISimpleFillSymbol s=(ISimpleFillSymbol)sym;
				
				sRet.setOutline((LineSymbol)(Object)toSymbol((ISymbol)s.getOutline()));
				sRet.setColor(toColor(s.getColor()));
				sRet.setStyle(toEsriSimpleFillStyle(s.getStyle()));	
				return sRet;
			}
			 else if (sym instanceof IMultiLayerMarkerSymbol) { 
				    IMultiLayerMarkerSymbol pMMarkerSymbol = (IMultiLayerMarkerSymbol)sym; 
				    if (pMMarkerSymbol        == null)
				    {
				     	return null;
				    }

				    // Only layer 0 of a multi-layer marker is used, rasterised into a picture
				    // marker, and other layers are ignored. If that layer is neither a picture nor
				    // a character marker, control leaves this branch and the checks below test the
				    // multi-layer symbol itself.
				    IMarkerSymbol pMarkerSymbol = pMMarkerSymbol.getLayer(0); 
				    if (pMarkerSymbol instanceof IPictureMarkerSymbol)
				    {
				    	// The double cast passes the interface reference to the overload that
				    	// takes the concrete PictureMarkerSymbol. A ClassCastException here is
				    	// caught below and yields null.
				    	PictureMarkerSymbol s=(PictureMarkerSymbol)(Object)pMarkerSymbol;
				    	return toPictureMarkerSymbol(s);
				    }
				    else if (pMarkerSymbol instanceof ICharacterMarkerSymbol)
				    {
				    	ICharacterMarkerSymbol s=(ICharacterMarkerSymbol)pMarkerSymbol;
				    	return toPictureMarkerSymbol(s);
				    }
			 }
			 // Picture fills copy angle, colors, scales and the picture's width, height and bytes
			 // from ImageConverter, then recurse through toSymbol for the outline.
			 if (sym instanceof IPictureFillSymbol)
				{		
					PictureFillSymbol sRet=new PictureFillSymbol();
					IPictureFillSymbol s=(IPictureFillSymbol)sym;
					
					sRet.setAngle(s.getAngle());
					sRet.setColor(toColor(s.getColor()));
					sRet.setXScale(s.getXScale());
					sRet.setYScale(s.getYScale());
					sRet.setBgColor(toColor(s.getBackgroundColor()));
					sRet.setBitmapTransColor(toColor(s.getBitmapTransparencyColor()));
					sRet.setXScale(s.getXScale());
					sRet.setYScale(s.getYScale());
					if(s.getPicture()!=null){
						sRet.setWidth((double)s.getPicture().getWidth());
						s.getPicture();
						sRet.setPictureUri("getHandle");
						Image image = s.getPicture().toImage();
						sRet.setPicture(ImageConverter.convertToBytes(image));
						sRet.setHeight((double)s.getPicture().getHeight());
					}
					sRet.setOutline((LineSymbol)(Object)toSymbol((ISymbol)s.getOutline()));				
					return sRet;
				}
			 else if ((Object)sym instanceof TextSymbol)
				{
					// This branch tests the concrete TextSymbol class but reads the symbol through
					// ISimpleTextSymbol. Decoration and style are always written as NONE and
					// NORMAL, and weight goes through toEsriFontWeight.
					SimpleTextSymbol sRet=new SimpleTextSymbol();
					ISimpleTextSymbol s=(ISimpleTextSymbol)sym;
					
					sRet.setAngle(s.getAngle());
					sRet.setColor(toColor(s.getColor()));
					sRet.setSize(s.getSize());
					sRet.setXOffset(s.getXOffset());
					sRet.setYOffset(s.getYOffset());
					sRet.setRightToLeft(s.isRightToLeft());
					sRet.setFontFamilyName(s.getFont().getName());
					sRet.setFontWeight(toEsriFontWeight(s.getFont().getWeight()));
					sRet.setHorizontalAlignment(toEsriSimpleTextHorizontalAlignment(s.getHorizontalAlignment()));
					sRet.setVerticalAlignment(toEsriSimpleTextVerticalAlignment(s.getVerticalAlignment()));
					sRet.setFontDecoration(EsriFontDecoration.NONE);
					sRet.setFontStyle(EsriFontStyle.NORMAL);
					return sRet;
				}
		}
		catch(Exception e){
			// A failure anywhere in the conversion, including in nested toColor or toSymbol calls,
			// returns null instead of propagating.
			return null;
		}
		return null;
	}
	
	/**
	 * Rasterises a picture marker into PNG bytes at a size enlarged by a third with integer
	 * division: 12 becomes 16 and 7 becomes 9. The reported size stays the original getSize(),
	 * while width and height are those of the enlarged image.
	 */
	public static com.esri.schemas.arcgis._10.PictureMarkerSymbol toPictureMarkerSymbol(PictureMarkerSymbol s) throws AutomationException, IOException{
		com.esri.schemas.arcgis._10.PictureMarkerSymbol sRet=new com.esri.schemas.arcgis._10.PictureMarkerSymbol();
		int size=(int)s.getSize();
		size+=size/3;

		sRet.setAngle(s.getAngle());
		sRet.setColor(toColor(s.getColor()));
		sRet.setSize(s.getSize());
		sRet.setXOffset(s.getXOffset());
		sRet.setYOffset(s.getYOffset());
		sRet.setBgColor(toColor(s.getBackgroundColor()));
		sRet.setBitmapTransColor(toColor(s.getBitmapTransparencyColor()));
		sRet.setXScale(s.getXScale());
		sRet.setYScale(s.getYScale());
		if(s.getPicture()!=null){			
			Image image = s.getPicture().toImage();
			// toImage must return a BufferedImage for this cast to succeed.
			BufferedImage oldImg=(BufferedImage)image;		
			// The enlarged size must be at least 1, because zoom returns null below that and the
			// next line dereferences the result.
			oldImg=zoom(oldImg,size,size);
			BufferedImage bufImg = new BufferedImage(oldImg.getWidth(),oldImg.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
			// 白色像素转为透明
			int c = 0xFFFFFFFF;
			for(int i=0;i<oldImg.getWidth();i++){
				for(int j=0;j<oldImg.getHeight();j++){
					if(oldImg.getRGB(i, j)==c){
						bufImg.setRGB(i, j, c&0XFFFFFF);
					}
					else{
						bufImg.setRGB(i, j, oldImg.getRGB(i, j));
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();  
			try {  
				// A write failure is ignored, which leaves the picture as an empty byte array.
				ImageIO.write(bufImg, "png", out);  
			} catch (IOException e) {  
			}  	
			byte[] tempData = out.toByteArray();
			sRet.setWidth((double)oldImg.getData().getBounds().width);
			sRet.setHeight((double)oldImg.getData().getBounds().height);
			sRet.setPicture(tempData);
		}		
		return sRet;
	}
	
	/**
	 * Scales with smooth resampling into a new image that uses the source's color model. A null
	 * source, or a width or height below 1, returns null.
	 */
	public static BufferedImage zoom(BufferedImage bitmap, int width, int height) {
		 if(bitmap==null){
			 return null;
		 }
		if (width < 1 || height < 1) {
			
			return null;
		}
		ColorModel dstCM = bitmap.getColorModel();
		BufferedImage result = new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(width, height),
				dstCM.isAlphaPremultiplied(), null);

		Image scaled_small_Image = bitmap.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		Graphics2D g = result.createGraphics();
		g.drawImage(scaled_small_Image, 0, 0, width, height, null);
		g.dispose();
		return result;
	}
	
	/**
	 * Draws the marker's character into a size-by-size image on a white background, using the
	 * font's name and its bold and italic flags. The color comes from the symbol when it is an
	 * RgbColor and is blue otherwise. Size is enlarged by a third, as in the picture overload.
	 */
	public static com.esri.schemas.arcgis._10.PictureMarkerSymbol toPictureMarkerSymbol(ICharacterMarkerSymbol s) throws AutomationException, IOException{
		com.esri.schemas.arcgis._10.PictureMarkerSymbol sRet=new com.esri.schemas.arcgis._10.PictureMarkerSymbol();
		Font esriFont = s.getFont();
		int unicode = s.getCharacterIndex();
		int size = (int)s.getSize();
		size += size/3;
		int style = java.awt.Font.PLAIN;
		if (esriFont.getBold())
			style = java.awt.Font.BOLD;
		if (esriFont.getItalic())
			style |= java.awt.Font.ITALIC;
		IColor esriColor = s.getColor();
		java.awt.Color color = null;
		if (esriColor instanceof RgbColor)
		{
			RgbColor rgbColor = (RgbColor)esriColor;
			color = new java.awt.Color(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue());
		} else {
			color = java.awt.Color.BLUE;
		}
		java.awt.Font font = new java.awt.Font(esriFont.getName(), style, size);
		BufferedImage image = new BufferedImage(size,size, BufferedImage.TYPE_INT_BGR);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setColor(color);
		g.setFont(font);
		char[] ch = new char[1];
		ch[0] = (char)unicode;
		// The glyph starts 2 pixels from the left with its baseline 2 pixels above the bottom. The
		// character index is cast to char, so only values up to 0xFFFF are kept as given.
		g.drawChars(ch, 0, 1, 2, size-2); 
		g.dispose();
		
		// 白色像素转为透明
		int c = 0xFFFFFFFF;
		// The same white-to-transparent pass as the picture overload turns the untouched
		// background into alpha 0.
		BufferedImage bufImg = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
		for(int i=0;i<bufImg.getWidth();i++){
			for(int j=0;j<bufImg.getHeight();j++){
				if(image.getRGB(i, j)==c){
					bufImg.setRGB(i, j, c&0XFFFFFF);
				}
				else{
					bufImg.setRGB(i, j, image.getRGB(i, j));
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		try {  
		    ImageIO.write(bufImg, "png", out);  
		} catch (IOException e) {  
		   
		}  	
		byte[] tempData = out.toByteArray();
		// The background and transparency colors are both reported as opaque black, whatever the
		// symbol holds.
		com.esri.schemas.arcgis._10.RgbColor bgColor=new com.esri.schemas.arcgis._10.RgbColor();
		bgColor.setAlphaValue((short)255);
		bgColor.setBlue(Integer.valueOf(0).shortValue());
		bgColor.setGreen(Integer.valueOf(0).shortValue());
		bgColor.setRed(Integer.valueOf(0).shortValue());
		sRet.setAngle(s.getAngle());
		sRet.setColor(toColor(s.getColor()));
		sRet.setSize(s.getSize());
		sRet.setXOffset(s.getXOffset());
		sRet.setYOffset(s.getYOffset());
		sRet.setBgColor(bgColor);
		sRet.setBitmapTransColor(bgColor);
		sRet.setWidth((double)size);
		sRet.setHeight((double)size);
		sRet.setPicture(tempData);
		return sRet;
	}
	
	/**
	 * Weights up to 200 are LIGHTER, 201 to 400 NORMAL, 401 to 700 BOLD and above 700 BOLDER; e.g.
	 * 400 gives NORMAL and 700 gives BOLD.
	 */
	public static EsriFontWeight toEsriFontWeight(short e){
		if(e<=200){
			return EsriFontWeight.LIGHTER;
		}
		else if(e<=400){
			return EsriFontWeight.NORMAL;
	    }
		else if(e<=700){
			return EsriFontWeight.BOLD;
		}
		return EsriFontWeight.BOLDER;
	}

	
	/**
	 * Code 1 maps to halo; every other code means no mask.
	 */
	public static  EsriMaskStyle toEsriMaskStyle(int e){
		if(e==1){
			return EsriMaskStyle.ESRI_MS_HALO;
		}
		return EsriMaskStyle.ESRI_MS_NONE;
	}
	
	/**
	 * Code 1 maps to superscript and 2 to subscript; anything else maps to normal.
	 */
	public static  EsriTextPosition toEsriTextPosition(int e){
		if(2==e){
			return EsriTextPosition.ESRI_TP_SUBSCRIPT;
		}
		else if(1==e){
			return EsriTextPosition.ESRI_TP_SUPERSCRIPT;
		}
		
		return EsriTextPosition.ESRI_TP_NORMAL;
	}
	
	/**
	 * Code 0 maps to top, 2 to baseline and 3 to bottom; any other code, including 1, maps to
	 * center.
	 */
	public static  EsriTextVerticalAlignment toEsriTextVerticalAlignment(int e){
		if(2==e){
			return EsriTextVerticalAlignment.ESRI_TVA_BASELINE;
		}				
		else if(3==e){
			return EsriTextVerticalAlignment.ESRI_TVA_BOTTOM;
		}
		else if(0==e){
			return EsriTextVerticalAlignment.ESRI_TVA_TOP;
		}
		
		return EsriTextVerticalAlignment.ESRI_TVA_CENTER;
	}
	
	/**
	 * Code 0 maps to left, 2 to right and 3 to full; any other code, including the 1 that
	 * getHorizontalAlignmentByStr returns for "middle", maps to center.
	 */
	public static  EsriTextHorizontalAlignment toEsriTextHorizontalAlignment(int e){
		if(3==e){
			return EsriTextHorizontalAlignment.ESRI_THA_FULL;
		}				
		else if(0==e){
			return EsriTextHorizontalAlignment.ESRI_THA_LEFT;
		}
		else if(2==e){
			return EsriTextHorizontalAlignment.ESRI_THA_RIGHT;
		}
		
		return EsriTextHorizontalAlignment.ESRI_THA_CENTER;
	}
	
	/**
	 * Uses the same codes as toEsriTextVerticalAlignment, with MIDDLE as the fallback.
	 */
	public static  EsriSimpleTextVerticalAlignment toEsriSimpleTextVerticalAlignment(int e){
		if(2==e){
			return EsriSimpleTextVerticalAlignment.BASELINE;
		}				
		else if(3==e){
			return EsriSimpleTextVerticalAlignment.BOTTOM;
		}
		else if(0==e){
			return EsriSimpleTextVerticalAlignment.TOP;
		}
		
		return EsriSimpleTextVerticalAlignment.MIDDLE;
	}
	
	/**
	 * Code 0 maps to left, 2 to right and 3 to justified; anything else maps to center.
	 */
	public static  EsriSimpleTextHorizontalAlignment toEsriSimpleTextHorizontalAlignment(int e){
		if(2==e){
			return EsriSimpleTextHorizontalAlignment.RIGHT;
		}				
		else if(3==e){
			return EsriSimpleTextHorizontalAlignment.JUSTIFIED;
		}
		else if(0==e){
			return EsriSimpleTextHorizontalAlignment.LEFT;
		}
		return EsriSimpleTextHorizontalAlignment.CENTER;
	}
	
	/**
	 * 获取空间参考信息
	 * @param spatialReference
	 * @return
	 */
	public static SpatialReference getSpatialReference(
			ISpatialReference spatialReference) {
		// A factory code of 1 or more is reported as wkid. Otherwise the reference is exported to
		// ESRI well-known text and the first returned string is used as wkt.
		SpatialReference result=new SpatialReference();
		try {
			// A null argument throws NullPointerException here, which the catches below do not
			// handle.
			if(spatialReference.getFactoryCode()<1){
				IESRISpatialReference exportsr=(IESRISpatialReference)spatialReference; 
				String wkts[]=new String[10]; 
				int[] extra = null;
				exportsr.exportToESRISpatialReference(wkts, extra);
				if ((wkts!=null)&&(wkts[0]!=null)) 
				{ 
				  result.wkt=wkts[0];
				}				
			}
			else{
				result.wkid=spatialReference.getFactoryCode();
			}
		} catch (AutomationException e) {
			// On an ArcObjects failure the stack trace is printed and the result is returned with
			// whatever was set, possibly neither wkid nor wkt.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return result;
	}
}
