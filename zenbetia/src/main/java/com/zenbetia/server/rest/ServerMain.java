/*
 * Boots the server. start() reads Map.Config under the home directory, creates a ServiceRegistry,
 * starts each enabled configuration item in configuration order, optionally connects MongoDB, then
 * publishes the REST resources through a CXF JAX-RS server whose JSON provider is tuned for the
 * response beans. startItem() dispatches on the document type to a pool, a single map server or a
 * tile server and, for items with dsnlogpsw, opens and caches a workspace. stop() tears down the
 * CXF server and then every registered service; main() registers it as a shutdown hook.
 */
package com.zenbetia.server.rest;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.define.server.response.NetCheckResponse;
import com.zenbetia.define.server.response.SectionResponse;
import com.zenbetia.map.DocTypes;
import com.zenbetia.map.MapConfig;
import com.zenbetia.map.MapItem;
import com.zenbetia.mongodb.MongodbFactory;
import com.zenbetia.mongodb.config.MongoDBConfig;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.se.core.Logger;
import com.zenbetia.server.GisServerManager;
import com.zenbetia.server.MapGisServer;
import com.zenbetia.server.OpenGisServer;
import com.zenbetia.server.TileServer;

import com.esri.schemas.arcgis._10.ClassBreaksRenderer;
import com.esri.schemas.arcgis._10.PictureFillSymbol;
import com.esri.schemas.arcgis._10.PictureMarkerSymbol;
import com.esri.schemas.arcgis._10.PolygonLabelPlacementDescription;
import com.esri.schemas.arcgis._10.SimpleFillSymbol;
import com.esri.schemas.arcgis._10.SimpleLineSymbol;
import com.esri.schemas.arcgis._10.SimpleMarkerSymbol;
import com.esri.schemas.arcgis._10.SimpleRenderer;
import com.esri.schemas.arcgis._10.SimpleTextSymbol;
import com.esri.schemas.arcgis._10.UniqueValueRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.provider.json.JSONProvider;

/**
 * 服务启动：读取 <home>conf/Map.Config，按文档类型创建各启用的服务，配置了dsnlogpsw的打开JDBC工作空间并缓存其管网，
 * 有 <home>conf/MongoDB.properties 时连接MongoDB（存放enumAttachmentDbType为4的附件文件），
 * 然后在 127.0.0.1 的端口上发布REST资源；退出时停止各服务。
 * <p>
 * java com.zenbetia.server.rest.ServerMain [home]，home缺省为设置 zenbetia.home（环境变量 ZB_HOME），
 * 端口为设置 zenbetia.port（环境变量 ZB_PORT），缺省 8090。启动时设置程序读取的 zenbetia.home、
 * zenbetia.processPath（配置项的processPath）和 zenbetia.workdir/zenbetia.virtualdir（管网服务的工作目录和虚拟目录）。
 */
public class ServerMain {

	private ServiceRegistry services;
	private Server server;

	public static void main(String[] args) throws Exception {
		// A command-line home wins; otherwise the system property, then the environment variable,
		// then the default.
		String home = args.length > 0 ? args[0] : setting("zenbetia.home", "ZB_HOME", "home/");
		int port = Integer.parseInt(setting("zenbetia.port", "ZB_PORT", "8090"));
		ServerMain main = new ServerMain();
		main.start(home, port);
		// The hook is added only after start() returns, so a failed start registers no hook.
		Runtime.getRuntime().addShutdownHook(new Thread(main::stop));
		System.out.println("Serving " + main.services.baseUrl + "/rest/services");
	}

	private static String setting(String property, String env, String def) {
		// The environment value serves as the property's default, so a system property overrides
		// the environment variable; an empty value from either falls back to def.
		String value = System.getProperty(property, System.getenv(env));
		return value == null || value.isEmpty() ? def : value;
	}

