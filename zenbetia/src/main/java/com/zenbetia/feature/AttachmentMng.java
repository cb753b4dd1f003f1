/*
 * Manages file attachments linked to the rows of one spatial layer or attribute table opened
 * through a workspace. Each owner row is keyed by its "guid" column, which getOrCreateGuid creates
 * on first use, and a relation table pairs that guid with attachment ids from the attachment
 * table. Adding and deleting run between workspace startEdit and endEdit, call rollbackEdit on any
 * exception, and keep an optional "hasattachment" column in step. Listing joins the two tables and
 * builds a URL under virtualDirectory for each row according to its storage type, first writing
 * database-held bytes into an output folder under workDir. Storing the attachment row itself is
 * left to insertAAttachment.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AttachmentMng implements IAttachmentMng{
	
	/**
	 * Root folder on disk: filenames of file-stored attachments are resolved against it, and its
	 * "output" subfolder receives bytes copied out of the database.
	 */
	protected String workDir;
	/**
	 * Prefix of every virurl handed back to callers, joined to the rest with File.separator.
	 */
	protected String virtualDirectory;
	/**
	 * Attachment rows join relation rows on gid = attachmentid, and each relation row carries the
	 * owner's guid.
	 */
	protected String attachTableName = "Feature_Attach";
	protected String attachRelTableName = "Feature_AttachREL";
	protected IWorkspace workspace;
	/**
	 * A constructor sets only one of featureClass and tableClass. getOrCreateGuid and
	 * updateHasAttachment test tableClass == null to choose the spatial path, while
	 * attachmentsInfo tests featureClass == null.
	 */
	protected IFeatureClass featureClass = null;
	protected ITableClass tableClass = null;
	
	/**
	 * Opens layerid as a feature class when the workspace reports it as one, and otherwise as a
	 * table.
	 */
	public AttachmentMng(IWorkspace inws,int layerid,String workDir,String virtualDirectory) throws EcityException{
		this.workDir = workDir;
		this.workspace = inws;
		this.virtualDirectory = virtualDirectory;
		if(workspace.isFeatureClass(layerid)){//判定是否为空间表
			featureClass = workspace.getFeatureClass(layerid);
		}
		else{//不是就是属性表
			tableClass = workspace.getTableClass(layerid);
		}
	}

	/**
	 * Always opens the named table, so featureClass stays null and the table path is used
	 * throughout.
	 */
	public AttachmentMng(IWorkspace inws,String tblName,String workDir,String virtualDirectory) throws EcityException{
		this.workDir = workDir;
		this.workspace = inws;
		this.virtualDirectory = virtualDirectory;
		tableClass = workspace.getTableClass(tblName);
	}
	
	/*
	 * 重要说明：
	 * 1、每条记录必须要有一个guid，如果表中没有该字段，需要添加。
	 * 2、表中如有hasattachment字段，用来标识该几率是否有附件( 是  or 否 )
	 * */
	
	private String getOrCreateGuid(int objectId) throws EcityException{
		// Returns the owner's guid. When it is null or empty, a random UUID is stored and the row
		// is updated, so read-style calls such as hasAttachmentsInfo can also write to the owner
		// table.
		if(tableClass == null)
		{
			Feature feature = featureClass.getFeature(objectId,false);
			String partguid = feature.getStringValue("guid");
			if(partguid==null||partguid.isEmpty()){
				partguid = UUID.randomUUID().toString();
				feature.setValue("guid", partguid);
				featureClass.update(objectId,feature);
			}
			
			return partguid;
		}
		else
		{
			Record record = tableClass.getRecord(objectId);
			String partguid = record.getStringValue("guid");
			if(partguid==null||partguid.isEmpty()){
				partguid = UUID.randomUUID().toString();
				record.setValue("guid", partguid);
				tableClass.update(objectId,record);
			}
			
			return partguid;
		}
	}

	/**
	 * Steps run in this order: resolve the guid, open an edit, store the attachment, link it to
	 * the guid, flag the owner, then commit.
	 */
	@Override 
	public AttachmentEditResponse addAttachment(AttachmentOption optionInfo)
			throws EcityException {
		
		AttachmentEditResponse response = new AttachmentEditResponse();
		response.addAttachmentResult = new AttachmentEditResponse.ResultInfo();
		response.addAttachmentResult.success = false;
		
		int objectId = optionInfo.objectId;
		
		// The guid is fetched or written before startEdit is called.
		String partguid = this.getOrCreateGuid(objectId);
		
		try {
			this.workspace.startEdit(); 
			int iattachid = 0 ;
	        // File and Mongo storage pass null to insertAAttachment. Every other type passes
	        // optionInfo.data so the bytes are stored in the database.
	        if( optionInfo.enumAttachmentDbType ==  EnumAttachmentDbType.EnumAttachmentDbTypeFile||optionInfo.enumAttachmentDbType ==  EnumAttachmentDbType.EnumAttachmentDbTypeMongo){
	        	iattachid = insertAAttachment(optionInfo, null);
	        }else{
	        	iattachid = insertAAttachment(optionInfo, optionInfo.data);
	        }
	        
	        // Zero affected rows counts as a failure, and the throw sends control to the catch,
	        // which rolls back.
	        String strSql = "insert into "+this.attachRelTableName+" (guid,attachmentid) values ('"+partguid+"',"+iattachid+") ";
            int result = workspace.getDb().executeSqlNoQuery(strSql);
            if(result==0){
            	throw new EcityException("insert a attachmentrel fail!");
            }
            
            // Sets the owner's hasattachment to "是" when that column exists.
            updateHasAttachment(objectId,true);

            response.addAttachmentResult.objectId = iattachid;
			// objectId is always filled, but success and globalId are set only for a positive id.
			// This class's insertAAttachment returns 0, so success depends on an override that
			// returns a real id.
			if(iattachid>0){
				response.addAttachmentResult.success = true; 
				response.addAttachmentResult.globalId = iattachid; 
			}
			
			this.workspace.endEdit();
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			
			AttachmentEditResponse.error error = new AttachmentEditResponse.error();
			error.code = "0";
			error.description = e.getMessage();
			response.addAttachmentResult.error = error;
			response.addAttachmentResult.success = false; 	
		}
		
		return response;
	}

