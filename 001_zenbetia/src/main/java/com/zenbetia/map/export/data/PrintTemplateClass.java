/*
 * Builds a printable page layout from a template document. BuildActiveView opens the template,
 * copies the visible layers of the source map into the frame whose element name contains "layers",
 * and clips and bounds that frame to the print geometry. It then fills placeholder text elements
 * and draws the supplied feature graphics. Callers set the map, template path, geometry, unit
 * code, feature list and text values first, and call closeTemplate afterwards to release the
 * opened document. The scale worked out while bounding the frame is stored in ComputeScale and
 * later written into the scale placeholder, which fixes the order map first, then text.
 */
package com.zenbetia.map.export.data;

import com.esri.arcgis.carto.GroupLayer;
import com.esri.arcgis.carto.IActiveView;
import com.esri.arcgis.carto.IElement;
import com.esri.arcgis.carto.IElementProperties;
import com.esri.arcgis.carto.IGraphicsContainer;
import com.esri.arcgis.carto.IGroupLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ILineElement;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapDocument;
import com.esri.arcgis.carto.IMapFrame;
import com.esri.arcgis.carto.IMarkerElement;
import com.esri.arcgis.carto.IPageLayout;
import com.esri.arcgis.carto.ITextElement;
import com.esri.arcgis.carto.LineElement;
import com.esri.arcgis.carto.MapDocument;
import com.esri.arcgis.carto.MarkerElement;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.carto.PageLayout;
import com.esri.arcgis.carto.PolygonElement;
import com.esri.arcgis.carto.TextElement;
import com.esri.arcgis.carto.esriViewDrawPhase;
import com.esri.arcgis.display.IFillSymbol;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.ITextSymbol;
import com.esri.arcgis.display.TextSymbol;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PrintTemplateClass {

	private IMap _mMap;//地图对象
	private IGeometry _mGeometry;//打印范围
	private String _strModelPath;//模板路径
	private double _Scale;//比例尺
	// 底图主页范围比例尺计算
		private double ComputeScale;
	/**
	 * Map unit code copied from the source map; it selects the divisor in CoordidateConvert.
	 */
	public int mMapUnits;
	
	/**
	 * Assigned by callers and given to the envelope built when an explicit scale is set.
	 */
	public ISpatialReference pSpatialReference;
	
	/**
	 * Document opened by OpenTemplate, kept so closeTemplate can close it and BuildActiveView can
	 * return its active view.
	 */
	private IMapDocument pMapDoc;
	
	// 文字传值
	private List<TextPageLayoutClass> _ListTextPageLayoutClass = new ArrayList<TextPageLayoutClass>();
	//添加符号要素
	private List<FeatureInfo> _listFeatureInfo = new ArrayList<FeatureInfo>();//添加到地图中的要素

	public void set_FeatureInfo(List<FeatureInfo> listFeatureInfo) {
		this._listFeatureInfo = listFeatureInfo;
	}
	
	/**
	 * _mMap get,set
	 * 
	 * @param _mMap
	 */
	public void set_mMap(IMap _mMap) {
		this._mMap = _mMap;
	}

	public IMap get_mMap() {
		return _mMap;
	}

	/**
	 * _mGeometry get,set
	 * 
	 * @param _mGeometry
	 */
	public void set_mGeometry(IGeometry _mGeometry) {
		this._mGeometry = _mGeometry;
	}

	public IGeometry get_mGeometry() {
		return _mGeometry;
	}

	/**
	 * _strModelPath get,set
	 * 
	 * @param _strModelPath
	 */
	public void set_strModelPath(String _strModelPath) {
		this._strModelPath = _strModelPath;
	}

	public String get_strModelPath() {
		return _strModelPath;
	}

	/**
	 * _Scale get,set
	 * 
	 * @param _Scale
	 */
	public void set_Scale(double _Scale) {
		this._Scale = _Scale;
	}

	public double get_Scale() {
		return _Scale;
	}

	/*
	 * 坐标转换
	 * */
	private double CoordidateConvert(double value) {
		// Divides a layout size by a factor picked by unit code: 100 for 9, 100000 for 10, 111.2 ×
		// 100000 for 11, and any other code returns 0; for example 2000 with code 9 gives 20.
		double resultValue = 0;
		if (mMapUnits == 9) {
			resultValue = (double) value / 100;
		} else if (mMapUnits == 10) {
			resultValue = (double) value / 100000;
		} else if (mMapUnits == 11) {
			resultValue = (double) value / 111.2 / 100000;
		}
		return resultValue;
	}

	/**
	 * 打开模板,若模板为空,则创建布局即可
	 */
	public IPageLayout OpenTemplate() throws UnknownHostException, IOException {
		IPageLayout pPageLayout = null;
		try {
			// A null path raises inside the try, so the caller sees the generic open-failure
			// message; an empty path yields a blank layout and leaves pMapDoc untouched.
			if (this.get_strModelPath() == null) {
				throw new HttpException("请传入模版!");
			}
			if (!this.get_strModelPath().equals("")) {
				// Releases any document left from an earlier open on this instance before pMapDoc
				// is replaced.
				closeTemplate();
				pMapDoc = new MapDocument();
				pMapDoc.open(this.get_strModelPath(), null);
				pPageLayout = pMapDoc.getPageLayout();
			} else {
				pPageLayout = new PageLayout();
			}
		} catch (Exception e) {
			throw new HttpException("打开模版失败，请确认模版是否存在!");
		}
		return pPageLayout;
	}

	public void closeTemplate() throws AutomationException, IOException{
		if(pMapDoc!=null){
			pMapDoc.close();
		}
	}
	
	/**
	 * 取得key对应的值
	 *
	 * @param strKey
	 *            键
	 * @return Value
	 */
	private TextPageLayoutClass GetValueByKey(String strKey) {
		// Lookup is case-insensitive and returns the first match, so a key appended twice keeps
		// its earliest value; with no match it returns an empty entry whose Key is null, which
		// callers read as not found.
		TextPageLayoutClass pTextStr = new TextPageLayoutClass();
		for (int i = 0; i < _ListTextPageLayoutClass.size(); i++) {
			if (_ListTextPageLayoutClass.get(i).Key.equalsIgnoreCase(strKey)) {
				pTextStr = _ListTextPageLayoutClass.get(i);
				break;
			}
		}
		return pTextStr;
	}

	/**
	 * 向模版中增加相关文字
	 *
	 * @param pPageLayout
	 * @throws Exception 
	 */
	private void AddTextToTemplate(IPageLayout pPageLayout) throws AutomationException, Exception {
		if (pPageLayout != null) {
			IGraphicsContainer pGraphicsContainer = (IGraphicsContainer) pPageLayout;
			pGraphicsContainer.reset();
			IElement pElement = pGraphicsContainer.next();
			while (pElement != null) {
				IElementProperties pElementProperties = (IElementProperties) pElement;
				// Only elements of type 文本 or text whose current text is literally text are
				// placeholders; the element's name is the lookup key.
				if (pElementProperties.getType().equalsIgnoreCase("文本")
						|| pElementProperties.getType().equalsIgnoreCase("text")) {
					ITextElement pTextElement = (ITextElement) pElement;
					if (pTextElement.getText().equalsIgnoreCase("text")) {
						TextPageLayoutClass pTextStr = GetValueByKey(pElementProperties.getName());
						if (pTextStr.Key != null) {
							// The key 比例尺 or scale ignores the supplied value and prints
							// ComputeScale truncated to an int, e.g. 1234.9 prints 1234.
							if (pTextStr.Key.equalsIgnoreCase("比例尺") || pTextStr.Key.equalsIgnoreCase("scale")) {
								Integer Scale = new Integer((int) ComputeScale);
								pTextElement.setText(Scale.toString());
							} else {
								pTextElement.setText(pTextStr.Value);
							}
							if (pTextStr.pTextSymbol != null) {
								pTextElement.setSymbol(pTextStr.pTextSymbol);
							}
						} else {
							// Placeholders with no matching key are blanked so the literal text
							// does not print.
							pTextElement.setText("");
						}
					}
				}
				pElement = pGraphicsContainer.next();
			}
		}
	}

	/**
	 * 向要打印的列表中添加值
	 *
	 * @param Key
	 * @param Value
	 */
	public void AppentTextToPageLayout(String Key, String Value,
			ITextSymbol pTextSymbol) {
		// Entries are appended without de-duplication and are consumed only when BuildActiveView
		// fills the template.
		if (_ListTextPageLayoutClass != null) {
			TextPageLayoutClass textStr = new TextPageLayoutClass();
			textStr.Key = Key;
			textStr.Value = Value;
			textStr.pTextSymbol = pTextSymbol;
			_ListTextPageLayoutClass.add(textStr);
		}
	}

	/**
	 * 得到模版中文本元素的名称
	 *
	 * @param pPageLayout
	 * @return
	 */
	public List<String> GetTemplateInfo(IPageLayout pPageLayout) throws AutomationException, IOException {
		// Passing null opens the template from the stored path; names are collected, in container
		// order, for text-type elements whose name is not empty.
		List<String> listStr = new ArrayList<String>();
		if (pPageLayout == null)
			pPageLayout = OpenTemplate();
		if (pPageLayout != null) {
			IGraphicsContainer pGraphicsContainer = (IGraphicsContainer) pPageLayout;
			pGraphicsContainer.reset();
			IElement pElement = pGraphicsContainer.next();
			while (pElement != null) {
				IElementProperties pElementProperties = (IElementProperties) pElement;
				if ((pElementProperties.getType().equalsIgnoreCase("文本")
						|| pElementProperties.getType()
								.equalsIgnoreCase("text"))
						&& !pElementProperties.getName().equals("")) {
					listStr.add(pElementProperties.getName());
				}
				pElement = pGraphicsContainer.next();
			}
		}
		return listStr;
	}

	/**
	 * 底图主页范围比例尺计算
	 * @param strLayers(width和height的值)
	 * @return
	 * @throws IOException 
	 * @throws AutomationException 
	 */
	private IEnvelope setScaleAndDisplay(String strLayers) throws AutomationException, IOException {
		IEnvelope pEnvelope = new Envelope();
		String strVlaue = strLayers;
		// Reads the frame element's name as ;-separated key:value pairs, e.g.
		// layers;width:2000;height:1500; segments holding width or height are converted by
		// CoordidateConvert and the rest are ignored.
		String[] strValArr = strVlaue.split(";");
		double width = 0;
		double height = 0;

		for (int i = 0; i < strValArr.length; i++) {
			if (strValArr[i].contains("width")) {
				String strWidth = strValArr[i].split(":")[1];
				width = CoordidateConvert(Double.parseDouble(strWidth));
			} else if (strValArr[i].contains("height")) {
				String strHeight = strValArr[i].split(":")[1];
				height = CoordidateConvert(Double.parseDouble(strHeight));
			}
		}

		if (this.get_mGeometry() != null) {// 有输入范围
			// With a positive scale the bounds are centred on the geometry's envelope and sized
			// converted width times scale: with code 9, width 2000 becomes 20, scale 500 spans
			// 10000, so centre x 10000 gives 5000 to 15000.
			if (this.get_Scale() > 0)// 输入主页比例尺
			{
				double x = (this.get_mGeometry().getEnvelope().getXMin()
						+ this.get_mGeometry().getEnvelope().getXMax()) / 2;
				double y = (this.get_mGeometry().getEnvelope().getYMin()
						+ this.get_mGeometry().getEnvelope().getYMax()) / 2;

				double xMin = x - (double) (width * this.get_Scale()) / 2;
				double xMax = x + (double) (width * this.get_Scale()) / 2;
				double yMin = y - (double) (height * this.get_Scale()) / 2;
				double yMax = y + (double) (height * this.get_Scale()) / 2;

				pEnvelope.setXMin(xMin);
				pEnvelope.setXMax(xMax);
				pEnvelope.setYMin(yMin);
				pEnvelope.setYMax(yMax);
				pEnvelope.setSpatialReferenceByRef(pSpatialReference);

				ComputeScale = this.get_Scale();

			} else// 有范围无比例尺的,计算比例尺
			{
				// Without a scale only the scale is derived, as envelope width over converted
				// frame width: an envelope 10000 wide over width 20 gives 500; the returned
				// envelope stays empty and the caller then uses the geometry's envelope.
				double Scale = (double) (this.get_mGeometry().getEnvelope()
						.getXMax() - this.get_mGeometry().getEnvelope()
						.getXMin()) / width;
				ComputeScale = Scale;
			}
		}
		return pEnvelope;
	}

	/**
	 * 向页面布局中添加地图对象
	 *
	 * @param pPagelayout
	 * @return
	 * @throws IOException 
	 * @throws AutomationException 
	 */
	private IMap AddMapToPageLayout(IPageLayout pPagelayout) throws AutomationException, IOException {
		IGraphicsContainer pGraphicsContainer = (IGraphicsContainer) pPagelayout;
		pGraphicsContainer.reset();
		IElement pElement = pGraphicsContainer.next();
		IMapFrame pMapFrame = null;
		while (pElement != null) {
			IElementProperties pElementProperties = (IElementProperties) pElement;
			// Only the first element whose name contains layers is treated as the map frame; the
			// loop stops after it, and with no such element null is returned and no features are
			// drawn.
			if (pElementProperties.getName().contains("layers")) {
				pMapFrame = (IMapFrame) pElement;
				IMap frameMap=pMapFrame.getMap();
				// 获取Map对象中的所有图层信息

				for (int i = get_mMap().getLayerCount() - 1; i > -1; i--) {
					ILayer thelayer = get_mMap().getLayer(i);
					appendLayerToMap(frameMap, thelayer);
				}
				if (this.get_mGeometry() != null) {
					// The geometry clips the frame's drawing; bounds come from the computed
					// envelope when a scale was set, otherwise from the geometry's own envelope.
					frameMap.setClipGeometry(get_mGeometry());
					IEnvelope pEnvelope = setScaleAndDisplay(pElementProperties
							.getName());
					if (get_Scale() > 0) {
						pMapFrame.setMapBounds(pEnvelope);
					} else {
						pMapFrame.setMapBounds(get_mGeometry().getEnvelope());
					}
				}
				break;
			}
			pElement = pGraphicsContainer.next();
		}
		return pMapFrame != null ? pMapFrame.getMap() : null;
	}

	/**
	 * 向IMap对象中添加图层
	 *
	 * @param aMap
	 * @param layer
	 */
	private void appendLayerToMap(IMap aMap, ILayer layer) throws AutomationException, IOException {
		// Group layers are replaced by their members recursively; other layers are added only when
		// visible, mosaic layers always, and a failing visibility query counts as visible.
		if (layer instanceof IGroupLayer) {
			GroupLayer gLayer1 = (GroupLayer) layer;
			for (int i = gLayer1.getCount() - 1; i > -1; i--) {
				appendLayerToMap(aMap, gLayer1.getLayer(i));
			}
		} else {
			boolean bVisible = true;
			try {
				if (layer instanceof MosaicLayer) {
					bVisible = true;
				} else {
					bVisible = layer.isVisible();
				}
			} catch (Exception e) {
				bVisible = true;
			}

			if (bVisible)
				aMap.addLayer(layer);
		}
	}

	/**
	 * 在主视图中添加图形元素
	 *
	 * @param pActiveView
	 * @param pGeometry
	 * @param pSymbol
	 */
	private void AddFeatureToMap(IActiveView pActiveView,
			IGeometry pGeometry, ISymbol pSymbol) throws AutomationException, IOException {
		if (pActiveView != null) {
			IElement pElement = null;
			IGraphicsContainer pGraphicsContainer = pActiveView.getGraphicsContainer();
			// Element kind follows geometry type: points become text elements when the symbol is a
			// TextSymbol and markers otherwise, polylines and lines become line elements, polygons
			// become polygon elements, and other types such as envelopes are skipped.
			if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPoint) {
				if (pSymbol instanceof TextSymbol) {
					TextSymbol pTextSymbol = (TextSymbol) pSymbol;
					ITextElement pTextElement = new TextElement();
					pTextElement.setSymbol(pTextSymbol);
					pTextElement.setText(pTextSymbol.getText());
					// Text scales with the map rather than keeping a fixed page size.
					pTextElement.setScaleText(true);
					pElement = (IElement) pTextElement;
				} else {
					IMarkerElement pMarkElement = new MarkerElement();
					pMarkElement.setSymbol((IMarkerSymbol) pSymbol);
					pElement = (IElement) pMarkElement;
				}
			} else if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPolyline
					|| pGeometry.getGeometryType() == esriGeometryType.esriGeometryLine) {
				ILineElement pLineElement = new LineElement();
				pLineElement.setSymbol((ILineSymbol) pSymbol);
				pElement = (IElement) pLineElement;
			} else if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPolygon) {
				PolygonElement pPolygonElement = new PolygonElement();
				pPolygonElement.setSymbol((IFillSymbol) pSymbol);
				pElement = pPolygonElement;
			}
			if (pElement == null) {
				return;
			}
			pElement.setGeometry(pGeometry);
			pGraphicsContainer.addElement(pElement, 0);
			pActiveView.partialRefresh(esriViewDrawPhase.esriViewGraphics,null, null);
		}
	}

	/**
	 * 构造可输出的视图对象
	 *
	 * @throws Exception
	 */
	public IActiveView BuildActiveView() throws AutomationException, Exception {
		IPageLayout pPagelayout = OpenTemplate();

		if (pPagelayout != null) {
			// Runs before AddTextToTemplate so that ComputeScale is ready for the scale
			// placeholder.
			IMap pMap = AddMapToPageLayout(pPagelayout);
			AddTextToTemplate(pPagelayout);
			if (pMap != null) {
				IActiveView activeView = (IActiveView) pMap;
				for (int i = 0; i < _listFeatureInfo.size(); i++) {
					AddFeatureToMap(activeView, _listFeatureInfo.get(i).pGeometry,
							_listFeatureInfo.get(i).pSymbol);
				}
			}
			// Returns the opened document's active view, the whole layout rather than the frame's
			// map view.
			return pMapDoc.getActiveView();
		}
		return null;
	}

}
