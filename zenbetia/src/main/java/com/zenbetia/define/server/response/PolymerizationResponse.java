/*
 * Holds clustered point results and converts them by hand to Jettison JSON. Each RESULT_DATA holds
 * a group id, a point, a square around that point and a member count. toJSONObject walks results
 * in order and returns {"results":[...]}, with one object per entry.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 非标准Json 数据序列化问题
 *
 */
public class PolymerizationResponse  {

    public static class RESULT_DATA {
        public long              gid   = 0;
        public Point             point = null;
        public Envelope          rect  = null;
        public int               num   = 0;
        /**
         * Starts a group with one member and a square of half-width rd centred on p. For example,
         * p=(10,20) with rd=5 gives xmin 5, xmax 15, ymin 15, ymax 25. p must be non-null because
         * its coordinates are read at once.
         */
        public RESULT_DATA(long _gid, Point p, double rd) {
            gid    = _gid;
            point  = p;
            num    = 1;
            rect   = new Envelope();
            rect.xmin = p.getX() - rd;
            rect.xmax = p.getX() + rd;
            rect.ymin = p.getY() - rd;
            rect.ymax = p.getY() + rd;
        };
    }

    public List<RESULT_DATA> results = new ArrayList<RESULT_DATA>();
    /**
     * Each entry becomes {"gid","num","point":{x,y},"rect":{xmin,xmax,ymin,ymax}}. An empty
     * results list gives {"results":[]}.
     */
    public JSONObject toJSONObject() throws JSONException{
		JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
		for(int i =0;i < results.size();i++)
		{
			RESULT_DATA data =results.get(i);
            JSONObject objtemp = new JSONObject();
            JSONObject point = new JSONObject();
            JSONObject rect = new JSONObject();
            // point and rect are read without null checks. The constructor sets both, so this
            // holds unless a caller later sets them to null.
            point.put("x", data.point.getX());
            point.put("y", data.point.getY());
            rect.put("xmin", data.rect.xmin);
            rect.put("xmax", data.rect.xmax);
            rect.put("ymin", data.rect.ymin);
            rect.put("ymax", data.rect.ymax);
            objtemp.put("gid", data.gid);
            objtemp.put("num", data.num);
            objtemp.put("point", point);
            objtemp.put("rect", rect);
            arr.put(objtemp);
		}
        obj.put("results", arr);
        return obj;
	}
}
