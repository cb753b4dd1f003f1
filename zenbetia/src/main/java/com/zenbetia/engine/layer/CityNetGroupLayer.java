package com.zenbetia.engine.layer;

/**
 * 网络组图层类。
 */
public class CityNetGroupLayer extends CityGroupLayer {


}
