/*
 * Parses an inline style string into trimmed name/value pairs, e.g. "color: red; width:10px" gives
 * color=red and width=10px.
 */
package com.dordador.util;

import java.util.HashMap;

public class CssAttr {
	private HashMap<String, String> map;
	public CssAttr(String css) {
		map = new HashMap<String, String>();
		
		String[] lines = css.split(";");
		for (String line : lines) {
			// The limit of 2 splits only at the first colon, so values containing colons stay
			// whole; pieces with no colon are skipped, and a repeated name keeps its last value.
			String[] kv = line.split(":", 2);
			if (kv.length == 2) {
				map.put(kv[0].trim(), kv[1].trim());
			}
		}
	}
	
	public String getCssAttr(String attrName) {
		return map.get(attrName);
	}
}
