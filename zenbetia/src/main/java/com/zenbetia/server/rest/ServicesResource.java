/*
 * Serves the service directory, files under each service's output directory and MongoDB
 * attachments. directory() walks the registry's items and lists each one once per role it has, as
 * HTML unless f is json or pjson. output() maps a URL path onto the service's work/output
 * directory, and mongodb() streams a GridFS file stored by Rest.attachmentOption.
 */
package com.zenbetia.server.rest;

import com.zenbetia.exception.EcityException;
import com.zenbetia.mongodb.DBCollection.bean.GridFileEntry;
import com.zenbetia.server.response.ResponseTool;
import com.zenbetia.server.response.html.ServiceHTML;

import java.io.File;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * 服务目录 /rest/services，各服务输出目录下的文件 <虚拟目录>/output/<文件路径>，以及MongoDB中的附件文件 /mongodb/<文件名>。
 */
@Path("/")
public class ServicesResource {

	private final ServiceRegistry services;

	@Context
	private HttpServletRequest request;

	public ServicesResource(ServiceRegistry services) {
		this.services = services;
	}

	/** 服务列表：地图服务为 {name}/MapServer，管网服务为 NetServer/{name} */
	@GET
	@Path("rest/services")
	public Response directory(@QueryParam("f") String f) {
		return Rest.reply(services, request, () -> {
			JSONArray list = new JSONArray();
			StringBuilder body = new StringBuilder("<b>Services: </b><ul>");
			// An item with both a map server and a workspace appears twice, once as MapServer and
			// once as NetServer; items with neither are left out.
			for (String name : services.items.keySet()) {
				if (services.managers.containsKey(name) || services.servers.containsKey(name)) {
					entry(list, body, name, "MapServer", name + "/MapServer");
				}
				if (services.workspaces.containsKey(name)) {
					entry(list, body, name, "NetServer", "NetServer/" + name);
				}
			}
			if ("json".equals(f) || "pjson".equals(f)) {
				return Rest.json(new JSONObject().put("services", list), request);
			}
			ServiceHTML html = new ServiceHTML();
			html.setContextRoot(request.getContextPath());
			html.setTitle("Services");
			html.setHeader("Services");
			html.setRestBody(body.append("</ul>").toString());
			return Rest.html(html.toString());
		});
	}

	private void entry(JSONArray list, StringBuilder body, String name, String type, String path) throws Exception {
		list.put(new JSONObject().put("name", name).put("type", type));
		// The link starts with the request's context path so it follows the servlet's mount point.
		body.append("<li><a href='" + request.getContextPath() + "/rest/services/" + path + "'>" + path + "</a></li>");
	}

	/** output 及其下各目录中的文件（如导出的 exportcad/<目录>/<文件>），不出 output 之外 */
	@GET
	@Path("{service}/output/{file: .+}")
	public Response output(@PathParam("service") String service, @PathParam("file") String file) throws Exception {
		// Not wrapped in Rest.reply, so an exception here leaves the method instead of becoming
		// error JSON.
		File output = new File(services.workDir(service), "output");
		File f = new File(output, file);
		// Canonical paths resolve .. and symbolic links; the file is served only if it lies
		// strictly below output, so a path such as ../x or output itself gives 404, as does a null
		// from fileResponse.
		Response r = f.getCanonicalPath().startsWith(output.getCanonicalPath() + File.separator) ? ResponseTool.fileResponse(f.getPath(), f.getName()) : null;
		return r != null ? r : Response.status(Response.Status.NOT_FOUND).build();
	}

	/** MongoDB附件的转发地址（HttpServletUtil.getMongodbClientUrl）：从GridFS读出文件 */
	@GET
	@Path("mongodb/{filename}")
	public Response mongodb(@PathParam("filename") String filename) {
		return Rest.reply(services, request, () -> {
			if (services.mongo == null) {
				throw new EcityException("No MongoDB configured (conf/MongoDB.properties)");
			}
			GridFileEntry file = services.mongo.getDBFileClass(Rest.MONGODB_FILES).findOneFile(filename);
			// An unknown name gives 404, while a missing MongoDB configuration is an
			// EcityException answered as error JSON.
			if (file == null) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			// The type is guessed from the entry's filename extension, falling back to
			// application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getFilename());
			return Response.ok(file.getIsrteam(), type != null ? type : "application/octet-stream").build();
		});
	}
}
