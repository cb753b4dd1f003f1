package com.zenbetia.server;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.network.INetManager;

/**
 * A small water net the server tests load into PostGIS through the net manager:
 *
 * <pre>
 * S(0,0) -p1- V1(10,0) -p2- J(20,0) -p3- V2(30,0) -p4- U1(40,0)
 *                           |p5
 *                           V3(20,10) -p6- U2(20,20)
 * </pre>
 *
 * S is a source, V* valves, J a junction, U* users; pipes run from the first named point to the
 * second. Points carry their name as code, depth 1.5 and ground 10; pipes material PE, diameter
 * 100 and their length in 管长.
 */
public class PipeNet {

	public static final String ALT_RULE = "{line:[{classField:'',fieldValue:'',diameterType:'circle',diameter:'diameter',"
			+ "depthType:'',startDepth:'',endDepth:'',startGroundAlt:'',endGroundAlt:'',pipeAltType:'',startPipeAlt:'',"
			+ "endPipeAlt:''}],point:[{classField:'',fieldValue:'',depthType:'top',depth:'depth',groundAlt:'ground',"
			+ "pipeAltType:'',alt:''}]}";

	public final IWorkspace ws;
	public final String name;
	public final INetManager net;
	/** dnos of the classes */
	public final int source, valve, junction, user, pipe;
	public long s, v1, v2, v3, j, u1, u2;
	public long p1, p2, p3, p4, p5, p6;

	/** Opens the test database, drops what an earlier run left of the net and loads it afresh. */
	public PipeNet(String name) throws EcityException {
		this.name = name;
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), name);
		ws.getMetaManager().init(true);
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(name);
		info.setCode(name.toUpperCase());
		info.setDescripe(name);
		info.setRemark("");
		info.setGlnet("");
		info.setType(4);
		info.getNet().add(netClass("source", 1, 4));
		info.getNet().add(netClass("valve", 1, 1, field("caliber", "integer", 0, "")));
		info.getNet().add(netClass("junction", 1, 0));
		info.getNet().add(netClass("user", 1, 2));
		info.getNet().add(netClass("pipe", 0, 0, field("material", "character varying", 32, "管材"),
				field("diameter", "character varying", 32, "管径"), field("管长", "numeric", 12, "管长"),
				field("stcode", "character varying", 16, ""), field("edcode", "character varying", 16, "")));
		ws.getMetaManager().createANet(info, PostgreWorkspaceTest.geo(name, 0));
		ws.getDb().executeSqlNoQuery("update m_dbmeta set altrule='" + ALT_RULE.replace("'", "''")
				+ "' where layername='" + name + "'");
		// loaded as a server start loads it: the net classes with their system fields
		ws.getMetaManager().init(true);
		source = info.getNet().get(0).getDno();
		valve = info.getNet().get(1).getDno();
		junction = info.getNet().get(2).getDno();
		user = info.getNet().get(3).getDno();
		pipe = info.getNet().get(4).getDno();
		net = ws.getNetManager(name);

		s = point(source, "S", 0, 0);
		v1 = point(valve, "V1", 10, 0);
		j = point(junction, "J", 20, 0);
		v2 = point(valve, "V2", 30, 0);
		u1 = point(user, "U1", 40, 0);
		v3 = point(valve, "V3", 20, 10);
		u2 = point(user, "U2", 20, 20);
		p1 = pipe(source, s, valve, v1, 0, 0, 10, 0);
		p2 = pipe(valve, v1, junction, j, 10, 0, 20, 0);
		p3 = pipe(junction, j, valve, v2, 20, 0, 30, 0);
		p4 = pipe(valve, v2, user, u1, 30, 0, 40, 0);
		p5 = pipe(junction, j, valve, v3, 20, 0, 20, 10);
		p6 = pipe(valve, v3, user, u2, 20, 10, 20, 20);
	}

	/** The catalogue layer id of a net class. */
	public int layer(int dno) throws EcityException {
		return ws.getMetaManager().getNetFeatureMeta(name, dno).getLayerid();
	}

	public long point(int dno, String code, double x, double y) throws EcityException {
		Feature f = ws.getNetFeatureClass(name, dno).createFeature();
		f.setValue("code", code);
		f.setGeometry(Geometry.getInstance(x + "," + y, 0));
		f.setValue("depth", 1.5);
		f.setValue("ground", 10);
		if (dno == valve)
			f.setValue("caliber", 100);
		return net.appendPoint(dno, f);
	}

	public long pipe(int sdno, long snod, int edno, long enod, double... xy) throws EcityException {
		StringBuilder paths = new StringBuilder("{paths:[[");
		for (int i = 0; i < xy.length; i += 2)
			paths.append(i > 0 ? "," : "").append("[").append(xy[i]).append(",").append(xy[i + 1]).append("]");
		Feature f = ws.getNetFeatureClass(name, pipe).createFeature();
		f.setGeometry(Geometry.getInstance(paths.append("]]}").toString(), 0));
		f.setValue("material", "PE");
		f.setValue("diameter", "100");
		return net.appendLine(pipe, f, sdno, snod, edno, enod);
	}

	/**
	 * Lines whose start or end node is missing or lies elsewhere than the line's first or last
	 * vertex, as "gid:stnod:ednod"; empty for a consistent net.
	 */
	public java.util.List<String> brokenLines() throws EcityException {
		String end = "select 1 from " + name + "_nod n where n.gid=l.%s and ST_Equals(n.geom, %s(ST_GeometryN(l.geom,1)))";
		com.zenbetia.datatable.DataTable t = ws.getDb().executeSql("select gid,stnod,ednod from " + name
				+ "_lin l where not exists (" + String.format(end, "stnod", "ST_StartPoint") + ") or not exists ("
				+ String.format(end, "ednod", "ST_EndPoint") + ") order by gid");
		java.util.List<String> r = new java.util.ArrayList<String>();
		for (int i = 0; i < t.getRows().size(); i++)
			r.add(t.getRows().get(i).getLong(0) + ":" + t.getRows().get(i).getLong(1) + ":" + t.getRows().get(i).getLong(2));
		return r;
	}

	/** Drops the net's tables and catalogue rows. */
	public void drop() throws EcityException {
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), name);
		ws.getMetaManager().init(true);
	}

	private static DbMetaNetFeature netClass(String dname, int geoType, int bsProp, DbMetaField... fields) {
		DbMetaNetFeature cls = new DbMetaNetFeature();
		cls.setDname(dname);
		cls.setDalias(dname);
		cls.setGeo_type(geoType);
		cls.setBs_prop(bsProp);
		if (geoType == 1) {
			cls.getListField().add(field("code", "character varying", 16, ""));
			cls.getListField().add(field("depth", "numeric", 10, "埋深"));
			cls.getListField().add(field("ground", "numeric", 10, "高程"));
			cls.getListField().add(field("angle", "numeric", 10, ""));
		}
		for (DbMetaField f : fields)
			cls.getListField().add(f);
		for (DbMetaField f : cls.getListField())
			f.setDname(dname);
		return cls;
	}

	private static DbMetaField field(String name, String type, int precision, String prop) {
		DbMetaField f = new DbMetaField();
		f.setName(name);
		f.setAlias(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		f.setScale(type.equals("numeric") ? 3 : 0);
		f.setProp(prop);
		f.setVisible(1);
		f.setEditable(1);
		f.setNullable(1);
		return f;
	}
}
