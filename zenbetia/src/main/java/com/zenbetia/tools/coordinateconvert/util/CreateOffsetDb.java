/*
 * Builds a local SQLite copy of the coordinate offset table, limited to one bounding box. init
 * must run first. It deletes any file at the target path, creates an empty Offset table there and
 * opens the source SQL database. createLocalDb then queries the source for rows inside the box and
 * inserts each row into the target with its own statement.
 */
package com.zenbetia.tools.coordinateconvert.util;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;

import java.io.File;

/**
 * 生成离线偏移数据库，从偏移数据库复制一份出车道需要范围的offsetdb
 */
public class CreateOffsetDb
{
    /**
     * Bounding boxes in the order {min longitude, min latitude, max longitude, max latitude},
     * which is how main passes them to createLocalDb.
     */
    public static class CityRect
    {
        public static double[] changshu = new double[]{120.07,31.12, 121.85,32.12};  
        public static double[] lianyungang = new double[]{117.69,33.89,120.40,35.34};
        
    }
    
    public static void main(String[] args)
    {
        CreateOffsetDb coffsetdb = new CreateOffsetDb();
        // This path replaces the default offsetDbPath, and any existing file at it is deleted.
        coffsetdb.init("E:/06data/gpsoffset/lygoffset.db"); 
        coffsetdb.createLocalDb(CityRect.lianyungang[0],CityRect.lianyungang[1],CityRect.lianyungang[2],CityRect.lianyungang[3]);//生成连云港的偏移数据库
    }
    
    private String offsetDbPath = "E:/06data/gpsoffset/csoffset.db";
    
    /**
     * Both handles stay null until init succeeds, so calling createLocalDb first fails on a null
     * reference.
     */
    private IECityDb targetDb = null;
    private IECityDb sourceDb = null;
    public void init(String path)
    {
        offsetDbPath = path;
        
        try
        {
            File file = new File(this.offsetDbPath);
            // Deleting the old file first means each run starts from an empty target database.
            if(file.exists())
                file.delete();
            this.targetDb = EcityDbFactory.createDb("sqlite",this.offsetDbPath,"","",1,2);
            int hr = this.targetDb.executeSqlNoQuery("CREATE TABLE Offset(lng INTEGER, lat INTEGER, typeno INTEGER, LngOffset INTEGER, LatOffset INTEGER);");
            // A failure here stops init before the source database is opened.
            if(hr < 0)
                throw new EcityException("Creat offsetdb Table fail!");
        }
        catch (EcityException e)
        {
            // Database errors are rethrown unchecked, so a failed init stops the caller.
            throw new RuntimeException(e);
        }
        
        //init sourcedb
        DB_INFO dbinfo = new DB_INFO("sql", "localhost:1433:GoogleMapOffset", "sa", "YOUR_PASSWORD", 1, 2);
        try
        {
            sourceDb = EcityDbFactory.createDb1(dbinfo);
        }
        catch (EcityException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 从整个偏移数据库根据给出的坐标范围建立离线offsetdb 
     * 
     * @param longitude_min 最小经度
     * @param latitude_min 最小纬度
     * @param longitude_max 最大经度
     * @param latitude_max 最大纬度
     */
    public void createLocalDb(double longitude_min,double latitude_min,double longitude_max,double latitude_max)
    {
        try
        {

            // Degrees are scaled by 1,000,000 and truncated to int to match the integer lng/lat
            // columns, so 117.69 becomes about 117690000. The comparisons are strict, so rows
            // lying exactly on the box edge are left out.
            String SqlStr = "select * from Offset where lng > " + (int)(longitude_min*100.0*10000) + " and lng < "+(int)(longitude_max*100.0*10000)+" and lat > "+(int)(latitude_min*100.0*10000)+" and lat < "+(int)(latitude_max*100.0*10000);
            
            DataTable offsetdb_tabel = sourceDb.executeSql(SqlStr);
            for(int i = 0;i<offsetdb_tabel.getRows().size(); i++ ){
                DataRow dr = offsetdb_tabel.getRows().get(i);
                
                String lng = dr.getString("lng");
                String lat = dr.getString("lat");
                String typeno = dr.getString("typeno");
                double LngOffset = dr.getDouble("LngOffset");
                double LatOffset = dr.getDouble("LatOffset");
            
                // Values are joined straight into the SQL text. The offsets come from getDouble,
                // so they are written in Java's double form, for example 12.0.
                SqlStr = "insert into Offset(lng,lat,typeno,LngOffset,LatOffset) values (" + lng + "," + lat + "," + typeno + "," + LngOffset + "," + LatOffset  + ")";
                targetDb.executeSqlNoQuery(SqlStr);
            }
        }
        catch (EcityException e)
        {
            throw new RuntimeException(e);
        }
    }

}
