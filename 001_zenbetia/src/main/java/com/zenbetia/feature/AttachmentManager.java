/*
 * Reads and edits feature attachments kept in two geodatabase tables. One table holds each file's
 * blob and metadata. The other is a relation table that links ATTACHMENTID to a feature's
 * REL_OBJECTID and to its feature class ID in CLSID. Both constructors bind the layer to a feature
 * class opened from the given workspace and then call init, which may rename both tables from the
 * metadata set. Lookups go through the relation table first and then fetch attachment rows by
 * OBJECTID. Adds write the attachment row before the relation row, because the relation row needs
 * the new OID. Each edit method wraps all its writes in one edit session and edit operation, which
 * are closed in finally.
 */
package com.zenbetia.feature;

import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.option.AttachmentOption;
import com.zenbetia.server.response.AttachmentEditResponse;
import com.zenbetia.server.response.AttachmentsInfoResponse;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.IAttachmentManager;
import com.esri.arcgis.geodatabase.ICursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IRow;
import com.esri.arcgis.geodatabase.ITable;
import com.esri.arcgis.geodatabase.IWorkspaceEdit;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geodatabase.Workspace;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.IMemoryBlobStream;
import com.esri.arcgis.system.MemoryBlobStream;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttachmentManager {
	// 私有成员对象
	private FeatureLayer featureLayer = null;

	private IAttachmentManager attachmentManager = null;

	/**
	 * Local folder whose output subfolder receives the blobs that attachmentsInfo exports.
	 */
	private String workDir;

	/**
	 * Public prefix that matches workDir; virurl is built from it so clients can reach an exported
	 * file.
	 */
	private String virtualDirectory;

	/**
	 * Default table names; the relation table is always the attachment table name plus REL, both
	 * here and after init.
	 */
	private String attachTableName = "Feature_Attach";

	private String attachRelTableName = "Feature_AttachREL";

	private DbMetaSet dbMetaSet = null;
	
	/**
	 * Every table is opened from this workspace, and every edit session runs on it.
	 */
	private Workspace _workspace = null;
	
	/**
	 * 只需要传入 mapserver 对象和 要素的layer index
	 * 
	 * @param mapServer
	 * @param layerId
	 * @throws IOException
	 * @throws AutomationException
	 */
	public AttachmentManager(MapServer mapServer, Workspace workspace, int layerId, String workDir,
			String virtualDirectory, DbMetaSet dbMetaSet) throws AutomationException, IOException {
		this.workDir = workDir;
		this.virtualDirectory = virtualDirectory;
		this.dbMetaSet = dbMetaSet;
		_workspace = workspace;
		// Layer is looked up by index in the map server's default map, then cast to FeatureLayer.
		ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), layerId);
		this.featureLayer = (FeatureLayer) layer;
		// Reopens the layer's feature class by name in the supplied workspace, so the class ID
		// stored as CLSID comes from the same workspace as the attachment tables.
		featureLayer.setFeatureClassByRef(((Workspace) workspace).openFeatureClass(new ObjectClass(featureLayer.getFeatureClass())
				.getName()));
		init();
	}

	/**
	 * 主要利用 Workspace 和 FeatureLayer
	 * 
	 * @param workspace
	 * @param fLayer
	 * @throws IOException
	 * @throws AutomationException
	 */
	public AttachmentManager(MapServer mapServer, Workspace workspace, FeatureLayer fLayer, String workDir,
			String virtualDirectory, DbMetaSet dbMetaSet) throws AutomationException, IOException {
		this.workDir = workDir;
		this.virtualDirectory = virtualDirectory;
		this.dbMetaSet = dbMetaSet;
		_workspace = workspace;
		this.featureLayer = fLayer;
		featureLayer.setFeatureClassByRef(((Workspace) workspace).openFeatureClass(new ObjectClass(featureLayer.getFeatureClass())
				.getName()));
		init();
	}

	/**
	 * Only runs once the constructor has set dbMetaSet. If several entries have code ATTACHMENT,
	 * the last one wins: layername ATT gives tables ATT and ATTREL. With no match, Feature_Attach
	 * and Feature_AttachREL stay.
	 */
	private void init() {
		if (dbMetaSet != null) {
			List<DbMetaInfo> listDbMetaInfo = dbMetaSet.getListDbMetaInfo();
			for (int i = 0; i < listDbMetaInfo.size(); i++) {
				if (listDbMetaInfo.get(i).getCode().equalsIgnoreCase("ATTACHMENT")) {
					this.attachTableName = listDbMetaInfo.get(i).getLayername();
					this.attachRelTableName = attachTableName + "REL";
				}
			}
		}
	}

	/**
	 * Returns the workspace given at construction; it opens no new connection.
	 */
	private Workspace getWorkSpace() throws AutomationException, IOException {
		return this._workspace;
	}

	/**
	 * 根据OID获取该对象的所有附件ID
	 * 
	 * @param objectId
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 */
	public List<Integer> getAttachmentIds(int objectId) throws AutomationException, IOException {
		List<Integer> listNos = new ArrayList<Integer>();
		// Relation rows are keyed by feature OID plus class ID, so a feature of another class with
		// the same OID is not picked up.
		int fClsId = this.featureLayer.getFeatureClass().getFeatureClassID();
		Workspace workspace = getWorkSpace();
		ITable pTableRel = (ITable) workspace.openTable(attachRelTableName);
		// 查询附件的OBJECTID
		IQueryFilter queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
		// For objectId 7 in class 3 the filter reads REL_OBJECTID = 7 and CLSID=3.
		queryFilter.setWhereClause("REL_OBJECTID = " + objectId + " and CLSID=" + fClsId);
		// Recycling cursor: the row object is reused on each nextRow, so each value is read into
		// the list before advancing.
		ICursor cursor = pTableRel.ITable_search(queryFilter, true);
		int indexAttachId = pTableRel.findField("ATTACHMENTID");
		IRow selectRow = cursor.nextRow();
		while (selectRow != null) {
			// The field value is parsed through its string form; a null ATTACHMENTID would throw
			// here.
			int attachmentid = Integer.valueOf(selectRow.getValue(indexAttachId).toString());
			listNos.add(attachmentid);
			selectRow = cursor.nextRow();
		}
		// Releases the cursor's COM object once all rows are read.
		Cleaner.release(cursor);
		return listNos;
	}

	/**
	 * 查询附件信息
	 * 
	 * @param option
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 */
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws AutomationException, IOException {

		AttachmentsInfoResponse response = new AttachmentsInfoResponse();
		int objectId = option.objectId;
		int fClsId = this.featureLayer.getFeatureClass().getFeatureClassID();
		Workspace workspace = getWorkSpace();
		// Both tables are opened on every call; nothing is cached between calls.
		ITable pTable = (ITable) workspace.openTable(attachTableName);
		ITable pTableRel = (ITable) workspace.openTable(attachRelTableName);
		// 查询附件的OBJECTID
		IQueryFilter queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
		queryFilter.setWhereClause("REL_OBJECTID = " + objectId + " and CLSID=" + fClsId);
		ICursor cursor = pTableRel.ITable_search(queryFilter, true);
		IRow selectRow = cursor.nextRow();
		int indexAttachId = pTableRel.findField("ATTACHMENTID");
		// 附件基本信息字段
		int indexSize = pTable.findField("DATASIZE");
		int indexName = pTable.findField("NAME");
		int indexType = pTable.findField("TYPE");
		int indexContentType = pTable.findField("CONTENT_TYPE");
		int indexData = pTable.findField("DATA");
		int indexREMARK = pTable.findField("REMARK");
		int indexAddDate = pTable.findField("ADDDATE");
		while (selectRow != null) {
			queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
			// Each relation row triggers a separate OBJECTID lookup in the attachment table.
			int attachmentid = Integer.valueOf(selectRow.getValue(indexAttachId).toString());
			queryFilter.setWhereClause("OBJECTID = " + attachmentid);
			ICursor cursor1 = pTable.ITable_search(queryFilter, true);
			IRow row = cursor1.nextRow();
			// Attachments whose row is missing or whose DATASIZE is null are left out of the
			// response, so the list can be shorter than getAttachmentIds.
			if (row != null && row.getValue(indexSize) != null) {
				AttachmentsInfoResponse.ResultInfo res = new AttachmentsInfoResponse.ResultInfo();
				res.contentType = row.getValue(indexContentType) == null ? "" : row.getValue(indexContentType).toString();
				res.id = attachmentid;
				res.size = (row.getValue(indexSize) == null) ? 0 : Integer.valueOf(row.getValue(indexSize).toString());
				res.name = row.getValue(indexName) == null ? "" : row.getValue(indexName).toString();
				res.type = row.getValue(indexType) == null ? "" : row.getValue(indexType).toString();
				res.remark = row.getValue(indexREMARK) == null ? "" : row.getValue(indexREMARK).toString();
				res.adddate = row.getValue(indexAddDate) == null ? "" : row.getValue(indexAddDate).toString();
				
				try {
					// 存放在 output 目录下，文件名含附件ID以免同一毫秒内重名
					String ext = ServerBaseUtil.getFileExtByContentType(res.contentType);
					// The name joins the current millis and the attachment ID. For example, millis
					// 1234 and ID 12 give ecity-out-1234_12 plus the extension chosen for the
					// content type.
					String filename = "ecity-out-" + Calendar.getInstance().getTimeInMillis() + "_" + attachmentid
							+ "." + ext;
					// Local path uses backslash separators under workDir's output folder, which
					// must already exist for the save to succeed.
					String url = workDir + "\\output" + "\\" + filename;
					IMemoryBlobStream pData = (IMemoryBlobStream) row.getValue(indexData);
					pData.saveToFile(url);// 保存到文件中
					// virurl is set only after the blob is saved; if anything in this block
					// throws, the entry is still added with its metadata but without a virurl set
					// here.
					res.virurl = virtualDirectory + "/output"+"/"+ filename;
				} catch (Exception e) {

				}

				response.attachmentInfos.add(res);
				row = cursor1.nextRow();
			}
			// The per-attachment cursor is released before moving to the next relation row.
			Cleaner.release(cursor1);
			selectRow = cursor.nextRow();
		}
		Cleaner.release(cursor);
		return response;
	}

	public AttachmentEditResponse addAttachment(AttachmentOption option) throws AutomationException, IOException {
		AttachmentEditResponse response = new AttachmentEditResponse();
		// Stays 0 unless the attachment row is stored, which is what marks a failed add below.
		int attachmentId = 0;
		response.addAttachmentResult = new AttachmentEditResponse.ResultInfo();
		response.addAttachmentResult.success = false;
		int objectId = option.objectId;
		Workspace workspace = getWorkSpace();
		IWorkspaceEdit workspaceEdit = (IWorkspaceEdit) workspace;
		// Opens an edit session with undo/redo enabled; every write below belongs to one edit
		// operation.
		workspaceEdit.startEditing(true);
		workspaceEdit.startEditOperation();
		// 获取附件基表
		try {
			ITable pTable = (ITable) workspace.openTable(attachTableName);
			ITable pTableRel = (ITable) workspace.openTable(attachRelTableName);

			// 附件关联表中的附件ID字段
			int indexRelAttachID = pTableRel.findField("ATTACHMENTID");
			int indexRel = pTableRel.findField("REL_OBJECTID");
			int indexCLSID = pTableRel.findField("CLSID");

			// 附件基本信息字段
			int indexSize = pTable.findField("DATASIZE");
			int indexName = pTable.findField("NAME");
			int indexType = pTable.findField("TYPE");
			int indexContentType = pTable.findField("CONTENT_TYPE");
			int indexData = pTable.findField("DATA");
			int indexREMARK = pTable.findField("REMARK");
			int indexAddDate = pTable.findField("ADDDATE");

			// 为附件基表创建新的数据行
			IRow pRow = pTable.createRow();
			// 写入该数据的二进制信息
			IMemoryBlobStream data = new MemoryBlobStream();
			// Reads the whole file into memory; DATASIZE is taken from the loaded stream, not from
			// the option.
			data.loadFromFile(option.filename);
			int size = data.getSize();
			// The add date is stored as text in this pattern, with local time and to the second.
			String adddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// 对行对象的字段赋值
			pRow.setValue(indexData, data);
			pRow.setValue(indexContentType, option.ContentType);
			pRow.setValue(indexName, option.name);
			pRow.setValue(indexType, option.type);
			pRow.setValue(indexSize, size);
			pRow.setValue(indexREMARK, option.remark);
			pRow.setValue(indexAddDate, adddate);
			// 存储附件基表数据
			pRow.store();
			// 获取附件ID
			attachmentId = pRow.getOID();

			// 为附件关联表创建新的数据行
			IRow pRowRel = pTableRel.createRow();
			// 设置原始要素ID字段
			pRowRel.setValue(indexRel, objectId);
			// CLSID stores the bound feature class's ID, which is what the lookups filter on.
			pRowRel.setValue(indexCLSID, this.featureLayer.getFeatureClass().getFeatureClassID());
			// 设置附件ID字段
			pRowRel.setValue(indexRelAttachID, attachmentId);
			// 附件关联表存储新的记录
			pRowRel.store();

		} catch (Exception e) {
			AttachmentEditResponse.error err = new AttachmentEditResponse.error();
			// Any failure during the add is reported with code 0 and the exception message,
			// instead of being thrown.
			err.code = "0";
			err.description = e.getMessage();
			response.addAttachmentResult.error = err;
		} finally {
			workspaceEdit.stopEditOperation();
			// Edits are saved only when no error was recorded, so a failed add leaves neither the
			// attachment row nor the relation row behind.
			workspaceEdit.stopEditing(response.addAttachmentResult.error == null);
		}
		response.addAttachmentResult.objectId = attachmentId;
		// Success needs both a positive OID and no error; globalId simply repeats the attachment
		// OID.
		if (attachmentId > 0 && response.addAttachmentResult.error == null) {
			response.addAttachmentResult.success = true;
			response.addAttachmentResult.globalId = attachmentId;
		}
		return response;
	}

	public AttachmentEditResponse updateAttachment(AttachmentOption option) throws AutomationException, IOException {
		AttachmentEditResponse response = new AttachmentEditResponse();
		// Updates address the attachment by its own OID; the relation table is not touched.
		int attachmentId = option.attachmentId;
		response.updateAttachmentResult = new AttachmentEditResponse.ResultInfo();
		response.updateAttachmentResult.success = false;
		Workspace workspace = getWorkSpace();
		IWorkspaceEdit workspaceEdit = (IWorkspaceEdit) workspace;
		workspaceEdit.startEditing(true);
		workspaceEdit.startEditOperation();
		// 获取附件基表
		try {
			ITable pTable = (ITable) workspace.openTable(attachTableName);
			// 查询出属于该附件的数据行
			com.esri.arcgis.geodatabase.QueryFilter queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
			queryFilter.setWhereClause("OBJECTID = " + attachmentId);
			ICursor cursor1 = pTable.ITable_search(queryFilter, true);
			IRow pRow = cursor1.nextRow();
			// 附件基本信息字段
			int indexSize = pTable.findField("DATASIZE");
			int indexName = pTable.findField("NAME");
			int indexType = pTable.findField("TYPE");
			int indexContentType = pTable.findField("CONTENT_TYPE");
			int indexData = pTable.findField("DATA");
			int indexREMARK = pTable.findField("REMARK");
			while (pRow != null) {
				// Only non-empty option values overwrite a field, so an empty string cannot clear
				// NAME, TYPE, CONTENT_TYPE or REMARK. A new file replaces DATA and DATASIZE
				// together.
				if (option.filename != null && option.filename.length() > 0) {
					IMemoryBlobStream data = new MemoryBlobStream();
					data.loadFromFile(option.filename);
					int size = data.getSize();
					pRow.setValue(indexData, data);
					pRow.setValue(indexSize, size);
				}

				if (option.ContentType != null && option.ContentType.length() > 0) {
					pRow.setValue(indexContentType, option.ContentType);
				}
				if (option.name != null && option.name.length() > 0) {
					pRow.setValue(indexName, option.name);
				}
				if (option.type != null && option.type.length() > 0) {
					pRow.setValue(indexType, option.type);
				}
				if (option.remark != null && option.remark.length() > 0) {
					pRow.setValue(indexREMARK, option.remark);
				}

				pRow.store();
				// success becomes true only if at least one row matched and was stored; an unknown
				// ID returns success false with no error.
				response.updateAttachmentResult.success = true;
				pRow = cursor1.nextRow();
			}
			Cleaner.release(cursor1);
		} catch (Exception e) {
			AttachmentEditResponse.error err = new AttachmentEditResponse.error();
			err.code = "0";
			err.description = e.getMessage();
			response.updateAttachmentResult.error = err;
		} finally {
			workspaceEdit.stopEditOperation();
			// The session is always closed with save true, so rows stored before an exception are
			// kept.
			workspaceEdit.stopEditing(true);
		}
		response.updateAttachmentResult.objectId = attachmentId;
		response.updateAttachmentResult.globalId = attachmentId;
		return response;
	}

	/**
	 * 删除附件 支持多个
	 * 
	 * @param option
	 * @return
	 */
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) throws AutomationException, IOException {
		AttachmentEditResponse response = new AttachmentEditResponse();
		String attachmentIds = option.attachmentIds;
		// The IDs arrive as a comma-separated string: "3, 5" gives 3 and 5 after trimming. A null
		// string throws here, before any edit session starts.
		String[] ids = attachmentIds.split(",");
		Workspace workspace = getWorkSpace();
		IWorkspaceEdit workspaceEdit = (IWorkspaceEdit) workspace;
		workspaceEdit.startEditing(true);
		workspaceEdit.startEditOperation();
		try {
			for (int i = 0; i < ids.length; i++) {
				AttachmentEditResponse.ResultInfo result = new AttachmentEditResponse.ResultInfo();
				result.success = false;
				// Parsing happens outside the inner try, so a non-numeric or empty ID ends the
				// loop with an exception. The finally block still saves the deletions already
				// made.
				int attachmentId = Integer.valueOf(ids[i].trim());
				try {
					ITable pTable = (ITable) workspace.openTable(attachTableName);
					ITable pTableRel = (ITable) workspace.openTable(attachRelTableName);
					IQueryFilter queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
					queryFilter.setWhereClause("OBJECTID = " + attachmentId);
					// Deletes the attachment row and then every relation row that points to it; a
					// missing ID still counts as success.
					pTable.deleteSearchedRows(queryFilter);

					queryFilter = new com.esri.arcgis.geodatabase.QueryFilter();
					queryFilter.setWhereClause("ATTACHMENTID = " + attachmentId);
					pTableRel.deleteSearchedRows(queryFilter);
					result.success = true;

				} catch (Exception e) {
					AttachmentEditResponse.error err = new AttachmentEditResponse.error();
					err.code = "0";
					err.description = e.getMessage();
					result.error = err;
				}
				result.objectId = attachmentId;
				result.globalId = attachmentId;
				// Each ID gets its own result, so one failing delete does not stop the others.
				response.deleteAttachmentResults.add(result);
			}
		} finally {
			workspaceEdit.stopEditOperation();
			// The whole batch is saved in one edit session, including successful deletes next to
			// failed ones.
			workspaceEdit.stopEditing(true);
		}

		return response;
	}

}
