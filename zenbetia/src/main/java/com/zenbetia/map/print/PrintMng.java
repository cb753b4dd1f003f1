/*
 * Turns a print request into a map file on disk. print reads the paper size, map extent, label
 * values and extra feature graphics from the option, hands them to a PrintTemplateClass built on
 * the chosen template, and exports the resulting active view. Template names resolve against
 * basePath/template, and output goes to basePath/output under a time-stamped name. print stores
 * the format, dpi, paper size and output path in fields that exportActiverview reads, so export
 * only works after print has filled them. ArcObjects failures surface as an HttpException carrying
 * the original message.
 */
package com.zenbetia.map.print;

import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.esri.arcgis.carto.IActiveView;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.output.ExportBMP;
import com.esri.arcgis.output.ExportGIF;
import com.esri.arcgis.output.ExportJPEG;
import com.esri.arcgis.output.ExportPDF;
import com.esri.arcgis.output.ExportPNG;
import com.esri.arcgis.output.ExportTIFF;
import com.esri.arcgis.output.IExport;
import com.esri.arcgis.system.tagRECT;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 打印管理
 */
public class PrintMng {
    /**
     * Default map of the map server; its layers, units and spatial reference feed every print.
     */
    private IMap map = null;//地图
    private String basePath;//基础路径
    private String outputPath;//输出路径
	private String format;//输出格式 pdf jpg png gif bmp tif
	private int dpi;//输出分辨率
	private double paperWidth;//纸张宽度
	private double paperHeight;//纸张高度
    
    /**
     * 构造函数
     *
     * @param mapServer 图服务
     * @param path 基础路径
     */
    public PrintMng(MapServer mapServer, String path) {
        basePath = path;
        try{
	        // Only the server's default map is used; AutomationException and IOException are both
	        // rethrown as HttpException with just their message.
	        map = mapServer.getMap(mapServer.getDefaultMapName());
        }catch (AutomationException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}
    }

	
    /**
     * 获取模板信息
     *
     * @param templetName 模板名称
     * @return 模板信息
     * @throws IOException 
     * @throws AutomationException 
     */
    public List<String> getTemplateInfo(String templetName) throws AutomationException, IOException {
		PrintTemplateClass ptClass = new PrintTemplateClass();
		String mxdFilePath = templatePath(templetName);
		ptClass.set_strModelPath(mxdFilePath);
		try {
			// Passing null makes GetTemplateInfo open the template itself, so the result lists the
			// names of the template's text elements.
			return ptClass.GetTemplateInfo(null);
		}catch (Exception e) {
			throw new HttpException(e.getMessage());
		} finally {
			// Closing in finally releases the opened document even when reading fails.
			ptClass.closeTemplate();
		}
    }

    /**
     * 获取模板文件路径，模板文件须位于模板目录内
     *
     * @param templateName 模板名称
     * @return 模板文件路径
     * @throws IOException
     */
    private String templatePath(String templateName) throws IOException {
        String mxdFilePath = basePath + File.separator + "template" + File.separator + templateName;
        // Both sides are canonicalised, so a name such as ../x that climbs out of the template
        // folder no longer starts with the folder prefix and is refused; the trailing separator
        // stops a sibling folder such as template2 from passing.
        String templateDir = new File(basePath + File.separator + "template").getCanonicalPath() + File.separator;
        if (!new File(mxdFilePath).getCanonicalPath().startsWith(templateDir)) {
            throw new HttpException("模板名称无效!");
        }
        return mxdFilePath;
    }

