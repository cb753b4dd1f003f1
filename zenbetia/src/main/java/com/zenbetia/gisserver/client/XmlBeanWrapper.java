/*
 * Rewrites simple-element XML into the property form read by java.beans.XMLDecoder, using a SAX
 * parse done in the constructor, and builds the result in one string that getXml returns. Every
 * element becomes a void element naming it as a property, and its non-blank text becomes an
 * escaped string element. For example, <name>v</name> turns into <void
 * property="name"><string>v</string></void>. Parse errors are printed, and the text built so far
 * is kept.
 */
package com.zenbetia.gisserver.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML节点名称包装器
 *
 */
final class XmlBeanWrapper 
    extends DefaultHandler
    implements Serializable 
{
	// 转换过程中，要使用的变量
	private String xml = "";

	/**
	 * 根据输入的XML文本字符串，构造相应的解析器
	 */
	public XmlBeanWrapper(String xml0) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			InputStream input = new ByteArrayInputStream(xml0.getBytes());
			parser.parse(input, this);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * 头标签的解析和转换
	 */
	@Override
	public final void startElement(String uri,
			String localName,
			String qName,
			Attributes attrs)
	throws SAXException
	{		
		if (qName != "" || qName != null)
		{
			xml += "<void property=\"" + qName + "\">";
		}
	}
	
	/**
	 * 字符串内容文本中的解析和转换
	 */
	@Override
	public final void characters(char[] ch, int start, int length)
	throws SAXException
	{
		String elemCont = new String(ch, start, length).trim();
		// Whitespace-only text between tags is dropped; other text is trimmed before it is
		// wrapped.
		if (length != 0 && !elemCont.isEmpty())
		{			
			xml += "<string>" + escapeText(elemCont) + "</string>";
		}
	}

	/**
	 * 转义文本内容中的XML特殊字符
	 */
	private static String escapeText(String text) {
		// Only &, < and > are escaped, which is enough for text content; quotes pass through
		// unchanged, so "a<b" becomes "a&lt;b".
		StringBuilder sb = new StringBuilder(text.length());
		for (int c = 0; c < text.length(); c++) {
			char ch = text.charAt(c);
			if (ch == '&')
				sb.append("&amp;");
			else if (ch == '<')
				sb.append("&lt;");
			else if (ch == '>')
				sb.append("&gt;");
			else
				sb.append(ch);
		}
		return sb.toString();
	}
	
	/**
	 * 尾标签的解析和转换
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) 
	throws SAXException
	{
		xml += "</void>";
	}
	
	/**
	 * 获取转换后的XML字符串
	 */
	public final String getXml()
	{
		return xml;
	}
}
