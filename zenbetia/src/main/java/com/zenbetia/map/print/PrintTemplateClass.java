/*
 * Builds a print layout from an mxd template. It opens the template's page layout, fills one map
 * frame with the visible layers of a source map and fits it to a region, writes queued label
 * values into placeholder text elements, and draws extra feature graphics. Callers set the map,
 * map units, template path, region, labels and features first, then call BuildActiveView, then
 * closeTemplate to release the opened document. prepareMapFrame runs before the labels are filled
 * because it computes mapScale, which the scale label shows. An empty template path uses a blank
 * page layout instead of a file.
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
import com.esri.arcgis.system.esriUnits;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印模板类
 */
public class PrintTemplateClass {
    /**
     * Source map whose layers are copied into the template's map frame.
     */
    private IMap map;
    /**
     * Region to show; it becomes the frame's clip shape, and its envelope sets the bounds.
     */
    private IGeometry geometry;
    private String modelPath; //	模板文件路径
    /**
     * Requested scale; at its default of 0, the scale is derived from the region instead.
     */
    private double scale;
    /**
     * Scale actually used, computed in prepareMapFrame and printed into the scale label.
     */
    private double mapScale;
    /**
     * Set only when a template file is opened; closeTemplate and the returned active view depend
     * on it.
     */
    private IMapDocument mapDocument;
    public int mMapUnits; //地图的单位
    public ISpatialReference pSpatialReference;//地图的坐标参考系统
    /**
     * Queued label values, matched by key to text element names in BuildActiveView.
     */
    private List<TextItem> textList = new ArrayList<TextItem>();
    private List<FeatureSymbol> featureList = new ArrayList<FeatureSymbol>();

	public void set_FeatureInfo(List<FeatureSymbol> featureInfo) {
		featureList = featureInfo;
	}

	public void set_mMap(IMap map) {
		this.map = map;
	}
	
	public IMap get_mMap() {
		return this.map;
	}
	
	public void set_mGeometry(IGeometry mapFrameRegion) {
		this.geometry = mapFrameRegion;
	}
	
	public IGeometry get_mGeometry() {
		return this.geometry;
	}
	
	public void set_strModelPath(String modelPath) {
		this.modelPath = modelPath;
	}
	
	public String get_strModelPath() {
		return modelPath;
	}
	
	public void set_Scale(double scale) {
		this.scale = scale;
	}
	
	public double get_Scale() {
		return this.scale;
	}
	
    //将厘米数值换算为地图单位
    private double convertToMapUnits(double input) {
        // Units other than metres, kilometres and decimal degrees yield 0; for degrees,
        // centimetres are turned into kilometres and divided by 111.2. For example, 20 cm becomes
        // 0.2 in metres.
        double converdouble = 0;
        if (mMapUnits == esriUnits.esriMeters) {
            converdouble = input / 100;
        } else if (mMapUnits == esriUnits.esriKilometers) {
            converdouble = input / 100000;
        } else if (mMapUnits == esriUnits.esriDecimalDegrees) {
            converdouble = input / 111.2 / 100000;
        }
        return converdouble;
    }
    
	public IPageLayout OpenTemplate() throws UnknownHostException, IOException {
		try {
            IPageLayout pagelayout;
            // A null path throws here, but it is caught below and reported as the generic open
            // failure.
            if (this.get_strModelPath() == null) {
                throw new HttpException("请传入模版!");
            }
            // An empty path gives a new blank PageLayout and leaves mapDocument null; otherwise
            // the mxd is opened and kept for closeTemplate.
            if (!this.get_strModelPath().equals("")) {
                this.mapDocument = new MapDocument(); // 制图对象
                mapDocument.open(this.get_strModelPath(), null); // 打开mxd文件
                pagelayout = this.mapDocument.getPageLayout();// pagelayout接口
            } else {
                pagelayout = new PageLayout();		
            }		            
			return pagelayout;
		} catch (Exception localException) {
			// The path is printed to standard output, and every failure becomes the same
			// HttpException.
			System.out.println("模板路径:" + this.get_strModelPath());
			localException.printStackTrace();
			throw new HttpException("打开模版失败，请确认模版是否存在!");
		}
	}
	
	public void closeTemplate() throws AutomationException, IOException {
		// Does nothing when no template file was opened.
		if (this.mapDocument != null)
			this.mapDocument.close();
	}
	
    public void AppentTextToPageLayout(String textName, String textValue, ITextSymbol symbol) {
        // Duplicates are kept, but BuildActiveView uses the first item whose key matches.
        if (textList != null) {
            TextItem tmp = new TextItem();
            tmp.key = textName;
            tmp.value = textValue;
            tmp.symbol = symbol;
            textList.add(tmp);
        }
    }
    
