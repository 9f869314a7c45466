/*
 * Maps a source name to its login parameters. A lookup for an unknown source returns an empty map.
 * A null map in the setter is ignored and leaves any earlier entry, while a non-null map replaces
 * it.
 */
package com.lanvebex.federated_search.login_utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Login (authentication) parameter for one source 
 * <br>
 * <i>(e,g associating "source" to ["client_id", "client_secret"])</i> 
 * 
 */
public class SourceLoginParameter {

	Map<String, Map<String, String>> parameter = new HashMap<>();

	public Map<String, String> getLoginParameter(String source) {
		Map<String, String> rval = parameter.get(source);
		if (rval == null) {
			return Collections.emptyMap();
		}
		return rval;
	}

	public void setLoginParameter(String source, Map<String, String> loginParameter) {
		if (loginParameter == null)
			return;
		this.parameter.put(source, loginParameter);
	}
}
