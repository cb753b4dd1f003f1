/*
 * Exposes each workspace operation as a REST endpoint under the {service} path. Every endpoint
 * body goes through on(), which finds the workspace for that service name and hands the call to
 * Rest.reply to build the response. Query and export endpoints fill option objects from the
 * request through option(). Generated files are written under the service work directory and
 * returned through file(). Task operations report their outcome by filling a Rnt inside rnt().
 */
package com.zenbetia.server.rest;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.map.export.data.ExportDbData;
import com.zenbetia.map.export.data.access.ExportAccess;
import com.zenbetia.map.imports.data.gallery.ImportExcelData;
import com.zenbetia.plan.PlanManager;
import com.zenbetia.report.main.ConfigParam;
import com.zenbetia.report.main.ReportManager;
import com.zenbetia.server.response.ResponseTool;
import com.zenbetia.task.CadReply;
import com.zenbetia.task.MapDataManager;
import com.zenbetia.task.TaskManager;
import com.zenbetia.task.define.InsertRnt;
import com.zenbetia.task.define.InsertRntResponse;
import com.zenbetia.task.define.ReplyResponse;
import com.zenbetia.task.define.Rnt;
import com.zenbetia.task.define.RntResponse;
import com.zenbetia.util.Data2Excel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * 管网服务 /rest/services/NetServer/{service} 的数据交换、修编任务、外业数据、底图更新、规划方案和报表：
 * 配置项dsnlogpsw打开的工作空间。参数与所调方法的参数同名；上传为multipart表单（数据库文件部分名为dbdata），
 * 其余表单项为参数。生成的文件写在服务工作目录的output下，以文件应答。
 */
@Path("/rest/services/NetServer/{service}")
public class TaskResource {

	/**
	 * Keyed by service name, it supplies the workspace, work directory, virtual directory and home
	 * path used by the endpoints.
	 */
	private final ServiceRegistry services;

	@Context
	private HttpServletRequest request;

	/**
	 * Source of the {service} path parameter and of the query parameters read by option().
	 */
	@Context
	private UriInfo uri;

	public TaskResource(ServiceRegistry services) {
		this.services = services;
	}

	/**
	 * Lets endpoint bodies throw checked exceptions; on() supplies the workspace of the current
	 * service.
	 */
	private interface WorkspaceCall {
		Response call(IWorkspace workspace) throws Exception;
	}

	/**
	 * The workspace is looked up inside the lambda, so it is resolved only when Rest.reply runs
	 * the call.
	 */
	private Response on(WorkspaceCall call) {
		return Rest.reply(services, request, () -> call.call(services.workspace(service())));
	}

	/**
	 * Takes the first value of the {service} path parameter; the workspace and every directory
	 * path depend on it.
	 */
	private String service() {
		return uri.getPathParameters().getFirst("service");
	}

	/** 上传文件和输出文件所在的服务工作目录 */
	private String workDir() {
		return services.workDir(service());
	}

	/**
	 * Passes a fresh option object to Rest.option, which fills it from the request and URI, and
	 * returns that result.
	 */
	private <T> T option(T option) throws Exception {
		return Rest.option(option, request, uri);
	}

	// ---------- 数据交换 ----------

	/** 管网表导出为压缩的SQLite数据包：taskname、geometry、geometryType、returnTemplateOnly */
	@GET
	@Path("exportDb")
	public Response exportDb() {
		// A non-empty r.error becomes an EcityException. Only the file name of r.href is kept and
		// resolved under workDir/output, so an href ending in "/pack.zip" is served as
		// workDir/output/pack.zip.
		return on(ws -> {
			ExportResponse r = new ExportDbData(ws, workDir()).exportDb(option(new ExportDataOption()));
			if (!r.error.isEmpty()) {
				throw new EcityException(r.error);
			}
			return file(workDir() + File.separator + "output" + File.separator + new File(r.href).getName());
		});
	}

	/** 查询结果导出为Access数据库 */
	@GET
	@Path("{layerId: \\d+}/exportAccess")
	public Response exportAccessQuery() {
		// The three exportAccess endpoints differ only in the option type; export returns a file
		// path that file() serves.
		return on(ws -> file(access(ws).export(option(new QueryOption()))));
	}

	@GET
	@Path("find/exportAccess")
	public Response exportAccessFind() {
		return on(ws -> file(access(ws).export(option(new FindOption()))));
	}

	@GET
	@Path("identify/exportAccess")
	public Response exportAccessIdentify() {
		return on(ws -> file(access(ws).export(option(new IdentifyOption()))));
	}

