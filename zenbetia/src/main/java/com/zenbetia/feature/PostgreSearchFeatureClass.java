/*
 * Produces the PostGIS SQL fragments a search-based feature class uses for spatial filters. It
 * maps numeric relation codes to ST_ predicate functions, applies them to the shape field, and
 * turns a geometry into an ST_GeomFromText call with the layer's SRID.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

/*
 * postgre数据库的图层读取类
 */
public class PostgreSearchFeatureClass extends SearchFeatureClass {

    public PostgreSearchFeatureClass(IWorkspace workspace, IECityDb objDb, String sql, String shapeField, int srid, int geometryType, int dim)
            throws EcityException {
        super(workspace, objDb, sql, shapeField, srid, geometryType, dim);
    }

    // 几何的空间关系运算
    // 返回一个表达式
    @Override
    public String getSpatialRelExp(int relation, Geometry geometry, double tolerance) throws EcityException {
        // Codes 2 to 6 choose a specific predicate; any other code, including 1, falls back to
        // ST_Intersects.
        String relationStr = "ST_Intersects";
        if (relation == 2) {
            relationStr = "ST_Contains";
        } else if (relation == 3) {
            relationStr = "ST_Crosses";
        } else if (relation == 4) {
            relationStr = "ST_Overlaps";
        } else if (relation == 5) {
            relationStr = "ST_Touches";
        } else if (relation == 6) {
            relationStr = "ST_Within";
        }
        // The stored shape is the first argument, so ST_Contains tests whether the stored shape
        // contains the given geometry.
        return relationStr + "(" + this.getShapeField() + "," + this.getSqlGeometry(geometry, tolerance) + ")";
    }

    @Override
    public String getSpatialRelExp(int relation, String sqlGeometry) throws EcityException {
        String relationStr = "ST_Intersects";
        if (relation == 2) {
            relationStr = "ST_Contains";
        } else if (relation == 3) {
            relationStr = "ST_Crosses";
        } else if (relation == 4) {
            relationStr = "ST_Overlaps";
        } else if (relation == 5) {
            relationStr = "ST_Touches";
        } else if (relation == 6) {
            relationStr = "ST_Within";
        }
        // sqlGeometry is inserted as given, so it must already be a valid SQL geometry expression.
        return relationStr + "(" + this.getShapeField() + "," + sqlGeometry + ")";
    }

    @Override
    public String getShapeAsText(String shapeFd) {
        return "ST_AsText(" + shapeFd + ")";
    }

    @Override
    public String getSqlGeometry(Geometry geometry, double tolerance) {
        // The text from getStringSqlGeometry is followed by the layer's SRID. For example, SRID
        // 4326 gives "ST_GeomFromText(<text>,4326)".
        String sqlGeometry = "ST_GeomFromText(" + this.getStringSqlGeometry(geometry, tolerance);
        sqlGeometry += ("," + this.getSrid());
        sqlGeometry += ")";
        return sqlGeometry;
    }
}
