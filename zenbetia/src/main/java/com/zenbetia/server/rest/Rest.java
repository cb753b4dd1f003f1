/*
 * Shared plumbing for the REST resources: it turns request and path parameters into option objects
 * and plain arguments, stores uploaded attachments and builds responses. option() copies the
 * parameter map, expands ArcGIS-style composite parameters such as bbox into their component
 * fields, then sets each public non-static field whose name has a non-empty value, converting the
 * text by the field's type in parse(). Params serves single named arguments with empty-string or
 * zero defaults. reply() wraps each endpoint so exceptions are logged and answered through json().
 */
package com.zenbetia.server.rest;

import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.enums.EnumAttachmentDbType;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.mongodb.IMongodbWorkSpace;
import com.zenbetia.se.core.Logger;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.response.ResponseTool;
import com.zenbetia.server.response.json.ServerJSON;
import com.zenbetia.server.util.ServerLoggerUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.helpers.IOUtils;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.ContentDisposition;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * REST资源的公共部分：请求参数按名称填入Option对象的字段，以及各种应答。
 */
public class Rest {

	/** 一个请求的处理，由 reply 统一捕获异常 */
	public interface Call {
		Response call() throws Exception;
	}

	/** MongoDB中附件文件的GridFS集合 */
	public static final String MONGODB_FILES = "attachment";

	/** ArcGIS REST的组合参数：逗号分隔的值依次填入这些字段 */
	private static final String[][] COMPOSITES = {
			{ "bbox", "xmin", "ymin", "xmax", "ymax" },
			{ "mapExtent", "xmin", "ymin", "xmax", "ymax" },
			{ "size", "imageWidth", "imageHeight" },
			{ "imageDisplay", "imageWidth", "imageHeight", "dpi" } };

	/**
	 * 按字段名把请求参数（含路径参数）填入option的公共字段；没有或为空的参数保留字段的默认值。
	 */
	public static <T> T option(T option, HttpServletRequest request, UriInfo uri) throws EcityException {
		return option(option, params(request, uri));
	}

