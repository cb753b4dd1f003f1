/*
 * Exposes table operations of a net service's workspace over REST. Every endpoint goes through
 * on(), which resolves the {service} path parameter to a workspace through ServiceRegistry, takes
 * its table server and runs the endpoint's lambda inside Rest.reply, so any exception becomes a
 * logged error JSON. Each lambda reads plain arguments from a Rest.Params built from query, form
 * and path parameters, or fills a whole option object through option(). Results are converted by
 * ServerJSON or answered as {"success":true}.
 */
package com.zenbetia.server.rest;

import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.server.response.json.ServerJSON;
import com.zenbetia.server.tableserver.IEcityTableServer;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * 管网服务的属性表 /rest/services/NetServer/{service}/table：工作空间的EcityTableServer，表名为路径参数tablename。
 * 表记录规则（插入、更新规则）在applyEdits中执行。
 */
@Path("/rest/services/NetServer/{service}/table")
public class NetTableResource {

	private final ServiceRegistry services;

	@Context
	private HttpServletRequest request;

	@Context
	private UriInfo uri;

	public NetTableResource(ServiceRegistry services) {
		this.services = services;
	}

	/**
	 * One endpoint's work, given the table server and the request's parameters; it may throw,
	 * because on() runs it inside Rest.reply.
	 */
	private interface TableCall {
		Response call(IEcityTableServer server, Rest.Params p) throws Exception;
	}

	private Response on(TableCall call) {
		String service = uri.getPathParameters().getFirst("service");
		// The workspace lookup runs inside the reply lambda, so an unknown service name raises
		// EcityException("No net service ...") and is answered as error JSON instead of escaping.
		return Rest.reply(services, request,
				() -> call.call(services.workspace(service).getTableServer(), new Rest.Params(Rest.params(request, uri))));
	}

	private <T> T option(T option) throws Exception {
		return Rest.option(option, request, uri);
	}

	@GET
	@Path("{tablename}/query")
	public Response query() {
		return on((s, p) -> {
			QueryOption option = option(new QueryOption());
			// returnIdsOnly is checked first, so when both it and returnCountOnly are true only
			// the ids are returned.
			if (option.returnIdsOnly) {
				return Rest.json(ServerJSON.queryIds(s.queryIds(option)), request);
			}
			return Rest.json(option.returnCountOnly ? ServerJSON.queryCount(s.query(option)) : ServerJSON.query(s.query(option)), request);
		});
	}

	@POST
	@Path("{tablename}/applyEdits")
	public Response applyEdits() {
		return on((s, p) -> Rest.json(ServerJSON.jsonApplyEdits(s.applyEditsOfLayer(option(new applyEditsOption()))), request));
	}

	@POST
	@Path("{tablename}/deleteBySelectRows")
	public Response deleteBySelectRows() {
		return on((s, p) -> {
			// tablename comes from the URL path segment, because Rest.params adds path parameters
			// to the request parameters.
			s.deleteBySelectRows(p.text("tablename"), p.text("where"));
			return Rest.success(true, request);
		});
	}

	/** 按oids或where，把attnames各字段替换为attvalue的各值（逗号分隔） */
	@POST
	@Path("{tablename}/replaceAtt")
	public Response replaceAtt() {
		return on((s, p) -> {
			s.replaceAtt(p.text("tablename"), p.text("oids"), p.text("where"), p.text("attnames"), p.text("attvalue"));
			return Rest.success(true, request);
		});
	}

	/** 表值函数的查询：params 见 Rest.Params.produceParams */
	@GET
	@Path("functionQuery")
	public Response functionQuery() {
		// This route and procedureQuery have no {tablename} segment, so the function name, output
		// fields and the JSON parameter array all come from request parameters.
		return on((s, p) -> Rest.json(ServerJSON.query(s.functionQuery(p.text("functionName"), p.text("outFields"),
				p.produceParams("params"))), request));
	}

	@GET
	@Path("procedureQuery")
	public Response procedureQuery() {
		return on((s, p) -> Rest.json(ServerJSON.query(s.procedureQuery(p.text("procedureName"), p.text("outFields"),
				p.produceParams("params"))), request));
	}
}
