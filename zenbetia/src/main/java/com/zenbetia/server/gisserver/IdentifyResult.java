package com.zenbetia.server.gisserver;

import com.zenbetia.feature.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Features found in one layer (EcityGisServer.find).
 */
public class IdentifyResult {
	public int layerid;
	public List<Feature> features = new ArrayList<Feature>();
}