	/** 请求参数（查询串和表单）加路径参数 */
	public static Map<String, String[]> params(HttpServletRequest request, UriInfo uri) {
		// Path parameters are put after the request parameters, so a path parameter replaces a
		// request parameter of the same name; the copy leaves the request's own map unchanged.
		Map<String, String[]> params = new HashMap<String, String[]>(request.getParameterMap());
		for (Map.Entry<String, List<String>> e : uri.getPathParameters().entrySet()) {
			params.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
		return params;
	}

	public static <T> T option(T option, Map<String, String[]> params) throws EcityException {
		// Works on a copy so the composite expansion does not alter the caller's map.
		Map<String, String[]> values = new HashMap<String, String[]>(params);
		for (String[] composite : COMPOSITES) {
			String[] value = params.get(composite[0]);
			if (value != null && value.length > 0 && !value[0].isEmpty()) {
				String[] parts = value[0].split(",");
				// Parts beyond the component list are ignored and missing ones leave their fields
				// unset; expanded values replace any separately given xmin, imageWidth and so on.
				// Example: bbox=1,2,3,4 gives xmin=1, ymin=2, xmax=3, ymax=4.
				for (int i = 0; i < parts.length && i + 1 < composite.length; i++) {
					values.put(composite[i + 1], new String[] { parts[i] });
				}
			}
		}
		// getFields returns public fields only, inherited ones included; only the first value is
		// used except for List fields.
		for (Field field : option.getClass().getFields()) {
			String[] value = values.get(field.getName());
			if (Modifier.isStatic(field.getModifiers()) || value == null || value.length == 0 || value[0].isEmpty()) {
				continue;
			}
			try {
				field.set(option, parse(field, value));
			} catch (RuntimeException | IllegalAccessException e) {
				throw new EcityException("Invalid parameter " + field.getName() + ": " + value[0]);
			}
		}
		return option;
	}

	private static Object parse(Field field, String[] value) {
		Class<?> type = field.getType();
		// Numbers and booleans are parsed from the trimmed text, while a String field keeps the
		// value untrimmed.
		String text = value[0].trim();
		if (type == String.class) {
			return value[0];
		} else if (type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == Long.class) {
			return Long.valueOf(text);
		} else if (type == int.class) {
			// 空间参考参数可为wkid或 {"wkid":n}
			return field.getName().endsWith("SR") || field.getName().equals("sr") ? ServerBaseUtil.parseSR(text)
					: Integer.parseInt(text);
		} else if (type == long.class) {
			return Long.parseLong(text);
		} else if (type == double.class) {
			return Double.parseDouble(text);
		} else if (type == boolean.class) {
			// Boolean.parseBoolean gives false for anything but a case-insensitive "true", so a
			// malformed boolean never fails.
			return Boolean.parseBoolean(text);
		} else if (type == List.class) {
			// 列表字段取同名参数的各个值
			boolean integers = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == Integer.class;
			List<Object> list = new ArrayList<Object>();
			for (String v : value) {
				list.add(integers ? Integer.valueOf(v.trim()) : v);
			}
			return list;
		}
		throw new IllegalArgumentException(type.getName());
	}

	/**
	 * multipart上传的附件参数：文件部分给出data、size、ContentType、name，并存入工作目录的cache下
	 * （filename为其路径），enumAttachmentDbType为2时存入output下（filename为工作目录下的相对名），
	 * 为4时存入MongoDB的GridFS（filename为其标识，由 /mongodb/{filename} 读回）；其余各部分按名称作为参数。
	 */
	public static AttachmentOption attachmentOption(List<Attachment> parts, Map<String, String[]> params, String workDir,
			IMongodbWorkSpace mongo) throws Exception {
		// The last part whose Content-Disposition has a filename is taken as the file; every other
		// named part is written into the caller's params map as a string, so it replaces a query
		// parameter of the same name.
		Attachment file = null;
		for (Attachment part : parts) {
			ContentDisposition cd = part.getContentDisposition();
			if (cd != null && cd.getParameter("filename") != null) {
				file = part;
			} else if (cd != null) {
				params.put(cd.getParameter("name"), new String[] { part.getObject(String.class) });
			}
		}
		// Options are filled before the file is read, so a name or ContentType parameter given in
		// the request wins over the file part's own values.
		AttachmentOption option = option(new AttachmentOption(), params);
		if (file != null) {
			String name = file.getContentDisposition().getParameter("filename");
			option.data = IOUtils.readBytesFromStream(file.getDataHandler().getInputStream());
			option.size = option.data.length;
			option.ContentType = option.ContentType.isEmpty() ? file.getContentType().toString() : option.ContentType;
			option.name = option.name.isEmpty() ? name : option.name;
			// The stored name is the nanosecond clock, an underscore and the last path element of
			// the client's filename, e.g. docs/plan.pdf becomes <nanos>_plan.pdf.
			String stored = System.nanoTime() + "_" + new File(name).getName();
			if (option.enumAttachmentDbType == EnumAttachmentDbType.EnumAttachmentDbTypeMongo) {
				if (mongo == null) {
					throw new EcityException("No MongoDB configured (conf/MongoDB.properties)");
				}
				// For GridFS storage the data is not written to disk; filename becomes the stored
				// name, which ServicesResource.mongodb looks up.
				mongo.getDBFileClass(MONGODB_FILES).insertFile(stored, option.name, new ByteArrayInputStream(option.data));
				option.filename = stored;
				return option;
			}
			// 文件存储（类型2）的附件由AttachmentMng按工作目录下的相对名读回，放在output下供下载
			String dir = option.enumAttachmentDbType == EnumAttachmentDbType.EnumAttachmentDbTypeFile ? "output" : "cache";
			File saved = new File(workDir + File.separator + dir, stored);
			// Creates cache or output under the service's work directory when it is absent.
			saved.getParentFile().mkdirs();
			Files.write(saved.toPath(), option.data);
			// Output files get a work-directory-relative name such as output/<stored>, cache files
			// the full path built from workDir.
			option.filename = dir.equals("output") ? dir + File.separator + stored : saved.getPath();
		}
		return option;
	}

	/**
	 * 服务方法的普通参数，按方法参数名取请求参数（查询串、表单和路径参数）：没有的字符串为""，数值为0，几何为null。
	 */
	public static class Params {
		private final Map<String, String[]> values;

		public Params(Map<String, String[]> values) {
			this.values = values;
		}

		public String text(String name) {
			String[] value = values.get(name);
			// Only the first value of a repeated parameter is returned; an absent parameter gives
			// an empty string.
			return value == null || value.length == 0 ? "" : value[0];
		}

		/** 同名参数的各个值 */
		public List<String> texts(String name) {
			String[] value = values.get(name);
			return value == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value));
		}

		public int integer(String name) throws EcityException {
			// Parsed as a long and then cast to int.
			return (int) number(name, text(name));
		}

		public long number(String name) throws EcityException {
			return number(name, text(name));
		}

		public double decimal(String name) throws EcityException {
			String value = text(name).trim();
			try {
				return value.isEmpty() ? 0 : Double.parseDouble(value);
			} catch (NumberFormatException e) {
				throw new EcityException("Invalid parameter " + name + ": " + value);
			}
		}

