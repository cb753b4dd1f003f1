/*
 * Serves a map service over JAX-RS. Each endpoint builds an Option from the request, runs it
 * against a GisServer taken from ServiceRegistry, and turns the result into a JSON bean, JSON
 * text, HTML, an image or a file response. Every endpoint goes through on, which gets a server for
 * the path's service name, runs the lambda inside Rest.reply and gives the server back in a
 * finally block. The lambdas read the injected request and UriInfo, so on, option and upload are
 * only meaningful while a request is being served.
 */
package com.zenbetia.server.rest;

import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.PipeGallery3DViewOption;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.GisServer;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.response.ResponseTool;
import com.zenbetia.server.response.html.Resource;
import com.zenbetia.server.response.json.ServerJSON;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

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
import org.codehaus.jettison.json.JSONArray;

/**
 * 地图服务 /rest/services/{service}/MapServer：ArcGisServer服务池、MapGisServer、OpenGisServer和TileServer。
 * 每个方法把参数填入Option，调用服务，选择应答。
 */
@Path("/rest/services/{service}/MapServer")
public class MapServerResource {

	/**
	 * The shared registry supplies servers by service name, and also each service's work
	 * directory, its virtual directory and the mongo value used for attachment uploads.
	 */
	private final ServiceRegistry services;

	@Context
	private HttpServletRequest request;

	@Context
	private UriInfo uri;

	public MapServerResource(ServiceRegistry services) {
		this.services = services;
	}

	/**
	 * This is the lambda type for on. It may throw any exception, and what happens to that
	 * exception is left to Rest.reply.
	 */
	private interface GisCall {
		Response call(GisServer server) throws Exception;
	}

	/** 取服务（服务池为空闲实例），执行，归还 */
	private Response on(GisCall call) {
		// The service name is read once and captured, so acquire and release always use the same
		// name.
		String service = uri.getPathParameters().getFirst("service");
		return Rest.reply(services, request, () -> {
			GisServer server = services.acquire(service);
			try {
				return call.call(server);
			} finally {
				// This runs even when the call throws, so a failed request still returns its
				// server. The response has already been built inside the try, before the release.
				services.release(service, server);
			}
		});
	}

	/**
	 * Delegates to Rest.option with the current request and URI. The generic type lets a caller
	 * write option(new QueryOption()) and get a QueryOption back.
	 */
	private <T> T option(T option) throws Exception {
		return Rest.option(option, request, uri);
	}

	@GET
	public Response mapService(@QueryParam("f") String f) {
		// Only f=json or f=pjson returns the JSON bean. Any other value, including a missing f,
		// renders the HTML service page.
		return on(s -> "json".equals(f) || "pjson".equals(f) ? Rest.bean(s.mapService())
				: Rest.html(Resource.generateHTMLResult(request.getContextPath(), uri.getPathParameters().getFirst("service"), s.mapService())));
	}

	@GET
	@Path("{layerId: \\d+}")
	public Response layer(@PathParam("layerId") int layerId) {
		return on(s -> Rest.bean(s.getLayer(layerId)));
	}

	@GET
	@Path("legend")
	public Response legend() {
		return on(s -> Rest.bean(s.legend()));
	}

	/** f=image 时返回图片本身，否则返回含href的JSON；只给出图片数据的服务，图片写入输出目录，href为其地址 */
	@GET
	@Path("export")
	public Response export(@QueryParam("f") String f) {
		return on(s -> {
			// option.format is used twice below: once for the extension of the output file and
			// once for the image media type.
			ExportOption option = option(new ExportOption());
			ExportResponse r = s.export(option);
			// A file is written only for a request that is not f=image and whose result has bytes
			// but no href. If the service already gave an href, the result is returned as it is.
			if (!"image".equals(f) && r != null && r.href == null && r.data != null) {
				String service = uri.getPathParameters().getFirst("service");
				// A random UUID in the name keeps exports that run at the same time from
				// overwriting each other in the shared output directory.
				String name = UUID.randomUUID() + "." + ServerBaseUtil.getFileExt(option.format);
				// createDirectories does nothing when the directory already exists, so it can run
				// on every export.
				Files.createDirectories(Paths.get(services.workDir(service), "output"));
				Files.write(Paths.get(services.workDir(service), "output", name), r.data);
				// The href matches where the bytes were written: the virtual directory, then
				// /output/, then the file name.
				r.href = services.virtualDirectory(service) + "/output/" + name;
			}
			// For f=image the bytes held in memory come first. The file at filePath is read from
			// disk only when data is null.
			return "image".equals(f) ? Rest.image(r.data != null ? r.data : Files.readAllBytes(Paths.get(r.filePath)), option.format)
					: Rest.bean(r);
		});
	}

	@GET
	@Path("identify")
	public Response identify() {
		return on(s -> Rest.json(ServerJSON.identify(s.identify(option(new IdentifyOption()))), request));
	}

	@GET
	@Path("find")
	public Response find() {
		return on(s -> Rest.json(ServerJSON.find(s.find(option(new FindOption()))), request));
	}

	@GET
	@Path("{layerId: \\d+}/query")
	public Response query() {
		return on(s -> {
			QueryOption option = option(new QueryOption());
			// returnIdsOnly is checked first, so when both flags are set the ID list is returned
			// rather than the count.
			if (option.returnIdsOnly) {
				return Rest.json(ServerJSON.queryIds(s.queryIds(option)), request);
			}
			// A count-only request still runs the full query, and ServerJSON.queryCount turns its
			// result into the count.
			return Rest.json(option.returnCountOnly ? ServerJSON.queryCount(s.query(option)) : ServerJSON.query(s.query(option)), request);
		});
	}