@Override
public boolean hasAttachmentsInfo(AttachmentOption optionInfo)throws EcityException {
	// Counts relation rows for the guid that join to an existing attachment row, so relation rows
	// whose attachment is gone are not counted.
	String partguid = this.getOrCreateGuid(optionInfo.objectId);
	
	StringBuilder sql = new StringBuilder();
	sql.append("select count(1)");
	sql.append(" from "+attachTableName+ " t1, "+ attachRelTableName +" t2 where t1.gid = t2.attachmentid and guid='"+partguid+"'");

	DataTable dt = workspace.getDb().executeSql(sql.toString());
	int n = dt.getRows().get(0).getInt(0);
	if(n>0) return true;
	else return false;
}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption optionInfo)throws EcityException {

		//定义返回
		AttachmentsInfoResponse returninfo = new AttachmentsInfoResponse();
		String strOrder = " order by t1.adddate desc";
		//读取数据
		boolean isByTableWhere = optionInfo.tableWhere.length()>0;
		// Maps each owner guid to its gid, so that in condition mode each result can report its
		// owning objectId.
		HashMap<String, Integer> partguids = new HashMap<String, Integer>();
		
		// Starting from "1=1" lets each optional filter be appended with " and". Single quotes in
		// the values are doubled.
		String strWhere = " 1=1";
		if(optionInfo.creator !=null && optionInfo.creator.length()>0){
			strWhere += (" and creator='"+optionInfo.creator.replace("'", "''")+"'");
		}
		if(optionInfo.type!=null && optionInfo.type.length()>0){
			strWhere += (" and type='"+optionInfo.type.replace("'", "''")+"'");
		}
		
		String sql = "";
		//判断通过表格查询方式
		if(isByTableWhere){
			String tblName = "";
			if(featureClass==null){//属性表
				tblName = tableClass.getName();
			}
			else{//空间图层
				tblName = featureClass.getName();
			}
			
		    String strSubsql = "select guid from "+tblName+" where "+optionInfo.tableWhere;
		    sql = "select * from "+attachTableName+ " t1, "+ attachRelTableName +" t2 where t1.gid = t2.attachmentid and guid in ("+strSubsql+") and "+strWhere+strOrder;
			
		    String sqlgid = "select gid,guid from "+tblName+" where "+optionInfo.tableWhere;
			DataTable dtgid = workspace.getDb().executeSql(sqlgid);
			for(int g = 0;g<dtgid.getRows().size();g++){
				DataRow drgid = dtgid.getRows().get(g);
				String partguid = drgid.getString("guid");
				partguids.put(partguid, drgid.getInt("gid"));
			}
		}
		//默认通过对象ID关联查询
		else{
			// Single-object mode; this call may assign a new guid to the owner.
			String partguid = this.getOrCreateGuid(optionInfo.objectId);
			
			sql = "select * from "+attachTableName+ " t1, "+ attachRelTableName +" t2 where t1.gid = t2.attachmentid and guid='"+partguid+"' and "+strWhere+strOrder;
	
		}

		DataTable dt = workspace.getDb().executeSql(sql);
		// Rows arrive newest first because of the adddate descending order, and each one becomes a
		// ResultInfo.
		for(int n= 0;n<dt.getRows().size();n++){
			//循环读取
			AttachmentsInfoResponse.ResultInfo resultInfo = new AttachmentsInfoResponse.ResultInfo();
			DataRow dr = dt.getRows().get(n);
			resultInfo.contentType = dr.getString("content_type");
			resultInfo.id = dr.getInt("gid");
			resultInfo.size = dr.getInt("datasize");
			resultInfo.name = dr.getString("name");
			resultInfo.type = dr.getString("type");
			resultInfo.remark = dr.getString("remark");
			resultInfo.adddate = dr.getString("adddate");
			resultInfo.enumAttachmentDbType = dr.getInt("dbtype");
			resultInfo.creator = dr.getString("creator");
			
			if(isByTableWhere){
				resultInfo.objectId = partguids.get(dr.getString("guid"));
			}
			//将服务器端的数据拷贝到指定文件夹  
			try{  
				String filetype = resultInfo.type;
				if(filetype == null) 
				  filetype = "";                                    
				filetype.isEmpty();
				
				// The output folder is created for every row, whatever its storage type.
				String outputdir = this.workDir +File.separator+"output";
				File outputfile = new File(outputdir);
		      	if(!outputfile.exists()){
		      		outputfile.mkdirs();
		      	}
				
				// File storage: filename is relative to workDir, the file must exist, and the URL
				// reuses the same relative name.
				if(resultInfo.enumAttachmentDbType==EnumAttachmentDbType.EnumAttachmentDbTypeFile){
						String localfilepath = this.workDir + File.separator + dr.getString("filename");
						//判断附件是否存在
				      	File file = new File(localfilepath);
				      	if(!file.exists()){
				    		throw new EcityException("附件 "+resultInfo.name+" 不存在!");
				    	}
			      	
					resultInfo.virurl = this.virtualDirectory + File.separator + dr.getString("filename");
					
				}
				else if(resultInfo.enumAttachmentDbType==EnumAttachmentDbType.EnumAttachmentDbTypeMongo){
					// Mongo storage: the stored filename is returned unchanged as the URL.
					resultInfo.virurl = dr.getString("filename");					
				}
			
				else if(resultInfo.enumAttachmentDbType==EnumAttachmentDbType.EnumAttachmentDbTypeDb)
				{
					// getName drops directory parts and a nanoTime prefix keeps names apart. For
					// example, name "a/b.pdf" becomes "b.pdf" and is written as "123456789b.pdf"
					// in output. A null name becomes "null" through String.valueOf.
					String destfilename = System.nanoTime()+new File(String.valueOf(resultInfo.name)).getName();
					
					String localfilepath = outputdir + File.separator + destfilename;
					//从数据库中读取数据放入本地文件
					byte[] byData = dr.getBytes("data");
					
					FileOutputStream fs= new FileOutputStream(localfilepath);
					try{
						fs.write(byData);
						fs.flush();
					}finally{
						fs.close();
					}
					
					resultInfo.virurl = this.virtualDirectory + File.separator+"output"+File.separator+ destfilename;					
					
				}
				else if(resultInfo.enumAttachmentDbType==EnumAttachmentDbType.EnumAttachmentDbTypeShare){

					String filename = dr.getString("filename");
					resultInfo.virurl = this.virtualDirectory + File.separator + filename;
				}
				else{
					// Unknown storage types throw here, and the catch below skips that row.
					throw new EcityException("附件存储类型非法!");
				}
				
				returninfo.attachmentInfos.add(resultInfo);
			}catch(Exception e){//异常日志
				e.printStackTrace();
			}
			
		}
		
		//返回附件信息
		return returninfo;
		
	}
	
	/**
	 * Ids arrive comma-separated, and each is handled in its own edit, so a failure on one does
	 * not undo earlier ones. A non-numeric id makes Integer.valueOf throw outside the try, which
	 * ends the whole call.
	 */
	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption optionInfo)
			throws EcityException {
		//定义返回
		AttachmentEditResponse responseWT = new AttachmentEditResponse();
		
		//读取数据
		String attachmentIds = optionInfo.attachmentIds;
		int objectId = optionInfo.objectId;
		
		String[] sIds = attachmentIds.split(",");
		for(int i=0;i<sIds.length;i++){
			AttachmentEditResponse.ResultInfo deleteAttachResult = new AttachmentEditResponse.ResultInfo();
			deleteAttachResult.success = false;
	
			int iId = Integer.valueOf(sIds[i].trim());
			try{
				this.workspace.startEdit();
				
				// filename and dbtype are read before the rows are deleted, because the disk
				// cleanup below still needs them.
				String sqlFile = "select filename,dbtype from "+attachTableName+" where gid="+iId;
				
				DataTable dtFile = workspace.getDb().executeSql(sqlFile);
				String fileName = "";
				if(dtFile.getRows().size()>0){
					fileName = dtFile.getRows().get(0).getString("filename");					
				}

				//remove Attachment Rel 
				String sqlDelAttachRel = "delete from "+attachRelTableName+" where attachmentid="+iId;
				this.workspace.getDb().executeSqlNoQuery(sqlDelAttachRel);
				//remove attach
	
				String sqldelete = "delete from "+attachTableName+" where gid="+iId;
				this.workspace.getDb().executeSqlNoQuery(sqldelete);
				
				// Files are removed from disk only for non-Mongo types, and only when a filename
				// is recorded. Errors during that removal are ignored.
				if(dtFile.getRows().size()>0 && dtFile.getRows().get(0).getInt("dbtype")!=EnumAttachmentDbType.EnumAttachmentDbTypeMongo){
					try{
						//进行本地文件删除
						String localfilepath = "";
						if(fileName.length()>0){
							localfilepath = this.workDir + File.separator + fileName;
							//判断附件是否存在
					      	File file = new File(localfilepath);
					      	if(file.exists()){
					    		file.delete();
					    	}
						}	
						
					}catch(Exception e){
					}
			   }
				
				//更新主表信息
				if(!this.hasAttachmentsInfo(optionInfo)){
					updateHasAttachment(objectId,false);
				}
				
				this.workspace.endEdit();
				
				deleteAttachResult.success= true;
			}catch(Exception e){
				this.workspace.rollbackEdit();
				
				AttachmentEditResponse.error error = new AttachmentEditResponse.error();
				error.code = "0";
				error.description = e.getMessage();
				deleteAttachResult.error = error;
			}
			
			// Both ids report the attachment id, whether or not the delete succeeded.
			deleteAttachResult.objectId = iId;
			deleteAttachResult.globalId = iId;
			

			//返回
			responseWT.deleteAttachmentResults.add(deleteAttachResult);
		}
		
		
		return responseWT;
	}

	@Override
	public List<Integer> getAttachmentIds(int objectId) throws EcityException {
		//定义返回
		List<Integer> resultAttachmentid = new ArrayList<Integer>();
		
		// Ids come only from the relation table and are not checked against the attachment table.
		// The owner may receive a new guid.
		String partguid = this.getOrCreateGuid(objectId);

		StringBuilder sql = new StringBuilder();
		sql.append("select attachmentid");
		sql.append(" from "+this.attachRelTableName+" where guid='"+partguid+"'");
		
		DataTable dt = workspace.getDb().executeSql(sql.toString());
		for(int n = 0;n<dt.getRows().size();n++)
		{
			resultAttachmentid.add(dt.getRows().get(n).getInt(0));
		}

		return resultAttachmentid;
	}


	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption optionInfo)
			throws EcityException {
		//定义返回
		AttachmentEditResponse responseWT = new AttachmentEditResponse();
		
		
		//读取数据
		int iAttachmentId = optionInfo.attachmentId;
		// Only non-empty option fields are written, each bound as a parameter rather than inlined.
		// Unlike add and delete, no edit session is opened.
		responseWT.updateAttachmentResult = new AttachmentEditResponse.ResultInfo();
		responseWT.updateAttachmentResult.success = false;
		
		try {			
			//判断前台项是否赋值
			String strUpdate = "";
			List<String> listColumnTypes = new ArrayList<String>();
			List<String> listParams = new ArrayList<String>();
			
			//content_type
			if(optionInfo.ContentType!=null&&optionInfo.ContentType.length()>0){
				strUpdate += ",content_type=?";
				listColumnTypes.add("string");
				listParams.add(optionInfo.ContentType);
			}
			
			//name 附件名称
			if(optionInfo.name!=null&&optionInfo.name.length()>0){
				strUpdate += ",name=?";
				listColumnTypes.add("string");
				listParams.add(optionInfo.name);			
			}
			//type 附件类型
			if(optionInfo.type!=null&&optionInfo.type.length()>0){
				strUpdate += ",type=?";
				listColumnTypes.add("string");
				listParams.add(optionInfo.type);			
			}
			//remark 描述
			if(optionInfo.remark!=null&&optionInfo.remark.length()>0){
				strUpdate += ",remark=?";
				listColumnTypes.add("string");
				listParams.add(optionInfo.remark);			
			}
			//creator 创建人
			if(optionInfo.creator!=null&&optionInfo.creator.length()>0){
				strUpdate += ",creator=?";
				listColumnTypes.add("string");
				listParams.add(optionInfo.creator);
			}
			// Each fragment starts with a comma, and substring(1) drops the first one. If no field
			// was given, the string is empty and substring throws, which the catch reports as a
			// failure.
			strUpdate = strUpdate.substring(1);
			
			// Types and values are copied in placeholder order. For example, name and remark give
			// "name=?,remark=?" with types {"string","string"}.
			String[] arrayColumnTypes = new String[listColumnTypes.size()];
			Object[] arrayParams = new Object[listParams.size()];
			for(int i = 0;i < arrayColumnTypes.length;i++){
				arrayColumnTypes[i] = listColumnTypes.get(i);
				arrayParams[i] = listParams.get(i);
			}
	
			String SqlUpdate = "update "+attachTableName+" set "+strUpdate+" where gid="+iAttachmentId;
			int iresult = this.workspace.getDb().executePreparedSqlNoQuery(SqlUpdate, arrayColumnTypes, arrayParams);
			// Zero rows updated, for example for an unknown gid, is reported as a failure.
			if(iresult==0){
				throw new EcityException("update attachment fail!");
			}
			
			responseWT.updateAttachmentResult.success = true;
		} catch (Exception e) {
			AttachmentEditResponse.error error = new AttachmentEditResponse.error();
			error.code = "0";
			error.description = e.getMessage();
			responseWT.updateAttachmentResult.error = error;
		}
		
		responseWT.updateAttachmentResult.objectId = iAttachmentId;
		responseWT.updateAttachmentResult.globalId = iAttachmentId;
		return responseWT;
	}
	
	/**
	 * Hook that stores one attachment row and returns its gid. This class stores nothing and
	 * returns 0; subclasses can override it.
	 */
	protected int insertAAttachment(AttachmentOption optionInfo,byte[] data) throws EcityException{
		return 0;
	}

	/**
	 * Writes "是" or "否" into hasattachment only when the column exists and the current value is
	 * null or differs, ignoring case. Otherwise the owner row is not updated.
	 */
	private void updateHasAttachment(long oid,boolean hasfile) throws EcityException{
		
		String updateStr = "";
		if(hasfile){
			updateStr = "是";
		}
		else{
			updateStr = "否";
		}
		
		if(tableClass == null){
			if(featureClass.containsField("hasattachment")){
				Feature feature = featureClass.getFeature(oid,false);
				String strHasAttachment = feature.getStringValue("hasattachment");
				if(strHasAttachment==null||strHasAttachment.equalsIgnoreCase(updateStr)==false){
					feature.setValue("hasattachment", updateStr);
					featureClass.update(oid,feature);
				}
			}

		}else{
			if(tableClass.containsField("hasattachment")){
				Record record = tableClass.getRecord(oid);
				String strHasAttachment = record.getStringValue("hasattachment");
				if(strHasAttachment==null||strHasAttachment.equalsIgnoreCase(updateStr)==false){
					record.setValue("hasattachment", updateStr);
					tableClass.update(oid,record);
				}
			}
		}
	}
	
}
