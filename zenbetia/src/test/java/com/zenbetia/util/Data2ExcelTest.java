/*
 * Exports one QueryResponse through both Data2Excel writers and reads the files back with POI,
 * checking sheet names, header aliases and cell text.
 */
package com.zenbetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.AttFieldVal;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.QueryResponse;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A query result written to .xlsx: time line, header of field aliases without gid, one row per
 * feature in field order, and code values shown by their display values.
 */
class Data2ExcelTest {

	/**
	 * Builds a field description from its column name and display alias.
	 */
	private static FieldInfo field(String name, String alias) {
		FieldInfo f = new FieldInfo();
		f.name = name;
		f.alias = alias;
		return f;
	}

	/**
	 * Opens the workbook and returns its first sheet; the file stream is closed when the method
	 * returns.
	 */
	private static Sheet read(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return new XSSFWorkbook(in).getSheetAt(0);
		}
	}

	@Test
	void queryResultIsWrittenAsSheet(@TempDir File dir) throws Exception {
		QueryResponse qr = new QueryResponse();
		// gid is left out of the sheet, so material lands in column 0 and len in column 1.
		qr.fields = Arrays.asList(field("gid", "编号"), field("material", "材质"), field("len", "长度"));
		FeatureInfo pipe = new FeatureInfo();
		// attributes in another order than the fields
		pipe.attributes.add(new AttributeValue("len", "12.5"));
		pipe.attributes.add(new AttributeValue("gid", "7"));
		pipe.attributes.add(new AttributeValue("material", "1"));
		qr.features.add(pipe);

		File plain = new File(dir, "pipes.xlsx");
		// An empty sheet name gives the default "sheet1".
		Data2Excel.QueryResponse2Excel(plain.getPath(), "", qr);
		Sheet sheet = read(plain);
		assertEquals("sheet1", sheet.getSheetName());
		// Row 0 holds the time line, row 1 the aliases and row 2 the one feature.
		assertEquals("材质", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("长度", sheet.getRow(1).getCell(1).getStringCellValue());
		// Values are matched to fields by name, so the out-of-order attributes still fill the
		// columns in field order, all as text.
		assertEquals("1", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("12.5", sheet.getRow(2).getCell(1).getStringCellValue());

		AttField material = new AttField();
		material.setColname("material");
		material.setAlias("材质");
		AttFieldVal pe = new AttFieldVal();
		pe.setDbval("1");
		pe.setDispval("PE");
		material.setListFldval(new ArrayList<AttFieldVal>(Arrays.asList(pe)));
		File coded = new File(dir, "coded.xlsx");
		// Only material is listed as a coded field, and its stored value "1" maps to the display
		// value PE.
		Data2Excel.QueryResponse2Excel2(coded.getPath(), "pipes", Arrays.asList(material), qr);
		sheet = read(coded);
		assertEquals("pipes", sheet.getSheetName());
		assertEquals("材质", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("PE", sheet.getRow(2).getCell(0).getStringCellValue());
		// This export writes no cell for len.
		assertEquals(null, sheet.getRow(2).getCell(1));
	}
}
