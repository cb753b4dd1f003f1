/*
 * Scratch routines for storing objects as bytes. Strings go through Java serialization and Base64
 * both ways, and serialized bytes are inserted into PostgreSQL tables over plain JDBC. main also
 * times the same feature query through the feature API, a raw ResultSet copied into a DataTable,
 * and executeSql. The stream helpers copy an InputStream to a file, read it as UTF-8 text, or
 * deserialize a Blob. The helpers print errors and return null instead of throwing.
 */
package com.zenbetia.tools.spatial.contour;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.QueryFilter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import java.util.Base64;

import com.zenbetia.util.BASE64Encoder;

public class blobtest {

	
	/**
	 * Builds a "gdb" mode workspace from fixed connection settings; any failure is rethrown as
	 * RuntimeException, so callers need no checked handling.
	 */
	private static IWorkspace connectWorkspace(){
		ConnectionProperty pro=new ConnectionProperty();
		pro.connectionmode = "gdb";
		pro.dbInfo = new DB_INFO(
				"sql","192.168.0.200:7013:cszls",
				"sa",
				"<password>",1,1);
		
		IWorkspace ws=null;
		try {
			ws = WorkspaceFactory.getWorkspace(pro);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return ws;
	}
	
	
	/**
	 * The project encoder's output is decoded with the MIME decoder, which skips line separators
	 * and other non-alphabet characters, so encoded text split into lines still decodes.
	 */
	public static void main(String[] args) {
		byte[] bytes=objct2Bytes("{'type':1, 'value':{p1:{},p2:{}}}");
		String s=(new BASE64Encoder()).encode(bytes);
		try {
			String o=(String)bytes2Objct(Base64.getMimeDecoder().decode(s));
			System.out.println(o);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		System.out.println(s);
		Calendar ca=Calendar.getInstance();
		System.out.println(ca.get(Calendar.HOUR_OF_DAY));
		
		try {
			IWorkspace ws=connectWorkspace();
			// Each timing divides the nanoTime difference by 1,000,000 to print milliseconds.
			long st=System.nanoTime();
			QueryFilter filter=new QueryFilter();
			filter.setOutFields("gid,xq,xqjp");
			filter.setWhere("jb=4");
			List<Feature> features = ws.getFeatureClass("ecityAddress").search(filter);
			System.out.println("features:"+(System.nanoTime()-st)/1000000+" count:"+features.size());
	st=System.nanoTime();
			IECityDb db = ws.getDb();
			// The same query as the feature search, with geometry turned to text in SQL by
			// STAsText so it can be read as a plain column.
			ResultSet rs = db.executeSqlRs("select gid,xq,xqjp,geom.STAsText() geom from ecityAddress where jb=4");
			try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			DataTable dt = new DataTable();
			int[] jdbcTypes = new int[columnCount];
			// JDBC metadata columns are 1-based, so the type array is indexed with i-1.
			for(int i=1;i<=columnCount;i++){
				int cp = rsmd.getColumnType(i);
				DataColumn dc = new DataColumn(JdbcAdapter.getDataTypeFromJdbcType(cp));
				dc.setColumnName(rsmd.getColumnName(i).trim());
				dc.setDataTypeName(rsmd.getColumnTypeName(i));
				dc.setPrecision(rsmd.getPrecision(i));
				dc.setScale(rsmd.getScale(i));
				jdbcTypes[i-1] = cp;
				dt.getColumns().add(dc);
			}
			System.out.println("rs-st:"+(System.nanoTime()-st)/1000000);
			while(rs.next()){
				DataRow dr = dt.getRows().addNew();
				for(int i=0;i<columnCount;i++){
						// DataRow indexes are 0-based while ResultSet columns are 1-based, hence
						// i+1.
						dr.setObject(i, rs.getObject(i+1));
				}

			}
			System.out.println("rs:"+(System.nanoTime()-st)/1000000);
			} finally {
				// The nested finally makes db.close run even when rs.close throws.
				try {
					rs.close();
				} finally {
					db.close();
				}
			}
			
			st=System.nanoTime();
			ws.getDb().executeSql("select gid,xq,xqjp,geom.STAsText() geom from ecityAddress where jb=4");
			
			System.out.println("datatable:"+(System.nanoTime()-st)/1000000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Serializes a string and inserts it as bytea, passing the bytes as Base64 text that the
	 * database decodes.
	 */
	public static void insertByteaByBase64()  
	{  
		String  driverClass = "org.postgresql.Driver";  
		String  url         = "jdbc:postgresql://127.0.0.1:5432/shgl";  
		Connection conn = null;  
		PreparedStatement pst  = null;  
		try {  
			Class.forName(driverClass);  

			System.out.println("success find class");  
			conn = DriverManager.getConnection(url, "postgres", "<password>");  
			System.out.println("success connect");  
			byte[] bc=objct2Bytes("zifu");
			System.out.println("Length = " + bc.length);
			String s=Base64.getEncoder().encodeToString(bc);
			System.out.println("s = " + s.length());

			String sql      = "insert into project_test(gid,data) values(?,?)";  
			// Rewrites "?,?" to "?,decode('<base64>','base64')", leaving one placeholder, which is
			// bound to gid 2.
			sql = sql.replace("?,?","?,"+ "decode('"+s+"','base64')");
			System.out.println("sql = " + sql);
			pst = conn.prepareStatement(sql);
			pst.setInt(1,2);
			      
			pst.executeUpdate();  
			     
			System.out.println("insert");  
		} catch (Exception ex) {  
			ex.printStackTrace(System.out);  
		} finally {  
			try {  
				if (pst != null) {  
					pst.close();  
				}  
				if (conn != null) {  
					conn.close();  
				}  
			} catch (SQLException exx) {  
				exx.printStackTrace(System.out);  
			}  
		}  
	}  
	
	
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. The output file is closed first, then the
	 * buffered input, which also closes the stream passed in, even if writing fails.
	 */
	public static void saveToFile(String destUrl, InputStream inputStream) throws IOException { 
	    FileOutputStream fos = null; 
	    BufferedInputStream bis = null; 
	    byte[] buf = new byte[1024]; 
	    bis = new BufferedInputStream(inputStream); 
	    try {
	    fos = new FileOutputStream(destUrl);
	    int size = 0; 
	    while ((size = bis.read(buf)) != -1) { 
	        fos.write(buf, 0, size); 
	    } 
	    } finally {
	        try {
	            if (fos != null) {
	                fos.close();
	            }
	        } finally {
	            bis.close();
	        }
	    }
	}
	
	
	 /**
	  * Each line gets "\n" appended, so the result ends with a newline even when the input does
	  * not. On a read error the text read so far is returned, and the stream is closed either way.
	  */
	 public static String inputStream2String(InputStream instream) throws UnsupportedEncodingException { 
	        BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "utf-8")); 
	        StringBuffer buffer = new StringBuffer(); 
	        String line = null; 
	        try { 
	            while ((line = reader.readLine()) != null) { 
	                buffer.append(line + "\n"); 
	            }
	        } 
	        catch (IOException e) 
	        { 
	            e.printStackTrace(); 
	        } 
	        finally 
	        { 
	            try { 
	                instream.close(); 
	            } 
	            catch (IOException e) 
	            { 
	                e.printStackTrace(); 
	            } 
	        } 
	        return buffer.toString(); 
	    } 
	
    /**
     * Inserts a row holding a name and the serialized bytes of that name string; SQL errors are
     * printed, and close failures are ignored.
     */
    public static void testPostgre(){
	 
	    String url = "jdbc:postgresql://localhost/xxx"; 
	    String user = "xx"; 
	    String password = "xxx"; 
	    String sql = "INSERT INTO images (name, content) VALUES (?, ?)"; 
	 
	    Connection conn = null; 
	    PreparedStatement pstmt = null; 
	    try { 
	        conn = DriverManager.getConnection(url, user,password); 
	        pstmt = conn.prepareStatement(sql); 
	        pstmt.setString (1, "aaa.jpg");
	        pstmt.setBytes(2, objct2Bytes("aaa.jpg"));
	        pstmt.executeUpdate(); 
	    } catch (SQLException e) { 
	        e.printStackTrace(); 
	    } 
	    finally { 
	        if (pstmt != null) { 
	            try { 
	                pstmt.close(); 
	            } 
	            catch (Exception e) { 
	 
	            } 
	        } 
	 
	        if (conn != null) { 
	            try { 
	                conn.close(); 
	            } 
	            catch (Exception e) { 
	 
	            } 
	        } 
	    } 
	}
    
    /**
     * Returns null both for null input and for a serialization failure, such as an object that is
     * not Serializable, so null alone does not tell the two apart.
     */
    public static byte[] objct2Bytes(Object o){
    	if (o==null)
    		return null;
    	ByteArrayOutputStream bo=new ByteArrayOutputStream();
    	ObjectOutputStream oo;
		try {
			oo = new ObjectOutputStream(bo);
			oo.writeObject(o);
			return bo.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * Inverse of objct2Bytes: a bad stream header, a read error or an unknown class prints the
     * error and yields null.
     */
    public static Object bytes2Objct(byte[] bytes){
    	 
		 ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		 ObjectInputStream sIn=null;
		try {
			sIn = new ObjectInputStream(in);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		 try {
		 return sIn.readObject();
		 } catch (IOException e) {
				e.printStackTrace();
		 } catch (ClassNotFoundException e) {
				e.printStackTrace();
		 }
		return null;
    }
    
    /**
     * Deserializes straight from the Blob's binary stream, returning null after printing any IO,
     * class or SQL error.
     */
    public static Object blobToObjct(Blob blob){
    	 try {
			InputStream in=blob.getBinaryStream();
			 
			 ObjectInputStream inObj;
			
			inObj = new ObjectInputStream(in);
			return inObj.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
    }
}
