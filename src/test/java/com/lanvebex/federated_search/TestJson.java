/*
 * Parsers and generators are built from the factories held by JSONUtils. Each helper stands alone
 * and keeps no state between calls.
 */
package com.lanvebex.federated_search;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.federated_search.exceptions.FederatedSearchException;

import jakarta.json.stream.JsonGenerator;
import jakarta.json.stream.JsonParser;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.function.Consumer;

import org.junit.jupiter.api.function.Executable;

/**
 * Test helpers: a parser on a JSON text, the text a writer produces, the error code of a refusal.
 */
public final class TestJson {

	public static JsonParser parser(String json) {
		return JSONUtils.PARSER_FACTORY.createParser(new StringReader(json));
	}

	public static String write(Consumer<JsonGenerator> writer) {
		StringWriter out = new StringWriter();
		// Closing the generator flushes it, so the text is complete before it is read.
		try (JsonGenerator generator = JSONUtils.GENERATOR_FACTORY.createGenerator(out)) {
			writer.accept(generator);
		}
		return out.toString();
	}

	/**
	 * Fails the test unless the call throws FederatedSearchException or a subclass, and returns
	 * that exception's error code.
	 */
	public static String errorCode(Executable call) {
		return assertThrows(FederatedSearchException.class, call).getErrorMessage().getCode();
	}
}
