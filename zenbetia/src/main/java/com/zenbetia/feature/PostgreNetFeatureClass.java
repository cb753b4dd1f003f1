/*
 * Adds network-layer bookkeeping on top of the parent PostgreSQL feature class's create, update
 * and delete. Each write stamps the crttime, modtime, guid or dno columns when the layer table has
 * them, and writes an operation log entry through the log manager for the net. Before a row is
 * deleted it is copied into a "<layer>_del" table. When the metadata's geo_type is 4, shapes live
 * in a separate "<netName>_lin" line table linked by t2.pipeid = t1.gid, so spatial queries join
 * both tables, prefix field names with t1, and merge each feature's line parts into one Polyline.
 * In every other case, queries and batch updates are limited to rows whose dno equals the
 * metadata's dno.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/*
 * postgre管网类
 */
public class PostgreNetFeatureClass extends PostgreFeatureClass {

	// 管网图层元数据
	private DbMetaNetFeature meta = null;

	/**
	 * The layer name passed to the parent and the log manager both come from meta, so meta must be
	 * non-null before anything else runs.
	 */
	public PostgreNetFeatureClass(IWorkspace workspace, DbMetaNetFeature meta,
			IECityDb objDb) throws EcityException {
		super(workspace, meta.getLayername(), objDb);
		this.meta = meta;
		this.logManager = workspace.getLogManager(meta.getNetName());
	}

	@Override
	public List<DbMetaField> getFields() {
		// Fields come from the layer metadata list, not from the live table; containsField and
		// both qualify methods compare against this list.
		return this.meta.getListField();
	}

	@Override
	public String getFeatureClassType() throws EcityException {
		return "EnumFeatureClassTypeNetGeom";
	}

	@Override
	public DbMetaNetFeature getMeta() throws EcityException {
		return this.meta;
	}

