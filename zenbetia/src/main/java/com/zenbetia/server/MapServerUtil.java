/*
 * Converts between request and response forms for a map service layer. Strings and JSON from
 * requests become ArcGIS Java API geometry, symbol, time and spatial-reference objects. In the
 * other direction, API renderer, symbol, color and geometry objects become the schema types under
 * com.esri.schemas.arcgis._10 or the project's own geometry classes. Parsing runs through
 * getPoint, getEnvelope, getPolyline, getPolygon and the parse*Symbol methods, with parseGeometry
 * and parseSymbol choosing among them; conversion runs from toFeatureLayerDrawingDes down through
 * the renderer converters into toSymbol, toColor and the enum mappers. The class has no fields, so
 * each method depends only on its arguments and the API objects they reach, and many lookups fall
 * back to a default code instead of failing.
 */
package com.zenbetia.server;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.map.ImgConverter;
import com.esri.arcgis.carto.ClassBreaksRenderer;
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
import com.esri.arcgis.geometry.Path;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.Ring;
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
 * All members are static and the class holds no fields, so methods can be called in any order
 * without setup.
 */
public final class MapServerUtil
{
    /**
     * Whitespace-only text counts as empty because the string is trimmed before the length test.
     * The parsers below use this to pick their default result.
     */
    public static boolean isEmpty(String str) {
    	return (str == null) || (str.trim().length() <= 0);
    }
    
    /**
     * The test only looks for an opening brace anywhere in the text, so "a{b" counts as JSON;
     * whether the text really parses is decided later by the JSON parser.
     */
    public static boolean isJson(String str) {
    	return ((str != null) && str.indexOf("{") >= 0);
    }
    
