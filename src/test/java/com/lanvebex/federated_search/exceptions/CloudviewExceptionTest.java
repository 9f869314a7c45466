/*
 * Checks how makeCloudviewException sorts a SearchClientException by its message text into an
 * error code, a rewritten message and an HTTP status.
 */
package com.lanvebex.federated_search.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.exalead.searchapi.xmlv10.client.SearchClientException;

import org.junit.jupiter.api.Test;

/**
 * Search client errors classified by their message.
 */
class CloudviewExceptionTest {

	static void assertClassified(String message, String code, String text, int status) {
		CloudviewException e = CloudviewException.makeCloudviewException(new SearchClientException(message));
		assertEquals(code, e.getErrorMessage().getCode());
		assertEquals(text, e.getMessage());
		assertEquals(status, e.getHttpStatusCode());
	}

	@Test
	void classifiesEachMessageKind() {
		// The rewritten message drops the text before the failure and the query marker with its
		// opening quote.
		assertClassified("q (0): [code=71001] UQL parsing failed: query: \"foo AND\" at 3", "CLOUDVIEW_ERROR__UQL_PARSING",
				"UQL parsing failed: foo AND\" at 3", 500);
		// A missing meta is recognised only with the illegal-argument text first; the same words
		// in another order fall back to the generic code, with the exception's toString as the
		// message.
		assertClassified("Illegal argument: No meta named ds6w_58_x", "CLOUDVIEW_ERROR__NO_META_IN_SL", "Check your config.xml: No meta named ds6w_58_x", 500);
		assertClassified("No meta named x, then Illegal argument", "CLOUDVIEW_ERROR",
				"com.exalead.searchapi.xmlv10.client.SearchClientException: No meta named x, then Illegal argument", 500);
		// The expected message puts "search server down" before the original text.
		assertClassified("e [code=72502] No slice was available to perform the query", "CLOUDVIEW_ERROR__SEARCHSERVER",
				"search server down: No slice was available to perform the query", 500);
		// The two root-not-found messages differ only in the code number, and only 73502 is
		// reported with status 200.
		assertClassified("e [code=73502] [MULTI-VAULT] Root not found: r1", "CLOUDVIEW_ERROR__ROOT_NOT_FOUND", "[code=73502] [MULTI-VAULT] Root not found: r1", 200);
		assertClassified("e [code=73503] [MULTI-VAULT] Root not found: r1", "CLOUDVIEW_ERROR__EXPAND_V1_MULTIVAULT",
				"[code=73503] [MULTI-VAULT] Root not found: r1", 500);
		// An unrecognised message gets the generic code, status 500 and the exception's toString.
		assertClassified("something else", "CLOUDVIEW_ERROR", "com.exalead.searchapi.xmlv10.client.SearchClientException: something else", 500);
	}
}
