/*
 * Serializes a fetch request into one JSON object: the resource ids, the inherited query and
 * refine fields, the login parameters and the source list, then closes the object and flushes the
 * generator.
 */
package com.lanvebex.federated_search.fetch_utils;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParamWriter;

import jakarta.json.stream.JsonGenerator;

public class FetchQueryParamWriter extends SearchQueryParamWriter {

	public static void writeFetchQueryParam(JsonGenerator writer, FetchQueryParamInterface fetchParam) {
		assert fetchParam != null;
		writer.writeStartObject();

		JSONUtils.writeListString(writer, "resourceid", fetchParam.getResourceID());

		writeQuery(writer, fetchParam, null, "");
		writeRefine(writer, fetchParam);

		writeLoginParameter(writer, fetchParam);
		JSONUtils.writeListString(writer, "source", fetchParam.getSource());
		writer.writeEnd();
		writer.flush();
	}

}
