/*
 * Base checked exception that carries a string error code and a separate error text next to the
 * standard Throwable message and cause. Constructors that take no code set it to "error".
 * Subclasses read the two protected fields directly, and toXml turns both fields into a small DOM
 * document.
 */
package com.zenbetia.exception;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class EcityAbstractException extends Exception {
	public static final long serialVersionUID = 186;

	protected String m_ErrCode;
	protected String m_strErrStr;

	public EcityAbstractException() {
		super();
		m_ErrCode = "error";
		m_strErrStr = "";
	}

	/**
	 * Copies the code and the text from e and also keeps e as the cause, so the new Throwable
	 * message becomes e.toString().
	 */
	public EcityAbstractException(EcityAbstractException e) {
		super(e);
		m_ErrCode = e.m_ErrCode;
		m_strErrStr = e.m_strErrStr;
	}

	public EcityAbstractException(String s) {
		super(s);
		m_ErrCode = "error";
		m_strErrStr = s;
	}

	public EcityAbstractException(String ecode,String emsg) {
		super(emsg);
		m_ErrCode = ecode;
		m_strErrStr = emsg;
	}

	/**
	 * The text comes from e.getMessage(), which can be null, while the Throwable message is
	 * e.toString().
	 */
	public EcityAbstractException(Exception e) {
		super(e);
		m_ErrCode = "error";
		m_strErrStr =e.getMessage();
	}
	
	public EcityAbstractException(Exception e,String eMsg) {
		super(e);
		m_ErrCode = "error";
		m_strErrStr = eMsg;
	}
	
	public EcityAbstractException(Exception e,String ecode,String emsg) {
		super(e);
		m_ErrCode = ecode;
		m_strErrStr = emsg;
	}

	public void reset() {
		m_ErrCode = "error";
		m_strErrStr = "";
	}

	public String getErrStr() {
		return m_strErrStr;
	}

	public void setErrStr(String strErr) {
		m_strErrStr = strErr;
	}

	public String getErrCode() {
		return m_ErrCode;
	}

	public void setErrCode(String errCode) {
		m_ErrCode = errCode;
	}

	/**
	 * Builds a root ErrProc element with an ErrStr child and then an ErrCode child. Returns null
	 * when no DocumentBuilder can be configured.
	 */
	public Document toXml() {
		try {
			// create a document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.newDocument();

			// create the root element ErrProc
			Element element = document.createElement("ErrProc");

			Element node1 = document.createElement("ErrStr");
			node1.setTextContent(m_strErrStr);

			Element node2 = document.createElement("ErrCode");
			node2.setTextContent(m_ErrCode);

			element.appendChild(node1);
			element.appendChild(node2);

			document.appendChild(element);
			return document;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
	}
}
