package com.zenbetia.server.analyse.pipegallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Ring;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A tiny utility tunnel on PostGIS: a hot-water net with one pipe along x from 0 to 20 at the
 * centre line, two frames (管架) GJ1 at x=5 and GJ2 at x=15, each a beam across the tunnel on two
 * columns, and a cap and a ground beam near GJ1. The drawings are taken across, along and as a 3-D
 * file.
 */
public class PipeGalleryTest {

	public static final String NET = "zbgl_rs";
	static final String[] LAYERS = { "管架梁", "管架预留梁", "管架立柱", "桁架纵梁", "桁架预留纵梁", "拉撑", "预留拉撑", "牛腿",
			"承台", "地梁" };

	static IWorkspace ws;

	static DbMetaField field(String name, String type, int precision) {
		DbMetaField f = new DbMetaField();
		f.setName(name);
		f.setAlias(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		f.setVisible(1);
		f.setEditable(1);
		f.setNullable(1);
		return f;
	}

	static DbMetaField num(String name) {
		DbMetaField f = field(name, "numeric", 10);
		f.setScale(2);
		return f;
	}

	static DbMetaField text(String name) {
		return field(name, "character varying", 32);
	}

	static DbMetaNetFeature netClass(String dname, int geoType, DbMetaField... fields) {
		DbMetaNetFeature cls = new DbMetaNetFeature();
		cls.setDname(dname);
		cls.setDalias(dname);
		cls.setGeo_type(geoType);
		for (DbMetaField f : fields) {
			f.setDname(dname);
			cls.getListField().add(f);
		}
		return cls;
	}

	static DbMetaInfo meta(String name, int type) {
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername(name);
		info.setCode(name);
		info.setType(type);
		info.setDescripe(name);
		info.setRemark("");
		info.setGlnet("");
		return info;
	}

	static void layer(String name, int type, int geoType, String... fields) throws EcityException {
		List<DbMetaField> list = new ArrayList<DbMetaField>();
		for (String f : fields)
			list.add(text(f));
		ws.getMetaManager().createAFeatureClass(meta(name, type), PostgreWorkspaceTest.geo(name, geoType), list);
	}


	static Polygon polygon(double... xy) {
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new Point(xy[i], xy[i + 1]));
		Ring ring = new Ring();
		ring.setPointArray(points);
		Polygon p = new Polygon();
		p.setRings(new ArrayList<Ring>(Arrays.asList(ring)));
		return p;
	}

	static long add(IFeatureClass fc, Geometry g, String... nameValues) throws EcityException {
		Feature f = fc.createFeature();
		for (int i = 0; i < nameValues.length; i += 2)
			f.setValue(nameValues[i], nameValues[i + 1]);
		f.setGeometry(g);
		return fc.append(f);
	}