	@Override
	public boolean containsField(String fieldName) {
		List<DbMetaField> fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			// The match ignores case, so "GID" and "gid" count as the same field; an empty field
			// list returns false.
			if (fields.get(i).getName().equalsIgnoreCase(fieldName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public long append(Feature feature) throws EcityException {
		String fd_modTime = "crttime";
		// The creation time is set only when the physical feature table has a crttime column. It
		// is formatted to whole seconds in the local time zone.
		if (this.featureTable.getColumns().contains(fd_modTime)) {
			String oldTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			feature.setValue(fd_modTime, oldTime);
		}
		String fd_guid = "guid";
		if (this.featureTable.getColumns().contains(fd_guid)) {
			String guid = UUID.randomUUID().toString();
			feature.setValue(fd_guid, guid);
		}
		String fd_dno = "dno";
		if (this.featureTable.getColumns().contains(fd_dno)) {
			feature.setValue(fd_dno, this.meta.getDno());
		}
		long fid = 0;
		// For geo_type 4 only the attributes are stored, through a plain table class with the same
		// layer name; the feature's geometry is not written here because shapes are kept in the
		// _lin table.
		if (getMeta().getGeo_type() == 4) {
			// 存属性
			ITableClass fc = workspace.getTableClass(this.layerName);
			Record record = fc.createRecord();
			record.setAttribute(feature.getAttribute());
			fid = fc.append(record);

		} else {
			fid = super.append(feature);
		}
		// Log code 0 marks an insert; the id logged is the one returned by whichever append ran.
		appendLog(0, "添加", this.meta.getDno(), fid);
		return fid;
	}

	@Override
	public void update(long id, Feature feature) throws EcityException {
		// Updates stamp modtime rather than crttime, using the same time format.
		String fd_modTime = "modtime";
		if (this.featureTable.getColumns().contains(fd_modTime)) {
			String oldTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			feature.setValue(fd_modTime, oldTime);
		}
		super.update(id, feature);

		// This runs after the parent update. If stnod or ednod is among the updated attributes,
		// the change is logged once as a topology change (code 3) and the method returns early;
		// otherwise it is logged as a plain modification (code 2).
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			if (feature.updateAtts.get(i).equalsIgnoreCase("stnod")
					|| feature.updateAtts.get(i).equalsIgnoreCase("ednod")) {
				// 判断拓扑改变了否
				appendLog(3, "修改拓扑",
						this.meta.getDno(), id);
				return;
			}
		}
		appendLog(2, "修改", this.meta.getDno(), id);

	}

	@Override
	public void updateAtt(long id, Feature feature) throws EcityException {
		String fd_modTime = "modtime";
		if (this.featureTable.getColumns().contains(fd_modTime)) {
			String oldTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			feature.setValue(fd_modTime, oldTime);
		}

		// The modtime stamp must be placed in the feature before this call so that it is written
		// together with the other attributes.
		super.updateAtt(id, feature);

		for (int i = 0; i < feature.updateAtts.size(); i++) {
			if (feature.updateAtts.get(i).equalsIgnoreCase("stnod")
					|| feature.updateAtts.get(i).equalsIgnoreCase("ednod")) {
				// 判断拓扑改变了否
				appendLog(3, "修改拓扑",
						this.meta.getDno(), id);
				return;
			}
		}

		appendLog(2, "修改属性",
				this.meta.getDno(), id);
	}

	@Override
	public void updateGeometry(long id, Feature feature) throws EcityException {
		String fd_modTime = "modtime";
		if (this.featureTable.getColumns().contains(fd_modTime)) {
			String oldTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			feature.setValue(fd_modTime, oldTime);
		}
		// Geometry updates are always logged as code 2; no topology check is made here.
		super.updateGeometry(id, feature);
		appendLog(2, "修改图形",
				this.meta.getDno(), id);
	}

	@Override
	public void delete(long id) throws EcityException {
		// 保存删除的数据
		String deldatatable = this.layerName + "_del";

		// 分析字段
		String shareFd = "";
		// The shared-column list is cached by _del table name, so the column-metadata query runs
		// at most once per table while the process lives.
		if (deletedColumnCache.containsKey(deldatatable)) {
			shareFd = deletedColumnCache.get(deldatatable);
		} else {
			// The condition "2 < 1" is always false, so no rows come back, but the result still
			// carries the _del table's column list.
			DataTable tableAllFd = objDb.executeSql("select * from "
					+ deldatatable + " where 2 < 1");

			for (int j = 0; j < tableAllFd.getColumns().size(); j++) {
				String fdTemp = tableAllFd.getColumns().get(j).getColumnName();
				for (int k = 0; k < this.featureTable.getColumns().size(); k++) {
					// Column names must match exactly, including case. The result keeps the _del
					// table's column order. For example, if _del has gid, name, modtime and the
					// layer has gid, name, the result is "gid,name".
					if (fdTemp.equals(this.featureTable.getColumns().get(k)
							.getColumnName())) {
						if (shareFd.length() > 0) {
							shareFd = shareFd + ",";
						}
						shareFd = shareFd + fdTemp;
						break;
					}
				}
			}
			deletedColumnCache.put(deldatatable, shareFd);
		}

		// The copy must run before the parent delete, because it selects the row from the live
		// layer table by its OID.
		String sql = "insert into " + deldatatable + " (" + shareFd
				+ ") select " + shareFd + " from " + this.layerName
				+ " where " + this.getOIDField() + "=" + id;

		objDb.executeSqlNoQuery(sql);

		String delTimeFd = "modtime";
		// This is a substring test on the comma-joined list, so the _del timestamp is set whenever
		// "modtime" appears in any shared column name.
		if (shareFd.indexOf(delTimeFd) >= 0) {
			String nowStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			// Every row in the _del table with this OID gets the current time, including any
			// earlier copy with the same id.
			objDb.executeSqlNoQuery("update " + this.layerName + "_del set "
					+ delTimeFd + "='" + nowStr + "' where "
					+ this.getOIDField() + "=" + id);
		}
		// The log entry (code 1) is written only after the parent delete returns without throwing.
		super.delete(id);
		appendLog(1, "删除", this.meta.getDno(), id);
	}

	/**
	 * A static Hashtable, so every instance shares it and access is synchronized; entries are only
	 * added, never removed, in this class.
	 */
	private static Hashtable<String, String> deletedColumnCache = new Hashtable<String, String>();

	// 给输出字段中与线表同名的字段加上t1前缀,首字段加distinct
	private String qualifyOutFields(String outFields) throws EcityException {
		// 10000 acts as a "not found" marker. The first field ends at whichever of the first space
		// or first comma comes earlier, or at the end of the string if neither exists. For
		// example, "gid, name" gives pos0 = 3, which yields "distinct(t1.gid), name".
		int size = 10000; // 用一个大数
		outFields = outFields.trim();
		int pos0 = size, pos1 = size;
		if (outFields.indexOf(" ") >= 0) {
			pos0 = outFields.indexOf(" ");
		}

		if (outFields.indexOf(",") >= 0) {
			pos1 = outFields.indexOf(",");
		}
		if (pos0 > pos1) {
			pos0 = pos1;
		}
		if (pos0 == size) {
			pos0 = outFields.length();
		}
		String outs = "distinct(t1." + outFields.substring(0, pos0) + ")"
				+ (pos0 < outFields.length() ? outFields.substring(pos0) : "");
		// Padding with spaces on both sides lets the whitespace-bounded patterns below also match
		// the first and last fields.
		outs = " " + outs + " ";
		List<DbMetaField> metaFields = this.getFields();
		List<DbMetaField> tableFields = workspace.getFeatureClass(
				this.getMeta().getNetName() + "_lin").getFields();
		// Only fields present in both this layer and the line table get the t1 prefix, since only
		// those would be ambiguous in the join. Field names go into the regexes unescaped. For
		// example, with name shared, " distinct(t1.gid), name " becomes " distinct(t1.gid),
		// t1.name ".
		for (int i = 0; i < metaFields.size(); i++) {
			for (int j = 0; j < tableFields.size(); j++) {
				if (metaFields.get(i).getName()
						.equalsIgnoreCase(tableFields.get(j).getName())) {
					String fdName = metaFields.get(i).getName();
					outs = outs.replaceAll("(\\s)+" + fdName + "(\\s)+",
							" t1." + fdName + " ");
					outs = outs.replaceAll(",(\\s)*" + fdName + "(\\s)+",
							",t1." + fdName + " ");
					outs = outs.replaceAll(",(\\s)*" + fdName + ",", ",t1."
							+ fdName + ",");
					outs = outs.replaceAll("(\\s)+" + fdName + "(\\s)*,",
							" t1." + fdName + ",");
					outs = outs.replaceAll("," + fdName + "(\\s)*,", ",t1."
							+ fdName + ",");
					// Once a line-table match is found, the inner loop stops, so each metadata
					// field is rewritten at most once.
					break;
				}
			}
		}
		return outs;
	}

	// 给条件中与线表同名的字段加上t1前缀
	private String qualifyWhere(String where) throws EcityException {
		where = " " + where;
		// The leading space lets a field at the very start of the condition match the "(\s)+"
		// patterns. Fields next to =, < or > are covered on both sides. For example, " name='a'"
		// becomes " t1.name='a'".
		List<DbMetaField> metaFields = this.getFields();
		List<DbMetaField> tableFields = workspace.getFeatureClass(
				this.getMeta().getNetName() + "_lin").getFields();
		for (int i = 0; i < metaFields.size(); i++) {
			for (int j = 0; j < tableFields.size(); j++) {
				if (metaFields.get(i).getName()
						.equalsIgnoreCase(tableFields.get(j).getName())) {
					String fdName = metaFields.get(i).getName();
					where = where.replaceAll("(\\s)+" + fdName + "(\\s)+",
							" t1." + fdName + " ");
					where = where.replaceAll("(\\s)+" + fdName + "(\\s)*>",
							" t1." + fdName + ">");
					where = where.replaceAll("(\\s)+" + fdName + "(\\s)*<",
							" t1." + fdName + "<");
					where = where.replaceAll("(\\s)+" + fdName + "(\\s)*=",
							" t1." + fdName + "=");
					where = where.replaceAll("(\\s)*>" + fdName + "(\\s)+",
							" >t1." + fdName + " ");
					where = where.replaceAll("(\\s)*<" + fdName + "(\\s)+",
							" <t1." + fdName + " ");
					where = where.replaceAll("(\\s)*=" + fdName + "(\\s)+",
							" =t1." + fdName + " ");
					break;
				}
			}
		}
		return where;
	}

	@Override
	public List<Feature> getFeaturesByTable(DataTable table,
			boolean getGeometry) throws EcityException {
		// For geo_type 4 with geometry, each row's OID is used as the pipeid to fetch all of its
		// line parts. The paths of every part are joined into one Polyline. A row with no line
		// parts gets a Polyline with an empty path list.
		if (getGeometry
				&& getMeta().getGeo_type() == 4) {
			String lineTableName = this.meta.getNetName() + "_lin";
			// This builds the select list that returns the line table's shape column in the form
			// getGeometryBySqlGeometry reads.
			String shapeFdName = workspace.getFeatureClass(lineTableName)
					.getOutFields("gid", true);
			String sql = "";
			List<Feature> listFeature = new ArrayList<Feature>();
			for (int i = 0; i < table.getRows().size(); i++) {
				DataRow row = table.getRows().get(i);
				Feature f = new Feature();
				f.setFeatureClass(this);
				f.setAttribute(row);
				if (getGeometry) {
					long id = f.getOID();
					sql = "select " + shapeFdName + " from " + lineTableName
							+ " where pipeid=" + id;
					Polyline geometry = new Polyline();

					DataTable tLine = objDb.executeSql(sql);
					List paths = new ArrayList();
					for (int j = 0; j < tLine.getRows().size(); j++) {
						Polyline gTemp = (Polyline) this
								.getGeometryBySqlGeometry(tLine.getRows().get(j)
										.getString(this.getShapeField()));
						// dim is overwritten on each part, so the last part's dimension is the one
						// kept.
						geometry.dim = gTemp.dim;
						paths.addAll(gTemp.getPaths());
					}
					geometry.setPaths(paths);
					f.setGeometry(geometry);
				}
				listFeature.add(f);
			}
			return listFeature;
		}
		return super.getFeaturesByTable(table, getGeometry);
	}

	@Override
	public int getDim() {
		// For geo_type 4 the dimension comes from the line table's feature class. Any exception
		// there is swallowed, and the parent's value is returned instead; getSrid and
		// getGeometryType below follow the same rule.
		try {
			if (getMeta().getGeo_type() == 4) {
				return workspace.getFeatureClass(
						getMeta().getNetName() + "_lin").getDim();
			}
		} catch (Exception ex) {

		}
		return super.getDim();
	}

	@Override
	public int getSrid() {
		try {
			if (getMeta().getGeo_type() == 4) {
				return workspace.getFeatureClass(
						getMeta().getNetName() + "_lin").getSrid();
			}
		} catch (Exception ex) {

		}
		return super.getSrid();
	}

	@Override
	public int getGeometryType() {
		try {
			if (getMeta().getGeo_type() == 4) {
				return workspace.getFeatureClass(
						getMeta().getNetName() + "_lin").getGeometryType();
			}
		} catch (Exception ex) {

		}
		return super.getGeometryType();
	}

	@Override
	public Feature getFeature(long id, boolean returnGeometry)
			throws EcityException {
		// The join returns a row only when the feature has at least one line part. With no row,
		// the feature is returned with attributes but without geometry.
		if (getMeta().getGeo_type() == 4
				&& returnGeometry) {
			String outFields = getOutFields("*", false);
			String netName = this.getMeta().getNetName();

			String sql = "select " + qualifyOutFields(outFields) + " from "
					+ netName + "_lin t2," + this.layerName + " t1"
					+ " where t2.pipeid = t1.gid and t1." + this.getOIDField()
					+ "=" + id;

			DataTable table = objDb.executeSql(sql);
			if (table.getRows().size() == 0) {
				return super.getFeature(id, false);
			} else {
				return getFeaturesByTable(table, returnGeometry).get(0);
			}
		} else {
			return super.getFeature(id, returnGeometry);
		}
	}

	@Override
	public String getShapeField() throws EcityException {
		// "geom" names the shape column of the line table. It is read in getFeaturesByTable when
		// parsing each part.
		if (getMeta().getGeo_type() == 4) {
			return "geom";
		}
		return super.getShapeField();
	}

	// 查询,直接返回Feature列表
	@Override
	public List<Feature> search(QueryFilter query) throws EcityException {
		// A null query means an unfiltered search.
		if (query == null) {
			query = new QueryFilter();
		}

		if (getMeta().getGeo_type() == 4) {
			// A query with no spatial filter that doesn't return geometry needs no join, so it
			// goes straight to the parent on the attribute table.
			if (query.getGeometry() == null && !query.isReturnGeometry()) {
				return super.search(query);
			}

			String where = query.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			} else {
				where = "t2.pipeid = t1.gid";
			}
			// setWhere changes the caller's query object. Passing the same query again appends the
			// join condition a second time.
			query.setWhere(where);

			String sqlWhere = getWhereByFilter(query);
			String outFields = getOutFields(query.getOutFields(), false);
			String netName = this.getMeta().getNetName();
			String sql = "select " + qualifyOutFields(outFields) + " from "
					+ netName + "_lin t2," + this.layerName + " t1";
			if (sqlWhere.length() > 0) {
				sql = sql + " where " + qualifyWhere(sqlWhere);
			}
			if (query.getOrderField() != null
					&& !query.getOrderField().isEmpty()) {
				// The order field is always given the t1 prefix, so it must be a column of the
				// attribute table.
				sql = sql + " order by t1." + query.getOrderField();
			}

			DataTable tb;
			// Paging is used only when both page number and page size are positive; otherwise all
			// joined rows are read.
			if (query.getPagesize() > 0 && query.getPageno() > 0) {
				tb = objDb.executeSqlForPage(sql, query.getPageno(),
						query.getPagesize());
			} else {
				tb = objDb.executeSql(sql);
			}

			return getFeaturesByTable(tb, query.isReturnGeometry());
		}

		// Without geo_type 4, the dno filter is appended to the query. The dno value is
		// concatenated without quotes.
		String where = query.getWhere();
		if (where != null && where.length() > 0) {
			where = where + " and dno=" + this.meta.getDno();
		} else {
			where = "dno=" + this.meta.getDno();
		}
		query.setWhere(where);
		return super.search(query);
	}

	@Override
	public FeatureCollection searchCollection(QueryFilter query)
			throws EcityException {
		if (query == null) {
			query = new QueryFilter();
		}

		if (getMeta().getGeo_type() == 4) {
			if (query.getGeometry() == null && !query.isReturnGeometry()) {
				return super.searchCollection(query);
			}

			String where = query.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			} else {
				where = "t2.pipeid = t1.gid";
			}
			query.setWhere(where);

			String sqlWhere = getWhereByFilter(query);
			String outFields = getOutFields(query.getOutFields(), false);
			String netName = this.getMeta().getNetName();
			String sql = "select " + qualifyOutFields(outFields) + " from "
					+ netName + "_lin t2," + this.layerName + " t1";
			if (sqlWhere.length() > 0) {
				sql = sql + " where " + qualifyWhere(sqlWhere);
			}
			if (query.getOrderField() != null
					&& !query.getOrderField().isEmpty()) {
				sql = sql + " order by t1." + query.getOrderField();
			}

			// This returns a FeatureCollection built over an open ResultSet rather than a loaded
			// table, and paging settings are not applied on this path.
			ResultSet rs = objDb.executeSqlRs(sql);
			return new FeatureCollection(this, objDb, rs);
		}

		String where = query.getWhere();
		if (where != null && where.length() > 0) {
			where = where + " and dno=" + this.meta.getDno();
		} else {
			where = "dno=" + this.meta.getDno();
		}
		query.setWhere(where);
		return super.searchCollection(query);
	}

