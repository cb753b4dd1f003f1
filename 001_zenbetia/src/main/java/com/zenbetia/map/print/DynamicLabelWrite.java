/*
 * Writes the labels a feature layer would draw at a given map scale, for the features identified
 * at a geometry, into tab-separated files. WriteDynLabel walks the layer's label classes and keeps
 * those that are displayed and in scale range. For each one it calls WriteSymbol to append the
 * class's text symbol to AnnoSymbol.sym, then WriteGeom to append a row per matching feature to
 * "<layer>_dyn.anno" carrying that SymID. Each label class therefore adds one symbol row and its
 * own set of feature rows, and one identify result is reused for every class.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.carto.IAnnotateLayerProperties;
import com.esri.arcgis.carto.IAnnotateLayerPropertiesCollection;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.IIdentify;
import com.esri.arcgis.carto.ILabelEngineLayerProperties;
import com.esri.arcgis.carto.IRowIdentifyObject;
import com.esri.arcgis.carto.IRowIdentifyObjectProxy;
import com.esri.arcgis.display.ITextSymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureProxy;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DynamicLabelWrite extends BaseWrite
{
    private IFeatureLayer m_FeatureLayer;
    private IGeometry m_Geom;
    /**
     * Map scale denominator that is compared against each label class's scale range.
     */
    private double m_Scale;

    public DynamicLabelWrite(IFeatureLayer pFeatureLayer, IGeometry pGeom, double scale)
    {
        m_FeatureLayer = pFeatureLayer;
        m_Geom = pGeom;
        m_Scale = scale;
    }

    /**
     * SymID is an out-parameter: element 0 receives the ID assigned to the symbol row written
     * here.
     */
    private boolean WriteSymbol(String path, ITextSymbol pTextSymbol, int[] SymID) throws IOException
    {
        if (pTextSymbol == null)
        {
            return false;
        }
        if (!FileExistAndCreate(path, "AnnoSymbol.sym"))
        {
            return false;
        }

        File file = new File(path + "\\AnnoSymbol.sym");

        
        // check file if it is empty
        int nCount = GetFileLines(path + "\\AnnoSymbol.sym");
        // An empty file is opened without append and receives only the header before the symbol
        // row is appended; in that case SymID becomes 1.
        if (nCount == 0)
        {
        	BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));
            outPutHead.write("SymID" + "\t");
            outPutHead.write("FontName" + "\t");
            outPutHead.write("FontSize" + "\t");
            outPutHead.write("Angle" + "\t");
            outPutHead.write("FontColor" + "\r\n");
            
            outPutHead.close();
        }

        // The ID is one more than the line count read before this call, so a file with a header
        // and two rows (3 lines) gives 4.
        SymID[0] = nCount + 1;

        BufferedWriter outPutSym = new BufferedWriter(new FileWriter(file, true));

        outPutSym.append(SymID[0] + "\t");
        outPutSym.append(pTextSymbol.getFont().getName() + "\t");
        outPutSym.append(pTextSymbol.getSize() + "\t");
        outPutSym.append(pTextSymbol.getAngle() + "\t");
        outPutSym.append(pTextSymbol.getColor().getRGB() + "\r\n");
        outPutSym.flush();
        outPutSym.close();

        return true;
    }

    /**
     * Writes a row for each identified feature whose strClassField value, as a string, equals
     * strClassValue. An empty strClassField makes the compared value "", so every feature matches
     * when strClassValue is also empty.
     */
    private boolean WriteGeom(String path, IArray pArray, String strClassField, String strClassValue,
            String strDispField, int SymID) throws IOException
    {
        String name = m_FeatureLayer.getName() + "_dyn.anno";
        if (!FileExistAndCreate(path, name))
        {
            return false;
        }

        File file = new File(path + "\\" + name);
        
        // check file if it is empty
        int nCount = GetFileLines(path + "\\" + name);
        if (nCount == 0)
        {
        	BufferedWriter outPutHead = new BufferedWriter(new FileWriter(file));
            // The header is written only when the file has no lines; later calls and other label
            // classes append below it.
            outPutHead.write("OID" + "\t" + "Shape\t" + "TextString\t" + "Symbol\t" + "\n");
            outPutHead.flush();
            outPutHead.close();
        }
        
        BufferedWriter outPut = new BufferedWriter(new FileWriter(file, true));

        for (int i = 0; i < pArray.getCount(); i++)
        {
            Object obj = pArray.getElement(i);

            // Each identify result is wrapped as a row identify object, and its row is wrapped as
            // a feature, through proxy classes.
            IRowIdentifyObject pRowIdenObj = new IRowIdentifyObjectProxy(obj);
            IFeature pFeature = new IFeatureProxy(pRowIdenObj.getRow());
            String strValue;

            if (strClassField.equals(""))
            {
                strValue = "";
            }
            else
            {
                int index = pFeature.getFields().findField(strClassField);
                // A null field value becomes "", so it matches a label class whose value is empty.
                strValue = pFeature.getValue(index) == null ? "" : pFeature.getValue(index).toString();
            }

            if (strValue.equals(strClassValue))
            {
                int index = pFeature.getFields().findField(strDispField);

                strValue = pFeature.getValue(index) == null ? "" : pFeature.getValue(index).toString();
                String shape = "";
                // The label position depends on the feature class's shape type: the point itself,
                // the midpoint between a polyline's start and end points, or a polygon's envelope
                // centre. Other types leave the position empty.
                if (m_FeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint)
                {
                    IPoint pnt = (IPoint) pFeature.getShapeCopy();
                    shape = pnt.getX() + "," + pnt.getY();
                }
                else if (m_FeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline)
                {
                    IPolyline pPolyline = (IPolyline) pFeature.getShapeCopy();
                    // For example, a line from (0,0) to (10,4) is placed at "5.0,2.0", which need
                    // not lie on a curved line.
                    double x = (pPolyline.getFromPoint().getX() + pPolyline.getToPoint().getX()) / 2;
                    double y = (pPolyline.getFromPoint().getY() + pPolyline.getToPoint().getY()) / 2;
                    shape = x + "," + y;
                }
                else if (m_FeatureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolygon)
                {
                    IPolygon pPolygon = (IPolygon) pFeature.getShapeCopy();
                    double x = (pPolygon.getEnvelope().getXMin() + pPolygon.getEnvelope().getXMax()) / 2;
                    double y = (pPolygon.getEnvelope().getYMin() + pPolygon.getEnvelope().getYMax()) / 2;
                    shape = x + "," + y;
                }

                outPut.append(pFeature.getOID() + "\t");
                outPut.append(shape + "\t");
                outPut.append(strValue + "\t");
                outPut.append(SymID + "\t\n");
            }
        }

        outPut.flush();
        outPut.close();
        return true;
    }

    public boolean WriteDynLabel(String path) throws AutomationException, IOException
    {
        boolean bIsSuc = false;
        // The cast throws if the layer is not a geo feature layer, and a layer with annotation
        // display turned off returns false.
        IGeoFeatureLayer pGeoFeatureLayer = (IGeoFeatureLayer) m_FeatureLayer;
        if (pGeoFeatureLayer == null || pGeoFeatureLayer.isDisplayAnnotation() == false)
        {
            return bIsSuc;
        }

        IIdentify pIdentify = (IIdentify) m_FeatureLayer;

        // The features found at the stored geometry are fetched once and shared by every label
        // class below.
        IArray pArray = pIdentify.identify(m_Geom);
        if (pArray == null || pArray.getCount() == 0)
        {
            return false;
        }

        IAnnotateLayerPropertiesCollection pAnnLayerPropertiesColl = pGeoFeatureLayer.getAnnotationProperties();

        for (int i = 0; i < pAnnLayerPropertiesColl.getCount(); i++)
        {
            IAnnotateLayerProperties[] pAnnotateLayerProperties = new IAnnotateLayerProperties[10];
            // queryItem fills element 0 of the array with the label class at index i.
            pAnnLayerPropertiesColl.queryItem(i, pAnnotateLayerProperties, null, null);

            if (pAnnotateLayerProperties[0].isDisplayAnnotation())
            {
                double minSacle = pAnnotateLayerProperties[0].getAnnotationMinimumScale();
                double maxScale = pAnnotateLayerProperties[0].getAnnotationMaximumScale();
                // A label class with no scale range of its own, meaning both limits are 0, takes
                // the layer's visible scale range instead.
                if (minSacle == 0 && maxScale == 0)
                {
                    minSacle = m_FeatureLayer.getMinimumScale();
                    maxScale = m_FeatureLayer.getMaximumScale();
                }

                // The minimum scale is the larger denominator, so a scale strictly between the two
                // is in range. A zero value means there is no limit on that side.
                if ((minSacle == 0 || m_Scale < minSacle) && (maxScale == 0 || m_Scale > maxScale))
                {
                    // For example, with a minimum of 50000 and a maximum of 1000, a scale of 10000
                    // passes, while 60000 or 1000 skip the class.
                    String strWhere = pAnnotateLayerProperties[0].getWhereClause();
                    ILabelEngineLayerProperties pLabelEngineLayerPro = (ILabelEngineLayerProperties) pAnnotateLayerProperties[0];

                    String strDispField = pLabelEngineLayerPro.getExpression();
                    ITextSymbol pTextSymbol = pLabelEngineLayerPro.getSymbol();

                    String strClassField;
                    String strClassValue;

                    if (strWhere.equals(""))
                    {
                        strClassField = "";
                        strClassValue = "";
                    }
                    else
                    {
                        // The where clause must have the form "field=value". Text before the first
                        // '=' is the field and text up to a second '=' is the value; a clause
                        // without '=' skips this label class.
                        String[] whereParts = strWhere.split("=");
                        if (whereParts.length < 2)
                        {
                            continue;
                        }
                        // For example, "TYPE=1" gives the field "TYPE" and the value "1", which is
                        // compared against the string form of the feature's value.
                        strClassField = whereParts[0];
                        strClassValue = whereParts[1];
                    }
                    // The expression is taken to be a single bracketed field name; stripping its
                    // first and last characters turns "[NAME]" into "NAME".
                    strDispField = strDispField.substring(1, strDispField.length() - 1);

                    int[] SymID = new int[2];
                    // A failure writing either file ends the whole method with false, even when
                    // earlier classes succeeded.
                    if (!WriteSymbol(path, pTextSymbol, SymID))
                    {
                        return false;
                    }

                    if (!WriteGeom(path, pArray, strClassField, strClassValue, strDispField, SymID[0]))
                    {
                        return false;
                    }
                    // The result is true when at least one label class was in range and written.
                    bIsSuc = true;
                }
            }
        }

        return bIsSuc;
    }
}
