/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.styling;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: reads
 * an SLD document only as far as its UserStyle names; each UserStyle gives one style of that name
 * (a document without one gives one style named "default"). Text that is not XML is an
 * IllegalArgumentException.
 */
public class SLDParser {
	private final StyleFactory factory;
	private final File file;
	private final InputStream input;

	public SLDParser(StyleFactory factory, File file) {
		this.factory = factory;
		this.file = file;
		this.input = null;
	}

	public SLDParser(StyleFactory factory, InputStream input) {
		this.factory = factory;
		this.file = null;
		this.input = input;
	}

	public Style[] readXML() {
		try (InputStream in = file != null ? new FileInputStream(file) : input) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Document doc = dbf.newDocumentBuilder().parse(in);
			List<Style> styles = new ArrayList<Style>();
			NodeList userStyles = doc.getElementsByTagNameNS("*", "UserStyle");
			for (int i = 0; i < userStyles.getLength(); i++) {
				NodeList names = ((Element) userStyles.item(i)).getElementsByTagNameNS("*", "Name");
				styles.add(factory.createStyle(names.getLength() > 0 ? names.item(0).getTextContent().trim() : "default"));
			}
			if (styles.isEmpty()) {
				styles.add(factory.createStyle("default"));
			}
			return styles.toArray(new Style[0]);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not an SLD document: " + e.getMessage(), e);
		}
	}
}
