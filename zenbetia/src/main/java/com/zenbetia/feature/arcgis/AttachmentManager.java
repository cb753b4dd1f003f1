/*
 * Stores and serves file attachments for the features of one feature layer, using two workspace
 * tables. An attachment table holds each file's blob and metadata. A relation table links an
 * attachment OBJECTID to a feature OBJECTID and the feature class ID (CLSID). Both constructors
 * bind the layer to a feature class opened from the given workspace, then pick the table names
 * from metadata, so every later query runs against that workspace. Reads find relation rows first
 * and then fetch each attachment row; adds, updates and deletes run inside a workspace edit
 * session and edit operation, and record exceptions caught while editing as error entries in the
 * response.
 */
package com.zenbetia.feature.arcgis;

import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.server.ServerBaseUtil;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.ICursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IRow;
import com.esri.arcgis.geodatabase.ITable;
import com.esri.arcgis.geodatabase.IWorkspaceEdit;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.Workspace;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.IMemoryBlobStream;
import com.esri.arcgis.system.MemoryBlobStream;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttachmentManager
{
  /**
   * Layer whose feature class ID (CLSID) scopes relation rows; the constructors replace its
   * feature class with one opened from the workspace.
   */
  private FeatureLayer featureLayer = null;
  /**
   * File system root; attachmentsInfo writes blobs to files under basePath/output.
   */
  private String basePath;
  private String baseUrl;

  /**
   * Default names, used when no ATTACHMENT metadata entry is found; the relation table name is
   * always the attachment table name with "REL" appended, as the default pair already shows.
   */
  private String attachTableName = "Feature_Attach";
  private String attachRelTableName = "Feature_AttachREL";

  /**
   * May be null, in which case the default table names stay in use.
   */
  private DbMetaSet dbMetaSet = null;
  /**
   * Every table is opened from this workspace, and each edit method casts it to IWorkspaceEdit, so
   * it must support editing.
   */
  private Workspace workspace = null;

  /**
   * Resolves the layer by its index in the map server's default map.
   */
  public AttachmentManager(MapServer mapServer, Workspace workspace, int layerId, String basePath, String baseUrl, DbMetaSet dbMetaSet)
    throws AutomationException, IOException
  {
    this.basePath = basePath;
    this.baseUrl = baseUrl;
    this.dbMetaSet = dbMetaSet;
    this.workspace = workspace;

    this.featureLayer = ((FeatureLayer)mapServer.getLayer(mapServer.getDefaultMapName(), layerId));
    // Re-opens the layer's feature class by name from the given workspace and binds it to the
    // layer, so later CLSID lookups use the class from this workspace.
    this.featureLayer.setFeatureClassByRef(workspace.openFeatureClass(new ObjectClass(this.featureLayer.getFeatureClass()).getName()));

    // Must run after dbMetaSet is assigned, because it reads that field.
    loadTableNames();
  }

  /**
   * Same as the other constructor, but takes the layer directly; FeatureManager.delete calls it
   * with empty basePath and baseUrl, which only attachmentsInfo reads.
   */
  public AttachmentManager(MapServer mapServer, Workspace workspace, FeatureLayer featureLayer, String basePath, String baseUrl, DbMetaSet dbMetaSet)
    throws AutomationException, IOException
  {
    this.basePath = basePath;
    this.baseUrl = baseUrl;
    this.dbMetaSet = dbMetaSet;
    this.workspace = workspace;

    this.featureLayer = featureLayer;
    this.featureLayer.setFeatureClassByRef(workspace.openFeatureClass(new ObjectClass(this.featureLayer.getFeatureClass()).getName()));

    loadTableNames();
  }

  // Takes the attachment table name from the metadata entry coded "ATTACHMENT", if present.
  private void loadTableNames()
  {
    if (this.dbMetaSet != null) {
      List listDbMetaInfo = this.dbMetaSet.getListDbMetaInfo();
      // Scans every entry without stopping, so if several entries match, the last one wins; the
      // code comparison ignores case.
      for (int i = 0; i < listDbMetaInfo.size(); i++)
        if (((DbMetaInfo)listDbMetaInfo.get(i)).getCode().equalsIgnoreCase("ATTACHMENT"))
        {
          this.attachTableName = ((DbMetaInfo)listDbMetaInfo.get(i)).getLayername();
          // For example, a layer name of Pipe_Att gives the relation table Pipe_AttREL.
          this.attachRelTableName = (this.attachTableName + "REL");
        }
    }
  }

  /**
   * Returns the ATTACHMENTID of each relation row linked to featureId within this layer's feature
   * class, or an empty list when there are none; FeatureManager.delete uses it to refuse deleting
   * features that still have attachments.
   */
  public List<Integer> getAttachmentIds(int featureId)
    throws AutomationException, IOException
  {
    List attachmentIds = new ArrayList();

    ITable rel_table = null;
    ICursor rel_cursor = null;
    IRow rel_row = null;
    // The CLSID filter separates links of other feature classes that share the relation table and
    // may reuse the same object IDs.
    int CLSID = this.featureLayer.getFeatureClass().getFeatureClassID();

    rel_table = this.workspace.openTable(this.attachRelTableName);

    IQueryFilter queryFilter = new QueryFilter();
    queryFilter.setWhereClause("REL_OBJECTID = " + featureId + " and CLSID=" + CLSID);

    int idxRelAttachId = -1;
    // With a recycling cursor, each nextRow call reuses one row object, so each value is read at
    // once and not kept.
    rel_cursor = rel_table.ITable_search(queryFilter, true);

    idxRelAttachId = rel_table.findField("ATTACHMENTID");

    for (rel_row = rel_cursor.nextRow(); rel_row != null; rel_row = rel_cursor.nextRow())
    {
      // Parses the value through its text form, so any value whose text is not a plain integer
      // throws NumberFormatException.
      attachmentIds.add(Integer.valueOf(Integer.valueOf(rel_row.getValue(idxRelAttachId).toString()).intValue()));
    }
    Cleaner.release(rel_cursor);

    return attachmentIds;
  }

  /**
   * Lists the attachments of feature option.objectId. For each relation row it looks up the
   * attachment row by OBJECTID, copies its metadata into a ResultInfo, and writes the blob to a
   * file under basePath/output so the response can carry a URL.
   */
  public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option)
    throws AutomationException, IOException
  {
    AttachmentsInfoResponse response = new AttachmentsInfoResponse();

    int objectId = option.objectId;
    ITable feature_table = null;
    ITable feature_rel_table = null;
    ICursor feature_rel_cursor = null;
    IRow feature_rel_row = null;
    int CLSID = this.featureLayer.getFeatureClass().getFeatureClassID();

    feature_table = this.workspace.openTable(this.attachTableName);
    feature_rel_table = this.workspace.openTable(this.attachRelTableName);

    IQueryFilter m_queryFilter_rel = new QueryFilter();
    m_queryFilter_rel.setWhereClause("REL_OBJECTID = " + objectId + " and CLSID=" + CLSID);
    feature_rel_cursor = feature_rel_table.ITable_search(m_queryFilter_rel, true);
    feature_rel_row = feature_rel_cursor.nextRow();
    // Field indexes for both tables are looked up once, before the loop, and reused for every row.
    int idxRelAttachId = feature_rel_table.findField("ATTACHMENTID");

    int idxFeatureDataSize = feature_table.findField("DATASIZE");

    int idxFeatureName = feature_table.findField("NAME");

    int idxFeatureType = feature_table.findField("TYPE");

    int idxFeatureContentType = feature_table.findField("CONTENT_TYPE");

    int idxFeatureData = feature_table.findField("DATA");

    int idxFeatureRemark = feature_table.findField("REMARK");

    int idxFeatureAdddate = feature_table.findField("ADDDATE");

    // The outer loop walks relation rows; each step opens its own attachment cursor and releases
    // it before moving on.
    while (feature_rel_row != null)
    {
      IQueryFilter m_queryFilter_feature = new QueryFilter();

      int iAttachOid = Integer.valueOf(feature_rel_row.getValue(idxRelAttachId).toString()).intValue();

      m_queryFilter_feature.setWhereClause("OBJECTID = " + iAttachOid);
      ICursor feature_cursor = feature_table.ITable_search(m_queryFilter_feature, true);

      IRow feature_row = feature_cursor.nextRow();
      // An attachment that has no row, or whose DATASIZE is null, is left out of the response, but
      // its cursor is still released.
      if ((feature_row != null) && (feature_row.getValue(idxFeatureDataSize) != null))
      {
        AttachmentsInfoResponse.ResultInfo resultInfo = new AttachmentsInfoResponse.ResultInfo();
        // Null text fields become empty strings, so clients never receive null names, types,
        // remarks or dates.
        resultInfo.contentType = ((feature_row.getValue(idxFeatureContentType) == null) ? "" : feature_row.getValue(idxFeatureContentType).toString());
        resultInfo.id = iAttachOid;
        resultInfo.size = ((feature_row.getValue(idxFeatureDataSize) == null) ? 0 : Integer.valueOf(feature_row.getValue(idxFeatureDataSize).toString()).intValue());

        resultInfo.name = ((feature_row.getValue(idxFeatureName) == null) ? "" : feature_row.getValue(idxFeatureName).toString());
        resultInfo.type = ((feature_row.getValue(idxFeatureType) == null) ? "" : feature_row.getValue(idxFeatureType).toString());
        resultInfo.remark = ((feature_row.getValue(idxFeatureRemark) == null) ? "" : feature_row.getValue(idxFeatureRemark).toString());
        resultInfo.adddate = ((feature_row.getValue(idxFeatureAdddate) == null) ? "" : feature_row.getValue(idxFeatureAdddate).toString());

        try {
          // The file extension is derived from the stored content type.
          String fileTypes = ServerBaseUtil.getFileExtByContentType(resultInfo.contentType);

          // The name joins the current time in milliseconds and the attachment ID, for example
          // ...-1000-15.<ext> for attachment 15; the ID part separates attachments written within
          // the same millisecond.
          String fileName = "ecity-out-" + Calendar.getInstance().getTimeInMillis() + "-" + iAttachOid;
          String vFilePath = fileName + "." + fileTypes;
          String vFileFullPath = this.basePath + File.separator + "output" + File.separator + vFilePath;
          // The DATA field value is cast to a memory blob stream and saved to disk at the full
          // path.
          IMemoryBlobStream featureBlob = (IMemoryBlobStream)feature_row.getValue(idxFeatureData);
          featureBlob.saveToFile(vFileFullPath);
          // virurl is set only after the file is saved; if any step in this block throws, the
          // entry is still added, just without a URL.
          resultInfo.virurl = (this.baseUrl + "/output/" + vFilePath);
        }
        catch (Exception ex)
        {
        }

        response.attachmentInfos.add(resultInfo);
        feature_cursor.nextRow();
      }
      Cleaner.release(feature_cursor);
      feature_rel_row = feature_rel_cursor.nextRow();
    }
    Cleaner.release(feature_rel_cursor);
    return response;
  }

  /**
   * Stores the file at option.filename as a new attachment row and links it to feature
   * option.objectId with a relation row, both inside one edit operation.
   */
  public AttachmentEditResponse addAttachment(AttachmentOption option)
    throws AutomationException, IOException
  {
    AttachmentEditResponse response = new AttachmentEditResponse();

    response.addAttachmentResult = new AttachmentEditResponse.ResultInfo();
    response.addAttachmentResult.success = false;

    int objectId = option.objectId;

    // Stays 0 unless both rows are stored; success and globalId are set only when it is positive.
    int attachId = 0;

    IWorkspaceEdit workspaceEdit = (IWorkspaceEdit)this.workspace;
    // startEditing(true) enables undo and redo; the edit operation groups the attachment row and
    // relation row so they are kept or abandoned together.
    workspaceEdit.startEditing(true);
    workspaceEdit.startEditOperation();
    try
    {
      ITable feature_table = this.workspace.openTable(this.attachTableName);

      ITable feature_rel_table = this.workspace.openTable(this.attachRelTableName);

      int idxRelAttachId = feature_rel_table.findField("ATTACHMENTID");

      int idxRelFeatureId = feature_rel_table.findField("REL_OBJECTID");

      int idxRelLayerId = feature_rel_table.findField("CLSID");
      int idxFeatureDataSize = feature_table.findField("DATASIZE");
      int idxFeatureName = feature_table.findField("NAME");
      int idxFeatureType = feature_table.findField("TYPE");
      int idxFeatureContentType = feature_table.findField("CONTENT_TYPE");
      int idxFeatureData = feature_table.findField("DATA");
      int idxFeatureRemark = feature_table.findField("REMARK");
      int idxFeatureAdddate = feature_table.findField("ADDDATE");

      IRow feature_row = feature_table.createRow();
      // The whole file is loaded into memory, and its byte size is stored in DATASIZE.
      IMemoryBlobStream chunkStream = new MemoryBlobStream();
      chunkStream.loadFromFile(option.filename);
      int lBlobSize = chunkStream.getSize();

      // ADDDATE is written as local time text in the yyyy-MM-dd HH:mm:ss pattern.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      String adddate = formatter.format(new Date());
      feature_row.setValue(idxFeatureData, chunkStream);

      feature_row.setValue(idxFeatureContentType, option.ContentType);
      feature_row.setValue(idxFeatureName, option.name);
      feature_row.setValue(idxFeatureType, option.type);
      feature_row.setValue(idxFeatureDataSize, lBlobSize);
      feature_row.setValue(idxFeatureRemark, option.remark);
      feature_row.setValue(idxFeatureAdddate, adddate);
      feature_row.store();

      // The OID is read after store, once the row has one, and becomes the relation row's
      // ATTACHMENTID.
      attachId = feature_row.getOID();

      IRow feature_rel_row = feature_rel_table.createRow();
      feature_rel_row.setValue(idxRelFeatureId, objectId);
      // CLSID ties the link to this layer's feature class, matching the filter used by the read
      // methods.
      feature_rel_row.setValue(idxRelLayerId, this.featureLayer.getFeatureClass().getFeatureClassID());

      feature_rel_row.setValue(idxRelAttachId, attachId);
      feature_rel_row.store();
    } catch (Exception e) {
      AttachmentEditResponse.error error = new AttachmentEditResponse.error();
      error.code = "0";
      error.description = e.getMessage();
      response.addAttachmentResult.error = error;
      // Reset so the response reports failure even if the attachment row was already stored before
      // the exception.
      attachId = 0;
    }
    finally {
      // An error recorded in the catch block aborts the operation and stops editing without
      // saving; otherwise both rows are committed.
      if (response.addAttachmentResult.error == null) workspaceEdit.stopEditOperation(); else workspaceEdit.abortEditOperation();

      workspaceEdit.stopEditing(response.addAttachmentResult.error == null);
    }

    response.addAttachmentResult.objectId = attachId;
    if (attachId > 0) {
      response.addAttachmentResult.success = true;
      // globalId reuses the numeric attachment ID.
      response.addAttachmentResult.globalId = attachId;
    }
    return response;
  }

  /**
   * Overwrites fields of attachment row option.attachmentId, writing only the options that are
   * non-null and non-empty. For example, a call with only remark set changes just REMARK, and a
   * new filename replaces both DATA and DATASIZE. success becomes true once a matching row is
   * stored; with no match it stays false and no error is set.
   */
  public AttachmentEditResponse updateAttachment(AttachmentOption option)
    throws AutomationException, IOException
  {
    AttachmentEditResponse response = new AttachmentEditResponse();

    int attachId = option.attachmentId;

    response.updateAttachmentResult = new AttachmentEditResponse.ResultInfo();
    response.updateAttachmentResult.success = false;

    IWorkspaceEdit workspaceEdit = (IWorkspaceEdit)this.workspace;
    workspaceEdit.startEditing(true);
    workspaceEdit.startEditOperation();
    try
    {
      ITable feature_table = this.workspace.openTable(this.attachTableName);
      ICursor feature_cursor = null;
      IRow feature_row = null;

      IQueryFilter m_queryFilter_feature = new QueryFilter();
      m_queryFilter_feature.setWhereClause("OBJECTID = " + attachId);

      feature_cursor = feature_table.ITable_search(m_queryFilter_feature, true);
      feature_row = feature_cursor.nextRow();
      int idxFeatureDataSize = feature_table.findField("DATASIZE");
      int idxFeatureName = feature_table.findField("NAME");
      int idxFeatureType = feature_table.findField("TYPE");
      int idxFeatureContentType = feature_table.findField("CONTENT_TYPE");
      int idxFeatureData = feature_table.findField("DATA");
      int idxFeatureRemark = feature_table.findField("REMARK");

      while (feature_row != null) {
        if ((option.filename != null) && (option.filename.length() > 0))
        {
          IMemoryBlobStream chunkStream = new MemoryBlobStream();
          chunkStream.loadFromFile(option.filename);
          int lBlobSize = chunkStream.getSize();
          feature_row.setValue(idxFeatureData, chunkStream);
          feature_row.setValue(idxFeatureDataSize, lBlobSize);
        }

        if ((option.ContentType != null) && (option.ContentType.length() > 0)) {
          feature_row.setValue(idxFeatureContentType, option.ContentType);
        }
        if ((option.name != null) && (option.name.length() > 0)) {
          feature_row.setValue(idxFeatureName, option.name);
        }
        if ((option.type != null) && (option.type.length() > 0)) {
          feature_row.setValue(idxFeatureType, option.type);
        }

        if ((option.remark != null) && (option.remark.length() > 0)) {
          feature_row.setValue(idxFeatureRemark, option.remark);
        }
        feature_row.store();
        response.updateAttachmentResult.success = true;

        feature_row = feature_cursor.nextRow();
      }
      Cleaner.release(feature_cursor);
    } catch (Exception e) {
      AttachmentEditResponse.error error = new AttachmentEditResponse.error();
      error.code = "0";
      error.description = e.getMessage();
      response.updateAttachmentResult.error = error;
    }
    finally {
      workspaceEdit.stopEditOperation();
      workspaceEdit.stopEditing(true);
    }

    // objectId and globalId echo the requested ID whether or not a row matched.
    response.updateAttachmentResult.objectId = attachId;
    response.updateAttachmentResult.globalId = attachId;
    return response;
  }

  /**
   * Deletes each attachment in the comma-separated option.attachmentIds together with its relation
   * rows, all within one edit operation. Each ID gets its own ResultInfo: in 3,x,5 the entry x
   * fails to parse and yields an error entry with objectId 0, while 3 and 5 are still processed.
   */
  public AttachmentEditResponse deleteAttachment(AttachmentOption option)
    throws AutomationException, IOException
  {
    AttachmentEditResponse response = new AttachmentEditResponse();
    String ids = option.attachmentIds;
    // A null attachmentIds throws here, before editing starts.
    String[] arrayids = ids.split(",");

    IWorkspaceEdit workspaceEdit = (IWorkspaceEdit)this.workspace;
    workspaceEdit.startEditing(true);
    workspaceEdit.startEditOperation();
    try
    {
      for (int i = 0; i < arrayids.length; i++)
      {
        AttachmentEditResponse.ResultInfo resultInfo = new AttachmentEditResponse.ResultInfo();
        resultInfo.success = false;
        int attachId = 0;
        try
        {
          attachId = Integer.valueOf(arrayids[i].trim()).intValue();
          ITable feature_table = this.workspace.openTable(this.attachTableName);
          ITable feature_rel_table = this.workspace.openTable(this.attachRelTableName);

          IQueryFilter queryFilter = new QueryFilter();
          queryFilter.setWhereClause("OBJECTID = " + attachId);
          // The attachment row is removed before its relation rows; both removals go through
          // deleteSearchedRows with a where clause.
          feature_table.deleteSearchedRows(queryFilter);

          IQueryFilter queryFilter2 = new QueryFilter();
          queryFilter2.setWhereClause("ATTACHMENTID = " + attachId);
          // Relation rows are matched by ATTACHMENTID alone, without the CLSID filter used by the
          // read methods.
          feature_rel_table.deleteSearchedRows(queryFilter2);
          resultInfo.success = true;
        } catch (Exception ex) {
          AttachmentEditResponse.error error = new AttachmentEditResponse.error();
          error.code = "0";
          error.description = ex.getMessage();
          resultInfo.error = error;
        }

        resultInfo.objectId = attachId;
        resultInfo.globalId = attachId;
        response.deleteAttachmentResults.add(resultInfo);
      }
    } finally {
      workspaceEdit.stopEditOperation();
      workspaceEdit.stopEditing(true);
    }
    return response;
  }
}