	public ServiceRegistry start(String home, int port) throws Exception {
		// MapConfig 把 home 与 "conf" 直接相连；取绝对路径，由它得出的各路径（如SQLite的jdbc地址）都是绝对路径
		home = new File(home).getAbsolutePath() + File.separator;
		MapConfig config = new MapConfig();
		config.setHome(home);
		// read() reports failure by returning false, which is turned into an exception so the
		// server does not start without a configuration.
		if (!config.read()) {
			throw new EcityException("Cannot read " + home + "conf" + File.separator + "Map.Config");
		}
		services = new ServiceRegistry(home, "http://127.0.0.1:" + port, new Logger(home + "logs" + File.separator + "server.log"));
		// 程序读取的设置：AttRule.ini 在 <home>conf 下
		System.setProperty("zenbetia.home", home);
		// zenbetia.home is set before any item starts, and items start before MongoDB is
		// connected.
		for (MapItem item : config.GetmapItemList()) {
			if (item.enable) {
				startItem(item);
			}
		}
		File mongo = new File(home + "conf" + File.separator + "MongoDB.properties");
		// Without MongoDB.properties services.mongo stays null and MongoDB attachment requests
		// fail with an EcityException.
		if (mongo.exists()) {
			services.mongo = MongodbFactory.get(mongoConfig(mongo));
		}
		JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
		factory.setAddress(services.baseUrl);
		factory.setServiceBeans(resources(services));
		JSONProvider<Object> json = new JSONProvider<Object>();
		json.setDropRootElement(true);
		// 列表字段只有一项时也写成数组
		json.setSerializeAsArray(true);
		json.setArrayKeys(Arrays.asList("layers", "tables", "lods", "fields", "legend", "results", "subLayers", "subLayerIds",
				"relationships", "features", "attributes", "listDbMetaInfo", "listDbMetaGWFL", "net", "listField", "listFldval"));
		// 图层绘制信息中以Object声明的渲染器、符号和标注位置
		json.setExtraClass(new Class[] { SimpleRenderer.class, UniqueValueRenderer.class, ClassBreaksRenderer.class,
				SimpleMarkerSymbol.class, SimpleLineSymbol.class, SimpleFillSymbol.class, PictureMarkerSymbol.class,
				PictureFillSymbol.class, SimpleTextSymbol.class, PolygonLabelPlacementDescription.class });
		// 没有XmlRootElement的结果：管网检查和纵断面
		Map<String, String> elements = new HashMap<String, String>();
		elements.put(NetCheckResponse.class.getName(), "NetCheckResponse");
		elements.put(SectionResponse.class.getName(), "SectionResponse");
		json.setJaxbElementClassMap(elements);
		factory.setProvider(json);
		// create() publishes the resources at baseUrl; the handle is kept for stop().
		server = factory.create();
		return services;
	}

	/** 发布的REST资源，都使用同一个服务登记 */
	static List<Object> resources(ServiceRegistry services) {
		// Returns a new mutable list on each call; every resource shares the one registry.
		return new ArrayList<Object>(Arrays.asList(new ServicesResource(services), new MapServerResource(services),
				new NetServerResource(services), new NetTableResource(services), new NetCheckResource(services),
				new TaskResource(services)));
	}

