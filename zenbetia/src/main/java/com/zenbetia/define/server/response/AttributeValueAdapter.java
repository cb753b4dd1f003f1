/*
 * Turns an attribute list into one JSON-style object string for XML output. Each pair becomes
 * "key":"value", with both parts escaped.
 */
package com.zenbetia.define.server.response;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class AttributeValueAdapter extends XmlAdapter<String, List<AttributeValue>> {

	@Override
	public String marshal(List<AttributeValue> list) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("{");
		// A comma follows every pair. For example, [(a, x"y), (b, 1)] builds {"a":"x\"y","b":"1",}
		// before the trim.
		for(AttributeValue val : list){
			strBuilder.append("\"" + escape(val.key)+"\":\"" + escape(val.value)+"\",");
		}
		int index = strBuilder.lastIndexOf(",");
		// An empty list leaves only "{", so lastIndexOf returns -1, nothing is deleted and the
		// result is {}.
		if (index > 0) {
			strBuilder.deleteCharAt(index);
		}
		strBuilder.append("}");
		return strBuilder.toString();
	}

	private static String escape(Object o) {
		// String.valueOf turns a null key or value into the text null.
		String s = String.valueOf(o);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public List<AttributeValue> unmarshal(String v) throws Exception {
		return null;
	}

}
