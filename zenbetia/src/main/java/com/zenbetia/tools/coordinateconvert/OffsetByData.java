/*
 * Converts longitude and latitude between GPS and shifted map systems by looking up per-cell
 * offsets on a grid kept in micro-degrees (degrees × 1,000,000). For Baidu, the envelope
 * constructor opens a SQLite file under dbDir. It reuses the Offset table when the stored Rect
 * covers the envelope; otherwise it rebuilds both tables by sending every grid point to
 * BaiduConvert. It then loads all rows into a static map and fetches any missing cells. The Google
 * map is loaded on first use from a database at dbDir itself. The database handle and both maps
 * are static, shared by every instance and guarded by a lock on the class.
 */
package com.zenbetia.tools.coordinateconvert;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Point;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OffsetByData {
	/**
	 * Builds or reuses the offset grid for a fixed extent, converts one point, and prints the time
	 * before and after the call.
	 */
	public static void main(String args[]){
		Envelope extent=new Envelope();
		try{
			extent.xmin=118.019867;
			extent.xmax=122.988342;
			extent.ymin=27.124530;
			extent.ymax=31.179655;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
			
			OffsetByData offsetby = new OffsetByData("G:/offset", extent);
			Point pt=new Point();
			pt.setX(114.2189);
			pt.setY(29.5754);
	
			double[] newPt=offsetby.gps2Baidu(pt.getX(), pt.getY());
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			System.out.println(df.format(new Date()));
			
			System.out.println(newPt[0]+","+newPt[1]);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	private String dbDir 	= "";
	private Envelope envelope = null; 
	/**
	 * Static, so the handle opened by the latest initDb is the one storeBaiduOffsets writes
	 * through for all instances.
	 */
	private static IECityDb db = null;
	
	
	/**
	 * Keyed typeno_lng_lat in micro-degrees; null until the first Google conversion.
	 */
	private static HashMap<String, double[]>googleOffsets = null;
	/**
	 * Keyed lng_lat, both multiples of 100 micro-degrees, to {lng offset, lat offset} in
	 * micro-degrees; each initDb replaces it with a fresh map.
	 */
	private static HashMap<String, double[]>baiduOffsets  = null;

	/**
	 * Loads nothing; gps2Baidu or baidu2Gps call initDb later if no instance has filled the map
	 * yet.
	 */
	public OffsetByData(String _dbdir){
		dbDir = _dbdir;
	}
	
	public OffsetByData(String _dbdir,Envelope _envelope) throws Exception{
		dbDir = _dbdir;
		envelope = _envelope;
		// The class lock is needed because initDb replaces the static db and map that other
		// instances read.
		synchronized(OffsetByData.class){
			initDb();
		}
	}
	
	private void initDb()throws Exception{
		String dbPathName = dbDir + "/baiduOffset.db";
		File fFile = new File(dbDir);
		if(!fFile.exists()){
			fFile.mkdirs();
		}
		DB_INFO info = new DB_INFO("sqlite", dbPathName, "",  "",1, 2);
		
		baiduOffsets= new HashMap<String, double[]>();
		try{
			db = EcityDbFactory.createDb1(info);
			// Probe query: it throws when Offset is absent, which sends control to the rebuild.
			String sql="select count(1) from Offset";
			db.executeSql(sql);
			sql="select * from Rect";
			DataTable rect=db.executeSql(sql);
			DataRow row=rect.getRows().get(0);
			int xmin = row.getInt("xmin");
			int xmax = row.getInt("xmax");
			int ymin = row.getInt("ymin");
			int ymax = row.getInt("ymax");
			
			// Stored and requested bounds are both floored micro-degrees, and the table is reused
			// only if its rectangle contains the requested one.
			int reqXmin = (int)Math.floor(envelope.xmin*1000000);
			int reqXmax = (int)Math.floor(envelope.xmax*1000000);
			int reqYmin = (int)Math.floor(envelope.ymin*1000000);
			int reqYmax = (int)Math.floor(envelope.ymax*1000000);
			
			if(xmin>reqXmin || xmax<reqXmax || ymin>reqYmin || ymax < reqYmax){
				throw new EcityException("\u947c\u51a8\u6d3f\u6d93\u5d85\u5c2e\u95b0\u5d89\u5678\u93c2\u626e\u7d26\u701b\ufffd!");
			}
		}catch(Exception ex){
			// Any failure above, such as a missing table or an extent too small, rebuilds from
			// scratch; drop errors are ignored because the tables may not exist yet.
			try{
			    db.executeSqlNoQuery("drop table Offset");
			}catch(Exception ex1){
				
			}
			
			try{
				db.executeSqlNoQuery("drop table Rect");
			}catch(Exception ex1){
				
			}
			String sql="CREATE TABLE Offset(lng INTEGER, lat INTEGER, LngOffset INTEGER, LatOffset INTEGER);";
			int ret=db.executeSqlNoQuery(sql);
			if(ret<0){
				throw new EcityException("Creat offsetdb Table fail!");
			}
			sql="CREATE TABLE Rect(xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER);";
			ret=db.executeSqlNoQuery(sql);
			if(ret<0){
				throw new EcityException("Creat Rect Table fail!");
			}
			
			int rectXmin = (int)Math.floor(envelope.xmin*1000000);
			int rectXmax = (int)Math.floor(envelope.xmax*1000000);
			int rectYmin = (int)Math.floor(envelope.ymin*1000000);
			int rectYmax = (int)Math.floor(envelope.ymax*1000000);
			
			// Records the covered extent for the containment check on the next initDb.
			sql="insert into Rect(xmin, xmax, ymin, ymax) values ("+rectXmin+","+rectXmax+","+rectYmin+","+rectYmax+")";
			db.executeSqlNoQuery(sql);
			double xmin=envelope.xmin*1000000;
			double xmax=envelope.xmax*1000000;
			double ymin=envelope.ymin*1000000;
			double ymax=envelope.ymax*1000000;
			//纬度:1度=111km 1秒=30.8m  
			//经度: 1度=111km*cos(纬度) 
			int nxmin = (int)Math.floor(xmin/100)*100;
			int nxmax = (int)Math.floor(xmax/100)*100;
			int nymin = (int)Math.floor(ymin/100)*100;
			int nymax = (int)Math.floor(ymax/100)*100;
			
			// Corners snap down to 100 micro-degrees (0.0001°, about 11 m of latitude); for
			// example 118.019867° becomes 118019867 and then 118019800.
			queryOffsetRect(nxmin,nxmax,nymin,nymax);
		}
		
		try{
			String sql="select * from Offset";
			DataTable table=db.executeSql(sql);
			// Reused rows and freshly fetched rows alike end up in baiduOffsets, keyed by the text
			// of the lng and lat columns.
			for(int i=0;i<table.getRows().size();i++){
				DataRow row=table.getRows().get(i);
				String lng=row.getString("lng");
				String lat=row.getString("lat");
				double dbLngOffset=row.getDouble("LngOffset");
				double dbLatOffset=row.getDouble("LatOffset");
				baiduOffsets.put(lng+"_"+lat, new double[]{dbLngOffset,dbLatOffset});
			}
		}catch(EcityException ex){
			ex.printStackTrace();
		}
		// Runs after both paths, so grid cells the table lacks are fetched and stored now.
		fetchMissingOffsets(); 
	}
	
	/**
	 * Walks the same grid as queryOffsetRect but queues only cells with no entry. It sends a batch
	 * once more than 10000 points are pending, and the progress line counts flushed points against
	 * pxcount·pycount.
	 */
	private void fetchMissingOffsets()throws Exception{
		double xmin=envelope.xmin*1000000;
		double xmax=envelope.xmax*1000000;
		double ymin=envelope.ymin*1000000;
		double ymax=envelope.ymax*1000000;
		//纬度:1度=111km 1秒=30.8m  
		//经度: 1度=111km*cos(纬度) 
		int nxmin = (int)Math.floor(xmin/100)*100;
		int nxmax = (int)Math.floor(xmax/100)*100;
		int nymin = (int)Math.floor(ymin/100)*100;
		int nymax = (int)Math.floor(ymax/100)*100;
		
		int pxcount=(nxmax-nxmin)/100;
		int pycount=(nymax-nymin)/100;
		int pointcount=pxcount*pycount;
		int rtcount=0;
		List<Point> pts=new ArrayList<Point>();
		for(int x=nxmin;x<=nxmax;x+=100){
			for(int y=nymin;y<=nymax;y+=100){
				// x and y stay integral, so this key has the same form as those built in
				// storeBaiduOffsets.
				if(!baiduOffsets.containsKey(x+"_"+y)){
					double xx=x/1000000.;
					double yy=y/1000000.;
					Point pt=new Point();
					pt.setX(xx);
					pt.setY(yy);
					pts.add(pt);
					if(pts.size()>10000){
						rtcount+=pts.size();
						storeBaiduOffsets(pts);
						pts.clear();
						System.out.println("\u7f02\u64b3\u74e8\u7039\u5c7e\u579a:"+rtcount+"/"+pointcount+"  "+rtcount*100L/pointcount+"%");
					}
				}
			}
		}
		// store the last, partial batch
		if(!pts.isEmpty()){
			storeBaiduOffsets(pts);
		}
	}
	
	/**
	 * Pairs results with inputs by index, so BaiduConvert must return a list of the same size and
	 * order. The offset is the returned point minus the input in degrees, floored to whole
	 * micro-degrees, and is both cached and inserted into Offset.
	 */
	private static void storeBaiduOffsets(List<Point> pts)throws Exception{
		List<Point> rePts=BaiduConvert.getBaiduPointByGps(pts);
		for(int i=0;i<pts.size();i++){
			Point pt=pts.get(i);
			Point r=rePts.get(i);
			double dlng=r.getX()-pt.getX();
			double dlat=r.getY()-pt.getY();
			double lng=pt.getX()*1000000;
			double lat=pt.getY()*1000000;
			
			// Round, not floor, recovers the grid value after dividing and multiplying by
			// 1,000,000: 118019800 becomes 118.0198, which may come back as 118019799.99…, and
			// floor would put that in the cell below.
			int x=(int)Math.round(lng/100)*100;
			int y=(int)Math.round(lat/100)*100;
			int dx=(int)Math.floor(dlng*1000000);
			int dy=(int)Math.floor(dlat*1000000);
			baiduOffsets.put(x+"_"+y, new double[]{dx,dy});
			db.executePreparedSqlNoQuery("insert into Offset(lng, lat, LngOffset, LatOffset) values (?,?,?,?)",
					new String[]{"int","int","int","int"}, new Object[]{x,y,dx,dy});
		}
	}
	
	/**
	 * Queues every cell in the rectangle without checking existing rows; it runs only right after
	 * the tables were recreated.
	 */
	private static void queryOffsetRect(int nxmin,int nxmax,int nymin,int nymax)throws Exception{
		
		List<Point> pts=new ArrayList<Point>();
		int pxcount=(nxmax-nxmin)/100;
		int pycount=(nymax-nymin)/100;
		int pointcount=pxcount*pycount;
		int rtcount=0;
		for(int x=nxmin;x<=nxmax;x+=100){
			for(int y=nymin;y<=nymax;y+=100){
				double xx=x/1000000.;
				double yy=y/1000000.;
				Point pt=new Point();
				pt.setX(xx);
				pt.setY(yy);
				pts.add(pt);
				if(pts.size()>10000){
					rtcount+=pts.size();
					storeBaiduOffsets(pts);
					pts.clear();
					System.out.println("\u7f02\u64b3\u74e8\u7039\u5c7e\u579a:"+rtcount+"/"+pointcount+"  "+rtcount*100L/pointcount+"%");
				}
			}
		}
		// store the last, partial batch
		if(!pts.isEmpty()){
			storeBaiduOffsets(pts);
		}
	}

	/**
	 * Opens dbDir itself as the SQLite file, unlike initDb, through a local handle. On
	 * EcityException the map is still made non-null, so later calls miss their lookups instead of
	 * retrying the load.
	 */
	private void loadGoogleOffsets(){
		DB_INFO info=new DB_INFO("sqlite",dbDir,"","",1,2);
		
		try{
			IECityDb db=EcityDbFactory.createDb1(info);
			DataTable table=db.executeSql("select * from Offset");
			
			googleOffsets=new HashMap<String, double[]>();
			
			for(int i=0;i<table.getRows().size();i++){
				DataRow row=table.getRows().get(i);
				String lng=row.getString("lng");
				String lat=row.getString("lat");
				String typeNo=row.getString("typeno");
				
				double dbLngOffset=row.getDouble("LngOffset");
				double dbLatOffset=row.getDouble("LatOffset");
				googleOffsets.put(typeNo+"_"+lng+"_"+lat, new double[]{dbLngOffset,dbLatOffset});
			}
		}catch(EcityException ex){
			ex.printStackTrace();
			if(googleOffsets==null){
				googleOffsets=new HashMap<String, double[]>();
			}
		}
	}
	
	/**
	 * Snaps to the cell containing the point and adds its offset; example: 120.00015, 30.00042
	 * become 120000150, 30000420 and key 120000100_30000400. Without an entry it prints and
	 * returns the input unchanged.
	 */
	public synchronized double[] gps2Baidu(double lng,double lat)throws Exception{
		double[] newXY=new double[2];
		synchronized(OffsetByData.class){
		if(baiduOffsets==null){
			initDb();
		}
		
		double pxlng=lng*1000000;
		double pylat=lat*1000000;
		
		int nxmin = (int)Math.floor(pxlng/100)*100;
		int nymin = (int)Math.floor(pylat/100)*100;
		String key=nxmin+"_"+nymin;
		
		if(baiduOffsets.containsKey(key)){
			double[] offset=baiduOffsets.get(key);
			pxlng = pxlng + offset[0];
			pylat = pylat + offset[1];
			
		}else{
			System.out.println("out rect gpsoffset:"+"lng:"+pxlng+" lat:"+pylat);
		}
		
		newXY[0]=pxlng/1000000;
		newXY[1]=pylat/1000000;
		}
		return newXY;
	}
	
	/**
	 * Same lookup on a coarser grid of 10000 micro-degrees (0.01°), using only rows whose typeno
	 * is 0.
	 */
	public synchronized double[] gps2Google(double lng,double lat){
		double[] newXY=new double[2];
		synchronized(OffsetByData.class){
		if(googleOffsets==null){
			loadGoogleOffsets();
		}
		
		double pxlng=lng*1000000;
		double pylat=lat*1000000;
		
		int nxmin = (int)Math.floor(pxlng/10000)*10000;
		int nymin = (int)Math.floor(pylat/10000)*10000;
		String key="0"+"_"+nxmin+"_"+nymin;
		
		if(googleOffsets.containsKey(key)){
			double[] offset=googleOffsets.get(key);
			pxlng = pxlng + offset[0];
			pylat = pylat + offset[1];
			
		}else{
			System.out.println("out rect gpsoffset:"+"lng:"+pxlng+" lat:"+pylat);
		}
		
		newXY[0]=pxlng/1000000;
		newXY[1]=pylat/1000000;
		}
		return newXY;
	}
	
	/**
	 * Inverts in two steps because offsets are keyed by GPS cell. The offset of the shifted
	 * input's own cell gives a first GPS estimate. The offset of that estimate's cell is then
	 * subtracted from the original input.
	 */
	public synchronized double[] google2Gps(double lng,double lat){
		double[] newXY=new double[2];
		synchronized(OffsetByData.class){
		
		if(googleOffsets==null){
			loadGoogleOffsets();
		}
		
		double pxlng=lng*1000000;
		double pylat=lat*1000000;
		double x1=pxlng;
		double y1=pylat;
		
		int nxmin = (int)Math.floor(pxlng/10000)*10000;
		int nymin = (int)Math.floor(pylat/10000)*10000;
		String key="0"+"_"+nxmin+"_"+nymin;
		
		if(googleOffsets.containsKey(key)){
			double[] offset=googleOffsets.get(key);
			pxlng = pxlng - offset[0];
			pylat = pylat - offset[1];
			
		}else{
			System.out.println("out rect gpsoffset:"+"lng:"+pxlng+" lat:"+pylat);
		}
		
		nxmin = (int)Math.floor(pxlng/10000)*10000;
		nymin = (int)Math.floor(pylat/10000)*10000;
		key="0"+"_"+nxmin+"_"+nymin;
		
		// Either lookup may miss on its own; a miss here leaves x1 and y1 at the unshifted input.
		if(googleOffsets.containsKey(key)){
			double[] offset=googleOffsets.get(key);
			x1 = x1 - offset[0];
			y1 = y1 - offset[1];
			
		}else{
			System.out.println("out rect gpsoffset:"+"lng:"+x1+" lat:"+y1);
		}
		
		newXY[0]=x1/1000000;
		newXY[1]=y1/1000000;
		}
		
		return newXY;
	}
	
	/**
	 * Same two-step inversion as google2Gps on the 100 micro-degree Baidu grid; when the estimate
	 * stays in the input's cell, the result equals the first estimate.
	 */
	public synchronized double[] baidu2Gps(double lng,double lat)throws Exception{
		double[] newXY=new double[2];
		synchronized(OffsetByData.class){
		if(baiduOffsets==null){
			initDb();
		}
		
		double pxlng = lng*1000000;
		double pylat = lat*1000000;
		double x1=pxlng;
		double y1=pylat;
		
		int nxmin = (int)Math.floor(pxlng/100)*100;
		int nymin = (int)Math.floor(pylat/100)*100;
		String key=nxmin+"_"+nymin;
		
		if(baiduOffsets.containsKey(key)){
			double[] offset=baiduOffsets.get(key);
			pxlng = pxlng - offset[0];
			pylat = pylat - offset[1];
			
		}else{
			System.out.println("out rect gpsoffset:"+"lng:"+pxlng+" lat:"+pylat);
		}
		
	    nxmin = (int)Math.floor(pxlng/100)*100;
		nymin = (int)Math.floor(pylat/100)*100;
		key=nxmin+"_"+nymin;
		
		if(baiduOffsets.containsKey(key)){
			double[] offset=baiduOffsets.get(key);
			x1 = x1 - offset[0];
			y1 = y1 - offset[1];
			
		}else{
			System.out.println("out rect gpsoffset:"+"lng:"+x1+" lat:"+y1);
		}
		
		newXY[0]=x1/1000000;
		newXY[1]=y1/1000000;
		}
		return newXY;
	}
	
}
