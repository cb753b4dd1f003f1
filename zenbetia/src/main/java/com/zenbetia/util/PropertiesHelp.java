/*
 * Wraps one properties file. The constructor creates the file if it is missing and loads it into
 * memory. getValueByKey reads only the loaded copy, and writeProperties updates that copy and
 * rewrites the whole file.
 */
package com.zenbetia.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesHelp 
{
	 private String filePath = "";
	 private Properties properties = null;
	 
	 public PropertiesHelp(String fileUrl)
	  {
		 // The check looks anywhere in the name, so "app.properties.bak" is left unchanged while
		 // "app" becomes "app.properties".
		 if (fileUrl.contains("properties") == false)
			 fileUrl = fileUrl + ".properties";
		 filePath = fileUrl;

	    try { 
	    	File file = new File(fileUrl);  
	        if  (!file.exists())  
	        	file.createNewFile();  
	    	 properties = new Properties();
	    	 
	    	 BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileUrl));
	    	 properties.load(in);
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }
	  }
	 public String getValueByKey(String name){
		 if (properties.containsKey(name))
			 return properties.getProperty(name);
		 return null;
	 }
	 
	 public void writeProperties(String key,String value) throws IOException {
		 // Opening the stream truncates the file first; store then writes back every property,
		 // with "Update <key>" as the header comment.
		 FileOutputStream out = new FileOutputStream(filePath);
		 properties.setProperty(key,value);
		 properties.store(out, "Update "+key+"");
	 }
	  

}