	/**
	 * 根据打印参数打印图件
	 * @param option 打印参数
	 * @return 服务器上图件访问路径
	 * @throws Exception
	 */
    @SuppressWarnings("unchecked")
	public String print(PrintOption option) throws Exception {
		PrintTemplateClass ptClass = new PrintTemplateClass();
		String mxdFilePath = templatePath(option.templateName);
		// The template object needs the source map and its units before BuildActiveView, which
		// copies the map's layers and converts layout sizes into map units.
		ptClass.set_mMap(map);
		ptClass.set_strModelPath(mxdFilePath);
		ptClass.mMapUnits = map.getMapUnits();
		// Kept in fields because exportActiverview reads them after this method sets them.
		format = option.format;
		dpi = option.dpi;
		String size = option.paperSize;
		// 页面大小
		if (size.contains("A4")) {
			paperWidth = 29.7;
			paperHeight = 21;
		} else if (size.contains("A3")) {
			paperWidth = 42;
			paperHeight = 29.7;
		} else if (size.contains("A2")) {
			paperWidth = 59.4;
			paperHeight = 42;
		} else if (size.contains("A1")) {
			paperWidth = 84;
			paperHeight = 59.4;
		} else if (size.contains("A0")) {
			paperWidth = 118.9;
			paperHeight = 84.1;
		} else {
			paperWidth = 29.7;
			paperHeight = 21;
		}
		
		//指定导出的地图范围，参数为空就是地图的全部范围
        IGeometry mapFrameRegion;
        if(option.extent!=null&&option.extent.length()!=0){
            // The geometry kind is picked from its JSON keys: rings gives a polygon, paths a
            // polyline, and anything else is read as an envelope; the parsed shape then takes the
            // map's spatial reference.
            if (option.extent.contains("rings")) { //区域
                mapFrameRegion = (IPolygon) MapServerUtil.parseGeometry(option.extent, 4, 0);
            } else if (option.extent.contains("paths")) { //线
                mapFrameRegion = (IPolyline) MapServerUtil.parseGeometry(option.extent, 3, 0);
            } else { //矩形范围
                mapFrameRegion = (IEnvelope) MapServerUtil.parseGeometry(option.extent, 5, 0);
            }
            mapFrameRegion.setSpatialReferenceByRef(map.getSpatialReference());
        }else{
            // With no extent, the map's full extent is used as the frame region.
            mapFrameRegion = ((IActiveView)map).getFullExtent();
        }

        //输出图件路径
		Calendar now = Calendar.getInstance();
		// The millisecond time stamp keeps successive outputs apart, giving names like
		// ecityfile-<millis>.pdf.
		String outFileName = "ecityfile-" + now.getTimeInMillis() + "." + format;
		outputPath = basePath + File.separator + "output" + File.separator + outFileName;//输出路径
		
		IActiveView activeView = null;
		try {
			// Label values and feature graphics must be queued on the template object before
			// BuildActiveView, which is where they are applied.
			List<AttributeValue> textList = ServerBaseUtil.parseAttributeValue(option.attvalue);
			parseFeatureInfo(option.featureInfo, ptClass);
			
			ptClass.set_mGeometry(mapFrameRegion);
			for (int i = 0; i < textList.size(); i++) {
				ptClass.AppentTextToPageLayout(textList.get(i).key, textList.get(i).value, null);
			}
			// BuildActiveView opens the template, so the finally below must close it whatever
			// happens.
			activeView = ptClass.BuildActiveView();

			if (activeView != null) {
				exportActiverview(activeView);
			}
		} catch (Exception e) {
			// Any failure, including a JSON or export error, is rethrown as HttpException with
			// only its message.
			throw new HttpException(e.getMessage());
		} finally {
			ptClass.closeTemplate();
		}
		// The returned path is on the server file system under basePath/output.
		return outputPath;
	}
    