	private void startItem(MapItem item) throws EcityException {
		String name = item.name;
		// 相对路径的文档在 home 之下
		String doc = item.mapdoc.isEmpty() || new File(item.mapdoc).isAbsolute() ? item.mapdoc : services.home + item.mapdoc;
		String workDir = services.workDir(name);
		String virtualDirectory = services.virtualDirectory(name);
		// The item is registered before the switch, so even an item whose document type matches no
		// case is in items, though the directory lists it only when it also has a server or
		// workspace.
		services.items.put(name, item);
		if (item.processPath != null && !item.processPath.isEmpty()) {
			// 导出CAD的外部转换程序
			System.setProperty("zenbetia.processPath", item.processPath);
		}
		switch (item.docType) {
		case DocTypes.DOC_MXD:
		case DocTypes.DOC_MSD:
			GisServerManager manager = new GisServerManager();
			manager.setMinServerNum(item.minInstance);
			manager.setMaxServerNum(item.maxInstance);
			manager.setDocPath(doc);
			manager.setWorkDir(workDir);
			manager.setVirtualDirectory(virtualDirectory);
			manager.setDsnlogpsw(item.dsnlogpsw);
			// The pool is loaded before it is registered, so an exception while loading leaves the
			// service out of managers.
			manager.LoadGisServer();
			services.managers.put(name, manager);
			break;
		case DocTypes.DOC_MPJ:
		case DocTypes.DOC_MAP_K9:
		case DocTypes.DOC_PRJ_K9:
		case DocTypes.DOC_QGIS:
		case DocTypes.DOC_HGIS:
			MapGisServer mapGis = new MapGisServer(name);
			mapGis.setAddr(item.addr);
			mapGis.setPort(item.port);
			mapGis.Start(doc, workDir, virtualDirectory);
			services.servers.put(name, mapGis);
			break;
		case DocTypes.DOC_UMAP:
		case DocTypes.DOC_HMAP:
			services.servers.put(name, new OpenGisServer(item.dsnlogpsw, doc));
			break;
		case DocTypes.DOC_TILE:
			services.servers.put(name, new TileServer(name, doc));
			break;
		default:
			break;
		}
		// Any document type, including ones with no map server, also becomes a net service when
		// dsnlogpsw is set.
		if (!item.dsnlogpsw.isEmpty()) {
			IWorkspace workspace = openWorkspace(item.dsnlogpsw);
			services.workspaces.put(name, workspace);
			// 管网服务附件文件的工作目录和虚拟目录
			System.setProperty("zenbetia.workdir", workDir);
			// Like processPath these are JVM-wide, so the last item with dsnlogpsw decides them.
			System.setProperty("zenbetia.virtualdir", virtualDirectory);
			// 缓存工作空间的全部管网
			NetTopoCache.startCache(workspace, null);
		}
	}

	/** dsnlogpsw 为 type:host:port:db:user:psw，如 ServerWorkspaceTask 所读 */
	private static IWorkspace openWorkspace(String dsnlogpsw) throws EcityException {
		// Example: pg:dbhost:5432:gis:u:p gives type pg, server dbhost:5432:gis, user u and
		// password p; parts beyond the sixth are ignored.
		String[] s = dsnlogpsw.split(":");
		if (s.length < 6) {
			throw new EcityException("dbInfo is error: " + dsnlogpsw);
		}
		ConnectionProperty conp = new ConnectionProperty();
		conp.connectionmode = "gdb";
		conp.dbInfo = new DB_INFO(s[0], s[1] + ":" + s[2] + ":" + s[3], s[4], s[5], 1, 3);
		IWorkspace workspace = WorkspaceFactory.getWorkspace(conp);
		// A null workspace from the factory becomes an exception naming the connection without
		// user and password.
		if (workspace == null) {
			throw new EcityException("Cannot open workspace " + s[0] + ":" + s[1] + ":" + s[2] + ":" + s[3]);
		}
		return workspace;
	}

	/** MongoDB的连接设置：serverList（host:port，逗号分隔）、dbName、userName、password */
	private static MongoDBConfig mongoConfig(File file) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		MongoDBConfig config = new MongoDBConfig();
		// Each key has a default, so an empty properties file still yields a complete
		// configuration.
		config.setServerList(Arrays.asList(p.getProperty("serverList", "127.0.0.1:27017").split(",")));
		config.setDbName(p.getProperty("dbName", "zenbetia"));
		config.setUserName(p.getProperty("userName", "zenbetia"));
		config.setPassword(p.getProperty("password", "zenbetia"));
		return config;
	}

	/** 停止REST服务和各地图服务 */
	public void stop() {
		if (server != null) {
			// The reference is cleared so a second stop() does not destroy the CXF server again;
			// the registry's services are stopped after the REST endpoint is gone.
			server.destroy();
			server = null;
		}
		if (services != null) {
			services.stopAll();
		}
	}
}
