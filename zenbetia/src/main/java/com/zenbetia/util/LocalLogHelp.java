/*
 * Appends text lines to a log file named by the current date, one file per day or per month. The
 * file sits under a directory resolved from the parent of the code location. The file is chosen
 * when createFile runs, which the constructor does once, so a long-lived instance keeps writing to
 * that file until createFile is called again.
 */
package com.zenbetia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalLogHelp {
	
	private File logFile = null;
	private String logDirectory = "";
	private String logPeriod = "";
	
	public LocalLogHelp(String path, String period){
		this.logDirectory = path;
		this.logPeriod = period;
		createFile();
	}
	
	public void createFile(){
		String strFileDir = this.logDirectory;
		String strTime = "";
		// Any period other than "day", including null, gives a monthly yyyy-MM file name.
		if ("day".equals(logPeriod))
			strTime = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()) + ".log";
		else
			strTime = (new SimpleDateFormat("yyyy-MM")).format(new Date()) + ".log";
		
		// logDirectory is joined with no separator, so it must end with one itself.
		String fileName = strFileDir + strTime;
		
		String path = LocalLogHelp.class.getProtectionDomain().getCodeSource().getLocation().getFile().toLowerCase().replace("/", "\\");
		if (path.startsWith("\\"))
			path = path.substring(1, path.length());
		if (path.endsWith("\\") == false)
			path = path + "\\";
		path = path.substring(0, path.lastIndexOf("\\"));//上级目录的工作空间
		path = path.substring(0, path.lastIndexOf("\\") + 1);
		
		path = path + fileName;
		logFile = new File(path);     
		if(!logFile.exists())        
		{
            try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeLog(String strLog)
    {
        try
        {
            // Each write opens the file in append mode and closes it again, so no handle is kept
            // between calls.
            FileOutputStream fos = new FileOutputStream(logFile,true);
            fos.write(strLog.getBytes("UTF-8"));
            fos.write("\r\n".getBytes("UTF-8"));
            fos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
