/*
 * Builds addresses from a servlet request: the client's IP taken from proxy headers, the relative
 * request URL, and absolute URLs for attachment paths, all of which share the scheme, host and
 * port prefix from getServerUrl.
 */
package com.zenbetia.server.util;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP请求工具类：客户端地址、请求地址和附件访问地址
 */
public class HttpServletUtil {

    /**
     * MongoDB附件的转发路径，附件文件名接在其后
     */
    public static final String MONGODB_FILE_PATH = "/mongodb/";

    /**
     * 取客户端真实IP：经代理时取X-Forwarded-For的第一个地址，其次X-Real-IP，否则为连接地址
     */
    public static String getRealClientIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
            return ip;
        }
        return request.getRemoteAddr();
    }

    /**
     * 取请求的相对地址：路径加查询串
     */
    public static String getRelativeUrl(HttpServletRequest request) {
        String query = request.getQueryString();
        return request.getRequestURI() + (query == null ? "" : "?" + query);
    }

    /**
     * 把附件的虚拟路径转为客户端可访问的完整地址；已是完整地址的原样返回
     */
    public static String getClientUrl(HttpServletRequest request, String virurl) {
        String url = virurl.replace("\\", "/");
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getServerUrl(request) + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * MongoDB附件（文件名）经转发路径访问的完整地址
     */
    public static String getMongodbClientUrl(HttpServletRequest request, String virurl) {
        // Unlike getClientUrl, this adds the context path before the MongoDB prefix.
        return getServerUrl(request) + request.getContextPath() + MONGODB_FILE_PATH + virurl;
    }

    private static String getServerUrl(HttpServletRequest request) {
        // The port is always written, even 80 or 443.
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }
}
