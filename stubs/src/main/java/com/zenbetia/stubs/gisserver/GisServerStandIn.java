package com.zenbetia.stubs.gisserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the outside MapGIS/HopeMap GIS socket server that MapGisServer reaches through its
 * GIS client (the real server is a native program that can't be had here). It computes nothing:
 * - listens on 127.0.0.1 at the given port, one framed request per connection (see FramedServer);
 * - a plain-text command (such as the ping "R" or the stop "E") is answered with the same text;
 * - an XML request is answered with a success PwReturn, then '#' and an empty result of the reply class
 *   of the operation named in its opName (e.g. {@code <IdentifyResponses></IdentifyResponses>});
 *   the layer list and field structure, which come as "count#items", are answered "0#"; operations whose
 *   reply is a file, a list of names or plain text get the PwReturn alone.
 * Start: java -cp stubs/target/classes com.zenbetia.stubs.gisserver.GisServerStandIn [port]   (default 9999)
 */
public class GisServerStandIn extends FramedServer {
	static final String SUCCESS = "<PwReturn><flag>1</flag><code></code><errmsg></errmsg><fName></fName></PwReturn>";
	private static final Pattern OP_NAME = Pattern.compile("<opName>([^<]*)</opName>");
	private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();

	static {
		EXTENSIONS.put("GVP_MapServer.GetMapLayerLst", "0#");
		EXTENSIONS.put("GVP_QueryOper.AttStruct", "0#");
		empty("GVP_MapServer.GetMapRange", "MapRange");
		empty("GVP_MapServer.GetLegend", "LegendResponse");
		empty("GVP_MapServer.GetMap", "PwPicInfo");
		empty("GVP_MapServer.GetMetaData", "DbMetaInfos");
		empty("GVP_QueryOper.Identify", "IdentifyResponses");
		empty("GVP_QueryOper.AlongLineQuery", "IdentifyResponses");
		empty("GVP_QueryOper.Find", "FindResponses");
		empty("GVP_QueryOper.LocDataQuery", "FindResponses");
		empty("GVP_QueryOper.LayerQuery", "LayerQueryResponse");
		empty("GVP_IncidentOper.IncidentOper", "AccidentResponse");
		empty("GVP_ProfileMap.TranSectionAnalysis", "TransectResponse");
		empty("GVP_StatOper.StatisticNet", "StatisticNetResponse");
	}

	private static void empty(String opName, String replyClass) {
		EXTENSIONS.put(opName, "<" + replyClass + "></" + replyClass + ">");
	}

	public GisServerStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	protected byte[] answer(byte[] request) {
		String text = new String(request, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("<")) {
			return request;
		}
		Matcher m = OP_NAME.matcher(text);
		String ext = m.find() ? EXTENSIONS.get(m.group(1)) : null;
		return (ext == null ? SUCCESS : SUCCESS + "#" + ext).getBytes(StandardCharsets.ISO_8859_1);
	}

	public static void main(String[] args) throws IOException {
		GisServerStandIn server = new GisServerStandIn(portArg(args, 9999));
		System.out.println("GIS server stand-in on 127.0.0.1:" + server.getPort());
		server.serve();
	}
}
