/*
 * Serves a network service over JAX-RS. Every endpoint looks up the service's workspace in
 * ServiceRegistry and parses the request parameters into Rest.Params. on passes the workspace's
 * GIS server to the lambda. onWorkspace passes the workspace itself, for analyses built on it and
 * for the net manager. Results go back through Rest.reply as JSON beans, ServerJSON text or a
 * success flag. The editing endpoints are POST, and no server is acquired or released.
 */
package com.zenbetia.server.rest;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.NetTopoQueryOption;
import com.zenbetia.define.server.option.OverLayQueryOption;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.SectionOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.ValveAreaOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.PipeGallery3DViewResponse;
import com.zenbetia.define.server.response.PipeGalleryTransectResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.analyse.SectionAnalysis;
import com.zenbetia.server.analyse.Tracking;
import com.zenbetia.server.analyse.pipegallery.Cross3D;
import com.zenbetia.server.analyse.pipegallery.Transect;
import com.zenbetia.server.analyse.pipegallery.Vsection;
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.server.response.html.Resource;
import com.zenbetia.server.response.json.ServerJSON;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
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

/**
 * 管网服务 /rest/services/NetServer/{service}：配置项dsnlogpsw打开的工作空间的EcityGisServer，
 * 以及工作空间的断面、追踪分析、管廊断面和三维，和管网管理（管长、角度）。参数为Option的字段名，或服务方法的参数名。
 */
@Path("/rest/services/NetServer/{service}")
public class NetServerResource {

	private final ServiceRegistry services;

	@Context
	private HttpServletRequest request;

	@Context
	private UriInfo uri;

	public NetServerResource(ServiceRegistry services) {
		this.services = services;
	}

	/**
	 * NetCall receives the GIS server and WorkspaceCall receives the workspace; both also get the
	 * parsed parameters, for values that are not Option fields.
	 */
	private interface NetCall {
		Response call(IEcityGisServer server, Rest.Params p) throws Exception;
	}

	private interface WorkspaceCall {
		Response call(IWorkspace workspace, Rest.Params p) throws Exception;
	}

	private Response on(NetCall call) {
		// on is onWorkspace plus getGisServer, so both paths share the same lookup of the service
		// and the same parameter parsing.
		return onWorkspace((w, p) -> call.call(w.getGisServer(), p));
	}

	private Response onWorkspace(WorkspaceCall call) {
		String service = uri.getPathParameters().getFirst("service");
		// Rest.Params is built for every request, even when the lambda uses only option().
		return Rest.reply(services, request, () -> call.call(services.workspace(service), new Rest.Params(Rest.params(request, uri))));
	}

	private <T> T option(T option) throws Exception {
		return Rest.option(option, request, uri);
	}

	@GET
	public Response mapService(@QueryParam("f") String f) {
		// Only f=json or f=pjson gives JSON; any other value, or no f at all, gives the HTML page.
		return on((s, p) -> "json".equals(f) || "pjson".equals(f) ? Rest.bean(s.mapService())
				: Rest.html(Resource.generateHTMLResult(request.getContextPath(), uri.getPathParameters().getFirst("service"), s.mapService())));
	}

	@GET
	@Path("{layerId: \\d+}")
	public Response layer(@PathParam("layerId") int layerId) {
		return on((s, p) -> Rest.bean(s.getLayer(layerId)));
	}

	@GET
	@Path("identify")
	public Response identify() {
		return on((s, p) -> Rest.json(ServerJSON.identify(s.identify(option(new IdentifyOption()))), request));
	}

	/** 按裁剪几何clipGeo裁剪的识别 */
	@GET
	@Path("clips")
	public Response clips() {
		// clipGeo is read from the parameters as raw text and passed alongside the IdentifyOption.
		return on((s, p) -> Rest.json(ServerJSON.identify(s.clips(option(new IdentifyOption()), p.text("clipGeo"))), request));
	}

	@GET
	@Path("find")
	public Response find() {
		return on((s, p) -> Rest.json(ServerJSON.find(s.find(option(new FindOption()))), request));
	}

	@GET
	@Path("metas")
	public Response metas() {
		return on((s, p) -> Rest.bean(s.getDbMetadata()));
	}

	@GET
	@Path("{layerId: \\d+}/query")
	public Response query() {
		return on((s, p) -> {
			QueryOption option = option(new QueryOption());
			// returnIdsOnly is tested before returnCountOnly, so it wins when both are set.
			if (option.returnIdsOnly) {
				return Rest.json(ServerJSON.queryIds(s.queryIds(option)), request);
			}
			// A count-only request still runs the full query, and queryCount turns the result into
			// the count.
			return Rest.json(option.returnCountOnly ? ServerJSON.queryCount(s.query(option)) : ServerJSON.query(s.query(option)), request);
		});
	}

