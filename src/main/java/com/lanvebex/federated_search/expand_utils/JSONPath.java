package com.lanvebex.federated_search.expand_utils;

/**
 * Describe the path of a JSON object
 */
public final class JSONPath {
	public int[] path;

	public JSONPath(int[] path) {
		// Copied so the caller's later edits don't change this path.
		this.path = path.clone();
	}
}
