/*
 * Stores one attachment record in the attachment table inside a database transaction and returns
 * the id the database generated for it. With no byte buffer only metadata is written, which is
 * allowed just for the file or Mongo storage types. With a buffer, the bytes also go into the data
 * column. Both constructors pass straight to AttachmentMng.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MySqlAttachmentMng extends AttachmentMng {

	public MySqlAttachmentMng(IWorkspace workspace, int objectId,
			String layerTable, String layerName) throws EcityException {
		super(workspace, objectId, layerTable, layerName);
	}
	
	public MySqlAttachmentMng(IWorkspace workspace,
			String netLayerTable, String layerTable, String type)
			throws EcityException {
		super(workspace, netLayerTable, layerTable, type);
	}
	
	@Override
	protected int insertAAttachment(AttachmentOption attOption, byte[] attBuffer) throws EcityException
	{
		String filename = attOption.filename;
		Date today=new Date();
		// The add date is stored as text in this 24-hour pattern, taken from the local clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String adddate=sdf.format(today);

		int newAttId = -1;

		this.workspace.getDb().beginTransaction();
		try {
			int result;
			if (attBuffer == null)
			{
				if ((attOption.enumAttachmentDbType == EnumAttachmentDbType.EnumAttachmentDbTypeFile) || (attOption.enumAttachmentDbType == EnumAttachmentDbType.EnumAttachmentDbTypeMongo)) {
					String sql = "insert into " + this.attachTableName + " (name,datasize,content_type,type,remark,adddate,dbtype,filename,creator) values (?,?,?,?,?,?,?,?,?)";

					// Each type tag lines up by position with a value and a placeholder, so adding
					// a column means changing the column list, this array and the values array
					// together.
					String[] fields = { "string", "int", "string", "string", "string", "string", "int", "string", "string" };
					Object[] values = { attOption.name, Integer.valueOf((int)attOption.size), attOption.ContentType, attOption.type, attOption.remark, adddate, Integer.valueOf(attOption.enumAttachmentDbType), filename, attOption.creator };

					result = this.workspace
							.getDb().executePreparedSqlNoQuery(sql, fields, values);
				} else {
					throw new EcityException("param enumAttachmentDbType must is file!");
				}
			} else {
				String sql = "insert into " + this.attachTableName + " (name,datasize,data,content_type,type,remark,adddate,dbtype,filename,creator) values (?,?,?,?,?,?,?,?,?,?)";

				String[] fields = { "string", "int", "byte", "string", "string", "string", "string", "int", "string", "string" };
				Object[] values = { attOption.name, Integer.valueOf((int)attOption.size), attBuffer, attOption.ContentType, attOption.type, attOption.remark, adddate, Integer.valueOf(attOption.enumAttachmentDbType), filename, attOption.creator };

				result = this.workspace
						.getDb().executePreparedSqlNoQuery(sql, fields, values);
			}

			// A zero row count counts as failure. The id is read with last_insert_id() before
			// commit, while the transaction is still open.
			if (result != 0)
			{
				String sql = "select last_insert_id() as gid";
				DataTable dt = this.workspace.getDb().executeSql(sql);
				newAttId = dt.getRows().get(0).getInt("gid");
			} else {
				throw new EcityException("insert a attachment fail!");
			}
			this.workspace.getDb().commitTransaction();
		}
		catch (Exception ex) {
			this.workspace.getDb().rollbackTransaction();
			throw new EcityException(ex);
		}

		return newAttId;
	}

}
