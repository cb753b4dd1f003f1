/*
 * Prints the default map of an ArcGIS MapServer through a layout template into an image or PDF
 * file. print resolves the template path, sets the page size from the paper name and builds the
 * output file name. It then parses the extent, overlay features and text values and lets
 * PrintTemplateClass build an active view, which output writes with an IExport class chosen by
 * format. format, dpi, pageWidth, pageHeight and outputFile are instance fields that print sets
 * and output reads, so output depends on print having set them first. resolveTemplatePath keeps
 * template names inside the template folder.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.esri.arcgis.carto.IActiveView;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.output.ExportBMP;
import com.esri.arcgis.output.ExportGIF;
import com.esri.arcgis.output.ExportJPEG;
import com.esri.arcgis.output.ExportPDF;
import com.esri.arcgis.output.ExportPNG;
import com.esri.arcgis.output.ExportTIFF;
import com.esri.arcgis.output.IExport;
import com.esri.arcgis.system.tagRECT;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class PrintMng
{
    private IMap map = null;
    private String templateDir;
    private String outputFile;
    private String format;
    private int dpi;
    private double pageHeight;// cm
    private double pageWidth;// cm

    /**
     * Fetches the map once; AutomationException and IOException are rethrown as HttpException, so
     * a failed lookup ends construction with an unchecked exception.
     */
    public PrintMng(MapServer mapServer, String templateDir)
    {
        this.templateDir = templateDir;
        try
        {
            map = mapServer.getMap(mapServer.getDefaultMapName());
        } catch (AutomationException e1)
        {
            throw new HttpException(e1.getMessage());
        } catch (IOException e1)
        {
            throw new HttpException(e1.getMessage());
        }
    }

    // 获得模板信息
    public List<String> getTemplateInfo(String templateName) throws AutomationException, IOException
    {
        // The template is opened from the checked path and closed in finally; any exception from
        // GetTemplateInfo is rethrown as HttpException.
        PrintTemplateClass printTemplateClass = new PrintTemplateClass();
        printTemplateClass.set_strModelPath(resolveTemplatePath(templateName));
        try
        {
            return printTemplateClass.GetTemplateInfo(null);
        } catch (Exception e1)
        {
            throw new HttpException(e1.getMessage());
        } finally
        {
            printTemplateClass.closeTemplate();
        }
    }

    // 按模板打印
    public String print(PrintOption po) throws Exception
    {
        PrintTemplateClass printTemplateClass = new PrintTemplateClass();
        String tName = po.templateName;
        String templatePath = resolveTemplatePath(tName);

        printTemplateClass.set_mMap(map);
        printTemplateClass.set_strModelPath(templatePath);
        printTemplateClass.mMapUnits = map.getMapUnits();
        format = po.format;
        dpi = po.dpi;
        String stPageSize = po.paperSize;

        // Paper names are matched with contains in the order A4, A3, A2, A1, A0, giving sizes in
        // cm with the longer side as width; any other name falls back to A4, 29.7 x 21.0.
        if (stPageSize.contains("A4"))
        {
            pageWidth = 29.7;
            pageHeight = 21.0;
        } else if (stPageSize.contains("A3"))
        {
            pageWidth = 42.0;
            pageHeight = 29.7;
        } else if (stPageSize.contains("A2"))
        {
            pageWidth = 59.4;
            pageHeight = 42.0;
        } else if (stPageSize.contains("A1"))
        {
            pageWidth = 84.0;
            pageHeight = 59.4;
        } else if (stPageSize.contains("A0"))
        {
            pageWidth = 118.9;
            pageHeight = 84.1;
        } else
        {
            pageWidth = 29.7;
            pageHeight = 21.0;
        }
        Calendar ca = Calendar.getInstance();
        // The millisecond timestamp gives names like "ecityfile-1234567890123.pdf" under
        // templateDir\output; this path is returned even when output writes nothing.
        String targetFile = "ecityfile-" + ca.getTimeInMillis() + "." + format;
        outputFile = templateDir + "\\output\\" + targetFile;
        // 设置输出范围
        IGeometry tGeometry;
        // An extent containing "rings" is parsed as a polygon, "paths" as a polyline and anything
        // else as an envelope, and it takes the map's spatial reference; with no extent the map's
        // full extent is printed.
        if (po.extent != null && po.extent.length() != 0)
        {
            if (po.extent.contains("rings"))
            {
                tGeometry = (IPolygon) MapServerUtil.parseGeometry(po.extent, 4, 0);
            } else if (po.extent.contains("paths"))
            {
                tGeometry = (IPolyline) MapServerUtil.parseGeometry(po.extent, 3, 0);
            } else
            {
                tGeometry = (IEnvelope) MapServerUtil.parseGeometry(po.extent, 5, 0);
            }
            tGeometry.setSpatialReferenceByRef(map.getSpatialReference());
        } else
        {
            tGeometry = ((IActiveView) map).getFullExtent();
        }
        try
        {
            // Each parsed key and value pair is added as text to the page layout before the view
            // is built.
            List<AttributeValue> pos = ServerBaseUtil.parseAttributeValue(po.attvalue);
            applyFeatureInfo(po.featureInfo, printTemplateClass);
            printTemplateClass.set_mGeometry(tGeometry);
            // 打印时传入的动态参数
            for (int i = 0; i < pos.size(); i++)
            {
                printTemplateClass.AppentTextToPageLayout(pos.get(i).key, pos.get(i).value, null);
            }
            // When BuildActiveView returns null nothing is exported, but outputFile is still
            // returned; any exception here becomes HttpException, and the template is closed in
            // finally.
            IActiveView activeView = printTemplateClass.BuildActiveView();
            if (activeView != null)
            {
                output(activeView);
            }
        } catch (Exception ex)
        {
            throw new HttpException(ex.getMessage());
        } finally
        {
            printTemplateClass.closeTemplate();
        }
        return outputFile;
    }

    private String resolveTemplatePath(String templateName) throws IOException
    {
        // The name is appended under templateDir\template\; the canonical comparison rejects names
        // such as "..\..\x.mxd" that escape that folder, throwing HttpException.
        String templatePath = templateDir + "\\template\\" + templateName;
        String basePath = new File(templateDir + "\\template\\").getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!new File(templatePath).getCanonicalPath().startsWith(prefix))
        {
            throw new HttpException("Invalid template name: " + templateName);
        }
        return templatePath;
    }

    /*
     * [{"geometry":{"rings":
     * [[[4208305.49,540423.9601],[4208364.8663,540408.1874
     * ],[4208329.2585,540317.1637]]]}, "symbol":
     * {"color":[255,0,0,128],"outline
     * ":{"color":[0,0,0,255],"width"
     * :1.5},"type":"esriSFS","style"
     * :"esriSFSSolid"}},{"geometry":{"
     * rings"
     * :[[[4208344.5591,540366.5141],[4208362.3446,540362.9566]]]},
     * "symbol"
     * :{"_title":"图形点位置","color":[255,0,0,255],"outline":
     * {"color":[
     * 0,0,0,255],"width":1.5},"type":"esriSFS","style":"esriSFSSolid"}}]
     */
    private void applyFeatureInfo(String featureInfo, PrintTemplateClass print) throws AutomationException, IOException
    {
        // Null or empty input returns before set_FeatureInfo, so the template then receives no
        // feature list at all.
        if (featureInfo == null || featureInfo.length() <= 0)
            return;
        // Removes every space in the whole JSON text, including spaces inside string values such
        // as a symbol's "_title".
        featureInfo = featureInfo.replace(" ", "");
        JSONArray ja;
        List<GeometrySymbolPair> gsps = new ArrayList<GeometrySymbolPair>();
        try
        {
            ja = new JSONArray(featureInfo);
            for (int i = 0; i < ja.length(); i++)
            {
                JSONObject gm = ja.getJSONObject(i);
                // Each array item needs both "geometry" and "symbol"; getString throws
                // JSONException for a missing key, which is reported as HttpException quoting the
                // whole input.
                String geometry = gm.getString("geometry");
                String symbol = gm.getString("symbol");

                IGeometry ig = null;
                // Geometry is classified by key text in the order rings, paths, xmin, and anything
                // else is read as a point.
                if (geometry.contains("rings"))
                {
                    ig = (IPolygon) MapServerUtil.parseGeometry(geometry, 4, 0);
                } else if (geometry.contains("paths"))
                {
                    ig = (IPolyline) MapServerUtil.parseGeometry(geometry, 3, 0);
                } else if (geometry.contains("xmin"))
                {
                    ig = (IEnvelope) MapServerUtil.parseGeometry(geometry, 5, 0);
                } else
                {
                    // 点位符号
                    ig = (IPoint) MapServerUtil.parseGeometry(geometry, 1, 0);

                }
                ig.setSpatialReferenceByRef(map.getSpatialReference());
                ISymbol is = MapServerUtil.parseSymbol(symbol);
                // A pair is kept only when the symbol parsed to non-null; features whose symbol
                // does not parse are dropped.
                if (ig != null && is != null)
                {
                    GeometrySymbolPair gsp = new GeometrySymbolPair();
                    gsp.geometry = ig;
                    gsp.symbol = is;
                    gsps.add(gsp);
                }
            }
        } catch (JSONException e)
        {
            throw new HttpException(featureInfo + " is not json String!");
        }

        print.set_FeatureInfo(gsps);
    }

    private void output(IActiveView pMapActiveView) throws Exception
    {
        Object outObj = null;
        // 按格式选择导出类
        if (format.toLowerCase().equals("pdf"))
        {
            ExportPDF pdfMgr = new ExportPDF();
            pdfMgr.setExportPDFLayersAndFeatureAttributes(1);
            pdfMgr.setExportPictureSymbolOptions(2);
            pdfMgr.setCompressed(true);
            pdfMgr.setEmbedFonts(true);
            pdfMgr.setPolygonizeMarkers(false);
            pdfMgr.setColorspace(0);
            pdfMgr.setExportMeasureInfo(false);
            pdfMgr.setImageCompression(0);
            outObj = pdfMgr;
        } else if (format.toLowerCase().equals("jpg"))
        {
            outObj = new ExportJPEG();
        } else if (format.toLowerCase().equals("png"))
        {
            outObj = new ExportPNG();
        } else if (format.toLowerCase().equals("gif"))
        {
            outObj = new ExportGIF();
        } else if (format.toLowerCase().equals("bmp"))
        {
            outObj = new ExportBMP();
        } else if (format.toLowerCase().equals("tif"))
        {
            outObj = new ExportTIFF();
        }

        if (outObj == null)
            return;

        int DevRes = 96;// 屏幕标准分辨率
        // 根据页面尺寸(cm)换算输出像素尺寸
        double screenWidth = 37.79524 * dpi / DevRes * pageWidth;
        double screenHeight = 37.79524 * dpi / DevRes * pageHeight;
        // 按用户指定DPI输出影像，要乘以DPI系数
        ((IExport) outObj).setExportFileName(outputFile);
        ((IExport) outObj).setResolution(dpi);
        // The same pixel rectangle goes to setPixelBounds as an envelope and to the view's output
        // call as a tagRECT.
        tagRECT pixelBounds = new tagRECT();
        pixelBounds.left = 0;
        pixelBounds.top = 0;
        pixelBounds.right = (int) screenWidth;
        pixelBounds.bottom = (int) screenHeight;
        IEnvelope envelope = new Envelope();
        envelope.putCoords(pixelBounds.left, pixelBounds.top, pixelBounds.right, pixelBounds.bottom);
        ((IExport) outObj).setPixelBounds(envelope);
        // startExporting returns the device-context handle the view draws on; finishExporting and
        // cleanup run in finally even if drawing fails.
        int hDC = ((IExport) outObj).startExporting();
        try
        {
            pMapActiveView.output(hDC, (int) ((IExport) outObj).getResolution(), pixelBounds, null, null);
        } finally
        {
            ((IExport) outObj).finishExporting();
            ((IExport) outObj).cleanup();
        }
    }

}
