/*
 * Serves map images cut in advance into a tile cache. The constructor trims the document path and
 * calls Start. Start builds the TileManager, reads its tile scheme and fills one MetadataInfo from
 * fixed strings and from the manager's extent, spatial reference and tile info. mapService copies
 * that metadata into a new response on each call. getMapTile and export pass their requests to the
 * same TileManager. The tileManager and metadata fields are set only in Start, which the
 * constructor runs, so a constructed object always has both.
 */
package com.zenbetia.server;

import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.MetadataInfo;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.PipeGallery3DViewOption;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.LegendResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.PipeGallery3DViewResponse;
import com.zenbetia.define.server.response.PipeGalleryTransectResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticAllNetResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.map.tile.TileManager;
import com.esri.schemas.arcgis._10.EsriUnits;
import com.esri.schemas.arcgis._10.HttpException;

import java.util.List;

/**
 * Serves a pre-cut tile cache. Only Start, GetMetadataInfo, mapService, getMapTile and export
 * (a mosaic of tiles) do work.
 * Every other GisServer operation returns null, returns false, or does nothing, so callers must
 * handle null results.
 */
public class TileServer implements GisServer {
	/**
	 * Created by Start and used by getMapTile and export; each call to Start replaces it with a
	 * new manager.
	 */
	private TileManager tileManager;
	/**
	 * Built by Start; mapService copies from it and export takes its wkid, so both see whatever
	 * the last Start produced.
	 */
	private MetadataInfo metadata;
	private String mapName;
	/**
	 * Only stored and returned through isbDocUse and setbDocUse; no other method in this class
	 * reads it.
	 */
	private boolean docUse = false;
	/**
	 * The trimmed document path that the constructor hands to Start as the directory of the tile
	 * cache.
	 */
	private String tilePath;
	public TileServer(String name, String docPath)
	{
		this.mapName = name;
		// Drops the last eight characters of docPath. A docPath shorter than eight
		// characters throws StringIndexOutOfBoundsException here.
		tilePath = docPath.substring(0, docPath.length() - 8);
		
		// The boolean from Start is ignored, so a failed tile info read still yields an object; in
		// that case its metadata has singleFusedMapCache set to false.
		Start(tilePath, "", "");
	}
	@Override
	public boolean isbDocUse() {
		return docUse;
	}
	@Override
	public void setbDocUse(boolean bDocUse) {
		this.docUse = bDocUse;
	}
	public String getTilePath() {
		return tilePath;
	}
	/**
	 * mapServicePath and virtualDirectory are not used, and only mapDocPath reaches the
	 * TileManager; calling Start again rebuilds both the manager and the metadata from scratch.
	 */
	@Override
	public boolean Start(String mapDocPath, String mapServicePath, String virtualDirectory) {
		
		tileManager = new TileManager(mapDocPath);
		// The same result is both returned and stored as singleFusedMapCache, so the metadata
		// reports a fused cache only when the tile info was read.
		boolean tileInfoRead = tileManager.ReadTileInfo();
		
		metadata = new MetadataInfo();
		metadata.mapName = mapName;
		metadata.serviceDescription = "e-city mapservice";
		metadata.description = "Tile Server";
		metadata.copyrightText = "HopeMap";
		
		metadata.capabilities = "Map";
		metadata.supportedImageFormatTypes = "GIF,PNG,JPG";
		
		// These lines and the wkid line write into documentInfo and spatialReference directly, so
		// MetadataInfo must create both objects in its constructor or Start throws
		// NullPointerException.
		metadata.documentInfo.Author = "";
		metadata.documentInfo.Category = "";
		metadata.documentInfo.Comments = "";
		metadata.documentInfo.Keywords = "";
		metadata.documentInfo.Subject = "";
		metadata.documentInfo.Title = "";
		metadata.documentInfo.AntialiasingMode = "none";
		metadata.documentInfo.TextAntialiasingMode = "none";
		
		// The wkid, initial extent and full extent all come from the tile manager's full extent,
		// so the service opens at its whole extent.
		metadata.spatialReference.wkid = tileManager.getFullExtent().spatialReference.wkid;
		
		metadata.initialExtent = tileManager.getFullExtent();
		metadata.fullExtent = tileManager.getFullExtent();
		// mapService turns this number into an enum with EsriUnits.fromValue, so it must stay a
		// value that method accepts.
		metadata.units = 9;
		metadata.singleFusedMapCache = tileInfoRead;
		metadata.tileInfo = tileManager.getTileInfo();
		return tileInfoRead;
	}

	@Override
	public void Stop() {		
	}

	@Override
	public MetadataInfo GetMetadataInfo() {
		return metadata;
	}

