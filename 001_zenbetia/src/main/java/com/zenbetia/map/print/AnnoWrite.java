/*
 * Exports the annotation features of one layer to tab-separated text files for print output.
 * WriteAnno runs a spatial query for features that intersect the stored geometry, optionally
 * narrowed by a where clause, and writes one row per feature to "<layer>.anno" in the given
 * directory. It also appends one symbol row, taken from the first feature's text element, to the
 * shared AnnoSymbol.sym, and every feature row refers to that row's SymID. File creation and line
 * counting come from BaseWrite.
 */
package com.zenbetia.map.print;

import com.esri.arcgis.carto.IAnnotationFeature2;
import com.esri.arcgis.carto.IElement;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ITextElement;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.system.Cleaner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class AnnoWrite extends BaseWrite
{
    private ILayer m_layer;
    private IGeometry m_Geometry;
    /**
     * Optional where clause; when it is null or empty, only the spatial test filters features.
     */
    private String expression;

    public AnnoWrite(ILayer layer, IGeometry pGeometry, String expression)
    {
        m_layer = layer;
        m_Geometry = pGeometry;
        this.expression = expression;
    }

    public boolean WriteAnno(String path) throws IOException
    {
        // A missing layer or geometry returns false before any file is touched.
        if (m_layer == null || m_Geometry == null)
        {
            return false;
        }

        // The cast throws ClassCastException if the layer is not a feature layer.
        IFeatureLayer pFeatureLayer = (IFeatureLayer) m_layer;

        IFeatureClass pFeatureClass = pFeatureLayer.getFeatureClass();

        ISpatialFilter pSpatialFiter = new SpatialFilter();

        if (expression != null && expression.length() > 0)
        {
            pSpatialFiter.setWhereClause(expression);
        }

        pSpatialFiter.setGeometryByRef(m_Geometry);
        pSpatialFiter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);

        // A recycling cursor may reuse one feature object across nextFeature calls, so each
        // feature's values are written out before the next call.
        IFeatureCursor featureCursor = pFeatureClass.search(pSpatialFiter, true);
        BufferedWriter outPut = null;
        try
        {
        IFeature feature = featureCursor.nextFeature();

        // If no feature intersects, no file is created or written and the method returns false.
        if (feature == null)
        {
            return false;
        }

        if (!FileExistAndCreate(path, m_layer.getName() + ".Anno"))
        {
            return false;
        }

        File fileGeoAndAttr = new File(path + "\\" + m_layer.getName() + ".anno");
        // The file is appended to, so only a new or empty file gets the header row.
        boolean newFile = fileGeoAndAttr.length() == 0;
        outPut = new BufferedWriter(new FileWriter(fileGeoAndAttr, true));
        outPut.append(newFile ? "OID\t" + "Shape\t" + "TextString\t" + "Symbol\t" : "");

        ArrayList<Integer> fieldIndexArrList = new ArrayList<Integer>();
        // Columns are added only for fields whose name passes IsChinaChar. Their indexes are kept
        // so that each row writes its values in the same order as the header.
        for (int i = 0; i < pFeatureClass.getFields().getFieldCount(); i++)
        {
            IField pField = pFeatureClass.getFields().getField(i);
            if (IsChinaChar(pField.getName()))
            {
                fieldIndexArrList.add(i);
                outPut.append(newFile ? pField.getName() + "\t" : "");
            }
        }
        outPut.append(newFile ? "\r\n" : "");

        if (!FileExistAndCreate(path, "AnnoSymbol.sym"))
        {
            return false;
        }

        // Only the first feature's symbol is recorded, and the cast assumes the features are
        // annotation features.
        ITextElement pTextElement = (ITextElement) ((IAnnotationFeature2) feature).getAnnotation();
        File file = new File(path + "\\AnnoSymbol.sym");

        int nCount = GetFileLines(path + "\\AnnoSymbol.sym");
        BufferedWriter outPutSym = new BufferedWriter(new FileWriter(file, true));
        if (nCount == 0)
        {
            outPutSym.write("SymID" + "\t");
            outPutSym.write("FontName" + "\t");
            outPutSym.write("FontSize" + "\t");
            outPutSym.write("Angle" + "\t");
            outPutSym.write("FontColor" + "\r\n");
        }
        // SymID is one more than the line count read before writing. For example, an empty file
        // gives 1, and a file holding a header and one row gives 3.
        int SymID = nCount + 1;
        outPutSym.append(SymID + "\t");
        outPutSym.append(pTextElement.getSymbol().getFont().getName() + "\t");
        outPutSym.append(pTextElement.getSymbol().getSize() + "\t");
        outPutSym.append(pTextElement.getSymbol().getAngle() + "\t");
        outPutSym.append(pTextElement.getSymbol().getColor().getRGB() + "\r\n");
        outPutSym.flush();
        outPutSym.close();

        while (feature != null)
        {
            IElement element = ((IAnnotationFeature2) feature).getAnnotation();
            pTextElement = (ITextElement) element;

            // (X0+X1)/2,(Y0+Y1)/2
            String strShape;
            // For an envelope from x 10 to 20 and y 4 to 8, this produces "15.0,6.0".
            strShape = (element.getGeometry().getEnvelope().getXMax()
                    + element.getGeometry().getEnvelope().getXMin())
                    / 2 + ","
                    + (element.getGeometry().getEnvelope().getYMax() + element.getGeometry().getEnvelope().getYMin())
                    / 2;

            outPut.append(feature.getOID() + "\t" + strShape + "\t" + pTextElement.getText() + "\t" + SymID + "\t");

            for (int i = 0; i < fieldIndexArrList.size(); i++)
            {
                String strVal = "";
                // A null field value is written as an empty column so the row keeps its column
                // count.
                if (feature.getValue(fieldIndexArrList.get(i)) != null)
                {
                    strVal = feature.getValue(fieldIndexArrList.get(i)).toString();
                }
                outPut.append(strVal + "\t");
            }

            outPut.append("\r\n");

            feature = featureCursor.nextFeature();
        }
        outPut.flush();
        outPut.close();

        return true;
        }
        finally
        {
            // The cursor is released and the writer closed on every exit, including early false
            // returns and exceptions.
            Cleaner.release(featureCursor);
            if (outPut != null)
            {
                outPut.close();
            }
        }
    }
}
