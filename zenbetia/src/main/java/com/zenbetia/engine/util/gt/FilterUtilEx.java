/*
 * Turns a query's where clause into a GeoTools filter and renames the attributes it refers to.
 * whereclauseToFilter tries CQL first, falls back to ECQL, and returns Filter.EXCLUDE if both
 * fail. It then passes the parsed filter and the query's field-name map to
 * replaceFilterProperties. That method walks Not, Or and And nodes down to comparisons, where
 * replaceExpressionProperty swaps each attribute name found as a map key for its mapped value. The
 * parsed filter is changed in place rather than copied.
 */
package com.zenbetia.engine.util.gt;

import com.zenbetia.engine.carto.QueryParam;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.geotools.filter.AndImpl;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.CompareFilterImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.NotImpl;
import org.geotools.filter.OrImpl;
import org.geotools.filter.text.cql2.CQL;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public class FilterUtilEx {


    public static Filter whereclauseToFilter(QueryParam param) {
        String whereClause = param.getWhere();
        Filter filter = null;
        // ECQL is tried only after CQL throws; Filter.EXCLUDE matches nothing, so a clause neither
        // parser accepts selects no features.
        try {
            filter = CQL.toFilter(whereClause);
        } catch (Exception e) {
            try {
                filter = ECQL.toFilter(whereClause);
            } catch (CQLException e1) {
                e1.printStackTrace();
                return Filter.EXCLUDE;
            }
        }
        // If renaming throws, the error is printed and the filter is returned with whatever names
        // were already replaced.
        try {
            replaceFilterProperties(filter, param.getMapHZField());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * 根据传参替换filter内的property name的内容
     *
     * @throws UnsupportedEncodingException
     */
    private static void replaceFilterProperties(Filter filter, HashMap<String, String> hzField) throws UnsupportedEncodingException {
        // A Not of any depth is stripped before inspection, so "NOT NAME = 'x'" renames NAME just
        // as the bare comparison would.
        while (filter instanceof NotImpl)
            filter = ((NotImpl) filter).getFilter();

        if (filter instanceof OrImpl) {
            Iterator orFilter = ((OrImpl) filter).getFilterIterator();
            while (orFilter.hasNext())
                replaceFilterProperties((Filter) orFilter.next(),hzField);
        } else if (filter instanceof AndImpl) {
            Iterator andFilter = ((AndImpl) filter).getFilterIterator();
            while (andFilter.hasNext())
                replaceFilterProperties((Filter) andFilter.next(),hzField);
        } else if (filter instanceof LikeFilterImpl) {
            // For Like only the matched expression is renamed; the pattern is a plain string and
            // is left alone.
            LikeFilterImpl likeFilter = (LikeFilterImpl) filter;
            Expression expression = likeFilter.getExpression();
           replaceExpressionProperty(expression, hzField);
        } else if (filter instanceof IsEqualsToImpl) {
            IsEqualsToImpl ch = (IsEqualsToImpl) filter;
            replaceExpressionProperty(ch.getExpression1(),hzField);
            replaceExpressionProperty(ch.getExpression2(),hzField);
        } else if (filter instanceof IsNotEqualToImpl) {
            IsNotEqualToImpl ch = (IsNotEqualToImpl) filter;
            replaceExpressionProperty(ch.getExpression1(),hzField);
            replaceExpressionProperty(ch.getExpression2(),hzField);
        }else if(filter instanceof IsGreaterThanImpl){
            IsGreaterThanImpl ch = (IsGreaterThanImpl) filter;
            replaceExpressionProperty(ch.getExpression1(),hzField);
            replaceExpressionProperty(ch.getExpression2(),hzField);
        }else if(filter instanceof CompareFilterImpl){
            CompareFilterImpl ch = (CompareFilterImpl) filter;
            replaceExpressionProperty(ch.getExpression1(),hzField);
            replaceExpressionProperty(ch.getExpression2(),hzField);
        }
    }

    /**
     * Only attribute references are renamed; literals and other expressions are left as they are,
     * and a null or empty map writes the name back unchanged.
     */
    private static void replaceExpressionProperty(Expression expression, HashMap<String, String> hzField) throws UnsupportedEncodingException {
         if (expression instanceof AttributeExpressionImpl) {
            AttributeExpressionImpl exp = (AttributeExpressionImpl) expression;
            String propertyName = exp.getPropertyName();
            if(hzField==null||hzField.isEmpty()){
                exp.setPropertyName(propertyName);
            }else{
                Set<Map.Entry<String,String>> set = hzField.entrySet();
                // Keys are compared exactly and case-sensitively, so with the map {"NAME":
                // "name_cn"}, "NAME = 'x'" becomes "name_cn = 'x'" while "name = 'x'" stays as it
                // is.
                for(Map.Entry<String,String> entry:set){
                    if(entry.getKey().equals(propertyName)){
                        propertyName = entry.getValue();
                        break;
                    }
                }
                exp.setPropertyName(propertyName);
            }
        }
    }

}
