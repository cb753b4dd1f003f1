/*
 * Declares the operations a pipe-network map server offers to callers: service and database
 * metadata, layer lookup, spatial identify and query, list and location searches, feature and
 * attachment edits, and network analyses such as accidents, transects and valve areas. Requests
 * come in either as option objects or as plain layer ids, object ids and strings for geometry,
 * attributes and where clauses, and results go back as response objects or simple lists. Most
 * methods declare EcityException.
 */
package com.zenbetia.server.gisserver;

import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.NetTopoQueryOption;
import com.zenbetia.define.server.option.OverLayQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.ValveAreaOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.PolymerizationResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Geometry;
import java.util.List;

/**
 * Pipe-network server of a JDBC workspace (IWorkspace.getGisServer); EcityGisServer implements it.
 */
public interface IEcityGisServer {

	MapServerResponse mapService();

	DbMetaSet getDbMetadata();

	LayerResponse getLayer(int layerid) throws EcityException;

	/**
	 * Identify overload taking raw arguments and returning bare features; the overload below takes
	 * an IdentifyOption and returns a wrapped IdentifyResponse instead.
	 */
	List<Feature> identify(int mode, List<Integer> layerIds, Geometry geometry, List<LayerExpression> layerDefs) throws EcityException;

	IdentifyResponse identify(IdentifyOption option) throws EcityException;

	/**
	 * Takes features the caller has already fetched, together with one feature class, a field
	 * string and a flag for whether geometry is returned, and gives back a QueryResponse.
	 */
	QueryResponse constructQueryResponse(IFeatureClass fc, String strfields, boolean returnGeometry, List<Feature> features) throws EcityException;

	QueryResponse query(QueryOption option) throws EcityException;

	/**
	 * Overloads query by option type: a ListQueryOption yields a FindResponse, not a
	 * QueryResponse.
	 */
	FindResponse query(ListQueryOption option) throws EcityException;

	/**
	 * Takes the same QueryOption as query but returns only integer ids.
	 */
	List<Integer> queryIds(QueryOption option) throws EcityException;

	FindResponse locDataQuery(LocDataQueryOption option) throws EcityException;

	IdentifyResponse aLongLineQuery(AlongLineQueryOption option) throws EcityException;

	/**
	 * Along with mapService and getDbMetadata, declares no checked exception.
	 */
	AccidentResponse accident(AccidentOption option);

	AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException;

	/**
	 * Identifies the point by layer id and a feature string, and the line by its layer id and
	 * object id; the edit result comes back as an applyEditsResponse.
	 */
	applyEditsResponse addPointOnLine(int pointLayerId, String pointFeatureStr, int lineLayerId, int lineId) throws EcityException;

	applyEditsResponse addTwoPointOnLine(int fromPointLayerId, String fromPointFeatureStr, int toPointLayerId, String toPointFeatureStr, int lineLayerId, int lineId) throws EcityException;

	void updateAtt(String strAttributes, int layerId, int objectId) throws EcityException;

	/**
	 * Geometry arrives as a string here, not as a Geometry object.
	 */
	void move(String geoMetry, int layerId, int objectId, String sdcoon, String zdcoon, int pointDirection) throws EcityException;

	/**
	 * Object ids are passed as one string here, while updateAtt and move take a single int
	 * objectId.
	 */
	applyEditsResponse delete(int layerId, String objectIds, int pointDeleteMode) throws EcityException;

	/**
	 * Selects rows by a layer id string, a geometry string and a where clause, rather than by
	 * object ids.
	 */
	applyEditsResponse deleteBySelectRows(String layerIds, String strGeometry, String whereClause) throws EcityException;

	void mergePoint(int fromLayerId, int formObjectId, int toLayerId, int toObjectId, String fromLineSec, String toLineSec, String lvalue) throws EcityException;

	void updatePointType(int layerId, String objectIds, String strGeometry, String whereClause, int newDno) throws EcityException;

	void replaceAtt(int layerId, String objectIds, String strGeometry, String whereClause, String fieldNames, String fieldValues) throws EcityException;

	applyEditsResponse applyEditsOfLayer(applyEditsOption applyEditsOption) throws EcityException;

	AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException;

	AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException;

	FindResponse find(FindOption option) throws EcityException;

	StatisticNetResponse statisticNet(String type, String where, String strGeometry) throws EcityException;

	TransectResponse transect(TransectOption option) throws EcityException;

	AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException;

	IdentifyResponse getTopo(NetTopoQueryOption option) throws EcityException;

	/**
	 * Declares plain Exception, so callers must catch more than EcityException.
	 */
	applyEditsResponse addNets(String point, String line) throws Exception;

	/**
	 * These three methods share the (layerId, gids) shape, with gids as one string, and each
	 * reports its result as a boolean.
	 */
	boolean deleteOldFeature(int layerId, String gids) throws EcityException;

	boolean makeFeature2Old(int layerId, String gids) throws EcityException;

	boolean oldFeatureUndo(int layerId, String gids) throws EcityException;

	/**
	 * Mirrors query and queryIds, taking a QueryOption and returning a response or a list of ids.
	 */
	QueryResponse queryOldFeature(QueryOption option) throws EcityException;

	List<Integer> queryOldIds(QueryOption option) throws EcityException;

	QueryResponse overlayQuery(OverLayQueryOption option) throws EcityException;

	AccidentResponse valveArea(ValveAreaOption option) throws EcityException;

	/**
	 * clip and clips pair a query or identify option with a clip geometry given as a string.
	 */
	QueryResponse clip(QueryOption option, String clipGeo) throws EcityException;

	IdentifyResponse clips(IdentifyOption option, String clipGeo) throws EcityException;

	/**
	 * Unlike the string geometries elsewhere, this method takes a Geometry object, along with a
	 * distance limit and a group field.
	 */
	PolymerizationResponse polymerizationAnalysis(int layerId, String where, double disLimit, String groupField, Geometry geometry) throws EcityException;
}
