/*
 * Holds section results as a list of Result records. Each record has ids, start and end altitudes
 * and depths, a length, start and end ids, a geometry and attributes.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

public class SectionResponse {
    /**
     * Every numeric field starts at zero, geometry at null, and attributes as an empty list, so
     * producers fill in only the values they know.
     */
    public static class Result {
        public int                    dno        = 0;
        public long                   gid        = 0;
        public double                 startAlt   = 0.0;
        public double                 startDeep  = 0.0;
        public double                 endAlt     = 0.0;
        public double                 endDeep    = 0.0;
        public double                 len        = 0.0;
        public int                    stdno      = 0;
        public int                    eddno      = 0;
        public long                   stnod      = 0;
        public long                   ednod      = 0;
        public Geometry                geometry   = null;
        public List<AttributeValue>  attributes = new ArrayList<AttributeValue>();
    }
        
    public List<Result> results = new ArrayList<Result>();
}
