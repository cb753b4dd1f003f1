/*
 * Builds a map's layer stack from a MapDesc, keeps that stack and the description's layer-info
 * list in step as layers are added or removed, and paints the stack into images. initByMapDesc
 * creates each layer through CityLayerFactory and inserts it at the front of a new CityMapContent,
 * so the content order is the reverse of the description order; getLayer(index) undoes that
 * reversal, and render uses those description-order indices to choose visible layers and their
 * queries. InitRender has to run after initByMapDesc and before render, because render paints with
 * the renderer field that only InitRender creates and binds to the current content. exportImage
 * renders and then encodes the image.
 */
package com.zenbetia.engine.carto;

import com.zenbetia.engine.layer.CityFeatureLayer;
import com.zenbetia.engine.layer.CityGroupLayer;
import com.zenbetia.engine.layer.CityLayer;
import com.zenbetia.engine.layer.CityLayerFactory;
import com.zenbetia.engine.layer.CityLayerInfo;
import com.zenbetia.engine.layer.CityNetGroupLayer;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codecimpl.PNGImageEncoder;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.geotools.data.Query;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.Layer;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.label.LabelCacheImpl;
import org.geotools.renderer.lite.StreamingRenderer;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * 地图对象
 * 
 */

public class CityMap {
	/**
	 * Null until initByMapDesc is given a non-null description; getFullExtent, getExtent,
	 * addlayer, addGroupLayer and render use it without checking, so that call must come first.
	 */
	private CityMapContent mapContent = null; 
	private MapDesc mapDesc =null;
	/**
	 * Created and bound to mapContent only in InitRender.
	 */
	private StreamingRenderer renderer = null;
	// 为 true 时不使用地图描述中的初始范围
	private boolean ignoreInitialExtent=false;
	
	public CityMap() {
	}
	
	public CityMap(boolean ignoreInitialExtent) {
		this.ignoreInitialExtent=ignoreInitialExtent;
	}
	
	public MapDesc getMapDesc(){
		return this.mapDesc;
	}
	
	/**
	 * 获取地图图层列表(Layer[])
	 * 
	 * @return
	 */
	public Layer[] getLayers() {
		if(mapContent==null)
		{
			return null;
		}
	
		return mapContent.getLayers();
	}
	
	/**
	 * Casts every content layer to CityLayer, so every layer in the content must implement it;
	 * with no layers this returns null rather than an empty array.
	 */
	public CityLayer[] getCityLayers() {
		if(mapContent==null)
		{
			return null;
		}
		
		Layer[] layers=mapContent.getLayers();
		if(layers.length<=0)
		{
			return null;
		}
		
		CityLayer[] cityLayers=new CityLayer[layers.length];
		for(int i=0;i<layers.length;i++)
		{
			cityLayers[i]=(CityLayer)layers[i];
		}
		
		return cityLayers;
	}
	
