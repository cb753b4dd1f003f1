/*
 * Mutable holder of contour-analysis settings, exposed as public fields with defaults: source
 * layer, value field, feature class and filter, IDW parameters, a tracing step, explicit line
 * values, clip settings, extent and output layer fields.
 */
package com.zenbetia.tools.spatial.contour.define;

import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;

import java.util.ArrayList;
import java.util.List;

public class ContourAnalyseOption {
    public String layerName = "";
    public String valueField = "";

    public IFeatureClass featureClass = null;

    public QueryFilter filter = null;

    public boolean bSaveIdwPoint = false;
    /**
     * The default of 2 equals the default areaPointNum in IDW.
     */
    public int idw_pointNumber = 2;
    public double idw_wgLength = 10;
    public double idw_radius = 10;

    public double trace_stepValue = 1.5;

    public double[] lineValues = null;
    public int InterpolateType = 1;
    public List<Double> radiusList = new ArrayList<Double>();

    public String clipLayerName = "";
    public String clipWhere = "";

    public Envelope extent = null;

    public String outLayerName = "";
    public List<String> outFields = new ArrayList<String>();
    public List<Object> outFieldValues = new ArrayList<Object>();
    /* 执行分析前需要删除的值 */
    public String deleteOldWhere = "";

    public ContourAnalyseOption() {

    }
}
