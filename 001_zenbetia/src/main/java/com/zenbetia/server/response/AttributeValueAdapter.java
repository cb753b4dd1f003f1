/*
 * Turns a list of key-value pairs into a single JSON object string when JAXB marshals, escaping
 * each key and value.
 */
package com.zenbetia.server.response;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class AttributeValueAdapter extends
		XmlAdapter<String, List<AttributeValue>> {

	@Override
	public String marshal(List<AttributeValue> value) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Each pair ends with a comma. String.valueOf turns a null key or value into the text
		// null. The list itself must not be null.
		for (AttributeValue c : value) {
			String s = "\"" + escape(String.valueOf(c.key)) + "\":" + "\""
					+ escape(String.valueOf(c.value)) + "\",";
			sb.append(s);
		}
		// 去掉最后一个逗号
		int i = sb.lastIndexOf(",");
		// With no pairs there is no comma, lastIndexOf gives -1 and the result is {}. For pairs
		// (a,1),(b,2) the trailing comma goes, giving {"a":"1","b":"2"}.
		if (i > 0) {
			sb.deleteCharAt(i);
		}
		sb.append("}");
		return sb.toString();
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			switch (ch) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				// Any other character below 0x20 becomes a backslash-u escape with four hex
				// digits, so char 1 is written as backslash u0001.
				if (ch < 0x20) {
					out.append(String.format("\\u%04x", (int) ch));
				} else {
					out.append(ch);
				}
			}
		}
		return out.toString();
	}

	@Override
	public List<AttributeValue> unmarshal(String value) throws Exception {
		return null;
	}

}