    public List<String> GetTemplateInfo(IPageLayout pagelayout) throws AutomationException, IOException {
        List<String> labelKey = new ArrayList<String>();

        // With no layout given, the template is opened from modelPath, and the caller must close
        // it.
        if (pagelayout == null) {
            pagelayout = this.OpenTemplate();
            if (pagelayout == null) {
                return labelKey;
            }
        }
        IGraphicsContainer pGC=(IGraphicsContainer)pagelayout;
        pGC.reset();
        IElement pEle = pGC.next();
        while(pEle!=null){
        	String text = "";
            IElementProperties pEleName = (IElementProperties) pEle;
            // Text elements are recognised by a type name of 文本 or text, ignoring case; only
            // non-empty element names are returned, in container order.
            if (pEleName.getType().equalsIgnoreCase("文本") || pEleName.getType().equalsIgnoreCase("text")) {
                if (!pEleName.getName().equals("")) {
                    text = pEleName.getName();
                    labelKey.add(text);
                }
            }
            pEle = pGC.next();
        }
        return labelKey;
    }
    
    private IMap prepareMapFrame(IPageLayout pagelayout) throws AutomationException, IOException {
        IGraphicsContainer pGC = (IGraphicsContainer) pagelayout;
        pGC.reset();
        IElement pEle = pGC.next();
		IMapFrame pMapFrame = null;
        while (pEle != null) {
            IElementProperties pEleName = (IElementProperties) pEle;
            // The first element whose name contains layers is taken as the map frame; its name
            // also carries the layout size in centimetres, such as layers;width:20;height:15.
            if (pEleName.getName().contains("layers")) {
	            pMapFrame = (IMapFrame) pEle;
                IMap pMap = pMapFrame.getMap();
                // 加入图层
                for (int i = this.get_mMap().getLayerCount() - 1; i >= 0; i--) {
                    this.addLayerToMap(pMap, this.get_mMap().getLayer(i));
                }

                if (this.get_mGeometry() != null) {
                    // The region clips what the frame draws.
                    pMap.setClipGeometry(this.get_mGeometry());
                    String tName = pEleName.getName();
                    IEnvelope pMapEnv = new Envelope();
                    // 得到输出地图范围 
                    String[] str = tName.split(";");
                    double width = 0;
                    double height = 0;
                    for (int i = 0; i < str.length; i++) {
        				if(str[i].contains("width")){
                            width = this.convertToMapUnits(Double.parseDouble(str[i].split(":")[1]));
                        }else if(str[i].contains("height")){
                            height = this.convertToMapUnits(Double.parseDouble(str[i].split(":")[1]));
                        }
        			}
                    if (this.get_mGeometry() != null) {
                    	// With a set scale, the bounds are centred on the region and sized as
                    	// scale times frame size: scale 10000 and a width of 0.2 m give a 2000 m
                    	// wide extent.
                    	if(this.get_Scale()>0){
	                        double centerX = (this.get_mGeometry().getEnvelope().getXMin() + this.get_mGeometry().getEnvelope().getXMax()) / 2;
	                        double centerY = (this.get_mGeometry().getEnvelope().getYMin() + this.get_mGeometry().getEnvelope().getYMax()) / 2;
	                        double minX = centerX - this.get_Scale() * width / 2;
	                        double minY = centerY - this.get_Scale() * height / 2;
	                        double maxX = centerX + this.get_Scale() * width / 2;
	                        double maxY = centerY + this.get_Scale() * height / 2;
	        				pMapEnv.setXMin(minX);
	        				pMapEnv.setXMax(maxX);
	        				pMapEnv.setYMin(minY);
	        				pMapEnv.setYMax(maxY);
	                        pMapEnv.setSpatialReferenceByRef(this.pSpatialReference);// 设置空间参考系统
	                        this.mapScale = this.get_Scale();
	                    }else if (width > 0) {
	                        // Without a set scale, the scale is the region's width over the frame
	                        // width, so 2000 m over 0.2 m gives 10000; when width is 0, mapScale
	                        // stays unchanged.
	                        this.mapScale = (this.get_mGeometry().getEnvelope().getXMax()-this.get_mGeometry().getEnvelope().getXMin())/width;
	                    }
                    }

                    // The bounds use the centred envelope only when a scale is set; otherwise they
                    // use the region's own envelope.
                    if (this.get_Scale() > 0) {
                        pMapFrame.setMapBounds(pMapEnv);
                    } else {
                        pMapFrame.setMapBounds(this.get_mGeometry().getEnvelope());
                    }
				}
                // Only the first matching frame is processed.
                break;
            }
            pEle = pGC.next();

		}
		// Null when no element name contains layers; BuildActiveView then skips the feature
		// graphics.
		return pMapFrame == null ? null : pMapFrame.getMap();
	}

