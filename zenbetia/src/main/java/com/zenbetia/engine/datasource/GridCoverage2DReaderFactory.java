/*
 * Detects a raster format from the file and returns that format's reader for the same file.
 */
package com.zenbetia.engine.datasource;

import java.io.File;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.coverage.grid.io.GridFormatFinder;

/**
 * 栅格数据读取器工厂类
 */
public class GridCoverage2DReaderFactory {
    
    /**
     * 通过文件取栅格数据读取器
     * @param file 文件File
     * @return 返回AbstractGridCoverage2DReader
     */
    public static AbstractGridCoverage2DReader getGridCoverage2DReaderFromFile(File file) throws Exception {
        // The file is probed once here, and that same file is then handed to the detected format's
        // getReader.
        final AbstractGridFormat format = GridFormatFinder.findFormat( file );
        return format.getReader(file);
    }
}
