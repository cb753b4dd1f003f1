/*
 * Extends GeoTools MapContent with insertion by index, array copies of the layer list, an area of
 * interest stored in the viewport's bounds, and a cached union of all layer bounds. getMaxBounds
 * computes that union once and then returns the cached envelope on every later call; nothing in
 * this class clears it when layers change. The colour, size and transparency fields are only
 * stored here.
 */
package com.zenbetia.engine.carto;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class CityMapContent extends MapContent {
	 /**
	  * Null until getMaxBounds finds some bounds; if the union comes out null, the next call tries
	  * again.
	  */
	 protected ReferencedEnvelope fullExtent=null;
	
	 private int mapWidth;
	 /**
	  * 地图高度
	  */
	 private int mapHeight;
	 
	 /**
	  * 背景颜色
	  */
	 private Color bgColor = Color.white;
	 /**
	  * 是否透明地图
	  */
	 private boolean transparent;
	 
	public CityMapContent() {
		
	}

	public CityMapContent(CoordinateReferenceSystem crs) {
		this();
		setCRS(crs);
	}

	public void setCRS(CoordinateReferenceSystem crs) {
		getViewport().setCoordinateReferenceSystem(crs);
	}


	/**
	 * Inserts directly into the live layer list; an index outside 0..size throws from the list,
	 * and otherwise the method returns true.
	 */
	public boolean addLayer(int index, Layer layer) {
		layers().add(index, layer);

		return true;
	}
	
	

	public void clearLayerList() {
		try {
			List lst = layers();
			if (lst.size() <= 0) {
				return;
			} else
				lst.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns a fresh copy, so callers can remove layers while looping over the result.
	 */
	public Layer[] getLayers() {
		Layer[] layers = new Layer[layers().size()];
		int i = 0;
		Iterator it = layers().iterator();
		while (it.hasNext()) {
			layers[i] = (Layer) it.next();
			i++;
		}
		return layers;
	}
	public int getLayerCount() {
		return layers().size();
	}

	public void setAreaOfInterest(ReferencedEnvelope env)
            throws IllegalArgumentException {
        // Null is rejected with NullPointerException before the viewport is touched.
        if (env == null) {
            throw new NullPointerException("bounds must not be null");
        }
        getViewport().setBounds(env);
    }
	public ReferencedEnvelope getAreaOfInterest() {
		
        return getViewport().getBounds();
    }
	
	
    public ReferencedEnvelope getMaxBounds() {
       
       if(fullExtent!=null)
       {
    	   return fullExtent;
       }
       
    	ReferencedEnvelope bounds = null;
        try {
        	
        	// The union uses the viewport's reference system, or else that of the first layer
        	// bounds that have one; each layer's bounds are transformed into it, and a layer whose
        	// transform fails is logged and left out.
        	CoordinateReferenceSystem crs = viewport == null ? null : viewport.getCoordinateReferenceSystem();
	       
	        for (Layer layer : layers()) {
	            if (layer != null) {
	            	
	            	ReferencedEnvelope layerBounds = layer.getBounds();
	                if (layerBounds != null) {
	                    if (crs == null) {
	                        crs = layerBounds.getCoordinateReferenceSystem();
	                    }
	                    if (crs != null && layerBounds.getCoordinateReferenceSystem() != null) {
	                        try {
	                            layerBounds = layerBounds.transform(crs, true);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            continue;
	                        }
	                    }
	                	
	                    if (bounds == null) {
	                        bounds = layerBounds;
	                    } else {
	                    	 try {
									bounds.expandToInclude(layerBounds);
								} catch (Exception e) {
									e.printStackTrace();
									
									// When expandToInclude throws, the union is built by hand; for
									// example, bounds x 0..10, y 0..5 and layer x 5..20, y -2..3
									// give x 0..20, y -2..5.
									double minX,minY,maxX,maxY;
									minX=bounds.getMinX();
									minY=bounds.getMinY();
									maxX=bounds.getMaxX();
									maxY=bounds.getMaxY();
									
									if(bounds.getMinX()>layerBounds.getMinX())
									{
										minX=layerBounds.getMinX();
									}
									if(bounds.getMaxX()<layerBounds.getMaxX())
									{
										maxX=layerBounds.getMaxX();
									}
									if(bounds.getMinY()>layerBounds.getMinY())
									{
										minY=layerBounds.getMinY();
									}
									if(bounds.getMaxY()<layerBounds.getMaxY())
									{
										maxY=layerBounds.getMaxY();
									}
									bounds = new ReferencedEnvelope(minX, maxX, minY, maxY,bounds.getCoordinateReferenceSystem());
								}
	                    }
	                    
	                    if (crs == null) {
	                        crs = layerBounds.getCoordinateReferenceSystem();
	                    }
	                }
	            }
	        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        // After an outer failure, whatever was gathered so far is cached and returned.
        fullExtent=bounds;
        return bounds;
    }
    
    
    
	public Color getBgColor() {
		return bgColor;
	}
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}
	public int getMapHeight() {
		return mapHeight;
	}
	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}
	public int getMapWidth() {
		return mapWidth;
	}
	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}
	public boolean isTransparent() {
		return transparent;
	}
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
}
