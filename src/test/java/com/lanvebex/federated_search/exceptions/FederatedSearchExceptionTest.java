/*
 * Checks how exceptions are written as JSON and which error code and HTTP status each exception
 * class and subtype reports. ExpandCloudviewException writes a summary with one entry per expand
 * error. writeJSONExpandV2 writes an infos block and an errors array.
 */
package com.lanvebex.federated_search.exceptions;

import static com.lanvebex.federated_search.TestJson.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.federated_search.search_utils.ErrorMessage;
import com.lanvebex.federated_search.search_utils.ErrorMessageWriter;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Errors as JSON, with the codes and HTTP statuses of the exception classes.
 */
class FederatedSearchExceptionTest {

	static void assertError(String code, int status, FederatedSearchException e) {
		assertEquals(code, e.getErrorMessage().getCode());
		assertEquals(status, e.getHttpStatusCode());
	}

	@Test
	void writesAnyExceptionAsAnError() {
		// An exception outside the federated hierarchy is written under FS_GENERIC_ERROR, with its
		// toString as the message.
		assertEquals("{\"error\":{\"errorCode\":\"FS_GENERIC_ERROR\",\"errorMessage\":\"java.lang.IllegalStateException: bad\"}}",
				write(g -> FederatedSearchException.writeJSON(g, new IllegalStateException("bad"))));
		// For a ReconnectException the code adds the authentication subtype, and the message is
		// the string given.
		assertEquals("{\"error\":{\"errorCode\":\"FS_RECONNECT_ERROR__UNAUTHORIZED\",\"errorMessage\":\"position\"}}",
				write(g -> FederatedSearchException.writeJSON(g, new ReconnectException(AuthenticationException.Type.UNAUTHORIZED, "position"))));
	}

	@Test
	void codesAndStatuses() {
		// Typed InvalidQueryExceptions carry their own status, 400 or 405, while the untyped one
		// falls back to FS_INVALID_QUERY and 500.
		assertError("FS_INVALID_QUERY__NO_LABEL", 400, new InvalidQueryException(InvalidQueryException.Type.NO_LABEL, "m"));
		assertError("FS_INVALID_QUERY__WRONG_METHOD", 405, new InvalidQueryException(InvalidQueryException.Type.WRONG_METHOD, "m"));
		assertError("FS_INVALID_QUERY", 500, new InvalidQueryException("m"));
		// CASException gives 401 when built from a message but 500 when built from a cause.
		assertError("FS_CAS_AUTHENTICATION_ERROR", 401, new CASException("m"));
		assertError("FS_CAS_AUTHENTICATION_ERROR", 500, new CASException(new RuntimeException()));
		// Built from a message alone, an AuthenticationException gets subtype UNKNOWN.
		assertError("FS_AUTHENTICATION_ERROR__UNKNOWN", 500, new AuthenticationException("m"));
		assertError("FS_RECONNECT_ERROR__LOGOUT", 500, new ReconnectException(AuthenticationException.Type.LOGOUT, "p"));
		assertEquals(AuthenticationException.Type.LOGOUT, new ReconnectException(AuthenticationException.Type.LOGOUT, "p").subtype);
		SourceUnreachableException unreachable = new SourceUnreachableException(SourceUnreachableException.Type.TIMEOUT, "s1");
		assertError("FS_SOURCE_UNREACHABLE__TIMEOUT", 500, unreachable);
		// The message puts Blacklist: before the source name.
		assertEquals("Blacklist: s1", unreachable.getMessage());
	}

	@Test
	void expandErrors() {
		// Code 4 maps to INVALID_ROOT and 99 to GENERIC_ERROR. A null contextual or optional
		// message, and the empty general message, are left out of the written entry.
		ExpandCloudviewException e = new ExpandCloudviewException(Arrays.asList(new ExpandCloudviewException.CloudviewExpandError(4, 2, "g", "c", null),
				new ExpandCloudviewException.CloudviewExpandError(99, 1, "", null, "a")));
		// The summary reports status 200 and counts the errors in its message.
		assertError("CLOUDVIEW_ERROR__SUMMARY", 200, e);
		assertEquals("{\"error\":{\"errorCode\":\"CLOUDVIEW_ERROR__SUMMARY\",\"errorMessage\":\"2 expand error(s)\",\"errors\":["
				+ "{\"errorCode\":\"CLOUDVIEW_ERROR__INVALID_ROOT\",\"errorSeverity\":2,\"errorMessage\":\"g\",\"errorContextualMessage\":\"c\"},"
				+ "{\"errorCode\":\"CLOUDVIEW_ERROR__GENERIC_ERROR\",\"errorSeverity\":1,\"errorOptionalMessage\":\"a\"}]}}",
				write(g -> FederatedSearchException.writeJSON(g, e)));
		assertEquals(ExpandCloudviewException.Type.INVALID_ROOT, ExpandCloudviewException.Type.getErrorType(4));
		// A negative code also falls back to GENERIC_ERROR.
		assertEquals(ExpandCloudviewException.Type.GENERIC_ERROR, ExpandCloudviewException.Type.getErrorType(-1));
		assertEquals(400, ExpandCloudviewException.Type.CYCLE_DETECTED.getHttpStatusCode());
		// A null error list is written as zero errors with an empty array.
		assertEquals("{\"error\":{\"errorCode\":\"CLOUDVIEW_ERROR__SUMMARY\",\"errorMessage\":\"0 expand error(s)\",\"errors\":[]}}",
				write(g -> FederatedSearchException.writeJSON(g, new ExpandCloudviewException(null))));
	}

	@Test
	void expandV2AndErrorMessageWriter() {
		// The fields go into an object the caller opened: infos first, then errors, with an
		// INVALID_ROOT entry before the exception's own reason and code.
		assertEquals("{\"infos\":{\"encoding\":\"UTF-8\",\"kind\":\"InstRef\",\"version\":\"1.1\"},\"errors\":["
				+ "{\"reason\":\"Root does not exist\",\"code\":\"INVALID_ROOT\"},{\"reason\":\"m\",\"code\":\"FS_INVALID_QUERY\"}]}",
				write(g -> {
					g.writeStartObject();
					new InvalidQueryException("m").writeJSONExpandV2(g);
					g.writeEnd();
				}));
		// A null code and message are written as empty strings.
		assertEquals("{\"error\":{\"errorCode\":\"\",\"errorMessage\":\"\"}}", write(g -> {
			g.writeStartObject();
			ErrorMessageWriter.write(g, new ErrorMessage(null, null));
			g.writeEnd();
		}));
	}
}
