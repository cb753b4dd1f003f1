/*
 * Exports selected map layers to a zipped DWG file. Init must be called first: it sets the output
 * directory under the work directory, finds the converter program and creates the exportcad
 * folder. exportCAD then has each visible layer write intermediate files into a fresh folder,
 * lists those files in Layer.ly, and runs the external converter on that folder to produce the
 * DWG. It then zips the image and DWG files found there into the output directory and returns the
 * zip's name. Deletion of the intermediate folder is attempted afterwards, whether or not the
 * export succeeded.
 */
package com.zenbetia.map.export.data;

import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.exception.EcityException;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IFDOGraphicsLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.AutomationException;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportCAD
{

    private MapServer mapServer;
    private String workDir;
    private String runPath = "";

    /**
     * Path of the intermediate folder relative to workDir, set to "exportcad" by Init.
     */
    private String midFilePath = "";

    public ExportCAD()
    {
    }

    public void Init(MapServer mapServer, String workDir)
    {
        this.mapServer = mapServer;
        // All output, including the zip files, goes under "<workDir>/output".
        this.workDir = workDir + File.separator + "output";

        initRunPath();

        initMidFilePath();
    }

    private void initMidFilePath()
    {
        String path = workDir + File.separator + "exportcad";
        File file = new File(path);
        if (!file.exists())
        {
            if (!file.mkdirs())
                throw new RuntimeException("Create exportcad Directory Fail!");
        }
        midFilePath = "exportcad";
    }

    /**
     * Expects the class to be loaded from inside a WEB-INF directory, with the converter in "bin"
     * beside it. E.g. "/C:/app/WEB-INF/classes/" becomes "c:\app\bin\CADConvert.exe". A path
     * without "web-inf" makes substring throw. The setting zenbetia.processPath (the service
     * item's processPath), when given, names the converter instead.
     */
    private void initRunPath()
    {
        // When the property is set, its value is used as is and the WEB-INF lookup below is
        // skipped.
        runPath = System.getProperty("zenbetia.processPath");
        if (runPath != null)
            return;
        URL path = ExportCAD.class.getProtectionDomain().getCodeSource().getLocation();
        String filename = path.getFile().toLowerCase().replace("/", "\\");

        if (filename.startsWith("/") || filename.startsWith("\\"))
        {
            // Text up to but not including "web-inf" is kept, so the result ends with the
            // separator before it.
            filename = filename.substring(1, filename.indexOf("web-inf"));
        }
        else
        {
            filename = filename.substring(0, filename.indexOf("web-inf"));
        }

        runPath = filename + "bin" + File.separator + "CADConvert.exe";
    }

    /**
     * Creates the folder at path, creates or truncates Layer.ly in it, and lets each visible layer
     * write its files there. Returns false when exportLayers is empty, in which case no file is
     * created.
     */
    private boolean exportMidData(List<ExportLayer> exportLayers, IGeometry geometry, String path)
            throws AutomationException, IOException, EcityException
    {
        boolean bIsSuc = false;
        BufferedWriter outPut = null;

        if (exportLayers.size() > 0)
        {
            File file = new File(path);
            if (!file.exists())
            {
                if (!file.mkdirs())
                    throw new RuntimeException("Create exportcad Directory Fail!");
            }
            file = new File(path + "\\" + "Layer.ly");
            if (file.exists() == false)
            {

                // If the file cannot be created, the method returns false without opening a
                // writer.
                if (file.createNewFile() == false)
                {
                    return false;
                }
            }

            // A FileWriter without append empties any existing Layer.ly, so the file lists only
            // this run's files.
            outPut = new BufferedWriter(new FileWriter(file));
            bIsSuc = true;
        }

        try
        {
        // export layers in reverse order
        for (int i = exportLayers.size() - 1; i > -1; i--)
        {
            // Layers not marked visible are skipped and write nothing to Layer.ly.
            if (exportLayers.get(i).bVisible)
            {
                exportLayer2MidData(outPut, exportLayers.get(i), geometry, path);
            }
        }

        if (outPut != null)
        {
            outPut.flush();
            outPut.close();
        }
        }
        finally
        {
            if (outPut != null)
                outPut.close();
        }

        return bIsSuc;
    }

    private void exportLayer2MidData(BufferedWriter outPut, ExportLayer exportLayer, IGeometry geometry, String path)
            throws AutomationException, IOException, EcityException
    {
        String expression = exportLayer.Expression;
        // The layer is looked up by ID in the map service's default map.
        ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), exportLayer.layerId);

        // Mosaic layers, non-feature layers and feature layers without a feature class add
        // nothing.
        if (layer instanceof MosaicLayer)
        {
            return;
        }
        if (layer instanceof FeatureLayer)
        {
            IFeatureLayer pFeatureLayer = (IFeatureLayer) layer;

            if (pFeatureLayer.getFeatureClass() == null)
            {
                return;
            }

            // Annotation layers get a single ".anno" file. Every other feature layer is exported
            // according to its shape type and is then also tried for dynamic labels.
            if (pFeatureLayer instanceof IFDOGraphicsLayer)
            {
                AnnotationExporter aw = new AnnotationExporter(layer, geometry, expression);
                if (aw.exportAnno(path, false))
                {
                    // Each writer that reports success adds the name of its file to Layer.ly as
                    // one CRLF-terminated line.
                    outPut.append(layer.getName() + ".anno");
                    outPut.append("\r\n");
                }
            }
            else
            {

                if (pFeatureLayer.getFeatureClass().getShapeType() == com.esri.arcgis.geometry.esriGeometryType.esriGeometryPoint)
                {
                    PointExporter pw = new PointExporter(layer, geometry, expression);
                    if (pw.export(path, false))
                    {
                        outPut.append(layer.getName() + ".pnt");
                        outPut.append("\r\n");
                    }
                }
                else if (pFeatureLayer.getFeatureClass().getShapeType() == com.esri.arcgis.geometry.esriGeometryType.esriGeometryPolyline)
                {
                    LineLayerExporter lw = new LineLayerExporter(layer, geometry, expression);
                    if (lw.exportLayer(path, false))
                    {
                        outPut.append(layer.getName() + ".lin");
                        outPut.append("\r\n");
                    }
                }
                else if (pFeatureLayer.getFeatureClass().getShapeType() == com.esri.arcgis.geometry.esriGeometryType.esriGeometryPolygon)
                {
                    PolygonExporter pgnw = new PolygonExporter(layer, geometry, expression);
                    if (pgnw.export(path, false))
                    {
                        outPut.append(layer.getName() + ".pgn");
                        outPut.append("\r\n");
                    }
                }

                // Dynamic labels are attempted for every non-annotation feature layer, even when
                // its shape type matched none of the writers above. They use the layer's
                // expression as their filter.
                DynamicLabelExporter dynLab = new DynamicLabelExporter(pFeatureLayer, geometry, expression);
                if (dynLab.createFile(path))
                {
                    outPut.append(layer.getName() + "_dyn.anno");
                    outPut.append("\r\n");
                }
            }
        }
    }

    public String exportCAD(List<ExportLayer> exportLayers, IGeometry geometry) throws AutomationException,
            IOException, InterruptedException, EcityException
    {
        // nanoTime gives each call its own intermediate folder, such as "exportcad/123456789",
        // which keeps separate calls apart.
        String dwgOutPath = midFilePath + File.separator + System.nanoTime();
        File file = new File(workDir + File.separator + dwgOutPath);
        if (!file.exists())
        {
            if (!file.mkdirs())
                throw new RuntimeException("Create exportcad Directory Fail!");
        }

        String midFileName = workDir + File.separator + dwgOutPath;
        // The DWG name and the zip name each call nanoTime again, so they carry numbers that
        // differ from the folder's.
        String dwgFileName = workDir + File.separator + dwgOutPath + File.separator + "export" + System.nanoTime()
                + ".dwg";
        String zipName = "export" + System.nanoTime() + ".zip";
        String zipFileName = workDir + File.separator + zipName;

        try
        {
        boolean bIsMidFileSuc = exportMidData(exportLayers, geometry, midFileName);
        if (bIsMidFileSuc)
        {
            // 导出CAD
            Runtime run = Runtime.getRuntime();
            // The converter receives the verb "Export", the folder holding Layer.ly and the
            // intermediate files, and the full path of the DWG to create.
            String[] cmds = new String[] { runPath, "Export", midFileName, dwgFileName };
            Process p = run.exec(cmds);

            if (p != null)
            {
                // Each of the process's two output streams is handed to its own StreamGobbler
                // thread while this thread polls for exit.
                StreamGobbler InfoStream = new StreamGobbler(p.getInputStream(), "CADINFO");
                InfoStream.start();
                StreamGobbler ErrStream = new StreamGobbler(p.getErrorStream(), "CADERROR");
                ErrStream.start();
                // Waits up to about 60 s (20 checks, 3 s apart), since exitValue throws while the
                // process still runs. After that the converter is stopped and the export fails.
                int icnt = 20;
                boolean bExited = false;
                while (icnt-- > 0)
                {
                    try
                    {
                        p.exitValue();
                        bExited = true;
                        break;
                    }
                    catch (Exception e)
                    {
                        Thread.sleep(3000);
                    }
                }
                if (!bExited)
                {
                    p.destroy();
                    throw new EcityException("CADConvert did not finish!");
                }
            }
            // zip the file
            FileOutputStream fos = new FileOutputStream(zipFileName);
            ZipOutputStream zos = new ZipOutputStream(fos);
            boolean bIsZipSuc = false;
            try
            {
            // Starting with an empty dir makes every entry a bare file name with no folder prefix.
            zipFile(new File(workDir + File.separator + dwgOutPath), zos, "");

            zos.setComment("dwg");
            zos.closeEntry();
            // ZipOutputStream.close throws ZipException when no entry was added, for example if
            // the converter produced no matching file; the finally block then deletes the partial
            // zip.
            zos.close();
            bIsZipSuc = true;
            }
            finally
            {
                // On any zipping failure, both streams are closed quietly and the incomplete zip
                // file is deleted before the exception propagates.
                if (!bIsZipSuc)
                {
                    try
                    {
                        zos.close();
                    }
                    catch (IOException e)
                    {
                        // the exception from zipping is the one reported
                    }
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        // the exception from zipping is the one reported
                    }
                    new File(zipFileName).delete();
                }
            }

            return zipName;
        }
        // Reached only when exportMidData returned false, meaning no layers were given or Layer.ly
        // could not be created.
        throw new HttpException("export dwg is fail!");
        }
        finally
        {
            // Runs on every exit: the direct children of the intermediate folder are deleted
            // first, then the folder itself.
            file = new File(midFileName);
            if (file.exists())
            {
                if (file.isFile())
                {
                    file.delete();
                }
                else if (file.isDirectory())
                {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++)
                    {
                        files[i].delete();
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * Adds inFile to zos. For a directory, only children whose lower-cased names contain "png",
     * "jpg", "bmp" or "dwg" are added, and subfolders whose names match are recursed into. An
     * entry name gets the dir prefix only when dir is non-empty, and a call with "" passes ""
     * down, so the tree is flattened.
     */
    public void zipFile(File inFile, ZipOutputStream zos, String dir) throws IOException
    {
        if (inFile.isDirectory())
        {
            File[] files = inFile.listFiles();

            for (File file : files)
            {
                String name = file.getName();
                name = name.toLowerCase();
                if (name.contains("png") || name.contains("jpg") || name.contains("bmp") || name.contains("dwg"))
                {
                    if (dir.length() == 0)
                        zipFile(file, zos, "");
                    else
                        zipFile(file, zos, dir + "\\" + inFile.getName());
                }
            }
        }
        else
        {
            String entryName = null;
            if (!"".equalsIgnoreCase(dir))
                entryName = dir + "\\" + inFile.getName();
            else
            {
                entryName = inFile.getName();
            }
            ZipEntry entry = new ZipEntry(entryName);
            zos.putNextEntry(entry);
            InputStream is = new FileInputStream(inFile);
            try
            {
                int nextByte = 0;
                // Bytes are copied one at a time until read returns -1 at the end of the file.
                while ((nextByte = is.read()) != -1)
                {
                    zos.write(nextByte);
                }
            }
            finally
            {
                is.close();
            }
        }
    }

}
