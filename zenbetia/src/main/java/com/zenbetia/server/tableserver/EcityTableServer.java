/*
 * Serves table queries and edits over the tables and database of one workspace, and returns the
 * results as Esri-style responses made of fields and features. A query becomes a QueryFilter. From
 * that filter it either returns a row count, runs a grouped statistics query built as SQL on the
 * database, or searches records and turns them into fields and features. Procedure and function
 * results are turned into responses through constructDtQueryResponse. Edits arrive as JSON arrays
 * of adds and updates plus a comma list of ids to delete, and each item gets its own success flag
 * and error text. Adds and updates run applyRecordRule before the write, so field rules can fill
 * values first.
 */
package com.zenbetia.server.tableserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.DataTypes;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.QueryResponse.FieldAliasesInfo;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.util.EsriObjectUtil;
import com.zenbetia.util.ServerUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class EcityTableServer implements IEcityTableServer {

	/**
	 * The only state the methods share: every table class and database handle comes from it, and
	 * only the constructor assigns it.
	 */
	private IWorkspace workspace = null;

	public EcityTableServer(IWorkspace workspace) {
		super();
		this.workspace = workspace;
	}

	/**
	 * Merges the where text and an object id list into a single where clause. For example, where
	 * "a>1", ids "3,4" and OID field gid give "a>1 and gid in (<checked ids>)". When the merged
	 * text is empty, the filter's where is left unset. Order fields are set only when non-empty,
	 * and out fields are passed through unchanged.
	 */
	private static QueryFilter buildQueryFilter(ITableClass itc, String where, String outFields, String objectIds,
			String orderByFields, int pageno, int pagesize, boolean isReturnDistinctValues) throws EcityException {
		QueryFilter filter = new QueryFilter();
		// A null where is treated as empty, so the id clause can stand alone without a leading "
		// and ".
		String whereStr = where == null ? "" : where;
		filter.setReturnDistinctValues(isReturnDistinctValues);
		if (objectIds != null && !objectIds.isEmpty()) {
			if (whereStr.isEmpty()) {
				whereStr = itc.getOIDField() + " in (" + ServerUtil.checkObjectIds(objectIds) + ")";
			} else {
				whereStr += " and " + itc.getOIDField() + " in (" + ServerUtil.checkObjectIds(objectIds) + ")";
			}
		}
		if (!whereStr.isEmpty()) {
			filter.setWhere(whereStr);
		}
		if (orderByFields != null && !orderByFields.isEmpty()) {
			filter.setOrderField(orderByFields);
		}
		filter.setOutFields(outFields);
		// If either value is zero or negative, both are reset. So page 2 with size 0 becomes page
		// 1 of 3000 rows.
		if (pageno <= 0 || pagesize <= 0) {
			filter.setPageno(1);
			filter.setPagesize(3000);
		} else {
			filter.setPageno(pageno);
			filter.setPagesize(pagesize);
		}
		return filter;
	}

	/**
	 * Builds and runs one aggregate query, puts the group columns at the front of the response
	 * fields, and adds one feature per result row. orderByFields is the grouping spec, a comma
	 * list of field names. A name followed by an entry that contains colons, such as "len,0:10",
	 * becomes a range grouping on that field, and the colon entry is consumed rather than read as
	 * another field. Without any grouping the result is a single aggregate row over the where.
	 */
	private void fillGroupedResponse(QueryResponse response, String tableName, String whereSql, String selectItems,
			String orderByFields) throws EcityException {
		// kind 1 groups by the raw field value. kind 2 groups by ranges, and Items holds the break
		// values read in start/end pairs.
		class ComplexInt {
			public int kind = 1;
			public String fieldName = "";
			public List<Double> Items = new ArrayList<Double>();
		}

		List<ComplexInt> orderbyItems = new ArrayList<ComplexInt>();
		// Starting from 1=1 lets the caller's where, and later the not-null tests, be appended
		// with " and " without special cases.
		String fullWhere = "1=1";
		IECityDb db = workspace.getDb();
		if (!whereSql.isEmpty()) {
			fullWhere += " and " + whereSql;
		}
		if (!orderByFields.isEmpty()) {
			String[] orders = orderByFields.split(",");
			for (int i = 0; i < orders.length; i++) {
				// Each group field name is checked as an identifier before it is put into SQL. An
				// invalid name throws and stops the whole request.
				String field = checkIdentifier(orders[i]);
				String FieldItems = "";
				ComplexInt item = new ComplexInt();
				item.fieldName = field;
				item.kind = 1;
				if (i + 1 < orders.length) {
					FieldItems = orders[i + 1];
					if (FieldItems.contains(":")) {
						item.kind = 2;
						List<Double> groupItems = new ArrayList<Double>();
						String[] groupStrings = FieldItems.split(":");
						for (int j = 0; j < groupStrings.length; j++) {
							// A break value that is not numeric makes Double.valueOf throw
							// NumberFormatException.
							groupItems.add(Double.valueOf(groupStrings[j]));
						}
						item.Items = groupItems;

						// 如果左边最小值比表中最小值大，添加一个组
						String sql = "select max(" + field + ") max,min(" + field + ") min from " + tableName
								+ " t1 where " + fullWhere;
						// Max and min are taken under the same where, so the extra ranges cover
						// only the rows being counted.
						DataTable ss = db.executeSql(sql);
						double max = ss.getRows().get(0).getDouble(0);
						double min = ss.getRows().get(0).getDouble(1);
						// Adds ranges so that values below the first break and above the last
						// break still get a group. Example: breaks 10:20 with table min 5 and max
						// 30 grow to 5,10,10,20,20,30, which read as pairs give 5-10, 10-20 and
						// 20-30.
						if (groupItems.get(0) > min) {
							groupItems.add(0, groupItems.get(0));
							groupItems.add(0, min);
						}
						if (groupItems.get(groupItems.size() - 1) < max) {
							groupItems.add(groupItems.get(groupItems.size() - 1));
							groupItems.add(max);
						}
						// Skips the colon entry that was just consumed as break values.
						i++;
					}
				}
				orderbyItems.add(item);
			}
		}

		List<String> groupNames = new ArrayList<String>();
		String groupByString = "";
		String allSelectItems = "";
		String selectStatistics = "";
		String notNullCondition = "1=1";
		// Builds three lists in step: the names used for ORDER BY, the expressions for GROUP BY,
		// and the select expressions with their aliases.
		for (ComplexInt orderbyItem : orderbyItems) {
			if (selectStatistics.length() > 0) {
				selectStatistics += ",";
				groupByString += ",";
				allSelectItems += ",";
			}
			selectStatistics += orderbyItem.fieldName;
			String item1 = orderbyItem.fieldName;
			String item2 = orderbyItem.fieldName;
			// A range field is replaced by a CASE expression that maps each value to a label. The
			// select form aliases the CASE with the field's own name, so the outer query and the
			// response both see the label under that name.
			if (orderbyItem.kind == 2) {
				String str1 = "case";
				List<Double> items = orderbyItem.Items;
				double item1Val = 0, item2Val = 0;
				// Walks the breaks two at a time. Each label is the two doubles joined by a dash,
				// for example "5.0-10.0", and the labels are collected in order in groupNames.
				for (int i = 0; i < items.size() - 1; i = i + 2) {
					double sval = items.get(i);
					double eval = items.get(i + 1);
					String fieldName = sval + "-" + eval;
					groupNames.add(fieldName);
					// The first pair is widened by 0.0001 at both ends so that its start value is
					// included. Later pairs start above sval+0.0001, so a value equal to a shared
					// break falls into the earlier range. With 5-10 and 10-20, the value 10
					// satisfies >4.9999 and <10.0001 and is labelled "5.0-10.0".
					if (i == 0) {
						item1Val = sval - 0.0001;
						item2Val = eval + 0.0001;
					} else {
						item1Val = sval + 0.0001;
						item2Val = eval + 0.0002;
					}
					str1 += " when(" + orderbyItem.fieldName + ">" + item1Val + " and " + orderbyItem.fieldName + " < "
							+ item2Val + ") then '" + fieldName + "'";
				}
				str1 += " end";
				item1 = str1;
				item2 = str1 + " " + orderbyItem.fieldName;
				// A value that matches no range gets a null CASE result. The outer query drops
				// those rows through this condition.
				notNullCondition += " and " + orderbyItem.fieldName + " is not null";
			}
			groupByString += item1;
			allSelectItems += item2;
		}

		String sql;
		// With groups, the inner query aggregates, and the outer query removes null range labels
		// and sorts by the group names. Without groups, the plain aggregate select runs.
		if (orderbyItems.size() > 0) {
			String selectAll = allSelectItems + "," + selectItems;
			sql = "select * from (select " + selectAll + " from " + tableName + " t1  where " + fullWhere
					+ " group by " + groupByString + ") t00 where " + notNullCondition + " order by " + selectStatistics;
		} else {
			sql = "select " + selectItems + " from " + tableName + " t1 where " + fullWhere;
		}

		DataTable dt = db.executeSql(sql);
		// Numeric aggregates are rounded in the table before any text is read from it.
		roundNumericColumns(dt);

		// 将分组的列放在最前面
		for (int i = orderbyItems.size() - 1; i >= 0; i--) {
			ComplexInt item = orderbyItems.get(i);
			FieldAliasesInfo fieldaliases = new FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			fieldaliases.fieldname = item.fieldName;
			fieldaliases.aliasname = item.fieldName;
			field.alias = item.fieldName;
			field.name = item.fieldName;
			field.type = EsriFieldType.ESRI_FIELD_TYPE_STRING;

			response.fieldAliases.add(fieldaliases);
			response.fields.add(0, field);
		}

		// 对于区间统计的需要补上没有数据的记录
		boolean isComplex = orderbyItems.size() > 0 && orderbyItems.get(0).kind == 2;
		String fieldComplexName = "";
		if (isComplex) {
			fieldComplexName = orderbyItems.get(0).fieldName;
		}

		int ptrRow = -1;
		DataColumnCollection columns = dt.getColumns();
		for (int i = 0; i < dt.getRows().size(); i++) {
			if (isComplex) {
				// Position of this row's label in groupNames. A label that is not in the list
				// gives -1, which adds no placeholders.
				int newptr = groupNames.indexOf(dt.getRows().get(i).getString(fieldComplexName));
				// Adds zero rows for the ranges skipped since the previous row. Example: labels
				// 5-10, 10-20, 20-30 and a first row labelled "10.0-20.0" give newptr 1, so a zero
				// row for "5.0-10.0" is added before it.
				if (newptr > ptrRow + 1) {
					for (int j = ptrRow + 1; j < newptr; j++) {
						addRangeFeature(columns, fieldComplexName, groupNames.get(j), response);
					}
				}
				ptrRow = newptr;
			}

			FeatureInfo feature = new FeatureInfo();
			for (int j = 0; j < columns.size(); j++) {
				String name = columns.get(j).getColumnName();
				try {
					String value = dt.getRows().get(i).getString(name);
					if (value == null) {
						value = "";
					}

					// Attribute keys are lowercased column names. A null value is sent as an empty
					// string.
					AttributeValue av = new AttributeValue(name.toLowerCase(), value);
					feature.attributes.add(av);
				} catch (EcityException ex) {
				}
			}
			response.features.add(feature);
		}

		// Adds zero rows for any ranges after the last row returned, including all of them when
		// the query returned no rows.
		if (isComplex && ptrRow < groupNames.size() - 1) {
			for (int j = ptrRow + 1; j < groupNames.size(); j++) {
				addRangeFeature(columns, fieldComplexName, groupNames.get(j), response);
			}
		}
	}

	/**
	 * Accepts a name that, after trimming, starts with a letter or underscore followed by letters,
	 * digits, underscores or dots, and returns the untrimmed name. "t1.len" passes, while "sum(x)"
	 * or a null name throws EcityException.
	 */
	private static String checkIdentifier(String name) throws EcityException {
		if (name == null || !name.trim().matches("[\\p{L}_][\\p{L}\\p{N}_.]*")) {
			throw new EcityException("invalid field name: " + name);
		}
		return name;
	}

	/**
	 * Builds a placeholder feature for an empty range: the range column holds the label and every
	 * other column holds "0.0". Keys are lowercased like the real rows.
	 */
	private static void addRangeFeature(DataColumnCollection columns, String fieldComplexName, String rangeName,
			QueryResponse response) {
		FeatureInfo feature = new FeatureInfo();
		for (int k = 0; k < columns.size(); k++) {
			String fname = columns.get(k).getColumnName();
			String v = "0.0";
			if (fname.equalsIgnoreCase(fieldComplexName)) {
				v = rangeName;
			}
			AttributeValue av = new AttributeValue(fname.toLowerCase(), v);
			feature.attributes.add(av);
		}
		response.features.add(feature);
	}

	/**
	 * In every DOUBLE, DECIMAL or FLOAT column, each value is rounded in place to two decimals,
	 * half up, so 3.14159 becomes 3.14. NaN and infinities become 0.0.
	 */
	private static void roundNumericColumns(DataTable dt) throws EcityException {
		DataColumnCollection columns = dt.getColumns();
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow rw = dt.getRows().get(i);
			for (int j = 0; j < columns.size(); j++) {
				if (columns.get(j).getDataType() == DataTypes.DOUBLE || columns.get(j).getDataType() == DataTypes.DECIMAL
						|| columns.get(j).getDataType() == DataTypes.FLOAT) {
					String name = columns.get(j).getColumnName();
					double tmp = rw.getDouble(name);
					try {
						if (Double.isNaN(tmp) || Double.isInfinite(tmp)) {
							rw.setObject(name, Double.valueOf(0.0));
						} else {
							BigDecimal d = new BigDecimal(tmp).setScale(2, BigDecimal.ROUND_HALF_UP);
							rw.setObject(name, Double.valueOf(d.doubleValue()));
						}
					} catch (Exception ex) {
						// When the write fails, the name and raw value are printed and the cell
						// keeps its unrounded value.
						System.out.println(name + " : " + tmp);
					}
				}
			}
		}
	}

	/**
	 * Picks the response fields from the table class's field definitions, then adds one feature
	 * per record with a value for each chosen field. Each field's length is fixed at 64, and a
	 * null record value becomes an empty string.
	 */
	@Override
	public QueryResponse constructQueryResponse(ITableClass itc, String outFields, List<Record> recLst)
			throws EcityException {
		// esri格式
		QueryResponse res = new QueryResponse();

		res.layername = itc.getName();
		// The display name is the alias of the first defined field, so the table class must define
		// at least one field.
		String firstDispField = itc.getFields().get(0).getAlias();
		res.displayFieldName = firstDispField;

		// A null field list means all fields. For "*", only fields with visible greater than 0 are
		// included.
		if (outFields == null) {
			outFields = "*";
		}
		boolean fullField = outFields.equalsIgnoreCase("*");
		String[] outArr = outFields.toLowerCase().split(",");

		List<AttField> flds = itc.getFields();
		if (fullField) {
			for (int i = 0; i < flds.size(); i++) {
				AttField fld = flds.get(i);
				String fieldName = fld.getColname().toLowerCase();
				int visibleValue = fld.getVisible();
				if (visibleValue > 0) {
					FieldAliasesInfo fieldaliases = new FieldAliasesInfo();
					FieldInfo field = new FieldInfo();

					fieldaliases.fieldname = fld.getColname();
					fieldaliases.aliasname = fld.getAlias();
					field.alias = fld.getAlias();
					field.name = fld.getColname();
					field.type = fld.getEsriFieldType();
					field.length = 64;

					res.fieldAliases.add(fieldaliases);
					res.fields.add(field);
				}
			}
		} else {
			// The outer loop runs over the requested names, so the fields follow the request
			// order, for example "NAME,gid" gives name then gid. Names are matched
			// case-insensitively and unknown names are skipped. break keeps only the first match,
			// but a name repeated in the request is added twice. The visible flag is not checked
			// on this path.
			for (int o = 0; o < outArr.length; o++) {
				for (int j = 0; j < flds.size(); j++) {
					AttField fld = flds.get(j);
					String curField = fld.getColname().toLowerCase();
					if (curField.equalsIgnoreCase(outArr[o])) {
						FieldAliasesInfo fieldaliases = new FieldAliasesInfo();
						FieldInfo field = new FieldInfo();

						fieldaliases.fieldname = fld.getColname();
						fieldaliases.aliasname = fld.getAlias();
						field.alias = fld.getAlias();
						field.name = fld.getColname();
						field.type = fld.getEsriFieldType();
						field.length = 64;

						res.fieldAliases.add(fieldaliases);
						res.fields.add(field);
						break;
					}
				}
			}
		}

		// 填充FeatrureInfo
		for (int i = 0; i < recLst.size(); i++) {
			Record rec = recLst.get(i);

			FeatureInfo feature = new FeatureInfo();
			for (int j = 0; j < res.fields.size(); j++) {
				String fname = res.fields.get(j).name;
				// Values are read by the declared column name, not by the requested spelling.
				String sVal = rec.getStringValue(fname);
				if (sVal == null) {
					sVal = "";
				}
				AttributeValue av = new AttributeValue(fname, sVal);
				feature.attributes.add(av);
			}

			res.features.add(feature);
		}
		return res;
	}

	/**
	 * Maps the names gid and objectid, in any case, to the OID type and guid to the GUID type.
	 * Every other column type comes from its numeric data type through EsriObjectUtil.
	 */
	private static EsriFieldType resolveFieldType(String fldName, int iType) throws EcityException {
		if (fldName.toLowerCase().equalsIgnoreCase("gid") || fldName.toLowerCase().equalsIgnoreCase("objectid")) {
			return EsriFieldType.ESRI_FIELD_TYPE_OID;
		} else if (fldName.toLowerCase().equalsIgnoreCase("guid")) {
			return EsriFieldType.ESRI_FIELD_TYPE_GUID;
		} else {
			return EsriObjectUtil.toEsriFieldTypeResponse(iType);
		}
	}

	/**
	 * Works like constructQueryResponse but takes its columns from a DataTable. There is no
	 * visibility filter, each alias equals the column name, and types come from resolveFieldType.
	 * The display name is the first column's name, so the table needs at least one column.
	 */
	@Override
	public QueryResponse constructDtQueryResponse(String tablename, String outFields, DataTable dt)
			throws EcityException {
		// esri格式
		QueryResponse res = new QueryResponse();
		DataColumnCollection dtcs = dt.getColumns();

		res.layername = tablename;
		String firstDispField = dtcs.get(0).getColumnName();
		res.displayFieldName = firstDispField;

		if (outFields == null) {
			outFields = "*";
		}
		boolean fullField = outFields.equalsIgnoreCase("*");
		String[] outArr = outFields.toLowerCase().split(",");

		if (fullField) {
			for (int i = 0; i < dtcs.size(); i++) {
				DataColumn dc = dtcs.get(i);

				String dcName = dc.getColumnName();
				FieldAliasesInfo fieldaliases = new FieldAliasesInfo();
				FieldInfo field = new FieldInfo();

				fieldaliases.fieldname = dcName;
				fieldaliases.aliasname = dcName;
				field.alias = dcName;
				field.name = dcName;
				field.type = resolveFieldType(dcName, dc.getDataType());
				field.length = 64;

				res.fieldAliases.add(fieldaliases);
				res.fields.add(field);
			}
		} else {
			for (int o = 0; o < outArr.length; o++) {
				for (int j = 0; j < dtcs.size(); j++) {
					DataColumn dc = dtcs.get(j);
					String curField = dc.getColumnName().toLowerCase();
					if (curField.equalsIgnoreCase(outArr[o])) {
						FieldAliasesInfo fieldaliases = new FieldAliasesInfo();
						FieldInfo field = new FieldInfo();

						fieldaliases.fieldname = dc.getColumnName();
						fieldaliases.aliasname = dc.getColumnName();
						field.alias = dc.getColumnName();
						field.name = dc.getColumnName();
						field.type = resolveFieldType(dc.getColumnName(), dc.getDataType());
						field.length = 64;

						res.fieldAliases.add(fieldaliases);
						res.fields.add(field);
						break;
					}
				}
			}
		}

		// 填充FeatrureInfo
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow rec = dt.getRows().get(i);

			FeatureInfo feature = new FeatureInfo();
			for (int j = 0; j < res.fields.size(); j++) {
				String fname = res.fields.get(j).name;
				String sVal = rec.getString(fname);
				if (sVal == null) {
					sVal = "";
				}
				AttributeValue av = new AttributeValue(fname, sVal);
				feature.attributes.add(av);
			}

			res.features.add(feature);
		}
		return res;
	}

	@Override
	public QueryResponse procedureQuery(String procedureName, String outFields, List<PRODUCE_PARAM> buildProduceParams)
			throws EcityException {
		QueryResponse res = new QueryResponse();
		// Only this entry point turns an empty field list into "*". The stored procedure is called
		// with the given parameters.
		if (outFields == null || outFields.length() == 0) {
			outFields = "*";
		}
		List<PRODUCE_RESULT> rets = this.workspace.getDb().executeCallRS(procedureName, buildProduceParams);
		// Uses only the first result of the call, cast to a DataTable, and ignores any further
		// results.
		DataTable dt = (DataTable) rets.get(0).getResult();

		return this.constructDtQueryResponse(procedureName, outFields, dt);
	}

	/**
	 * Builds "select <outFields> from <funcName>(<args>)" with the arguments in list order. A null
	 * value becomes SQL null, and INT, LONG, DOUBLE or FLOAT values are written unquoted. Anything
	 * else is single-quoted with any inner quote doubled, so an int 5 and the text it's give
	 * (5,'it''s').
	 */
	private DataTable queryFunctionTable(String funcName, String outFields, List<PRODUCE_PARAM> buildProduceParams)
			throws EcityException {
		String sql = "select " + outFields + " from " + funcName + "(";

		String strParams = "";
		if (outFields != null) {
			int nLen = outFields.length();
		}
		for (int i = 0; i < buildProduceParams.size(); i++) {
			if (strParams.length() > 0) {
				strParams += ",";
			}
			if (buildProduceParams.get(i).getValue() == null) {
				strParams = strParams + "null";
			} else if (buildProduceParams.get(i).getParamType() == EnumDataType.enumDATA_INT
					|| buildProduceParams.get(i).getParamType() == EnumDataType.enumDATA_LONG
					|| buildProduceParams.get(i).getParamType() == EnumDataType.enumDATA_DOUBLE
					|| buildProduceParams.get(i).getParamType() == EnumDataType.enumDATA_FLOAT) {
				strParams = strParams + buildProduceParams.get(i).getValue().toString();
			} else {
				// 字符参数中的单引号需转义
				strParams = strParams + "'" + buildProduceParams.get(i).getValue().toString().replace("'", "''") + "'";
			}
		}

		sql += strParams + ")";

		return this.workspace.getDb().executeSql(sql);
	}

	@Override
	public QueryResponse functionQuery(String functionName, String outFields, List<PRODUCE_PARAM> buildProduceParams)
			throws EcityException {
		QueryResponse res = new QueryResponse();
		// The same outFields text serves as the SQL select list and as the column list for the
		// response.
		DataTable dt = queryFunctionTable(functionName, outFields, buildProduceParams);

		return this.constructDtQueryResponse(functionName, outFields, dt);
	}

	/**
	 * Three paths, tested in order: returnCountOnly gives a count only; a non-empty outStatistics
	 * gives grouped statistics; otherwise the records of the requested page are returned, plus the
	 * total count over the same filter when withCount is set.
	 */
	@Override
	public QueryResponse query(QueryOption option) throws EcityException {
		QueryResponse res = new QueryResponse();
		String tablename = option.tablename;

		ITableClass itc = workspace.getTableClass(tablename);
		QueryFilter filter = buildQueryFilter(itc, option.where, option.outFields, option.objectIds,
				option.orderByFields, option.pageno, option.pagesize, option.isReturnDistinctValues);

		if (option.returnCountOnly) {
			res.count = itc.getTableCount(filter);
		} else if (option.outStatistics != null && !option.outStatistics.isEmpty()) {
			QueryResponse statRes = new QueryResponse();
			statRes.layername = itc.getName();
			workspace.getDb();
			String whereByFilter = itc.getWhereByFilter(filter);
			String groupByFields = option.groupByFieldsForStatistics == null ? ""
					: option.groupByFieldsForStatistics;
			String outStatistics = option.outStatistics;
			// The literal text "null", in any case, counts as no grouping.
			if (groupByFields.equalsIgnoreCase("null")) {
				groupByFields = "";
			}

			List<String> statTypes = new ArrayList<String>();
			List<String> statFields = new ArrayList<String>();
			List<String> statNames = new ArrayList<String>();
			// 将统计定义简化为 "#" 分隔的对象和 ";" 分隔的键值对
			String[] statItems = outStatistics.trim().replace("},{", "#").replace("[", "").replace("]", "")
					.replace("{", "").replace("}", "").replace("\"", "").replace(",", ";").split("#");
			for (int i = 0; i < statItems.length; i++) {
				String[] pairs = statItems[i].split(";");
				for (int j = 0; j < pairs.length; j++) {
					// Pairs shorter than five characters are ignored. Keys are matched with
					// contains, so any key that contains one of the three names counts as that
					// name.
					if (pairs[j].length() >= 5) {
						String[] kv = pairs[j].split(":");
						if (kv[0].contains("statisticType")) {
							if (kv.length < 2) {
								throw new EcityException("please input statistic type");
							}
							statTypes.add(kv[1]);
						} else if (kv[0].contains("onStatisticField")) {
							if (kv.length < 2) {
								throw new EcityException("please input statistic field");
							}
							statFields.add(kv[1]);
						} else if (kv[0].contains("outStatisticFieldName")) {
							if (kv.length < 2) {
								throw new EcityException("please input statistic field display name");
							}
							statNames.add(kv[1]);
						}
					}
				}
				// When an object has no output name, a default is made from the type, with
				// "_field" added when the field list is as long as the type list. So sum on len
				// gives "sum_len".
				if (statNames.size() < statTypes.size()) {
					String defaultName = statTypes.get(statTypes.size() - 1).trim();
					if (statFields.size() == statTypes.size()) {
						defaultName += "_" + statFields.get(statFields.size() - 1).trim();
					}
					statNames.add(defaultName);
				}
			}

			// Every statistic column is declared as double, whatever the function returns.
			for (int i = 0; i < statTypes.size(); i++) {
				FieldAliasesInfo fieldaliases = new FieldAliasesInfo();
				FieldInfo field = new FieldInfo();
				fieldaliases.fieldname = statNames.get(i).trim();
				fieldaliases.aliasname = statNames.get(i).trim();
				field.alias = statNames.get(i).trim();
				field.name = statNames.get(i).trim();
				field.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
				statRes.fieldAliases.add(fieldaliases);
				statRes.fields.add(field);
			}

			String tableName = itc.getName();
			String selectItems = "";
			// "count" always becomes count(1) under its name and ignores any field. Every other
			// type becomes type(field) name, for example "sum(len) total", and each identifier is
			// checked first.
			for (int i = 0; i < statTypes.size(); i++) {
				if (statTypes.get(i).equalsIgnoreCase("count")) {
					selectItems = selectItems + "count(1) " + checkIdentifier(statNames.get(i));
				} else {
					selectItems = selectItems + checkIdentifier(statTypes.get(i)) + "(" + checkIdentifier(statFields.get(i))
							+ ") " + checkIdentifier(statNames.get(i));
				}
				if (i < statTypes.size() - 1) {
					selectItems = selectItems + ",";
				}
			}
			// The where comes from the filter built above. The group-by spec is handed over so the
			// grouped SQL can be built.
			fillGroupedResponse(statRes, tableName, whereByFilter, selectItems, groupByFields);
			res = statRes;
		} else {
			List<Record> recLst = itc.search(filter);
			res = constructQueryResponse(itc, option.outFields, recLst);
			if (option.withCount) {
				res.count = itc.getTableCount(filter);
			}
		}

		return res;
	}

	@Override
	public List<Integer> queryIds(QueryOption option) throws EcityException {
		ITableClass itc = workspace.getTableClass(option.tablename);
		QueryFilter filter = buildQueryFilter(itc, option.where, option.outFields, option.objectIds,
				option.orderByFields, option.pageno, option.pagesize, false);

		// Uses the same filter as query, but distinct values are always off.
		return itc.queryIds(filter);
	}

	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) throws EcityException {
		// Applies adds, then updates, then deletes, each only when its text is non-empty. If an
		// earlier step throws, the later ones do not run.
		applyEditsResponse esriApplyEditsResponse = new applyEditsResponse();

		String adds = option.adds;
		String updates = option.updates;
		String deletes = option.deletes;

		// 增加对象
		if (adds != null && adds.length() > 0) {
			esriApplyEditsResponse.addResults = applyAddsFromJson(option.tablename, adds).addResults;
		}

		// 修改对象
		if (updates != null && updates.length() > 0) {
			esriApplyEditsResponse.updateResults = applyUpdatesFromJson(option.tablename, updates).updateResults;
		}

		// 删除对象
		if (deletes != null && deletes.length() > 0) {
			esriApplyEditsResponse.deleteResults = applyDeletesByIds(option.tablename, deletes).deleteResults;
		}
		return esriApplyEditsResponse;
	}

	/**
	 * Adds one result per JSON object, in array order. Malformed JSON, or an element that is not
	 * an object, is rethrown as an EcityException that carries the input text.
	 */
	private applyEditsResponse applyAddsFromJson(String tablename, String strAdds) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();

		try {
			JSONArray jsAdds = new JSONArray(strAdds);
			for (int i = 0; i < jsAdds.length(); i++) {
				applyEditsResponse.ResultInfo addResult = this.addRecord(tablename, jsAdds.getJSONObject(i));
				response.addResults.add((addResult));
			}
			return response;
		} catch (JSONException e) {
			throw new EcityException(strAdds + " is not json String!");
		}

	}

	/**
	 * A "tablename" key in the object replaces the default table for this item only. A missing
	 * "attributes" key, or a table lookup or parse failure, throws to the caller. Failures while
	 * filling or appending are stored in the result instead.
	 */
	private applyEditsResponse.ResultInfo addRecord(String tablename, JSONObject js)
			throws JSONException, EcityException {
		if (js.has("tablename")) {
			tablename = js.getString("tablename");
		}

		ITableClass itc = workspace.getTableClass(tablename);

		String jsAtts = js.getString("attributes");
		List<AttributeValue> listAtts = ServerUtil.parseAttributeValue(jsAtts);

		int nObjectid = 0;
		applyEditsResponse.ResultInfo ret = new applyEditsResponse.ResultInfo();
		try {
			Record rec = itc.createRecord();
			for (int i = 0; i < listAtts.size(); i++) {
				String skey = listAtts.get(i).key;
				String svalue = listAtts.get(i).value;
				// The OID attribute is skipped so the append assigns the id. Keys that are not
				// fields of the table are ignored.
				if (skey.equalsIgnoreCase(itc.getOIDField())) {
					continue;
				}
				if (rec.getTableClass().containsField(skey)) {
					rec.setValue(skey, svalue);
				}
			}
			rec.setTableClass(itc);
			// Insert rules run after the client values are set, so a $Field rule copies a value
			// the client sent.
			applyRecordRule(itc, rec, 1);
			nObjectid = (int) itc.append(rec);
		} catch (Exception e) {
			ret.error = new applyEditsResponse.error();
			ret.error.description = e.getMessage();
		}
		ret.tablename = tablename;
		ret.objectId = nObjectid;
		// Success means the append returned a positive id. After a failure, objectId stays 0.
		ret.success = nObjectid > 0;
		return ret;
	}

	/**
	 * For each object, the id is read from the attribute that matches the OID field. If there is
	 * no such attribute, oid stays 0 and the item fails with "objectid is 0". A non-numeric id
	 * throws NumberFormatException out of the method.
	 */
	private applyEditsResponse applyUpdatesFromJson(String tablename, String strUpdates) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();

		try {
			JSONArray jsArray = new JSONArray(strUpdates);
			for (int i = 0; i < jsArray.length(); i++) {

				JSONObject js = jsArray.getJSONObject(i);
				if (js.has("tablename")) {
					tablename = js.getString("tablename");
				}

				ITableClass itc = workspace.getTableClass(tablename);
				String oidField = itc.getOIDField();
				String jsAtts = js.getString("attributes");
				List<AttributeValue> atts = ServerUtil.parseAttributeValue(jsAtts);
				int oid = 0;
				for (int k = 0; k < atts.size(); k++) {
					if (atts.get(k).key.equalsIgnoreCase(oidField.toLowerCase())) {
						oid = Integer.valueOf(atts.get(k).value);
						break;
					}
				}

				applyEditsResponse.ResultInfo ei = new applyEditsResponse.ResultInfo();
				ei.objectId = oid;
				ei.success = false;
				// Loads the stored record, overwrites the sent attributes, applies the update
				// rules and writes it back. Any failure in these steps is stored in that item's
				// error.
				if (oid > 0) {
					try {
						Record rec = itc.getRecord(oid);
						setRecordValues(rec, atts);
						applyRecordRule(itc, rec, 2);
						itc.update(oid, rec);
						ei.success = true;
					} catch (Exception e) {
						ei.error = new applyEditsResponse.error();
						ei.error.description = e.getMessage();
					}

				} else {
					ei.error = new applyEditsResponse.error();
					ei.error.description = "objectid is 0";
				}
				ei.tablename = tablename;
				response.updateResults.add(ei);
			}
			return response;
		} catch (JSONException e) {
			throw new EcityException(strUpdates + " is not json String!");
		}
	}

	/**
	 * Removes spaces and splits on commas, so "3, 7" deletes ids 3 and 7 in order, each with its
	 * own result. An empty or non-numeric entry makes Integer.valueOf throw out of the method.
	 */
	private applyEditsResponse applyDeletesByIds(String tablename, String deletes) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();

		String[] ids = deletes.replace(" ", "").split(",");
		ITableClass itc = workspace.getTableClass(tablename);

		for (int i = 0; i < ids.length; i++) {

			int id = Integer.valueOf(ids[i]);

			applyEditsResponse.ResultInfo ri = new applyEditsResponse.ResultInfo();
			ri.objectId = id;
			ri.tablename = tablename;

			ri.success = false;
			if (id > 0) {
				try {
					itc.delete(id);
					ri.success = true;
				} catch (Exception e) {
					ri.error = new applyEditsResponse.error();
					ri.error.description = e.getMessage();
				}
			} else {
				ri.error = new applyEditsResponse.error();
				ri.error.description = "objectid is 0";
			}
			response.deleteResults.add(ri);
		}
		return response;
	}

	@Override
	public void applyRecordRule(ITableClass itc, Record rec, int type) throws EcityException {
		List<AttField> fields = itc.getFields();
		for (int i = 0; i < fields.size(); i++) {
			AttField fld = fields.get(i);
			String rule = "";
			if (type == 1 && fld.getInsertRule() != null && fld.getInsertRule().length() > 0) {
				rule = fld.getInsertRule();
			}
			if (type == 2 && fld.getUpdateRule() != null && fld.getUpdateRule().length() > 0) {
				rule = fld.getUpdateRule();
			}
			if (rule.length() == 0) {
				continue;
			}

			String strVal = "";
			if (rule.trim().equalsIgnoreCase("systime")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				strVal = sdf.format(new Date());
				rec.setValue(fld.getColname(), strVal);
				System.out.println("rule-field:" + fld.getColname() + " value:" + strVal);
			} else if (rule.indexOf("$Field:") >= 0) {
				// If no field has the referenced name, the target field is left unchanged.
				String refFieldName = rule.replace("$Field:", "").trim();
				List<AttField> flds = itc.getFields();
				for (int j = 0; j < flds.size(); j++) {
					if (flds.get(j).getColname().equalsIgnoreCase(refFieldName)) {
						rec.setValue(fld.getColname(), rec.getObjectValue(refFieldName));
						break;
					}
				}
				System.out.println("rule-field:" + fld.getColname() + " value:" + strVal);

			} else if (rule.indexOf("$Founction:") >= 0) {
				String function = rule.replace("$Founction:", "").trim();
				// The name is the text before the first "(", and the arguments are everything up
				// to the last character, so the rule must end with ")". For example "$Founction:
				// f_code(name,type)" gives f_code with "name,type".
				String functionName = function.substring(0, function.indexOf("("));
				String parameterString = function.substring(function.indexOf("(") + 1, function.length() - 1);
				DataTable dt = queryFunctionTable(functionName, "*",
						buildProcedureParams(itc, rec, parameterString));
				// When the function returns no rows, the field keeps its current value.
				if (dt.getRows().size() > 0) {
					strVal = dt.getRows().get(0).getString(0);
					rec.setValue(fld.getColname(), strVal);
				}
			} else if (rule.indexOf("$Procedure:") >= 0) {
				String function = rule.replace("$Procedure:", "").trim();
				String procedureName = function.substring(0, function.indexOf("("));
				String parameterString = function.substring(function.indexOf("(") + 1, function.length() - 1);
				List<PRODUCE_PARAM> paramList = buildProcedureParams(itc, rec, parameterString);
				List<PRODUCE_RESULT> rets = this.workspace.getDb().executeCallRS(procedureName, paramList);
				// Only the first call result is read. An empty result table leaves the field
				// unchanged.
				DataTable dt = (DataTable) rets.get(0).getResult();
				if (dt.getRows().size() > 0) {
					strVal = dt.getRows().get(0).getString(0);
					rec.setValue(fld.getColname(), strVal);
				}
			}
		}

	}

	/**
	 * Turns a comma list of field names into IN parameters whose values are read from the record
	 * as strings. Names that match no field are dropped, so the argument count can shrink. Names
	 * are not trimmed, so in "a, b" the second name " b" never matches. Double fields map to
	 * DOUBLE and integer fields to INT, and every other field is sent as CHAR.
	 */
	private static List<PRODUCE_PARAM> buildProcedureParams(ITableClass itc, Record rec, String parameterString)
			throws EcityException {
		String[] params = parameterString.split(",");
		List<PRODUCE_PARAM> paramList = new ArrayList<PRODUCE_PARAM>();
		List<AttField> fdls = itc.getFields();
		for (int i = 0; i < params.length; i++) {
			String fname = params[i];
			for (int j = 0; j < fdls.size(); j++) {
				if (fdls.get(j).getColname().equalsIgnoreCase(fname)) {
					PRODUCE_PARAM pm = new PRODUCE_PARAM();
					pm.setParamInOrOut(PRODUCE_PARAM.EnumParamInOrOut.enumParam_IN);
					if (fdls.get(j).getEsriFieldType() == EsriFieldType.ESRI_FIELD_TYPE_DOUBLE) {
						pm.setParamType(EnumDataType.enumDATA_DOUBLE);
					} else if (fdls.get(j).getEsriFieldType() == EsriFieldType.ESRI_FIELD_TYPE_INTEGER) {
						pm.setParamType(EnumDataType.enumDATA_INT);
					} else {
						// 其他处理为字符类型
						pm.setParamType(EnumDataType.enumDATA_CHAR);
					}
					pm.setValue(rec.getStringValue(fname));
					paramList.add(pm);
					break;
				}
			}
		}
		return paramList;
	}

	/**
	 * The OID key is skipped so an update cannot change the record's id. Unlike addRecord, keys
	 * are not checked against the table's fields before they are set.
	 */
	private static void setRecordValues(Record rec, List<AttributeValue> listAtts) throws EcityException {
		for (int i = 0; i < listAtts.size(); i++) {
			String skey = listAtts.get(i).key;
			String svalue = listAtts.get(i).value;
			if (skey.equalsIgnoreCase(rec.getTableClass().getOIDField())) {
				continue;
			}
			rec.setValue(skey, svalue);
		}
	}

	@Override
	public void deleteBySelectRows(String tableName, String where) throws EcityException {
		// The table name and the where text are put into the DELETE exactly as given.
		String sql = "delete from " + tableName + " where " + where;
		this.workspace.getDb().executeSqlNoQuery(sql);
	}

	@Override
	public void replaceAtt(String tablename, String oids, String where, String attnames, String attvalue)
			throws EcityException {
		ITableClass itc = workspace.getTableClass(tablename);
		QueryFilter filter = new QueryFilter();
		String whereSql = "";
		if (oids != null && !oids.isEmpty() && (where == null || where.isEmpty())) {
			whereSql = itc.getOIDField() + " in (" + oids + ")";
		} else {
			whereSql = where;
		}
		filter.setWhere(whereSql);

		List<String> attNames = new ArrayList<String>();
		List<Object> attValues = new ArrayList<Object>();
		String[] arrFields = attnames.split(",");
		for (int i = 0; i < arrFields.length; i++) {
			attNames.add(arrFields[i]);
		}
		arrFields = attvalue.split(",");
		for (int i = 0; i < arrFields.length; i++) {
			attValues.add(arrFields[i]);
		}

		itc.updatePartAttByFilter(attNames, attValues, filter);
	}

}
