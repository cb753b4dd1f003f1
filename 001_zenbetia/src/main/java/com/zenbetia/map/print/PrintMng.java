/*
 * Renders the default map of a MapServer through a print template to an image or PDF under
 * workDir\output, and returns that file's path. print configures a PrintTemplateClass with the
 * map, template path and units, and stores format, dpi and paper size in fields. It builds the
 * extent and overlay features from JSON, then adds text values to the page layout. The active view
 * built from all this goes to outputFile, which sizes the export in pixels from those fields.
 * Errors during export are rethrown as HttpException, and the template is closed in every case.
 */
package com.zenbetia.map.print;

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
	private IMap pMap = null;
	private String workDir;
	/**
	 * Set at the start of each print call and read by outputFile during that same call.
	 */
	private String _fileName;
	private String _format;
	private int _dpi;
	private double _height;
	private double _width;

	public PrintMng(MapServer mapServer, String workDir) {
		this.mapServer = mapServer;
		this.workDir = workDir;
		try {
			pMap = mapServer.getMap(mapServer.getDefaultMapName());
		} catch (AutomationException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}
	}

	public List<String> getTemplateInfo(String templateName)
			throws AutomationException, IOException {
		String templatePath = resolveTemplatePath(templateName);
		PrintTemplateClass pExport = new PrintTemplateClass();
		pExport.set_strModelPath(templatePath);
		List<String> list = null;
		try {
			list = pExport.GetTemplateInfo(null);
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		} finally {
			// closeTemplate runs even when reading fails, and any failure surfaces as an
			// HttpException.
			pExport.closeTemplate();
		}
		return list;
	}

	public String print(PrintOption option) throws Exception {
		String templatePath = "";
		IGeometry extent = null;
		
		PrintTemplateClass pExport = new PrintTemplateClass();
		
		templatePath = resolveTemplatePath(option.templateName);
		pExport.set_mMap(this.pMap);
		pExport.set_strModelPath(templatePath);
		pExport.mMapUnits = pMap.getMapUnits();
		
		_format = option.format;
		_dpi = option.dpi;
		setPaperSize(option.paperSize);
		Calendar c = Calendar.getInstance();
		// Names the file from the current time in milliseconds plus the format as extension, as in
		// "ecityfile-<millis>.png".
		String tName = "ecityfile-" + c.getTimeInMillis() + "."+ _format;
		_fileName = workDir + "\\output\\" + tName;

		// A null or empty extent prints the map's full extent. Otherwise keywords choose the type:
		// "rings" is tested before "paths", and anything else is parsed as an envelope. The map's
		// spatial reference is then attached.
		if (option.extent == null || option.extent.length() == 0)
			extent = ((IActiveView) pMap).getFullExtent();
		else {
			if (option.extent.contains("rings"))
				extent = (IPolygon) MapServerUtil.parseGeometry(option.extent,
						4, 0);
			else if (option.extent.contains("paths"))
				extent = (IPolyline) MapServerUtil.parseGeometry(option.extent,
						3, 0);
			else
				extent = (IEnvelope) MapServerUtil.parseGeometry(option.extent,
						5, 0);
			extent.setSpatialReferenceByRef(pMap.getSpatialReference());
		}
		try {
			List<AttributeValue> listTextValue = parseAttValue(option.attvalue);
			setFeatureToMap(option.featureInfo, pExport);
			pExport.set_mGeometry(extent);

			for (int i = 0; i < listTextValue.size(); i++) {
				pExport.AppentTextToPageLayout(listTextValue.get(i).key,listTextValue.get(i).value, null);
			}
			IActiveView pActiveView = pExport.BuildActiveView();
			// When BuildActiveView returns null nothing is exported, yet the generated path is
			// still returned.
			if (pActiveView != null)
				outputFile(pActiveView);
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		} finally {
			pExport.closeTemplate();
		}
		return _fileName;
	}

	/**
	 * Rejects with HttpException any name whose canonical path lies outside the canonical template
	 * directory, such as "..\x.mxd". The uncanonicalised path is returned.
	 */
	private String resolveTemplatePath(String templateName) throws IOException {
		String templateDir = workDir + "\\template\\";
		String templatePath = templateDir + templateName;
		File base = new File(templateDir).getCanonicalFile();
		File target = new File(templatePath).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new HttpException("invalid template name: " + templateName);
		}
		return templatePath;
	}

	private void setPaperSize(String paperSize) {
		// Sizes are landscape centimetres, matched by substring in the order A4, A3, A2, A1, A0.
		// So "A3 landscape" gives 42.0 by 29.7, and an unrecognised name falls back to A4.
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
		if (featureJsonInfo == null || featureJsonInfo.length() < 1)
			return;
		String json = featureJsonInfo;
		FeatureInfo f;
		List<FeatureInfo> listFeature = new ArrayList<FeatureInfo>();
		try {
			// Expects an array of objects with string "geometry" and "symbol" members. "xmin"
			// means an envelope, and an unmatched geometry is parsed as a point. Entries whose
			// symbol parses to null are skipped. Any JSONException, such as a missing member,
			// becomes an HttpException quoting the input.
			JSONArray jArr = new JSONArray(json);
			for (int i = 0; i < jArr.length(); i++) {
				IGeometry geometry = null;
				ISymbol symbol = null;
				JSONObject jObj = jArr.getJSONObject(i);
				String geo = jObj.getString("geometry");
				String sym = jObj.getString("symbol");
				if (geo.contains("rings"))
					geometry = (IPolygon) MapServerUtil.parseGeometry(geo,
							4, 0);
				else if (geo.contains("paths"))
					geometry = (IPolyline) MapServerUtil.parseGeometry(geo,
							3, 0);
				else if (geo.contains("xmin"))
					geometry = (IEnvelope) MapServerUtil.parseGeometry(geo,
							5, 0);
				else
					geometry = (IPoint) MapServerUtil.parseGeometry(geo,
							1, 0);

				geometry.setSpatialReferenceByRef(pMap.getSpatialReference());
				symbol = MapServerUtil
						.parseSymbol(sym);
				if (geometry == null || symbol == null)
					continue;
				f = new FeatureInfo();
				f.pGeometry = geometry;
				f.pSymbol = symbol;
				listFeature.add(f);
			}
		} catch (JSONException e) {
			throw new HttpException(json + " is not json String!");
		}
		pExport.set_FeatureInfo(listFeature);
	}

	private List<AttributeValue> parseAttValue(String attValue) {
		List<AttributeValue> listTextValue = ServerBaseUtil
				.parseAttributeValue(attValue);
		return listTextValue;
	}

	private void outputFile(IActiveView pActiveView) throws UnknownHostException,
			IOException {
		if (pActiveView == null) {
			return;
		}
		// 导出器

		IExport pExport = null;

		// Matched case-insensitively. Any format other than pdf, jpg, png, gif, bmp or tif leaves
		// pExport null, so no file is written.
		if (_format.toLowerCase().equals("pdf")) {

			ExportPDF pExport1 = new ExportPDF();

			pExport1
					.setExportPDFLayersAndFeatureAttributes(1);

			pExport1
					.setExportPictureSymbolOptions(2);

			pExport1.setCompressed(true);

			pExport1.setEmbedFonts(true);

			pExport1.setPolygonizeMarkers(false);

			pExport1.setColorspace(0);

			pExport1.setExportMeasureInfo(false);

			pExport1.setImageCompression(0);
			pExport = pExport1;

		} else if (_format.toLowerCase().equals("jpg")) {
			pExport = new ExportJPEG();
		} else if (_format.toLowerCase().equals("png")) {
			pExport = new ExportPNG();
		} else if (_format.toLowerCase().equals("gif")) {
			pExport = new ExportGIF();
		} else if (_format.toLowerCase().equals("bmp")) {
			pExport = new ExportBMP();
		} else if (_format.toLowerCase().equals("tif")) {
			pExport = new ExportTIFF();
		}

		if (pExport != null) {

			double dScreenResolution = 96;

			// Gives pixels per centimetre at the requested dpi, since 37.79524/96 is about 1/2.54.
			// At 300 dpi this is about 118.11, so A4 becomes 3507 by 2480 pixels after truncation.
			double dpicentimeter = (_dpi * 37.79524) / dScreenResolution;

			double width = _width * dpicentimeter;

			double height = _height * dpicentimeter;

			pExport.setExportFileName(_fileName);
			pExport.setResolution(_dpi);
			tagRECT exportRECT = new tagRECT();

			exportRECT.left = 0;

			exportRECT.top = 0;

			exportRECT.right = (int) width;

			exportRECT.bottom = (int) height;
			IEnvelope pPixelBoundsEnv = new Envelope();

			pPixelBoundsEnv.putCoords(exportRECT.left, exportRECT.top,

			exportRECT.right, exportRECT.bottom);

			pExport.setPixelBounds(pPixelBoundsEnv);

			// Called after the file name, resolution and pixel bounds are set. The view draws into
			// the returned device context, and then finishExporting and cleanup run in that order.
			int hDC = pExport.startExporting();

			pActiveView.output(hDC, (int) pExport.getResolution(), exportRECT,
					null, null);

			pExport.finishExporting();

			pExport.cleanup();
		}
	}

}
