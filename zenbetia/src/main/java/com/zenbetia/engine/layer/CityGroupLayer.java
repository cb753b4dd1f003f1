/*
 * A group layer that draws nothing itself but keeps a list of child CityLayers and passes settings
 * down to them. Its title, visibility, editability and scale range are kept in its own
 * CityLayerInfo. A title change, a hide or a scale change is also written into every child's layer
 * info. Its extent is reported only through getMaxBounds, which unions the children's bounds;
 * getBounds returns null.
 */
package com.zenbetia.engine.layer;

import java.util.ArrayList;
import java.util.List;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.Layer;

public class CityGroupLayer extends Layer implements CityLayer {

    /**
     * getChildLayer returns this list itself, so callers fill it directly. getMaxBounds casts each
     * entry to Layer, so children must be Layer subclasses.
     */
    private List<CityLayer> childLayers = new ArrayList<>();

    private CityLayerInfo layerInfo = null;

    /**
     * 返回false表示不支持
     */
    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * 返回空表示不支持
     */
    @Override
    public ReferencedEnvelope getBounds() {
        return null;
    }

    /**
     * 获得专以包含所有图层的MBR
     */
    public ReferencedEnvelope getMaxBounds() {
        ReferencedEnvelope fullExtent = null;
        // Null is returned when there are no children, and also when no child reports bounds.
        if (this.childLayers == null || this.childLayers.size() <= 0) {
            return null;
        }

        try {
            for (CityLayer layer : childLayers) {
                Layer lyr = (Layer) layer;
                if (lyr != null) {
                    ReferencedEnvelope layerExtent = lyr.getBounds();
                    if (layerExtent != null) {
                        if (fullExtent == null) {
                            fullExtent = layerExtent;
                        } else {
                            try {
                                // expandToInclude can throw when the envelopes' CRSs differ. The
                                // fallback merges raw coordinates and keeps the accumulated CRS.
                                // For example, (0,0)-(10,10) merged with (5,-2)-(12,8) gives
                                // (0,-2)-(12,10).
                                fullExtent.expandToInclude(layerExtent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                double minx = fullExtent.getMinX();
                                double miny = fullExtent.getMinY();
                                double maxx = fullExtent.getMaxX();
                                double maxy = fullExtent.getMaxY();

                                if (fullExtent.getMinX() > layerExtent.getMinX()) {
                                    minx = layerExtent.getMinX();
                                }
                                if (fullExtent.getMaxX() < layerExtent.getMaxX()) {
                                    maxx = layerExtent.getMaxX();
                                }
                                if (fullExtent.getMinY() > layerExtent.getMinY()) {
                                    miny = layerExtent.getMinY();
                                }
                                if (fullExtent.getMaxY() < layerExtent.getMaxY()) {
                                    maxy = layerExtent.getMaxY();
                                }

                                fullExtent = new ReferencedEnvelope(minx, maxx, miny, maxy,
                                        fullExtent.getCoordinateReferenceSystem());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An error here ends the loop early, and the extent gathered so far is returned.
            ex.printStackTrace();
        }
        return fullExtent;
    }

    public List<CityLayer> getChildLayer() {
        return this.childLayers;
    }

    @Override
    public boolean isGroupLayer() {
        return true;
    }

    public CityLayerInfo getLayerInfo() {
        return layerInfo;
    }

    public void setLayerInfo(CityLayerInfo layerInfo) {
        this.layerInfo = layerInfo;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Besides renaming, this records the new title as the parent name in each child's layer
        // info. The group and every child must have layer info set.
        this.layerInfo.setName(title);
        for (CityLayer lyr : this.childLayers) {
            CityLayerInfo lyrInfo = lyr.getLayerInfo();
            lyrInfo.setFatherLayer(title);
        }
    }

    @Override
    public String getTitle() {
        return this.layerInfo.getName();
    }

    @Override
    public boolean isEditable() {
        if (this.layerInfo != null) {
            return this.layerInfo.isEditable();
        }
        return false;
    }

    @Override
    public void setEditable(boolean value) {
        if (this.layerInfo != null) {
            this.layerInfo.setEditable(value);
        }
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        // 同步更新缓存信息中的状态
        this.layerInfo.setVisible(flag);

        // Hiding clears the visible flag in each child's layer info but does not hide the child
        // layers themselves. Showing leaves the children unchanged.
        if (!flag) {
            for (CityLayer lyr : this.childLayers) {
                CityLayerInfo lyrInfo = lyr.getLayerInfo();
                lyrInfo.setVisible(flag);
            }
        }
    }

    @Override
    public void setVisibleEx(boolean flag) {
        // Only hiding has an effect; a call with true is ignored.
        if (!flag) {
            super.setVisible(flag);
        }
    }

    @Override
    public void setMinScale(double MinScale) {
        this.layerInfo.setMinScale(MinScale);
        // The group's scale range is copied into every child's layer info, replacing any
        // child-specific value.
        for (CityLayer lyr : this.childLayers) {
            CityLayerInfo lyrInfo = lyr.getLayerInfo();
            lyrInfo.setMinScale(MinScale);
        }
    }

    @Override
    public double getMinScale() {
        return this.layerInfo.getMinScale();
    }

    @Override
    public void setMaxScale(double MaxScale) {
        // Same propagation as setMinScale, applied to the maximum.
        this.layerInfo.setMaxScale(MaxScale);
        for (CityLayer lyr : this.childLayers) {
            CityLayerInfo lyrInfo = lyr.getLayerInfo();
            lyrInfo.setMaxScale(MaxScale);
        }
    }

    @Override
    public double getMaxScale() {
        return this.layerInfo.getMaxScale();
    }

}