	@GET
	@Path("{layerId: \\d+}/clip")
	public Response clip() {
		// This endpoint has no branch for IDs only or a count only; the clip result always goes
		// through ServerJSON.query.
		return on((s, p) -> Rest.json(ServerJSON.query(s.clip(option(new QueryOption()), p.text("clipGeo"))), request));
	}

	/** 多图层查询：listLayerId、listWhere、listOutFields、listOrderByFields 为重复参数 */
	@GET
	@Path("query")
	public Response listQuery() {
		return on((s, p) -> Rest.json(ServerJSON.find(s.query(option(new ListQueryOption()))), request));
	}

	@GET
	@Path("locDataQuery")
	public Response locDataQuery() {
		return on((s, p) -> Rest.json(ServerJSON.find(s.locDataQuery(option(new LocDataQueryOption()))), request));
	}

	@GET
	@Path("overlayQuery")
	public Response overlayQuery() {
		return on((s, p) -> Rest.json(ServerJSON.query(s.overlayQuery(option(new OverLayQueryOption()))), request));
	}

	@GET
	@Path("getTopo")
	public Response getTopo() {
		return on((s, p) -> Rest.json(ServerJSON.identify(s.getTopo(option(new NetTopoQueryOption()))), request));
	}

	@GET
	@Path("statisticNet")
	public Response statisticNet() {
		// The network statistics here take type, where and strGeometry as separate text
		// parameters.
		return on((s, p) -> Rest.bean(s.statisticNet(p.text("type"), p.text("where"), p.text("strGeometry"))));
	}

	@GET
	@Path("accident")
	public Response accident() {
		return on((s, p) -> Rest.bean(s.accident(option(new AccidentOption()))));
	}

	@GET
	@Path("valveArea")
	public Response valveArea() {
		return on((s, p) -> Rest.bean(s.valveArea(option(new ValveAreaOption()))));
	}

	@GET
	@Path("transect")
	public Response transect() {
		return on((s, p) -> Rest.bean(s.transect(option(new TransectOption()))));
	}

	@GET
	@Path("aLongLineQuery")
	public Response aLongLineQuery() {
		return on((s, p) -> Rest.json(ServerJSON.identify(s.aLongLineQuery(option(new AlongLineQueryOption()))), request));
	}

	/** 两个节点之间的纵断面 */
	@GET
	@Path("section")
	public Response section() {
		// A new SectionAnalysis is built on the workspace for each request.
		return onWorkspace((w, p) -> Rest.bean(new SectionAnalysis(w).section(option(new SectionOption()))));
	}

	@GET
	@Path("tracking")
	public Response tracking() {
		// layerId, oid and track_or_focus are read as integers and distance as a decimal. The
		// result is written the same way as an identify result.
		return onWorkspace((w, p) -> Rest.json(ServerJSON.identify(new Tracking(w).search(p.integer("layerId"), p.integer("oid"),
				p.integer("track_or_focus"), p.decimal("distance"))), request));
	}

	/** 管廊横断面：geometry1、geometry2为两端点 */
	@GET
	@Path("pipeGalleryTransect")
	public Response pipeGalleryTransect() {
		return onWorkspace((w, p) -> {
			PipeGalleryTransectResponse r = new PipeGalleryTransectResponse();
			// The transect result goes into a new PipeGalleryTransectResponse, and the vertical
			// section below uses the same response type.
			r.result = new Transect(w).transectAnalyse(option(new PipeGalleryTransectOption()));
			return Rest.bean(r);
		});
	}

	/** 管廊纵断面：geometry1为沿管廊的线，geometry2为横切线 */
	@GET
	@Path("pipeGalleryVsection")
	public Response pipeGalleryVsection() {
		return onWorkspace((w, p) -> {
			PipeGalleryTransectResponse r = new PipeGalleryTransectResponse();
			// The option type and response type are the same as for the transect; only the
			// analysis class differs.
			r.result = new Vsection(w).transectAnalyse(option(new PipeGalleryTransectOption()));
			return Rest.bean(r);
		});
	}

