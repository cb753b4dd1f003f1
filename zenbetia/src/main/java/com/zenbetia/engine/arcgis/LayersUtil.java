/*
 * Parses a layer selection string of the form "mode:id,id,..." into an IdentifyType and a list of
 * layer ids. The text before the first colon picks the mode, and the text after it is split on
 * commas into integers.
 */
package com.zenbetia.engine.arcgis;

import com.zenbetia.engine.carto.IdentifyType;

import java.util.ArrayList;

public final class LayersUtil {
    /** 标识几何获取的数据来源 */
    public static IdentifyType parseLayers_identify(String sLayers, ArrayList<Integer> identifyLayerIds) {
        // A null or empty string means TOP with no ids.
        if (sLayers == null || "".equals(sLayers)) {
            return IdentifyType.TOP;
        }

        // An unrecognised mode word, such as "foo:1", falls back to VISIBLE.
        IdentifyType flag = IdentifyType.VISIBLE; // visible

        int colonIndex = sLayers.indexOf(":");
        String sIdentifyType;
        if (colonIndex >= 0) {
            sIdentifyType = sLayers.substring(0, colonIndex).trim()
                    .toLowerCase();
        } else {
            sIdentifyType = sLayers.trim().toLowerCase();
        }

        if (sIdentifyType.equals("all")) {
            flag = IdentifyType.ALL;
        } else if (sIdentifyType.equals("visible")) {
            flag = IdentifyType.VISIBLE;
        } else if (sIdentifyType.equals("top")) {
            flag = IdentifyType.TOP;
        }

        // 去掉identify
        if (colonIndex <= 0) {
            return flag;
        }

        String sLayerIds = sLayers.substring(colonIndex + 1);
        String[] ss1 = sLayerIds.split(",");
        int ls = ss1.length;
        if(ls > 0 && identifyLayerIds == null)
        {
            identifyLayerIds = new ArrayList<Integer>();
        }

        // Example: "top:3,5" gives TOP and adds 3 then 5; an id with spaces or non-digits makes
        // parseInt throw NumberFormatException.
        for (int i = 0; i < ls; i++) {
            identifyLayerIds.add( Integer.parseInt(ss1[i]));
        }

        return flag;
    }
}
