/*
 * Holds what start-up created, keyed by service name, and hands it to the REST resources. Map
 * servers come either from a pool in managers, whose instances are acquired and released per
 * request, or from servers as shared single instances; net services are looked up in workspaces.
 * The maps are linked, so iteration follows Map.Config order.
 */
package com.zenbetia.server.rest;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.map.MapItem;
import com.zenbetia.mongodb.IMongodbWorkSpace;
import com.zenbetia.se.core.Logger;
import com.zenbetia.server.GisServer;
import com.zenbetia.server.GisServerManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 启动创建的服务，按服务名（Map.Config中MapItem的name）登记，供各REST资源使用：
 * ArcGIS文档为服务池，MapGIS、OpenGIS和切片服务为单个服务，配置了dsnlogpsw的为JDBC工作空间。
 */
public class ServiceRegistry {

	/** 服务目录，以分隔符结尾 */
	public final String home;

	/** 对外地址，如 http://127.0.0.1:8090 */
	public final String baseUrl;

	/** 服务日志 */
	public final Logger logger;

	/** 启用的配置项 */
	public final Map<String, MapItem> items = new LinkedHashMap<String, MapItem>();

	/** .mxd/.msd 文档的ArcGisServer服务池 */
	public final Map<String, GisServerManager> managers = new LinkedHashMap<String, GisServerManager>();

	/** MapGisServer、OpenGisServer、TileServer */
	public final Map<String, GisServer> servers = new LinkedHashMap<String, GisServer>();

	/** dsnlogpsw 打开的工作空间（管网服务） */
	public final Map<String, IWorkspace> workspaces = new LinkedHashMap<String, IWorkspace>();

	/** conf/MongoDB.properties 给出的MongoDB，存放enumAttachmentDbType为4的附件文件；未配置时为null */
	public IMongodbWorkSpace mongo;

	public ServiceRegistry(String home, String baseUrl, Logger logger) {
		this.home = home;
		this.baseUrl = baseUrl;
		this.logger = logger;
	}

	/** 服务的工作目录：<home>work/<服务名>，其下有 cache 和 output */
	public String workDir(String service) {
		// Example: service water gives <home>work/water.
		return home + "work" + File.separator + service;
	}

	/** 输出文件的虚拟目录，文件在 <虚拟目录>/output/<文件名> */
	public String virtualDirectory(String service) {
		return baseUrl + "/" + service;
	}

	/** 取一个可用的地图服务：服务池取空闲实例，用完须 release */
	public GisServer acquire(String service) throws EcityException {
		// Pools are checked first, so a name present in both managers and servers resolves to the
		// pool.
		GisServerManager manager = managers.get(service);
		if (manager != null) {
			GisServer server = manager.GetFreeGisServer();
			// A null from the pool becomes an EcityException naming the service.
			if (server == null) {
				throw new EcityException("No free server of " + service);
			}
			return server;
		}
		GisServer server = servers.get(service);
		if (server == null) {
			throw new EcityException("No map service " + service);
		}
		return server;
	}

	public void release(String service, GisServer server) {
		GisServerManager manager = managers.get(service);
		// Single servers are shared and need no release, so only pooled instances are handed back.
		if (manager != null) {
			manager.FreeGisServer(server);
		}
	}

	public IWorkspace workspace(String service) throws EcityException {
		IWorkspace workspace = workspaces.get(service);
		if (workspace == null) {
			throw new EcityException("No net service " + service);
		}
		return workspace;
	}

	/** 停止所有服务 */
	public void stopAll() {
		for (GisServerManager manager : managers.values()) {
			manager.RemoveAll();
		}
		for (GisServer server : servers.values()) {
			server.Stop();
		}
		if (mongo != null) {
			// Closes the MongoDB client after all map services are stopped.
			mongo.getMongoDb().getMongo().close();
		}
	}
}
