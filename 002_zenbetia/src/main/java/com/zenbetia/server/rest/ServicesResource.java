package com.zenbetia.server.rest;

import com.zenbetia.server.response.ResponseTool;
import com.zenbetia.server.response.html.ServiceHTML;

import java.io.File;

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
 * 服务目录 /rest/services，以及各服务输出目录下的文件 <虚拟目录>/output/<文件名>。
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
			String root = request.getContextPath() + "/rest/services/";
			JSONArray list = new JSONArray();
			StringBuilder body = new StringBuilder("<b>Services: </b><ul>");
			for (String name : services.items.keySet()) {
				for (String path : new String[] { services.workspaces.containsKey(name) ? "NetServer/" + name : null,
						services.managers.containsKey(name) || services.servers.containsKey(name) ? name + "/MapServer" : null }) {
					if (path != null) {
						list.put(new JSONObject().put("name", name).put("type", path.startsWith("NetServer/") ? "NetServer" : "MapServer"));
						body.append("<li><a href='" + root + path + "'>" + path + "</a></li>");
					}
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

	@GET
	@Path("{service}/output/{file}")
	public Response output(@PathParam("service") String service, @PathParam("file") String file) throws Exception {
		Response r = ResponseTool.fileResponse(services.workDir(service) + File.separator + "output" + File.separator + new File(file).getName(), file);
		return r != null ? r : Response.status(Response.Status.NOT_FOUND).build();
	}
}
