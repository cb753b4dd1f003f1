/*
 * Keeps an ordered, in-memory list of MapItem entries and loads it from, or writes it to, a
 * Map.Config XML file in the conf directory under a home path. setHome has to be called before
 * read or save, because that path is built from home. Every lookup by name goes through find, a
 * linear scan, and append rejects a name already present, so read keeps only the first of any
 * repeated MapItem names. read adds to the current list rather than replacing it, so reloading
 * needs removeAll first; save rebuilds the whole file from the list.
 */
package com.zenbetia.map;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Map.Config DOM文件操作类
public class MapConfig
{
	private Vector<MapItem> mapItemList;

	private String home;

	public MapConfig()
	{
		Init();
	}

	private void Init()
	{
		mapItemList = new Vector<MapItem>(100, 50);
	}

	public void setHome(String home)
	{
		this.home = home;
	}

	/*
	读取Config文件
	*/
	public boolean read()
	{
		String SERVICEENGINE_HOME = home;
		String separator = File.separator;

		// home is a raw prefix with no separator added: "/srv/se/" gives "/srv/se/conf" and then
		// "/srv/se/conf/Map.Config", while "/srv/se" would give "/srv/seconf".
		String path = String.format("%sconf", SERVICEENGINE_HOME);
		File file = new File(path);
		if (!file.exists())
		{
			// A missing conf directory is thrown rather than returned as false, so callers need to
			// handle both outcomes.
			throw new RuntimeException("Config Directory don't exist!");
		}
		String mapConfPath = path + separator + "Map.Config";

		// A missing or unparsable Map.Config inside the directory is caught by the private read,
		// which returns false.
		return read(mapConfPath);
	}

	public boolean save()
	{
		String SERVICEENGINE_HOME = home;
		String separator = File.separator;

		String path = String.format("%sconf", SERVICEENGINE_HOME);
		File file = new File(path);
		if (!file.exists())
		{
			throw new RuntimeException("Config Directory don't exist!");
		}
		String mapConfPath = path + separator + "Map.Config";

		return save(mapConfPath);
	}

	public boolean append(MapItem newMapItem)
	{
        // Duplicates are detected through find, so names compare exactly and case-sensitively; a
        // duplicate returns false and leaves the list as it was.
        if (find(newMapItem.name) >= 0) {
            return false;
        }
		mapItemList.addElement(newMapItem);
		return true;
	}

	public void remove(String mapName)
	{
		int index;
		index = find(mapName);
        if (index < 0) {
            return;
        }
		mapItemList.removeElementAt(index);
	}

	public void removeAll()
	{
		mapItemList.removeAllElements();
	}


	public void setAt(int index, MapItem newMapItem)
	{
		// Unlike append, this makes no duplicate-name check, so it can leave two items with one
		// name, and find will then only ever return the first; an index outside 0..getCount()-1
		// throws.
		mapItemList.set(index, newMapItem);
	}


	public void setAt(String mapName, MapItem newMapItem)
	{
		int index = find(mapName);
        if (index < 0) {
            return;
        }
		setAt(index, newMapItem);
	}


	public MapItem getAt(int index)
	{
		return mapItemList.elementAt(index);
	}

	public MapItem getAt(String mapName)
	{
		int index = find(mapName);
        if (index < 0) {
            return null;
        }

		return getAt(index);
	}

	public int find(String mapName)
	{
        // A null mapName throws NullPointerException here, and an empty one returns -1 before the
        // scan, so even an item named "" is never found.
        if (mapName.isEmpty()) {
            return -1;
        }

		for (int i = 0; i < getCount(); i++)
		{
			MapItem item = getAt(i);
			if (item.name.equals(mapName))
			{
				return i;
			}
		}
		return -1;
	}


	public int getCount()
	{
		return mapItemList.size();
	}

	public MapItem[] GetmapItemList()
	{
        // An empty list gives null, not a zero-length array, so callers have to check for null.
        if (getCount() < 1) {
            return null;
        }
		MapItem[] items = new MapItem[getCount()];
		// The array is new, but it holds the same MapItem objects as the list, so editing an
		// element edits the configuration.
		mapItemList.copyInto(items);
		return items;
	}

