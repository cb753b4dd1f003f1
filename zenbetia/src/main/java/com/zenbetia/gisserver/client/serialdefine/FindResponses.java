/*
 * Holds find results in a list that starts empty. getCount and getElement read that list directly.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 查找结果列表，每项为 <FindResponse>
 */
@XmlRootElement(name = "FindResponses")
public class FindResponses implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "FindResponse")
	public List<FindResponse> results = new ArrayList<FindResponse>();

	public int getCount() {
		return results.size();
	}

	/**
	 * i must lie between 0 and getCount()-1; any other index makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public FindResponse getElement(int i) {
		return results.get(i);
	}
}
