/*
 * Exports the named network layers of a workspace into a new SQLite file. export writes shared
 * tables and a task row. createExportTables then records each net's metadata and builds its
 * metadata, field, update-log, node and line tables. Unless only metadata is wanted,
 * exportNetFeatures copies the nodes and lines that match the query geometry. Nodes get new local
 * ids in insert order, and a per-net map from source gid to local id lets each line row point at
 * its end nodes. Line geometry is stored as a packed coordinate blob next to its bounding box.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.meta.IMetaManager;
import com.zenbetia.network.INetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite handle is opened in the constructor and lives until close; export and every helper
 * write through that one handle.
 */
final class NetSqliteExporter
{
	private IWorkspace workspace;

	private IECityDb db;

	/**
	 * Area that selects nodes and lines; export accepts null here only for a metadata-only run.
	 */
	private Geometry queryGeometry;

	/**
	 * Each name is both the source net and the prefix of that net's tables in the SQLite file,
	 * such as name_nod and name_lin.
	 */
	private List<String> netNames;
	/**
	 * Built-in node columns, each preceded by a comma, so appending a comma lets indexOf(",name,")
	 * match whole names only: x matches, but xmin does not.
	 */
	private String nodeFieldNames;

	/**
	 * Same form for the built-in line columns; fields with these names are never added as extra
	 * line columns.
	 */
	private String lineFieldNames;
	
