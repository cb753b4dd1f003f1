package com.zenbetia.server.analyse.pipegallery;

/**
 *管廊柱状横断面
 */

public class VsectionOption {
    /**
     * Plain public fields with no defaults. Strings start null and numbers start at zero.
     */
    public  String geometry1;//两线一面
    public  String geometry2;//单线
    public  double width;//管廊宽度
    public  double height;//管廊高度及间距
    public  int bJust;//是否调整间距 1: 调整间距 0:不调整间距
    public  String grpName; //输出图层名称

}
