package com.zenbetia.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.PostgreWorkspaceTest;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.report.main.ConfigParam;
import com.zenbetia.report.main.Config_API;
import com.zenbetia.report.main.JSONObject2DataTableUtil;
import com.zenbetia.report.main.ReportManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * .xls reports from a template made here: card tags (with and without a table name, alone in
 * their cell or inside text) take the first row's value, a list tag expands into one row per
 * record; the data come from the report config's query (report.vo.Factory) or from JSON, the
 * template and row mode from Config_API.xml.
 */
class ReportManagerTest {

	static IWorkspace ws;

	@TempDir
	static File dir;

	@BeforeAll
	static void data() throws Exception {
		ws = PostgreWorkspaceTest.open();
		ws.getDb().executeSqlNoQuery("drop table if exists zbrp_pipe");
		ws.getDb().executeSqlNoQuery("create table zbrp_pipe(gid integer, material varchar(20), len double precision)");
		ws.getDb().executeSqlNoQuery("insert into zbrp_pipe values (1,'PE',10.5),(2,'steel',3),(3,'PE',7)");
		ws.getDb().executeSqlNoQuery("create table if not exists u_users(gid integer)");

		// sheet 0: A1 text with a card tag, B1 a card tag without table, A3 a list tag, A4 a footer
		HSSFWorkbook wb = new HSSFWorkbook();
		// the summary streams a template saved by Excel has
		wb.createInformationProperties();
		HSSFSheet sheet = wb.createSheet("pipes");
		sheet.createRow(0).createCell(0).setCellValue("材质:<pipe.material>");
		sheet.getRow(0).createCell(1).setCellValue("<len>");
		sheet.createRow(2).createCell(0).setCellValue("<pipe.gid,len>(A3)[]");
		sheet.createRow(3).createCell(0).setCellValue("合计");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "pipes.xls"))) {
			wb.write(out);
		}
	}

	private static HSSFSheet read(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	private static String text(HSSFSheet sheet, int row, int col) {
		return sheet.getRow(row).getCell(col).toString();
	}

	@Test
	void reportConfigQueryFillsTemplate() throws Exception {
		String dsn = "postgresql:" + TestDb.HOST + ":" + TestDb.PG_PORT + ":" + TestDb.NAME + ":" + TestDb.USER + ":"
				+ TestDb.PASSWORD;
		String config = "<Reports><Report><Template>other.xls</Template><ReportName>other</ReportName></Report>"
				+ "<Report><Template>pipes.xls</Template><ReportName>管线</ReportName><ReportDesc></ReportDesc>"
				+ "<dsnlogpsw>" + dsn + "</dsnlogpsw><table name=\"pipe\">"
				+ "<sql>select gid, material, len from zbrp_pipe where material = {material} order by gid</sql>"
				+ "</table></Report></Reports>";
		Files.write(new File(dir, "zbrpConfig.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));

		ConfigParam param = ReportManager.getExportFilePath(1, dir.getPath() + "/zbrp", new String[] { "material" },
				new String[] { "PE" }, true);
		assertEquals(new File(dir, "pipes.xls").getPath(), param.templateFilePath);
		assertTrue(param.fileName.matches("管线_\\d{17}\\.xls"), param.fileName);
		assertEquals(1, param.dataSet.size());
		assertEquals("pipe", param.dataSet.get(0).getTableName());

		File out = new File(dir, param.fileName);
		ReportManager.exportXls(param.templateFilePath, param.dataSet, out.getPath(), "");
		HSSFSheet sheet = read(out);
		assertEquals("材质:PE", text(sheet, 0, 0));
		assertEquals(10.5, sheet.getRow(0).getCell(1).getNumericCellValue());
		assertEquals(Arrays.asList("1.0", "10.5", "3.0", "7.0"),
				Arrays.asList(text(sheet, 2, 0), text(sheet, 2, 1), text(sheet, 3, 0), text(sheet, 3, 1)));
		// the footer moved below the two records
		assertEquals("合计", text(sheet, 4, 0));
	}

	@Test
	void configApiTemplateWithJsonDataOverwritesRows() throws Exception {
		String config = "<Config><Report><Template>" + new File(dir, "pipes.xls").getPath() + "</Template>"
				+ "<ReportName>pipes</ReportName><ReportDesc>管线</ReportDesc>"
				+ "<table name=\"pipe\" isInsertRow=\"0\"><fields>gid,len</fields></table></Report></Config>";
		// asked for before the config is there, and read once it is
		assertThrows(IOException.class, () -> ReportManager.getExportFilePath("PIPES", dir.getPath()));
		Files.write(new File(dir, "Config_API.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		Config_API api = ReportManager.getExportFilePath("PIPES", dir.getPath());
		assertEquals("pipe", api.dataset.get(0).name);

		JSONArray rows = new JSONArray();
		for (int i = 1; i <= 2; i++)
			rows.put(new JSONObject().put("gid", i).put("material", "m" + i).put("len", 1.5 * i));
		DataTable dt = JSONObject2DataTableUtil.jsonArray2DataTable(ws, rows, api.dataset.get(0).name);
		File out = new File(dir, "api.xls");
		ReportManager.exportXls(api.template, new ArrayList<DataTable>(Arrays.asList(dt)),
				new ArrayList<Boolean>(Arrays.asList(api.dataset.get(0).isInsertRow)), out.getPath(), "");
		HSSFSheet sheet = read(out);
		assertEquals("材质:m1", text(sheet, 0, 0));
		assertEquals("2.0", text(sheet, 3, 0));
		assertEquals("3.0", text(sheet, 3, 1));
		// rows are not inserted: the second record is written over the footer row
		assertEquals(3, sheet.getLastRowNum());
	}

	@Test
	void listTagMayStartOnARowTheTemplateLacks() throws Exception {
		// the tag in A1 fills from A5 on, and the template has no row 5
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createInformationProperties();
		wb.createSheet("pipes").createRow(0).createCell(0).setCellValue("<gid,len>(A5)[]");
		File template = new File(dir, "blank.xls");
		try (FileOutputStream out = new FileOutputStream(template)) {
			wb.write(out);
		}
		DataTable dt = ws.getDb().executeSql("select gid, len from zbrp_pipe order by gid");
		File out = new File(dir, "blank_out.xls");
		ReportManager.exportXls(template.getPath(), new ArrayList<DataTable>(Arrays.asList(dt)), out.getPath(), "");
		HSSFSheet sheet = read(out);
		assertEquals(Arrays.asList("1.0", "2.0", "3.0", "7.0"),
				Arrays.asList(text(sheet, 4, 0), text(sheet, 5, 0), text(sheet, 6, 0), text(sheet, 6, 1)));
	}
}