	@Override
	public List<Integer> queryIds(QueryFilter query) throws EcityException {
		if (query == null) {
			query = new QueryFilter();
		}

		if (getMeta().getGeo_type() == 4) {
			// Unlike search, the join is skipped only when there is no spatial filter, because ids
			// never need geometry.
			if (query.getGeometry() == null) {
				return super.queryIds(query);
			}

			String where = query.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			} else {
				where = "t2.pipeid = t1.gid";
			}
			query.setWhere(where);

			String idField = "t1." + getOIDField();
			String sqlWhere = getWhereByFilter(query);
			List<Integer> listFid = new ArrayList<Integer>();
			String netName = this.getMeta().getNetName();

			String sql = "select " + idField + " from " + netName + "_lin t2,"
					+ this.layerName + " t1";
			if (sqlWhere.length() > 0) {
				sql = sql + " where " + qualifyWhere(sqlWhere);
			}
			if (query.getOrderField() != null
					&& !query.getOrderField().isEmpty()) {
				sql = sql + " order by t1." + query.getOrderField();
			}
			DataTable tb = null;
			if (query.getPagesize() > 0 && query.getPageno() > 0) {
				tb = objDb.executeSqlForPage(sql, query.getPageno(),
						query.getPagesize());
			} else {
				// Without paging, only the first 100000 joined rows are read.
				tb = objDb.executeSqlForPage(sql, 1, 100000);
			}
			// Each feature can appear once per line part in the join, so duplicate ids are dropped
			// with a linear list scan, keeping first-seen order.
			for (int i = 0; i < tb.getRows().size(); i++) {
				if (!listFid.contains(tb.getRows().get(i).getInt(0)))
					listFid.add(tb.getRows().get(i).getInt(0));
			}
			return listFid;
		}

