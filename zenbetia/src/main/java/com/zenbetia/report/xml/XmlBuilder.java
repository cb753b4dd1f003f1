/*
 * Loads an XML file into a DOM document when the object is constructed, and keeps the document and
 * its root element for callers to read. The constructor stores the path and calls init. init turns
 * off external general entities, external parameter entities and external DTD loading, then parses
 * the file and caches its root. Any failure to set up the parser, parse the file or read it
 * becomes an IllegalStateException that names the path. The setters only replace fields: a new
 * path does not reparse, and a new doc does not update root.
 */
package com.zenbetia.report.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlBuilder {

	// xml文件路径
	private String path = null;
	// xml文档对象
	private Document doc = null;
	// xml文件根节点
	private Element root = null;
	
	public XmlBuilder(String path) {
		this.path = path;
		init();
	}
	
	/**
	 * Calling this again reparses whatever path is set at that moment and replaces both doc and
	 * root. root is read only after a successful parse, so it is never taken from a stale
	 * document.
	 */
	public void init(){
		//获得解析工厂
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//获得解析器
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			//生成文档对象
			doc = builder.parse(new File(path));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Cannot create XML parser for: " + path, e);
		} catch (SAXException e) {
			throw new IllegalStateException("Cannot parse XML file: " + path, e);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read XML file: " + path, e);
		}
		//得到根元素
		root = doc.getDocumentElement();
		
	}

	public Document getDoc() {
		return doc;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Element getRoot() {
		return root;
	}

	public void setRoot(Element root) {
		this.root = root;
	}
	
	
}
