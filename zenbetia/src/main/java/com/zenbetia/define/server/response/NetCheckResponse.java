/*
 * Holds pipe network check results. results lists CheckInfo records, and each record ties one
 * feature to an error category and a message. The feature is described by its network name, layer
 * id, the dno and objectId ids, a type value, attributes and geometry. enumErrorType is a free
 * string that can hold one of the code strings in EnumErrorType. This class has no JAXB
 * annotations, unlike most responses here.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

// 管网拓扑查询结果数据
public class NetCheckResponse {
    /**
     * Codes are static, non-final String fields, not an enum. They are shared by the whole
     * process, any code can reassign them, and matching a CheckInfo against them needs equals on
     * the text. Matching is case-sensitive: stDeep and edDeep start in lowercase, unlike the other
     * codes.
     */
    public static class EnumErrorType {
        public static  String ErrorTypeTopo                      = "Topo";
        public static  String ErrorType3WayConnectDegree         = "3WayConnectDegree";
        public static  String ErrorType4WayConnectDegree         = "4WayConnectDegree";
        public static  String ErrorTypeVarMaterialConnectDegree  = "VarMaterialConnectDegree";
        public static  String ErrorTypeVarDiameterConnectDegree  = "VarDiameterConnectDegree";
        public static  String ErrorTypeVarMaterialForEqualMaterial = "VarMaterialForEqualMaterial";
        public static  String ErrorTypeOtherPointForVarMaterial    = "OtherPointForVarMaterial";
        public static  String ErrorTypeVarDiameterForEqualDiameter = "VarDiameterForEqualDiameter";
        public static  String ErrorTypeOtherPointForVarDiameter    = "OtherPointForVarDiameter";
        public static  String ErrorTypeValveCaliber                = "ValveCaliber";
        public static  String ErrorTypeEqualNormalForVarDiameter   = "EqualNormalForVarDiameter";
        public static  String ErrorTypeEqualNormalForOtherDiameter = "EqualNormalForOtherDiameter";
        public static  String ErrorTypeVarNormalForEqualDiameter   = "VarNormalForEqualDiameter";
        public static  String ErrorTypeVarNormalForOtherDiameter   = "VarNormalForOtherDiameter";
        public static  String ErrorTypeSinglePoint                 = "SinglePoint";
        public static  String ErrorTypeOverlapPoint                = "OverlapPoint";
        public static  String ErrorTypeInsectsLine                 = "InsectsLine";
        public static  String ErrorTypeOverlapLine                 = "OverlapLine";
        public static  String ErrorTypeFieldNullValue              = "FieldNullValue";
        public static  String ErrorTypeFieldUnique                 = "FieldUnique";
        public static  String ErrorTypePipeThrough                 = "PipeThrough";
        public static  String ErrorTypeHDistance                   = "HDistance";
        public static  String ErrorTypeVDistance                   = "VDistance";
        public static  String ErrorTypeHVDistance                  = "HVDistance";
        public static  String ErrorTypeSTDeep                      = "stDeep";
        public static  String ErrorTypeEDDeep                      = "edDeep";
        public static  String ErrorTypeDeep                        = "Deep";
    }

    /**
     * Every field has a non-null default except geometry, so a fresh record has empty texts, zero
     * ids, an empty attribute list and a null geometry.
     */
    public static class CheckInfo {
        public String           netName       = "";
        /**
         * layerId defaults to -1, so a record never given a layer differs from one on layer 0.
         */
        public int              layerId       = -1;
        public int              dno           = 0;
        public long             objectId      = 0;
        public String           typeValue     = "";
        /**
         * enumErrorType starts as empty text, which matches none of the EnumErrorType codes.
         */
        public String           enumErrorType = "";
        public String           errorMessage  = "";
        public List<AttributeValue> attributes = new ArrayList<AttributeValue>();
        public Geometry geometry;
    }

    /**
     * Check results in the order they were added. The list starts empty.
     */
    public List<CheckInfo> results = new ArrayList<CheckInfo>();
}
