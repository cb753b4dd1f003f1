package com.zenbetia.server.ruleManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ini file: [section] lines, then key=value lines; ';' and '#' start comments. A key given
 * several times in a section keeps all its values in order. The file is read as UTF-8.
 */
public class IniFileManager {
	private Map<String, Map<String, List<String>>> sections = new LinkedHashMap<String, Map<String, List<String>>>();

	public IniFileManager(String filename) {
		try {
			Map<String, List<String>> section = null;
			for (String line : Files.readAllLines(Paths.get(filename), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new LinkedHashMap<String, List<String>>();
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && line.indexOf('=') > 0) {
					String key = line.substring(0, line.indexOf('=')).trim();
					if (!section.containsKey(key))
						section.put(key, new ArrayList<String>());
					section.get(key).add(line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} catch (IOException e) {
			// an unreadable file reads as one without sections
			e.printStackTrace();
		}
	}

	/**
	 * Keys and values of a section; an unknown section gives an empty map.
	 */
	public Map<String, List<String>> get(String section) {
		Map<String, List<String>> map = sections.get(section);
		return map == null ? new LinkedHashMap<String, List<String>>() : map;
	}
}