	@SuppressWarnings("unchecked")
    private void exportActiverview(IActiveView aactiveview) throws AutomationException, IOException {
		IExport pExport = null;
		// Format is matched case-insensitively; formats other than pdf, jpg, png, gif, bmp and tif
		// leave pExport null, and no file is written.
		if (format.toLowerCase().equals("pdf")) {
			// PDF output gets compression and embedded fonts turned on, and marker polygonizing
			// and measure info turned off.
			pExport = new ExportPDF();
			((ExportPDF) pExport).setExportPDFLayersAndFeatureAttributes(1);
            ((ExportPDF) pExport).setExportPictureSymbolOptions(2);

            ((ExportPDF) pExport).setCompressed(true);
            ((ExportPDF) pExport).setEmbedFonts(true);
            ((ExportPDF) pExport).setPolygonizeMarkers(false);
            ((ExportPDF) pExport).setColorspace(0);
            ((ExportPDF) pExport).setExportMeasureInfo(false);
            ((ExportPDF) pExport).setImageCompression(0);

		} else if (format.toLowerCase().equals("jpg")) {
			pExport = new ExportJPEG();
		} else if (format.toLowerCase().equals("png")) {
			pExport = new ExportPNG();
		} else if (format.toLowerCase().equals("gif")) {
			pExport = new ExportGIF();
		} else if (format.toLowerCase().equals("bmp")) {
			pExport = new ExportBMP();
		} else if (format.toLowerCase().equals("tif")) {
			pExport = new ExportTIFF();
		}

		if (pExport != null) {
			tagRECT exportRECT;
			int width = 0;
			int height = 0;
			// 96dpi下每厘米的像素数，按输出分辨率换算
			double pixelUnits = 37.79524;
			double dpPixels = dpi * pixelUnits / 96d;
			width = (int) (paperWidth * dpPixels);
			height = (int) (paperHeight * dpPixels);
			pExport.setExportFileName(outputPath);
			pExport.setResolution(dpi);
			exportRECT = new tagRECT();
			exportRECT.left = 0;
			exportRECT.top = 0;
			exportRECT.right = width;
			exportRECT.bottom = height;
			// The pixel envelope repeats the rectangle, so the exporter's bounds match the area
			// that output draws into.
			IEnvelope pixelBounds = new Envelope();// Pixels
			pixelBounds.putCoords(exportRECT.left, exportRECT.top, exportRECT.right, exportRECT.bottom);
			pExport.setPixelBounds(pixelBounds);
			// Export to the output file
			try {
				// The resolution is read back from the exporter, so drawing uses the same dpi the
				// file was set to.
				aactiveview.output(pExport.startExporting(), (int) pExport.getResolution(), exportRECT, null, null);
			} finally {
				// finishExporting and cleanup run even when drawing fails, releasing the exporter.
				pExport.finishExporting();
				pExport.cleanup();
			}
		}
	}
    
    private void parseFeatureInfo(String featureStr, PrintTemplateClass mPtClass) throws AutomationException, IOException {
        // Null or empty input leaves the template's feature list as it was.
        if(featureStr == null || featureStr.length() <= 0){
            return;
        }
        List<FeatureSymbol> list = new ArrayList<FeatureSymbol>();
        // All spaces are stripped before parsing, including any inside symbol text.
        String str = featureStr.replace(" ", "");
        try {
            // Expects an array of objects, each with geometry and symbol strings; a missing key
            // throws JSONException, which becomes the HttpException below.
            JSONArray jsonarr = new JSONArray(str);
            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject jsonobj = jsonarr.getJSONObject(i);
                String geo = jsonobj.getString("geometry");
                String symbol = jsonobj.getString("symbol");
                IGeometry geometry = null;
                // The shape is chosen by JSON keys in the order rings, paths, xmin, and otherwise
                // a point.
                if (geo.contains("rings")) {
                    geometry = (IPolygon) MapServerUtil.parseGeometry(geo, 4, 0);
                } else if (geo.contains("paths")) {
                    geometry = (IPolyline) MapServerUtil.parseGeometry(geo, 3, 0);
                } else if (geo.contains("xmin")) {
                    geometry = (IEnvelope) MapServerUtil.parseGeometry(geo, 5, 0);
                } else {
                    geometry = (IPoint) MapServerUtil.parseGeometry(geo, 1, 0);
                }
                geometry.setSpatialReferenceByRef(map.getSpatialReference());
                ISymbol sym = MapServerUtil.parseSymbol(symbol);

                // Entries whose parsed symbol is null are dropped rather than failing the request.
                if (geometry == null || sym == null) {
                    continue;
                }
                FeatureSymbol tmp = new FeatureSymbol();
                tmp.geometry = geometry;
                tmp.symbol = sym;
                list.add(tmp);
            }
        } catch (JSONException e) {
            throw new HttpException(str + " is not json String!");
        }
        // The list replaces whatever feature list the template held.
        mPtClass.set_FeatureInfo(list);
    }
}
