/*
 * Oracle variant of append that draws gid from a sequence and inserts it explicitly; getLog and
 * escapeSql come unchanged from LogManager.
 */
package com.zenbetia.log;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.LOG_INFO;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OracleLogManager extends LogManager{

	public OracleLogManager(IWorkspace workapce, String tablename_prefix) {
		super(workapce, tablename_prefix);
	}

	@Override
	public void append(LOG_INFO loginfo) throws EcityException {
		//从工作空间获取操作用户名
		if (this.workapce.getUser()!=null){
			if(this.workapce.getUser().loginname!=null){
				loginfo.operuser=this.workapce.getUser().loginname;
			}
		}
		
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMddHHmmss");
		loginfo.querytime=sf.format(new Date());
		
		//必须要输入GID和DNO
		if (loginfo.dgid<1||loginfo.dno<=0){
			throw new EcityException("please input dno and gid for log");
		}
		
		//写入日志
		StringBuilder builder0=new StringBuilder();
		// For the table gis_log this reads seq_gis_log_gid.nextval, so that sequence must exist;
		// column gid of row 0 becomes the new key.
		builder0.append("select seq_").append(tablename).append("_gid.nextval gid from dual");
		DataTable dt=this.objDb.executeSql(builder0.toString());
		long seq_gid=dt.getRows().get(0).getInt("gid");
		
		StringBuilder builder=new StringBuilder();
		builder.append(seq_gid).append(",");
		builder.append(loginfo.opertype).append(",");
		builder.append("'").append(escapeSql(loginfo.operdesc)).append("',");
		builder.append(loginfo.operuser==null?"null,":"'"+escapeSql(loginfo.operuser)+"',");
		builder.append(loginfo.dno).append(",");
		builder.append(loginfo.dgid).append(",");
		builder.append("'").append(loginfo.querytime).append("'");
		
		StringBuilder sb=new StringBuilder();
		sb.append("insert into ").append(tablename).append("(gid,opertype,operdesc,operuser,dno,dgid,querytime) values (");
		sb.append(builder.toString()).append(")");
		
		this.objDb.executeSqlNoQuery(sb.toString());
	}

}
