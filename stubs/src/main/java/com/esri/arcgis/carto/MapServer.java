/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.system.Array;
import com.esri.arcgis.system.IArray;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.LongArray;
import com.esri.arcgis.system.PropertySet;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;


/**
 * A map service over a stand-in map description (the file format is described in
 * MapDescriptionFile). Identify and find search the layers' features in memory; images and tiles
 * are blank; a map has a tile cache when its description has a "tiles" line.
 */
public class MapServer {
	private MapDescriptionFile file;
	private MapServerInfo info;
	private String outputDirectory = "";
	private String cacheDirectory;

	public MapServer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void connect(String path) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		file = MapDescriptionFile.read(path);
		MapDescription description = new MapDescription();
		LayerDescriptions layerDescriptions = new LayerDescriptions();
		MapLayerInfos layerInfos = new MapLayerInfos();
		for (Map.Entry<Integer, FeatureLayer> e : file.layers.entrySet()) {
			FeatureLayer layer = e.getValue();
			LayerDescription ld = new LayerDescription();
			ld.setID(e.getKey());
			ld.setVisible(true);
			layerDescriptions.add(ld);
			MapLayerInfo li = new MapLayerInfo();
			li.setID(e.getKey());
			li.setName(layer.getName());
			li.setDisplayField(layer.getDisplayField());
			li.setFields(layer.getFeatureClass().getFields());
			li.setParentLayerID(-1);
			li.setFeatureLayer(true);
			li.setType("Feature Layer");
			li.setHasLayerDrawingDescription(true);
			layerInfos.add(li);
		}
		description.setLayerDescriptions(layerDescriptions);
		MapExtent area = new MapExtent();
		area.setExtent(file.map.extent);
		description.setMapArea(area);
		info = new MapServerInfo();
		info.setDefaultMapDescription(description);
		info.setExtent(file.map.fullExtent);
		info.setMapLayerInfos(layerInfos);
		info.setMapUnits(file.map.mapUnits);
	}

	public void stop() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	private void check(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (file == null || !file.map.name.equals(mapName)) {
			throw new com.esri.arcgis.interop.AutomationException("No map " + mapName);
		}
	}

	public String getDefaultMapName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (file == null) {
			throw new com.esri.arcgis.interop.AutomationException("Not connected");
		}
		return file.map.name;
	}

	public IMapServerInfo getServerInfo(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		check(mapName);
		return info;
	}

	public IMap getMap(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		check(mapName);
		return file.map;
	}

	public ILayer getLayer(String mapName, int layerId) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		check(mapName);
		FeatureLayer layer = file.layers.get(layerId);
		if (layer == null) {
			throw new com.esri.arcgis.interop.AutomationException("No layer " + layerId);
		}
		return layer;
	}

	public IPropertySet getDocumentInfo() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return file.documentInfo;
	}

	public void setPhysicalOutputDirectory(String dir) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		outputDirectory = dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	/** The output directory as set, ending with a separator. */
	public String getPhysicalOutputDirectory() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return outputDirectory;
	}

	public void setPhysicalCacheDirectory(String dir) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		cacheDirectory = dir;
	}

	public boolean hasSingleFusedMapCache(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return file.tiles != null;
	}

	public ICacheDescriptionInfo getCacheDescriptionInfo(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return file.tiles;
	}

	public ITileCacheInfo getTileCacheInfo(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return file.tiles;
	}

	public ITileImageInfo getTileImageInfo(String mapName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return file.tiles;
	}

	/**
	 * The level, row and column are ignored in this stub, so every position gets whatever the
	 * description's tiles give, unlike a real map server, which returns the cached tile at that
	 * level, row and column.
	 */
	public byte[] getMapTile(String mapName, int level, int row, int column) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (file.tiles == null) {
			throw new com.esri.arcgis.interop.AutomationException("No tile cache for " + mapName);
		}
		return file.tiles.tile();
	}

	/** The layers asked for (all when none are), in map order; "visible" (-2) keeps visible ones. */
	private List<Integer> layerIds(MapDescription description, int option, ILongArray ids) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		List<Integer> res = new ArrayList<Integer>();
		for (int id : file.layers.keySet()) {
			boolean asked = ids == null || ids.getCount() == 0;
			for (int i = 0; !asked && i < ids.getCount(); i++) {
				asked = ids.getElement(i) == id;
			}
			if (asked && option == -2 && description != null && description.getLayerDescriptions() != null) {
				ILayerDescriptions lds = description.getLayerDescriptions();
				for (int i = 0; i < lds.getCount(); i++) {
					if (lds.getElement(i).getID() == id && !lds.getElement(i).isVisible()) {
						asked = false;
					}
				}
			}
			if (asked) {
				res.add(id);
			}
		}
		return res;
	}

	private IPropertySet properties(IFeature feature, IFeatureClass fc, int id) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		PropertySet props = new PropertySet();
		IFields fields = fc.getFields();
		List<String> only = file.resultFields.get(id);
		for (int i = 0; i < fields.getFieldCount(); i++) {
			if (only != null && !only.contains(fields.getField(i).getName())) {
				continue;
			}
			Object v = feature.getValue(i);
			if (fields.getField(i).getType() == esriFieldType.esriFieldTypeGeometry) {
				v = v == null ? null : v.getClass().getSimpleName();
			}
			props.setProperty(fields.getField(i).getName(), v == null ? null : v.toString());
		}
		return props;
	}

	/**
	 * The features whose envelope meets the geometry's envelope grown by the tolerance (pixels of
	 * the display over the description's map area). The result's name is the display field value.
	 */
	public IMapServerIdentifyResults identify(MapDescription description, IImageDisplay display, IGeometry geometry,
			int tolerance, int option, ILongArray ids) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		IEnvelope env = geometry.getEnvelope();
		IEnvelope area = description == null || description.getMapArea() == null ? null
				: description.getMapArea().getExtent();
		double grow = 0;
		if (area != null && display != null && display.getWidth() > 0) {
			grow = tolerance * (area.getXMax() - area.getXMin()) / display.getWidth();
		}
		Envelope search = new Envelope();
		search.setXMin(env.getXMin() - grow);
		search.setYMin(env.getYMin() - grow);
		search.setXMax(env.getXMax() + grow);
		search.setYMax(env.getYMax() + grow);
		IdentifyResults results = new IdentifyResults();
		for (int id : layerIds(description, option, ids)) {
			FeatureLayer layer = file.layers.get(id);
			IFeatureClass fc = layer.getFeatureClass();
			SpatialFilter filter = new SpatialFilter();
			filter.setGeometryByRef(search);
			IFeatureCursor cursor = fc.search(filter, false);
			int found = 0;
			for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature()) {
				IdentifyResult r = new IdentifyResult();
				r.setLayerID(id);
				int idx = fc.findField(layer.getDisplayField());
				Object name = idx < 0 ? null : f.getValue(idx);
				r.setName(name == null ? "" : name.toString());
				r.setProperties(properties(f, fc, id));
				r.setShape(f.getShape());
				results.add(r);
				found++;
			}
			if (option == -3 && found > 0) {
				break;
			}
		}
		return results;
	}

	/** Features with a field whose text equals (or contains) the search text, case ignored. */
	public IMapServerFindResults find(MapDescription description, IImageDisplay display, String searchText,
			boolean contains, String searchFields, int option, ILongArray ids) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		FindResults results = new FindResults();
		String text = searchText == null ? "" : searchText.toLowerCase();
		List<String> only = new ArrayList<String>();
		if (searchFields != null && !searchFields.trim().isEmpty()) {
			for (String f : searchFields.split(",")) {
				only.add(f.trim().toLowerCase());
			}
		}
		for (int id : layerIds(description, option, ids)) {
			IFeatureClass fc = file.layers.get(id).getFeatureClass();
			IFields fields = fc.getFields();
			IFeatureCursor cursor = fc.search(null, false);
			for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature()) {
				for (int i = 0; i < fields.getFieldCount(); i++) {
					String name = fields.getField(i).getName();
					Object v = f.getValue(i);
					if (fields.getField(i).getType() == esriFieldType.esriFieldTypeGeometry || v == null
							|| (!only.isEmpty() && !only.contains(name.toLowerCase()))) {
						continue;
					}
					String s = v.toString().toLowerCase();
					if (contains ? s.contains(text) : s.equals(text)) {
						FindResult r = new FindResult();
						r.setLayerID(id);
						r.setFieldName(name);
						r.setValue(v.toString());
						r.setFeatureProperties(properties(f, fc, id));
						r.setFeatureShape(f.getShape());
						results.add(r);
					}
				}
			}
		}
		return results;
	}

	/** A blank image of the asked size and format, written to the output directory. */
	public IMapImage exportMapImage(MapDescription description, ImageDescription imageDescription) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		IImageDisplay display = imageDescription.getDisplay();
		int width = display == null || display.getWidth() <= 0 ? 400 : display.getWidth();
		int height = display == null || display.getHeight() <= 0 ? 400 : display.getHeight();
		double dpi = display == null || display.getDeviceResolution() <= 0 ? 96 : display.getDeviceResolution();
		IImageType type = imageDescription.getType();
		String ext = ImageFormats.extension(type == null ? 4 : type.getFormat());
		File out = new File(outputDirectory, "_ags_map" + UUID.randomUUID().toString().replace("-", "") + "." + ext);
		byte[] bytes = ImageFormats.blank(width, height, ext);
		Files.write(out.toPath(), bytes);
		IEnvelope area = description.getMapArea() == null ? file.map.extent : description.getMapArea().getExtent();
		IEnvelope extent = area.getEnvelope();
		extent.setSpatialReferenceByRef(description.getSpatialReference() != null ? description.getSpatialReference()
				: file.map.spatialReference);
		MapImage image = new MapImage();
		image.setWidth(width);
		image.setHeight(height);
		image.setURL(out.getPath());
		image.setMapExtent(extent);
		image.setMapScale((extent.getXMax() - extent.getXMin()) / (width / dpi * 0.0254));
		if (type == null || type.getReturnType() == esriImageReturnType.esriImageReturnMimeData) {
			image.setMimeData(bytes);
		}
		return image;
	}

	/** One legend class per layer, labelled with the layer's name, with a blank patch image. */
	public IMapServerLegendInfos getLegendInfo(String mapName, ILongArray ids, IMapServerLegendPatch patch,
			IImageType imageType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		check(mapName);
		int w = patch == null || patch.getPatchWidth() <= 0 ? 16 : (int) patch.getPatchWidth();
		int h = patch == null || patch.getPatchHeight() <= 0 ? 16 : (int) patch.getPatchHeight();
		LegendInfos infos = new LegendInfos();
		for (int id : layerIds(null, -1, ids)) {
			ImageResult image = new ImageResult();
			image.setWidth(w);
			image.setHeight(h);
			image.setMimeData(ImageFormats.blank(w, h, "png"));
			LegendClass c = new LegendClass();
			c.setLabel(file.layers.get(id).getName());
			c.setSymbolImage(image);
			LegendGroups groups = new LegendGroups();
			groups.add(c);
			LegendInfo info = new LegendInfo();
			info.setLayerID(id);
			info.setLegendGroups(groups);
			infos.add(info);
		}
		return infos;
	}

	/** A drawing description for each layer asked for. */
	public IArray getDefaultLayerDrawingDescriptions(String mapName, ILongArray ids, ServerSymbolOutputOptions options)
			throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		check(mapName);
		Array res = new Array();
		for (int id : layerIds(null, -1, ids)) {
			FeatureLayerDrawingDescription d = new FeatureLayerDrawingDescription();
			d.setSourceLayerID(id);
			res.add(d);
		}
		return res;
	}
}
