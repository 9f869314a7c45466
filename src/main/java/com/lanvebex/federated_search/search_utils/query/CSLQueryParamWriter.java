package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.JSONUtils;

import jakarta.json.stream.JsonGenerator;

/**
 * Write a CSLQueryParam as Json.
 */
public class CSLQueryParamWriter extends SearchQueryParamWriter {

    /**
     * Write a CSL Query param as json.
     *
     * @param jsonGenerator
     *            Json Generator to write in.
     * @param queryparam
     *            The CSL query param to write.
     */
    public static void writeCSLQueryParam(final JsonGenerator jsonGenerator,
            final CSLQueryParamInterface queryparam) {
        assert queryparam != null;
        jsonGenerator.writeStartObject();
        JSONUtils.writeListString(jsonGenerator, "uris", queryparam.getURIs());
        JSONUtils.writeListString(jsonGenerator, "link_types", queryparam.getLinkTypes());
        // Uris and link_types are written before the shared query and refine fields. The flush
        // pushes the finished object to the output.
        writeQuery(jsonGenerator, queryparam, null, "");
        writeRefine(jsonGenerator, queryparam);
        jsonGenerator.writeEnd();
        jsonGenerator.flush();
    }

}
