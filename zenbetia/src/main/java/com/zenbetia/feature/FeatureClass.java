/*
 * Maps one database table (the layer) to features. It builds SQL text for selects, counts, updates
 * and deletes, runs it through IECityDb, and turns the result rows into Feature or HFeature
 * objects. The layer constructor fills two static caches under one lock: a column-only schema
 * table and the key column, both keyed by url, user and layer. Each instance memoizes its OID
 * column, shape column, geometry type and SRID on first use. getValueByValueDataType,
 * getStringSqlGeometry and getDefVal turn values, geometries and default-value templates into SQL
 * or field text.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.LOG_INFO;
import com.zenbetia.define.common.USER_INFO;
import com.zenbetia.define.enums.EnumGeometryFormat;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.geometry.reader.WKTReader;
import com.zenbetia.log.ILogManager;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.util.EcityMath;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class FeatureClass implements IFeatureClass {

	/**
	 * Shared across all instances and keyed by "url_user_layer". It holds the zero-row result of
	 * "select * from layer", used only as a column schema template.
	 */
	private static HashMap<String, DataTable> tableCache = new HashMap<String, DataTable>();
	/**
	 * Same key as tableCache. It maps to the key column reported by objDb.getKeyColumn. An empty
	 * string is stored when that lookup throws, so later instances reuse the empty result instead
	 * of asking again.
	 */
	private static HashMap<String, String> keyColumnCache = new HashMap<String, String>();

	protected IECityDb objDb = null;
	/**
	 * The per-instance schema table. createFeature takes new rows from it, and containsField and
	 * getShapeField read its columns.
	 */
	protected DataTable featureTable = null;
	protected String layerName = "";
	protected IWorkspace workspace = null;
	protected ILogManager logManager = null;
	/**
	 * A value of 0 means not loaded yet. getGeometryType fills it on first call.
	 */
	private int geometryType = 0;
	/**
	 * A value of 0 means not loaded yet. getSrid fills it on first call.
	 */
	private int srid = 0;
	/**
	 * The key column taken from keyColumnCache. An empty value makes getOIDField fall back to
	 * probing well-known column names.
	 */
	private String keyColumn = "";
	/**
	 * A single lock guards both static maps, so the check-then-put on each map happens without
	 * interleaving between threads.
	 */
	private static Object cacheLock = new Object();

	/**
	 * This constructor leaves layerName empty and featureTable null. Methods that read the schema,
	 * such as createFeature, containsField, getShapeField and getOIDField, therefore need an
	 * instance built with the layer constructor.
	 */
	public FeatureClass(IWorkspace workspace, IECityDb objDb)
			throws EcityException {
		this.objDb = objDb;
		this.workspace = workspace;
	}

	public FeatureClass(IWorkspace workspace, String layerName, IECityDb objDb)
			throws EcityException {
		this.objDb = objDb;
		this.workspace = workspace;
		this.layerName = layerName;

		// The cache key joins the database URL, the user and the layer. For example, URL "u1",
		// user "admin" and layer "pipe" give "u1_admin_pipe", so the same layer in another
		// database or schema gets its own entry.
		String key = objDb.getDbInfo().getUrl() + "_"
				+ objDb.getDbInfo().getUser() + "_" + this.layerName;
		synchronized (cacheLock) {
			if (tableCache == null) {
				tableCache = new HashMap<String, DataTable>();
			}
			if (!tableCache.containsKey(key)) {
				// The condition 1 > 2 is never true, so the query returns the column definitions
				// with no rows.
				DataTable tab = objDb.executeSql("select * from " + layerName
						+ " where 1 > 2");
				tableCache.put(key, tab);
			}
			// The instance takes copyTo() of the cached template rather than the template object
			// itself.
			featureTable = tableCache.get(key).copyTo();
		}

		synchronized (cacheLock) {
			if (keyColumnCache == null) {
				keyColumnCache = new HashMap<String, String>();
			}
			if (!keyColumnCache.containsKey(key)) {
				// Any exception from getKeyColumn is swallowed. keyColumn stays "" and that empty
				// value is cached for the key.
				try {
					this.keyColumn = this.objDb.getKeyColumn(layerName);
				} catch (Exception ex) {

				}
				keyColumnCache.put(key, this.keyColumn);
			} else {
				this.keyColumn = keyColumnCache.get(key);
			}
		}
	}

	/**
	 * Fills a LOG_INFO with the operation type, description, dno and dgid, and passes it to
	 * logManager. operuser is set to the workspace user's login name only when both the workspace
	 * and its user are non-null.
	 */
	protected void appendLog(int opertype, String operdesc, int dno, long dgid)
			throws EcityException {
		LOG_INFO info = new LOG_INFO();
		info.opertype = opertype;
		info.operdesc = operdesc;
		info.dno = dno;
		info.dgid = dgid;
		USER_INFO user = null;
		if (this.workspace != null && (user = this.workspace.getUser()) != null) {
			info.operuser = user.loginname;
		}
		this.logManager.append(info);
	}

	@Override
	public Feature createFeature() {
		Feature feature = new Feature();
		feature.setAttribute(this.featureTable.newRow());
		feature.setFeatureClass(this);
		return feature;
	}

	@Override
	public Feature createFeatureByJSON(JSONObject attributes,
			String geometryText) throws EcityException, JSONException {
		// Every JSON value is read as a string. The OID key is skipped so the identifier is never
		// taken from input, and keys the table lacks are dropped silently. Geometry is parsed with
		// SRID 0, and only when the text is non-empty.
		Feature feature = this.createFeature();

		// The null check runs after createFeature, so a feature row is already allocated before a
		// null attributes object is rejected.
		if (attributes == null)
			throw new EcityException("attributes is null!");
		for (Iterator keys = attributes.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			String value = attributes.getString(key);

			// getOIDField is called for every key. If the table has no usable identifier column,
			// it throws on the first attribute.
			if (key.equalsIgnoreCase(this.getOIDField()))
				continue;

			if (feature.getFeatureClass().containsField(key)) {
				feature.setValue(key, value);
			}
		}
		if (geometryText != null && geometryText.length() > 0) {
			feature.setGeometry(Geometry.getInstance(geometryText, 0));
		}
		return feature;
	}

	@Override
	public long append(Feature feature) throws EcityException {
		return 0;
	}

	@Override
	public void delete(long oid) throws EcityException {
		String sql = "delete from " + this.layerName + " where "
				+ this.getOIDField() + "=" + oid;
		objDb.executeSqlNoQuery(sql);
	}

	@Override
	public List<DbMetaField> getFields() throws EcityException {
		List<DbMetaField> rs = new ArrayList<DbMetaField>();
		List<AttField> fields = workspace.getTableClass(this.layerName)
				.getFields();// 从数据源
		// 中动态获取
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getColname()
					.equalsIgnoreCase(this.getShapeField()) == false) {
				DbMetaField field = new DbMetaField();
				field.setDname(layerName);
				field.setName(fields.get(i).getColname());
				field.setAlias(fields.get(i).getAlias());
				field.setDatatype(fields.get(i).getDatatype());
				field.setEsriFieldType(fields.get(i).getEsriFieldType());
				field.setDataTypeName(fields.get(i).getDataTypeName());
				field.setDisptype(fields.get(i).getDisptype());
				field.setVisible(fields.get(i).getVisible());
				field.setPrecision(fields.get(i).getPrecision());
				field.setScale(fields.get(i).getScale());

				rs.add(field);
			}
		}
		return rs;
	}

	@Override
	public int getGeometryType() {
		if (this.geometryType == 0) {
			try {
				this.geometryType = this.workspace.getGeometryMeta()
						.getGeometryType(this.layerName);
			} catch (EcityException e) {
				e.printStackTrace();
			}
		}
		return this.geometryType;
	}

	@Override
	public int getDim() {

		try {
			return this.workspace.getGeometryMeta().getDim(this.layerName);
		} catch (EcityException e) {
			e.printStackTrace();
		}

		return 2;
	}

	@Override
	public int getSrid() {
		if (this.srid == 0) {
			try {
				this.srid = this.workspace.getGeometryMeta().getSrid(
						this.layerName);
			} catch (EcityException e) {
				e.printStackTrace();
			}
		}
		return this.srid;
	}

	private String oidField = null;

	@Override
	public String getOIDField() throws EcityException {

		if (this.oidField == null) {
			if (!this.keyColumn.isEmpty()) {
				this.oidField = this.keyColumn;
			} else if (containsField("objectid")) {
				this.oidField = "objectid";
			} else if (containsField("gid")) {
				this.oidField = "gid";
			} else if (containsField("id0")) {
				this.oidField = "id0";
			}
		}

		if (null == this.oidField)
			throw new EcityException("table is no objectid field!");
		return this.oidField;
	}

	private String shapeField = null;

	@Override
	public String getShapeField() throws EcityException {

		if (this.shapeField == null) {
			DataColumnCollection columns = this.featureTable.getColumns();
			for (int i = 0; i < columns.size(); i++) {
				if (columns.get(i).getDataTypeName()
						.equalsIgnoreCase("geometry")
						|| columns.get(i).getColumnName()
								.equalsIgnoreCase("geom")) {
					this.shapeField = columns.get(i).getColumnName();
					break;
				}
			}

			if (this.shapeField == null && containsField("geom")) {
				this.shapeField = "geom";
			} else if (this.shapeField == null && containsField("shape")) {
				this.shapeField = "shape";
			}
		}

		if (this.shapeField == null)
			throw new EcityException("table " + this.layerName
					+ " is no shape field!");
		return this.shapeField;
	}

	/**
	 * 更新部分属性字段
	 */
	@Override
	public void updatePartAttByFilter(List<String> fieldNames,
			List<Object> fieldObjs, QueryFilter filter) throws EcityException {
		// An empty where clause returns without executing anything. This keeps a filter with no
		// conditions from updating every row of the layer.
		String whereFilter = this.getWhereByFilter(filter);
		if (whereFilter.length() <= 0)
			return;
		String sql = "update " + this.layerName + " set ";
		StringBuilder sb = new StringBuilder();
		sb.append(sql);
		StringBuilder setSeg = new StringBuilder();

		boolean isChangeOne = false;
		// fieldNames and fieldObjs are parallel lists: the value for fieldNames[i] is
		// fieldObjs[i]. Each name must be an attribute column known to getFields, because its
		// metadata is dereferenced right away.
		for (int i = 0; i < fieldNames.size(); i++) {
			String name = fieldNames.get(i);
			DbMetaField field = getFieldByColname(name);
			if (name.equalsIgnoreCase(getOIDField()))
				continue;
			if (name.equalsIgnoreCase(getShapeField()))
				continue;
			String valString = null;
			// A null object stays null, so getValueByValueDataType can substitute the field's
			// default value or a type-specific fallback.
			valString = fieldObjs.get(i) == null ? null : fieldObjs.get(i)
					.toString();
			valString = getValueByValueDataType(valString, field.getDefval(),
					field.getDatatype());
			if (isChangeOne)
				setSeg.append(",");
			setSeg.append(name + "=" + valString);
			isChangeOne = true;
		}

		sb.append(setSeg);

		String sqlString = sb.toString() + " where " + whereFilter;
		objDb.executeSqlNoQuery(sqlString);
	}

	@Override
	public void update(long oid, Feature feature) throws EcityException {
		String sql = "update " + this.layerName + " set ";
		StringBuilder sb = new StringBuilder();
		sb.append(sql);
		StringBuilder setSeg = new StringBuilder();
		List<DbMetaField> updateFields = new ArrayList<DbMetaField>();
		List<DbMetaField> Fields = this.getFields();
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			String updateFieldName = feature.updateAtts.get(i);
			for (int j = 0; j < Fields.size(); j++) {
				if (Fields.get(j).getName()
						.equalsIgnoreCase(updateFieldName)) {
					updateFields.add(Fields.get(j));
					break;
				}
			}
		}

		if (updateFields.size() == 0 && feature.getGeometry() == null)
			return;

		boolean isChangeOne = false;
		for (int i = 0; i < updateFields.size(); i++) {
			DbMetaField field = updateFields.get(i);
			String name = field.getName();
			// The OID and shape columns are never written as plain attributes. The shape column is
			// set separately below from the geometry.
			if (name.equalsIgnoreCase(getOIDField()))
				continue;
			if (name.equalsIgnoreCase(getShapeField()))
				continue;
			String valString = feature.getStringValue(name);
			valString = this.getValueByValueDataType(valString,
					field.getDefval(), field.getDatatype());
			if (isChangeOne)
				setSeg.append(",");
			setSeg.append(name + "=" + valString);
			isChangeOne = true;
		}

		// 添加更新几何
		if (feature.getGeometry() != null) {
			// Scale 0 asks getSqlGeometry for the geometry itself. A positive scale is the case
			// where getStringSqlGeometry turns a point into a square.
			String valString = this.getSqlGeometry(feature.getGeometry(), 0);
			if (isChangeOne)
				setSeg.append(",");
			setSeg.append(this.getShapeField() + "=" + valString);
		}

		sb.append(setSeg);

		// Only the row whose OID equals oid is updated.
		String sqlString = sb.toString() + " where " + this.getOIDField() + "="
				+ oid;
		objDb.executeSqlNoQuery(sqlString);
	}

	@Override
	public void updateAtt(long oid, Feature feature) throws EcityException {
		String sql = "update " + this.layerName + " set ";
		StringBuilder sb = new StringBuilder();
		sb.append(sql);
		StringBuilder setSeg = new StringBuilder();
		List<DbMetaField> updateFields = new ArrayList<DbMetaField>();
		List<DbMetaField> Fields = this.getFields();
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			String updateFieldName = feature.updateAtts.get(i);
			for (int j = 0; j < Fields.size(); j++) {
				if (Fields.get(j).getName()
						.equalsIgnoreCase(updateFieldName)) {
					updateFields.add(Fields.get(j));
					break;
				}
			}
		}

		if (updateFields.size() <= 0)
			return;

		boolean isChangeOne = false;
		for (int i = 0; i < updateFields.size(); i++) {
			DbMetaField field = updateFields.get(i);
			String name = field.getName();
			if (name.equalsIgnoreCase(getOIDField()))
				continue;
			if (name.equalsIgnoreCase(getShapeField()))
				continue;
			String valString = feature.getStringValue(name);
			valString = this.getValueByValueDataType(valString,
					field.getDefval(), field.getDatatype());
			if (isChangeOne)
				setSeg.append(",");
			setSeg.append(name + "=" + valString);
			isChangeOne = true;
		}

		sb.append(setSeg);

		String sqlString = sb.toString() + " where " + this.getOIDField() + "="
				+ oid;
		objDb.executeSqlNoQuery(sqlString);
	}

	@Override
	public String getSqlGeometry(Geometry geometry, double scale)
	{
		return null;
	}

	@Override
	public void updateGeometry(long oid, Feature feature) throws EcityException {
		String shapeField = this.getShapeField();
		String sql = "update " + this.layerName + " set ";
		StringBuilder sb = new StringBuilder();
		sb.append(sql);
		StringBuilder setSeg = new StringBuilder();

		if (feature.getGeometry() == null) {
			throw new EcityException("geometry is null");
		}

		String valString = this.getSqlGeometry(feature.getGeometry(), 0);
		setSeg.append(shapeField + "=" + valString);

		sb.append(setSeg);

		String sqlString = sb.toString() + " where " + this.getOIDField() + "="
				+ oid;

		objDb.executeSqlNoQuery(sqlString);

	}

	@Override
	public Feature getFeature(long oid, boolean isReturnGeometry)
			throws EcityException {
		// "*" expands to every non-shape field, with the OID first. The geometry text expression
		// is added only when isReturnGeometry is true.
		String fields = this.getOutFields("*", isReturnGeometry);

		String sqlString = "select " + fields + " from " + this.layerName
				+ " where " + this.getOIDField() + "=" + oid;
		DataTable result = objDb.executeSql(sqlString);
		// No matching row throws. If more than one row shares the OID, only the first is returned.
		if (result.getRows().size() == 0)
			throw new EcityException(this.layerName + "'s feature " + oid
					+ "is not exist!");
		return getFeaturesByTable(result, isReturnGeometry).get(0);
	}

	@Override
	public List<Feature> search(QueryFilter filter) throws EcityException {
		if (filter == null)
			filter = new QueryFilter();

		String wsqlString = this.getWhereByFilter(filter);
		String fieldsString;
		if (filter.isReturnDistinctValues()) {
			// For distinct queries, the caller's outFields are used verbatim. No OID or geometry
			// column is added.
			fieldsString = "distinct " + filter.getOutFields();
		} else {
			fieldsString = this.getOutFields(filter.getOutFields(),
					filter.isReturnGeometry());
		}
		String sql = "select " + fieldsString + " from " + this.layerName;

		String indexName = "";
		// The index hint is added only when the filter has a geometry and objDb reports a
		// non-empty index name on the shape column. The check reads the memoized shapeField field,
		// which getOutFields fills on the non-distinct path.
		if (filter.getGeometry() == null
				|| ((indexName = objDb.getColumnIndexName(this.layerName,
						this.shapeField)) == null || indexName.length() <= 0)) {
		} else {
			sql += " " + objDb.getWithIndexDes(indexName);
		}

		if (wsqlString.length() > 0)
			sql += " where " + wsqlString;

		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty())
			sql += " order by " + filter.getOrderField();

		DataTable result = null;
		// Paging needs both pagesize and pageno above zero. For example, pageno 2 with pagesize 50
		// goes to executeSqlForPage; pageno 0 runs the full query.
		if ((filter.getPagesize() > 0 && filter.getPageno() > 0))
			result = objDb.executeSqlForPage(sql, filter.getPageno(),
					filter.getPagesize());
		else
			result = objDb.executeSql(sql);

		return getFeaturesByTable(result, filter.isReturnGeometry());

	}

	@Override
	public List<HFeature> searchEx(QueryFilter filter) throws EcityException {
		if (filter == null)
			filter = new QueryFilter();

		String wsqlString = this.getWhereByFilter(filter);
		String fieldsString;
		if (filter.isReturnDistinctValues()) {
			fieldsString = "distinct " + filter.getOutFields();
		} else {
			fieldsString = this.getOutFields(filter.getOutFields(),
					filter.isReturnGeometry(), filter.getGeometryFormat());
		}
		String sql = "select " + fieldsString + " from " + this.layerName;

		String indexName = "";
		if (filter.getGeometry() == null
				|| ((indexName = objDb.getColumnIndexName(this.layerName,
						this.shapeField)) == null || indexName.length() <= 0)) {
		} else {
			sql += " " + objDb.getWithIndexDes(indexName);
		}

		if (wsqlString.length() > 0)
			sql += " where " + wsqlString;

		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty())
			sql += " order by " + filter.getOrderField();

		// Resolving the shape name here lets shape_index find the geometry column by a
		// case-insensitive name match.
		String shapeName = this.getShapeField();
		int shape_index = -1;
		// 5000 only presizes the list; it does not cap how many features are read.
		List<HFeature> features = new ArrayList<HFeature>(5000);
		ResultSet rs = objDb.executeSqlRs(sql);
		List<AttField> lstFields = new ArrayList<AttField>();
		try {
			ResultSetMetaData rmeta = rs.getMetaData();
			for (int i = 1; i <= rmeta.getColumnCount(); i++) {
				AttField field = new AttField();
				field.setColname(rmeta.getColumnName(i));
				field.setDatatype(rmeta.getColumnType(i));
				field.setFindex(i);
				// shape_index stays -1 unless geometry is requested and a result column has the
				// shape name. In that case every column is stored as a plain value.
				if (filter.isReturnGeometry() && field.getColname().equalsIgnoreCase(shapeName))
					shape_index = i;
				lstFields.add(field);
			}

			while (rs.next()) {
				HFeature feature = new HFeature();
				feature.setFeatureClass(this);
				feature.setFields(lstFields);

				for (int i = 1; i <= rmeta.getColumnCount(); i++) {
					// The geometry column is decoded with the filter's format. Its value slot in
					// the feature is left unset, and a null database value leaves the feature
					// without geometry.
					if (filter.isReturnGeometry() && shape_index == i) {
						Object obj = rs.getObject(i);
						if (null != obj) {
							Geometry geo = this.getGeometry(obj, filter.getGeometryFormat());
							feature.setGeometry(geo);
						}
					} else
						feature.setValue(i - 1, rs.getObject(i));
				}
				features.add(feature);
			}
			rs.close();
		} catch (SQLException e) {
			throw new EcityException(e, "search features fail");
		} finally {
			// objDb.close runs whether reading succeeded or threw. rs.close runs only on the
			// success path.
			objDb.close();
		}

		return features;
	}

	@Override
	public FeatureCollection searchCollection(QueryFilter filter)
			throws EcityException {
		if (filter == null)
			filter = new QueryFilter();

		String wsqlString = this.getWhereByFilter(filter);
		String fieldsString;
		if (filter.isReturnDistinctValues()) {
			fieldsString = "distinct " + filter.getOutFields();
		} else {
			fieldsString = this.getOutFields(filter.getOutFields(),
					filter.isReturnGeometry());
		}
		String sql = "select " + fieldsString + " from " + this.layerName;

		String indexName = "";
		if (filter.getGeometry() == null
				|| ((indexName = objDb.getColumnIndexName(this.layerName,
						this.shapeField)) == null || indexName.length() <= 0)) {
		} else {
			sql += " " + objDb.getWithIndexDes(indexName);
		}

		if (wsqlString.length() > 0)
			sql += " where " + wsqlString;

		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty())
			sql += " order by " + filter.getOrderField();

		ResultSet rs = objDb.executeSqlRs(sql);

		FeatureCollection rtnFC = new FeatureCollection(this, objDb, rs);

		return rtnFC;

	}

	@Override
	public List<Integer> queryIds(QueryFilter filter) throws EcityException {
		if (filter == null)
			filter = new QueryFilter();
		String keyField = this.getOIDField();
		String wsqlString = this.getWhereByFilter(filter);

		List<Integer> ids = new ArrayList<Integer>();

		String sql = "select " + keyField + " from " + this.layerName;
		String indexName = "";
		if (filter.getGeometry() == null
				|| ((indexName = objDb.getColumnIndexName(this.layerName,
						this.shapeField)) == null || indexName.length() <= 0)) {
		} else {
			sql += " " + objDb.getWithIndexDes(indexName);
		}
		if (wsqlString.length() > 0)
			sql += " where " + wsqlString;

		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty())
			sql += " order by " + filter.getOrderField();

		DataTable result = null;
		if ((filter.getPagesize() > 0 && filter.getPageno() > 0))
			result = objDb.executeSqlForPage(sql, filter.getPageno(),
					filter.getPagesize());
		else
			result = objDb.executeSqlForPage(sql, 1, 100000);

		for (int i = 0; i < result.getRows().size(); i++) {
			// Ids are read as int from the first column.
			ids.add(result.getRows().get(i).getInt(0));
		}

		return ids;
	}

	/**
	 * Turns a text value into a SQL literal for the column's datatype code. Empty text, null or
	 * the word "null" (any case) is first replaced by defaultText, unless that default is itself
	 * empty or "null". Any conversion error, such as non-numeric text for a number type, is
	 * wrapped in an EcityException.
	 */
	protected String getValueByValueDataType(String text, String defaultText,
			int datatype) throws EcityException {
		if (text == null || text.length() == 0 || text.equalsIgnoreCase("null")) {
			if (defaultText == null
					|| defaultText.equalsIgnoreCase("null")
					|| defaultText.length() == 0) {
				text = null;
			} else
				text = defaultText;
		}

		String sqlvalue = "";
		try {
			switch (datatype) {
			case 1:
			default:
				// Codes 1 and any unlisted code are quoted as strings. Null becomes '' here, not
				// SQL NULL.
				text = text == null ? "" : text;
				sqlvalue = quoteSqlString(text);
				break;
			// 日期
			case 8:
				// Text containing a space goes through the datetime formatter, otherwise the date
				// formatter. A failure, or null text, leaves sqlvalue null, and the caller's
				// string concatenation then writes name=null.
				if (text != null) {
					try {
						if (text.contains(" ")) {
							text = objDb.formatDatetimeValue(text);
						} else {
							text = objDb.formatDateValue(text);
						}
					} catch (Exception ex) {
						text = null;
					}
				}
				sqlvalue = text;
				break;
			case 6:
			case 7:
				if (text == null) {
					// Null becomes 0.000. Otherwise the value is rounded half-up to 3 decimals,
					// for example "12.34567" becomes "12.346".
					sqlvalue = "0.000";
				} else {
					sqlvalue = new BigDecimal(text).setScale(3,
							BigDecimal.ROUND_HALF_UP).toString();
				}
				break;
			case 13:
				if (text == null) {
					sqlvalue = "0.000";
				} else {
					// Rounds half-up to 6 decimals, for example "1.5" becomes "1.500000". Note
					// that null still yields the 3-decimal literal "0.000".
					sqlvalue = new BigDecimal(text).setScale(6,
							BigDecimal.ROUND_HALF_UP).toString();
				}
				break;
			case 3:
			case 4:
			case 5:
				if (text == null) {
					sqlvalue = "0";
				} else
					sqlvalue = new BigDecimal(text.trim()).toPlainString();
				break;
			// 日期时间
			case 9:
			case 10:
				if (text != null) {
					try {
						text = objDb.formatDatetimeValue(text);
					} catch (Exception ex) {
						// Unlike code 8, a formatting failure here yields the literal text "null".
						text = "null";
					}
				}
				sqlvalue = text;
				break;
				
			}

			return sqlvalue;
		} catch (Exception ex) {
			throw new EcityException(ex, "construct sql value fail");
		}
	}

	/**
	 * Doubles embedded single quotes and wraps the result in quotes, for example it's becomes
	 * 'it''s'.
	 */
	private static String quoteSqlString(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	@Override
	public List<Feature> getFeaturesByTable(DataTable result,
			boolean isReturnGeometry) throws EcityException {
		String shapeName = this.getShapeField();
		if (result.getRows().size() <= 0)
			return new ArrayList<Feature>();
		List<Feature> features = new ArrayList<Feature>(result.getRows().size());
		for (int i = 0; i < result.getRows().size(); i++) {
			DataRow row = result.getRows().get(i);
			Feature feature = new Feature();
			feature.setFeatureClass(this);
			feature.setAttribute(row);

			if (isReturnGeometry) {
				// The geometry is parsed from the shape column and then cleared in the row, so
				// after this it lives only in the feature's geometry.
				Geometry geometry = getGeometryBySqlGeometry(row
						.getObject(shapeName));
				row.setObject(shapeName, null);
				feature.setGeometry(geometry);
			}
			features.add(feature);
		}
		
		
		return features;
	}

	@Override
	public Geometry getGeometryBySqlGeometry(Object geometry) {
		if (geometry == null)
			return null;
		if (geometry.toString().indexOf("(") >= 0) {
			Geometry g_geometry = WKTReader.read(geometry.toString(),
					this.getSrid());
			return g_geometry;
		}
		return null;
	}

	/**
	 * WKT values are parsed from their string form. DB_BINARY values must be byte arrays and go
	 * through getGeometryReader. Any other format throws an unchecked RuntimeException. value must
	 * be non-null.
	 */
	public Geometry getGeometry(Object value, EnumGeometryFormat format)
			throws EcityException {

		switch (format) {
		case OGC_WKT:
			return WKTReader.read(value.toString(), this.getSrid());
		case DB_BINARY:
			return this.getGeometryReader().read((byte[]) value);
		default:
			throw new RuntimeException("Geometry Format unsupported: " + format);
		}
	}

	/**
	 * Builds a quoted WKT literal from a Geometry. Each coordinate group gets a precision of 6
	 * when the absolute Y is below 91 and 3 otherwise, for example 6 for y = 30.12 and 3 for y =
	 * 3500000.5. Geometry types not handled below yield "".
	 */
	protected String getStringSqlGeometry(Geometry g, double scale) {
		String text = "";

		if (g instanceof Point) {
			int precision = 6;
			if (Math.abs(((Point) g).getY()) < 91)
				precision = 6;
			else
				precision = 3;

			Point point = EcityMath.setScalePoint(((Point) g), precision);

			// A scale above 0.000001 turns the point into a closed square of half-width scale. For
			// example, (10, 20) with scale 0.5 gives polygon ((9.5 19.5,9.5 20.5,10.5 20.5,10.5
			// 19.5,9.5 19.5)).
			if (scale > 0.000001) {
				text += "'polygon ((";
				text += (point.getX() - scale) + " " + (point.getY() - scale)
						+ ",";
				text += (point.getX() - scale) + " " + (point.getY() + scale)
						+ ",";
				text += (point.getX() + scale) + " " + (point.getY() + scale)
						+ ",";
				text += (point.getX() + scale) + " " + (point.getY() - scale)
						+ ",";
				text += (point.getX() - scale) + " " + (point.getY() - scale);
				text += "))'";
			} else {
				if (point.dim == 3) {
					text += "'point(" + point.getX() + " " + point.getY() + " "
							+ point.getZ() + ")'";
				} else
					text += "'point(" + point.getX() + " " + point.getY() + ")'";
			}
		} else if (g instanceof Multipoint) {
			// Points are comma-separated without inner parentheses. Each point picks its precision
			// from its own Y.
			text += "'multipoint (";

			Multipoint multipoint = (Multipoint) g;
			for (int i = 0; i < multipoint.getPoints().size(); i++) {
				int precision = 6;
				if (Math.abs(multipoint.getPoints().get(i).getY()) < 91)
					precision = 6;
				else
					precision = 3;
				Point point = EcityMath.setScalePoint(
						(multipoint.getPoints().get(i)), precision);
				if (point.dim == 3) {
					text += point.getX() + " " + point.getY() + " "
							+ point.getZ();
				} else
					text += point.getX() + " " + point.getY();
				if (i < multipoint.getPoints().size() - 1)
					text += ",";
			}

			text += ")'";
		} else if (g instanceof Envelope) {
			// The envelope becomes a five-vertex closed ring: lower-left, upper-left, upper-right,
			// lower-right, then lower-left again. Precision is chosen from ymax alone.
			text += "'polygon ((";

			int precision = 6;
			if (Math.abs(((Envelope) g).getYmax()) < 91)
				precision = 6;
			else
				precision = 3;
			Envelope envelope = (Envelope) g;
			double xmin = EcityMath.setScaleDouble(envelope.getXmin(),
					precision);
			double ymin = EcityMath.setScaleDouble(envelope.getYmin(),
					precision);
			double xmax = EcityMath.setScaleDouble(envelope.getXmax(),
					precision);
			double ymax = EcityMath.setScaleDouble(envelope.getYmax(),
					precision);

			text += xmin + " " + ymin + ",";

			text += xmin + " " + ymax + ",";

			text += xmax + " " + ymax + ",";

			text += xmax + " " + ymin + ",";

			text += xmin + " " + ymin;

			text += "))'";
		} else if (g instanceof Polyline) {
			Polyline polyline = (Polyline) g;
			// More than one path gives a multilinestring with one parenthesized group per path.
			// Each path takes its precision from its first point, and an empty path falls to
			// precision 3.
			if (polyline.getPaths().size() > 1) {
				text = "'multilinestring (";
				int partIndex = 0;
				Iterator<Path> iter = polyline.getPaths().iterator();
				while (iter.hasNext()) {
					Path nt = iter.next();
					List<Point> pointlist = nt.getPointArray();

					text += "(";
					int precision = 6;
					if (pointlist.size() > 0
							&& Math.abs(pointlist.get(0).getY()) < 91)
						precision = 6;
					else
						precision = 3;
					for (int i = 0; i < pointlist.size(); i++) {
						Point point = EcityMath.setScalePoint(
								(pointlist.get(i)), precision);
						if (point.dim == 3) {
							text += point.getX() + " " + point.getY() + " "
									+ point.getZ();
						} else
							text += point.getX() + " " + point.getY();
						if (i < pointlist.size() - 1)
							text += ",";
					}
					text += ")";
					if (partIndex < polyline.getPaths().size() - 1)
						text += ",";
					partIndex++;
				}
				text += ")'";
			} else {
				// With one path, or none, the points come from g.getPoints() and are written as a
				// single linestring.
				text = "'linestring (";
				List<Point> pointlist = g.getPoints();
				int precision = 6;
				if (pointlist.size() > 0
						&& Math.abs(pointlist.get(0).getY()) < 91)
					precision = 6;
				else
					precision = 3;
				for (int i = 0; i < pointlist.size(); i++) {
					Point point = EcityMath.setScalePoint((pointlist.get(i)),
							precision);
					if (point.dim == 3) {
						text += point.getX() + " " + point.getY() + " "
								+ point.getZ();
					} else
						text += point.getX() + " " + point.getY();
					if (i < pointlist.size() - 1)
						text += ",";
				}
				text += ")'";
			}
		} else if (g instanceof Polygon) {
			// Each ring is written as its own parenthesized group, in the order getRings returns.
			// Each ring takes its precision from its first point.
			Polygon polygon = (Polygon) g;
			int partIndex = 0;
			text = "'polygon (";
			Iterator<Ring> iter = polygon.getRings().iterator();
			while (iter.hasNext()) {
				Ring ring = iter.next();
				List<Point> pointlist = ring.getPointArray();

				text += "(";
				int precision = 6;
				if (pointlist.size() > 0
						&& Math.abs(pointlist.get(0).getY()) < 91)
					precision = 6;
				else
					precision = 3;

				for (int i = 0; i < pointlist.size(); i++) {
					Point point = EcityMath.setScalePoint(
							(pointlist.get(i)), precision);
					if (point.dim == 3) {
						text += point.getX() + " " + point.getY() + " "
								+ point.getZ();
					} else
						text += point.getX() + " " + point.getY();
					if (i < pointlist.size() - 1)
						text += ",";
				}
				text += ")";
				// 如果分部,则在每个单部之间添加逗号(,)
				if (partIndex < polygon.getRings().size() - 1)
					text += ",";
				partIndex++;
			}
			text += ")'";
		}
		return text;
	}

	@Override
	public DbMetaField getFieldByColname(String colname) throws EcityException {
		List<DbMetaField> fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getName().equalsIgnoreCase(colname))
				return fields.get(i);
		}
		return null;
	}

	@Override
	public List<Feature> clip(QueryFilter filter, String geometry)
			throws EcityException {
		
		return null;
	}

	@Override
	public String getWhereByFilter(QueryFilter filter) throws EcityException {
		if (filter == null)
			return "";
		String wsqlString = "";
		if (filter.getWhere() == null)
			wsqlString = "";
		else
			wsqlString = filter.getWhere();
		if (filter.getGeometry() != null) {
			String geowhere = getSpatialRelExp(filter.getSpatialRel(),
					filter.getGeometry(), filter.getTolerance());
			if (wsqlString.length() == 0) {
				wsqlString = geowhere;
			} else {
				wsqlString = geowhere + " and " + wsqlString;
			}
		}

		return wsqlString;
	}

	@Override
	public String getShapeAsText(String shapefield) {
		return shapefield + ".STAsText()";
	}

	@Override
	public String getShapeAsBinary(String shapefield) {
		return shapefield;
	}

	@Override
	public String getOutFields(String outfields, boolean isReturnGeometry)
			throws EcityException {
		if (outfields == null || outfields.length() == 0)
			outfields = "*";
		if (outfields.equalsIgnoreCase("*")) {
			outfields = "";
			List<DbMetaField> fields = getFields();
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					outfields += ",";
				}
				outfields += fields.get(i).getName();
			}
		}

		String shapefield = this.getShapeField().toLowerCase();
		String idfield = this.getOIDField().toLowerCase();
		String[] fields = outfields.split(",");
		String otherFields = "";
		String objectidField = "";
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i].trim();
			String[] one = field.split(" ");
			if (one[0].equalsIgnoreCase(shapefield))
				continue;
			if (one[0].equalsIgnoreCase("objectid")
					|| one[0].equalsIgnoreCase(idfield)) {
				String fieldTemp = idfield;
				for (int j = 1; j < one.length; j++) {
					fieldTemp += " " + one[j];
				}
				// If the OID appears more than once, the last occurrence and its alias win.
				objectidField = fieldTemp;
			} else {
				if (otherFields.length() > 0) {
					otherFields += ",";
				}
				otherFields += field;
			}
		}
		if (objectidField.length() == 0)
			objectidField = idfield;

		String rtnFields = "";
		if (otherFields.length() > 0) {
			rtnFields = objectidField + "," + otherFields;
		} else
			rtnFields = objectidField;

		if (isReturnGeometry) {
			String geometrytemp = this.getShapeAsText(shapefield) + " "
					+ shapefield;
			rtnFields += "," + geometrytemp;
		}
		return rtnFields;
	}

	public String getOutFields(String outfields, boolean isReturnGeometry, EnumGeometryFormat  format)
			throws EcityException {
		if (outfields == null || outfields.length() == 0)
			outfields = "*";
		if (outfields.equalsIgnoreCase("*")) {
			outfields = "";
			List<DbMetaField> fields = getFields();
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					outfields += ",";
				}
				outfields += fields.get(i).getName();
			}
		}

		String shapefield = this.getShapeField().toLowerCase();
		String idfield = this.getOIDField().toLowerCase();
		String[] fields = outfields.split(",");
		String otherFields = "";
		String objectidField = "";
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i].trim();
			String[] one = field.split(" ");
			if (one[0].equalsIgnoreCase(shapefield))
				continue;
			if (one[0].equalsIgnoreCase("objectid")
					|| one[0].equalsIgnoreCase(idfield)) {
				String fieldTemp = idfield;
				for (int j = 1; j < one.length; j++) {
					fieldTemp += " " + one[j];
				}
				objectidField = fieldTemp;
			} else {
				if (otherFields.length() > 0) {
					otherFields += ",";
				}
				otherFields += field;
			}
		}
		if (objectidField.length() == 0)
			objectidField = idfield;

		String rtnFields = "";
		if (otherFields.length() > 0) {
			rtnFields = objectidField + "," + otherFields;
		} else
			rtnFields = objectidField;

		if (isReturnGeometry) {
			if (format == EnumGeometryFormat.OGC_WKT) {
				String geometrytemp = this.getShapeAsText(shapefield) + " "
						+ shapefield;
				rtnFields += "," + geometrytemp;
			} else if (format == EnumGeometryFormat.DB_BINARY) {
				rtnFields += "," + shapefield;
			}

		}
		return rtnFields;
	}

	@Override
	public int getFeatureCount(QueryFilter filter) throws EcityException {
		String filterString = this.getWhereByFilter(filter);

		String sql = "select count(*) from " + this.layerName;

		String indexName = "";
		if (filterString != null && !filterString.isEmpty()) {
			// A non-empty condition can only come from a non-null filter, so filter can be
			// dereferenced here. A null filter counts the whole layer.
			if (filter.getGeometry() == null
					|| ((indexName = objDb.getColumnIndexName(this.layerName,
							this.shapeField)) == null || indexName.length() <= 0)) {
			} else {
				sql += " " + objDb.getWithIndexDes(indexName);
			}

			sql += " where " + filterString;
		}

		DataTable result = objDb.executeSql(sql);

		return result.getRows().get(0).getInt(0);
	}

	@Override
	public String getName() {
		return this.layerName;
	}

	@Override
	public String getSpatialRelExp(int spatialRel, Geometry geometry,
			double tolerance) throws EcityException {
		return null;
	}

	@Override
	public String getSpatialRelExp(int spatialRel, String geometryText)
			throws EcityException {
		return null;
	}

	@Override
	public DbMetaField getFieldByProp(String prop) throws EcityException {
		List<DbMetaField> fields = this.getFields();
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getProp().equalsIgnoreCase(prop))
				return fields.get(i);
		}
		return this.getFieldByColname(prop);
	}

	@Override
	public DbMetaNetFeature getMeta() throws EcityException {
		// Always throws here. The message says only pipe-network layers have metadata.
		throw new EcityException("只有管网图层才有元数据信息");
	}

	@Override
	public boolean containsField(String fieldname) {
		// The check goes through the schema table's column collection, so the match follows
		// DataColumnCollection.contains.
		return this.featureTable.getColumns().contains(fieldname);
	}

	
	@Override
	public String getFeatureClassType() throws EcityException {
		// nextSerialNo compares this tag to choose how it builds its counter key.
		return "EnumFeatureClassTypeGeom";
	}
	
	public IGeometryReader getGeometryReader() throws EcityException{
		return null;
	}

    @Override
    public Envelope getExtent() throws  EcityException{
        return null;
    }

	/**
	 * Expands a default-value template in four passes, in a fixed order: [field] becomes that
	 * feature value, {n} becomes a serial number padded to n digits, $pattern$ becomes the current
	 * time in that pattern, and #n# becomes n random digits. Each pass repeats until no marker of
	 * its kind remains. A null or empty template returns "".
	 */
	protected String getDefVal(Feature feature,String fieldName,String defval) throws EcityException{
		String rs = defval;
		if(defval == null || defval.isEmpty())return "";
		// 依次替换 [字段名] 为字段值, {位数} 为流水号, $格式$ 为当前日期, #位数# 为随机数字
		String regex = "";
		
		int startIndex = 0;
		int endIndex = 0;
		
		while(true){
			regex = ".*\\[.*\\].*";
			if (rs.matches(regex)) {
				startIndex = rs.indexOf("[");
				endIndex = rs.indexOf("]");
				// The text between the first "[" and the first "]" must be a column of the
				// feature's class; otherwise an exception is thrown.
				String fieldNameTemp = rs.substring(startIndex+1, endIndex);
				
				if(feature.getFeatureClass().containsField(fieldNameTemp) == false)
			        throw new EcityException("生成默认值失败:字段"+fieldNameTemp+"不存在!");
				
				String valueTemp = feature.getStringValue(fieldNameTemp);
				regex = ".*\\(.*\\).*";
				// When the field value contains parentheses, only the text inside the first pair
				// is used, for example "Pipe(PE)" becomes "PE".
				if(valueTemp.matches(regex)){
					valueTemp = valueTemp.substring(valueTemp.indexOf("(")+1, valueTemp.indexOf(")"));
				}
				
				rs = rs.substring(0, startIndex) + valueTemp + rs.substring(endIndex + 1);
			}
			else
				break;
		}
		
		
		while(true){
			//唯一值
			regex = ".*\\{[0-9]+\\}.*";
			if (rs.matches(regex)) {
				startIndex = rs.indexOf("{");
				endIndex = rs.indexOf("}");
				
				String valueTemp = rs.substring(startIndex+1, endIndex);
				int intValue = Integer.valueOf(valueTemp);
				
				valueTemp = this.nextSerialNo(feature.getFeatureClass(),fieldName,intValue);
				rs = rs.substring(0, startIndex) + valueTemp + rs.substring(endIndex + 1);
			}
			else
				break;
		}
		
		while(true){
			// The pattern may contain only letters, colons and whitespace. "$yyyyMMdd$" expands to
			// the current date, while "$yyyy-MM-dd$" is left untouched because of the hyphens.
			regex = ".*\\$[a-zA-Z:\\s]+\\$.*";
			if (rs.matches(regex)) {
				startIndex = rs.indexOf("$");
				// The closing "$" is searched for after the opening one, so the first two dollar
				// signs bound the pattern.
				endIndex = rs.substring(startIndex+1).indexOf("$")+startIndex + 1;
				
				String valueTemp = rs.substring(startIndex+1, endIndex);
				SimpleDateFormat format = new SimpleDateFormat(valueTemp);
				valueTemp = format.format(new Date());
				rs = rs.substring(0, startIndex) + valueTemp + rs.substring(endIndex + 1);
			}
			else
				break;
		}
		
		//随机数字
		while(true){
			regex = ".*\\#[0-9]+\\#.*";
			if (rs.matches(regex)) {
				startIndex = rs.indexOf("#");
				endIndex = rs.substring(startIndex+1).indexOf("#") + startIndex + 1;
				
				String temp = rs.substring(startIndex+1, endIndex);
				int intvalue = Integer.valueOf(temp);
				String valTemp = "";
				while(true){
					if(valTemp.length() < intvalue){
						// Each step appends one digit, 0 through 9, until the length reaches n.
						// "#0#" expands to an empty string.
						valTemp +=  (int)(Math.random()*10);
					}
					else
						break;
				}
				
				rs = rs.substring(0, startIndex) + valTemp + rs.substring(endIndex + 1);
			}
			else
				break;
		}
		
		return rs;
	}

	/**
	 * Returns the next value of a persistent counter stored in MT_FIELD_LSH. The key is
	 * netName_dno_field for net-geometry classes and layer_field otherwise. An existing row is
	 * incremented and written back; a missing row is inserted with 1, and 1 is returned.
	 */
	private String nextSerialNo(IFeatureClass fc,String fieldName,int val) throws EcityException{
		String serialNo = ""; 
		String key = "";
		if(fc.getFeatureClassType() == "EnumFeatureClassTypeNetGeom"){
			key = fc.getMeta().getNetName() + "_" + fc.getMeta().getDno() + "_" + fieldName;
		}
		else {
			key = fc.getName()+"_"+fieldName;
		}
		
		String sql = "select * from MT_FIELD_LSH where lshkey="+quoteSqlString(key);
		DataTable dt = objDb.executeSql(sql);
		int lsh = 1;
		if(dt.getRows().size() > 0){
			lsh = dt.getRows().get(0).getInt("lsh") + 1;
			sql = "update MT_FIELD_LSH set lsh="+lsh +" where lshkey="+quoteSqlString(key); 
			objDb.executeSqlNoQuery(sql);
		}
		else{
			ITableClass tc = this.workspace.getTableClass("MT_FIELD_LSH");
			Record rd = tc.createRecord();
			rd.setValue("lshkey",key);
			rd.setValue("lsh",1);
			tc.append(rd);
		}
		
		serialNo = String.valueOf(lsh);
		// Left-pads with zeros up to val digits, for example 12 with val 4 becomes "0012". Longer
		// numbers are returned unchanged.
		while(true){
			if(serialNo.length() >= val)
				break;
			serialNo = "0"+serialNo;
		}
		return serialNo;
	}

	
}