	private void addLayerToMap(IMap pMap, ILayer pLayer) throws AutomationException, IOException {
		// Group layers are flattened, and their children are added in reverse index order.
		if (pLayer instanceof IGroupLayer) {
			GroupLayer pG = (GroupLayer) pLayer;
			for (int i = pG.getCount() - 1; i >= 0; i--) {
				addLayerToMap(pMap, pG.getLayer(i));
			}
		} else {
	        boolean isVisible = false;
	        try {
	            // Mosaic layers are always added, and a layer whose visibility cannot be read is
	            // treated as visible; hidden layers are left out.
	            if (pLayer instanceof MosaicLayer) {
	                isVisible = true;
	            } else {
	                isVisible = pLayer.isVisible();
	            }
	        } catch (Exception e) {
	            isVisible = true;
	        }
            if (isVisible) {
				pMap.addLayer(pLayer);
			}
		}
	}

	public IActiveView BuildActiveView() throws AutomationException, Exception {
		IPageLayout pagelayout = this.OpenTemplate();
		if (pagelayout == null)
			return null;
		// Runs before the labels so that mapScale is ready for the scale label.
		IMap pMap = this.prepareMapFrame(pagelayout);
		
        IGraphicsContainer pGC = (IGraphicsContainer) pagelayout;
        pGC.reset();
        IElement pEle = pGC.next();
        while (pEle != null) {
            IElementProperties pEleName = (IElementProperties) pEle;
            if (pEleName.getType().equalsIgnoreCase("文本") || pEleName.getType().equalsIgnoreCase("text")) {
                ITextElement textele = (ITextElement) pEle;
                // Only text elements whose current text is the placeholder text, ignoring case,
                // are filled; the element's name is the key.
                if (textele.getText().equalsIgnoreCase("text")) {
                	String tag = pEleName.getName();
                    TextItem item = new TextItem();
                    for (int i = 0; i < textList.size(); i++) {
                        if (this.textList.get(i).key.equalsIgnoreCase(tag)) {
                            item = this.textList.get(i);
                            break;
                        }
                    }
                    // A key of 比例尺 or scale prints mapScale truncated to an integer instead of its
                    // value, and a placeholder with no matching key is blanked.
                    if(item.key != null){
	                    if (item.key.equalsIgnoreCase("比例尺") || item.key.equalsIgnoreCase("scale")) {
	                        textele.setText(Integer.toString((int) this.mapScale));
	                    } else {
	                        textele.setText(item.value);
	                    }
	                    if (item.symbol != null) {
	                    	textele.setSymbol(item.symbol);
	                    }
                    } else {
                    	textele.setText("");
                    }
				}
			}
			pEle = pGC.next();
		}
		if (pMap != null) {
			IActiveView pView = (IActiveView) pMap;
			IGeometry geometry;
			ISymbol symbol;
	        // Each feature becomes an element chosen by geometry type. A point with a TextSymbol
	        // becomes text showing the symbol's text, and other points become markers. Polylines
	        // and lines become line elements, and polygons become polygon elements; other types
	        // are skipped.
	        for (int i = 0; i < this.featureList.size(); i++) {
	            geometry = this.featureList.get(i).geometry;
	            symbol = this.featureList.get(i).symbol;
	            if (pView != null) {
	                IGraphicsContainer pGraphicsContainer = pView.getGraphicsContainer();
	                IElement pElement = null;
	                if (geometry.getGeometryType() == esriGeometryType.esriGeometryPoint) {
	                    if (symbol instanceof TextSymbol) {
	                        TextSymbol textSymbol = (TextSymbol) symbol;
	                        ITextElement pTextElement = new TextElement();
	                        pTextElement.setSymbol(textSymbol);
	                        pTextElement.setText(textSymbol.getText());
	                        pTextElement.setScaleText(true);
	                        pElement = (IElement) pTextElement;
	                    } else {
	                        MarkerElement pMarkerElement = new MarkerElement();
	                        ((IMarkerElement) pMarkerElement).setSymbol((IMarkerSymbol) symbol);
	                        pElement = (IElement) pMarkerElement;
	                    }
	                } else if (geometry.getGeometryType() == esriGeometryType.esriGeometryPolyline||
	                		geometry.getGeometryType() == esriGeometryType.esriGeometryLine) {
	                    LineElement pLineElement = new LineElement();
	                    ((ILineElement) pLineElement).setSymbol((ILineSymbol) symbol);
	                    pElement = (IElement) pLineElement;
	                } else if (geometry.getGeometryType() == esriGeometryType.esriGeometryPolygon) {
	                    PolygonElement pPolygonElement = new PolygonElement();
	                    pPolygonElement.setSymbol((IFillSymbol) symbol);
	                    pElement = (IElement) pPolygonElement;
	                }
	                if (pElement == null) {
	                	continue;
	                }
	                pElement.setGeometry(geometry);
	                // Elements go into the graphics container of the frame's map, at index 0.
	                pGraphicsContainer.addElement(pElement, 0);
	                pView.partialRefresh(esriViewDrawPhase.esriViewGraphics, null, null);
	            }
	        }
		}
		// A blank layout is returned as the view itself; a template file returns the document's
		// active view.
		return this.get_strModelPath().equals("") ? (IActiveView) pagelayout : this.mapDocument.getActiveView();
	}
}
