/*
 * Contract shared by single feature layers and group layers in the map. It covers layer info,
 * title, editability, visibility, selection, bounds, display scale range, and a flag telling group
 * layers apart.
 */
package com.zenbetia.engine.layer;

import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * In the shown implementations, setVisible also updates the cached layer info, while setVisibleEx
 * changes only the rendered state; the group layer's version of setVisibleEx only hides.
 */
public interface CityLayer {

    /********************************************
     * 图层基本信息
     ***********************************/

    /**
     * 获取图层附加信息
     */
    CityLayerInfo getLayerInfo();

    /**
     * 设置图层附加信息
     */
    void setLayerInfo(CityLayerInfo layerInfo);

    /**
     * 设置图层标题
     */
    void setTitle(String title);

    /**
     * 获取图层标题
     */
    String getTitle();

    /**
     * 获取图层的可编辑状态
     */
    boolean isEditable();

    /**
     * 设置图层的可编辑状态
     */
    void setEditable(boolean value);

    /**
     * 获取图层是否为可见状态
     */
    boolean isVisible();

    /**
     * 设置图层可见状态
     */
    void setVisible(boolean flag);

    /**
     * 设置图层可见状态
     */
    void setVisibleEx(boolean flag);

    /**
     * 获取图层是否为选定状态
     */
    boolean isSelected();

    /**
     * 设置图层的选定状态
     */
    void setSelected(boolean selected);

    /**
     * 获取图层中所有要素的空间范围
     */
    ReferencedEnvelope getBounds();

    /**
     * 设置图层的最小显示比例
     */
    void setMinScale(double MinScale);
    
    /**
     * 获取图层的最小显示比例
     */
    double getMinScale();
    
    /**
     * 设置图层的最大显示比例
     */
    void setMaxScale(double MaxScale);
    
    /**
     * 获取图层的最大显示比例
     */
    double getMaxScale();

    /**
     * 查询是否是分组图层
     */
    boolean isGroupLayer();

}
