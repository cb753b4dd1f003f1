/*
 * Maps each network check to a REST endpoint. on reads the service name, gets the check server
 * from that service's workspace, wraps the request parameters in Rest.Params and hands both to a
 * lambda that calls the matching check. Whatever the check returns is passed to Rest.bean inside
 * Rest.reply. Unlike MapServerResource, nothing is acquired or released: each request simply asks
 * the workspace for its check server.
 */
package com.zenbetia.server.rest;

import com.zenbetia.define.common.ConnectDegree;
import com.zenbetia.define.common.NET_DEEP;
import com.zenbetia.define.common.NET_DISTANCE;
import com.zenbetia.server.gisserver.IEcityNetCheckServer;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * 管网服务的数据检查 /rest/services/NetServer/{service}/check：工作空间的EcityNetCheckServer。
 * 参数为检查方法的参数名；geometry为检查范围，规则列表（listConnectDegree、horizontal_rules、vertical_rules、
 * deepRules）为JSON对象数组，键为规则类的字段名；airport_names、airport_gids、airport_gis_wheres为重复参数。
 */
@Path("/rest/services/NetServer/{service}/check")
public class NetCheckResource {

	private final ServiceRegistry services;

	@Context
	private HttpServletRequest request;

	@Context
	private UriInfo uri;

	public NetCheckResource(ServiceRegistry services) {
		this.services = services;
	}

	/**
	 * The return type is Object, so on can pass any check result to Rest.bean. It throws
	 * Exception, which covers checks that declare JSONException or a plain Exception.
	 */
	private interface CheckCall {
		Object call(IEcityNetCheckServer server, Rest.Params p) throws Exception;
	}

	/** 执行检查，结果NetCheckResponse由JSON提供者写出 */
	private Response on(CheckCall call) {
		String service = uri.getPathParameters().getFirst("service");
		// Both the check server and a new Rest.Params are obtained again for every request.
		return Rest.reply(services, request,
				() -> Rest.bean(call.call(services.workspace(service).getNetCheckServer(), new Rest.Params(Rest.params(request, uri)))));
	}

	@GET
	@Path("errorCheckTopo")
	public Response errorCheckTopo() {
		return on((s, p) -> s.errorCheckTopo(p.text("netTypeName"), p.text("operationType"), p.geometry("geometry")));
	}

	/** 修复拓扑错误：fix为补点的点类型dno，修复在后台线程中写入 */
	@POST
	@Path("errorFixTopo")
	public Response errorFixTopo() {
		// This is the only endpoint in this class mapped to POST rather than GET.
		return on((s, p) -> s.errorFixTopo(p.text("netTypeName"), p.geometry("geometry"), p.integer("fix")));
	}

	@GET
	@Path("errorCheckConnectDegree")
	public Response errorCheckConnectDegree() {
		return on((s, p) -> s.errorCheckConnectDegree(p.text("netName"), p.beans("listConnectDegree", ConnectDegree.class), p.text("where"),
				p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckVarMaterial")
	public Response errorCheckVarMaterial() {
		return on((s, p) -> s.errorCheckVarMaterial(p.text("netName"), p.integer("dno"), p.text("typeValue"), p.text("where"),
				p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckVarDiameter")
	public Response errorCheckVarDiameter() {
		return on((s, p) -> s.errorCheckVarDiameter(p.text("netName"), p.integer("dno"), p.text("typeValue"), p.text("where"),
				p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckValveCaliber")
	public Response errorCheckValveCaliber() {
		// The valve caliber check takes no typeValue, unlike the material and diameter checks
		// above.
		return on((s, p) -> s.errorCheckValveCaliber(p.text("netName"), p.integer("dno"), p.text("where"), p.geometry("geometry")));
	}

	@GET
	@Path("errorCheck3WayNormal")
	public Response errorCheck3WayNormal() {
		return on((s, p) -> s.errorCheck3WayNormal(p.text("netName"), p.integer("dno"), p.text("typeValue"), p.text("where"),
				p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckSinglePoint")
	public Response errorCheckSinglePoint() {
		return on((s, p) -> s.errorCheckSinglePoint(p.text("netName"), p.text("where"), p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckIsolateLine")
	public Response errorCheckIsolateLine() {
		// The isolated line check takes a dno and a geometry but no where clause.
		return on((s, p) -> s.errorCheckIsolateLine(p.text("netName"), p.integer("dno"), p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckOverlapPoint")
	public Response errorCheckOverlapPoint() {
		return on((s, p) -> s.errorCheckOverlapPoint(p.text("netName"), p.text("where"), p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckFieldNullValue")
	public Response errorCheckFieldNullValue() {
		// The two field checks use the snake_case keys net_type_name and field_name, not netName.
		return on((s, p) -> s.errorCheckFieldNullValue(p.text("net_type_name"), p.integer("dno"), p.text("field_name"), p.text("where"),
				p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckFieldUnique")
	public Response errorCheckFieldUnique() {
		return on((s, p) -> s.errorCheckFieldUnique(p.text("net_type_name"), p.integer("dno"), p.text("field_name"), p.text("where"),
				p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckCrossLine")
	public Response errorCheckCrossLine() {
		return on((s, p) -> s.errorCheckCrossLine(p.text("netName"), p.text("where"), p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckOverlapLine")
	public Response errorCheckOverlapLine() {
		return on((s, p) -> s.errorCheckOverlapLine(p.text("netName"), p.text("where"), p.geometry("geometry")));
	}

	@GET
	@Path("errorCheckCollision")
	public Response errorCheckCollision() {
		// Both rule lists are parsed into the same NET_DISTANCE class. airport_gids is read with
		// p.integers and the other two airport lists with p.texts.
		return on((s, p) -> s.errorCheckCollision(p.beans("horizontal_rules", NET_DISTANCE.class), p.beans("vertical_rules", NET_DISTANCE.class),
				p.texts("airport_names"), p.integers("airport_gids"), p.texts("airport_gis_wheres"), p.geometry("geometry"),
				p.text("collision_type")));
	}

	@GET
	@Path("errorCheckDeep")
	public Response errorCheckDeep() {
		// The filter key here is gisWhere rather than where, and gid is read as one integer.
		return on((s, p) -> s.errorCheckDeep(p.beans("deepRules", NET_DEEP.class), p.text("netName"), p.integer("gid"), p.text("gisWhere"),
				p.geometry("geometry")));
	}
}
