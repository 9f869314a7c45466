/*
 * Carries a list of expand errors reported by the search server and writes them as one JSON error
 * with a per-error array. Each CloudviewExpandError maps its numeric code to a Type by ordinal,
 * and writeJSON renders each entry's error type as CLOUDVIEW_ERROR__<Type>. The exception itself
 * is tagged CLOUDVIEW_ERROR__SUMMARY with status 200.
 */
package com.lanvebex.federated_search.exceptions;

import com.lanvebex.federated_search.search_utils.ErrorMessage;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.stream.JsonGenerator;

import java.util.List;

public class ExpandCloudviewException extends CloudviewException {

	private static final long serialVersionUID = 9087042874894222228L;

	protected static final String className = CloudviewException.class.getSimpleName();

	/**
	 * Constants are looked up by ordinal, so their order defines the code mapping: code 4 is
	 * INVALID_ROOT, and reordering or inserting constants changes which code means what.
	 */
	public static enum Type {

		GENERIC_ERROR(500),
		UNKNOWN_ERROR(500),
		MALFORMED_QUERY(500),
		INVALID_INTERNAL_GRAPH(500),
		INVALID_ROOT(400),
		INVALID_VOLUME_FILTER(400),
		INVALID_CONFIG_FILTER(400),
		INVALID_PATH_QUERY(500),
		UNEXPECTED_ERROR(500),
		INVALID_CUT_PATH_QUERY(500),
		INVALID_ROOTS(400),
		CYCLE_DETECTED(400),
		UNKNOWN_META(500);


		/**
		 * Cached once because values() returns a new array on each call.
		 */
		private static final ExpandCloudviewException.Type values[] = values();

		final int httpStatusCode;

		Type(final int httpStatusCode) {
			this.httpStatusCode = httpStatusCode;
		}

		public int getHttpStatusCode() {
			return this.httpStatusCode;
		}

		/**
		 * Codes below 0 or past the last constant, such as 13, fall back to GENERIC_ERROR.
		 */
		public static ExpandCloudviewException.Type getErrorType(int ordinal) {
			if ((ordinal >= 0) && (ordinal < values.length)) {
				return values[ordinal];
			} else {
				return GENERIC_ERROR;
			}
		}

		/**
		 * Reads the number between the first character and the first ']': [4] gives INVALID_ROOT,
		 * while a non-numeric body or a missing ']' gives GENERIC_ERROR.
		 */
		static  ExpandCloudviewException.Type parse(String errorCode) {
			try {
				
				return getErrorType(Integer.parseInt(errorCode.substring(1, errorCode.indexOf(']'))));
			} catch (NumberFormatException e) {
				return GENERIC_ERROR;
			} catch (StringIndexOutOfBoundsException eo) {
				return GENERIC_ERROR;
			}
		}
	}

	public static final class CloudviewExpandError {

		final int code;
		final ExpandCloudviewException.Type type;
		final int severity;
		final String genericMessage;
		final String contextMessage;
		final String additionalMessage;

		public CloudviewExpandError(final int code, final int severity, final String genericMessage, final String contextMessage, final String additionalMessage) {
			this.code = code;
			// The type is derived from the code, so an unknown code still yields GENERIC_ERROR
			// rather than failing.
			this.type = Type.getErrorType(this.code);
			this.severity = severity;
			this.genericMessage = genericMessage;
			this.contextMessage = contextMessage;
			this.additionalMessage = additionalMessage;
		}
	}

	private final List<CloudviewExpandError> expandError;

	public ExpandCloudviewException(final List<CloudviewExpandError> expandError) {
		// A null list counts as zero, giving the message 0 expand error(s).
		super(new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), "SUMMARY"} , getErrorSize(expandError) + " expand error(s)");
		this.httpStatusCode = 200;
		this.expandError = expandError;
	}

	private static int getErrorSize(final List<CloudviewExpandError> expandError) {
		if (expandError == null) {
			return 0;
		} else {
			return expandError.size();
		}
	}

	@Override
	public void writeJSON(final JsonGenerator generator) {
		final ErrorMessage errorMessage = getErrorMessage();
		// Opens a named field, so the caller must already be inside a JSON object, as the static
		// FederatedSearchException.writeJSON arranges.
		generator.writeStartObject("error");
		generator.write("errorCode", errorMessage.getCode());
		generator.write("errorMessage", errorMessage.getMessage());
		generator.writeStartArray("errors");
		if (expandError != null) {
			for (final CloudviewExpandError expandErr : expandError) {
				generator.writeStartObject();
				generator.write("errorCode", buildExceptionErrorType(new String[] { ExceptionType.CLOUDVIEW_ERROR.name(), expandErr.type.toString()}));
				generator.write("errorSeverity", expandErr.severity);
				// Null or empty message parts are left out of the entry rather than written as
				// empty strings.
				if (!StringUtils.isNullOrEmpty(expandErr.genericMessage)) {
					generator.write("errorMessage", expandErr.genericMessage);
				}
				if (!StringUtils.isNullOrEmpty(expandErr.contextMessage)) {
					generator.write("errorContextualMessage", expandErr.contextMessage);
				}
				if (!StringUtils.isNullOrEmpty(expandErr.additionalMessage)) {
					generator.write("errorOptionalMessage", expandErr.additionalMessage);
				}
				generator.writeEnd();

			}
		}
		// These two ends close the errors array and then the error object.
		generator.writeEnd();
		generator.writeEnd();
	}

}
