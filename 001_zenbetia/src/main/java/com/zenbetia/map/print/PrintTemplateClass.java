/*
 * Builds a printable page layout from a map document template. It opens the template, or a blank
 * layout when the path is empty, and copies the visible layers of the caller's map into the
 * template's map frame. It then fits or scales that frame around a geometry, fills named text
 * placeholders and draws caller-supplied features as graphics. Callers set the map, geometry,
 * template path, scale, unit code and spatial reference, register text values and features, then
 * call BuildActiveView. The computed scale and the opened document are kept in fields between
 * steps, and closeTemplate closes any document opened from a non-empty path.
 */
package com.zenbetia.map.print;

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
    private IMap _mMap;
    private IGeometry _mGeometry;
    private String _strModelPath;
    /**
     * Requested scale: a value above zero fixes the frame extent around the geometry's centre,
     * while zero or less makes the frame fit the geometry's envelope instead.
     */
    private double _Scale;
	private List<TextPageLayoutClass> _ListTextPageLayoutClass = new ArrayList<TextPageLayoutClass>();
	private List<FeatureInfo> _listFeatureInfo = new ArrayList<FeatureInfo>();
	/**
	 * Set by setScaleAndDisplay and read by AddTextToTemplate, so the map frame must be processed
	 * before text placeholders are filled.
	 */
	private double ComputeScale; //当前计算比例尺
	public int mMapUnits; //地图单位编码
	public ISpatialReference pSpatialReference; //空间参考
	/**
	 * Assigned only when OpenTemplate loads a file from a non-empty path, and stays null for a
	 * blank layout.
	 */
	private IMapDocument pMapDoc;
	
	public void set_FeatureInfo(List<FeatureInfo> listFeatureInfo){
		this._listFeatureInfo=listFeatureInfo;
	}

	public void set_mMap(IMap _mMap) {
        this._mMap = _mMap;
	}
	
	public IMap get_mMap() {
        return _mMap;
	}
	
	public void set_mGeometry(IGeometry _mGeometry) {
        this._mGeometry = _mGeometry;
	}
	
	public IGeometry get_mGeometry() {
        return _mGeometry;
	}
	
	public void set_strModelPath(String _strModelPath) {
        this._strModelPath = _strModelPath;
	}
	
	 public String get_strModelPath() {
	     return _strModelPath;
	 }
	 
	 public void set_Scale(double _Scale) {
	     this._Scale = _Scale;
	 }
	 
	 public double get_Scale() {
	     return _Scale;
	 }
	 
	 /**
	  * Turns a frame size from the template's frame name into map units for unit codes 9, 10 and
	  * 11, for example 2000 becomes 20 for code 9; any other code yields 0.
	  */
	 private double CoordidateConvert(double value){   	     
	     double resultValue=0;
	     if (mMapUnits == 9) //米
	     {
	    	 resultValue = value / 100.0;
	     }
	     else if (mMapUnits == 10) //公里
	     {
	    	 resultValue = value / 100000.0;
	     }
	     else if (mMapUnits == 11)  //度
	     {
	    	 //1度约111.2公里
	    	 resultValue = (value / 111.2) / 100000; 
	     }
	     return resultValue;
	}
	 
	/**
	 * An empty path gives a fresh blank layout, and any failure, including a null path, surfaces
	 * as the second HttpException because the catch replaces the first one.
	 */
	public IPageLayout OpenTemplate() throws UnknownHostException, IOException {//返回一个页面布局对象 
	    IPageLayout pPageLayout = null;
        try {
            if (this.get_strModelPath() == null) {
                throw new HttpException("请传入模版!");
            }
            if (!this.get_strModelPath().equals("")) {
                this.pMapDoc = new MapDocument();
                this.pMapDoc.open(this.get_strModelPath(), null);
                pPageLayout = this.pMapDoc.getPageLayout();
            } else {
                pPageLayout = new PageLayout();
            }
            return pPageLayout;
        } catch (Exception ignored) {
        	throw new HttpException("打开模版失败，请确认模版是否存在!");
        }
	}

    public void closeTemplate() throws AutomationException, IOException {
        if (this.pMapDoc != null) {
            this.pMapDoc.close();
        }
    }
	 
	 /**
	  * Returns the first entry whose key matches case-insensitively; when nothing matches it
	  * returns a new empty holder whose Key is null, which callers test instead of null.
	  */
	 private TextPageLayoutClass GetValueByKey(String strKey){
		 TextPageLayoutClass pTextStr = new TextPageLayoutClass();
	    	for (int i = 0; i < _ListTextPageLayoutClass.size(); i++)
	    	{
	    		if (_ListTextPageLayoutClass.get(i).Key.equalsIgnoreCase(strKey))
	    		{
	    			pTextStr=_ListTextPageLayoutClass.get(i);
	    			break;
	    		}
	    	}
	    	return pTextStr;
	 }
	 
	 /**
	  * Only text elements whose current text is exactly "text", in any case, are treated as
	  * placeholders and looked up by element name; the scale key writes ComputeScale truncated to
	  * an int, and a placeholder with no registered key is blanked.
	  */
	 private void AddTextToTemplate(IPageLayout pPageLayout) throws AutomationException, Exception {
	    	if (pPageLayout != null){
	    		IGraphicsContainer pGraphicsContainer = (IGraphicsContainer)pPageLayout;
	    		pGraphicsContainer.reset();
	    		IElement pElement = pGraphicsContainer.next();
	    		while(pElement!=null){
	    			IElementProperties pElementProperties = (IElementProperties)pElement;
	    			if (pElementProperties.getType().equalsIgnoreCase("文本") || pElementProperties.getType().equalsIgnoreCase("text")){
	    				ITextElement pTextElement = (ITextElement)pElement;
	    				if (pTextElement.getText().equalsIgnoreCase("text")){
	    					TextPageLayoutClass pTextStr = GetValueByKey(pElementProperties.getName());
	    					if (pTextStr.Key != null){
		    					if (pTextStr.Key.equalsIgnoreCase("比例尺") || pTextStr.Key.equalsIgnoreCase("scale")){
			    					Integer Scale = new Integer((int) ComputeScale);
			    					pTextElement.setText(Scale.toString());
		    					}else {
			    					pTextElement.setText(pTextStr.Value);
		    					}
		    					if (pTextStr.pTextSymbol != null){
		    						pTextElement.setSymbol(pTextStr.pTextSymbol);
		    					}
	    					}else{
	    						pTextElement.setText("");
	    					}
	    				}
	    			}
	    			pElement = pGraphicsContainer.next();
	    		}
	    	}
	    }
	    
	    /**
	     * Duplicate keys are kept, but only the first one added is ever used by GetValueByKey.
	     */
	    public void AppentTextToPageLayout(String Key,String Value,ITextSymbol pTextSymbol){
	    	if (_ListTextPageLayoutClass != null){
		    	TextPageLayoutClass textStr = new TextPageLayoutClass();
		    	textStr.Key = Key;
		    	textStr.Value = Value;
		    	textStr.pTextSymbol = pTextSymbol;
		    	_ListTextPageLayoutClass.add(textStr);
	    	}
	    }
	    
	    /**
	     * Passing null opens the template through OpenTemplate, which may leave a document open
	     * for closeTemplate; the result lists the names of named text elements, which are the keys
	     * AppentTextToPageLayout can fill.
	     */
	    public List<String> GetTemplateInfo(IPageLayout pPageLayout) throws AutomationException, IOException{
	    	List<String> listStr = new ArrayList<String>();
	    	if (pPageLayout == null){
	    		pPageLayout = OpenTemplate();
	    	}
	    	if (pPageLayout != null){
	    		IGraphicsContainer pGraphicsContainer = (IGraphicsContainer)pPageLayout;
	    		pGraphicsContainer.reset();
	    		IElement pElement = pGraphicsContainer.next();
	    		while(pElement!=null){
	    			IElementProperties pElementProperties = (IElementProperties)pElement;
	    			if ((pElementProperties.getType().equalsIgnoreCase("文本") || 
	    					pElementProperties.getType().equalsIgnoreCase("text")) && 
	    					!pElementProperties.getName().equals("")){
	    				listStr.add(pElementProperties.getName());
	    			}
	    			pElement = pGraphicsContainer.next();
	    		}
	    	}
	    	return listStr;
	    }

	/**
	 *
	 * @param strLayers 地图框字符串
	 * @return 返回一个envelope对象
	 * @throws AutomationException
	 * @throws IOException
	 */
	private IEnvelope setScaleAndDisplay(String strLayers) throws AutomationException, IOException {
    	// Stays an empty envelope unless a geometry is set and the scale is positive; the caller
    	// uses it only in that case.
    	IEnvelope pEnvelope = new Envelope();
    	String strVlaue=strLayers;
    	// The frame name is split into ';' parts, and each part containing "width" or "height"
    	// takes the number after its first ':'; a name like "layers;width:2000;height:1500" gives
    	// 20 by 15 for unit code 9.
    	String[] strValArr=strVlaue.split(";");
    	//获取地图框信息数组
    	double width=0,height=0;
    	for(int i=0;i<strValArr.length;i++)
    	{
    		if(strValArr[i].contains("width"))
    		{
    			String strWidth = strValArr[i].split(":")[1];
    			width = CoordidateConvert(Double.parseDouble(strWidth));
    		}
    		else if(strValArr[i].contains("height"))
    		{
    			String strHeight = strValArr[i].split(":")[1];
    			height = CoordidateConvert(Double.parseDouble(strHeight));
    		}
    	}
    	
    	if(this.get_mGeometry()!=null)
    	{
    		if(get_Scale()>0)
    		{

        		double x =(this.get_mGeometry().getEnvelope().getXMin()+this.get_mGeometry().getEnvelope().getXMax()) / 2 ;
        		double y =(this.get_mGeometry().getEnvelope().getYMin()+this.get_mGeometry().getEnvelope().getYMax()) / 2 ;

        		// The extent is the frame size times the scale, centred on the geometry: a width
        		// of 20 at scale 500 spans 10000 units, 5000 on each side of x.
        		double xMin = x - width * get_Scale() / 2;
        		double xMax = x + width * get_Scale() / 2 ;
        		double yMin = y - height * get_Scale() / 2;
        		double yMax = y + height * get_Scale() / 2 ;

	    		pEnvelope.setXMin(xMin);
	    		pEnvelope.setXMax(xMax);
	    		pEnvelope.setYMin(yMin);
	    		pEnvelope.setYMax(yMax);
				pEnvelope.setSpatialReferenceByRef(pSpatialReference);
	    		ComputeScale=get_Scale();
	    	}
	    	else
	    	{
	    		// Without a fixed scale, the effective scale is the geometry's width divided by
	    		// the frame width, e.g. 8000 / 20 = 400; if no geometry is set, ComputeScale keeps
	    		// its previous value.
	    		double Scale = ((this.get_mGeometry().getEnvelope().getXMax()-this.get_mGeometry().getEnvelope().getXMin()) / width);
	    		ComputeScale=Scale;
	    	}
    	}
    	return pEnvelope;
	}
	    
	/**
	 * Uses the first element whose name contains "layers" as the map frame, fills its map and
	 * returns it, or returns null when no such element exists.
	 */
	private IMap AddMapToPageLayout(IPageLayout pPagelayout) throws AutomationException, IOException{
	    	IMapFrame pMapFrame = null;
	    	IGraphicsContainer pGraphicsContainer = (IGraphicsContainer)pPagelayout;
	    	pGraphicsContainer.reset();
	    	IElement pElement = pGraphicsContainer.next();
	    	while(pElement != null)	{
	    		//地图图层MapFrame的赋值
	    		IElementProperties pElementProperties = (IElementProperties)pElement;
	    		if (pElementProperties.getName().contains("layers")){
	    			pMapFrame = (IMapFrame)pElement;
	    			IMap frameMap = pMapFrame.getMap();
	    			// Layers are copied from the last index down to the first.
	    			for(int i = get_mMap().getLayerCount() -1; i >-1; i--){
	    								ILayer thelayer = get_mMap().getLayer(i);
						appendLayerToMap(frameMap, thelayer);
	    			}
	    			if (this.get_mGeometry() != null){
						// Clipping keeps the printed map inside the geometry, and
						// setScaleAndDisplay runs here so ComputeScale is ready before the text is
						// filled.
						frameMap.setClipGeometry(this.get_mGeometry());
						IEnvelope pEnvelope = setScaleAndDisplay(pElementProperties.getName());
						if (get_Scale()>0){
							pMapFrame.setMapBounds(pEnvelope);
						}else{
							pMapFrame.setMapBounds(this.get_mGeometry().getEnvelope());
						}
    			    }
	    			break;
	    		}
	    		pElement = pGraphicsContainer.next();
	    	}
	    	if (pMapFrame == null){
	    		return null;
	    	}
	    	return pMapFrame.getMap();
	}

	/**
	 * 遍历MAP 添加所有layer,如果layer 不是镶嵌图层,并且不可见,不加到打印的Map中
	 * @param aMap MAP
	 * @param layer 图层
	 * @throws AutomationException
	 * @throws IOException
	 */
	private void appendLayerToMap(IMap aMap,ILayer layer) throws AutomationException, IOException{
		// Group layers are flattened: their children are added one by one from last to first, not
		// as a group.
		if(layer instanceof IGroupLayer){
			GroupLayer gLayer = (GroupLayer)layer;

			for(int i=gLayer.getCount()-1;i>-1;i--){
				appendLayerToMap(aMap,gLayer.getLayer(i));
			}
		}else{
			boolean bVisible=true;
			try{
				// Mosaic layers are always added, and a layer whose visibility cannot be read is
				// treated as visible.
				if(layer instanceof MosaicLayer){
					bVisible = true;
				}else{
					bVisible = layer.isVisible();
				}
			}catch(Exception ex){
				bVisible=true;
			}
			if(bVisible){
				aMap.addLayer(layer);
			}
		}
	}

	/**
	 * Picks the element kind from the geometry type; a point with a TextSymbol becomes scalable
	 * text taken from the symbol, and other geometry types add nothing.
	 */
	private void AddFeatureToMap(IActiveView pActiveView,IGeometry pGeometry,ISymbol pSymbol) throws AutomationException, IOException{
    	if (pActiveView != null){
    		IElement element=null;
    		ISymbol pTempSym = pSymbol;
    		IGraphicsContainer pGraphicsContainer = pActiveView.getGraphicsContainer();
	    	if (pGeometry.getGeometryType() == esriGeometryType.esriGeometryPoint){//点
				if(pSymbol instanceof TextSymbol){ //添加文字
		    		ITextElement pTextElement = new TextElement();
		    		TextSymbol pTextSymbol=(TextSymbol)pTempSym;
		    		pTextElement.setSymbol(pTextSymbol);
		    		pTextElement.setText(pTextSymbol.getText());
		    		pTextElement.setScaleText(true);
		    		element = (IElement)pTextElement;
		    	}else {
		    		IMarkerElement pMarkElement = new MarkerElement();
		    		pMarkElement.setSymbol((IMarkerSymbol)pTempSym);
		    		element = (IElement)pMarkElement;
		    	}
	    	}else if(pGeometry.getGeometryType() == esriGeometryType.esriGeometryPolyline || pGeometry.getGeometryType() == esriGeometryType.esriGeometryLine){//线
	    		ILineElement pLineElement = new LineElement();
	    		pLineElement.setSymbol((ILineSymbol)pTempSym);
	    		element = (IElement)pLineElement;
	    	}else if(pGeometry.getGeometryType() == esriGeometryType.esriGeometryPolygon){//面
	    		PolygonElement pPolygonElement = new PolygonElement();
	    		pPolygonElement.setSymbol((IFillSymbol)pTempSym);
	    		element = (IElement)pPolygonElement;
	    	}
	    	if (element == null){
	    		return;
	    	}
	    	element.setGeometry(pGeometry);
	    	// Index 0 places the new element at the front of the container's order, and the
	    	// partial refresh redraws only the graphics phase.
	    	pGraphicsContainer.addElement(element, 0);
	    	pActiveView.partialRefresh(esriViewDrawPhase.esriViewGraphics, null, null);  
    	}
    }
	
	 public IActiveView BuildActiveView() throws AutomationException, Exception{
	    	// Opening, adding the map, then filling text must stay in this order, because text
	    	// placeholders read the scale computed while the map frame is set up.
	    	IPageLayout pPagelayout = OpenTemplate();
	    	if (pPagelayout != null){
	    		IMap pMap = AddMapToPageLayout(pPagelayout);
	    		AddTextToTemplate(pPagelayout);
	    		if (pMap != null){
	    			IActiveView activeView = (IActiveView)pMap; //get active view
	    			// Features are drawn into the frame map's graphics, not onto the page itself,
	    			// so they follow the map's extent.
	    			for (int i = 0 ;i < _listFeatureInfo.size(); i ++ ){
	    				AddFeatureToMap(activeView, _listFeatureInfo.get(i).pGeometry, _listFeatureInfo.get(i).pSymbol);
	    			}
	    		}
	    		// Returns the document's active view (the blank layout's own view when no template
	    		// path is given), not the map's view that the features were drawn into.
	    		if (this.get_strModelPath().equals("")){
	    			return (IActiveView)pPagelayout;
	    		}
	    		return pMapDoc.getActiveView();
	    	}
	    	return null;
	    }
}
