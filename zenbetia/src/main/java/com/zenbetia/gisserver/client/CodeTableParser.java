/*
 * Loads two string lookup tables from an XML code file in one SAX pass, which the constructor
 * runs. OperCode elements fill the operation table and ErrCode elements fill the error table, each
 * keyed by its id attribute with its value attribute as the entry. Parse errors are printed and
 * swallowed, so the getters then return whatever was read before the failure, which may be
 * nothing.
 */
package com.zenbetia.gisserver.client;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class CodeTableParser
	extends DefaultHandler
	implements Serializable
{
	// 分析过程中，要使用的变量
	private String lastId = "";
	private String lastValue = "";
	
	// 分析过程中，要保存的结构
	private Hashtable<String, String> opCodes = new Hashtable<String, String>(100);
	private Hashtable<String, String> errCodes = new Hashtable<String, String>(100);

	/**
	 * 根据输入的XML代码表文件，构造相应的解析器
	 */
	public CodeTableParser(String file) {
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file))) {
				parser.parse(input, this);
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * 解析操作码和错误码对照表
	 */
	@Override
	public final void startElement(String uri,
			String localName,
			String qName,
			Attributes attrs)
	throws SAXException
	{
		// 读取操作名称结构
		if (qName.equals("OperCode") && attrs != null)
		{			
			for (int c = 0; c < attrs.getLength(); c++)
			{
				if (attrs.getQName(c).equals("id")) {
					lastId = attrs.getValue(c);
				} else if (attrs.getQName(c).equals("value")) {
					lastValue = attrs.getValue(c);
				}
			}
			// A repeated id overwrites the earlier entry.
			opCodes.put(lastId, lastValue);
		}
		// 读取错误代码结构
		if (qName.equals("ErrCode") && attrs != null)
		{			
			for (int c = 0; c < attrs.getLength(); c++)
			{
				if (attrs.getQName(c).equals("id")) {
					lastId = attrs.getValue(c);
				} else if (attrs.getQName(c).equals("value")) {
					lastValue = attrs.getValue(c);
				}
			}
			errCodes.put(lastId, lastValue);
		}		
	}
	
	/**
	 * 获取操作代码对照表
	 * @return 操作代码对照表
	 */
	public final Hashtable<String, String> getOpCodes() {
		return this.opCodes;
	}
	
	/**
	 * 获取错误代码对照表
	 * @return 错误代码对照表
	 */
	public final Hashtable<String, String> getErrCodes() {
		return this.errCodes;
	}
}