	/** 管廊三维：geometry1为范围，文件写入服务的output目录；Analyse3D返回的不是文件路径时为错误信息 */
	@GET
	@Path("pipeGallery3DView")
	public Response pipeGallery3DView() {
		return onWorkspace((w, p) -> {
			String service = uri.getPathParameters().getFirst("service");
			// The same dir string is passed to Analyse3D and used in the prefix test below. A good
			// result must therefore start with exactly this text, then a separator and the file
			// name.
			String dir = services.workDir(service) + File.separator + "output";
			// mkdirs does nothing when the directory exists, so it can run on every request.
			new File(dir).mkdirs();
			String path = new Cross3D(w).Analyse3D(option(new PipeGalleryTransectOption()), dir);
			if (!path.startsWith(dir)) {
				throw new EcityException(path);
			}
			PipeGallery3DViewResponse r = new PipeGallery3DViewResponse();
			// Only the file name is kept. The href is the virtual directory, then /output/, then
			// that name.
			r.href = services.virtualDirectory(service) + "/output/" + new File(path).getName();
			return Rest.bean(r);
		});
	}

	@GET
	@Path("polymerizationAnalysis")
	public Response polymerizationAnalysis() {
		// This result is turned into JSON by its own toJSONObject, not by ServerJSON.
		return on((s, p) -> Rest.json(s.polymerizationAnalysis(p.integer("layerId"), p.text("where"), p.decimal("disLimit"),
				p.text("groupField"), p.geometry("geometry")).toJSONObject(), request));
	}

