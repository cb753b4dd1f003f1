/*
 * Converts objects to and from XML in two ways: java.beans XMLEncoder/XMLDecoder output rewritten
 * to a compact form named after the class, and JAXB. SerializerXml reshapes encoder output into
 * plain tags with XmlPlainConverter, and DeserializerXml rebuilds decoder input from such tags
 * with XmlBeanWrapper. The JAXB methods find the target class from the root end tag and a package
 * name.
 */
package com.zenbetia.gisserver.client;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXB;

/**
 * 对象的XML序列化和反序列化
 *
 */
public class XmlSerialization implements Serializable {
	private static final long serialVersionUID = 1003L;

	private XmlSerialization() {
	}

	/**
	 * 将对象序列化为XML的文本表示形式
	 * @param object 要序列化为XML的对象
	 * @return 序列化后的XML文本
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 */
	public static String SerializerXml(Object object) 
		  throws FileNotFoundException, IOException, Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		XMLEncoder outEncoder = new XMLEncoder(outStream);
		try
		{
			outEncoder.writeObject(object);
			outEncoder.flush();
			outEncoder.close();
		
			String xml = outStream.toString();
			outStream.close();
			
			// 取出原始类型
			String path = object.getClass().getName();
			String clsType = path.substring(path.lastIndexOf(".") + 1, path.length());
			 
			int pos0;        // 标签的起始位置
			StringBuilder ret = new StringBuilder(200);
			ret.append(xml);
			// Each delete removes text through the next '>' plus two more characters, so the text
			// left starts after the XML declaration and the java start tag.
			ret.delete(0, xml.indexOf('>') + 3);
			ret.delete(0, ret.indexOf(">") + 3);
			for (int c = 0; c < ret.length(); c++)  // 去除回车符和换行符
				if (ret.charAt(c) == '\r' || ret.charAt(c) == '\n')
					ret.deleteCharAt(c);
			// Cuts from the last "</" onward, dropping the java end tag and leaving one object
			// element.
			ret.delete(ret.lastIndexOf("</"), ret.length()); // 去除最外层标签
			String content = ret.toString();
			
			// 打通原生类型和标签之间的界限
			XmlPlainConverter converter = new XmlPlainConverter(content);
			// For a bean com.x.Foo whose name property is "v", the object element becomes
			// <com.x.Foo><name>v</name></com.x.Foo> here.
			content = converter.getText();
			
			// 二次去除最外层的标签
			ret = new StringBuilder(200);
			ret.append(content);
			pos0 = ret.indexOf(">");
			ret.delete(0, pos0+1);
			pos0 = ret.lastIndexOf("</");
			ret.delete(pos0, ret.length());
			// Strips the fully qualified outer tag and wraps the rest in the simple class name,
			// giving <Foo><name>v</name></Foo>.
			return "<" + clsType + ">" + ret.toString() + "</" + clsType + ">";
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 将对象序列化为XML的文本表示形式
	 * @param object 要序列化为XML的对象
	 * @return 序列化后的XML文本
	 */
	public static String SerializerXml_JAXB(Object object) {
		String xml = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JAXB.marshal(object, out);
			xml = new String(out.toByteArray(), "utf-8");
			// Skips through the first '>' and the one character after it, and drops the final
			// character; if marshalling throws, the empty initial string is returned.
			int pos = xml.indexOf(">") + 2;
			xml = xml.substring(pos, xml.length() - 1);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return xml;
	}
	
	/**
	 * XML文本反序列化对象
	 * @param xml XML表示的对象字符串
	 * @return 由XML文本表示所构造的对象
	 */
	public static Object DeserializerXml(String xml) {
		return DeserializerXml(xml, "<object class=\"com.zenbetia.gisserver.client.serialdefine.");
	}
	
	/**
	 * XML文本反序列化对象
	 * @param xml XML字符串
	 * @param objectQName 对象标签的前缀（含类所在的包名）
	 * @return 由XML文本表示所构造的对象
	 */
	public static Object DeserializerXml(String xml, final String objectQName) {
		// 取出对象类型
		String clsType = xml.substring(1, xml.indexOf(">"));
		if (!isTypeName(clsType))
			return null;
		
		// 转换为对象XML结构
		XmlBeanWrapper builder = new XmlBeanWrapper(xml);
		String content = builder.getXml();
		
		// 去除最外层的标签内容
		int pos = content.indexOf(">") + 1;
		String objContent = content.substring(pos);
		pos = objContent.lastIndexOf("</");
		objContent = objContent.substring(0, pos);
		
		// 序列化数据对象
		String xml1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xml1 += "<java version=\"1.5.0_05\" class=\"java.beans.XMLDecoder\">";
		// The prefix ends inside an open class attribute, so clsType completes the class name and
		// "\">" closes the tag; the default prefix puts the class in the serialdefine package.
		xml1 += objectQName;
		xml1 += clsType + "\">";
		xml1 += objContent + "</object></java> ";

		// 创建从XML文本表示中构造对象的解码器
		ByteArrayInputStream stream = new ByteArrayInputStream(xml1.getBytes(StandardCharsets.UTF_8));
		XMLDecoder decoder = new XMLDecoder(stream);
		
		// 返回构造的对象
		Object obj;
		try {
			obj = decoder.readObject();
			decoder.close();
			stream.close();
		} catch (Exception err) {
			// Any exception while decoding gives null instead.
			obj = null;
		}
		return obj;
	}
	
	/**
	 * 判断文本是否为合法的类名称（可含包名）
	 */
	private static boolean isTypeName(String name) {
		if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int c = 1; c < name.length(); c++) {
			char ch = name.charAt(c);
			if (ch != '.' && !Character.isJavaIdentifierPart(ch))
				return false;
		}
		return true;
	}

	/**
	 * 将序列化的对象XML字节流还原到对象中
	 * @param xml XML格式的字节流表示
	 * @return 由字节流构造的对象
	 */
	public static Object DeserializerXml(byte[] xml) {
		return DeserializerXml(new String(xml));
	}

	/**
	 * 将序列化的对象XML文本还原到对象中
	 * @param xml XML文本表示的对象xml
	 * @param package_name 对象类所在的包名
	 * @return 由XML文本表示所构造的对象
	 */
	public static Object DeserializerXml_JAXB(String xml, String package_name) {
		return DeserializerXml_JAXB(xml.getBytes(), package_name);
	}
	
	/**
	 * 将序列化的对象XML字节流还原到对象中
	 * @param xml_bytes XML格式的字节流表示
	 * @param package_name 对象类所在的包名
	 * @return 由字节流构造的对象
	 */
	public static Object DeserializerXml_JAXB(byte[] xml_bytes, String package_name) {
		Object obj = null;
		String xml = new String(xml_bytes);
		int pos0 = xml.lastIndexOf("</");
		int pos1 = xml.lastIndexOf(">");
		// The class name comes from the last end tag: "...</Foo>" gives Foo, which is appended to
		// the given package, or to the serialdefine package when none is given.
		String obj_name = xml.substring(pos0 + 2, pos1);
		if (package_name == null)
			package_name = "com.zenbetia.gisserver.client.serialdefine." + obj_name;
		else
			package_name += "." + obj_name;
		try {
			Class cls = Class.forName(package_name);
			obj = JAXB.unmarshal(new ByteArrayInputStream(xml_bytes), cls);
		} catch (Exception err) {
			// On failure, including a class that cannot be loaded, the stack trace is printed and
			// null is returned.
			err.printStackTrace();
		}
		return obj;
	}
}