	@BeforeAll
	public static void loadTunnel() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), LAYERS);
		ws.getMetaManager().init(true);

		DbMetaInfo net = meta(NET, 4);
		net.getNet().add(netClass("节点", 1, num("管中心点高程"), num("地面高程"), num("管底高程")));
		net.getNet().add(netClass("管段", 0, field("管径", "numeric", 10), text("伴热管根数"), text("保温层厚"), text("材质")));
		ws.getMetaManager().createANet(net, PostgreWorkspaceTest.geo(NET, 0));
		int nodDno = net.getNet().get(0).getDno(), linDno = net.getNet().get(1).getDno();

		layer("管架梁", 0, 3, "管架编号", "ogid", "梁高程", "材质", "是否梁边", "梁体规格", "梁边规格");
		layer("管架预留梁", 0, 3, "管架编号", "ogid", "梁高程", "材质", "是否梁边", "梁体规格", "梁边规格");
		layer("管架立柱", 1, 1, "管架编号", "ogid", "柱规格", "材质", "柱方向", "柱底高程", "柱顶高程", "预留梁高程");
		layer("桁架纵梁", 0, 3, "上管架编号", "下管架编号", "桁架编号", "梁高程", "梁规格");
		layer("桁架预留纵梁", 0, 3, "上管架编号", "下管架编号", "桁架编号", "梁高程", "梁规格");
		layer("拉撑", 0, 3, "ogid", "拉撑规格", "l方向");
		layer("预留拉撑", 0, 3, "ogid", "拉撑规格", "l方向");
		layer("牛腿", 0, 3, "管架编号", "顶高程", "底高程");
		layer("承台", 0, 6, "ogid", "顶标高", "厚度");
		layer("地梁", 0, 3, "ogid", "顶标高", "厚度", "宽度");
		ws.getMetaManager().init(true);

		IFeatureClass nod = ws.getNetFeatureClass(NET, nodDno), lin = ws.getNetFeatureClass(NET, linDno);
		long n1 = add(nod, new Point(0, 0), "管中心点高程", "25.5", "地面高程", "30", "管底高程", "25.35");
		long n2 = add(nod, new Point(20, 0), "管中心点高程", "25.5", "地面高程", "30", "管底高程", "25.35");
		ws.getDb().executeSqlNoQuery("insert into " + NET + "_net(gid) values (1)");
		add(lin, PostgreWorkspaceTest.line(0, 0, 20, 0), "管径", "300", "伴热管根数", "0", "保温层厚", "0", "材质", "钢", "stnod", "" + n1,
				"ednod", "" + n2, "pipeid", "1");

		IFeatureClass beams = ws.getFeatureClass("管架梁"), columns = ws.getFeatureClass("管架立柱");
		for (String[] gj : new String[][] { { "GJ1", "5", "1" }, { "GJ2", "15", "3" } }) {
			double x = Double.parseDouble(gj[1]);
			add(beams, PostgreWorkspaceTest.line(x, -2, x, 2), "管架编号", gj[0], "ogid", gj[2], "梁高程", "26", "材质", "钢", "是否梁边", "1",
					"梁体规格", "400×200×8×13", "梁边规格", "200×100×8×12");
			add(columns, new Point(x, -2), "管架编号", gj[0], "ogid", gj[2], "柱规格", "400×400", "材质", "钢", "柱方向", "0",
					"柱底高程", "24", "柱顶高程", "26", "预留梁高程", "0");
			add(columns, new Point(x, 2), "管架编号", gj[0], "ogid", gj[2] + "1", "柱规格", "400×400", "材质", "钢", "柱方向",
					"0", "柱底高程", "24", "柱顶高程", "26", "预留梁高程", "0");
		}
		add(ws.getFeatureClass("承台"), polygon(9, -2, 11, -2, 11, 2, 9, 2, 9, -2), "ogid", "7", "顶标高", "24", "厚度",
				"0.5");
		add(ws.getFeatureClass("地梁"), PostgreWorkspaceTest.line(9, -1, 11, -1), "ogid", "8", "顶标高", "24", "厚度", "0.4", "宽度", "0.3");
	}

	@AfterAll
	public static void dropTunnel() throws EcityException {
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), LAYERS);
	}

	/** The numbers of every <lxy> of one section of a drawing, in order. */
	public static List<double[]> lxy(String xml, String section) {
		String part = xml.substring(xml.indexOf("<" + section + ">"), xml.indexOf("</" + section + ">"));
		List<double[]> r = new ArrayList<double[]>();
		Matcher m = Pattern.compile("<lxy>([^<]*)</lxy>").matcher(part);
		while (m.find())
			r.add(Arrays.stream(m.group(1).split(",")).mapToDouble(Double::parseDouble).toArray());
		return r;
	}

	static double value(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		assertTrue(m.find(), tag);
		return Double.parseDouble(m.group(1));
	}

	/**
	 * A cross section at x=6 meets no beam: its frame is the one nearest along the pipe it crosses
	 * (GJ1, 1 m away; at x=14 and x=16, GJ2). The beam is drawn as high as its side spec (是否梁边 1: 200 mm), the pipe at
	 * its centre elevation 1.5 m above the column foot, with its attributes and net.
	 */
	@Test
	void transectDrawsTheNearestFrameAndThePipeItCrosses() throws EcityException {
		PipeGalleryTransectOption o = new PipeGalleryTransectOption();
		o.geometry1 = "{\"x\":6,\"y\":-3}";
		o.geometry2 = "{\"x\":6,\"y\":3}";
		o.grpName = "横断面图";
		o.width = 450;
		o.height = 450;
		String xml = new Transect(ws).transectAnalyse(o);

		assertTrue(xml.contains("<ann>管架GJ1</ann>"), xml);
		assertTrue(xml.contains("<ann>距离1.0</ann>"), xml);
		List<double[]> frame = lxy(xml, "管架");
		// the beam (top, bottom, two ends) and its two columns, four lines each
		assertEquals(12, frame.size());
		double[] top = frame.get(0), bottom = frame.get(1);
		double scale = (top[2] - top[0]) / 4.0;
		assertEquals(0.2, (top[1] - bottom[1]) / scale, 1e-9);

		String pipes = xml.substring(xml.indexOf("<管线断面>"));
		assertEquals(0.3, value(pipes, "rad") / scale, 1e-9);
		assertEquals(1.5, (value(pipes, "centerY") - 450 * 0.1) / scale, 1e-9);
		assertTrue(pipes.contains("<管径>300</管径>") && pipes.contains("<NetName>" + NET + "</NetName>"), pipes);

		for (String x : new String[] { "14", "16" }) {
			o.geometry1 = "{\"x\":" + x + ",\"y\":-3}";
			o.geometry2 = "{\"x\":" + x + ",\"y\":3}";
			xml = new Transect(ws).transectAnalyse(o);
			assertTrue(xml.contains("<ann>管架GJ2</ann>") && xml.contains("<ann>距离1.0</ann>"), x + ": " + xml);
		}
	}

	/**
	 * A section along the tunnel from x=5 to x=15 (the cross line at x=10 as given in the option's
	 * second geometry) is drawn between the frames GJ1 and GJ2, 10 m apart on the sheet, beams 0.2 m
	 * high on columns 2 m high.
	 */
	@Test
	void columnSectionIsDrawnBetweenTwoFrames() throws EcityException {
		PipeGalleryTransectOption o = new PipeGalleryTransectOption();
		o.geometry1 = "{\"paths\":[[[5,0],[15,0]]]}";
		o.geometry2 = "{\"paths\":[[[10,-3],[10,3]]]}";
		o.grpName = "纵断面图";
		o.width = 450;
		o.height = 450;
		String xml = new Vsection(ws).transectAnalyse(o);

		assertTrue(xml.contains("<ann>管架1:GJ1-管架2:GJ2</ann>"), xml);
		List<double[]> frame = lxy(xml, "管架");
		// two beams and four columns
		assertEquals(24, frame.size());
		double[] beam1 = frame.get(1), beam2 = frame.get(5), column = frame.get(8);
		double scale = (column[3] - column[1]) / 2.0;
		assertTrue(scale > 0, xml);
		assertEquals(10.0, (beam2[0] - beam1[0]) / scale, 1e-9);
		assertEquals(0.2, (frame.get(0)[1] - beam1[1]) / scale, 1e-9);
		assertEquals(2.0, (beam1[1] - column[1]) / scale, 1e-9);
		for (double[] l : frame)
			for (int i = 0; i < l.length; i += 2)
				assertTrue(l[i] >= 0 && l[i] <= 450 && l[i + 1] >= 0 && l[i + 1] <= 450, xml);
	}

	/**
	 * The box x 2..12 holds the pipe (clipped to the box), the cap, GJ1's beam and columns; the
	 * 3-D file goes to the folder the caller gives.
	 */
	@Test
	void threeDFileIsWrittenToTheFolderGiven(@TempDir File dir) throws Exception {
		PipeGalleryTransectOption o = new PipeGalleryTransectOption();
		o.geometry1 = "{\"xmin\":2,\"ymin\":-3,\"xmax\":12,\"ymax\":3}";
		String path = new Cross3D(ws).Analyse3D(o, dir.getPath());

		assertEquals(new File(dir, "3d.p3d").getPath(), path);
		List<String> lines = Files.readAllLines(new File(path).toPath());
		List<String> pipe = after(lines, "PipeData,1", 1);
		String[] p = pipe.get(0).split(",");
		// one segment: two points at the box's x 0 and 10, each 1.5 m above the datum (管中心点高程
		// 25.5 - 24), radius 0.15
		assertEquals("1", p[0]);
		assertEquals(0.0, Double.parseDouble(p[1]));
		assertEquals(10.0, Double.parseDouble(p[4]));
		assertEquals(1.5, Double.parseDouble(p[2]));
		assertEquals(1.5, Double.parseDouble(p[5]));
		assertEquals("0.15", p[7]);
		assertTrue(p[10].endsWith("/1"), p[10]);
		String[] cap = after(lines, "DadoData,1", 1).get(0).split(",");
		assertEquals("5", cap[0]);
		assertEquals(Arrays.asList("10724259", "0.5", "0/7"), Arrays.asList(cap).subList(16, 19));
		List<String> columns = after(lines, "PoleData,2", 2);
		assertTrue(columns.get(0).endsWith(",1/1") && columns.get(1).endsWith(",2/11"), columns.toString());
		assertEquals(3, after(lines, "GirderData2,1", 3).size());
		assertTrue(after(lines, "netatt,1", 1).get(0).startsWith("{\"name\":\"" + p[10] + "\""), lines.toString());
	}

	/**
	 * A point's distance to the line y = 2x + 1 is |2x - y + 1| / sqrt(5), and a section whose end
	 * lies on a beam end (GJ9, 26 m high) takes that beam as its start side.
	 */
	@Test
	void segmentLengthAndGirderSide() throws EcityException {
		assertEquals(3 / Math.sqrt(5), Transect.SegmentLength(new Point[] { new Point(0, 1), new Point(1, 3) }, new Point(1, 0)), 1e-9);
		IFeatureClass beams = ws.getFeatureClass("管架梁");
		long id = add(beams, PostgreWorkspaceTest.line(100, -2, 100, 2), "管架编号", "GJ9", "梁高程", "26", "材质", "钢", "梁边规格", "200×100×80×120");
		try {
			ProfileData[] s = { new ProfileData(), new ProfileData() };
			Point[] pts = { new Point(100, -2), new Point(100, 2) };
			assertEquals(1, new CorrCroHClass().GetGirderSide(ws, new ArrayList<String>(Arrays.asList("GJ9")), pts, s));
			assertEquals(Arrays.asList(1, 26.0), Arrays.asList(s[0].startIndex, s[0].cornerPoints[0].getY()));
		} finally {
			beams.delete(id);
		}
	}

	/** With no gallery net (meta type 4) and no beam on the line, no frame code is found. */
	@Test
	void noFrameWithoutGalleryNet() throws EcityException {
		List<DbMetaInfo> nets = new ArrayList<DbMetaInfo>();
		for (DbMetaInfo m : ws.getMetaManager().getMetas().getListDbMetaInfo())
			if (m.getType() == 4)
				nets.add(m);
		nets.forEach(m -> m.setType(0));
		try {
			assertEquals("", new Transect(ws).corrFindFrame(ws, new Extent(30, -3, 30, 3)));
		} finally {
			nets.forEach(m -> m.setType(4));
		}
	}

	static List<String> after(List<String> lines, String header, int n) {
		int i = lines.indexOf(header);
		assertTrue(i >= 0, header + " in " + lines);
		return lines.subList(i + 1, i + 1 + n);
	}
}
