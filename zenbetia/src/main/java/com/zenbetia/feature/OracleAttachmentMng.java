/*
 * Inserts one attachment row whose key comes from the sequence seq_<attachTableName>_gid, read
 * with select ... from dual. The insert is a prepared statement whose type list must stay aligned,
 * position by position, with its column and value lists.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OracleAttachmentMng extends AttachmentMng
{
	public OracleAttachmentMng(IWorkspace workspace,int kind,String otherTable,String fldxxpk) throws EcityException
	{
		super(workspace,kind,otherTable,fldxxpk);
	}
	public OracleAttachmentMng(IWorkspace workspace,String otherTable,String fldxxpk,String filePath) throws EcityException
	{
		super(workspace,otherTable,fldxxpk,filePath);
	}

	/**
	 * Returns the new gid. The sequence value is drawn before the insert, so a failed insert still
	 * uses up one value.
	 */
	@Override
	protected int insertAAttachment(AttachmentOption option,byte[] data) throws EcityException
	{
	
		String filename=option.filename;
		String modtime="adddate";
		// The add time is the local clock formatted as yyyy-MM-dd HH:mm:ss and bound as a datetime
		// into the adddate column.
		String modvalue=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		int gid;
		String sql="select seq_"+attachTableName+"_gid.nextval gid from dual";
		DataTable dt=workspace.getDb().executeSql(sql);
		gid=dt.getRows().get(0).getInt("gid");
		int result;
		// A null data array means the content is stored outside the row, which is accepted only
		// for the file or Mongo storage types; the row then holds metadata with no data column.
		if(data==null)//写入文件
		{
			if(option.enumAttachmentDbType!=EnumAttachmentDbType.EnumAttachmentDbTypeFile && 
					option.enumAttachmentDbType!=EnumAttachmentDbType.EnumAttachmentDbTypeMongo)
			{
				throw new EcityException("param enumAttachmentDbType must is file!");
			}

			sql="insert into "+attachTableName+" (gid,name,datasize,content_type,type,remark,"+modtime+",dbtype,filename,creator) values (?,?,?,?,?,?,?,?,?,?)";
			String[] dataTyps=new String[]{"int","string","int","string","string","string","datetime","int","string","string"};
			Object[] values=new Object[]{gid,option.name,(int)option.size,option.ContentType,
					option.type,option.remark,modvalue,option.enumAttachmentDbType,filename,option.creator};
			result=workspace.getDb().executePreparedSqlNoQuery(sql,dataTyps,values);
		}
		else
		{
			// With data present, the bytes are bound as the fourth parameter, typed "byte" to
			// match the data column.
			sql="insert into "+attachTableName+" (gid,name,datasize,data,content_type,type,remark,"+modtime+",dbtype,filename,creator) values (?,?,?,?,?,?,?,?,?,?,?)";
			String[] dataTyps=new String[]{"int","string","int","byte","string","string","string","datetime","int","string","string"};
			Object[] values=new Object[]{gid,option.name,(int)option.size,data,option.ContentType,option.type,option.remark,modvalue,option.enumAttachmentDbType,filename,option.creator};
			result=workspace.getDb().executePreparedSqlNoQuery(sql,dataTyps,values);
		}
		// Zero affected rows counts as failure and is raised as an exception.
		if(result==0)
		{
			throw new EcityException("insert a attachment fail!");
		}	
		return gid;
	}
}
