/*
 * Renders a map service description as an HTML page. The page lists layer links, spatial
 * reference, initial and full extents, units, cache levels when the service uses a single fused
 * map cache, and links to query operations. The body is accumulated in one StringBuilder and
 * handed to ServiceHTML together with the title, breadcrumb and header. Any exception is printed
 * and the empty initial result is returned, because result is assigned only after the whole page
 * has rendered.
 */
package com.zenbetia.server.response.html;

import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.TileInfo;
import com.zenbetia.define.map.TileLevel;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.geometry.Envelope;

import java.util.List;

public class Resource {
	
	/**
	 * 生成地图服务的HTML资源信息
	 * @param contextRoot 上下文根路径
	 * @param serviceName 服务名称
	 * @param mapService 地图服务信息
	 * @return HTML文本，出错时为空串
	 */
	public static String generateHTMLResult(String contextRoot ,String serviceName,MapServerResponse mapService){
		
		String result = "";
		try {
			
			String mapName = mapService.mapName;
			
			//构造rest主体
			StringBuilder restBody = new StringBuilder();
			restBody.append("<b>Layers: </b>");
			restBody.append("<ul>");
			int layerCount = mapService.layers.size();
			
			String indent = "&nbsp&nbsp&nbsp&nbsp";
			for (int i = 0; i < layerCount; i++) {
				LayerInfo layer = mapService.layers.get(i);
				// The visibility label is appended after the closing li of the layer's link.
				String visibility = layer.defaultVisibility ? "[visible]" : "disvisible";
				
				restBody.append("<li>");
				
				//子图层缩进
				if(layer.parentLayerId >=0){
					restBody.append(indent);
					visibility = indent + visibility;
				}
				// Each layer links to its own resource at
				// /rest/services/NetServer/{service}/{layerId}.
				restBody.append("<a href='" + contextRoot + "/rest/services/NetServer/" + serviceName + "/" + layer.id + "'>" + layer.name + "</a>(" + layer.id + ")</li>");
				restBody.append(visibility);
			}
			restBody.append("</ul>");
			
			//坐标系统
			restBody.append("<b>SpatialReference: </b>");
			restBody.append(mapService.spatialReference.wkid);
			restBody.append("<br/><br/>");
			restBody.append("<b>Initial Extent: </b>");
			Envelope initialEnv = mapService.getInitialExtent();
			restBody.append("<br/>xmin: " + initialEnv.xmin);
			restBody.append("<br/>xmax: " + initialEnv.xmax);
			restBody.append("<br/>ymin: " + initialEnv.ymin);
			restBody.append("<br/>ymax: " + initialEnv.ymax);
			restBody.append("<br/><br/>");
			//Full Extent
			Envelope fullEnv = mapService.getFullExtent();
			// Full extent bounds are kept in locals because the tile loop below reuses them to
			// find the first and last tiles covering that extent.
			double xmin = fullEnv.xmin , xmax = fullEnv.xmax ,ymin = fullEnv.ymin ,ymax = fullEnv.ymax ;
			restBody.append("<b>Full Extent: </b>");
			restBody.append("<br/>xmin: " + xmin);
			restBody.append("<br/>xmax: " + xmax);
			restBody.append("<br/>ymin: " + ymin);
			restBody.append("<br/>ymax: " + ymax);
			restBody.append("<br/><br/>");
			//Units
			restBody.append("<b>Units: </b>");
			restBody.append(mapService.units);
			restBody.append("<br/><br/>");
			
			//Single Fused Map Cache: true
			if(mapService.isSingleFusedMapCache()){
				//切片信息
				TileInfo tileInfo = mapService.getTileInfo();
				// cols and rows act as a tile's pixel width and height; multiplied by a level's
				// resolution, they give a tile's ground size in map units.
				int width = tileInfo.cols;
				int height = tileInfo.rows;
				double originX = tileInfo.origin.x;
				double originY = tileInfo.origin.y;
				
				restBody.append("<b>Tile Info: </b>");
				restBody.append("<ul>");
				restBody.append("<li><b>Width: </b>" + width + "</li>");
				restBody.append("<li><b>Height: </b>" + height + "</li>");
				restBody.append("<li><b>Format: </b>" + tileInfo.format + "</li>");
				restBody.append("<li><b>OriginX: </b>" + originX +"</li>");
				restBody.append("<li><b>OriginY: </b>" + originY + "</li>");
				
				List<TileLevel> lods = tileInfo.lods;
				int levelCount = lods.size();
				restBody.append("<li><b>Levels: </b> (" + levelCount + ")</li>");
				
				restBody.append("<ul>");
				for (int i = 0; i < levelCount; i++) {
					TileLevel level = lods.get(i);
					int hLevel = level.level;
					double resolution = level.resolution;
					//计算地图范围内格网的行列号
					int startRow = (int)((originY - ymax)/height/resolution);
					int startCol = (int)((xmin - originX)/width/resolution);
					int endRow = (int)((originY - ymin)/height/resolution);
					int endCol = (int)((xmax - originX)/width/resolution);
					
					restBody.append("<li><b>Level: </b>" + hLevel);
					
					restBody.append(" [ ");
					// Start and end tile links use the /MapServer/tile/{level}/{row}/{col} path,
					// unlike the NetServer paths used for layers and operations.
					restBody.append("<a href='" + contextRoot + "/rest/services/" + serviceName + "/MapServer/tile/" + hLevel + "/" + startRow + "/" + startCol + "'>Start Tile</a>");
					restBody.append(" , " );
					restBody.append("<a href='" + contextRoot + "/rest/services/" + serviceName + "/MapServer/tile/" + hLevel + "/" + endRow + "/" + endCol + "'>End Tile</a>");
					restBody.append(" ]");
					
					restBody.append("<ul>");
					restBody.append("Resolution: " + resolution + "<br/>");
					restBody.append("Scale: " + level.scale);
					restBody.append("</ul>");
					
					restBody.append("</li>");
				}
				restBody.append("</ul>");
				
				restBody.append("</ul>");
				restBody.append("<br/><br/>");
			}
			
			restBody.append("<hr/>");
			//支持的操作
			restBody.append("<b>Supported Operations: </b>");
			// Operation links share the service's NetServer base path with suffixes identify, find
			// and metas.
			restBody.append("&nbsp;&nbsp;<a href='" + contextRoot + "/rest/services/NetServer/" + serviceName + "/identify'>Identify空间查询</a>");
			restBody.append("&nbsp;&nbsp;<a href='" + contextRoot + "/rest/services/NetServer/" + serviceName + "/find'>find条件查询</a>");
			restBody.append("&nbsp;&nbsp;<a href='" + contextRoot + "/rest/services/NetServer/" + serviceName + "/metas'>metas管网元数据</a>");
			
			restBody.append("<br/><br/>");
			
			String restStr = restBody.toString();
			
			//生成资源信息HTML
			ServiceHTML html = new ServiceHTML();
			html.setContextRoot(contextRoot);
			html.setTitle(serviceName);
			html.setCatalog(" &gt; <a href='" + contextRoot + "/rest/services/NetServer/" + serviceName + "'>管网服务</a> &gt; " + serviceName);
			html.setHeader(mapName);
			html.setRestBody(restStr);
			result = html.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