	private boolean read(String newfilePath)
	{
		try
		{
			File file = new File(newfilePath);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// A missing or unreadable file or malformed XML throws, and the catch at the end turns
			// that into false.
			org.w3c.dom.Document doc = builder.parse(file);

			Element root = doc.getDocumentElement();
            if (root == null) {
                return false;
            }

			// Matches MapItem elements at any depth below the root, in document order, not only
			// its direct children.
			NodeList ConfigItems = root.getElementsByTagName("MapItem");
			if (ConfigItems == null)
			{
				return false;
			}

			int itemCount = ConfigItems.getLength();
			if (itemCount < 1)
			{
				return false;
			}

			for (int i = 0; i < itemCount; i++)
			{
				MapItem confItem = new MapItem();

				Element n = (Element)ConfigItems.item(i);

				// Each value is the text of the first descendant element with that name; an absent
				// element yields "", so name, desc and mapdoc are never null after reading.
				confItem.name = getNodeValue(n,"name");
				confItem.desc = getNodeValue(n, "desc");
				// Lowercased so the suffix checks below ignore case; the original path is put
				// back before the item is added.
				String mapdocText = getNodeValue(n, "mapdoc");
				confItem.mapdoc = mapdocText.toLowerCase();

                String flagText = getNodeValue(n,"enable");
                // An absent or empty enable element means enabled, unlike MapItem's default of
                // false; otherwise only "true" in any case or "1" enables, so "yes" or "0"
                // disables.
                if (flagText != null && !flagText.isEmpty()) {
                    if (flagText.equalsIgnoreCase("true") || flagText.equals("1")) {
                        confItem.enable = true;
                    }
                    else {
                        confItem.enable = false;
                    }
                }
                else {
                    confItem.enable = true;
                }

                confItem.addr = getNodeValue(n, "addr");
                String strPort = getNodeValue(n, "port");
                if (strPort != null && !strPort.isEmpty()) {
                    // Integer.parseInt throws NumberFormatException on text such as "80 " or
                    // "abc"; the outer catch then stops reading and returns false, but items
                    // appended before this one stay in the list. An absent port keeps 9999.
                    confItem.port = Integer.parseInt(strPort);
                }

                // Absent instance counts keep the MapItem defaults of 1 and 2; no check is made
                // that minInstance is at most maxInstance.
                String strInstance = getNodeValue(n, "minInstance");
                if (strInstance != null && !strInstance.isEmpty()) {
                    confItem.minInstance = Integer.parseInt(strInstance);
                }

                strInstance = getNodeValue(n, "maxInstance");
                if (strInstance != null && !strInstance.isEmpty()) {
                    confItem.maxInstance = Integer.parseInt(strInstance);
                }

                // These become "" rather than null when the element is absent, so save writes them
                // back as empty elements.
                confItem.dsnlogpsw = getNodeValue(n, "dsnlogpsw");
                confItem.processPath = getNodeValue(n, "processPath");

                // Same rule as enable: absent or empty means true, otherwise only "true" in any
                // case or "1".
                flagText = getNodeValue(n,"editable");
                if (flagText != null && !flagText.isEmpty()) {
                    if (flagText.equalsIgnoreCase("true") || flagText.equals("1")) {
                        confItem.editable = true;
                    }
                    else {
                        confItem.editable = false;
                    }
                }
                else {
                    confItem.editable = true;
                }

                // The first matching suffix of the lowercased path sets the type:
                // "D:/Maps/City.MXD" is tested as "d:/maps/city.mxd" and gives DOC_MXD. Each
                // suffix includes its dot, so "city.umap" does not match ".map", and an unlisted
                // suffix keeps DOC_UNK.
                confItem.docType = DocTypes.DOC_UNK;
                if (confItem.mapdoc.endsWith(".mxd")) {
                    confItem.docType = DocTypes.DOC_MXD;
                }
                else if (confItem.mapdoc.endsWith(".msd")) {
                    confItem.docType = DocTypes.DOC_MSD;
                }
                else if (confItem.mapdoc.endsWith(".mpj")) {
                    confItem.docType = DocTypes.DOC_MPJ;
                }
                else if (confItem.mapdoc.endsWith(".cdi")) {
                    confItem.docType = DocTypes.DOC_TILE;
                }
                else if (confItem.mapdoc.endsWith(".umap")) {
                    confItem.docType = DocTypes.DOC_UMAP;
                }
                else if (confItem.mapdoc.endsWith(".hmap")) {
                    confItem.docType = DocTypes.DOC_HMAP;
                }
                else if (confItem.mapdoc.endsWith(".hdf")) {
                    confItem.docType = DocTypes.DOC_TILE_K9;
                }
                else if (confItem.mapdoc.endsWith(".map")) {
                    confItem.docType = DocTypes.DOC_MAP_K9;
                }
                else if (confItem.mapdoc.endsWith(".civproj")) {
                    confItem.docType = DocTypes.DOC_PRJ_K9;
                }
                else if (confItem.mapdoc.endsWith(".qgs")) {
                    confItem.docType = DocTypes.DOC_QGIS;
                }
                else if (confItem.mapdoc.endsWith(".hgs")) {
                    confItem.docType = DocTypes.DOC_HGIS;
                }

				confItem.mapdoc = mapdocText;

				append(confItem);
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private boolean save(String newfilePath)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			org.w3c.dom.Document doc = builder.newDocument();

			Element root = doc.createElement("MapConfig");
			doc.setXmlStandalone(true);
			doc.appendChild(root);

			for (int i = 0; i < mapItemList.size(); i++)
			{
				MapItem confItem = mapItemList.elementAt(i);

				// docType is not written; read derives it again from the mapdoc suffix.
				Element item = doc.createElement("MapItem");
				root.appendChild(item);

				Node child = doc.createElement("name");
				child.setTextContent(confItem.name);
				item.appendChild(child);

				child = doc.createElement("desc");
				child.setTextContent(confItem.desc);
				item.appendChild(child);

				child = doc.createElement("mapdoc");
				child.setTextContent(confItem.mapdoc);
				item.appendChild(child);

				child = doc.createElement("enable");
                if (confItem.enable) {
                    child.setTextContent("true");
                }
                else {
                    child.setTextContent("false");
                }

				item.appendChild(child);

				child = doc.createElement("addr");
				child.setTextContent(confItem.addr);
				item.appendChild(child);

				child = doc.createElement("port");
				child.setTextContent(Integer.toString(confItem.port));
				item.appendChild(child);

                // Written only when non-null, so a null field leaves no element, and read then
                // gives "" for it.
                if (confItem.dsnlogpsw != null) {
                    child = doc.createElement("dsnlogpsw");
                    child.setTextContent(confItem.dsnlogpsw);
                    item.appendChild(child);
                }

                if (confItem.processPath != null) {
                    child = doc.createElement("processPath");
                    child.setTextContent(confItem.processPath);
                    item.appendChild(child);
                }

                child = doc.createElement("minInstance");
                child.setTextContent(Integer.toString(confItem.minInstance));
                item.appendChild(child);

                child = doc.createElement("maxInstance");
                child.setTextContent(Integer.toString(confItem.maxInstance));
                item.appendChild(child);

                child = doc.createElement("editable");
                if (confItem.editable) {
                    child.setTextContent("true");
                }
                else {
                    child.setTextContent("false");
                }
                item.appendChild(child);
			}

			return save(doc, newfilePath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/*
	将doc保存到指定路径
	*/
	public static boolean save(org.w3c.dom.Document doc, String path)
	{
		try
		{
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// The same UTF-8 name is set in the XML declaration and used by the PrintWriter below,
			// so the declared and actual encodings agree.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			PrintWriter pw = new PrintWriter(new File(path), "UTF-8");
			try {
				StreamResult result = new StreamResult(pw);
				transformer.transform(source, result);
			} finally {
				pw.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取文档中第index个指定名称节点的值
	 * @param nodeName
	 * @return
	 */
	private String getNodeValue(org.w3c.dom.Document doc, String nodeName, int index)
	{
		NodeList nodeLst = doc.getElementsByTagName(nodeName);
        if (nodeLst == null) {
            return "";
        }
		Node node = nodeLst.item(index);
        if (node == null) {
            return "";
        }
		return node.getTextContent();
	}
	
	/*
	获取指定节点下的指定子节点的值 
	*/
	private String getNodeValue(Element e, String nodeName)
	{
		// Takes the first match at any depth below e, joining all of its descendant text; a
		// missing element gives "", which callers cannot tell apart from an empty one.
		NodeList nodeLst = e.getElementsByTagName(nodeName);
        if (nodeLst == null) {
            return "";
        }
		Node node = nodeLst.item(0);
        if (node == null) {
            return "";
        }
		return node.getTextContent();
	}
}
