/*
 * Inserts one attachment row into the attachment table on PostgreSQL and returns its generated
 * key. Without a byte buffer, the row omits the data column and is allowed only for file or Mongo
 * storage types. With a buffer, the bytes go into the data column. Both paths run the insert and
 * the lastval() lookup in one transaction on the workspace database, and any failure rolls back
 * and is rethrown as EcityException.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.exception.EcityException;

import java.sql.Timestamp;
import java.util.Date;

/**
 * PG数据库中附件管理
 *
 */
public class PostgreAttachmentMng extends AttachmentMng {

	public PostgreAttachmentMng(IWorkspace Ws, int objectgid, String objectname,String objectguid) throws EcityException {
		super(Ws, objectgid, objectname,objectguid);
	}
	public PostgreAttachmentMng(IWorkspace Ws, String objectname, String objectguid,String objectgids) throws EcityException {
		super(Ws, objectname, objectguid,objectgids);
	}

	@Override
	protected int insertAAttachment(AttachmentOption inoption,byte[] databuf)	throws EcityException {
		String file_path = inoption.filename;

		Timestamp tcurrent = new Timestamp((new Date()).getTime());
		String strsql_insert;
		workspace.getDb().beginTransaction();
		try {
			int result = 0;

			if(databuf==null){
				if (inoption.enumAttachmentDbType != EnumAttachmentDbType.EnumAttachmentDbTypeFile && inoption.enumAttachmentDbType != EnumAttachmentDbType.EnumAttachmentDbTypeMongo)
					throw new EcityException("param enumAttachmentDbType must is file!");
				
				strsql_insert = new StringBuilder().append("insert into ").append(attachTableName).append(" (name,datasize,content_type,type,remark,adddate,dbtype,filename,creator) values (?,?,?,?,?,?,?,?,?)").toString();
				// The type names line up by position with the values array and with the column
				// list of the INSERT.
				String[] FieldName_forSaveabstract = new String[]{"string","int","string","string","string","datetime","int","string","string"};
				
				Object[] FieldValue_forSaveabstract = new Object[]{inoption.name,(int)inoption.size,inoption.ContentType,inoption.type,
					inoption.remark,tcurrent, inoption.enumAttachmentDbType,file_path,inoption.creator};
				
				result = workspace.getDb().executePreparedSqlNoQuery(strsql_insert, FieldName_forSaveabstract,	FieldValue_forSaveabstract);
			}
			else{
				strsql_insert = new StringBuilder().append("insert into ").append(attachTableName).append(" (name,datasize,data,content_type,type,remark,adddate,dbtype,filename,creator) values (?,?,?,?,?,?,?,?,?,?)").toString();
				String[] FieldName_forSaveabstract = new String[]{"string","int","byte","string","string","string","datetime","int","string","string"};
				Object[] FieldValue_forSaveabstract = new Object[]{inoption.name,(int)inoption.size,databuf,inoption.ContentType,inoption.type,
				inoption.remark,tcurrent, inoption.enumAttachmentDbType,file_path,inoption.creator};
				result = workspace.getDb().executePreparedSqlNoQuery(strsql_insert, FieldName_forSaveabstract,	FieldValue_forSaveabstract);
			
			}
			// When zero rows are affected, the exception thrown here is caught below, so the
			// transaction is rolled back and the error is wrapped again.
			if (result == 0) {
				throw new EcityException("insert a attachment fail!");
			} else {
				//取得插入后主键的值的sql
				String sql_new_id = "SELECT lastval() AS gid";
				DataTable table = workspace.getDb().executeSql(sql_new_id);
				int newid = table.getRows().get(0).getInt("gid");
				workspace.getDb().commitTransaction();
				return newid;
			}
		} catch (Exception e) {
			workspace.getDb().rollbackTransaction();
			throw new EcityException(e);
		}
	}

}