	/** 多图层查询：listLayerId、listWhere、listOutFields、listOrderByFields 为重复参数 */
	@GET
	@Path("query")
	public Response listQuery() {
		// The result for several layers is written with ServerJSON.find, the same writer that find
		// and locDataQuery use.
		return on(s -> Rest.json(ServerJSON.find(s.query(option(new ListQueryOption()))), request));
	}

	@GET
	@Path("locDataQuery")
	public Response locDataQuery() {
		return on(s -> Rest.json(ServerJSON.find(s.locDataQuery(option(new LocDataQueryOption()))), request));
	}

	@GET
	@Path("metas")
	public Response metas() {
		return on(s -> Rest.bean(s.getDbMetadata()));
	}

	@GET
	@Path("statisticAllNet")
	public Response statisticAllNet() {
		return on(s -> Rest.bean(s.statisticAllNet()));
	}

	@GET
	@Path("statisticNet")
	public Response statisticNet(@QueryParam("tabName") String tabName) {
		return on(s -> Rest.bean(s.statisticNet(tabName)));
	}

	@GET
	@Path("accident")
	public Response accident() {
		return on(s -> Rest.bean(s.accident(option(new AccidentOption()))));
	}

	@GET
	@Path("transect")
	public Response transect() {
		return on(s -> Rest.bean(s.transect(option(new TransectOption()))));
	}

	@GET
	@Path("aLongLineQuery")
	public Response aLongLineQuery() {
		return on(s -> Rest.json(ServerJSON.identify(s.aLongLineQuery(option(new AlongLineQueryOption()))), request));
	}

	@GET
	@Path("checkConnection")
	public Response checkConnection() {
		// The boolean result is sent as the plain text true or false.
		return on(s -> ResponseTool.strResponse(String.valueOf(s.checkConnection())));
	}

	/** 打印的图件文件；服务没有写出文件时为错误应答 */
	@GET
	@Path("print")
	public Response print() {
		return on(s -> {
			String path = s.print(option(new PrintOption()));
			// A null path and a null result from fileResponse both lead to the exception below.
			// The download name is the last element of the path.
			Response r = path == null ? null : ResponseTool.fileResponse(path, new File(path).getName());
			if (r == null) {
				throw new EcityException("No file printed");
			}
			return r;
		});
	}

	/** 模板中的文本项，JSON数组 */
	@GET
	@Path("printTemplateInfo")
	public Response printTemplateInfo(@QueryParam("templateName") String templateName) {
		// The value from getPrintTemplateInfo is wrapped in a JSONArray and sent as its text.
		return on(s -> ResponseTool.strResponse(new JSONArray(s.getPrintTemplateInfo(templateName)).toString()));
	}

	@POST
	@Path("{layerId: \\d+}/applyEdits")
	public Response applyEdits() {
		return on(s -> Rest.json(ServerJSON.jsonApplyEdits(s.applyEditsOfLayer(option(new applyEditsOption()))), request));
	}

	@GET
	@Path("{layerId: \\d+}/{objectId: \\d+}/attachments")
	public Response attachments() {
		return on(s -> Rest.json(ServerJSON.jsonAttachmentInfo(request, s.attachmentsInfo(option(new AttachmentOption()))), request));
	}

	/** 上传附件：multipart表单，文件部分之外的各部分为参数 */
	@POST
	@Path("{layerId: \\d+}/{objectId: \\d+}/addAttachment")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response addAttachment(List<Attachment> parts) {
		// upload runs inside the lambda, after the server has been acquired, so the server stays
		// held while the parts are processed.
		return on(s -> Rest.json(ServerJSON.jsonAttachmentEdit(s.addAttachment(upload(parts))), request));
	}

	@POST
	@Path("{layerId: \\d+}/{objectId: \\d+}/updateAttachment")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response updateAttachment(List<Attachment> parts) {
		return on(s -> Rest.json(ServerJSON.jsonAttachmentEdit(s.updateAttachment(upload(parts))), request));
	}

	@POST
	@Path("{layerId: \\d+}/{objectId: \\d+}/deleteAttachments")
	public Response deleteAttachments() {
		return on(s -> Rest.json(ServerJSON.jsonAttachmentEdit(s.deleteAttachment(option(new AttachmentOption()))), request));
	}

	private AttachmentOption upload(List<Attachment> parts) throws Exception {
		// Combines the multipart parts with the query and path parameters, the service's work
		// directory and the registry's mongo value into one AttachmentOption.
		return Rest.attachmentOption(parts, Rest.params(request, uri), services.workDir(uri.getPathParameters().getFirst("service")),
				services.mongo);
	}

	@GET
	@Path("exportData")
	public Response exportData() {
		return on(s -> Rest.bean(s.exportData(option(new ExportDataOption()))));
	}

	@GET
	@Path("pipeGalleryTransect")
	public Response pipeGalleryTransect() {
		return on(s -> Rest.bean(s.pipeGalleryTransect(option(new PipeGalleryTransectOption()))));
	}

	@GET
	@Path("pipeGallery3DView")
	public Response pipeGallery3DView() {
		return on(s -> Rest.bean(s.pipeGallery3DView(option(new PipeGallery3DViewOption()))));
	}

	@GET
	@Path("tile/{level}/{row}/{col}")
	public Response tile(@PathParam("level") int level, @PathParam("row") int row, @PathParam("col") int col) {
		// The image media type comes from the tile format in the service metadata, and
		// GetMetadataInfo is called for every tile.
		return on(s -> Rest.image(s.getMapTile(level, row, col), s.GetMetadataInfo().tileInfo.format));
	}
}
