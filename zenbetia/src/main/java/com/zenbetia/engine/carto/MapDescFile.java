/*
 * Reads and writes map description XML files as MapDesc objects holding a name, WKID, anti-alias
 * flag, background colour, initial extent and a list of CityLayerInfo layers. open parses one
 * layout, built from viewportModelInternal and contextModel elements; openHMap parses the
 * HopeMap:Map layout that save writes through generateDocument, so save followed by openHMap
 * round-trips a map. Database sources are kept inside a layer as one comma-joined string in the
 * order host, port, user, password, database, schema, type name. Both parsers build it in that
 * order, and generateDocument splits it back by that order. Read failures print a stack trace and
 * give null, and write failures give false.
 */
package com.zenbetia.engine.carto;

import com.zenbetia.engine.layer.CityLayerInfo;
import com.zenbetia.engine.sld.SLDExport;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * The file's own path is the map file: open, openHMap and save all read or overwrite this File.
 */
public class MapDescFile extends File {

    private static final long serialVersionUID = 1L;

    public MapDescFile(String fileStr) {
        super(fileStr);
    }

    /**
     * Returns null when the file cannot be opened or when parseContent returns null. The stream is
     * closed in finally whether parsing succeeds or not.
     */
    public MapDesc open() {
        MapDesc mapDesc = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this);
            mapDesc = parseContent(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return mapDesc;
    }

    /**
     * Same stream handling as open, but parses the HopeMap layout that save writes.
     */
    public MapDesc openHMap() {
        MapDesc mapDesc = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this);
            mapDesc = parseContentHMap(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return mapDesc;
    }

