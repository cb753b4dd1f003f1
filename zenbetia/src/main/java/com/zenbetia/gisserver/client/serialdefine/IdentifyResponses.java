/*
 * Holds identify results in a list that starts empty. getCount and getElement read that list
 * directly, and FindResponses follows the same pattern.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 查询结果列表，每项为 <IdentifyResponse>
 */
@XmlRootElement(name = "IdentifyResponses")
public class IdentifyResponses implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "IdentifyResponse")
	public List<IdentifyResponse> results = new ArrayList<IdentifyResponse>();

	public int getCount() {
		return results.size();
	}

	/**
	 * i must lie between 0 and getCount()-1; any other index makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public IdentifyResponse getElement(int i) {
		return results.get(i);
	}
}
