package com.lanvebex.federated_search.exceptions;

/**
 * Exception raised when a query fails or is an invalid query
 *
 */
public class InvalidQueryException extends FederatedSearchException {

	private static final long serialVersionUID = -6599741692862299507L;

	/**
	 * Subtypes of invalid queries, with their http status code (400 by default).
	 *
	 */
	public enum Type {
		/**
		 * One of queries is missing a nextstart
		 */
		NEXTSTART,
		/**
		 * start/nextstart issues
		 */
		START_NEXTSTART_NOT_COMPATIBLE,
		/**
		 * Wrong content type
		 */
		WRONG_CONTENT_TYPE(415),
		/**
		 * Wrong method for this uri
		 */
		WRONG_METHOD(405),
		/**
		 * General invalid query errors
		 */
		INVALID_QUERY,
		/**
		 * Wrong order in suggest or query
		 */
		INVALID_ORDER,
		/**
		 * Wrong select information
		 */
		INVALID_SELECT,
		/**
		 * nresults exception
		 */
		INVALID_NRESULT,
		/**
		 * start exception
		 */
		INVALID_START,
		/**
		 * no query parameter was found
		 */
		NO_QUERY,
		/**
		 * the queries are too long
		 */
		QUERY_IS_TOO_LONG,
		/**
		 * no label parameter was found
		 */
		NO_LABEL,
		/**
		 * Invalid query due to the use of a wildcard that is not authorized
		 */
		NOT_AUTHORIZED_QUERY__WILDCARD,
		/**
		 * Invalid query due to containing an empty quoted span that is not authorized
		 */
		NOT_AUTHORIZED_QUERY__EMPTY_QUOTE,
		/**
		 * Invalid query due to the use of NOT alone that is not authorized
		 */
		NOT_AUTHORIZED_QUERY__NOT,
		/**
		 * Invalid query due to the use of a "or not" alone that is not authorized
		 */
		NOT_AUTHORIZED_QUERY__OR_NOT,
		/**
		 * no tenant parameter was found
		 */
		NO_TENANT,
		/**
		 * no mode parameter was found
		 */
		NO_MODE,
		/**
		 * "How Many Actions in the last" Parameter is not a valid value
		 */
		RECENT_DELTA_TIME_INTERVAL,
		/**
		 * "Last Modified Date" in "Search and Suggest" is not a valid value
		 */
		SUGGEST_DELTA_TIME_INTERVAL;
		

		private final int httpStatusCode;

		/**
		 * Constants declared without an argument get 400; only WRONG_CONTENT_TYPE (415) and
		 * WRONG_METHOD (405) differ.
		 */
		private Type() {
			// Default value 400
			this.httpStatusCode = 400;
		}

		private Type(final int httpStatusCode) {
			this.httpStatusCode = httpStatusCode;
		}

		public int getHttpStatusCode() {
			return this.httpStatusCode;
		}
	}

	/**
	 * The type becomes FS_INVALID_QUERY__<name>, e.g. FS_INVALID_QUERY__NO_LABEL, and the status
	 * comes from the subtype.
	 */
	public InvalidQueryException(final Type type, final String msg) {
		super(new String[] { ExceptionType.FS_INVALID_QUERY.name(), type.name() }, msg);
		this.httpStatusCode = type.getHttpStatusCode();
	}

	/**
	 * Without a subtype the status stays at the inherited 500, not 400.
	 */
	public InvalidQueryException(final String msg) {
		super(ExceptionType.FS_INVALID_QUERY.name(), msg);
	}

}