	/**
	 * Opens the SQLite file through EcityDbFactory; if that throws, the trace is printed and db
	 * stays null, so the failure only surfaces when export checks db.
	 */
	public NetSqliteExporter( IWorkspace workspace, String fileName, List<String> netLayerNames, Geometry queryGeometry )
	{
		this.workspace =null;
		this.db = null;
		this.queryGeometry = null;
		this.netNames = null;
		this.nodeFieldNames = ",gid,x,y,angle,sid,ogid,dno,delflag,modtime";
		this.lineFieldNames = ",gid,geom,xmin,ymin,xmax,ymax,stnod,ednod,sid,ogid,dno,delflag,modtime";
		this.netNames = netLayerNames;
		this.queryGeometry = queryGeometry;
		this.workspace = workspace;
		try
		{
			this.db = EcityDbFactory.createDb( "sqlite", fileName, "", "", 1, 1 );
		}
		catch (EcityException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds one _mt_fld row, with values in the column order of that table's CREATE statement; an
	 * empty net name or a null field yields an empty string.
	 */
	private static String buildFieldInsertSql( String Db_NetName, DbMetaField Db_NetFld )
	{
		if ( ("".equals(Db_NetName)) || (Db_NetFld == null) )
		{
			return "";
		}
		String Db_TabName = Db_NetName + "_mt_fld";
		long dno = Db_NetFld.getDno();
		String dname = Db_NetFld.getDname();
		String name = Db_NetFld.getName();
		String alias = Db_NetFld.getAlias();
		int disptype = Db_NetFld.getDisptype();
		String defval = Db_NetFld.getDefval();
		List<String> fldval = Db_NetFld.getListFldval();
		String prop = Db_NetFld.getProp();
		int visible = Db_NetFld.getVisible();
		int editable = Db_NetFld.getEditable();
		int findex = Db_NetFld.getFindex();

		String fldval_temp = "";
		if (fldval != null)
		{
			// Joins the allowed values with commas: [A, B] gives "A,B," here, and the trim below
			// turns it into "A,B"; a null or empty list leaves an empty string, which the trim
			// skips.
			for ( int j = 0; j < fldval.size(); ++j )
			{
				fldval_temp = fldval_temp + fldval.get(j)  + ",";
			}
		}
		if (!"".equals(fldval_temp))
		{
			fldval_temp = fldval_temp.substring( 0, fldval_temp.length() - 1 );
		}

		String sql_tmp = "INSERT INTO " + Db_TabName + " VALUES(" + dno + ",'" + escapeSql(dname) + "','" + escapeSql(name) + "','" + escapeSql(alias) + "'," + disptype + ",'" + escapeSql(defval) + "'," + "'";

		return sql_tmp + escapeSql(fldval_temp) + "'," + "'" + escapeSql(prop) + "'," + visible + "," + editable + "," + findex + ");";
	}

	/**
	 * Exact, case-sensitive match by linear scan, used so each column name is added once when
	 * several net features of one geometry kind share a field, since a CREATE TABLE cannot repeat
	 * a column.
	 */
	private static boolean containsFieldName(List<DbMetaField> fieldlist, DbMetaField field)
	{
		String fieldname = field.getName();
		for ( int i = 0; i < fieldlist.size(); ++i )
		{
			DbMetaField fld = fieldlist.get(i);
			if (fld.getName().equals(fieldname))
			{
				return true;
			}
		}
		return false;
	}

	// Doubles single quotes so a value can sit inside an SQL string literal.
	private static String escapeSql(String value)
	{
		// Null passes through, and the concatenating callers then write it as the text null inside
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Works in one transaction. A first pass gives every net its metainfo row and its _mt, _mt_fld
	 * and _updatelog tables. A second pass fills _mt and _mt_fld and creates the _nod and _lin
	 * tables with the collected extra columns. A failed insert rolls back and rethrows an
	 * EcityException carrying only the message.
	 */
	private void createExportTables()
		throws EcityException
	{
		try
		{
			this.db.beginTransaction();
			IMetaManager metaManager = this.workspace.getMetaManager();
				// The metainfo table must already exist; export creates it before calling here.
				for ( int ii = 0; ii < this.netNames.size(); ++ii )
				{
					String Db_NetName = this.netNames.get( ii );
					DbMetaInfo dbmnfo = metaManager.getDbMeta(Db_NetName);
					String descript = dbmnfo.getDescripe();
					if (descript == null)
						descript = "";
					String code = dbmnfo.getCode();
					if (code == null) {
						code = "";
					}
					int type = dbmnfo.getType();
					String altrule = dbmnfo.getAltRule() != null ? dbmnfo.getAltRule().toString() : "";
					// A null description, code or alt rule has become an empty string above; the
					// net name itself goes in as given.
					String meta_tmp = "INSERT INTO metainfo VALUES('" + Db_NetName + "','" + escapeSql(descript) + "'," + type + ",'" + escapeSql(code) + "','" + escapeSql(altrule) + "');";
					if (this.db.executeSqlNoQuery(meta_tmp) <= 0)
					{
						this.db.rollbackTransaction();
						throw new EcityException("Insert NetName fail!");
					}

					meta_tmp = "CREATE TABLE " + Db_NetName + "_mt(dno INTEGER PRIMARY KEY ,dname TEXT, dalias TEXT, geo_type INTEGER, bs_prop INTEGER, sid INTEGER,cnn_num INTEGER);";
					this.db.executeSqlNoQuery(meta_tmp);

					meta_tmp = "CREATE TABLE " + Db_NetName + "_mt_fld(dno INTEGER ,dname TEXT, name  TEXT, alias  TEXT, disptype INTEGER, defval TEXT, fldval TEXT, prop TEXT, visible INTEGER, editable INTEGER, findex INTEGER);";
					this.db.executeSqlNoQuery(meta_tmp);

					meta_tmp = "CREATE TABLE " + Db_NetName + "_updatelog(uid INTEGER PRIMARY KEY AUTOINCREMENT ,dno INTEGER, newgeo TEXT, oldgeo TEXT, newatt TEXT, oldatt TEXT, gid INTEGER, ogid INTEGER);";
					this.db.executeSqlNoQuery(meta_tmp);
				}

				for ( int ii = 0; ii < this.netNames.size(); ++ii )
				{
					List<DbMetaField> nodeflds = new ArrayList();
					List<DbMetaField> lineflds = new ArrayList();

					String Db_NetName = this.netNames.get( ii );
					// The full metadata list is read again for each net and filtered to entries of
					// type 4 whose layer name equals this net.
					List lst_dbmi = this.workspace.getMetaManager().getMetas().getListDbMetaInfo();
					for ( int i = 0; i < lst_dbmi.size(); ++i )
					{
						DbMetaInfo dbmetaInfo = (DbMetaInfo)lst_dbmi.get( i );

						if ((dbmetaInfo.getType() != 4) || (!dbmetaInfo.getLayername().equals(Db_NetName)))
							continue;
						List lst_Net = dbmetaInfo.getNet();
						for ( int j = 0; j < lst_Net.size(); ++j )
						{
							DbMetaNetFeature dbmnf = (DbMetaNetFeature)lst_Net.get( j );
							int dno = dbmnf.getDno();
							String dname = dbmnf.getDname();
							String dalias = dbmnf.getDalias();
							int geo_type = dbmnf.getGeo_type();
							int bs_prop = dbmnf.getBs_prop();
							dbmnf.getSrid();

							int cnn_num = dbmnf.getCnn_num();

							List lst_fld = dbmnf.getListField();
							for ( int k = 0; k < lst_fld.size(); ++k )
							{
								DbMetaField dbm_fld = (DbMetaField)lst_fld.get(k);
								int findex = dbm_fld.getFindex();
								int datatype = dbm_fld.getDatatype();
								// Fields with findex 10000 or datatype 11 or 12 get neither a
								// metadata row nor a column; the row builders apply the same
								// filter, so columns and inserted values stay in step.
								if ((findex == 10000) || (datatype == 11) || (datatype == 12))
									continue;
								int idx=-1;
								// geo_type 0 is checked against the line columns and 1 against the
								// node columns; for any other geo_type idx stays -1, so the field
								// gets an _mt_fld row but joins neither column list.
								if (geo_type == 0)
								{
									String fldname = "," + dbm_fld.getName();
									idx = (this.lineFieldNames + ",").indexOf(fldname + ",");
								}
								else if (geo_type == 1)
								{
									String fldname = "," + dbm_fld.getName();
									idx = (this.nodeFieldNames + ",").indexOf(fldname + ",");
								}
								if (idx >= 0)
								{
									continue;
								}
								// An _mt_fld row is written for every net feature that has the
								// field, while the column lists keep one entry per name.
								String metafld_tmp = buildFieldInsertSql(Db_NetName, dbm_fld);
								if (this.db.executeSqlNoQuery(metafld_tmp) <= 0)
								{
									this.db.rollbackTransaction();
									throw new EcityException("Insert FieldInfo fail!");
								}
								else
								{
									if (geo_type == 0)
									{
										if (!containsFieldName(lineflds, dbm_fld))
											lineflds.add(dbm_fld);
									}
									else if (geo_type == 1)
									{
										if (!containsFieldName(nodeflds, dbm_fld))
											nodeflds.add(dbm_fld);

									}

								}
							}

							// One _mt row per net feature, with sid fixed at 0.
							String metanet_tmp = "INSERT INTO " + Db_NetName + "_mt VALUES(" + dno + ",'" + escapeSql(dname) + "','" + escapeSql(dalias) + "'," + geo_type + "," + bs_prop + ",0," + cnn_num + ");";
							if (this.db.executeSqlNoQuery(metanet_tmp) <= 0)
							{
								this.db.rollbackTransaction();
								throw new EcityException("Insert NetMtInfo fail!"); //$NON-NLS-1$
							}
						}
					}

					// The fixed part ends with a comma, so the substring below always has exactly
					// one comma to strip; with no extra fields the statement ends in modtime
					// DATETIME).
					String net_nod_tmp = "CREATE TABLE " + Db_NetName + "_nod(gid INTEGER PRIMARY KEY AUTOINCREMENT,x REAL, y REAL, angle REAL DEFAULT 0.0, sid INTEGER, ogid INTEGER, dno INTEGER, delflag INTEGER DEFAULT 0,modtime DATETIME,";
					for ( int jj = 0; jj < nodeflds.size(); ++jj )
					{
						DbMetaField fld = nodeflds.get( jj );
						// Datatype to SQLite type: 1 and unknown codes map to TEXT, 2 to 5 to
						// INTEGER, 6, 7 and 13 to REAL, 8 to 10 to datetime, and 11 and 12 to
						// BLOB; the line table uses the same mapping.
						switch (fld.getDatatype()) {
						case 1:
							net_nod_tmp = net_nod_tmp + fld.getName() + " TEXT,";
							break;
						case 2:
							net_nod_tmp = net_nod_tmp + fld.getName() + " INTEGER,";
							break;
						case 3:
							net_nod_tmp = net_nod_tmp + fld.getName() + " INTEGER,";
							break;
						case 4:
							net_nod_tmp = net_nod_tmp + fld.getName() + " INTEGER,";
							break;
						case 5:
							net_nod_tmp = net_nod_tmp + fld.getName() + " INTEGER,";
							break;
						case 6:
							net_nod_tmp = net_nod_tmp + fld.getName() + " REAL,";
							break;
						case 7:
							net_nod_tmp = net_nod_tmp + fld.getName() + " REAL,";
							break;
						case 8:
							net_nod_tmp = net_nod_tmp + fld.getName() + " datetime,";
							break;
						case 9:
							net_nod_tmp = net_nod_tmp + fld.getName() + " datetime,";
							break;
						case 10:
							net_nod_tmp = net_nod_tmp + fld.getName() + " datetime,";
							break;
						case 11:
							net_nod_tmp = net_nod_tmp + fld.getName() + " BLOB,";
							break;
						case 12:
							net_nod_tmp = net_nod_tmp + fld.getName() + " BLOB,";
							break;
						case 13:
							net_nod_tmp = net_nod_tmp + fld.getName() + " REAL,";
							break;
						default:
							net_nod_tmp = net_nod_tmp + fld.getName() + " TEXT,";
						}

					}

					net_nod_tmp = net_nod_tmp.substring(0, net_nod_tmp.length() - 1);
					net_nod_tmp = net_nod_tmp + ");";
					// Checked with < 0 rather than the <= 0 used for inserts, so a zero result
					// from a CREATE is accepted.
					if (this.db.executeSqlNoQuery(net_nod_tmp) < 0)
					{
						this.db.rollbackTransaction();
						throw new EcityException("Create Net_nod fail!");
					}

					// Mirrors the node table; stnod and ednod will hold the local gids that
					// feature export assigns to the end nodes.
					String net_lin_tmp = "CREATE TABLE " + Db_NetName + "_lin(gid INTEGER PRIMARY KEY AUTOINCREMENT,geom BLOB, xmin REAL, ymin REAL, xmax REAL, ymax REAL, stnod INTEGER, ednod INTEGER, sid INTEGER, ogid INTEGER, dno INTEGER, delflag INTEGER DEFAULT 0,modtime DATETIME,";
					for ( int jj = 0; jj < lineflds.size(); ++jj )
					{
						DbMetaField fld = lineflds.get( jj );
						switch (fld.getDatatype()) {
						case 1:
							net_lin_tmp = net_lin_tmp + fld.getName() + " TEXT,";
							break;
						case 2:
							net_lin_tmp = net_lin_tmp + fld.getName() + " INTEGER,";
							break;
						case 3:
							net_lin_tmp = net_lin_tmp + fld.getName() + " INTEGER,";
							break;
						case 4:
							net_lin_tmp = net_lin_tmp + fld.getName() + " INTEGER,";
							break;
						case 5:
							net_lin_tmp = net_lin_tmp + fld.getName() + " INTEGER,";
							break;
						case 6:
							net_lin_tmp = net_lin_tmp + fld.getName() + " REAL,";
							break;
						case 7:
							net_lin_tmp = net_lin_tmp + fld.getName() + " REAL,";
							break;
						case 8:
							net_lin_tmp = net_lin_tmp + fld.getName() + " datetime,";
							break;
						case 9:
							net_lin_tmp = net_lin_tmp + fld.getName() + " datetime,";
							break;
						case 10:
							net_lin_tmp = net_lin_tmp + fld.getName() + " datetime,";
							break;
						case 11:
							net_lin_tmp = net_lin_tmp + fld.getName() + " BLOB,";
							break;
						case 12:
							net_lin_tmp = net_lin_tmp + fld.getName() + " BLOB,";
							break;
						case 13:
							net_lin_tmp = net_lin_tmp + fld.getName() + " REAL,";
							break;
						default:
							net_lin_tmp = net_lin_tmp + fld.getName() + " TEXT,";
						}

					}

					net_lin_tmp = net_lin_tmp.substring(0, net_lin_tmp.length() - 1);
					net_lin_tmp = net_lin_tmp + ");";
					if (this.db.executeSqlNoQuery(net_lin_tmp) < 0)
					{
						this.db.rollbackTransaction();
						throw new EcityException("Create Net_lin fail!"); //$NON-NLS-1$
					}
				}

			// Commits all nets at once; an exception before this point leaves none of this
			// method's tables or rows.
			this.db.commitTransaction();
		}
		catch (EcityException ecityexception)
		{
			this.db.rollbackTransaction();
			throw new EcityException(ecityexception.getMessage());
		}
	}

	/**
	 * Packs each point as x then y, eight bytes each, so the buffer holds size × 16 bytes (size <<
	 * 1 << 3): three points give 48 bytes. An empty list yields null, which then becomes the bound
	 * geom value.
	 */
	private static byte[] encodePointsToBytes(List<Point> plist)
	{
		if (plist.size() == 0)
		{
			return null;
		}
		byte[] bs = new byte[plist.size() << 1 << 3];
		int indexByte = 0;
		for (Point point : plist)
		{
			byte[] xl = doubleToBytes(point.getX());
			byte[] yl = doubleToBytes(point.getY());
			for (int b = 0; b < 8; ++b)
			{
				bs[(indexByte++)] = xl[b];
			}
			for ( int b = 0; b < 8; ++b)
			{
				bs[(indexByte++)] = yl[b];
			}
		}

		return bs;
	}

	/**
	 * Writes the IEEE 754 bits of d least significant byte first: 1.0 has bits 0x3FF0000000000000
	 * and becomes 00 00 00 00 00 00 F0 3F.
	 */
	private static byte[] doubleToBytes(double d)
	{
		byte[] bytes = new byte[8];
		long l = Double.doubleToLongBits(d);
		for (int i = 0; i < 8; ++i)
		{
			bytes[i] = (byte) l;
			l >>= 8;
		}
		return bytes;
	}

	/**
	 * Builds an INSERT for one node. It writes x, y and angle, sid 0, the source gid as ogid and
	 * dno, then each extra field that passes the same filter as the _nod CREATE. gid is left out
	 * so SQLite assigns it, and delflag and modtime take their defaults. An EcityException while
	 * reading a value yields an empty string.
	 */
	private String buildNodeInsertSql(String Db_NetName, Feature feature, List<DbMetaField> lst_flds)
	{
		String snods = "";
		StringBuilder sldnams = new StringBuilder(100);
		StringBuilder sldvals = new StringBuilder(100);
		try
		{
			long gid = feature.getLongValue("gid");
			int dno = feature.getIntValue("dno");
			// angle is an optional node field (NetManager.updateNodAngle skips nets without it):
			// a net without it exports angle 0.
			float angle = feature.getAttribute().getStringNull("angle") == null ? 0 : feature.getFloatValue("angle");
			// The cast requires a Point geometry; any other type throws ClassCastException, which
			// this method does not catch.
			Point point = (Point)feature.getGeometry();
			sldnams.append("INSERT INTO ");
			sldnams.append(Db_NetName);
			sldnams.append("(x,y,angle,sid,ogid,dno,");
			sldvals.append(" VALUES (");
			sldvals.append(point.getX());
			sldvals.append(",");
			sldvals.append(point.getY());
			sldvals.append(",");
			sldvals.append(angle);
			sldvals.append(",0,");
			sldvals.append(gid);
			sldvals.append(",");
			sldvals.append(dno);
			sldvals.append(",");
			// Every value appends a trailing comma, including the one after dno when no extra
			// field follows, so each delete below removes exactly one comma.
			for ( int wi = 0; wi < lst_flds.size(); ++wi )
			{
				DbMetaField field = lst_flds.get(wi);
				int ntype = field.getDatatype();
				int findex = field.getFindex();
				if ((findex == 10000) || (ntype == 11) || (ntype == 12))
					continue;
				String s = "," + field.getName();
				int idx = (this.nodeFieldNames + ",").indexOf(s + ",");
				if (idx >= 0)
				{
					continue;
				}
				String name = field.getName();

				sldnams.append(name).append(",");
				switch (ntype)
				{
				// Numeric types go in unquoted via toString; dates as quoted yyyy-MM-dd HH:mm:ss
				// text; all else as an escaped quoted string, which SQLite's column affinity
				// converts when the column is INTEGER (types 2 to 5).
				case 6:
				case 7:
				case 13:
					Object aobj = feature.getObjectValue(name);
					if (aobj == null)
					{
						sldvals.append("null,");
					}
					else
					{
						sldvals.append(aobj).append(",");
					}
					break;
				case 8:
				case 9:
				case 10:
					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
					Date date = feature.getDateValue(name);
					if (date == null)
					{
						sldvals.append("null,");
					}
					else
					{
						sldvals.append("'").append(sdf.format(date)).append("',");
					}
					break;
				default:
					Object obj = feature.getObjectValue(name);
					if(obj != null)
					{
						sldvals.append("'").append(escapeSql(String.valueOf(obj))).append("',");
					}
					else
					{
						sldvals.append("null,");
					}
				}

			}

			sldnams.deleteCharAt(sldnams.length() - 1);
			sldnams.append(") ");
			sldvals.deleteCharAt(sldvals.length() - 1);
			sldvals.append("); ");
			snods = sldnams.toString() + sldvals.toString();
		}
		catch (EcityException e)
		{
			snods = "";
		}
		return snods;
	}

	/**
	 * Returns {xmin, ymin, xmax, ymax}, with the first point seeding all four: (2,5) and (1,7)
	 * give {1,5,2,7}. An empty list gives all zeros.
	 */
	private static double[] computeBounds(List<Point> points)
	{
		double[] bounds = new double[4];
		Point point = null;
		double xmin = 0.0D;
		double ymin = 0.0D;
		double xmax = 0.0D;
		double ymax = 0.0D;
		for ( int j = 0; j < points.size(); ++j )
		{
			point = points.get( j );
			double x = point.getX();
			double y = point.getY();
			if (j == 0)
			{
				xmax = xmin = x;
				ymax = ymin = y;
			}
			else
			{
				xmin = xmin > x ? x : xmin;
				xmax = xmax < x ? x : xmax;
				ymin = ymin > y ? y : ymin;
				ymax = ymax < y ? y : ymax;
			}
		}
		bounds[0] = xmin;
		bounds[1] = ymin;
		bounds[2] = xmax;
		bounds[3] = ymax;
		return bounds;
	}

	/**
	 * One transaction covers all nets. For each net, nodes are copied before lines, so that line
	 * end nodes can be resolved through hsnod. Nodes outside the query area that a line needs are
	 * fetched by gid and inserted when first met.
	 */
	private void exportNetFeatures()
		throws EcityException
	{
		List<Feature> features = null;
		try {
			this.db.beginTransaction();
			for ( int linfi = 0; linfi < this.netNames.size(); ++linfi )
			{
				String Db_NetName = this.netNames.get( linfi );
				String Net_lin = Db_NetName + "_lin";
				String Net_nod = Db_NetName + "_nod";
				// On an Oracle workspace the source table names are upper-cased before lookup.
				if(this.workspace.getDbType()==EnumDbType.EnumDbTypeOracle){
				  Net_lin = Net_lin.toUpperCase();
				  Net_nod = Net_nod.toUpperCase();
				}
				INetManager netmanager = this.workspace.getNetManager(Db_NetName);
				// Maps source node gid to local gid. nodeIndex starts at 1 and rises by one per
				// inserted node, matching the AUTOINCREMENT ids SQLite hands out in the freshly
				// created _nod table; any other insert into that table would break the mapping.
				Map<Long, Long> hsnod = new HashMap(1000);
				// Feature classes are cached by dno and shared by the node pass, the end-node
				// lookups and the line pass.
				Map<Integer, IFeatureClass> hslgfc = new HashMap();
				Map<Integer, List<DbMetaField>> hslst_fld = new HashMap();
				// line field lists are cached apart from the node ones
				Map<Integer, List<DbMetaField>> hslin_fld = new HashMap();
				long nodeIndex = 1L;
				int page = 1;
				// Paging stops on a page shorter than pagesize: 25,000 nodes take pages of 10,000,
				// 10,000 and 5,000, while exactly 20,000 need a third, empty page.
				int pagesize = 10000;

				QueryFilter filter = new QueryFilter();
				filter.setGeometry(this.queryGeometry);
				filter.setOrderField("gid");
				filter.setSpatialRel(1);
				filter.setPagesize(pagesize);
				do
				{
					filter.setPageno(page++);
					features = workspace.getFeatureClass(Net_nod).search(filter);

					for ( int i = 0; i < features.size(); ++i )
					{
						Feature nodfeature = features.get(i);
						long gid = nodfeature.getLongValue("gid");
						int dno = nodfeature.getIntValue("dno");
						// Skips a node already mapped, so repeats across pages are written once,
						// and any node whose dno is not positive.
						if ( hsnod.containsKey(gid) || (dno <= 0))
						{
							continue;
						}
						List<DbMetaField> lst_flds = null;

						IFeatureClass lgfc = null;
						if (hslgfc.containsKey(dno))
						{
							lgfc = hslgfc.get(dno);
						}
						else
						{
							lgfc = netmanager.getNetFeatureClass(dno);
							hslgfc.put(dno, lgfc);
						}
						if (hslst_fld.containsKey(dno))
						{
							lst_flds = hslst_fld.get(dno);
						}
						else
						{
							lst_flds = lgfc.getFields();
							hslst_fld.put(dno, lst_flds);
						}
						String snods = buildNodeInsertSql(Net_nod, nodfeature, lst_flds);

						if (this.db.executeSqlNoQuery(snods) <= 0)
						{
							this.db.rollbackTransaction();
							throw new EcityException("Insert Net_nod fail!");
						}
						Long key = Long.valueOf(gid);
						Long value = Long.valueOf(nodeIndex++);
						hsnod.put(key, value);
					}
				}while ( (features != null) && (features.size() == pagesize) );

				// The node filter is reused for lines, with the page counter reset.
				filter.setGeometry(this.queryGeometry);
				filter.setOrderField("gid");
				filter.setSpatialRel(1);
				filter.setPagesize(pagesize);
				page = 1;
				do
				{
					filter.setPageno(page++);
					features = workspace.getFeatureClass(Net_lin).search(filter);

					for ( int i = 0; i < features.size(); ++i )
					{
						Feature linfeature = features.get(i);

						long gid = linfeature.getLongValue("gid");
						int dno = linfeature.getIntValue("dno");
						// Only lines with a positive dno are exported.
						if (dno <= 0)
						{
							continue;
						}
						long stnod = linfeature.getLongValue("stnod");
						long ednod = linfeature.getLongValue("ednod");
						Polyline pline = (Polyline)linfeature.getGeometry();
						byte[] bytes = encodePointsToBytes(pline.getPoints());

						double[] bounds = computeBounds(pline.getPoints());
						StringBuilder sldnames = new StringBuilder(500);
						StringBuilder sldvalues = new StringBuilder(500);
						sldnames.append("INSERT INTO ");
						sldnames.append(Net_lin);
						sldnames.append("(geom,xmin,ymin,xmax,ymax,sid,ogid,dno,stnod,ednod,");
						// The geometry goes in as the single ? parameter; bounds, sid 0, the
						// source gid as ogid and dno are inlined.
						sldvalues.append(" VALUES (?,");
						sldvalues.append(bounds[0]);
						sldvalues.append(",");
						sldvalues.append(bounds[1]);
						sldvalues.append(",");
						sldvalues.append(bounds[2]);
						sldvalues.append(",");
						sldvalues.append(bounds[3]);
						sldvalues.append(",0,");
						sldvalues.append(gid);
						sldvalues.append(",");
						sldvalues.append(dno);
						sldvalues.append(",");
						// If the start node is already mapped, its local gid is used. Otherwise
						// the node is looked up by gid, inserted and mapped to the next nodeIndex,
						// or 0 is written when no such node exists.
						if (hsnod.containsKey(Long.valueOf(stnod)))
						{
							sldvalues.append(hsnod.get(Long.valueOf(stnod)));
							sldvalues.append(",");
						}
						else
						{
							QueryFilter qf = new QueryFilter();
							qf.setWhere("gid=" + stnod);
							List<Feature> nodes = workspace.getFeatureClass(Net_nod).search(qf);
							if (nodes.size() > 0)
							{
								Feature f = nodes.get(0);
								int nodeDno = f.getIntValue("dno");
								List<DbMetaField> lst_flds = null;
								IFeatureClass lgfc = null;
								if (hslgfc.containsKey(nodeDno))
								{
									lgfc = hslgfc.get(nodeDno);
								}
								else
								{
									lgfc = netmanager.getNetFeatureClass(nodeDno);
									hslgfc.put(nodeDno, lgfc);
								}
								if (hslst_fld.containsKey(nodeDno))
								{
									lst_flds = hslst_fld.get(nodeDno);
								}
								else
								{
									lst_flds = lgfc.getFields();
									hslst_fld.put(nodeDno, lst_flds);
								}
								String sgno = buildNodeInsertSql(Net_nod, f, lst_flds);

								if (this.db.executeSqlNoQuery(sgno) <= 0)
								{
									this.db.rollbackTransaction();
									throw new EcityException("Insert Net_nod fail!");
								}
								else
								{
									// nodeIndex here equals the gid SQLite just gave the inserted
									// row; it is advanced only after being stored.
									sldvalues.append(nodeIndex);
									sldvalues.append(",");

									Long key = Long.valueOf(stnod);
									Long value = Long.valueOf(nodeIndex++);
									hsnod.put(key, value);
								}
							}
							else
							{
								sldvalues.append("0,");
							}
						}
						// Same resolution for the end node; a line whose start and end are one
						// node reuses the mapping the start step just made.
						if (hsnod.containsKey(Long.valueOf(ednod)))
						{
							sldvalues.append(hsnod.get(Long.valueOf(ednod)));
							sldvalues.append(",");
						}
						else
						{
							QueryFilter qf = new QueryFilter();
							qf.setWhere("gid=" + ednod);
							List<Feature> nodes = workspace.getFeatureClass(Net_nod).search(qf);
							if (nodes.size() > 0)
							{
								Feature f = nodes.get(0);
								int nodeDno = f.getIntValue("dno");
								List<DbMetaField> lst_flds = null;
								IFeatureClass lgfc = null;
								if (hslgfc.containsKey(nodeDno))
								{
									lgfc = hslgfc.get(nodeDno);
								}
								else
								{
									lgfc = netmanager.getNetFeatureClass(nodeDno);
									hslgfc.put(nodeDno, lgfc);
								}
								if (hslst_fld.containsKey(nodeDno))
								{
									lst_flds = hslst_fld.get(nodeDno);
								}
								else
								{
									lst_flds = lgfc.getFields();
									hslst_fld.put(nodeDno, lst_flds);
								}
								String ednodSql = buildNodeInsertSql(Net_nod, f, lst_flds);

								if (this.db.executeSqlNoQuery(ednodSql) <= 0)
								{
									this.db.rollbackTransaction();
									throw new EcityException("Insert Net_nod fail!");
								}
								else
								{
									sldvalues.append(nodeIndex);
									sldvalues.append(",");

									Long key = Long.valueOf(ednod);
									Long value = Long.valueOf(nodeIndex++);
									hsnod.put(key, value);
								}
							}
							else
							{
								sldvalues.append("0,");
							}
						}
						List<DbMetaField> lst_flds = null;
						IFeatureClass lgfc = null;
						if (hslgfc.containsKey(dno))
						{
							lgfc = hslgfc.get(dno);
						}
						else
						{
							lgfc = netmanager.getNetFeatureClass(dno);
							hslgfc.put(dno, lgfc);
						}
						if (hslin_fld.containsKey(dno))
						{
							lst_flds = hslin_fld.get(dno);
						}
						else
						{
							lst_flds = lgfc.getFields();
							hslin_fld.put(dno, lst_flds);
						}
						// Extra line fields use the same filter as the _lin CREATE, checked
						// against the line column names.
						for ( int qi = 0; qi < lst_flds.size(); ++qi )
						{
							DbMetaField field = lst_flds.get( qi );
							int ntype =field.getDatatype();
							int findex = field.getFindex();
							if ((findex != 10000) && (ntype != 11) && (ntype != 12))
							{
								int idx=-1;
								String fldname = "," + field.getName();
								idx = (this.lineFieldNames + ",").indexOf(fldname + ",");
								if (idx >= 0)
								{
									continue;
								}
								String name = field.getName();

								sldnames.append(name).append(",");
								switch (ntype)
								{
								case 6:
								case 7:
								case 13:
									Object aobj = linfeature.getObjectValue(name);
									if (aobj == null)
									{
										sldvalues.append("null,");
									}
									else
									{
										sldvalues.append(aobj).append(",");
									}
									break;
								case 8:
								case 9:
								case 10:
									SimpleDateFormat sdf = new SimpleDateFormat();
									sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
									Date date = linfeature.getDateValue(name);
									if (date == null)
									{
										sldvalues.append("null,");
									}
									else
									{
										sldvalues.append("'").append(sdf.format(date)).append("',");
									}
									break;
								default:
									Object obj = linfeature.getObjectValue(name);
									if(obj != null)
									{
										sldvalues.append("'").append(escapeSql(String.valueOf(obj))).append("',");
									}
									else
									{
										sldvalues.append("null,");
									}
								}
							}
						}

						sldnames.deleteCharAt(sldnames.length() - 1);
						sldnames.append(") ");
						sldvalues.deleteCharAt(sldvalues.length() - 1);
						sldvalues.append("); ");
						String sql = sldnames.toString() + sldvalues.toString();
						// Binds the coordinate blob to the single placeholder, tagged as byte.
						String[] ptype = { "byte" };
						Object[] pvalue = { bytes };
						if (this.db.executePreparedSqlNoQuery(sql, ptype, pvalue) <= 0)
						{
							this.db.rollbackTransaction();
							throw new EcityException("Insert Net_lin fail!");
						}
					}
				}while ( (features != null) && (features.size() == pagesize) );
			}

			this.db.commitTransaction();
		}
		catch (EcityException ex) {
			this.db.rollbackTransaction();
			throw new EcityException(ex.getMessage());
		}
	}

	/**
	 * Runs three transactions in turn: shared tables, per-net metadata and tables, then features.
	 * Each commits on its own, so a later failure leaves the earlier ones in the file. A null
	 * query geometry is only accepted when exportMetaOnly is true.
	 */
	public final void export(String taskName,boolean exportMetaOnly)
			throws EcityException
	{
		// All checks run before anything touches the file, so a rejected call leaves it unchanged.
		if ((this.queryGeometry == null) && (!exportMetaOnly))
		{
			throw new EcityException("Geomtry is null !");
		}
		if (this.db == null)
		{
			throw new EcityException("SQLiteDb is null !");
		}
		if (this.workspace == null)
		{
			throw new EcityException("Workspace is null !");
		}
		if ((this.netNames == null) || (this.netNames.size() == 0))
		{
			throw new EcityException("ExportNets is null or ExportNets' Count is Zero!");
		}
		try
		{
			try {
				String task_tmp = taskName;

				this.db.beginTransaction();

				// Shared tables are created once per file, not per net; metainfo must exist before
				// createExportTables inserts into it.
				String Create_task = "Create table task(taskname TEXT PRIMARY KEY);";
				int nRet = this.db.executeSqlNoQuery(Create_task);
				if (nRet < 0)
				{
					this.db.rollbackTransaction();
					throw new EcityException("Creat task Table fail!");
				}

				// The task name is escaped, so a name such as it's is written as 'it''s' and
				// stored unchanged.
				task_tmp = "Insert into task (taskname) values ('" + escapeSql(task_tmp) + "')";
				if (this.db.executeSqlNoQuery(task_tmp) <= 0)
				{
					this.db.rollbackTransaction();
					throw new EcityException("Insert task fail!");
				}

				String Create_grpdata = "Create table grpdata(grpid INTEGER PRIMARY KEY,grpdata BLOB, type INTEGER  NOT NULL,oldid INTEGER);";
				if (this.db.executeSqlNoQuery(Create_grpdata) < 0)
				{
					this.db.rollbackTransaction();
					throw new EcityException("Creat grpdata Table fail!");
				}

				String Create_lsymbol = "CREATE TABLE lsymbol(sid INTEGER PRIMARY KEY ,linw REAL, r INTEGER, g INTEGER, b INTEGER);";
				if (this.db.executeSqlNoQuery(Create_lsymbol) < 0)
				{
					this.db.rollbackTransaction();
					throw new EcityException("Creat lsymbol Table fail!");
				}

				String Create_metainfo = "CREATE TABLE metainfo(layername TEXT PRIMARY KEY,describe TEXT, geotype INTEGER, code TEXT,altrule TEXT);";
				if (this.db.executeSqlNoQuery(Create_metainfo) < 0)
				{
					this.db.rollbackTransaction();
					throw new EcityException("Creat metainfo Table fail!");
				}

				String Create_psymbol = "CREATE TABLE psymbol(sid INTEGER PRIMARY KEY ,size REAL, r INTEGER, g INTEGER, b INTEGER,grpid INTEGER);";
				if (this.db.executeSqlNoQuery(Create_psymbol) < 0)
				{
					this.db.rollbackTransaction();
					throw new EcityException("Creat psymbol Table fail!");
				}
				this.db.commitTransaction();
			}
			catch (EcityException ex)
			{
				this.db.rollbackTransaction();
				throw new EcityException(ex.getMessage());
			}

			// Metadata tables are always built; features only when exportMetaOnly is false.
			createExportTables();
			if (!exportMetaOnly)
			{
				exportNetFeatures();
			}
		}
		catch (EcityException e)
		{
			// Only the message is carried into the new exception; the original stack trace is
			// dropped.
			throw new EcityException(e.getMessage());
		}
	}

	/**
	 * Closes the file and clears db, so a later export stops at its null check with "SQLiteDb is
	 * null !".
	 */
	public final void close() throws EcityException
	{
		this.db.close();
		this.db = null;
	}
}
