/*
 * Inserts attachment records into the attachment table on SQL Server. With no byte content it
 * writes a row that references a file or Mongo store; with content it writes the bytes into the
 * data column. The insert and the identity lookup share one transaction on the workspace database.
 * It is committed after the new gid is read, or rolled back on any failure and rethrown as
 * EcityException. Both constructors pass straight to AttachmentMng.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**mssql数据库的附件管理功能
 *
 */
public class SqlAttachmentMng extends AttachmentMng{

	public SqlAttachmentMng(IWorkspace workspace,int bsmFeatureClass, String bsmField, String bsmValue)
			throws EcityException {
		super(workspace, bsmFeatureClass, bsmField, bsmValue);
	}

	public SqlAttachmentMng(IWorkspace workspace,String className, String bsmField, String bsmValue)
			throws EcityException {
		super(workspace, className, bsmField, bsmValue);
	}

	/**插入一个附件,返回附件id; 失败时抛出异常
	 * @param objAttachmentOption
	 * @param data 附件内容,为null时以文件形式保存
	 * @throws EcityException 
	 */
	@Override
	protected int insertAAttachment(AttachmentOption objAttachmentOption,byte[] data)throws EcityException{
		String sqlstr;
		String classStrType,objValueType;
		Object[] objValue;
		String name = objAttachmentOption.filename;
		// The add date is the current time as text "yyyy-MM-dd HH:mm:ss", bound as a string
		// parameter.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String adddate = simpleDateFormat.format(new Date());
		// Begun before the try so that the insert and the identity read commit or roll back
		// together.
		this.workspace.getDb().beginTransaction();
		try{
			int status;
			if(data==null){
				// Without data, only file or Mongo storage is accepted; any other type throws
				// inside the try and is rolled back.
				if(objAttachmentOption.enumAttachmentDbType==EnumAttachmentDbType.EnumAttachmentDbTypeFile ||objAttachmentOption.enumAttachmentDbType==EnumAttachmentDbType.EnumAttachmentDbTypeMongo){
					//文件形式
					sqlstr = "insert into "+ this.attachTableName + " (name,datasize,content_type,type,remark,adddate,dbtype,filename,creator)" +
					 		" values (?,?,?,?,?,?,?,?,?)";
					// One type name per placeholder, in order; splitting on commas gives an array
					// aligned with objValue.
					classStrType = "string,int,string,string,string,string,int,string,string";
					objValue = new Object[9];
					objValue[0] = objAttachmentOption.name;
					// The size is cast to int for the datasize column; values beyond int range
					// wrap.
					objValue[1] = (int)objAttachmentOption.size;
					objValue[2] = objAttachmentOption.ContentType;
					objValue[3] = objAttachmentOption.type;
					objValue[4] = objAttachmentOption.remark;
					objValue[5] = adddate;
					objValue[6] = objAttachmentOption.enumAttachmentDbType;
					// The filename column takes objAttachmentOption.filename, while the name
					// column takes objAttachmentOption.name.
					objValue[7] = name;
					objValue[8] = objAttachmentOption.creator;
				}else{
					throw new EcityException("param enumAttachmentDbType must is file!");
				}
				status = this.workspace.getDb().executePreparedSqlNoQuery(sqlstr, classStrType.split(","), objValue);
			}else{
				sqlstr = "insert into "+ this.attachTableName + " (name,datasize,data,content_type,type,remark,adddate,dbtype,filename,creator) values" +
					" (?,?,?,?,?,?,?,?,?,?)";
				// The extra "byte" entry in third position binds the content array to the data
				// column.
				classStrType = "string,int,byte,string,string,string,string,int,string,string";
				objValue = new Object[10];
				objValue[0] = objAttachmentOption.name;
				objValue[1] = (int)objAttachmentOption.size;
				objValue[2] = data;
				objValue[3] = objAttachmentOption.ContentType;
				objValue[4] = objAttachmentOption.type;
				objValue[5] = objAttachmentOption.remark;
				objValue[6] = adddate;
				objValue[7] = objAttachmentOption.enumAttachmentDbType;
				objValue[8] = name;
				objValue[9] = objAttachmentOption.creator;
				status = this.workspace.getDb().executePreparedSqlNoQuery(sqlstr, classStrType.split(","), objValue);
			}
			// A row count of zero counts as failure and leads to rollback.
			if(status==0) throw new EcityException("insert a attachment fail!");
			 //取insert语句执行后自增长的gid值
			sqlstr = "select @@IDENTITY as 'gid'";
			DataTable dataTable = workspace.getDb().executeSql(sqlstr);
			int gid = dataTable.getRows().get(0).getInt("gid");
			this.workspace.getDb().commitTransaction();
			return gid;
		}catch(Exception ex){
			this.workspace.getDb().rollbackTransaction();
			throw new EcityException(ex);
		}
	}
}
