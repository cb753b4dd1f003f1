package com.zenbetia.engine.sld;

/**
 * 样式导出: takes the SLD document out of a map file's style memento. The memento holds the
 * StyledLayerDescriptor element either as it is, or escaped as the text of an outer XML element.
 */
public class SLDExport {

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Returns the StyledLayerDescriptor element of the memento, with an XML declaration. A memento
	 * without one is returned unchanged (null stays null).
	 */
	public String toXml(String memento) {
		if (memento == null) {
			return null;
		}
		String text = memento;
		int start = findStart(text);
		if (start < 0 && text.contains("&lt;")) {
			text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
					.replace("&amp;", "&");
			start = findStart(text);
		}
		if (start < 0) {
			return memento;
		}
		String closing = "StyledLayerDescriptor>";
		int end = text.lastIndexOf(closing);
		if (end < start) {
			return memento;
		}
		return XML_HEAD + text.substring(start, end + closing.length());
	}

	/** Index of the "<" opening the StyledLayerDescriptor element (with or without prefix), or -1. */
	private static int findStart(String text) {
		int pos = text.indexOf("StyledLayerDescriptor");
		while (pos >= 0) {
			int lt = text.lastIndexOf('<', pos);
			if (lt >= 0 && text.charAt(lt + 1) != '/' && text.substring(lt + 1, pos).matches("[A-Za-z0-9_]*:?")) {
				return lt;
			}
			pos = text.indexOf("StyledLayerDescriptor", pos + 1);
		}
		return -1;
	}
}
