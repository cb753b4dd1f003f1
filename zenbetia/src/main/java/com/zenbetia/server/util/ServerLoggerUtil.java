/*
 * Formats server log entries from an optional HTTP request plus a business exception, a general
 * exception or a plain message, and passes them to a Logger at a named level. Each request-taking
 * writeServerLog overload builds three parts and hands them to writeLogInfo: a title from the
 * client IP and relative URL, a block of request parameters not already visible in the URL, and a
 * body. The body is the error code, error text and trace, or the trace alone, or the info text.
 * The overloads without a request pass null, which leaves the title and parameter block empty.
 */
package com.zenbetia.server.util;

import com.zenbetia.exception.EcityException;
import com.zenbetia.se.core.Logger;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务器组件日志记录工具类
 */
public class ServerLoggerUtil {

    /**
     * 记录业务异常日志
     */
    public static void writeServerLog(Logger logger, String level, HttpServletRequest request, EcityException e) {
        // Title is the client IP, four spaces, then the relative URL; it becomes an empty string
        // when the request is null, as happens for every request-less overload.
        String title = request == null ? "" : HttpServletUtil.getRealClientIP(request) + "    " + HttpServletUtil.getRelativeUrl(request);
        // For example, code 1001 with text "bad input" becomes "1001:bad input"; the body below
        // puts this line first, then a CRLF, then the formatted trace.
        String errInfo = e.getErrCode() + ":" + e.getErrStr();
        String paramInfo = request == null ? "" : formatRequestParams(request);
        String exeLog = formatStackTrace(e);

        writeLogInfo(logger, level, title, paramInfo, (errInfo + "\r\n" + exeLog));
    }

    public static void writeServerLog(Logger logger, String level, EcityException e) {
        writeServerLog(logger, level, null, e);
    }

    /**
     * 记录服务器异常日志
     */
    public static void writeServerLog(Logger logger, String level, HttpServletRequest request, Exception e) {
        String title = request == null ? "" : HttpServletUtil.getRealClientIP(request) + "    " + HttpServletUtil.getRelativeUrl(request);
        String paramInfo = request == null ? "" : formatRequestParams(request);
        String exeLog = formatStackTrace(e);
        writeLogInfo(logger, level, title, paramInfo, exeLog);
    }

    public static void writeServerLog(Logger logger, String level, Exception e) {
        writeServerLog(logger, level, null, e);
    }

    /**
     * 记录服务器信息日志
     */
    public static void writeServerLog(Logger logger, String level, HttpServletRequest request, String info) {
        String title = request == null ? "" : HttpServletUtil.getRealClientIP(request) + "    " + HttpServletUtil.getRelativeUrl(request);
        String paramInfo = request == null ? "" : formatRequestParams(request);
        writeLogInfo(logger, level, title, paramInfo, info);
    }

    public static void writeServerLog(Logger logger, String level, String info) {
        writeServerLog(logger, level, null, info);
    }

    /**
     * The level is matched case-insensitively against four Logger constants and the matching
     * enable flag is switched on before writing; any other string, including null, writes nothing.
     */
    public static void writeLogInfo(Logger logger, String level, String title, String params, String info) {
        if (Logger.FATAL.equalsIgnoreCase(level)) {
            logger.setFatalEnable(true);
            logger.fatal(title, params, info);
        } else if (Logger.INFO.equalsIgnoreCase(level)) {
            logger.setInfoEnable(true);
            logger.info(title, params, info);
        } else if (Logger.WARN.equalsIgnoreCase(level)) {
            logger.setWarnEnable(true);
            logger.warn(title, params, info);
        } else if (Logger.DEBUG.equalsIgnoreCase(level)){
            // The DEBUG level is written through the trace switch and trace method, not a debug
            // method.
            logger.setTraceEnable(true);
            logger.trace(title, params, info);
        }
    }

    /**
     * 格式化请求参数信息
     *
     * @param request HttpServlet URL请求对象
     * @return String 不在URL中的请求参数信息
     */
    private static String formatRequestParams(HttpServletRequest request) {
        // Builds one "\r\n  key :    v1    v2" line per parameter, with each value prefixed by
        // four spaces, and returns "" for an empty parameter map.
        String url = HttpServletUtil.getRelativeUrl(request);
        String tmpRequestInfo = "";
        Map<String, String[]> paramsMap = request.getParameterMap();
        for (String key : paramsMap.keySet()) {
            //如果URL中已包含key=则跳过
            if (!url.contains(key + "=")) {
                String[] values = paramsMap.get(key);
                String value = "";
                for (int i = 0; i < values.length; i++) {
                    value += ("    " + values[i]);
                }
                tmpRequestInfo += ("\r\n" + "  " + key + " :" + value);
            }
        }
        return tmpRequestInfo;
    }

    /**
     * 添加异常堆栈信息
     *
     * @param e 异常对象
     * @return String 异常堆栈信息
     */
    private static String formatStackTrace(Exception e) {
        // Starts from e.toString() and adds at most 11 frames of the top exception, indices 0 to
        // 10, each as "\r\n    at frame".
        StackTraceElement[] stackTrace = e.getStackTrace();
        String exceptionMessage = e.toString();
        for (int i = 0; i < stackTrace.length; i++) {
            if (i < 11) {
                String message = stackTrace[i].toString();
                exceptionMessage += ("\r\n    at " + message);
            } else {
                break;
            }
        }
        Throwable cause = e.getCause();
        Throwable originExce = cause;
        int p = 0;
        // Walks the cause chain, writing each cause's toString and all of its frames, and stops
        // when the chain ends, after 11 causes, or when it leads back to the first cause.
        while (cause != null) {
            if (p++ < 11) {
                String message = cause.toString();
                exceptionMessage += "\r\n Caused by: " + message;

                for (int j = 0; j < cause.getStackTrace().length; j++) {
                    String lineMessage = cause.getStackTrace()[j].toString();
                    exceptionMessage += "\r\n    at " + lineMessage;
                }
                cause = cause.getCause();
                // Compares by reference only against the first cause, so a chain that loops back
                // to that cause ends here instead of repeating.
                if (cause == originExce) {
                    break;
                }
            } else {
                break;
            }
        }
        return exceptionMessage;
    }
}
