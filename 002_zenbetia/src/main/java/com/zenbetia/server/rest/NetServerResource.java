package com.zenbetia.server.rest;

import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.server.response.html.Resource;
import com.zenbetia.server.response.json.ServerJSON;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * 管网服务 /rest/services/NetServer/{service}：配置项dsnlogpsw打开的工作空间的EcityGisServer。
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

	private interface NetCall {
		Response call(IEcityGisServer server) throws Exception;
	}

	private Response on(NetCall call) {
		String service = uri.getPathParameters().getFirst("service");
		return Rest.reply(services, request, () -> call.call(services.workspace(service).getGisServer()));
	}

	private <T> T option(T option) throws Exception {
		return Rest.option(option, request, uri);
	}

	@GET
	public Response mapService(@QueryParam("f") String f) {
		return on(s -> "json".equals(f) || "pjson".equals(f) ? Rest.bean(s.mapService())
				: Rest.html(Resource.generateHTMLResult(request.getContextPath(), uri.getPathParameters().getFirst("service"), s.mapService())));
	}

	@GET
	@Path("{layerId: \\d+}")
	public Response layer(@PathParam("layerId") int layerId) {
		return on(s -> Rest.bean(s.getLayer(layerId)));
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
	@Path("metas")
	public Response metas() {
		return on(s -> Rest.bean(s.getDbMetadata()));
	}

	@GET
	@Path("{layerId: \\d+}/query")
	public Response query() {
		return on(s -> {
			QueryOption option = option(new QueryOption());
			if (option.returnIdsOnly) {
				return Rest.json(ServerJSON.queryIds(s.queryIds(option)), request);
			}
			return Rest.json(option.returnCountOnly ? ServerJSON.queryCount(s.query(option)) : ServerJSON.query(s.query(option)), request);
		});
	}
}
