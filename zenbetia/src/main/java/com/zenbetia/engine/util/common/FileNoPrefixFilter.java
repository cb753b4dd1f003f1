/*
 * Accepts file names that do not start with the given prefix, ignoring case, and rejects every
 * name when the prefix is null.
 */
package com.zenbetia.engine.util.common;

import java.io.File;
import java.io.FilenameFilter;

public class FileNoPrefixFilter implements FilenameFilter {
    private String prefix=null;

    public FileNoPrefixFilter(String prefix){
        this.prefix=prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        boolean tag=false;
        // Both sides are lowercased, so prefix "Tmp" rejects "tmp_a.txt" and accepts "data.txt".
        if(prefix!=null){
            String lowerPrefix=prefix.toLowerCase();
            name=name.toLowerCase();
            if(!name.startsWith(lowerPrefix)){
                tag=true;
            }
        }
        return tag;
    }
}
