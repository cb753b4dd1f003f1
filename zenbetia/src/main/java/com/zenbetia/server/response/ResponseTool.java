/*
 * Builds JAX-RS 200 responses from server output: JSON text, optionally wrapped as JSONP, plain
 * strings, files on disk, and HTML text sent as spreadsheet downloads. Each builder starts from
 * Response.ok() and sets a content type. Download responses also get a Content-Disposition header
 * carrying the file name, URL-encoded or as given. When an encoding step throws
 * UnsupportedEncodingException, the stack trace is printed and the response is still built, but
 * without an entity.
 */
package com.zenbetia.server.response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.codehaus.jettison.json.JSONObject;

public class ResponseTool {
	
	/**
	 * 封装Json响应值
	 * @param obj Jettison.JSONObject
	 * @see org.codehaus.jettison.json.JSONObject
	 * @return Response
	 */
	public static Response jsonObjectResponse(JSONObject obj, HttpServletRequest request){
		//设置响应类型和编码格式
		ResponseBuilder builder = Response.ok();
		builder.type(MediaType.TEXT_PLAIN);
		
		String result = obj.toString();
		
		String callback = null;
		boolean validCallback = false;
		//判断是JSONP
		callback = request.getParameter("callback");
	    // The callback must look like a JavaScript identifier path. "cb" or "app.cb_1" pass, and
	    // the body becomes cb({...}); "1cb" or "cb()" fail, and plain JSON is sent instead.
	    if (callback != null && !callback.isEmpty() && callback.matches("[A-Za-z_$][\\w$.]*")) {
	      validCallback=true;
	    }
	    if (validCallback){
	    	result = callback + "(" + result + ")";
	    }
		try {
			// Bytes are set as the entity, so the text goes out as UTF-8 regardless of the
			// container's default charset.
			builder.entity(result.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return builder.build();
	}
	
	public static Response strResponse(String str){
		//设置响应类型和编码格式
		ResponseBuilder builder = Response.ok();
		builder.type(MediaType.TEXT_PLAIN);
		
		try {
			builder.entity(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return builder.build();
	}
	
	public static Response fileResponse(String filePath,String fileName) throws Exception{
		
		File file = new File(filePath);
		// A missing file yields null rather than a response, so callers must check before
		// returning it.
		if(file.exists()){
			
			// URLEncoder applies form encoding, so a name like "a b.txt" is sent as "a+b.txt".
			String disposition = URLEncoder.encode(fileName, "UTF-8");
			
			ResponseBuilder builder = Response.ok(file);
			builder.type("application/*");
			builder.header("Content-Disposition", String.format("attachment; filename=\"%s\"", disposition));
			
			return builder.build();
		}else{
			return null;
		}
	}
	
	/**
	 *下载xls文件数据
	 *  响应文件(application/vnd.ms-excel) 返回xls文件
	 * @param fileName 文件名称
	 * @param content HTML格式文本
	 * @return Response
	 */
	public static Response excelStreamResponse(String fileName,String content){
		
		ResponseBuilder builder = Response.ok();
		try {
			String encodedName = URLEncoder.encode(fileName, "UTF-8");
			
			builder.type("application/vnd.ms-excel;charset=utf-8");
	        builder.header("Content-Disposition", "attachment; filename=" + encodedName);
	        // The body is encoded as GB2312 bytes here, while the other methods in this class use
	        // UTF-8.
	        builder.entity(content.getBytes("GB2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return builder.build();
	}
	
	/**
	 * 下载excel数据
	 * 以xls返回
	 * @param fileName 文件名
	 * @param content 输出的HTML格式文本
	 */
	public static Response excelHtmlResponse(String fileName,String content){
		 //返回响应对象
		ResponseBuilder builder = Response.ok();
		try {
			
			// 按UTF-8重新解码文件名
			String filenameExt= new String(fileName.getBytes("UTF-8"), "UTF-8");
			
			builder.type("application/*");
			builder.header("Content-Disposition", "attachment; filename=\"" + filenameExt + "\"");
			builder.entity(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return builder.build();
	}
}
