/*
 * Holds the metadata of one layer and its net features and is mapped to XML by JAXB through its
 * fields. The altitude rule is kept as raw JSON and left out of the XML. getAltRuleObj turns that
 * JSON into a new AltRule on each call, reading a "line" array into line rules and a "point" array
 * into node rules. Parse errors are printed and never thrown, so callers always get an AltRule,
 * possibly empty.
 */
package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumAltMode;
import com.zenbetia.define.enums.EnumDiameterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "layername",
        "layerid",
        "descripe",
        "type",
        "code",
        "remark",
        "db_mode",
        "glnet",
        "geometrytype",
        "srid",
        "net"
})
public class DbMetaInfo implements Serializable {
    private String layername;
    // layerid starts at -1, while the other ints start at 0 and the strings at null.
    private int layerid=-1;
    private String descripe;
    private String code;
    private int type;
    private String remark;
    private int db_mode;
    private String glnet;
    private int geometrytype;
    private int srid;

    // Kept out of the XML, so it is not in propOrder and is not filled by unmarshalling; it must
    // be set through setAltRule.
    @XmlTransient
    private JSONObject altRule=null;

    private List<DbMetaNetFeature> net=new ArrayList<DbMetaNetFeature>();

    public String getLayername() {
        return layername;
    }

    public void setLayername(String layername) {
        this.layername = layername;
    }

    public int getLayerid() {
        return layerid;
    }

    public void setLayerid(int layerid) {
        this.layerid = layerid;
    }

    public String getDescripe() {
        return descripe;
    }

    public void setDescripe(String descripe) {
        this.descripe = descripe;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDb_mode() {
        return db_mode;
    }

    public void setDb_mode(int db_mode) {
        this.db_mode = db_mode;
    }

    public String getGlnet() {
        return glnet;
    }

    public void setGlnet(String glnet) {
        this.glnet = glnet;
    }

    public List<DbMetaNetFeature> getNet() {
        return net;
    }

    public void setNet(List<DbMetaNetFeature> net) {
        this.net = net;
    }

    public void setGeometrytype(int geometrytype) {
        this.geometrytype = geometrytype;
    }

    public int getGeometrytype() {
        return geometrytype;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public int getSrid() {
        return srid;
    }

    public void setAltRule(JSONObject altRule) {
        this.altRule = altRule;
    }

    public JSONObject getAltRule() {
        return altRule;
    }

    // Builds a fresh AltRule on every call, so changes to the result never reach the stored JSON.
    // A null altRule prints a notice and returns an empty AltRule.
    public AltRule getAltRuleObj() {
        AltRule altRule = new AltRule();
        JSONObject altRuleJsonObj = getAltRule();
        if (altRuleJsonObj == null){
            System.out.println("net:"+getLayername()+"please set AltRule for net!");
            return altRule;
        }
        JSONArray jsonArrayLine;
        JSONArray jsonArrayPoint;
        // getJSONArray throws when a key is missing or not an array, and "line" is read first. If
        // either key is missing, the whole method returns an empty AltRule, even when the other
        // array is present. Two present but empty arrays only print the notice.
        try{
            jsonArrayLine = altRuleJsonObj.getJSONArray("line");
            jsonArrayPoint = altRuleJsonObj.getJSONArray("point");
            if(jsonArrayLine.length()==0 && jsonArrayPoint.length() ==0)
                System.out.println("net:"+getLayername()+"please set AltRule for net!");
        }catch (JSONException e){
            e.printStackTrace();
            return altRule;
        }

        //line
        for(int i=0;i<jsonArrayLine.length();i++){
            LineAltRule lineAltRule = new LineAltRule();
            try {
                JSONObject jsonObject = jsonArrayLine.getJSONObject(i);
                lineAltRule.classField = jsonObject.getString("classField");
                lineAltRule.fieldValue = jsonObject.getString("fieldValue");
                // The diameter and altitude type texts are converted by the enums' getEnum
                // methods.
                lineAltRule.diameterType = EnumDiameterType.getEnum(jsonObject.getString("diameterType"));
                lineAltRule.diameter = jsonObject.getString("diameter");
                lineAltRule.depthType = EnumAltMode.getEnum(jsonObject.getString("depthType"));
                lineAltRule.startDepth = jsonObject.getString("startDepth");
                lineAltRule.endDepth = jsonObject.getString("endDepth");
                lineAltRule.startGroundAlt = jsonObject.getString("startGroundAlt");
                lineAltRule.endGroundAlt = jsonObject.getString("endGroundAlt");
                lineAltRule.pipeAltType = EnumAltMode.getEnum(jsonObject.getString("pipeAltType"));
                lineAltRule.startPipeAlt = jsonObject.getString("startPipeAlt");
                lineAltRule.endPipeAlt = jsonObject.getString("endPipeAlt");
                // Added only after every key was read, so a failure part way leaves no half-filled
                // rule in the list.
                altRule.lineAltRules.add(lineAltRule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }//endfor line
        //point
        for(int i=0;i<jsonArrayPoint.length();i++){
            NodeAltRule nodeAltRule = new NodeAltRule();
            try {
                JSONObject jsonObject = jsonArrayPoint.getJSONObject(i);
                nodeAltRule.classField = jsonObject.getString("classField");
                nodeAltRule.fieldValue = jsonObject.getString("fieldValue");
                nodeAltRule.depthType = EnumAltMode.getEnum(jsonObject.getString("depthType"));
                nodeAltRule.depth = jsonObject.getString("depth");
                nodeAltRule.groundAlt = jsonObject.getString("groundAlt");
                nodeAltRule.pipeAltType = EnumAltMode.getEnum(jsonObject.getString("pipeAltType"));
                nodeAltRule.alt = jsonObject.getString("alt");
                altRule.nodeAltRules.add(nodeAltRule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }//endfor point
        return altRule;
    }
}
