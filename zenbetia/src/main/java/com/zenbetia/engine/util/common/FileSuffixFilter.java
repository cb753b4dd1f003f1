/*
 * Accepts file names that end in a dot followed by the given suffix, ignoring case, and rejects
 * every name when the suffix is null.
 */
package com.zenbetia.engine.util.common;

import java.io.File;
import java.io.FilenameFilter;

public class FileSuffixFilter implements FilenameFilter {
    private String suffix = null;

    public FileSuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        boolean tag = false;
        if (suffix != null) {
            String lowerSuffix = suffix.toLowerCase();
            name = name.toLowerCase();
            // The dot is added here, so suffix "shp" accepts "Roads.SHP" but rejects "roadsshp".
            if (name.endsWith("." + lowerSuffix)) {
                tag = true;
            }
        }
        return tag;
    }

}
