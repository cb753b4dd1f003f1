/*
 * Serves map tiles from a prebuilt tile cache and reports fixed service metadata for it. The
 * constructor cuts the last 8 characters off the document path to get the tile directory, then
 * calls Start. Start builds a TileManager on that directory, reads its tile info and fills one
 * MetadataInfo. mapService copies that metadata into a response, and getMapTile hands tile
 * requests to the same TileManager. The other GisServer operations return null or false, or do
 * nothing, so callers get no result from them.
 */
package com.zenbetia.server;

import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.MetadataInfo;
import com.zenbetia.map.tile.TileManager;
import com.zenbetia.server.option.AccidentOption;
import com.zenbetia.server.option.AlongLineQueryOption;
import com.zenbetia.server.option.AttachmentOption;
import com.zenbetia.server.option.ExportDataOption;
import com.zenbetia.server.option.ExportOption;
import com.zenbetia.server.option.FindOption;
import com.zenbetia.server.option.IdentifyOption;
import com.zenbetia.server.option.ListQueryOption;
import com.zenbetia.server.option.LocDataQueryOption;
import com.zenbetia.server.option.PipeGallery3DViewOption;
import com.zenbetia.server.option.PipeGalleryTransectOption;
import com.zenbetia.server.option.PrintOption;
import com.zenbetia.server.option.QueryOption;
import com.zenbetia.server.option.TransectOption;
import com.zenbetia.server.option.applyEditsOption;
import com.zenbetia.server.response.AccidentResponse;
import com.zenbetia.server.response.AttachmentEditResponse;
import com.zenbetia.server.response.AttachmentsInfoResponse;
import com.zenbetia.server.response.ExportResponse;
import com.zenbetia.server.response.FindResponse;
import com.zenbetia.server.response.IdentifyResponse;
import com.zenbetia.server.response.LayerResponse;
import com.zenbetia.server.response.MapServerResponse;
import com.zenbetia.server.response.PipeGallery3DViewResponse;
import com.zenbetia.server.response.PipeGalleryTransectResponse;
import com.zenbetia.server.response.QueryResponse;
import com.zenbetia.server.response.StatisticAllNetResponse;
import com.zenbetia.server.response.StatisticNetResponse;
import com.zenbetia.server.response.TransectResponse;
import com.zenbetia.server.response.applyEditsResponse;
import com.esri.schemas.arcgis._10.EsriUnits;

import java.util.List;

public class TileServer implements GisServer {

    /**
     * Set by Start and used by getMapTile; each Start call replaces it with a new manager.
     */
    TileManager tm;    
    private MetadataInfo mInfo;
    private String mapname;
    private String docPath;
    /**
     * Only stored and read through the accessors below; nothing else in this class reads it.
     */
    private boolean bDocUse = false;
    private String tilePath;

    public TileServer(String mapname, String docPath) {
        this.mapname = mapname;
        this.docPath = docPath;
        // Needs docPath of at least 8 characters, or substring throws; a null docPath throws
        // before this. A 20-character path yields its first 12 characters.
        this.tilePath = docPath.substring(0, docPath.length()-8);
        // mapname must already be set here, since Start copies it into the metadata. The boolean
        // result is dropped, and an unreadable cache only shows later as singleFusedMapCache being
        // false.
        Start(tilePath, "", "");        
    }   

    public boolean isbDocUse() {
        return bDocUse;
    }

    public void setbDocUse(boolean bUse) {
        bDocUse = bUse;
    }
    
    public String getTilePath(){
        return tilePath;
    }

    /**
     * The docPath parameter receives the tile directory, not the constructor's docPath. workDir
     * and virtualDirectory are not read. Calling this again rebuilds both the manager and the
     * metadata.
     */
    public boolean Start(String docPath, String workDir, String virtualDirectory) {        
        tm = new TileManager(docPath);
        // Its result is both the return value and the singleFusedMapCache flag, so one read
        // outcome drives both.
        boolean rtn = tm.ReadTileInfo();        
        mInfo = new MetadataInfo();
        mInfo.mapName = this.mapname;
        mInfo.serviceDescription = "e-city mapservice";
        mInfo.description = "Tile Server";
        mInfo.copyrightText = "HopeMap";
        mInfo.capabilities = "Map";
        mInfo.supportedImageFormatTypes = "GIF,PNG,JPG";
        mInfo.documentInfo.Author = "";
        mInfo.documentInfo.Category = "";
        mInfo.documentInfo.Comments = "";
        mInfo.documentInfo.Keywords = "";
        mInfo.documentInfo.Subject = "";
        mInfo.documentInfo.Title = "";
        mInfo.documentInfo.AntialiasingMode = "none";
        mInfo.documentInfo.TextAntialiasingMode = "none";
        // The service wkid is taken from the tile cache's full extent, and mapService later stamps
        // this wkid onto every extent it returns.
        mInfo.spatialReference.wkid = tm.getFullExtent().spatialReference.wkid;
        mInfo.initialExtent = tm.getFullExtent();
        mInfo.fullExtent = tm.getFullExtent();
        // mapService turns this number into a unit through EsriUnits.fromValue, so it must stay a
        // value that enum accepts.
        mInfo.units = 9;
        mInfo.singleFusedMapCache = rtn;
        mInfo.tileInfo = tm.getTileInfo();
        return rtn;
    }