	@POST
	@Path("{layerId: \\d+}/applyEdits")
	public Response applyEdits() {
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.applyEditsOfLayer(option(new applyEditsOption()))), request));
	}

	@POST
	@Path("addPointOnLine")
	public Response addPointOnLine() {
		// The point arrives as a feature string and the line as a layer and an ID. The edit result
		// is written the same way as applyEdits.
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.addPointOnLine(p.integer("pointLayerId"), p.text("pointFeatureStr"),
				p.integer("lineLayerId"), p.integer("lineId"))), request));
	}

	@POST
	@Path("addTwoPointOnLine")
	public Response addTwoPointOnLine() {
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.addTwoPointOnLine(p.integer("fromPointLayerId"),
				p.text("fromPointFeatureStr"), p.integer("toPointLayerId"), p.text("toPointFeatureStr"), p.integer("lineLayerId"),
				p.integer("lineId"))), request));
	}

	/** 一串管网：point为n+1个点、line为n条线的JSON */
	@POST
	@Path("addNets")
	public Response addNets() {
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.addNets(p.text("point"), p.text("line"))), request));
	}

	@POST
	@Path("updateAtt")
	public Response updateAtt() {
		return on((s, p) -> {
			// updateAtt returns nothing that is used here. The answer is true whenever the call
			// returns without throwing; move, mergePoint, updatePointType and replaceAtt below
			// follow the same pattern.
			s.updateAtt(p.text("strAttributes"), p.integer("layerId"), p.integer("objectId"));
			return Rest.success(true, request);
		});
	}

	@POST
	@Path("move")
	public Response move() {
		return on((s, p) -> {
			// Keys match exactly as written, including the capital M in geoMetry.
			s.move(p.text("geoMetry"), p.integer("layerId"), p.integer("objectId"), p.text("sdcoon"), p.text("zdcoon"),
					p.integer("pointDirection"));
			return Rest.success(true, request);
		});
	}

	@POST
	@Path("delete")
	public Response delete() {
		// objectIds is passed as one text value, not as a repeated parameter.
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.delete(p.integer("layerId"), p.text("objectIds"),
				p.integer("pointDeleteMode"))), request));
	}

	@POST
	@Path("deleteBySelectRows")
	public Response deleteBySelectRows() {
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.deleteBySelectRows(p.text("layerIds"), p.text("strGeometry"),
				p.text("whereClause"))), request));
	}

	@POST
	@Path("mergePoint")
	public Response mergePoint() {
		return on((s, p) -> {
			// The key for the second argument is formObjectId as written, next to fromLayerId.
			s.mergePoint(p.integer("fromLayerId"), p.integer("formObjectId"), p.integer("toLayerId"), p.integer("toObjectId"),
					p.text("fromLineSec"), p.text("toLineSec"), p.text("lvalue"));
			return Rest.success(true, request);
		});
	}

	@POST
	@Path("updatePointType")
	public Response updatePointType() {
		return on((s, p) -> {
			// objectIds, strGeometry and whereClause are all passed through as text together with
			// newDno.
			s.updatePointType(p.integer("layerId"), p.text("objectIds"), p.text("strGeometry"), p.text("whereClause"), p.integer("newDno"));
			return Rest.success(true, request);
		});
	}

	@POST
	@Path("replaceAtt")
	public Response replaceAtt() {
		return on((s, p) -> {
			s.replaceAtt(p.integer("layerId"), p.text("objectIds"), p.text("strGeometry"), p.text("whereClause"), p.text("fieldNames"),
					p.text("fieldValues"));
			return Rest.success(true, request);
		});
	}

	/** 重算管网netName的管长 */
	@POST
	@Path("updatePipeLength")
	public Response updatePipeLength() {
		return onWorkspace((w, p) -> {
			// The net manager for netName is fetched from the workspace on each call, and
			// updatePipeLength takes no other parameters.
			w.getNetManager(p.text("netName")).updatePipeLength();
			return Rest.success(true, request);
		});
	}

	/** 重算管网netName中一个节点（dno、gid）的夹角 */
	@POST
	@Path("updateNodAngle")
	public Response updateNodAngle() {
		return onWorkspace((w, p) -> {
			// gid is read with p.number, while dno is read with p.integer.
			w.getNetManager(p.text("netName")).updateNodAngle(p.integer("dno"), p.number("gid"));
			return Rest.success(true, request);
		});
	}

	@POST
	@Path("updateAllNodAngle")
	public Response updateAllNodAngle() {
		return onWorkspace((w, p) -> {
			w.getNetManager(p.text("netName")).updateAllNodAngle();
			return Rest.success(true, request);
		});
	}

	/** 历史要素：makeFeature2Old、oldFeatureUndo、deleteOldFeature，参数layerId和gids */
	@POST
	@Path("makeFeature2Old")
	public Response makeFeature2Old() {
		// Here the server's return value becomes the success flag, unlike updateAtt and the
		// similar endpoints, which always answer true.
		return on((s, p) -> Rest.success(s.makeFeature2Old(p.integer("layerId"), p.text("gids")), request));
	}

	@POST
	@Path("oldFeatureUndo")
	public Response oldFeatureUndo() {
		return on((s, p) -> Rest.success(s.oldFeatureUndo(p.integer("layerId"), p.text("gids")), request));
	}

	@POST
	@Path("deleteOldFeature")
	public Response deleteOldFeature() {
		return on((s, p) -> Rest.success(s.deleteOldFeature(p.integer("layerId"), p.text("gids")), request));
	}

	@GET
	@Path("{layerId: \\d+}/queryOld")
	public Response queryOld() {
		return on((s, p) -> {
			QueryOption option = option(new QueryOption());
			// There is no count-only branch: returnIdsOnly selects the list of old IDs, and
			// otherwise the old features are returned.
			return Rest.json(option.returnIdsOnly ? ServerJSON.queryIds(s.queryOldIds(option)) : ServerJSON.query(s.queryOldFeature(option)),
					request);
		});
	}

	@GET
	@Path("{layerId: \\d+}/{objectId: \\d+}/attachments")
	public Response attachments() {
		return on((s, p) -> Rest.json(ServerJSON.jsonAttachmentInfo(request, s.attachmentsInfo(option(new AttachmentOption()))), request));
	}

	/** 上传附件：multipart表单，文件部分之外的各部分为参数；enumAttachmentDbType为4时文件存入MongoDB */
	@POST
	@Path("{layerId: \\d+}/{objectId: \\d+}/addAttachment")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response addAttachment(List<Attachment> parts) {
		// upload runs inside the lambda, so the workspace has already been resolved before the
		// parts are processed.
		return on((s, p) -> Rest.json(ServerJSON.jsonAttachmentEdit(s.addAttachment(upload(parts))), request));
	}

	@POST
	@Path("{layerId: \\d+}/{objectId: \\d+}/updateAttachment")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response updateAttachment(List<Attachment> parts) {
		return on((s, p) -> Rest.json(ServerJSON.jsonAttachmentEdit(s.updateAttachment(upload(parts))), request));
	}

	@POST
	@Path("{layerId: \\d+}/{objectId: \\d+}/deleteAttachments")
	public Response deleteAttachments() {
		return on((s, p) -> Rest.json(ServerJSON.jsonAttachmentEdit(s.deleteAttachment(option(new AttachmentOption()))), request));
	}

	private AttachmentOption upload(List<Attachment> parts) throws Exception {
		// Combines the parts with the query and path parameters, the service's work directory and
		// the registry's mongo value into one AttachmentOption.
		return Rest.attachmentOption(parts, Rest.params(request, uri), services.workDir(uri.getPathParameters().getFirst("service")),
				services.mongo);
	}
}
