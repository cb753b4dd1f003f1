/*
 * Turns a print request into an exported map file. The constructor takes the map service's default
 * map. print resolves a template under workDir\template and parses the extent, feature graphics
 * and text values, then hands them to PrintTemplateClass to build a page layout view. outputFile
 * renders that view into workDir\output. Format, dpi, paper size and output name live in instance
 * fields that print sets before outputFile reads them, so one instance carries one print at a
 * time, and any template opened is closed in a finally block whether the work succeeds or fails.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.option.PrintOption;
import com.zenbetia.server.response.AttributeValue;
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
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class PrintMng {

	private MapServer mapServer;
	/**
	 * Taken once in the constructor; print passes it to every template as the source of layers,
	 * map units and spatial reference.
	 */
	private IMap pMap = null;
	private String workDir;

	private String _fileName;
	private String _format;
	private int _dpi;
	/**
	 * Paper size in centimetres, landscape, set by setPaperSize and multiplied by the dpi factor
	 * in outputFile to get pixel bounds.
	 */
	private double _height;
	private double _width;

	public PrintMng(MapServer mapServer,String workDir) {
		this.mapServer = mapServer;
		this.workDir=workDir;
		// Failures fetching the default map surface as HttpException carrying the original
		// message.
		try {
			this.pMap = mapServer.getMap(mapServer.getDefaultMapName());
		} catch (AutomationException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}
	}
	
	public List<String> getTemplateInfo(String templateName)
			throws AutomationException, IOException {
		PrintTemplateClass pExport = new PrintTemplateClass();
		String templatePath = resolveTemplatePath(templateName);
		pExport.set_strModelPath(templatePath);
		List<String> list = null;
		try{			
			// Passing null makes the template open its own page layout from the stored path; any
			// failure is rewrapped as HttpException, and the finally releases the opened document.
			list = pExport.GetTemplateInfo(null);
		}catch(Exception e){
			throw new HttpException(e.getMessage());
		}finally{
			pExport.closeTemplate();
		}
		return list;
	}

	public String print(PrintOption option) throws Exception {
		String templatePath = "";// 模版路径
		IGeometry extent = null;
		PrintTemplateClass pExport = new PrintTemplateClass();
		templatePath = resolveTemplatePath(option.templateName);
		pExport.set_mMap(pMap);
		pExport.set_strModelPath(templatePath);
		pExport.mMapUnits = pMap.getMapUnits();
		_format=option.format;//图片格式
		_dpi=option.dpi;//图片dpi
		setPaperSize(option.paperSize);
		
		Calendar c = Calendar.getInstance();
        // The millisecond timestamp keeps names distinct across calls; two prints of the same
        // format in the same millisecond would share a file name.
        String tName = "ecityfile-" + c.getTimeInMillis() +"."+_format;
		_fileName=workDir+"\\output\\"+tName;//生成图片路径

		
		// 打印范围
		IGeometry o = null;
		// A null or empty extent prints the whole map; otherwise the JSON key decides the geometry
		// kind, rings for a polygon, paths for a polyline, and anything else is read as an
		// envelope.
		if (option.extent == null || option.extent.length() == 0) {
			//如果没输入，默认为全图范围
			o = ((IActiveView) pMap).getFullExtent();
		} else {
			if (option.extent.contains("rings")) {
				o = (IPolygon) MapServerUtil.parseGeometry(option.extent, 4, 0);
			} else if (option.extent.contains("paths")) {
				o = (IPolyline) MapServerUtil.parseGeometry(option.extent, 3, 0);
			} else {
				o = (IEnvelope) MapServerUtil.parseGeometry(option.extent, 5, 0);
			}
			// The map's spatial reference is attached so the extent is taken in map coordinates
			// when it later clips and bounds the frame.
			o.setSpatialReferenceByRef(pMap.getSpatialReference());
		}
		try {
			List<AttributeValue> listTextValue=parseAttValue(option.attvalue);
			setFeatureToMap(option.featureInfo, pExport);
			pExport.set_mGeometry(o);
			// Text values must be appended before BuildActiveView, since that call is where
			// template placeholders are filled.
			for (int i = 0; i < listTextValue.size(); i++) {
				pExport.AppentTextToPageLayout(
						listTextValue.get(i).key,
						listTextValue.get(i).value, null);
			}
			IActiveView pActiveView = pExport.BuildActiveView();
			if (pActiveView != null) {
				outputFile(pActiveView);
			}
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		} finally {
			pExport.closeTemplate();
		}
		return _fileName;
	}

	/**
	 * Both paths are canonicalised and the target must equal the base or start with base plus
	 * separator, so a name such as ..\..\x that resolves outside the template folder raises
	 * HttpException; the uncanonicalised path is returned.
	 */
	private String resolveTemplatePath(String templateName) throws IOException {
		String templateDir = workDir + "\\template\\";
		String templatePath = templateDir + templateName;
		String basePath = new File(templateDir).getCanonicalPath();
		String targetPath = new File(templatePath).getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath + File.separator)) {
			throw new HttpException("打开模版失败，请确认模版是否存在!");
		}
		return templatePath;
	}

	/**
	 * Checks run from A4 downward, so a string holding several sizes takes the first match in that
	 * order; unknown sizes fall back to A4, 29.7 by 21 cm.
	 */
	private void setPaperSize(String paperSize) {
		if (paperSize.contains("A4")) {
			_width = 29.7;
			_height = 21.0;
		} else if (paperSize.contains("A3")) {
			_width = 42.0;
			_height = 29.7;
		} else if (paperSize.contains("A2")) {
			_width = 59.4;
			_height = 42.0;
		} else if (paperSize.contains("A1")) {
			_width = 84.0;
			_height = 59.4;
		} else if (paperSize.contains("A0")) {
			_width = 118.9;
			_height = 84.1;
		} else {
			_width = 29.7;
			_height = 21.0;
		}
	}

	private void setFeatureToMap(String featureJsonInfo,
			PrintTemplateClass pExport) throws AutomationException, IOException {
		// Null or empty input leaves the template's own empty feature list in place.
		if (featureJsonInfo != null && featureJsonInfo.length() >= 1) {
			// Every space is removed before parsing, including spaces inside string values such as
			// symbol text.
			String json = featureJsonInfo.replace(" ", "");
			List<FeatureInfo> listFeature = new ArrayList<FeatureInfo>(); 
			try {
				JSONArray jArr = new JSONArray(json);

				for (int i = 0; i < jArr.length(); i++) {
					IGeometry geometry = null;
					ISymbol symbol = null;
					JSONObject jObj = jArr.getJSONObject(i);
					String geo = jObj.getString("geometry");
					String sym = jObj.getString("symbol");
					// Geometry kind comes from the key present: rings, paths, xmin, otherwise a
					// point.
					if (geo.contains("rings")) {
						geometry = (IPolygon) MapServerUtil.parseGeometry(geo,
								4, 0);
					} else if (geo.contains("paths")) {
						geometry = (IPolyline) MapServerUtil.parseGeometry(geo,
								3, 0);
					} else if (geo.contains("xmin")) {
						geometry = (IEnvelope) MapServerUtil.parseGeometry(geo,
								5, 0);
					} else {
						geometry = (IPoint) MapServerUtil.parseGeometry(geo, 1,
								0);
					}
					geometry.setSpatialReferenceByRef(pMap
							.getSpatialReference());
					symbol = MapServerUtil.parseSymbol(sym);
					// A feature is kept only when a symbol was parsed; an entry whose symbol
					// parses to null is dropped without error.
					if (geometry != null && symbol != null) {
						FeatureInfo f = new FeatureInfo();
						f.pGeometry = geometry;
						f.pSymbol = symbol;
						listFeature.add(f);
					}
				}
			} catch (JSONException e) {
				throw new HttpException(json + " is not json String!");
			}
			pExport.set_FeatureInfo(listFeature);
		}
	}

	private List<AttributeValue> parseAttValue(String attValue){
		List<AttributeValue> listTextValue = ServerBaseUtil
				.parseAttributeValue(attValue);
		return listTextValue;
	}

	/**
	 * 将页面布局视图对象输出到指定格式图片
	 *
	 * @param pActiveView
	 * @throws UnknownHostException 
	 */
	private void outputFile(IActiveView pActiveView) throws UnknownHostException, IOException {
		if (pActiveView != null) {
			IExport o = null;
			// Format is matched case-insensitively; any other value leaves o null, so nothing is
			// written.
			if (_format.toLowerCase().equals("pdf")) {
				ExportPDF pExport = new ExportPDF();
				pExport.setExportPDFLayersAndFeatureAttributes(1);
				pExport.setExportPictureSymbolOptions(2);
				pExport.setCompressed(true);
				pExport.setEmbedFonts(true);
				pExport.setPolygonizeMarkers(false);
				pExport.setColorspace(0);
				pExport.setExportMeasureInfo(false);
				pExport.setImageCompression(0);
				o = pExport;
			}else if (_format.toLowerCase().equals("jpg")) {
				o = new ExportJPEG();
			} else if (_format.toLowerCase().equals("png")) {
				o = new ExportPNG();
			} else if (_format.toLowerCase().equals("gif")) {
				o = new ExportGIF();
			} else if (_format.toLowerCase().equals("bmp")) {
				o = new ExportBMP();
			} else if (_format.toLowerCase().equals("tif")) {
				o = new ExportTIFF();
			}

			if (o != null) {

				double dScreenResolution = 96;
				// Pixels per centimetre at the requested dpi: for dpi 300, 300 × 37.79524 / 96 ≈
				// 118.11, so A4 becomes 3507 by 2480 pixels after the int casts.
				double dpicentimeter = (double) _dpi * 37.79524d
						/ (double) dScreenResolution;
				double width = (double) _width * dpicentimeter;
				double height = (double) _height * dpicentimeter;

				// File name, resolution and pixel bounds are set before startExporting; output
				// draws into the returned device context, then finishExporting writes the file and
				// cleanup releases the exporter.
				o.setExportFileName(_fileName);
				o.setResolution(_dpi);	
				tagRECT exportRECT = new tagRECT();
				exportRECT.left = 0;
				exportRECT.top = 0;
				exportRECT.right = (int) width;
				exportRECT.bottom = (int) height;
				IEnvelope pPixelBoundsEnv = new Envelope();
				pPixelBoundsEnv.putCoords(exportRECT.left, exportRECT.top,
						exportRECT.right, exportRECT.bottom);
				o.setPixelBounds(pPixelBoundsEnv);
				int hDC = o.startExporting();
				pActiveView.output(hDC, (int) o.getResolution(), exportRECT,
						null, null);
				o.finishExporting();
				o.cleanup();
			}
		}
	}
}
