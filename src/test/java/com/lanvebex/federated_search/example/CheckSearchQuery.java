package com.lanvebex.federated_search.example;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParamInterface;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParamParser;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParamWriter;

import jakarta.json.stream.JsonGenerator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example: reads a search query JSON file named on the command line, parses and checks it, and
 * prints the query written back, or the error JSON when the query is refused.
 */
public class CheckSearchQuery {

	public static void main(String[] args) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		try (JsonGenerator generator = JSONUtils.GENERATOR_FACTORY.createGenerator(System.out)) {
			try {
				SearchQueryParamInterface param = SearchQueryParamParser.parseJSON(json);
				param.check(null);
				SearchQueryParamWriter.writeSearchQueryParam(generator, param, null);
			} catch (FederatedSearchException e) {
				FederatedSearchException.writeJSON(generator, e);
			}
		}
		System.out.println();
	}
}
