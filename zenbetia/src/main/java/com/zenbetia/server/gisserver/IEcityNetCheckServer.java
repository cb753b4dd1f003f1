/*
 * Declares the network data checks and the topology fix that NetCheckResource exposes over REST,
 * one method per endpoint, each returning a NetCheckResponse. Most checks take a net name or type
 * name, a where clause and a Geometry that bounds the area to check, and several also take an
 * integer dno. NetCheckResource reads each argument with a literal string key that matches the
 * parameter name here. Renaming a Java parameter therefore does not change the request key.
 */
package com.zenbetia.server.gisserver;

import com.zenbetia.define.common.ConnectDegree;
import com.zenbetia.define.common.NET_DEEP;
import com.zenbetia.define.common.NET_DISTANCE;
import com.zenbetia.define.server.response.NetCheckResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import java.util.List;
import org.codehaus.jettison.json.JSONException;

/**
 * Net checks of a JDBC workspace (IWorkspace.getNetCheckServer); EcityNetCheckServer implements it.
 */
public interface IEcityNetCheckServer {

	NetCheckResponse errorCheckTopo(String netTypeName, String operationType, Geometry geometry) throws EcityException;

	/**
	 * NetCheckResource maps this method to a POST endpoint, and every other method here to GET;
	 * fix is read with p.integer.
	 */
	NetCheckResponse errorFixTopo(String netTypeName, Geometry geometry, int fix) throws EcityException;

	/**
	 * The list of rules arrives as ConnectDegree objects that p.beans parses in the REST layer.
	 */
	NetCheckResponse errorCheckConnectDegree(String netName, List<ConnectDegree> listConnectDegree, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheckVarMaterial(String netName, int dno, String typeValue, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheckVarDiameter(String netName, int dno, String typeValue, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheckValveCaliber(String netName, int dno, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheck3WayNormal(String netName, int dno, String typeValue, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheckSinglePoint(String netName, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheckIsolateLine(String netName, int dno, Geometry geometry) throws EcityException;

	/**
	 * This method also declares JSONException; the CheckCall lambda in NetCheckResource throws
	 * Exception, so that covers it.
	 */
	NetCheckResponse errorCheckOverlapPoint(String netName, String where, Geometry geometry) throws EcityException, JSONException;

	NetCheckResponse errorCheckFieldNullValue(String net_type_name, int dno, String field_name, String where, Geometry geometry) throws EcityException;

	NetCheckResponse errorCheckFieldUnique(String net_type_name, int dno, String field_name, String where, Geometry geometry) throws EcityException;

	/**
	 * This method and errorCheckOverlapLine declare a plain Exception rather than EcityException.
	 */
	NetCheckResponse errorCheckCrossLine(String netName, String where, Geometry geometry) throws Exception;

	NetCheckResponse errorCheckOverlapLine(String netName, String where, Geometry geometry) throws Exception;

	/**
	 * The three airport lists are passed as separate lists; the REST layer reads each one from its
	 * own repeated parameter.
	 */
	NetCheckResponse errorCheckCollision(List<NET_DISTANCE> horizontal_rules, List<NET_DISTANCE> vertical_rules, List<String> airport_names, List<Integer> airport_gids, List<String> airport_gis_wheres, Geometry geometry, String collision_type) throws EcityException;

	/**
	 * gid is a single integer and gisWhere is the filter; the key is gisWhere rather than where.
	 */
	NetCheckResponse errorCheckDeep(List<NET_DEEP> deepRules, String netName, int gid, String gisWhere, Geometry geometry) throws EcityException;
}
