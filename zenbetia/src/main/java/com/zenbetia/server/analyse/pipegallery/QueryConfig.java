package com.zenbetia.server.analyse.pipegallery;

/**
 * The constructor sets zero bounds and empty strings, never null, so Cross3D can call trim and
 * split on them without null checks.
 */
final class QueryConfig {
    public QueryConfig()
    {
        bounds= new Envelope4();
        layerList = "";
        firstPipe = "";
        secondPipe = "";
        thirdPipe = "";
    }

    public Envelope4 bounds;
    public String layerList;
    public String firstPipe;
    public String secondPipe;
    public String thirdPipe;
}
