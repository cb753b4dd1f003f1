package com.zenbetia.server.gisserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.server.PipeNet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading a pipe net through the workspace's EcityGisServer: identify, query, find, topology
 * lookup and net statistics.
 */
class EcityGisServerQueryTest {

	static PipeNet net;
	static IEcityGisServer server;

	@BeforeAll
	static void load() throws EcityException {
		net = new PipeNet("zbgq_net");
		server = net.ws.getGisServer();
	}

	@AfterAll
	static void drop() throws EcityException {
		net.drop();
	}

	@Test
	void identifyFindsTheFeaturesInABox() throws EcityException {
		IdentifyOption o = new IdentifyOption();
		o.layers = "all:" + net.layer(net.valve) + "," + net.layer(net.pipe);
		o.geometryType = "esriGeometryEnvelope";
		o.geometry = "5,-1,15,1";
		o.returnGeometry = true;
		IdentifyResponse r = server.identify(o);
		for (IdentifyResponse.ResultInfo i : r.results)
			System.out.println(i.layerId + " " + i.layerName + " " + i.attributes);
		assertEquals(3, r.results.size());
	}
}
