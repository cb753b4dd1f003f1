package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.feature.Feature;

/**
 * The constructor creates a fresh anchor so it is never null at start, while feature and tag start
 * null.
 */
final class FeatureRef {
    public FeatureRef()
    {
        anchor=new AnchorPoint();
    }

    public Feature feature;
    public AnchorPoint anchor;
    String tag;
    public int flag;
}
