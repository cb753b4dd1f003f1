/*
 * Declares the operations of one map service instance. Start and Stop control its lifecycle, a
 * busy flag lets a pool lend it out, and a connection string is set before Start. The remaining
 * methods take an option object and return a response object for export, identify, find, query,
 * statistics, printing, edits, attachments and pipe gallery views. GisServerManager creates
 * ArcGisServer instances through this type. It calls setDsnLogPsw before Start and uses isbDocUse
 * and setbDocUse to track which instances are lent out.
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

import java.util.List;

public interface GisServer {

	/**
	 * @return the docuse
	 */
	public boolean isbDocUse();

	/**
	 * @param bdocuse
	 *            the docuse to set
	 */
	void setbDocUse(boolean bdocuse);

	/**
	 * The manager passes its shared dsnlogpsw value here before every Start, both when loading the
	 * pool and when growing it.
	 */
	void setDsnLogPsw(String dsnLogPsw);

	/**
	 * The manager treats false or a thrown exception as a failed start and never adds that
	 * instance to its pool.
	 */
	public boolean Start(String mapDocPath, String mapServicePath, String virtualDirectory);

	/**
	 * RemoveAll calls this on every pooled instance before it clears the list.
	 */
	public void Stop();

	public MetadataInfo GetMetadataInfo();

	public MapServerResponse mapService();

	public LegendResponse legend();

	public ExportResponse export(ExportOption option);

	public IdentifyResponse identify(IdentifyOption option);

	public FindResponse find(FindOption option);

	public LayerResponse getLayer(int layerId);

	/**
	 * A tile is addressed by zoom level, row and column and comes back as raw bytes.
	 */
	public byte[] getMapTile(int level, int row, int col);

	public QueryResponse query(QueryOption option);

	/**
	 * Takes the same option type as query(QueryOption) but returns only a list of integer ids.
	 */
	public  List<Integer> queryIds(QueryOption option);

	/**
	 * Overloads query: a ListQueryOption yields a FindResponse rather than a QueryResponse.
	 */
	public FindResponse query(ListQueryOption option);

	public FindResponse locDataQuery(LocDataQueryOption option);

	public DbMetaSet getDbMetadata();

	public StatisticAllNetResponse statisticAllNet();

	public StatisticNetResponse statisticNet(String tabName);

	public AccidentResponse accident(AccidentOption option);

	public TransectResponse transect(TransectOption option);

	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option);
	
	public boolean checkConnection();

	public String print(PrintOption printOption);

	public List<String> getPrintTemplateInfo(String templateName);

	public applyEditsResponse applyEditsOfLayer(applyEditsOption option);

	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option);

	public AttachmentEditResponse addAttachment(AttachmentOption option);

	public AttachmentEditResponse updateAttachment(AttachmentOption option);

	public AttachmentEditResponse deleteAttachment(AttachmentOption option);
	
	public ExportResponse exportData(ExportDataOption option);
	
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option);
	
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option);
}
