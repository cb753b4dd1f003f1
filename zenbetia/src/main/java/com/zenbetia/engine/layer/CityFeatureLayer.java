/*
 * Wraps a GeoTools feature layer with a CityLayerInfo record. The record caches the layer's title,
 * visibility, editability, scale range, filter text and full extent. Text filters go through
 * setLayerFilter, which stores the string in the layer info and turns it into the layer's Query.
 * The query methods then AND that layer query's filter with filters built from a QueryParam's
 * geometry, where clause and feature ids. Where clauses are first passed through a field-renaming
 * step and then converted by FilterUtilEx. The editing methods act only when the feature source is
 * a FeatureStore, and they report failure through their return values rather than by throwing.
 */
package com.zenbetia.engine.layer;

import com.zenbetia.engine.carto.QueryParam;
import com.zenbetia.engine.carto.SpatialFilterType;
import com.zenbetia.engine.spatialreference.SpatialReferenceManager;
import com.zenbetia.engine.util.CharsetUtil;
import com.zenbetia.engine.util.gt.FilterUtilEx;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.Query;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.text.ecql.ECQL;
import org.geotools.geometry.Envelope2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.styling.Style;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.Id;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.identity.Identifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class CityFeatureLayer extends FeatureLayer implements CityLayer {

    /**
     * Shared factory used by the query methods to combine filters and by generateIdFilter to build
     * feature ids.
     */
    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

    /**
     * setTitle, getTitle, setVisible and the scale accessors use this without a null check, so
     * setLayerInfo must be called before them. isEditable, setEditable, setLayerFilter and
     * getBounds tolerate null.
     */
    private CityLayerInfo layerInfo = null;

    public CityFeatureLayer(FeatureSource featureSource, Style style) {
        super(featureSource, style);
    }

    public CityLayerInfo getLayerInfo() {
        return layerInfo;
    }

    public void setLayerInfo(CityLayerInfo layerInfo) {
        this.layerInfo = layerInfo;
    }

    public void setTitle(String title) {
        super.setTitle(title);
        // getTitle reads back from the layer info, not from the superclass, so the two titles stay
        // in step only through this setter.
        this.layerInfo.setName(title);
    }

    public String getTitle() {
        return this.layerInfo.getName();
    }

    public boolean isEditable() {
        if (this.layerInfo != null) {
            return this.layerInfo.isEditable();
        }
        return false;
    }

    public void setEditable(boolean value) {
        if (this.layerInfo != null) {
            this.layerInfo.setEditable(value);
        }
    }

    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        // 同步更新缓存信息中的状态
        this.layerInfo.setVisible(flag);
    }

    /**
     * Changes only the rendered visibility and leaves the cached flag in the layer info as it was.
     */
    public void setVisibleEx(boolean flag) {
        super.setVisible(flag);
    }

    public void setMinScale(double MinScale) {
        // The scale limits live only in the layer info; nothing here passes them to the GeoTools
        // layer.
        this.layerInfo.setMinScale(MinScale);
    }

    public double getMinScale() {
        return this.layerInfo.getMinScale();
    }

    public void setMaxScale(double MaxScale) {
        this.layerInfo.setMaxScale(MaxScale);
    }

    public double getMaxScale() {
        return this.layerInfo.getMaxScale();
    }

    @Override
    public boolean isGroupLayer() {
        return false;
    }

    public void setLayerFilter(String lyrFilter) {
        // 更新缓存信息
        if (this.layerInfo != null) {
            // The raw text is cached before it is converted, so the layer info keeps the string
            // even if conversion later throws IllegalArgumentException.
            this.layerInfo.setLayerFilter(lyrFilter);
        }
        // 应用过滤条件
        if (lyrFilter == null || lyrFilter.isEmpty()) {
            // A null or empty filter clears the restriction by going back to Query.ALL.
            this.setQuery(Query.ALL);
        } else {
            Filter filter = generateAttributesFilterEx(lyrFilter);
            Query query = new Query();
            query.setFilter(filter);
            this.setQuery(query);
        }
    }

    public Filter generateAttributesFilterEx(String where) {
        // 关键字过滤
        if (where != null && !"".equals(where) && !"1=1".equals(where.trim())) {
            QueryParam queryParam = new QueryParam();
            queryParam.setWhere(where);
            return generateAttributesFilterEx(queryParam);
        }

        return null;
    }

    public String getWkid() {
        CoordinateReferenceSystem crs = this.featureSource.getSchema().getCoordinateReferenceSystem();

        String wkid = null;
        // The WKID stays null if the CRS cannot be mapped.
        try {
            wkid = SpatialReferenceManager.crsToWkid(crs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wkid;
    }

    @Override
    public ReferencedEnvelope getBounds() {
        ReferencedEnvelope envelope = null;
        // A cached full extent takes precedence. Only its corner values are stored, so the CRS is
        // taken again from the current schema.
        if (this.layerInfo != null && this.layerInfo.getFullExtent() != null) {
            Envelope extent = this.layerInfo.getFullExtent();
            double minx = extent.getMinX();
            double miny = extent.getMinY();
            double maxx = extent.getMaxX();
            double maxy = extent.getMaxY();
            CoordinateReferenceSystem crs = this.featureSource.getSchema().getCoordinateReferenceSystem();
            envelope = new ReferencedEnvelope(minx, maxx, miny, maxy, crs);
        } else {
            // On the first call without a cache, the computed bounds are stored in the layer info.
            // Later calls then return that cached extent instead of recomputing it.
            envelope = super.getBounds();
            if (this.layerInfo != null) {
                double minx = envelope.getMinX();
                double miny = envelope.getMinY();
                double maxx = envelope.getMaxX();
                double maxy = envelope.getMaxY();
                this.layerInfo.setFullExtent(new Envelope(minx, maxx, miny, maxy));
            }
        }
        return envelope;
    }

    /**
     * 获取此图层要素类属性表的元数据信息。
     * 
     * @return 类型：FeatureType。此图层要素类属性表的元数据信息。
     */
    public FeatureType getFeatureType() {
        return this.getFeatureSource().getSchema();
    }

    @Override
    public void setQuery(org.geotools.data.Query query) {
        if (query == null) {
            throw new NullPointerException("must provide a Query. Do you mean Query.ALL?");
        }
        // Stores a copy, so later changes to the caller's Query object do not change the layer's
        // filter. A null query is rejected above.
        super.setQuery(new Query(query));
    }

    /**
     * 生成空间几何关系过滤器。
     * 
     * @param geometryPropertyName
     *            几何属性字段名。
     * @param queryParam
     *            空间关系参数。
     * @return 类型：Filter。空间几何关系过滤器。
     */
    protected Filter generateGeometryFilter(String geometryPropertyName, QueryParam queryParam) {

        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

        // Stays null when the QueryParam has no geometry, or when its type matches none of the
        // branches below. A geometry with a null spatial filter type makes the equals call throw.
        Filter geometryFilter = null;
        Geometry geometry = queryParam.getGeometry();
        SpatialFilterType sfType = queryParam.getSpatialFilterType();
        if (geometry != null) {
            PropertyName property = ff.property(geometryPropertyName);
            if (sfType.equals(SpatialFilterType.BBOX)) {
                Envelope env = geometry.getEnvelopeInternal();
                CoordinateReferenceSystem targetCRS = null;
                try {
                    // The geometry's SRID is used as the WKID for the box CRS. If the lookup
                    // throws, the box is built with a null CRS.
                    targetCRS = SpatialReferenceManager.wkidToCRS(String.valueOf(geometry.getSRID()), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Envelope2D takes origin plus size. For example, an envelope from (10, 20) to
                // (15, 30) gives origin (10, 20), width 5 and height 10.
                geometryFilter = ff.bbox(property,
                        new Envelope2D(targetCRS, env.getMinX(), env.getMinY(), env.getWidth(), env.getHeight()));
            } else if (sfType.equals(SpatialFilterType.BEYOND)) {
                // BEYOND and DWITHIN use a fixed distance of 0.5 in metres.
                geometryFilter = ff.beyond(ff.literal(geometry), property, 0.5, "m");
            } else if (sfType.equals(SpatialFilterType.CONTAINS)) {
                // The query geometry is the first operand, so CONTAINS keeps features that lie
                // inside the query geometry, and WITHIN below keeps features that enclose it.
                geometryFilter = ff.contains(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.CROSSES)) {
                geometryFilter = ff.crosses(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.DISJOINT)) {
                geometryFilter = ff.disjoint(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.DWITHIN)) {
                geometryFilter = ff.dwithin(ff.literal(geometry), property, 0.5, "m");
            } else if (sfType.equals(SpatialFilterType.EQUALS)) {
                geometryFilter = ff.equal(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.INTERSECTS)) {
                geometryFilter = ff.intersects(property, ff.literal(geometry));
            } else if (sfType.equals(SpatialFilterType.INTERSECTS_ENVELOPE)) {
                // Tests against the query geometry's bounding envelope instead of its exact shape.
                geometryFilter = ff.intersects(ff.literal(geometry.getEnvelope()), property);
            } else if (sfType.equals(SpatialFilterType.INTERSECTS_INDEX)) {
                // Builds the same predicate as a plain intersects with the operands swapped.
                geometryFilter = ff.intersects(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.OVERLAPS)) {
                geometryFilter = ff.overlaps(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.TOUCHES)) {
                geometryFilter = ff.touches(ff.literal(geometry), property);
            } else if (sfType.equals(SpatialFilterType.WITHIN)) {
                geometryFilter = ff.within(ff.literal(geometry), property);
            }
        }

        return geometryFilter;
    }

    /**
     * 解析where子句过滤器。
     * 
     * @param queryParam
     *            空间过滤器参数。
     * @return 类型：Filter。where子句过滤器。
     */
    private static Filter parseWhereFilter(QueryParam queryParam) {
        Filter filter = null;

        // Plain ECQL with no field renaming; delete uses this path. Blank or "1=1" gives null, and
        // any parse error is rethrown as IllegalArgumentException.
        String where = queryParam.getWhere();
        if (where != null && !"".equals(where.trim()) && !"1=1".equals(where.trim())) {
            try {
                filter = ECQL.toFilter(where);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        return filter;
    }

    /**
     * 解决字符编码问题。
     * 
     * @param queryParam
     *            查询参数。
     * @return 类型：Filter。属性查询过滤器。
     */
    protected Filter generateAttributesFilterEx(QueryParam queryParam) {
        Filter filter = null;
        String whereClause = queryParam.getWhere();// 属性查询条件。此查询规则类似于标准的SQL查询。
        if (whereClause != null && !"".equals(whereClause) && !"1=1".equals(whereClause.trim())) {
            int index = 0;
            HashMap<String, String> mapHZField = new HashMap<String, String>();
            // The renaming pass runs only when CharsetUtil.haveGB2312 reports true for the whole
            // clause. It runs again for each field name below.
            if (CharsetUtil.haveGB2312(whereClause)) {
                // 判断是否包含空间字段
                String geoFieldName = this.featureSource.getSchema().getGeometryDescriptor().getLocalName();

                // 遍历所有的字段，判断是否包含中文字段
                Collection<PropertyDescriptor> descriptors = this.featureSource.getSchema().getDescriptors();
                Iterator<PropertyDescriptor> iterator = descriptors.iterator();
                while (iterator.hasNext()) {
                    PropertyDescriptor descriptor = iterator.next();
                    String fieldName = descriptor.getName().getLocalPart();

                    // Skips the geometry field. The contains test is a quick pre-check, and the
                    // regex below then does the exact whole-name match.
                    if (!geoFieldName.equals(fieldName) && whereClause.contains(fieldName)
                            && CharsetUtil.haveGB2312(fieldName)) {
                        // 生成GeoServer Filter可以识别的字符串
                        String geoFieldNoGB2312 = String.format("CityServer%d", index++);
                        mapHZField.put(geoFieldNoGB2312, fieldName);

                        // 将中文字段名替换为GeoServer可识别字段名
                        whereClause = whereClause.replaceAll("(?<![\\p{L}\\p{N}_])" + Pattern.quote(fieldName)
                                + "(?![\\p{L}\\p{N}_])", geoFieldNoGB2312);
                    }
                }

                // The caller's QueryParam is changed only when at least one field was renamed.
                // After that, its where clause holds the placeholder text.
                if (mapHZField.size() > 0) {
                    queryParam.setWhere(whereClause);
                    queryParam.setMapHZField(mapHZField);
                }
            }

            try {
                // Any conversion error is rethrown as IllegalArgumentException.
                filter = FilterUtilEx.whereclauseToFilter(queryParam);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return filter;
    }

    /**
     * 生成查询要素id的过滤器。
     * 
     * @param featureTypeName
     *            要素类名。
     * @param ids
     *            要素id数组。
     * @return 类型：Filter。查询要素id的过滤器。
     */
    private Filter generateIdFilter(String featureTypeName, String[] ids) {
        Filter idFilter = null;
        if (ids != null && ids.length > 0) {
            Set<Identifier> fids = new HashSet<Identifier>();
            // Each id is prefixed with the type name, for example type "roads" and id "12" give
            // "roads.12". The set drops repeated ids. A null or empty array gives null, meaning no
            // id restriction.
            for (String id : ids) {
                fids.add(filterFactory.featureId(
                        new StringBuilder(String.valueOf(featureTypeName)).append(".").append(id).toString()));
            }
            idFilter = filterFactory.id(fids);
        }

        return idFilter;
    }

    public FeatureCollection<? extends FeatureType, ? extends Feature> query(QueryParam queryParam) throws Exception {
        if (this.featureSource == null) {
            return null;
        }

        List<Filter> filters = new ArrayList<Filter>();
        String geometryFieldName = this.featureSource.getSchema().getGeometryDescriptor().getLocalName();
        Filter geometryFilter = generateGeometryFilter(geometryFieldName, queryParam);
        // This call may rewrite queryParam's where clause in place; see
        // generateAttributesFilterEx.
        Filter attrFilter = generateAttributesFilterEx(queryParam);
        // The layer's own query, normally set through setLayerFilter, is added so that results
        // respect the layer filter.
        org.geotools.data.Query q = super.getQuery();
        if (geometryFilter != null) {
            filters.add(geometryFilter);
        }
        if (attrFilter != null) {
            filters.add(attrFilter);
        }
        // An INCLUDE filter is left out because it would not narrow the result.
        if (q != null && q.getFilter() != null && !q.getFilter().equals(Filter.INCLUDE)) {
            filters.add(q.getFilter());
        }

        And filter = filterFactory.and(filters);
        Query query = new Query();
        query.setFilter(filter);

        // Step：判断是否指定要素字段信息
        if (queryParam.getProperties() != null) {
            // When property names are given, only those attributes are returned.
            query.setPropertyNames(queryParam.getProperties());
        }

        return this.featureSource.getFeatures(query);
    }

    public FeatureCollection<? extends FeatureType, ? extends Feature> query(QueryParam queryParam, String[] fids)
            throws Exception {
        if (this.featureSource == null) {
            return null;
        }

        String geometryFieldName = this.featureSource.getSchema().getGeometryDescriptor().getLocalName();
        Filter geometryFilter = generateGeometryFilter(geometryFieldName, queryParam);
        Filter attrFilter = generateAttributesFilterEx(queryParam);
        // 获取图层的过滤条件
        org.geotools.data.Query q = super.getQuery();

        // Same combination as query(QueryParam), plus an id restriction when fids is non-empty.
        Filter fidsFilter = generateIdFilter(this.featureSource.getSchema().getName().getLocalPart(), fids);

        List<Filter> filters = new ArrayList<Filter>();
        if (geometryFilter != null)
            filters.add(geometryFilter);
        if (attrFilter != null)
            filters.add(attrFilter);
        if (fidsFilter != null)
            filters.add(fidsFilter);
        if (q != null && q.getFilter() != null && !q.getFilter().equals(Filter.INCLUDE)) {
            filters.add(q.getFilter());
        }

        And filter = filterFactory.and(filters);
        Query query = new Query();
        query.setFilter(filter);

        // Step：判断是否指定要素字段信息
        if (queryParam.getProperties() != null) {
            query.setPropertyNames(queryParam.getProperties());
        }

        return this.featureSource.getFeatures(query);
    }

    public FeatureCollection<? extends FeatureType, ? extends Feature> query(String[] fids) throws Exception {
        if (this.featureSource == null) {
            return null;
        }

        // Only ids and the layer filter are combined. The filter is passed straight to
        // getFeatures, so all attributes are returned.
        Filter fidsFilter = generateIdFilter(this.featureSource.getSchema().getName().getLocalPart(), fids);

        // 获取图层的过滤条件
        org.geotools.data.Query q = super.getQuery();

        List<Filter> filters = new ArrayList<Filter>();
        if (fidsFilter != null)
            filters.add(fidsFilter);
        if (q != null && q.getFilter() != null && !q.getFilter().equals(Filter.INCLUDE)) {
            filters.add(q.getFilter());
        }
        And filter = filterFactory.and(filters);

        return this.featureSource.getFeatures(filter);
    }

    public int queryCount(QueryParam queryParam, String[] fids) throws Exception {
        if (this.featureSource == null) {
            return 0;
        }

        String geometryFieldName = this.featureSource.getSchema().getGeometryDescriptor().getLocalName();
        Filter geometryFilter = generateGeometryFilter(geometryFieldName, queryParam);
        Filter attrFilter = null;
        // An exact "1=1" skips attribute filtering here; generateAttributesFilterEx also treats a
        // trimmed "1=1" as no filter.
        if (!"1=1".equals(queryParam.getWhere())) {
            attrFilter = generateAttributesFilterEx(queryParam);
        }
        Filter fidsFilter = generateIdFilter(this.featureSource.getSchema().getName().getLocalPart(), fids);

        // 获取图层的过滤条件
        org.geotools.data.Query q = super.getQuery();

        List<Filter> filters = new ArrayList<Filter>();
        if (geometryFilter != null)
            filters.add(geometryFilter);
        if (attrFilter != null)
            filters.add(attrFilter);
        if (fidsFilter != null)
            filters.add(fidsFilter);
        if (q != null && q.getFilter() != null && !q.getFilter().equals(Filter.INCLUDE)) {
            filters.add(q.getFilter());
        }
        And filter = filterFactory.and(filters);
        Query query = new Query();
        query.setFilter(filter);

        // FeatureSource.getCount may return -1 when the store cannot count cheaply, so callers
        // should not treat the result as an exact size.
        return this.featureSource.getCount(query);
    }

    public List<FeatureId> add(FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection) {
        // Stays null when the input or source is missing, when the source is not a FeatureStore,
        // or when addFeatures throws. Otherwise it holds the ids assigned by the store.
        List<FeatureId> fids = null;

        // 判断输入要素集合是否为空
        if (featureCollection == null || this.featureSource == null) {
            // 输入要素集合为空
            return fids;
        }

        // 判断图层是否支持编辑
        if (!(this.featureSource instanceof FeatureStore<?, ?>)) {
            // 图层不支持编辑
            return fids;
        }

        FeatureStore<SimpleFeatureType, SimpleFeature> store = (FeatureStore<SimpleFeatureType, SimpleFeature>) this.featureSource;
        try {

            fids = store.addFeatures(featureCollection);
        } catch (Exception ex) {
            // 添加要素集合失败

        }

        return fids;
    }

    public HashMap<FeatureId, Boolean> update(FeatureCollection<SimpleFeatureType, SimpleFeature> simpleFeatures) {
        // Maps each feature id to whether its update succeeded. It is empty when nothing could be
        // attempted.
        HashMap<FeatureId, Boolean> fidsStatus = new HashMap<FeatureId, Boolean>();

        // Step1：判断输入要素集合是否为空
        if (simpleFeatures == null || this.featureSource == null) {
            // 输入要素集合为空
            return fidsStatus;
        }

        // Step2：判断图层是否支持编辑
        if (!(this.featureSource instanceof FeatureStore<?, ?>)) {
            // 图层不支持编辑
            return fidsStatus;
        }
        FeatureStore<SimpleFeatureType, SimpleFeature> store = (FeatureStore<SimpleFeatureType, SimpleFeature>) this.featureSource;
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
        FeatureIterator<SimpleFeature> featureIt = simpleFeatures.features();

        try {
            // Step3：循环更新要素
            while (featureIt.hasNext()) {
                SimpleFeature simpleFeature = featureIt.next();
                FeatureId fid = simpleFeature.getIdentifier();

                // A failure on one feature is recorded as false and the loop carries on with the
                // next.
                try {
                    // Step3.1：更新要素
                    // fids：要更新的要素的fid。
                    Set<Identifier> fids = new HashSet<Identifier>();
                    fids.add(fid);
                    Id fidsFilter = ff.id(fids);
                    List<AttributeDescriptor> descriptors = simpleFeature.getFeatureType().getAttributeDescriptors();
                    // Names and values line up by index, because both come from the same feature
                    // in its type's attribute order.
                    Name[] names = new Name[descriptors.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = descriptors.get(i).getName();
                    }
                    // Writes every attribute of the feature onto the stored feature with the same
                    // id.
                    store.modifyFeatures(names, simpleFeature.getAttributes().toArray(), fidsFilter);

                    // Step3.2：更新成功，返回true
                    fidsStatus.put(fid, true);
                } catch (Exception e) {
                    // 更新失败，返回false
                    fidsStatus.put(fid, false);
                }

            }
        } finally {
            // The iterator is closed even if the loop is left by an exception.
            featureIt.close();
        }

        return fidsStatus;
    }

    /**
     * Builds its filter from the geometry and a plain ECQL where clause. The layer's own query
     * filter is not applied. With neither a geometry nor a where clause nothing is removed and
     * false is returned. Returns true only if removeFeatures did not throw. Exceptions are
     * swallowed and give false.
     */
    public boolean delete(QueryParam queryParam) throws Exception {
        boolean deleted = false;

        // Step1：判断输入参数是否为空
        if (queryParam == null || this.featureSource == null) {
            // 输入参数为空
            return deleted;
        }

        // Step2：判断图层是否支持编辑
        if (!(this.featureSource instanceof FeatureStore<?, ?>)) {
            // 图层不支持编辑
            return deleted;
        }
        FeatureStore<SimpleFeatureType, SimpleFeature> store = (FeatureStore<SimpleFeatureType, SimpleFeature>) this.featureSource;

        try {
            // Step3：生成过滤条件
            String geometryFieldName = this.featureSource.getSchema().getGeometryDescriptor().getLocalName();
            Filter geometryFilter = generateGeometryFilter(geometryFieldName, queryParam);
            // Uses plain ECQL parsing, so field names are not rewritten on this path, unlike in
            // the query methods.
            Filter attrFilter = parseWhereFilter(queryParam);
            Filter filter = null;
            // Geometry and where filters are used alone when only one exists, and are joined with
            // AND when both exist.
            if (geometryFilter != null && attrFilter == null) {
                filter = geometryFilter;
            } else if (geometryFilter == null && attrFilter != null) {
                filter = attrFilter;
            } else if (geometryFilter != null && attrFilter != null) {
                filter = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints()).and(geometryFilter,
                        attrFilter);
            } else if (queryParam.getWhere() == null || queryParam.getWhere().trim().isEmpty()) {
                // 既无几何也无条件时不删除
                return deleted;
            }

            // Step4：删除数据
            store.removeFeatures(filter);
            // Set only after removeFeatures returns; a thrown exception is swallowed and false is
            // returned.
            deleted = true;
        } catch (Exception ex) {
            // 删除数据失败
        }

        return deleted;
    }

    public boolean delete(String[] fids) throws Exception {
        boolean deleted = false;

        // Step1：判断输入参数是否为空
        if (fids == null || this.featureSource == null) {
            // 输入参数为空
            return deleted;
        }

        // Step2：判断图层是否支持编辑
        if (!(this.featureSource instanceof FeatureStore<?, ?>)) {
            // 图层不支持编辑
            return deleted;
        }

        try {
            // Step3：生成过滤条件
            FeatureStore<SimpleFeatureType, SimpleFeature> store = (FeatureStore<SimpleFeatureType, SimpleFeature>) this.featureSource;
            // Ids get the type-name prefix from generateIdFilter. The layer's own query filter is
            // not applied.
            Filter fidsFilter = generateIdFilter(this.featureSource.getSchema().getName().getLocalPart(), fids);

            // Step4：删除数据
            store.removeFeatures(fidsFilter);
            deleted = true;
        } catch (Exception ex) {
            // 删除数据失败
        }

        return deleted;
    }

}
