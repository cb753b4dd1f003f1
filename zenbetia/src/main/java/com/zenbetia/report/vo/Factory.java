package com.zenbetia.report.vo;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.report.xml.XmlBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表中心: reads one report of a report config file and loads its data.
 * The file has the elements of Config_API.xml; each child of the root is one report:
 * <pre>
 * &lt;Reports&gt;
 *   &lt;Report&gt;
 *     &lt;Template&gt;pipes.xls&lt;/Template&gt;            (relative to the config file)
 *     &lt;ReportName&gt;pipes&lt;/ReportName&gt;          (base name of the output file)
 *     &lt;ReportDesc&gt;...&lt;/ReportDesc&gt;
 *     &lt;AdditionalFile&gt;...&lt;/AdditionalFile&gt;    (optional)
 *     &lt;dsnlogpsw&gt;type:host:port:db:user:password&lt;/dsnlogpsw&gt;
 *     &lt;table name="pipe"&gt;&lt;sql&gt;select ... where material={material}&lt;/sql&gt;&lt;/table&gt;
 *   &lt;/Report&gt;
 * &lt;/Reports&gt;
 * </pre>
 * {name} in a query takes the value of the request argument of that name as a parameter.
 * The loaded report is kept until the next loadXml.
 */
public class Factory {
	private static Element report = null;
	private static File configFile = null;
	private static ReportCenterReceiveInfo receiveInfo = null;

	private static final Pattern ARG = Pattern.compile("\\{(\\w+)\\}");

	/**
	 * Selects report number reportIndex (from 0) of the config file.
	 */
	public static void loadXml(String configXmlPath, ReportCenterReceiveInfo info) throws IOException {
		List<Element> reports = children(new XmlBuilder(configXmlPath).getRoot(), null);
		if (info.reportIndex < 0 || info.reportIndex >= reports.size())
			throw new IOException("报表配置" + configXmlPath + "中没有第" + info.reportIndex + "个报表");
		report = reports.get(info.reportIndex);
		configFile = new File(configXmlPath);
		receiveInfo = info;
	}

	public static String getTemplate() {
		File template = new File(text("Template"));
		if (!template.isAbsolute())
			template = new File(configFile.getAbsoluteFile().getParentFile(), template.getPath());
		return template.getPath();
	}

	public static String getXlsName() {
		return text("ReportName");
	}

	public static String getAdditionalContentFileName() {
		return text("AdditionalFile");
	}

	/**
	 * Runs each table's query with the request arguments; each result is named as its table.
	 */
	public static ArrayList<DataTable> Inlet() throws IOException {
		ArrayList<DataTable> dataSet = new ArrayList<DataTable>();
		try {
			String[] dsn = text("dsnlogpsw").split(":");
			if (dsn.length < 6)
				throw new EcityException("dsnlogpsw:type:host:port:db:user:password");
			IECityDb db = EcityDbFactory.createDb(dsn[0], dsn[1] + ":" + dsn[2] + ":" + dsn[3], dsn[4], dsn[5], 1, 3);
			for (Element table : children(report, "table")) {
				List<Element> sqls = children(table, "sql");
				if (sqls.isEmpty())
					continue;
				List<String> values = new ArrayList<String>();
				Matcher m = ARG.matcher(sqls.get(0).getTextContent().trim());
				StringBuffer sql = new StringBuffer();
				while (m.find()) {
					values.add(argValue(m.group(1)));
					m.appendReplacement(sql, "?");
				}
				m.appendTail(sql);
				String[] types = new String[values.size()];
				java.util.Arrays.fill(types, "string");
				DataTable dt = db.executePreparedSql(sql.toString(), types, values.toArray());
				dt.setTableName(table.getAttribute("name"));
				dataSet.add(dt);
			}
		} catch (EcityException e) {
			throw new IOException(e.getMessage(), e);
		}
		return dataSet;
	}

	private static String argValue(String name) {
		for (ReportCenterReceiveArg arg : receiveInfo.rcReceiveArgs)
			if (arg.name.equals(name))
				return arg.value;
		return null;
	}

	/** Text of the report's child element, "" when it has none. */
	private static String text(String tag) {
		List<Element> found = children(report, tag);
		return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
	}

	/** Child elements, all or those of one tag. */
	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && (tag == null || tag.equals(node.getNodeName())))
				list.add((Element) node);
		}
		return list;
	}
}
