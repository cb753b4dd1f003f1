/*
 * Turns a JSON array of flat objects into a DataTable named by the caller. It first asks the
 * database for an empty result whose columns come from the first object's keys, then adds one row
 * per array element and copies each key's value into it. Keys are checked before they go into the
 * SQL text. main builds sample data, prints the converted rows and exports them to an .xls file.
 */
package com.zenbetia.report.main;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JSONObject2DataTableUtil {

/**
 * Column types come only from the first object: Integer, Double and Float values give a numeric 0
 * column, anything else gives a '' text column. For {"a":1,"b":"x"} the text becomes "   0 a, ''
 * b" once the trailing comma is cut.
 */
public static DataTable jsonArray2DataTable(IWorkspace ifen,JSONArray jsonArray,String tableName) throws JSONException, EcityException{
	 String cols = "  ";
	    if(jsonArray.length()>0) {
	    	JSONObject object = jsonArray.getJSONObject(0);
	    	Iterator<String> it = object.keys();
	    	while (it.hasNext()) {
	    		String key = it.next();
	    		// Keys are pasted into the SQL text, so each one must pass checkColumnName first.
	    		checkColumnName(key);
	    		Object value=object.get(key);
	    		if(value instanceof Integer||
	    				value instanceof Double ||
	    				value instanceof Float){
	    			cols = cols+" 0 "+key+",";
	    		}
	    		else {
	    			cols = cols+" '' "+key+",";
	    		}
	    	}
	    	// Drops the trailing comma; cols is never empty here because it starts with two
	    	// spaces.
	    	cols = cols.length()>0?cols.substring(0,cols.length()-1):"";
	    }else {
	    	// An empty array still yields a table, with a single text column called param and no
	    	// rows.
	    	cols=" '' param ";
		}
	    // 1>2 is never true, so the query returns only the column layout and no data from u_users.
	    String sql = "select "+cols+" from u_users where 1>2";
	    DataTable dt = ifen.getDb().executeSql(sql);
	    
	    for (int i = 0; i < jsonArray.length(); i++) {
	    	JSONObject object = jsonArray.getJSONObject(i);
	        // One new row per element, in array order; values are copied by key with no type
	        // check.
	        DataRow newRow=dt.getRows().addNew();
	        
	        Iterator<String> it = object.keys();
	        while (it.hasNext()) {
	        	String key = it.next();
	        	newRow.setObject(key, object.get(key));
	        }
	    }
	    dt.setTableName(tableName);
	    return dt;
}	

	/**
	 * Rejects a null or empty key, or any key with a character other than a letter, digit,
	 * underscore or dollar sign, by throwing JSONException; Character.isLetterOrDigit also accepts
	 * non-ASCII letters.
	 */
	private static void checkColumnName(String key) throws JSONException {
		if (key == null || key.isEmpty()) {
			throw new JSONException("Invalid column name: " + key);
		}
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
				throw new JSONException("Invalid column name: " + key);
			}
		}
	}
	
	/**
	 * 测试
	 * @param arg
	 * @throws Exception
	 */
	public static void main(String[] arg) throws Exception{
		// Sample run: ten objects with five keys each, where param3 is an int and so gets a
		// numeric column; the rows are printed and the table is exported.
		ConnectionProperty cp = new ConnectionProperty();
		cp.connectionmode = "gdb";
		cp.dbInfo = new DB_INFO("mysql","10.36.134.34:3306:ecity","root","<password>",1,5);  
		try {
			IWorkspace ifen = WorkspaceFactory.getWorkspace(cp);
			JSONObject jb = null;
			JSONArray jarr = new JSONArray();
			for (int i = 0; i < 10; i++) {
				jb = new JSONObject();
				jb.put("param1","param1_"+i);
				jb.put("param2", "param2_"+i);
				jb.put("param3", i);
				jb.put("param4", "param4_"+i);
				jb.put("param5", "param5_"+i);
				jarr.put(jb);
			}
			System.out.println(jarr.toString());
			DataTable dt=  JSONObject2DataTableUtil.jsonArray2DataTable(ifen, jarr,"obj");
			for (int i = 0; i < dt.getRows().size(); i++) {
				DataRow dr = dt.getRows().get(i);
				System.out.println("param1:"+dr.getString("param1"));
				System.out.println("param2:"+dr.getString("param2"));
				System.out.println("param3:"+dr.getString("param3"));
				System.out.println("param4:"+dr.getString("param4"));
				System.out.println("param5:"+dr.getString("param5"));
			}
			ArrayList<DataTable> dts = new ArrayList<DataTable>();
			dts.add(dt);
			ReportManager.exportXls("d:\\1111.xls",dts,"d:\\1.xls","");
		} catch (EcityException e) {
			e.printStackTrace();
		}
	}
}