		String where = query.getWhere();
		if (where != null && where.length() > 0) {
			where = where + " and dno=" + this.meta.getDno();
		} else {
			where = "dno=" + this.meta.getDno();
		}
		query.setWhere(where);
		return super.queryIds(query);
	}

	// 获取要素个数
	@Override
	public int getFeatureCount(QueryFilter query) throws EcityException {
		if (query == null) {
			query = new QueryFilter();
		}

		if (getMeta().getGeo_type() == 4) {
			if (query.getGeometry() == null) {
				return super.getFeatureCount(query);
			}

			String where = query.getWhere();
			if (where != null && where.length() > 0) {
				where = where + " and t2.pipeid = t1.gid";
			} else {
				where = "t2.pipeid = t1.gid";
			}
			query.setWhere(where);

			String sqlWhere = getWhereByFilter(query);

			String netName = this.getMeta().getNetName();

			// count(*) counts joined rows, one per matching pair of feature and line part.
			String sql = "select count(*)" + " from " + netName + "_lin t2,"
					+ this.layerName + " t1";
			if (sqlWhere.length() > 0) {
				sql = sql + " where " + qualifyWhere(sqlWhere);
			}
			DataTable tb = objDb.executeSql(sql);
			return tb.getRows().get(0).getInt(0);
		}

		String where = query.getWhere();
		if (where != null && where.length() > 0) {
			where = where + " and dno=" + this.meta.getDno();
		} else {
			where = "dno=" + this.meta.getDno();
		}
		query.setWhere(where);
		return super.getFeatureCount(query);
	}

	// 批量修改
	@Override
	public void updatePartAttByFilter(List<String> fields,
			List<Object> fieldsValue, QueryFilter query) throws EcityException {
		if (query == null) {
			query = new QueryFilter();
		}

		// For geo_type 4 the batch update runs on the attribute table without a dno filter. Both
		// branches log id 0, since no single feature is identified.
		if (getMeta().getGeo_type() == 4) {
			super.updatePartAttByFilter(fields, fieldsValue, query);
			appendLog(2, "修改属性",
					this.meta.getDno(), 0);
			return;
		}

		String where = query.getWhere();
		if (where != null && where.length() > 0) {
			where = where + " and dno=" + this.meta.getDno();
		} else {
			where = "dno=" + this.meta.getDno();
		}

		query.setWhere(where);
		super.updatePartAttByFilter(fields, fieldsValue, query);
		appendLog(2, "修改属性",
				this.meta.getDno(), 0);
	}
}