		public List<Integer> integers(String name) throws EcityException {
			List<Integer> list = new ArrayList<Integer>();
			for (String value : texts(name)) {
				list.add((int) number(name, value));
			}
			return list;
		}

		private static long number(String name, String value) throws EcityException {
			try {
				// Blank values count as zero; surrounding whitespace is trimmed before parsing.
				return value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				throw new EcityException("Invalid parameter " + name + ": " + value);
			}
		}

		/** ESRI JSON 或 x,y 形式的几何 */
		public Geometry geometry(String name) throws EcityException {
			String value = text(name);
			return value.isEmpty() ? null : Geometry.getInstance(value, 0);
		}

		/** JSON对象数组，每个对象的键按字段名填入一个type对象 */
		public <T> List<T> beans(String name, Class<T> type) throws Exception {
			List<T> list = new ArrayList<T>();
			// A missing or empty parameter is read as an empty array.
			JSONArray array = new JSONArray(text(name).isEmpty() ? "[]" : text(name));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String[]> fields = new HashMap<String, String[]>();
				for (Iterator<?> keys = object.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					fields.put(key, new String[] { object.getString(key) });
				}
				// Each object's values go through option(), so bean fields get the same type
				// conversion as request parameters; the type needs a no-argument constructor.
				list.add(option(type.getDeclaredConstructor().newInstance(), fields));
			}
			return list;
		}

		/**
		 * 函数和存储过程的参数：JSON数组，每项为 {paramName, paramType（EnumDataType的编号）, value,
		 * paramInOrOut（1输入，2输出）}
		 */
		public List<PRODUCE_PARAM> produceParams(String name) throws Exception {
			List<PRODUCE_PARAM> list = new ArrayList<PRODUCE_PARAM>();
			JSONArray array = new JSONArray(text(name).isEmpty() ? "[]" : text(name));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PRODUCE_PARAM param = new PRODUCE_PARAM();
				param.setParamName(object.optString("paramName", null));
				// A missing paramType defaults to the character type and a missing paramInOrOut to
				// input; value keeps its JSON type through opt.
				param.setParamType(EnumDataType.getEnum(object.optInt("paramType", EnumDataType.enumDATA_CHAR.getValue())));
				param.setValue(object.opt("value"));
				param.setParamInOrOut(PRODUCE_PARAM.EnumParamInOrOut.getEnum(object.optInt("paramInOrOut", PRODUCE_PARAM.EnumParamInOrOut.enumParam_IN.getValue())));
				list.add(param);
			}
			return list;
		}
	}

	/**
	 * 执行请求；EcityException 和其他异常（如服务抛出的 HttpException）记入日志并以错误JSON应答。
	 */
	public static Response reply(ServiceRegistry services, HttpServletRequest request, Call call) {
		try {
			// EcityException is caught first and logged at WARN; any other exception is logged at
			// FATAL and wrapped in an EcityException before conversion.
			return call.call();
		} catch (EcityException e) {
			ServerLoggerUtil.writeServerLog(services.logger, Logger.WARN, request, e);
			return json(ServerJSON.ecityException(e), request);
		} catch (Exception e) {
			ServerLoggerUtil.writeServerLog(services.logger, Logger.FATAL, request, e);
			return json(ServerJSON.ecityException(new EcityException(e)), request);
		}
	}

	/** ServerJSON转换的结果，callback参数给出时为JSONP */
	public static Response json(JSONObject json, HttpServletRequest request) {
		return ResponseTool.jsonObjectResponse(json, request);
	}

	/** 没有转换器的结果：JAXB对象由JSON提供者写出 */
	public static Response bean(Object bean) throws EcityException {
		if (bean == null) {
			// A null result from a service is turned into an error that reply() answers as JSON.
			throw new EcityException("Operation not supported by this service");
		}
		return Response.ok(bean, MediaType.APPLICATION_JSON_TYPE).build();
	}

	/** 无返回值或返回是否成功的操作：{"success":true|false} */
	public static Response success(boolean success, HttpServletRequest request) throws Exception {
		return json(new JSONObject().put("success", success), request);
	}

	public static Response html(String html) {
		return Response.ok(html, MediaType.TEXT_HTML + ";charset=UTF-8").build();
	}

	/** 图片等二进制结果，format为图片格式 */
	public static Response image(byte[] data, String format) throws EcityException {
		if (data == null) {
			throw new EcityException("No image");
		}
		// The MIME type is chosen from the format name by ServerBaseUtil.getMIMEType.
		return Response.ok(data, ServerBaseUtil.getMIMEType(format)).build();
	}
}