	@Override
	public MapServerResponse mapService() {
		MapServerResponse response = new MapServerResponse();
		response.serviceDescription = metadata.serviceDescription;		
		response.mapName = metadata.mapName;
		response.description = metadata.description;
		response.copyrightText = metadata.copyrightText;
		response.supportedImageFormatTypes = metadata.supportedImageFormatTypes;
		
		// Assigned by reference, so the response and the metadata share one tileInfo object.
		response.tileInfo = metadata.tileInfo;
		
		response.initialExtent.xmin = metadata.initialExtent.xmin;
		response.initialExtent.ymin = metadata.initialExtent.ymin;
		response.initialExtent.xmax = metadata.initialExtent.xmax;
		response.initialExtent.ymax = metadata.initialExtent.ymax;
		response.initialExtent.spatialReference.wkid = metadata.spatialReference.wkid;
		
		response.fullExtent.xmin = metadata.fullExtent.xmin;
		response.fullExtent.ymin = metadata.fullExtent.ymin;
		response.fullExtent.xmax = metadata.fullExtent.xmax;
		response.fullExtent.ymax = metadata.fullExtent.ymax;
		response.fullExtent.spatialReference.wkid = metadata.spatialReference.wkid;
		
		response.singleFusedMapCache = metadata.singleFusedMapCache;
		// Converts the stored number into the enum that the response type uses.
		response.units = EsriUnits.fromValue(metadata.units);
		
		response.spatialReference.wkid = metadata.spatialReference.wkid;
		
		response.documentInfo.Title = metadata.documentInfo.Title;
		response.documentInfo.Author = metadata.documentInfo.Author;
		response.documentInfo.Comments = metadata.documentInfo.Comments;
		response.documentInfo.Subject = metadata.documentInfo.Subject;
		response.documentInfo.Category = metadata.documentInfo.Category;
		response.documentInfo.Keywords = metadata.documentInfo.Keywords;
		response.documentInfo.AntialiasingMode = metadata.documentInfo.AntialiasingMode;
		response.documentInfo.TextAntialiasingMode = metadata.documentInfo.TextAntialiasingMode;
		
		response.capabilities = metadata.capabilities;		
		return response;
	}

	@Override
	public LegendResponse legend() {
		return null;
	}

	@Override
	public byte[] getMapTile(int level, int row, int col) {
		// Passes the tile address straight through, so the result for a tile that doesn't exist
		// depends on TileManager.
		return tileManager.getMapTile(level, row, col);
	}

	@Override
	public ExportResponse export(ExportOption option) {
		// The mosaic of the tiles under the option's bbox, scaled to its size.
		ExportResponse response = new ExportResponse();
		// Only the EcityException message is passed on in the HttpException; its cause and stack
		// trace are dropped. Because export declares no checked exceptions, HttpException must be
		// unchecked.
		try {
			response.data = tileManager.export(option.xmin, option.ymin, option.xmax, option.ymax, option.imageWidth, option.imageHeight);
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
		// Size and extent are echoed from the request rather than taken from the image, so they
		// match what the caller asked for.
		response.width = option.imageWidth;
		response.height = option.imageHeight;
		response.extent.xmin = option.xmin;
		response.extent.ymin = option.ymin;
		response.extent.xmax = option.xmax;
		response.extent.ymax = option.ymax;
		response.extent.spatialReference.wkid = metadata.spatialReference.wkid;
		return response;
	}

	@Override
	public IdentifyResponse identify(IdentifyOption option) {
		return null;
	}

	@Override
	public FindResponse find(FindOption option) {
		return null;
	}

	@Override
	public LayerResponse getLayer(int layerId) {
		return null;
	}

	@Override
	public QueryResponse query(QueryOption option) {
		return null;
	}

	@Override
	public List<Integer> queryIds(QueryOption option) {
		return null;
	}

	@Override
	public FindResponse query(ListQueryOption option) {
		return null;
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption option) {
		return null;
	}

	@Override
	public DbMetaSet getDbMetadata() {
		return null;
	}
	@Override
	public StatisticAllNetResponse statisticAllNet() {
		return null;
	}
	@Override
	public StatisticNetResponse statisticNet(String netName) {
		return null;
	}

	@Override
	public AccidentResponse accident(AccidentOption option) {
		return null;
	}

	@Override
	public TransectResponse transect(TransectOption option) {
		return null;
	}
	
	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		return null;
	}
	@Override
	public boolean checkConnection() {
		return false;
	}
	@Override
	public String print(PrintOption option) {
		return null;
	}
	@Override
	public List<String> getPrintTemplateInfo(String templateFileType) {
		return null;
	}
	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		return null;
	}
	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		return null;
	}
	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		return null;
	}
	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		return null;
	}
	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		return null;
	}
	@Override
	public void setDsnLogPsw(String dsnLogPsw) {		
	}
	@Override
	public ExportResponse exportData(ExportDataOption option) {
		return null;
	}
	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option) {
		return null;
	}
	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option) {
		return null;
	}
}
