/*
 * Flattens XML by replacing each element with tags named after its attribute values, using a SAX
 * parse run in the constructor, with getText returning the accumulated string. A stack of closing
 * tags keeps each end matched to its start. For example, <void property="name"> opens <name> and
 * closes with </name>, while an element with no attributes, such as <string>, leaves only its
 * text.
 */
package com.zenbetia.gisserver.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用于简单标签的DOM变换器
 *
 */
final class XmlPlainConverter 
    extends DefaultHandler
    implements Serializable 
{
	// 转换过程中，要使用的变量
	private String xml = "";
	private String label = "";
	// 每个已打开节点对应的结束标签
	private final Deque<String> closings = new ArrayDeque<String>();

	/**
	 * 根据输入的XML文本片段, 构造相应的解析器
	 */
	public XmlPlainConverter(String xml0) {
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
	 * 解析变换的头节点
	 */
	@Override
	public final void startElement(String uri,
			String localName,
			String qName,
			Attributes attrs)
	throws SAXException
	{		
		String closing = "";
		if (attrs != null)
		{			
			for (int c = 0; c < attrs.getLength(); c++)
			{
				label = attrs.getValue(c);
				xml += "<" + label + ">";
				// Closing tags are prepended so they close in reverse order: values a then b give
				// <a><b> and </b></a>.
				closing = "</" + label + ">" + closing;
			}
		}
		// An entry is pushed even when there are no attributes, so every endElement has exactly
		// one entry to pop.
		closings.push(closing);
	}
	
	/**
	 * 解析变换的内容节点
	 */
	@Override
	public final void characters(char[] ch, int start, int length)
	throws SAXException
	{
		String content = (new String(ch, start, length)).trim();
		// Only text that is exactly one line feed is skipped; any other text, even if it trims to
		// empty, is appended in trimmed form.
		if (length != 0 && (length != 1 || ch[start] != '\n'))   // 跳过只是回车的情况
		{
			xml += content;
		}
	}
	
	/**
	 * 获取变换后的结果
	 */
	public final String getText() {
		return xml;
	}
	
	/**
	 * 解析变换的尾节点
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) 
	throws SAXException
	{
		xml += closings.pop();
	}
}
