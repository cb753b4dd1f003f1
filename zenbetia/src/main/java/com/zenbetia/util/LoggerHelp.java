/*
 * Supplies java.util.logging loggers that write to files, and caches one debug logger per calendar
 * day. getToDayFileForDebugs is synchronized; it reuses the cached logger while the cached date
 * equals today's. On a new day it builds the path "debugs/yyyy-MM-dd.log" several directories
 * above the code location, then creates a logger for it through getLogger.
 */
package com.zenbetia.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerHelp {
	private static Logger cachedLogger = null;
	private static String cachedLogDate = null;

	public static synchronized Logger getToDayFileForDebugs() {
		Logger logger = null;
		String nowDateTime = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
		try {
			// cachedLogDate is always set together with cachedLogger, so it is non-null whenever
			// the logger is.
			if (cachedLogger != null && cachedLogDate.equalsIgnoreCase(nowDateTime))
			{
				logger = cachedLogger;
			}else {
				String strTime = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
				
				// "/d:/a/b/c/lib/x.jar" becomes "d:/a/b/c/lib/x.jar/", then loses that trailing
				// name and three more levels, ending at "d:/a/b". The log path is then
				// "d:/a/b/debugs/yyyy-MM-dd.log".
				String path = LocalLogHelp.class.getProtectionDomain().getCodeSource().getLocation().getFile().toLowerCase().replace("\\", "/");
				if (path.startsWith("/"))
					path = path.substring(1, path.length());
				if (path.endsWith("/") == false)
					path = path + "/";
				path = path.substring(0, path.lastIndexOf("/"));//上级目录的工作空间
				if (path.lastIndexOf("/") >= 0)
					path = path.substring(0, path.lastIndexOf("/"));
				if (path.lastIndexOf("/") >= 0)
					path = path.substring(0, path.lastIndexOf("/"));
				if (path.lastIndexOf("/") >= 0)
					path = path.substring(0, path.lastIndexOf("/"));
				
				path = path + "/debugs";
				path = path + "/" + strTime + ".log";
				
				logger = getLogger(path);
				
				cachedLogger = logger;
				cachedLogDate = nowDateTime;
			}
		} catch (Exception e) {
			// On failure null is returned, and the cache keeps its previous logger and date.
			e.printStackTrace();
		}

		return logger;
	}

	public static Logger getLogger(String filepath) throws SecurityException, IOException {
		filepath = filepath.replace("\\", "/");
		File filedir = new File(filepath.substring(0, filepath.lastIndexOf("/")));  
      	if (!filedir.exists()) {  
        	filedir.mkdirs();  
        }

		// Each call creates a new anonymous logger with its own FileHandler, which appends to the
		// file.
		Logger logger = Logger.getAnonymousLogger();
		FileHandler fh = new FileHandler(filepath, true); // append

		SimpleFormatter formatterTxt = new SimpleFormatter();
		fh.setFormatter(formatterTxt);
		logger.addHandler(fh);

		return logger;
	}

	public static Logger getLogger(String filepath, String name) throws SecurityException, IOException {

		// Logger.getLogger returns the same logger for a given name, so calling again with that
		// name adds another handler and records are written once per handler.
		Logger logger = Logger.getLogger(name);
		FileHandler fh = new FileHandler(filepath, true); // append

		SimpleFormatter formatterTxt = new SimpleFormatter();
		fh.setFormatter(formatterTxt);
		logger.addHandler(fh);

		return logger;
	}
}
