/*
 * Applies an uploaded SQLite map package to the workspace's feature classes and records each run
 * in the MapUpdate_Log table. updateMapData saves the "dbdata" attachment to a timestamped file
 * and passes it to update. update reads the layer list from metainfo, builds a closed update range
 * from the extentLine table, then opens each layer's feature class and dispatches on geoType to
 * one of four append methods. Each append method reads every source row first, then deletes
 * existing features inside the shared updateRange field, archiving them to a "_del" table when one
 * exists, and then appends the new features. getSqlGeometry turns geometries into SQL Server
 * STGeomFromText expressions for the log row.
 */
package com.zenbetia.task;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataRowCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.util.EcityMath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;

// 地图数据更新管理
public class MapDataManager {

	/**
	 * Runs update once against a workspace built from a fixed connection and a local SQLite
	 * package. userId is 0 here; update itself does not check the user id, only updateMapData
	 * does.
	 */
	public static void main(String[] argv) throws EcityException {
		ConnectionProperty cp = new ConnectionProperty();
		cp.connectionmode = "gdb";
		cp.dbInfo = new DB_INFO("sql", "localhost:1433:lyg","sa", "<password>", 1, 5);
		IWorkspace ws = null;
		try {
			// Any failure to open the workspace is rethrown wrapped in EcityException, so main
			// stops before the table probe in the constructor runs.
			ws = WorkspaceFactory.getWorkspace(cp);
		} catch (Exception e) {
			throw new EcityException(e);
		}
		
		int userId = 0;
		String description = "test";
		String dataFilePath="export7854602472189BaseMap.db";
		// The constructor needs a live workspace, because it queries the log table straight away.
		MapDataManager manager = new  MapDataManager(ws);
		IECityDb db=EcityDbFactory.createDb("sqlite",
				"f:\\data\\BaseMap.db", "", "", 1,
				2);
		manager.update(userId,description,dataFilePath,db);
		
	}
	
	/**
	 * Set once by the constructor; every database and feature class access in the instance goes
	 * through it.
	 */
	private IWorkspace workspace = null;
	
	/**
	 * Range shared between update and the append methods: update assigns it before each append
	 * call, and each append method passes it to deleteFeaturesIn to pick which existing features
	 * are replaced.
	 */
	private Geometry updateRange = null;
	