    public void Stop() {
    }

    public MetadataInfo GetMetadataInfo() {
        return mInfo;
    }

    /**
     * Needs Start to have run, which the constructor does; otherwise mInfo is null. Extent
     * coordinates are copied field by field into the response's own extent objects. Their wkid
     * comes from mInfo.spatialReference rather than from each extent.
     */
    public MapServerResponse mapService() {
        MapServerResponse res = new MapServerResponse();
        res.serviceDescription = mInfo.serviceDescription;
        res.mapName = mInfo.mapName;
        res.description = mInfo.description;
        res.copyrightText = mInfo.copyrightText;
        res.supportedImageFormatTypes = mInfo.supportedImageFormatTypes;

        res.tileInfo = mInfo.tileInfo;

        res.initialExtent.xmin = mInfo.initialExtent.xmin;
        res.initialExtent.ymin = mInfo.initialExtent.ymin;
        res.initialExtent.xmax = mInfo.initialExtent.xmax;
        res.initialExtent.ymax = mInfo.initialExtent.ymax;
        res.initialExtent.spatialReference.wkid = mInfo.spatialReference.wkid;

        res.fullExtent.xmin = mInfo.fullExtent.xmin;
        res.fullExtent.ymin = mInfo.fullExtent.ymin;
        res.fullExtent.xmax = mInfo.fullExtent.xmax;
        res.fullExtent.ymax = mInfo.fullExtent.ymax;
        res.fullExtent.spatialReference.wkid = mInfo.spatialReference.wkid;

        res.singleFusedMapCache = mInfo.singleFusedMapCache;
        res.units = EsriUnits.fromValue(mInfo.units);
        res.spatialReference.wkid = mInfo.spatialReference.wkid;

        res.documentInfo.Title = mInfo.documentInfo.Title;
        res.documentInfo.Author = mInfo.documentInfo.Author;
        res.documentInfo.Comments = mInfo.documentInfo.Comments;
        res.documentInfo.Subject = mInfo.documentInfo.Subject;
        res.documentInfo.Category = mInfo.documentInfo.Category;
        res.documentInfo.Keywords = mInfo.documentInfo.Keywords;
        res.documentInfo.AntialiasingMode = mInfo.documentInfo.AntialiasingMode;
        res.documentInfo.TextAntialiasingMode = mInfo.documentInfo.TextAntialiasingMode;
        res.capabilities = mInfo.capabilities;
        
        return res;
    }

    /**
     * Level, row and column go to the TileManager unchecked; any bounds handling happens there.
     */
    public byte[] getMapTile(int level, int row, int column) {
         return tm.getMapTile(level, row, column);
  
    }
    
    /**
     * This operation and each GisServer operation below return null here, so callers must handle a
     * null response.
     */
    @Override
    public ExportResponse export(ExportOption opt){
        return null;       
    }
    

    @Override
    public IdentifyResponse identify(IdentifyOption opt) {
        return null;
    }

    @Override
    public FindResponse find(FindOption opt){
        return null;
    }

    //GisServer接口方法,
    @Override
    public LayerResponse getLayer(int layerId) {
        return null;
    }

    @Override
    public QueryResponse query(QueryOption opt) {
        return null;
    }

    @Override
    public List<Integer> queryIds(QueryOption opt) {
        return null;
    }

    @Override
    public FindResponse query(ListQueryOption opt){
        return null;
    }
    
    @Override
    public FindResponse locDataQuery(LocDataQueryOption opt){
        return null;
    }
    
    
    @Override
    public DbMetaSet getDbMetadata(){
       return null;
    }
    
    @Override
    public StatisticAllNetResponse statisticAllNet(){
        return null;
    }
    
    @Override
    public StatisticNetResponse statisticNet(String netName){
        return null;
    }
    
    @Override
    public AccidentResponse accident(AccidentOption opt){
        return null;
    }
    
    @Override
    public TransectResponse transect(TransectOption opt){
        return null;
    }
    
    @Override
    public IdentifyResponse aLongLineQuery(AlongLineQueryOption opt){
        return null;
    }
    
    /**
     * Always false, so a connection check always reports this server as not connected.
     */
    @Override
    public boolean checkConnection() {
        return false;
    }
    
    @Override
    public String print(PrintOption opt){
        return null;
    }

    @Override
    public List<String> getPrintTemplateInfo(String templateName) {
        return null;
    }

    @Override
    public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) {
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
    
    /**
     * The argument is ignored.
     */
    @Override
    public void setDsnLogPsw(String dsnLogPsw){
       
    }


    @Override
    public ExportResponse exportData(ExportDataOption opt) {
        return null;
    }
    
    @Override
    public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption opt){
        return null;
    }
    
    @Override
    public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption opt){
        return null;
    }
        
}