	/** ExportAccess 取所给目录下的 templates/mdbtemplate.mdb（程序所带）并输出到其 output：给它服务工作目录 */
	private ExportAccess access(IWorkspace ws) throws Exception {
		// The template is copied from the classpath only when it is missing. The parent
		// directories are created first because Files.copy does not create them.
		File template = new File(workDir(), "templates" + File.separator + "mdbtemplate.mdb");
		if (!template.exists()) {
			template.getParentFile().mkdirs();
			try (InputStream in = ExportAccess.class.getResourceAsStream("/templates/mdbtemplate.mdb")) {
				Files.copy(in, template.toPath());
			}
		}
		// output must exist before ExportAccess writes its result there.
		new File(workDir(), "output").mkdirs();
		return new ExportAccess(ws, workDir());
	}

	/** 上传的Excel（.xls）导入管廊管道，管线编码为文件名：netName */
	@POST
	@Path("importExcel")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response importExcel(@Multipart(value = "netName", required = false) String netName, List<Attachment> parts) {
		// saved() stores the first uploaded file, and its path is handed to ImportExcelData.
		return on(ws -> Rest.json(new ImportExcelData(ws, saved(parts)).importPipeJSON(netName), request));
	}

	/** multipart表单的数值部分（以文本读出），没有时为0 */
	private static int number(String value) {
		// Null or blank gives 0, and " 12 " gives 12. Non-numeric text throws
		// NumberFormatException.
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	/** 上传的文件以其原名存入工作目录 cache 下的新目录 */
	private String saved(List<Attachment> parts) throws Exception {
		// Only the first part carrying a filename parameter is saved; form fields without a
		// filename are skipped.
		for (Attachment part : parts) {
			String name = part.getContentDisposition() == null ? null : part.getContentDisposition().getParameter("filename");
			if (name != null) {
				// A fresh nanoTime directory keeps same-named uploads apart. getName keeps only
				// the last element of the client's name, so "dir/a.xls" becomes "a.xls".
				File file = new File(workDir() + File.separator + "cache" + File.separator + System.nanoTime(), new File(name).getName());
				file.getParentFile().mkdirs();
				try (InputStream in = part.getDataHandler().getInputStream()) {
					Files.copy(in, file.toPath());
				}
				return file.getPath();
			}
		}
		// Reached when no part carries a filename.
		throw new EcityException("attachment is null");
	}

	// ---------- 修编任务 ----------

	@GET
	@Path("tasks")
	public Response getTask(@QueryParam("classify") String classify, @QueryParam("states") String states,
			@QueryParam("assignIds") String assignIds, @QueryParam("starttime") String starttime,
			@QueryParam("endtime") String endtime, @QueryParam("addr") String addr, @QueryParam("pageSize") int pageSize,
			@QueryParam("pageNo") int pageNo) {
		// Absent primitive query parameters such as pageSize arrive as 0.
		return on(ws -> Rest.json(new TaskManager(ws).getTask(classify, states, assignIds, starttime, endtime, addr, pageSize, pageNo), request));
	}

	@GET
	@Path("tasks/user")
	public Response getTaskByUserid(@QueryParam("userid") int userid, @QueryParam("classify") String classify,
			@QueryParam("pageSize") int pageSize, @QueryParam("pageNo") int pageNo) {
		return on(ws -> Rest.json(new TaskManager(ws).getTaskByUserid(userid, classify, pageSize, pageNo), request));
	}

	/** 新建任务：geom 为 "x y,x y,…"，应答的 rnt.id 为任务编号 */
	@POST
	@Path("tasks/insert")
	public Response insertTask(@FormParam("creator") int creator, @FormParam("taskName") String taskName,
			@FormParam("classfy") int classfy, @FormParam("geom") String geom, @FormParam("xmin") double xmin,
			@FormParam("xmax") double xmax, @FormParam("ymin") double ymin, @FormParam("ymax") double ymax,
			@FormParam("taskDes") String taskDes, @FormParam("addr") String addr, @FormParam("isCheck") boolean isCheck) {
		return on(ws -> {
			// insertTask fills this InsertRnt. InsertRntResponse wraps it so that its id field
			// reaches the client.
			InsertRnt res = new InsertRnt();
			new TaskManager(ws).insertTask(res, creator, taskName, classfy, geom, xmin, xmax, ymin, ymax, taskDes, addr, isCheck);
			InsertRntResponse r = new InsertRntResponse();
			r.setRnt(res);
			return Rest.bean(r);
		});
	}

	@POST
	@Path("tasks/update")
	public Response updateTask(@FormParam("id") int id, @FormParam("taskName") String taskName, @FormParam("classfy") int classfy,
			@FormParam("geom") String geom, @FormParam("taskDes") String taskDes) {
		// The update, state, dispatch and flow endpoints all report through rnt().
		return on(ws -> rnt(res -> new TaskManager(ws).updateTask(res, id, taskName, classfy, geom, taskDes)));
	}

	@POST
	@Path("tasks/updateState")
	public Response updateTaskState(@FormParam("state") int state, @FormParam("taskIDs") String taskIDs, @FormParam("des") String des) {
		return on(ws -> rnt(res -> new TaskManager(ws).updateTaskState(res, state, taskIDs, des)));
	}

	@POST
	@Path("tasks/dispatch")
	public Response dispatchTask(@FormParam("taskids") String taskids, @FormParam("assignid") int assignid) {
		return on(ws -> rnt(res -> new TaskManager(ws).dispatchTask(res, taskids, assignid)));
	}

	@GET
	@Path("tasks/{taskid: \\d+}/flow")
	public Response getTaskFlow(@PathParam("taskid") int taskid) {
		return on(ws -> Rest.json(new TaskManager(ws).getTaskFlowJsonData(taskid), request));
	}

	@POST
	@Path("tasks/{taskid: \\d+}/flow")
	public Response insertRevisionTaskFlow(@PathParam("taskid") int taskid, @FormParam("state") int state,
			@FormParam("des") String des, @FormParam("assignid") int assignid, @FormParam("userid") int userid) {
		return on(ws -> rnt(res -> new TaskManager(ws).insertRevisionTaskFlow(res, taskid, state, des, assignid, userid)));
	}

	private interface RntCall {
		void call(Rnt res) throws Exception;
	}

	/** 任务操作的结果 {"rnt":{isSuccess,msg,taskId}} */
	private static Response rnt(RntCall call) throws Exception {
		// The callee sets isSuccess, msg and taskId on the Rnt it is given; isSuccess stays false
		// unless the callee sets it.
		Rnt res = new Rnt();
		call.call(res);
		RntResponse r = new RntResponse();
		r.setRnt(res);
		return Rest.bean(r);
	}

	// ---------- 外业数据 ----------

	/** 上传任务的外业数据库（dbdata） */
	@POST
	@Path("tasks/{taskid: \\d+}/upload")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadData(@PathParam("taskid") int taskid, List<Attachment> parts) {
		// The multipart parts go to TaskManager unchanged, together with the work directory.
		return on(ws -> rnt(res -> new TaskManager(ws).uploadData(res, taskid, parts, workDir())));
	}

	/** 新建任务并上传外业数据库：range 为 xmin,ymin,xmax,ymax */
	@POST
	@Path("tasks/uploadNew")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadDataNewTask(@Multipart(value = "name", required = false) String name,
			@Multipart(value = "des", required = false) String des, @Multipart(value = "addr", required = false) String addr,
			@Multipart(value = "userId", required = false) String userId, @Multipart(value = "range", required = false) String range,
			@Multipart(value = "classail", required = false) String classail, List<Attachment> parts) {
		// userId and classail arrive as multipart text, and number() turns an absent value into 0.
		return on(ws -> rnt(res -> new TaskManager(ws).uploadDataNewTask(res, name, des, addr, number(userId), range, number(classail), parts, workDir())));
	}

	@GET
	@Path("tasks/{taskid: \\d+}/netDevInfo")
	public Response getNetDevInfo(@PathParam("taskid") int taskid) {
		// The net device info is returned as plain text via toString.
		return on(ws -> ResponseTool.strResponse(new TaskManager(ws).getNetDevInfo(taskid).toString()));
	}

	/** 外业数据的各类设备：表名为 管网&编码&设备&dno&几何类型，editflag 0原有 1新增 2删除 3修改 */
	@GET
	@Path("tasks/{taskid: \\d+}/netData")
	public Response getNetData(@PathParam("taskid") int taskid) {
		// Each DataTable becomes {"name","rows"}, and the list is wrapped as {"results":[…]}.
		return on(ws -> Rest.json(tables(new TaskManager(ws).getNetData1(taskid)), request));
	}

	@GET
	@Path("tasks/{taskid: \\d+}/attribCheck")
	public Response attribCheckIsNull(@PathParam("taskid") int taskid, @QueryParam("netName") String netName,
			@QueryParam("dno") int dno, @QueryParam("geo_type") int geo_type, @QueryParam("fldnames") String fldnames) {
		return on(ws -> Rest.json(table(new TaskManager(ws).AttribCheckIsNull(taskid, netName, dno, geo_type, fldnames)), request));
	}

	@GET
	@Path("tasks/{taskid: \\d+}/topologyCheck")
	public Response topologyCheck(@PathParam("taskid") int taskid, @QueryParam("netName") String netName) {
		return on(ws -> Rest.json(table(new TaskManager(ws).topologyCheck1(taskid, netName)), request));
	}

	/** 外业数据库（gdbPath，任务的SQLURL）回放到管网 */
	@POST
	@Path("tasks/reply")
	public Response reply(@FormParam("gdbPath") String gdbPath) {
		return on(ws -> {
			// Reply() must run first, because the success and failure lists are read only after it
			// returns.
			CadReply reply = new CadReply(gdbPath, ws);
			reply.Reply();
			return Rest.json(new JSONObject().put("m_succInfo", infos(reply.m_succInfo)).put("m_failInfo", infos(reply.m_failInfo)), request);
		});
	}

	private static JSONArray infos(List<ReplyResponse.ReplyInfo> list) {
		JSONArray a = new JSONArray();
		for (ReplyResponse.ReplyInfo info : list) {
			// Only the three named properties of each ReplyInfo are copied into its JSON object.
			a.put(new JSONObject(info, new String[] { "m_opertype", "m_dno", "m_gid" }));
		}
		return a;
	}

	/** DataTable 为 {"name":表名,"rows":[{列:值,…}]} */
	private static JSONObject table(DataTable t) throws Exception {
		JSONArray rows = new JSONArray();
		// There is one JSON object per row, keyed by column name, and row order is kept. A table
		// without rows gives "rows":[].
		for (int i = 0; i < t.getRows().size(); i++) {
			JSONObject row = new JSONObject();
			for (int c = 0; c < t.getColumns().size(); c++) {
				row.put(t.getColumns().get(c).getColumnName(), t.getRows().get(i).getObject(c));
			}
			rows.put(row);
		}
		return new JSONObject().put("name", t.getTableName()).put("rows", rows);
	}

	private static JSONObject tables(List<DataTable> list) throws Exception {
		JSONArray results = new JSONArray();
		for (DataTable t : list) {
			results.put(table(t));
		}
		return new JSONObject().put("results", results);
	}

	// ---------- 底图更新 ----------

	/** 上传的SQLite底图（dbdata）替换其范围内的要素 */
	@POST
	@Path("mapData")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response updateMapData(@Multipart(value = "description", required = false) String description,
			@Multipart(value = "userId", required = false) String userId, List<Attachment> parts) {
		return on(ws -> {
			// success:true is sent only if updateMapData returns without throwing.
			new MapDataManager(ws).updateMapData(description, number(userId), parts, workDir());
			return Rest.json(new JSONObject().put("success", true), request);
		});
	}

	// ---------- 规划方案 ----------

	@GET
	@Path("plans")
	public Response getAllPlan(@QueryParam("pageSize") int pageSize, @QueryParam("pageIndex") int pageIndex) {
		// The service's virtual directory is passed so that PlanManager can build paths for the
		// plans.
		return on(ws -> Rest.json(new PlanManager(ws).getAllPlan(services.virtualDirectory(service()), pageSize, pageIndex), request));
	}

	/** 新建方案：rangeStr 为 xmin,ymin,xmax,ymax，方案数据库为 dbdata */
	@POST
	@Path("plans/add")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response addPlan(@Multipart(value = "planName", required = false) String planName,
			@Multipart(value = "description", required = false) String description,
			@Multipart(value = "submitUnit", required = false) String submitUnit,
			@Multipart(value = "rangeStr", required = false) String rangeStr, @Multipart(value = "creater", required = false) String creater,
			List<Attachment> parts) {
		return on(ws -> Rest.json(new PlanManager(ws).addPlan(planName, description, submitUnit, rangeStr, parts, workDir(), creater), request));
	}

	/** 审核通过：上传审完的方案数据库（dbdata） */
	@POST
	@Path("plans/{planId: \\d+}/approve")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response updatePlan(@PathParam("planId") long planId, List<Attachment> parts) {
		return on(ws -> Rest.json(new PlanManager(ws).updatePlan(planId, parts, workDir()), request));
	}

	@POST
	@Path("plans/{planId: \\d+}/audit")
	public Response addAuditRecord(@PathParam("planId") long planId, @FormParam("netName") String netName, @FormParam("dno") int dno,
			@FormParam("objId") long objId, @FormParam("message") String message) {
		return on(ws -> Rest.json(new PlanManager(ws).addAuditRecord(planId, netName, dno, objId, message), request));
	}

	@GET
	@Path("plans/{planId: \\d+}/audit")
	public Response getAuditRecord(@PathParam("planId") long planId, @QueryParam("netName") String netName,
			@QueryParam("dno") int dno, @QueryParam("objId") long objId) {
		return on(ws -> Rest.json(new PlanManager(ws).getAuditRecord(planId, netName, dno, objId), request));
	}

	/** 方案数据库的各类设备，results 为各表 */
	@GET
	@Path("plans/{planId: \\d+}/nets")
	public Response getAllNet(@PathParam("planId") long planId) {
		return on(ws -> {
			JSONObject r = new PlanManager(ws).getAllNet(planId);
			// PlanManager leaves DataTable objects in results, and each is replaced in place by
			// its JSON form. When there is no results array, the null check in the loop condition
			// skips the loop.
			JSONArray results = r.optJSONArray("results");
			for (int i = 0; results != null && i < results.length(); i++) {
				results.put(i, table((DataTable) results.get(i)));
			}
			return Rest.json(r, request);
		});
	}

	@GET
	@Path("plans/{planId: \\d+}/devices")
	public Response getDeviceInfo(@PathParam("planId") long planId) {
		return on(ws -> Rest.json(new PlanManager(ws).getDeviceInfo(planId), request));
	}

	@POST
	@Path("plans/{planId: \\d+}/back")
	public Response backPlan(@PathParam("planId") long planId) {
		return on(ws -> Rest.json(new PlanManager(ws).backPlan(planId), request));
	}

	@POST
	@Path("plans/{planId: \\d+}/archive")
	public Response planToArchive(@PathParam("planId") long planId) {
		return on(ws -> Rest.json(new PlanManager(ws).planToArchive(planId), request));
	}

	// ---------- 报表 ----------

	/**
	 * 报表配置 <home><configFile>Config.xml 的第 reportIndex 个报表，查询参数 args 取值 values（重复参数），
	 * 按模板写出 .xls
	 */
	@GET
	@Path("report")
	public Response report(@QueryParam("reportIndex") int reportIndex, @QueryParam("configFile") String configFile,
			@QueryParam("args") List<String> args, @QueryParam("values") List<String> values,
			@QueryParam("sheetName") @DefaultValue("") String sheetName) {
		return on(ws -> {
			// configFile is split on both "/" and "\" and rejected when any whole segment is "..".
			// "../a.xml" is rejected, while "a..b.xml" passes.
			if (configFile != null && Arrays.asList(configFile.split("[/\\\\]")).contains("..")) {
				throw new EcityException("Invalid configFile");
			}
			// services.home and configFile are joined by plain string concatenation, with no
			// separator added.
			ConfigParam param = ReportManager.getExportFilePath(reportIndex, services.home + configFile, args.toArray(new String[0]),
					values.toArray(new String[0]), true);
			// The file name chosen by ReportManager is placed in workDir/output.
			String target = output(param.fileName);
			ReportManager.exportXls(param.templateFilePath, param.dataSet, target, sheetName);
			return file(target);
		});
	}

	/** 查询结果写成Excel（.xlsx） */
	@GET
	@Path("{layerId: \\d+}/queryExcel")
	public Response queryExcel(@QueryParam("sheetName") String sheetName) {
		return on(ws -> {
			// nanoTime in the name keeps successive exports apart.
			String target = output("query_" + System.nanoTime() + ".xlsx");
			// The query runs on the workspace's GIS server with a QueryOption filled from the
			// request.
			Data2Excel.QueryResponse2Excel(target, sheetName, ws.getGisServer().query(option(new QueryOption())));
			return file(target);
		});
	}

	/** 工作目录 output 下的文件路径 */
	private String output(String name) {
		// mkdirs runs on each call, so the directory exists before anything is written.
		File dir = new File(workDir(), "output");
		dir.mkdirs();
		return new File(dir, name).getPath();
	}

	/** 生成的文件 */
	private static Response file(String path) throws Exception {
		// A null from fileResponse becomes an EcityException that names only the file, not its
		// directory.
		Response r = ResponseTool.fileResponse(path, new File(path).getName());
		if (r == null) {
			throw new EcityException("No file " + new File(path).getName());
		}
		return r;
	}
}
