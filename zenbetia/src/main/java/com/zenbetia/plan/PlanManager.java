/*
 * Manages planning schemes kept in a PlanInfo table and their review notes in AuditResult, using
 * the workspace's main database, and reads a per-plan SQLite file whose path is stored in each
 * plan's sqlurl column. Each paged listing pairs a private query method with a public method. The
 * query method builds the SQL and fills a one-element count array, and the public method turns the
 * rows into JSON. A plan moves through state codes: addPlan inserts it at 1, updatePlan sets 2
 * when a reviewed database is uploaded, planToArchive sets 3, and backPlan sets 4 once audit notes
 * exist. getAllPlan, getPlanByState and getPlanByName throw on failure, while the other data
 * methods catch errors and return isSuccess false with the message.
 */
package com.zenbetia.plan;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.task.CadReply;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class PlanManager {

	/**
	 * Supplies getDb() for every PlanInfo and AuditResult statement; the per-plan SQLite files are
	 * opened separately through EcityDbFactory.
	 */
	private IWorkspace workspace = null;
	public PlanManager(IWorkspace work){
		this.workspace = work;
	}

	/**
	 * 获取规划方案时候的,查询字段
	 */
	private String[] columns = {"gid","name","state","submitunit","description","geom","creator","createtime","reviewperson","reviewtime","archiveperson","archivetime","backperson","backtime","sqlurl"};
	/**
	 * @param pageSize
	 * @param pageIndex 从1开始
	 * @param recordCount
	 * @return
	 * @throws EcityException
	 */
	private DataTable queryPlanPage(int pageSize,int pageIndex,int[] recordCount)throws EcityException
	{
		
		DataTable dt = null;
		try {
			// geom is selected through ToString() so the geometry arrives as text, and the alias
			// keeps the column name geom that the JSON builders read.
			String selectFields = "gid,name,state,submitunit,description,geom.ToString() geom,creator,createtime,reviewperson,reviewtime,archiveperson,archivetime,backperson,backtime,sqlurl";
			String sql = "";
			// Both sizes zero means no paging: every row, newest first.
			if(pageSize==0&&pageIndex==0){
				sql = "select "+selectFields+" from PlanInfo order by createtime desc";
			}
			else{
				// Paging skips the newest pageSize*(pageIndex-1) gids and takes the next pageSize.
				// For pageSize 10 and pageIndex 3, the inner query picks the 20 newest gids and
				// the outer query returns rows 21 to 30 by createtime. pageIndex is 1-based;
				// pageIndex 1 gives top 0 in the inner query, so nothing is skipped.
				sql = "select top "+pageSize+" "+selectFields+" from PlanInfo where gid not in(select top "+(pageSize * (pageIndex - 1))+" gid"
						+ " from PlanInfo order by createtime desc) order by createtime desc";
			}
			
			// The total is counted over the whole table, not the page, and written into
			// recordCount[0], so the caller gets it alongside the table. If the count returns no
			// row, the slot keeps its prior value.
			dt = this.workspace.getDb().executeSql("select count(1) from PlanInfo");
			if(dt.getRows().size()>0){
				recordCount[0] = dt.getRows().get(0).getInt(0);
			}
			
			System.out.println(sql);
			dt = this.workspace.getDb().executeSql(sql);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// A failure in either query is rethrown as EcityException carrying only the message.
			throw new EcityException(e.getMessage());
		}
		
		return dt;
	}
	/**
	 * 获取所有规划方案
	 * @param pageSize 页大小
	 * @param pageIndex 页索引
	 * @return
	 * @throws Exception
	 */
	public JSONObject getAllPlan( String basePath,int pageSize,int pageIndex) throws Exception{
		// Builds {results:[...], total:n}. total comes from the count filled by queryPlanPage, so
		// it is the table-wide count even when only one page is returned.
		JSONObject result = new JSONObject();

		JSONArray resultarray = new JSONArray();
		int[] count = new int[1];
		DataTable dt = queryPlanPage(pageSize,pageIndex,count);
		
		int rsize = dt.getRows().size();
		for(int i =0;i<rsize;i++){
			DataRow drow = dt.getRows().get(i);
			
			JSONObject aplan = new JSONObject();
			int clen = columns.length;
			for(int j =0;j<clen;j++){
				String col = columns[j];
				// Keys are upper-cased column names, except sqlurl, and the numeric state is
				// replaced by its label from getStateName.
				if(col.equalsIgnoreCase("state")){
					aplan.put(col.toUpperCase(), getStateName(drow.getInt("state")));
				}
				else if(col.equalsIgnoreCase("sqlurl")){
					// sqlurl keeps its lower-case key; backslashes become forward slashes and
					// basePath is prefixed, so a stored plan\x.db with basePath files gives
					// files/plan/x.db.
					String url = drow.getString(col).replace("\\", "/");
					aplan.put(col, basePath+"/"+url);
				}else{
					// Values are read by lower-case column name and stored as strings, so dates
					// and the geometry text come out in their string form.
					aplan.put(col.toUpperCase(), drow.getString(col.toLowerCase()));
				}
			}
			resultarray.put(aplan);
		}
		result.put("results", resultarray);
		result.put("total",count[0]);
			
		return result;
	}
	/**
	 * 默认查询所有方案
	 * @param state
	 * @param pageSize
	 * @param pageIndex 从1开始
	 * @param recordCount
	 * @return
	 * @throws EcityException
	 */
	private DataTable queryPlanByState(int state,int pageSize,int pageIndex,int[] recordCount)throws EcityException
	{
		DataTable dt = null;
		// Same columns as queryPlanPage, but qualified with alias t because the rows are wrapped
		// in a common table expression named temp.
		String selectFields = "t.gid,t.name,t.state,t.submitunit,t.description,t.geom.ToString() geom,t.creator,t.createtime,t.reviewperson,t.reviewtime,t.archiveperson,t.archivetime,t.backperson,t.backtime,t.sqlurl";
		try {
			// where 1=1 lets the optional filter be appended with a plain and; state 0 adds no
			// filter, so all plans match.
			String sql = "with temp as (select "+selectFields+" from PlanInfo t where 1=1";
			if(state!=0)
				sql+=" and state="+state;
			
			// The CTE text is captured before the paging tail is added, so the count query below
			// reuses the same filter.
			String select = sql;
			if(pageSize==0&&pageIndex==0)
				sql = sql+ ") select * from temp  order by createtime desc";
			else{
				// Rows to skip, with a 1-based pageIndex: pageSize 20 and pageIndex 2 give a = 20,
				// so the outer top 20 returns rows 21 to 40 of temp ordered by createtime.
				int a = (pageIndex -1)*pageSize;
				sql = sql+ ") select top "+pageSize+" * from temp where gid not in ( select top "+a+" gid from temp order by createtime desc) order by createtime desc";
			}
			select+=") select count(1) from temp";
			// The count runs before the page query and fills recordCount[0] with the filtered
			// total.
			dt = this.workspace.getDb().executeSql(select);
			if(dt.getRows().size()>0){
				recordCount[0] = dt.getRows().get(0).getInt(0);
			}
			
			System.out.println(sql);
			dt = this.workspace.getDb().executeSql(sql);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new EcityException(e.getMessage());
		}
		
		return dt;
	}
	/**
	 * 根据方案状态获取对应的所有规划方案
	 * @param state 方案状态
	 * @param pageSize 页大小
	 * @param pageIndex 页索引
	 * @return
	 * @throws Exception
	 */
	public JSONObject getPlanByState( String basePath,int state,int pageSize,int pageIndex) throws Exception{		
		// Same JSON shape as getAllPlan, with total limited to plans in the requested state, or
		// all plans when state is 0.
		JSONObject result = new JSONObject();
		JSONArray resultarray = new JSONArray();
		
		int[] count = new int[1];
		DataTable dt = queryPlanByState(state,pageSize,pageIndex,count);
		int rsize = dt.getRows().size();
		for(int i =0;i<rsize;i++){
			DataRow drow = dt.getRows().get(i);
			
			JSONObject aplan = new JSONObject();
			int clen = columns.length;
			for(int j =0;j<clen;j++){
				String col = columns[j];
				if(col.equalsIgnoreCase("state")){
					aplan.put(col.toUpperCase(), getStateName(drow.getInt("state")));
				}
				else if(col.equalsIgnoreCase("sqlurl")){
					String url = drow.getString(col).replace("\\", "/");
					aplan.put(col, basePath+"/"+url);
				}else{
					aplan.put(col.toUpperCase(), drow.getString(col.toLowerCase()));
				}
			}
			
			resultarray.put(aplan);
		}
		result.put("results", resultarray);
		result.put("total",count[0]);
			
		return result;
	}
	
	/**
	 * 根据查询条件获取对应的规划方案
	 * @param pageSize 页大小
	 * @param pageIndex 页索引
	 * @return
	 * @throws Exception
	 */
	public JSONObject getPlanByWhere( String basePath,String where,int pageSize,int pageIndex) throws Exception{		
		// Builds its SQL inline rather than through a private query method. It reports errors
		// inside the result as isSuccess false with the message instead of throwing; on success no
		// isSuccess key is set.
		JSONObject result = new JSONObject();
		JSONArray resultarray = new JSONArray();
		
		int count = 0;
		
		try {
			String str = "t.gid,t.name,t.state,t.submitunit,t.description,t.geom.ToString() geom,t.creator,t.createtime,t.reviewperson,t.reviewtime,t.archiveperson,t.archivetime,t.backperson,t.backtime,t.sqlurl";
			// A non-empty where is appended verbatim after and, inside the CTE, so it must be a
			// valid condition over PlanInfo with alias t. Null or empty leaves all plans.
			String sql = "with temp as (select "+str+" from PlanInfo t where 1=1";
			if(where!=null&&!where.isEmpty())
				sql+=" and "+where;
			
			// Captured before the paging tail so the count sees the same condition.
			String select = sql;
			if(pageSize==0&&pageIndex==0)
				sql = sql+ ") select * from temp  order by createtime desc";
			else{
				int a = (pageIndex -1)*pageSize;
				sql = sql+ ") select top "+pageSize+" * from temp where gid not in ( select top "+a+" gid from temp order by createtime desc) order by createtime desc";
			}
			
			select+=") select count(1) from temp";
			DataTable	dt = this.workspace.getDb().executeSql(select);
			if(dt.getRows().size()>0){
				// count stays 0 if the count query returns no row.
				count = dt.getRows().get(0).getInt(0);
			}
			
			System.out.println(sql);
			dt = this.workspace.getDb().executeSql(sql);
			
			int rsize = dt.getRows().size();
			for(int i =0;i<rsize;i++){
				DataRow drow = dt.getRows().get(i);
				
				JSONObject aplan = new JSONObject();
				int clen = columns.length;
				for(int j =0;j<clen;j++){
					String col = columns[j];
					if(col.equalsIgnoreCase("state")){
						aplan.put(col.toUpperCase(), getStateName(drow.getInt("state")));
					}
					else if(col.equalsIgnoreCase("sqlurl")){
						String url = drow.getString(col).replace("\\", "/");
						aplan.put(col, basePath+"/"+url);
					}else{
						aplan.put(col.toUpperCase(), drow.getString(col.toLowerCase()));
					}
				}
				
				resultarray.put(aplan);
			}
			result.put("results", resultarray);
			result.put("total",count);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("error", e.getMessage());
		}
		
		return result;
	}
	/**
	 * 默认查询所有方案
	 * @param name
	 * @param pageSize
	 * @param pageIndex 从1开始
	 * @param recordCount
	 * @return
	 * @throws EcityException
	 */
	private DataTable queryPlanByName(String name,int pageSize,int pageIndex,int[] recordCount)throws EcityException
	{
		DataTable dt = null;
		String selectFields = "t.gid,t.name,t.state,t.submitunit,t.description,t.geom.ToString() geom,t.creator,t.createtime,t.reviewperson,t.reviewtime,t.archiveperson,t.archivetime,t.backperson,t.backtime,t.sqlurl";
		try {
			String sql = "with temp as (select "+selectFields+" from PlanInfo t where 1=1";
			// The name filter is a substring match: quotes are doubled by escapeSql and the text
			// is wrapped in %, so ab matches any plan name containing ab. An empty name adds no
			// filter.
			if(!name.isEmpty())
				sql+=" and name like '%"+escapeSql(name)+"%'";
			
			// Captured before paging so the count query applies the same name filter.
			String select = sql;
			if(pageSize==0&&pageIndex==0)
				sql = sql+ ") select * from temp  order by createtime desc";
			else{
				int a = (pageIndex -1)*pageSize;
				sql = sql+ ") select top "+pageSize+" * from temp where gid not in ( select top "+a+" gid from temp order by createtime desc) order by createtime desc";
			}
			select+=") select count(1) from temp";
			dt = this.workspace.getDb().executeSql(select);
			if(dt.getRows().size()>0){
				recordCount[0] = dt.getRows().get(0).getInt(0);
			}
			
			System.out.println(sql);
			dt = this.workspace.getDb().executeSql(sql);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new EcityException(e.getMessage());
		}
		
		return dt;
	}
	/**
	 * 根据方案名称获取所有规划方案列表
	 * @param name 名称
	 * @param pageSize 页大小
	 * @param pageIndex 页索引
	 * @return
	 * @throws Exception
	 */
	public JSONObject getPlanByName(String basePath,String name,int pageSize,int pageIndex ) throws Exception{		
		// Same output as getAllPlan, with total counting only plans whose name contains the given
		// text.
		JSONObject result = new JSONObject();
		JSONArray resultarray = new JSONArray();
		
		int[] count = new int[1];
		DataTable dt = queryPlanByName(name,pageSize,pageIndex,count);
		int rsize = dt.getRows().size();
		int clen = columns.length;
		for(int i =0;i<rsize;i++){
			DataRow drow = dt.getRows().get(i);
			
			JSONObject aplan = new JSONObject();
			for(int j =0;j<clen;j++){
				String col = columns[j];
				if(col.equalsIgnoreCase("state")){
					aplan.put(col.toUpperCase(), getStateName(drow.getInt("state")));
				}
				else if(col.equalsIgnoreCase("sqlurl")){
					String url = drow.getString(col).replace("\\", "/");
					aplan.put(col, basePath+"/"+url);
				}else{
					aplan.put(col.toUpperCase(), drow.getString(col.toLowerCase()));
				}
			}
			resultarray.put(aplan);
		}
		result.put("results", resultarray);
		result.put("total",count[0]);
			
		return result;
	}
	/**
	 * 添加规划方案
	 * @param planName 方案名称
	 * @param description 方案描述
	 * @param submitUnit 提交单位
	 * @param rangeStr 方案范围串 xmin,ymin,xmax,ymax
	 * @param atts 上传的附件,取名为dbdata的附件
	 * @param baseUrl 文件的基础url
	 * @param creater 创建人
	 * @return Objid
	 * @throws Exception 
	 */
	public JSONObject addPlan(String planName,String description,String submitUnit,String rangeStr,List<Attachment> atts,String baseUrl,String creater) throws Exception{
		// Returns {isSuccess:true, objid} on success. Any validation, IO or SQL failure is caught
		// and returned as isSuccess false with the message.
		JSONObject result = new JSONObject();

		try {
			
			// A missing name or base folder fails before anything is written.
			if(planName == null || planName.isEmpty() )
				throw new EcityException("名称不能为空");
			
			if(baseUrl == null || baseUrl.isEmpty() )
				throw new EcityException("上传失败,地址不存在!");
			
			String DbUrl = "";
			// Uploads go under baseUrl\plan, which is created with its parents when absent.
			String path = baseUrl+"\\plan";
			
			File fo = new File(path);
			if(!fo.exists()){
				fo.mkdirs();
			}
			
			
			Attachment DbUrlAtt = null;
			
				
			// Parts with other names are ignored; when several are named dbdata, the last one in
			// the list wins.
			for(Attachment att : atts){
				String attName = att.getContentDisposition().getParameter("name");
				if(attName.equalsIgnoreCase("dbdata")){
					DbUrlAtt = att;
				}
			}
				
			
			if(DbUrlAtt ==null )
				throw new EcityException("attachment is null");
			
			// Only the final segment of the client filename is kept, cutting at the last / or \,
			// so C:\data\a.db becomes a.db.
			String filename = DbUrlAtt.getContentDisposition().getParameter("filename");
			if(filename != null)
				filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
			
			// The stored path is relative to baseUrl: plan\<yyyyMMddHHmmss>_<name>. The timestamp
			// prefix keeps uploads of the same filename in different seconds apart.
			DbUrl = "plan\\";
			DbUrl+=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+"_"+filename;//time
			FileOutputStream fileout = null;
			
			File file =new File(baseUrl+"\\"+DbUrl);
			// The stream is closed in finally even if writing the attachment fails.
			try {
				fileout = new FileOutputStream(file);
				DbUrlAtt.getDataHandler().writeTo(fileout);
			} finally {
				if(fileout != null)
					fileout.close();
			}

			IECityDb db =this.workspace.getDb();
			
			// Plan names must be unique; any existing row with the same name rejects the request.
			String sSql = "select count(1) from PlanInfo where name='"+escapeSql(planName)+"'";
			DataTable dt =db.executeSql(sSql);
			if(dt.getRows().get(0).getInt(0)>0){
				throw new EcityException("方案名称已经存在!");
			}
			
			// rangeStr needs at least four comma-separated numbers, read as xmin,ymin,xmax,ymax;
			// extra values are ignored.
			String[] r = rangeStr.split(",");  //格式 :x1,y1,x2,y2
			// the closed ring of the rectangle
			String wkt = r.length < 4 ? "" : r[0]+" "+r[1]+","+r[2]+" "+r[1]+","+r[2]+" "+r[3]+","+r[0]+" "+r[3]+","+r[0]+" "+r[1];
			
			// The ring visits the four corners and repeats the first to close the polygon: 1,2,5,6
			// gives 1 2,5 2,5 6,1 6,1 2. Fewer than four values yield an empty string, and the
			// request is rejected here.
			if(wkt.isEmpty()){
				throw new EcityException("范围参数格式为:xmin,ymin,xmax,ymax");
			}
			// A new plan starts at state 1. The rectangle is built by geometry::STGeomFromText
			// with SRID 0, and sqlurl holds the relative path built above.
			String sql = "insert into PlanInfo (name,state,submitunit,description,geom,creator,sqlurl) values('"+escapeSql(planName)+"',1,'"+escapeSql(submitUnit)+"','"+escapeSql(description)
					+"',geometry::STGeomFromText('POLYGON ((" + escapeSql(wkt) + "))', 0),'"+escapeSql(creater)+"','"+escapeSql(DbUrl)+"')";
			System.out.println(sql);
			// Exactly one inserted row counts as success; any other count aborts with an exception
			// that has no message.
			if(db.executeSqlNoQuery(sql) != 1){
				throw new EcityException();
			}
			String objid = "";
				
			// The new id is taken as the largest gid in PlanInfo after the insert.
			dt = this.workspace.getDb().executeSql("select MAX(gid) from PlanInfo");
			objid = String.valueOf(dt.getRows().get(0).getInt(0));
			result.put("isSuccess","true");
			result.put("objid", objid);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("error", e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 审核通过的时候,上传审完后的数据库(sqlite)文件
	 * @param planId 方案ID
	 * @param atts 上传的附件
	 * @param baseUrl 文件的基础url
	 * @return
	 * @throws Exception
	 */
 	public JSONObject updatePlan(long planId,List<Attachment> atts,String baseUrl) throws Exception{
		// Stores a reviewed database upload, points the plan at it and marks it state 2. Failures
		// come back as isSuccess false with the message.
		JSONObject result = new JSONObject();

		try {
			if(baseUrl == null || baseUrl.isEmpty() )
				throw new EcityException("上传失败,地址不存在!");
			String planFolder = baseUrl+"\\plan";
			File fo = new File(planFolder);
			if(!fo.exists()){
				fo.mkdirs();
			}
			
			// Each upload gets a new file named data_<milliseconds>.db. Here the full path, not a
			// baseUrl-relative one, is what gets stored in sqlurl.
			String newUrl = planFolder+"\\data_"+System.currentTimeMillis()+".db";

			Attachment DbUrlAtt = null;
			// Same selection rule as addPlan: the last part whose content-disposition name is
			// dbdata is used.
			for(Attachment att : atts){
				String attName = att.getContentDisposition().getParameter("name");
				if(attName.equalsIgnoreCase("dbdata")){
					DbUrlAtt = att;
				}
			}
				
		
			if(DbUrlAtt ==null )
				throw new EcityException("attachment is null");
			
			File file =new File(newUrl);
			// The file is fully written and closed before it is opened as SQLite below.
			FileOutputStream fileout = new FileOutputStream(file);
			try {
				DbUrlAtt.getDataHandler().writeTo(fileout);
			} finally {
				fileout.close();
			}
			
			IECityDb db =this.workspace.getDb();
			// Opens the uploaded file as a SQLite database so its task table can be stamped with
			// the plan id.
			IECityDb planNewDb = EcityDbFactory.createDb("sqlite", newUrl, "", "", 1, 2);
			try {
			
			// The PlanInfo update must touch exactly one row, so an unknown planId aborts before
			// the SQLite file is changed.
			String sql = "update PlanInfo set sqlurl='" +newUrl+"',state=2 where gid="+planId;
			if(db.executeSqlNoQuery(sql) != 1){
				throw new EcityException();
			}
			// Every row of the uploaded task table gets taskname set to the plan id; the affected
			// count is not checked.
			sql = "update task set taskname = '"+planId+"'";
			planNewDb.executeSqlNoQuery(sql);
			} finally {
				// Closed in finally whether or not the updates succeed.
				planNewDb.close();
			}
			
			result.put("isSuccess","true");
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("error",e.getMessage());
		}
		
		return result;
	}
 	/**
	 * 向审核结果表 添加 审核结果。
	 * @param planId 方案ID
	 * @param netName 图层名称
	 * @param dno 逻辑设备号
	 * @param objId gid
	 * @param message 审核结果描述
	 * @return
	 */
 	public JSONObject addAuditRecord(long planId,String netName,int dno,long objId,String message)throws Exception{
 		// Inserts, updates or removes one review note. A note is matched by planid, netname and
 		// objectid; dno is stored on insert but is not part of the match.
 		JSONObject result = new JSONObject();

		String wherestr = "planid="+planId+" and netname='"+escapeSql(netName)+"' and objectid="+objId;
		try {
			
			String sql = "select message from AuditResult where "+wherestr;
			DataTable dt = this.workspace.getDb().executeSql(sql);
			
			// When no note matches, it is inserted and the largest AuditResult gid is returned as
			// objid.
			if(dt.getRows().size()==0){
				sql = "insert into AuditResult (planid,netname,dno,objectid,message) values("; 
				sql+= planId+",'"+escapeSql(netName)+"',"+dno+",";
				sql+=objId+",'"+escapeSql(message)+"')";

				if(this.workspace.getDb().executeSqlNoQuery(sql)!=1){
					// Anything other than one inserted row aborts into the catch.
					throw new Exception();
				}
				sql = "select max(gid) from AuditResult";
				dt = this.workspace.getDb().executeSql(sql);
				
				long gid = dt.getRows().get(0).getLong(0);
				
				result.put("isSuccess","true");
				result.put("objid",gid);
			}
			else{
				// When a note exists, a non-empty message replaces its text, while a null or empty
				// message deletes it, so sending an empty message clears the note. This branch
				// returns no objid.
				if(message != null && !message.isEmpty())
					sql = "update AuditResult set message='"+escapeSql(message)+"' where "+wherestr;
				else
					sql = "delete from AuditResult where "+wherestr; 
				System.out.println(sql);
				this.workspace.getDb().executeSqlNoQuery(sql);
				result.put("isSuccess","true");
			}
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("error",e.getMessage());
		}
		
		return result;
 	}
 	/**
	 * 向审核结果表 获取 审核结果。
	 * @param planId 方案ID
	 * @param netName 图层名称
	 * @param dno 逻辑设备号
	 * @param objId gid,为0时查询该设备的所有记录
	 * @return
	 */
 	public JSONObject getAuditRecord(long planId,String netName,int dno,long objId)throws Exception{
 		// Returns {isSuccess, results:[...]}, each entry holding planid, netname, dno, objectid
 		// and message.
 		JSONObject result = new JSONObject();
 		JSONArray resultarray = new JSONArray();
		try {
			String sql = "";
			// objId 0 widens the match to every note of that device (planid, netname, dno);
			// otherwise objectid must match too.
			if(objId==0)
				sql = "select * from AuditResult where planid="+planId+" and netname='"+escapeSql(netName)+"' and dno="+dno;
			else 
				sql = "select * from AuditResult where planid="+planId+" and netname='"+escapeSql(netName)+"' and dno="+dno+" and objectid="+objId;
			
			DataTable dt = this.workspace.getDb().executeSql(sql);
			for(int i =0;i<dt.getRows().size();i++){
				JSONObject aplan =  new JSONObject();
				DataRow drow = dt.getRows().get(i);
				aplan.put("planid", drow.getLong("planid"));
				aplan.put("netname", drow.getString("netname"));
				aplan.put("dno", drow.getInt("dno"));
				aplan.put("objectid", drow.getLong("objectid"));
				aplan.put("message", drow.getString("message"));
				
				resultarray.put(aplan);
			}
			
			result.put("isSuccess","true");
			result.put("results", resultarray);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("error",e.getMessage());
		}
		return result;
 	}
 	/**
	 * 获取所有图层的记录
	 * @param planid 
	 * @return
	 */
 	public JSONObject getAllNet(long planId){
 		// For every device in every layer of the plan's SQLite file, collects rows tagged by how
 		// they changed and returns them as a list of DataTables under results. Layer names come
 		// from metainfo, and each layer has tables named <layer>_mt, _mt_fld, _lin, _nod and
 		// _updatelog.
 		JSONObject result = new JSONObject();
 		List<DataTable> list =new ArrayList<DataTable>();
 		
 		try {
			String sql = "select sqlUrl from PlanInfo where gid="+planId;
			DataTable dt = this.workspace.getDb().executeSql(sql);
			// An unknown plan id throws an exception with no message, reported as isSuccess false.
			if(dt.getRows().size()<=0)
				throw new Exception();
			String url = dt.getRows().get(0).getString(0);
			
			IECityDb db =  EcityDbFactory.createDb("sqlite", url, "", "", 1, 2);
			
			// An empty stored path returns the object without results or isSuccess.
			if(url==null || url.isEmpty()){
				return result;
			}
			sql = "select layername,code from metainfo";
			DataTable layerdt = db.executeSql(sql);
			for(int layeri =0;layeri<layerdt.getRows().size();layeri++){
				String layername = layerdt.getRows().get(layeri).getString(0);
				String layercode = layerdt.getRows().get(layeri).getString(1);
				
				String linTableName = layername+"_lin";
				String nodTableName = layername+"_nod";
				String metaTableName = layername +"_mt";
				String mtfldTableName =layername + "_mt_fld";
				String updateTableName = layername + "_updatelog";

				// Each row of <layer>_mt is one device. geo_type 0 selects the line table with a
				// geom blob, and any other value selects the node table with x and y.
				sql ="select dno,dname,geo_type from "+metaTableName;
				DataTable metadt = db.executeSql(sql);
				for(int devicei =0;devicei<metadt.getRows().size();devicei++){
					int dno = metadt.getRows().get(devicei).getInt("dno");
					String dname = metadt.getRows().get(devicei).getString("dname");
					int geo_type = metadt.getRows().get(devicei).getInt("geo_type");

					String fldnames = "";
					String geoName ="";
					
					sql = "select name from "+mtfldTableName+" where dno="+dno;
					DataTable flddt = db.executeSql(sql);
					// Joins the device's field names with commas and no trailing comma, so a, b, c
					// gives a,b,c.
					for(int fldi =0;fldi < flddt.getRows().size();fldi++){
						if(fldi ==flddt.getRows().size()-1){
							fldnames+=flddt.getRows().get(fldi).getString(0);
							continue;
						}
						fldnames += flddt.getRows().get(fldi).getString(0)+",";
					}

					// With no configured fields, every column is read and the geometry query also
					// uses *. Otherwise the placeholder columns geomStr (empty) and editflag (0)
					// are added so each row can carry its geometry text and change flag, filled in
					// below.
					if(fldnames.isEmpty()){
						fldnames +="*";
					}else{
						fldnames = "gid,delflag,ogid,'' geomStr, 0 editflag,"+fldnames;
						if(geo_type == 0){
							geoName = "gid,geom,delflag,ogid";
						}
						else{
							geoName = "gid,x,y,delflag,ogid";
						}
					}
					
					//linTableName or nodTableName
					String tableName = geo_type ==0 ? linTableName :nodTableName;
					if(geoName.isEmpty())
						geoName = "*";
					// sql1 reads attribute rows and sql reads geometry for the same device. Both
					// exclude gids listed in the update log, so logged rows are handled only by
					// the edit branch further down.
					String sql1 = "select "+fldnames + " from "+ tableName+" where gid not in"
							+ "(select t3.gid from "+updateTableName+" t1,"+tableName+" t3 where t1.gid=t3.gid and t1.dno=t3.dno and t3.dno="+dno+")"
							+ " and dno="+dno;
					
					sql = "select "+geoName + " from "+ tableName+" where gid not in"
							+ "(select t3.gid from "+updateTableName+" t1,"+tableName+" t3 where t1.gid=t3.gid and t1.dno=t3.dno and t3.dno="+dno+")"
							+ " and dno="+dno;
					
					// Rows with negative ogid and delflag 0 get editflag 1. The geometry ResultSet
					// is walked in step with the attribute table by index, so both queries must
					// return the same rows in the same order; they share the same filter for this.
					DataTable layerAdd = new DataTable();
					//add记录
					layerAdd = db.executeSql(sql1+" and ogid < 0 and delflag = 0");
					try {
						ResultSet rs = db.executeSqlRs(sql+" and ogid < 0 and delflag = 0");
						int rsi = 0;
						while(rs.next()){
							String geomStr = "";
							if(geo_type ==0){ 
								byte[] bytes = rs.getBytes("geom");
								// A line geometry is a blob of little-endian doubles that
								// blobToDoubleString turns into x y pairs; a point joins its x and
								// y with a space.
								geomStr = blobToDoubleString(bytes);
							}
							else{
								String startX = rs.getString("x");
								String startY = rs.getString("y");
								geomStr = startX+" "+startY;
							}
							DataRow dr = layerAdd.getRows().get(rsi);
							dr.setString("geomStr", geomStr);
							dr.setInt("editflag", 1);
							
							rsi++;
						}
						
					}finally{
						db.close();
					}
					//delete记录
					DataTable layerRemove = db.executeSql(sql1 + " and ogid > 0 and delflag = 1");
					try {
						ResultSet rs = db.executeSqlRs(sql+" and ogid > 0 and delflag = 1");
						int rsi = 0;
						while(rs.next()){
							String geomStr = "";
							if(geo_type ==0){ 
								byte[] bytes = rs.getBytes("geom");
								geomStr = blobToDoubleString(bytes);
							}
							else{
								String startX = rs.getString("x");
								String startY = rs.getString("y");
								geomStr = startX+" "+startY;
							}
							DataRow dr = layerRemove.getRows().get(rsi);
							dr.setString("geomStr", geomStr);
							dr.setInt("editflag", 2);
							rsi++;
						}
						
					}finally{
						db.close();
					}
					// Rows with positive ogid and delflag 0 get editflag 0.
					DataTable layerEdit = db.executeSql(sql1 + " and ogid > 0 and delflag = 0");
					try {
						ResultSet rs = db.executeSqlRs(sql+" and ogid > 0 and delflag = 0");
						int rsi = 0;
						while(rs.next()){
							String geomStr = "";
							if(geo_type ==0){ 
								byte[] bytes = rs.getBytes("geom");
								geomStr = blobToDoubleString(bytes);
							}
							else{
								String startX = rs.getString("x");
								String startY = rs.getString("y");
								geomStr = startX+" "+startY;
							}
							DataRow dr = layerEdit.getRows().get(rsi);
							dr.setString("geomStr", geomStr);
							dr.setInt("editflag", 0);
							rsi++;
						}
						
					}finally{
						db.close();
					}
					
					// sql3 selects the complementary set: rows of this device whose gid appears in
					// the update log.
					String sql3 = "select "+fldnames+" from "+tableName+
							" where gid in(select t3.gid from "+updateTableName+" t1,"+tableName+" t3 where t1.gid=t3.gid and t1.dno=t3.dno and t1.dno="+dno+") and dno="+dno;
					DataTable edit = db.executeSql(sql3);
					
					// For each logged row, the geometry comes from newgeo, falling back to oldgeo
					// when newgeo is null or empty. Results are matched to the rows of edit by
					// position.
					sql = "select t1.gid,t1.newgeo,t1.oldgeo from "+updateTableName+ " t1,"+tableName+" t3"
							+ " where t1.gid=t3.gid and t1.dno="+dno;

					//处理edit
					try {
						ResultSet rs = db.executeSqlRs(sql);
						int editi =0;
						while(rs.next()){
							String geomStr = "";
							String geo = (rs.getString("newgeo") == null ? "" :rs.getString("newgeo"));
							if(geo.length() == 0){
								geo = rs.getString("oldgeo");
							}
							String wkt="";
							
							// The geometry is JSON. A line uses the first array of paths, each
							// point an [x, y] pair, so {paths:[[[1,2],[3,4]]]} gives 1.0 2.0,3.0
							// 4.0; a point uses its x and y members. Logged rows get editflag 3.
							JSONObject geoJson = new JSONObject(geo);
							if(geo_type ==0){ 
								JSONArray paths = geoJson.getJSONArray("paths").getJSONArray(0);
								for(int t=0;t < paths.length();t++){
									JSONArray onePoint = paths.getJSONArray(t);
									wkt += onePoint.getDouble(0)+" "+ onePoint.getDouble(1)+",";
								}
								geomStr = wkt.substring(0,wkt.length() - 1);
							}
							else{
								geomStr = geoJson.getDouble("x")+" "+geoJson.getDouble("y");
							}
							DataRow dr = edit.getRows().get(editi);
							dr.setString("geomStr", geomStr);
							dr.setInt("editflag", 3);
							editi++;
						}
					}finally{
						db.close();
					}

					// The edited, removed and unchanged rows are appended to layerAdd column by
					// column by index, so all four tables rely on the shared fldnames column
					// order.
					for (int rsi = 0; rsi < edit.getRows().size(); rsi++) {
						DataRow dr = layerAdd.getRows().addNew();
						for (int coli = 0; coli < edit.getColumns().size(); coli++) {
							dr.setObject(coli, edit.getRows().get(rsi).getObject(coli));
						}
					}

					// remove
					for (int rsi = 0; rsi < layerRemove.getRows().size(); rsi++) {
						DataRow dr = layerAdd.getRows().addNew();
						for (int coli = 0; coli < layerRemove.getColumns().size(); coli++) {
							dr.setObject(coli, layerRemove.getRows().get(rsi).getObject(coli));
						}
					}

					// layerEdit
					for (int rsi = 0; rsi < layerEdit.getRows().size(); rsi++) {
						DataRow dr = layerAdd.getRows().addNew();
						for (int coli = 0; coli < layerEdit.getColumns().size(); coli++) {
							dr.setObject(coli, layerEdit.getRows().get(rsi).getObject(coli));
						}
					}
					// Devices with no rows are left out. The table name joins layer, layer code,
					// device name, dno and geo_type with underscores.
					if (layerAdd.getRows().size() > 0) {
						layerAdd.setTableName(layername + "_" + layercode + "_" + dname + "_" + dno + "_" + geo_type);
						list.add(layerAdd);
					}
					// results is set again after each device, so it ends up holding the whole
					// list.
					result.put("results",list);
				}
 			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
			// The put calls are wrapped because this method declares no checked exceptions.
			try {
				result.put("isSuccess","false");
				result.put("error", e.getMessage());
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
		
 		
 		return result;
 	}
 	/**
	 * 退回方案
	 * @param planId 方案ID
	 * @return
	 */
 	public JSONObject backPlan(long planId) throws Exception{
 		// Sends a plan back by setting state 4, but only when at least one AuditResult row exists
 		// for it. Errors are returned under the key result, not error.
 		JSONObject result = new JSONObject();

		try {
			String sql = "select count(1) from AuditResult where planid="+planId;
			DataTable dt = this.workspace.getDb().executeSql(sql);
			
			if(dt.getRows().get(0).getInt(0)<=0){
				throw new Exception("没有填写任何审核意见,不能退回");
			}
			
			sql = "update PlanInfo set state=4 where gid="+planId;
			this.workspace.getDb().executeSqlNoQuery(sql);
			
			result.put("isSuccess","true");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("result",e.getMessage());
		}
		
		return result;
 	}
 	/**
	 * 获取指定方案的逻辑设备信息
	 * @param planId 方案ID
	 * @return
	 */
 	public JSONObject getDeviceInfo(long planId) throws Exception{
 		// Builds {isSuccess, result:[{layername, describe, code, device:[{dno, dname, geo_type,
 		// fldnames}]}]} from the plan's SQLite file. When the stored path is null or empty, the
 		// returned object is empty; errors are reported under result.
 		JSONArray result = new JSONArray();
 		JSONObject resultobj = new JSONObject();
		
		try {
			String sql = "select sqlurl from PlanInfo where gid="+planId;
			DataTable dt = this.workspace.getDb().executeSql(sql);
			// A plan id with no row fails here and lands in the catch.
			String dburl = dt.getRows().get(0).getString(0);

			if(dburl!=null&&dburl.length()>0){
				IECityDb db =  EcityDbFactory.createDb("sqlite", dburl, "", "", 1, 2);
				try {
				
				dt =db.executeSql("select layername,describe,code from "+"metainfo ");
				for(int i =0;i<dt.getRows().size();i++){
					String layer = dt.getRows().get(i).getString(0);
					String describe = dt.getRows().get(i).getString(1);
					String mtTable = layer+"_mt";
					String mt_fldName = layer+"_mt_fld";
					String linTable = layer+"_lin";
					String nodTable = layer+"_nod";
					
					String dnoList = "";
					// Only devices with at least one row in the layer's line or node table are
					// listed. Their dno values are gathered from both tables into a comma list for
					// the in() filter below; a dno found in both appears twice, which in()
					// tolerates.
					DataTable linDt = db.executeSql("select distinct(dno) from "+linTable);
					for(int z=0;z <linDt.getRows().size();z++){
						int dno = linDt.getRows().get(z).getInt(0);
						dnoList +=dno+",";
					}
					DataTable nodDt =db.executeSql("select distinct(dno) from "+nodTable);
					for(int z=0;z <nodDt.getRows().size();z++){
						int dno = nodDt.getRows().get(z).getInt(0);
						dnoList +=dno+",";
					}
					if(!dnoList.isEmpty())
						dnoList = dnoList.substring(0,dnoList.length()-1);
					
					JSONObject jobj = new JSONObject();
					jobj.put("layername", layer);
					jobj.put("describe", describe);
					jobj.put("code", dt.getRows().get(i).getString(2));
					
					JSONArray devicejary = new JSONArray();
					
					DataTable devicedt = db.executeSql("select dno,dname,geo_type from "+mtTable+" where dno in("+dnoList+")");
					for(int j =0;j<devicedt.getRows().size();j++){
						int dno = devicedt.getRows().get(j).getInt(0);
						String name = devicedt.getRows().get(j).getString(1);
						int type = devicedt.getRows().get(j).getInt(2);
						DataTable item =db.executeSql("select name from "+mt_fldName+" where dno="+dno);
						String fields = "";
						// Field names are joined with commas, without a trailing comma.
						for(int k =0;k <item.getRows().size();k++){
							if(k==item.getRows().size()-1){
								fields+=item.getRows().get(k).getString(0);
								continue;
							}
							fields+=item.getRows().get(k).getString(0)+",";
						}
						JSONObject obj =new JSONObject();
						obj.put("dno", dno);
						obj.put("dname", name);
						obj.put("geo_type", type);
						obj.put("fldnames", fields);
						
						devicejary.put(obj);
					}
						
					jobj.put("device", devicejary);
					result.put(jobj);
					
				}
				} finally {
					// The SQLite connection is closed in finally, after all layers are read.
					db.close();
				}
				resultobj.put("isSuccess", "true");
				resultobj.put("result", result);
			}
			
		} catch (Exception e) {
			resultobj.put("isSuccess", "false");
			resultobj.put("result", e.getMessage());
		}

 		return resultobj;
 	}
 	/**
	 * 将 方案推归档
	 * @param planId 方案ID
	 * @return
	 */
 	public JSONObject planToArchive(long planId) throws Exception{
 		// Opens the plan's SQLite file, passes it with the workspace to CadReply.ToArchive, then
 		// sets state 3. The state changes only if ToArchive returns normally, because an exception
 		// jumps straight to the catch.
 		JSONObject result = new JSONObject();
		IWorkspace wark = this.workspace;
		try {
			String sql = "select sqlUrl from PlanInfo where gid="+planId;
			DataTable dt = wark.getDb().executeSql(sql);
			if(dt.getRows().size()<=0)
				throw new Exception("This plan don't exist!");
			String planNewFile = dt.getRows().get(0).getString(0);
			// An empty stored path is rejected the same way as a missing plan.
			if(planNewFile.isEmpty())
				throw new Exception("This plan don't exist!");
			
			IECityDb planDb = EcityDbFactory.createDb("sqlite", planNewFile, "", "", 1, 5);
			
			if(planDb==null){
				throw new Exception();
			}
			
			CadReply arp = new CadReply();
			try {
				arp.ToArchive(wark,planDb);
			} finally {
				// The SQLite file is closed before PlanInfo is updated, whether or not archiving
				// succeeded.
				planDb.close();
			}
			
			sql = "update PlanInfo set state=3 where gid = "+ planId;
			wark.getDb().executeSqlNoQuery(sql);

			result.put("isSuccess","true");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result.put("isSuccess","false");
			result.put("error", e.getMessage());
		}
 		return result;
 	}
 	
 	/*
 	 *  ---------------------------------私有工具方法--------------------------------
 	 */
 	private static String getStateName(int state){
 		// Labels for the state codes written by this class: 1 by addPlan, 2 by updatePlan, 3 by
 		// planToArchive and 4 by backPlan. Any other value yields an empty string.
 		String name ="";
 		switch(state){
 		case 1:
 			name="新建";
 			break;
 		case 2:
 			name="审核中";
 			break;
 		case 3:
 			name="归档";
 			break;
 		case 4:
 			name="退回";
 			break;
 		}
 		return name;
 	}
 	
 	/**
 	 * 转义SQL字符串常量中的单引号
 	 */
 	private static String escapeSql(String value){
 		// null passes through unchanged.
 		if(value == null)
 			return null;
 		// Doubling single quotes keeps a value inside its SQL string literal: it's becomes it''s.
 		return value.replace("'", "''");
 	}
 	
	/**
	 * 将小端序的double坐标串(每16字节一个点)转为 "x y,x y" 格式
	 */
	public String blobToDoubleString(byte[] temp) {
		// Decodes consecutive 8-byte little-endian IEEE 754 doubles and pairs them as x y, joined
		// by commas. A 32-byte blob yields four doubles and len 2, so the text is x0 y0,x1 y1.
		int x = 0;
		byte[] b = new byte[8];
		int len = temp.length / 16;
		String re = "";
		double[] values = new double[len * 2];
		for (int i = 0; i * 8 < temp.length; i++) {
			x = 0;
			b = new byte[8];
			for (int j = i * 8; j < i * 8 + 8; j++) {
				b[x] = temp[j];
				x++;
			}
			long l = 0;
			// Byte i1 is shifted left by 8*i1 bits, so the first byte is the lowest, which is
			// little-endian order.
			for (int i1 = 0, shift = 0; i1 < 8; i1++, shift += 8) {
				l |= (long) (b[i1] & 0xFF) << shift;
			}
			// longBitsToDouble reinterprets the assembled 64 bits as a double.
			values[i] = Double.longBitsToDouble(l);
		}

		for (int i = 0; i < len; i++) {
			re = re + values[i * 2] + " " + values[i * 2 + 1] + "," ;
		}
		// Cuts the trailing comma left by the last pair.
		return re.substring(0,re.length()-1);
	}
 	
	/**
	 * Has no body and is not called anywhere in this class.
	 */
	public void test()
	{
	

		
	}
}