    /**
     * Reads a layer selection such as "all:1,2" into an option code and adds the numeric ids to
     * layerIds. The prefix before the colon chooses -1 for all, -2 for visible and -3 for top; any
     * other prefix, or none, keeps -2. Example: "all:3,5,3" returns -1 and adds 3 and 5 once each.
     */
    public static int parseLayers_identify(String layersConfig, ILongArray layerIds)
    {
        int option = -2;
        String subStr = null;
        int mFlag = layersConfig.indexOf(":");

        // With no colon the whole string is tested as the option word, so "visible" gives -2 and
        // then also reaches the id loop, where parsing it fails and it is skipped.
        subStr = mFlag >= 0 ? layersConfig.substring(0, mFlag).trim().toLowerCase() : layersConfig.trim().toLowerCase();
        if(subStr.equals("all"))
        	option = -1;
        else if(subStr.equals("visible"))
        	option = -2;
        else if(subStr.equals("top"))
        	option = -3;
        
        // without a ":" prefix the whole string is treated as the id list
        layersConfig = layersConfig.substring(mFlag + 1);

        // Entries that are not plain integers throw in parseInt and are silently skipped,
        // including blanks from input like "1,,2". Spaces are not trimmed here, so "all: 1, 2"
        // drops both ids.
        String[] layersIdAry = layersConfig.split(",");
    	int i, count = layersIdAry.length;
        if(count > 0)
        	if(layerIds == null)
        		try {
            		layerIds = new LongArray();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
      	for(i = 0; i < count; i++) {
    		String idStr = layersIdAry[i];
    		try
        	{
    			int lid = Integer.parseInt(idStr);
    			int j = 0;
            	// The linear scan keeps layerIds free of duplicates: j reaches the count only when
            	// no existing element matched, and only then is the id appended.
            	for(j = 0; j < layerIds.getCount(); j++) {
            		if(layerIds.getElement(j) == lid)
            			break;
            	}
            	if(j == layerIds.getCount())
            		layerIds.add(lid);
            }
            catch (Exception e)
            {
            }
    	}
        return option;
    }

    /**
     * Maps an image format name, compared without case, to an integer code. Both png and png8 give
     * 4, and an unknown name returns -1. A null name throws NullPointerException at the first
     * comparison.
     */
    public static int getImageFormat(String format)
    {
        if (format.equalsIgnoreCase("bmp"))
            return 0;
        if (format.equalsIgnoreCase("jpg"))
            return 1;
        if (format.equalsIgnoreCase("tif"))
            return 3;
        if (format.equalsIgnoreCase("png"))
            return 4;
        if (format.equalsIgnoreCase("png8"))
            return 4;
        if (format.equalsIgnoreCase("png24"))
            return 5;
        if (format.equalsIgnoreCase("png32"))
            return 13;
        if (format.equalsIgnoreCase("emf"))
            return 6;
        if (format.equalsIgnoreCase("ps"))
            return 7;
        if (format.equalsIgnoreCase("pdf"))
            return 8;
        if (format.equalsIgnoreCase("ai"))
            return 9;
        if (format.equalsIgnoreCase("gif"))
            return 10;
        if (format.equalsIgnoreCase("svg"))
            return 11;
        if (format.equalsIgnoreCase("svgz"))
            return 12;
        
        return -1;
    }
    
    /**
     * Only 1 and 2 are mapped, to the URL and HTML-text popup types; every other value, negatives
     * included, gives NONE.
     */
    public static EsriServerHTMLPopupType toEsriServerHTMLPopupType(int htmlPopupType)
    {
        EsriServerHTMLPopupType serverHTMLPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;
        if (htmlPopupType == 2)
            serverHTMLPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_AS_HTML_TEXT;
        else if (htmlPopupType == 1)
            serverHTMLPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_AS_URL;
        return serverHTMLPopupType;
    }
    
    /**
     * Turns a geometry type name into the numeric code that parseGeometry and toGeometryResponse
     * switch on: 1 point, 2 multipoint, 3 polyline, 4 polygon, 5 envelope. Null, blank or
     * unrecognised names all return 0, which parseGeometry answers with null.
     */
    public static int parseEsriGeometryType(String geometryType)
    {
        if (isEmpty(geometryType))
        	return 0;
        if (geometryType.equalsIgnoreCase("esriGeometryPoint"))
            return 1;
        if (geometryType.equalsIgnoreCase("esriGeometryMultipoint"))
            return 2;
        if (geometryType.equalsIgnoreCase("esriGeometryPolyline"))
            return 3;
        if (geometryType.equalsIgnoreCase("esriGeometryPolygon"))
            return 4;
        if (geometryType.equalsIgnoreCase("esriGeometryEnvelope"))
            return 5;
        
        return 0;
    }
    
    /**
     * One branch per code from 0 to 12; any code outside that set keeps the STRING default, the
     * same result that code 4 gives.
     */
    public static EsriFieldType toEsriFieldTypeResponse(int fieldType)
    {
        EsriFieldType fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_STRING;
        if (fieldType == 8)
        	fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_BLOB;
        else if(fieldType == 5)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_DATE;
        else if(fieldType == 3)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
        else if(fieldType == 7)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_GEOMETRY;
        else if(fieldType == 11)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_GLOBAL_ID;
        else if(fieldType == 10)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_GUID;
        else if(fieldType == 1)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
        else if(fieldType == 6)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_OID;
        else if(fieldType == 9)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_RASTER;
        else if(fieldType == 2)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_SINGLE;
        else if(fieldType == 0)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_SMALL_INTEGER;
        else if(fieldType == 4)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_STRING;
        else if(fieldType == 12)
        fieldTypeResponse = EsriFieldType.ESRI_FIELD_TYPE_XML;
        
        	return fieldTypeResponse;
    }

    /**
     * Maps a spatial relationship name, compared without case, to a numeric code. Blank and
     * unknown names return 1, the code esriSpatialRelIntersects also gets, so a misspelt name is
     * handled here exactly like that one.
     */
    public static int parseEsriSpatialRelEnum(String spatialRel)
    {
        if (isEmpty(spatialRel))
        	return 1;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelIndexIntersects"))
            return 3;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelContains"))
            return 8;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelCrosses"))
            return 6;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelEnvelopeIntersects"))
            return 2;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelIntersects"))
            return 1;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelOverlaps"))
            return 5;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelRelation"))
            return 9;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelTouches"))
            return 4;
        if (spatialRel.equalsIgnoreCase("esriSpatialRelWithin"))
            return 7;
        
        return 1;
    }
    
    /**
     * Codes 1 to 4 pick the matching geometry enum; anything else, including the envelope code 5,
     * falls back to POINT.
     */
    public static EsriGeometryType toEsriGeometryTypeResponse(int geometryType)
    {
        EsriGeometryType geometryTypeResponse = EsriGeometryType.ESRI_GEOMETRY_POINT;
        if (geometryType == 1)
        	geometryTypeResponse = EsriGeometryType.ESRI_GEOMETRY_POINT;
        else if(geometryType == 2)
        	geometryTypeResponse = EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
        else if(geometryType == 3)
        	geometryTypeResponse = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
        else if(geometryType == 4)
        	geometryTypeResponse = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
        return geometryTypeResponse;
    }
    
    /**
     * Builds an envelope from either JSON with xmin, ymin, xmax and ymax or a plain list
     * "xmin,ymin,xmax,ymax[,wkid]". A wkid in the text overrides the spatialReferenceId argument,
     * and a spatial reference is attached only when the final id is positive. Example:
     * "0,0,10,5,4326" gives an envelope from (0,0) to (10,5) with wkid 4326, while "0,0,10,5" with
     * argument 0 gives one without a spatial reference.
     */
    public static Envelope getEnvelope(String geoString, int spatialReferenceId)
    {
        if (geoString == null)
            throw new NullPointerException(geoString);
        // Spaces are removed before the brace test and the split, so "0, 0, 10, 5" parses the same
        // as the compact form.
        geoString = geoString.replace(" ", "");
        boolean isJsonContext = false;
        isJsonContext = geoString.indexOf("{") >= 0;
        try
        {
            Envelope envelopeRet = new Envelope();
            double xmin=0, ymin=0, xmax=0, ymax=0;
            if (isJsonContext)
                try
                {
                    JSONObject jsonObject = new JSONObject(geoString);
                    xmin = jsonObject.getDouble("xmin");
                    ymin = jsonObject.getDouble("ymin");
                    xmax = jsonObject.getDouble("xmax");
                    ymax = jsonObject.getDouble("ymax");
                    // The "null" string check skips a spatialReference given as JSON null before
                    // getJSONObject is called on it; an object without wkid leaves the argument in
                    // force.
                    if (jsonObject.has("spatialReference") && !jsonObject.getString("spatialReference").equalsIgnoreCase("null") && jsonObject.getJSONObject("spatialReference").has("wkid"))
                        spatialReferenceId = jsonObject.getJSONObject("spatialReference").getInt("wkid");
                }
                catch (JSONException ex)
                {
                    // A missing coordinate key or malformed JSON surfaces as JSONException and is
                    // rethrown as HttpException quoting the space-stripped input.
                    throw new HttpException(geoString + " is not json string!");
                }
            else
            {
                // Fewer than four values throws ArrayIndexOutOfBoundsException and a non-number
                // throws NumberFormatException; neither is caught in this method, so both reach
                // the caller as they are.
                String[] arrays = geoString.split(",");
                xmin = Double.parseDouble(arrays[0].trim());
                ymin = Double.parseDouble(arrays[1].trim());
                xmax = Double.parseDouble(arrays[2].trim());
                ymax = Double.parseDouble(arrays[3].trim());
                // Only the fifth value is read as the wkid; values past it are ignored.
                if (arrays.length > 4 && arrays[4] != null && !arrays[4].isEmpty())
                    spatialReferenceId = Integer.parseInt(arrays[4]);
            }
            envelopeRet.setXMin(xmin);
            envelopeRet.setYMin(ymin);
            envelopeRet.setXMax(xmax);
            envelopeRet.setYMax(ymax);
            // Zero or a negative id means no spatial reference, so callers pass 0 when the text
            // alone should decide.
            if (spatialReferenceId > 0)
            {
            	SpatialReferenceEnvironment spatialReferenceEnvironment = new SpatialReferenceEnvironment();
                envelopeRet.setSpatialReferenceByRef(spatialReferenceEnvironment.createSpatialReference(spatialReferenceId));
            }
            return envelopeRet;
        } catch (UnknownHostException ex) {
        	ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage());
        } catch (IOException ex) { ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage()); }
    }
    
    /**
     * Same two input forms as getEnvelope but with x and y: JSON {"x":..,"y":..} or plain
     * "x,y[,wkid]". Example: "120.5,30.2,4490" gives the point (120.5, 30.2) with wkid 4490;
     * "120.5,30.2" with argument 0 gives a point without a spatial reference.
     */
    public static Point getPoint(String pointString, int spatialReferenceId)
    {
        if (pointString == null)
            throw new NullPointerException(pointString);
        pointString = pointString.replace(" ", "");
       	boolean isJsonContext = false;
        isJsonContext = pointString.indexOf("{") >= 0;
        try
        {
            Point pRet = new Point();
            double x=0, y=0;
            if (isJsonContext)
                try
                {
                	JSONObject jsonObject = new JSONObject(pointString);
            		x = jsonObject.getDouble("x");
                    y = jsonObject.getDouble("y");
                    if (jsonObject.has("spatialReference") && !jsonObject.getString("spatialReference").equalsIgnoreCase("null") && jsonObject.getJSONObject("spatialReference").has("wkid"))
                        spatialReferenceId = jsonObject.getJSONObject("spatialReference").getInt("wkid");
                }
                catch (JSONException ex)
                {
                    throw new HttpException(pointString + " is not json string!");
                }
            else
            {
                String[] arrays = pointString.split(",");
                x = Double.parseDouble(arrays[0].trim());
                y = Double.parseDouble(arrays[1].trim());
                // A third value replaces the argument as the wkid. With a single value, reading
                // arrays[1] throws ArrayIndexOutOfBoundsException out of the method.
                if (arrays.length > 2 && !arrays[2].isEmpty())
                    spatialReferenceId = Integer.parseInt(arrays[2]);
            }
            pRet.setX(x);
            pRet.setY(y);
            if (spatialReferenceId > 0)
            {
            	SpatialReferenceEnvironment spatialReferenceEnvironment = new SpatialReferenceEnvironment();
                pRet.setSpatialReferenceByRef(spatialReferenceEnvironment.createSpatialReference(spatialReferenceId));
            }
            return pRet;
        }
        catch (UnknownHostException ex) { ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage()); } catch (IOException ex) { ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage());
        }
    }
    
    /**
     * Dispatches on the codes from parseEsriGeometryType: 1 point, 5 envelope, 3 polyline, 4
     * polygon. Multipoint (2) throws IOException, and any other code, including 0 for an unknown
     * name, returns null, so callers must handle a null geometry.
     */
    public static IGeometry parseGeometry(String geometryString, int type, int spatialReferenceId) throws IOException
    {
        if (type == 1)
            return getPoint(geometryString, spatialReferenceId);
        if (type == 5)
            return getEnvelope(geometryString, spatialReferenceId);
        if (type == 2)
            throw new IOException("未实现");
        if (type == 3)
            return getPolyline(geometryString, spatialReferenceId);
        if (type == 4)
            return getPolygon(geometryString, spatialReferenceId);
        return null;
    }

    /**
     * Builds a polyline from JSON {"paths":[[[x,y],...],...]} or from a flat list
     * "x1,y1,x2,y2,...[,wkid]". In JSON form each path becomes a separate part; in plain form
     * every point is added to the polyline itself.
     */
    public static Polyline getPolyline(String geoString, int spatialReferenceId)
    {
        if (geoString == null)
            throw new NullPointerException(geoString);
        boolean isJsonContext = false;
        // Spaces are stripped both for the brace test and for the text kept in pathStr; geoString
        // itself stays as passed.
        isJsonContext = geoString.replace(" ", "").indexOf("{") >= 0;
        try {
            Polyline polyline;
            polyline = new Polyline();
            String pathStr = geoString.replace(" ", "");
            if (isJsonContext)
                try
                {
                	JSONObject jsonObject = new JSONObject(pathStr);
                    // Each path is added as its own part, in input order. The coordinate list is
                    // then left empty for the plain-form loop below.
                    JSONArray paths = jsonObject.getJSONArray("paths");
                    for (int k = 0; k < paths.length(); k++)
                    {
                        Path path = new Path();
                        for (int j = 0; j < paths.getJSONArray(k).length(); j++)
                        {
                            Point point = new Point();
                            point.setX(paths.getJSONArray(k).getJSONArray(j).getDouble(0));
                            point.setY(paths.getJSONArray(k).getJSONArray(j).getDouble(1));
                            path.addPoint(point, null, null);
                        }
                        polyline.addGeometry(path, null, null);
                    }
                    // Splitting "," yields an empty array because String.split drops trailing
                    // empty strings, so the pair loop below adds nothing after the JSON paths.
                    pathStr = ",";
                    if (jsonObject.has("spatialReference") && !jsonObject.getString("spatialReference").equalsIgnoreCase("null") && jsonObject.getJSONObject("spatialReference").has("wkid"))
                        spatialReferenceId = jsonObject.getJSONObject("spatialReference").getInt("wkid");
                }
                catch (JSONException ex)
                {
                    throw new HttpException(pathStr + " is not json string!");
                }
            // coordinates come in x,y pairs; a trailing odd value is the wkid
            String[] arrays = pathStr.split(",");
            // Example: "0,0,5,5,10,0,3857" gives the points (0,0), (5,5) and (10,0), and the lone
            // seventh value sets wkid 3857. An even count of values leaves the argument's id in
            // place.
            for (int i = 0; i < arrays.length; i += 2)
                if (i + 1 < arrays.length)
                {
                    Point point = new Point();
                    point.setX(Double.parseDouble(arrays[i].trim()));
                    point.setY(Double.parseDouble(arrays[i + 1].trim()));
                    polyline.addPoint(point, null, null);
                }
                else {
                    // A trailing value that is not an integer, such as a decimal, throws
                    // NumberFormatException out of this method.
                    spatialReferenceId = Integer.parseInt(arrays[i]);
                }
            if (spatialReferenceId > 0)
            {
            	SpatialReferenceEnvironment spatialReferenceEnvironment = new SpatialReferenceEnvironment();
            	polyline.setSpatialReferenceByRef(spatialReferenceEnvironment.createSpatialReference(spatialReferenceId));
            }
            return polyline;
        }
        catch (UnknownHostException ex) {
        	ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage());
        } catch (IOException ex) {
        	ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage());
        } 
    }

    /**
     * Same scheme as getPolyline with "rings" instead of "paths": each JSON ring becomes its own
     * part, and a flat list "x1,y1,...[,wkid]" adds points straight to the polygon. Double quotes
     * are stripped as well as spaces before both the brace test and parsing, so the JSON text
     * reaches the parser with unquoted keys.
     */
    public static Polygon getPolygon(String geoString, int spatialReferenceId)
    {
        if (geoString == null)
            throw new NullPointerException(geoString);
        boolean isJsonContext = false;
        isJsonContext = geoString.replace(" ", "").replace("\"", "").indexOf("{") >= 0;
        try {
        	String ringStr = geoString.replace(" ", "").replace("\"", "");
            Polygon polygonRet = new Polygon();
	        if (isJsonContext)
	            try
	            {
	            	JSONObject jsonObject = new JSONObject(ringStr);
	            	// Each ring is added as its own part, in input order. The coordinate list is
	            	// then left empty for the plain-form loop below.
	            	JSONArray rings = jsonObject.getJSONArray("rings");
	            	for (int k = 0; k < rings.length(); k++)
	            	{
	            		Ring ring = new Ring();
	            		for (int j = 0; j < rings.getJSONArray(k).length(); j++)
	            		{
	            			Point point = new Point();
	            			point.setX(rings.getJSONArray(k).getJSONArray(j).getDouble(0));
	            			point.setY(rings.getJSONArray(k).getJSONArray(j).getDouble(1));
	            			ring.addPoint(point, null, null);
	            		}
	            		polygonRet.addGeometry(ring, null, null);
	            	}
	            	// As in getPolyline, splitting "," gives an empty array, so the plain-form
	            	// loop adds nothing after the JSON rings.
	            	ringStr = ",";
	                if (jsonObject.has("spatialReference") && !jsonObject.getString("spatialReference").equalsIgnoreCase("null") && jsonObject.getJSONObject("spatialReference").has("wkid"))
	                    spatialReferenceId = jsonObject.getJSONObject("spatialReference").getInt("wkid");
	            }
	            catch (JSONException ex)
	            {
	                throw new HttpException(ringStr + " is not json string!");
	            }
            
            // coordinates come in x,y pairs; a trailing odd value is the wkid
            String[] arrays = ringStr.split(",");
            // Example: "0,0,4,0,4,4,0,4,0,0" adds five points, the last repeating the first; an
            // eleventh value would be read as the wkid.
            for (int i = 0; i < arrays.length; i += 2)
                if (i + 1 < arrays.length)
                {
                    Point point = new Point();
                    point.setX(Double.parseDouble(arrays[i].trim()));
                    point.setY(Double.parseDouble(arrays[i + 1].trim()));
                    polygonRet.addPoint(point, null, null);
                }
                else {
                    spatialReferenceId = Integer.parseInt(arrays[i]);
                }
            if (spatialReferenceId > 0)
            {
            	SpatialReferenceEnvironment spatialReferenceEnvironment = new SpatialReferenceEnvironment();
            	polygonRet.setSpatialReferenceByRef(spatialReferenceEnvironment.createSpatialReference(spatialReferenceId));
            }
            return polygonRet;
        }
        catch (UnknownHostException ex) {
        	ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage());
        } catch (IOException ex) {
        	ex.printStackTrace(); throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, ex.getMessage());
        } 
    }
    
	/**
	 * Converts epoch milliseconds into an XMLGregorianCalendar whose fields are expressed in the
	 * Asia/Shanghai zone, so the same instant carries a +08:00 offset whatever the server's
	 * default zone is.
	 */
	public static XMLGregorianCalendar toXMLGregorianCalendar(long time)  {
		GregorianCalendar gCalendar = new GregorianCalendar();
		gCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		gCalendar.setTimeInMillis(time);
		XMLGregorianCalendar xmlCalendar = null;
		DatatypeFactory datatypeFactory = null;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
		xmlCalendar = datatypeFactory.newXMLGregorianCalendar(gCalendar);
		return xmlCalendar;
	}
	
	 /**
	  * Builds a TimeReference whose time zone info carries the standard time name Asia/Shanghai,
	  * the zone toXMLGregorianCalendar also uses. Any exception from the API objects is printed,
	  * and the method returns what was built so far, which is null if the TimeReference
	  * constructor itself failed.
	  */
	 public static TimeReference createUTCTimeReference() {
         TimeReference timeReference = null;
         try {
                 timeReference = new com.esri.arcgis.system.TimeReference();
                 ITimeZoneInfo timeZoneInfo=new TimeZoneInfo();
                 timeZoneInfo.setStandardTimeName("Asia/Shanghai");
                 
                 timeReference.setTimeZoneInfoByRef(timeZoneInfo);
         } catch (Exception e) {
                 e.printStackTrace();
         }
         return timeReference;
 }
    /**
     * Chooses a parser from the JSON "type" field: esriSMS goes to parseMarkerSymbol, esriSLS or
     * esriCLS to parseLineSymbol, esriTS to parseTextSymbol and esriSFS to parseFillSymbol. The
     * text is parsed here only to read the type; the chosen parser parses the same space-stripped
     * text again.
     */
    public static ISymbol parseSymbol(String geoString) throws UnknownHostException, IOException
    {
        ISymbol symbolRet = null;
        geoString = geoString.replace(" ", "");
        try
        {
	        JSONObject jsonObject = new JSONObject(geoString);
	    	// A missing type key yields an empty string, which matches no branch, so the method
	    	// returns null.
	    	String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
	        if (type.equalsIgnoreCase("esriSMS"))
	            symbolRet = parseMarkerSymbol(geoString);
	        else if (type.equalsIgnoreCase("esriSLS") || type.equalsIgnoreCase("esriCLS"))
	            symbolRet = (ISymbol) parseLineSymbol(geoString);
	        else if (type.equalsIgnoreCase("esriTS"))
	            symbolRet = parseTextSymbol(geoString);
	        else if (type.equalsIgnoreCase("esriSFS"))
	            symbolRet = (ISymbol) parseFillSymbol(geoString);
	        return symbolRet;
        }
        catch (JSONException ex)
        {
            // Only this first parse is guarded here; each chosen parser wraps its own JSON errors
            // in HttpException.
            throw new HttpException(geoString + " is not json String!");
        }
    }
    
    /**
     * Fills a TextSymbol from the JSON keys font, angle, xoffset, yoffset, color, text and align,
     * keeping a default for each missing key: size 12, angle and offsets 0, empty text and a
     * default RgbColor. The family defaults to Arial only when there is no font object; a font
     * object without family sets an empty name.
     */
    public static TextSymbol parseTextSymbol(String geoString) throws UnknownHostException, IOException
    {
        TextSymbol textSymbol = new TextSymbol();
    	double angle=0, xoffset=0, yoffset=0;
    	RgbColor color = new RgbColor();
    	Font font = new StdFont();
    	long size = 12;
    	String style = "", weight = "", text = "", decoration = "", family = "Arial", align = "";
        try
        {
        	JSONObject jsonObject = new JSONObject(geoString);
            if (jsonObject.has("font")) {
            	JSONObject jsonObjectTmp = jsonObject.getJSONObject("font");
            	// The size must carry a px suffix: "14px" gives 14, while "14" or "14pt" makes
            	// indexOf return -1, substring throw, and the size fall back to 12.
            	if (jsonObjectTmp.has("size"))
            		try {
            			String _sz = jsonObjectTmp.getString("size");
						size = Long.valueOf(_sz.substring(0, _sz.indexOf("px")));
					} catch (Exception e) {
						size = 12;
					}
                style = jsonObjectTmp.has("style") ? jsonObjectTmp.getString("style") : "";
                weight = jsonObjectTmp.has("weight") ? jsonObjectTmp.getString("weight") : "";
                decoration = jsonObjectTmp.has("decoration") ? jsonObjectTmp.getString("decoration") : "";
                family = jsonObjectTmp.has("family") ? jsonObjectTmp.getString("family") : "";
                // Matching is by substring and case-sensitive, so "bold" and "bolder" both set
                // bold while "Bold" does not. Among the decoration checks the last match wins, so
                // a value containing both Angle and Horizontal ends with direction 0.
                if (weight.contains("bold"))
                    font.setBold(true);
                if (style.contains("italic"))
                    font.setItalic(true);
                if (decoration.contains("Angle"))
                    textSymbol.setDirection(1);
                if (decoration.contains("Vertical"))
                   textSymbol.setDirection(2);
                if (decoration.contains("Horizontal"))
                	textSymbol.setDirection(0);
            }
            if(jsonObject.has("angle"))
            	angle = jsonObject.getDouble("angle");
            if(jsonObject.has("xoffset"))
            	xoffset = jsonObject.getDouble("xoffset");
            if(jsonObject.has("yoffset"))
            	yoffset = jsonObject.getDouble("yoffset");
            if (jsonObject.has("color")) {
                // The color array needs four entries, red, green, blue and transparency; fewer
                // throws JSONException. Transparency is narrowed with byteValue, so 255 is stored
                // as the byte -1.
                JSONArray colorArray = jsonObject.getJSONArray("color");
                color.setRed(colorArray.getInt(0));
                color.setGreen(colorArray.getInt(1));
                color.setBlue(colorArray.getInt(2));
                color.setTransparency(Integer.valueOf(colorArray.getInt(3)).byteValue());
            }
            if(jsonObject.has("text"))
            	text = jsonObject.getString("text");
            if(jsonObject.has("align"))
            	align = jsonObject.getString("align");
            
            font.setSize(size);
            font.setName(family);
            textSymbol.setFont(font);
            textSymbol.setAngle(angle);
            textSymbol.setText(text);
            textSymbol.setXOffset(xoffset);
            textSymbol.setYOffset(yoffset);
            textSymbol.setColor(color);

            // Any align value without middle, left or right, including the empty default, gets
            // code 1, the same as middle.
            if (align.contains("middle"))
                textSymbol.setHorizontalAlignment(1);
            else if (align.contains("left"))
                textSymbol.setHorizontalAlignment(0);
            else if (align.contains("right"))
                textSymbol.setHorizontalAlignment(2);
            else
                textSymbol.setHorizontalAlignment(1);
        }
        catch (JSONException ex)
        {
            throw new HttpException(geoString + " is not json String!");
        }
        return textSymbol;
    }
    
    /**
     * Fills a SimpleMarkerSymbol from JSON, defaulting size to 12, angle and offsets to 0, style
     * code 0 and a default RgbColor for each missing key. The style codes match those
     * toEsriSimpleMarkerStyle reads back, so esriSMSDiamond goes out as 4 and returns as
     * ESRI_SMS_DIAMOND.
     */
    public static SimpleMarkerSymbol parseMarkerSymbol(String geoString) throws UnknownHostException, IOException
    {
    	SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol();
    	double angle = 0,  xoffset = 0, yoffset = 0, size = 12;
    	RgbColor color = new RgbColor();
    	RgbColor clr = new RgbColor();
    	double width = 1;
    	int style = 0;
        try
        {
        	JSONObject jsonObject = new JSONObject(geoString);
            // The presence of an outline object alone turns the outline on; without its own color
            // or width it uses a default RgbColor and width 1.
            if (jsonObject.has("outline")) {
                simpleMarkerSymbol.setOutline(true);
            	JSONObject jsonObjectTmp = jsonObject.getJSONObject("outline");
                if (jsonObjectTmp.has("color")) {
                    JSONArray colorArray = jsonObjectTmp.getJSONArray("color");
                    clr.setRed(colorArray.getInt(0));
                    clr.setGreen(colorArray.getInt(1));
                    clr.setBlue(colorArray.getInt(2));
                    clr.setTransparency(Integer.valueOf(colorArray.getInt(3)).byteValue());
                }
                if (jsonObjectTmp.has("width"))
                	width = jsonObjectTmp.getDouble("width");
                simpleMarkerSymbol.setOutlineColor(clr);
                simpleMarkerSymbol.setOutlineSize(width);
            }
            if (jsonObject.has("angle"))
            	angle = jsonObject.getDouble("angle");
            if (jsonObject.has("size"))
            	size = jsonObject.getDouble("size");
            if (jsonObject.has("xoffset"))
            	xoffset = jsonObject.getDouble("xoffset");
            if (jsonObject.has("yoffset"))
            	yoffset = jsonObject.getDouble("yoffset");
            if (jsonObject.has("color")) {
                JSONArray colorArray = jsonObject.getJSONArray("color");
                color.setRed(colorArray.getInt(0));
                color.setGreen(colorArray.getInt(1));
                color.setBlue(colorArray.getInt(2));
                color.setTransparency(Integer.valueOf(colorArray.getInt(3)).byteValue());
            }
            // An unknown style name leaves code 0, the same code esriSMSCircle gets.
            if(jsonObject.has("style")) {
            	String s = jsonObject.getString("style");
                if (s.equalsIgnoreCase("esriSMSCircle"))
                    style = 0;
                else if (s.equalsIgnoreCase("esriSMSSquare"))
                    style = 1;
                else if (s.equalsIgnoreCase("esriSMSCross"))
                    style = 2;
                else if (s.equalsIgnoreCase("esriSMSDiamond"))
                    style = 4;
                else if (s.equalsIgnoreCase("esriSMSX"))
                    style = 3;
            }

            simpleMarkerSymbol.setAngle(angle);
            simpleMarkerSymbol.setSize(size);
            simpleMarkerSymbol.setXOffset(xoffset);
            simpleMarkerSymbol.setYOffset(yoffset);
            simpleMarkerSymbol.setColor(color);
            simpleMarkerSymbol.setStyle(style);
        }
        catch (JSONException ex)
        {
            throw new HttpException(geoString + " is not json String!");
        }
        return simpleMarkerSymbol;
    }
    
    /**
     * Fills a SimpleFillSymbol from JSON color, style and outline. The style defaults to code 1,
     * which esriSFSHollow and esriSFSNull also map to; toEsriSimpleFillStyle has no branch for 1,
     * so all three come back as ESRI_SFS_NULL.
     */
    public static IFillSymbol parseFillSymbol(String geoString) throws UnknownHostException, IOException
    {
        SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol();
    	int style = 1;
    	RgbColor color = new RgbColor();
        try
        {
        	JSONObject jsonObject = new JSONObject(geoString);
            // The outline object is taken back as JSON text and handed to parseLineSymbol, which
            // parses it again and wraps its own errors.
            if (jsonObject.has("outline"))
            	simpleFillSymbol.setOutline(parseLineSymbol(jsonObject.getString("outline")));
            if (jsonObject.has("color")) {
                JSONArray colorArray = jsonObject.getJSONArray("color");
                color.setRed(colorArray.getInt(0));
                color.setGreen(colorArray.getInt(1));
                color.setBlue(colorArray.getInt(2));
                color.setTransparency(Integer.valueOf(colorArray.getInt(3)).byteValue());
            }
            if(jsonObject.has("style")) {
            	String s = jsonObject.getString("style");
                if (s.equalsIgnoreCase("esriSFSSolid"))
                    style = 0;
                else if (s.equalsIgnoreCase("esriSFSBackwardDiagonal"))
                    style = 5;
                else if (s.equalsIgnoreCase("esriSFSCross"))
                    style = 6;
                else if (s.equalsIgnoreCase("esriSFSDiagonalCross"))
                    style = 7;
                else if (s.equalsIgnoreCase("esriSFSForwardDiagonal"))
                    style = 4;
                else if (s.equalsIgnoreCase("esriSFSHollow"))
                    style = 1;
                else if (s.equalsIgnoreCase("esriSFSHorizontal"))
                    style = 2;
                else if (s.equalsIgnoreCase("esriSFSNull"))
                    style = 1;
                else if (s.equalsIgnoreCase("esriSFSVertical"))
                    style = 3;
            }
            
            simpleFillSymbol.setColor(color);
            simpleFillSymbol.setStyle(style);
        }
        catch (JSONException ex)
        {
            throw new HttpException(geoString + " is not json String!");
        }
        return simpleFillSymbol;
    }
    
    /**
     * Fills a SimpleLineSymbol; without keys the width is 0 and the style code is 1, the code
     * esriSLSDash maps to, so an unstyled line comes back from toEsriSimpleLineStyle as
     * ESRI_SLS_DASH. The codes 0 to 6 here mirror that method's branches, with 5 reaching its NULL
     * fallback.
     */
    public static ILineSymbol parseLineSymbol(String geoString) throws UnknownHostException, IOException
    {
        SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol();
    	double width = 0;
    	int style = 1;
    	RgbColor color = new RgbColor();
        try
        {
            JSONObject jsonObject = new JSONObject(geoString);
            if (jsonObject.has("width"))
            	width = jsonObject.getDouble("width");
            if (jsonObject.has("color")) {
                JSONArray colorArray = jsonObject.getJSONArray("color");
                color.setRed(colorArray.getInt(0));
                color.setGreen(colorArray.getInt(1));
                color.setBlue(colorArray.getInt(2));
                color.setTransparency(Integer.valueOf(colorArray.getInt(3)).byteValue());
            }
            if(jsonObject.has("style")) {
            	String s = jsonObject.getString("style");
                if (s.equalsIgnoreCase("esriSLSSolid"))
                    style = 0;
                else if (s.equalsIgnoreCase("esriSLSDash"))
                    style = 1;
                else if (s.equalsIgnoreCase("esriSLSDashDot"))
                    style = 3;
                else if (s.equalsIgnoreCase("esriSLSDashDotDot"))
                    style = 4;
                else if (s.equalsIgnoreCase("esriSLSDot"))
                    style = 2;
                else if (s.equalsIgnoreCase("esriSLSInsideFrame"))
                    style = 6;
                else if (s.equalsIgnoreCase("esriSLSNull"))
                    style = 5;
            }
            
            simpleLineSymbol.setWidth(width);
            simpleLineSymbol.setColor(color);
            simpleLineSymbol.setStyle(style);
        }
        catch (JSONException ex)
        {
            throw new HttpException(geoString + " is not json String!");
        }
        return simpleLineSymbol;
    }

    /**
     * Turns a time parameter given in epoch milliseconds into a time value: a single number gives
     * a TimeInstant, and two or more comma-separated numbers give a TimeExtent built from the
     * first two, with the rest ignored. Blank input returns null, and a non-numeric value throws
     * NumberFormatException. Each value passes through toXMLGregorianCalendar, and the reference
     * comes from createUTCTimeReference.
     */
    public static ITimeValue parseTimeValue(String param) throws UnknownHostException, IOException
    {
    	if (isEmpty(param))
            return null;
            String[] arrays = param.split(",");
            if(arrays.length<2)
            {
            	XMLGregorianCalendar  xgc= toXMLGregorianCalendar(Long.parseLong(arrays[0]));
            	TimeInstant timeValue=new TimeInstant();
            	ITime time=new Time();
            	time.setFromObject(xgc);
            	timeValue.setTime(time);
            	timeValue.setTimeReferenceByRef(createUTCTimeReference());
               return timeValue;
            }
            else
            {
            	XMLGregorianCalendar  xgc= toXMLGregorianCalendar(Long.parseLong(arrays[0]));
            	XMLGregorianCalendar  xgc1= toXMLGregorianCalendar(Long.parseLong(arrays[1]));
            	TimeExtent timeValue=new TimeExtent();
            	// One Time object is loaded from the first calendar before setStartTime and then
            	// reloaded from the second before setEndTime.
            	ITime time=new Time();
            	time.setFromObject(xgc);
            	timeValue.setStartTime(time);
            	time.setFromObject(xgc1);
            	timeValue.setEndTime(time);
            	timeValue.setTimeReferenceByRef(createUTCTimeReference());
               return timeValue;
            }
    }

    /**
     * Linear search by ID that returns the first match, or null when the collection is null, empty
     * or holds no such ID.
     */
    public static IMapLayerInfo getLayerInfoById(IMapLayerInfos mapDocumentLayerInfos, int layerId) throws AutomationException, IOException
    {
        if (mapDocumentLayerInfos == null || mapDocumentLayerInfos.getCount() <= 0) {
            return null;
		}
        for (int i = 0; i < mapDocumentLayerInfos.getCount(); i++) {
            IMapLayerInfo mapLayerInfo = (IMapLayerInfo)mapDocumentLayerInfos.getElement(i);
			if (mapLayerInfo.getID() == layerId) {
			    return mapLayerInfo;
			}
		}
        
        return null;
    }

    /**
     * Returns the alias of a field, matched by name without case, from a layer or standalone
     * table. An unmatched name, or a table info of another kind, returns the field name unchanged;
     * null arguments return null.
     */
    public static String getFieldAlias(String field, IMapTableInfo iMapTableInfo)
    throws AutomationException, IOException
	{
	    if (field == null || iMapTableInfo == null)
	        return null;
	
	    String alias = field;
	    IFields fields = getMapTableFields(iMapTableInfo);
	    int index = getFieldIndex(fields, field);
	    if (index >= 0) {
	        alias = fields.getField(index).getAliasName();
	    }
	    
	    return alias;
	}
	
	/**
	 * Only layer infos and standalone table infos carry fields here; any other implementation
	 * yields null, which getFieldIndex treats as no match.
	 */
	public static IFields getMapTableFields(IMapTableInfo mapTableInfo)
	throws AutomationException, IOException
	{
	    if (mapTableInfo == null) {
	        return null;
	    }
	    if ((mapTableInfo instanceof IMapLayerInfo)) {
	        IMapLayerInfo iMapLayerInfo = (IMapLayerInfo)mapTableInfo;
	        return iMapLayerInfo.getFields();
	    }
	    if ((mapTableInfo instanceof IStandaloneTableInfo)) {
	        IStandaloneTableInfo standaloneTableInfo = (IStandaloneTableInfo)mapTableInfo;
	        return standaloneTableInfo.getFields();
	    }
	
	    return null;
	}
	
	/**
	 * Case-insensitive and the first match wins; -1 stands for null arguments or no match.
	 */
	public static int getFieldIndex(IFields fields, String field)
	throws AutomationException, IOException
	{
	    if (fields == null || field == null) {
	        return -1;
	    }
	    for (int i = 0; i < fields.getFieldCount(); i++) {
	        if (field.equalsIgnoreCase(fields.getField(i).getName()))
	            return i;
	    }
	    return -1;
	}

	/**
	 * Copies an API geometry into the project's own geometry classes, switching on the codes
	 * parseEsriGeometryType produces: 1 point, 2 multipoint, 3 polyline, 4 polygon, 5 envelope.
	 * Each result carries the spatial reference from getSpatialReference, while the points inside
	 * multipoints, paths and rings carry only x and y. Other geometry types return null.
	 */
	public static Geometry toGeometryResponse(IGeometry geometry)
	throws AutomationException, IOException
	{
	    if (geometry == null) {
	        return null;
	    }
	
	    int geometryType = geometry.getGeometryType();
	    if (geometryType == 1)
	    {
	        com.zenbetia.geometry.Point point = new com.zenbetia.geometry.Point();
	        Point pt = (Point)geometry;
	        point.setX(pt.getX());
	        point.setY(pt.getY());
	        point.setSpatialReference(getSpatialReference(pt.getSpatialReference()));
	        return point;
	    }
	    if (geometryType == 2)
	    {
	        Multipoint multipoint = new Multipoint();
	        // Each multipoint member from getGeometry is cast to the concrete Point class, so
	        // members of another class throw ClassCastException.
	        com.esri.arcgis.geometry.Multipoint mpt = (com.esri.arcgis.geometry.Multipoint)geometry;
	
	        List<com.zenbetia.geometry.Point> pointList = new ArrayList();
	        for (int i = 0; i < mpt.getPointCount(); i++) {
	            Point pt = (Point)mpt.getGeometry(i);
	
	            com.zenbetia.geometry.Point point = new com.zenbetia.geometry.Point();
	            point.setX(pt.getX());
	            point.setY(pt.getY());
	            pointList.add(point);
	        }
	        multipoint.setPoints(pointList);
	        multipoint.setSpatialReference(getSpatialReference(mpt.getSpatialReference()));
	        return multipoint;
	    }
	    if (geometryType == 3)
	    {
	        com.zenbetia.geometry.Polyline polylineResponse = new com.zenbetia.geometry.Polyline();
	        Polyline polyline = (Polyline)geometry;
	        // The collection view supplies the part count, and each part, read back as a Path, has
	        // its points copied in order into one response path.
	        IGeometryCollection geometryCollection = (IGeometryCollection)geometry;
	        List<com.zenbetia.geometry.Path> paths = new ArrayList();
	        for (int i = 0; i < geometryCollection.getGeometryCount(); i++) {
	            List<com.zenbetia.geometry.Point> pathArray = new ArrayList();
	            Path path = (Path)polyline.getGeometry(i);
	            for (int j = 0; j < path.getPointCount(); j++) {
	                IPoint ipt = path.getPoint(j);
	
	                com.zenbetia.geometry.Point pointResponse = new com.zenbetia.geometry.Point();
	                pointResponse.setX(ipt.getX());
	                pointResponse.setY(ipt.getY());
	                pathArray.add(pointResponse);
	            }
	
	            com.zenbetia.geometry.Path pathResponse = new com.zenbetia.geometry.Path();
	            pathResponse.setPointArray(pathArray);
	            paths.add(pathResponse);
	        }
	        polylineResponse.setPaths(paths);
	        polylineResponse.setSpatialReference(getSpatialReference(polyline.getSpatialReference()));
	        return polylineResponse;
	    }
	    if (geometryType == 4)
	    {
	        com.zenbetia.geometry.Polygon polygonResponse = new com.zenbetia.geometry.Polygon();
	        Polygon polygon = (Polygon)geometry;
	        // Each ring keeps its own point list, so a polygon with two rings yields two response
	        // rings in the source order.
	        IGeometryCollection geometryCollection = (IGeometryCollection)geometry;
	
	        List<com.zenbetia.geometry.Ring> rings = new ArrayList();
	        for (int i = 0; i < geometryCollection.getGeometryCount(); i++) {
	            List<com.zenbetia.geometry.Point> pointArray = new ArrayList();
	            Ring ring = (Ring)polygon.getGeometry(i);
	            for (int j = 0; j < ring.getPointCount(); j++) {
	                IPoint ipt = ring.getPoint(j);
	
	                com.zenbetia.geometry.Point pointResponse = new com.zenbetia.geometry.Point();
	                pointResponse.setX(ipt.getX());
	                pointResponse.setY(ipt.getY());
	                pointArray.add(pointResponse);
	            }
	
	            com.zenbetia.geometry.Ring ringResponse = new com.zenbetia.geometry.Ring();
	            ringResponse.setPointArray(pointArray);
	            rings.add(ringResponse);
	        }
	        polygonResponse.setRings(rings);
	        polygonResponse.setSpatialReference(getSpatialReference(polygon.getSpatialReference()));
	        return polygonResponse;
	    }
	    if (geometryType == 5)
	    {
	        com.zenbetia.geometry.Envelope envelopeResponse = new com.zenbetia.geometry.Envelope();
	        Envelope envelope = (Envelope)geometry;
	        // The envelope response takes its bounds and spatial reference through public fields,
	        // not setters.
	        envelopeResponse.xmin = envelope.getXMin();
	        envelopeResponse.xmax = envelope.getXMax();
	        envelopeResponse.ymin = envelope.getYMin();
	        envelopeResponse.ymax = envelope.getYMax();
	        envelopeResponse.spatialReference = getSpatialReference(envelope.getSpatialReference());
	        return envelopeResponse;
	    }
	    return null;
	}

    /**
     * Builds the schema drawing description: brightness, contrast, transparency, symbol scaling,
     * source layer and labeling come from desc, but the renderer comes from iGeoFeatureLayer. Only
     * simple, unique-value and class-breaks renderers are converted; any other renderer leaves the
     * feature renderer unset. A null desc returns null before the layer is touched.
     */
    public static FeatureLayerDrawingDescription toFeatureLayerDrawingDes(com.esri.arcgis.carto.FeatureLayerDrawingDescription desc, IGeoFeatureLayer iGeoFeatureLayer)
    	    throws AutomationException, IOException
    	  {
    	    if (desc == null) {
    	      return null;
    	    }

    	    FeatureLayerDrawingDescription rtnLayerDrawingOption = new FeatureLayerDrawingDescription();
    	    rtnLayerDrawingOption.setBrightness(desc.getBrightness());
    	    rtnLayerDrawingOption.setContrast(desc.getContrast());
    	    rtnLayerDrawingOption.setLabelingDescription(toLabelingDesc(desc.getLabelingDescription()));
    	    rtnLayerDrawingOption.setTransparency(desc.getTransparency());
    	    rtnLayerDrawingOption.setScaleSymbols(desc.isScaleSymbols());
    	    rtnLayerDrawingOption.setSourceLayerID(desc.getSourceLayerID());

    	    
    	    // The renderer is read from the layer, not from desc, so the result reflects the
    	    // layer's current renderer.
    	    Object featureRenderer =iGeoFeatureLayer.getRenderer();
    	    if ((featureRenderer instanceof SimpleRenderer))
    	    {
    	       rtnLayerDrawingOption.setFeatureRenderer(toSimpleRenderer((SimpleRenderer)featureRenderer));
    	    }
    	    else if ((featureRenderer instanceof UniqueValueRenderer))
    	    {
    	      rtnLayerDrawingOption.setFeatureRenderer(toUniqueValueRenderer((UniqueValueRenderer)featureRenderer));
    	    }
    	    else if ((featureRenderer instanceof ClassBreaksRenderer))
    	    {
    	      rtnLayerDrawingOption.setFeatureRenderer(toClassBreaksRenderer((ClassBreaksRenderer)featureRenderer));
    	    }

    	    return rtnLayerDrawingOption;
    	  }
    
	/**
	 * Copies each label class's expression, scale range and text symbol into schema form. A class
	 * gets a placement description only when its placement is a polygon placement; other
	 * placements stay unset. A null input returns null.
	 */
	public static LabelingDescription toLabelingDesc(ILabelingDescription iLabelingDescription) throws AutomationException, IOException {
		LabelingDescription rtnLabelDesc = new LabelingDescription();
		ArrayOfLabelClassDescription rtnArrayOfLabelClassDesc = new ArrayOfLabelClassDescription();
		if (iLabelingDescription == null)
			return  null;
		ILabelClassDescriptions labelClassDescriptions = iLabelingDescription.getLabelClassDescriptions();

		for (int i=0; i < labelClassDescriptions.getCount(); i++) {
			ILabelClassDescription labelClass=labelClassDescriptions.getElement(i);
			LabelClassDescription rtnLabelClassDesc = new LabelClassDescription();
			rtnLabelClassDesc.setLabelExpression(labelClass.getLabelExpression());
			rtnLabelClassDesc.setMaximumScale(labelClass.getMaximumScale());
			rtnLabelClassDesc.setMinimumScale(labelClass.getMinimumScale());
			ILabelPlacementDescription labelPlacementDesc = labelClass.getLabelPlacementDescription();
			Object label = labelPlacementDesc;
			if ((label instanceof PolygonLabelPlacementDescription)) {
				com.esri.schemas.arcgis._10.PolygonLabelPlacementDescription rtnPolygonLabelPlacementDescription = new com.esri.schemas.arcgis._10.PolygonLabelPlacementDescription();
				rtnPolygonLabelPlacementDescription.setType(toEsriServerPolygonLabelPlacementType(((PolygonLabelPlacementDescription)label).getType()));
				rtnLabelClassDesc.setLabelPlacementDescription(rtnPolygonLabelPlacementDescription);
			}
			// toSymbol returns a SimpleTextSymbol only for TextSymbol instances and null on
			// failure; the cast passes a null through unchanged.
			rtnLabelClassDesc.setSymbol((SimpleTextSymbol)toSymbol((ISymbol)labelClass.getSymbol()));
			
			rtnArrayOfLabelClassDesc.getLabelClassDescription().add(rtnLabelClassDesc);
		}
		rtnLabelDesc.setLabelClassDescriptions(rtnArrayOfLabelClassDesc);
		return rtnLabelDesc;
	}

	/**
	 * Every input, including the value toLabelingDesc reads, yields ALWAYS_HORIZONTAL.
	 */
	public static EsriServerPolygonLabelPlacementType toEsriServerPolygonLabelPlacementType(int polygonLabelPlacement)
	{
	    return EsriServerPolygonLabelPlacementType.ESRI_SERVER_POLYGON_PLACEMENT_ALWAYS_HORIZONTAL;
	}
    
    /**
     * Copies description, label, rotation and transparency fields, rotation type and the single
     * symbol; a null input returns null.
     */
    public static com.esri.schemas.arcgis._10.SimpleRenderer toSimpleRenderer(SimpleRenderer iSimpleRenderer)
    	    throws AutomationException, IOException
    	  {
    	    com.esri.schemas.arcgis._10.SimpleRenderer rtnSimpleRenderer = new com.esri.schemas.arcgis._10.SimpleRenderer();
    	    if (iSimpleRenderer == null)
    			return  null;
    	    rtnSimpleRenderer.setDescription(iSimpleRenderer.getDescription());
    	    rtnSimpleRenderer.setLabel(iSimpleRenderer.getLabel());
    	    rtnSimpleRenderer.setRotationField(iSimpleRenderer.getRotationField());
    	    rtnSimpleRenderer.setTransparencyField(iSimpleRenderer.getTransparencyField());
    	    rtnSimpleRenderer.setRotationType(toEsriRotationType(iSimpleRenderer.getRotationType()));
    	    rtnSimpleRenderer.setSymbol(toSymbol(iSimpleRenderer.getSymbol()));
    	    

    	    return rtnSimpleRenderer;
    	  }
    
    /**
     * Up to three renderer fields go into Field1, Field2 and Field3 by position; a fourth or later
     * field is not copied. Each unique value then gets its description, label and symbol looked up
     * by the value string itself, and the values keep the renderer's order.
     */
    public static com.esri.schemas.arcgis._10.UniqueValueRenderer toUniqueValueRenderer(UniqueValueRenderer iUniqueValueRenderer)
    	    throws AutomationException, IOException
    	  {
    	    com.esri.schemas.arcgis._10.UniqueValueRenderer rtnUniqueValueRenderer = new com.esri.schemas.arcgis._10.UniqueValueRenderer();
    	    if (iUniqueValueRenderer == null)
    	      return null;
    	    rtnUniqueValueRenderer.setDefaultLabel(iUniqueValueRenderer.getDefaultLabel());
    	    rtnUniqueValueRenderer.setDefaultSymbol(toSymbol(iUniqueValueRenderer.getDefaultSymbol()));
    	    for (int i = 0; (i < iUniqueValueRenderer.getFieldCount()) && (i < 3); i++) {
    	      if (i == 0)
    	        rtnUniqueValueRenderer.setField1(iUniqueValueRenderer.getField(0));
    	      if (i == 1)
    	        rtnUniqueValueRenderer.setField2(iUniqueValueRenderer.getField(1));
    	      if (i == 2)
    	        rtnUniqueValueRenderer.setField3(iUniqueValueRenderer.getField(2));
    	    }
    	    rtnUniqueValueRenderer.setFieldDelimiter(iUniqueValueRenderer.getFieldDelimiter());
    	    rtnUniqueValueRenderer.setRotationField(iUniqueValueRenderer.getRotationField());
    	    rtnUniqueValueRenderer.setRotationType(toEsriRotationType(iUniqueValueRenderer.getRotationType()));
    	    rtnUniqueValueRenderer.setTransparencyField(iUniqueValueRenderer.getTransparencyField());

    	    ArrayOfUniqueValueInfo rtnArrayOfUniqueValueInfos = new ArrayOfUniqueValueInfo();
    	    for (int i = 0; i < iUniqueValueRenderer.getValueCount(); i++) {
    	      String value = iUniqueValueRenderer.getValue(i);
    	      UniqueValueInfo uniqueValueInfo = new UniqueValueInfo();
    	      uniqueValueInfo.setDescription(iUniqueValueRenderer.getDescription(value));
    	      uniqueValueInfo.setLabel(iUniqueValueRenderer.getLabel(value));
    	      uniqueValueInfo.setSymbol(toSymbol(iUniqueValueRenderer.getSymbol(value)));
    	      uniqueValueInfo.setValue(value);
    	      rtnArrayOfUniqueValueInfos.getUniqueValueInfo().add(uniqueValueInfo);
    	    }
    	    rtnUniqueValueRenderer.setUniqueValueInfos(rtnArrayOfUniqueValueInfos);

    	    return rtnUniqueValueRenderer;
    	  }
    
    /**
     * Each break i becomes a class whose maximum is getBreak(i), and the renderer's minimum break
     * is stored once as MinimumValue. Example: a minimum of 0 with breaks 10 and 20 gives two
     * classes with maxima 10 and 20 and MinimumValue 0.
     */
    public static com.esri.schemas.arcgis._10.ClassBreaksRenderer toClassBreaksRenderer(ClassBreaksRenderer iClassBreaksRenderer)
    	    throws AutomationException, IOException
    	  {
    	    if (iClassBreaksRenderer == null)
    	      return null;
    	    com.esri.schemas.arcgis._10.ClassBreaksRenderer rtnClassBreaksRenderer = new com.esri.schemas.arcgis._10.ClassBreaksRenderer();

    	    // The background symbol is cast to FillSymbol; a null from toSymbol passes through.
    	    rtnClassBreaksRenderer.setBackgroundSymbol((FillSymbol)toSymbol((ISymbol)iClassBreaksRenderer.getBackgroundSymbol()));
    	    rtnClassBreaksRenderer.setField(iClassBreaksRenderer.getField());
    	    rtnClassBreaksRenderer.setMinimumValue(iClassBreaksRenderer.getMinimumBreak());
    	    rtnClassBreaksRenderer.setNormalizationField(iClassBreaksRenderer.getNormalizationField());
    	    rtnClassBreaksRenderer.setNormalizationTotal(iClassBreaksRenderer.getNormalizationTotal());
    	    rtnClassBreaksRenderer.setNormalizationType(toEsriNormalizationType(iClassBreaksRenderer.getNormalizationType()));
    	    rtnClassBreaksRenderer.setRotationField(iClassBreaksRenderer.getRotationField());
    	    rtnClassBreaksRenderer.setRotationType(toEsriRotationType(iClassBreaksRenderer.getRotationType()));

    	    ArrayOfClassBreakInfo rtnArrayOfClassBreakInfo = new ArrayOfClassBreakInfo();
    	    for (int i = 0; i < iClassBreaksRenderer.getBreakCount(); i++)
    	    {
    	      ClassBreakInfo classBreakInfo = new ClassBreakInfo();
    	      classBreakInfo.setClassMaximumValue(iClassBreaksRenderer.getBreak(i));
    	      classBreakInfo.setDescription(iClassBreaksRenderer.getDescription(i));
    	      classBreakInfo.setLabel(iClassBreaksRenderer.getLabel(i));
    	      classBreakInfo.setSymbol(toSymbol(iClassBreaksRenderer.getSymbol(i)));

    	      rtnArrayOfClassBreakInfo.getClassBreakInfo().add(classBreakInfo);
    	    }
    	    rtnClassBreaksRenderer.setClassBreakInfos(rtnArrayOfClassBreakInfo);

    	    return rtnClassBreaksRenderer;
    	  }
    
    /**
     * Only 1 maps to arithmetic rotation; every other value, including 0, gives geographic.
     */
    public static EsriRotationType toEsriRotationType(int type)
    	  {
    	    if (type == 1) {
    	      return EsriRotationType.ESRI_ROTATE_SYMBOL_ARITHMETIC;
    	    }
    	    return EsriRotationType.ESRI_ROTATE_SYMBOL_GEOGRAPHIC;
    	  }
    
    /**
     * Codes 0 to 3 map to field, log, percent of total and area; any other value means no
     * normalization.
     */
    public static EsriNormalizationType toEsriNormalizationType(int type)
    	  {
    	    if (3 == type) {
    	      return EsriNormalizationType.ESRI_NORMALIZE_BY_AREA;
    	    }
    	    if (type == 0) {
    	      return EsriNormalizationType.ESRI_NORMALIZE_BY_FIELD;
    	    }

    	    if (1 == type) {
    	      return EsriNormalizationType.ESRI_NORMALIZE_BY_LOG;
    	    }
    	    if (2 == type) {
    	      return EsriNormalizationType.ESRI_NORMALIZE_BY_PERCENT_OF_TOTAL;
    	    }
    	    return EsriNormalizationType.ESRI_NORMALIZE_BY_NOTHING;
    	  }
    
    /**
     * Only RgbColor instances are converted; any other color kind returns null, the same as a null
     * color.
     */
    public static Color toColor(IColor iColor)
    	    throws AutomationException, IOException
    	  {
    	    if (iColor == null) {
    	      return null;
    	    }

    	    if ((iColor instanceof RgbColor)) {
    	      return rgbColor((RgbColor)iColor);
    	    }
    	    return null;
    	  }
    
    /**
     * Channels are narrowed to short, and the transparency is masked with 0xFF, so a byte stored
     * as -1, as the parsers above do for 255, comes out as an alpha of 255.
     */
    public static Color rgbColor(RgbColor rgbColor)
    	    throws AutomationException, IOException
    	  {
    	    if (rgbColor == null)
    	      return null;

    	    com.esri.schemas.arcgis._10.RgbColor rtnRgbColor = new com.esri.schemas.arcgis._10.RgbColor();
    	    rtnRgbColor.setAlphaValue((short)(rgbColor.getTransparency() & 0xFF));
    	    rtnRgbColor.setBlue((short)rgbColor.getBlue());
    	    rtnRgbColor.setGreen((short)rgbColor.getGreen());
    	    rtnRgbColor.setRed((short)rgbColor.getRed());
    	    rtnRgbColor.setUseWindowsDithering(rgbColor.isUseWindowsDithering());
    	    return rtnRgbColor;
    	}

    /**
     * Inverse of the marker style codes parseMarkerSymbol writes; an unknown code returns null
     * rather than a default style.
     */
    public static EsriSimpleMarkerStyle toEsriSimpleMarkerStyle(int esriSimpleMarkerStyle)
	    {
	        if (esriSimpleMarkerStyle == 0) {
	            return EsriSimpleMarkerStyle.ESRI_SMS_CIRCLE;
	        }
	        if (esriSimpleMarkerStyle == 2) {
	            return EsriSimpleMarkerStyle.ESRI_SMS_CROSS;
	        }
	        if (esriSimpleMarkerStyle == 4) {
	            return EsriSimpleMarkerStyle.ESRI_SMS_DIAMOND;
	        }
	        if (esriSimpleMarkerStyle == 1) {
	            return EsriSimpleMarkerStyle.ESRI_SMS_SQUARE;
	        }
	        if (esriSimpleMarkerStyle == 3) {
	            return EsriSimpleMarkerStyle.ESRI_SMSX;
	        }
	        return null;
	    }

	    /**
	     * Codes 0 to 4 and 6 have branches; 5 and any unknown code fall to ESRI_SLS_NULL.
	     */
	    public static EsriSimpleLineStyle toEsriSimpleLineStyle(int esriSimpleLineStyle)
	    {
	        if (esriSimpleLineStyle == 1) {
	            return EsriSimpleLineStyle.ESRI_SLS_DASH;
	        }
	        if (esriSimpleLineStyle == 3) {
	            return EsriSimpleLineStyle.ESRI_SLS_DASH_DOT;
	        }
	        if (esriSimpleLineStyle == 4) {
	            return EsriSimpleLineStyle.ESRI_SLS_DASH_DOT_DOT;
	        }
	        if (esriSimpleLineStyle == 2) {
	            return EsriSimpleLineStyle.ESRI_SLS_DOT;
	        }
	        if (esriSimpleLineStyle == 6) {
	            return EsriSimpleLineStyle.ESRI_SLS_INSIDE_FRAME;
	        }
	        if (esriSimpleLineStyle == 0) {
	            return EsriSimpleLineStyle.ESRI_SLS_SOLID;
	        }
	     
	            return EsriSimpleLineStyle.ESRI_SLS_NULL;
	        
	}

	    /**
	     * Codes 0 and 2 to 7 have branches; 1, which parseFillSymbol uses for hollow, null and its
	     * default, falls to ESRI_SFS_NULL along with unknown codes.
	     */
	    public static EsriSimpleFillStyle toEsriSimpleFillStyle(int esriSimpleFillStyle)
	    {
	        if (esriSimpleFillStyle == 5) {
	            return EsriSimpleFillStyle.ESRI_SFS_BACKWARD_DIAGONAL;
	        }
	        if (esriSimpleFillStyle == 6) {
	            return EsriSimpleFillStyle.ESRI_SFS_CROSS;
	        }
	        if (esriSimpleFillStyle == 7) {
	            return EsriSimpleFillStyle.ESRI_SFS_DIAGONAL_CROSS;
	        }
	        if (esriSimpleFillStyle == 4) {
	            return EsriSimpleFillStyle.ESRI_SFS_FORWARD_DIAGONAL;
	        }
	        if (esriSimpleFillStyle == 2) {
	            return EsriSimpleFillStyle.ESRI_SFS_HORIZONTAL;
	        }
	        if (esriSimpleFillStyle == 0) {
	            return EsriSimpleFillStyle.ESRI_SFS_SOLID;
	        }
	        if (esriSimpleFillStyle == 3) {
	            return EsriSimpleFillStyle.ESRI_SFS_VERTICAL;
	        }
	        
	            return EsriSimpleFillStyle.ESRI_SFS_NULL;
	}
	    /**
	     * Converts an API symbol to schema form by testing types in a fixed order: simple marker,
	     * simple line, simple fill, multi-layer marker, picture fill, then the concrete TextSymbol
	     * class. The first match wins, so an object implementing several of these is converted by
	     * the earliest branch. Fill symbols convert their outline by calling toSymbol again. Any
	     * exception inside is swallowed and, like an unmatched type, gives null.
	     */
	    public static Symbol toSymbol(ISymbol iSymbol)
	    		    throws AutomationException, IOException
	    		  {
	    		    if (iSymbol == null) {
	    		      return null;
	    		    }
	    		    try
	    		    {
	    		      if ((iSymbol instanceof ISimpleMarkerSymbol))
	    		      {
	    		        com.esri.schemas.arcgis._10.SimpleMarkerSymbol rtnSimpleMarkerSymbol = new com.esri.schemas.arcgis._10.SimpleMarkerSymbol();
	    		        ISimpleMarkerSymbol simpleMarkerSymbol = (ISimpleMarkerSymbol)iSymbol;
	    		        rtnSimpleMarkerSymbol.setAngle(simpleMarkerSymbol.getAngle());
	    		        rtnSimpleMarkerSymbol.setColor(toColor(simpleMarkerSymbol.getColor()));
	    		        rtnSimpleMarkerSymbol.setOutlineSize(simpleMarkerSymbol.getOutlineSize());
	    		        rtnSimpleMarkerSymbol.setSize(simpleMarkerSymbol.getSize());
	    		        rtnSimpleMarkerSymbol.setXOffset(simpleMarkerSymbol.getXOffset());
	    		        rtnSimpleMarkerSymbol.setYOffset(simpleMarkerSymbol.getYOffset());
	    		        rtnSimpleMarkerSymbol.setOutline(simpleMarkerSymbol.isOutline());
	    		        rtnSimpleMarkerSymbol.setStyle(toEsriSimpleMarkerStyle(simpleMarkerSymbol.getStyle()));

	    		        return rtnSimpleMarkerSymbol;
	    		      }
	    		      if ((iSymbol instanceof ISimpleLineSymbol))
	    		      {
	    		        com.esri.schemas.arcgis._10.SimpleLineSymbol rtnSimpleLineSymbol = new com.esri.schemas.arcgis._10.SimpleLineSymbol();
	    		        ISimpleLineSymbol simpleLineSymbol = (ISimpleLineSymbol)iSymbol;
	    		        rtnSimpleLineSymbol.setWidth(simpleLineSymbol.getWidth());
	    		        rtnSimpleLineSymbol.setColor(toColor(simpleLineSymbol.getColor()));
	    		        rtnSimpleLineSymbol.setStyle(toEsriSimpleLineStyle(simpleLineSymbol.getStyle()));

	    		        return rtnSimpleLineSymbol;
	    		      }
	    		      if ((iSymbol instanceof ISimpleFillSymbol))
	    		      {
	    		        com.esri.schemas.arcgis._10.SimpleFillSymbol rtnSimpleFillSymbol = new com.esri.schemas.arcgis._10.SimpleFillSymbol();
	    		        ISimpleFillSymbol simpleFillSymbol = (ISimpleFillSymbol)iSymbol;
	    		        rtnSimpleFillSymbol.setOutline((LineSymbol)toSymbol((ISymbol)simpleFillSymbol.getOutline()));
	    		        rtnSimpleFillSymbol.setColor(toColor(simpleFillSymbol.getColor()));
	    		        rtnSimpleFillSymbol.setStyle(toEsriSimpleFillStyle(simpleFillSymbol.getStyle()));

	    		        return rtnSimpleFillSymbol;
	    		      }
	    		      // Only layer 0 of a multi-layer marker is examined; if it is neither a
	    		      // picture nor a character marker, control falls through to the later checks
	    		      // and the method returns null unless one of them matches.
	    		      if ((iSymbol instanceof IMultiLayerMarkerSymbol)) {
	    		        IMultiLayerMarkerSymbol iMultiLayerMarkerSymbol = (IMultiLayerMarkerSymbol)iSymbol;
	    		        if (iMultiLayerMarkerSymbol == null) {
	    		          return null;
	    		        }
	    		        IMarkerSymbol iMarkerSymbol = iMultiLayerMarkerSymbol.getLayer(0);
	    		        if ((iMarkerSymbol instanceof IPictureMarkerSymbol)) {
	    		          // The picture branch casts to the concrete PictureMarkerSymbol class,
	    		          // which the toPictureMarkerSymbol overload below expects.
	    		          PictureMarkerSymbol pictureMarkerSymbol = (PictureMarkerSymbol)iMarkerSymbol;

	    		          return toPictureMarkerSymbol(pictureMarkerSymbol);
	    		        }if ((iMarkerSymbol instanceof ICharacterMarkerSymbol)) {
	    		          ICharacterMarkerSymbol character = (ICharacterMarkerSymbol)iMarkerSymbol;

	    		          return toPictureMarkerSymbol(character);
	    		        }

	    		      }

	    		      if ((iSymbol instanceof IPictureFillSymbol))
	    		      {
	    		        PictureFillSymbol rtnPictureFillSymbol = new PictureFillSymbol();
	    		        IPictureFillSymbol pictureFillSymbol = (IPictureFillSymbol)iSymbol;
	    		        rtnPictureFillSymbol.setAngle(pictureFillSymbol.getAngle());
	    		        rtnPictureFillSymbol.setColor(toColor(pictureFillSymbol.getColor()));
	    		        rtnPictureFillSymbol.setXScale(pictureFillSymbol.getXScale());
	    		        rtnPictureFillSymbol.setYScale(pictureFillSymbol.getYScale());
	    		        rtnPictureFillSymbol.setBgColor(toColor(pictureFillSymbol.getBackgroundColor()));
	    		        rtnPictureFillSymbol.setBitmapTransColor(toColor(pictureFillSymbol.getBitmapTransparencyColor()));
	    		        rtnPictureFillSymbol.setXScale(pictureFillSymbol.getXScale());
	    		        rtnPictureFillSymbol.setYScale(pictureFillSymbol.getYScale());
	    		        // Width and height come from the picture object and the bytes from
	    		        // ImgConverter.convertToBytes of its image; the picture URI is set to a
	    		        // fixed literal.
	    		        if (pictureFillSymbol.getPicture() != null) {
	    		          rtnPictureFillSymbol.setWidth(pictureFillSymbol.getPicture().getWidth());
	    		          pictureFillSymbol.getPicture();
	    		          rtnPictureFillSymbol.setPictureUri("getHandle");
	    		          rtnPictureFillSymbol.setPicture(ImgConverter.convertToBytes(pictureFillSymbol.getPicture().toImage()));
	    		          rtnPictureFillSymbol.setHeight(pictureFillSymbol.getPicture().getHeight());
	    		        }

	    		        rtnPictureFillSymbol.setOutline((LineSymbol)toSymbol((ISymbol)pictureFillSymbol.getOutline()));
	    		        return rtnPictureFillSymbol;
	    		      }
	    		      // The branch tests the concrete TextSymbol class but reads through
	    		      // ISimpleTextSymbol. Font decoration and style are always written as NONE
	    		      // and NORMAL, so italic is not carried over; the weight goes through
	    		      // toEsriFontWeight.
	    		      if ((iSymbol instanceof TextSymbol))
	    		      {
	    		        com.esri.schemas.arcgis._10.SimpleTextSymbol textSymbol = new com.esri.schemas.arcgis._10.SimpleTextSymbol();
	    		        Object simpleTextSymbol = (ISimpleTextSymbol)iSymbol;
	    		        textSymbol.setAngle(((ISimpleTextSymbol)simpleTextSymbol).getAngle());
	    		        textSymbol.setColor(toColor(((ISimpleTextSymbol)simpleTextSymbol).getColor()));
	    		        textSymbol.setSize(((ISimpleTextSymbol)simpleTextSymbol).getSize());
	    		        textSymbol.setXOffset(((ISimpleTextSymbol)simpleTextSymbol).getXOffset());
	    		        textSymbol.setYOffset(((ISimpleTextSymbol)simpleTextSymbol).getYOffset());

	    		        textSymbol.setRightToLeft(((ISimpleTextSymbol)simpleTextSymbol).isRightToLeft());
	    		        textSymbol.setFontFamilyName(((ISimpleTextSymbol)simpleTextSymbol).getFont().getName());
	    		        textSymbol.setFontWeight(toEsriFontWeight(((ISimpleTextSymbol)simpleTextSymbol).getFont().getWeight()));
	    		        textSymbol.setHorizontalAlignment(toEsriSimpleTextHorizontalAlignment(((ISimpleTextSymbol)simpleTextSymbol).getHorizontalAlignment()));
	    		        textSymbol.setVerticalAlignment(toEsriSimpleTextVerticalAlignment(((ISimpleTextSymbol)simpleTextSymbol).getVerticalAlignment()));

	    		        textSymbol.setFontDecoration(EsriFontDecoration.NONE);
	    		        textSymbol.setFontStyle(EsriFontStyle.NORMAL);

	    		        return textSymbol;
	    		      }

	    		    }
	    		    catch (Exception ex)
	    		    {
	    		    }
	    		    return null;
	    		  }

	    /**
	     * Renders the picture into a PNG whose side is the marker size plus one third, with pure
	     * white made transparent. Example: size 12 gives 12 + 12/3 = 16, a 16 by 16 image; size 10
	     * gives 10 + 3 = 13 because of integer division. Width and height in the result are those
	     * of the scaled image, while Size keeps the original value.
	     */
	    public static com.esri.schemas.arcgis._10.PictureMarkerSymbol toPictureMarkerSymbol(PictureMarkerSymbol symbol) throws AutomationException, IOException {
	      com.esri.schemas.arcgis._10.PictureMarkerSymbol rtnPictureMarkerSymbol = new com.esri.schemas.arcgis._10.PictureMarkerSymbol();
	      int size = (int)symbol.getSize();
	      int sizeTemp = size;
	      sizeTemp += size / 3;
	      rtnPictureMarkerSymbol.setAngle(symbol.getAngle());
	      rtnPictureMarkerSymbol.setColor(toColor(symbol.getColor()));
	      rtnPictureMarkerSymbol.setSize(symbol.getSize());
	      rtnPictureMarkerSymbol.setXOffset(symbol.getXOffset());
	      rtnPictureMarkerSymbol.setYOffset(symbol.getYOffset());
	      rtnPictureMarkerSymbol.setBgColor(toColor(symbol.getBackgroundColor()));
	      rtnPictureMarkerSymbol.setBitmapTransColor(toColor(symbol.getBitmapTransparencyColor()));
	      rtnPictureMarkerSymbol.setXScale(symbol.getXScale());
	      rtnPictureMarkerSymbol.setYScale(symbol.getYScale());
	      if (symbol.getPicture() != null) {
	    		// zoom stretches the picture to a square, so a non-square picture loses its aspect
	    		// ratio; the result of toImage is cast to BufferedImage.
	    		BufferedImage image = zoom((BufferedImage)symbol.getPicture().toImage(), sizeTemp, sizeTemp);
	    		// TYPE_4BYTE_ABGR gives the copy an alpha channel, so the white pixels found below
	    		// can be made transparent.
	    		BufferedImage newimage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
	    		// getRGB returns packed ARGB, where -1 is 0xFFFFFFFF, opaque white; only exact
	    		// pure-white pixels are cleared, so near-white edge pixels stay opaque.
	    		for(int x=0;x<image.getWidth();x++){  
	    		    for(int y=0;y<image.getHeight();y++){
	    		    	if(image.getRGB(x, y)==-1){//去除背景白色，将改成透明色  
	    		    		newimage.setRGB(x, y, 0x00FFFFFF);//setRGB3个参数分别对应x,y,RGB值  
	    		    	}else{
	    		    		newimage.setRGB(x, y, image.getRGB(x, y));  
	    		    	}
	    		    }  
	    		}
	    		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    		try {
					// A write failure is ignored, and whatever bytes reached the stream become the
					// picture data.
					ImageIO.write(newimage, "png", out);
				} catch (IOException e) {
				}  
	    		byte data[] = out.toByteArray();
		        rtnPictureMarkerSymbol.setWidth(image.getData().getBounds().width);
		        rtnPictureMarkerSymbol.setHeight(image.getData().getBounds().height);
		        rtnPictureMarkerSymbol.setPicture(data);
	      }
	      return rtnPictureMarkerSymbol;
	    }
	    
	    /**
		 * 将指定的图片进行缩放
		 * @param srcImage 原图像
		 * @param width 希望的宽度
		 * @param height 希望的高度
		 * @return 缩放后的图像，参数无效时为null
		 */
		public static BufferedImage zoom(BufferedImage srcImage, int width, int height) {

			// 如果原图像为空或者大小有问题时直接返回null
			if (srcImage == null) {
				return null;
			}

			if (width <= 0 || height <= 0) {
				return null;
			}

			// The destination reuses the source's color model with a fresh raster of the target
			// size, so it keeps the source's pixel layout and alpha handling. SCALE_SMOOTH favours
			// quality over speed, and width and height are applied independently, so the aspect
			// ratio is not preserved.
			ColorModel cm = srcImage.getColorModel();
			BufferedImage dstImage = new BufferedImage(cm, cm
					.createCompatibleWritableRaster(width, height), cm
					.isAlphaPremultiplied(), null);

			Image scaledImage = srcImage.getScaledInstance(width, height,
					Image.SCALE_SMOOTH);

			Graphics2D g2d = dstImage.createGraphics();
			g2d.drawImage(scaledImage, 0, 0, width, height, null);

			g2d.dispose();

			return dstImage;
		}
	    
	    /**
	     * Draws the marker's character in its font onto a square bitmap and returns it as a PNG
	     * picture marker. The side is the marker size plus one third by integer division, e.g.
	     * size 18 gives 24. Bold and italic from the font combine into the AWT style, and a color
	     * that is not an RgbColor draws in blue.
	     */
	    public static com.esri.schemas.arcgis._10.PictureMarkerSymbol toPictureMarkerSymbol(ICharacterMarkerSymbol symbol) throws AutomationException, IOException 
	    {
	      com.esri.schemas.arcgis._10.PictureMarkerSymbol rtnPictureMarkerSymbol = new com.esri.schemas.arcgis._10.PictureMarkerSymbol();
	      Font font = symbol.getFont();
	      int index = symbol.getCharacterIndex();
	      int side = (int)symbol.getSize();
	      side += side / 3;
	      int fontStyle = java.awt.Font.PLAIN;
	      if (font.getBold())
	          fontStyle = java.awt.Font.BOLD;
	      if (font.getItalic())
	          fontStyle |= java.awt.Font.ITALIC;
	     
	      IColor clr = symbol.getColor();
	      java.awt.Color color = null; 
	      if(clr instanceof RgbColor)
	          {
	          RgbColor pRgb = (RgbColor)clr;
	          color = new java.awt.Color(pRgb.getRed(), pRgb.getGreen(), pRgb.getBlue());
	          }
	      else
	          color = java.awt.Color.BLUE;
	      java.awt.Font awtFont = new java.awt.Font(font.getName(), fontStyle, side);

	      // draw the character on a white square
	      BufferedImage bufferImg = new BufferedImage(side, side, BufferedImage.TYPE_INT_BGR);
	      Graphics2D g2d = bufferImg.createGraphics();
	      g2d.setColor(java.awt.Color.WHITE);
	      g2d.fillRect(0, 0, side, side);
	      g2d.setColor(color);
	      g2d.setFont(awtFont);
	      // The glyph is drawn from its character index with a 2-pixel left margin and the
	      // baseline 2 pixels above the bottom edge.
	      g2d.drawChars(new char[] { (char)index }, 0, 1, 2, side - 2);
	      g2d.dispose();
	     // The white background filled above is exactly -1 in getRGB, so this pass clears it to
	     // transparent and leaves only the glyph's non-white pixels opaque.
	     BufferedImage  newimage =    new BufferedImage(bufferImg.getWidth(), bufferImg.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
	                    for(int x=0;x<newimage.getWidth();x++){  
	                     for(int y=0;y<newimage.getHeight();y++){  
	                       if(bufferImg.getRGB(x, y)==-1){//去除背景白色，将改成透明色  
	                        newimage.setRGB(x, y, 0x00FFFFFF);//setRGB3个参数分别对应x,y,RGB值  
	                       }else{  
	                        newimage.setRGB(x, y, bufferImg.getRGB(x, y));  
	                       }  
	                      }  
	                     }
	       ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(newimage, "png", out);
			} catch (IOException e) {
			}
	    	
	    	byte data[] = out.toByteArray();
	        
	      // Background and bitmap transparency colors are fixed to opaque black, alpha 255 with
	      // RGB 0, rather than taken from the symbol.
	      com.esri.schemas.arcgis._10.RgbColor rgbColor = new com.esri.schemas.arcgis._10.RgbColor();
	      rgbColor.setAlphaValue((short)255);
	      rgbColor.setBlue((short)0);
	      rgbColor.setGreen((short)0);
	      rgbColor.setRed((short)0);

	      rtnPictureMarkerSymbol.setAngle(symbol.getAngle());
	      rtnPictureMarkerSymbol.setColor(toColor(symbol.getColor()));
	      rtnPictureMarkerSymbol.setSize(symbol.getSize());
	      rtnPictureMarkerSymbol.setXOffset(symbol.getXOffset());
	      rtnPictureMarkerSymbol.setYOffset(symbol.getYOffset());
	      rtnPictureMarkerSymbol.setBgColor(rgbColor);
	      rtnPictureMarkerSymbol.setBitmapTransColor(rgbColor);

	      // Width and height report the square side, e.g. 24 for size 18, while Size keeps the
	      // original marker size.
	      rtnPictureMarkerSymbol.setWidth(side);
	      rtnPictureMarkerSymbol.setHeight(side);
	      rtnPictureMarkerSymbol.setPicture(data);
	      return rtnPictureMarkerSymbol;
	    }
	    
	    /**
	     * Buckets a numeric font weight: up to 200 lighter, 201 to 400 normal, 401 to 700 bold,
	     * above that bolder. Example: 400 gives NORMAL, 600 gives BOLD and 800 gives BOLDER.
	     */
	    public static EsriFontWeight toEsriFontWeight(short weight)
	    {
	        if (weight <= 200) {
	          return EsriFontWeight.LIGHTER;
	        }
	        if (weight <= 400) {
	          return EsriFontWeight.NORMAL;
	        }
	        if (weight <= 700) {
	          return EsriFontWeight.BOLD;
	        }

	        return EsriFontWeight.BOLDER;
	      }
	    
	    /**
	     * Only 1 gives a halo mask; everything else gives none.
	     */
	    public static EsriMaskStyle toEsriMaskStyle(int style)
	    {
	      if (style == 1) {
	        return EsriMaskStyle.ESRI_MS_HALO;
	      }
	      return EsriMaskStyle.ESRI_MS_NONE;
	    }

	    /**
	     * 1 gives superscript and 2 subscript; every other value is normal.
	     */
	    public static EsriTextPosition toEsriTextPosition(int textPosition)
	    {
	        if (2 == textPosition) {
	          return EsriTextPosition.ESRI_TP_SUBSCRIPT;
	        }
	        if (1 == textPosition) {
	          return EsriTextPosition.ESRI_TP_SUPERSCRIPT;
	        }
	        return EsriTextPosition.ESRI_TP_NORMAL;
	    }
	    
	    /**
	     * 0 gives top, 2 baseline and 3 bottom; 1 and any unknown code give center.
	     */
	    public static EsriTextVerticalAlignment toEsriTextVerticalAlignment(int type)
	    {
	        if (2 == type) {
	          return EsriTextVerticalAlignment.ESRI_TVA_BASELINE;
	        }
	        if (3 == type) {
	          return EsriTextVerticalAlignment.ESRI_TVA_BOTTOM;
	        }
	        if (type == 0) {
	          return EsriTextVerticalAlignment.ESRI_TVA_TOP;
	        }
	            return EsriTextVerticalAlignment.ESRI_TVA_CENTER;
	    }
	    
	    /**
	     * 0 gives left, 2 right and 3 full; 1 and unknown codes give center, which covers the code
	     * parseTextSymbol uses for middle.
	     */
	    public static EsriTextHorizontalAlignment toEsriTextHorizontalAlignment(int hAlignment)
	    {
	        if (3 == hAlignment) {
	          return EsriTextHorizontalAlignment.ESRI_THA_FULL;
	        }
	        if (hAlignment == 0) {
	          return EsriTextHorizontalAlignment.ESRI_THA_LEFT;
	        }
	        if (2 == hAlignment) {
	          return EsriTextHorizontalAlignment.ESRI_THA_RIGHT;
	        }
	        
	            return EsriTextHorizontalAlignment.ESRI_THA_CENTER;    
	    }
	    
	    /**
	     * Same code scheme as toEsriTextVerticalAlignment but for the simple-text enum, with
	     * MIDDLE as the fallback.
	     */
	    public static EsriSimpleTextVerticalAlignment toEsriSimpleTextVerticalAlignment(int type)
	    {
	        if (2 == type) {
	          return EsriSimpleTextVerticalAlignment.BASELINE;
	        }
	        if (3 == type) {
	          return EsriSimpleTextVerticalAlignment.BOTTOM;
	        }
	        if (type == 0) {
	          return EsriSimpleTextVerticalAlignment.TOP;
	        }
	        
	            return EsriSimpleTextVerticalAlignment.MIDDLE;
	    }

	    /**
	     * 0 gives left, 2 right and 3 justified; 1, which parseTextSymbol writes for middle, and
	     * unknown codes give CENTER.
	     */
	    public static EsriSimpleTextHorizontalAlignment toEsriSimpleTextHorizontalAlignment(int hAlignment)
	    {
	        if (2 == hAlignment) {
	          return EsriSimpleTextHorizontalAlignment.RIGHT;
	        }
	        if (3 == hAlignment) {
	          return EsriSimpleTextHorizontalAlignment.JUSTIFIED;
	        }
	        if (hAlignment == 0) 
	          return EsriSimpleTextHorizontalAlignment.LEFT;
	        
	            return EsriSimpleTextHorizontalAlignment.CENTER;
	    }

	    /**
	     * A positive factory code becomes the wkid; otherwise the reference is exported to ESRI
	     * well-known text and the first array slot, when filled, becomes the wkt. Failures are
	     * printed, and an empty or partly filled SpatialReference is returned instead of an
	     * exception.
	     */
	    public static SpatialReference getSpatialReference(ISpatialReference iSpatialReference)
	    {
	        SpatialReference rtnSpatialReference = new SpatialReference();
	        try {
	          if (iSpatialReference.getFactoryCode() <= 0) {
	            IESRISpatialReference esriSpatialReference = (IESRISpatialReference)iSpatialReference;
	            // The export fills a caller-supplied array; only index 0 is read, and a null there
	            // leaves wkt unset.
	            String[] wkts = new String[10];
	            esriSpatialReference.exportToESRISpatialReference(wkts, null);

	            if (wkts[0] != null)
	              rtnSpatialReference.wkt = wkts[0];
	          }
	          else {
	            rtnSpatialReference.wkid = iSpatialReference.getFactoryCode();
	          }
	        }
	        catch (AutomationException e)
	        {
	          e.printStackTrace();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	       
	        return rtnSpatialReference;
	      }
}
