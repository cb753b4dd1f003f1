/*
 * A per-device view of a network feature layer. It draws the source layer's features through the
 * same feature source and style, narrowed to one dno value. Showing or hiding this view rewrites
 * the source layer's filter so that the source shows only the devices marked visible. Two things
 * are shared with the source layer: its DevInfo map keyed by dno, whose isVisible flags this class
 * sets, and its layer-info filter string, which this class reads and then replaces.
 */
package com.zenbetia.engine.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

public class CityDevFeatureLayer extends CityNetFeatureLayer {

    private int devNo = 0;

    private CityNetFeatureLayer sourceLayer = null;

    /**
     * This layer's own filter is always the single-device clause, for example devNo 5 gives "dno =
     * 5". The source layer's filter is not changed until setVisible runs.
     */
    public CityDevFeatureLayer(CityNetFeatureLayer sourceLayer, int devNo) {
        super(sourceLayer.getFeatureSource(), sourceLayer.getStyle());
        this.sourceLayer = sourceLayer;
        this.devNo = devNo;
        setLayerFilter(String.format("dno = %d", devNo));
    }

    /**
     * Records this device's visibility in the source layer's DevInfo map, then rebuilds the source
     * filter's "dno in(...)" clause from every visible device, keeping any other conditions. With
     * no visible device the clause is "dno in()", which shows nothing.
     */
    @Override
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        // 重置图层的检索条件：行业查询是根据dno的
        SortedMap<Integer, DevInfo> devInfo = sourceLayer.getDevInfo();
        // The source layer's DevInfo map must hold an entry for devNo. If it does not, get returns
        // null and this assignment throws before any filter is rebuilt.
        devInfo.get(devNo).isVisible = flag;

        ArrayList<Integer> devNos = new ArrayList<Integer>();
        // The devices come from a SortedMap, so the rebuilt list is in ascending key order
        // whichever device was toggled.
        for (DevInfo dev : devInfo.values()) {
            if (dev.isVisible) {
                devNos.add(dev.dno);
            }
        }
        StringBuilder builder = new StringBuilder();
        String lyrFilter = sourceLayer.getLayerInfo().getLayerFilter();
        if (lyrFilter == null || lyrFilter.isEmpty()) {
            builder.append("dno in(");
            for (int dno : devNos) {
                builder.append(dno).append(",");
            }
            // Removes the trailing comma only when something was appended. For example [3, 7]
            // gives "dno in(3,7)", while an empty list leaves "dno in(" and becomes "dno in()".
            builder.setLength(builder.length() - (devNos.isEmpty() ? 0 : 1));
            builder.append(")");
        } else if (!lyrFilter.contains("dno in")) {
            // Keeps the existing conditions and appends the device clause. For example "type = 1"
            // becomes "type = 1 and dno in(3,7)".
            builder.append(lyrFilter);
            builder.append(" and ");
            builder.append("dno in(");
            for (int dno : devNos) {
                builder.append(dno).append(",");
            }
            builder.setLength(builder.length() - (devNos.isEmpty() ? 0 : 1));
            builder.append(")");
        } else {
            // Uses the first "(" after "dno in" and the first ")" after that, so the old list must
            // not contain nested parentheses. If either is missing, the builder stays empty and an
            // empty filter string is passed on.
            int begin = lyrFilter.indexOf("(", lyrFilter.indexOf("dno in"));
            int end = lyrFilter.indexOf(")", begin);
            if (begin > 0 && end > 0) {
                String oldDnoList = lyrFilter.substring(begin, end + 1);
                // Worked example: "dno in(1,2) and type = 1" loses "(1,2)", then the bare "dno
                // in", is trimmed to "and type = 1", drops the leading "and ", and ends as "type =
                // 1 and dno in(3,7)".
                lyrFilter = lyrFilter.replace(oldDnoList, "");
                lyrFilter = lyrFilter.replace("and dno in", "");
                lyrFilter = lyrFilter.replace("dno in", "");
                lyrFilter = lyrFilter.trim();
                if (lyrFilter.startsWith("and ")) {
                    lyrFilter = lyrFilter.substring(4).trim();
                }
                if (!lyrFilter.isEmpty()) {
                    builder.append(lyrFilter).append(" and dno in(");
                } else {
                    // No other conditions remain, so the result is just " dno in(...)" with a
                    // leading space.
                    builder.append(" dno in(");
                }
                for (int dno : devNos) {
                    builder.append(dno).append(",");
                }
                builder.setLength(builder.length() - (devNos.isEmpty() ? 0 : 1));
                builder.append(")");
            }
        }
        // The rebuilt filter is applied to the source layer, not to this per-device layer, which
        // keeps its "dno = N" filter.
        sourceLayer.setLayerFilter(builder.toString());
    }

    public List<String> getDevFields() {
        // Passes this layer's dno to the inherited per-device field lookup.
        return super.getDevFields(devNo);
    }

}
