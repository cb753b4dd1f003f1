/*
 * Wraps the file logger that LoggerHelp returns for a path and writes each entry as "[NAME] " plus
 * title and params, then a CRLF and the info text. Each public write method checks its own flag
 * before calling write. Fatal, info and warn start enabled and trace starts disabled, so trace
 * output appears only after setTraceEnable(true).
 */
package com.zenbetia.se.core;

import com.zenbetia.util.LoggerHelp;

import java.io.IOException;
import java.util.logging.Level;

/**
 * 服务日志：按级别开关，把标题、请求参数和信息写入日志文件（经 LoggerHelp 的文件记录器）
 */
public class Logger {

	public static final String FATAL = "FATAL";
	public static final String INFO = "INFO";
	public static final String WARN = "WARN";
	public static final String DEBUG = "DEBUG";

	private java.util.logging.Logger logger;
	private boolean fatalEnable = true;
	private boolean infoEnable = true;
	private boolean warnEnable = true;
	private boolean traceEnable = false;

	/**
	 * @param filepath 日志文件路径，目录不存在时创建，文件追加写入
	 */
	public Logger(String filepath) throws IOException {
		this.logger = LoggerHelp.getLogger(filepath);
	}

	public void setFatalEnable(boolean enable) {
		this.fatalEnable = enable;
	}

	public void setInfoEnable(boolean enable) {
		this.infoEnable = enable;
	}

	public void setWarnEnable(boolean enable) {
		this.warnEnable = enable;
	}

	public void setTraceEnable(boolean enable) {
		this.traceEnable = enable;
	}

	/**
	 * FATAL entries go out at Level.SEVERE and WARN entries at Level.WARNING.
	 */
	public void fatal(String title, String params, String info) {
		if (fatalEnable)
			write(Level.SEVERE, FATAL, title, params, info);
	}

	public void info(String title, String params, String info) {
		if (infoEnable)
			write(Level.INFO, INFO, title, params, info);
	}

	public void warn(String title, String params, String info) {
		if (warnEnable)
			write(Level.WARNING, WARN, title, params, info);
	}

	// 调试信息也按 INFO 级别写出，java.util.logging 默认会滤掉更低的级别
	public void trace(String title, String params, String info) {
		if (traceEnable)
			write(Level.INFO, DEBUG, title, params, info);
	}

	private void write(Level level, String name, String title, String params, String info) {
		// Title and params are joined with no separator, so callers must supply any spacing
		// themselves.
		logger.log(level, "[" + name + "] " + title + params + "\r\n" + info);
	}
}