	/**
	 * 返回图层的数量
	 * 
	 * @return
	 */
	public int getLayerCount() {
			
		if(mapContent==null)
		{
			return 0;
		}
		
		return mapContent.getLayerCount();
	}
	
	
	/**
	 * 默认绘制参数值
	 * 
	 * @param antiAlias
	 *            是否支持抗抖动
	 * @param labelAntiAlias
	 *            为 true 时速度优先，否则质量优先
	 * @return
	 */
	public static RenderingHints getDefaultRenderingHints(boolean antiAlias,
			boolean labelAntiAlias) {
		// Anti-aliasing keys are added only when requested; labelAntiAlias true selects the speed
		// hints for colour and rendering, and false selects the quality hints.
		HashMap hmap = new HashMap();
		// VALUE_ANTIALIAS_ON
		if (antiAlias) {
			hmap.put(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			hmap.put(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		if (labelAntiAlias) {
			hmap.put(RenderingHints.KEY_COLOR_RENDERING,
					RenderingHints.VALUE_COLOR_RENDER_SPEED);
			hmap.put(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_SPEED);
		} else {
			hmap.put(RenderingHints.KEY_COLOR_RENDERING,
					RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			hmap.put(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
		}
		return new RenderingHints(hmap);
	}
	
	/**
	 * Each layer's preDispose failure is logged and the loop goes on to the rest; the layers stay
	 * in the content afterwards.
	 */
	public void dispose()
	{
		if(mapContent!=null)
		{
			Layer[] layers=mapContent.getLayers();
			if(layers==null)
			{
				return;
			}
			
			for(Layer layer:layers)
			{
				try {
					layer.preDispose();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public byte[] exportImage(RenderParam param,String format,int dpi) throws Exception
	{
		
		//是否使用透明格式
		boolean pngFlag = "png".equals(format.toLowerCase());
		
		RenderParam p2 = param.clone();
		p2.setTransparent(param.isTransparent() && pngFlag);
		
		BufferedImage image = render(p2).getImage();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			JPEGEncodeParam jpegParam = null;
			if("png".equals(format.toLowerCase())) {
				//create an encoder param for the image
				PNGEncodeParam encodeParam = PNGEncodeParam.getDefaultEncodeParam(image);
				// PNG stores pixels per metre with unit 1 meaning metre, so dpi is divided by
				// 0.0254 metres per inch; for example 96 dpi gives 96 / 0.0254 ≈ 3779.5, rounded
				// to 3780.
				encodeParam.setPhysicalDimension((int)Math.round(dpi/0.0254), (int)Math.round(dpi/0.0254), 1);
				//create the encoder
				PNGImageEncoder encoder = new PNGImageEncoder(outStream, encodeParam);
				//encode the image as a PNG
				encoder.encode(image);
			} else if("jpg".equals(format.toLowerCase())
					|| "jpeg".equals(format.toLowerCase())) {
				jpegParam = JPEGCodec.getDefaultJPEGEncodeParam(image);
				jpegParam.setXDensity(dpi);
				jpegParam.setYDensity(dpi);
				// In JFIF, density unit 1 means dots per inch, so dpi is written unchanged as both
				// densities.
				jpegParam.setDensityUnit(1);
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outStream, jpegParam);
				encoder.encode(image);
			} else {
				// ImageIO.write returns false when no writer handles the format name, which is
				// turned into an exception here rather than returning empty bytes.
				if(!ImageIO.write(image, format, outStream)) {
					throw new IOException("No image writer for format: "+format);
				}
			}
			
			return outStream.toByteArray();
		}finally{
			outStream.close();
		}
	}
	/**
	 * White when there is no description; otherwise the description's colour, which initByMapDesc
	 * checks for null before passing it on.
	 */
	public Color getBackgroundColor(){
		
		
		if(mapDesc==null)
		{
			return new Color(255, 255, 255);
		}
		
		return mapDesc.getBackgroundColor();
	}

	/**
	 * 获取矢量数据的全图Extent范围
	 * 
	 * @return
	 * @throws IOException 
	 */
	public ReferencedEnvelope getFullExtent() throws IOException {
		
		return mapContent.getMaxBounds();
	}
	/**
	 * 获取地图的可视范围
	 * 
	 * @return
	 * @throws IOException 
	 */
	public ReferencedEnvelope getExtent() throws IOException {
		return	mapContent.getAreaOfInterest();
	}
	
	public CityLayer getLayer(int index) {
		CityLayer layer = null;
		if(mapContent==null)
		{
			return null;
		}
		
		Layer[] layers = mapContent.getLayers();
		int layerCount = mapContent.getLayerCount();
		// Converts a description-order index to a content position; with 3 layers, index 0 maps to
		// position 2 and index 2 to position 0, while anything outside 0..2 yields null.
		index = layerCount - index - 1;
		if (index < layerCount && index>=0) {
			layer = (CityLayer)layers[index];
		}
		
		return layer;
	}
	
	

	/**
	 * @return the CityMapContent
	 */
	public CityMapContent getMapContent() {
		return mapContent;
	}
		



	
	/**
	 * 根据地图描述数据制作图层
	 * 
	 * @param mapDesc
	 * @return
	 * @throws Exception 
	 */
	public boolean initByMapDesc(MapDesc mapDesc) throws Exception {
		boolean isSuccess=false;
		// The description is stored and the old layers removed before the null check, so passing
		// null empties the current map and returns false.
		this.mapDesc=mapDesc;
		removeAllLayers();
		if (mapDesc == null)
			return isSuccess;

		// The description must supply a non-null wkid, because equals is called on it.
		String wkid = mapDesc.getWkid();
		CoordinateReferenceSystem crs=null;
		if (wkid.equals("4326")) {//经纬度
			
		}
		
		mapContent=new CityMapContent();
		
		boolean isWgs=false;
    	
		String fatherLayer;
		/**
		 * 获得图层集合（根据图层信息生成图层）
		 */
		CityLayerFactory factory = new CityLayerFactory();
		int count=mapDesc.getLayerInfos().size();
		
		// A layer that fails to build is logged and skipped, and the loop goes on with the next
		// info.
		for (int i = 0; i <count; i++) {
			try {
				CityLayerInfo info = mapDesc.getLayerInfo(i);
				isWgs=false;
				
				// isWgs becomes true only when the father name equals the name of a net layer info
				// in the description; for example, father "Roads" together with a net info named
				// "Roads" makes the factory build the layer as part of a net.
				if((fatherLayer=info.getFatherLayer())!=null&&!fatherLayer.isEmpty())
				{
					int count1=mapDesc.getLayerInfos().size();
					for(int m=0;m<count1;m++)
					{
						CityLayerInfo temInfo=mapDesc.getLayerInfo(m);
						if(!temInfo.isNet())
						{
							continue;
						}
						if(temInfo.getName().equals(fatherLayer))
						{
							isWgs=true;
							break;
						}
					}
				}
				
				CityLayer layer = factory.createLayer(info,isWgs);
				// The reference system of the first feature layer built is kept for the initial
				// extent; it stays null if no feature layer is created.
				if (crs == null && layer instanceof CityFeatureLayer) {
					crs = ((CityFeatureLayer) layer).getFeatureType().getCoordinateReferenceSystem();
				}
				
				if(layer!=null)
				{
					// Inserting at position 0 reverses the description order, which is the order
					// getLayer relies on.
					this.mapContent.addLayer(0, (Layer)layer);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//链接WGS图层
		for(Layer layer:getLayers())
		{
			// This second pass runs after every layer exists, so a child can be linked to a group
			// declared anywhere in the description; it is added to every matching group, because
			// the loop does not stop at the first match.
			if((fatherLayer=((CityLayer)layer).getLayerInfo().getFatherLayer())==null)
			{
				continue;
			}
			
			//包括分组图层和WGS图层
			for(Layer group:getLayers())
			{
				CityLayer cityGroup=(CityLayer)group;
				if(!(cityGroup instanceof CityGroupLayer))
				{
					continue;
				}
				
				// Only CityGroupLayer instances whose info is a group or a net can receive
				// children, and they are matched by title rather than by info name.
				if(!cityGroup.getLayerInfo().isGroup()&&!cityGroup.getLayerInfo().isNet())
				{
					continue;
				}
				
				if(group.getTitle().equals(fatherLayer))
				{
					CityGroupLayer groupLayer=(CityGroupLayer)group;
				      groupLayer.getChildLayer().add((CityLayer)layer);
				}
			}
		}
		
		//配置文件中的地图范围优先
		if (!ignoreInitialExtent)
		{
			Envelope initialExtent = this.mapDesc.getInitialExtent();
			if (initialExtent != null)
			{
				ReferencedEnvelope env;
				// A positive-size initial extent wins; a zero or negative width or height falls
				// back to the union of layer bounds, and an absent extent leaves the viewport's
				// bounds unchanged.
				if(initialExtent.getWidth()>0&&initialExtent.getHeight()>0)
				{
					env = new ReferencedEnvelope(initialExtent, crs);
					mapContent.setAreaOfInterest(env);
				}
				else
				{
					ReferencedEnvelope extent=mapContent.getMaxBounds();
					if(extent!=null)
					{
						mapContent.setAreaOfInterest(extent);
					}
				}
			}			
		}
		
		// 设置图片背景色
		Color bgColor = this.getBackgroundColor();
		if (bgColor != null) 
		{
			mapContent.setBgColor(bgColor);
		}
		
		// Returns true even when every layer failed to build.
		return true;
	}
	
	
	public CityLayer addlayer(CityLayerInfo lyrInfo,CityGroupLayer parent) {
		
		
		
			
			CityLayer layer=null;
			CityLayerFactory factory = new CityLayerFactory();
			boolean asNet=false;
			
			if(parent!=null)
			{
				// Recording the parent's title as the father name lets a later initByMapDesc
				// relink the layer to that parent.
				lyrInfo.setFatherLayer(parent.getTitle());
				if(parent instanceof CityNetGroupLayer)
				{
					asNet=true;
				}
			}
			
			try {
				layer=factory.createLayer(lyrInfo,asNet);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(layer==null)
			{
				return layer;
			}
			
			if(parent==null)
			{
			     // Without a parent, the layer is appended to the end of the content but prepended
			     // to the description, which matches the reversed order, so getLayer(0) then
			     // returns it.
			     mapContent.addLayer((Layer)layer);
			     if(mapDesc!=null)
			     {
			          mapDesc.getLayerInfos().add(0, lyrInfo);
			          mapDesc.setChange(true);
			     }
				return layer;
			}
			
			
			// With content [C,P,A] and description [A,P,C], a new N under P is inserted at P's
			// content position 1, giving [C,N,P,A], and after P in the description, giving
			// [A,P,N,C], so both orders stay mirrored.
			parent.getChildLayer().add(layer);
			int count=mapContent.getLayerCount();
			Layer[] layers=mapContent.getLayers();
			int i=0;
			for(;i<count;i++)
			{
				// Layers are matched by identity; if the parent is not in the content, i ends at
				// count and the layer is appended.
				if(layers[i]==parent)
				{
					break;
				}
			}
			
		    mapContent.addLayer(i, (Layer)layer);
		    
		    if(mapDesc!=null)
		    {
		    	count=mapDesc.getLayerInfos().size();
		    	for(i=0;i<count;i++)
		    	{
		    		CityLayerInfo info=mapDesc.getLayerInfos().get(i);
		    		// Matches the parent's info object by identity, not by equality.
		    		if(info==parent.getLayerInfo())
		    		{
		    			break;
		    		}
		    	}
		    	
		    	mapDesc.getLayerInfos().add(i+1, lyrInfo);
		    	mapDesc.setChange(true);
		    }
		return layer;
	}
	
	/**
	 * Adds a visible group layer the same way as a parentless addlayer, at the content end and the
	 * description front; it returns true even when the factory fails.
	 */
	public boolean addGroupLayer(String title) {
		
		
		
		CityLayerFactory factory = new CityLayerFactory();
		
		
		CityLayerInfo lyrInfo=new CityLayerInfo();
		lyrInfo.setName(title);
		lyrInfo.setVisible(true);
		lyrInfo.setGroup(true);
		CityLayer layer=null;
		try {
			layer=factory.createLayer(lyrInfo,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(layer!=null)
		{
			mapContent.addLayer((Layer)layer);
			if(mapDesc!=null)
			{
			mapDesc.getLayerInfos().add(0, lyrInfo);
			     mapDesc.setChange(true);
			}
		}
		return true;
	}
	
	/**
	 * A plain cast: null stays null, and a layer that is not a CityLayer throws
	 * ClassCastException.
	 */
	public CityLayer getCityLayer(Layer layer) {
		
		
		return (CityLayer)layer;
	}
	
	public boolean removeLayer(Layer layer)
	{
		CityLayer cityLayer=getCityLayer(layer);
		if(cityLayer!=null)
		{
			return removeLayer(cityLayer);
		}
		return false;
	}
	
	public boolean removeLayer(CityLayer cityLayer) {

		try {
			
			//先移除分组图层的子图层
			if(cityLayer instanceof CityGroupLayer)
			{
				CityGroupLayer layer=(CityGroupLayer)cityLayer;
				for(CityLayer child:layer.getChildLayer())
				{
					removeLayer(child);
				}
			}
			
			if(mapContent!=null)
			{
				((Layer)cityLayer).preDispose();
				mapContent.removeLayer((Layer)cityLayer);
			}
			
			
			if(this.mapDesc!=null)
			{
				mapDesc.getLayerInfos().remove(cityLayer.getLayerInfo());
			    mapDesc.setChange(true);
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Removes layers from the content only: it neither calls preDispose nor touches the
	 * description's layer infos. It loops over an array copy, so removing while looping is
	 * allowed.
	 */
	public void removeAllLayers()
	{
		if(mapContent==null)
		{
			return;
		}
		
		Layer[] layers=getLayers();
		if(layers==null)
		{
			return;
		}
		
		for(Layer layer:layers)
		{
			mapContent.removeLayer(layer);
		}
	}
	/**
	 * 初始化渲染器
	 * 
	 * @param antiAlias
	 */
	public void InitRender(boolean antiAlias) {

		// An existing renderer is reused and rebound; a later initByMapDesc creates new content,
		// so this must be called again.
		if(renderer==null)
		{
			renderer = new StreamingRenderer();
		}
		
		// labelAntiAlias is always true here, so the speed hints are used.
		renderer.setJava2DHints(getDefaultRenderingHints(antiAlias, true));
		

		renderer.setMapContent(mapContent);
		
		Map params = renderer.getRendererHints();
		if(params==null){
			params = new HashMap();
		}
		// A label cache is added only when none is set, so repeated calls keep the same cache.
		if(!params.containsKey("labelCache")){
			params.put("labelCache", new LabelCacheImpl());
		}
		
		renderer.setRendererHints(params);
		if(mapContent!=null){
		    renderer.setMapContent(mapContent);
		}
	}
	
	public MapImage render(RenderParam param) throws Exception {
		MapImage mapImg = new MapImage();

		//加载地图
		int layerCount = this.getLayerCount();
		
		// Every layer is hidden first, so only the listed ones are drawn; group layers stay
		// hidden.
		for(int index=0;index<layerCount;index++)
		{
			this.getLayer(index).setVisibleEx(false);
		}
		
		List<String> visibleLayerIds = param.getVisibleLayerIds();
		HashMap<String, String> layerDefs = param.getLayerDefs();
		
		// With no list, every index from 0 to count-1 becomes visible.
		if(visibleLayerIds==null)
		{
			visibleLayerIds=new ArrayList<String>();
			for(int index=0;index<layerCount;index++)
			{
				visibleLayerIds.add(String.valueOf(index));
			}
		}
		
		int visibleCount=visibleLayerIds.size();
		for(int i=0;i<visibleCount;i++)
		{
			//根据可见图层索引设置图层显示
			int index=Integer.parseInt(visibleLayerIds.get(i));
			
			CityLayer layer = this.getLayer(index);
			if(layer instanceof CityGroupLayer)
			{
				continue;
			}
			
			layer.setVisibleEx(true);
			String id=String.valueOf(index);
			//设置后暂时不考虑分组图层的filter
			if(layerDefs!=null&&layerDefs.containsKey(id))
			{
				String filter=layerDefs.get(id);
				//图层增加过滤条件
				if(layer.getLayerInfo().getLayerFilter()!=null)
				{
					// For example, a request filter "A=1" and a layer filter "B=2" become "(A=1)
					// and (B=2)"; the layer's own filter is never dropped.
					filter="("+filter+") and ("+layer.getLayerInfo().getLayerFilter()+")";
				}
				
				if(layer instanceof CityFeatureLayer)
				{
					Filter queryFilter=((CityFeatureLayer)layer).generateAttributesFilterEx(filter);
					Query query=new Query();
					query.setFilter(queryFilter);
					((CityFeatureLayer)layer).setQuery(query);
				}
				continue;
			}
			
			//处理剩余未传入的图形
			if(layer instanceof CityFeatureLayer)
			{
				if(layer.getLayerInfo().getLayerFilter()==null)
				{
					((CityFeatureLayer)layer).setQuery(Query.ALL);
				}
				else
				{
					String filter=layer.getLayerInfo().getLayerFilter();
					Filter queryFilter=((CityFeatureLayer)layer).generateAttributesFilterEx(filter);
					Query query=new Query();
					query.setFilter(queryFilter);
					((CityFeatureLayer)layer).setQuery(query);
				}
			}
		}

		int width = param.getImageWidth();
		int height = param.getImageHeight();
		BufferedImage bImage;
		// A transparent request gets an ARGB image left fully clear; otherwise an RGB image is
		// filled with the background colour.
		if (param.isTransparent())
			bImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
		else
			bImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
		Graphics2D gr2d = bImage.createGraphics();
		if (!param.isTransparent()) {
			gr2d.setBackground(getBackgroundColor());
			gr2d.clearRect(0, 0, width, height);
		}

		Rectangle rect = new Rectangle();
		rect.setSize(width, height);

		ReferencedEnvelope re = param.getExtent();
		mapImg.setExtent(re);
		try {
			// Setting the area of interest and screen area makes the viewport map the extent onto
			// the width × height pixel rectangle; the map keeps this extent afterwards.
			mapContent.setAreaOfInterest(re);
			mapContent.getViewport().setScreenArea(rect);
			AffineTransform at = mapContent.getViewport().getWorldToScreen();
			renderer.paint(gr2d, rect, re,
					at);
			
		} finally {
			gr2d.dispose();
		}
		mapImg.setImage(bImage);
		return mapImg;
	}
	
	
	/**
	 * Paints with a renderer supplied by the caller and leaves layer visibility and queries as
	 * they are; unlike render, it fills with the background colour even when the image is
	 * transparent.
	 */
	public BufferedImage renderEx(RenderParam param,GTRenderer outRender) throws Exception {
		int width = param.getImageWidth();
		int height = param.getImageHeight();
		BufferedImage bImage;
		if (param.isTransparent())
			bImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
		else
			bImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
		Graphics2D gr2d = bImage.createGraphics();
			gr2d.setBackground(getBackgroundColor());
			gr2d.clearRect(0, 0, width, height);

		Rectangle rect = new Rectangle();
		rect.setSize(width, height);

		ReferencedEnvelope re = param.getExtent();
		try {
			mapContent.setAreaOfInterest(re);
			mapContent.getViewport().setScreenArea(rect);
			AffineTransform at = mapContent.getViewport().getWorldToScreen();
			outRender.paint(gr2d, rect, re,at);
			
		} finally {
			gr2d.dispose();
		}
		return bImage;
	}
	
	/**
	 * 是否存在网络分组图层
	 * 
	 * @return
	 */
	public boolean IsHaveNetLayer() {
		int layerCount=getLayerCount();
		if(layerCount<=0)
		{
			return false;
		}
		
		// Checks every layer in the content, including children linked into groups, since those
		// are also content layers.
		for(int i=0;i<layerCount;i++)
		{
			CityLayer layer=getLayer(i);
			if(layer instanceof CityNetGroupLayer)
			{
				return true;
			}
		}
		return false;
	}


}