    /**
     * Parses the contextModel layout. Version, anti-alias flag, background colour and layer
     * charset are fixed values, because this layout carries none of them. Only a DocumentException
     * is turned into a null result. Any other runtime exception raised by a missing element or
     * attribute leaves the method.
     */
    private MapDesc parseContent(InputStream ins) {
        MapDesc mapDesc = null;

        try {
            mapDesc = new MapDesc();

            // Dom4j解析
            SAXReader reader = createReader();
            Document doc = reader.read(ins);
            Element root = doc.getRootElement();

            // Map版本
            String version = "1.0";
            // The version is always 1.0 here, whatever the document holds.
            mapDesc.setVersion(version);

            // Map名称
            try {
                String name = root.attributeValue("name");
                mapDesc.setName(name);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // AntiAlias
            mapDesc.setAntiAlias(true);

            // BackgroundColor
            try {
                // The background is always white.
                Color bgColor = new Color(255, 255, 255);
                mapDesc.setBackgroundColor(bgColor);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // InitialExtent
            Element viewportModelInternal = root.element("viewportModelInternal");
            // bounds must contain "@". The text before it holds four comma-separated numbers, in
            // the order minX, maxX, minY, maxY. The text after it carries the CRS.
            String bounds = viewportModelInternal.attributeValue("bounds");
            int pos = bounds.indexOf("@");

            // WKID
            String wkid = "4326"; // 默认WGS84
            // Looks for the last "EPSG" in bounds, skips it plus the three characters after it,
            // drops the final character and cuts at the first double quote. For example, a tail
            // EPSG","3857"] gives 3857. If "EPSG" is absent, or sits at index 0, the default 4326
            // stays.
            int startPos = bounds.lastIndexOf("EPSG");
            if (startPos > 0) {
                String crsString = bounds.substring(startPos + 7, bounds.length() - 1);

                int endPos = crsString.indexOf("\"");
                if (endPos > 0) {
                    crsString = crsString.substring(0, endPos);
                }
                wkid = crsString;
            }
            mapDesc.setWkid(wkid);

            // pos still holds the index of "@" found above.
            String subStr = bounds.substring(0, pos);
            String[] value = subStr.split(",");
            double minX = Double.parseDouble(value[0]);
            double maxX = Double.parseDouble(value[1]);
            double minY = Double.parseDouble(value[2]);
            double maxY = Double.parseDouble(value[3]);
            // JTS Envelope takes x1, x2, y1, y2 and orders each pair itself, so reversed bounds
            // still give a valid extent.
            mapDesc.setInitialExtent(new Envelope(minX, maxX, minY, maxY));

            // Layers
            ArrayList<CityLayerInfo> layers = mapDesc.getLayerInfos();
            Element contextModel = root.element("contextModel");
            Iterator<?> iters = contextModel.elementIterator();

            // Each child of contextModel becomes one layer, in document order.
            while (iters.hasNext()) {
                Element element = (Element) iters.next();
                CityLayerInfo layer = new CityLayerInfo();

                // Name
                String name = element.attributeValue("name");
                layer.setName(name);

                // Visible
                String visible = element.attributeValue("visible");
                // A missing visible attribute means visible. Any value other than "true" (case
                // ignored) means hidden.
                Boolean blnvisible = true;
                if (visible == null) {
                    blnvisible = true;
                } else {
                    blnvisible = Boolean.parseBoolean(visible);
                }
                layer.setVisible(blnvisible);

                // DataSource
                String dataSource = element.attributeValue("iD");
                // The type stays null when the iD matches none of the three branches, and the raw
                // iD is then kept as the data source.
                String dataSourcetype = null;
                // File sources keep only the text before the first "#". An iD without "#" makes
                // substring throw.
                if (dataSource.startsWith("file")) {
                    dataSource = dataSource.substring(0, dataSource.indexOf("#"));
                    dataSourcetype = "file";
                } else if (dataSource.contains("postgis")) {
                    dataSourcetype = "postgis";
                    // 使用特殊符号，分隔各个字段内容
                    String strNavDataBase = null;
                    String strNavUser = null;
                    String strNavPwd = null;
                    String strNavSchema = null;
                    String sURL = "jdbc.postgis://";
                    // The prefix is removed by length only. Its text is not compared.
                    String strSchemeURL = dataSource.substring(sURL.length(), dataSource.length());
                    strSchemeURL = strSchemeURL.replace('@', ',');
                    strSchemeURL = strSchemeURL.replace(':', ',');
                    strSchemeURL = strSchemeURL.replace('/', ',');
                    strSchemeURL = strSchemeURL.replace('#', ',');

                    // 截取出各个值
                    String[] subStrings = strSchemeURL.split(",");
                    strNavUser = subStrings[0];
                    String sHost = subStrings[1];
                    int nPort = Integer.parseInt(subStrings[2]);
                    strNavDataBase = subStrings[3];
                    String strTypeName = subStrings[4];

                    // Password and schema are not in the iD. Each is cut from catalogRef, between
                    // its marker and the next "%0D". When a marker is absent, that value stays
                    // null, and String.format below writes the text "null".
                    String catalogRef = element.attributeValue("catalogRef");
                    String sPwd = "passwd%2Fvalue%3D";
                    pos = catalogRef.indexOf(sPwd);
                    if (pos > 0) {
                        String substr = catalogRef.substring(pos + sPwd.length(), catalogRef.length() - 1);
                        int npos = substr.indexOf("%0D");
                        strNavPwd = substr.substring(0, npos);
                    }
                    String sSchema = "schema%2Fvalue%3D";
                    pos = catalogRef.indexOf(sSchema);
                    if (pos > 0) {
                        String substr = catalogRef.substring(pos + sSchema.length(), catalogRef.length() - 1);
                        int npos = substr.indexOf("%0D");
                        strNavSchema = substr.substring(0, npos);
                    }
                    // 对值做解码
                    strNavUser = decode(strNavUser);
                    if (strNavPwd != null) {
                        strNavPwd = decode(strNavPwd);
                    }

                    // A comma inside any value would shift the fields when generateDocument splits
                    // this string.
                    dataSource = String.format("%s,%d,%s,%s,%s,%s,%s", sHost, nPort, strNavUser, strNavPwd, strNavDataBase, strNavSchema, strTypeName);

                } else if (dataSource.contains("sqlserver")) {
                    dataSourcetype = "sqlserver";

                    // 用"/"分隔各个值

                    String[] subStrings = dataSource.split("/");

                    String strNavUser = subStrings[subStrings.length - 2];
                    String sHost = subStrings[6];
                    String strNavSchema = subStrings[2];
                    int nPort = Integer.parseInt(subStrings[3]);
                    String strNavDataBase = subStrings[9].substring(0, subStrings[9].indexOf("#"));

                    String stTypeName = subStrings[subStrings.length - 1];
                    pos = stTypeName.indexOf("#");
                    // Keeps the text between the first "#" and the first "@" of the last segment.
                    // For example, "x#tbl@y" gives "tbl".
                    stTypeName = stTypeName.substring(pos + 1, stTypeName.indexOf("@"));

                    String strNavPwd = subStrings[4];

                    // 对值做解码
                    strNavUser = decode(strNavUser);
                    strNavPwd = decode(strNavPwd);

                    dataSource = String.format("%s,%d,%s,%s,%s,%s,%s", sHost, nPort, strNavUser, strNavPwd, strNavDataBase, strNavSchema, stTypeName);
                }
                layer.setDataSource(dataSource);
                layer.setDataSourceType(dataSourcetype);

                // Editable
                Boolean editable = true;
                // Only the first interactionMap is consulted. matches() requires the whole key to
                // be exactly EDIT. Without such an entry, the layer stays editable.
                List<?> interactionMaps = element.elements("interactionMap");
                if (0 < interactionMaps.size()) {
                    Element e = (Element) interactionMaps.get(0);
                    String key = e.attributeValue("key");
                    String value1 = e.attributeValue("value");
                    if (key.matches("EDIT")) {
                        editable = Boolean.parseBoolean(value1);
                    }
                }
                layer.setEditable(editable);

                // Style
                layer.setCharset("GBK");
                // styleBlackboard must exist. The first child whose iD contains the marker
                // supplies the style, and later ones are ignored.
                Element styleBlackboard = element.element("styleBlackboard");
                Iterator<?> styles = styleBlackboard.elementIterator();
                while (styles.hasNext()) {
                    Element style = (Element) styles.next();
                    String type = style.attributeValue("iD");
                    if (type.contains("net.refractions.udig.style.sld")) {
                        String strxml = style.attributeValue("memento");
                        SLDExport exp = new SLDExport();
                        // SLDExport turns the stored memento into SLD XML for the layer.
                        String strSLD = exp.toXml(strxml);
                        layer.setStyle(strSLD);
                        break;
                    }
                }

                layers.add(layer);
            }

        } catch (DocumentException e) {
            e.printStackTrace();
            mapDesc = null;
        }
        return mapDesc;
    }

    /**
     * Parses the layout generateDocument writes. Every exception, including a missing required
     * element or a bad number, is caught, and the whole result becomes null.
     */
    private MapDesc parseContentHMap(InputStream ins) {
        MapDesc mapDesc = null;

        try {
            mapDesc = new MapDesc();

            // Dom4j解析
            SAXReader reader = createReader();
            Document doc = reader.read(ins);
            Element root = doc.getRootElement();

            // Map版本
            String version = root.attributeValue("version");
            mapDesc.setVersion(version);

            // Map名称
            String name = root.attributeValue("name");
            mapDesc.setName(name);

            // WKID
            String wkid = root.elementTextTrim("wkid");
            mapDesc.setWkid(wkid);

            // AntiAlias
            String antiAlias = root.elementTextTrim("AntiAlias");
            // parseBoolean gives false for a missing AntiAlias element as well as for any text
            // other than "true".
            mapDesc.setAntiAlias(Boolean.parseBoolean(antiAlias));

            // BackgroundColor
            Element backgroundColor = root.element("BackgroundColor");
            // r, g and b are required. A missing attribute, a non-integer or a value outside 0–255
            // throws, and the map fails to load.
            int intR = Integer.parseInt(backgroundColor.attributeValue("r"));
            int intG = Integer.parseInt(backgroundColor.attributeValue("g"));
            int intB = Integer.parseInt(backgroundColor.attributeValue("b"));
            Color bgColor = new Color(intR, intG, intB);
            mapDesc.setBackgroundColor(bgColor);

            // InitialExtent
            Element initialExtent = root.element("InitialExtent");
            double minX = Double.parseDouble(initialExtent.attributeValue("xmin"));
            double maxX = Double.parseDouble(initialExtent.attributeValue("xmax"));
            double minY = Double.parseDouble(initialExtent.attributeValue("ymin"));
            double maxY = Double.parseDouble(initialExtent.attributeValue("ymax"));
            // Uses the same x1, x2, y1, y2 argument order as the other parser.
            mapDesc.setInitialExtent(new Envelope(minX, maxX, minY, maxY));

            // Layers
            ArrayList<CityLayerInfo> layers = mapDesc.getLayerInfos();
            Element layersElement = root.element("Layers");
            Iterator<?> iters = layersElement.elementIterator();

            while (iters.hasNext()) {
                Element element = (Element) iters.next();
                CityLayerInfo layer = new CityLayerInfo();

                // Name
                name = element.attributeValue("name");
                layer.setName(name);

                // Visible
                String visible = element.attributeValue("visible");
                Boolean blnvisible = true;
                if (visible == null) {
                    blnvisible = true;
                } else {
                    blnvisible = Boolean.parseBoolean(visible);
                }
                layer.setVisible(blnvisible);

                // Editable
                String editable = element.attributeValue("editable");
                // Defaults when an attribute is absent: editable true, group false, net false.
                Boolean blneditable = true;
                if (editable == null) {
                    blneditable = true;
                } else {
                    blneditable = Boolean.parseBoolean(editable);
                }
                layer.setEditable(blneditable);

                // Group
                String group = element.attributeValue("isGroup");
                Boolean blnGroup = false;
                if (group == null) {
                    blnGroup = false;
                } else {
                    blnGroup = Boolean.parseBoolean(group);
                }
                layer.setGroup(blnGroup);

                // IsNet
                String sIsNet = element.attributeValue("isNet");
                Boolean blnIsNet = false;
                if (sIsNet == null) {
                    blnIsNet = false;
                } else {
                    blnIsNet = Boolean.parseBoolean(sIsNet);
                }
                layer.setNet(blnIsNet);

                // Group and net layers stop here. Only net layers get a data source, taken from
                // DataSource/typeName. Neither kind reads extent, filter, scales, charset or
                // style.
                if (blnGroup || blnIsNet) { // 图层组或网络图层
                    if (blnIsNet) {
                        Element dataSourceElement = element.element("DataSource");
                        String dataSource = dataSourceElement.elementTextTrim("typeName");
                        layer.setDataSource(dataSource);
                    }
                    layers.add(layer);
                } else { // 图层

                    // FullExtent
                    Element fullExtent = element.element("fullExtent");
                    // fullExtent is optional, and the layer keeps no full extent without it.
                    if (fullExtent != null) {
                        minX = Double.parseDouble(fullExtent.attributeValue("xmin"));
                        maxX = Double.parseDouble(fullExtent.attributeValue("xmax"));
                        minY = Double.parseDouble(fullExtent.attributeValue("ymin"));
                        maxY = Double.parseDouble(fullExtent.attributeValue("ymax"));
                        layer.setFullExtent(new Envelope(minX, maxX, minY, maxY));
                    }

                    // Query
                    String queryValue = element.elementTextTrim("Filter");
                    // elementTextTrim returns null for a missing Filter, so the layer's filter is
                    // left unset.
                    if (queryValue != null) {
                        layer.setLayerFilter(queryValue);
                    }

                    // MinScale
                    try {
                        // Both scales share one try with an empty catch. A malformed minScale
                        // therefore also skips reading maxScale, and the layer keeps its existing
                        // values.
                        String sMinScale = element.attributeValue("minScale");
                        if (sMinScale != null && !sMinScale.isEmpty()) {
                            double minscale = Double.parseDouble(sMinScale);
                            layer.setMinScale(minscale);
                        }
                        // MaxScale
                        String sMaxScale = element.attributeValue("maxScale");
                        if (sMaxScale != null && !sMaxScale.isEmpty()) {
                            double maxscale = Double.parseDouble(sMaxScale);
                            layer.setMaxScale(maxscale);
                        }
                    } catch (Exception e2) {
                    }

                    // FatherLayer
                    String fatherlayer = element.attributeValue("fatherLayer");
                    layer.setFatherLayer(fatherlayer);

                    // Charset
                    String charset = element.elementTextTrim("Charset");
                    // Charset must be present, or equalsIgnoreCase on null throws and the whole
                    // map fails. Empty text or "null" leaves the layer's own charset, which is
                    // what generateDocument writes for a null charset.
                    if (!charset.equalsIgnoreCase("null") && !charset.equals("")) {
                        layer.setCharset(charset);
                    }
                    // DataSource
                    String datasourcetype = element.elementTextTrim("DataSourceType");
                    Element dataSourceElement = element.element("DataSource");
                    String datasource = "";
                    // DataSourceType is required. "file" (case ignored) reads only typeName. Every
                    // other value is treated as a database: port must parse as an int, and the
                    // seven fields are joined in the same order parseContent uses.
                    if (datasourcetype.equalsIgnoreCase("file")) {
                        datasource = dataSourceElement.elementTextTrim("typeName");
                    } else {
                        String dbserver = dataSourceElement.elementTextTrim("host");
                        int port = Integer.parseInt(dataSourceElement.elementTextTrim("port"));
                        String dbname = dataSourceElement.elementTextTrim("database");
                        String tablename = dataSourceElement.elementTextTrim("typeName");
                        String dbschema = dataSourceElement.elementTextTrim("schema");
                        String username = dataSourceElement.elementTextTrim("user");
                        String userpwd = dataSourceElement.elementTextTrim("pwd");
                        datasource = String.format("%s,%d,%s,%s,%s,%s,%s", dbserver, port, username, userpwd, dbname, dbschema, tablename);
                    }

                    layer.setDataSource(datasource);
                    layer.setDataSourceType(datasourcetype);

                    // Style
                    Element styleElement = element.element("Style");

                    // The Style element is required. Children without an iD are skipped.
                    Iterator<?> stylesIter = styleElement.elementIterator();
                    while (stylesIter.hasNext()) {
                        Element style = (Element) stylesIter.next();
                        String type = style.attributeValue("iD");
                        if (type == null) {
							continue;
						}
                        // The udig memento is converted to SLD, and also kept raw so
                        // generateDocument can write it back unchanged.
                        if (type.contains("udig.style.sld")) {
                            String strxml = style.attributeValue("memento");
                            SLDExport exp = new SLDExport();
                            String strSLD = exp.toXml(strxml);
                            layer.setStyle(strSLD);
                            layer.setMementoString(strxml);
                            break;
                        } else if (type.contains("ogc.style.sld.file")) {
                            String sFileName = style.attributeValue("memento");
                            layer.setStyleFile(sFileName);
                            // 读取磁盘的SLD文件内容
                            FileReader fr = new FileReader(sFileName);
                            BufferedReader breader = new BufferedReader(fr);
                            StringBuilder sb = new StringBuilder();
                            String str;
                            while ((str = breader.readLine()) != null) {
                                sb.append(str);
                            }
                            breader.close();
                            String strSLD = sb.toString();
                            layer.setStyle(strSLD);
                            break;
                        } else if (type.contains("ogc.style.sld")) { // 网络服务图层的样式直接使用SLD文件内容
                            String sStyle = style.attributeValue("memento");
                            layer.setStyle(sStyle);
                            break;
                        }
                    }
                    layers.add(layer);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mapDesc = null;
        }
        return mapDesc;
    }

    /**
     * Turns off external general entities, external parameter entities and external DTD loading,
     * so parsing reads only the given stream. A parser that rejects one of these features produces
     * a DocumentException.
     */
    private SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader;
    }

    /**
     * URL-decodes repeatedly while a "%" remains, so a value encoded more than once is fully
     * unwrapped. For example, "%2540" becomes "%40", then "@".
     */
    private String decode(String value) {
        String key = "%";
        while (true) {
            if (value.indexOf(key) >= 0) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                }
            } else {
                break;
            }
        }
        return value;
    }

    /**
     * Called from finally blocks, so a close failure is only printed and never replaces the
     * method's result.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites this file. Returns false when the document cannot be generated or on an
     * IOException.
     */
    public boolean save(MapDesc mapDesc) {
        boolean result = false;
        FileOutputStream fos = null;

        try {
            Document doc = generateDocument(mapDesc);
            if (doc == null) {
                return result;
            }
            // 生成文件流
            OutputFormat format = new OutputFormat();
            format.setEncoding("UTF-8"); // 指定XML编码
            // The file is opened only after generateDocument succeeds, so a failed generation
            // leaves the existing file untouched.
            fos = new FileOutputStream(this);
            XMLWriter xmlout = new XMLWriter(fos, format);
            xmlout.write(doc);
            xmlout.flush();
            // closeQuietly in finally still closes the stream when write or flush throws before
            // this line.
            xmlout.close();

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }

        return result;

    }

    /**
     * Builds the HopeMap layout that parseContentHMap reads. Any exception, such as a null
     * background colour or a short data source string, makes it return null, and save then returns
     * false.
     */
    private Document generateDocument(MapDesc mapDesc) {
        Document doc = null;

        try {
            doc = DocumentHelper.createDocument();

            // The root uses a prefixed name, and its namespace is declared as a plain attribute on
            // it.
            Element root = doc.addElement("HopeMap:Map");

            // 图件版本
            try {
                root.addAttribute("version", "1.0");

                // Name
                root.addAttribute("name", mapDesc.getName());

                // 命名空间
                String namespace = "http://www.mapvendor.example";
                root.addAttribute("xmlns:HopeMap", namespace);

            } catch (Exception e1) {
            }

            // WKID
            root.addElement("wkid").setText(mapDesc.getWkid());

            // AntiAlias
            root.addElement("AntiAlias").setText(String.valueOf(mapDesc.isAntiAlias()));

            // BackgroundColor
            Element bgColorElement = root.addElement("BackgroundColor");
            Color bgColor = mapDesc.getBackgroundColor();
            bgColorElement.addAttribute("r", String.valueOf(bgColor.getRed()));
            bgColorElement.addAttribute("g", String.valueOf(bgColor.getGreen()));
            bgColorElement.addAttribute("b", String.valueOf(bgColor.getBlue()));

            // Initial Extent
            Element initExtentElement = root.addElement("InitialExtent");
            Envelope initEnvelope = mapDesc.getInitialExtent();

            // A map without an initial extent is written with all four bounds as zero.
            double minX = 0, minY = 0, maxX = 0, maxY = 0;
            if (initEnvelope != null) {
                minX = initEnvelope.getMinX();
                minY = initEnvelope.getMinY();
                maxX = initEnvelope.getMaxX();
                maxY = initEnvelope.getMaxY();
            }
            initExtentElement.addAttribute("xmin", String.valueOf(minX));
            initExtentElement.addAttribute("xmax", String.valueOf(maxX));
            initExtentElement.addAttribute("ymin", String.valueOf(minY));
            initExtentElement.addAttribute("ymax", String.valueOf(maxY));

            // Layers
            Element layerGroupElement = root.addElement("Layers");

            ArrayList<CityLayerInfo> layerInfos = mapDesc.getLayerInfos();
            // Layers are written in list order, which openHMap reads back in the same order.
            for (Iterator<CityLayerInfo> iter = layerInfos.iterator(); iter.hasNext();) {

                CityLayerInfo layerInfo = iter.next();

                // Layer
                Element layerElement = layerGroupElement.addElement("Layer");

                // Name
                layerElement.addAttribute("name", layerInfo.getName());

                // Visible
                layerElement.addAttribute("visible", String.valueOf(layerInfo.isVisible()));

                // Editable
                layerElement.addAttribute("editable", String.valueOf(layerInfo.isEditable()));

                // Group
                layerElement.addAttribute("isGroup", String.valueOf(layerInfo.isGroup()));

                // IsNet
                layerElement.addAttribute("isNet", String.valueOf(layerInfo.isNet()));

                // Net layers keep only their URL, as DataSource/typeName. Reading it back restores
                // just that value.
                if (layerInfo.isNet()) { // 网络图层，增加URL信息
                    // DataSource
                    Element dataSourceElement = layerElement.addElement("DataSource");
                    String dataSource = layerInfo.getDataSource();
                    dataSourceElement.addElement("typeName").setText(dataSource);
                }

                // Group and net layers get nothing further, matching the early branch in
                // parseContentHMap.
                if (!layerInfo.isGroup() && !layerInfo.isNet()) { // 图层

                    // FullExtent
                    Envelope fullEnvelope = layerInfo.getFullExtent();
                    if (fullEnvelope != null) {

                        Element fullextentElement = layerElement.addElement("fullExtent");

                        minX = fullEnvelope.getMinX();
                        minY = fullEnvelope.getMinY();
                        maxX = fullEnvelope.getMaxX();
                        maxY = fullEnvelope.getMaxY();
                        fullextentElement.addAttribute("xmin", String.valueOf(minX));
                        fullextentElement.addAttribute("xmax", String.valueOf(maxX));
                        fullextentElement.addAttribute("ymin", String.valueOf(minY));
                        fullextentElement.addAttribute("ymax", String.valueOf(maxY));
                    }

                    // Filter
                    String filterString = layerInfo.getLayerFilter();
                    if (filterString != null) {

                        layerElement.addElement("Filter").setText(filterString);
                    }

                    // MinScale
                    layerElement.addAttribute("minScale", String.valueOf(layerInfo.getMinScale()));

                    // MaxScale
                    layerElement.addAttribute("maxScale", String.valueOf(layerInfo.getMaxScale()));

                    // FatherLayer
                    String fatherlayerString = "";
                    if (layerInfo.getFatherLayer() != null) {
                        fatherlayerString = layerInfo.getFatherLayer();
                    }
                    layerElement.addAttribute("fatherLayer", fatherlayerString);

                    // DataSourceType
                    String datasourceType = layerInfo.getDataSourceType();
                    layerElement.addElement("DataSourceType").setText(datasourceType);

                    // DataSource
                    Element dataSourceElement = layerElement.addElement("DataSource");

                    String dataSource = layerInfo.getDataSource();

                    // datasourceType must not be null. A non-file source must split into at least
                    // seven comma fields, or indexing throws and no document is produced.
                    if (datasourceType.equalsIgnoreCase("file")) {
                        dataSourceElement.addElement("typeName").setText(dataSource);
                    } else {
                        String[] datas = dataSource.split(","); // 分割数据，得到字符串数组

                        // host
                        dataSourceElement.addElement("host").setText(datas[0]);

                        // port
                        dataSourceElement.addElement("port").setText(datas[1]);

                        // user
                        dataSourceElement.addElement("user").setText(datas[2]);

                        // pwd
                        dataSourceElement.addElement("pwd").setText(datas[3]);

                        // database
                        dataSourceElement.addElement("database").setText(datas[4]);

                        // schema
                        dataSourceElement.addElement("schema").setText(datas[5]);

                        // typeName
                        dataSourceElement.addElement("typeName").setText(datas[6]);
                    }

                    // Charset
                    String charsetString = layerInfo.getCharset();
                    if (charsetString == null) {
                        charsetString = "";
                    }
                    // A null charset is written as empty text, which parseContentHMap then
                    // ignores.
                    layerElement.addElement("Charset").setText(charsetString);

                    // Style
                    Element stylecontentElement = layerElement.addElement("Style").addElement("content");
                    // Style priority is raw memento, then style file path, then inline SLD. The iD
                    // values written here are the ones parseContentHMap tests for.
                    if (layerInfo.getMementoString() != null) {

                        stylecontentElement.addAttribute("iD", "udig.style.sld");

                        stylecontentElement.addAttribute("memento", layerInfo.getMementoString());
                    } else if (layerInfo.getStyleFile() != null) {
                        stylecontentElement.addAttribute("iD", "ogc.style.sld.file");
                        stylecontentElement.addAttribute("memento", layerInfo.getStyleFile());
                    } else {
                        stylecontentElement.addAttribute("iD", "ogc.style.sld");
                        stylecontentElement.addAttribute("memento", layerInfo.getStyle());
                    }
                }

            }

        } catch (Exception e1) {
            e1.printStackTrace();
            doc = null;
        }
        return doc;
    }

}
