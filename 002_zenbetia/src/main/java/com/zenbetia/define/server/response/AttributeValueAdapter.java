package com.zenbetia.define.server.response;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class AttributeValueAdapter extends XmlAdapter<String, List<AttributeValue>> {

	/**
	 * Writes the list as one JSON-style object string, for example [(a,1),(b,2)] gives
	 * {"a":"1","b":"2"}.
	 */
	@Override
	public String marshal(List<AttributeValue> list) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("{");
		for(AttributeValue val : list){
			strBuilder.append("\"" + val.key+"\":\"" + val.value+"\",");
		}
		// Strips the trailing comma. An empty list has no comma and yields "{}".
		int index = strBuilder.lastIndexOf(",");
		if (index > 0) {
			strBuilder.deleteCharAt(index);
		}
		strBuilder.append("}");
		return strBuilder.toString();
	}

	@Override
	public List<AttributeValue> unmarshal(String v) throws Exception {
		return null;
	}

}