	public MapDataManager(IWorkspace wp)
	{
		// keywords
		String[] keywords={"gid","userId","description","geom","layers","uptime","filename"};
		
		this.workspace = wp;
		
		// Probes for MapUpdate_Log with a count query; an exception from the probe is taken to
		// mean the table is missing, and it is created with the same columns the insert in update
		// writes.
		IECityDb db = this.workspace.getDb();
		
		String sql = "select count(*) from MapUpdate_Log";
		DataTable dt;
		try {
			dt = db.executeSql(sql);
			dt.getRows();
		} catch (Exception e) {
			sql = "Create table MapUpdate_Log(gid int IDENTITY(1,1),geom geometry,userId int ,description varchar(50),layers varchar(100), uptime datetime,filename varchar(250))";
			try {
				db.executeSqlNoQuery(sql);
			} catch (EcityException e1) {
				// A failed create is only printed, so construction still succeeds and a later log
				// insert can fail on its own.
				e1.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Wraps the WKT from getStringSqlGeometry in SQL Server syntax. For example, a 2D point (1, 2)
	 * with buff 0 and srid 4326 gives geometry::STGeomFromText('point(x y)',4326).MakeValid(),
	 * where x and y are the coordinates as scaled by EcityMath. The WKT already carries its own
	 * single quotes.
	 */
	public String getSqlGeometry(Geometry g,double buff,int srid)
	{		
		String strGeom = "";
		strGeom +="geometry::STGeomFromText(";
		strGeom+= getStringSqlGeometry(g ,buff);
		strGeom+=",";
		strGeom += srid;		
		strGeom += ").MakeValid()";
		return strGeom;
	}
	
	// 获取geom的Wkt
	protected String getStringSqlGeometry(Geometry g,double buff)
	{
		
		// Builds a quoted WKT literal. Each coordinate goes through EcityMath scaling with
		// precision 6 before it is appended. A Z value is written only when a point's dim is 3.
		// Geometry types not handled below produce an empty string.
		String strGeom="";
		
		if (g instanceof Point) {
			Point resP = (Point) g;
			resP = EcityMath.setScalePoint(resP, 6);

			// A positive buffer above 1e-6 turns the point into a closed square. For example,
			// point (10, 20) with buff 0.5 gives corners (9.5 19.5), (9.5 20.5), (10.5 20.5),
			// (10.5 19.5) and back to (9.5 19.5).
			if (buff > 1e-6) {
				strGeom += "'polygon ((";

				strGeom += (resP.getX() - buff);
				strGeom += " ";
				strGeom += (resP.getY() - buff);
				strGeom += ",";

				strGeom += (resP.getX() - buff);
				strGeom += " ";
				strGeom += (resP.getY() + buff);
				strGeom += ",";

				strGeom += (resP.getX() + buff);
				strGeom += " ";
				strGeom += (resP.getY() + buff);
				strGeom += ",";

				strGeom += (resP.getX() + buff);
				strGeom += " ";
				strGeom += (resP.getY() - buff);
				strGeom += ",";

				strGeom += (resP.getX() - buff);
				strGeom += " ";
				strGeom += (resP.getY() - buff);

				strGeom += "))'";
			}

			else {
				if (resP.dim == 3) {

					strGeom += "'point(";
					strGeom += +resP.getX();
					strGeom += " ";
					strGeom += resP.getY();
					strGeom += " ";
					strGeom += resP.getZ();
					strGeom += ")'";
				} else {
					strGeom += "'point(";

					strGeom += resP.getX();
					strGeom += " ";
					strGeom += resP.getY();
					strGeom += ")'";
				}

			}

		}

		else if (g instanceof Multipoint) {

			strGeom += "'multipoint (";

			Multipoint resMulti = (Multipoint) g;
			// Commas go only between points, never after the last one, so a two-point multipoint
			// reads "x1 y1,x2 y2".
			for (int k = 0; k < resMulti.getPoints().size(); k++) {
				Point resPoint = resMulti.getPoints().get(k);
				resPoint = EcityMath.setScalePoint(resPoint, 6);

				if (resPoint.dim == 3) {

					strGeom += resPoint.getX();
					strGeom += " ";
					strGeom += resPoint.getY();
					strGeom += " ";
					strGeom += resPoint.getZ();
				}

				else {

					strGeom += resPoint.getX();
					strGeom += " ";
					strGeom += resPoint.getY();

				}

				if (k < resMulti.getPoints().size() - 1)
					strGeom += ",";
			}

			strGeom += ")'";
		}

		else if (g instanceof Envelope) {
			// The envelope is written as a five-point closed ring, starting and ending at (xmin,
			// ymin) and going counter-clockwise through (xmin, ymax), (xmax, ymax) and (xmax,
			// ymin).
			strGeom += "'polygon ((";
			Envelope resEnv = (Envelope) g;

			double xmin = resEnv.getXmin();
			double ymin = resEnv.getYmin();
			double xmax = resEnv.getXmax();
			double ymax = resEnv.getYmax();

			xmin = EcityMath.setScaleDouble(xmin, 6);
			ymin = EcityMath.setScaleDouble(ymin, 6);
			xmax = EcityMath.setScaleDouble(xmax, 6);
			ymax = EcityMath.setScaleDouble(ymax, 6);

			strGeom += xmin;
			strGeom += " ";
			strGeom += ymin;
			strGeom += ",";

			strGeom += xmin;
			strGeom += " ";
			strGeom += ymax;
			strGeom += ",";

			strGeom += xmax;
			strGeom += " ";
			strGeom += ymax;
			strGeom += ",";

			strGeom += xmax;
			strGeom += " ";
			strGeom += ymin;
			strGeom += ",";

			strGeom += xmin;
			strGeom += " ";
			strGeom += ymin;

			strGeom += "))'";

		} else if (g instanceof Polyline) {
			Polyline resLine = (Polyline) g;
			// More than one path becomes a multilinestring with one parenthesized point list per
			// path. With zero or one path, the single-path branch reads points through
			// g.getPoints() instead of the paths.
			if (resLine.getPaths().size() > 1) {
				strGeom += "'multilinestring (";
				for (int k = 0; k < resLine.getPaths().size(); k++) {

					Path path = resLine.getPaths().get(k);

					List<Point> plist = path.getPointArray();

					strGeom += "(";
					for (int m = 0; m < plist.size(); m++) {
						Point resPoint = plist.get(m);

						resPoint = EcityMath.setScalePoint(resPoint, 6);

						if (resPoint.dim == 3) {

							strGeom += resPoint.getX();
							strGeom += " ";
							strGeom += resPoint.getY();
							strGeom += " ";
							strGeom += resPoint.getZ();
						}

						else {

							strGeom += resPoint.getX();
							strGeom += " ";
							strGeom += resPoint.getY();

						}

						if (m < plist.size() - 1)
							strGeom += ",";

					}
					strGeom += ")";

					if (k < resLine.getPaths().size() - 1)
						strGeom += ",";
				}

				strGeom += ")'";

			} else {
				strGeom += "'linestring (";
				List<Point> plist = g.getPoints();
				for (int k = 0; k < plist.size(); k++) {
					Point resPoint = plist.get(k);

					resPoint = EcityMath.setScalePoint(resPoint, 6);

					if (resPoint.dim == 3) {

						strGeom += resPoint.getX();
						strGeom += " ";
						strGeom += resPoint.getY();
						strGeom += " ";
						strGeom += resPoint.getZ();
					}

					else {

						strGeom += resPoint.getX();
						strGeom += " ";
						strGeom += resPoint.getY();

					}

					if (k < plist.size() - 1)
						strGeom += ",";

				}
				strGeom += ")'";
			}
		} else if (g instanceof Polygon) {
			Polygon resPoly = (Polygon) g;

			strGeom += "'polygon (";

			// Each ring becomes its own parenthesized list, so a polygon with an outer ring and
			// one hole gives "polygon ((...),(...))".
			for (int k = 0; k < resPoly.getRings().size(); k++) {
				Ring resRing = resPoly.getRings().get(k);

				List<Point> plist = resRing.getPointArray();
				strGeom += "(";
				for (int m = 0; m < plist.size(); m++) {
					Point resPoint = plist.get(m);

					resPoint = EcityMath.setScalePoint(resPoint, 6);

					if (resPoint.dim == 3) {

						strGeom += resPoint.getX();
						strGeom += " ";
						strGeom += resPoint.getY();
						strGeom += " ";
						strGeom += resPoint.getZ();
					}

					else {

						strGeom += resPoint.getX();
						strGeom += " ";
						strGeom += resPoint.getY();

					}

					if (m < plist.size() - 1)
						strGeom += ",";

				}
				strGeom += ")";

				if (k < resPoly.getRings().size() - 1)
					strGeom += ",";
			}

			strGeom += ")'";
		}
		
		return strGeom;
	}
	
	/**
	 * Entry point for an upload: validates the user, stores the "dbdata" attachment and runs
	 * update on it. Every failure, including update returning false, reaches the caller as an
	 * EcityException.
	 */
	public void updateMapData(String description,int userId,List<Attachment> atts,String taskPath) throws Exception{		
		
		try
		{
			if( userId<=0 ){
				throw new EcityException("请传入用户信息");
			}

			// The task directory and the file name use backslash separators. The millisecond
			// timestamp keeps successive uploads from overwriting each other.
			String taskDir = taskPath+"\\task" ;
			File outf = new File(taskDir);
			if(!outf.exists())
				outf.mkdirs();

			String outfile =  taskDir+"\\data-" + Calendar.getInstance().getTimeInMillis() + ".db";
					
			Attachment att = null;
					
			// The attachment whose name parameter equals "dbdata", ignoring case, is chosen. If
			// several match, the last one wins.
			for(Attachment ach: atts )
			{
				Attachment attachment = ach;
				if(attachment.getContentDisposition().getParameter("name").equalsIgnoreCase("dbdata") )
					att = attachment;
			}
			
			if( att==null )
				throw new EcityException("attachment is null");
			
			File out = new File(outfile);
			// The stream is closed in finally, so the file handle is released even when writeTo
			// fails.
			FileOutputStream fos = new FileOutputStream(out);
			try {
				att.getDataHandler().writeTo(fos);
			} finally {
				fos.close();
			}
			
			IECityDb db = this.workspace.getDb();
			// The saved file is opened as a SQLite database and becomes the source for update.
			IECityDb db_data = EcityDbFactory.createDb("sqlite", outfile ,"", "", 1,
					2);
			if (!update( userId, description, outfile, db_data))
				throw new EcityException("地图数据更新失败");
		}
		catch(Exception ex)
		{
			throw new EcityException(ex);
		}
		
		
	}
	
	/**
	 * Returns false if the metainfo read fails or a layer's schema query fails, and throws if
	 * there are no layers or no extent. It otherwise returns true, even when no layer was updated
	 * or the log insert failed.
	 */
	public boolean update(int userId,String description,String filename,IECityDb db_data) throws EcityException{
		// 1 图层列表
		List<LayerInfo2> layerlist = new ArrayList<LayerInfo2>(); 
		// Each metainfo row supplies a layer name, used both as the source table name and as the
		// feature class name, and a geoType code chosen among the append methods below.
		String gistype_sql = "select layername,geotype from metainfo";  

		try {
			DataTable leyertable = db_data.executeSql(gistype_sql);
			DataRowCollection gesthemerows = leyertable.getRows();
			for (int i = 0; i < gesthemerows.size(); i++) {
				LayerInfo2 linfo = new LayerInfo2();
				linfo.layerName = gesthemerows.get(i).getString(0);
				linfo.geoType = gesthemerows.get(i).getInt(1);
				layerlist.add(linfo);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		
		if (layerlist.size() <= 0 ){
			throw new EcityException("上传的图层为空!");
		}
		
		//2 可更新的图层
		List<LayerInfo2> upLayer = new ArrayList<>();
	
	
		
		//3 统计范围
		
		List<Point> streamRange = loadExtentPoints(db_data);
		if( streamRange==null || streamRange.size()<=0 )
			throw new EcityException("更细范围出错!");
		
		// Closes the extent when the first and last points differ by more than 1e-5 in x or y. For
		// example, (0,0),(10,0),(10,10) gains a fourth point (0,0). This closed list is then used
		// both for the logged polyline and for the polygon's single ring.
		Point  first = streamRange.get(0);
		Point  last = streamRange.get(streamRange.size()-1);
		if (Math.abs(first.getX() - last.getX()) > 1e-5|| Math.abs(first.getY() - last.getY()) > 1e-5) {
				streamRange.add(first);
		}	
		
		 Polyline rang_pl = new Polyline();
		 Path paths = new Path();
		 paths.setPointArray(streamRange);
		 ArrayList<Path> alParths = new ArrayList<Path>();
		 alParths.add(paths);
		 rang_pl.setPaths(alParths);
		 
		 Polygon rang_plygon = new Polygon();
	   	  List<Ring> alRings = new ArrayList<Ring>();
			for(int i=0; i<=0; i++)
			{
				Ring rings = new Ring();			
				 rings.setPointArray(streamRange);
				 alRings.add(rings);
			}
			 rang_plygon.setRings(alRings);
		
		//4 对每一个可更细的图层
		 int srid = 0;
		 IECityDb db = this.workspace.getDb();
		for (LayerInfo2 lyinfo : layerlist) {
			
			boolean status = false;
			
			String ly = lyinfo.layerName; // 图层名
			int type = lyinfo.geoType;
			
			IFeatureClass fc = null;
			try {
				// A layer with no matching feature class is printed and skipped; it does not end
				// the update.
				fc = this.workspace.getFeatureClass(ly);
				if( srid<=0)
					srid = querySrid(fc);
			} catch (EcityException e) {
				e.printStackTrace();
				continue;
			}
			
			// fields
			DataTable dt;
			try {
				// The always-false condition returns an empty table with the feature class's
				// columns. newRow then gives a blank attribute row, which every appended feature
				// of this layer copies through setAttribute.
				String strSql = "select * from " + fc.getName() + " where 1 > 2";
				dt = db.executeSql(strSql);
			} catch (EcityException e) {
				e.printStackTrace();
				return false;
			}   
			DataRow row=dt.newRow();
			
			updateRange = rang_plygon;
			
			// geoType 0 maps to polylines, 1 to points, 2 to polygons and 5 to texts. Any other
			// code leaves status false, so the layer is neither changed nor named in the log.
			if( type==0)
			{
			    status =appendPolylines(ly,db_data,fc,row);			
			}
			else if( type==1)
			{
				status =appendPoints(ly,db_data,fc,row);
				
			}
			else if( type==2)
			{
				status =appendPolygons(ly,db_data,fc,row);
				
			}
			else if( type==5)
			{
				status= appendTexts(ly,db_data,fc,row);
			}
				
			if(status)
				upLayer.add(lyinfo) ;
		
		}
		
		  // Builds the comma list of updated layers; the trailing comma is dropped. For example,
		  // roads and pipes give "roads,pipes", and no updated layers give an empty string.
		  StringBuilder sb = new StringBuilder();
		  for(LayerInfo2 layer:upLayer)
		  {
			  sb.append(layer.layerName);
			  sb.append(",");
		  }
		  
		  if (sb.length() > 0)
			  sb.deleteCharAt(sb.length()-1);
		  String lays = sb.toString();
		  
		  // The log row stores the extent as a polyline with no buffer. User-supplied text values
		  // pass through escapeSql, and getdate() stamps the time on the database side.
		  String sql = String
					.format("insert into %s(geom,userId,description,layers,uptime,filename) values(%s,%d,'%s','%s',getdate(),'%s') "
							, MAPUPDATEINFO_TABLE,
							getSqlGeometry(rang_pl, 0, srid), userId, escapeSql(description), escapeSql(lays), escapeSql(filename));
			try {
				db.executeSqlNoQuery(sql);
			} catch (Exception e) {
				// An insert failure is only printed; update still reports success because the
				// layer data has already been changed.
				e.printStackTrace();
			}
		  
		return true;
		
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// Doubling quotes means a value such as O'Neil is written as O''Neil inside '...'.
		return value == null ? null : value.replace("'", "''");
	}

	// doubles double quotes so the name stays inside its quoted SQL identifier
	private static String quoteIdent(String name) {
		// Used for the source table names read from the package, which the append methods wrap in
		// double quotes.
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/**
	 * Copies one feature's row into the mapTabname "_del" table and then stamps its modtime. The
	 * column list contains only columns present in both the archive table and the feature class.
	 * It is computed once per archive table and kept in the static columnCache for the life of the
	 * process.
	 */
	private void archiveFeature(IFeatureClass fc, long oid,String mapTabname)
			throws EcityException {
		IECityDb db = workspace.getDb();
		String archiveTabname = mapTabname + "_del";
		String flds = "";

		if (columnCache.containsKey(archiveTabname)){
			flds = columnCache.get(archiveTabname);
		}		
		else{
			DataTable dt = db.executeSql("select * from " + archiveTabname
					+ " where 2 < 1");
			DataColumnCollection dcc = dt.getColumns();
			int cnt = dcc.size();
			for (int i = 0; i < cnt; i++) {
				String colname = dcc.get(i).getColumnName();
				if (fc.containsField(colname)) {
					if (flds.length() > 0)
						flds += ",";
					flds += colname;
				}
			}
			columnCache.put(archiveTabname, flds);
		}

		String sql = "insert into " + archiveTabname + " (" + flds + ") "
				+ "select " + flds + " from " + mapTabname + " where "
				+ fc.getOIDField() + "=" + oid;
		// The insert must run before fc.delete in deleteFeaturesIn, because it selects the row by
		// OID from the live table.
		db.executeSqlNoQuery(sql);

		sql = "update " + mapTabname + "_del" + " set modtime=getdate()"
				+ "  where " + fc.getOIDField() + "=" + oid;
		try {
			// A failure to set modtime, for example on an archive table without that column, is
			// ignored; the copied row stays.
			db.executeSqlNoQuery(sql);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns 0 when the feature class cannot report an SRID, which update reads as "not found
	 * yet".
	 */
	private static int querySrid(IFeatureClass fc)
	{
		int srid = 0;
		
		try {
			srid = fc.getSrid();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return srid;
	}	
	
	/**
	 * Static and synchronized map, so cached column lists are shared by all instances. A change to
	 * an archive table's columns is not seen until restart.
	 */
	private static Hashtable<String, String> columnCache = new Hashtable<String, String>();
	private static final String MAPUPDATEINFO_TABLE = "MapUpdate_Log";


	/**
	 * Removes every feature whose id the range filter returns. It archives each one first when the
	 * "_del" table answers a count query; a missing archive table only skips archiving. An empty
	 * result returns true, and any EcityException is printed and returns false. The append methods
	 * ignore this result.
	 */
	private boolean deleteFeaturesIn(IFeatureClass fc,Geometry range)
	{
		String tabName = null;

		try {
			tabName = fc.getName();
		

			QueryFilter qf = new QueryFilter();
			qf.setGeometry(range);
			List<Integer> oidlist = fc.queryIds(qf);
			if (oidlist == null || oidlist.size() <= 0) {
				return true;
			}

			boolean hasDelTable = false;

			String mapTabname = tabName;
			String archiveTabname = mapTabname + "_del"; // 归档表名
			
			IECityDb db = this.workspace.getDb();
			String sql = "select count(*) from " + archiveTabname;
			try {
				DataTable dt = db.executeSql(sql);
				dt.getRows();
				hasDelTable = true;
			} catch (Exception ex2) {
			}

			// Each OID is archived before it is deleted, so the archive copy reads the row while
			// it still exists.
			for (Integer oid : oidlist) {
				if (hasDelTable)
					archiveFeature(fc, oid, tabName);
				fc.delete(oid);
			}
		} catch (EcityException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
		
	}

	/**
	 * Reads every row of the source point table by column position (gid, x, y, color, blockname,
	 * angle) before touching the target. A read failure therefore returns false with the existing
	 * features untouched.
	 */
	private boolean appendPoints(String tn,IECityDb db_data,IFeatureClass fc,DataRow row) {
		
		List<PointRecord>  recods = new ArrayList<PointRecord>();
		
		String strSql = String.format("select gid,x,y,color,blockname,angle from \"%s\"", quoteIdent(tn));
		
		try {
			DataTable dt =  db_data.executeSql(strSql);
			DataRowCollection dtRows = dt.getRows();
			int ds = dtRows.size();
			
			
			for(int i=0;i<ds;++i){
				
				PointRecord pr = new PointRecord();
				pr.gid = dtRows.get(i).getInt(0);
				pr.x = dtRows.get(i).getDouble(1);
				pr.y = dtRows.get(i).getDouble(2);
				pr.color = dtRows.get(i).getString(3);
				pr.blockName = dtRows.get(i).getString(4);
				pr.angle = dtRows.get(i).getDouble(5);
				
				recods.add(pr);
			}
						
		} catch (Exception e) {
			return false;
		}
		// Deletion happens even when the source table is empty, so an empty layer clears the range
		// and still counts as updated.
		deleteFeaturesIn(fc, updateRange);
		if( recods.size()<=0 )
			return true;
		
		
		try {
			for(PointRecord pr: recods)
			{
				Feature ft = new Feature();
				ft.setFeatureClass(fc);
				
				Point pt = new Point(pr.x,pr.y);
				ft.setGeometry(pt);
				ft.setAttribute(row);
				// Optional attributes are written only when the feature class has a field of that
				// name; the rest come from the blank template row.
				if (fc.containsField("color"))
					ft.setValue("color", pr.color);
				if (fc.containsField("blockname"))
					ft.setValue("blockname", pr.blockName);
				if (fc.containsField("angle"))
					ft.setValue("angle", pr.angle);
				
				// A failed append prints the source gid and moves on, so one bad feature does not
				// stop the layer or change its true result.
				try{
					fc.append(ft);
				}catch(EcityException ex){
					ex.printStackTrace();
					System.out.println(pr.gid);
				}
			}
		} catch (EcityException e1) {
			e1.printStackTrace();
			return false;
		}
		
		return true;
		
	}

	/**
	 * Same read-delete-append order as appendPoints, with the text in column 5. The text is
	 * written to both "textstring" and "TEXTString" when the feature class has either field.
	 */
	private boolean appendTexts(String tn,IECityDb db_data,IFeatureClass fc,DataRow row) {
		List<TextRecord>  recods = new ArrayList<TextRecord>();
		
		String strSql = String.format("select gid,x,y,color,angle,text from \"%s\"", quoteIdent(tn));
		
		try {
			DataTable dt =  db_data.executeSql(strSql);
			DataRowCollection dtRows = dt.getRows();
			int ds = dtRows.size();
			
			
			for(int i=0;i<ds;++i){
				
				TextRecord pr = new TextRecord();
				pr.gid = dtRows.get(i).getInt(0);
				pr.x = dtRows.get(i).getDouble(1);
				pr.y = dtRows.get(i).getDouble(2);
				pr.color = dtRows.get(i).getString(3);
			    pr.angle = dtRows.get(i).getDouble(4);
			    pr.text = dtRows.get(i).getString(5);
						
				recods.add(pr);
			}
						
		} catch (Exception e) {
			return false;
		}
		deleteFeaturesIn(fc, updateRange);
		if( recods.size()<=0 )
			return true;
		
		
		try {
			for(TextRecord pr: recods)
			{
				Feature ft = new Feature();
				ft.setFeatureClass(fc);
				
				Point pt = new Point(pr.x,pr.y);
				ft.setGeometry(pt);
				ft.setAttribute(row);
				if (fc.containsField("color"))
					ft.setValue("color", pr.color);
				if (fc.containsField("textstring"))
					ft.setValue("textstring", pr.text);
				if (fc.containsField("TEXTString"))
					ft.setValue("TEXTString", pr.text);
				if (fc.containsField("angle"))
					ft.setValue("angle", pr.angle);
				
				try{
					fc.append(ft);
				}catch(EcityException ex){
					ex.printStackTrace();
					System.out.println(pr.gid);
				}
			}
		} catch (EcityException e1) {
			e1.printStackTrace();
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Takes only the first row of the extentLine table and turns its geom bytes into points. The
	 * byte length divided by 16 is passed as the point count, so a 64-byte blob gives 4. A missing
	 * table, an empty table or a null blob yields null, which update rejects.
	 */
	private static List<Point> loadExtentPoints(IECityDb rdb) {
		java.util.List<Point> lst = null;
		String at = "extentLine";

		List<String> flds = new java.util.ArrayList<String>();
		flds.add("geom");

		String sql = String.format("select geom from \"%s\"", at);
		try {
			DataTable ret = null;

			ret = rdb.executeSql(sql);

			DataRowCollection rt = ret.getRows();

			for (int i = 0, len = rt.size(), j = 0; i < len & j < 1; i++, ++j) {

				byte[] geoWKB = rt.get(0).getBytes(flds.get(0));
				lst = CadReply.btyeToDoublePoint(geoWKB, geoWKB.length / 16);

			}

		} catch (Exception ex) {
			lst = null;
		}
		return lst;

	}
	/**
	 * Rows with a null geom or fewer than two decoded points are skipped rather than failing the
	 * layer. Each kept row becomes a single-path polyline.
	 */
	private boolean appendPolylines(String tn,IECityDb db_data,IFeatureClass fc,DataRow row) {
		
		List<PolylineRecord> recods = new ArrayList<PolylineRecord>();
		// Holds the gid of the last row read, so the failure message below names the row where
		// reading stopped.
		int gid =0;
		String strSql = String.format(
				"select gid,geom,color,linetype from \"%s\"", quoteIdent(tn));
		try {
			DataTable dt = db_data.executeSql(strSql);
			DataRowCollection dtRows = dt.getRows();
			int ds = dtRows.size();

			for (int i = 0; i < ds; ++i) {

				PolylineRecord pr = new PolylineRecord();
				pr.gid = dtRows.get(i).getInt(0);

				pr.color = dtRows.get(i).getString(2);
				String linetype = dtRows.get(i).getString(3);
				gid=pr.gid;
				// get geometry
				byte[] geoWKB = dtRows.get(i).getBytes("geom");
				if( geoWKB==null )
					continue;
				// polyline
				List<Point> plist = CadReply.btyeToDoublePoint(geoWKB,
						geoWKB.length / 16);
				if( plist.size() < 2 )
					continue;

				Polyline polyline = new Polyline();
				Path paths = new Path();
				paths.setPointArray(plist);
				ArrayList<Path> alParths = new ArrayList<Path>();
				alParths.add(paths);
				polyline.setPaths(alParths);

				pr.geometry = polyline;
				recods.add(pr);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(gid);
			return false;
		}
		// Reached only after every row was read, so a read error leaves the existing features in
		// place.
		deleteFeaturesIn(fc, updateRange);
		if (recods.size() <= 0)
			return true;

		try {
			for (PolylineRecord poly : recods) {
				Feature ft = new Feature();
				ft.setFeatureClass(fc);

				ft.setGeometry(poly.geometry);
				ft.setAttribute(row);

				if (fc.containsField("color"))
					ft.setValue("color", poly.color);

				try {
					fc.append(ft);
				} catch (EcityException ex) {
					ex.printStackTrace();
					System.out.println(poly.gid);
				}
				
			}
		} catch (EcityException e1) {
			e1.printStackTrace();
			return false;
		}
		
	    return true;		
	}
	
	/**
	 * The geom column holds text: rings are separated by ";", points by "," and x from y by a
	 * space. For example, "0 0,1 0,1 1,0 0" is one ring of four points. Any parse error, or a null
	 * text, is caught and returns false before anything is deleted.
	 */
	private boolean appendPolygons(String tn,IECityDb db_data,IFeatureClass fc,DataRow row) {
		List<PolygonRecord> recods = new ArrayList<PolygonRecord>();

		String strSql = String.format("select gid,color,geom from \"%s\"", quoteIdent(tn));

		try {
			DataTable dt = db_data.executeSql(strSql);
			DataRowCollection dtRows = dt.getRows();
			int ds = dtRows.size();

			for (int i = 0; i < ds; ++i) {

				PolygonRecord pr = new PolygonRecord();
				pr.gid = dtRows.get(i).getInt(0);

				pr.color = dtRows.get(i).getString(1);

				// get geometry
				String ringsText = dtRows.get(i).getString(2);

				Polygon polygon = new Polygon();
				String[] linerings = ringsText.split(";");
				int rs = linerings.length;
				if (rs > 0) {
					List<Ring> alRings = new ArrayList<Ring>();
					for (int k = 0; k < rs; k++) {
						List<Point> plist = new ArrayList<Point>();
						String[] pts = linerings[k].split(",");
						for (int s = 0; s < pts.length; s++) {
							Point pt = new Point();
							String[] xy = pts[s].split(" ");
							// Only the first two space-separated values are read, so a third value
							// such as a Z is ignored. A point missing its y throws and fails the
							// whole layer.
							pt.setX(Double.parseDouble(xy[0].trim()));
							pt.setY(Double.parseDouble(xy[1].trim()));
							plist.add(pt);
						}

						Ring rings = new Ring();
						rings.setPointArray(plist);
						alRings.add(rings);
					}
					polygon.setRings(alRings);

					pr.geometry = polygon;
					recods.add(pr);
				}
			}

		} catch (Exception e) {
			return false;
		}
		deleteFeaturesIn(fc, updateRange);
		if (recods.size() <= 0)
			return true;

		try {
			for (PolygonRecord poly : recods) {
				Feature ft = new Feature();
				ft.setFeatureClass(fc);

				ft.setGeometry(poly.geometry);
				ft.setAttribute(row);

				if (fc.containsField("color"))
					ft.setValue("color", poly.color);

				try {
					fc.append(ft);
				} catch (EcityException ex) {
					ex.printStackTrace();
					System.out.println(poly.gid);
				}
				
			}
		} catch (EcityException e1) {
			e1.printStackTrace();
			return false;
		}
		
	    return true;
		
	}
	
	/**
	 * One metainfo row: the layer and table name, and the geoType code that selects the append
	 * method.
	 */
	final class LayerInfo2 {
		public String layerName;
		public int geoType;
	}

	/**
	 * Polyline source row held in memory between the read phase and the append phase.
	 */
	final class PolylineRecord {
		public int gid;
		public Geometry geometry;
		public String color;
	}

	/**
	 * Polygon source row parsed from the ring text before any deletion happens.
	 */
	final class PolygonRecord {
		public int gid;
		public Geometry geometry;
		public String color;
	}
	
	/**
	 * Point source row; blockName and angle are written only if the feature class has matching
	 * fields.
	 */
	final class PointRecord {
		public int gid;
		public double x, y;
		public String color;
		public double angle;
		public String blockName;
	}
	
	/**
	 * Text source row; text goes to whichever text field names the feature class has.
	 */
	final class TextRecord {
		public int gid;
		public double x, y;
		public String color;
		public double angle;
		public String text;
	}
	
}
