/*
 * Builds a printable layout from a map template: it opens a template document, copies the visible
 * layers of a source map into the template's data frame, and clips and sizes that frame around a
 * target geometry. BuildActiveView drives the whole run. It calls OpenTemplate, then
 * prepareMapFromLayout, which also computes mapScale, then fills placeholder text elements from
 * the entries queued by AppentTextToPageLayout, and finally draws the queued geometry/symbol pairs
 * as graphics. The map, geometry, template path, scale, map units and spatial reference must be
 * set before BuildActiveView. A document opened from a file stays open in mapDocument until
 * closeTemplate is called.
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
import com.esri.arcgis.system.esriUnits;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PrintTemplateClass{
	
	/******** 本地属性定义 **************************************************************************************************************************************************/
	
	private IMap map;							//需要打印的图层
	private IGeometry geometry;					//需要打印的位置
	private String modelPath;					//模版的位置
	private double scale;						//制图比例尺
	/**
	 * Effective scale, computed in prepareMapFromLayout and written into the scale placeholder
	 * text; it stays 0 when no frame is sized.
	 */
	private double mapScale;					
	private List<LabelEntry> textEntries = new ArrayList<LabelEntry>();			//对文本进行批量赋值
	private List<GeometrySymbolPair> featureInfos = new ArrayList<GeometrySymbolPair>();	//需要打印出矢量要素的信息
	
	public void set_FeatureInfo(List<GeometrySymbolPair> fSInfo){
		// This replaces the whole list, so the pairs drawn are exactly the ones in the list passed
		// last.
		this.featureInfos = fSInfo;
	}

	/**
	 * Read only by toMapUnits; compared against esriUnits constants.
	 */
	public int mMapUnits;						//坐标系单位
	
	/**
	 * Assigned to the frame envelope when an explicit scale is used.
	 */
	public ISpatialReference pSpatialReference;
	
	/**
	 * Set only when the template is opened from a non-empty path; later used for the returned
	 * active view and by closeTemplate.
	 */
	private IMapDocument mapDocument ;			//模版
	
	/******** get/set定义 ************************************************************************************************************************************************/
	public void set_mMap(IMap targetMap) {
		map = targetMap;
		
	}
	
	public IMap get_mMap() {
		return map;
	}

	
	public void set_mGeometry(IGeometry targetGeometry) {
			geometry = targetGeometry;
	}

	
	public IGeometry get_mGeometry() {
		return geometry;
	}

	
	public void set_strModelPath(String modelFilePath) {
			modelPath = modelFilePath;
	}

	
	public String get_strModelPath() {
		return modelPath;
	}

	
	public void set_Scale(double mScale) {
			scale = mScale;
	}

	
	public double get_Scale() {
		return scale;
	}
	
	/**
	 * Converts a frame dimension read from the template into map units by dividing by a
	 * unit-specific factor: with meters, 20 becomes 0.2. Any other unit returns 0.0, which leaves
	 * a frame with zero width and height.
	 */
	private double toMapUnits(double length){
		double result = 0.0;
		if(this.mMapUnits == esriUnits.esriMeters){
			result = length / 100.0;
		}else if(this.mMapUnits == esriUnits.esriKilometers){
			result = length / 100000.0;
		}else if(this.mMapUnits == esriUnits.esriDecimalDegrees){
			result = length /111.2 / 100000;
		}
		return result;
	}
	
	/**
	 * 打开一个打印模版
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public IPageLayout OpenTemplate() throws UnknownHostException, IOException {
		try{
			// The HttpException thrown here is caught by the catch below, so a null path surfaces
			// with the generic open-failure message.
			if (this.get_strModelPath() == null){
				throw new HttpException("请传入模版!");
			}
			else {
				if(!this.get_strModelPath().equals("")){
					/** 打开打印模版 **/
					mapDocument = new MapDocument();
					mapDocument.open(this.get_strModelPath(), null);
					return (IPageLayout)mapDocument.getPageLayout();
				}
				else 
				{	
					// An empty path gives a blank layout, and mapDocument keeps whatever value it
					// already had.
					return new PageLayout();	
				}
			}
		}catch(Exception e){
			throw new HttpException("打开模版失败，请确认模版是否存在!");
		}
	}
	
	public void closeTemplate() throws AutomationException, IOException {
		if(mapDocument != null) {
			/** 关闭Mapdocument打开的模版 **/
			mapDocument.close();	
		}
	}
	
	/**
	 * 添加文本到页面布局中
	 */
	public void AppentTextToPageLayout(String textName,String textValue,ITextSymbol pTextSymbol){
		/*** 注意： 这里只能写textname，比如 {textname},AppentTextToPageLayout("textname","textvalue",null);**/
		if (textEntries != null){
			LabelEntry lpt = new LabelEntry();
			lpt.label = textName;
			lpt.value = textValue;
			lpt.textSymbol = pTextSymbol;
			textEntries.add(lpt);
		}		
	}
	

	/**
	 * Lists the names of the template's text elements, skipping unnamed ones; these names are the
	 * labels that AppentTextToPageLayout entries must match.
	 */
	public List<String> GetTemplateInfo(IPageLayout tPageLayout) throws AutomationException, IOException {
		List<String> rtnList = new ArrayList();

		if (tPageLayout == null){
			// A null argument opens the template here, which also sets mapDocument, so the caller
			// is then responsible for closeTemplate.
			tPageLayout = OpenTemplate();
		}
		if (tPageLayout != null){
			//遍历模板元素
			IGraphicsContainer iGraphicsContainer = (IGraphicsContainer)tPageLayout;
			iGraphicsContainer.reset();
			IElement element = iGraphicsContainer.next();
			while (element != null){
				IElementProperties eleProp = (IElementProperties)element;
				/*** 查看模版中的label **/
				if(eleProp.getType().equalsIgnoreCase("文本") || eleProp.getType().equalsIgnoreCase("text")){
					if (!eleProp.getName().equals("")) {
						rtnList.add(eleProp.getName());
					}
				}
				//下一个
				element = iGraphicsContainer.next();
			}
		}
		return rtnList;
	}
	
	/**
	 * 解析出页面布局包含的图层
	 * @param pageLayout
	 * @throws AutomationException
	 * @throws IOException
	 */
	private IMap prepareMapFromLayout(IPageLayout pageLayout)throws AutomationException, IOException{
		
			IGraphicsContainer iGraphicsContainer = (IGraphicsContainer)pageLayout;
			iGraphicsContainer.reset();
			IElement element = iGraphicsContainer.next();
			
			IMapFrame mapFrame = null;
			
			while (element != null){
				IElementProperties elementProps = (IElementProperties) element;
				
				//模版中定义数据框属性时，需包含 layers 关键字
				if (elementProps.getName().contains("layers")) {
					mapFrame = (IMapFrame)element;
					IMap targetMap = mapFrame.getMap();

					/******** 将底图图层为目标map ********/
					for (int i = this.get_mMap().getLayerCount() - 1; i >= 0; i--) {
						addLayerRecursive(targetMap, this.get_mMap().getLayer(i));
					}
					
					// Without a geometry, the frame receives layers but no clip, no bounds and no
					// mapScale.
					if (this.get_mGeometry() != null){
						/******** 切面 **************************************************************************************************************************************************/
						targetMap.setClipGeometry(this.get_mGeometry());
						
						/******** 得到数据框坐标范围 ****************************************************************************************************************************************/
						String str = elementProps.getName();
						IEnvelope iEnv = new Envelope();
						// The frame name carries its size as semicolon-separated key:value parts,
						// for example layers;width:20;height:15, which with meters gives 0.2 and
						// 0.15. A part without ":" or with a non-numeric value throws.
						String[] frametmp = str.split(";");
						double widthframe = 0.0, heightframe = 0.0;
						for(int i=0;i<frametmp.length;i++){
							if (frametmp[i].contains("width")){
								widthframe = toMapUnits(Double.parseDouble(frametmp[i].split(":")[1]));
							}else if (frametmp[i].contains("height")){
								heightframe = toMapUnits(Double.parseDouble(frametmp[i].split(":")[1]));
							}
						}
						
						/******** 保证 比例尺 和 框相同大小 ************************************************************************************************************************************/
						if (this.get_mGeometry() != null ){
							// With a scale of 500 and a width of 0.2, the frame spans 0.2 times
							// 500, that is 100 map units, centred on the geometry: the center X
							// plus and minus 50.
							if (this.get_Scale() > 0){
								//计算中心点
								double xcenter = (this.get_mGeometry().getEnvelope().getXMin() + this.get_mGeometry().getEnvelope().getXMax()) / 2;
								double ycenter = (this.get_mGeometry().getEnvelope().getYMin() + this.get_mGeometry().getEnvelope().getYMax()) / 2;
								
								//计算数据视图框左下角、右上角坐标
								double xf1 = xcenter - widthframe * this.get_Scale() / 2;
								double xf2 = xcenter + widthframe * this.get_Scale() / 2;
								double yf3 = ycenter - heightframe * this.get_Scale() / 2;
								double yf4 = ycenter + heightframe * this.get_Scale() / 2;
								
								//获取现有地图的坐标系并用做打印框的坐标系
								iEnv.setXMin(xf1);
								iEnv.setXMax(xf2);
								iEnv.setYMin(yf3);
								iEnv.setYMax(yf4);
								iEnv.setSpatialReferenceByRef(this.pSpatialReference);
								
								this.mapScale = this.get_Scale();
							}else if (widthframe > 0){
								this.mapScale = (this.get_mGeometry().getEnvelope().getXMax() - this.get_mGeometry().getEnvelope().getXMin())/widthframe;
							}	
						}
						
						/******** 根据模版大小重新设置打印框的大小 ****************************************************************************************************************************/
						Envelope envelope = (Envelope) iEnv;
						// The computed envelope is used only with an explicit scale; otherwise the
						// frame shows the geometry's own envelope.
						if (this.get_Scale() > 0){
							mapFrame.setMapBounds(envelope);
						}
						else{
							mapFrame.setMapBounds(this.get_mGeometry().getEnvelope());
						}
					}
					break;
				}
				//查找下一个页面元素
				element = iGraphicsContainer.next();
			}
			return mapFrame == null ? null : (IMap)mapFrame.getMap();
		}
	
	/**
	 *采用递归法增加图层到map中 
	 * @param targetMap
	 * @param iLayer
	 * @throws AutomationException
	 * @throws IOException
	 */
	private void addLayerRecursive(IMap targetMap, ILayer iLayer) throws AutomationException, IOException{
			//判断是否是组图层
			if (iLayer instanceof IGroupLayer){
				GroupLayer groupLayer = (GroupLayer)iLayer;
				//组图层的子层中递归调用addLayer
				Integer loop = groupLayer.getCount() - 1;
				while (loop >= 0){
					ILayer subLayer = groupLayer.getLayer(loop);
					addLayerRecursive(targetMap, subLayer);
					loop--;
				}
			}
			else {
				/***** 马赛克图层的可见性无法判断，直接添加；其他图层按可见性决定是否添加，判断出错时也添加 ****/		
				boolean bdraw;
				try {
					// Mosaic layers, and any layer whose visibility check throws, are added
					// unconditionally; other layers are added only when they are visible.
					if (iLayer instanceof MosaicLayer) {
						bdraw = true;
					} else {
						bdraw = iLayer.isVisible();
					}
				} catch (Exception e) {
					bdraw = true;
				}
				if (bdraw) {
					targetMap.addLayer(iLayer);
				}			
			}
	}

	/**
	 * 根据已经预定义好的布局和各个模版替换相关的文字，生成对应的IActiveView
	 * @throws Exception 
	 */
	public IActiveView BuildActiveView() throws AutomationException, Exception
	{
		//打开指定模版
		IPageLayout pageLayout = OpenTemplate();

		if (pageLayout != null){
			//解析出pagelayout包括的地图，然后构建出IMap
			/*********** 加载相关内存图层 **************************************************/
			IMap iMap = prepareMapFromLayout(pageLayout);
			
			//遍历模板元素
			IGraphicsContainer iGraphicsContainer = (IGraphicsContainer)pageLayout;
			iGraphicsContainer.reset();
			IElement iElement = iGraphicsContainer.next();
			while (iElement != null){
				IElementProperties iElementProperties = (IElementProperties)iElement;
				if(iElementProperties.getType().equalsIgnoreCase("文本") || iElementProperties.getType().equalsIgnoreCase("text")){
					ITextElement textElement = (ITextElement)iElement;
					//判断是否是预定义的字符串,默认为text
					if (textElement.getText().equalsIgnoreCase("text")){
						String textName = iElementProperties.getName();
						
						/***** 在新建的list<LabelEntry>中挨个取得 label相符的textValue值和pTextSymbol符号 ***/
						LabelEntry lpt = new LabelEntry();
						for(int i = 0; i < this.textEntries.size(); i++){
							if (this.textEntries.get(i).label.equalsIgnoreCase(textName)){
								lpt = this.textEntries.get(i);
								break;
							}
						}
						if (lpt.label != null) {
							/** 对模版比例尺 进行赋值 **/
							if (lpt.label.equalsIgnoreCase("比例尺")||lpt.label.equalsIgnoreCase("scale")){
							    textElement.setText(Integer.toString((int)this.mapScale));
							}else{
							/** 对模版其他文本进行赋值**/
								textElement.setText(lpt.value);
							}
							/** 对模版文本符号进行赋值,默认不加 此函数**/
							if (lpt.textSymbol != null){
								textElement.setSymbol(lpt.textSymbol);
							}
						}
						else {
							// Placeholders with no matching entry are cleared rather than left
							// showing "text".
							textElement.setText("");
						}
					}
				}
				//查找下一个页面元素
				iElement = iGraphicsContainer.next();
			}
			
			/********* 修改图层符号渲染，加入feature到map ****************************/
			IActiveView iActiveView = (IActiveView)iMap;
		
			if (iActiveView != null){	
				for (int i=0;i<this.featureInfos.size();i++){
					IGeometry featureGeo = this.featureInfos.get(i).geometry;
					ISymbol featureSym = this.featureInfos.get(i).symbol;
					
					IElement pElement=null;
					IGeometry pGeometry =featureGeo;
					if (iActiveView != null){
						IGraphicsContainer pGraphicsContainer = iActiveView.getGraphicsContainer();
						// The element type follows the geometry type. Points become text elements
						// when the symbol is a TextSymbol, using that symbol's own text, and
						// marker elements otherwise. Lines and polylines become line elements, and
						// polygons become polygon elements. The symbol must have the matching
						// interface, otherwise its cast throws.
						if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPoint){
							if (featureSym instanceof TextSymbol){
								TextSymbol pTextSymbol = (TextSymbol)featureSym;
								ITextElement pTextElement = new TextElement();
								pTextElement.setSymbol(pTextSymbol);
								pTextElement.setText(pTextSymbol.getText());
								pTextElement.setScaleText(true);
								
								pElement = (IElement)pTextElement;
							}else
							{
								IMarkerElement pMarkerElement = new MarkerElement();
								pMarkerElement.setSymbol((IMarkerSymbol)featureSym);
								pElement = (IElement)pMarkerElement;
							}
						}else if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPolyline
								|| pGeometry.getGeometryType() == esriGeometryType.esriGeometryLine){
							ILineElement pLineElement = new LineElement();
							pLineElement.setSymbol((ILineSymbol)featureSym);
							pElement = (IElement)pLineElement;
						}else if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPolygon){
							PolygonElement pPolygonElement = new PolygonElement();
							pElement = (IElement)pPolygonElement;
							pPolygonElement.setSymbol((IFillSymbol)featureSym);
						}
						
						if (pElement == null){
							// Geometry types without a matching element, such as multipoints, are
							// skipped.
							continue;
						}
						pElement.setGeometry(pGeometry);
						// Each element is inserted at index 0 of the map's graphics container,
						// followed by a graphics-phase refresh.
						pGraphicsContainer.addElement(pElement, 0);
						iActiveView.partialRefresh(esriViewDrawPhase.esriViewGraphics, null, null);
					}
				}
			}
			
			//返回activeview
			return mapDocument != null ? mapDocument.getActiveView() : (IActiveView)pageLayout ;
		}else{
			return null ;
		}
	}
}
