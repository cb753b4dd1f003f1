/*
 * Builds SQL text for the table prefix + "_log" and runs it through the workspace's IECityDb.
 * append completes the record with the user and a timestamp before inserting it, and getLog
 * selects either "*" or a checked field list, optionally filtered by operuser. All quoted text
 * goes through escapeSql, which subclasses override for their dialect.
 */
package com.zenbetia.log;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.LOG_INFO;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager implements ILogManager{
	
	protected IECityDb objDb=null;
	protected IWorkspace workapce=null;
	protected String tablename="";
	
	public LogManager(IWorkspace workapce,String tablename_prefix){
		this.workapce=workapce;
		this.objDb=workapce.getDb();
		this.tablename=tablename_prefix+"_log";
	}
	
	//转义SQL字符串中的单引号
	protected String escapeSql(String value){
		return value==null?null:value.replace("'","''");
	}
	
	//检查输出字段列表，每项须为字段名
	private static void checkOutputFields(String fields) throws EcityException{
		// The -1 limit keeps empty entries, so "a,,b" or a trailing comma fails the identifier
		// pattern instead of slipping through.
		for (String field : fields.split(",",-1)){
			if (!field.trim().matches("[A-Za-z_][A-Za-z0-9_]*")){
				throw new EcityException("invalid output field: "+field);
			}
		}
	}
	
	@Override
	public void append(LOG_INFO loginfo) throws EcityException {
		//如果未设置操作用户名，则从工作空间获取
		if (loginfo.operuser==null){
			if(this.workapce.getUser()!=null){
				if(this.workapce.getUser().loginname!=null){
					loginfo.operuser=this.workapce.getUser().loginname;
				}
			}
		}
		
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMddHHmmss");
		// querytime is overwritten with fourteen yyyyMMddHHmmss digits before dno is checked, so
		// even a rejected call changes loginfo.
		loginfo.querytime=sf.format(new Date());
		
		if (loginfo.dno<=0){
			throw new EcityException("please input dno for log");
		}
		
		//写入日志
		StringBuilder builder=new StringBuilder();
		builder.append("insert into ");
		builder.append(tablename);
		builder.append("(opertype,operdesc,operuser,dno,dgid,querytime) values (");
		builder.append(loginfo.opertype).append(",");
		builder.append("'").append(escapeSql(loginfo.operdesc)).append("',");
		// operuser stays null when neither the caller nor the workspace supplies one, and SQL NULL
		// is then written instead of a quoted string.
		if (loginfo.operuser==null){
			builder.append("NULL,");
		}else{
			builder.append("'").append(escapeSql(loginfo.operuser)).append("',");
		}
		builder.append(loginfo.dno).append(",");
		builder.append(loginfo.dgid).append(",");
		builder.append("'").append(loginfo.querytime).append("'");
		builder.append(")");
		
		this.objDb.executeSqlNoQuery(builder.toString());
	}
	@Override
	public DataTable getLog(String outputFields, LogQueryFilter queryfilter)
			throws EcityException {
		if (outputFields==null||outputFields.isEmpty()){
			outputFields="*";
		}else if (!outputFields.trim().equals("*")){
			checkOutputFields(outputFields);
		}
		
		String filter_str="1=1";
		final long gid=0;
		if(gid>0){
			filter_str+=" and dgid="+gid;
		}
		// queryfilter itself must be non-null; a null or empty operuser adds no condition and
		// leaves the 1=1 base.
		if (queryfilter.operuser!=null&&!queryfilter.operuser.isEmpty()){
			filter_str+=" and operuser='"+escapeSql(queryfilter.operuser)+"'";
		}
		String sql="select "+outputFields+" from "+tablename+" where "+filter_str;
		return this.objDb.executeSql(sql);
	}

}
