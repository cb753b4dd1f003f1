/*
 * Wraps one database table for reads, counts, updates and deletes through SQL strings built here
 * and run by the IECityDb handle. The constructor reads the column structure with a query that
 * matches no rows and looks up the key column, caching both in static maps under the lock; each
 * instance then works on a copyTo of the cached structure. getFields merges that structure with
 * rows from MT_Att_Field and MT_Att_Field_Val and caches the list. Query methods join a
 * QueryFilter's where text, order field and out fields into a select, and wrap the result rows as
 * Records bound to this instance. Update methods format each value by column type in
 * getValueByValueDataType, and getDefVal expands default-value templates.
 */
package com.zenbetia.table;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.DataTypes;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.AttFieldVal;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class TableClass implements ITableClass {
	/**
	 * Holds the row-less result of the structure query, keyed by url, user and table name joined
	 * with "_", as built in each constructor and in clearCache.
	 */
	private static HashMap<String, DataTable> tableCache = new HashMap<String, DataTable>();// 在这里直接缓存再dtable不行,每个tableclass有单独的dtable备份.
	/**
	 * Keyed by url and table name only (no user), the same key form built in getFields and
	 * clearCache; it holds the finished AttField list that every caller with that key shares.
	 */
	private static HashMap<String, List<AttField>> fieldCache = new HashMap<String, List<AttField>>();
	/**
	 * Uses the same key as tableCache; if the key lookup threw, the field's initial empty string
	 * is stored, so later instances read "" and fall back in getOIDField.
	 */
	private static HashMap<String, String> keyColumnCache = new HashMap<String, String>();

	protected IECityDb objDb = null;
	protected DataTable featureTable = null;
	protected String tableName = "";
	protected IWorkspace workspace = null;
	/**
	 * Empty means no key column was found; getOIDField then tries the fixed column names.
	 */
	private String keyColumn = "";

	public TableClass(IWorkspace sdeObj, String strName) throws EcityException {
		objDb = sdeObj.getDb();
		this.workspace = sdeObj;
		this.tableName = strName;

		// For url U, user A and table T the key is "U_A_T", so the same table name under another
		// user or database gets its own cache entry.
		String key = objDb.getDbInfo().getUrl()+ "_" + objDb.getDbInfo().getUser() + "_"+ this.tableName;
		// The lock is static, so the check, load and put on the shared map happen as one step and
		// two threads can't both load the same table.
		synchronized (lock) {
			if (tableCache == null)
				tableCache = new HashMap<String, DataTable>();
			if (!tableCache.containsKey(key)) {
				try {
					// "1 > 2" is never true, so the result has no rows but still carries the
					// column metadata used as the table structure.
					String sql = "select * from " + strName+ " where 1 > 2";
					DataTable dt = this.objDb.executeSql(sql);
					tableCache.put(key, dt);
				}catch (EcityException e) {
					// The database exception keeps its type and gets this message added in front;
					// any other exception is wrapped in a new EcityException.
					e.setErrStr("get " + strName+ " struct fail, maybe table not exists>>"+ e.getErrStr());
					throw e;
				}catch (Exception e) {
					throw new EcityException(e, "get " + strName+ " struct fail, maybe table not exists");
				}
			}
			// Taken inside the lock, so the copy is never made while another thread is replacing
			// the entry.
			featureTable = tableCache.get(key).copyTo();
		}
		// 找到该表的键列
		synchronized (lock) {
			if (keyColumnCache == null)
				keyColumnCache = new HashMap<String, String>();
			if (!keyColumnCache.containsKey(key)) {
				try {
					// Any exception here is ignored, and keyColumn keeps its previous value.
					keyColumn = this.objDb.getKeyColumn(strName);
				} catch (Exception e) {}

				keyColumnCache.put(key, keyColumn);
			} else {// 从缓存中取
				keyColumn = keyColumnCache.get(key);
			}
		}
	}

	/**
	 * Same steps as the workspace constructor, but workspace stays null because only the database
	 * handle is given.
	 */
	public TableClass(IECityDb sdeObj, String strName) throws EcityException {
		objDb = sdeObj;
		this.tableName = strName;

		String key = objDb.getDbInfo().getUrl()+ "_" + objDb.getDbInfo().getUser() + "_"+ this.tableName;
		synchronized (lock) {
			if (tableCache == null)
				tableCache = new HashMap<String, DataTable>();
			if (!tableCache.containsKey(key)) {

				try {
					String sql = "select * from " + strName+ " where 1 > 2";
					DataTable dt = sdeObj.executeSql(sql);
					tableCache.put(key, dt);
				} catch (EcityException e) {
					e.setErrStr("get " + strName+ " struct fail, maybe table not exists>>"+ e.getErrStr());
					throw e;
				} catch (Exception e) {
					throw new EcityException(e, "get " + strName+ " struct fail, maybe table not exists");
				}
			}
			featureTable = tableCache.get(key).copyTo();
		}

		// 找到该表的键列
		synchronized (lock) {
			if (keyColumnCache == null)
				keyColumnCache = new HashMap<String, String>();
			if (!keyColumnCache.containsKey(key)) {
				try {
					keyColumn = this.objDb.getKeyColumn(strName);// 找KEYCOLUMN
				} catch (Exception e) {
				}

				keyColumnCache.put(key, keyColumn);
			} else {// 从缓存中取
				keyColumn = keyColumnCache.get(key);
			}
		}

	}

	/**
	 * One lock guards all three static maps, in both constructors, clearCache and getFields.
	 */
	private static Object lock = new Object();

	@Override
	public void clearCache() throws EcityException {
		String key = objDb.getDbInfo().getUrl()+ "_" + objDb.getDbInfo().getUser() + "_"+ tableName;
		synchronized (lock) {
			if (tableCache.containsKey(key))
				tableCache.remove(key);
			try {
				String sql = "select * from " + tableName + " where 1 > 2";
				DataTable dt = this.objDb.executeSql(sql);
				tableCache.put(key, dt);
			} catch (EcityException e) {
				e.setErrStr("get " + tableName+ " struct fail, maybe table not exists>>"+ e.getErrStr());
				throw e;
			} catch (Exception e) {
				throw new EcityException(e, "get " + tableName+ " struct fail, maybe table not exists");
			}
			featureTable = tableCache.get(key).copyTo();
		}

		// Must match the key form used in getFields (url and table, no user), or the stale field
		// list would stay cached.
		String key2 = objDb.getDbInfo().getUrl() + "_" + tableName;
		synchronized (lock) {
			if (fieldCache.containsKey(key2))
				fieldCache.remove(key2);
		}
		// Runs after the structure is replaced, so the new field list is built from the reloaded
		// columns and cached again.
		this.getFields();
	}

	@Override
	public long append(Record r) throws EcityException {
		return 0;
	}

	@Override
	public boolean containsField(String name) {
		return featureTable.getColumns().contains(name);
	}

	@Override
	public Record createRecord() {

		Record r = new Record();
		r.setAttribute(featureTable.newRow());
		r.setTableClass(this);
		return r;
	}

	@Override
	public Record createRecordByJSON(JSONObject json)throws EcityException, JSONException {
			Record r = this.createRecord();
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String value = json.getString(key);
				if (key.equalsIgnoreCase(this.getOIDField()))
					continue;
				if (r.getTableClass().containsField(key))
					r.setValue(key, value);
			}

			return r;
	}

	@Override
	public void delete(long id) throws EcityException {
			// The id is a number joined straight into the SQL; it deletes whatever rows have that
			// key value.
			String sql = "delete from " + tableName + " where "+ this.getOIDField() + "=" + id;
			this.objDb.executeSqlNoQuery(sql);
	}

	@Override
	public AttField getFieldByColname(String colname) throws EcityException {
		List<?> fields = this.getFields();
		for(int i=0;i<fields.size();i++){
			if(((AttField)fields.get(i)).getColname().equalsIgnoreCase(colname))
				return (AttField)fields.get(i);
		}
		return null;
	}
	@Override
	public List<AttField> getFields() throws EcityException {
		String key = objDb.getDbInfo().getUrl() + "_" + tableName;

		// Only the lookup is locked; on a miss the list is built outside the lock, so two callers
		// may both build it, and the later put replaces the earlier list.
		synchronized (lock) {
			if (fieldCache.containsKey(key))
				return fieldCache.get(key);
		}

			List<AttField> fields = new ArrayList<AttField>();

			DataColumnCollection cols = this.featureTable.getColumns();

			// 去mt_attfields取数
			String sql = "select * from MT_Att_Field where tablename='"+ escapeLiteral(tableName) + "'";
			// One query brings every metadata row for the table; each column is matched to its row
			// by a scan in the loop below.
			DataTable dtfield = objDb.executeSql(sql);
			// Enumeration values are loaded once per build and then attached column by column.
			HashMap<String, List<AttFieldVal>> fieldValMap = this.loadFieldVals(this.tableName);
	
			for (int i = 0; i < cols.size(); i++) {
				AttField field = new AttField();
	
				DataColumn col = cols.get(i);
	
				field.setColname(cols.get(i).getColumnName());
				
				String typeName = objDb.getDataTypeNameByJdbc(col.getDataTypeName());
				DB_TYPES dbType;
				// When the type is known, precision and scale are capped at the type's limits:
				// column precision 50 against a limit of 38 gives 38.
				if ((dbType = objDb.getDbTypeByTypeName(typeName))!=null){					
					int precision = col.getPrecision()>dbType.presicion?dbType.presicion:col.getPrecision();
					int scale = col.getScale()>dbType.scale?dbType.scale:col.getScale();
					// Varchar-like types keep the column's own precision as their length and get
					// scale 0.
					if(dbType.name.toLowerCase().contains("varchar")){
						precision = col.getPrecision();
						scale = 0;
					}
					field.setPrecision(precision);
					field.setScale(scale);
				}else{
					field.setPrecision(col.getPrecision());
					field.setScale(col.getScale());
				}				
				
				field.setDatatype(col.getDataType());
				field.setTablename(tableName);
				field.setDataTypeName(typeName);
	
				String colName = field.getColname();
				int datatype = cols.get(i).getDataType();
				// The resolved key column and any column named gid or objectid are typed OID, guid
				// becomes GUID, and every other column takes the Esri type mapped from its JDBC
				// type.
				if (colName.equalsIgnoreCase(this.getOIDField())) {
					field.setEsriFieldType(EsriFieldType.ESRI_FIELD_TYPE_OID);// 设置objectid字段
				} else if (colName.toLowerCase().equalsIgnoreCase("gid")|| colName.toLowerCase().equalsIgnoreCase("objectid")) {
					field.setEsriFieldType(EsriFieldType.ESRI_FIELD_TYPE_OID);
				} else if (colName.toLowerCase().equalsIgnoreCase("guid")) {
					field.setEsriFieldType(EsriFieldType.ESRI_FIELD_TYPE_GUID);
				} else
					field.setEsriFieldType(EsriObjectUtil.toEsriFieldTypeResponse(datatype));
				// 取字段属性
	
				int ii = 0;
				// The break on a match leaves ii below the row count; if the loop finishes without
				// a match, ii equals the count.
				for (ii = 0; ii < dtfield.getRows().size(); ii++) {
					DataRow dr = dtfield.getRows().get(ii);
					if (field.getColname().equalsIgnoreCase(dr.getString("name"))) {
						field.setAlias(dr.getString("alias"));
						field.setDisptype(dr.getInt("disptype"));
						field.setEditable(dr.getInt("editable"));
						field.setFindex(dr.getInt("findex"));
						field.setDefval(dr.getString("defval") == null ? "": dr.getString("defval"));
						field.setVisible(dr.getInt("visible"));
						field.setInsertRule(dr.getString("insertrule"));
						field.setUpdateRule(dr.getString("updaterule"));
						field.setListable(1);
						// Older metadata tables may lack a nullable column; then every field is
						// treated as nullable (1).
						field.setNullable(dtfield.getColumns().contains("nullable")?dr.getInt("nullable"):1);
						break;
					}
	
				}
	
				// Columns with no metadata row are visible and use their own name as alias; dates
				// get display type 2 and all other types get 1.
				if (ii >= dtfield.getRows().size()) {// 在field表中没找到,设置默认值
					field.setVisible(1);
					field.setAlias(field.getColname());
					if (cols.get(i).getDataType() == DataTypes.DATE) {// 日期型
						field.setDisptype(2);
					} else
						field.setDisptype(1);
				}
	
				// 设置枚举值列表
				attachFieldVals(field, fieldValMap);
				fields.add(field);
			}
			synchronized (lock) {
				fieldCache.put(key, fields);
			}
			return fields;
	}

	/**
	 * Groups the value rows by column name: rows (material, 1, Steel) and (material, 2, Iron) give
	 * "material" mapped to a list of two entries, in query order.
	 */
	private HashMap<String, List<AttFieldVal>> loadFieldVals(String tablename)throws EcityException {
		HashMap<String, List<AttFieldVal>> fieldValMap = new HashMap<String, List<AttFieldVal>>();
		String sql = "select * from MT_Att_Field_Val where tablename='"+ escapeLiteral(tablename) + "'";
		DataTable dt = objDb.executeSql(sql);
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow dr = dt.getRows().get(i);
			AttFieldVal fieldVal = new AttFieldVal();
			// A null name still works as a map key, since HashMap accepts null keys.
			String name = dr.getStringNull("name");
			fieldVal.setColname(name);
			fieldVal.setDbval(dr.getString("dbval"));
			fieldVal.setDispval(dr.getString("dispval"));
			fieldVal.setTablename(tablename);

			List<AttFieldVal> fieldVals;
			if (fieldValMap.containsKey(name))
				fieldVals = fieldValMap.get(name);
			else {
				fieldVals = new ArrayList<AttFieldVal>();
				fieldValMap.put(name, fieldVals);
			}
			fieldVals.add(fieldVal);
		}
		return fieldValMap;
	}

	private static void attachFieldVals(AttField field,HashMap<String, List<AttFieldVal>> fieldValMap) throws EcityException {
			// The lookup needs the exact column name as its case stands, unlike the
			// case-insensitive match against MT_Att_Field.
			if (fieldValMap.containsKey(field.getColname())) {
				List<?> fieldVals = fieldValMap.get(field.getColname());
				for (int i = 0; i < fieldVals.size(); i++) {
					AttFieldVal val = (AttFieldVal) fieldVals.get(i);
					field.getListFldval().add(val);
					field.setDisptype(3);
				}
	
			} 
	}

	@Override
	public String getName() {
		return this.tableName;
	}

	private String oidField = null;

	@Override
	public String getOIDField() throws EcityException {
		if (oidField == null) {
				if (!this.keyColumn.isEmpty()) {
					oidField = this.keyColumn;
				} else if (this.containsField("objectid")) {
					oidField = "objectid";
				} else if (this.containsField("gid")){
						oidField = "gid";
				} else if (this.containsField("id0")){
					oidField = "id0";	
				}				
		}

		if (oidField == null)
			oidField = "";
		
		return oidField;
	}
	@Override
	public Record getRecord(long oid) throws EcityException {
	
		// With "*" every field is listed, and the key column is among them, so getOutFields adds
		// nothing in front.
		String outFields = this.getOutFields("*");

		String sql = "select " + outFields + " from " + this.tableName+ " where " + this.getOIDField() + "=" + oid + "";

		DataTable dt = this.objDb.executeSql(sql);
		// A missing key value is reported as an exception, not as a null result.
		if (dt.getRows().size() == 0)
			throw new EcityException(this.tableName + "'s record " + oid+ "is not exist!");

		return this.getRecordsByTable(dt).get(0);

	}

	@Override
	public List<Record> getRecordsByTable(DataTable dt) throws EcityException {
		List<Record> recs = new ArrayList<Record>();
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow dr = dt.getRows().get(i);

			Record rec = new Record();
			rec.setTableClass(this);
			rec.setAttribute(dr);
			recs.add(rec);
		}
		return recs;
	}
	@Override
	public List<Integer> queryIds(QueryFilter qf) throws EcityException {
		
		if (qf == null) {
			qf = new QueryFilter();
		}
		String oidField = this.getOIDField();
		String strWhere = this.getWhereByFilter(qf);
		List<Integer> oidList = new ArrayList<Integer>();

		String sql = "select " + oidField + " from " + this.tableName;
		DataTable dt;
		if (strWhere.length() > 0)
			sql += " where " + strWhere;
		if (qf.getOrderField() != null && !qf.getOrderField().isEmpty())
			sql += " order by " + qf.getOrderField();
		// Paging is used only when both page size and page number are positive; otherwise the call
		// asks for page 1 of 100000 rows, so at most 100000 ids come back.
		if (qf.getPagesize() > 0 && qf.getPageno() > 0) {
			dt = this.objDb.executeSqlForPage(sql, qf.getPageno(), qf.getPagesize());
		} else {
			dt = this.objDb.executeSqlForPage(sql, 1, 100000);
		}

		for (int i = 0; i < dt.getRows().size(); i++) {
			// Reads the first column, the selected key column, as an int.
			oidList.add(dt.getRows().get(i).getInt(0));
		}
		return oidList;

	}

		@Override
		public List<Record> search(QueryFilter qf) throws EcityException {			
			if (qf == null) {
				qf = new QueryFilter();
			}

			String strWhere = this.getWhereByFilter(qf);
			List<Record> recList ;

			String outFields = "";
			// A distinct query uses the filter's field list as given, so the key column is not
			// added in front and may be missing from the records.
			if (qf.isReturnDistinctValues()) {
				outFields = "distinct " + qf.getOutFields();
			} else
				outFields = this.getOutFields(qf.getOutFields());

			String sql = "select " + outFields + " from " + this.tableName;
			DataTable dt;
			if (strWhere.length() > 0)
				sql += " where " + strWhere;
			if (qf.getOrderField() != null && !qf.getOrderField().isEmpty())
				sql += " order by " + qf.getOrderField();
			if (qf.getPagesize() > 0 && qf.getPageno() > 0) {
				dt = this.objDb.executeSqlForPage(sql, qf.getPageno(),qf.getPagesize());
			} else {
				// With no paging, the whole result is loaded into memory at once.
				dt = this.objDb.executeSql(sql);
			}
			recList = this.getRecordsByTable(dt);
			return recList;
	}

	@Override
	public Record getFirstRecordByExp(String exp) throws EcityException {
	
		String sql = "select * from "+this.tableName;
		if(exp.length()>0)
			sql += " where "+exp;
		List<Record> recs = this.getRecordsByTable(this.objDb.executeSql(sql));
		return recs.isEmpty() ? null : recs.get(0);
	}

	@Override
	public List<Record> getRecordsByExp(String exp)throws EcityException {
		String sql = "select * from "+this.tableName;
		if(exp.length()>0)
			sql += " where "+exp;
		return this.getRecordsByTable(this.objDb.executeSql(sql));
	}

	@Override
	public RecordCollection searchCollection(QueryFilter qf) throws EcityException {
		RecordCollection recCol;

		if (qf == null)
			qf = new QueryFilter();

			String strWhere = this.getWhereByFilter(qf);

			ResultSet resultset = null;
			String outFields = "";
			if (qf.isReturnDistinctValues()) {
				outFields = "distinct " + qf.getOutFields();
			} else
				outFields = this.getOutFields(qf.getOutFields());

			String sql = "select " + outFields + " from " + this.tableName;
			if (strWhere.length() > 0)
				sql += " where " + strWhere;
			if (qf.getOrderField() != null && !qf.getOrderField().isEmpty())
				sql += " order by " + qf.getOrderField();

			resultset = this.objDb.executeSqlRs(sql);

			recCol = new RecordCollection(this,this.objDb,resultset);
			return recCol;

	}

	@Override
	public void update(long oid, Record featureToEdited) throws EcityException {
			StringBuilder sql = new StringBuilder("update " + tableName + " set ");
			StringBuilder updatevals = new StringBuilder();
			List<AttField> updateFields = new ArrayList<AttField>();
			List<AttField> fields = this.getFields();
			for(int i=0;i<featureToEdited.updateAtts.size();i++){
				String colname = featureToEdited.updateAtts.get(i);
				for(int ii=0;ii<fields.size();ii++){
					if(fields.get(ii).getColname().equalsIgnoreCase(colname)){
						updateFields.add(fields.get(ii));
						break;
					}
				}
			}
			// When no requested column matches a field, no SQL runs.
			if(updateFields.size()==0)
				return;
	
			// Set to true once a column has been written, so each later column is preceded by a
			// comma.
			boolean first = false;
			for (int i = 0; i < updateFields.size(); i++) {
				AttField field = updateFields.get(i);
				String colName = field.getColname();
				if (!colName.equalsIgnoreCase(this.getOIDField())){
					// A blank value takes the field's default; if the result is still null it is
					// written as the SQL word null, as in "len=null".
					String v = getValueByValueDataType(featureToEdited.getStringValue(colName),field.getDefval(), field.getDatatype());
					if (first)
						updatevals.append(",");
					updatevals.append(colName + "=" + v);
					first = true;
				}

			}
			sql.append(updatevals);
			String usql = sql.toString() + " where " + this.getOIDField() + "=" + oid;
			this.objDb.executeSqlNoQuery(usql);
	}

	@Override
	public int getTableCount(QueryFilter qf) throws EcityException {
		
		String strWhere = this.getWhereByFilter(qf);
		String sql = "select count(*) from "+this.tableName;
		if(strWhere!=null && !strWhere.isEmpty())
			sql = sql +" where "+strWhere;
		return this.objDb.executeSql(sql).getRows().get(0).getInt(0);
	}

	@Override
	public String getWhereByFilter(QueryFilter qf) throws EcityException {

		String strWhere = "";
		if (qf == null)
			return strWhere;
		if (qf.getWhere() == null)
			return "";
		else
			strWhere = qf.getWhere();

		return strWhere;
	}

	@Override
	public String getOutFields(String outFields) throws EcityException {
		if (outFields == null || outFields.length() == 0)
			outFields = "*";
		String cols = outFields;
		if (cols.equalsIgnoreCase("*")) {
			cols = "";
			List<AttField> fields = this.getFields();
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0)
					cols += ",";
				cols += fields.get(i).getColname();
			}
		}
		String colarr[] = cols.split(",");
		String result = "";
		boolean found = false;
		String key = this.getOIDField().toLowerCase();
		for (int i = 0; i < colarr.length; i++) {			

			String col = colarr[i].trim();
			// Splits on single spaces so an alias after the name survives; only the first word is
			// compared with the key.
			String cola[] = col.split(" ");
			if (cola[0].equalsIgnoreCase("objectid")
					|| cola[0].equalsIgnoreCase(key)) {
				col = key;
				for (int ii = 1; ii < cola.length; ii++) {
					col += " " + cola[ii];
				}
				found = true;
			}

			if (result.length() > 0)
				result += ",";
			result += col;
		}

		// With no key column resolved, key is "" and the list is returned without a prefix.
		if (!found && key.length() > 0)
			result = key + "," + result;

		return result;
	}

	/**
	 * Turns a value into an SQL literal for its data type code: an empty or "null" value takes the
	 * default, and is otherwise null before formatting.
	 */
	protected String getValueByValueDataType(String value, String defval, int dbtype) throws EcityException {
		if (value == null || value.length() == 0 || value.equalsIgnoreCase("null")) {
			if (defval == null || defval.equalsIgnoreCase("null") || defval.length() == 0)
				value = null;
			else
				value = defval;
		}
		try {
			switch (dbtype) {
		
			case 1:// string
				// Single quotes are doubled, so O'Neil becomes 'O''Neil'; a null value becomes ''.
				value = "'" + (value == null ? "" : escapeLiteral(value)) + "'";
				break;
			case 3:// smallint
			case 4:// int
			case 5:// GUID
				value = value == null ? "0" : value;
				break;
			case 7:
			case 6:
				// Codes 6 and 7 round half up to three decimals: "2.34567" becomes 2.346, and null
				// becomes 0.000.
				value = value == null ? "0.000" : new BigDecimal(value).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
				break;
			case 13:
				// Code 13 keeps six decimals, yet a null still becomes 0.000.
				value = value == null ? "0.000" : new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toString();
				break;			
			case 8:// date
				if (value != null) {
					// A value with a space is taken as a date with time; one without is a plain
					// date. A null date stays null.
					if (value.contains(" ")) {
						value = (objDb.formatDatetimeValue(value));
					} else
						value = (objDb.formatDateValue(value));
				}
				break;
			case 9:// time
			case 10:// timestamp
				if (value != null) {
					value = (this.objDb.formatDatetimeValue(value));
				}
				break;
			case 16:// clob					
			default:
				value = "'" + (value == null ? "" : escapeLiteral(value)) + "'";
				break;
			}

		} catch (Exception e) {
			// A value that isn't a number, as in BigDecimal("abc"), ends up here as an
			// EcityException.
			throw new EcityException(e, "construct sql value fail");
		}

		return value;
	}

	private static String escapeLiteral(String s) {
		// Doubling each single quote keeps a value within its quoted literal; null passes through
		// unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	//根据过滤条件更新部分值
	@Override
	public void updatePartAttByFilter(List<String> colkeys,List<Object> colvals, QueryFilter queryFilter) throws EcityException {
			// Runs only when the filter has where text, so this method can't update every row of
			// the table.
			String strWhere = this.getWhereByFilter(queryFilter);
			if (strWhere.length() > 0) {
				StringBuilder sql = new StringBuilder("update " + tableName+ " set ");
				StringBuilder updatevals = new StringBuilder();
	
				boolean first = false;
				// colkeys and colvals are paired by index; each value is turned into text with
				// toString and formatted by its field's type, and the key column is skipped.
				for (int i = 0; i < colkeys.size(); i++) {
					String colName = colkeys.get(i);
					AttField field = this.getFieldByColname(colName);
					if (!colName.equalsIgnoreCase(this.getOIDField())){
						String v = this.getValueByValueDataType(colvals.get(i)==null?null:colvals.get(i).toString(),
								field.getDefval(), field.getDatatype());
						if (first)
							updatevals.append(",");
						updatevals.append(colName + "=" + v);
						first = true;
					}
				}
				sql.append(updatevals);
				String usql = sql.toString() + " where " + strWhere;
				this.objDb.executeSqlNoQuery(usql);
			}
	}
	/**
	 * Expands a default-value template in four passes: [col] becomes that field's value, {n} a
	 * serial padded to n digits, $fmt$ the current date in that format, and #n# n random digits.
	 * For example, "[code]-{4}" with code A1 and serial 7 gives "A1-0007".
	 */
	protected String getDefVal(Record feature,String datasource,String defval) throws EcityException{		
		String strDefval = defval;
		if (strDefval==null || strDefval.isEmpty()) return "";
		
		/* 处理当前要素属性，替换sql中字段，[]包裹的字段名为普通字段 */
		while(strDefval.matches(".*\\[.*\\].*")){ 	
			// Each pass handles the first pair found and loops until the pattern no longer
			// matches.
			int from = strDefval.indexOf("[");
			int end = strDefval.indexOf("]");
			String cn = strDefval.substring(from+1,end);
			if(!feature.getTableClass().containsField(cn))
				throw new EcityException("生成默认值失败:字段"+cn+"不存在!");
			String v = feature.getStringValue(cn);
			strDefval =  strDefval.substring(0,from)+v+strDefval.substring(end+1);
		}
		/* 替换序列号 */		
		while(strDefval.matches(".*\\{[0-9]+\\}.*")){ 	
			int from = strDefval.indexOf("{");
			int end = strDefval.indexOf("}");
			int len = Integer.valueOf(strDefval.substring(from+1,end));
			// The datasource argument becomes the field half of the serial key, so each table and
			// datasource pair counts on its own.
			String lsh = this.nextSerial(feature.getTableClass(), datasource, len);
			strDefval = strDefval.substring(0,from)+lsh+strDefval.substring(end+1);
		}
		/* 替换日期 */
		while(strDefval.matches(".*\\$[a-zA-Z:\\s]+\\$.*")){  
			int from = strDefval.indexOf("$");
			// The end is searched only after the opening "$", so both markers of one pair are
			// found.
			int end = strDefval.substring(from+1).indexOf("$")+from+1;
			String format = strDefval.substring(from+1,end);
			// The pattern allows only letters, colons and whitespace, so a format such as yyyyMMdd
			// or HH:mm is accepted.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String vv = sdf.format(new Date());
			strDefval = strDefval.substring(0,from)+vv+strDefval.substring(end+1);
		}
		/* 随机码 */
		String rand = "";
		while(strDefval.matches(".*\\#[0-9]+\\#.*")){ 	
			rand = "";
			int from = strDefval.indexOf("#");
			int end = strDefval.substring(from+1).indexOf("#")+from+1;
			int len = Integer.valueOf(strDefval.substring(from+1,end));
			while(rand.length()<len){
				// Math.random() is below 1, so each step adds a single digit from 0 to 9 until the
				// length is reached.
				int ri = (int) (Math.random()*10);
				rand += ri;
			}
			strDefval = strDefval.substring(0,from)+rand+strDefval.substring(end+1);			
		}
	
		return strDefval;
	}
	
	/**
	 * Reads the counter for the key "table_field", adds one and writes it back; the first use
	 * inserts 1 and returns "1". The read and the write are two separate statements.
	 */
	private String nextSerial(ITableClass tc,String field,int len) throws EcityException{
		String lsh = "1";
		String key = escapeLiteral(tc.getName()+"_"+field);
		String sql = "select * from MT_FIELD_LSH where "+"lshkey='"+key+"'";
		DataTable dt = this.objDb.executeSql(sql);
		if(dt.getRows().size()>0){
			lsh = dt.getRows().get(0).getInt("lsh")+1+"";
			sql = "update MT_FIELD_LSH set lsh="+lsh+" where "+"lshkey='"+key+"'";		
		}
		else{
			sql = "insert into MT_FIELD_LSH(lshkey,lsh) values('"+key+"',1)";
		}
		this.objDb.executeSqlNoQuery(sql);
		/* 左边补零 */
		while(lsh.length()<len)
			lsh = "0"+lsh;
		return lsh;
	}
}
