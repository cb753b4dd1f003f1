/*
 * Creates a tunnel net with point, segment and pipe classes once for the class. Each test writes
 * .xls sheets with Apache POI and imports them through ImportExcelData.importPipeJSON. The results
 * are checked in the net's _net, _nod and _lin tables. The first test follows a full import and
 * then a repeated import of the same file. The second checks that a non-numeric coordinate and a
 * missing file both report failure. tunnel and sheet are public and can be reused by other tests.
 */
package com.zenbetia.map.imports.data.gallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pipes of a utility tunnel imported from an .xls sheet into a tunnel net on PostGIS: one pipe per
 * file (named by the file), a point per row with coordinates, a segment between neighbouring points.
 */
public class ImportExcelDataTest {

	static final String NET = "zbgl_net";

	static IWorkspace ws;

	@BeforeAll
	static void createNet() throws EcityException {
		ws = PostgreWorkspaceTest.open();
		PostgreWorkspaceTest.dropLeftovers(ws.getDb(), NET);
		ws.getMetaManager().init(true);
		ws.getMetaManager().createANet(tunnel(NET), PostgreWorkspaceTest.geo(NET, 0));
		ws.getMetaManager().init(true);
	}

	/** A tunnel net: points, segments and pipes with the fields the import writes. */
	public static DbMetaInfo tunnel(String name) {
		DbMetaInfo net = new DbMetaInfo();
		net.setLayername(name);
		net.setCode(name.toUpperCase());
		net.setDescripe(name);
		net.setRemark("");
		net.setGlnet("");
		net.setType(4);
		// Each field spec is a name:type pair that netClass splits. The names are the columns the
		// import fills and the tests query.
		net.getNet().add(netClass("point", 1, "坐标e:double precision", "坐标n:double precision",
				"管底高程:double precision", "管中心点高程:double precision", "地面高程:double precision", "分类码:integer"));
		net.getNet().add(netClass("segment", 0, "管径:double precision", "外管径:double precision", "保温层厚:double precision"));
		net.getNet().add(netClass("pipe", 4, "管线编码:character varying", "owner:character varying"));
		return net;
	}

	@AfterAll
	static void dropNet() throws EcityException {
		for (String t : new String[] { "_nod", "_lin", "_net" })
			ws.getDb().executeSqlNoQuery("delete from " + NET + t);
		ws.getMetaManager().deleteANet(NET);
	}

	private static DbMetaNetFeature netClass(String dname, int geoType, String... fields) {
		DbMetaNetFeature cls = new DbMetaNetFeature();
		cls.setDname(dname);
		cls.setDalias(dname);
		cls.setGeo_type(geoType);
		for (String nameType : fields) {
			DbMetaField f = new DbMetaField();
			f.setDname(dname);
			f.setName(nameType.split(":")[0]);
			f.setAlias(f.getName());
			f.setDataTypeName(nameType.split(":")[1]);
			// Text columns get precision 32, and every other type gets 0.
			f.setPrecision(nameType.contains("varying") ? 32 : 0);
			f.setVisible(1);
			f.setEditable(1);
			f.setNullable(1);
			cls.getListField().add(f);
		}
		return cls;
	}

	public static File sheet(File dir, Object[]... rows) throws IOException {
		// The file name is fixed at GL-01.xls because the imported pipe's code, queried as GL-01,
		// comes from that name.
		File xls = new File(dir, "GL-01.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			HSSFSheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Strings become text cells and numbers become numeric cells. A null leaves
					// the cell unset, which is how a row without coordinates is written.
					if (rows[r][c] instanceof String)
						row.createCell(c).setCellValue((String) rows[r][c]);
					else if (rows[r][c] != null)
						row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
				}
			}
			wb.write(out);
		}
		return xls;
	}

	private static List<String> values(String sql) throws EcityException {
		DataTable dt = ws.getDb().executeSql(sql);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < dt.getRows().size(); i++)
			r.add(dt.getRows().get(i).getString(0));
		return r;
	}

	@Test
	void pipeItsPointsAndSegmentsAreImported(@TempDir File dir) throws IOException, EcityException, JSONException {
		Object[] head = { "E坐标(m)", "N坐标(m)", "管底高程", "保温层口径", "地面高程", "管道外口径", "管点类型" };
		File xls = sheet(dir, head,
				new Object[] { 100, 200, 20.5, 600, 25, 500, "拐点" },
				new Object[] { null, null, 20, 600, 25, 500, "法兰" },
				new Object[] { 110, 200, 20.5, 600, 25, 500, "三通" },
				new Object[] { 110, 215, 21, 600, 26, 500, "其他" });
		JSONObject ret = new ImportExcelData(ws, xls.getPath()).importPipeJSON(NET);
		assertTrue(ret.getBoolean("success"), ret.toString());
		// the row without coordinates is left out
		assertEquals(3, ret.getInt("count"));

		List<String> pipes = values("select gid from " + NET + "_net where 管线编码='GL-01'");
		assertEquals(1, pipes.size());
		// The three kept points carry classification codes taken from the point-type column, in
		// row order.
		assertEquals(Arrays.asList("18", "9", "19"), values("select 分类码 from " + NET + "_nod order by gid"));
		// centre = bottom + insulation diameter / 2 in millimetres
		assertEquals("20.8", values("select 管中心点高程 from " + NET + "_nod order by gid").get(0));
		// Both segments of the pipe show 50, which matches (600 - 500) / 2 from the insulation and
		// outer diameter columns.
		assertEquals(Arrays.asList("50.0", "50.0"), values("select 保温层厚 from " + NET + "_lin where pipeid=" + pipes.get(0)));
		// each segment runs from one point to the next
		assertEquals(Arrays.asList("100 200-110 200", "110 200-110 215"), values("select concat(a.坐标e, ' ', a.坐标n, '-', b.坐标e, ' ', b.坐标n) from "
				+ NET + "_lin l join " + NET + "_nod a on l.stnod=a.gid join " + NET + "_nod b on l.ednod=b.gid order by l.gid"));

		// a second import of the file replaces the pipe and keeps its other values
		ws.getDb().executeSqlNoQuery("update " + NET + "_net set owner='city'");
		assertTrue(new ImportExcelData(ws, xls.getPath()).importPipeJSON(NET).getBoolean("success"));
		assertEquals(Arrays.asList("city"), values("select owner from " + NET + "_net where 管线编码='GL-01'"));
		assertFalse(values("select gid from " + NET + "_net").contains(pipes.get(0)));
	}

	@Test
	void aBadRowStopsTheImportBeforeTheNetIsTouched(@TempDir File dir) throws IOException, EcityException, JSONException {
		// Row index 2 holds "x" where a number is due. The header counts as row 0, so the error
		// reports row 2.
		File xls = sheet(dir, new Object[] { "E坐标", "N坐标" }, new Object[] { 1, 2 }, new Object[] { 3, "x" });
		JSONObject ret = new ImportExcelData(ws, xls.getPath()).importPipeJSON(NET);
		assertFalse(ret.getBoolean("success"));
		assertEquals(2, ret.getJSONArray("errors").getJSONObject(0).getInt("row"));
		// A path to a file that does not exist also ends in success false rather than in an
		// exception.
		assertFalse(new ImportExcelData(ws, new File(dir, "none.xls").getPath()).importPipeJSON(NET).getBoolean("success"));
	}
}
